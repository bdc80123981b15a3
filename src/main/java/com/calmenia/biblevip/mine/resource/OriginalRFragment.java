/*
 * Lets the user download, unpack, pick and delete two versions, "CBOL_Simplified" and
 * "CBOL_Traditional", and marks which one is being read. When the view is created, it checks each
 * version's .db file under DownloadUtils.downOriginal and shows either that version's loaded panel
 * or its unloaded panel. Tapping an unloaded panel sends a server request through
 * requestBibleDownload; a data value of 1 leads to startDownload, which fetches a .7z archive with
 * xUtils and reports progress on screen and over EventBus, then extractArchive unpacks it, records
 * the version and saves it as the reading version. Tapping a loaded panel saves the choice, may
 * open a reading or search screen, and finishes the host activity. onActivityResult handles delete
 * requests for request code 1028. The lists downloadedVersions and downloadingVersions are the
 * state shared by these steps.
 */
package com.calmenia.biblevip.mine.resource;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.function.original.OriginalActivity;
import com.calmenia.biblevip.function.original.OriginalPlanActivity;
import com.calmenia.biblevip.function.original.OriginalSearchActivity;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.httplib.base.BaseApi;
import com.calmenia.biblevip.utils.DeviceUuidFactory;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.Z7ExtractFile;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Fragment for the two downloadable versions, hosted by ResourceManageActivity; it keeps
 * per-version view fields and lists that track finished and running downloads.
 */
public class OriginalRFragment extends BaseFragment {

    @ViewInject(R.id.simple_text)
    public TextView simpleText;
    @ViewInject(R.id.tradition_text)
    public TextView traditionText;
    @ViewInject(R.id.simple_load_img)
    public ImageView simpleLoadImg;
    @ViewInject(R.id.simple_load_percent)
    public TextView simpleLoadPercent;
    @ViewInject(R.id.load_img)
    public ImageView loadImg;
    @ViewInject(R.id.load_percent)
    public TextView loadPercent;
    @ViewInject(R.id.s_load)
    public LinearLayout sLoad;
    @ViewInject(R.id.s_unload)
    public FrameLayout sUnload;
    @ViewInject(R.id.t_load)
    public LinearLayout tLoad;
    @ViewInject(R.id.t_un_load_container)
    public FrameLayout tUnLoadContainer;
    @ViewInject(R.id.simple_container)
    public LinearLayout simpleContainer;
    @ViewInject(R.id.tradition_container)
    public LinearLayout traditionContainer;

    /**
     * Host activity, set in onCreateView; its bible-changed flag, search flags and chosen book id
     * are read and written from the click handlers and callbacks.
     */
    public ResourceManageActivity activity;
    /**
     * Set only when selectSimplified or selectTraditional accepts a downloaded version.
     */
    public String selectedVersion;
    /**
     * Ids of versions present on disk or just unpacked; panel visibility and the select methods
     * depend on contains checks against it. getDownloadedVersions hands out this same list, so
     * adds made through that getter change this field.
     */
    public List<String> downloadedVersions = new ArrayList<>();
    // Versions whose download or unpacking is running; startDownload starts no second one.
    private final List<String> downloadingVersions = new ArrayList<>();

    /**
     * Undoes the EventBus registration made in onCreateView, so Event is not delivered to a
     * fragment whose views are gone.
     */
    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Whatever getActivity() returns must be a ResourceManageActivity, or this cast throws
        // ClassCastException.
        activity = (ResourceManageActivity) getActivity();
        // Registering here lets Event receive "down_original" messages that start a download from
        // elsewhere in the app.
        EventBus.getDefault().register(this);
        View view = View.inflate(getContext(), R.layout.fragment_original_download, null);
        // Views are looked up by hand, so the fields are set whether or not the ViewInject
        // annotations are processed.
        simpleText = view.findViewById(R.id.simple_text);
        traditionText = view.findViewById(R.id.tradition_text);
        simpleLoadImg = view.findViewById(R.id.simple_load_img);
        simpleLoadPercent = view.findViewById(R.id.simple_load_percent);
        loadImg = view.findViewById(R.id.load_img);
        loadPercent = view.findViewById(R.id.load_percent);
        sLoad = view.findViewById(R.id.s_load);
        sUnload = view.findViewById(R.id.s_unload);
        tLoad = view.findViewById(R.id.t_load);
        tUnLoadContainer = view.findViewById(R.id.t_un_load_container);
        simpleContainer = view.findViewById(R.id.simple_container);
        traditionContainer = view.findViewById(R.id.tradition_container);
        // Must run after the lookups above, because it changes these views' visibility and
        // selection.
        refreshDownloadStatus();
        // set listener
        tUnLoadContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (downloadedVersions == null || !downloadedVersions.contains("CBOL_Traditional")) {
                    loadImg.setSelected(true);
                    activity.setBibleChanged(true);
                    requestBibleDownload(false);
                }
            }
        });
        // Same flow for Simplified, using the simple-side image and panel.
        sUnload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (downloadedVersions == null || !downloadedVersions.contains("CBOL_Simplified")) {
                    simpleLoadImg.setSelected(true);
                    activity.setBibleChanged(true);
                    requestBibleDownload(true);
                }
            }
        });
        // Loaded panels choose the version to read; the select methods do nothing for a version
        // that is not recorded.
        sLoad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSimplified();
            }
        });
        tLoad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTraditional();
            }
        });
        // The containers open OriginalPlanActivity for the matching id; its result comes back to
        // onActivityResult.
        simpleContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OriginalPlanActivity.startFromFragment(OriginalRFragment.this, "CBOL_Simplified");
            }
        });
        traditionContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OriginalPlanActivity.startFromFragment(OriginalRFragment.this, "CBOL_Traditional");
            }
        });
		return view;
	}

    /**
     * Rebuilds the state from disk: a version counts as downloaded when
     * <downOriginal>/<id>/<id>.db exists. For example, with only the Simplified file present,
     * sLoad shows and sUnload is hidden, while tLoad is INVISIBLE (so it keeps its space) and
     * tUnLoadContainer is visible.
     */
    public final void refreshDownloadStatus() {
        if (new File(DownloadUtils.downOriginal + "/CBOL_Simplified/CBOL_Simplified.db").exists()) {
            downloadedVersions.add("CBOL_Simplified");
        }
        if (new File(DownloadUtils.downOriginal + "/CBOL_Traditional/CBOL_Traditional.db").exists()) {
            downloadedVersions.add("CBOL_Traditional");
        }

        if (downloadedVersions.contains("CBOL_Simplified")) {
            sLoad.setVisibility(View.VISIBLE);
            sUnload.setVisibility(View.GONE);
        } else {
            sLoad.setVisibility(View.INVISIBLE);
            sUnload.setVisibility(View.VISIBLE);
        }
        if (downloadedVersions.contains("CBOL_Traditional")) {
            tLoad.setVisibility(View.VISIBLE);
            tUnLoadContainer.setVisibility(View.GONE);
        } else {
            tUnLoadContainer.setVisibility(View.VISIBLE);
            tLoad.setVisibility(View.INVISIBLE);
        }

        // nothing downloaded: clear the saved reading version
        if(downloadedVersions.isEmpty()){
            PersonPre.saveReadingOriginal("");
        }

        // When the saved reading version matches neither id, both labels keep the selection they
        // already had.
        if (PersonPre.getReadingOriginal().equals("CBOL_Simplified")) {
            simpleText.setSelected(true);
            traditionText.setSelected(false);
        }   if (PersonPre.getReadingOriginal().equals("CBOL_Traditional")) {
            simpleText.setSelected(false);
            traditionText.setSelected(true);
        }
    }

    /**
     * Checks free space, then calls getBibleDown with 2, the version id, the user id (or the
     * device UUID when no user id is saved), the ISO code of the saved language, "a200" on tablets
     * or "a100" otherwise, and versionName plus "/b".
     */
    public final void requestBibleDownload(final boolean simple) {
        // is available space for downloading
        if (!DownloadUtils.hasEnoughSpace()) {
            showTips(R.string.your_space_full);
            return;
        }
        UserHttpHelper.getInstace(getActivity()).getBibleDown(2, simple ? "CBOL_Simplified" : "CBOL_Traditional",
                TextUtils.isEmpty(PersonPre.getUserID()) ? DeviceUuidFactory.getInstance(getActivity()).getDeviceUuid().toString()
                        : PersonPre.getUserID(), LanguageUtil.getNowIso(PersonPre.getSystemLanguage()),
                JudgeUtils.isPad(getActivity()) ? "a200" : "a100", getPackageInfo2().versionName + "/b", new BaseHttpCallBack<CommonResponse>(CommonResponse.class,getActivity()) {
                    @Override
                    public void onResultSuccess(Object rawResult, CommonResponse response) {
                        // Only a data value of 1 starts the download; any other value shows an
                        // error and clears the version's load image.
                        if (response.getData() == 1) {
                            startDownload(simple);
                        } else {
                            showTips(getString(R.string.request_wrong));
                            (simple ? simpleLoadImg : loadImg).setSelected(false);
                        }
                    }
                });
    }

    /** AppConstants' URL on the host the app is set to now (the field carries the host set when the class was loaded). */
    private static String onCurrentHost(String url) {
        // Only the path and raw query of the given URL are kept. For example, a URL with path /a/b
        // and query v= becomes getDomain() + "/a/b?v=".
        java.net.URI u = java.net.URI.create(url);
        return BaseApi.getDomain() + u.getRawPath() + (u.getRawQuery() == null ? "" : "?" + u.getRawQuery());
    }

    /**
     * Fetches one version's archive over HTTP with progress callbacks; the result is handed to
     * extractArchive, which does the unpacking.
     */
    public final void startDownload(final boolean simple) {
        /**
         * check space
         */
        if (!DownloadUtils.hasEnoughSpace()) {
            showTips(R.string.your_space_full);
            return;
        }
        // A second call for a version already in downloadingVersions returns here, so repeated
        // taps or events start only one transfer per version.
        if (downloadingVersions.contains(simple ? "CBOL_Simplified" : "CBOL_Traditional")) {
            return;
        }
        // Added before the request; the entry is removed in onCancelled, in onError, or when
        // extractArchive finishes or fails, so it also covers the unpacking stage.
        downloadingVersions.add(simple ? "CBOL_Simplified" : "CBOL_Traditional");
        String url;
        if (simple) {
            // The app's versionCode is appended as text directly to the end of the rebuilt URL.
            url = onCurrentHost(AppConstants.simpleUrl) + getPackageInfo2().versionCode;
        } else {
            url = onCurrentHost(AppConstants.traditionalUrl) + getPackageInfo2().versionCode;
        }
        RequestParams params = new RequestParams(url);
        params.setHeader("Referer", "http://app.example");
        // The archive is saved as <downLoadMain>/<id>.7z, apart from the <downOriginal>/<id>
        // folder it is unpacked into.
        params.setSaveFilePath(AppConstants.downLoadMain
                + "/" + (simple ? "CBOL_Simplified" : "CBOL_Traditional") + ".7z");

        x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(File result) {
                /** unzip here **/
                extractArchive(simple, result);
            }

            @Override
            public void onCancelled(CancelledException cex) {
                // A cancelled transfer frees the version for a retry and resets its image and
                // percent label.
                downloadingVersions.remove(simple ? "CBOL_Simplified" : "CBOL_Traditional");
                if (simple) {
                    simpleLoadImg.setSelected(false);
                    simpleLoadPercent.setVisibility(View.GONE);
                } else {
                    loadImg.setSelected(false);
                    loadPercent.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Same reset as onCancelled, so a failed transfer can be started again.
                downloadingVersions.remove(simple ? "CBOL_Simplified" : "CBOL_Traditional");
                if (simple) {
                    simpleLoadImg.setSelected(false);
                    simpleLoadPercent.setVisibility(View.GONE);
                } else {
                    loadImg.setSelected(false);
                    loadPercent.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                if (simple) {
                    if (simpleLoadPercent.getVisibility() == View.GONE) {
                        simpleLoadPercent.setVisibility(View.VISIBLE);
                    }
                    // The percent is computed with long integer division and shown with a literal
                    // percent sign. For example, current 512 of total 2048 gives 25 and the text
                    // "25%". When total is 0 or less, 0 is shown and no division happens.
                    simpleLoadPercent.setText(String.format("%s%%", String.valueOf(total > 0 ? current * 100 / total : 0)));
                    // The same percent goes out as an int on "down_oriCBOL_Simplified", so other
                    // screens can follow the progress.
                    EventBus.getDefault().post(new MessageEvent("down_oriCBOL_Simplified", "", total > 0 ? (int) (current * 100 / total) : 0));
                } else {
                    if (loadPercent.getVisibility() == View.GONE) {
                        loadPercent.setVisibility(View.VISIBLE);
                    }
                    loadPercent.setText(String.format("%s%%", String.valueOf(total > 0 ? current * 100 / total : 0)));
                    EventBus.getDefault().post(new MessageEvent("down_oriCBOL_Traditional", "", total > 0 ? (int) (current * 100 / total) : 0));

                }
            }
        });

    }

    /**
     * Hides the percent label, shows a progress dialog and unpacks the archive with Z7ExtractFile.
     * Only success records the version; either outcome removes it from downloadingVersions and
     * closes the dialog.
     */
    public final void extractArchive(final boolean simple, final File file) {
        if (simple) {
            simpleLoadPercent.setVisibility(View.GONE);
        } else {
            loadPercent.setVisibility(View.GONE);
        }
        showProgress(getString(R.string.un_ziping));
        // The target folder <downOriginal>/<id> is the one refreshDownloadStatus checks
        // for <id>.db. The version is recorded as downloaded and read only once it is unpacked.
        Z7ExtractFile.extractFile(activity, file.getPath(), DownloadUtils.downOriginal+"/"+(simple?"CBOL_Simplified":"CBOL_Traditional"), new Z7ExtractFile.ExtractFileListener() {
            @Override
            public void onSucceed() {
                // The .7z archive is deleted only after a successful unpack.
                DownloadUtils.deleteFile(file.getPath());
                // Logs an analytics event tagged with the version id after extraction.
                FirebaseUtils utils = new FirebaseUtils(activity);
                utils.getBundle().putString("dataid", simple? "CBOL_Simplified": "CBOL_Traditional");
                utils.getBundle().putString("title", simple? "CBOL_Simplified": "CBOL_Traditional");
                utils.doLogEvent("event_source_origin_down");
                // Adds through the getter, which returns the same downloadedVersions list, so the
                // select methods accept this version from now on.
                getDownloadedVersions().add(simple ? "CBOL_Simplified" : "CBOL_Traditional");
                downloadingVersions.remove(simple ? "CBOL_Simplified" : "CBOL_Traditional");
                if (simple) {
                    sLoad.setVisibility(View.VISIBLE);
                    sUnload.setVisibility(View.GONE);
                } else {
                    tLoad.setVisibility(View.VISIBLE);
                    tUnLoadContainer.setVisibility(View.GONE);
                }
                dismissProgress();
                // The "done" event on the progress message name tells subscribers the version is
                // ready.
                EventBus.getDefault().post(new MessageEvent(simple ? "down_oriCBOL_Simplified": "down_oriCBOL_Traditional","done"));
                if (simple) {
                    PersonPre.saveReadingOriginal("CBOL_Simplified");
                } else {
                    PersonPre.saveReadingOriginal("CBOL_Traditional");
                }
            }

            @Override
            public void onError() {
                // A failed unpack frees the version for a retry and clears its load image; the
                // version is not added to downloadedVersions.
                downloadingVersions.remove(simple ? "CBOL_Simplified" : "CBOL_Traditional");
                (simple ? simpleLoadImg : loadImg).setSelected(false);
                dismissProgress();
                activity.showTipsId(R.string.data_error);
            }
        });
    }

    /**
     * Returns early when Tools.isButtonDubleClick500() reports true. Otherwise it acts only if
     * Simplified is recorded: it saves the choice, opens OriginalSearchActivity in search mode,
     * or, when search is enabled, opens OriginalActivity with the chosen book id if there is one.
     * In each accepted case the host activity is finished.
     */
    public final void selectSimplified() {
        if (Tools.isButtonDubleClick500()) {
            return;
        }
        if (downloadedVersions.contains("CBOL_Simplified")) {
            selectedVersion = "CBOL_Simplified";
            simpleText.setSelected(true);
            traditionText.setSelected(false);
            PersonPre.saveReadingOriginal(selectedVersion);
            if (activity.getSearchMode()) {
                OriginalSearchActivity.start(getActivity());
            } else if (activity.getSearchEnabled()) {
                if (!TextUtils.isEmpty(activity.getChooseBookId())) {
                    OriginalActivity.start(getActivity(), activity.getChooseBookId());
                } else {
                    startActivityClass(OriginalActivity.class);
                }
            }
            getActivity().finish();
        }
    }

    /**
     * Mirror of selectSimplified for the Traditional version.
     */
    public final void selectTraditional() {
        if (Tools.isButtonDubleClick500()) {
            return;
        }
        if (downloadedVersions.contains("CBOL_Traditional")) {
            selectedVersion = "CBOL_Traditional";
            traditionText.setSelected(true);
            simpleText.setSelected(false);
            PersonPre.saveReadingOriginal(selectedVersion);
            if (activity.getSearchMode()) {
                OriginalSearchActivity.start(getActivity());
            } else if (activity.getSearchEnabled()) {
                if (!TextUtils.isEmpty(activity.getChooseBookId())) {
                    OriginalActivity.start(getActivity(), activity.getChooseBookId());
                } else {
                    startActivityClass(OriginalActivity.class);
                }
            }
            getActivity().finish();
        }
    }

    /**
     * Runs on the main thread. Only the "down_original" message acts: an extra of
     * "CBOL_Simplified" downloads Simplified and any other value downloads Traditional, going
     * straight to startDownload without the server request.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MessageEvent message){
        if(message.getMessage().equals("down_original")){
            if(message.getOther().equals("CBOL_Simplified")){
                startDownload(true);
            }else{
                startDownload(false);
            }
        }
    }

    /**
     * Returns the live list as a raw List, not a copy.
     */
    public List getDownloadedVersions() {
        return downloadedVersions;
    }

    /**
     * Handles only request code 1028. With data, the "delete_id" extra names the version to
     * delete; it must be non-null, since a switch on a null String throws NullPointerException.
     * Without data, the saved reading version is opened again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1028) {
            if (data != null) {
                activity.setBibleChanged(true);
                switch (data.getStringExtra("delete_id")) {
                    case "CBOL_Simplified":
                        // The list, image, reading version and panels change only when
                        // deleteDirectory reports success; otherwise nothing is updated.
                        if (DownloadUtils.deleteDirectory(DownloadUtils.downOriginal+"/CBOL_Simplified")) {
                            downloadedVersions.remove("CBOL_Simplified");
                            // Restores the download icon: in light mode a drawable named
                            // "new_bible_load_" plus the style color is looked up by name, and in
                            // dark mode a fixed drawable is used.
                            simpleLoadImg.setImageResource(!PersonPre.getDark()?UIUtils.getResId(activity,"new_bible_load_"+PersonPre.getStyleColor()):R.drawable.new_bible_load_dark);
                            simpleLoadImg.setSelected(false);
                            // When the deleted version was the one being read, reading falls back
                            // to the other version if any remains, or is cleared. For example,
                            // with both downloaded and Simplified being read, deleting Simplified
                            // leaves only Traditional in the list, and Traditional becomes the
                            // reading version.
                            if (PersonPre.getReadingOriginal().equals("CBOL_Simplified")) {
                                if (downloadedVersions.isEmpty()) {
                                    PersonPre.saveReadingOriginal("");
                                } else {
                                    PersonPre.saveReadingOriginal("CBOL_Traditional");
                                    traditionText.setSelected(true);
                                }
                                simpleLoadImg.setSelected(false);
                                simpleText.setSelected(false);
                            }
                            sLoad.setVisibility(View.INVISIBLE);
                            sUnload.setVisibility(View.VISIBLE);
                        }
                        break;

                    case "CBOL_Traditional":
                        if (DownloadUtils.deleteDirectory(DownloadUtils.downOriginal+"/CBOL_Traditional")) {
                            downloadedVersions.remove("CBOL_Traditional");
                            showTips(R.string.origianl_data_delete);
                            loadImg.setImageResource(!PersonPre.getDark()?UIUtils.getResId(activity,"new_bible_load_"+PersonPre.getStyleColor()):R.drawable.new_bible_load_dark);
                            loadImg.setSelected(false);
                            if (PersonPre.getReadingOriginal().equals("CBOL_Traditional")) {
                                if (downloadedVersions.isEmpty()) {
                                    PersonPre.saveReadingOriginal("");
                                } else {
                                    PersonPre.saveReadingOriginal("CBOL_Simplified");
                                    simpleText.setSelected(true);
                                }
                                loadImg.setSelected(false);
                                traditionText.setSelected(false);
                            }
                            tUnLoadContainer.setVisibility(View.VISIBLE);
                            tLoad.setVisibility(View.INVISIBLE);
                        }
                        break;
                }
            }else{
                // Any reading value other than "CBOL_Traditional", including an empty one, goes to
                // selectSimplified, which does nothing unless Simplified is recorded.
                if(PersonPre.getReadingOriginal().equals("CBOL_Traditional")){
                    selectTraditional();
                }else{
                    selectSimplified();
                }
            }
        }
    }
}
