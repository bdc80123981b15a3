/*
 * Lets the user pick a start-page entry and a second-page entry from one shared list, shown across
 * two StartPageFragment pages. On start, initWidget restores both saved choices from JSON in
 * PersonPre and sets up a two-page ViewPager whose two tabs switch bold text and selected state
 * with the page. It then fills dtoList with eight built-in entries, and refreshData appends link
 * entries before telling every attached StartPageFragment to refresh. The link entries come from
 * the server for a signed-in user, or from locally saved collection JSON otherwise. Both choices
 * are written back as JSON when the user leaves through the back view or the back button.
 */
package com.calmenia.biblevip.home.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.home.fragment.StartPageFragment;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.MyRecommendDto;
import com.calmenia.httplib.dto.RecommendDto;
import com.calmenia.httplib.dto.StartPageSetDto;
import com.calmenia.httplib.resp.MyRecommendResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_start_page_set)
public class StartPageSetActivity extends BaseBibleActivity {

    @ViewInject(R.id.second_name)
    public TextView secondName;

    @ViewInject(R.id.third_name)
    public TextView thirdName;

    @ViewInject(R.id.second_text)
    public FrameLayout secondTextLayout;

    @ViewInject(R.id.third_text)
    public FrameLayout thirdTextLayout;

    @ViewInject(R.id.page_choose)
    public ViewPager pageChoose;

    public PagerAdapter pagerAdapter;

    /**
     * Stays null if parsing the stored JSON throws; Gson then serialises a null choice as the text
     * "null" when saving.
     */
    public StartPageSetDto startPageData;
    public StartPageSetDto secondPageData;
    /**
     * Built-in entries come first, then link entries. Only fillDefaultItems clears the list, and
     * refreshData only appends, so calling refreshData twice without fillDefaultItems duplicates
     * the link entries.
     */
    public List<StartPageSetDto> dtoList = new ArrayList<>();

    /**
     * Created in initWidget; onClick and onBackPressed both call toJson on it, so they rely on
     * initWidget having run first.
     */
    public Gson gson;

    /**
     * xUtils binds clicks on these three views to this private method.
     */
    @Event({R.id.activity_back, R.id.second_text, R.id.third_text})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                // Persists both choices exactly as onBackPressed does, so either way of leaving
                // keeps the selection.
                PersonPre.saveStartPageData(gson.toJson(startPageData));
                PersonPre.saveSecondPageData(gson.toJson(secondPageData));
                this.finish();
                break;
            case R.id.second_text:
                // Only moves the pager; the tab styling is then applied by onPageSelected.
                pageChoose.setCurrentItem(0);
                break;
            case R.id.third_text:
                pageChoose.setCurrentItem(1);
                break;
        }
    }


    public List<StartPageSetDto> getDtoList() {
        return dtoList;
    }

    public StartPageSetDto getSecondPageData() {
        return secondPageData;
    }

    public StartPageSetDto getStartPageData() {
        return startPageData;
    }

    /**
     * Builds the skin tag from a resource base name, e.g. "wd_hp_plan" gives
     * "skin:wd_hp_plan:src".
     */
    public final String buildSkinSrc(String name) {
        return "skin:" + name + ":src";
    }

    /**
     * Clears first so repeated calls rebuild the same eight entries instead of stacking them.
     * Built-ins use types 0, 1, 10, 11, 2, 3, 4 and 5.
     */
    public final void fillDefaultItems() {
        dtoList.clear();
        // Only this first entry passes a non-zero first argument (R.string.start_page_set); the
        // rest pass 0.
        dtoList.add(new StartPageSetDto(R.string.start_page_set, R.string.bible_annotation, "start_page_annotation", "wd_hp_annotation_light", 0, buildSkinSrc("wd_hp_annotation")));
        dtoList.add(new StartPageSetDto(0, R.string.read_mode, "start_page_read_mode", "wd_hp_read_mode_light", 1, buildSkinSrc("wd_hp_read_mode")));
        dtoList.add(new StartPageSetDto(0, R.string.history_record, "start_page_label", "wd_hp_history_light", 10, buildSkinSrc("wd_hp_history")));
        dtoList.add(new StartPageSetDto(0, R.string.my_label, "start_page_label", "wd_hp_labe_light", 11, buildSkinSrc("wd_hp_labe")));
        dtoList.add(new StartPageSetDto(0, R.string.plan_center, "start_page_plan", "wd_hp_plan_light", 2, buildSkinSrc("wd_hp_plan")));
        dtoList.add(new StartPageSetDto(0, R.string.bible_dictionary, "start_page_dictionary", "wd_hp_dictionary_light", 3, buildSkinSrc("wd_hp_dictionary")));
        dtoList.add(new StartPageSetDto(0, R.string.bible_original, "start_page_original", "wd_hp_original_light", 4, buildSkinSrc("wd_hp_original")));
        dtoList.add(new StartPageSetDto(0, R.string.my_write_card, "start_page_card", "wd_hp_card_light", 5, buildSkinSrc("wd_hp_card")));
    }


    public void setSecondPageData(StartPageSetDto secondPageData) {
        this.secondPageData = secondPageData;
    }

    public void setStartPageData(StartPageSetDto startPageData) {
        this.startPageData = startPageData;
    }

    /**
     * Order matters: gson must exist before the saved choices are parsed. fillDefaultItems must
     * run before refreshData so that link entries land after the built-ins.
     */
    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        gson = new Gson();
        // A parse failure is only printed; startup continues with whichever choices were assigned
        // before the throw.
        try {
            startPageData = gson.fromJson(PersonPre.getStartPageData(), StartPageSetDto.class);
            secondPageData = gson.fromJson(PersonPre.getSecondPageData(), StartPageSetDto.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        pagerAdapter = new PagerAdapter(getSupportFragmentManager());
        pageChoose.setAdapter(pagerAdapter);
        // Keeps the two tabs in step with swipes as well as with the tab clicks in onClick.
        pageChoose.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int i) {
                // Any position other than 0 styles the third tab; with getCount fixed at 2 that
                // means only position 1.
                if (i == 0) {
                    secondName.setTypeface(Typeface.DEFAULT_BOLD);
                    secondTextLayout.setSelected(true);
                    thirdTextLayout.setSelected(false);
                    thirdName.setTypeface(Typeface.DEFAULT);
                } else {
                    thirdName.setTypeface(Typeface.DEFAULT_BOLD);
                    thirdTextLayout.setSelected(true);
                    secondTextLayout.setSelected(false);
                    secondName.setTypeface(Typeface.DEFAULT);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        // Applies the same styling as the i == 0 branch of onPageSelected so the tabs match the
        // pager's first page from the start.
        secondName.setTypeface(Typeface.DEFAULT_BOLD);
        secondTextLayout.setSelected(true);
        thirdTextLayout.setSelected(false);
        thirdName.setTypeface(Typeface.DEFAULT);
        fillDefaultItems();
        refreshData();
    }


    /**
     * Each page is a new StartPageFragment whose only argument is its position under "page_num" (0
     * or 1).
     */
    public class PagerAdapter extends FragmentPagerAdapter {

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            Fragment fragment = new StartPageFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("page_num", i);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            // Must match the two tabs, since onPageSelected and onClick handle only positions 0
            // and 1.
            return 2;
        }

    }


    /**
     * Appends link entries to dtoList and then refreshes the fragments. A non-empty user ID
     * selects the network path through findMyAppLink; otherwise the links come from the JSON in
     * PersonPre.getAppMyCollect. On network failure or error, nothing is appended, but the
     * fragments are still refreshed, so they see only the built-ins.
     */
    public final void refreshData() {
        if (!TextUtils.isEmpty(PersonPre.getUserID())) {
            UserHttpHelper.getInstace(StartPageSetActivity.this).findMyAppLink(PersonPre.getUserID(), PersonPre.getUserToken(), new BaseHttpCallBack<MyRecommendResponse>(MyRecommendResponse.class, this) {

                @Override
                public void onResultSuccess(Object result, MyRecommendResponse response) {
                    // Items of type 1 are skipped whenever JudgeUtils.isWeixinAvilible returns
                    // false.
                    boolean wxInstall = JudgeUtils.isWeixinAvilible(StartPageSetActivity.this);
                    for (int i = 0; i < response.getData().size(); i++) {
                        if (response.getData().get(i).getType() == 1 && !wxInstall) {
                            continue;
                        }
                        // Every kept item shares the same generic icon and skin tag. Its type is
                        // shifted by 6, e.g. remote type 1 becomes 7, while the attached
                        // RecommendDto keeps the unshifted type.
                        StartPageSetDto startPageSetDto = new StartPageSetDto();
                        startPageSetDto.setIcon("start_page_other_collect");
                        startPageSetDto.setUrl(response.getData().get(i).getLinks());
                        startPageSetDto.setType(response.getData().get(i).getType() + 6);
                        startPageSetDto.setOutIcon("wd_hp_other_light");
                        startPageSetDto.setTag(buildSkinSrc("wd_hp_other"));
                        RecommendDto recommendDto = new RecommendDto();
                        recommendDto.setLinks(response.getData().get(i).getLinks());
                        recommendDto.setIcon(response.getData().get(i).getIcon());
                        recommendDto.setId(response.getData().get(i).getId());
                        recommendDto.setName(response.getData().get(i).getName());
                        recommendDto.setType(response.getData().get(i).getType());
                        startPageSetDto.setRecommendDto(recommendDto);
                        dtoList.add(startPageSetDto);
                    }
                    // Runs after all items are appended, so each StartPageFragment currently held
                    // by the fragment manager refreshes once against the grown list.
                    List<Fragment> fragments = getSupportFragmentManager().getFragments();
                    for (Fragment fragment : fragments) {
                        if (fragment instanceof StartPageFragment) {
                            ((StartPageFragment) fragment).refreshData();
                        }
                    }
                }

                @Override
                public void onResultFail(Object result, MyRecommendResponse response) {
                    // Nothing is added to dtoList on failure.
                    List<Fragment> fragments = getSupportFragmentManager().getFragments();
                    for (Fragment fragment : fragments) {
                        if (fragment instanceof StartPageFragment) {
                            ((StartPageFragment) fragment).refreshData();
                        }
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    List<Fragment> fragments = getSupportFragmentManager().getFragments();
                    for (Fragment fragment : fragments) {
                        if (fragment instanceof StartPageFragment) {
                            ((StartPageFragment) fragment).refreshData();
                        }
                    }
                }

                @Override
                public void onStarted() {
                    // The flag is set before super.onStarted so the base callback starts with it
                    // already applied.
                    setShowProgress(false);
                    super.onStarted();
                }
            });
        } else {
            try {
                // If parsing fails or yields null, Arrays.asList or the loop throws into the catch
                // below and only the built-ins remain. The list from Arrays.asList is fixed-size,
                // but Collections.sort only sets elements in place, so sorting by MyRecommendDto's
                // natural order works.
                List<MyRecommendDto> recommendDtos = Arrays.asList(gson.fromJson(PersonPre.getAppMyCollect(), MyRecommendDto[].class));
                Collections.sort(recommendDtos);
                boolean wxInstall = JudgeUtils.isWeixinAvilible(this);
                for (int i = 0; i < recommendDtos.size(); i++) {
                    if (recommendDtos.get(i).getType() == 1 && !wxInstall) {
                        continue;
                    }
                    StartPageSetDto startPageSetDto = new StartPageSetDto();
                    startPageSetDto.setIcon("start_page_other_collect");
                    startPageSetDto.setOutIcon("wd_hp_other_light");
                    startPageSetDto.setTag(buildSkinSrc("wd_hp_other"));
                    startPageSetDto.setUrl(recommendDtos.get(i).getLinks());
                    startPageSetDto.setType(recommendDtos.get(i).getType() + 6);
                    RecommendDto recommendDto = new RecommendDto();
                    recommendDto.setLinks(recommendDtos.get(i).getLinks());
                    recommendDto.setIcon(recommendDtos.get(i).getIcon());
                    recommendDto.setId(recommendDtos.get(i).getId());
                    recommendDto.setName(recommendDtos.get(i).getName());
                    recommendDto.setType(recommendDtos.get(i).getType());
                    startPageSetDto.setRecommendDto(recommendDto);
                    dtoList.add(startPageSetDto);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Outside the try, so the fragments refresh even when the saved JSON could not be
            // read.
            List<Fragment> fragments = this.getSupportFragmentManager().getFragments();
            for (Fragment fragment : fragments) {
                if (fragment instanceof StartPageFragment) {
                    ((StartPageFragment) fragment).refreshData();
                }
            }
        }
    }

    /**
     * Saves both choices in the same way as the activity_back click, then falls through to the
     * default back handling.
     */
    @Override
    public void onBackPressed() {
        PersonPre.saveStartPageData(gson.toJson(startPageData));
        PersonPre.saveSecondPageData(gson.toJson(secondPageData));
        super.onBackPressed();
    }

}
