/*
 * Lists the video series found in locally saved download or play records, one row per series. The
 * isDownload extra picks which record list is read and which title and empty text appear. Each
 * onResume clears the list and rebuilds it from the records, skipping series already added, then
 * hands it to the adapter. Tapping a row opens VideoManageActivity for that series in the same
 * mode.
 */
package com.calmenia.biblevip.video.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.video.adapter.SeriesManageAdapter;
import com.calmenia.biblevip.video.model.MediaRecordModel;
import com.calmenia.httplib.dto.video.SeriesDetailDto;

import java.util.ArrayList;
import java.util.List;

public class SeriesManageActivity extends VideoBaseActivity implements View.OnClickListener {

    private Context context;
    private ListView listView;
    private TextView noContentView;
    private SeriesManageAdapter adapter;
    private List<SeriesDetailDto> seriesList;
    /**
     * Defaults to true when the extra is missing, so a launch without it shows download records.
     */
    private boolean downloadMode;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        downloadMode = getIntent().getBooleanExtra("isDownload", true);
        setContentView(R.layout.activity_series_download);
        TextView titleTv = findViewById(R.id.series_manage_tv);
        titleTv.setText(getString(downloadMode ? R.string.load_manager : R.string.video_play_manage));
        seriesList = new ArrayList<>();
        listView = findViewById(R.id.video_manage_lv);
        adapter = new SeriesManageAdapter(this, seriesList);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks rejected by Tools.isButtonDubleClick500 are ignored.
                if (Tools.isButtonDubleClick500()) {
                    return;
                }
                SeriesDetailDto dto = seriesList.get(position);
                VideoManageActivity.start(context, dto, downloadMode);
            }
        });
        listView.setAdapter(adapter);
        findViewById(R.id.activity_back).setOnClickListener(this);
        noContentView = findViewById(R.id.video_no_content_tv);
        noContentView.setText(getString(downloadMode ? R.string.no_download : R.string.no_record));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilt on every resume, so changes made in VideoManageActivity show up on return.
        seriesList.clear();
        loadRecords();
        adapter.setDetails(seriesList);
    }

    /**
     * Keeps the first record of each series id, in record order; for example, records for series
     * 7, 7 and 9 give two rows, 7 then 9.
     */
    private void loadRecords() {
        List<MediaRecordModel> cache =
                downloadMode ? PersonPre.getVideoDownloadRecords() : PersonPre.getVideoPlayRecords();
        for (MediaRecordModel m : cache) {

            int count = 0;
            for (SeriesDetailDto dto : seriesList) {
                if (m.seriesInfo.getId() == dto.getId()) {
                    count++;
                }
            }
            if (count == 0) {
                seriesList.add(m.seriesInfo);
            }
        }
        // Visibility depends on the record count: any record adds at least one series, so a
        // nonempty cache always gives a nonempty list.
        if (cache.size() == 0) {
            noContentView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.VISIBLE);
            noContentView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;
        }
    }

    public static void launch(Context from, boolean is_download) {
        Intent intent = new Intent(from, SeriesManageActivity.class);
        intent.putExtra("isDownload", is_download);
        from.startActivity(intent);
    }
}
