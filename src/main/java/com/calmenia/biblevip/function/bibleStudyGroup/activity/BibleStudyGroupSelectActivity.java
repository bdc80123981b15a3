/*
 * Lists study groups from a paged server search and opens the introduction of the group the user
 * taps. launch packs the search key, range, sort mode and location into the Intent, and initWidget
 * reads them back. updateSortContainer requests results through loadSquare only when sort is -1.
 * offset and pageSize are the paging state shared by the callbacks: refresh and both sort pops
 * reset them to 0 and 30, and each successful page moves offset forward and shrinks pageSize to
 * the page's size. A tap fetches that group's details and hands them to the introduction screen.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.github.jdsjlzx.ItemDecoration.DividerDecoration;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.calmenia.biblevip.MyApp;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.adapter.BibleStudyGroupSquareAdapter;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.view.CommonFunctionPop;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.BibleStudyGroupDto;
import com.calmenia.httplib.resp.BibleStudyGroupResponse;
import com.calmenia.httplib.resp.bibleStudy.BibleStudyGroupSquareResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * The xUtils ContentView and ViewInject annotations bind this layout, and the fields below, to
 * their view ids.
 */
@ContentView(R.layout.activity_sort_plan)
@SuppressLint("NonConstantResourceId")
public class BibleStudyGroupSelectActivity extends BaseBibleActivity {

    @ViewInject(R.id.sort_title)
    public TextView sortTitle;
    @ViewInject(R.id.plan_list)
    public LRecyclerView planList;
    @ViewInject(R.id.no_plan_in)
    public LinearLayout noPlanIn;
    @ViewInject(R.id.sort_container)
    public LinearLayout sortContainer;
    @ViewInject(R.id.sort_time)
    public TextView sortTime;
    @ViewInject(R.id.sort_use_time)
    public TextView sortUseTime;
    public String searchKey;
    /**
     * A value of -1 means no sort was given, so the sort bar is hidden, results load at once and
     * the title reads sort_result; any other value shows the bar and uses sortName as the title.
     */
    public int sort = -1;
    public int from, to;
    public String sortName;
    /**
     * Count of groups already loaded, sent as the request offset; 0 marks a first page, which
     * makes onResultSuccess clear the adapter before adding.
     */
    public int offset = 0;
    /**
     * Starts as the requested page size, then is overwritten with the size of the page that came
     * back; below 30, including 0 after an error or null data, the next load-more ends paging.
     */
    public int pageSize = 30;
    /**
     * Index picked in timePop: 0 default, 1 in time order, 2 reversed.
     */
    public int sortTimeMode = 0;
    /**
     * Index picked in usePop: 0 default, 1 by use, 2 reversed by use.
     */
    public int sortUseMode = 0;
    public int sortMode = 0;
    public int page = 1;
    /**
     * Intent extra keys shared by launch and initWidget; extraSort and extraSortName are read with
     * -1 and null as defaults.
     */
    public static String extraKey = "extraKey";
    public static String extraFrom = "extraFrom";
    public static String extraTo = "extraTo";
    public static String extraSort = "extraSort";
    public static String extraSortName = "extraSortName";
    public static String extraSortMode = "extraSortMode";
    public static String extraCountry = "country";
    public static String extraProvince = "province";
    public static String extraCity = "city";
    public BibleStudyGroupSquareAdapter squareAdapter;
    public LRecyclerViewAdapter wrapperAdapter;
    public Drawable timeArrow;
    public Drawable useArrow;
    public CommonFunctionPop timePop;
    public CommonFunctionPop usePop;
    public String country;
    public String province;
    public String city;
    /**
     * launch puts no sort or sort name, so a screen started here reads sort as -1 and loads
     * results straight away.
     */
    public static void launch(Context startContext, String searchKey, int from, int to, int sortMode, String country, String province, String city) {
        Intent intent = new Intent(startContext, BibleStudyGroupSelectActivity.class);
        intent.putExtra(extraKey, searchKey);
        intent.putExtra(extraTo, to);
        intent.putExtra(extraFrom, from);
        intent.putExtra(extraSortMode, sortMode);
        intent.putExtra(extraCountry, country);
        intent.putExtra(extraProvince, province);
        intent.putExtra(extraCity, city);
        startContext.startActivity(intent);
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        sort = getIntent().getIntExtra(extraSort, -1);
        from = getIntent().getIntExtra(extraFrom, -1);
        to = getIntent().getIntExtra(extraTo, -1);
        sortMode = getIntent().getIntExtra(extraSortMode, 0);
        country = getIntent().getStringExtra(extraCountry);
        province = getIntent().getStringExtra(extraProvince);
        city = getIntent().getStringExtra(extraCity);
        // A launch sort mode of 1 is stored as 2; every other value is kept as passed.
        if (sortMode == 1) {
            sortMode = 2;
        }
        searchKey = getIntent().getStringExtra(extraKey);
        sortName = getIntent().getStringExtra(extraSortName);
        squareAdapter = new BibleStudyGroupSquareAdapter(this);
        // Item clicks are registered on this wrapper, and each data change in squareAdapter is
        // followed by notifying the wrapper.
        wrapperAdapter = new LRecyclerViewAdapter(squareAdapter);
        planList.setLayoutManager(new LinearLayoutManager(this));
        planList.setAdapter(wrapperAdapter);
        DividerDecoration divider = new DividerDecoration.Builder(this)
                .setHeight(R.dimen.line_width)
                .setColorResource(PersonPre.getDark() ? R.color.line_dark : R.color.line_gray)
                .build();
        planList.addItemDecoration(divider);
        // Pull-to-refresh restarts paging: offset 0 makes the next success replace the old items
        // instead of appending.
        planList.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                offset = 0;
                pageSize = 30;
                refreshSortContainer(BibleStudyGroupSelectActivity.this);
            }
        });
        planList.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // A page shorter than 30 ends paging without a request: a first page of 12 leaves
                // pageSize 12 and offset 12, so the next load-more only calls setNoMore.
                if (pageSize < 30) {
                    planList.setNoMore(true);
                    return;
                }
                refreshSortContainer(BibleStudyGroupSelectActivity.this);
            }
        });
        wrapperAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                long gid = squareAdapter.getItem2(position).getGid();
                openGroupIntro(gid);
            }
        });
        if (sort == -1) {
            sortTitle.setText(getString(R.string.sort_result));
        } else {
            sortTitle.setText(sortName);
        }
        timeArrow = ContextCompat.getDrawable(this, PersonPre.getDark() ? R.drawable.open_select_dark : R.drawable.open_select_light);
        // Both ternaries pick open_select_dark in dark mode and open_select_light otherwise;
        // bounds are set because setCompoundDrawables draws a drawable at its own bounds.
        useArrow = ContextCompat.getDrawable(this, !PersonPre.getDark() ? R.drawable.open_select_light : R.drawable.open_select_dark);
        timeArrow.setBounds(0, 0, timeArrow.getMinimumWidth(), timeArrow.getMinimumHeight());
        useArrow.setBounds(0, 0, useArrow.getMinimumWidth(), useArrow.getMinimumHeight());
        // Both labels start without an arrow, matching mode 0.
        sortTime.setCompoundDrawables(null, null, null, null);
        sortUseTime.setCompoundDrawables(null, null, null, null);
        updateSortContainer();
        initSortPops();
    }

    /**
     * Shared reload path for startup, refresh, load-more and both pops; when sort is not -1 it
     * only shows the sort bar and sends no request.
     */
    public final void updateSortContainer() {
        if (sort == -1) {
            sortContainer.setVisibility(View.GONE);
            loadSquare();
        } else {
            sortContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fetches the group's full details first and opens BibleStudyGroupIntroduceActivity only from
     * the success callback.
     */
    public final void openGroupIntro(long gid) {
        UserHttpHelper.getInstace(this).getBibleStudyGroupDes(PersonPre.getUserID(), gid, new BaseHttpCallBack<BibleStudyGroupResponse>(BibleStudyGroupResponse.class, this) {
            @Override
            public void onResultSuccess(Object dataExist, BibleStudyGroupResponse dto) {
                try {
                    BibleStudyGroupDto dd = dto.getData();
                    // Null details end here: no screen opens and no event is logged.
                    if (dd == null) return;
                    // The group and a flag of 2 are put into the shared data messenger before
                    // startActivityClass, so they are there when the introduction screen starts.
                    MyApp.getDataMessenger().putData("BibleStudyGroupDto", dd);
                    MyApp.getDataMessenger().putData("flag", 2);
                    startActivityClass(BibleStudyGroupIntroduceActivity.class);
                    FirebaseUtils firebase = new FirebaseUtils(mContext);
                    // The event records from as "1" and the group's title.
                    firebase.getBundle().putString("from", "1");
                    firebase.getBundle().putString("title", dd.getTitle());
                    firebase.doLogEvent("event_study_group_join");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStarted() {
                // Progress display is switched off before the base onStarted runs; loadSquare does
                // the same.
                setShowProgress(false);
                super.onStarted();
            }
        });
    }

    /**
     * Static accessors that take the activity explicitly; the anonymous listeners and callbacks
     * read and change paging, sort and pop state through them.
     */
    public static int getOffset(BibleStudyGroupSelectActivity c) {
        return c.offset;
    }

    public static int setOffset(BibleStudyGroupSelectActivity c, int offset) {
        c.offset = offset;
        return offset;
    }

    /**
     * Returns the new total: an offset of 30 plus a page of 12 gives 42.
     */
    public static int addOffset(BibleStudyGroupSelectActivity c, int offset) {
        return c.offset += offset;
    }

    public static int getPageSize(BibleStudyGroupSelectActivity c) {
        return c.pageSize;
    }

    public static CommonFunctionPop getUsePop(BibleStudyGroupSelectActivity c) {
        return c.usePop;
    }

    public static int setPageSize(BibleStudyGroupSelectActivity c, int pageSize) {
        c.pageSize = pageSize;
        return pageSize;
    }

    public static LRecyclerViewAdapter getWrapperAdapter(BibleStudyGroupSelectActivity c) {
        return c.wrapperAdapter;
    }

    public static void refreshSortContainer(BibleStudyGroupSelectActivity c) {
        c.updateSortContainer();
    }

    public static BibleStudyGroupSquareAdapter getSquareAdapter(BibleStudyGroupSelectActivity c) {
        return c.squareAdapter;
    }

    public static void openGroup(BibleStudyGroupSelectActivity c, long gid) {
        c.openGroupIntro(gid);
    }
    public static int getSortTimeMode(BibleStudyGroupSelectActivity c) {
        return c.sortTimeMode;
    }

    public static int setSortTimeMode(BibleStudyGroupSelectActivity c, int sortTimeMode) {
        c.sortTimeMode = sortTimeMode;
        return sortTimeMode;
    }

    public static Drawable getTimeArrow(BibleStudyGroupSelectActivity c) {
        return c.timeArrow;
    }

    public static CommonFunctionPop getTimePop(BibleStudyGroupSelectActivity c) {
        return c.timePop;
    }

    public static int getSortUseMode(BibleStudyGroupSelectActivity c) {
        return c.sortUseMode;
    }

    /**
     * The parameter is named sortTimeMode but the value is stored in sortUseMode.
     */
    public static int setSortUseMode(BibleStudyGroupSelectActivity c, int sortTimeMode) {
        c.sortUseMode = sortTimeMode;
        return sortTimeMode;
    }

    public static Drawable getUseArrow(BibleStudyGroupSelectActivity c) {
        return c.useArrow;
    }

    /**
     * Builds the two bottom pops whose choices set sortTimeMode or sortUseMode, update the arrow
     * on the matching label and restart loading from the first page.
     */
    public final void initSortPops() {
        //排序
        List<String> texts = new ArrayList<>();
        texts.add(getString(R.string.default_sort));
        texts.add(getString(R.string.sort_in_time));
        texts.add(getString(R.string.reverse_in_time));
        timePop = new CommonFunctionPop(this, texts);
        // The pop opens with the current mode selected, which is 0 when this runs from initWidget.
        timePop.setSelectPosition(sortTimeMode);
        timePop.setItemClickListener(new CommonFunctionPop.BottomItemClickListener() {
            @Override
            public void itemClick(int position) {
                setSortTimeMode(BibleStudyGroupSelectActivity.this, position);
                // Mode 0 removes the arrow; modes 1 and 2 show it, and the label is selected only
                // for mode 1.
                if (getSortTimeMode(BibleStudyGroupSelectActivity.this) == 0) {
                    sortTime.setCompoundDrawables(null, null, null, null);
                } else {
                    sortTime.setCompoundDrawables(null, null, getTimeArrow(BibleStudyGroupSelectActivity.this), null);
                    sortTime.setSelected(getSortTimeMode(BibleStudyGroupSelectActivity.this) == 1);
                }
                // Paging is reset before reloading, so the reordered first page replaces the list.
                setOffset(BibleStudyGroupSelectActivity.this, 0);
                setPageSize(BibleStudyGroupSelectActivity.this, 30);
                refreshSortContainer(BibleStudyGroupSelectActivity.this);
                getTimePop(BibleStudyGroupSelectActivity.this).dismiss();
            }
        });
        //使用
        List<String> textss = new ArrayList<>();
        textss.add(getString(R.string.default_sort));
        textss.add(getString(R.string.sort_in_use));
        textss.add(getString(R.string.reverse_in_use));
        usePop = new CommonFunctionPop(this, textss);
        usePop.setSelectPosition(sortUseMode);
        usePop.setItemClickListener(new CommonFunctionPop.BottomItemClickListener() {
            @Override
            public void itemClick(int position) {
                setSortUseMode(BibleStudyGroupSelectActivity.this, position);
                if (getSortUseMode(BibleStudyGroupSelectActivity.this) == 0) {
                    sortUseTime.setCompoundDrawables(null, null, null, null);
                } else {
                    sortUseTime.setCompoundDrawables(null, null, getUseArrow(BibleStudyGroupSelectActivity.this), null);
                    // Unlike the time pop, this label is selected for mode 2, the reversed choice.
                    sortUseTime.setSelected(getSortUseMode(BibleStudyGroupSelectActivity.this) == 2);
                }
                setOffset(BibleStudyGroupSelectActivity.this, 0);
                setPageSize(BibleStudyGroupSelectActivity.this, 30);
                refreshSortContainer(BibleStudyGroupSelectActivity.this);
                getUsePop(BibleStudyGroupSelectActivity.this).dismiss();
            }
        });
    }

    /**
     * xUtils routes clicks on these three ids to this private method; both sort labels open their
     * pop anchored at the bottom.
     */
    @Event({R.id.activity_back, R.id.sort_time, R.id.sort_use_time})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.sort_time:
                timePop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.sort_use_time:
                usePop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                break;
        }
    }

    /**
     * Sends the search key, the current language as an ISO code, the location in country, city,
     * province order, and page, offset and pageSize.
     */
    public final void loadSquare() {
        UserHttpHelper.getInstace(this).getBibleStudyGroupSquare(searchKey, LanguageUtil.getNowIso(PersonPre.getSystemLanguage()), country, city, province, page, offset, pageSize,
                new BaseHttpCallBack<BibleStudyGroupSquareResponse>(BibleStudyGroupSquareResponse.class, this) {
                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        super.onError(ex, isOnCallback);
                        // On failure pageSize drops to 0, so the next load-more stops paging;
                        // loaded items stay and the refresh indicator is ended.
                        setPageSize(BibleStudyGroupSelectActivity.this, 0);
                        getWrapperAdapter(BibleStudyGroupSelectActivity.this).notifyDataSetChanged();
                        planList.refreshComplete(0);
                    }

                    @Override
                    public void onResultError(String msg) {
                        super.onResultError(msg);
                        // A failed result takes the same path as onError.
                        setPageSize(BibleStudyGroupSelectActivity.this, 0);
                        getWrapperAdapter(BibleStudyGroupSelectActivity.this).notifyDataSetChanged();
                        planList.refreshComplete(0);
                    }

                    @Override
                    public void onResultSuccess(Object dataExist, BibleStudyGroupSquareResponse dto) {
                        dto.getData();
                        // Earlier results are cleared only for a first page; later pages append.
                        if (getOffset(BibleStudyGroupSelectActivity.this) == 0) {
                            getSquareAdapter(BibleStudyGroupSelectActivity.this).clear();
                        }
                        if (dto.getData() != null) {
                            getSquareAdapter(BibleStudyGroupSelectActivity.this).addAllItems(dto.getData());
                            // A returned page of 30 keeps pageSize 30 and moves offset from 0 to
                            // 30; a page of 7 after that leaves pageSize 7 and offset 37.
                            setPageSize(BibleStudyGroupSelectActivity.this, dto.getData().size());
                            addOffset(BibleStudyGroupSelectActivity.this, getPageSize(BibleStudyGroupSelectActivity.this));
                        } else {
                            // With null data the offset is left alone and pageSize 0 stops further
                            // loads.
                            setPageSize(BibleStudyGroupSelectActivity.this, 0);
                        }
                        getWrapperAdapter(BibleStudyGroupSelectActivity.this).notifyDataSetChanged();
                        planList.refreshComplete(0);
                        // The empty notice follows the adapter after the merge, so it shows only
                        // when no group has been loaded at all.
                        if (getSquareAdapter(BibleStudyGroupSelectActivity.this).isEmpty2()) {
                            noPlanIn.setVisibility(View.VISIBLE);
                        } else {
                            noPlanIn.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onStarted() {
                        setShowProgress(false);
                        super.onStarted();
                    }
                });
    }
}
