package com.calmenia.biblevip.home.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import com.tencent.liteav.demo.superplayer.SuperPlayerDef;
import com.tencent.liteav.demo.superplayer.SuperPlayerView;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.read.VoiceReadActivity;
import com.calmenia.biblevip.test.BibleLinkAdapter;
import com.calmenia.biblevip.test.DictionaryFragment;
import com.calmenia.biblevip.utils.FileUtil;
import com.calmenia.biblevip.utils.ImmerseModeUtils;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.dao.BibleBeatsDao;
import com.calmenia.biblevip.utils.dao.HighLightDao;
import com.calmenia.biblevip.view.ChageBibleDialog;
import com.calmenia.biblevip.view.DragLayout;
import com.calmenia.biblevip.view.XDrawerLayout;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.IdeaAllDto;
import com.calmenia.httplib.dto.VoiceListItemDto;
import com.calmenia.httplib.dto.bible.VersesDto;
import com.calmenia.httplib.resp.IdeaResponse;
import com.calmenia.httplib.resp.VoiceCatalogResponse;
import com.calmenia.httplib.utils.Logger;
import com.calmenia.httplib.utils.UserHttpHelper;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_main_read)
@SuppressLint("NonConstantResourceId")
public class MainReadActivity extends BaseBibleActivity implements SuperPlayerView.OnSuperPlayerViewCallback {
    public static String extraStartPositionKey ="extraStartPosition";
    public static String extraStartVerseKey ="extraStartVerse";
    @ViewInject(R.id.slide_img)
    public ImageView slideImage;
    @ViewInject(R.id.translate_bar)
    public LinearLayout translateBar;
    @ViewInject(R.id.home_note)
    public TextView homeNote;
    @ViewInject(R.id.home_contrast)
    public TextView homeContrast;
    @ViewInject(R.id.home_set)
    public TextView homeSet;
    @ViewInject(R.id.home_catalog)
    public TextView homeCatalog;
    @ViewInject(R.id.layout_drag_body)
    public LinearLayout dragBody;
    @ViewInject(R.id.dragLayout)
    public DragLayout dragLayout;
    public ChageBibleDialog chageBibleDialog;
    public BaseBibleActivity activity;
    @ViewInject(R.id.handle)
    public RelativeLayout handleLayout;
    @ViewInject(R.id.tv_drag_title)
    public TextView dragTitle;
    @ViewInject(R.id.tv_drag_close)
    public TextView dragClose;
    @ViewInject(R.id.tv_drag_show_all)
    public TextView dragShowAll;
    @ViewInject(R.id.img_change)
    public ImageView changeStyle;
    public BibleLinkAdapter bibleLinkAdapter;
    public VersesDto currentVerses = new VersesDto();
    @ViewInject(R.id.read_main_list)
    public RecyclerView readMainList;
    @ViewInject(R.id.show_book_name)
    public TextView showBookName;
    public DictionaryFragment dictionaryFragment;
    @ViewInject(R.id.img_drag_back)
    public ImageView dragBack;
    public boolean catalogClicked;
    public ScrollView scrollView;
    @ViewInject(R.id.layout_body_bg)
    public LinearLayout bodyBg;
    @ViewInject(R.id.content)
    public RecyclerView contentList;
    @ViewInject(R.id.superVodPlayerView)
    public SuperPlayerView superVodPlayerView;
    public SuperPlayerView playerView;
    @ViewInject(R.id.idea_nums)
    public TextView ideaNums;
    @ViewInject(R.id.idea_text)
    public TextView ideaText;
    public ProgressDialog progressDialog;
    @ViewInject(R.id.idea_container)
    public FrameLayout ideaContainer;
    @ViewInject(R.id.idea_num)
    public TextView ideaNum;
    @ViewInject(R.id.read_do)
    public LinearLayout readDo;
    @ViewInject(R.id.view_top)
    public View viewTop;
    @ViewInject(R.id.draw_card)
    public TextView drawCard;
    @ViewInject(R.id.drawer_container)
    public XDrawerLayout drawerContainer;
    public boolean isCardTickShown = false;

    public String bibleName;
    public JudgeUtils judgeUtils;
    public HighLightDao highLightDao;
    public BibleBeatsDao bibleBeatsDao;
    public String currentKey = "";
    public long lastClickTime;
    public boolean requestAllow = false;
    @ViewInject(R.id.hide_left)
    public View hideLeft;
    @ViewInject(R.id.hide_right)
    public View hideRight;
    public int pendingChapter;
    public int chapterIndex = 0;
    public int verseIndex = -1;
    public BatteryReceiver batteryReceiver = null;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //音量键控制上下翻页
        if(PersonPre.getPagingVolume()){
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP: //keyCode 的值:24
                    // Scroll one page up: the screen height minus 78dp, 100px, the status bar and
                    // 60dp. For example, a 2000px screen at density 3 with a 75px status bar gives
                    // 2000 - 234 - 100 - 75 - 180 = 1411px. The same distance is used below, so
                    // keep the two expressions in step.
                    readMainList.scrollBy(0, -(DensityUtil.getScreenHeight() - DensityUtil.dip2px(78) - 100 - ImmerseModeUtils.getStatusBarHeight(this)-DensityUtil.dip2px(60)));
                    break;
                case KeyEvent.KEYCODE_VOLUME_DOWN: //keyCode 的值:25
                    readMainList.scrollBy(0, DensityUtil.getScreenHeight() - DensityUtil.dip2px(78) - 100 - ImmerseModeUtils.getStatusBarHeight(this)-DensityUtil.dip2px(60));
                    break;
                default:
                    break;
            }
            // Volume keys are consumed only while volume paging is on, so they turn the page
            // instead of changing the volume. Otherwise they fall through to the default handling.
            if(keyCode==KeyEvent.KEYCODE_VOLUME_DOWN||keyCode==KeyEvent.KEYCODE_VOLUME_UP){
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Requests are allowed only between onResume and onPause.
        requestAllow = false;
        // A visible idea panel is cleared on pause.
        if (readDo != null && readDo.getVisibility() == View.VISIBLE) {
            clearIdeaPanel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().post(new MessageEvent("main_read_show_float"));
        requestAllow = true;
        // In dark mode a fixed icon is used; otherwise the icon is looked up by name with the
        // style colour appended.
        changeStyle.setImageResource(PersonPre.getDark() ? R.mipmap.wd_nav_bible_catalog_choose_dark : UIUtils.getMipId(this, "wd_nav_bible_catalog_choose_" + PersonPre.getStyleColor()));
    }

    @Override
    public void onShareToTv() {
        shareToTv(superVodPlayerView.getmCurrentSuperPlayerModel().url);
    }


    @Override
    public void onStartFullScreenPlay() {
        superVodPlayerView.setVisibility(View.VISIBLE);
        drawerContainer.setVisibility(View.GONE);
        viewTop.setVisibility(View.GONE);
        // refreshView runs 200ms after the visibility changes, not in the same frame.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshView(MainReadActivity.this);
            }
        }, 200);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Both players are paused when the activity stops. playerView may still be null here.
        superVodPlayerView.onPause();
        if (playerView != null)
            playerView.onPause();
    }

    @Override
    public void onStopFullScreenPlay() {
        viewTop.setVisibility(View.VISIBLE);
        drawerContainer.setVisibility(View.VISIBLE);
        // After leaving full screen from the catalog, playback moves to the windowed playerView.
        // It keeps the progress and speed, starts 400ms later, and the full-screen player is
        // reset.
        if (catalogClicked) {
            superVodPlayerView.setVisibility(View.GONE);
            superVodPlayerView.onPause();
            playerView.switchPlayMode(SuperPlayerDef.PlayerMode.WINDOW);
            playerView.setStartTime(superVodPlayerView.getProgress());
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    playerView.play2();
                }
            }, 400);
            playerView.onSpeedChange(superVodPlayerView.getPlayerspeed());
            superVodPlayerView.resetPlayer();
        }
        // This is cleared on every exit from full screen, whether or not a hand-off happened.
        catalogClicked = false;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                toggleFullScreen(true, false);
            }
        }, 200);
        updatePlayerLayout();
    }

    /**
     * Together with lastBookKey, these remember the last chapter whose ideas loaded. They are
     * updated only in onResultSuccess.
     */
    public int lastIdeaPosition = -1;
    public String lastBookKey = "";
    public List<IdeaAllDto> ideaList = new ArrayList<>();

    public final void loadChapterIdeas(final int position) {
        // With ideas already held, the count label stays hidden while a possible reload runs.
        if (!ideaList.isEmpty()) {
            ideaNum.setVisibility(View.GONE);
        }
        // A request is sent only when the reading Bible id or the position differs from the last
        // successful load. Otherwise the cached ideaList is reused and the container is only shown
        // again.
        if (!lastBookKey.equals(PersonPre.getReadingBibleId()) || position != lastIdeaPosition) {
            // The position is captured by the callback and saved only when this response succeeds.
            UserHttpHelper.getInstace(this).getChapterIdea(PersonPre.getReadingBibleId(), currentVerses.getBid(), currentVerses.getCid(), 0, 15, new BaseHttpCallBack<IdeaResponse>(IdeaResponse.class, this) {
                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ideaNum.setText(getString(R.string.write_idea));
                    ideaNum.setVisibility(View.VISIBLE);
                    getIdeaAvatarAdapter(MainReadActivity.this).setCurrentIndex(-1);
                    getIdeaAvatarAdapter(MainReadActivity.this).setStartTime(-1L);
                    getIdeaAvatarAdapter(MainReadActivity.this).clear();
                    ideaContainer.setVisibility(View.GONE);
                }

                @Override
                public void onStarted() {
                    setShowProgress(false);
                    super.onStarted();
                }

                @Override
                public void onResultFail(Object data, IdeaResponse baseResp) {
                    ideaNum.setText(getString(R.string.write_idea));
                    ideaNum.setVisibility(View.VISIBLE);
                    getIdeaAvatarAdapter(MainReadActivity.this).setCurrentIndex(-1);
                    getIdeaAvatarAdapter(MainReadActivity.this).setStartTime(-1L);
                    getIdeaAvatarAdapter(MainReadActivity.this).clear();
                    ideaContainer.setVisibility(View.GONE);
                }

                @Override
                public void onResultSuccess(Object data, IdeaResponse baseResp) {
                    // The key and position are recorded only on success, so an error or failed
                    // result makes the next call request again.
                    setLastBookKey(MainReadActivity.this, PersonPre.getReadingBibleId());
                    setLastVerseIndex(MainReadActivity.this, position);
                    setLastIdeaPosition(MainReadActivity.this, position);
                    if (!getIdeaList(MainReadActivity.this).isEmpty()) {
                        getIdeaList(MainReadActivity.this).clear();
                    }
                    // Null data or an empty page is handled like a failure: the write prompt is
                    // shown and the avatar adapter is reset.
                    if (baseResp.getData() != null && !baseResp.getData().getContent().isEmpty()) {
                        List<IdeaAllDto> temp = new ArrayList<>();
                        for (IdeaAllDto idea : baseResp.getData().getContent()) {
                            getIdeaList(MainReadActivity.this).add(idea);
                        }
                        // With more than four ideas, the first four are shown in reverse order.
                        // For example, A..F gives D, C, B, A. With four or fewer, all are
                        // reversed, so exactly four takes the else branch with the same result.
                        if (baseResp.getData().getContent().size() > 4) {
                            for (int i = 3; i >= 0; i--) {
                                temp.add((IdeaAllDto) getIdeaList(MainReadActivity.this).get(i));
                            }
                        } else {
                            for (int i = getIdeaList(MainReadActivity.this).size(); i > 0; i--) {
                                temp.add((IdeaAllDto) getIdeaList(MainReadActivity.this).get(i - 1));
                            }
                        }
                        getIdeaAvatarAdapter(MainReadActivity.this).setExpanded(false);
                        getIdeaAvatarAdapter(MainReadActivity.this).setData(temp);
                        ideaNums.setText(getString(R.string.more_person_idea, baseResp.getData().getTotalElements()));
                        ideaNum.setText(getString(R.string.idea_num, baseResp.getData().getTotalElements()));
                        // The text shows ideaList index 0, which is the last entry of the reversed
                        // avatar list.
                        ideaText.setText(((IdeaAllDto) getIdeaList(MainReadActivity.this).get(0)).getContent());
                        getIdeaAvatarAdapter(MainReadActivity.this).setCurrentIndex(0);
                        getIdeaAvatarAdapter(MainReadActivity.this).setStartTime(System.currentTimeMillis());
                        ideaContainer.setVisibility(View.VISIBLE);
                        ideaNum.setVisibility(View.GONE);
                    } else {
                        ideaNum.setText(getString(R.string.write_idea));
                        ideaNum.setVisibility(View.VISIBLE);
                        getIdeaAvatarAdapter(MainReadActivity.this).setCurrentIndex(-1);
                        getIdeaAvatarAdapter(MainReadActivity.this).setStartTime(-1L);
                        getIdeaAvatarAdapter(MainReadActivity.this).clear();
                        ideaContainer.setVisibility(View.GONE);
                    }

                }
            });
        } else {
            if (!ideaList.isEmpty()) {
                ideaContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    public final void finishWithResult() {
        // The caller receives result code 2022.
        setResult(2022);
        finish();
    }

    public final void downloadVoiceCatalog(final VoiceListItemDto voice, final int chapterId, final int verseId) {
        final String voiceId = voice.getId();
        UserHttpHelper.getInstace(this).getVoiceCatalog(voiceId, new BaseHttpCallBack<VoiceCatalogResponse>(VoiceCatalogResponse.class, this) {
            @Override
            public void onResultSuccess(Object data, VoiceCatalogResponse baseResp) {
                // The catalog is written to "/<voiceId>_catalog.json" and its version saved before
                // playback starts, so the player can read them.
                FileUtil.saveLargeTxt(getGson(MainReadActivity.this).toJson(baseResp.getData().getBody()), "/" + voiceId + "_catalog.json");
                PersonPre.saveVoiceCatalogVersion(voice.getId(), baseResp.getData().getVersions());
                // The alto player is chosen by comparing the voice name with a localized string,
                // so it depends on that resource's text.
                if (voice.getAname().equals(getString(R.string.alto_play))) {
                    VoiceReadActivity.startAltoPlay(MainReadActivity.this.activity, voice, chapterId, verseId, 0L, 2);
                } else {
                    VoiceReadActivity.startPlay(MainReadActivity.this.activity, voice, chapterId, verseId);
                }
                // The enter animation runs after the play screen has been launched.
                enterPendingLeftAnim();
            }
        });
    }


    public final void setupViews() {
        Drawable dra = new ColorDrawable(PersonPre.getBibleBackColor());
        dra.setBounds(new Rect(20, 20, 20, 20));
        bodyBg.setBackground(dra);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dragLayout.setVisibility(View.GONE);
            }
        }, 100);
        dragClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dragBack.setVisibility(View.GONE);
                closeDrag(MainReadActivity.this);
            }
        });
        dragLayout.setOnDragLayoutListener(new DragLayout.OnDragLayoutListener() {
            @Override
            public void onClosed() {

            }

            @Override
            public void onOpened() {

            }

            @Override
            public void onDrag(int top) {
                // The body fills the space below the drag top, minus 30dp. For example, a 1800px
                // parent at density 3 with top 600 gives 1800 - 90 - 600 = 1110px.
                int windonHeight = dragLayout.getParentHeight() - DensityUtil.dip2px(30);
                int h = windonHeight - top;
                Logger.d("test", "h:" + h + ",windonHeight:" + windonHeight + ",top:" + top);
                dragBody.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
            }

            @Override
            public void initLayout(int windowHeight) {
                // On first layout the body takes the full height minus 30dp, and then the panel
                // animates open.
                int h = windowHeight - DensityUtil.dip2px(30);
                dragBody.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
                dragLayout.animateOpen();
                Logger.d("test", "initLayout");
            }

        });

        // These empty listeners make the views clickable, so taps are consumed and do not reach
        // views underneath.
        handleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        dragBody.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        dragShowAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the link list is visible, this expands it. Otherwise it toggles between
                // dictionary and web search, swapping the title and button labels and putting the
                // search engine name in the one that was moved.
                if (contentList.getVisibility() == View.VISIBLE) {
                    bibleLinkAdapter.showAll();
                    dragShowAll.setVisibility(View.GONE);
                    dragTitle.setText(bibleLinkAdapter.getChapterNames());
                } else {
                    if (dictionaryFragment.isWebMode()) {
                        String s = dragShowAll.getText().toString();
                        dragTitle.setText(s);
                        dragShowAll.setText(PersonPre.getSearchEngine());
                        dictionaryFragment.showDictionary();
                    } else {
                        String s = dragTitle.getText().toString();
                        dragShowAll.setText(s);
                        dragTitle.setText(PersonPre.getSearchEngine());
                        dragBack.setVisibility(View.GONE);
                        dictionaryFragment.showWebSearch();
                    }
                }
            }
        });
        // The fragment and its listener are created here, before the transaction adds it. Until
        // then, dictionaryFragment is null for the show-all listener above.
        dictionaryFragment = new DictionaryFragment();
        dictionaryFragment.setOnShowBackListener(new DictionaryFragment.OnShowBackListener() {
            @Override
            public void onShowBack(boolean b) {
                if (b) {
                    dragBack.setVisibility(View.VISIBLE);

                } else {
                    dragBack.setVisibility(View.GONE);
                }
            }

            @Override
            public void onStateChange(int state) {
                // State 2 hides the panel, resets the dictionary and closes the drag layout. State
                // 1 shows the back arrow, and any other state hides it.
                if (state == 2) {
                    dragLayout.setVisibility(View.GONE);
                    dictionaryFragment.reset();
                    dragLayout.animateClose();
                } else if (state == 1) {
                    dragBack.setVisibility(View.VISIBLE);
                } else {
                    dragBack.setVisibility(View.GONE);
                }
            }
        });
        // commit() is asynchronous, so the fragment is attached later and not when setupViews
        // returns.
        FragmentTransaction f = getSupportFragmentManager().beginTransaction();
        f.add(R.id.layout_fragment, dictionaryFragment);
        f.commit();
        dragBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps filtered by Tools.isButtonDubleClick500 are ignored.
                if (Tools.isButtonDubleClick500())
                    return;
                // In web mode the arrow steps back through web history; otherwise it returns to
                // the dictionary.
                if (dictionaryFragment.isWebMode()) {
                    dictionaryFragment.webGoBack();
                } else {
                    dictionaryFragment.showDictionary();
                }
            }
        });
    }
}
