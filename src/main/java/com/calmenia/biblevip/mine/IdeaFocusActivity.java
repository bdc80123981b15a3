/*
 * Shows two fragment pages in a ViewPager, with a MyFocusFragment at page 0 and a FocusMeFragment
 * at page 1, under two tab frames whose selected state follows the current page. Setup reads the
 * stored user info, picks the start page from an intent extra, and fetches follow remarks from the
 * server into an in-memory map. Every change to that map is written back to PersonalPre as JSON.
 * The public methods let other code store or drop a remark and push an attention change to one
 * page. A result for request 1043 is sent to both pages.
 */
package com.calmenia.biblevip.mine;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.mine.fragment.FocusMeFragment;
import com.calmenia.biblevip.mine.fragment.MyFocusFragment;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.MarkNameDto;
import com.calmenia.httplib.dto.UserDto;
import com.calmenia.httplib.resp.MarkNameResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@SuppressLint("NonConstantResourceId")
@ContentView(R.layout.activity_idea_focus)
public class IdeaFocusActivity extends BaseBibleActivity {
    @ViewInject(R.id.i_focus)
    public FrameLayout focusTab;
    @ViewInject(R.id.focus_me)
    public FrameLayout focusMeTab;
    @ViewInject(R.id.focus_pager)
    public ViewPager focusPager;
    /**
     * Array index equals page index, so PagerAdapter positions and the setCurrentItem calls depend
     * on this order.
     */
    public Fragment[] fragments;
    public MyFocusFragment myFocusFragment;
    public FocusMeFragment focusMeFragment;
    public PagerAdapter pagerAdapter;
    /**
     * Remarks keyed by user id, kept in sync with the JSON copy saved by PersonalPre.
     */
    public Map<String, String> markNames = new HashMap<>();
    public UserDto userInfo;
    public Gson gson;
    /**
     * 0 opens the first page; any other value opens the second.
     */
    public int initialPage = 0;

    /**
     * Tab clicks only move the pager; the tabs' selected state is updated by the page listener.
     */
    @Event({R.id.activity_back, R.id.focus_me, R.id.i_focus})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.focus_me:
                focusPager.setCurrentItem(1);
                break;
            case R.id.i_focus:
                focusPager.setCurrentItem(0);
                break;
        }

    }


    /**
     * Overwrites any remark already stored for the same id, then saves the whole map. It needs
     * gson, which initWidget sets.
     */
    public void putMarkName(String userId, String markName) {
        markNames.put(userId, markName);
        PersonalPre.saveMarkNameList(gson.toJson(markNames));
    }

    public void refreshMyFocus() {
        myFocusFragment.refreshList();
    }


    public void updateFocusMe(String userId, int attention) {
        focusMeFragment.updateAttention(userId, attention);
    }


    public void updateMyFocus(String userId, int attention) {
        myFocusFragment.onAttentionChanged(userId, attention);
    }


    /**
     * Removing an id that has no remark leaves the map as it was, but the map is still re-saved.
     */
    public void removeMarkName(String userId) {
        markNames.remove(userId);
        PersonalPre.saveMarkNameList(gson.toJson(markNames));
    }


    /**
     * Does nothing when no user id is stored, so logged-out users keep whatever map is in memory.
     */
    public final void loadMarkNames() {
        if (TextUtils.isEmpty(PersonPre.getUserID())) {
            return;
        }
        UserHttpHelper.getInstace(this).getAllFollowMark(PersonPre.getUserID(), PersonPre.getUserToken(), new BaseHttpCallBack<MarkNameResponse>(MarkNameResponse.class, this) {
            @Override
            public void onResultSuccess(Object tag, MarkNameResponse resp) {
                // Clearing first makes the server list replace the local remarks rather than merge
                // with them. If an id appears twice in the response, the later entry wins.
                markNames.clear();
                for (MarkNameDto markNameDto : resp.getData()) {
                    markNames.put(markNameDto.getUserId(), markNameDto.getMarkName());
                }
                PersonalPre.saveMarkNameList(gson.toJson(markNames));
            }
        });
    }


    public UserDto getUserInfo() {
        return userInfo;
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        gson = new Gson();
        // A stored user info string that fails to parse falls back to an empty UserDto instead of
        // ending setup.
        try {
            userInfo = gson.fromJson(PersonPre.getUserInfo(), UserDto.class);
        } catch (Exception e) {
            userInfo = new UserDto();
            e.printStackTrace();
        }
        // For example, an extra of 1 selects the second tab and page below; a missing extra gives
        // 0.
        initialPage = getIntent().getIntExtra("BIBLE_VIPfocus_in_page", 0);
        myFocusFragment = new MyFocusFragment();
        focusMeFragment = new FocusMeFragment();
        fragments = new Fragment[]{myFocusFragment, focusMeFragment};
        pagerAdapter = new PagerAdapter(getSupportFragmentManager());
        focusPager.setAdapter(pagerAdapter);


        // The request is asynchronous, so the map may still be empty while the pages first load.
        loadMarkNames();

        if (initialPage == 0) {
            focusTab.setSelected(true);
            focusPager.setCurrentItem(0);
        } else {
            focusMeTab.setSelected(true);
            focusPager.setCurrentItem(1);
        }
        // The listener is added after the first setCurrentItem, which is why the initial tab is
        // selected explicitly above.
        focusPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                focusTab.setSelected(position == 0);
                focusMeTab.setSelected(position == 1);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // The same focused id and type go to both pages; a missing type arrives as -1.
            case 1043:
                if (data != null) {
                    focusMeFragment.updateAttention(data.getStringExtra("BIBLE_VIPidea_focus_id"), data.getIntExtra("BIBLE_VIPidea_focus_type", -1));
                    myFocusFragment.onAttentionChanged(data.getStringExtra("BIBLE_VIPidea_focus_id"), data.getIntExtra("BIBLE_VIPidea_focus_type", -1));
                }
                break;
        }

    }

    /**
     * Serves the fixed fragments array, so the page count is always its length, here 2.
     */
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
            return fragments[position];
        }
    }
}
