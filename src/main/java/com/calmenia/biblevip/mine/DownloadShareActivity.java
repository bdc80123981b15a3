/*
 * Shows two share pages, a link page and a poster page, in a ViewPager whose tab texts act as the
 * tab strip. Tapping a tab moves the pager, and a page change restyles both tabs so the current
 * one is 17sp bold and selected and the other 15sp normal. The screen requests portrait. In
 * landscape the main layout is narrowed to a centred width, worked out the same way at start and
 * on each configuration change.
 */
package com.calmenia.biblevip.mine;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.mine.fragment.LinkShareFragment;
import com.calmenia.biblevip.mine.fragment.PosterShareFragment;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_download_share)
@SuppressLint("NonConstantResourceId")
public class DownloadShareActivity extends BaseBibleActivity {

    @ViewInject(R.id.share_pager)
    public ViewPager sharePager;
    @ViewInject(R.id.share_link)
    public TextView linkTab;
    @ViewInject(R.id.share_poster)
    public TextView posterTab;
    /**
     * The layout whose width is narrowed in landscape.
     */
    @ViewInject(R.id.all_back)
    public LinearLayout allBackLayout;

    public SharePagerAdapter pagerAdapter;
    public LinkShareFragment linkFragment;
    public PosterShareFragment posterFragment;
    /**
     * Created once in initWidget; the pager adapter returns these same instances by position.
     */
    public Fragment[] fragments;

    @Event({R.id.activity_back,R.id.share_link,R.id.share_poster})
    private void onClick(View view){
        switch (view.getId()){
            case R.id.activity_back:
                finish();
                break;
            case R.id.share_link:
                sharePager.setCurrentItem(0);
                break;
            case R.id.share_poster:
                sharePager.setCurrentItem(1);
                break;
        }
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        //横屏时按竖屏宽度居中显示
        if(getResources().getConfiguration().orientation== Configuration.ORIENTATION_LANDSCAPE){
            // Applies the portrait width-to-height ratio to the landscape height: on a 1080x1920
            // screen, 1080*1080/1920 gives 607 in integer division.
            int height = Math.min(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth());
            int width = Math.max(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth());
            width= height*height/width;

            FrameLayout.LayoutParams layoutParams=new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.gravity= Gravity.CENTER_HORIZONTAL;
            allBackLayout.setLayoutParams(layoutParams);
        }
        // Requests portrait after the landscape width above has been applied.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        linkFragment=new LinkShareFragment();
        posterFragment=new PosterShareFragment();
        fragments=new Fragment[]{linkFragment,posterFragment};
        pagerAdapter=new SharePagerAdapter(getSupportFragmentManager());
        // The listener is added only after the adapter is set, so it is not called for page 0; the
        // first tab is styled here by hand.
        linkTab.setTextSize(17);
        linkTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        linkTab.setSelected(true);
        sharePager.setAdapter(pagerAdapter);
        sharePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Pages 0 and 1 match the link and poster tabs.
                switch (position){
                    case 0:
                        linkTab.setTextSize(17);
                        linkTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                        posterTab.setTextSize(15);
                        posterTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                        linkTab.setSelected(true);
                        posterTab.setSelected(false);
                        break;
                    case 1:
                        posterTab.setTextSize(17);
                        posterTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                        linkTab.setTextSize(15);
                        linkTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                        linkTab.setSelected(false);
                        posterTab.setSelected(true);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Landscape narrows the layout as in initWidget; any other orientation restores full width and
     * height.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //横屏时按竖屏宽度居中显示
        if(newConfig.orientation== Configuration.ORIENTATION_LANDSCAPE){
            int height = Math.min(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth());
            int width = Math.max(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth());
            width= height*height/width;
            FrameLayout.LayoutParams layoutParams=new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.gravity= Gravity.CENTER_HORIZONTAL;
            allBackLayout.setLayoutParams(layoutParams);
        }else{
            FrameLayout.LayoutParams layoutParams=new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            allBackLayout.setLayoutParams(layoutParams);
        }
    }

    /**
     * Returns the pre-built fragments; the count of 2 must match the length of the fragments
     * array.
     */
    public class SharePagerAdapter extends FragmentStatePagerAdapter {

        public SharePagerAdapter(FragmentManager fm) {
            super(fm);

        }

        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
