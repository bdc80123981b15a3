/*
 * Base fragment that shares setup across screens: the layout is inflated through xUtils view
 * injection, the stored app language and the current skin are applied once the view exists, and
 * the subclass then builds its UI in initWidget. The root view is cached across view recreation
 * and detached from its old parent before reuse. The loading dialog and permission helper are
 * created lazily on first use. getContext falls back to the context held by ZBCache when the
 * fragment is not added, so the helpers below still get a context after the fragment is detached.
 */
package com.calmenia.biblevip.base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.calmenia.biblevip.language.LanguageType;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.PermissionManager;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.ToastUtil;
import com.calmenia.biblevip.utils.ZBCache;
import com.calmenia.httplib.utils.LoadingManager;
import com.zhy.changeskin.SkinManager;

import org.xutils.x;

public abstract class BaseFragment extends Fragment {

    public PermissionManager permissionManager;
    public View rootView;
    public boolean viewInjected;
    public LoadingManager loadingManager;
    public static String logTag = "bible_log";
    /**
     * Resolved once, at field initialisation; if reading the stored language code throws,
     * getSystemLanguageCode falls back to the Chinese code.
     */
    public LanguageType languageType = LanguageUtil.getType(getSystemLanguageCode());


    private int getSystemLanguageCode() {
        int code;
        try {
            code = PersonPre.getSystemLanguage();
        } catch (Exception ex) {
            code = LanguageType.CHINESE.getCode();
        }
        return code;
    }

    public void dismissProgress() {
        if (null != loadingManager) {
            loadingManager.dismissLoadingDialog();
        }
    }

    public void initWidget(View view) {
    }

    @Nullable
    @Override
    public Context getContext() {
        // While added this is the host's context; otherwise ZBCache's context is used, which is
        // what showTips, startActivityClass and getPackageInfo2 receive in that state.
        if (isAdded()) {
            return super.getContext();
        }
        return ZBCache.getContext();
    }

    public PermissionManager getPermissionManager() {
        if (null == permissionManager) {
            permissionManager = new PermissionManager(getActivity());
        }
        return permissionManager;
    }

    /**
     * The activity this fragment is attached to; null once detached.
     */
    public FragmentActivity getHostActivity() {
        return getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The first call injects and inflates the layout; later calls reuse the cached view, which
        // must first leave its old parent because a view can have only one parent and adding it
        // again would throw.
        if (null == rootView) {
            rootView = x.view().inject(this, inflater, container);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        // Tells onViewCreated that injection has already run, so it is not repeated.
        viewInjected = true;
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs only while viewInjected is still false, as when a subclass's own onCreateView
        // skipped this one; injection then targets the view that was returned.
        if (!viewInjected) {
            x.view().inject(this, getView());
        }
        // Language and skin are applied before initWidget, so the widgets a subclass sets up start
        // from the current locale and skin.
        LanguageUtil.changeAppLanguage(getContext(), PersonPre.getSystemLanguage());
        SkinManager.getInstance().injectSkin(view);

        initWidget(view);
    }

    public void showProgress(String tips) {
        // The dialog is built on the first call and reused afterwards; dismissProgress does
        // nothing until this has run once.
        if (null == loadingManager) {
            loadingManager = new LoadingManager(getContext());
        }
        loadingManager.showLoadingDialog(tips);
    }

    public void showTips(int msgId) {
        ToastUtil.showMessage(getContext(), getResources().getString(msgId));
    }

    public void startActivityClass(Class<?> cls) {
        Intent intent = new Intent();
        intent.setClass(getContext(), cls);
        startActivity(intent);
    }

    public void startActivityResult(int requestCode, Class<?> cls) {
        Intent intent = new Intent();
        intent.setClass(getContext(), cls);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Returns null when the package lookup throws, so callers must check the result.
     */
    public PackageInfo getPackageInfo2() {
        PackageInfo pi = null;
        try {
            PackageManager pm = getContext().getPackageManager();
            pi = pm.getPackageInfo(getContext().getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pi;
    }

    public void showTips(String msg) {
        ToastUtil.showMessage(getContext(), msg);
    }
}
