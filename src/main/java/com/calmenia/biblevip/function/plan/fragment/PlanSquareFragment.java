/*
 * Hosts the plan-square screen: four tab labels sit over a ViewPager whose pages, in order, are
 * the suggested, sort, hot and latest plan lists. A tab click and a page swipe both end up setting
 * currentPage and listStyle and calling refreshTabState. refreshTabState highlights the matching
 * tab and logs an analytics event. listStyle is kept in step with the page so that openSortPlan
 * can pass it on when a sorted plan list is opened.
 */
package com.calmenia.biblevip.function.plan.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.function.plan.activity.PlanSortAfterActivity;
import com.calmenia.biblevip.utils.FirebaseUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_plan_square)
public class PlanSquareFragment extends BaseFragment {
    @ViewInject(R.id.recommend_group)
    public TextView recommend;
    @ViewInject(R.id.hot_group)
    public TextView hot;
    @ViewInject(R.id.latest_group)
    public TextView latest;
    @ViewInject(R.id.sort_plan)
    public TextView sort;
    @ViewInject(R.id.square_pager)
    public ViewPager squarePager;
    /**
     * Page order is fixed by initWidget: index 0 suggest, 1 sort, 2 hot, 3 latest, and the tab
     * indices in onClick and refreshTabState assume this order.
     */
    public Fragment[] fragments;
    public int currentPage = 0;
    public PagerAdapter pagerAdapter;
    public PlanSortFragment sortFragment;
    public PlanLatestFragment latestFragment;
    public PlanHotFragment hotFragment;
    public PlanSuggestFragment suggestFragment;
    /**
     * Display style handed to PlanSortAfterActivity; it follows the page as 0→0, 1→2, 2→1, 3→2.
     */
    public int listStyle = 0;

    public void openSortPlan(String SortName, int sort,int lan){
        PlanSortAfterActivity.startByKey(getContext(),SortName,sort,lan,listStyle);
    }

    @Event({R.id.sort_plan, R.id.hot_group, R.id.latest_group, R.id.recommend_group})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.sort_plan:
                // Moves the pager first, then refreshes the tabs from the same currentPage, so the
                // highlight does not wait for the pager callback.
                currentPage = 1;
                listStyle = 2;
                squarePager.setCurrentItem(currentPage);
                refreshTabState();
                break;
            case R.id.hot_group:
                currentPage = 2;
                listStyle = 1;
                squarePager.setCurrentItem(currentPage);
                refreshTabState();
                break;
            case R.id.latest_group:
                currentPage = 3;
                listStyle = 2;
                squarePager.setCurrentItem(currentPage);
                refreshTabState();
                break;
            case R.id.recommend_group:
                currentPage = 0;
                listStyle = 0;
                squarePager.setCurrentItem(currentPage);
                refreshTabState();
                break;
            default:
                break;
        }
    }

    public final void refreshTabState() {
        recommend.setSelected(currentPage == 0);
        hot.setSelected(currentPage == 2);
        latest.setSelected(currentPage == 3);
        sort.setSelected(currentPage == 1);
        // The logged style is the page index plus one, so the hot tab (page 2) is sent as "3" and
        // the suggest tab as "1".
        int style = currentPage+1;
        FirebaseUtils optBundle = new FirebaseUtils(getContext());
        optBundle.getBundle().putString("style",style+"");
        optBundle.doLogEvent("page_plan_square");
    }

    @Override
    public void initWidget(View parent) {
        super.initWidget(parent);
        latestFragment = new PlanLatestFragment();
        suggestFragment = new PlanSuggestFragment();
        hotFragment = new PlanHotFragment();
        sortFragment = new PlanSortFragment();
        // The fragments are built once here, and the adapter below returns these same instances,
        // so they must exist before setAdapter is called.
        fragments = new Fragment[]{suggestFragment,sortFragment, hotFragment, latestFragment};
        pagerAdapter = new PagerAdapter(getChildFragmentManager());
        squarePager.setAdapter(pagerAdapter);
        // Highlights the suggest tab and logs the first event, because currentPage starts at 0 and
        // no page-selected callback fires for the initial page.
        refreshTabState();
        squarePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps state correct after swipes as well; for example, swiping to page 3 gives
                // listStyle 2 and logs style "4".
                currentPage = position;
                listStyle = new int[]{0, 2, 1, 2}[position];
                refreshTabState();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public class PagerAdapter extends FragmentPagerAdapter {
        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Page count comes straight from the fragments array, which has four entries.
            return fragments.length;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }
    }
}
