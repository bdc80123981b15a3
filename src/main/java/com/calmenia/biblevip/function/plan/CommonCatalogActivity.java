/*
 * Lets the user pick a book and chapter from two pages, Old and New Testament, shown in a
 * ViewPager whose tabs follow the current page. The two page fragments are made once in initWidget
 * and handed out by CatalogPagerAdapter, while readDao and extraVerse are held here behind public
 * getters. The result reaches the caller in one of two ways: returnSelection sets RESULT_OK and
 * finishes, or onActivityResult forwards the verse picker's result unchanged.
 */
package com.calmenia.biblevip.function.plan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.dao.BibleReadDao;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Book and chapter picker of the plan creator: Old Testament and New Testament pages. The pick
 * goes back as "BIBLE_VIPBOOK_RESULT" / "BIBLE_VIPCHAPTER_RESULT" (a book tap alone opens its chapters);
 * with extraVerse a chapter opens CommonChoiceActivity, whose verses ("BIBLE_VIPNOTE_VERSE") are
 * passed back with them.
 */
@SuppressLint("NonConstantResourceId")
@ContentView(R.layout.activity_catalog_new)
public class CommonCatalogActivity extends BaseBibleActivity {
    @ViewInject(R.id.catalog_fragment)
    public ViewPager catalogPager;
    @ViewInject(R.id.old_t)
    public TextView oldTab;
    @ViewInject(R.id.new_t)
    public TextView newTab;
    @ViewInject(R.id.catalog_function)
    public View catalogFunction;
    @ViewInject(R.id.record_container)
    public LinearLayout recordContainer;
    @ViewInject(R.id.confirm_choose)
    public TextView confirmChoose;
    /**
     * Index 0 is the Old Testament page and index 1 the New Testament page; onClick and the page
     * listener both rely on that order.
     */
    public Fragment[] fragments;
    public BibleReadDao readDao;
    public static String extraVerseKey = "extraVerse";
    public boolean extraVerse;

    /**
     * Request code 1034.
     */
    public static void startCatalog(Activity activity, boolean extraVerse) {
        Intent intent = new Intent(activity, CommonCatalogActivity.class);
        intent.putExtra(extraVerseKey, extraVerse);
        activity.startActivityForResult(intent, 1034);
    }

    @Event(value = {R.id.activity_back, R.id.old_t, R.id.new_t})
    private void onClick(View view) {
        // Taps that Tools.isButtonDubleClick500 reports are dropped, so a quick second tap does
        // not act twice.
        if (Tools.isButtonDubleClick500())
            return;
        switch (view.getId()) {
            case R.id.activity_back:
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

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        readDao = new BibleReadDao();
        // A missing extra reads as false, so the plain book-and-chapter pick is the default.
        extraVerse = getIntent().getBooleanExtra(extraVerseKey, false);
        // The shared catalog layout also carries record, function and confirm areas that this
        // picker does not use.
        recordContainer.setVisibility(View.GONE);
        catalogFunction.setVisibility(View.GONE);
        confirmChoose.setVisibility(View.GONE);
        fragments = new Fragment[]{new CommonOldFragment(), new CommonNewFragment()};
        catalogPager.setAdapter(new CatalogPagerAdapter(getSupportFragmentManager()));
        // Set here because the page listener only fires on later page changes, not for the
        // starting page 0.
        oldTab.setSelected(true);
        catalogPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                oldTab.setSelected(position == 0);
                newTab.setSelected(position == 1);
            }
        });
    }

    public BibleReadDao getReadDao() {
        return readDao;
    }

    public boolean isExtraVerse() {
        return extraVerse;
    }

    /**
     * Only a chapter of 1 or more ends the picker: (3, 5) returns book 3 and chapter 5 with
     * RESULT_OK, while (3, -1) or (3, 0) returns at once and the screen stays open.
     */
    public void returnSelection(int book, int chapter) {
        // A book tap (chapter -1, with the book's list position) only opens its chapter grid.
        if (chapter < 1) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("BIBLE_VIPBOOK_RESULT", book);
        intent.putExtra("BIBLE_VIPCHAPTER_RESULT", chapter);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Any other request, a cancelled pick or an empty Intent leaves the catalog open for
        // another choice.
        super.onActivityResult(requestCode, resultCode, data);
        // The verse picker's book, chapter and verses are the catalog's own result.
        if (requestCode == 1018 && resultCode == RESULT_OK && data != null) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * Returns the fragment instances built in initWidget rather than new ones, so each position
     * always maps to the same object; the page count is the array length, two.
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
}
