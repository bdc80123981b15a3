/*
 * Shows a paged list of check-in records for one study group on one epoch day, with mode sent as a
 * request parameter, and hands a tapped record to the host activity. The host sets a day through
 * setEpochDay, which resets paging, clears the adapter and loads the first page. Later pages load
 * when scrolling stops while hasMore is true. Each response moves offset forward by the number of
 * records it returned, and that count also decides hasMore.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.function.bibleStudyGroup.activity.BibleStudyGroupStatisticsActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.adapter.StudyGroupStatisticsAdapter;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.BibleStudyGroupCheckin;
import com.calmenia.httplib.resp.BibleStudyGroupCheckinCountResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_only_recycleview)
public class BibleStudyGroupStatisticsFragment extends BaseFragment {

    @ViewInject(R.id.start_page_select)
    public RecyclerView startPageSelect;
    public StudyGroupStatisticsAdapter adapter;

    public long groupId;
    public int mode;
    public long epochDay;
    /**
     * offset counts the records already received, and pageSize is sent as the size of the next
     * page and rewritten from each response.
     */
    public int offset = 0;
    public int pageSize = 30;
    /**
     * Stays false until a response returns at least 30 records, so scrolling loads nothing before
     * a full page arrives.
     */
    public boolean hasMore = false;
    /** True while a page request is on its way, so a second stop of scrolling asks for no page. */
    public boolean loading = false;

    /**
     * Used when the system recreates the fragment; initWidget reads groupId and mode back from
     * the arguments.
     */
    public BibleStudyGroupStatisticsFragment() {
    }

    /**
     * Also stores groupId and mode in the arguments, so they survive re-creation; initWidget
     * overwrites the fields from the arguments and needs them present.
     */
    public BibleStudyGroupStatisticsFragment(long groupId, int mode) {
        this.groupId = groupId;
        this.mode = mode;
        Bundle args = new Bundle();
        args.putLong("groupId", groupId);
        args.putInt("mode", mode);
        setArguments(args);
    }

    @Override
    public void initWidget(View root) {
        super.initWidget(root);
        groupId = getArguments().getLong("groupId");
        mode = getArguments().getInt("mode");
        adapter = new StudyGroupStatisticsAdapter(getContext(), R.layout.item_bible_study_board,
                new StudyGroupStatisticsAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BibleStudyGroupCheckin data) {
                        // Requires the host to be BibleStudyGroupStatisticsActivity; the tap only
                        // passes the record on to its showMemberInfo.
                        BibleStudyGroupStatisticsActivity activity = (BibleStudyGroupStatisticsActivity) getHostActivity();
                        activity.showMemberInfo(data);
                    }
                });
        startPageSelect.setAdapter(adapter);
        startPageSelect.setLayoutManager(new LinearLayoutManager(getContext()));

        // Any return to the idle scroll state while hasMore is true and no page is on its way
        // requests the next page. The scroll position is not checked.
        startPageSelect.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (hasMore && !loading) {
                        loadCheckins();
                    }
                }
            }
        });
    }


    public void setEpochDay(long epochDay) {
        this.offset = 0;
        this.pageSize = 30;
        this.epochDay = epochDay;
        // An epochDay of 0 only resets offset and pageSize, keeping the current rows and sending
        // no request; any other day clears the rows and loads from offset 0.
        if (epochDay == 0) {
            return;
        }
        // The null check covers calls made before initWidget creates the adapter.
        if (null != adapter) {
            adapter.cleanData();
        }
        loadCheckins();
    }


    public final void loadCheckins() {
        // Set before the request so the scroll listener cannot start a second one until onFinished
        // clears it.
        loading = true;
        UserHttpHelper.getInstace(getContext()).getBibleStudyGroupCheckinCount(PersonPre.getUserID(),
                PersonPre.getUserToken(), groupId, epochDay, mode, offset, pageSize,
                new BaseHttpCallBack<BibleStudyGroupCheckinCountResponse>(BibleStudyGroupCheckinCountResponse.class, getContext()) {
                    @Override
                    public void onResultSuccess(Object requestTag, BibleStudyGroupCheckinCountResponse responseInfo) {
                        List<BibleStudyGroupCheckin> list = responseInfo.getData() != null
                                ? responseInfo.getData().getItems() : new ArrayList<BibleStudyGroupCheckin>();
                        // A page counts as full at 30 records: a first response of 30 sets hasMore
                        // and offset 30, and a next one of 12 gives offset 42 and ends further
                        // loads.
                        if (list.size() < 30) {
                            hasMore = false;
                        } else {
                            hasMore = true;
                        }
                        adapter.setHaseMore(hasMore);
                        if (responseInfo.getData() != null) {
                            // pageSize follows the last response, so after a page of 30 the next
                            // request asks for 30 again; with no data object, pageSize becomes 0
                            // and offset stays put.
                            pageSize = list.size();
                            offset = offset + pageSize;
                        } else {
                            pageSize = 0;
                        }
                        // The footer shows only while more pages may follow, and addData appends,
                        // so earlier pages stay above the new rows.
                        adapter.setShowFooter(hasMore);
                        adapter.addData(list);
                    }

                    @Override
                    public void onStarted() {
                        // The progress display is turned off for every page request, not only the
                        // first.
                        super.setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onFinished() {
                        // Clearing the flag here lets the scroll listener load again once the
                        // request ends.
                        loading = false;
                    }
                });
    }

    /**
     * Empties the rows but leaves offset, pageSize and hasMore as they are; setEpochDay is what
     * resets paging.
     */
    public void clearData() {
        if (null != adapter) {
            adapter.cleanData();
        }
    }

}
