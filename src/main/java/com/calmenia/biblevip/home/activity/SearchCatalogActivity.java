/*
 * Lets the user pick books from the Old and New Testament catalogs, shown as two fragment pages,
 * and returns the chosen ids. The tabs and the pager stay in step: tapping a tab moves the pager,
 * and a page change updates the selected state of the tabs. toggleChoice adds or removes an id and
 * shows the confirm button only while the list is non-empty. Confirm returns the list under
 * "BIBLE_VIPSEARCH_CATALOG". Public getters expose the bible id, the read DAO and the live
 * chosen-id list.
 */
package com.calmenia.biblevip.home.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.home.fragment.SearchNewFragment;
import com.calmenia.biblevip.home.fragment.SearchOldFragment;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.dao.BibleReadDao;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@SuppressLint("NonConstantResourceId")
@ContentView(R.layout.activity_catalog_new)
public class SearchCatalogActivity extends BaseBibleActivity {
    @ViewInject(R.id.catalog_fragment)
    public ViewPager catalogPager;
    public SearchOldFragment oldFragment;
    public SearchNewFragment newFragment;
    public BibleReadDao readDao;
    public Fragment[] fragments;
    @ViewInject(R.id.old_t)
    public TextView oldTab;
    @ViewInject(R.id.new_t)
    public TextView newTab;
    public CatalogPagerAdapter pagerAdapter;
    @ViewInject(R.id.catalog_function)
    public View catalogFunction;
    public static String extraBibleIdKey = "extraBibleId";
    @ViewInject(R.id.record_container)
    public LinearLayout recordContainer;
    @ViewInject(R.id.confirm_choose)
    public TextView confirmChoose;
    public Gson gson;
    public String bibleId;
    /**
     * Kept in the order ids were first chosen; each id appears at most once because toggleChoice
     * removes an id that is already present.
     */
    public ArrayList<Integer> chosenIds = new ArrayList<>();

    /**
     * The result reaches the caller under request code 1011.
     */
    public static void launchForResult(Activity context, String id) {
        Intent intent = new Intent(context, SearchCatalogActivity.class);
        intent.putExtra(extraBibleIdKey, id);
        context.startActivityForResult(intent, 1011);
    }

    @Event(value = {R.id.activity_back, R.id.confirm_choose, R.id.old_t, R.id.new_t})
    private void onClick(View view) {
        // All four buttons, including back, pass through the double-click guard.
        if (Tools.isButtonDubleClick500())
            return;
        switch (view.getId()) {
            case R.id.activity_back://返回
                finish();
                break;
            case R.id.confirm_choose:
                Intent intent = new Intent();
                // Puts the live list into the result, in the order the ids were chosen.
                intent.putIntegerArrayListExtra("BIBLE_VIPSEARCH_CATALOG", chosenIds);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.old_t:
                catalogPager.setCurrentItem(0);
                break;
            case R.id.new_t:
                catalogPager.setCurrentItem(1);
                break;
        }
    }

    /**
     * Takes an Integer rather than an int, so remove(id) removes the matching value, not the
     * element at index id. With [5, 3], toggleChoice(3) leaves [5] instead of failing on index 3.
     */
    public void toggleChoice(Integer id) {
        if (chosenIds.contains(id)) {
            chosenIds.remove(id);
        } else {
            chosenIds.add(id);
        }

        if (!chosenIds.isEmpty()) {
            confirmChoose.setVisibility(View.VISIBLE);
        } else {
            confirmChoose.setVisibility(View.GONE);
        }
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        gson = new Gson();
        readDao = new BibleReadDao();
        bibleId = getIntent().getStringExtra(extraBibleIdKey);
        // The record container and the catalog function bar are hidden on this search screen.
        recordContainer.setVisibility(View.GONE);
        catalogFunction.setVisibility(View.GONE);
        oldFragment = new SearchOldFragment();
        newFragment = new SearchNewFragment();
        // Array order fixes the page indices (0 for Old, 1 for New), matching the tab clicks and
        // onPageSelected.
        fragments = new Fragment[]{oldFragment, newFragment};
        pagerAdapter = new CatalogPagerAdapter(getSupportFragmentManager());
        catalogPager.setAdapter(pagerAdapter);
        // Only the old tab is marked at start because the pager begins on page 0; later changes
        // come from onPageSelected.
        oldTab.setSelected(true);
        catalogPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            @Override
            public void onPageSelected(int position) {
                oldTab.setSelected(position == 0);
                newTab.setSelected(position == 1);
            }
            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Serves the fragments created in initWidget; getItem returns those same instances rather than
     * creating new ones.
     */
    public class CatalogPagerAdapter extends FragmentPagerAdapter {

        public CatalogPagerAdapter(FragmentManager fm) {
            super(fm);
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

    public String getBibleId() {
        return bibleId;
    }

    public BibleReadDao getReadDao() {
        return readDao;
    }

    public ArrayList<Integer> getChosenIds() {
        return chosenIds;
    }
}
