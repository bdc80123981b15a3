/*
 * Shows the daily-word history as a row of type tabs above a pager that holds one
 * HistoryWordFragment per type. Types come from the network when DateStampUtils.absDayTime() is
 * past the saved fetch date. Otherwise, or when that request fails, they come from JSON cached in
 * PersonPre. Either way setupTypes() puts an "all" entry with id 0 first, fills the tab adapter
 * and builds the pager adapter, which reads its pages from the tab data so a tab index and a page
 * index name the same type. Tab taps and page swipes keep each other's selection in step, and two
 * taps on the top button within a second scroll the lists back to the top.
 */
package com.calmenia.biblevip.function;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildClickListener;
import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.DailyWordTypeDto;
import com.calmenia.httplib.resp.DailyWordTypesResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_history_word)
public class HistoryWordActivity extends BaseBibleActivity {
    @ViewInject(R.id.word_types)
    public RecyclerView wordTypes;
    @ViewInject(R.id.history_pager)
    public ViewPager historyPager;
    public Gson gson;
    public TopRecycleAdapter topAdapter;
    public DailyFragmentAdapter pagerAdapter;
    public List<HistoryWordFragment> fragments = new ArrayList<>();
    public FragmentManager fragmentManager;
    /**
     * Time of the last top-button tap in epoch milliseconds, so the time check below always fails
     * on the first tap.
     */
    public long lastClickTime = 0L;

    /**
     * Opens this screen with no extras on the intent, since the types are loaded in initWidget().
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, HistoryWordActivity.class);
        context.startActivity(intent);
    }

    @Event(value = {R.id.activity_back, R.id.history_search, R.id.history_top}, type = View.OnClickListener.class)
    private void onClick(View view) {
        // The top button skips this check so a quick second tap reaches the 1000 ms check below.
        if (view.getId() != R.id.history_top && Tools.isButtonDubleClick500()) return;
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.history_search:
                startActivityClass(HistoryWordSearchActivity.class);
                break;
            case R.id.history_top:
                // Example: a tap at 5000 stores 5000, and a tap at 5600 gives 600 < 1000, so the
                // lists scroll; a tap at 6800 after that gives 1200 and only records the time.
                if (System.currentTimeMillis() - lastClickTime < 1000) {   //1000ms内连续点击
                    // Every HistoryWordFragment the support manager holds is asked, and
                    // scrollToTop() acts only on those whose visible flag is set between onResume
                    // and onPause.
                    List<Fragment> fragments = getSupportFragmentManager().getFragments();
                    for (Fragment fragment : fragments) {
                        if (fragment instanceof HistoryWordFragment) {
                            ((HistoryWordFragment) fragment).scrollToTop();
                        }
                    }
                }
                // Stored on every tap, scrolling or not, so each tap is measured against the one
                // just before it.
                lastClickTime = System.currentTimeMillis();
                break;
        }
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        gson = new Gson();
        topAdapter = new TopRecycleAdapter(wordTypes);
        wordTypes.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        wordTypes.setAdapter(topAdapter);
        fragmentManager = getSupportFragmentManager();
        // Types are refetched only when the current day value is greater than the one saved on the
        // last successful fetch; until then the cached JSON is used.
        if (DateStampUtils.absDayTime() > PersonPre.getDailyWordTypeDate()) {
            fetchDailyTypes();
        } else {
            // The parsed array is copied into an ArrayList because setupTypes() inserts at index
            // 0, and the fixed-size list from Arrays.asList would throw
            // UnsupportedOperationException on add.
            List<DailyWordTypeDto> dailyWordTypeDtos = new ArrayList<>(Arrays.asList(gson.fromJson(PersonPre.getDailyWordTypes(), DailyWordTypeDto[].class)));
            setupTypes(dailyWordTypeDtos);
        }

        topAdapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
            @Override
            public void onItemChildClick(ViewGroup parent, View childView, int position) {
                // Tapping a tab moves the pager; the page listener below then sets the same index
                // again, which only redraws the strip.
                topAdapter.setSelectedIndex(position);
                historyPager.setCurrentItem(position);
            }
        });
        historyPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                topAdapter.setSelectedIndex(position);
                // Brings the selected tab into view when a swipe lands on a tab that is scrolled
                // off screen.
                wordTypes.scrollToPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public final void fetchDailyTypes() {
        UserHttpHelper.getInstace(this).getDailyTypeWord(new BaseHttpCallBack<DailyWordTypesResponse>(DailyWordTypesResponse.class, this) {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                try {
                    // Falls back to the cached types; any exception here is caught and printed,
                    // and then setupTypes() is not called and the tabs stay empty.
                    List<DailyWordTypeDto> dailyWordTypeDtos = new ArrayList<>(Arrays.asList(gson.fromJson(PersonPre.getDailyWordTypes(), DailyWordTypeDto[].class)));
                    setupTypes(dailyWordTypeDtos);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResultFail(Object data, DailyWordTypesResponse deResponse) {
                super.onResultFail(data, deResponse);
                try {
                    List<DailyWordTypeDto> dailyWordTypeDtos = new ArrayList<>(Arrays.asList(gson.fromJson(PersonPre.getDailyWordTypes(), DailyWordTypeDto[].class)));
                    setupTypes(dailyWordTypeDtos);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResultSuccess(Object data, DailyWordTypesResponse deResponse) {
                // With null data nothing is cached and no tabs are built.
                if (deResponse.getData() != null) {
                    PersonPre.saveDailyWordTypeDate(DateStampUtils.absDayTime());
                    // The JSON is saved before setupTypes() because setupTypes() adds the "all"
                    // entry to this same list; in the other order the cache would hold "all", and
                    // a later cached load would show it twice.
                    PersonPre.saveDailyWordTypes(gson.toJson(deResponse.getData()));
                    setupTypes(deResponse.getData());
                }
            }
        });
    }

    public final void setupTypes(List<DailyWordTypeDto> dailyWordTypeDtos) {
        // The "all" entry has typeId 0, which HistoryWordFragment treats as the type whose first
        // page it caches.
        DailyWordTypeDto all = new DailyWordTypeDto(0, getString(R.string.all), "cn");
        dailyWordTypeDtos.add(0, all);
        topAdapter.setData(dailyWordTypeDtos);
        for (int i = 0; i < dailyWordTypeDtos.size(); i++) {
            fragments.add(null);
        }
        // A new pager adapter is made on each call, so its page count matches the tab data that
        // was just set.
        pagerAdapter = new DailyFragmentAdapter(getSupportFragmentManager());
        historyPager.setAdapter(pagerAdapter);
    }

    public class TopRecycleAdapter extends BGARecyclerViewAdapter<DailyWordTypeDto> {
        public int selectedIndex = 0;//当前选择状态，默认第一个

        public TopRecycleAdapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.item_history_daily_top);
        }

        @Override
        public void setItemChildListener(BGAViewHolderHelper helper, int position) {
            // Only the text view is registered for clicks; they reach the listener set in
            // initWidget().
            helper.setItemChildClickListener(R.id.top_text);
        }

        @Override
        public void fillData(BGAViewHolderHelper helper, int position, DailyWordTypeDto model) {
            TextView top_text = (TextView) helper.getTextView(R.id.top_text);
            View select_show = (View) helper.getView(R.id.select_show);
            top_text.setTextColor(getResources().getColorStateList(PersonPre.getDark() ? R.color.color_top_select_dark : R.color.color_top_select_light));
            // In dark mode the indicator uses a fixed colour; otherwise the colour resource is
            // looked up by name from "bible_color_" plus the saved style colour.
            select_show.setBackgroundResource(PersonPre.getDark() ? R.color.bible_color_dark : UIUtils.getColorId(HistoryWordActivity.this, "bible_color_" + PersonPre.getStyleColor()));
            top_text.setText(model.getName());
            // The selected tab is drawn at 17 in bold with its indicator shown; every other tab is
            // drawn at 15, normal weight, with the indicator gone.
            if (selectedIndex == position) {
                top_text.setSelected(true);
                top_text.setTextSize(17);
                top_text.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                select_show.setVisibility(View.VISIBLE);
            } else {
                top_text.setSelected(false);
                top_text.setTextSize(15);
                top_text.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                select_show.setVisibility(View.GONE);
            }
        }

        public void setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
            // The whole list is rebound so that both the old and the new selected rows are
            // redrawn.
            notifyDataSetChanged();
        }
    }

    public class DailyFragmentAdapter extends FragmentStatePagerAdapter {
        public DailyFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Pages are counted from the tab data, which includes the "all" entry.
            return topAdapter.getData().size();
        }

        @Override
        public Fragment getItem(int position) {
            // A new fragment is built for each request, carrying its type under the key that
            // HistoryWordFragment reads in initWidget().
            Fragment fragment = new HistoryWordFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("BIBLE_VIPdaily_word_data", topAdapter.getItem(position));
            fragment.setArguments(bundle);
            return fragment;
        }

    }
}
