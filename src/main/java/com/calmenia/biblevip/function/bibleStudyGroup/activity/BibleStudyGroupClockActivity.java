/*
 * Shows a two-page pager of check-in fragments for one tid, with a today page and a history page
 * under two header tabs whose labels come from string resources. chooseTab is the selected index
 * shared by header clicks and pager swipes; each sets it and then calls updateTabs, which updates
 * both headers and the pager. initWidget reads tid and the first tab from dataM and builds the
 * pager only when tid is non-empty. A state restore saves the values into dataM, relaunches the
 * activity and finishes the current instance.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.fragment.BibleStudyGroupClockFragment;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_bible_study_board)
public class BibleStudyGroupClockActivity extends BaseBibleActivity {
    @ViewInject(R.id.group_text)
    public TextView groupText;
    @ViewInject(R.id.ground_text)
    public TextView groundText;
    @ViewInject(R.id.layout_clock_today)
    public FrameLayout layoutClockToday;
    @ViewInject(R.id.layout_clock_history)
    public FrameLayout layoutClockHistory;
    @ViewInject(R.id.pager_container)
    public ViewPager pagerContainer;
    public Fragment[] fragments;


    /**
     * A value of 0 selects the first page and 1 selects the second; the same index drives both
     * headers and the pager.
     */
    public int chooseTab = 0;
    /**
     * A null or empty tid means initWidget builds no pager.
     */
    public String tid;
    public Gson gson;

    @Event({R.id.activity_back, R.id.layout_clock_history, R.id.layout_clock_today})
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

    public final void setupPager() {
        // Here each fragment's second argument equals its pager position, 0 and 1, while the board
        // activity passes 1 and 2.
        fragments = new Fragment[] {
                new BibleStudyGroupClockFragment(tid, 0), // 今日
                new BibleStudyGroupClockFragment(tid, 1)  // 历史
        };
        // The adapter reads the fragments array, so the array must exist before the adapter is
        // attached.
        pagerContainer.setAdapter(new BibleStudyGroupClockActivity.PagerAdapter(getSupportFragmentManager()));
        pagerContainer.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                // updateTabs then requests the page that is already shown, so the swipe does not
                // start another page change.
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

        //文本
        groupText.setText(R.string.already_card);
        groundText.setText(R.string.not_punched);
        gson = new Gson();
        //intent参数初始化
        try {
            // A missing value or a failed cast leaves tid null, so the non-empty check below skips
            // setupPager.
            tid = (String) dataM.getData("tid");
        } catch (Exception e) {
            e.printStackTrace();
            tid = null;
        }
        try {
            // When this fails, the pager opens on the first page.
            chooseTab = (int) dataM.getData("chooseTab");
        } catch (Exception e) {
            e.printStackTrace();
            chooseTab = 0;
        }
        if (!TextUtils.isEmpty(tid)) {
            setupPager();
        }
    }

    /**
     * 恢复参数并重建页面
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // tid was stored with putSerializable, and getString returns it because the stored object
        // is a String.
        tid = savedInstanceState.getString("tid");
        chooseTab = (int) savedInstanceState.getSerializable("chooseTab");

        //重建一个
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                dataM.putData("tid", tid);
                dataM.putData("chooseTab",  chooseTab);
                startActivityClass(BibleStudyGroupClockActivity.class);
                finish();
            }
        }, 100);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putSerializable("tid", tid);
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
