/*
 * Base dialog fragment that shows its content as a full-width sheet pinned to the bottom of the
 * screen, with views bound by xUtils injection. onCreateView builds the view through injection
 * once and hands back the same view on later calls, detaching it from its old parent first.
 * onViewCreated then sizes the window, applies the saved language and the current skin, and calls
 * the initWidget hook. It also offers toast, loading-dialog and permission helpers, start-activity
 * shortcuts, and an OnDialogClick callback field.
 */
package com.calmenia.biblevip.base;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.PermissionManager;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.ToastUtil;
import com.calmenia.httplib.utils.LoadingManager;
import com.zhy.changeskin.SkinManager;

import org.xutils.x;

public class BaseDialogFragment extends DialogFragment {
    private View view;
    /**
     * Set to true by onCreateView; when it is still false in onViewCreated, fields are injected
     * there into the existing view instead.
     */
    private boolean inject;
    private LoadingManager loadingManager;
    private PermissionManager permissionManager;
    public OnDialogClick onDialogClick;

    public void initWidget(View view) {
    }

    public void showTips(String msg) {
        ToastUtil.showMessage(getContext(), msg);
    }

    public void showTips(int resId) {
        String tips = getResources().getString(resId);
        ToastUtil.showMessage(getContext(), tips);
    }

    public void showProgress(String message) {
        if (loadingManager == null)
            loadingManager = new LoadingManager(getContext());
        loadingManager.showLoadingDialog(message);
    }

    public void showProgress(String message, final DialogInterface.OnCancelListener onCancelListener) {
        if (loadingManager == null)
            loadingManager = new LoadingManager(getContext());
        loadingManager.showLoadingDialog(message, onCancelListener);
    }

    public void dismissProgress() {
        // Does nothing when no loading dialog was ever shown, because the manager is created only
        // by showProgress.
        if (loadingManager != null)
            loadingManager.dismissLoadingDialog();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.MyMinDialogWidth);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is kept across calls, so a recreated hierarchy gets the same instance. A View
        // can have only one parent, so it is removed from the old one before being returned.
        if (view == null) {
            view = x.view().inject(this, inflater, container);
        } else {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
        inject = true;
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reached with inject false only when this class's onCreateView did not run, for example
        // because a subclass replaced it.
        if (!inject) {
            x.view().inject(this, getView());
        }
        //获取Dialog所在的窗体
        Window window = getDialog().getWindow();
        //设置Dialog的宽高
        WindowManager.LayoutParams params = window.getAttributes();
        // The width fills the screen and the height wraps the content; setAttributes below applies
        // these together with the gravity.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        //设置Gravity
        params.gravity = Gravity.BOTTOM;
        //将属性设置给窗体
        window.setAttributes(params);
        // Language and skin are applied before initWidget, so subclass setup runs on the updated
        // view.
        LanguageUtil.changeAppLanguage(getContext(), PersonPre.getSystemLanguage());//切换语言
        SkinManager.getInstance().injectSkin(view);
        initWidget(view);
    }

    /**
     * 避免导致空指针异常
     *
     */
    public PermissionManager getPermissionManager() {
        if (permissionManager == null) {
            // Created on first use with the host activity, so the first call must come while the
            // fragment is attached.
            permissionManager = new PermissionManager(getActivity());
        }
        return permissionManager;
    }

    public void startActivityResult(int request, Class<?> c) {
        Intent intent = new Intent();
        intent.setClass(getContext(), c);
        // Uses the fragment's own startActivityForResult, so the result is delivered to this
        // fragment's onActivityResult.
        startActivityForResult(intent, request);
    }

    public void startActivityClass(Class<?> c) {
        Intent intent = new Intent();
        intent.setClass(getContext(), c);
        startActivity(intent);
    }


    public void setOnDialogClick(OnDialogClick onDialogClick) {
        this.onDialogClick = onDialogClick;
    }

    public interface OnDialogClick {
        /**
         * This base only stores the listener and never calls it; which meaning the int carries is
         * up to the code that invokes it.
         */
        public void onClick(int which);
    }
}
