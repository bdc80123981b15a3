/*
 * Shows the catalogue of Bible annotation packages in two lists: downloaded ones in a
 * drag-reorderable RecyclerView, and the rest in an ExpandableListView grouped by language. On
 * start, a cached catalogue is read from AnnotationListDao if PersonPre holds a catalogue version,
 * and then the server is asked with that version; a newer reply replaces both the database table
 * and the in-memory list. syncDownloadList matches the saved JSON id list against the .db files in
 * the annotation folder, and groupAnnotations then splits `annotations` between the two adapters
 * using `downloadedIds`. A download first gets server approval (requestAnnotationDownload), then
 * fetches and unpacks a .7z archive (downloadAnnotation) and moves the item from the choose list
 * to the downloaded list. EventBus messages named "down_annotation_do" make the same kinds of
 * change when they are sent from other screens.
 */
package com.calmenia.biblevip.home.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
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
import com.calmenia.biblevip.home.adapter.AnnotationChooseAdapter;
import com.calmenia.biblevip.home.adapter.AnnotationDownloadAdapter;
import com.calmenia.biblevip.mine.feedback.FeedbackActivity;
import com.calmenia.biblevip.utils.AppManager;
import com.calmenia.biblevip.utils.DeviceUuidFactory;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.FullyLinearLayoutManager;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Z7ExtractFile;
import com.calmenia.biblevip.utils.dao.AnnotationListDao;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.utils.inter.EditWordListener;
import com.calmenia.biblevip.utils.inter.RecycleClickListener;
import com.calmenia.biblevip.view.SmartRefreshLayout;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.bible.BibleAnnotationDto;
import com.calmenia.httplib.dto.bible.VersesDto;
import com.calmenia.httplib.resp.BibleAnnotationResponse;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@SuppressLint("NonConstantResourceId")
@ContentView(R.layout.activity_anno_choose)
public class AnnotationChooseActivity extends BaseBibleActivity {

    /**
     * Not-yet-downloaded annotations, one group per language; addTranslateFooter adds a footer to
     * it, and every group is expanded after each regroup.
     */
    @ViewInject(R.id.un_load_list)
    public ExpandableListView unLoadList;

    /**
     * Made visible after a download only when downloadedIds is non-empty and selectedPosition is
     * non-empty; hidden again when a delete empties downloadedIds.
     */
    @ViewInject(R.id.complete_down)
    public TextView completeDown;
    /**
     * Downloaded annotations in the user's order; long-press dragging reorders them and the new
     * order is saved.
     */
    @ViewInject(R.id.loaded_list)
    public RecyclerView loadedList;
    @ViewInject(R.id.already_load_title)
    public LinearLayout alreadyLoadTitle;
    /**
     * Its selected state mirrors the visibility of loadedList: selected means shown. initWidget
     * starts it selected and onClick toggles both together.
     */
    @ViewInject(R.id.already_load_statue)
    public ImageView alreadyLoadStatus;
    /**
     * Opens the exchange-code dialog; many paths set it visible again after a list change.
     */
    @ViewInject(R.id.read_annotation)
    public TextView readAnnotation;
    /**
     * Hidden whenever groupAnnotations or deleteAnnotation finds at least one downloaded id.
     */
    @ViewInject(R.id.anno_notice)
    public TextView annoNotice;

    /**
     * Outer scroller; it is moved to a fixed offset of 3000 when the last language group expands
     * after data has loaded.
     */
    @ViewInject(R.id.all_scroll)
    public NestedScrollView allScroll;

    /**
     * Pull-to-refresh calls refreshAnnotationsFromServer; the load paths disable refresh once the
     * catalogue is non-empty.
     */
    @ViewInject(R.id.refresh_out)
    public SmartRefreshLayout refreshOut;
    /**
     * deleteMode and cancelDeleteMode swap visibility, so only one of them shows at a time,
     * tracking the download adapter's edit mode.
     */
    @ViewInject(R.id.delete_mode)
    public ImageView deleteMode;
    @ViewInject(R.id.cancel_delete_mode)
    public TextView cancelDeleteMode;

    public AnnotationChooseAdapter chooseAdapter;
    public AnnotationDownloadAdapter downloadAdapter;
    /**
     * Ordered ids of downloaded annotations; the order is the display order, because
     * groupAnnotations uses each id's index as its sorts value. Every change is written back as a
     * JSON string array with PersonPre.saveAnnotationDownList.
     */
    public List<String> downloadedIds = new ArrayList<>();
    /**
     * Read as three integers joined by '%' when complete_down is clicked, so "1%2%3" gives 1, 2
     * and 3; its emptiness also gates whether completeDown is shown.
     */
    public String selectedPosition = "";
    /**
     * Local table of the whole catalogue; it is cleared and refilled in full on each accepted
     * server reply.
     */
    public AnnotationListDao annotationListDao;
    /**
     * In-memory catalogue holding both downloaded and not-downloaded items; groupAnnotations sorts
     * it in place.
     */
    public List<BibleAnnotationDto> annotations = new ArrayList<>();
    /**
     * Set true only at the end of groupAnnotations and reset to false before a server reply
     * regroups, so that the expandGroup calls made while regrouping do not trigger the
     * auto-scroll.
     */
    public boolean dataLoaded = false;
    public boolean initialized = false;
    public Gson gson;
    public BibleReadDao bibleReadDao;
    /**
     * Intent extra key under which start stores the caller's text.
     */
    public static String extraSelectKey = "extraSelectText";

    /**
     * Starts this screen, passing the given text as the extraSelectKey extra.
     */
    public static void start(Context context, String extraSelectText) {
        Intent intent = new Intent(context, AnnotationChooseActivity.class);
        intent.putExtra(extraSelectKey, extraSelectText);
        context.startActivity(intent);
    }

    /**
     * The order of steps matters: the adapters made in initLists and the gson instance must exist
     * before loadLocalAnnotations, because syncDownloadList and groupAnnotations write into them.
     */
    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        initialized = true;
        // Paired with the unregister call in onDestroy; it lets Event receive download and delete
        // messages.
        EventBus.getDefault().register(this);

        annotationListDao = new AnnotationListDao();

        gson = new Gson();
        bibleReadDao = new BibleReadDao();
        alreadyLoadStatus.setSelected(true);
        initLists();
        addTranslateFooter();
        // PersonPre.getBibleAnnotation() is the version of the cached catalogue, and -1 means no
        // cache, so the local table is read only when a version has been saved.
        if (PersonPre.getBibleAnnotation() != -1) {
            loadLocalAnnotations();
        }
        // The server is always asked, with the current version; the reply replaces the data only
        // when its version is strictly newer.
        loadRemoteAnnotations();
        readAnnotation.setVisibility(View.VISIBLE);
        initRefreshLayout();

    }

    /**
     * Fills `annotations` from the local table, reconciles the downloads and regroups both lists,
     * without any network call.
     */
    public final void loadLocalAnnotations() {
        annotations.clear();
        if (annotationListDao.getAllData() != null) {
            annotations.addAll(annotationListDao.getAllData());
        }
        // An empty cache resets the saved version to -1, so a cached version 5 with an empty table
        // becomes -1, and the following loadRemoteAnnotations call accepts any server version and
        // refills the table.
        if (annotations.isEmpty()) {
            PersonPre.saveBibleAnnotation(-1);
        } else {
            syncDownloadList();
            groupAnnotations();
            if (annotations.isEmpty()) {
                refreshOut.setEnableRefresh(true);
            } else {
                refreshOut.setEnableRefresh(false);
            }
        }
    }

    /**
     * Asks the server for the catalogue, sending the saved version; on a newer reply it rewrites
     * the table and regroups, otherwise it keeps the cached lists.
     */
    public final void loadRemoteAnnotations() {
        UserHttpHelper.getInstace(this)
                .findBibleComment(PersonPre.getBibleAnnotation(),
                        new BaseHttpCallBack<BibleAnnotationResponse>(BibleAnnotationResponse.class, this) {
                            @Override
                            public void onStarted() {
                                // When a cache exists, the progress indicator is turned off before
                                // the base class starts, so the cached list stays usable while the
                                // request runs.
                                if (PersonPre.getBibleAnnotation() != -1) {
                                    setShowProgress(false);
                                }
                                super.onStarted();
                            }

                            @Override
                            public void onResultSuccess(Object result, BibleAnnotationResponse response) {
                                // Example: saved version 7 and server version 7 change nothing;
                                // server version 8 saves 8, clears the table and reloads from the
                                // reply.
                                if (response.getData().getVersion() > PersonPre.getBibleAnnotation()) {
                                    PersonPre.saveBibleAnnotation(response.getData().getVersion());
                                    // The table is cleared first so that items missing from the
                                    // new reply do not remain cached.
                                    annotationListDao.deleteAll();
                                    if (response.getData().getItem() != null) {
                                        for (BibleAnnotationDto bibleAnnotationDto : response.getData().getItem()) {
                                            annotationListDao.saveOrUpdateData(bibleAnnotationDto);
                                        }
                                    }
                                    annotations.clear();
                                    if (response.getData().getItem() != null) {
                                        annotations.addAll(response.getData().getItem());
                                    }
                                    // Cleared before groupAnnotations so that its expandGroup
                                    // calls do not fire the last-group scroll.
                                    dataLoaded = false;
                                    // Must run before groupAnnotations, because the split into
                                    // downloaded and not-downloaded reads downloadedIds.
                                    syncDownloadList();
                                    groupAnnotations();
                                    if (annotations.isEmpty()) {
                                        refreshOut.setEnableRefresh(true);
                                    } else {
                                        refreshOut.setEnableRefresh(false);
                                    }
                                }
                            }
                        });
    }

    /**
     * Creates both adapters and wires every list interaction: drag reordering, taps and long
     * presses on downloaded items, and download buttons and row taps on the choose list.
     */
    public final void initLists() {
        chooseAdapter = new AnnotationChooseAdapter(this);
        unLoadList.setAdapter(chooseAdapter);

        loadedList.setLayoutManager(new FullyLinearLayoutManager(this));
        downloadAdapter = new AnnotationDownloadAdapter(this);
        loadedList.setAdapter(downloadAdapter);

        // Only long-press drag is enabled; swiping is off, and onItemRemoved below does nothing.
        GestureManager.Builder builder = new GestureManager.Builder(loadedList);
        builder.setSwipeEnabled(false);
        builder.setLongPressDragEnabled(true);
        builder.build();
        // After a drag, downloadedIds is rebuilt from the adapter's new order and saved, so the
        // next groupAnnotations assigns sorts values in that order.
        downloadAdapter.setDataChangeListener(new GestureAdapter.OnDataChangeListener<BibleAnnotationDto>() {

            @Override
            public void onItemReorder(BibleAnnotationDto aft, int fromPosition, int toPosition) {
                downloadAdapter.pruneSelectedIds();
                downloadedIds.clear();
                for (BibleAnnotationDto item : downloadAdapter.getData()) {
                    downloadedIds.add(item.getId());
                }
                PersonPre.saveAnnotationDownList(gson.toJson(downloadedIds));
                downloadAdapter.notifyDataSetChanged();
            }

            @Override
            public void onItemRemoved(BibleAnnotationDto annotationDto, int position) {
            }
        });
        // Only click types 0 and 2 are handled; any other type does nothing.
        downloadAdapter.setItemClickListener(new RecycleClickListener<BibleAnnotationDto>() {
            @Override
            public void onItemClick(BibleAnnotationDto annotationDto, int clickType) {
                switch (clickType) {
                    // Type 0 opens the detail screen. If the annotation is already selected, the
                    // detail screen gets a listener that makes it the reading annotation;
                    // otherwise it opens a plain detail view.
                    case 0:
                        if (downloadAdapter.getSelectedIds().contains(annotationDto.getId())) {
                            AnnotationBookDetailActivity.launchWithListener(AnnotationChooseActivity.this, annotationDto.getId(), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Saves the reading annotation, then either returns to an
                                    // AnnotationActivity already in the stack or starts one at the
                                    // book and chapter found by BibleReadDao for the current
                                    // reading position, passing -1 as the third argument. This
                                    // screen finishes in either case.
                                    PersonPre.saveAnntaationReadId(annotationDto.getId());
                                    if (AppManager.getAppManager().getGoalActivity(AnnotationActivity.class) != null) {
                                        finish();
                                    } else {
                                        VersesDto versesDto = bibleReadDao.getPositionData(PersonPre.getReadingBibleId(), PersonPre.getReadRecord());
                                        AnnotationActivity.startAnnotation(AnnotationChooseActivity.this, versesDto.getBid(), versesDto.getCid(), -1);
                                    }
                                    finish();
                                }
                            });
                        } else {
                            AnnotationBookDetailActivity.launch(AnnotationChooseActivity.this, annotationDto.getId());
                        }
                        break;
                    // Type 2 makes the annotation the reading one straight away, with the same
                    // return-or-start logic as the detail listener and no detail screen.
                    case 2:
                        PersonPre.saveAnntaationReadId(annotationDto.getId());
                        if (AppManager.getAppManager().getGoalActivity(AnnotationActivity.class) != null) {
                            finish();
                        } else {
                            VersesDto versesDto = bibleReadDao.getPositionData(PersonPre.getReadingBibleId(), PersonPre.getReadRecord());
                            AnnotationActivity.startAnnotation(AnnotationChooseActivity.this, versesDto.getBid(), versesDto.getCid(), -1);
                        }
                        finish();
                        break;
                }
            }

            @Override
            public boolean onItemLongClick(BibleAnnotationDto annotationDto) {
                deleteAnnotationIfNotSelected(annotationDto);
                return true;
            }
        });

        // The download button in a child row starts the approval request, not the file transfer
        // itself.
        chooseAdapter.setClickListener(new AnnotationChooseAdapter.DownLoadClick() {
            @Override
            public void onChildClick(int groupPosition, int childPosition) {
                requestAnnotationDownload(groupPosition, childPosition);
            }
        });
        unLoadList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // A tap on the child row itself opens the detail screen for that package;
                // returning false leaves further handling to the list.
                AnnotationBookDetailActivity.launch(AnnotationChooseActivity.this, chooseAdapter.getGroupChildren().get(groupPosition).get(childPosition).getId());
                return false;
            }
        });
        unLoadList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Scrolls only when the last group expands after loading, and waits 100 ms so the
                // expanded children have been laid out first.
                if (groupPosition == chooseAdapter.getGroupTitles().size() - 1 && dataLoaded) {
                    x.task().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            allScroll.scrollTo(0, 3000);
                        }
                    }, 100);
                }
            }
        });
    }

    // Keeps the saved download list in step with the annotation files on disk
    public final void syncDownloadList() {
        // downloadedIds is rebuilt from the saved JSON; temp keeps that saved order and temp2
        // collects the ids found on disk.
        downloadedIds.clear();
        File file = new File(DownloadUtils.downAnnotation);
        List<String> temp = new ArrayList<>();
        List<String> temp2 = new ArrayList<>();
        try {
            // Any failure here, including a null parse result passed to Arrays.asList, is caught
            // and leaves both lists empty, so only the files on disk count.
            downloadedIds.addAll(Arrays.asList(gson.fromJson(PersonPre.getAnnotationDownList(), String[].class)));
            temp.addAll(downloadedIds);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With no folder, the selection is cleared and temp2 stays empty, so the loop below
        // removes every saved id.
        if (!file.exists()) {
            downloadAdapter.clearSelection();
        } else {
            for (File child : file.listFiles()) {
                // Only names ending in "db" count. "12.db" yields "12", while "12.db-journal" and
                // "12.7z" are ignored.
                if (child.getPath().endsWith("db")) {
                    temp2.add(DownloadUtils.getFileNameNoEx(child.getName()));
                }
            }
        }
        // Saved ids with no matching file are dropped, and the order of the rest is kept.
        for (String id : temp) {
            if (!temp2.contains(id)) {
                downloadedIds.remove(id);
            }
        }
        // Files not in the saved list are appended in listFiles order. Example: saved
        // ["3","1","9"] with 1.db, 3.db and 5.db on disk gives ["3","1","5"].
        for (String id : temp2) {
            if (!downloadedIds.contains(id)) {
                downloadedIds.add(id);
            }
        }
        PersonPre.saveAnnotationDownList(gson.toJson(downloadedIds));

    }

    /**
     * Pull-to-refresh handler. It sends version -1 and stores whatever comes back with no version
     * comparison, and it ends the refresh animation on error, on failure and on success.
     */
    public final void refreshAnnotationsFromServer() {
        UserHttpHelper.getInstace(this)
                .findBibleComment(-1,
                        new BaseHttpCallBack<BibleAnnotationResponse>(BibleAnnotationResponse.class, this) {
                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {
                                super.onError(ex, isOnCallback);
                                refreshOut.finishRefresh();
                            }

                            @Override
                            public void onResultFail(Object result, BibleAnnotationResponse response) {
                                super.onResultFail(result, response);
                                refreshOut.finishRefresh();
                            }

                            @Override
                            public void onResultSuccess(Object result, BibleAnnotationResponse response) {
                                // The reply's version is saved even if it equals the stored one,
                                // because this path always replaces the data.
                                PersonPre.saveBibleAnnotation(response.getData().getVersion());
                                annotationListDao.deleteAll();
                                if (response.getData().getItem() != null) {
                                    for (BibleAnnotationDto bibleAnnotationDto : response.getData().getItem()) {
                                        annotationListDao.saveOrUpdateData(bibleAnnotationDto);
                                    }
                                }
                                annotations.clear();
                                if (response.getData().getItem() != null) {
                                    annotations.addAll(response.getData().getItem());
                                }
                                dataLoaded = false;
                                syncDownloadList();
                                groupAnnotations();
                                refreshOut.finishRefresh();
                            }
                        });
    }

    /**
     * xUtils binds this handler to every listed view id; ids without a case fall to default.
     */
    @Event(value = {R.id.activity_back,
            R.id.cancel_delete_mode,
            R.id.delete_mode,
            R.id.already_load_statue,
            R.id.translate,
            R.id.dictionary,
            R.id.original,
            R.id.typeface,
            R.id.complete_down,
            R.id.read_annotation}, type = View.OnClickListener.class)
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.delete_mode:
                // Edit mode is entered only if not already active, and the two icons swap
                // visibility to match.
                if (!downloadAdapter.isEditMode()) {
                    downloadAdapter.setEditMode(true);
                    deleteMode.setVisibility(View.GONE);
                    cancelDeleteMode.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.cancel_delete_mode:
                if (downloadAdapter.isEditMode()) {
                    downloadAdapter.setEditMode(false);
                    deleteMode.setVisibility(View.VISIBLE);
                    cancelDeleteMode.setVisibility(View.GONE);
                }
                break;
            case R.id.already_load_statue:
                // Collapses or shows the downloaded list and flips the icon's selected state with
                // it.
                if (alreadyLoadStatus.isSelected()) {
                    loadedList.setVisibility(View.GONE);
                    alreadyLoadStatus.setSelected(false);
                } else {
                    loadedList.setVisibility(View.VISIBLE);
                    alreadyLoadStatus.setSelected(true);
                }
                break;
            // Each of these navigation buttons opens its screen and finishes this one.
            case R.id.translate:
                BibleTranslateActivity.startActivity(this, true);
                finish();
                break;
            case R.id.dictionary:
                BibleDictionaryActivity.startWithOpen(this, true);
                finish();
                break;
            case R.id.original:
                // The flag passed is false when a BibleOriginalDownloadActivity is already in the
                // stack and true otherwise.
                if (AppManager.getAppManager().getGoalActivity(BibleOriginalDownloadActivity.class) != null) {
                    BibleOriginalDownloadActivity.startWithOpen(this, false);
                } else {
                    BibleOriginalDownloadActivity.startWithOpen(this, true);
                }
                finish();
                break;
            case R.id.typeface:
                TextTypeSetActivity.start(this, true);
                finish();
                break;
            case R.id.complete_down:
                // A reading annotation must have been chosen; otherwise a tip is shown and nothing
                // else happens.
                if (TextUtils.isEmpty(PersonPre.getAnnotationReadId())) {
                    showTipsText(getString(R.string.please_choose_at_least_one_annotation));
                    return;
                }
                AnnotationActivity.startAnnotation(AnnotationChooseActivity.this, Integer.parseInt(selectedPosition.split("%")[0])
                        , Integer.parseInt(selectedPosition.split("%")[1]), Integer.parseInt(selectedPosition.split("%")[2]));
                finish();
                break;
            case R.id.read_annotation:
                // Looks up the entered exchange code among all annotations; when several match,
                // the last match wins.
                DialogHelper.showExchangeDialog(AnnotationChooseActivity.this, getString(R.string.annotation_exchange), new EditWordListener() {
                    @Override
                    public void editInput(String words) {
                        if (TextUtils.isEmpty(words)) {
                            showTipsId(R.string.code_can_not_be_empty);
                            return;
                        }
                        String anntationId = "";
                        for (BibleAnnotationDto dto : annotations) {
                            if (dto.getExcode().equals(words)) {
                                if (!TextUtils.isEmpty(words)) {
                                    anntationId = dto.getId();
                                }
                            }
                        }
                        // An unknown code shows an error and returns before dismiss, so the dialog
                        // stays open for another try; the same happens for empty input.
                        if (TextUtils.isEmpty(anntationId)) {
                            showTipsId(R.string.exchange_code_wrong);
                            return;
                        } else {
                            final String readId = anntationId;
                            // As with a type 0 tap: a selected annotation opens the detail screen
                            // with a make-reading listener, otherwise a plain detail view.
                            if (downloadAdapter.getSelectedIds().contains(readId)) {
                                AnnotationBookDetailActivity.launchWithListener(AnnotationChooseActivity.this, readId, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        PersonPre.saveAnntaationReadId(readId);
                                        if (AppManager.getAppManager().getGoalActivity(AnnotationActivity.class) != null) {
                                            finish();
                                        } else {
                                            VersesDto versesDto = bibleReadDao.getPositionData(PersonPre.getReadingBibleId(), PersonPre.getReadRecord());
                                            AnnotationActivity.startAnnotation(AnnotationChooseActivity.this, versesDto.getBid(), versesDto.getCid(), -1);
                                        }
                                        finish();
                                    }
                                });
                            } else {
                                AnnotationBookDetailActivity.launch(AnnotationChooseActivity.this, readId);
                            }
                        }
                        DialogHelper.dismiss();
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Runs on the main thread. Only "down_annotation_do" is handled: type 1 adds a package
     * downloaded elsewhere (other holds its JSON), type 4 redraws, type 5 deletes by id, and type
     * 2 toggles selection by id.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MessageEvent event) {
        switch (event.getMessage()) {
            case "down_annotation_do":
                switch (event.getType()) {
                    case 1:
                        try {
                            // Follows the same steps as downloadAnnotation's success path; any
                            // exception, for example from unparsable JSON, is printed and the
                            // remaining steps are skipped.
                            BibleAnnotationDto bibleAnnotationDto = gson.fromJson(event.getOther(), BibleAnnotationDto.class);
                            downloadAdapter.addItem(bibleAnnotationDto);
                            if (!downloadAdapter.getData().isEmpty()) {
                                loadedList.setVisibility(View.VISIBLE);
                                alreadyLoadTitle.setVisibility(View.VISIBLE);
                            }
                            downloadedIds.add(bibleAnnotationDto.getId());
                            PersonPre.saveAnnotationDownList(gson.toJson(downloadedIds));
                            int group = chooseAdapter.getGroupTitles().indexOf(
                                    bibleAnnotationDto.getLanguage());
                            // Works on a copy and hands it back through setChildren instead of
                            // changing the adapter's list directly.
                            List<BibleAnnotationDto> annotationDtos = new ArrayList<>(chooseAdapter.getGroupChildren().get(group));
                            int position = -1;
                            for (int i = 0; i < annotationDtos.size(); i++) {
                                if (annotationDtos.get(i).getId().equals(bibleAnnotationDto.getId())) {
                                    position = i;
                                }
                            }
                            if (position != -1) {
                                // Removes only the last matching entry, by index.
                                annotationDtos.remove(position);
                            }
                            // A group whose last child has left is removed so that no empty
                            // heading remains.
                            if (annotationDtos.isEmpty()) {
                                chooseAdapter.removeGroup(group);
                            } else {
                                chooseAdapter.setChildren(group, annotationDtos);
                            }
                            if (!downloadedIds.isEmpty() && !TextUtils.isEmpty(selectedPosition)) {
                                completeDown.setVisibility(View.VISIBLE);
                            }
                            chooseAdapter.removeStatusText(bibleAnnotationDto.getId());
                            readAnnotation.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 4:
                        try {
                            downloadAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 5:
                        BibleAnnotationDto del = null;
                        // Finds the annotation by id in the full catalogue, keeping the last
                        // match.
                        for (BibleAnnotationDto dto : annotations) {
                            if (dto.getId().equals(event.getOther())) {
                                del = dto;
                            }
                        }
                        deleteAnnotation(del);
                        readAnnotation.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        // Toggles the id in the download adapter's selection set.
                        downloadAdapter.toggleSelection(event.getOther());
                        readAnnotation.setVisibility(View.VISIBLE);
                        break;
                }
                break;
            default:
        }
    }

    /**
     * Separate annotations into groups
     */
    public final void groupAnnotations() {
        // Sorts the catalogue by BibleAnnotationDto's natural order before splitting it.
        Collections.sort(annotations);
        // With no downloads the downloaded section is hidden; otherwise the notice is hidden.
        if (downloadedIds.isEmpty()) {
            alreadyLoadTitle.setVisibility(View.GONE);
            loadedList.setVisibility(View.GONE);
        } else {
            annoNotice.setVisibility(View.GONE);
        }
        List<String> tempAnno = new ArrayList<>();
        List<List<BibleAnnotationDto>> tempSortAnno = new ArrayList<>();
        List<BibleAnnotationDto> downLoadAnno = new ArrayList<>();
        List<BibleAnnotationDto> unDownLoadAnno = new ArrayList<>();
        for (BibleAnnotationDto dto : annotations) {
            // Downloaded items get their index in downloadedIds as sorts before downLoadAnno is
            // sorted below.
            if (downloadedIds.contains(dto.getId())) {
                dto.setSorts(downloadedIds.indexOf(dto.getId()));
                downLoadAnno.add(dto);
            } else {
                // A not-downloaded item is listed only when shows is 0 and isInVersion accepts its
                // osgt and oslt. Languages keep the order in which they are first seen, except
                // that the current system language moves to the front: English, Chinese, French
                // with system Chinese gives [Chinese, English, French].
                if (dto.getShows() == 0 && isInVersion(dto.getOsgt(), dto.getOslt())) {
                    unDownLoadAnno.add(dto);
                    if (!tempAnno.contains(dto.getLanguage())) {
                        if (dto.getLanguage().equals(LanguageUtil.getNowLanguageName(PersonPre.getSystemLanguage()))) {
                            tempAnno.add(0, dto.getLanguage());
                        } else {
                            tempAnno.add(dto.getLanguage());
                        }
                    }
                }
            }
        }
        Collections.sort(downLoadAnno);
        // Each group's children keep the order of the sorted catalogue.
        for (String temp : tempAnno) {
            List<BibleAnnotationDto> sortTemp = new ArrayList<>();
            for (BibleAnnotationDto dto : unDownLoadAnno) {
                if (dto.getLanguage().equals(temp)) {
                    sortTemp.add(dto);
                }
            }
            tempSortAnno.add(sortTemp);
        }
        chooseAdapter.setAllGroupTitles(tempAnno);
        chooseAdapter.setAllChildren(tempSortAnno);
        downloadAdapter.setData(downLoadAnno);
        // Expands every group; dataLoaded becomes true only after this loop.
        for (int i = 0; i < tempAnno.size(); i++) {
            unLoadList.expandGroup(i);
        }
        dataLoaded = true;
        readAnnotation.setVisibility(View.VISIBLE);

    }

    /**
     * ClassicsHeader's text fields are static, so these assignments apply to every ClassicsHeader
     * created in the process afterward; all three states show the same text.
     */
    public final void initRefreshLayout() {
        ClassicsHeader.REFRESH_HEADER_LOADING = getString(R.string.pull_to_refresh_annotation);
        ClassicsHeader.REFRESH_HEADER_RELEASE = getString(R.string.pull_to_refresh_annotation);
        ClassicsHeader.REFRESH_HEADER_FINISH = getString(R.string.pull_to_refresh_annotation);
        // The header follows 0.4 of the finger's travel, may be dragged to 2.5 times its height,
        // and triggers at exactly its height.
        refreshOut.setDragRate(0.4f);
        refreshOut.setHeaderHeight(80);
        refreshOut.setHeaderMaxDragRate(2.5f);
        refreshOut.setHeaderTriggerRate(1f);
        ClassicsHeader header = new ClassicsHeader(this);
        header.setDrawableSize(0f);
        header.setEnableLastTime(false);
        header.setArrowDrawable(null);
        refreshOut.setRefreshHeader(header);
        refreshOut.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                refreshAnnotationsFromServer();
            }
        });
    }

    /**
     * Builds the footer for the choose list using dark or light colours from PersonPre, with a
     * clickable link that opens feedback.
     */
    public final void addTranslateFooter() {
        View view = LayoutInflater.from(this).inflate(R.layout.foot_translate, null);
        view.findViewById(R.id.translate_back).setBackgroundResource(PersonPre.getDark() ? R.drawable.back_gray_dark :
                R.drawable.back_gray_light);
        TextView addWord = view.findViewById(R.id.translate_add);
        addWord.setTextColor(getResources().getColor(PersonPre.getDark() ? R.color.text_gray_dark :
                R.color.text_gray_light));
        SpannableString addString = new SpannableString(getString(R.string.translate_add_word));
        addString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // Opens the feedback screen with choice 6 preselected.
                FeedbackActivity.startWithChoose(AnnotationChooseActivity.this, 6);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // Link colour with no underline, applied when the span is drawn.
                ds.setColor(getResources().getColor(R.color.link_color));
                ds.setUnderlineText(false);
            }
        }, getString(R.string.translate_add_word).split(":")[0].length() + 1, addString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        addWord.setText(addString);
        // Without LinkMovementMethod the ClickableSpan would receive no taps.
        addWord.setMovementMethod(LinkMovementMethod.getInstance());
        unLoadList.addFooterView(view);
    }

    /**
     * Removes the .db file and its journal, drops the id from the saved list, removes the row from
     * the downloaded list and, if the item is eligible, returns it to its language group.
     */
    public void deleteAnnotation(BibleAnnotationDto dto) {
        //delete annotation
        File bible = new File(DownloadUtils.downAnnotation + "/" + dto.getId() + ".db");
        File tempBible = new File(DownloadUtils.downAnnotation + "/" + dto.getId() + ".db-journal");
        // A file is deleted only when its canonical path lies inside the annotation folder, so an
        // id such as "../x" deletes nothing.
        if (bible.exists() && isInAnnotationFolder(bible)) {
            bible.delete();
        }
        if (tempBible.exists() && isInAnnotationFolder(tempBible)) {
            tempBible.delete();
        }
        // The id leaves the saved list even if no file existed.
        downloadedIds.remove(dto.getId());
        PersonPre.saveAnnotationDownList(gson.toJson(downloadedIds));
        int position = -1;
        for (int i = 0; i < downloadAdapter.getData().size(); i++) {
            if (downloadAdapter.getData().get(i).getId().equals(dto.getId())) {
                position = i;
            }
        }
        // The choose list is updated only when the item was in the downloaded adapter.
        if (position != -1) {
            downloadAdapter.deleteItem(position);
            if (downloadAdapter.getData().isEmpty()) {
                loadedList.setVisibility(View.GONE);
                alreadyLoadTitle.setVisibility(View.GONE);
            }
            // Uses the same eligibility test as groupAnnotations.
            if (dto.getShows() == 0 && isInVersion(dto.getOsgt(), dto.getOslt())) {
                int group = chooseAdapter.getGroupTitles().indexOf(dto.getLanguage());
                // No group exists for this language: the system language gets a new group at index
                // 0, which is expanded, and any other language is appended through addGroup.
                if (group == -1) {
                    //not exist
                    if (dto.getLanguage().equals(LanguageUtil.getNowLanguageName(PersonPre.getSystemLanguage()))) {
                        group = 0;
                    }
                    List<BibleAnnotationDto> dtos = new ArrayList<>();
                    dtos.add(dto);
                    if (group == -1) {
                        chooseAdapter.addGroup(dtos, dto.getLanguage());
                    } else {
                        chooseAdapter.insertGroup(dtos, dto.getLanguage(), group);
                        unLoadList.expandGroup(group);
                    }
                } else {
                    // The item is added to the existing group, which is re-sorted so it lands in
                    // catalogue order.
                    List<BibleAnnotationDto> annotationDtos = new ArrayList<>(chooseAdapter.getGroupChildren().get(group));
                    annotationDtos.add(dto);
                    Collections.sort(annotationDtos);
                    chooseAdapter.setChildren(group, annotationDtos);
                }
            }
        }
        // With no downloads left, the reading annotation id is cleared and completeDown is hidden.
        if (downloadedIds.isEmpty()) {
            PersonPre.saveAnntaationReadId("");
            completeDown.setVisibility(View.GONE);
        } else {
            annoNotice.setVisibility(View.GONE);
        }
        showTipsText(getString(R.string.delete_success));
        readAnnotation.setVisibility(View.VISIBLE);
    }

    /**
     * Compares canonical paths, so ".." segments and links are resolved first. The trailing
     * separator stops a sibling folder whose name starts with the same text from matching, and an
     * IOException counts as outside.
     */
    private static boolean isInAnnotationFolder(File file) {
        try {
            String base = new File(DownloadUtils.downAnnotation + "/").getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return file.getCanonicalPath().startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Selected annotations cannot be deleted; the user is told to change the selection first.
     */
    public final void deleteAnnotationIfNotSelected(BibleAnnotationDto dto) {
        if (downloadAdapter.getSelectedIds().contains(dto.getId())) {
            showTipsId(R.string.please_delete_after_select);
            return;
        }
        deleteAnnotation(dto);
    }

    /**
     * Checks free space and the indices, downloads the package's .7z into the annotation folder,
     * unpacks it and moves the item into the downloaded list, showing the percentage as status
     * text meanwhile.
     */
    public final void downloadAnnotation(int groupPosit, int childPosit) {
        if (!DownloadUtils.hasEnoughSpace()) {
            showTipsId(R.string.your_space_full);
            return;
        }
        // Indices past the end return silently, because the lists may have changed since the
        // click.
        if (groupPosit >= chooseAdapter.getGroupChildren().size()) return;
        if (childPosit >= chooseAdapter.getGroupChildren().get(groupPosit).size()) return;
        BibleAnnotationDto b = chooseAdapter.getGroupChildren().get(groupPosit).get(childPosit);
        // An id whose archive path would resolve outside the annotation folder is refused before
        // any request is made.
        if (!isInAnnotationFolder(new File(DownloadUtils.downAnnotation + "/" + b.getId() + ".7z"))) {
            showTipsText(getString(R.string.request_wrong));
            return;
        }
        RequestParams params = new RequestParams(b.getDownUrl());
        params.setHeader("Referer", "http://bible-app.example");
        params.setSaveFilePath(DownloadUtils.downAnnotation + "/" + b.getId() + ".7z");
        // Only onSuccess and onLoading act; the other callbacks do nothing.
        x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(File result) {
                try {
                    // A mutable copy, because the group index may need to be looked up again
                    // below.
                    int group = groupPosit;
                    // The archive is unpacked into the annotation folder, which deletes it once
                    // unpacked, leaving only the extracted files.
                    Z7ExtractFile.extractFile(AnnotationChooseActivity.this, result.getPath(), DownloadUtils.downAnnotation);
                    downloadAdapter.addItem(b);
                    if (!downloadAdapter.getData().isEmpty()) {
                        loadedList.setVisibility(View.VISIBLE);
                        alreadyLoadTitle.setVisibility(View.VISIBLE);
                    }
                    downloadedIds.add(b.getId());
                    PersonPre.saveAnnotationDownList(gson.toJson(downloadedIds));
                    // If the group at the clicked index has changed since the click, the group is
                    // looked up again by language.
                    if (chooseAdapter.getGroupChildren().size() < group + 1
                            || !b.getLanguage().equals(chooseAdapter.getGroupTitles().get(group))) {
                        group = chooseAdapter.getGroupTitles().indexOf(b.getLanguage());
                    }
                    // If the language has no group, indexOf gives -1, this get throws, and the
                    // catch below rebuilds everything from disk.
                    List<BibleAnnotationDto> annotationDtos = new ArrayList<>(chooseAdapter.getGroupChildren().get(group));
                    int position = -1;
                    for (int i = 0; i < annotationDtos.size(); i++) {
                        if (annotationDtos.get(i).getId().equals(b.getId())) {
                            position = i;
                        }
                    }
                    if (position != -1) {
                        annotationDtos.remove(position);
                    }
                    if (annotationDtos.isEmpty()) {
                        chooseAdapter.removeGroup(group);
                    } else {
                        chooseAdapter.setChildren(group, annotationDtos);
                    }
                    if (!downloadedIds.isEmpty() && !TextUtils.isEmpty(selectedPosition)) {
                        completeDown.setVisibility(View.VISIBLE);
                    }
                    chooseAdapter.removeStatusText(b.getId());
                    readAnnotation.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                    // On any failure the status text is cleared, and both lists are rebuilt from
                    // the files actually on disk.
                    chooseAdapter.removeStatusText(b.getId());
                    syncDownloadList();
                    groupAnnotations();
                    showTipsText(getString(R.string.request_wrong));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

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
                // Integer percentage in long arithmetic: 2,500 of 10,000 bytes shows "25%". The
                // total > 0 check avoids dividing by zero when the size is unknown.
                if (total > 0) {
                    chooseAdapter.putStatusText(b.getId(), String.valueOf(current * 100 / total) + "%");
                }
            }
        });
    }

    /**
     * Asks the server to approve the download, sending type 2, the id, the user id or else the
     * device UUID, the language ISO code, "a200" for tablets or "a100" otherwise, and the version
     * name followed by "/b".
     */
    public final void requestAnnotationDownload(int groupPosition, int childPosition) {
        if (!DownloadUtils.hasEnoughSpace()) {
            showTipsId(R.string.your_space_full);
            return;
        }
        if (groupPosition >= chooseAdapter.getGroupChildren().size()) return;
        if (childPosition >= chooseAdapter.getGroupChildren().get(groupPosition).size()) return;
        BibleAnnotationDto bibleAnnotationDto = chooseAdapter.getGroupChildren().get(groupPosition).get(childPosition);
        UserHttpHelper.getInstace(this)
                .getBibleDown(2, bibleAnnotationDto.getId(), TextUtils.isEmpty(PersonPre.getUserID()) ?
                                DeviceUuidFactory.getInstance(this).getDeviceUuid().toString() : PersonPre.getUserID(),
                        LanguageUtil.getNowIso(PersonPre.getSystemLanguage()), JudgeUtils.isPad(this) ? "a200" : "a100", getPackageInfo().versionName + "/b",
                        new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                            @Override
                            public void onResultSuccess(Object result, CommonResponse response) {
                                // Data 1 means approved; any other value shows an error.
                                if (response.getData() == 1) {
                                    // The position is found again by language and id, because the
                                    // list may have changed during the request; the last match is
                                    // used, and a missing group skips the loop.
                                    int group = chooseAdapter.getGroupTitles().indexOf(bibleAnnotationDto.getLanguage());
                                    int child = -1;
                                    for (int i = 0; group != -1 && i < chooseAdapter.getGroupChildren().get(group).size(); i++) {
                                        if (chooseAdapter.getGroupChildren().get(group).get(i).getId().equals(bibleAnnotationDto.getId())) {
                                            child = i;
                                        }
                                    }
                                    if (child != -1) {
                                        downloadAnnotation(group, child);
                                    }
                                } else {
                                    AnnotationChooseActivity.this.showTipsText(getString(R.string.request_wrong));
                                }
                            }
                        });
    }

    /**
     * Lets other code show the exchange-code button.
     */
    public void showReadButton() {
        readAnnotation.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        // Pairs with the register call in initWidget, so the bus stops delivering events to this
        // finished screen.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
