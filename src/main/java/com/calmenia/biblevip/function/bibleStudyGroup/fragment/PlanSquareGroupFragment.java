/*
 * Hosts four child pages in a ViewPager under a row of four tab labels, and keeps the highlighted
 * label in step with the visible page whether the user taps a label or swipes. A tap sets
 * currentPosition and sortType, moves the pager, then refreshes the selected states. A swipe
 * reaches the same refresh through the page-change listener. The fragments array order must match
 * the TAB_ constants, since the adapter and the listener both work with plain page indexes.
 * sortType is kept so that openSortPlan can pass the sort mode of the last tapped label to the
 * sort-result screen.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.function.plan.activity.PlanSortAfterActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 计划广场 - 子 页面
 */
@ContentView(R.layout.fragment_plan_square)
public class PlanSquareGroupFragment extends BaseFragment {

    /**
     * Page indexes into the fragments array, not the on-screen label order: suggest is 0, sort 1,
     * hot 2, latest 3.
     */
    final int TAB_SUGGEST = 0;
    final int TAB_SORT = 1;
    final int TAB_HOT = 2;
    final int TAB_LATEST = 3;

    int currentPosition = TAB_SUGGEST;

    @ViewInject(R.id.recommend_group)
    TextView recommendGroupTV;

    @ViewInject(R.id.hot_group)
    TextView hotGroupTV;

    @ViewInject(R.id.latest_group)
    TextView latestGroupTV;

    @ViewInject(R.id.sort_plan)
    TextView sortPlanTV;

    @ViewInject(R.id.square_pager)
    ViewPager bibleSquareGroupPager;
    PlanLatestGroupFragment latestGroupFragment;
    PlanSuggestGroupFragment suggestFragment;
    PlanHotGroupFragment hotFragment;

    PlanSortGroupFragment sortPlanFragment;
    private Fragment[] fragments;

    /**
     * Sort mode forwarded by openSortPlan; it starts at 0 and changes only on label taps, not on
     * swipes.
     */
    int sortType=0;
    @Event(value = {
            R.id.sort_plan,
            R.id.hot_group,
            R.id.latest_group,
            R.id.recommend_group
    })
    private void onClick(View v){
        // Each case sets currentPosition itself before updateTabSelection, so the highlight does
        // not depend on the pager calling back onPageSelected.
        switch (v.getId()){
            case R.id.recommend_group:
                currentPosition = TAB_SUGGEST;
                sortType=0;
                bibleSquareGroupPager.setCurrentItem(TAB_SUGGEST);
                updateTabSelection();
                break;
            case R.id.hot_group:
                currentPosition = TAB_HOT;
                sortType=1;
                bibleSquareGroupPager.setCurrentItem(TAB_HOT);
                updateTabSelection();
                break;
            case R.id.latest_group:
                currentPosition = TAB_LATEST;
                sortType=2;
                bibleSquareGroupPager.setCurrentItem(TAB_LATEST);
                updateTabSelection();
                break;
            case R.id.sort_plan:
                currentPosition = TAB_SORT;
                sortType=2;
                bibleSquareGroupPager.setCurrentItem(TAB_SORT);
                updateTabSelection();
                break;
        }
    }

    //刷新Tab
    private void updateTabSelection() {
        // Exactly one label ends up selected, because currentPosition equals one of the four
        // constants; a position outside 0..3 would clear all four.
        recommendGroupTV.setSelected(currentPosition == TAB_SUGGEST);
        hotGroupTV.setSelected(currentPosition == TAB_HOT);
        latestGroupTV.setSelected(currentPosition == TAB_LATEST);
        sortPlanTV.setSelected(currentPosition == TAB_SORT);
    }


    @Override
    public void initWidget(View root) {
        super.initWidget(root);
        latestGroupFragment = new PlanLatestGroupFragment();
        suggestFragment = new PlanSuggestGroupFragment();
        hotFragment = new PlanHotGroupFragment();

        sortPlanFragment = new PlanSortGroupFragment();


        // This order fixes each child's page index and must stay aligned with TAB_SUGGEST,
        // TAB_SORT, TAB_HOT and TAB_LATEST.
        fragments=new Fragment[]{
                suggestFragment,
                sortPlanFragment,
                hotFragment,
                latestGroupFragment
        };

        // The child fragment manager makes these pages belong to this fragment rather than to the
        // host activity.
        pagerAdapter = new PagerAdapter(getChildFragmentManager());
        bibleSquareGroupPager.setAdapter(pagerAdapter);

        // Highlights the suggest label at start, since currentPosition begins at TAB_SUGGEST and
        // the pager opens on page 0.
        updateTabSelection();
        bibleSquareGroupPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {//页面滑动事件

            }
            @Override
            public void onPageSelected(int position) {//页面选择事件,
                // A swipe updates currentPosition but leaves sortType at the value of the last
                // tapped label.
                currentPosition = position;
                updateTabSelection();
            }
            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    PagerAdapter pagerAdapter;

    public void openSortPlan(String key,int start,int end){
        // Opens the sort-result screen for the given key and start/end range, adding the sort mode
        // from the last label tap.
        PlanSortAfterActivity.startByKey(getContext(),key,start,end,sortType);
    }
    public class PagerAdapter extends FragmentPagerAdapter {
        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public int getCount() {
            // The count is fixed at four, and getItem hands back the pre-built instances rather
            // than creating new ones.
            return fragments.length;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }
    }
}
