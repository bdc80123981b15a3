package com.calmenia.biblevip.home.activity;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildClickListener;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.liteav.demo.superplayer.SuperPlayerView;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.bible.IdeaAvatarAdapter;
import com.calmenia.biblevip.bible.TranslateAdapter;
import com.calmenia.biblevip.home.adapter.MainReadAdapter;
import com.calmenia.biblevip.idea.activity.IdeaListActivity;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.view.DragLayout;
import com.calmenia.httplib.dto.VideoInfoDto;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_main_read)
@SuppressLint("NonConstantResourceId")
public class MainReadActivity extends BaseBibleActivity implements SuperPlayerView.OnSuperPlayerViewCallback {

    public static String extraStartVerses = "extraStartVerses";
    @ViewInject(R.id.slide_left_img)
    public ImageView slideLeftImg;
    @ViewInject(R.id.slide_left_text)
    public TextView slideLeftText;
    @ViewInject(R.id.hide_book_name)
    public TextView hideBookName;
    @ViewInject(R.id.bible_trans_name)
    public TextView bibleTransName;
    @ViewInject(R.id.hide_left)
    public View hideLeft;
    @ViewInject(R.id.superVodPlayerView)
    public SuperPlayerView superVodPlayerView;
    @ViewInject(R.id.view_top)
    public View viewTop;
    @ViewInject(R.id.img_change)
    public ImageView imgChange;
    public TextView labelText;
    @ViewInject(R.id.home_contrast)
    public TextView homeContrast;
    @ViewInject(R.id.dragLayout)
    public DragLayout dragLayout;
    @ViewInject(R.id.home_catalog)
    public TextView homeCatalog;
    @ViewInject(R.id.read_main_list)
    public RecyclerView readMainList;
    @ViewInject(R.id.show_book_name)
    public TextView showBookName;
    public ScrollView scrollView;
    @ViewInject(R.id.translate_list)
    public RecyclerView translateList;
    @ViewInject(R.id.layout_body_bg)
    public LinearLayout bodyBg;
    public AlertDialog alertDialog;
    public MainReadAdapter mainReadAdapter;
    @ViewInject(R.id.translate_bar)
    public LinearLayout translateBar;
    @ViewInject(R.id.card_draw)
    public LinearLayout cardDraw;
    @ViewInject(R.id.note_num)
    public TextView noteNum;
    public BibleReadDao bibleReadDao;
    public long lastClickTime;

    public int startPosition = 0;
    public boolean isDataLoaded = false;
    public Gson gson;
    /**
     * TypeTokens keep the generic key and value types that Gson needs for deserialising into maps.
     */
    public Type mapType = new TypeToken<Map<Long, List<String>>>() {
    }.getType();

    public TreeMap<Long, List<String>> readRecordMap;


    public Type bookIndexType = new TypeToken<Map<String, Integer>>() {
    }.getType();
    public Map<String, Integer> bookIndexMap = new HashMap<>();

    public List<String> verseIdList = new ArrayList<>();
    public List<VideoInfoDto> videoInfoList = new ArrayList<>();
    public List<String> cardList= new ArrayList<>();

    /**
     * Static accessors that forward to this activity's members. accessSetLastClickTime returns the
     * time it stored.
     */
    public static MainReadAdapter accessMainReadAdapter(MainReadActivity activity) {
        return activity.mainReadAdapter;
    }

    public static TranslateAdapter accessTranslateAdapter(MainReadActivity activity) {
        return activity.translateAdapter;
    }

    public static void accessShowVerse(MainReadActivity activity, int bid, int cid, int vid) {
        activity.showVerse(bid, cid, vid);
    }

    public static RecordAdapter accessRecordAdapter(MainReadActivity activity) {
        return activity.recordAdapter;
    }

    public static void accessLoadVerses(MainReadActivity activity, String bibleId, int bid, int cid, List<Integer> verses) {
        activity.loadVerses(bibleId, bid, cid, verses);
    }

    public static void accessLoadVerse(MainReadActivity activity, String bibleId, int bid, int cid, int vid) {
        activity.loadVerse(bibleId, bid, cid, vid);
    }

    public static long accessLastClickTime(MainReadActivity activity) {
        return activity.lastClickTime;
    }

    public static long accessSetLastClickTime(MainReadActivity activity, long time) {
        activity.lastClickTime = time;
        return time;
    }

    public static AlertDialog accessAlertDialog(MainReadActivity activity) {
        return activity.alertDialog;
    }

    // 加载顶部数据
    public final void loadTopData(){
        // All four collections are cleared before reloading, so repeated calls don't append
        // duplicates.
        if (!cardList.isEmpty()){
            cardList.clear();
        }
        if (!verseIdList.isEmpty()) {
            verseIdList.clear();
        }
        if (!videoInfoList.isEmpty()) {
            videoInfoList.clear();
        }
        if (!bookIndexMap.isEmpty()) bookIndexMap.clear();

        // With no stored top image list the method returns early. The collections stay empty and
        // the adapter keeps whatever it had.
        if (TextUtils.isEmpty(PersonPre.getTopImageNoList())){
            return;
        }

        String[] imageArray = gson.fromJson(PersonPre.getTopImageNoList(), String[].class);
        verseIdList.addAll(Arrays.asList(imageArray));

        String[] cardArray = gson.fromJson(PersonPre.getTopVideoNoList(), String[].class);
        cardList.addAll(Arrays.asList(cardArray));
        VideoInfoDto[] videoInfoArray = gson.fromJson(PersonPre.getVideoInfo(), VideoInfoDto[].class);
        videoInfoList.addAll(Arrays.asList(videoInfoArray));
        if (!TextUtils.isEmpty(PersonPre.getImageInfo())){
            try {
                // Unparsable image info is only logged, and bookIndexMap stays empty.
                Map<String, Integer> map = gson.fromJson(PersonPre.getImageInfo(), bookIndexType);
                bookIndexMap.putAll(map);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        // Videos reach the adapter in VideoInfoDto's natural order, not stored order.
        Collections.sort(videoInfoList);

        mainReadAdapter.setChapterData(verseIdList, cardList, videoInfoList);

    }

    // 初始化联想头像列表
    public IdeaAvatarAdapter ideaAvatarAdapter;
    @ViewInject(R.id.idea_avatar_list)
    public RecyclerView ideaAvatarList;
    @ViewInject(R.id.idea_container)
    public FrameLayout ideaContainer;
    @ViewInject(R.id.idea_num)
    public TextView ideaNum;

    public final void initIdeaAvatarList() {
        ideaAvatarAdapter = new IdeaAvatarAdapter(ideaAvatarList);
        // The layout is reversed, so the first data item sits at the right end.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, true);
        ideaAvatarList.setLayoutManager(layoutManager);
        ideaAvatarList.setAdapter(ideaAvatarAdapter);
        ideaAvatarList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Every avatar except the end one gets a left offset of -10 px, so neighbours
                // overlap. In multi-select mode the item left without overlap is one position
                // earlier.
                if (parent.getChildLayoutPosition(view) != accessIdeaAvatarAdapter(MainReadActivity.this).getData().size() - 1 - (accessIdeaAvatarAdapter(MainReadActivity.this).isMultiSelect() ? 1 : 0)) {
                    outRect.left = -10;
                } else {
                    outRect.left = 0;
                }

            }
        });

        ideaAvatarAdapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
            @Override
            public void onItemChildClick(ViewGroup parent, View childView, int position) {
                IdeaListActivity.launch(MainReadActivity.this, accessVersesDto(MainReadActivity.this).getBid(), accessVersesDto(MainReadActivity.this).getCid());
            }
        });
    }

    // 应用阅读主题
    public final void applyReadTheme() {
        // In dark mode the layout's own backgrounds are left as they are. Only the light theme
        // applies the stored colour.
        if (!PersonPre.getDark()) {
            readMainList.setBackgroundColor(PersonPre.getBibleBackColor());
            translateBar.setBackgroundColor(PersonPre.getBibleBackColor());
            Drawable colorDrawable = new ColorDrawable(PersonPre.getBibleBackColor());
            colorDrawable.setBounds(new Rect(20, 20, 20, 20));
            bodyBg.setBackground(colorDrawable);
        }

        // Visibility is set on every call, so turning the translate bar setting off hides an
        // already-visible bar.
        if (PersonPre.getShowTranslate()) {
            translateBar.setVisibility(View.VISIBLE);
        } else {
            translateBar.setVisibility(View.GONE);
        }
    }

    public TranslateAdapter translateAdapter;

    public final void initTranslateList() {
        translateAdapter = new TranslateAdapter(translateList);
        recordAdapter = new RecordAdapter(translateList);
        translateList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The list first shows the reading records. translateAdapter is built here but not
        // attached.
        translateList.setAdapter(recordAdapter);
        refreshExtendButton();

        translateAdapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
            @Override
            public void onItemChildClick(ViewGroup parent, View childView, int position) {
                if (position < 0) return;
                // Tapping the translation already being read does nothing.
                if (translateAdapter.getItem(position).getId().equals(PersonPre.getReadingBibleId())) {
                    return;
                }
                if (accessVersesDto(MainReadActivity.this) == null) return;

                // A translation can be switched to only while its .db file exists in the download
                // folder. Otherwise a tip is shown and the reading id stays unchanged.
                File file = new File(DownloadUtils.downBook + "/" + translateAdapter.getItem(position).getId() + ".db");
                if (!file.exists()) {
                    showTipsId(R.string.this_bible_trans_has_delete);
                    return;
                }
                translateAdapter.notifyDataSetChanged();
                PersonPre.saveReadingBibleId(translateAdapter.getItem(position).getId());
                int findChapterPosition = -1;

                String key = "";

                // Selected-verse keys are '&'-separated, with the book id at index 1 and the
                // chapter id at index 2. A selection is reused only when it belongs to the chapter
                // on screen.
                if (!mainReadAdapter.getSelectedVerses().isEmpty() && mainReadAdapter.getSelectedVerses().get(0).split("&")[1].equals(String.valueOf(accessVersesDto(MainReadActivity.this).getBid()))
                        && mainReadAdapter.getSelectedVerses().get(0).split("&")[2].equals(String.valueOf(accessVersesDto(MainReadActivity.this).getCid()))){
                    key = mainReadAdapter.getSelectedVerses().get(0);
                }else if (!TextUtils.isEmpty(mainReadAdapter.getPressedKey()) && mainReadAdapter.getPressedKey().split("%")[0].equals(String.valueOf(accessVersesDto(MainReadActivity.this).getBid()))
                        && mainReadAdapter.getPressedKey().split("%")[1].equals(String.valueOf(accessVersesDto(MainReadActivity.this).getCid()))) {
                    // This turns "bid%cid%vid" into "id&bid&cid&vid", so the later split on '&'
                    // reads both kinds of key the same way.
                    key = "id&" + mainReadAdapter.getPressedKey().replace("%", "&");
                } else {
                    // With no selection or pressed key in this chapter, the chapter's position in
                    // the newly chosen translation is looked up instead. Only this branch sets
                    // findChapterPosition.
                    findChapterPosition = accessBibleReadDao(MainReadActivity.this).getPosition(PersonPre.getReadingBibleId(), String.valueOf(accessVersesDto(MainReadActivity.this).getBid()), String.valueOf(accessVersesDto(MainReadActivity.this).getCid()), "2");
                }


                // The key and the position are taken before onBibleChanged, so they reflect what
                // was shown under the previous translation.
                mainReadAdapter.onBibleChanged();
                bibleTransName.setText(accessBibleReadDao(MainReadActivity.this).getBibleName(mainReadAdapter.getBibleId()));

                if (findChapterPosition != -1) {
                    accessLayoutManager(MainReadActivity.this).scrollToPositionWithOffset(findChapterPosition, 0);
                } else {
                    // An empty key splits into a single element, so no verse jump happens when
                    // nothing was selected.
                    if (key.split("&").length > 2) {
                        showVerse(Integer.parseInt(key.split("&")[1]), Integer.parseInt(key.split("&")[2]), Integer.parseInt(key.split("&")[3]));
                    }
                }
                //阅读模式是否显示观点
                if (!PersonPre.isReadEasyMode()) {
                    if (PersonPre.isIdeaShow()) {
                        if (PersonPre.isIdeaScroll() && !accessIsLoading(MainReadActivity.this)) {
                            accessScrollToVerse(MainReadActivity.this, accessLayoutManager(MainReadActivity.this).findFirstVisibleItemPosition() - 1);
                        } else {
                            accessSelectChapter(MainReadActivity.this, accessLayoutManager(MainReadActivity.this).findFirstVisibleItemPosition() - 1);
                        }

                    } else {
                        ideaContainer.setVisibility(View.GONE);
                        ideaNum.setVisibility(View.GONE);
                    }
                } else {
                    ideaContainer.setVisibility(View.GONE);
                    ideaNum.setVisibility(View.GONE);
                }

            }
        });

        recordAdapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
            @Override
            public void onItemChildClick(ViewGroup parent, View childView, int position) {
                if (position < 0) return;
                // Record items are '#'-separated: index 1 is the book id, index 2 the chapter id,
                // and an optional index 3 holds the verse part. With no verse part, vid stays -1.
                int bid = Integer.parseInt(recordAdapter.getItem(position).split("#")[1]);
                int cid = Integer.parseInt(recordAdapter.getItem(position).split("#")[2]);
                int vid = -1;
                if (recordAdapter.getItem(position).split("#").length == 4) {
                    if (recordAdapter.getItem(position).split("#")[3].contains("-") ||
                            recordAdapter.getItem(position).split("#")[3].contains(",")
                    ) {
                        List<Integer> verses = new ArrayList<>();
                        String[] vids = recordAdapter.getItem(position).split("#")[3].split(",");
                        // A verse part like "3-5,8" expands to [3, 4, 5, 8]. Ranges include both
                        // ends and keep the listed order.
                        for (String verseRange : vids) {
                            if (verseRange.contains("-")) {
                                int start = Integer.parseInt(verseRange.split("-")[0]);
                                int end = Integer.parseInt(verseRange.split("-")[1]);
                                for (int i = start; i <= end; i++) {
                                    verses.add(i);
                                }
                            } else {
                                verses.add(Integer.valueOf(verseRange));
                            }
                        }
                        // Old marks are cleared first, so only the verses of the tapped record
                        // stay marked.
                        if (!mainReadAdapter.getMarkedVerses().isEmpty()) mainReadAdapter.clearMarks();
                        for (int i : verses) {
                            mainReadAdapter.addMarkedKey(bid + "%" + cid + "%" + i);
                        }
                        // The first listed verse is the scroll target, e.g. 3 for "3-5,8".
                        vid = verses.get(0);

                        loadVerses(PersonPre.getReadingBibleId(), bid, cid, verses);
                    } else {
                        vid = Integer.parseInt(recordAdapter.getItem(position).split("#")[3]);
                        loadVerse(PersonPre.getReadingBibleId(), bid, cid, vid);
                    }
                } else {
                    loadVerse(PersonPre.getReadingBibleId(), bid, cid, vid);
                }
                showVerse(bid, cid, vid);
                // The pressed key has the form "bid%cid%vid". The translation switch reads it back
                // by splitting on '%'.
                mainReadAdapter.setPressedKey(bid + "%" + cid + "%" + vid);
            }
        });
    }

    public RecordAdapter recordAdapter;

    /**
     * Both dimensions go back to MATCH_PARENT. Nothing happens while the view has no layout
     * params.
     */
    public final void resetVideoLayoutParams() {
        ViewGroup.LayoutParams layoutParams = superVodPlayerView.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            superVodPlayerView.setLayoutParams(layoutParams);
        }
    }

}
