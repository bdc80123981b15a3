/*
 * Lists every chapter of one Bible as rows keyed by strings of the form b&c, where chapter 0
 * stands for a book's introduction. loadData fetches the keys from the text database and hands
 * them to the base adapter, and reads cached video info and per-chapter extra image counts from
 * preferences. Each bind queries that chapter's verses, then shows either an intro video, reported
 * to PlayerViewListener, or a chapter image that opens a photo gallery on tap, followed by the
 * verse text. Verse marking and click handling are passed through to the shared BibleUiTools.
 */
package com.calmenia.biblevip.test;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.liteav.demo.superplayer.SuperPlayerModel;
import com.tencent.liteav.demo.superplayer.SuperPlayerView;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.HttpBaseActivity;
import com.calmenia.biblevip.base.adapter.CommonRecyclerAdapter;
import com.calmenia.biblevip.base.adapter.ViewHolder;
import com.calmenia.biblevip.bibletools.BibleUiTools;
import com.calmenia.biblevip.data.BibleV2TextDBTools;
import com.calmenia.biblevip.data.entity.BibleReadEntity;
import com.calmenia.biblevip.home.activity.PhotoShowActivity;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.dto.VideoInfoDto;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BibleNewAdapter extends CommonRecyclerAdapter<String> {

    public HttpBaseActivity activity;
    public BibleUiTools uiTools;
    public PlayerViewListener playerListener;
    public List<VideoInfoDto> videoInfos;

    /**
     * Number of extra images per chapter, keyed as key_book_chapter; filled in loadData and read
     * by showChapterPhotos.
     */
    public Map<String, Integer> imageCounts = new HashMap<>();

    /**
     * Captures the generic map type so Gson can build a Map<String, Integer> from the stored JSON.
     */
    public Type mapType = new TypeToken<Map<String, Integer>>() {}.getType();

    public BibleV2TextDBTools textDbTools;

    public Gson gson;

    public List<String> chapterKeys;

    public BibleNewAdapter(HttpBaseActivity activity,String bibleId) {
        super(activity, R.layout.item_recyclerview);
        this.activity = activity;
        gson = new Gson();
        uiTools = new BibleUiTools(activity,bibleId);
        textDbTools = new BibleV2TextDBTools(activity,bibleId);
       loadData();
    }

    /**
     * Linear search over the keys; a key that is not found gives 0, the same index as the first
     * key.
     */
    public int indexOfKey(String key) {
        for (int i = 0; i < chapterKeys.size(); i++) {
            if (chapterKeys.get(i).equals(key)) {
                return i;
            }
        }
        return 0;
    }

    public final int getTextColor() {
        if (PersonPre.getDark()) {
            return mContext.getResources().getColor(R.color.low_white);
        } else {
            return PersonPre.getBibleTextColor();
        }
    }

    public void loadData() {
        // The preference flag is passed to the query, so whether intro rows are included is
        // decided when the keys are loaded.
        chapterKeys = textDbTools.listVerseKeys(PersonPre.getIntroVisible());
        setList(chapterKeys);
        videoInfos = new ArrayList<>();
        String videoInfo = PersonPre.getVideoInfo();
        // Image counts are read only when video info is present, and a failed image parse is
        // caught so the keys and videos stay loaded.
        if (!TextUtils.isEmpty(videoInfo)) {
            videoInfos.addAll(Arrays.asList(gson.fromJson(videoInfo, VideoInfoDto[].class)));
            String imageInfo = PersonPre.getImageInfo();
            if (!TextUtils.isEmpty(imageInfo)) {
                try {
                    imageCounts.putAll(gson.fromJson(imageInfo, mapType));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void setClickListener(BibleUiTools.BibleClickListener clickListener) {
        uiTools.setClickListener(clickListener);
    }

    public void setPlayerListener(PlayerViewListener listener) {
        this.playerListener = listener;
    }


    public void updateList(List<String> marks) {
        uiTools.setMarkedKeys(marks);
    }

    @Override
    public void convert(ViewHolder viewHolder, String s, int position) {
        viewHolder.setVisibility2(R.id.view_top, View.VISIBLE);
        // The key is split on & into book and chapter numbers; a key without both parts would
        // throw here.
        final int b = Integer.parseInt(s.split("&")[0]);
        final int c = Integer.parseInt(s.split("&")[1]);
        // Verses are queried from the database on every bind rather than kept between binds.
        List<BibleReadEntity> entities = textDbTools.queryVerses(b,c);
        ImageView topView = (ImageView) viewHolder.getView(R.id.img_top);
        TextView titleView = (TextView) viewHolder.getView(R.id.tv_title);
        SuperPlayerView playerView = (SuperPlayerView) viewHolder.getView(R.id.book_video);
        int size = PersonPre.isReadEasyMode()?PersonPre.getSimpleBibleSize():PersonPre.getBibleSize();
        titleView.setTextSize(size + 2);
        titleView.setTextColor(getTextColor());
        // Chapter 0 is the book intro: the title is the book name from the first entity, and the
        // intro video takes the place of the chapter image.
        if (c == 0) {
            titleView.setText(entities.get(0).getBn());
            topView.setVisibility(View.GONE);
            if (PersonPre.getIntroVideoShow()) {
                playerView.setVisibility(View.VISIBLE);
                String url = NumSetUtils.getVideoUrl(b);
                String title = entities.get(0).getBn() + " " + mContext.getString(R.string.video_intro);
                final SuperPlayerModel superPlayerModel = new SuperPlayerModel();
                superPlayerModel.title = title;
                superPlayerModel.url = url;
                superPlayerModel.placeholderImage = PersonPre.getDark() ? R.drawable.loading_pictures1_dark : R.drawable.loading_pictures1_light;
                playerView.showSeepView(true);
                playerView.showTopView(false);
                playerView.upMoreViewText(mContext.getString(R.string.more_video));
                superPlayerModel.playAction = 1;
                playerView.playWithModel(superPlayerModel);
                playerView.showOrHideBackBtn(false);
                final String bookName = entities.get(0).getBn();
                // The listener receives the row position, the model, the book name and the book
                // number as text each time an intro row is bound with video on.
                if (playerListener != null) {
                    playerListener.onPlayStart(playerView, position,superPlayerModel,bookName,b+"");
                }
            } else {
                playerView.setVisibility(View.GONE);
            }
        } else {
            if (PersonPre.getChapterImgShow()) {
                topView.setVisibility(View.VISIBLE);
                // A bundled logo matching the theme is set first and stays until Glide replaces it
                // with the remote chapter image.
                topView.setImageResource(PersonPre.getDark() ? R.drawable.bible_logo_dark : R.drawable.bible_logo);
                GlideHelper.showChapterImg(NumSetUtils.getImgUrl(b, c), topView);
                topView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showChapterPhotos(b, c);
                    }
                });
            } else {
                topView.setVisibility(View.GONE);
            }
            titleView.setText(mContext.getString(R.string.chapter_name, c));
            playerView.setVisibility(View.GONE);
        }
        // Read mode fills the text view; otherwise the verses go into the nested list.
        if (PersonPre.getReadMode()) {
            TextView textView = (TextView) viewHolder.getView(R.id.tv_body);
            uiTools.bindTextView(textView, entities);
        } else {
            RecyclerView recyclerView = (RecyclerView) viewHolder.getView(R.id.recycler_item);
            uiTools.bindRecyclerView(recyclerView, entities);
        }
    }

    public final void showChapterPhotos(int book, int chapter) {
        // Builds the gallery list: the extra images numbered from 1 to the stored count come first
        // and the main chapter image last; e.g. a count of 2 gives extra 1, extra 2, main. Without
        // a stored count only the main image is shown.
        String key = "key_" + book + "_" + chapter;
        ArrayList<String> urls = new ArrayList<>();
        if (imageCounts.containsKey(key)) {
            int count = imageCounts.get(key);
            for (int i = 0; i < count; i++) {
                urls.add(NumSetUtils.getMoreImgUrl(book, chapter, i + 1));
            }
        }
        urls.add(NumSetUtils.getImgUrl(book, chapter));
        PhotoShowActivity.launch(activity, urls);
    }

    /**
     * Lets the host take over the player view each time an intro video is started in a bound row.
     */
    public interface PlayerViewListener {
        void onPlayStart(SuperPlayerView playerView, int position, SuperPlayerModel model,String bookName,String bookCode);
    }
}
