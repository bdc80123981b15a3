/*
 * Runs the Bible translation screen, which has a reorderable list of downloaded translations and
 * an expandable list of translations not yet downloaded, grouped by language. Startup fills the
 * shared lists from the PersonPre cache and then asks the server for the catalogue, and
 * refreshLanguageGroups rebuilds both adapters from those lists. A download goes through a server
 * check in requestDownload, then downloadBook, which fetches and extracts a .7z file and moves the
 * item out of its language group. deleteBook reverses this. languageList must stay index-aligned
 * with the groups in translateUnloadAdapter, and the changed flag decides whether leaving the
 * screen posts "bible_trans_change" (when fromOther is set) or sets result 2009.
 */
package com.calmenia.biblevip.home.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.pelbetec.gesturerecycler.GestureAdapter;
import com.pelbetec.gesturerecycler.GestureManager;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.function.dictionary.BibleDictionaryActivity;
import com.calmenia.biblevip.function.original.BibleOriginalDownloadActivity;
import com.calmenia.biblevip.home.adapter.DownloadAdapter;
import com.calmenia.biblevip.home.adapter.TranslateUnloadAdapter;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.AppManager;
import com.calmenia.biblevip.utils.DeviceUuidFactory;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.FileUtil;
import com.calmenia.biblevip.utils.FullyLinearLayoutManager;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Z7ExtractFile;
import com.calmenia.biblevip.utils.inter.EditWordListener;
import com.calmenia.biblevip.utils.inter.RecycleClickListener;
import com.calmenia.biblevip.view.SmartRefreshLayout;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.BibleItemDto;
import com.calmenia.httplib.resp.BibleBookResponse;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Screen activity whose layout and views are bound by xUtils annotations, and which also listens
 * for EventBus messages while it is alive.
 */
@SuppressLint("NonConstantResourceId")
@ContentView(R.layout.activity_bible_translate)
public class BibleTranslateActivity extends BaseBibleActivity {

    /**
     * The isOther flag travels under extraFromOtherKey and is read back in initWidget into
     * fromOther, which picks how changes are reported when the screen closes.
     */
    public static void startActivity(Context mContext, boolean isOther){
        Intent aty = new Intent(mContext, BibleTranslateActivity.class);
        aty.putExtra(extraFromOtherKey,isOther);
        mContext.startActivity(aty);
    }
    public static String extraFromOtherKey = "extraIsOtherIn";
    @ViewInject(R.id.un_load_list)
    public ExpandableListView unLoadList;
    @ViewInject(R.id.loaded_list)
    public RecyclerView loadedList;
    @ViewInject(R.id.already_load_statue)
    public ImageView alreadyLoadStatue;
    @ViewInject(R.id.all_scroll)
    public NestedScrollView allScroll;
    @ViewInject(R.id.refresh_out)
    public SmartRefreshLayout refreshLayout;

    @ViewInject(R.id.cancel_delete_mode)
    public TextView cancelDeleteModeButton;
    @ViewInject(R.id.delete_mode)
    public ImageView deleteModeButton;


    /**
     * One Gson instance serializes every BibleItemDto list that is stored in PersonPre and parses
     * the JSON payloads that arrive in EventBus messages.
     */
    public Gson gson;
    public DownloadAdapter downloadAdapter;
    public TranslateUnloadAdapter translateUnloadAdapter;

    /**
     * Full catalogue, taken from the cache or the server; items are looked up here by id and by
     * excode.
     */
    public List<BibleItemDto> allBibleList = new ArrayList<>();
    /**
     * Downloaded translations in display order; after each edit it is copied again from
     * downloadAdapter.getData() so the two stay equal.
     */
    public List<BibleItemDto> alreadyDownList = new ArrayList<>();
    /**
     * Ids of alreadyDownList, rebuilt in refreshLanguageGroups and addToAlreadyDown; used to keep
     * downloaded items out of the language groups and in openByExcode.
     */
    public List<String> alreadyDownIds = new ArrayList<>();
    /**
     * Passed to downloadAdapter.refreshData together with the other lists; after a reorder, the
     * adapter's selected bibles are saved under the same key.
     */
    public List<BibleItemDto> transList = new ArrayList<>();
    /**
     * Ids saved as the contrast list; on the first catalogue load it is reset to hold just
     * "bible_cuv_simple".
     */
    public Set<String> contrastSet = new HashSet<>();
    /**
     * Group titles of the unloaded list; index i here is group i in translateUnloadAdapter, so
     * every insert or removal must be made in both places at the same index.
     */
    public List<String> languageList = new ArrayList<>();
    /**
     * Set by deleteBook, addToAlreadyDown and drag reordering; read by the back and navigation
     * handlers to decide whether to report a change.
     */
    public boolean changed = false;
    public boolean fromOther = false;
    /**
     * Log tag taken from Object.toString(), so it holds the class name plus the instance hash.
     */
    public String tag = toString();

    /**
     * Becomes true after the first refreshLanguageGroups run has expanded every group; later
     * rebuilds keep the user's expansion state, and the expand listener scrolls only once this is
     * set.
     */
    public boolean loaded = false;
    /**
     * Set true only after initWidget has run all of its setup steps.
     */
    public boolean initFinished = false;

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    /**
     * Order matters: EventBus registration comes first so events are not missed, and the adapters
     * must exist before initStartData because refreshLanguageGroups writes into them.
     */
    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        gson = new Gson();
        EventBus.getDefault().register(this);
        fromOther = getIntent().getBooleanExtra(extraFromOtherKey,false);
        // A selected arrow means the downloaded list is shown; the already_load_title click flips
        // both together.
        alreadyLoadStatue.setSelected(true);
        initAdapters();
        initStartData();
        initRefreshHeader();
        initFinished = true;
    }

    @Override
    public void onBackPressed() {
        // setResult is called before super.onBackPressed finishes the activity, so the caller
        // receives code 2009 only when something changed.
        if(changed){
            if(fromOther){
                EventBus.getDefault().post(new MessageEvent("bible_trans_change"));
            }else{
                setResult(2009);
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // This event is posted on every destruction, whatever the value of changed, and
        // unregistering afterwards stops events from reaching a destroyed activity.
        EventBus.getDefault().post(new MessageEvent("bible_trans_change"));
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Event(value = {R.id.read_bible,R.id.annotation,
            R.id.dictionary,R.id.activity_back,
            R.id.already_load_title,R.id.cancel_delete_mode,
            R.id.original,R.id.typeface,R.id.delete_mode})
    private void onClick(View v){
        switch (v.getId()){
            case R.id.read_bible:
                // Empty input only shows a toast; other input goes to openByExcode, which closes
                // the dialog only when a catalogue item matches.
                DialogHelper.showExchangeDialog(this, getString(R.string.translate_exchange), new EditWordListener() {
                    @Override
                    public void editInput(String editString) {
                       if(TextUtils.isEmpty(editString)){
                           showToast(getString(R.string.code_can_not_be_empty));
                       }else {
                           openByExcode(editString);
                       }
                    }
                });
                break;
            case R.id.original:
                // startWithOpen receives false when AppManager already tracks a
                // BibleOriginalDownloadActivity, and true otherwise.
                if( AppManager.getAppManager().getGoalActivity(BibleOriginalDownloadActivity.class) != null){
                    BibleOriginalDownloadActivity.startWithOpen(this,false);
                }else{
                    BibleOriginalDownloadActivity.startWithOpen(this,true);
                }
                if(changed){
                    if(fromOther){
                        EventBus.getDefault().post(new MessageEvent("bible_trans_change"));
                    }else{
                        setResult(2009);
                    }
                }
                finish();
                break;
            // This case finishes without setResult or posting an event; only onDestroy's post
            // follows.
            case R.id.typeface:
                TextTypeSetActivity.start(this,true);
                finish();
                break;
            case R.id.dictionary:
                BibleDictionaryActivity.startWithOpen(this,true);
                if(changed){
                    if(fromOther){
                        EventBus.getDefault().post(new MessageEvent("bible_trans_change"));
                    }else{
                        setResult(2009);
                    }
                }
                finish();
                break;
            case R.id.annotation:
                startActivityClass(AnnotationChooseActivity.class);
                if(changed){
                    if(fromOther){
                        EventBus.getDefault().post(new MessageEvent("bible_trans_change"));
                    }else{
                        setResult(2009);
                    }
                }
                finish();
                break;
            // Edit mode is switched on the adapter, and the two buttons swap visibility so that
            // exactly one of them is shown.
            case R.id.delete_mode:
                downloadAdapter.setEditMode(true);
                deleteModeButton.setVisibility(View.GONE);
                cancelDeleteModeButton.setVisibility(View.VISIBLE);
                break;
            case R.id.cancel_delete_mode:
                downloadAdapter.setEditMode(false);
                deleteModeButton.setVisibility(View.VISIBLE);
                cancelDeleteModeButton.setVisibility(View.GONE);
                break;
            case R.id.activity_back:
                if(changed){
                    if(fromOther){
                        EventBus.getDefault().post(new MessageEvent("bible_trans_change"));
                    }else{
                        setResult(2009);
                    }
                }
                finish();
                break;
            case R.id.already_load_title:
                if(alreadyLoadStatue.isSelected()){
                    alreadyLoadStatue.setSelected(false);
                    loadedList.setVisibility(View.GONE);
                }else{
                    alreadyLoadStatue.setSelected(true);
                    loadedList.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MessageEvent messageEvent){
        // Only "down_detail_do" is handled, and it switches on the type: 1 downloads the item in
        // the JSON, 2 toggles selection by id, 4 replaces the stored downloaded entry, and 5
        // deletes the book. Other types are ignored.
        switch (messageEvent.getMessage()){
            case "down_detail_do":
                switch (messageEvent.getType()){
                    case 1:
                        try {
                            // A malformed JSON payload throws inside the try block and is only
                            // logged, so no download starts.
                            BibleItemDto item = gson.fromJson(messageEvent.getOther(),BibleItemDto.class);
                            requestDownload(item);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                        downloadAdapter.toggleSelect(messageEvent.getOther());
                        break;
                    case 4:
                        try {
                            BibleItemDto item = gson.fromJson(messageEvent.getOther(),BibleItemDto.class);
                            // The downloaded entry with the same id is replaced in place, and the
                            // adapter's whole list is persisted so the cache matches what is
                            // shown.
                            int position = downloadAdapter.indexOfId(item.getId());
                            downloadAdapter.replaceItem(position, item);
                            PersonPre.saveAlreadyDown(gson.toJson(downloadAdapter.getData()));
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        break;
                    case 5:
                        deleteBook(messageEvent.getOther());
                        break;
                }
                break;
        }
    }

    /**
     * Deletes the .db and .db-journal files for the id, then updates the lists only if the
     * downloaded adapter holds that id; otherwise it returns right after the file step. When the
     * id is present, the item is removed from the adapter, the id is dropped from the contrast
     * list, the catalogue entry goes back into its language group if it passes the same filter as
     * refreshLanguageGroups, and "delete_bible" is posted with the id.
     */
    public final void deleteBook(String oldId) {
        changed = true;
        File oldDb = new File(DownloadUtils.downBook + "/" + oldId+ ".db");
        File oldDbJ = new File(DownloadUtils.downBook + "/" + oldId+ ".db-journal");
        String bookBase = String.valueOf(DownloadUtils.downBook);
        // Each file is deleted only when its canonical path lies under downBook; an id such as
        // "../x" resolves outside the folder and is skipped.
        if(isInsideFolder(bookBase, oldDb) && oldDb.exists())oldDb.delete();
        if(isInsideFolder(bookBase, oldDbJ) && oldDbJ.exists())oldDbJ.delete();
        if(downloadAdapter.indexOfId(oldId)==-1){
            return;
        }
        downloadAdapter.removeItem(downloadAdapter.indexOfId(oldId));
        alreadyDownList.clear();
        // alreadyDownList is refilled from the adapter rather than edited separately, so its order
        // and content match the screen.
        alreadyDownList.addAll(downloadAdapter.getData());
        PersonPre.saveAlreadyDown(gson.toJson(downloadAdapter.getData()));
        if(PersonPre.getContrastList()!=null){
            Set<String> users = new HashSet<>(PersonPre.getContrastList());
            users.remove(oldId);
            PersonPre.saveContrastList(users);
        }
        BibleItemDto items = null;
        // If several catalogue entries share the id, the last one wins, because the loop does not
        // break.
        for(BibleItemDto item1 : allBibleList){
            if(item1.getId().equals(oldId)){
                items = item1;
            }
        }
        // shows == 0 and isInVersion are the same tests refreshLanguageGroups applies, so an item
        // returns to the unloaded list only if a rebuild would also show it there.
        if(items != null && items.getShows() == 0 && isInVersion(items.getOsgt(),items.getOslt())){
            int index = languageList.indexOf(items.getLanguage());
            // An existing language group takes the item through addChild at the same index it has
            // in languageList.
            if(index > -1){
                translateUnloadAdapter.addChild(items,index);
            }else{
                List<BibleItemDto> sitem = new ArrayList<>();
                sitem.add(items);
                int index1;
                // This one language name is inserted as group 0, and any other new language is
                // appended. With languageList [A, B] and a new language C, C goes to index 2 and
                // group 2 is inserted and expanded. languageList is changed before insertGroup so
                // that both use the same index.
                if(items.getLanguage().equals("\u7b80\u4f53\u4e2d\u6587")){
                    index1 = 0;
                    languageList.add(index1,items.getLanguage());
                }else{
                    languageList.add(items.getLanguage());
                    index1 = languageList.size()-1;
                }
                translateUnloadAdapter.insertGroup(sitem,items.getLanguage(),index1);
                unLoadList.expandGroup(index1);
            }
        }
        EventBus.getDefault().post(new MessageEvent("delete_bible",oldId));
        showToastID(R.string.delete_success);
    }

    public final void initStartData() {
        //判断是否本地有缓存
        if(PersonPre.getAllBibleVersion() != -1){
            try {
                allBibleList.addAll(Arrays.asList(gson.fromJson(PersonPre.getAllBibleList(), BibleItemDto[].class)));
                alreadyDownList.addAll(Arrays.asList(gson.fromJson(PersonPre.getAlreadyDown(), BibleItemDto[].class)));

                removeDuplicateDown();
                transList.addAll(Arrays.asList(gson.fromJson(PersonPre.getTransList(), BibleItemDto[].class)));
                contrastSet.addAll(PersonPre.getContrastList());
                refreshLanguageGroups();
            }catch (Exception e){
                e.printStackTrace();
            }
            // With fewer than 4 cached items, for example 3, the version is reset to -1. The
            // request below then reads -1, and its success path rebuilds everything as on a first
            // install, including the default downloaded list.
            if(allBibleList.isEmpty() || allBibleList.size() < 4){
                PersonPre.saveAllBibleVersion(-1);
            }
        }
        // Pull-to-refresh is enabled only while the catalogue is empty, so loadBibleList is
        // reachable only then.
        if(allBibleList.isEmpty()){
            refreshLayout.setEnableRefresh(true);
        }else{
            refreshLayout.setEnableRefresh(false);
        }
        Log.e(tag,"initStartData: " +  gson.toJson(allBibleList));
        // The stored version goes to the server; the success handler replaces data only when the
        // response's version is strictly greater.
        UserHttpHelper.getInstace(this).findBible(PersonPre.getAllBibleVersion(), new BaseHttpCallBack<BibleBookResponse>(BibleBookResponse.class,this) {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On a network error the groups are still built from whatever was cached, so the
                // screen is filled even offline.
                refreshLanguageGroups();
            }

            @Override
            public void onStarted() {
                // Progress is hidden when a cached version exists, so only a first load with no
                // cache shows it.
                if(PersonPre.getAllBibleVersion() != -1){
                    setShowProgress(false);
                }
                super.onStarted();
            }

            @Override
            public void onResultFail(Object data, BibleBookResponse response) {
                refreshLanguageGroups();
            }

            @Override
            public void onResultSuccess(Object data, BibleBookResponse response) {
                // For example, stored version 5 with response version 5 changes nothing, while 6
                // replaces the catalogue. A null data object is ignored.
                if(response.getData() != null && response.getData().getVersion() > PersonPre.getAllBibleVersion()){
                    PersonPre.saveAllBibleList(gson.toJson(response.getData().getItem()));
                    // This runs before saveAllBibleVersion below, so it still sees -1 on the first
                    // load; it resets the downloaded, translation and contrast lists to the
                    // "bible_cuv_simple" entry if the catalogue contains it.
                    if(PersonPre.getAllBibleVersion() == -1){
                        //初始添加默认中本圣经
                        alreadyDownList.clear();
                        transList.clear();
                        contrastSet.clear();
                        for(BibleItemDto item : response.getData().getItem()){
                            if(item.getId().equals("bible_cuv_simple")){
                                alreadyDownList.add(item);
                                transList.add(item);
                                contrastSet.add("bible_cuv_simple");
                            }
                        }
                        PersonPre.saveAlreadyDown(gson.toJson(alreadyDownList));
                        PersonPre.saveTransList(gson.toJson(transList));
                        PersonPre.saveContrastList(contrastSet);
                    }
                    allBibleList.clear();
                    allBibleList.addAll(response.getData().getItem());
                    PersonPre.saveAllBibleVersion(response.getData().getVersion());
                    refreshLanguageGroups();
                    if(allBibleList.isEmpty()){
                        refreshLayout.setEnableRefresh(true);
                    }else{
                        refreshLayout.setEnableRefresh(false);
                    }
                }
            }
        });
    }

    public final void refreshLanguageGroups(){
        // alreadyDownIds is rebuilt first because the filter below uses it to leave out items that
        // are already downloaded.
        alreadyDownIds.clear();
        for(BibleItemDto item : alreadyDownList){
            alreadyDownIds.add(item.getId());
        }
        List<BibleItemDto> originList = new ArrayList<>();
        languageList.clear();
        // An item qualifies when it is not downloaded, has shows == 0 and passes isInVersion on
        // its osgt and oslt values; languages are recorded in order of first appearance.
        for(BibleItemDto item : allBibleList){
            if(!alreadyDownIds.contains(item.getId())
                    && item.getShows() == 0
                    && isInVersion(item.getOsgt(),item.getOslt())){
                originList.add(item);
                if(!languageList.contains(item.getLanguage())){
                    languageList.add(item.getLanguage());
                }
            }
        }
        // The current system language's name is moved to the front. Catalogue order [de1, en1,
        // zh1, en2], with zh as the system language, gives languages [de, en, zh], which becomes
        // [zh, de, en].
        if(languageList.contains(
                LanguageUtil.getNowLanguageName(PersonPre.getSystemLanguage())
        )){
            languageList.remove(LanguageUtil.getNowLanguageName(PersonPre.getSystemLanguage()));
            languageList.add(0,
                    LanguageUtil.getNowLanguageName(PersonPre.getSystemLanguage())
            );
        }
        List<List<BibleItemDto>> listItems = new ArrayList<>();
        // Each language's children keep catalogue order, except the "English" group, which is
        // sorted with BibleItemDto's natural ordering. In the example the children are [[zh1],
        // [de1], [en1, en2 sorted]].
        for(String langauge : languageList){
            List<BibleItemDto> thisOnes = new ArrayList<>();
            for(BibleItemDto item : originList){
                if(item.getLanguage().equals(langauge)){
                    thisOnes.add(item);
                }
            }
            if(!thisOnes.isEmpty()){
                if(langauge.equals("English")){
                    Collections.sort(thisOnes);
                }
                listItems.add(thisOnes);
            }
        }

        translateUnloadAdapter.setAllGroupTitles(languageList);
        translateUnloadAdapter.setAllChildren(listItems);
        downloadAdapter.refreshData(alreadyDownList,allBibleList,transList);
        // Groups are expanded only on the first call; later rebuilds, such as after a refresh,
        // keep the user's collapsed or expanded state.
        if(loaded){
            return;
        }
        for(int i =0;i < translateUnloadAdapter.getGroupTitles().size();i++){
            unLoadList.expandGroup(i);
        }
        loaded = true;
    }

    public final void initAdapters() {
        downloadAdapter = new DownloadAdapter(this);
        translateUnloadAdapter = new TranslateUnloadAdapter(this);
        unLoadList.setAdapter(translateUnloadAdapter);
        loadedList.setLayoutManager(new FullyLinearLayoutManager(this));
        loadedList.setAdapter(downloadAdapter);

        // Long-press dragging reorders downloaded items and swiping is turned off; the listener
        // below saves the new order.
        GestureManager.Builder manageBuilder = new GestureManager.Builder(loadedList);
        manageBuilder.setSwipeEnabled(false);
        manageBuilder.setLongPressDragEnabled(true);
        manageBuilder.setLongPressDragEnabled(true);
        manageBuilder.build();

        downloadAdapter.setDataChangeListener(new GestureAdapter.OnDataChangeListener<BibleItemDto>() {
            @Override
            public void onItemReorder(BibleItemDto bibleItemDto, int fromPosition, int toPosition) {
                // Both the selected subset and the full order are persisted on each move, so the
                // cache follows the on-screen order.
                changed = true;
                PersonPre.saveTransList(gson.toJson(downloadAdapter.getSelectedBibles()));
                PersonPre.saveAlreadyDown(gson.toJson(downloadAdapter.getData()));
                downloadAdapter.notifyDataSetChanged();
            }

            @Override
            public void onItemRemoved(BibleItemDto bibleItemDto, int position) {

            }
        });

        downloadAdapter.setClickListener(new RecycleClickListener<BibleItemDto>() {
            @Override
            public void onItemClick(BibleItemDto data, int positon) {
                // The second argument is switched on as a code: 0 opens the detail screen for the
                // item, and 1 picks this translation and closes the screen.
                switch (positon){
                    case 0:
                        BibleItemDto items = null;
                        // The catalogue entry with the same id is looked up because the detail
                        // screen receives both the catalogue item and the downloaded item.
                        for(BibleItemDto item : allBibleList){
                            if(item.getId().equals(data.getId())){
                                items = item;
                            }
                        }
                        if(items != null){
                            // Only selected translations get a click callback in the detail
                            // screen, and that callback picks the book the same way case 1 does.
                            if(downloadAdapter.getSelectedIds().contains(data.getId())){
                                BibleBookDetailActivity.start(BibleTranslateActivity.this,items,data,"1",new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if(fromOther){
                                            EventBus.getDefault().post(new MessageEvent("extra_book_change",data.getId()));
                                            finish();
                                        }else{
                                            Intent intent = new Intent();
                                            // The id is returned under "extra_book" with result
                                            // code 2028 when the screen was not opened with
                                            // fromOther.
                                            intent.putExtra("extra_book",data.getId());
                                            setResult(2028,intent);
                                            finish();
                                        }
                                    }
                                });
                            }else{
                                BibleBookDetailActivity.start(BibleTranslateActivity.this,items,data,"1",null);
                            }
                        }
                        break;
                    case 1:
                        if(fromOther){
                            EventBus.getDefault().post(new MessageEvent("extra_book_change",data.getId()));
                            finish();
                        }else{
                            Intent intent = new Intent();
                            intent.putExtra("extra_book",data.getId());
                            setResult(2028,intent);
                            finish();
                        }
                        break;
                }
            }

            @Override
            public boolean onItemLongClick(BibleItemDto data) {
                // The default "bible_cuv_simple" translation is never removed; after confirmation
                // its database and journal are deleted and replaced by the copy bundled in assets.
                // Returning true consumes the long press.
                if(data.getId().equals("bible_cuv_simple")){
                    DialogHelper.showEasyDialog(BibleTranslateActivity.this, getString(R.string.are_you_sure_reset_default_bible), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                File oldDb = new File(DownloadUtils.downBook + "/bible_cuv_simple.db");
                                File oldDbJ = new File(DownloadUtils.downBook + "/bible_cuv_simple.db-journal");
                                if(oldDb.exists())oldDb.delete();
                                if(oldDbJ.exists())oldDbJ.delete();
                                FileUtil.copyFromAssets(getAssets(),"bible_cuv_simple.db",DownloadUtils.downBook + "/bible_cuv_simple.db",true);
                                showToastID(R.string.reset_success);
                            } catch (IOException e) {
                                e.printStackTrace();
                                showToastID(R.string.request_wrong);
                            }
                        }
                    });
                    return true;
                }
                // A selected translation must be deselected before deletion; other translations go
                // straight to deleteBook without a confirmation dialog.
                if(downloadAdapter.getSelectedIds().contains(data.getId())){
                    showToastID(R.string.please_cancel_select_before_delete);
                }else{
                    deleteBook(data.getId());
                }
                return true;
            }
        });

        translateUnloadAdapter.setOnDownClickListener(new TranslateUnloadAdapter.OnDownClickListener() {
            @Override
            public void onDownClick(BibleItemDto item) {
                requestDownload(item);
            }
        });
        unLoadList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                    // The group and child positions index the adapter's children, which are laid
                    // out in the same order as languageList. The detail screen gets null as the
                    // downloaded item because these items are not downloaded.
                    BibleBookDetailActivity.start(BibleTranslateActivity.this,translateUnloadAdapter.getGroupChildren().get(groupPosition).get(childPosition),null,"1",null);
                return false;
            }
        });

        unLoadList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // When the last group expands after the first load, the scroll waits 100 ms so the
                // new rows can be laid out, then scrolls the outer NestedScrollView down to show
                // them.
                if(groupPosition == languageList.size() -1){
                    if(loaded){
                        x.task().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                allScroll.scrollTo(0,2000);
                            }
                        },100);
                    }
                }
            }
        });
    }

    public final void requestDownload(BibleItemDto item) {
        // A second request for an id that is already loading is dropped, whether it comes from the
        // list button or a type-1 event.
        if(translateUnloadAdapter.isLoading(item.getId())){
            return;
        }
        if(!DownloadUtils.hasEnoughSpace()){
            showToastID(R.string.your_space_full);
            return;
        }
        // The loading text is set before the network call, and each failure path below clears it
        // with removeLoading.
        translateUnloadAdapter.setLoadingText(item.getId(),getString(R.string.in_loading_list));
        // The server is asked for permission to download, with a user id, or the device UUID when
        // there is none, plus the language ISO code, "a200" for tablets or "a100" otherwise, and
        // the app version name followed by "/b".
        UserHttpHelper.getInstace(this).getBibleDown(1,
                item.getId(),
                TextUtils.isEmpty(PersonPre.getUserID()) ? DeviceUuidFactory.getInstance(this).getDeviceUuid().toString() :PersonPre.getUserID(),
                LanguageUtil.getNowIso(PersonPre.getSystemLanguage()),
                JudgeUtils.isPad(this) ? "a200":"a100",
                getPackageInfo().versionName + "/b",
                new BaseHttpCallBack<CommonResponse>(CommonResponse.class,this) {
                    @Override
                    public void onResultSuccess(Object data, CommonResponse response) {
                       // Only a data value of 1 starts the file download; any other value shows an
                       // error and clears the loading state.
                       if(response.getData() == 1){
                           downloadBook(item);
                       }else{
                           showToast(getString(R.string.request_wrong));
                           translateUnloadAdapter.removeLoading(item.getId());
                       }
                    }

                    @Override
                    public void onResultFail(Object data, CommonResponse response) {
                        super.onResultFail(data, response);
                        translateUnloadAdapter.removeLoading(item.getId());
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        super.onError(ex, isOnCallback);
                        translateUnloadAdapter.removeLoading(item.getId());
                    }
                });
    }

    /**
     * The archive is saved as <id>.7z under downLoadMain. If that target resolves outside the
     * folder, the loading state is cleared and nothing is fetched.
     */
    public final void downloadBook(final BibleItemDto items) {
        // The download is built from the item's downUrl, with a fixed Referer header sent on the
        // request.
        RequestParams params = new RequestParams(items.getDownUrl());
        params.setHeader("Referer","http://bibleapp.example");
        String target = AppConstants.downLoadMain + "/" + items.getId()+".7z";
        if(!isInsideFolder(String.valueOf(AppConstants.downLoadMain), new File(target))){
            translateUnloadAdapter.removeLoading(items.getId());
            return;
        }
        params.setSaveFilePath(target);
        x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onStarted() {
                Log.e(tag,"onStarted: 1");
            }

            @Override
            public void onLoading(final long total, final long current, final boolean isDownloading) {
                // A total of 0 or less skips the update, which avoids dividing by zero. For
                // current 2,500,000 of total 10,000,000, current * 100 / total is 25: it is posted
                // as "down_percent" plus the id and shown as "25%". Multiplying first keeps the
                // integer result from falling to 0.
                if(total > 0){
                    EventBus.getDefault().post(new MessageEvent("down_percent"+items.getId(),String.valueOf(current * 100 / total)));
                    translateUnloadAdapter.setLoadingText(items.getId(),String.valueOf(current * 100 / total) + "%");
                }
            }

            @Override
            public void onSuccess(final File bookFile) {
                // "done" is posted under the same per-item event name before extraction starts.
                EventBus.getDefault().post(new MessageEvent("down_percent"+items.getId(),"done"));

                try {
                    // Steps run in order: start the extraction (which deletes the archive once
                    // unpacked), add to the downloaded list, then drop the item from its group.
                    Z7ExtractFile.extractFile(BibleTranslateActivity.this, bookFile.getPath(), DownloadUtils.downBook);
                    addToAlreadyDown(items);
                    translateUnloadAdapter.removeLoading(items.getId());
                    // The item leaves its language group by rebuilding that group's children
                    // without it. If the group becomes empty, the language is removed from
                    // languageList and the group at the same index is removed, keeping them
                    // aligned.
                    int index =  languageList.indexOf(items.getLanguage());
                    if(index > -1){
                        List<BibleItemDto> newOnes = new ArrayList<>();
                        for(BibleItemDto item : translateUnloadAdapter.getGroupChildren().get(index)){
                            if(!item.getId().equals(items.getId())){
                                newOnes.add(item);
                            }
                        }
                        if(newOnes.isEmpty()){
                                languageList.remove(items.getLanguage());
                                translateUnloadAdapter.removeGroup(index);
                        }else{
                            translateUnloadAdapter.setChildren(index,newOnes);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed transfer clears the loading text and shows an error, so the download
                // button can be pressed again.
                translateUnloadAdapter.removeLoading(items.getId());
                showToast(getString(R.string.request_wrong));
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onWaiting() {
                Log.e(tag,"onWaiting: 1");
            }
        });
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the comparison. The separator
     * appended to the base stops a base of /x/books from matching /x/books2/a.db. For base
     * /x/books, the file /x/books/../a.db resolves to /x/a.db and gives false. An IOException also
     * gives false.
     */
    private static boolean isInsideFolder(String base, File file) {
        try {
            String basePath = new File(base).getCanonicalPath();
            String filePath = file.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return filePath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    public final void openByExcode(String editString) {
        BibleItemDto items = null;
        // The last catalogue item whose excode equals the input is the one chosen.
        for(BibleItemDto item : allBibleList){
            if(!TextUtils.isEmpty(editString)){
                if(editString.equals(item.getExcode())){
                    items = item;
                }
            }

        }
        if(items != null){
            //判断是否已下载
            if(alreadyDownIds.contains(items.getId())){
                BibleItemDto down = null;
                for(BibleItemDto item : alreadyDownList){
                    if(item.getId().equals(items.getId())){
                        down = item;
                    }
                }
                if(down != null){
                    //再判断是否已经对比显示
                    final String  bookId = down.getId();
                    if(downloadAdapter.getSelectedIds().contains(bookId)){
                        BibleBookDetailActivity.start(BibleTranslateActivity.this,items,down,"1", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(fromOther){
                                    EventBus.getDefault().post(new MessageEvent("extra_book_change",bookId));
                                    finish();
                                }else{
                                    Intent intent = new Intent();
                                    intent.putExtra("extra_book",bookId);
                                    setResult(2028,intent);
                                    finish();
                                }
                            }
                        });
                    }else{
                        BibleBookDetailActivity.start(BibleTranslateActivity.this,items,down,"1",null);
                    }

                }else{
                    BibleBookDetailActivity.start(BibleTranslateActivity.this,items,null,"1",null);
                }
            }else{
                // A match that is not downloaded opens the detail screen with no downloaded item.
                BibleBookDetailActivity.start(BibleTranslateActivity.this,items,null,"1",null);
            }
            // The dialog is dismissed only on a match; a wrong code shows a toast and leaves the
            // dialog open for another try.
            DialogHelper.dismiss();
        }else{
            showToast(getString(R.string.exchange_code_wrong));
        }
    }

    public final void loadBibleList(){
        // When a cached version and a non-empty catalogue exist, the refresh just finishes without
        // a request.
        if(PersonPre.getAllBibleVersion() != -1 && !allBibleList.isEmpty()){
            refreshLayout.finishRefresh();
            return;
        }
        // Version -1 asks for the whole catalogue, and the success path below applies the response
        // without comparing versions. finishRefresh is called in each result path so the header
        // always closes.
        UserHttpHelper.getInstace(this).findBible(-1, new BaseHttpCallBack<BibleBookResponse>(BibleBookResponse.class,this) {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
        refreshLanguageGroups();
        refreshLayout.finishRefresh();
            }

            @Override
            public void onStarted() {
                if(PersonPre.getAllBibleVersion() != -1){
                    setShowProgress(false);
                }
                super.onStarted();
            }

            @Override
            public void onResultFail(Object data, BibleBookResponse response) {
        refreshLanguageGroups();
        refreshLayout.finishRefresh();
            }

            @Override
            public void onResultSuccess(Object data, BibleBookResponse response) {
                if(response.getData() != null){
                    PersonPre.saveAllBibleList(gson.toJson(response.getData().getItem()));
                    // As in initStartData, the first load resets the downloaded, translation and
                    // contrast lists to the default translation when it exists in the response.
                    if(PersonPre.getAllBibleVersion() == -1){
                        //初始添加默认中本圣经
                        alreadyDownList.clear();
                        transList.clear();
                        contrastSet.clear();
                        for(BibleItemDto item : response.getData().getItem()){
                            if(item.getId().equals("bible_cuv_simple")){
                                alreadyDownList.add(item);
                                transList.add(item);
                                contrastSet.add("bible_cuv_simple");
                            }
                        }
                        PersonPre.saveAlreadyDown(gson.toJson(alreadyDownList));
                        PersonPre.saveTransList(gson.toJson(transList));
                        PersonPre.saveContrastList(contrastSet);
                    }
                    allBibleList.clear();
                    allBibleList.addAll(response.getData().getItem());
                    PersonPre.saveAllBibleVersion(response.getData().getVersion());
                    refreshLanguageGroups();
                }
                refreshLayout.finishRefresh();
            }
        });
    }

    public final void addToAlreadyDown(BibleItemDto items) {
        boolean have = false;
        // An id already in the adapter causes an early return, so changed is set only when a new
        // item is actually added.
        for(BibleItemDto item : downloadAdapter.getData()){
            if(item.getId().equals(items.getId())){
                have = true;
            }
        }
        if(have) return;
        changed = true;
        downloadAdapter.addItem(items);
        // Both alreadyDownList and alreadyDownIds are rebuilt from the adapter, so a later
        // refreshLanguageGroups leaves the new item out of the unloaded groups.
        alreadyDownList.clear();
        alreadyDownList.addAll(downloadAdapter.getData());
        alreadyDownIds.clear();
        for(int i =0;i< alreadyDownList.size();i++){
            alreadyDownIds.add(alreadyDownList.get(i).getId());
        }
        PersonPre.saveAlreadyDown(gson.toJson(downloadAdapter.getData()));
    }

    /**
     * The first occurrence of each id is kept and the indices of later repeats are collected. For
     * ids [a, b, a, c, b], delete is [2, 4], it is handled as [4, 2], and the result is [a, b, c].
     * The cache is rewritten only when something was removed.
     */
    public final void removeDuplicateDown() {
        List<String> ids = new ArrayList<>();
        List<Integer> delete = new ArrayList<>();
        int i = 0;
        while (i < alreadyDownList.size()){
            if(!ids.contains(alreadyDownList.get(i).getId())){
                ids.add(alreadyDownList.get(i).getId());
            }else{
                delete.add(i);
            }
            i ++;
        }

        if(!delete.isEmpty()){
            // remove from the back so earlier indices stay valid
            Collections.reverse(delete);
            for(int i1 = 0;i1 < delete.size();i1++){
                // The cast to int selects List.remove(int index); passing the Integer would call
                // remove(Object) and search for a matching element instead.
                alreadyDownList.remove((int)delete.get(i1));
            }
            PersonPre.saveAlreadyDown(gson.toJson(alreadyDownList));
        }
    }

    public final void initRefreshHeader(){
        // These ClassicsHeader texts are static fields, so they apply to every ClassicsHeader
        // created after this, not only to this screen.
        ClassicsHeader.REFRESH_HEADER_LOADING = getString(R.string.pull_refresh_bible_list);
        ClassicsHeader.REFRESH_HEADER_RELEASE = getString(R.string.pull_refresh_bible_list);
        ClassicsHeader.REFRESH_HEADER_FINISH = getString(R.string.pull_refresh_bible_list);
        // The drag rate of 0.4 makes the header move less than the finger, and the header is 80
        // high, with a trigger rate of 1 and a maximum drag of 2.5 times that height.
        refreshLayout.setDragRate(0.4f);
        refreshLayout.setHeaderHeight(80f);
        refreshLayout.setHeaderMaxDragRate(2.5f);
        refreshLayout.setHeaderTriggerRate(1f);
        refreshLayout.setRefreshHeader(new ClassicsHeader(this).setDrawableSize(0).setEnableLastTime(false).setArrowDrawable(null));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Pulling to refresh runs loadBibleList, which either just finishes the refresh or
                // fetches the full catalogue.
                loadBibleList();
            }

        });
    }
}
