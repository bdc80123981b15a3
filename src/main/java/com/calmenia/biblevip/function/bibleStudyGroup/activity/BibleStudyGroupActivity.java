/*
 * Shows two pages, a group page and a square page, in a ViewPager. Two tab views sit above the
 * pages, along with a location selector that is visible only on the square page. The field
 * pageIndex is the shared state: tapping a tab sets it and moves the pager, swiping updates it
 * through the page-change listener, and updateTabs redraws the tabs from it. The selector opens a
 * dialog. Picking a location goes through CountryCityActivity with request code 2032, and the
 * result is read back from the shared dataM store. Confirming passes the stored region to
 * BibleStudyGroupSelectActivity and logs a Firebase event.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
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
import com.calmenia.biblevip.function.bibleStudyGroup.dialog.GroupSelectDialog;
import com.calmenia.biblevip.function.bibleStudyGroup.fragment.BibleStudyGroupFragment;
import com.calmenia.biblevip.function.bibleStudyGroup.fragment.BibleStudyGroupSquareFragment;
import com.calmenia.biblevip.utils.FirebaseUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 读经小组
 */
@ContentView(R.layout.activity_bible_study_group)
@SuppressLint("NonConstantResourceId")
public class BibleStudyGroupActivity extends BaseBibleActivity {

    @ViewInject(R.id.pager_container)
    public ViewPager pagerContainer;
    @ViewInject(R.id.group_choose)
    public FrameLayout groupChooseView;
    @ViewInject(R.id.ground_choose)
    public FrameLayout groundChooseView;
    @ViewInject(R.id.select)
    public TextView selectLocationView;
    /**
     * Read from the launching Intent's "planId" extra; it is null when the caller sets none.
     */
    public String planId;
    /**
     * Page order is fixed: index 0 is the group page and index 1 is the square page, which matches
     * the index checks in updateTabs and onClick.
     */
    public Fragment[] fragments;
    public PagerAdapter pagerAdapter;
    public FragmentManager fragmentManager;
    public BibleStudyGroupFragment groupFragment;
    public BibleStudyGroupSquareFragment squareFragment;
    /**
     * Current page, 0 or 1. It decides which tab is highlighted and whether the location selector
     * shows.
     */
    public int pageIndex = 0;
    /**
     * This view belongs to the dialog. It is kept here so onActivityResult can write the chosen
     * region into it.
     */
    public TextView locationText;
    public GroupSelectDialog groupSelectDialog;
    /**
     * Region last returned by CountryCityActivity. It is null until the first successful pick and
     * is passed unchanged when the user confirms.
     */
    public String country, province, city;

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        planId = getIntent().getStringExtra("planId");
        fragmentManager = getSupportFragmentManager();
        groupFragment = new BibleStudyGroupFragment();
        squareFragment = new BibleStudyGroupSquareFragment();
        fragments = new Fragment[]{groupFragment, squareFragment};
        // Draws the tabs for the starting pageIndex 0, so the location selector starts hidden
        // before any swipe.
        updateTabs();
        // The dialog must exist before the first tap on the selector, and before onActivityResult
        // uses locationText.
        initGroupSelectDialog();
        pagerAdapter = new PagerAdapter(getSupportFragmentManager());
        pagerContainer.setAdapter(pagerAdapter);
        pagerContainer.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps pageIndex in step with swipes, so the tab highlight and selector follow
                // the visible page.
                pageIndex = position;
                updateTabs();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Event(value = {R.id.group_text, R.id.ground_text, R.id.select, R.id.activity_back})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.ground_text:
                // pageIndex is set and updateTabs is called directly, so the tabs stay correct
                // even when the pager is already on that page and reports no page change.
                pageIndex = 1;
                pagerContainer.setCurrentItem(pageIndex);
                updateTabs();
                break;
            case R.id.group_text:
                pageIndex = 0;
                pagerContainer.setCurrentItem(pageIndex);
                updateTabs();
                break;
            case R.id.select:
                groupSelectDialog.show();
                break;
        }
    }

    public final void initGroupSelectDialog() {
        groupSelectDialog = new GroupSelectDialog(BibleStudyGroupActivity.this, new GroupSelectDialog.GroupSelectClickListener() {
            @Override
            public void onLocationClick(String locationText) {
                // Prepares the shared store for CountryCityActivity: the current label goes in as
                // "chosen", the flag as "0", and the region keys are blanked so old values are not
                // read back on return.
                dataM.putData("chosen", locationText);
                dataM.putData("flag", "0");
                dataM.putData("country", "");
                dataM.putData("province", "");
                dataM.putData("city", "");
                Intent intent = new Intent(mContext, CountryCityActivity.class);
                startActivityForResult(intent, 2032);
            }

            @Override
            public void onConfirm(String text) {
                // Writes the remembered region back to the store before searching. These values
                // are null if no location has been picked yet.
                dataM.putData("country", country);
                dataM.putData("province", province);
                dataM.putData("city", city);
                BibleStudyGroupSelectActivity.launch(BibleStudyGroupActivity.this, text, 0, 0, 0, country, province, city);
                FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
                Bundle bundle = firebaseUtils.getBundle();
                // The search text goes into the helper's bundle under "data" before the event is
                // logged.
                bundle.putString("data", text);
                firebaseUtils.doLogEvent("event_study_group_square_search");
            }
        });
        // The dialog's location view is kept so picked regions can be shown in it later.
        locationText = groupSelectDialog.getLocationView();
    }

    public final void updateTabs() {
        // Only one tab is selected for index 0 or 1. The selector is shown only for the square
        // page.
        groupChooseView.setSelected(pageIndex == 0);
        groundChooseView.setSelected(pageIndex == 1);
        if (pageIndex == 1) {
            selectLocationView.setVisibility(View.VISIBLE);
        } else {
            selectLocationView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handles only successful returns from request 2032. The region comes from the store that
        // CountryCityActivity filled, not from the returned Intent.
        if (requestCode == 2032 && resultCode == RESULT_OK) {
            country = (String) dataM.getData("country");
            province = (String) dataM.getData("province");
            city = (String) dataM.getData("city");
            Log.d("Coutry", country + province + city);
            // Builds "country-province-city" and skips empty parts. For example, country A with an
            // empty province and city C gives "A-C".
            locationText.setText(country);
            if (!TextUtils.isEmpty(province)) {
                locationText.append("-" + province);
            }
            if (!TextUtils.isEmpty(city)) {
                locationText.append("-" + city);
            }
        }
    }

    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, BibleStudyGroupActivity.class);
        // Request code 1030 lets the calling activity receive this screen's result.
        activity.startActivityForResult(intent, 1030);
    }

    public void finishWithResult() {
        // 2022 is a custom result code, not RESULT_OK, so the caller has to check for this exact
        // value.
        this.setResult(2022);
        this.finish();
    }

    /**
     * Serves pages straight from the fragments array, so getCount is 2 and each position maps to
     * that array's order.
     */
    public class PagerAdapter extends FragmentPagerAdapter {
        public PagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }
    }
}
