/*
 * Shows a pull-to-refresh list of downloadable fonts, and lets the user preview, download, choose
 * and delete them and redeem exchange codes. onCreateView binds the views and calls
 * loadTypefaceList. That method rebuilds the list from the cached catalogue JSON in PersonPre,
 * marks a font installed when its .ttf file is on disk, and routes adapter clicks to
 * downloadTypeface, deleteTypeface, showPreviewDialog and saveTypefaceChoice. typefaceItems,
 * installedIds and the adapter's percent map are shared by these paths. onRefresh and
 * requestFontList replace the cached catalogue when the server reports a newer version, then
 * reload the list.
 */
package com.calmenia.biblevip.mine.resource;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.base.HttpBaseActivity;
import com.calmenia.biblevip.home.activity.PublicWebActivity;
import com.calmenia.biblevip.http.HttpCallBackBean;
import com.calmenia.biblevip.http.HttpConnect;
import com.calmenia.biblevip.http.UserRequestHelper;
import com.calmenia.biblevip.mine.resource.adapter.TypefaceAdapter;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.Z7ExtractFile;
import com.calmenia.biblevip.utils.inter.EditWordListener;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.FindfontsDto;
import com.calmenia.httplib.dto.FindfontsItemDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.utils.Logger;
import com.calmenia.httplib.utils.UserHttpHelper;
import com.zhy.changeskin.SkinManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class TypefaceRFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * When empty, the font choice is read and saved under the global key; otherwise it is kept per
     * bible id.
     */
    public String bibleId;
    /**
     * Request code for TypefaceFindActivity, started from showExchangeDialog and matched in
     * onActivityResult.
     */
    public final int findRequestCode = 413846;
    /**
     * Full sorted catalogue, including fonts that are hidden from the list; filterTypefaces
     * searches it.
     */
    public List<FindfontsItemDto> typefaceItems;
    public Gson gson;
    /**
     * Ids whose .ttf file exists in DownloadUtils.textTypeSave; loadTypefaceList rebuilds it,
     * deletes and finished downloads edit it, and it is passed to the adapter through
     * setSelectedIds.
     */
    public List<String> installedIds;
    public SwipeRefreshLayout refreshLayout;
    /**
     * Blocks a second refresh until the 2-second timer in onRefresh clears it.
     */
    public boolean refreshing = false;
    public TextView tipView;
    public RecyclerView typefaceRecycler;
    public TypefaceAdapter typefaceAdapter;
    /**
     * Row index of the latest download request; -1 means the font is not in the displayed list
     * yet.
     */
    public int currentPosition;
    /**
     * Kept in a field so the use button's listener can dismiss the dialog.
     */
    public AlertDialog previewDialog;


    /**
     * 删除指定的字体
     */
    public final void deleteTypeface(FindfontsItemDto typeface) {
        // The default entry has an empty id and cannot be deleted.
        if (TextUtils.isEmpty(typeface.getId())) {
            return;
        }
        // The font currently in use is read from the same key that saveTypefaceChoice writes, so
        // it depends on bibleId.
        String currentFontId;
        if (TextUtils.isEmpty(bibleId)) {
            currentFontId = PersonPre.getTypeFaceChoiceID();
        } else {
            currentFontId = PersonPre.getTypeFaceChoiceBible(bibleId);
        }
        // A font that is in use is refused; the user must choose another font before deleting this
        // one.
        if (currentFontId.equals(typeface.getId())) {
            showTips(getString(R.string.please_delete_after_cancel));
            return;
        }
        // The file and the id are removed only on confirm. The row stays in the adapter list; only
        // its installed state changes.
        DialogHelper.showEasyDialog(getContext(), getString(R.string.are_you_sure_delete_typeface),
                (dialogInterface, i) -> {
                    DownloadUtils.deleteFile(DownloadUtils.textTypeSave + "/" + typeface.getId() + ".ttf");
                    installedIds.remove(typeface.getId());
                    typefaceAdapter.setSelectedIds(installedIds);
                    typefaceAdapter.notifyDataSetChanged();
                });
    }
    /**
     * 下载字体
     */
    public final void downloadTypeface(FindfontsItemDto typeface, int position) {
        // Stored before the double-tap check, so an ignored tap still updates currentPosition.
        currentPosition = position;
        if (Tools.isButtonDubleClick500()) {
            return;
        }
        if (!DownloadUtils.hasEnoughSpace()) {
            showTips(R.string.your_space_full);
            return;
        }
        // -1 comes from the exchange path for a font that is not displayed. The font is inserted,
        // the list is sorted by sorts, and its new index is found. Example: for rows with sorts 1,
        // 3 and 5 and a new font with sorts 4, it lands at index 2 and currentPosition becomes 2.
        if (currentPosition == -1) {
            List<FindfontsItemDto> typefaceItemArrayList = typefaceAdapter.getmDatas();
            typefaceItemArrayList.add(typeface);
            // Ascending by sorts; Collections.sort is stable, so equal keys keep their current
            // order.
            Collections.sort(typefaceItemArrayList, new Comparator<FindfontsItemDto>() {

                @Override
                public int compare(FindfontsItemDto o1, FindfontsItemDto o2) {
                    if (o1.getSorts() == o2.getSorts()) {
                        return 0;
                    } else if (o1.getSorts() > o2.getSorts()) {
                        return 1;
                    }
                    return -1;
                }
            });
            for (int i = 0; i < typefaceItemArrayList.size(); i++) {
                FindfontsItemDto item = typefaceItemArrayList.get(i);
                if (typeface.getId().equals(item.getId())) {
                    currentPosition = i;
                    break;
                }
            }
            typefaceAdapter.setList(typefaceItemArrayList);
        }
        // An entry in the percent map means this id is already downloading, so a repeated tap
        // starts nothing.
        if (typefaceAdapter.getPercentMap().containsKey(typeface.getId())) {
            return;
        }
        // Placeholder label shown on the row until the first progress callback replaces it.
        typefaceAdapter.getPercentMap().put(typeface.getId(), getString(R.string.in_loading_list));
        typefaceAdapter.notifyItemChanged(currentPosition);
        // 补全请求地址
        RequestParams requestParams = new RequestParams(typeface.getHost() + typeface.getUrl());
        requestParams.setHeader("Referer", "http://referer.example");
        // The archive is saved as <id>.7z in the font directory and later unpacked into that same
        // directory, where loadTypefaceList looks for <id>.ttf.
        requestParams.setSaveFilePath(DownloadUtils.textTypeSave + "/" + typeface.getId() + ".7z");
        Logger.d("test", typeface.getTitle() + ",下载链接：" + (typeface.getHost() + typeface.getUrl()));
        // The callbacks refresh the row this download started on, not a later download's row.
        final int rowPosition = currentPosition;
        x.http().get(requestParams, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(final File result) {
                // The font is marked installed only once its archive is unpacked.
                Z7ExtractFile.extractFile(getActivity(), result.getPath(), DownloadUtils.textTypeSave, new Z7ExtractFile.ExtractFileListener() {
                    @Override
                    public void onSucceed() {
                        //下载解压成功
                        DownloadUtils.deleteFile(result.getPath());
                        // If any step here throws, the progress entry is still cleared so the row
                        // stops showing a percentage. Any step skipped by the throw, including
                        // adding the id to installedIds, is only made up when loadTypefaceList
                        // rescans the directory.
                        try {
                            FirebaseUtils firebaseUtils = new FirebaseUtils(getContext());
                            firebaseUtils.getBundle().putString("dataid", typeface.getId());
                            firebaseUtils.getBundle().putString("title", typeface.getTitle());
                            firebaseUtils.doLogEvent("event_source_font_down");
                            // Removing the progress entry is what lets the row leave its
                            // downloading state.
                            typefaceAdapter.getPercentMap().remove(typeface.getId());
                            postFontCount(typeface.getId());
                            installedIds.add(typeface.getId());
                            typefaceAdapter.setSelectedIds(installedIds);
                            typefaceAdapter.notifyItemChanged(rowPosition);
                            //刷新当前position
                        } catch (Exception e) {
                            e.printStackTrace();
                            typefaceAdapter.getPercentMap().remove(typeface.getId());
                            typefaceAdapter.notifyItemChanged(rowPosition);
                        }
                    }

                    @Override
                    public void onError() {
                        // Extraction failed: progress is cleared and an error tip shown; this
                        // branch does not delete the downloaded archive.
                        typefaceAdapter.getPercentMap().remove(typeface.getId());
                        typefaceAdapter.notifyItemChanged(rowPosition);
                        showTips(R.string.data_error);
                    }
                });
            }

            @Override
            public void onCancelled(CancelledException arg0) {
            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {
                // Network failure clears progress without a message, so a later tap can retry the
                // download.
                typefaceAdapter.getPercentMap().remove(typeface.getId());
                typefaceAdapter.notifyItemChanged(rowPosition);
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Percent uses integer long division. Example: 512000 of 2048000 bytes gives
                // "25%". An unknown or zero total shows "0%" instead of dividing by zero.
                typefaceAdapter.getPercentMap().put(typeface.getId(), String.valueOf(total > 0 ? current * 100 / total : 0) + "%");
                typefaceAdapter.notifyItemChanged(rowPosition);
            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onWaiting() {
            }

        });
    }
    /**
     * 保存当前选择的字体
     */
    public final void saveTypefaceChoice(FindfontsItemDto typeface) {
        if (Tools.isButtonDubleClick500()) {
            return;
        }
        String id;
        // The default entry has no id, so it is saved as an empty string.
        if (TextUtils.isEmpty(typeface.getId())) {
            //默认字体
            id = "";
        } else {
            id = typeface.getId();
        }
        // Same key choice as deleteTypeface: global when bibleId is empty, per bible otherwise.
        if (TextUtils.isEmpty(bibleId)) {
            PersonPre.saveTypeFaceChoiceID(id);
        } else {
            PersonPre.saveTypefaceChoiceBible(bibleId, id);
        }
        // A full refresh, because both the previously used row and the newly chosen row change.
        typefaceAdapter.notifyDataSetChanged();
        // Posts "typeface_change" on the default EventBus for any subscriber that applies the
        // font.
        EventBus.getDefault().post(new MessageEvent("typeface_change"));
    }

    /**
     * level 0 keeps exact exchange-code matches and level 1 keeps fonts whose title contains the
     * text; any other level returns an empty list. Both are case-sensitive and search the full
     * catalogue, hidden fonts included.
     */
    public final List<FindfontsItemDto> filterTypefaces(String data, int level) {
        List<FindfontsItemDto> result = new ArrayList<>();
        for (FindfontsItemDto font : typefaceItems) {
            if (level == 0) {
                if (font.getExcode().equals(data)) {
                    result.add(font);
                }
            } else if (level == 1) {
                if (font.getTitle().contains(data)) {
                    result.add(font);
                }
            }
        }
        return result;
    }
    /**
     * 请求字体数据
     */
    public final void requestFontList() {
        // Sends the stored catalogue version. The list is replaced only when the reply has a
        // higher version. Example: stored 5 and server 5 changes nothing, while stored -1 after
        // onRefresh accepts any version of 0 or more.
        UserRequestHelper userRequestHelper = new UserRequestHelper();
        // The cast requires the host activity to be an HttpBaseActivity.
        new HttpConnect((HttpBaseActivity) getActivity(), false).enqueue(userRequestHelper.buildFontsRequest(PersonPre.getFindfontsVersion()), new HttpCallBackBean<FindfontsDto>(FindfontsDto.class) {
            @Override
            public void onDataReceived(String msg, FindfontsDto data) {
                if (data.getVersion() > PersonPre.getFindfontsVersion()) {
                    List<FindfontsItemDto> list = data.getItem();
                    PersonPre.saveFindfontsVersion(data.getVersion());
                    PersonPre.saveFindfontsList(gson.toJson(list));
                    loadTypefaceList();
                }
            }
        });
    }
    /**
     * 加载字体数据列表
     */
    public final void loadTypefaceList() {
        FindfontsItemDto defaultTypeface;
        List<FindfontsItemDto> displayList = new ArrayList<>();
        //设置默认字体
        defaultTypeface = new FindfontsItemDto();
        displayList.add(defaultTypeface);

        String json = PersonPre.getFindfontsListJson();
        if (!TextUtils.isEmpty(json)) {
            // Pull-to-refresh is turned off once a cached list exists, so onRefresh can only be
            // triggered while the cache is empty.
            refreshLayout.setEnabled(false);
            typefaceItems = Tools.getJson2ArrayList(json, new TypeToken<List<FindfontsItemDto>>() {
            }.getType());
            Collections.sort(typefaceItems, new Comparator<FindfontsItemDto>() {

                @Override
                public int compare(FindfontsItemDto o1, FindfontsItemDto o2) {
                    if (o1.getSorts() == o2.getSorts()) {
                        return 0;
                    } else if (o1.getSorts() > o2.getSorts()) {
                        return 1;
                    }
                    return -1;
                }
            });
            // installedIds is rebuilt only in this branch; the empty-cache branch leaves its
            // previous value.
            installedIds = new ArrayList<>();
            for (FindfontsItemDto item : typefaceItems) {
                // shows 0 is always listed, shows 1 only once installed, and any other value is
                // never listed but stays in typefaceItems, where exchange codes can still find it.
                if (item.getShows() == 0) {
                    displayList.add(item);
                }
                // A font counts as installed exactly when <textTypeSave>/<id>.ttf exists.
                String typefaceUri = item.getId() + ".ttf";
                File saveFile = new File(String.format("%s/%s", DownloadUtils.textTypeSave, typefaceUri));
                if (saveFile.exists()) {
                    installedIds.add(item.getId());
                    if (item.getShows() == 1) {
                        displayList.add(item);
                    }
                }
            }
        } else {
            typefaceItems = new ArrayList<>();
        }

        // A new adapter is built on every load, replacing the previous one in the typefaceAdapter
        // field.
        typefaceAdapter = new TypefaceAdapter(getContext(), displayList, bibleId);
        typefaceAdapter.setItemClickListener(new TypefaceAdapter.ItemClickListener() {
            @Override
            public void onLoadClick(FindfontsItemDto typeface, int position) {
                downloadTypeface(typeface, position);
            }

            @Override
            public void onItemLongClick(FindfontsItemDto item) {
                // Long-press and tap have their own double-tap guards; load and use rely on the
                // guards inside downloadTypeface and saveTypefaceChoice.
                if (Tools.isButtonDubleClick500()) {
                    return;
                }
                deleteTypeface(item);
            }

            @Override
            public void onItemClick(FindfontsItemDto item, int position) {
                if (Tools.isButtonDubleClick500()) {
                    return;
                }
                showPreviewDialog(item, position);
            }

            @Override
            public void onUseClick(FindfontsItemDto typeface) {
                saveTypefaceChoice(typeface);
            }
        });
        typefaceAdapter.setSelectedIds(installedIds);
        typefaceRecycler.setAdapter(typefaceAdapter);
        typefaceRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
    }
    /**
     * 字体统计次数
     */
    public final void postFontCount(String fontId) {
        // Reports a finished download to the server for counting. Every result callback is empty,
        // so failures are ignored.
        UserHttpHelper.getInstace(getContext()).postfontCount(fontId, PersonPre.getUserID(), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, getContext()) {

            @Override
            public void onResultFail(Object tag, CommonResponse rep) {

            }

            @Override
            public void onResultSuccess(Object tag, CommonResponse rep) {

            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {

            }

            @Override
            public void onStarted() {
                // Progress display is switched off before the base onStarted runs, so the count
                // request shows no progress indicator.
                setShowProgress(false);
                super.onStarted();
            }
        });
    }
    public final void showPreviewDialog(FindfontsItemDto item, int position) {
        // The default entry has nothing to preview.
        if (TextUtils.isEmpty(item.getId())) {
            return;
        }
        previewDialog = new AlertDialog.Builder(getContext(), R.style.pay_success_dialog)
                .create();
        View previewView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_preview_typeface, null);
        previewDialog.setView(previewView);
        SkinManager.getInstance().injectSkin(previewView);
        ImageView exampleImg = previewView.findViewById(R.id.example_img);
        TextView useTypeface = previewView.findViewById(R.id.load_and_use);
        TextView typefaceTitle = previewView.findViewById(R.id.typeface_title);
        TextView moreInfo = previewView.findViewById(R.id.more_info);
        // The more-info link is shown only when infos is non-empty; it opens that value in
        // PublicWebActivity.
        if (!TextUtils.isEmpty(item.getInfos())) {
            moreInfo.setVisibility(View.VISIBLE);
        } else {
            moreInfo.setVisibility(View.GONE);
        }
        moreInfo.setOnClickListener(v -> {
            if (Tools.isButtonDubleClick500()) {
                return;
            }
            PublicWebActivity.startWithHasDown(getContext(), item.getInfos(), false);
        });
        typefaceTitle.setText(item.getTitle());
        String url = "";
        int phDrawable = 0;
        // In dark mode the image path is host + "/night" + views, otherwise host + views. Each
        // mode has its own placeholder image.
        if (PersonPre.getDark()) {
            url = item.getHost() + "/night" + item.getViews();
            phDrawable = R.drawable.typeface_default_dark;
        } else {
            url = item.getHost() + item.getViews();
            phDrawable = R.drawable.typeface_default_light;
        }
        GlideHelper.showImg(url, exampleImg, phDrawable, phDrawable);
        // The label reflects the installed state when the dialog opens, but the click checks
        // installedIds again, so a download that finishes in the meantime leads to use.
        if (installedIds.contains(item.getId())) {
            useTypeface.setText(getString(R.string.use));
        } else {
            useTypeface.setText(R.string.load_and_use);
        }
        useTypeface.setOnClickListener((view) -> {
            if (installedIds.contains(item.getId())) {
                saveTypefaceChoice(item);
            } else {
                downloadTypeface(item, position);
            }
            // The dialog closes after either action.
            previewDialog.dismiss();
        });
        previewDialog.show();
    }
    public void showExchangeDialog(){
        DialogHelper.showBottomExchangeDialog(getActivity(), getString(R.string.font_exchange), new EditWordListener() {
            @Override
            public void editInput(String exchangeCode) {
                // An empty code is rejected before it is logged or searched.
                if (TextUtils.isEmpty(exchangeCode)) {
                    showTips(getString(R.string.code_can_not_be_empty));
                    return;
                }
                // Exact code matches are tried first; the title search runs only when no code
                // matches.
                List<FindfontsItemDto> findList = filterTypefaces(exchangeCode, 0);
                if (findList.isEmpty()) {
                    findList = filterTypefaces(exchangeCode, 1);
                }
                // Every non-empty attempt is logged, including ones that match nothing.
                FirebaseUtils firebaseUtils = new FirebaseUtils(getContext());
                firebaseUtils.getBundle().putString("data", exchangeCode);
                firebaseUtils.doLogEvent("event_source_font_exc");
                if (findList.isEmpty()) {
                    showTips(getString(R.string.exchange_code_wrong));
                } else if (findList.size() == 1) {
                    List<FindfontsItemDto> dataList = typefaceAdapter.getmDatas();
                    int position = -1;
                    FindfontsItemDto findFont = findList.get(0);
                    for (int i = 0; i < dataList.size(); i++) {
                        FindfontsItemDto item = dataList.get(i);
                        if (findFont.getId().equals(item.getId())) {
                            position = i;
                            break;
                        }
                    }
                    showPreviewDialog(findFont, position);
                } else if (findList.size() > 1) {
                    Intent find = new Intent(getContext(), TypefaceFindActivity.class);
                    find.putExtra("BIBLEID", bibleId);
                    find.putExtra("FINDLIST", gson.toJson(findList));
                    startActivityForResult(find, findRequestCode);
                }
            }
        });
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 10001 reopens the exchange dialog and 10002 reloads the list from the cache and
        // disk.
        switch (requestCode) {
            case findRequestCode:
                if (resultCode == 10001) {
                    showExchangeDialog();
                }
                if (resultCode == 10002) {
                    loadTypefaceList();
                }
                break;
            default:
                break;
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views are bound before loadTypefaceList, which uses refreshLayout and
        // typefaceRecycler.
        View rootView = View.inflate(getContext(), R.layout.fragment_only_recycleview_swipe, null);
        typefaceRecycler = rootView.findViewById(R.id.start_page_select);
        refreshLayout = rootView.findViewById(R.id.main_refresh);
        refreshLayout.setOnRefreshListener(this);
        tipView = rootView.findViewById(R.id.tv_tip);
        tipView.setVisibility(View.VISIBLE);
        // gson must exist before requestFontList or showExchangeDialog serialize with it.
        gson = new Gson();
        loadTypefaceList();
        return rootView;
    }
    @Override
    public void onRefresh() {
        if (!refreshing) {
            refreshing = true;
            // Resetting the version to -1 makes requestFontList accept whatever version the server
            // returns.
            PersonPre.saveFindfontsVersion(-1);
            requestFontList();
            // The spinner stops after 2 seconds whether or not the request has answered.
            x.task().postDelayed(() -> {
                refreshLayout.setRefreshing(false);
                refreshing = false;
            }, 2000);
        }
    }
}
