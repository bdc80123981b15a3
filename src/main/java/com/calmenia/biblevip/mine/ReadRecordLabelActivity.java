/*
 * Hosts two pages in a ViewPager, reading records at position 0 and labels at position 1, with the
 * two header FrameLayouts kept selected in step with the current page. The clear button opens a
 * bottom menu chosen from login state, current page and whether the label list is empty. The menu
 * leads to sync or clear actions. Clearing records wipes the stored list and the fragment.
 * Clearing labels works either locally through HighLightDao or on the server and then locally.
 * Sync pulls server labels into the dao and reloads the label fragment.
 */
package com.calmenia.biblevip.mine;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.mine.fragment.LabelFragment;
import com.calmenia.biblevip.mine.fragment.ReadRecordFragment;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.dao.HighLightDao;
import com.calmenia.biblevip.view.BottomListDialog;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.LabelDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.LabelResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_record_label)
public class ReadRecordLabelActivity extends BaseBibleActivity {

    /**
     * Header tabs; their selected state always mirrors the pager page, set both on tap and in
     * onPageSelected.
     */
    @ViewInject(R.id.record_text)
    public FrameLayout recordTextLayout;
    @ViewInject(R.id.label_text)
    public FrameLayout labelTextLayout;

    @ViewInject(R.id.record_label)
    public ViewPager recordLabelPager;
    /**
     * Adapter reads the outer fragments array, so that array must exist before the adapter is
     * attached.
     */
    public PagerAdapter pagerAdapter;
    /**
     * These two fields may be reassigned by PagerAdapter.instantiateItem to the instances the
     * fragment manager actually shows.
     */
    public ReadRecordFragment recordFragment;
    public LabelFragment labelFragment;
    /**
     * Indexed by page position: 0 is recordFragment, 1 is labelFragment.
     */
    public Fragment[] fragments;
    /**
     * Read from the launch intent in initWidget; true starts on the label page.
     */
    public boolean openLabelTab=false;
    public static String extraStartType="extraStartType";
    /**
     * Starts this screen for a result with request code 1015; openLabel is stored under
     * extraStartType and chooses the initial page.
     */
    public static void launch(Activity activity,boolean openLabel){
        Intent intent=new Intent(activity,ReadRecordLabelActivity.class);
        intent.putExtra(extraStartType,openLabel);
        activity.startActivityForResult(intent,1015);
    }

    /**
     * Created in initWidget; holds the local labels that the clear and sync paths change.
     */
    public HighLightDao highLightDao;
    public long openTime;

    /**
     * Bound through the xUtils Event annotation to the back button, the clear button and both
     * header tabs.
     */
    @Event({R.id.activity_back, R.id.clear_record, R.id.label_text, R.id.record_text})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_back:
                finish();
                break;
            // Header taps set selection directly as well as moving the pager; onPageSelected then
            // sets the same state again.
            case R.id.label_text:
                recordTextLayout.setSelected(false);
                labelTextLayout.setSelected(true);
                recordLabelPager.setCurrentItem(1);
                break;
            case R.id.record_text:
                recordTextLayout.setSelected(true);
                labelTextLayout.setSelected(false);
                recordLabelPager.setCurrentItem(0);
                break;
            // Not logged in gives the clear-only menu on either page. Logged in on the records
            // page also gives clear-only. Logged in on the label page gives sync-only when the
            // label list is empty, otherwise a sync-or-clear menu.
            case R.id.clear_record:
                if(TextUtils.isEmpty(PersonPre.getUserID())){
                    showClearDialog();
                }else{
                    if(recordLabelPager.getCurrentItem()==0){
                        showClearDialog();
                    }else{
                        if(labelFragment.isLabelListEmpty()){
                            showSyncDialog();
                        }else{
                            showSyncOrClearDialog();
                        }
                    }
                }
                break;
        }
    }

    /**
     * Reads the current page when called, not when the menu was opened. On the records page it
     * returns without a dialog if the list is empty. On the label page a logged-in user goes
     * through two confirmations before the server clear, and otherwise a single confirmation
     * clears local labels.
     */
    public final void showClearAllDialog(){
        int currItem = recordLabelPager.getCurrentItem();
        if (currItem == 0) {
            if (recordFragment.isRecordListEmpty()) {
                return;
            }

            DialogHelper.showEasyDialog(this, getString(R.string.confirm_clear_all_record), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Stored list is emptied first and then the fragment's in-memory list, so both
                    // storage and screen end empty.
                    PersonPre.saveReadRecordList("");
                    recordFragment.clearRecords();
                    dialogInterface.dismiss();

                    // Analytics tag target is "2" for the records page and "1" for the label paths
                    // below.
                    FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
                    Bundle bundle = firebaseUtils.getBundle();
                    bundle.putString("target", "2");
                    firebaseUtils.doLogEvent("event_me_bookmark_clean");
                }
            });
        } else {
            if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                DialogHelper.showEasyDialog(this, getString(R.string.are_you_sure_delete_all_label_online), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Nested inside the first dialog's handler, so the server clear runs only
                        // after both confirmations.
                        DialogHelper.showEasyDialog(ReadRecordLabelActivity.this, getString(R.string.please_confirm_again), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                                clearOnlineLabels();

                                FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
                                Bundle bundle = firebaseUtils.getBundle();
                                bundle.putString("target", "1");
                                firebaseUtils.doLogEvent("event_me_bookmark_clean");
                            }
                        });
                    }
                });
            }else{
                DialogHelper.showEasyDialog(this, getString(R.string.confirm_clear_all_label), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Local-only path: the dao is cleared for the stored user id and the
                        // fragment switches to its empty state without a network call.
                        highLightDao.clearLabel(PersonPre.getUserID());
                        labelFragment.showEmptyState();

                        FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
                        Bundle bundle = firebaseUtils.getBundle();
                        bundle.putString("target", "1");
                        firebaseUtils.doLogEvent("event_me_bookmark_clean");
                    }
                });
            }
        }
    }

    /**
     * Asks the server to delete this user's labels. Only a response whose data equals 1 clears the
     * local dao and shows the empty state and success tip; any other value leaves local labels and
     * the screen unchanged.
     */
    public final void clearOnlineLabels(){
        UserHttpHelper.getInstace(this).clearLabel(PersonPre.getUserID(),
                PersonPre.getUserToken(), new BaseHttpCallBack<CommonResponse>
                (CommonResponse.class, ReadRecordLabelActivity.this) {
            @Override
            public void onResultSuccess(Object tag, CommonResponse response) {
                if(response.getData()==1){
                    labelFragment.showEmptyState();
                    highLightDao.clearLabel(PersonPre.getUserID());
                    showTipsText(getString(R.string.clear_success));
                }
            }
        });
    }

    /**
     * Logs a sync event, then requests labels with -1L as the third argument. Each returned dto is
     * added to the dao, and the fragment reloads only after all are added. Null data changes
     * nothing.
     */
    public final void syncLabels(){
        new FirebaseUtils(mContext).doLogEvent("event_me_bookmark_sync");
        UserHttpHelper.getInstace(this).getLabel(PersonPre.getUserID(),
                PersonPre.getUserToken(), -1L, new BaseHttpCallBack<LabelResponse>
                (LabelResponse.class, ReadRecordLabelActivity.this) {
                    // Ignores the argument and always passes true, so the progress indicator shows
                    // for every sync request.
                    @Override
                    public void setShowProgress(boolean showprogress) {
                        super.setShowProgress(true);
                    }

                    @Override
                    public void onResultSuccess(Object tag, LabelResponse response) {
                        if(response.getData()!=null){
                            for(LabelDto dto:response.getData()){
                                highLightDao.addLabel(dto);
                            }
                            labelFragment.loadLabels();
                        }

                    }
                });
    }

    /**
     * Position 0 syncs; any other position goes to the page-dependent clear flow.
     */
    public final void showSyncOrClearDialog(){
        String synString = getString(R.string.synchronization_data);
        String clearString = getString(R.string.clear_all);
        List<String> data = new ArrayList<>();
        data.add(synString);
        data.add(clearString);
        BottomListDialog dialog=new BottomListDialog(ReadRecordLabelActivity.this,data);
        dialog.setClickListener(new BottomListDialog.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if(position==0){
                    syncLabels();
                }else{
                    showClearAllDialog();
                }
            }
        });
        dialog.show();
    }

    /**
     * Single-entry menu, so any tap syncs.
     */
    public final void showSyncDialog(){
        String synString = getString(R.string.synchronization_data);
        List<String> data = new ArrayList<>();
        data.add(synString);
        BottomListDialog dialog=new BottomListDialog(ReadRecordLabelActivity.this,data);
        dialog.setClickListener(new BottomListDialog.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                syncLabels();
            }
        });
        dialog.show();
    }

    /**
     * Single-entry menu; the tap hands off to showClearAllDialog, which decides by the current
     * page.
     */
    public final void showClearDialog(){
        String clearString = getString(R.string.clear_all);
        List<String> data = new ArrayList<>();
        data.add(clearString);
        BottomListDialog dialog2=new BottomListDialog(ReadRecordLabelActivity.this,data);
        dialog2.setClickListener(new BottomListDialog.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                showClearAllDialog();
            }
        });
        dialog2.show();
    }

    /**
     * Order matters. The fragments array is built before the adapter that reads it, and the
     * adapter is set before setCurrentItem. Header selection is initialised from openLabelTab, and
     * the page listener keeps it in step on swipes.
     */
    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        openTime=System.currentTimeMillis();
        highLightDao=new HighLightDao();
        openLabelTab=getIntent().getBooleanExtra(extraStartType,false);
        recordFragment = new ReadRecordFragment();
        labelFragment = new LabelFragment();
        fragments = new Fragment[]{recordFragment, labelFragment};
        pagerAdapter = new PagerAdapter(getSupportFragmentManager());
        recordLabelPager.setAdapter(pagerAdapter);
        // For example openLabelTab true selects item 1 and marks only the label header selected.
        recordLabelPager.setCurrentItem(openLabelTab?1:0);

        recordTextLayout.setSelected(!openLabelTab);
        labelTextLayout.setSelected(openLabelTab);
        recordLabelPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                recordTextLayout.setSelected(position == 0);
                labelTextLayout.setSelected(position == 1);
            }
            @Override
            public void onPageScrollStateChanged(int i) { }
        });
    }

    /**
     * Size and contents come from the outer fragments array, so the count is 2.
     */
    public class PagerAdapter extends FragmentPagerAdapter{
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
            return fragments[position];
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The manager may hand back fragments restored after recreation, so the fields follow
            // the instances actually shown.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments[position] = fragment;
            // Any position other than 0 is cast to LabelFragment, which holds while the array has
            // two entries.
            if (position == 0) {
                recordFragment = (ReadRecordFragment) fragment;
            } else {
                labelFragment = (LabelFragment) fragment;
            }
            return fragment;
        }
    }
}
