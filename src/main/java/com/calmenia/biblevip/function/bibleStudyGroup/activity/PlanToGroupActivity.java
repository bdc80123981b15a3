/*
 * Shows a two-page pager with a center page and a square page of plan fragments. The header tabs
 * stay in sync with swipes through currentPage and setPageState. The square page has a filter
 * popup that passes its search text and numeric start/end bounds, ordered low to high, to the
 * square fragment's openSortPlan. On startup the activity reuses fragments the FragmentManager
 * restored, saves the user's collected plan IDs through PersonPre, and hands any pending planId to
 * the center fragment. A plan picked in a child activity (request 2041) is cut to its chosen index
 * range, turned back into JSON with Gson and returned with RESULT_OK; other results go to the
 * center fragment.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.fragment.PlanCenterGroupFragment;
import com.calmenia.biblevip.function.bibleStudyGroup.fragment.PlanSquareGroupFragment;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.view.PopupWindows;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.view.ClearableEditTextWithIcon;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.MyPlanBodyDto;
import com.calmenia.httplib.dto.PlanCollectDto;
import com.calmenia.httplib.resp.PlanCollectResponse;
import com.calmenia.httplib.utils.UserHttpHelper;
import com.zhy.changeskin.SkinManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_plan_center)
@SuppressLint("NonConstantResourceId")
public class PlanToGroupActivity extends BaseBibleActivity {



    /**
     * Holds the center fragment at index 0 and the square fragment at index 1; the pager adapter
     * serves pages straight from this array, so its order must match the currentPage values.
     */
    public Fragment[] fragments;
    public PlanCenterGroupFragment centerFragment;
    public PlanSquareGroupFragment squareFragment;


    @ViewInject(R.id.center_text)
    public FrameLayout centerTextLayout;
    @ViewInject(R.id.ground_text)
    public FrameLayout groundTextLayout;
    @ViewInject(R.id.screen_plan)
    public TextView screenPlanView;

    @ViewInject(R.id.pager_container)
    public ViewPager pagerContainer;
    public PagerAdapter pagerAdapter;
    public FragmentManager fragmentManager;

    public int currentPage = 0; //0: center tab, 1: square tab

    /**
     * The popup and the four views below are created in initSortPopup, and the listeners set up
     * there read them.
     */
    public PopupWindows popupWindow;
    public String planId;
    public ClearableEditTextWithIcon searchEdit;
    public EditText searchStartTime;
    public EditText searchEndTime;
    public TextView confirmButton;

    /**
     * Starts this screen for a result with request code 1030; the caller later receives RESULT_OK
     * from finishWithPlan or result code 2022 from finishWithStatus.
     */
    public static void start(Activity activity){
        Intent intent = new Intent(activity,PlanToGroupActivity.class);
        activity.startActivityForResult(intent, 1030);
    }

    @Event( value = {R.id.activity_back,R.id.center_text,R.id.ground_text,R.id.screen_plan} )
    private void onClick(View view){
        switch (view.getId()){
            case R.id.activity_back:
                finish();
                break;
            // A tab click sets currentPage, moves the pager and refreshes the tab state directly;
            // when the page actually changes, onPageSelected runs too and applies the same state.
            case R.id.center_text:
                currentPage = 0;
                pagerContainer.setCurrentItem(0);
                setPageState();
                break;
            case R.id.ground_text:
                currentPage = 1;
                pagerContainer.setCurrentItem(1);
                setPageState();
                break;
            // The filter button is shown only on the square page (see setPageState); popupWindow
            // must already exist, which initWidget ensures by calling initSortPopup early.
            case R.id.screen_plan:
                popupWindow.showAtLocation(view, Gravity.BOTTOM,0,0);
                break;
            default:break;
        }
    }

    /**
     * Builds the filter popup once and wires its buttons, its search field and its two numeric
     * bound fields. The click and editor listeners use searchEdit, searchStartTime and
     * searchEndTime, which are assigned later in this method; this works because the listeners
     * only run on user input after the method has finished.
     */
    public final void initSortPopup(){
        popupWindow = new PopupWindows(PlanToGroupActivity.this);
        View popupView = popupWindow.initPopupWindow(R.layout.pop_plan_sort);
        SkinManager.getInstance().injectSkin(popupView);
        confirmButton = popupView.findViewById(R.id.confirm_button);
        confirmButton.setSelected(true);
        popupView.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                popupWindow.dismiss();
            }
        });
        popupView.findViewById(R.id.confirm_button).setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                // With all three fields empty, the tap does nothing and the popup stays open.
                if(TextUtils.isEmpty(searchStartTime.getText()) && TextUtils.isEmpty(searchEndTime.getText()) && TextUtils.isEmpty(searchEdit.getText())){

                }else {
                    // A missing bound stays -1. Example: start "30" and end "7" give
                    // openSortPlan(text, 7, 30); with only start "5", end is -1 < 5, so the call
                    // becomes openSortPlan(text, -1, 5) and the missing bound comes first.
                    int start = -1;
                    int end = -1;
                    if(!TextUtils.isEmpty(searchStartTime.getText())){
                        start = Integer.parseInt(searchStartTime.getText().toString());
                    }
                    if(!TextUtils.isEmpty(searchEndTime.getText())){
                        end = Integer.parseInt(searchEndTime.getText().toString());
                    }
                    // smaller value first
                    if(end < start){
                        squareFragment.openSortPlan(searchEdit.getText().toString(),end,start);
                    }else {
                        squareFragment.openSortPlan(searchEdit.getText().toString(),start,end);
                    }
                    popupWindow.dismiss();
                }

            }
        });
        searchEdit = popupView.findViewById(R.id.search_edit);
        // The icons follow the dark-mode flag read from PersonPre.
        searchEdit.setIconResource(PersonPre.getDark()? R.drawable.home_search_default_dark : R.drawable.home_search_default_light);
        searchEdit.setDeleteImage(PersonPre.getDark()? R.drawable.home_delete_dark : R.drawable.home_delete_light);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // The keyboard's Done action runs the same filter as the confirm button, but only
                // when the search text is non-empty; bounds alone are ignored here, unlike on the
                // button.
                if(i == EditorInfo.IME_ACTION_DONE){
                    if(TextUtils.isEmpty(searchEdit.getText())){
                        return false;
                    }
                    int start = -1;
                    int end = -1;
                    if(!TextUtils.isEmpty(searchStartTime.getText())){
                        start = Integer.parseInt(searchStartTime.getText().toString());
                    }
                    if(!TextUtils.isEmpty(searchEndTime.getText())){
                        end = Integer.parseInt(searchEndTime.getText().toString());
                    }
                    if(end < start){
                        squareFragment.openSortPlan(searchEdit.getText().toString(),end,start);
                    }else {
                        squareFragment.openSortPlan(searchEdit.getText().toString(),start,end);
                    }
                    popupWindow.dismiss();
                }
                // Returning false in every case leaves the event unconsumed, so the editor's
                // default handling of the action still runs.
                return false;
            }
        });
        searchStartTime = popupView.findViewById(R.id.search_start_time);
        searchEndTime = popupView.findViewById(R.id.search_end_time);
        // All three watchers share one rule: the confirm text uses the main text color while all
        // three fields are empty, and the accent color otherwise. Each watcher checks its own
        // Editable plus the other two fields.
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(TextUtils.isEmpty(editable) && TextUtils.isEmpty(searchStartTime.getText()) && TextUtils.isEmpty(searchEndTime.getText())){
                    confirmButton.setTextColor(ContextCompat.getColor(PlanToGroupActivity.this,PersonPre.getDark()?R.color.main_text_dark:R.color.main_text_light));
                }else {
                    // In light mode the accent color id is looked up by name, "bible_color_" plus
                    // the style color saved in PersonPre; dark mode uses one fixed color.
                    confirmButton.setTextColor(ContextCompat.getColor(PlanToGroupActivity.this,PersonPre.getDark()?R.color.bible_color_dark: UIUtils.getColorId(PlanToGroupActivity.this,"bible_color_"+ PersonPre.getStyleColor())));
                }
            }
        });
        searchStartTime.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(TextUtils.isEmpty(editable) && TextUtils.isEmpty(searchEdit.getText()) && TextUtils.isEmpty(searchEndTime.getText())){
                    confirmButton.setTextColor(ContextCompat.getColor(PlanToGroupActivity.this,PersonPre.getDark()?R.color.main_text_dark:R.color.main_text_light));
                }else {
                    confirmButton.setTextColor(ContextCompat.getColor(PlanToGroupActivity.this,PersonPre.getDark()?R.color.bible_color_dark: UIUtils.getColorId(PlanToGroupActivity.this,"bible_color_"+ PersonPre.getStyleColor())));
                }
            }
        });
        searchEndTime.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(TextUtils.isEmpty(editable) && TextUtils.isEmpty(searchStartTime.getText()) && TextUtils.isEmpty(searchEdit.getText())){
                    confirmButton.setTextColor(ContextCompat.getColor(PlanToGroupActivity.this,PersonPre.getDark()?R.color.main_text_dark:R.color.main_text_light));
                }else {
                    confirmButton.setTextColor(ContextCompat.getColor(PlanToGroupActivity.this,PersonPre.getDark()?R.color.bible_color_dark: UIUtils.getColorId(PlanToGroupActivity.this,"bible_color_"+ PersonPre.getStyleColor())));
                }
            }
        });
    }

    /**
     * Switches to the center page from outside this class and refreshes the tabs.
     */
    public void showCenterTab(){
        currentPage = 0;
        pagerContainer.setCurrentItem(currentPage);
        setPageState();
    }

    /**
     * Marks the tab layout that matches currentPage as selected and shows the filter button only
     * on page 1, because the popup filters the square fragment.
     */
    public final void setPageState(){
        centerTextLayout.setSelected(currentPage == 0);
        groundTextLayout.setSelected(currentPage == 1);
        if(currentPage == 1){
            screenPlanView.setVisibility(View.VISIBLE);
        }else {
            screenPlanView.setVisibility(View.GONE);
        }
    }

    /**
     * Finishes with result code 2022 and no data, so the starter can tell this apart from the
     * RESULT_OK plan result.
     */
    public void finishWithStatus(){
        setResult(2022);
        finish();
    }

    /**
     * Fetches the user's collected plan IDs and saves them through PersonPre.savePlanCollectList;
     * when the response data is null, nothing is saved.
     */
    public void loadPlanCollectIds(){
        UserHttpHelper.getInstace(PlanToGroupActivity.this).getPlanCollectId(PersonPre.getUserID(), PersonPre.getUserToken(), new BaseHttpCallBack<PlanCollectResponse>(PlanCollectResponse.class,PlanToGroupActivity.this) {
            @Override
            public void onStarted() {
                // This request runs without a progress display; the flag is set before the call is
                // passed on to the base start handling.
                super.setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object baseSource, PlanCollectResponse baseResponse) {
                if(baseResponse.getData() != null){
                    // Putting the IDs into a set drops duplicate plan IDs.
                    Set<String> planCollectList = new HashSet<>();
                    for(int m=0;m<baseResponse.getData().size();m++){
                        PlanCollectDto readPlanDto = baseResponse.getData().get(m);
                        planCollectList.add(readPlanDto.getPlanid());
                    }
                    PersonPre.savePlanCollectList(planCollectList);
                }
            }
        });
    }

    /**
     * Order matters: the fragments are resolved before the adapter exists, setPageState applies
     * the starting state for page 0, and initSortPopup runs before any filter click can happen.
     */
    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        planId = getIntent().getStringExtra("planId");
        fragmentManager = getSupportFragmentManager();
        // FragmentPagerAdapter tags its fragments "android:switcher:" + pager id + ":" + position.
        // After recreation the manager has already restored those fragments, so reusing them keeps
        // centerFragment and squareFragment pointing at the instances actually shown; new
        // instances are made only when none are found.
        Fragment restoredCenter = fragmentManager.findFragmentByTag("android:switcher:" + R.id.pager_container + ":0");
        Fragment restoredSquare = fragmentManager.findFragmentByTag("android:switcher:" + R.id.pager_container + ":1");
        centerFragment = restoredCenter instanceof PlanCenterGroupFragment ? (PlanCenterGroupFragment) restoredCenter : new PlanCenterGroupFragment();
        squareFragment = restoredSquare instanceof PlanSquareGroupFragment ? (PlanSquareGroupFragment) restoredSquare : new PlanSquareGroupFragment();
        fragments = new Fragment[]{centerFragment, squareFragment};
        setPageState();
        initSortPopup();

        pagerAdapter = new PagerAdapter(getSupportFragmentManager());
        pagerContainer.setAdapter(pagerAdapter);
        pagerContainer.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int i) {
                currentPage = i;
                setPageState();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // Collected IDs are fetched only when a user ID is stored.
        if(!TextUtils.isEmpty(PersonPre.getUserID())){
            loadPlanCollectIds();
        }
        // A planId extra in the launching intent is handed to the center fragment to open.
        if(!TextUtils.isEmpty(planId)){
            centerFragment.openPendingPlan(planId);
        }

    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 2041){//计划
            if(resultCode == Activity.RESULT_OK){
                // The extras carry the start and end indexes, the plan name and a JSON array of
                // MyPlanBodyDto.
                int start = data.getIntExtra("BIBLE_VIPplan_start",-1);
                int end = data.getIntExtra("BIBLE_VIPplan_end",-1);
                String title = data.getStringExtra("BIBLE_VIPplan_name");
                String body = data.getStringExtra("BIBLE_VIPplan_body");
                // The TypeToken keeps the generic List<MyPlanBodyDto> type, so Gson builds typed
                // elements instead of generic maps.
                Type type = new TypeToken<List<MyPlanBodyDto>>(){}.getType();
                List<MyPlanBodyDto> planList = new Gson().fromJson(body,type);
                List<MyPlanBodyDto> newPlanList = new ArrayList<>();
                // Copies elements start through end inclusive; for start 2 and end 4 the new list
                // holds items 2, 3 and 4.
                for(int i = start;i<=end;i++){
                    newPlanList.add(planList.get(i));
                }
                finishWithPlan(new Gson().toJson(newPlanList),title);
            }
        }else {
            // Every other request code is forwarded, so results of screens started from the center
            // fragment are handled there.
            centerFragment.handleActivityResult(requestCode,resultCode,data);
        }

    }

    /**
     * Stores the cut plan JSON under "bodyText" and the title under "name" in dataM, then returns
     * RESULT_OK with no intent data.
     */
    public void finishWithPlan(String body,String title){
        dataM.putData("bodyText",body);
        dataM.putData("name",title);
        setResult(Activity.RESULT_OK);
        finish();
    }


    /**
     * Serves the fragments built in initWidget instead of creating new ones, so getCount is 2.
     * FragmentPagerAdapter only calls getItem when no fragment with its tag is attached, and the
     * restored-fragment lookup in initWidget keeps the array in step with what is attached.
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
