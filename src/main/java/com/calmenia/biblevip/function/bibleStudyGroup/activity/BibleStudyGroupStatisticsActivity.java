/*
 * Shows per-day statistics for one Bible study group over a date range, and splits the group's
 * check-ins into a not-checked-in list and a checked-in list. initWidget reads the group and
 * leaders from dataM, adds both list fragments, builds five range tabs and calls resetDateRange.
 * resetDateRange turns the chosen range into startTime and endTime epoch days and calls
 * loadDatacount. showDatacountList lists the returned per-day rows, and binding the selected row
 * sets selectDay, requests that day's check-in counts and points both fragments at that day.
 * refreshFragment swaps the visible list, and the instance-state methods carry the group and
 * leaders across recreation as JSON.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.base.adapter.CommonRecyclerAdapter;
import com.calmenia.biblevip.base.adapter.ViewHolder;
import com.calmenia.biblevip.function.bibleStudyGroup.dialog.BibleStudyGroupCalendarDialog;
import com.calmenia.biblevip.function.bibleStudyGroup.dialog.BibleStudyGroupInformationDialog;
import com.calmenia.biblevip.function.bibleStudyGroup.dialog.OnDialogItemClickListener;
import com.calmenia.biblevip.function.bibleStudyGroup.fragment.BibleStudyGroupStatisticsFragment;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.BibleStudyGroupCheckin;
import com.calmenia.httplib.dto.BibleStudyGroupCheckinCountDto;
import com.calmenia.httplib.dto.BibleStudyGroupDatacountDto;
import com.calmenia.httplib.dto.BibleStudyGroupDto;
import com.calmenia.httplib.dto.BibleStudyMemberDto;
import com.calmenia.httplib.dto.LeadersDto;
import com.calmenia.httplib.resp.BibleStudyGroupCheckinCountResponse;
import com.calmenia.httplib.resp.BibleStudyGroupDatacountResponse;
import com.calmenia.httplib.resp.BibleStudyMemberResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_bible_study_group_statistics)
public class BibleStudyGroupStatisticsActivity extends BaseBibleActivity {
    @ViewInject(R.id.tv_date_start)
    public TextView tvDateStart;
    @ViewInject(R.id.tv_date_end)
    public TextView tvDateEnd;
    @ViewInject(R.id.recycler_tab)
    public RecyclerView tabRecycler;
    @ViewInject(R.id.recycler_datacount)
    public RecyclerView countRecycler;

    /**
     * The selected state of these two frames follows isPunch in refreshFragment: groupChoose is
     * selected when isPunch is 0 and groundChoose when it is 1.
     */
    @ViewInject(R.id.group_choose)
    public FrameLayout groupChoose;
    @ViewInject(R.id.ground_choose)
    public FrameLayout groundChoose;
    /**
     * Both labels get a count appended by loadCheckinCount, and showDatacountList resets them to
     * plain text when there are no rows.
     */
    @ViewInject(R.id.tv_no_chick)
    public TextView tvNoChick;
    @ViewInject(R.id.tv_chick)
    public TextView tvChick;
    @ViewInject(R.id.layout_body)
    public LinearLayout layoutBody;
    @ViewInject(R.id.view_line1)
    public View viewLine1;
    @ViewInject(R.id.view_line2)
    public View viewLine2;

    /**
     * Read from dataM under "dto"; its getGid() becomes groupId, which every request in this class
     * sends.
     */
    public BibleStudyGroupDto group;
    public long groupId;
    /**
     * Read from dataM under "Leaders"; it is only handed to the member dialog and saved with the
     * instance state.
     */
    public List<LeadersDto> leaders;
    public List<BibleStudyGroupDatacountDto> countDtoList;
    /**
     * Keyed by the same tags, "ydk" and "wdk", that the fragments are added under, so showFragment
     * can hide every entry except the one asked for.
     */
    public Map<String, Fragment> fragments = new HashMap<>();
    public FragmentManager fragmentManager;
    /**
     * Reassigned by showFragment on each switch, because a FragmentTransaction can be committed
     * only once.
     */
    public FragmentTransaction transaction;
    /**
     * fragmentYDK is built with second argument 0 and fragmentWDK with 1; both receive the
     * selected epoch day and are cleared together when the range is recomputed.
     */
    public BibleStudyGroupStatisticsFragment fragmentYDK;
    public BibleStudyGroupStatisticsFragment fragmentWDK;

    public int rangeType = 2;//日期范围: 0=今天  1=昨天  2=本周  3=上周  4=本月
    public int tabWidth;//各tab view宽度
    public int dateSelectIndex = 0;//日期tab选中下表

    //时间戳起始点
    public long startTime = 0L;
    /**
     * Both this and startTime count days since the epoch, not milliseconds: they are multiplied by
     * 24*3600*1000 before formatting, and their difference is a number of days.
     */
    public long endTime = 0L;

    //打卡数据查询开始条数
    public int offset = 0;
    /**
     * Sent with each check-in count request and set back to 30, with offset 0, whenever a day is
     * selected.
     */
    public int pageCount = 30;
    /**
     * 0 = the "not checked in" tab (its list "wdk"), 1 = the "checked in" tab ("ydk"). This value
     * is also sent with the check-in count request.
     */
    public int isPunch = 0;

    /**
     * Dispatches clicks by view id: back closes the screen, the two labels switch isPunch and the
     * visible list, and the two dates open a calendar dialog.
     */
    @Event({R.id.tv_no_chick, R.id.activity_back, R.id.tv_chick, R.id.tv_date_start, R.id.tv_date_end})
    private void onClick(View view) {
        switch (view.getId()){
            case R.id.activity_back:
                finish();
                break;
            case R.id.tv_no_chick:
                isPunch = 0;
                refreshFragment();
                break;
            case R.id.tv_chick:
                isPunch = 1;
                refreshFragment();
                break;
            case R.id.tv_date_start://日期设置
                // The dialog opens on the current startTime and returns the picked date as an
                // epoch day; only the day rows reload, and rangeType and its highlighted tab stay
                // as they were.
                new BibleStudyGroupCalendarDialog(BibleStudyGroupStatisticsActivity.this, startTime,
                         new BibleStudyGroupCalendarDialog.OnClickListener() {
                    @Override
                    public void onDateSelected(long date) {
                        startTime = date;
                        // An epoch day times 86,400,000 gives milliseconds, e.g. day 2 becomes
                        // 172,800,000; date is a long, so the product is computed in long
                        // arithmetic.
                        String text = DateStampUtils.formatUnixTime2(date*24*3600*1000);
                        tvDateStart.setText(text);
                        loadDatacount();
                    }
                }).showAtLocation(view, Gravity.BOTTOM,0,0);
                break;
            case R.id.tv_date_end://日期设置
                new BibleStudyGroupCalendarDialog(BibleStudyGroupStatisticsActivity.this, endTime,
                         new BibleStudyGroupCalendarDialog.OnClickListener() {
                    @Override
                    public void onDateSelected(long date) {
                        endTime = date;
                        String text = DateStampUtils.formatUnixTime2(date*24*3600*1000);
                        tvDateEnd.setText(text);
                        loadDatacount();
                    }
                }).showAtLocation(view, Gravity.BOTTOM,0,0);
                break;
        }
    }

    public long selectDay = 0;//recycler中被选中的epochDay
    /**
     * Requests one row per day from startTime to endTime for this group and passes them to
     * showDatacountList. A span over 60 is refused with a tip: start 100 with end 161 differs by
     * 61 and is rejected, while end 160 (61 days counting both ends) is sent.
     */
    public final void loadDatacount(){
        if (endTime-startTime > 60){
            showTipsText("只能选择60天以内");
            return;
        }
        UserHttpHelper.getInstace(this).getBibleStudyGroupDatacount(PersonPre.getUserID(), PersonPre.getUserToken(),
                groupId, startTime,endTime, new BaseHttpCallBack<BibleStudyGroupDatacountResponse>(BibleStudyGroupDatacountResponse.class, this) {
                    @Override
                    public void onStarted() {
                        setShowProgress(false);
                        super.onStarted();
                    }
                    @Override
                    public void onResultSuccess(Object json, BibleStudyGroupDatacountResponse entity) {
                        List<BibleStudyGroupDatacountDto> list = entity.getData();
                        showDatacountList(list);
                    }
                });
    }

    /**
     * Keeps the rows and rebinds the day list; the check-in request for a non-empty list happens
     * while the selected row is bound, not here directly.
     */
    public final void showDatacountList(List<BibleStudyGroupDatacountDto> list){
        countDtoList = list;
        // A row picked in a longer range has no row here, so the first row is selected instead.
        if (dateSelectIndex >= list.size()) dateSelectIndex = 0;
        if (list.isEmpty()){
            tvNoChick.setText(getString(R.string.not_punched));
            tvChick.setText(getString(R.string.checked_in));
        }
        if (list.isEmpty()) {
            // selectDay 1 is nonzero, so loadCheckinCount still sends a request, for epoch day 1,
            // and both fragments are pointed at that day.
            selectDay = 1;
            offset = 0;
            pageCount = 30;
            loadCheckinCount();
            fragmentYDK.setEpochDay(selectDay);
            fragmentWDK.setEpochDay(selectDay);
        }
        countRecycler.setAdapter(new CommonRecyclerAdapter<BibleStudyGroupDatacountDto>(this,list,R.layout.item_group_statistics) {
            @Override
            public void convert(ViewHolder holder, BibleStudyGroupDatacountDto countDto, int position) {
                // 24L makes the millisecond product long; the day is shown through
                // formatUnixTime3, while the date labels use formatUnixTime2.
                holder.setText(R.id.tv_epochday, DateStampUtils.formatUnixTime3(countDto.getEpochday()*24L*3600*1000));
                holder.setText(R.id.tv_join_count,countDto.getJoinCount()+"");
                holder.setText(R.id.tv_quit_count,countDto.getQuitCount()+"");
                holder.setText(R.id.tv_checkin_count,countDto.getCheckinCount()+"");
                holder.setText(R.id.tv_add_count,countDto.getAddCount()+"");
                holder.setTextColor2(R.id.tv_epochday, ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.text_color_not_dark : R.color.text_color_not_light));
                holder.setTextColor2(R.id.tv_join_count,ContextCompat.getColor(mContext,PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
                holder.setTextColor2(R.id.tv_quit_count,ContextCompat.getColor(mContext,PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
                holder.setTextColor2(R.id.tv_checkin_count,ContextCompat.getColor(mContext,PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
                holder.setTextColor2(R.id.tv_add_count,ContextCompat.getColor(mContext,PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));

                View background = holder.getView(R.id.view_select);
                // Binding the selected row triggers its day's load, so the load repeats each time
                // that row is bound again, for example after the notifyDataSetChanged from a row
                // click; paging restarts at offset 0 with 30 items.
                if (dateSelectIndex==position){
                    background.setVisibility(View.VISIBLE);

                    selectDay = countDto.getEpochday();//更新选中的时间
                    offset = 0;
                    pageCount = 30;
                    loadCheckinCount();
                    fragmentYDK.setEpochDay(selectDay);
                    fragmentWDK.setEpochDay(selectDay);
                }else {
                    background.setVisibility(View.INVISIBLE);
                }

                // Odd rows get the alternate row color and a drawable on the selection mark; even
                // rows set only the plain row color.
                if (position % 2 ==1){
                    background.setBackground(ContextCompat.getDrawable(mContext, PersonPre.getDark() ? R.drawable.select_label_dark : R.drawable.select_label_light));
                    holder.itemView.setBackgroundColor(ContextCompat.getColor(mContext,PersonPre.getDark() ? R.color.bible_bg2_color_dark : R.color.bible_bg2_color_light));
                }else {
                    holder.itemView.setBackgroundColor(ContextCompat.getColor(mContext,PersonPre.getDark() ? R.color.bible_bg1_color_dark : R.color.bible_bg1_color_light));
                }
                holder.setItemClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the index changes here; the rebind that follows marks the row and
                        // loads its day.
                        dateSelectIndex = position;
                        notifyDataSetChanged();
                    }
                });
            }
        });
        countRecycler.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * Asks for the check-in counts of selectDay with the current isPunch, offset and pageCount.
     * While selectDay is still 0, before any row has been selected, nothing is sent.
     */
    public final void loadCheckinCount() {
        if (selectDay == 0) return;
        UserHttpHelper.getInstace(this).getBibleStudyGroupCheckinCount(PersonPre.getUserID(), PersonPre.getUserToken(),
                groupId,selectDay,isPunch, offset, pageCount, new BaseHttpCallBack<BibleStudyGroupCheckinCountResponse>(BibleStudyGroupCheckinCountResponse.class, this){

                    @Override
                    public void onStarted() {
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onResultSuccess(Object json, BibleStudyGroupCheckinCountResponse entity) {
                        BibleStudyGroupCheckinCountDto countDto = entity.getData();
                        // Labels are rewritten only for the first page; when 5 members did not
                        // check in, the first label becomes the not-punched text, "(5)" and the
                        // people text.
                        if (offset==0){
                            tvNoChick.setText(getString(R.string.not_punched)+"("+countDto.getNocheckin()+")"+getString(R.string.people));
                            tvChick.setText(getString(R.string.checked_in)+"("+countDto.getCheckin()+")"+getString(R.string.people));
                        }
                    }
                });
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);

        group = (BibleStudyGroupDto) dataM.getData("dto");
        // Without a "dto" group in dataM, setup stops here and the fragments stay null;
        // onRestoreInstanceState checks fragmentYDK for null to run this again.
        if (group== null) return;
        //分割线颜色
        Tools.initLineColo2(this,viewLine1);
        Tools.initLineColo2(this,viewLine2);

        leaders = (List<LeadersDto>) dataM.getData("Leaders");
        groupId = group.getGid();

        // Both fragments are added to the container in one transaction, so both are visible until
        // refreshFragment first hides one.
        fragmentManager = getSupportFragmentManager();
        transaction = fragmentManager.beginTransaction();
        fragmentYDK = new BibleStudyGroupStatisticsFragment(groupId,0);
        fragmentWDK = new BibleStudyGroupStatisticsFragment(groupId,1);
        fragments.put("ydk", fragmentYDK);
        // Both fragments go into the same container in one transaction; replace first drops the
        // lists Android kept from before a turn of the phone. Which one is visible is decided
        // later by showFragment().
        transaction.replace(R.id.fragment_container, fragmentYDK, "ydk");
        fragments.put("wdk", fragmentWDK);
        transaction.add(R.id.fragment_container, fragmentWDK, "wdk");
        transaction.commit();

        List<String> items = getDateOptions();
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        // Each tab gets one fifth of the screen width, so the five range labels fill it; e.g. a
        // 1080 px screen gives 216 px tabs.
        tabWidth = outMetrics.widthPixels/5;
        // 12 dp of horizontal and 4 dp of vertical padding, converted to pixels once and reused
        // for every tab.
        int padding1 = DensityUtil.dip2px(12);
        int padding2 = DensityUtil.dip2px(4);
        tabRecycler.setAdapter(new CommonRecyclerAdapter<String>(this, items, R.layout.item_table_grid) {
            @Override
            public void convert(ViewHolder holder, String item, int position) {
                FrameLayout frameLayout = (FrameLayout) holder.getView(R.id.item_back);
                frameLayout.getLayoutParams().width = tabWidth;

                TextView textView = (TextView) holder.getView(R.id.table_text);
                textView.setText(item);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tab position becomes rangeType, which matches the cases in
                        // resetDateRange because getDateOptions lists the ranges in that order;
                        // the rebind recolors the tabs.
                        rangeType = position;
                        notifyDataSetChanged();
                        resetDateRange();
                    }
                });
                textView.setBackground(ContextCompat.getDrawable(mContext, PersonPre.getDark() ?
                        R.drawable.plan_back_select_dark : R.drawable.plan_back_select_red));
                textView.setPadding(padding1,padding2,padding1,padding2);

                if (position == rangeType){
                    textView.setTextColor(ContextCompat.getColor(mContext,PersonPre.getDark()
                            ? R.color.option_select_color_dark : R.color.option_select_color_red));
                    textView.setSelected(true);
                }else {
                    textView.setTextColor(ContextCompat.getColor(mContext,PersonPre.getDark()
                            ? R.color.main_text_dark : R.color.main_text_light));
                    textView.setSelected(false);
                }
            }
        });
        tabRecycler.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false));

        // rangeType starts at 2, so the first load covers Sunday of this week up to today.
        resetDateRange();//默认本周

        // After one second, isPunch is set to 0 and refreshFragment hides "ydk", leaving "wdk"
        // visible.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isPunch = 0;
                refreshFragment();
            }
        },1000);
    }

    /**
     * 日期范围枚举：
     * 0 = 今天
     * 1 = 昨天
     * 2 = 本周
     * 3 = 上周
     * 4 = 本月
     */
    public final void resetDateRange() {
        // When Tools.isButtonDubleClick() is true, nothing is recomputed, loaded or cleared, even
        // if a tab click has already changed rangeType.
        if (Tools.isButtonDubleClick()) return;
        // now is today's epoch day, and every start and end below is in the same unit.
        long now = Tools.getNoeEpochDay();//今天unix
        Calendar calendar = Calendar.getInstance();
        Date date = new Date();
        switch (rangeType){
            case 0://今天
                startTime = now;
                endTime = now;
                break;
            case 1://昨天
                startTime = now-1;
                endTime = now-1;
                break;
            case 2://本周(1开始)
                // With Sunday as the first day of the week, setting DAY_OF_WEEK to it moves to
                // this week's Sunday; on a Wednesday that is three days back, and the range runs
                // from it to today.
                calendar.setFirstDayOfWeek(Calendar.SUNDAY);
                calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
                startTime = Tools.getTimeNoeEpochDay(calendar.getTime().getTime());
                endTime = now;
                break;
            case 3://上周(1开始)
                // Seven days back lands in last week; its Sunday starts the range and the Saturday
                // six days later ends it. With today as day d on a Wednesday: d-7, then Sunday
                // d-10, then end d-4.
                date.setTime((now-7)*24*3600*1000);//上周
                calendar.setTime(date);
                calendar.setFirstDayOfWeek(Calendar.SUNDAY);
                calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
                startTime = Tools.getTimeNoeEpochDay(calendar.getTime().getTime());
                endTime = startTime+6;
                break;
            case 4://本月
                // The first of the current month starts the range and today ends it, so on the
                // 15th the span covers 15 days.
                date.setTime(now*24*3600*1000);
                calendar.setTime(date);
                int currentYear = calendar.get(Calendar.YEAR);
                int currentMonth = calendar.get(Calendar.MONTH);
                calendar.set(currentYear, currentMonth, 1);
                startTime = Tools.getTimeNoeEpochDay(calendar.getTime().getTime());
                calendar.roll(Calendar.DAY_OF_MONTH, -1);//降一天值，年、月不变
                endTime = now;
                break;
        }
        String startString = DateStampUtils.formatUnixTime2(startTime*24*3600*1000);
        String endString = DateStampUtils.formatUnixTime2(endTime*24*3600*1000);
        tvDateStart.setText(startString);
        tvDateEnd.setText(endString);
        loadDatacount();

        // Cleared only when this method gets past its guard, not when a date is picked through the
        // dialogs.
        fragmentYDK.clearData();
        fragmentWDK.clearData();
    }

    /**
     * An empty or null tag changes nothing. Otherwise a new transaction hides every other map
     * entry and shows the tagged one; commitAllowingStateLoss lets it commit even after the state
     * has been saved, where commit() would throw.
     */
    public void showFragment(String tag){
        if (!TextUtils.isEmpty(tag)) {
            transaction = fragmentManager.beginTransaction();
            for (String key: fragments.keySet()) {
                if (!key.equals(tag)){
                    transaction.hide(fragments.get(key));
                }
            }
            transaction.show(fragments.get(tag)).commitAllowingStateLoss();
        }
    }

    public final void refreshFragment(){
        // When the guard is true, the labels and the visible list stay as they were, although the
        // caller has already changed isPunch.
        if (Tools.isButtonDubleClick()) return;
        groupChoose.setSelected(isPunch==0);
        groundChoose.setSelected(isPunch==1);
        if (isPunch ==0){
            // Both typefaces are derived from tvNoChick's current typeface and differ only in the
            // style argument, which is bold for the chosen label.
            tvNoChick.setTypeface(Typeface.create(tvNoChick.getTypeface(), Typeface.NORMAL),Typeface.BOLD);
            tvChick.setTypeface(Typeface.create(tvNoChick.getTypeface(), Typeface.NORMAL),Typeface.NORMAL);
            // In dark mode the chosen label turns white and the other keeps the main dark text
            // color; in light mode both use the main light color.
            tvNoChick.setTextColor(ContextCompat.getColor(mContext,PersonPre.getDark() ? R.color.white : R.color.main_text_light));
            tvChick.setTextColor(ContextCompat.getColor(mContext,PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        }else {
            tvNoChick.setTypeface(Typeface.create(tvNoChick.getTypeface(), Typeface.NORMAL),Typeface.NORMAL);
            tvChick.setTypeface(Typeface.create(tvNoChick.getTypeface(), Typeface.NORMAL),Typeface.BOLD);
            tvNoChick.setTextColor(ContextCompat.getColor(mContext,PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            tvChick.setTextColor(ContextCompat.getColor(mContext,PersonPre.getDark() ? R.color.white : R.color.main_text_light));
        }
        // isPunch 0 shows "wdk" and any other value shows "ydk".
        if (isPunch == 0 ){
            showFragment("wdk");
        }else {
            showFragment("ydk");
        }
    }

    /**
     * Fetches the member for the check-in's user in this group and shows the information dialog,
     * with the leaders, at the bottom of layoutBody. Choosing an item stores the user id in dataM
     * under "usreId" before opening BibleStudyGroupInformationActivity.
     */
    public void showMemberInfo(BibleStudyGroupCheckin checkin) {
        UserHttpHelper.getInstace(mContext).getBibleStudyMember(checkin.getUserId(), groupId,
                new BaseHttpCallBack<BibleStudyMemberResponse>(BibleStudyMemberResponse.class, mContext) {
                    @Override
                    public void onStarted() {
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onResultSuccess(Object json, BibleStudyMemberResponse entity) {
                        BibleStudyMemberDto memberDto = entity.getData();
                        new BibleStudyGroupInformationDialog(BibleStudyGroupStatisticsActivity.this.mContext, leaders, memberDto, new OnDialogItemClickListener() {
                            @Override
                            public void onItemClick(int position) {
                                dataM.putData("usreId",checkin.getUserId());
                                startActivityClass(BibleStudyGroupInformationActivity.class);
                            }
                        }).showAtLocation(layoutBody, Gravity.BOTTOM,0,0);
                    }
                });
    }

    /**
     * Labels for the five ranges, in rangeType order 0 to 4; tabWidth in initWidget assumes
     * exactly five.
     */
    public final List<String> getDateOptions() {
        List<String> dateOptions = new ArrayList<>();
        dateOptions.add("今日");
        dateOptions.add("昨日");
        dateOptions.add("本周");
        dateOptions.add("上周");
        dateOptions.add("本月");
        return dateOptions;
    }



    //数据恢复
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Group and leaders were saved as JSON strings. They are put back into dataM under the
        // keys initWidget reads ("dto" and "Leaders"). If setup did not complete during creation,
        // it runs here.
        String stringgroup = (String) savedInstanceState.getSerializable("dto");
        group = new Gson().fromJson(stringgroup,BibleStudyGroupDto.class);
        dataM.putData("dto",group);

        String leadersJson = (String) savedInstanceState.getSerializable("leaders");
        Type listType = new TypeToken<List<LeadersDto>>() {
        }.getType();
        List<LeadersDto> leaderList = new Gson().fromJson(leadersJson, listType);
        dataM.putData("Leaders",leaderList);

        // fragmentYDK is null here only when initWidget has not yet got past its group check.
        if(fragmentYDK==null){
            initWidget(savedInstanceState);
        }
    }

    //保存数据
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both values are stored as JSON strings under "dto" and "leaders", the keys
        // onRestoreInstanceState reads; putSerializable accepts them because String is
        // Serializable.
        outState.putSerializable("dto",new Gson().toJson(group));
        outState.putSerializable("leaders",new Gson().toJson(leaders));
    }


}
