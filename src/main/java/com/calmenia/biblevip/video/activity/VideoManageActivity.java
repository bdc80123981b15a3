/*
 * Shows the saved download or play records of one series and lets the user select and delete them.
 * start puts the series and a download flag into the intent. onCreate reads the matching record
 * list from PersonPre, filters it to this series through loadSeriesRecords, and builds the adapter
 * only when something matched. Outside edit mode a tap opens the record; inside edit mode it
 * toggles that record's selection. Deletion removes the selected records from both the filtered
 * list and the full stored list, then saves the full list, so the adapter's selection indexes must
 * line up with seriesRecords.
 */
package com.calmenia.biblevip.video.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.ToastUtil;
import com.calmenia.biblevip.video.adapter.VideoManageAdapter;
import com.calmenia.biblevip.video.model.MediaRecordModel;
import com.calmenia.httplib.dto.video.SeriesDetailDto;
import com.zhy.changeskin.SkinManager;

import java.util.ArrayList;
import java.util.List;

public class VideoManageActivity extends VideoBaseActivity implements View.OnClickListener {
    private TextView noContentText;
    public SeriesDetailDto seriesDetail;
    /**
     * Chooses download records or play records. It also decides whether deleting removes the media
     * file, and which PersonPre save method runs.
     */
    private boolean isDownload;
    /**
     * Full stored list of the chosen kind, covering every series. It is written back whole after a
     * deletion.
     */
    private List<MediaRecordModel> records;
    private VideoManageAdapter adapter;
    /**
     * True when every item is selected. On delete confirmation it also decides whether the page
     * closes.
     */
    private boolean allSelected = false;
    private TextView deleteText;
    private LinearLayout deleteLayout;
    private LinearLayout naviRightLayout;
    private TextView cancelText;
    private LinearLayout bottomLayout;
    private ImageView selectAllIcon;
    /**
     * Records of this series only. The adapter receives this same list, so a position in its
     * selections is an index into it.
     */
    public List<MediaRecordModel> seriesRecords;
    private Context context;

    public static void start(Context context, SeriesDetailDto seriesDetail, boolean isDownload) {
        Intent intent = new Intent(context, VideoManageActivity.class);
        intent.putExtra("seriesDetailDto", seriesDetail);
        intent.putExtra("isDownload", isDownload);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_manage);
        SkinManager.getInstance().register(this);
        // Defaults to true, so the download list is shown unless the caller passes false.
        isDownload = getIntent().getBooleanExtra("isDownload",true);
        context = this;
        if(isDownload){
            records = PersonPre.getVideoDownloadRecords();
        }else{
            records = PersonPre.getVideoPlayRecords();
        }
        naviRightLayout = findViewById(R.id.video_detail_navi_right_ll);
        cancelText = findViewById(R.id.video_manage_cancel_tv);
        bottomLayout = findViewById(R.id.video_manage_bottom_ll);
        selectAllIcon = findViewById(R.id.video_select_all_iv);
        deleteText = findViewById(R.id.video_delete_tv);
        deleteLayout = findViewById(R.id.video_delete_ll);
        noContentText = findViewById(R.id.video_no_content_tv);
        noContentText.setText(getString(isDownload?R.string.no_download:R.string.no_record));
        findViewById(R.id.activity_back).setOnClickListener(this);
        selectAllIcon.setOnClickListener(this);
        naviRightLayout.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        deleteLayout.setOnClickListener(this);
        // The series must be present, because loadSeriesRecords and the event logging below read
        // it without a null check.
        seriesDetail = (SeriesDetailDto)getIntent().getSerializableExtra("seriesDetailDto");
        seriesRecords = new ArrayList<>();
        // Must run after records and seriesDetail are set, since it filters the one by the other.
        loadSeriesRecords();

        FirebaseUtils f = new FirebaseUtils(this);
        f.getBundle().putString("dataid",seriesDetail.getId()+"");
        f.getBundle().putString("title",seriesDetail.getTitle()+"");
        f.doLogEvent("page_video_items");

        // With no matches, adapter and recyclerView stay null. showEmptyView then hides the button
        // that would enter edit mode.
        if(seriesRecords.size() == 0){
            showEmptyView();
        }else{
            selectAllIcon.setImageResource(PersonPre.getDark()?R.mipmap.circle_unselect_dark:R.mipmap.circle_unselect_light);
            TextView textView = findViewById(R.id.video_manage_title_tv);
            textView.setText(seriesDetail.getTitle());
            recyclerView = findViewById(R.id.video_manage_rv);

            adapter = new VideoManageAdapter(this, seriesRecords, new VideoManageAdapter.OnItemListener() {
                @Override
                public void onClick(int position) {
                    if(adapter.isEditMode()){
                        // toggleSelection reports whether every item is now selected. That keeps the
                        // select-all icon in step with single taps.
                        allSelected = adapter.toggleSelection(position);
                        // Shows the selected count in brackets, e.g. "(3)" after three taps.
                        deleteText.setText("("+adapter.countSelected()+")");
                        updateSelectAllIcon();
                        // The delete bar stays visible only while at least one item is selected.
                        if(adapter.getSelections().contains(true)){
                            deleteLayout.setVisibility(View.VISIBLE);
                        }else{
                            deleteLayout.setVisibility(View.GONE);
                        }
                    }else{
                        VideoDetailActivity.startWithRecord(context,seriesRecords.get(position));
                    }
                }
            });


            recyclerView.setAdapter(adapter);

            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);
        }

    }

    public void loadSeriesRecords(){
        for(MediaRecordModel m:records){
            // Keeps the stored order of records, so the list shows this series' items in the order
            // they were saved.
            if(m.seriesInfo.getId() == seriesDetail.getId()){
                seriesRecords.add(m);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Leaves edit mode and clears every selection, so reopening edit mode starts from
            // nothing selected.
            case R.id.video_manage_cancel_tv:{
                naviRightLayout.setVisibility(View.VISIBLE);
                cancelText.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
                adapter.setEditMode(false);
                allSelected = false;
                updateSelectAllIcon();
                adapter.selectAll(allSelected);
                deleteText.setText("");
                break;
            }
            // Hides itself and shows cancel and the bottom bar while the adapter switches to
            // selectable rows.
            case R.id.video_detail_navi_right_ll:{
                naviRightLayout.setVisibility(View.GONE);
                cancelText.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.VISIBLE);
                adapter.setEditMode(true);
                break;
            }
            case R.id.video_select_all_iv:{
                // The flag flips before selectAll runs. For example, with 2 of 5 tapped (flag
                // false), one press selects all 5 and shows "(5)"; a second press clears them all.
                allSelected = !allSelected;
                updateSelectAllIcon();
                adapter.selectAll(allSelected);
                if(allSelected){
                    deleteLayout.setVisibility(View.VISIBLE);
                    deleteText.setText("("+adapter.countSelected()+")");
                }else{
                    deleteLayout.setVisibility(View.GONE);
                    deleteText.setText("");
                }
                break;
            }
            case R.id.activity_back:{
                finish();
                break;
            }

            case R.id.video_delete_ll:{
                DialogHelper.showEasyDialog(this,
                        getString(isDownload?R.string.confirm_delete_video:R.string.confirm_delete_play_record),
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming with nothing selected only shows a toast and changes no data.
                        if(adapter.getSelections().contains(true)){
                            // deleting everything leaves nothing to manage, so the page closes
                            boolean willFinish = allSelected;
                            deleteSelectedRecords();
                            allSelected = false;
                            updateSelectAllIcon();
                            // Hands the adapter the shrunken list before edit mode is switched
                            // off.
                            adapter.setData(seriesRecords);
                            adapter.setEditMode(false);
                            naviRightLayout.setVisibility(View.VISIBLE);
                            cancelText.setVisibility(View.GONE);
                            bottomLayout.setVisibility(View.GONE);
                            deleteText.setText("");
                            if(seriesRecords.size()==0){
                                showEmptyView();
                            }
                            if(willFinish){
                                finish();
                            }
                        }else{
                            ToastUtil.showMessage(context,getString(R.string.select_delete_content));
                        }
                    }
                });
                break;
            }
        }
    }

    /**
     * Shows the no-content text, hides the list if it was built, and hides the entry into edit
     * mode.
     */
    public void showEmptyView(){
        noContentText.setVisibility(View.VISIBLE);
        if(recyclerView != null){
            recyclerView.setVisibility(View.GONE);
        }
        naviRightLayout.setVisibility(View.GONE);
    }

    /**
     * The icon depends both on the selection flag and on the dark-theme setting from PersonPre.
     */
    public void updateSelectAllIcon(){
        if(allSelected){
            selectAllIcon.setImageResource(PersonPre.getDark()?R.mipmap.circle_select_dark:R.mipmap.circle_select_light);
        }else{
            selectAllIcon.setImageResource(PersonPre.getDark()?R.mipmap.circle_unselect_dark:R.mipmap.circle_unselect_light);
        }
    }
    /**
     * Null when the series had no records, which is why showEmptyView checks it.
     */
    private RecyclerView recyclerView;

    /**
     * Works in two passes. The loop only collects the marked records, and deletes their files on
     * the download side, while indexes still match seriesRecords. Removal happens after the loop,
     * because removing inside it would shift later indexes. For example, selections [true, false,
     * true] remove items 0 and 2.
     */
    public void deleteSelectedRecords(){
        List<Boolean> selected = adapter.getSelections();
        List<MediaRecordModel> deleteRecords = new ArrayList<>();
        for(int i=0;i<selected.size();i++){
            if(selected.get(i)){
                MediaRecordModel record = seriesRecords.get(i);
                if(isDownload){
                    // The file path is videoSave/sizeType/id, followed by .mp3 for audio records
                    // and .mp4 otherwise.
                    DownloadUtils.deleteFile(DownloadUtils.videoSave+"/"+record.sizeType+"/"+record.id+(record.isAudio?".mp3":".mp4"));
                }
                deleteRecords.add(record);
            }
        }
        seriesRecords.removeAll(deleteRecords);
        // The records are removed from the full list as well, and that whole list, other series
        // included, is saved.
        records.removeAll(deleteRecords);
        if(isDownload){
            PersonPre.saveVideoDownloadRecords(records);
        }else{
            PersonPre.saveVideoPlayRecords(records);
        }
    }



}
