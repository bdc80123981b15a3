/*
 * Hosts two group tabs, hot and latest, in a ViewPager and keeps the highlighted tab label in step
 * with the page shown. Tab taps and swipes both end in updateTag, which selects the matching label
 * and logs a "page_study_group_square" analytics event whose "style" is "3" for the first page and
 * "4" for the second.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.utils.FirebaseUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_bible_study_group_square)
public class BibleStudyGroupSquareFragment extends BaseFragment {

    @ViewInject(R.id.layout_login)
    public LinearLayout layoutLogin;

    @ViewInject(R.id.latest_group)
    public TextView tvLatest;
    @ViewInject(R.id.hot_group)
    public TextView tvHot;

    @ViewInject(R.id.square_pager)
    public ViewPager pager;
    public BibleStudyGroupTab2Fragment tab2Fragment;
    public BibleStudyGroupTab3Fragment tab3Fragment;
    public Fragment[] fragments;

    /**
     * selectTag is the index of the page shown: 0 for hot and 1 for latest. updateTag reads it.
     */
    public int selectTag = 0;
    public int lastTag = 0;

    @Event(value = {R.id.recommend_group, R.id.hot_group, R.id.latest_group})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.hot_group:
                selectTag = 0;
                lastTag = 0;
                // When the page actually changes, setCurrentItem also fires onPageSelected, so
                // updateTag runs both from this call and from the listener.
                pager.setCurrentItem(0);
                updateTag();
                break;
            case R.id.latest_group:
                selectTag = 1;
                lastTag = 1;
                pager.setCurrentItem(1);
                updateTag();
                break;
        }
    }



    public final void updateTag() {
        tvHot.setSelected(selectTag == 0);
        tvLatest.setSelected(selectTag == 1);
        FirebaseUtils firebaseUtils=new FirebaseUtils(getContext());
        // A new FirebaseUtils is built on each call, so each event is logged with its own bundle.
        firebaseUtils.getBundle().putString("style",selectTag ==0?"3":"4");
        firebaseUtils.doLogEvent("page_study_group_square");
    }

    @Override
    public void initWidget(View root) {
        super.initWidget(root);

        tab2Fragment = new BibleStudyGroupTab2Fragment();
        tab3Fragment = new BibleStudyGroupTab3Fragment();
        // The array order fixes the pages: index 0 is the hot tab and index 1 the latest tab,
        // matching selectTag.
        fragments = new Fragment[]{tab2Fragment, tab3Fragment};
        // The child fragment manager makes the tab fragments belong to this fragment rather than
        // to the host activity.
        pagerAdapter = new PagerAdapter(getChildFragmentManager());
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                selectTag = position;
                updateTag();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The tab layout is shown and the sign-in panel hidden on every build of the view, without
        // any check of the user ID.
        layoutLogin.setVisibility(View.VISIBLE);
        layoutNoLogin.setVisibility(View.GONE);
        // Highlights the first tab and logs the opening view once the pager is set up.
        updateTag();

    }


    @ViewInject(R.id.no_login)
    public LinearLayout layoutNoLogin;
    public PagerAdapter pagerAdapter;

    public class PagerAdapter extends FragmentPagerAdapter {

        public PagerAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Returns the fragments made in initWidget instead of creating new ones, so each page
            // keeps the same instance.
            return fragments[position];
        }
    }
}
