/*
 * Builds the share screen's card picker: a horizontal row of style icons above a ViewPager of
 * card-style pages, kept in step in both directions. initWidget asks the host HomeShareActivity
 * which case applies. It then fills the fragments array with eight pages when a daily verse
 * exists, one contrast page when only a contrast list exists, or six pages otherwise. The QR and
 * date toggles write their state into the activity, then call the page at the current index and
 * its direct neighbours to redraw. getShareBitmap asks the page at the current index for its
 * image. The pager adapter writes restored page instances back into the array and fields, so these
 * calls reach the pages being shown.
 */
package com.calmenia.biblevip.home.share;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildClickListener;
import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.home.activity.HomeShareActivity;
import com.calmenia.biblevip.utils.NumSetUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * The xUtils layout named here supplies the views that the ViewInject fields below are bound to.
 */
@ContentView(R.layout.fragment_share_card)
public class ShareCardFragment extends BaseFragment {
    @ViewInject(R.id.style_list)
    public RecyclerView styleList;
    @ViewInject(R.id.card_pager)
    public ViewPager viewPager;
    /**
     * Its selected state mirrors the activity's QR flag: it starts selected, and onClick flips
     * both together.
     */
    @ViewInject(R.id.code_show_select)
    public ImageView codeShowSelect;
    /**
     * Same pattern as the QR toggle, but it drives the activity's allowSave flag; the page
     * listener hides it on pages that have no date.
     */
    @ViewInject(R.id.time_show_select)
    public ImageView timeShowSelect;


    /**
     * One instance per card style, all created by initFragments; only those placed in fragments
     * become pages, and bindRestoredPage swaps in the instance the pager restores so calls made
     * through these fields reach the visible page.
     */
    public ShareStyleOneFragment styleOneFragment;
    public ShareStyleTwoFragment styleTwoFragment;
    public ShareStyleThreeFragment styleThreeFragment;
    public ShareStyleLoginFragment styleLoginFragment;
    public ShareStyleSixFragment styleSixFragment;
    public ShareStyleSevenFragment styleSevenFragment;
    public ShareStyleEightFragment styleEightFragment;
    public ShareStyleZeroFragment styleZeroFragment;
    public ShareStyleContrastFragment styleContrastFragment;

    /**
     * Pages in pager order; its length is the page count, and its indices are the ones onClick and
     * getShareBitmap switch on.
     */
    public Fragment[] fragments;
    public ShareTypeAdapter typeAdapter;
    public SharePagerAdapter pagerAdapter;
    /**
     * Set in initWidget; the source of the daily verse, the contrast list, and the QR and save
     * flags shared with the pages.
     */
    public HomeShareActivity shareActivity;

    /**
     * Every later step reads shareActivity, so the host cast has to come first.
     */
    @Override
    public void initWidget(View root) {
        super.initWidget(root);
        // The host must be a HomeShareActivity or this cast throws ClassCastException.
        shareActivity = (HomeShareActivity) getHostActivity();
        styleList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        typeAdapter = new ShareTypeAdapter(styleList);
        styleList.setAdapter(typeAdapter);

        // Copied into an ArrayList because Arrays.asList is fixed-size, and the removals below
        // would throw UnsupportedOperationException on it.
        ArrayList<Integer> list = new ArrayList<>(Arrays.asList(NumSetUtils.shareDatas()));
        if (shareActivity.getDailyVerse() == null) {  //不包含第一个功能和最后一个功能
            // After the first removal the list is one shorter, so size() - 1 still hits the
            // original last entry; with eight icons, original entries 1 to 6 remain, six in all.
            // Fewer than two entries would make the second removal throw.
            list.remove(0);
            list.remove(list.size() - 1);
        }
        // Both toggles start selected; onClick treats the selected state as the current value and
        // flips it.
        codeShowSelect.setSelected(true);
        timeShowSelect.setSelected(true);
        typeAdapter.setData(list);

        // Must run before the arrays below are built, or they would hold nulls.
        initFragments();
        // The daily verse is tested first, so it decides the page set even when a contrast list is
        // also present.
        if (shareActivity.getDailyVerse() != null) {
            fragments = new Fragment[]{styleZeroFragment, styleOneFragment,
                    styleTwoFragment, styleThreeFragment, styleLoginFragment, styleSixFragment,
                    styleSevenFragment, styleEightFragment};
            // The daily-verse set opens on the zero page, which has no date; the page listener
            // shows the toggle only when the user moves to pages 1 to 3.
            timeShowSelect.setVisibility(View.GONE);
        } else if (shareActivity.getContrastList() != null) {
            fragments = new Fragment[]{styleContrastFragment};
            // With only one page, the icon row is hidden and the pager has nothing to switch to.
            styleList.setVisibility(View.GONE);
        } else {
            fragments = new Fragment[]{styleOneFragment,
                    styleTwoFragment, styleThreeFragment, styleLoginFragment,
                    styleSixFragment, styleSevenFragment};
        }

        // The child fragment manager keeps the pages nested in this fragment's lifecycle.
        pagerAdapter = new SharePagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        typeAdapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
            @Override
            public void onItemChildClick(ViewGroup parent, View childView, int position) {
                // The icon position is used directly as the page index, so the icon list order
                // must match the fragments array.
                viewPager.setCurrentItem(position);
            }
        });


        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                // Moves the highlight to the new page's icon and scrolls the row so that icon
                // stays in view.
                typeAdapter.setSelectedPosition(arg0);
                styleList.scrollToPosition(arg0);

                // Pages showing a date are 0 to 2 without a daily verse and 1 to 3 with one, since
                // the zero page shifts the others up by one. For example, index 3 is the login
                // style without a daily verse (hidden) and the three style with one (shown).
                if (shareActivity.getDailyVerse() == null) {
                    if (arg0 < 3) {
                        timeShowSelect.setVisibility(View.VISIBLE);
                    } else {
                        timeShowSelect.setVisibility(View.GONE);
                    }
                } else {
                    if (arg0 > 0 && arg0 < 4) {
                        timeShowSelect.setVisibility(View.VISIBLE);
                    } else {
                        timeShowSelect.setVisibility(View.GONE);
                    }
                }


            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    /**
     * Creates a fresh instance of all nine styles, including ones the current case does not use;
     * the pager may later replace some of them through bindRestoredPage.
     */
    public final void initFragments() {
        styleZeroFragment = new ShareStyleZeroFragment();
        styleOneFragment = new ShareStyleOneFragment();
        styleTwoFragment = new ShareStyleTwoFragment();
        styleThreeFragment = new ShareStyleThreeFragment();
        styleLoginFragment = new ShareStyleLoginFragment();
        styleSixFragment = new ShareStyleSixFragment();
        styleSevenFragment = new ShareStyleSevenFragment();
        styleEightFragment = new ShareStyleEightFragment();
        styleContrastFragment = new ShareStyleContrastFragment();
    }

    /**
     * Icon row adapter: each item is a drawable resource id, and the item at selectedPosition is
     * drawn in its selected state.
     */
    public class ShareTypeAdapter extends BGARecyclerViewAdapter<Integer> {
        public int selectedPosition = 0;

        public ShareTypeAdapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.item_share_function);
        }

        @Override
        public void setItemChildListener(BGAViewHolderHelper helper, int viewType) {
            // Only the icon image reports clicks, and each click reaches the listener set in
            // initWidget with the item's position.
            helper.setItemChildClickListener(R.id.share_type_img);
        }

        @Override
        public void fillData(BGAViewHolderHelper helper, int position, Integer data) {
            ImageView imageView = helper.getImageView(R.id.share_type_img);
            imageView.setImageResource(data);
            if (position == selectedPosition) {
                imageView.setSelected(true);
            } else {
                imageView.setSelected(false);
            }
        }

        /**
         * Rebinds every item rather than just two, so the old highlight is cleared as the new one
         * is set.
         */
        public void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
            notifyDataSetChanged();
        }
    }


    /**
     * Serves pages straight from the fragments array, so the array must be filled before the
     * adapter is attached.
     */
    public class SharePagerAdapter extends FragmentStatePagerAdapter {

        public SharePagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After a state restore, the base adapter can return an instance the FragmentManager
            // recreated instead of the one getItem gives. When that happens, the restored instance
            // replaces the old one in both the array and its style field, so later refresh and
            // capture calls act on the page actually shown.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            if (fragments[position] != fragment) {
                bindRestoredPage(fragments[position], fragment);
                fragments[position] = fragment;
            }
            return fragment;
        }
    }

    /**
     * Finds the field by identity with the replaced instance and points it at the restored one.
     * The cast assumes the restored page has the same class as the one it replaces, and an
     * instance held by no field is left alone.
     */
    private void bindRestoredPage(Fragment old, Fragment restored) {
        if (old == styleZeroFragment) styleZeroFragment = (ShareStyleZeroFragment) restored;
        else if (old == styleOneFragment) styleOneFragment = (ShareStyleOneFragment) restored;
        else if (old == styleTwoFragment) styleTwoFragment = (ShareStyleTwoFragment) restored;
        else if (old == styleThreeFragment) styleThreeFragment = (ShareStyleThreeFragment) restored;
        else if (old == styleLoginFragment) styleLoginFragment = (ShareStyleLoginFragment) restored;
        else if (old == styleSixFragment) styleSixFragment = (ShareStyleSixFragment) restored;
        else if (old == styleSevenFragment) styleSevenFragment = (ShareStyleSevenFragment) restored;
        else if (old == styleEightFragment) styleEightFragment = (ShareStyleEightFragment) restored;
        else if (old == styleContrastFragment) styleContrastFragment = (ShareStyleContrastFragment) restored;
    }

    /**
     * Flips the tapped toggle and the matching activity flag first, then asks the pages to redraw,
     * so they read the new value.
     */
    @Event(value = {R.id.code_show_select, R.id.time_show_select})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.code_show_select:
                if (codeShowSelect.isSelected()) {
                    codeShowSelect.setSelected(false);
                    shareActivity.setQrEnabled(false);
                } else {
                    codeShowSelect.setSelected(true);
                    shareActivity.setQrEnabled(true);
                }

                if (shareActivity.getDailyVerse() == null) {
                    if (shareActivity.getContrastList() != null) {
                        styleContrastFragment.updateQrVisibility();
                    } else {
                        // Each case calls the page at the current index and its direct neighbours,
                        // which the pager keeps built alongside it. For example, index 2 here is
                        // the three style, so the two, three and login pages are refreshed; pages
                        // further away are not called.
                        switch (viewPager.getCurrentItem()) {
                            case 0:
                                styleOneFragment.refreshQrView();
                                styleTwoFragment.updateQrVisibility();
                                break;
                            case 1:
                                styleOneFragment.refreshQrView();
                                styleTwoFragment.updateQrVisibility();
                                styleThreeFragment.updateQrVisibility();
                                break;
                            case 2:
                                styleTwoFragment.updateQrVisibility();
                                styleThreeFragment.updateQrVisibility();
                                styleLoginFragment.refreshQrView();
                                break;
                            case 3:
                                styleThreeFragment.updateQrVisibility();
                                styleLoginFragment.refreshQrView();
                                styleSixFragment.refreshQrView();
                                break;
                            case 4:
                                styleLoginFragment.refreshQrView();
                                styleSixFragment.refreshQrView();
                                styleSevenFragment.refreshQrView();
                                break;
                            case 5:
                                styleSixFragment.refreshQrView();
                                styleSevenFragment.refreshQrView();
                                break;
                        }
                    }
                } else {
                    // Same neighbour rule on the eight-page set, shifted by the zero page; index 6
                    // is the seven style, so the six, seven and eight pages are refreshed.
                    switch (viewPager.getCurrentItem()) {
                        case 0:
                            styleZeroFragment.updateQrVisibility();
                            styleOneFragment.refreshQrView();
                            break;
                        case 1:
                            styleZeroFragment.updateQrVisibility();
                            styleOneFragment.refreshQrView();
                            styleTwoFragment.updateQrVisibility();
                            break;
                        case 2:
                            styleOneFragment.refreshQrView();
                            styleTwoFragment.updateQrVisibility();
                            styleThreeFragment.updateQrVisibility();
                            break;
                        case 3:
                            styleTwoFragment.updateQrVisibility();
                            styleThreeFragment.updateQrVisibility();
                            styleLoginFragment.refreshQrView();
                            break;
                        case 4:
                            styleThreeFragment.updateQrVisibility();
                            styleLoginFragment.refreshQrView();
                            styleSixFragment.refreshQrView();
                            break;
                        case 5:
                            styleLoginFragment.refreshQrView();
                            styleSixFragment.refreshQrView();
                            styleSevenFragment.refreshQrView();
                            break;
                        case 6:
                            styleSixFragment.refreshQrView();
                            styleSevenFragment.refreshQrView();
                            styleEightFragment.updateVisibility();
                            break;
                        case 7:
                            styleSevenFragment.refreshQrView();
                            styleEightFragment.updateVisibility();
                            break;
                    }
                }
                break;
            // Drives the activity's allowSave flag; the contrast branch also reapplies its QR
            // state along with the date.
            case R.id.time_show_select:
                if (timeShowSelect.isSelected()) {
                    timeShowSelect.setSelected(false);
                    shareActivity.setAllowSave(false);
                } else {
                    timeShowSelect.setSelected(true);
                    shareActivity.setAllowSave(true);
                }

                if (shareActivity.getDailyVerse() == null) {
                    if (shareActivity.getContrastList() != null) {
                        styleContrastFragment.updateQrVisibility();
                        styleContrastFragment.updateDate();
                    } else {
                        // Only the date pages, indices 0 to 2 here, are refreshed when they are
                        // the current page or a neighbour of it; index 3 borders only the three
                        // page among them, so only that page is updated.
                        switch (viewPager.getCurrentItem()) {
                            case 1:
                                styleOneFragment.updateDateText();
                                styleTwoFragment.updateDate();
                                styleThreeFragment.updateDate();
                                break;
                            case 2:
                                styleTwoFragment.updateDate();
                                styleThreeFragment.updateDate();
                                break;
                            case 3:
                                styleThreeFragment.updateDate();
                                break;
                            case 0:
                                styleOneFragment.updateDateText();
                                styleTwoFragment.updateDate();
                                break;
                        }
                    }
                } else {
                    // With a daily verse the date pages sit at indices 1 to 3; index 0 touches
                    // only the one style because no date call is made for the zero page.
                    switch (viewPager.getCurrentItem()) {
                        case 0:
                            styleOneFragment.updateDateText();
                            break;
                        case 1:
                            styleOneFragment.updateDateText();
                            styleTwoFragment.updateDate();
                            break;
                        case 2:
                            styleOneFragment.updateDateText();
                            styleTwoFragment.updateDate();
                            styleThreeFragment.updateDate();
                            break;
                        case 3:
                            styleTwoFragment.updateDate();
                            styleThreeFragment.updateDate();
                            break;
                        case 4:
                            styleThreeFragment.updateDate();
                            break;
                    }
                }
                break;
        }
    }

    public int getCurrentPosition() {
        return viewPager.getCurrentItem();
    }

    /**
     * Asks the page at the current index to draw its card; isWx is passed through, and the pages
     * shown here use it to choose which QR payload to draw. With a daily verse, index 4 is the
     * login style, captured by captureScreenshot.
     */
    public Bitmap getShareBitmap(boolean isWx) {
        if (shareActivity.getDailyVerse() == null) {
            if (shareActivity.getContrastList() != null) {
                return styleContrastFragment.createShareBitmap(isWx);
            } else {
                switch (viewPager.getCurrentItem()) {
                    case 0:
                        return styleOneFragment.captureScreenshot(isWx);
                    case 1:
                        return styleTwoFragment.createShareBitmap(isWx);
                    case 2:
                        return styleThreeFragment.createShareBitmap(isWx);
                    case 3:
                        return styleLoginFragment.captureScreenshot(isWx);
                    case 4:
                        return styleSixFragment.captureScreenshot(isWx);
                    case 5:
                        return styleSevenFragment.captureScreenshot(isWx);
                    case 6:
                        return styleEightFragment.createShareBitmap(isWx);
                }
                // An index with no case gives null, so callers must handle a null bitmap.
                return null;
            }
        } else {
            switch (viewPager.getCurrentItem()) {
                case 0:
                    return styleZeroFragment.createShareBitmap(isWx);
                case 1:
                    return styleOneFragment.captureScreenshot(isWx);
                case 2:
                    return styleTwoFragment.createShareBitmap(isWx);
                case 3:
                    return styleThreeFragment.createShareBitmap(isWx);
                case 4:
                    return styleLoginFragment.captureScreenshot(isWx);
                case 5:
                    return styleSixFragment.captureScreenshot(isWx);
                case 6:
                    return styleSevenFragment.captureScreenshot(isWx);
                case 7:
                    return styleEightFragment.createShareBitmap(isWx);
            }
            return null;
        }
    }
}
