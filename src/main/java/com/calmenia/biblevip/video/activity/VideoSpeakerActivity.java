/*
 * Lists speakers grouped under index letters, with a side letter bar for jumping and a "#" group
 * of recently opened speakers. onCreate connects the IndexView to its DropView and builds the
 * adapter. loadSpeakers then fetches the speakers, groups them by letter in a TreeMap, and passes
 * the groups to the adapter and the keys to the index bar. Tapping a speaker opens its series page
 * and moves it to the front of the stored recent list, which holds at most 12. onResume refreshes
 * the "#" group after a load.
 */
package com.calmenia.biblevip.video.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.video.adapter.VideoSpeakerAzAdapter;
import com.calmenia.biblevip.video.view.DropView;
import com.calmenia.biblevip.video.view.IndexView;
import com.calmenia.httplib.api.MainApi;
import com.calmenia.httplib.base.BaseApi;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.video.VideoSpeakerDto;
import com.calmenia.httplib.resp.VideoCommonResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.xutils.http.RequestParams;

public class VideoSpeakerActivity extends VideoBaseActivity implements View.OnClickListener, IndexView.OnWordsChangeListener {


    private IndexView indexView;
    private LinearLayoutManager layoutManager;
    private VideoSpeakerAzAdapter adapter;
    /**
     * Set once a response succeeded. onResume edits the index words and groups only after that,
     * because they are filled by the load.
     */
    private boolean loaded = false;

    private Context context;

    public static void start(Context context){
        Intent intent = new Intent(context, VideoSpeakerActivity.class);
        context.startActivity(intent);
    }

    private Gson gson;
    /**
     * TreeMap keeps keys in String order, so the groups come out sorted and "#" sorts ahead of
     * digits and letters.
     */
    private TreeMap<String, List<VideoSpeakerDto>> speakersByLetter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        gson = new Gson();
        speakersByLetter = new TreeMap<>();
        setContentView(R.layout.activity_video_speaker);
        findViewById(R.id.activity_back).setOnClickListener(this);
        indexView = (IndexView) findViewById(R.id.letter_list);
        DropView dropView = (DropView) findViewById(R.id.drop_view);
        indexView.setDropView(dropView);
        indexView.setOnWordsChangeListener(this);

        //init azList
        RecyclerView rvFirst = findViewById(R.id.video_speaker_first_rv);
        layoutManager = new LinearLayoutManager(this);
        rvFirst.setLayoutManager(layoutManager);
        adapter = new VideoSpeakerAzAdapter(this, new VideoSpeakerAzAdapter.OnItemListener() {
            @Override
            public void onSpeakerClick(VideoSpeakerDto speaker) {
                SeriesDetailActivity.launch(context,speaker.getNickname(),"",speaker.getNickname(),1);



                // Any stored entry with the same id is removed first, so the speaker appears once.
                // The loop breaks right after removing, so it stops iterating the list it changed.
                List<VideoSpeakerDto> sp = PersonPre.getVideoSpeakerRecords();
                for(VideoSpeakerDto s :sp){
                    if(speaker.getId() == s.getId()){
                        sp.remove(s);
                        break;
                    }
                }
                // The speaker goes to the front. For example, a 13th distinct speaker makes the
                // size 13, and the last, oldest entry is dropped to leave 12.
                sp.add(0,speaker);
                if(sp.size()>12){
                    sp.remove(sp.size()-1);
                }
                PersonPre.saveVideoSpeakerRecords(sp);
            }
        });
        rvFirst.setAdapter(adapter);
        //获取讲员列表
        loadSpeakers();
    }

    public void loadSpeakers() {
        RequestParams params = UserHttpHelper.getInstace(this).getRequestParams(BaseApi.getDomain() + MainApi.getSpeakers);

        UserHttpHelper.getInstace(this).get(params, new BaseHttpCallBack(this) {
            @Override
            public void onResultError(String msg) {
                super.onResultError(msg);
            }

            @Override
            public void onResultSuccess(String result) {
                super.onResultSuccess(result);
                loaded = true;
                List<String> letters = new ArrayList<>();
                // recently opened speakers are listed first under "#"
                List<VideoSpeakerDto> favs = PersonPre.getVideoSpeakerRecords();
                if(favs.size()>0){
                    // Stored under "#", which the TreeMap places first in both the adapter groups
                    // and the index letters.
                    speakersByLetter.put("#",favs);
                }
                Type type = new TypeToken<VideoCommonResponse<List<VideoSpeakerDto>>>(){}.getType();
                VideoCommonResponse<List<VideoSpeakerDto>> data = gson.fromJson(result,type);
                // Each speaker is appended to its letter's group, and the group is created the
                // first time that letter appears.
                if(data.getData()!=null&&data.getData() instanceof ArrayList){
                    for(VideoSpeakerDto dto:data.getData()){
                        if(!speakersByLetter.containsKey(dto.getLetter())){
                            speakersByLetter.put(dto.getLetter(),new ArrayList<>());
                        }
                        speakersByLetter.get(dto.getLetter()).add(dto);
                    }
                }
                Log.e("Kai:",speakersByLetter.toString());
                // The letters follow the map's key order, so the index bar matches the group order
                // in the adapter.
                for(String key:speakersByLetter.keySet()){
                    letters.add(key);
                }
                adapter.updateGroups(speakersByLetter);
                indexView.setWords(letters);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.activity_back:{
                finish();
                break;
            }
        }
    }

    @Override
    public void onWordsChange(String words) {
        // Maps the touched letter to the adapter position of its group. An offset of 0 puts that
        // group at the top of the list.
        int index = adapter.indexOfKey(words);
        layoutManager.scrollToPositionWithOffset(index, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(loaded){
            List<VideoSpeakerDto> favs = PersonPre.getVideoSpeakerRecords();
            if(favs.size()>0){
                List<String> letters = indexView.getWords();
                // "#" is added only when missing, i.e. when there were no recent speakers at load
                // time.
                if(!letters.get(0).equals("#")){
                    letters.add(0,"#");
                    indexView.setWords(letters);
                }
                // The "#" group is replaced even when it already exists, so the order from the
                // latest tap shows up when returning to this page.
                Map<String, List<VideoSpeakerDto>> map = adapter.getGroups();
                map.put("#",favs);
                adapter.updateGroups(map);
            }
        }
    }
}
