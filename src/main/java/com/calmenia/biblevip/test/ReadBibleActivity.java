/*
 * Shows a scrolling Bible reader where tapping verses builds a selection held to one book and
 * chapter. A bottom action panel hands that selection to BibleVerseClickTools for copying,
 * bookmarking, highlighting, sharing, notes and the other actions, and then closes the panel and
 * empties the selection. Link taps open a drag panel that lists linked passages through
 * BibleLinkAdapter, and rotation opens or closes that panel. Video rows report their player here,
 * which records the playing item for the more-videos and share-to-TV actions and resets the player
 * on destroy.
 */
package com.calmenia.biblevip.test;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.idlefish.flutterboost.FlutterBoost;
import com.idlefish.flutterboost.FlutterBoostRouteOptions;
import com.tencent.liteav.demo.superplayer.SuperPlayerModel;
import com.tencent.liteav.demo.superplayer.SuperPlayerView;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.bibletools.BibleUiTools;
import com.calmenia.biblevip.bibletools.BibleVerseClickTools;
import com.calmenia.biblevip.data.entity.BibleLinkEntity;
import com.calmenia.biblevip.data.entity.BibleReadEntity;
import com.calmenia.biblevip.data.entity.UnderlineEntity;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.FileUtil;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.ZBCache;
import com.calmenia.biblevip.utils.dao.HighLightDao;
import com.calmenia.biblevip.video.activity.SeriesDetailActivity;
import com.calmenia.biblevip.view.DragLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the click listener for the verse adapter and, through a forwarding wrapper, for the
 * link adapter, and as the player listener for video rows.
 */
public class ReadBibleActivity extends BaseBibleActivity implements BibleUiTools.BibleClickListener, BibleNewAdapter.PlayerViewListener {
    /**
     * Default only; onCreate replaces it with the id stored in PersonPre before the adapter and
     * tools receive it.
     */
    public String bibleId = "bible_cuv_simple";
    public String pendingMessage = "";
    public RecyclerView recyclerView;
    public BibleNewAdapter bibleAdapter;
    public BibleVerseClickTools verseClickTools;
    public ReadBibleActivity activityInstance;
    /**
     * Current selection, keyed by the adapter's verse key, whose '&'-separated parts 1 and 2 hold
     * the book id and chapter id; onVerseClick keeps every entry in one chapter.
     */
    public Map<String, BibleReadEntity> selectedEntries;
    public LinearLayout readDoPanel;
    public TextView drawButton;
    /**
     * Index the adapter reported for the video that last reached onPlaying; stays -1 until then.
     */
    public int playingIndex = -1;


    @Override
    public void onVerseClick(BibleReadEntity entityItem, String key) {
        readDoPanel.setVisibility(View.VISIBLE);
        List<String> selectedKeys = new ArrayList<>(selectedEntries.keySet());
        // Only the first existing key is checked, because the selection never spans chapters. If
        // its book or chapter differs from the tapped verse, the old selection is dropped and
        // every row is redrawn. Example: with a key whose parts 1 and 2 are 1 and 3 selected, a
        // tap on book 1 chapter 4 clears first and then adds the new verse.
        if (!selectedKeys.isEmpty() && (!selectedKeys.get(0).split("&")[2].equals(entityItem.getCid()) || !selectedKeys.get(0).split("&")[1].equals(entityItem.getBid()))) {
            selectedEntries.clear();
            bibleAdapter.notifyDataSetChanged();
        }
        // selectedKeys was taken before any clear and never holds a key from another chapter, so
        // this toggles: a tap on an already selected verse deselects it.
        if (!selectedKeys.contains(key)) {
            selectedEntries.put(key, entityItem);
        } else {
            selectedEntries.remove(key);
        }
        selectedKeys = new ArrayList<>(selectedEntries.keySet());
        // Hands the fresh key list to the adapter, then redraws only the row the adapter indexes
        // under bid&cid instead of the whole list.
        bibleAdapter.updateList(selectedKeys);
        int indexString = bibleAdapter.indexOfKey(entityItem.getBid() + "&" + entityItem.getCid());
        bibleAdapter.notifyItemChanged(indexString);
        // The label doubles as state: the draw button's handler reads it back to choose between
        // clearing and adding highlights, so it must be refreshed after every selection change.
        if (highLightDao.hasData(selectedKeys)) {
            drawButton.setText(getString(R.string.clear));
        } else {
            drawButton.setText(getString(R.string.book_draw));
        }
    }

    @Override
    public void onVerseLongClick(BibleReadEntity entityItem, String key) {

    }

    @Override
    public void onUnderlineClick(UnderlineEntity underlineEntity) {

    }

    public HighLightDao highLightDao;
    public LinearLayout searchPopup;

    /**
     * Shared exit path for the panel actions: hides the panel, empties the selection and gives the
     * adapter an empty key list before rebinding every row.
     */
    public final void dismissSelectionPanel() {
        readDoPanel.setVisibility(View.GONE);
        selectedEntries.clear();
        bibleAdapter.updateList(new ArrayList<>());
        bibleAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPlayStart(SuperPlayerView playerView, int index, SuperPlayerModel model, String seriesId, String title) {
        // Kept so onDestroy can reset the player that started last.
        this.playerView = playerView;
        playerView.setPlayerViewCallback(new SuperPlayerView.OnSuperPlayerViewCallback() {
            @Override
            public void onStartFullScreenPlay() {

            }

            @Override
            public void onStartFloatWindowPlay() {

            }

            @Override
            public void onStopFullScreenPlay() {

            }

            @Override
            public void onClickFloatCloseBtn() {

            }

            @Override
            public void onClickSmallReturnBtn() {

            }

            @Override
            public void onError(int code) {

            }

            @Override
            public void onPlayEnd() {

            }

            @Override
            public void onPlaying() {
                // Recorded only once playback is actually under way, so onMoreVideo opens the
                // series of the video that last played.
                playingIndex = index;
                ReadBibleActivity.this.playerModel = model;
                ReadBibleActivity.this.seriesTitle = title;
                ReadBibleActivity.this.seriesId = seriesId;
            }

            @Override
            public void onMoreVideo() {
                SeriesDetailActivity.launch(mContext, ReadBibleActivity.this.seriesId, ReadBibleActivity.this.seriesTitle, "", 0);
            }

            @Override
            public void onShareToTv() {
                // Uses the model captured when this callback was attached, not the playerModel
                // field.
                openShareToTvPage(model.url);
            }

            @Override
            public void onPicInPic() {

            }

            @Override
            public void helpVideoDiscuss() {

            }

            @Override
            public void helpVideoShare() {

            }

            @Override
            public void helpVideoBottomSpeedClick() {

            }
        });
    }


    /**
     * Opens the Flutter page registered as shareToTvPage through FlutterBoost, passing a localized
     * title and the video url in its arguments map.
     */
    public final void openShareToTvPage(String url) {
        Map<String, Object> params = new HashMap<>();
        params.put("title", getString(R.string.share_to_tv));
        params.put("url", url);
        FlutterBoostRouteOptions options = new FlutterBoostRouteOptions.Builder()
                .pageName("shareToTvPage")
                .arguments(params)
                .build();
        FlutterBoost.instance().open(options);
    }

    public final void initViews() {
        readDoPanel = findViewById(R.id.read_do);
        recyclerView = findViewById(R.id.recycler_view);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        findViewById(R.id.close_choose).setOnClickListener(v -> dismissSelectionPanel());

        findViewById(R.id.bible_copy).setOnClickListener(v -> {
            verseClickTools.copyVerses(selectedEntries);
            dismissSelectionPanel();
        });

        findViewById(R.id.bible_text_search).setOnClickListener(v -> {
            searchPopup.setVisibility(View.VISIBLE);
            new FirebaseUtils(mContext).doLogEvent("event_verse_query");

        });

        findViewById(R.id.close_pop).setOnClickListener(v -> searchPopup.setVisibility(View.GONE));

        findViewById(R.id.bible_label).setOnClickListener(v -> {
            verseClickTools.addBookmarks(selectedEntries);
            dismissSelectionPanel();
        });

        drawButton = findViewById(R.id.bible_draw);
        drawButton.setOnClickListener(v -> {
            // Clear mode is inferred from the label that onVerseClick set, so any change to that
            // label must keep this comparison with R.string.clear in step.
            boolean isClearMode = drawButton.getText().toString().equals(getString(R.string.clear));
            verseClickTools.highlightVerses(selectedEntries, isClearMode);
            dismissSelectionPanel();
        });

        findViewById(R.id.bible_share).setOnClickListener(v -> {
            verseClickTools.shareVerses(selectedEntries);
            dismissSelectionPanel();
        });

        findViewById(R.id.bible_note).setOnClickListener(v -> {
            verseClickTools.openNotes(selectedEntries);
            dismissSelectionPanel();
        });

        findViewById(R.id.bible_idea).setOnClickListener(v -> {
            // Ideas need a signed-in user; without a user id the selection and panel are kept, so
            // the action can be retried.
            if (TextUtils.isEmpty(PersonPre.getUserID())) {
                showTipsText(getString(R.string.please_use_function_after_login));
                return;
            }
            verseClickTools.showIdeaDialog(selectedEntries);
            dismissSelectionPanel();
        });

        findViewById(R.id.bible_annotation).setOnClickListener(v -> {
            verseClickTools.openAnnotation(selectedEntries);
            dismissSelectionPanel();
        });

        findViewById(R.id.bible_beats).setOnClickListener(v -> {
            verseClickTools.openBeats(selectedEntries);
            dismissSelectionPanel();
        });

        findViewById(R.id.bible_original).setOnClickListener(v -> {
            verseClickTools.openOriginal(selectedEntries);
            dismissSelectionPanel();
        });
        dragLayout = findViewById(R.id.dragLayout);
        // The link panel starts hidden and is shown only by onLinkClick; contentRecycler holds its
        // list.
        dragLayout.setVisibility(View.GONE);
        contentRecycler = findViewById(R.id.content);
        findViewById(R.id.handle).setOnClickListener(v -> {

        });

        dragTitle = findViewById(R.id.tv_drag_title);
        findViewById(R.id.tv_drag_close).setOnClickListener(v -> {
            dragLayout.setVisibility(View.GONE);
        });
        showAllButton = findViewById(R.id.tv_drag_show_all);
        showAllButton.setOnClickListener(v -> {
            // Once expanded, the button hides itself and the title switches from the truncated
            // link text to the adapter's chapter names.
            bibleLinkAdapter.showAll();
            showAllButton.setVisibility(View.GONE);
            dragTitle.setText(bibleLinkAdapter.getChapterNames());
        });
        bodyBackground = findViewById(R.id.layout_body_bg);
        // Paints the reading body with the background colour stored in PersonPre.
        Drawable backgroundDrawable = new ColorDrawable(PersonPre.getBibleBackColor());
        backgroundDrawable.setBounds(new Rect(20, 20, 20, 20));
        bodyBackground.setBackground(backgroundDrawable);
    }

    public SuperPlayerView playerView;
    public SuperPlayerModel playerModel = new SuperPlayerModel();
    public String seriesId, seriesTitle;
    public DragLayout dragLayout;
    public RecyclerView contentRecycler;
    public TextView dragTitle, showAllButton;

    public BibleLinkAdapter bibleLinkAdapter;
    public LinearLayout bodyBackground;

    @Override
    public void onLinkClick(BibleLinkEntity bibleLink) {
        dragLayout.setVisibility(View.VISIBLE);
        // Each link tap builds a new BibleLinkAdapter from the link's entries, replacing any
        // previous one.
        bibleLinkAdapter = new BibleLinkAdapter(this, bibleId, bibleLink.getDtos());
        // Forwards underline and link taps from the panel back to this activity, so a link inside
        // the panel reopens it with that link's entries; verse taps inside the panel do nothing.
        bibleLinkAdapter.setClickListener(new BibleUiTools.BibleClickListener() {
            @Override
            public void onUnderlineClick(UnderlineEntity underlineEntity) {
                ReadBibleActivity.this.onUnderlineClick(underlineEntity);
            }

            @Override
            public void onLinkClick(BibleLinkEntity bibleLink) {
                activityInstance.onLinkClick(bibleLink);
            }

            @Override
            public void onVerseClick(BibleReadEntity entityItem, String key) {

            }

            @Override
            public void onVerseLongClick(BibleReadEntity entityItem, String key) {

            }
        });
        contentRecycler.setAdapter(bibleLinkAdapter);
        contentRecycler.setLayoutManager(new LinearLayoutManager(this));

        // Strips the {{}} markers and caps the title at 19 characters plus an ellipsis: a
        // 25-character message shows its first 19 characters and '...', while one of 19 or fewer
        // shows whole.
        String linkContent = bibleLink.getMsg().replace("{{}}", "");
        if (linkContent.length() > 19) {
            dragTitle.setText(linkContent.substring(0, 19) + "...");
        } else {
            dragTitle.setText(linkContent);
        }

        // Every new link resets the panel to its collapsed state with the show-all button visible
        // again.
        showAllButton.setText(getText(R.string.show_all));
        showAllButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape animates the link panel open and any other orientation closes it; this relies
        // on initViews having assigned dragLayout.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            dragLayout.animateOpen();

        } else {
            dragLayout.animateClose();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_bible);
        activityInstance = this;
        // initViews must run before the adapter is attached because it assigns recyclerView. Its
        // listeners read selectedEntries, verseClickTools and highLightDao only when clicked,
        // which happens after the lines below assign them.
        initViews();
        selectedEntries = new HashMap<>();
        try {
            // Copies the bundled database from the assets into the download folder; a failed copy
            // is only printed, and setup continues.
            FileUtil.copyFromAssets(ZBCache.getContext().getAssets(), "bible_cuv_simple.db", DownloadUtils.downBook + "/bible_cuv_simple.db", true);
        } catch (IOException e) {
            e.printStackTrace();
        }
        bibleId = PersonPre.getReadingBibleId();
        bibleAdapter = new BibleNewAdapter(this, bibleId);
        bibleAdapter.setClickListener(this);
        bibleAdapter.setPlayerListener(this);
        recyclerView.setAdapter(bibleAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Opens the reader at the row the adapter indexes under the key 19&119.
        int position = bibleAdapter.indexOfKey("19&119");
        recyclerView.scrollToPosition(position);
        verseClickTools = new BibleVerseClickTools(this, bibleId);
        highLightDao = new HighLightDao();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // playerView stays null until a video row starts playing, so readers that never played
        // anything skip the reset.
        if (playerView != null) {
            playerView.resetPlayer();
        }
    }
}
