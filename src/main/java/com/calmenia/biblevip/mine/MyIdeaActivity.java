package com.calmenia.biblevip.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.mine.fragment.IdeaExchangeFragment;
import com.calmenia.biblevip.mine.fragment.MyIdeaFragment;
import com.calmenia.biblevip.utils.DialogHelper;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_my_idea)
public class MyIdeaActivity extends BaseBibleActivity {

    public static String extraExNumKey = "extraExNum";

    @ViewInject(R.id.my_idea)
    private FrameLayout myIdeaTab;
    @ViewInject(R.id.communicate_idea)
    private FrameLayout communicateIdeaTab;
    @ViewInject(R.id.idea_pager)
    private ViewPager ideaPager;
    @ViewInject(R.id.message_point)
    private ImageView messagePoint;
    @ViewInject(R.id.exchange_clear)
    private ImageView exchangeClear;

    private MyIdeaFragment myIdeaFragment;
    private IdeaExchangeFragment exchangeFragment;
    private Fragment[] fragments;

    private int exNum = 0;

    private PagerAdapter pagerAdapter;

    @Event({R.id.activity_back, R.id.communicate_idea, R.id.my_idea , R.id.focus_list})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.focus_list:
                startActivityClass(IdeaFocusActivity.class);
                break;
            case R.id.my_idea:
                ideaPager.setCurrentItem(0);
                exchangeClear.setVisibility(View.GONE);
                break;
            case R.id.communicate_idea:
                // Tapping this tab while its page is already showing asks to clear all exchange
                // messages. Otherwise it switches to that page.
                if (ideaPager.getCurrentItem() == 1) {
                    DialogHelper.showEasyDialog(this, getString(R.string.are_you_sure_clear_all_exchange_message), (dialog, which) ->  {
                        exchangeFragment.clearInteractions();
                        exchangeClear.setVisibility(View.GONE);
                    });
                } else {
                    // Opening the exchange page counts as reading it, so the unread dot is hidden.
                    messagePoint.setVisibility(View.GONE);
                    // The clear button is shown only on the exchange page, and only when there is
                    // something to clear.
                    if (exchangeFragment.isAdapterEmpty()) {
                        exchangeClear.setVisibility(View.GONE);
                    } else {
                        exchangeClear.setVisibility(View.VISIBLE);
                    }
                    ideaPager.setCurrentItem(1);
                }

                break;
        }
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        exNum = getIntent().getIntExtra(extraExNumKey,0);

        myIdeaFragment = new MyIdeaFragment();
        exchangeFragment = new IdeaExchangeFragment();
        // Array order fixes page indices: 0 is my ideas and 1 is exchange. onClick and
        // onPageSelected rely on these indices.
        fragments = new Fragment[]{myIdeaFragment,exchangeFragment};


        pagerAdapter = new PagerAdapter(getSupportFragmentManager());
        ideaPager.setAdapter(pagerAdapter);
        ideaPager.setCurrentItem(0);
        myIdeaTab.setSelected(true);
        // The unread dot depends only on the exNum extra passed in at launch.
        if (exNum > 0) {
            messagePoint.setVisibility(View.VISIBLE);
        }

        ideaPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int i) {
                myIdeaTab.setSelected(i == 0);
                communicateIdeaTab.setSelected(i == 1);
                // Swiping to page 1 must update the dot and clear button the same way a tab tap
                // does.
                if (i == 1) {
                    messagePoint.setVisibility(View.GONE);
                    if (exchangeFragment.isAdapterEmpty()) {
                        exchangeClear.setVisibility(View.GONE);
                    } else {
                        exchangeClear.setVisibility(View.VISIBLE);
                    }
                } else {
                    exchangeClear.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to myIdeaFragment only. The exchange fragment never receives them.
        myIdeaFragment.handleActivityResult(requestCode, resultCode, data);
    }

    class PagerAdapter extends FragmentPagerAdapter {

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        @Override
        public Fragment getItem(int position) {
            // The pager returns the instances created in initWidget, so the activity keeps direct
            // references to the same fragments.
            return fragments[position];
        }
    }
}
