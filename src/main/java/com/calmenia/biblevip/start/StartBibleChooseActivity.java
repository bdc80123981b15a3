/*
 * An Android startup screen that lists the Bible translations for the language taken from the
 * system locale, and lets the user download and select them before moving on to WelcomeActivity.
 * initWidget either fetches the catalogue from the server (requestBibleList, then getBibleV2Date)
 * or reads the cached copy, and both paths end in applyBibleList. applyBibleList filters the
 * items, restores downloaded and selected state from PersonPre and fills TransAdapter. Tapping a
 * row's download control goes through requestDownload for server permission, then downloadBible
 * fetches and extracts a .7z archive and marks the item downloaded and selected. The id
 * collections, selectedItems and downloadProgress are shared by the click handlers, the download
 * callbacks and fillData, so each change to them is followed by a notify call to redraw rows.
 */
package com.calmenia.biblevip.start;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildClickListener;
import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.bibletools.BibleTTfTools;
import com.calmenia.biblevip.bibletools.BibleTranslateDataTools;
import com.calmenia.biblevip.http.HttpCallBackBean;
import com.calmenia.biblevip.http.HttpConnect;
import com.calmenia.biblevip.http.UserRequestHelper;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.DeviceUuidFactory;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.Z7ExtractFile;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.BibleBookV2Dto;
import com.calmenia.httplib.dto.BibleV2ItemDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_start_translate_choose)
public class StartBibleChooseActivity extends BaseBibleActivity {

    @ViewInject(R.id.bible_trans_choose)
    public RecyclerView transRecyclerView;

    @ViewInject(R.id.complete_button)
    public TextView completeButton;

    @ViewInject(R.id.bible_back)
    public ImageView backImage;

    @ViewInject(R.id.activity_back)
    public TextView activityBackText;

    @ViewInject(R.id.skip_choose)
    public TextView skipText;

    @ViewInject(R.id.tv_title)
    public TextView titleText;

    @ViewInject(R.id.tv_flag)
    public TextView flagText;

    @ViewInject(R.id.tv_flag2)
    public TextView flagEndText;

    /**
     * Serializes item lists and selections into the strings that PersonPre stores, and is used by
     * every save in this class.
     */
    public Gson gson ;
    //语言
    public String langIso;

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);

        // Gson and the adapter must exist before the list is loaded, because applyBibleList calls
        // adapter.setData and both load paths save JSON.
        gson = new Gson();
        transRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new TransAdapter(transRecyclerView);
        transRecyclerView.setAdapter(adapter);
        // An empty cached catalogue string triggers a network load. Otherwise the cached list is
        // parsed here, and bibleItems is set because downloadBible looks up download URLs in it.
        if (TextUtils.isEmpty(PersonPre.getAllBibleV2ListJson())) {
            requestBibleList();
        } else {
            bibleItems = new BibleTranslateDataTools().getAllBibles();
            applyBibleList(bibleItems);
        }

        Glide.with(this).load(R.drawable.bible_translate_choose).into(backImage);


        adapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
            @Override
            public void onItemChildClick(ViewGroup viewGroup, View view, int position) {
                switch (view.getId()) {
                    case R.id.bible_choose:
                        // Only downloaded translations can be ticked; a tap on the checkbox of a
                        // row that is not downloaded is ignored.
                        if (downloadedIds.contains(adapter.getItem(position).getId())) {
                            if (selectedIds.contains(adapter.getItem(position).getId())) {
                                selectedIds.remove(adapter.getItem(position).getId());
                                contrastIds.remove(adapter.getItem(position).getId());
                                // The entry is matched by id rather than by object, because items
                                // restored from stored JSON are separate instances from the
                                // adapter's items. If several entries match, the last one found is
                                // removed.
                                int index = -1;
                                for (int i = 0; i < selectedItems.size(); i++) {
                                    if (selectedItems.get(i).getId().equals(adapter.getItem(position).getId())) {
                                        index = i;
                                    }
                                }
                                if (index != -1) {
                                    selectedItems.remove(index);
                                }
                            } else {
                                selectedIds.add(adapter.getItem(position).getId());
                                contrastIds.add(adapter.getItem(position).getId());
                                selectedItems.add(adapter.getItem(position));
                            }
                            // An empty selection is stored as an empty string, which
                            // applyBibleList's isEmpty check reads as nothing selected. The
                            // complete button's selected state tracks whether any translation is
                            // chosen.
                            if (selectedItems.isEmpty()) {
                                PersonPre.saveTransList("");
                                completeButton.setSelected(false);
                            } else {
                                PersonPre.saveTransList(gson.toJson(selectedItems));
                                completeButton.setSelected(true);
                            }
                            // The contrast set is saved on every toggle, so it stays in step with
                            // selectedIds.
                            PersonPre.saveContrastList(contrastIds);
                            adapter.notifyItemChanged(position);
                        }
                        break;
                    case R.id.load_img:
                        Log.e(this.toString(), "onItemChildClick: " + position);
                        requestDownload(position);
                        break;

                }

            }
        });
    }

    @Event(value = {R.id.activity_back, R.id.skip_choose, R.id.complete_button}, type = View.OnClickListener.class)
    private void onClick(View v) {
        // Taps that the helper reports as a double click are dropped before any navigation runs.
        if (Tools.isButtonDubleClick500())
            return;
        switch (v.getId()) {
            case R.id.activity_back:
                StartLanguageChooseActivity.launch(this, true);
                break;
            case R.id.complete_button:
                // Complete does nothing until at least one translation is selected.
                if (this.selectedItems.isEmpty())
                    return;
                // The first selected item whose iso equals langIso becomes the reading Bible. If
                // none matches, the stored reading id is left unchanged and the screen still
                // proceeds.
                int index = -1;
                for (int i = 0; i < selectedItems.size(); i++) {
                    if ( selectedItems.get(i).getIso().equals(langIso)) {
                        index = i;
                        break;
                    }
                }
                if (index != -1) {
                    PersonPre.saveReadingBibleId(selectedItems.get(index).getId());
                }
                startActivityClass(WelcomeActivity.class);
                break;
            // Skip differs from complete: it proceeds even with no selection, but still saves a
            // matching reading Bible when one is selected.
            case R.id.skip_choose:
                if (!this.selectedItems.isEmpty()) {
                    int i = -1;
                    for (int j = 0; j < selectedItems.size(); j++) {
                        if ( langIso.equals(selectedItems.get(j).getIso())) {
                            i = j;
                            break;
                        }
                    }
                    if (i != -1) {
                        PersonPre.saveReadingBibleId(selectedItems.get(i).getId());
                    }
                }
                startActivityClass(WelcomeActivity.class);
                break;
        }
    }

    /**
     * 已下载的译本Id列表
     */
    public List<String> downloadedIds = new ArrayList<>();
    /**
     * 用户已选中的译本Id列表
     */
    public List<String> selectedIds = new ArrayList<>();
    /**
     * 对照译本Id集合
     */
    public Set<String> contrastIds = new HashSet<>();

    /**
     * Maps an item id to its percent text. An entry exists only while that item is downloading,
     * and fillData shows progress for exactly these ids.
     */
    public Map<String, String> downloadProgress = new HashMap<>();
    public List<BibleV2ItemDto> downloadedItems= new ArrayList<>();
    public List<BibleV2ItemDto> selectedItems= new ArrayList<>();
    public final void downloadBible(int p) {
        // The free-space check runs again here because downloadBible can also be reached without
        // requestDownload.
        if(!DownloadUtils.hasEnoughSpace()){
            showTipsId(R.string.your_space_full);
            return;
        }
        BibleV2ItemDto item = adapter.getItem(p);
        String downUrl = "";
        BibleV2ItemDto item2 = null;

        // The catalogue entry is found by id to get its download URL; the last match wins. With no
        // match the user sees no_resource and nothing is requested.
        for (BibleV2ItemDto itm : bibleItems) {
            if (itm.getId().equals(item.getId())) {
                downUrl = itm.getDownUrl();
                item2 = itm;
            }
        }
        if( item2 == null){
            showTipsId(R.string.no_resource);
            return;
        }
        // A translation with a ttf value also has its typeface fetched, separately from the text
        // archive.
        if (!TextUtils.isEmpty(item2.getTtf())) {
            BibleTTfTools.downloadBibleTypeface(item2);
        }
        RequestParams params = new RequestParams(downUrl);
        params.setHeader("Referer", "http://biblereader.example");
        // The archive is saved as <id>.7z under downLoadMain, and onSuccess passes that path on to
        // extraction.
        params.setSaveFilePath(AppConstants.downLoadMain + "/" + item2.getId() + ".7z");
        // The "0%" entry is added before the request starts, so the row switches to progress
        // display at once.
        downloadProgress.put(adapter.getItem(p).getId(), "0%");
        adapter.notifyItemChanged(p);

        x.http().get(params, new Callback.ProgressCallback<File>() {

            @Override
            public void onSuccess(File result) {
                try {
                    // The archive is extracted into DownloadUtils.downBook. If extraction or any
                    // later step throws, the progress entry is removed and an error tip is shown.
                    Z7ExtractFile.extractFile(mContext, result.getPath(), DownloadUtils.downBook);
                    // A newly downloaded translation is automatically selected and added to the
                    // contrast set, and the complete button is enabled.
                    downloadedIds.add(adapter.getItem(p).getId());
                    selectedIds.add(adapter.getItem(p).getId());
                    contrastIds.add(adapter.getItem(p).getId());
                    selectedItems.add(adapter.getItem(p));
                    downloadedItems.add(adapter.getItem(p));
                    //记录到sh
                    PersonPre.saveAlreadyDown( gson.toJson(downloadedItems));
                    PersonPre.saveTransList( gson.toJson(selectedItems));
                    PersonPre.saveContrastList(contrastIds);
                    completeButton.setSelected(true);
                    downloadProgress.remove(adapter.getItem(p).getId());
                    adapter.notifyItemChanged(p);
                } catch (Exception e) {
                    e.printStackTrace();
                    downloadProgress.remove(adapter.getItem(p).getId());
                    adapter.notifyItemChanged(p);
                    showTipsText(getString(R.string.request_wrong));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On failure, removing the progress entry returns the row to its plain download
                // control.
                downloadProgress.remove(adapter.getItem(p).getId());
                adapter.notifyItemChanged(p);
                showTipsText(getString(R.string.request_wrong));
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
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
                // Percent uses long integer division, so it truncates. For example, current
                // 750,000 of total 2,000,000 gives 37 and shows "37%". An unknown total (0 or
                // less) shows "0%".
                downloadProgress.put(adapter.getItem(p).getId(), String.valueOf(total > 0 ? current * 100 / total : 0) + "%");
                adapter.notifyItemChanged(p);
            }

        });
    }

    public List<BibleV2ItemDto> bibleItems;

    public final void requestBibleList() {
        UserRequestHelper requestHelper = new UserRequestHelper();
        HttpConnect httpConnect = new HttpConnect(this, false);
        httpConnect.enqueue(requestHelper.buildFindBibleRequest(0), new HttpCallBackBean<BibleBookV2Dto>(BibleBookV2Dto.class) {
            @Override
            public void onDataReceived(String jsonPart, BibleBookV2Dto entity) {
                // This callback assigns bibleItems when no cached list exists. The list is not applied
                // here: getBibleV2Date requests it again with -1 and applies that result.
                bibleItems = entity.getItem();
                // The catalogue and its version are cached before the second request, so a later
                // launch takes the cached branch in initWidget.
                PersonPre.saveAllBibleV2List(gson.toJson( bibleItems));
                PersonPre.saveAllBibleV2Version(entity.getVersion());
                getBibleV2Date();
            }
        });

    }

    /**
     * Asks the server whether this translation may be downloaded. The user id comes from
     * PersonPre, or from the device UUID when no user id is stored. The device type is "a200" on a
     * tablet and "a100" otherwise, and the version name is sent with a "/b" suffix.
     */
    public final void requestDownload(int position) {
        if(!DownloadUtils.hasEnoughSpace()){
            showTipsId(R.string.your_space_full);
            return;
        }
        BibleV2ItemDto item = adapter.getItem(position);

        UserHttpHelper.getInstace(this).getBibleDown(1, item.getId(), TextUtils.isEmpty(PersonPre.getUserID()) ? DeviceUuidFactory.getInstance(this).getDeviceUuid().toString() : PersonPre.getUserID(),
                LanguageUtil.getNowIso(PersonPre.getSystemLanguage()), JudgeUtils.isPad(this) ? "a200" : "a100", getPackageInfo().versionName + "/b", new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                    @Override
                    public void onResultSuccess(Object tag, CommonResponse mObject) {
                        // 1 表示允许下载
                        if (mObject.getData()==1) {
                            // Only a data value of 1 leads on to the actual file download.
                            downloadBible(position);
                        } else {
                            showTipsText(getString(R.string.request_wrong));
                        }
                    }

                });

    }

    public final void applyBibleList( List<BibleV2ItemDto> itemDtoList) {

        // Maps the system locale to a translation iso: zh-TW gives "TW", any other zh gives "CN",
        // and en gives "EN". Any other language also gives "EN".
        Locale systemLocal = Locale.getDefault();
        String language = systemLocal.getLanguage();
        if ("zh".equals(language)) {
            String country = systemLocal.getCountry();
            if ("TW".equals(country)) {
                langIso = "TW";
            } else {
                langIso = "CN";
            }
        } else if ("en".equals(language)) {
            langIso = "EN";
        } else {//缅甸及其他语言默认英语
            langIso = "EN";
        }

        // A row is shown only when its iso equals langIso and its shows value is 0; null entries
        // are skipped. The bible_cuv_simple entry is remembered whatever its iso.
        List<BibleV2ItemDto> itemList = new ArrayList<>();
        BibleV2ItemDto cuvSimple = null;
        for (BibleV2ItemDto item : itemDtoList) {
            if (item == null)
                continue;
            if (langIso.equals( item.getIso())) {
                if( item.getShows()==0)
                    itemList.add(item);
            }
            if ( "bible_cuv_simple".equals(item.getId())) {
                cuvSimple = item;
            }
        }
        adapter.setData(itemList);
        // When a download record exists, downloadedIds is rebuilt from it. Otherwise the record is
        // seeded with bible_cuv_simple, if present, and only saved; downloadedIds is not filled in
        // that branch.
        if (!TextUtils.isEmpty(PersonPre.getAlreadyDown())) {
            downloadedItems = new BibleTranslateDataTools().getDownloadedBibles();
            for (BibleV2ItemDto item : downloadedItems) {
                downloadedIds.add(item.getId());
            }
            adapter.notifyDataSetChanged();
        } else {
            if (cuvSimple!=null) {
                downloadedItems.add(cuvSimple);
                PersonPre.saveAlreadyDown(gson.toJson(downloadedItems));
            }
        }

        // A stored selection is restored only if its first item's iso equals langIso. Otherwise
        // the whole selection is discarded, so switching language starts with nothing chosen.
        if (!TextUtils.isEmpty(PersonPre.getTransList())) {
            List<BibleV2ItemDto> translationBible = new BibleTranslateDataTools().getTranslationBibles();
            selectedItems.addAll(translationBible);
            if( !selectedItems.isEmpty()  && !langIso.equals( selectedItems.get(0).getIso())){//已选译本与当前语言不符时清空
                selectedItems.clear();
                PersonPre.saveTransList("");
            }
            for (BibleV2ItemDto item : selectedItems) {
                selectedIds.add(item.getId());
            }
            if (!selectedItems.isEmpty()) {
                completeButton.setSelected(true);
            }
            adapter.notifyDataSetChanged();
        }
        // Stored contrast ids are merged into the set, not replacing what is already in it.
        if (!PersonPre.getContrastList().isEmpty()) {
            contrastIds.addAll(PersonPre.getContrastList());
        }
    }
    /**
     * Requests the catalogue with -1, caches it with its version, and applies it. This is the
     * result the adapter shows after a fresh network load.
     */
    public final void getBibleV2Date() {
        UserRequestHelper requestHelper = new UserRequestHelper();
        HttpConnect httpConnect = new HttpConnect(this, false);
        httpConnect.enqueue(requestHelper.buildFindBibleRequest(-1), new HttpCallBackBean<BibleBookV2Dto>(BibleBookV2Dto.class) {
            @Override
            public void onDataReceived(String jsonPart, BibleBookV2Dto entity) {
                List<BibleV2ItemDto> itemList = entity.getItem();
                PersonPre.saveAllBibleV2List(gson.toJson( itemList));
                PersonPre.saveAllBibleV2Version(entity.getVersion());
                applyBibleList(itemList);
            }
        });

    }

    public TransAdapter adapter;

    /**
     * Each row shows the title and size, plus either a download control with progress or a
     * checkbox. Row state comes from the activity's id collections, not from the item itself.
     */
    public class TransAdapter extends BGARecyclerViewAdapter<BibleV2ItemDto> {

        public TransAdapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.item_trans_start);
        }

        @Override
        public void setItemChildListener(BGAViewHolderHelper helper, int viewType) {
            // Both the checkbox and the download control are routed to the activity's
            // onItemChildClick by their view id.
            helper.setItemChildClickListener(R.id.bible_choose);
            helper.setItemChildClickListener(R.id.load_img);
        }

        @Override
        public void fillData(BGAViewHolderHelper helper, int position, BibleV2ItemDto model) {
            TextView bibleName = helper.getTextView(R.id.bible_name);
            TextView loadImg = helper.getTextView(R.id.load_img);
            ImageView checkBibleState = helper.getImageView(R.id.bible_choose);
            View topLine = helper.getView(R.id.top_line);
            // The top divider is hidden on the first row, so the list does not start with a line.
            if (position == 0) {
                topLine.setVisibility(View.GONE);
            } else {
                topLine.setVisibility(View.VISIBLE);
            }
            bibleName.setText(model.getTitle());

            // The size is appended after a tab at 12dp (the second AbsoluteSizeSpan argument means
            // dip), so it reads smaller than the title.
            SpannableString spannableString = new SpannableString(model.getSize());
            AbsoluteSizeSpan ass = new AbsoluteSizeSpan(12, true);
            spannableString.setSpan(ass, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            bibleName.append("\t");
            bibleName.append(spannableString);

            if (downloadProgress.containsKey(model.getId())) {
                loadImg.setSelected(true);
                loadImg.setText(downloadProgress.get(model.getId()));
            } else {
                loadImg.setSelected(false);
                loadImg.setText("");
            }
            // A downloaded row swaps the download control for the checkbox. An undownloaded row
            // uses INVISIBLE rather than GONE, so the checkbox keeps its space and the layout does
            // not shift.
            if (downloadedIds.contains(model.getId())) {
                loadImg.setVisibility(View.GONE);
                checkBibleState.setVisibility(View.VISIBLE);
            } else {
                loadImg.setVisibility(View.VISIBLE);
                checkBibleState.setVisibility(View.INVISIBLE);
            }

            if (selectedIds.contains(model.getId())) {
                checkBibleState.setSelected(true);
            } else {
                checkBibleState.setSelected(false);
            }

        }
    }

    @Override
    public void onBackPressed() {
        if (Tools.isButtonDubleClick500())
            return;
        // The language screen is launched before super.onBackPressed, which then ends this
        // activity.
        StartLanguageChooseActivity.launch(this, true);
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The stored app language is applied again on every resume, and all visible strings are
        // reset afterwards so they appear in that language.
        LanguageUtil.changeAppLanguage(this, PersonPre.getSystemLanguage());
        activityBackText.setText(R.string.language);
        skipText.setText(R.string.skip);
        titleText.setText(R.string.trans_choose);
        flagText.setText(R.string.start_tips_left);
        flagEndText.setText(R.string.start_tips_end);
        completeButton.setText(R.string.complete);
    }
}
