/*
 * Hosts a two-page pager of board fragments for one study group: a "today" page and a "history"
 * page, under two header tabs. chooseTab is the selected index that header clicks, pager swipes
 * and selectHistoryTab all set before calling updateTabs, which copies it to both headers and the
 * pager. initWidget reads the group id and the first tab from dataM, and it builds the pager only
 * for a non-zero id. After a state restore, the activity relaunches itself through dataM instead
 * of rebuilding in place.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.fragment.BibleStudyGroupBoardFragment;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_bible_study_board)
public class BibleStudyGroupBoardActivity extends BaseBibleActivity {
    @ViewInject(R.id.layout_clock_today)
    public FrameLayout layoutClockToday;
    @ViewInject(R.id.layout_clock_history)
    public FrameLayout layoutClockHistory;
    @ViewInject(R.id.pager_container)
    public ViewPager pagerContainer;
    /**
     * Index 0 is the today page and index 1 the history page, which matches the pager positions
     * and the chooseTab values.
     */
    public Fragment[] fragments;

    /**
     * Zero means no group was passed, and then initWidget skips setupPager.
     */
    public long gid;
    /**
     * A value of 0 selects the today tab and 1 selects the history tab; any other value leaves
     * both headers unselected.
     */
    public int chooseTab = 0;

    @Event({R.id.activity_back, R.id.layout_clock_today, R.id.layout_clock_history})
    private void onClick(View v) {
        int id = v.getId();
        if (id == R.id.activity_back) {
            finish();
            return;
        }
        if (id == R.id.layout_clock_today) {
            chooseTab = 0;
            updateTabs();
            return;
        }
        if (id == R.id.layout_clock_history) {
            chooseTab = 1;
            updateTabs();
            return;
        }
    }

    /**
     * 选中历史Tab
     */
    public void selectHistoryTab() {
        chooseTab = 1;
        updateTabs();
    }

    public final void setupPager() {
        // The fragments get tab arguments 1 and 2, one higher than their pager positions 0 and 1.
        fragments = new Fragment[] {
                new BibleStudyGroupBoardFragment(gid, 1), // 今日项目/打卡(tab=1)
                new BibleStudyGroupBoardFragment(gid, 2)  // 历史项目/打卡(tab=2)
        };
        // The adapter reads the fragments array, so the array must be assigned before the adapter
        // is set.
        pagerContainer.setAdapter(new BibleStudyGroupBoardActivity.PagerAdapter(getSupportFragmentManager()));
        pagerContainer.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                // A swipe updates chooseTab; updateTabs then asks for the page already showing, so
                // no further page change follows.
                chooseTab = position;
                updateTabs();
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });
        updateTabs();
    }

    public final void updateTabs() {
        layoutClockToday.setSelected(chooseTab == 0);
        layoutClockHistory.setSelected(chooseTab == 1);
        pagerContainer.setCurrentItem(chooseTab);
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        //学习小组参数
        try {
            // If the value is absent or is not a Long, the cast throws and gid falls back to 0,
            // which skips pager setup below.
            gid = (long) dataM.getData("gid");
        } catch (Exception e) {
            e.printStackTrace();
            gid = 0;
        }
        //初选tab
        try {
            chooseTab = (int) dataM.getData("chooseTab");
        } catch (Exception e) {
            e.printStackTrace();
            chooseTab = 0;
        }

        if (gid != 0) {
            setupPager();
        }
    }

    /**
     * 恢复参数并重建页面
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        gid = (long) savedInstanceState.getSerializable("gid");
        chooseTab = (int) savedInstanceState.getSerializable("chooseTab");

        //重建一个
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                dataM.putData("gid", gid);
                dataM.putData("chooseTab",  chooseTab);
                startActivityClass(BibleStudyGroupBoardActivity.class);
                finish();
            }
        }, 100);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // These are the keys that onRestoreInstanceState reads back.
        savedInstanceState.putSerializable("gid", gid);
        savedInstanceState.putSerializable("chooseTab", chooseTab);
    }

    /**
     * [页面管理]
     */
    public class PagerAdapter extends FragmentPagerAdapter {
        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        @Override
        public Fragment getItem(int i) {
            return fragments[i];
        }
    }
}
