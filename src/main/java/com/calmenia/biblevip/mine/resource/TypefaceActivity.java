/*
 * Shows a cached font catalog and lets the user download, preview, apply and delete fonts, either
 * as the global choice or, when a bible ID is passed in, for that bible only. initData parses the
 * cached JSON into fontList and builds the displayed rows. It also builds installedIds from the
 * .ttf files on disk and hands both to a new TypefaceAdapter, whose callbacks lead to
 * downloadFont, deleteFont, showPreview and applyFont. A download saves a .7z archive, extracts it
 * into the font folder, then marks the font installed. Pull-to-refresh fetches a newer catalog and
 * re-runs initData. The exchange dialog searches fontList by code or title, then previews a single
 * match or hands several to TypefaceFindActivity, whose result code decides whether to reopen the
 * dialog or reload.
 */
package com.calmenia.biblevip.mine.resource;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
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
import com.calmenia.httplib.utils.UserHttpHelper;
import com.zhy.changeskin.SkinManager;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class TypefaceActivity extends BaseBibleActivity implements SwipeRefreshLayout.OnRefreshListener {

    public SwipeRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public TypefaceAdapter adapter;
    /**
     * Full sorted catalog from the cache, including fonts that are not displayed; searches run
     * over this list, not over the adapter's rows.
     */
    public List<FindfontsItemDto> fontList;
    public TextView tipView;
    /**
     * IDs of catalog fonts whose <id>.ttf exists in the font folder; passed to the adapter as its
     * selected set and updated on download and delete.
     */
    public List<String> installedIds;
    public AlertDialog previewDialog;
    /**
     * Empty or null means font choices are global; otherwise they are read and saved per bible
     * under this ID.
     */
    public String bibleId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_font_type_face);
        // Must be read before initViews and initData, since both branch on whether it is empty.
        bibleId = getIntent().getStringExtra("BIBLEID");
        initViews();
        initData();
    }

    public final void initViews() {
        findViewById(R.id.activity_back).setOnClickListener(this::onBackClick);
        tipView = findViewById(R.id.tv_tip);
        if (TextUtils.isEmpty(bibleId)){
            tipView.setVisibility(View.VISIBLE);
        }else{
            tipView.setVisibility(View.GONE);
        }
        recyclerView = findViewById(R.id.recycler_view);
        findViewById(R.id.read_bible).setOnClickListener(this::onReadBibleClick);
        refreshLayout = findViewById(R.id.main_refresh);
        refreshLayout.setOnRefreshListener(this);
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onReadBibleClick(View view) {
        // fontList is assigned by initData, which runs right after initViews, so it is set before
        // the button can be tapped; with an empty catalog there is nothing to exchange.
        if (!fontList.isEmpty()) {
            showExchangeDialog();
        }
    }

    public final void initData() {
        List<FindfontsItemDto> showList = new ArrayList<>();
        // Rows start with an empty item that has no ID; applyFont saves it as an empty choice,
        // while deleteFont and showPreview ignore it.
        showList.add(new FindfontsItemDto());
        String findfontsListJson = PersonPre.getFindfontsListJson();
        if (!TextUtils.isEmpty(findfontsListJson)) {
            // Pull-to-refresh is only available while no catalog is cached; once fetchFontList
            // saves one and calls initData again, this turns it off.
            refreshLayout.setEnabled(false);
            Type type = new TypeToken<List<FindfontsItemDto>>() {
            }.getType();
            fontList = Tools.getJson2ArrayList(findfontsListJson, type);
            // Ascending by sorts; e.g. sorts 3, 1, 2 become 1, 2, 3.
            Collections.sort(fontList, new Comparator<FindfontsItemDto>() {
                @Override
                public int compare(FindfontsItemDto o1, FindfontsItemDto o2) {
                    return o1.getSorts() == o2.getSorts() ? 0 : o1.getSorts() > o2.getSorts() ? 1 : -1;
                }
            });
            installedIds = new ArrayList<>();
            for (FindfontsItemDto dto : fontList) {
                // A font with shows 0 is listed whether or not installed; shows 1 is listed only
                // once its file exists; other values are never listed but can still count as
                // installed.
                if (dto.getShows() == 0) {
                    showList.add(dto);
                }
                File file = new File(String.format("%s/%s", DownloadUtils.textTypeSave, dto.getId() + ".ttf"));
                if (file.exists()) {
                    installedIds.add(dto.getId());
                    if (dto.getShows() == 1) {
                        showList.add(dto);
                    }
                }
            }
        } else {
            // Keeps searches and the exchange button working over an empty catalog.
            fontList = new ArrayList<>();
        }

        adapter = new TypefaceAdapter(this, showList,bibleId);
        // Long-press delete and row taps are dropped when Tools.isButtonDubleClick500 reports a
        // repeat tap; downloadFont and applyFont run the same check themselves.
        adapter.setItemClickListener(new TypefaceAdapter.ItemClickListener() {
            @Override
            public void onLoadClick(FindfontsItemDto dto, int position) {
                downloadFont(dto, position);
            }

            @Override
            public void onItemLongClick(FindfontsItemDto dto) {
                if (Tools.isButtonDubleClick500()) return;
                deleteFont(dto);
            }

            @Override
            public void onItemClick(FindfontsItemDto dto, int position) {
                if (Tools.isButtonDubleClick500()) return;
                showPreview(dto, position);
            }

            @Override
            public void onUseClick(FindfontsItemDto dto) {
                applyFont(dto);
            }
        });
        adapter.setSelectedIds(installedIds);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    public final void deleteFont(FindfontsItemDto dto) {
        // The placeholder row has no ID and no file to delete.
        if (TextUtils.isEmpty(dto.getId())) {
            return;
        }
        String choiceId;
        // Reads the same store applyFont writes to: the global choice without a bible ID, else the
        // choice for that bible.
        if (TextUtils.isEmpty( bibleId)) {
            choiceId = PersonPre.getTypeFaceChoiceID();
        }else {
            choiceId = PersonPre.getTypeFaceChoiceBible(bibleId);
        }
        // The font in use cannot be deleted; the user must switch to another font first.
        if (choiceId.equals(dto.getId())){
            showTipsText(getString(R.string.please_delete_after_cancel));
            return;
        }
        DialogHelper.showEasyDialog(mContext, getString(R.string.are_you_sure_delete_typeface), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the .ttf file and the selected IDs change; the row itself stays in the
                // adapter's list.
                DownloadUtils.deleteFile(DownloadUtils.textTypeSave + "/" + dto.getId() + ".ttf");
                installedIds.remove(dto.getId());
                adapter.setSelectedIds(installedIds);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Row of the latest download request; -1 means the font is not among the displayed rows, and
     * downloadFont replaces it with the inserted index.
     */
    public int clickedPosition;

    public final void downloadFont(FindfontsItemDto dto, int position) {
        // The callbacks below keep their own copy of the row position taken when this download
        // starts, so later calls do not redirect their refreshes.
        clickedPosition = position;
        if (Tools.isButtonDubleClick500()) {
            return;
        }
        if (!DownloadUtils.hasEnoughSpace()) {
            showTipsId(R.string.your_space_full);
            return;
        }
        //列表中没有该字体时，按排序插入并找到其位置
        if (clickedPosition == -1) {
            List<FindfontsItemDto> mDatas = adapter.getmDatas();
            mDatas.add(dto);
            Collections.sort(mDatas, new Comparator<FindfontsItemDto>() {
                @Override
                public int compare(FindfontsItemDto o1, FindfontsItemDto o2) {
                    return o1.getSorts() == o2.getSorts() ? 0 : o1.getSorts() > o2.getSorts() ? 1 : -1;
                }
            });
            for (int i = 0; i < mDatas.size(); i++) {
                FindfontsItemDto dto2 = mDatas.get(i);
                if (dto.getId().equals(dto2.getId())) {
                    clickedPosition = i;
                    break;
                }
            }
            adapter.setList(mDatas);

        }
        // An entry in the percent map means a download for this ID is already running, so another
        // tap does nothing.
        if (adapter.getPercentMap().containsKey(dto.getId())) {
        } else {
            adapter.getPercentMap().put(dto.getId(), getString(R.string.in_loading_list));
            adapter.notifyItemChanged(clickedPosition);
            final int rowPosition = clickedPosition;

            // The URL is host and url joined with no separator; the archive is saved as <id>.7z in
            // the font folder.
            RequestParams params = new RequestParams(dto.getHost() + dto.getUrl());
            params.setHeader("Referer", "http://referer.example");
            params.setSaveFilePath(DownloadUtils.textTypeSave + "/" + dto.getId() + ".7z");
            x.http().get(params, new Callback.ProgressCallback<File>() {

                @Override
                public void onSuccess(final File file) {
                    // The archive is extracted before the font is marked installed. If that
                    // fails, the install steps are skipped and the row can be tapped again.
                    Z7ExtractFile.extractFile(mContext, file.getPath(), DownloadUtils.textTypeSave, new Z7ExtractFile.ExtractFileListener() {
                        @Override
                        public void onSucceed() {
                            // The archive is no longer needed once extracted.
                            DownloadUtils.deleteFile(file.getPath());
                            try {
                                //埋点统计下载
                                FirebaseUtils instance = new FirebaseUtils(mContext);
                                instance.getBundle().putString("dataid", dto.getId());
                                instance.getBundle().putString("title", dto.getTitle());
                                instance.doLogEvent("event_source_font_down");

                                //动作完了通知
                                adapter.getPercentMap().remove(dto.getId());
                                // The server count is sent only after a successful extraction, and
                                // its result is ignored.
                                reportFontCount(dto.getId());
                                //更新界面
                                installedIds.add(dto.getId());
                                // initData detects an install only by <id>.ttf in the font folder,
                                // so the archive must yield that file for the font to stay
                                // installed after a reload.
                                adapter.setSelectedIds(installedIds);
                                adapter.notifyItemChanged(rowPosition);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError() {
                            // Clearing the progress entry lets the next tap start a fresh
                            // download.
                            adapter.getPercentMap().remove(dto.getId());
                            adapter.notifyItemChanged(rowPosition);
                            showTipsId(R.string.data_error);
                        }
                    });
                }

                @Override
                public void onLoading(long total, long current, boolean isDownloading) {
                    /*自定义进度条*/
                    adapter.getPercentMap().put(dto.getId(), String.valueOf(total > 0 ? (current * 100) / total : 0) + "%");
                    adapter.notifyItemChanged(rowPosition);
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {

                    // A failed download resets the row to idle without a message, so it can be
                    // retried.
                    adapter.getPercentMap().remove(dto.getId());
                    adapter.notifyItemChanged(rowPosition);
                }

                @Override
                public void onFinished() {
                }

                @Override
                public void onStarted() {
                }

                @Override
                public void onWaiting() {
                }
            });
        }
    }

    public final void applyFont(FindfontsItemDto dto) {
        if (Tools.isButtonDubleClick500()) return;

        String value = "";
        // Null and empty IDs both become an empty string, which is the choice saved for the
        // placeholder row.
        if (TextUtils.isEmpty(dto.getId())) {
            value = "";
        } else {
            value = dto.getId();
        }
        if (TextUtils.isEmpty(bibleId)){
            PersonPre.saveTypeFaceChoiceID(value);
        }else{
            PersonPre.saveTypefaceChoiceBible(bibleId,value);
        }
        adapter.notifyDataSetChanged();

        // Screens subscribed on the default EventBus learn of the change through this message.
        EventBus.getDefault().post(new MessageEvent("typeface_change"));

    }



    public final void showExchangeDialog() {
        DialogHelper.showBottomExchangeDialog(this, getString(R.string.font_exchange), new EditWordListener() {
            @Override
            public void editInput(String word) {
                if (TextUtils.isEmpty(word)) {
                    showTipsText(getString(R.string.code_can_not_be_empty));
                    return;
                }
                List<FindfontsItemDto> find = null;
                // Exchange codes are tried first as exact matches; only when none match is the
                // word used as a title substring, e.g. "Song" matches any title containing "Song".
                find = searchFonts(word, 0);
                if (find.isEmpty()) {
                    find = searchFonts(word, 1);
                }
                if (find.isEmpty()) {
                    showTipsText(getString(R.string.exchange_code_wrong));
                } else if (find.size() == 1) {
                    FindfontsItemDto foundFont = find.get(0);

                    List<FindfontsItemDto> mDatas = adapter.getmDatas();
                    // Stays -1 when the match is not displayed; downloadFont then inserts it into
                    // the rows.
                    int position=-1;
                    for (int i = 0; i < mDatas.size(); i++) {
                        FindfontsItemDto dto = mDatas.get(i);
                        if (foundFont.getId().equals(dto.getId())) {
                            position= i;
                            break;
                        }
                    }

                    showPreview(foundFont,position);
                } else if (find.size() > 1) {
                    // Several matches go to a separate picker; requestCode lets onActivityResult
                    // recognise its result.
                    Intent data = new Intent(mContext, TypefaceFindActivity.class);
                    data.putExtra("BIBLEID",bibleId);
                    data.putExtra("FINDLIST", gson.toJson(find));
                    startActivityForResult(data, requestCode);
                }
            }
        });
    }

    /**
     * 根据指定条件搜索字体列表
     *
     * @param key  关键词
     * @param type 搜索类型
     * @return 字体列表
     */
    public final List<FindfontsItemDto> searchFonts(String key, int type) {
        // Walks the full catalog, so hidden fonts can still be found. The code search needs
        // equality, the name search is a case-sensitive substring match, and any other type
        // returns an empty list.
        List<FindfontsItemDto> tmp = new ArrayList<>();
        for (FindfontsItemDto dto : fontList) {
            if (type == 0) {//兑换码搜索
                if (dto.getExcode().equals(key)) {
                    tmp.add(dto);
                }
            } else if (type == 1) {//名称搜索
                if (dto.getTitle().contains(key)) {
                    tmp.add(dto);
                }
            }
        }
        return tmp;
    }

    @Override
    public void onRefresh() {
        // The flag stops a second pull from starting another fetch within the same window.
        if (!refreshing) {
            refreshing = true;
            fetchFontList();
            // The spinner is hidden after a fixed 2000 ms whatever the request's outcome, as
            // fetchFontList reports no completion here.
            x.task().postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                    refreshing = false;
                }
            }, 2000);
        }
    }

    public boolean refreshing = false;
    /**
     * Tags the TypefaceFindActivity request; onActivityResult compares against it.
     */
    public final int requestCode = 413846;


    public final void fetchFontList() {
        HttpConnect httpConnect = new HttpConnect(this, false);
        httpConnect
                .enqueue(new UserRequestHelper().buildFontsRequest(PersonPre.getFindfontsVersion()), new HttpCallBackBean<FindfontsDto>(FindfontsDto.class) {
                    @Override
                    public void onDataReceived(String action, FindfontsDto dto) {
                        // Only a strictly newer version replaces the cache; e.g. a cached version
                        // of 5 and a received 5 keep the current list.
                        if (dto.getVersion() > PersonPre.getFindfontsVersion()) {
                            List<FindfontsItemDto> item = dto.getItem();
                            PersonPre.saveFindfontsVersion(dto.getVersion());
                            PersonPre.saveFindfontsList(gson.toJson(item));
                            // Rebuilding through initData also turns pull-to-refresh off, because
                            // a cache now exists.
                            initData();
                        }
                    }
                });

    }

    /**
     * 埋点请求
     * @param id 字体ID
     */
    public final void reportFontCount(String id){
        // Responses and errors are all ignored, so a failed count never affects the installed
        // font.
        UserHttpHelper.getInstace(this)
                .postfontCount(id, PersonPre.getUserID(), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                    @Override
                    public void onStarted() {
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {

                    }

                    @Override
                    public void onResultSuccess(Object tag, CommonResponse result) {

                    }

                    @Override
                    public void onResultFail(Object tag, CommonResponse result) {

                    }
                });
    }

    public final void showPreview(FindfontsItemDto dto, int position) {
        // The placeholder row has no preview.
        if (TextUtils.isEmpty(dto.getId())) {
            return;
        }

        // A new dialog is made on each call; the field keeps the latest one so the button handler
        // can dismiss it.
        previewDialog = new AlertDialog.Builder(mContext, R.style.pay_success_dialog).create();

        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_preview_typeface, null);
        previewDialog.setView(view);
        SkinManager.getInstance().injectSkin(view);
        /*预览图*/
        ImageView imageView = (ImageView) view.findViewById(R.id.example_img);
        TextView btn = view.findViewById(R.id.load_and_use);
        TextView title = view.findViewById(R.id.typeface_title);
        TextView moreInfo = view.findViewById(R.id.more_info);
        // The more-info link appears only when the font has infos, which PublicWebActivity opens.
        if (!TextUtils.isEmpty(dto.getInfos())) {
            moreInfo.setVisibility(View.VISIBLE);
        } else {
            moreInfo.setVisibility(View.GONE);
        }
        moreInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Tools.isButtonDubleClick500()) {
                    return;
                }
                PublicWebActivity.startWithHasDown(mContext, dto.getInfos(),false);
            }
        });
        title.setText(dto.getTitle());
        String url;
        int loadImg;
        // Dark mode inserts "/night" between host and views; e.g. views "/a.png" loads host +
        // "/night/a.png" in dark mode and host + "/a.png" in light mode. The matching default
        // image serves as both placeholder and error image.
        if (PersonPre.getDark()){
            url = dto.getHost() + "/" + "night" + dto.getViews();
            loadImg = R.drawable.typeface_default_dark;
        }else{
            url = dto.getHost() + "" + dto.getViews();
            loadImg = R.drawable.typeface_default_light;
        }

        GlideHelper.showImg(url,
                imageView, loadImg, loadImg);
        // The label reflects installedIds when the dialog opens; the click checks again, so a
        // download finished meanwhile is applied rather than repeated.
        if (installedIds.contains(dto.getId())) {
            btn.setText(getString(R.string.use));
        } else {
            btn.setText(R.string.load_and_use);
        }
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (installedIds.contains(dto.getId())) {
                    applyFont(dto);
                } else {
                    downloadFont(dto, position);
                }
                // Dismissed in both cases; download progress continues in the row.
                previewDialog.dismiss();
            }
        });
        previewDialog.show();
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10001 reopens the exchange dialog, 10002 reloads the list, and any other result code
        // does nothing.
        if(requestCode == this.requestCode){
            if(resultCode == 10001) showExchangeDialog();
            if(resultCode == 10002) initData();
        }
    }
}
