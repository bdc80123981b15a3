/*
 * Hosts the plan screens as a two-page ViewPager: page 0 shows joined plans through
 * PlanCenterFragment and page 1 shows the plan square through PlanSquareFragment. tabIndex is the
 * shared state: tab clicks, selectCenterTab and page swipes all write it and then call
 * updateTabViews, which marks the selected tab and shows the sort button only on page 1.
 * initWidget builds the fragments, the sort dialog and the adapter in that order, then fetches the
 * user's collected plan ids and opens any plan passed in the intent. Every activity result is
 * forwarded to the center fragment.
 */
package com.calmenia.biblevip.function.plan.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.function.plan.dialog.PlanSortDialog;
import com.calmenia.biblevip.function.plan.fragment.PlanCenterFragment;
import com.calmenia.biblevip.function.plan.fragment.PlanSquareFragment;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.resp.PlanCollectResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.util.HashSet;
import java.util.Set;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 这里是计划中心，用于显示计划广场以及已经加入的计划
 */
@ContentView(R.layout.activity_plan_center)
@SuppressLint("NonConstantResourceId")
public class PlanCenterActivity extends BaseBibleActivity {

    @ViewInject(R.id.center_text)
    public FrameLayout centerTab;

    @ViewInject(R.id.ground_text)
    public FrameLayout groundTab;

    @ViewInject(R.id.pager_container)
    public ViewPager viewPager;

    @ViewInject(R.id.screen_plan)
    public TextView screenPlanButton;

    /**
     * Holds the two page fragments in page order; the adapter takes its count and pages from this
     * array, so it must be filled before the adapter is set.
     */
    public Fragment[] fragments;

    public PlanCenterFragment centerFragment;

    public PlanSquareFragment squareFragment;


    /**
     * Selected page, 0 for joined plans and 1 for the square; it starts at 0 to match the pager's
     * first page.
     */
    public int tabIndex = 0;

    /**
     * Plan id from the launching intent, or null when launched through launch.
     */
    public String planId;

    @Event({R.id.activity_back, R.id.center_text, R.id.ground_text, R.id.screen_plan})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.center_text:
                tabIndex = 0;
                // setCurrentItem fires onPageSelected only when the page really changes, so
                // updateTabViews is also called directly to refresh the tabs when this page is
                // already shown.
                viewPager.setCurrentItem(tabIndex);
                updateTabViews();
                break;
            case R.id.ground_text:
                tabIndex = 1;
                viewPager.setCurrentItem(tabIndex);
                updateTabViews();
                break;
            case R.id.screen_plan:
                // sortDialog is created in initWidget, so this click relies on initWidget having
                // run.
                sortDialog.show();
                break;

        }
    }

    /**
     * 用于选择计划的排序方式
     */
    public PlanSortDialog sortDialog;

    /**
     * 初始化排序框
     */
    public final void initSortDialog() {
        sortDialog = new PlanSortDialog(this, new PlanSortDialog.PlanSortClickListener() {
            @Override
            public void onSortConfirm(String tag, int days, int belong) {
                // Sorting applies only to the square page; the chosen tag is also logged as event
                // data.
                squareFragment.openSortPlan(tag, days, belong);

                FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
                firebaseUtils.getBundle().putString("data", tag);
                firebaseUtils.doLogEvent("event_plan_square_search");

            }
        });
    }

    /**
     * 选中中间标签
     */
    public void selectCenterTab() {
        tabIndex = 0;
        viewPager.setCurrentItem(tabIndex);
        updateTabViews();
    }

    /**
     * 更新标签选中状态
     */
    public final void updateTabViews() {
        centerTab.setSelected(tabIndex == 0);
        groundTab.setSelected(tabIndex==1);
        if (tabIndex == 1) {
            screenPlanButton.setVisibility(View.VISIBLE);
        } else {
            screenPlanButton.setVisibility(View.GONE);
        }
    }

    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, PlanCenterActivity.class);
        // Both launchers use the same request code, so the caller receives the result set by
        // finishWithResult under it.
        activity.startActivityForResult(intent, 1030);
    }

    public static void launchWithPlan(Activity activity, String planId) {
        Intent intent = new Intent(activity, PlanCenterActivity.class);
        intent.putExtra("planId", planId);
        activity.startActivityForResult(intent, 1030);
    }

    public void finishWithResult() {
        setResult(2022);
        finish();

    }

    /**
     * 获取已收藏的id列表
     */
    public void loadCollectedPlans() {
        // Runs with the stored user id and token; initWidget calls it only when a user id is
        // stored.
        UserHttpHelper.getInstace(this).getPlanCollectId(PersonPre.getUserID(), PersonPre.getUserToken(), new BaseHttpCallBack<PlanCollectResponse>(PlanCollectResponse.class, this) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object o, PlanCollectResponse planCollectResponse) {
                if (planCollectResponse.getData() != null) {
                    // A set drops duplicate ids; when data is null the stored list is left as it
                    // was.
                    Set<String> set = new HashSet<>();
                    for (int i = 0; i < planCollectResponse.getData().size(); i++) {
                        set.add(planCollectResponse.getData().get(i).getPlanid());
                    }
                    PersonPre.savePlanCollectList(set);
                }
            }
        });
    }

    @Override
    public void initWidget(@Nullable Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);

        planId = getIntent().getStringExtra("planId");

        fragmentManager = getSupportFragmentManager();

        // After recreation the fragment manager keeps the pager's fragments, and reusing them
        // keeps centerFragment and squareFragment pointing at the attached instances instead of
        // new ones that the pager would never show.
        Fragment restoredCenter = findPagerFragment(0);
        Fragment restoredSquare = findPagerFragment(1);
        centerFragment = restoredCenter instanceof PlanCenterFragment ? (PlanCenterFragment) restoredCenter : new PlanCenterFragment();
        squareFragment = restoredSquare instanceof PlanSquareFragment ? (PlanSquareFragment) restoredSquare : new PlanSquareFragment();

        fragments = new Fragment[]{centerFragment, squareFragment};

        // The tabs are drawn for tabIndex before the pager is filled, so the sort button starts
        // hidden.
        updateTabViews();

        initSortDialog();

        pagerAdapter = new PagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                tabIndex = position;
                updateTabViews();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });


        if (!TextUtils.isEmpty(PersonPre.getUserID())) {
            loadCollectedPlans();
        }
        if (!TextUtils.isEmpty(planId)) {
            centerFragment.openPlanById(planId);
        }
    }

    public FragmentManager fragmentManager;
    public PagerAdapter pagerAdapter;

    /**
     * Returns the page fragment that the fragment manager kept for this pager, or null.
     */
    private Fragment findPagerFragment(int position) {
        // FragmentPagerAdapter tags each page as "android:switcher:" plus the pager id and the
        // position, so this finds the page kept by an earlier instance; it needs viewPager to be
        // injected already.
        return getSupportFragmentManager().findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + position);
    }

    public class PagerAdapter extends FragmentPagerAdapter {

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        @Override
        public Fragment getItem(int position) {
            // The pager asks for only those pages that the fragment manager has not kept, so this
            // returns the instance chosen in initWidget.
            return fragments[position];
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, whatever its request code, goes to the center fragment after the base
        // handling.
        centerFragment.handleActivityResult(requestCode, resultCode, data);
    }

}
