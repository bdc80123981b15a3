/*
 * Drives the audio Bible home screen: a header player bar, a grid of recent listening records,
 * language tabs and a grid of available voices. The voice list is read first from a cached JSON
 * file and then refreshed from the server only when the server reports a newer version;
 * groupVoiceList buckets it by language, and initLanguages and refreshVoiceItems fill the tabs and
 * the voice grid. Playback itself belongs to the binder owned by MainActivity: clicks call into
 * it, and EventBus "voice_frag_change" messages carry its state and progress back so
 * onStateChange, onProgressChange and refreshHeader can redraw the bar. Before the reader opens,
 * the Bible text archive (type 1) and the follow-read data archive (type 3) are fetched and
 * extracted when missing, using the shared currentVoice, currentRecord and playMode fields.
 */
package com.calmenia.biblevip.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildClickListener;
import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.king.view.circleprogressview.CircleProgressView;
import com.lzx.starrysky.StarrySky;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.yhao.floatwindow.FloatWindow;
import com.calmenia.biblevip.MainActivity;
import com.calmenia.biblevip.MyApp;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.base.adapter.CommonRecyclerAdapter;
import com.calmenia.biblevip.bibletools.BibleTTfTools;
import com.calmenia.biblevip.home.activity.PublicWebActivity;
import com.calmenia.biblevip.read.VoiceDetailActivity;
import com.calmenia.biblevip.read.VoiceLanguageActivity;
import com.calmenia.biblevip.read.VoiceManagerActivity;
import com.calmenia.biblevip.read.VoiceReadActivity;
import com.calmenia.biblevip.read.VoiceRecordActivity;
import com.calmenia.biblevip.read.VoiceSearchActivity;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.DeviceUuidFactory;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.FileUtil;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PermissionUtil;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.Z7ExtractFile;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.utils.dao.VoiceRecordDao;
import com.calmenia.biblevip.view.CustomTextSwitcher;
import com.calmenia.biblevip.view.MarqueeTextView;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.AudioCarouselDto;
import com.calmenia.httplib.dto.BibleV2ItemDto;
import com.calmenia.httplib.dto.VoiceListItemDto;
import com.calmenia.httplib.dto.VoiceRecordSaveDto;
import com.calmenia.httplib.intf.OnViewClickListener;
import com.calmenia.httplib.resp.AudioCarouselResponse;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.VoiceListResponse;
import com.calmenia.httplib.utils.Logger;
import com.calmenia.httplib.utils.UserHttpHelper;
import com.zhy.changeskin.SkinManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_voice_play_new)
@SuppressLint("NonConstantResourceId")
public class VoicePlayFragment extends BaseFragment {
    /**
     * Set to true in initWidget. The EventBus handler ignores "voice_frag_change" messages until
     * then, because the views and mainActivity are not bound before that point.
     */
    public boolean started = false;
    @ViewInject(R.id.layout_list)
    public LinearLayout layoutList;
    @ViewInject(R.id.view_margin)
    public View viewMargin;
    @ViewInject(R.id.layout_bottom)
    public LinearLayout layoutBottom;
    @ViewInject(R.id.layout_date)
    public LinearLayout layoutDate;
    /**
     * Rotates the titles returned by the audio carousel request, switching every 2000 ms. It stays
     * hidden, together with the news row, when the carousel list is empty.
     */
    @ViewInject(R.id.tv_ex_title)
    public CustomTextSwitcher exTitleSwitcher;
    public MainActivity mainActivity;
    public VoiceRecordAdapter recordAdapter;
    /**
     * Stays -1 until a record is chosen. After that it is 1 when the record's allTime is above
     * 1000 and 2 otherwise. The download callbacks pass this value on to the reader.
     */
    public int playMode = -1;
    public Gson gson;
    public BibleReadDao bibleReadDao;
    /**
     * Debounce timestamp shared by several handlers. A click within 1500 ms of the last accepted
     * one is dropped. Because the field is shared, a tap on voice_load also blocks voice_search,
     * voice_catalog and the record card for that window.
     */
    public long lastClickTime = -1L;
    /**
     * Voice and record that the download chain opens once its data is ready. Both must be set
     * before requestDownloadFor runs, because readAfterBibleDownload and readAfterVoiceDownload
     * read them in their success callbacks.
     */
    public VoiceListItemDto currentVoice;
    public VoiceRecordSaveDto currentRecord;
    /**
     * Records whether headAll is currently shown, so initRecord changes its visibility and
     * reapplies the skin only when records appear or disappear.
     */
    public boolean hasRecords = false;
    /**
     * Starts true and becomes false once groupVoiceList builds at least one language bucket. It
     * decides between the empty view and the data layout, and whether initRecord runs on resume or
     * after a playback click.
     */
    public boolean noVoices = true;

    public int orientation;
    public int dataState = 0;

    public CommonRecyclerAdapter languageAdapter;
    public String selectedLanguage;
    public VoiceItemAdapter voiceItemAdapter;
    /**
     * Keys are ISO codes from LanguageUtil.getLanguageGroupIso, "HEGR" for Hebrew and Greek
     * entries, or "other". Each value lists visible voices in ascending sorts order. The whole map
     * is rebuilt by groupVoiceList and handed to VoiceLanguageActivity.
     */
    public Map<String, List<VoiceListItemDto>> voiceGroupMap;
    /**
     * The user's saved languages, sorted by LanguageUtil and filtered to keys present in
     * voiceGroupMap. Its first entry becomes the selected tab.
     */
    public List<String> languageList;

    /**
     * Handles for the in-flight text archive download and follow-data download. Each is cleared to
     * null after its archive is extracted successfully.
     */
    public Callback.Cancelable downloadCall;
    public Callback.Cancelable extractCall;

    /**
     * One dialog reused by all three download paths. Each path sets its own message before show().
     * Progress runs from 0 to 100, matching the percentage computed in the onLoading callbacks.
     */
    public ProgressDialog progressDialog;

    public AlertDialog noticeDialog;

    @ViewInject(R.id.voice_set)
    public TextView voiceSetView;
    /**
     * Verse last shown in voiceReadStatue. onProgressChange queries the database only when the
     * reported verse differs from it, and it is reset to -1 on a chapter-level position or on
     * state 3.
     */
    public int lastVerseIndex;
    @ViewInject(R.id.voice_read_container)
    public LinearLayout voiceReadContainer;
    @ViewInject(R.id.play_voice)
    public ImageView playVoiceView;
    @ViewInject(R.id.voice_read_name)
    public TextView voiceReadName;
    @ViewInject(R.id.voice_read_statue)
    public MarqueeTextView voiceReadStatue;
    @ViewInject(R.id.home_progress)
    public ProgressBar homeProgress;
    @ViewInject(R.id.voice_read_img)
    public ImageView voiceReadImg;
    @ViewInject(R.id.no_voice_show)
    public TextView noVoiceShow;
    @ViewInject(R.id.head_all)
    public LinearLayout headAll;
    @ViewInject(R.id.layout_news)
    public LinearLayout layoutNews;
    @ViewInject(R.id.view_news)
    public View viewNews;

    //录音布局
    @ViewInject(R.id.record_grid)
    public GridView recordGrid;
    @ViewInject(R.id.more_record)
    public TextView moreRecord;
    /**
     * Injected from the same R.id.head_all as headAll, so both fields refer to one view. onResume
     * restyles that view through this field.
     */
    @ViewInject(R.id.head_all)
    public LinearLayout headContainer;
    @ViewInject(R.id.title_record_text)
    public TextView titleRecordText;
    @ViewInject(R.id.recycler_list)
    public RecyclerView recyclerList;
    @ViewInject(R.id.recycler_top)
    public RecyclerView recyclerTop;

    /**
     * Voice id of the newest record, set by initRecord while nothing is playing. The catalog
     * button falls back to it when the binder has no current voice.
     */
    public String currentVoiceId;

    @ViewInject(R.id.recycle_language)
    public RecyclerView recycleLanguage;

    @ViewInject(R.id.layout_body_scroll)
    public NestedScrollView layoutBodyScroll;
    @ViewInject(R.id.layout_top)
    public LinearLayout layoutTop;

    @Event({R.id.layout_news, R.id.play_last, R.id.play_next, R.id.play_voice, R.id.tv_more_list,
            R.id.tv_more_resource, R.id.tv_more_top, R.id.voice_catalog, R.id.voice_load,
            R.id.voice_read_container, R.id.voice_search})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_news:
                mainActivity.showAudioNews();
                break;
            case R.id.play_last:
                // Without the binder there is nothing to step through, so the tap does nothing.
                if (mainActivity.getVoiceReadBinder() == null) {
                    return;
                }
                // When nothing is loaded, the newest record is started first so playPreviousChapter has a
                // track to step back from.
                if (mainActivity.getVoiceReadBinder().getCurrentVoice() == null) {
                    VoiceRecordSaveDto recordSaveDto = recordAdapter.getValue(0);
                    // The record's allTime chooses the mode: 1200 gives mode 1 and 800 gives mode
                    // 2. The record's listenTime is passed so playback resumes at the saved
                    // position.
                    mainActivity.getVoiceReadBinder().startVoicePlayback(mainActivity.getVoiceListItems().get(recordSaveDto.getV()), recordSaveDto.getB(), recordSaveDto.getC(), recordSaveDto.getAllTime() > 1000 ? 1 : 2, recordSaveDto.getListenTime());
                }
                mainActivity.getVoiceReadBinder().playPreviousChapter();
                // The record list and grid are re-read 500 ms later, after the chapter change has
                // been requested, so the header and the card icons show the new chapter.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // initRecord is skipped while no voice list is loaded, matching the guard
                        // in onResume.
                        if (!noVoices) {
                            initRecord();
                        }
                        recordAdapter.notifyDataSetChanged();
                    }
                }, 500);
                break;
            case R.id.play_next:
                if (mainActivity.getVoiceReadBinder() == null) {
                    return;
                }
                // When nothing is loaded, the newest record is started first so playNextChapter has a
                // track to step from.
                if (mainActivity.getVoiceReadBinder().getCurrentVoice() == null) {
                    VoiceRecordSaveDto recordSaveDto = recordAdapter.getValue(0);
                    // Same resume rule as the previous-chapter branch: the newest record is index
                    // 0, and its allTime selects mode 1 or 2.
                    mainActivity.getVoiceReadBinder().startVoicePlayback(mainActivity.getVoiceListItems().get(recordSaveDto.getV()), recordSaveDto.getB(), recordSaveDto.getC(), recordSaveDto.getAllTime() > 1000 ? 1 : 2, recordSaveDto.getListenTime());
                }
                mainActivity.getVoiceReadBinder().playNextChapter();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!noVoices) {
                            initRecord();
                        }
                        recordAdapter.notifyDataSetChanged();
                    }
                }, 500);
                break;
            case R.id.play_voice: {
                if (mainActivity.getVoiceReadBinder() == null) {
                    return;
                }
                // onStateChange selects this button whenever the state is not 2, so a selected
                // button means not playing. Tapping it then starts or resumes playback, and
                // tapping it while unselected pauses.
                if (playVoiceView.isSelected()) {
                    Logger.d("test", "\u64ad\u653e01-" + mainActivity.getVoiceReadBinder());
                    Logger.d("test", "\u64ad\u653e0-" + mainActivity.getVoiceReadBinder().getCurrentVoice());
                    // With no voice loaded, the newest record starts, and the floating player is
                    // offered if none exists yet.
                    if (mainActivity.getVoiceReadBinder().getCurrentVoice() == null) {
                        Logger.d("test", "\u64ad\u653e1");
                        VoiceRecordSaveDto recordSaveDto = recordAdapter.getValue(0);
                        mainActivity.getVoiceReadBinder().startVoicePlayback(mainActivity.getVoiceListItems().get(recordSaveDto.getV()), recordSaveDto.getB(), recordSaveDto.getC(), recordSaveDto.getAllTime() > 1000 ? 1 : 2, recordSaveDto.getListenTime());
                        if (FloatWindow.get("voice_tag") == null) {
                            showFloatWindow();
                        }
                    } else {
                        Logger.d("test", "\u64ad\u653e2");
                        mainActivity.getVoiceReadBinder().togglePlayPause();
                    }
                    // The analytics event is built after the start or toggle, so getCurrentVoice
                    // reflects the voice that is now playing.
                    FirebaseUtils firebaseUtils = new FirebaseUtils(mainActivity);
                    firebaseUtils.getBundle().putString("dataid", mainActivity.getVoiceReadBinder().getCurrentVoice().getId());
                    firebaseUtils.getBundle().putString("title", mainActivity.getVoiceReadBinder().getCurrentVoice().getAnamem());
                    firebaseUtils.doLogEvent("event_audio_paly");
                } else {
                    Logger.d("test", "\u6682\u505c3");
                    mainActivity.getVoiceReadBinder().pausePlayback();
                }
                // A shorter 200 ms delay before the records and grid are refreshed to match the
                // new play state.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!noVoices) {
                            initRecord();
                        }
                        recordAdapter.notifyDataSetChanged();
                    }
                }, 200);
                break;
            }
            case R.id.tv_more_list:
            case R.id.tv_more_resource:
            case R.id.tv_more_top:
                // All three "more" links pass the grouped voice map through the data messenger
                // under "AllList". Request code 2017 matches onActivityResult, which rebuilds the
                // language tabs on RESULT_OK.
                MyApp.getDataMessenger().putData("AllList", voiceGroupMap);
                startActivityResult(2017, VoiceLanguageActivity.class);
                new FirebaseUtils(mainActivity).doLogEvent("page_audio_more");
                break;
            case R.id.voice_catalog: {
                if (System.currentTimeMillis() - lastClickTime < 1500) {
                    return;
                }
                if (mainActivity.getVoiceReadBinder() == null) {
                    return;
                }
                lastClickTime = System.currentTimeMillis();
                VoiceListItemDto voiceListItemDto;
                // Prefers the voice loaded in the binder. Otherwise it uses the voice of the
                // newest record through currentVoiceId, which initRecord set.
                if (mainActivity.getVoiceReadBinder().getCurrentVoice() != null) {
                    voiceListItemDto = mainActivity.getVoiceReadBinder().getCurrentVoice();
                    VoiceDetailActivity.start(getHostActivity(), mainActivity.getVoiceReadBinder().getCurrentVoice(), -1);
                } else {
                    voiceListItemDto = mainActivity.getVoiceListItems().get(currentVoiceId);
                    VoiceDetailActivity.start(getHostActivity(), mainActivity.getVoiceListItems().get(currentVoiceId), -1);
                }
                FirebaseUtils firebaseUtils = new FirebaseUtils(mainActivity);
                firebaseUtils.getBundle().putString("from", "2");
                firebaseUtils.getBundle().putString("dataid", voiceListItemDto.getId());
                firebaseUtils.getBundle().putString("title", voiceListItemDto.getAname());
                firebaseUtils.doLogEvent("page_audio_details");
                break;
            }
            case R.id.voice_load:
                if (System.currentTimeMillis() - lastClickTime < 1500) {
                    return;
                }
                lastClickTime = System.currentTimeMillis();
                startActivityClass(VoiceManagerActivity.class);
                new FirebaseUtils(mainActivity).doLogEvent("page_audio_downed");
                break;
            // Opens the reader for the record shown in the header (index 0). When the text or
            // follow-read data is missing it downloads that data first, and the download callbacks
            // then open the reader.
            case R.id.voice_read_container: {
                if (System.currentTimeMillis() - lastClickTime < 1500) {
                    return;
                }
                lastClickTime = System.currentTimeMillis();
                VoiceRecordSaveDto recordSaveDto = recordAdapter.getValue(0);
                if (recordSaveDto == null) {
                    return;
                }
                if (mainActivity.getVoiceReadBinder() == null) {
                    return;
                }
                VoiceListItemDto voiceListItemDto = mainActivity.getVoiceListItems().get(recordSaveDto.getV());
                // These fields are set before the null check and the download checks because
                // readAfterBibleDownload and readAfterVoiceDownload read them later.
                currentVoice = voiceListItemDto;
                currentRecord = recordSaveDto;
                playMode = recordSaveDto.getAllTime() > 1000 ? 1 : 2;
                if (voiceListItemDto == null) {
                    return;
                }
                // When initDbNo reports false for the voice's text id, the text archive is
                // requested with type 1, and readAfterBibleDownload continues the flow.
                if (!bibleReadDao.initDbNo(voiceListItemDto.getTid())) {
                    requestDownloadFor(recordSaveDto.getB(), 1);
                    return;
                }
                // Follow-read data is needed when hasPeo is 1 and either the stored data version
                // is older than the voice's version or the aid .db file is absent. For example,
                // stored version 3 against voice version 4 triggers a type 3 download.
                if (currentVoice.getHasPeo() == 1 && (PersonPre.getVoiceDataVersion(currentVoice.getAid()) < currentVoice.getVersion() || !FileUtil.fileExit(DownloadUtils.downVoiceFollow + "/" + currentVoice.getAid() + ".db"))) {
                    //进跟读
                    requestDownloadFor(recordSaveDto.getB(), 3);
                    return;
                }
                try {
                    // If the binder already has a voice, the reader opens with no extras so it
                    // attaches to current playback. The playing voice's text database is checked
                    // first, and currentVoice is switched to that voice for the download.
                    if (mainActivity.getVoiceReadBinder().getCurrentVoice() != null) {
                        VoiceListItemDto playingVoice = mainActivity.getVoiceReadBinder().getCurrentVoice();
                        if (!bibleReadDao.initDbNo(playingVoice.getTid())) {
                            currentVoice = playingVoice;
                            requestDownloadFor(recordSaveDto.getB(), 1);
                            return;
                        }
                        startActivityClass(VoiceReadActivity.class);
                        break;
                    }
                    // Nothing is playing, so the reader starts at the record's book, chapter and
                    // saved listen time, using the mode derived from allTime.
                    VoiceReadActivity.startVoiceReadWithTime(getHostActivity(), currentVoice, recordSaveDto.getB(), recordSaveDto.getC(), recordSaveDto.getListenTime(), recordSaveDto.getAllTime() > 1000 ? 1 : 2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case R.id.voice_search:
                if (System.currentTimeMillis() - lastClickTime < 1500) {
                    return;
                }
                lastClickTime = System.currentTimeMillis();
                startActivityClass(VoiceSearchActivity.class);
                break;
            default:
                break;
        }
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * Setup order matters here. mainActivity is assigned before any listener can use it, the
     * adapters are created before loadVoiceList fills them, and the EventBus registration made
     * here is undone in onDestroy.
     */
    @Override
    public void initWidget(View root) {
        super.initWidget(root);
        started = true;
        mainActivity = (MainActivity) getHostActivity();
        this.orientation = getResources().getConfiguration().orientation;
        EventBus.getDefault().register(this);
        // Carousel request with the progress indicator turned off. On a non-empty result the news
        // row is shown. Clicking a title uses its types value: 0 opens an in-app web page, 1 hands
        // the link to an ACTION_VIEW intent, 2 launches a mini program, and any other value does
        // nothing.
        UserHttpHelper.getInstace(getContext()).getaudioCarousel(new BaseHttpCallBack<AudioCarouselResponse>(AudioCarouselResponse.class, getContext()) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object tag, AudioCarouselResponse response) {
                List<AudioCarouselDto> list = response.getData();
                if (list != null && !list.isEmpty()) {
                    layoutNews.setVisibility(View.VISIBLE);
                    viewNews.setVisibility(View.VISIBLE);
                    List<String> textList = new ArrayList<>();
                    for (AudioCarouselDto dto : list) {
                        textList.add(Tools.trim(dto.getTitle()));
                    }
                    // The text colour follows dark mode. Titles slide up with the two animations
                    // and switch every 2000 ms.
                    exTitleSwitcher.setInAnimation(R.anim.animation_down_up_in_animation).setOutAnimation(R.anim.animation_down_up_out_animation).bindData(textList).bindTextColor(ContextCompat.getColor(getContext(), PersonPre.getDark() ? R.color.select_dark : R.color.select_light)).setOnTextClick(new CustomTextSwitcher.OnTextClick() {
                        @Override
                        public void onClick(int position) {
                            AudioCarouselDto audioCarouselDto = list.get(position);
                            if (audioCarouselDto.getTypes() == 0) {
                                PublicWebActivity.startWithHasDown(getHostActivity(), audioCarouselDto.getLinks(), false);
                            }
                            if (audioCarouselDto.getTypes() == 1) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(audioCarouselDto.getLinks()));
                                startActivity(intent);
                            }
                            if (audioCarouselDto.getTypes() == 2) {
                                String mini = getString(R.string.wd_app_name);
                                launchWeChatMiniProgram(mini, audioCarouselDto.getLinks());
                            }
                        }
                    }).startSwitch(2000);
                }
            }
        });
        // The bottom voice list stays hidden until refreshVoiceItems fills it for the first time.
        layoutBottom.setVisibility(View.GONE);
        initProgressDialog();
        gson = new Gson();
        bibleReadDao = new BibleReadDao();
        voiceSetView.setCompoundDrawables(null, UIUtils.getInitDrawable(getContext(), PersonPre.getDark() ? R.drawable.homepage_set_dark : R.drawable.homepage_set_light), null, null);
        // Starts selected, which is the not-playing look used by the play button logic.
        playVoiceView.setSelected(true);
        // Uses 3 columns on a pad and 2 on a phone, matching initRecord's 6 and 4 visible records,
        // so the grid always shows two rows.
        recordGrid.setNumColumns(JudgeUtils.isPad(getContext()) ? 3 : 2);
        recordAdapter = new VoiceRecordAdapter();
        recordGrid.setAdapter(recordAdapter);

        moreRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Tools.isButtonDubleClick()) {
                    return;
                }
                // Opens the full record list, passing the current voice id, or an empty string
                // when nothing is loaded.
                VoiceRecordActivity.start3(mainActivity, mainActivity.getVoiceReadBinder() != null && mainActivity.getVoiceReadBinder().getCurrentVoice() != null ? mainActivity.getVoiceReadBinder().getCurrentVoice().getId() : "");
                new FirebaseUtils(mainActivity).doLogEvent("page_audio_record");
            }
        });

        // Action 1 comes from the record icon and action 2 from the card. When the voice's text
        // database is not ready, runRetryClick downloads it and then replays the same action
        // through recordClickOf.
        recordAdapter.setItemClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(int action, final int position) {
                Log.e(logTag, "wu2 ");
                Log.e(logTag, "position===" + action + position);
                VoiceRecordSaveDto recordSaveDto = recordAdapter.getValue(position);
                // currentVoice is assigned here because runRetryClick reads its tid to pick the
                // archive.
                currentVoice = mainActivity.getVoiceListItems().get(recordSaveDto.getV());
                if (currentVoice != null) {
                    if (!bibleReadDao.initDbNo(currentVoice.getTid())) {
                        runRetryClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                recordClickOf(action, position);
                            }
                        });
                        return;
                    }
                }
                recordClickOf(action, position);
            }
        });

        // A long press asks for confirmation and then deletes by the record's voice id. It removes
        // the row and calls onResume so the record list and styling are rebuilt.
        recordAdapter.setItemLongClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(int action, int position) {
                Log.e(logTag, "wu2 long press");
                DialogHelper.showEasyDialog(getContext(), getString(R.string.are_you_sure_delete_voice_record), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        VoiceRecordDao.getInstance(getContext()).deleteRecord(recordAdapter.getValue(position).getV());
                        recordAdapter.remove(position);
                        onResume();
                    }
                });
            }
        });

        // Starts playback for the tapped record unless the binder is already on that voice. Any
        // exception during the start or the logging is swallowed.
        recordGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                try {
                    VoiceRecordSaveDto recordSaveDto = recordAdapter.getValue(position);
                    if (mainActivity.getVoiceReadBinder() == null) {
                        return;
                    }
                    if (mainActivity.getVoiceReadBinder().getCurrentVoice() != null) {
                        if (mainActivity.getVoiceReadBinder().getCurrentVoice().getId().equals(recordSaveDto.getV())) {
                            return;
                        }
                    }
                    // This local playMode is separate from the field, so the download flow keeps
                    // its previous value.
                    int playMode = 2;
                    if (recordSaveDto.getAllTime() > 1000) {
                        playMode = 1;
                    }
                    mainActivity.getVoiceReadBinder().startVoicePlayback(mainActivity.getVoiceListItems().get(recordSaveDto.getV()), recordSaveDto.getB(), recordSaveDto.getC(), playMode, recordSaveDto.getListenTime());
                    FirebaseUtils firebaseUtils = new FirebaseUtils(mainActivity);
                    firebaseUtils.getBundle().putString("dataid", mainActivity.getVoiceReadBinder().getCurrentVoice().getId());
                    firebaseUtils.getBundle().putString("title", mainActivity.getVoiceReadBinder().getCurrentVoice().getAnamem());
                    firebaseUtils.doLogEvent("event_audio_paly");
                } catch (Exception e) {

                }
            }
        });
        // A marquee TextView only scrolls while selected, so selecting it keeps the status text
        // moving.
        voiceReadStatue.setSelected(true);
        // The floating player is hidden while this screen is built.
        if (FloatWindow.get("voice_tag") != null) {
            FloatWindow.get("voice_tag").hide();
        }
        refreshHeaderIfPlaying();
        // Shows at most three language tabs even when more languages exist; the full set is
        // reached through the "more" links.
        languageAdapter = new CommonRecyclerAdapter<String>(getContext(), R.layout.item_header_language) {
            @Override
            public int getItemCount() {
                if (mDatas.size() > 3) {
                    return 3;
                }
                return mDatas.size();
            }

            @Override
            public void convert(com.calmenia.biblevip.base.adapter.ViewHolder holder, final String language, int position) {

                TextView languageView = (TextView) holder.getView(R.id.tv_language);
                languageView.setTypeface(Typeface.DEFAULT);
                languageView.setText(LanguageUtil.getLanguageGroupTitle(language, VoicePlayFragment.this.languageType, false));
                holder.setTextColor2(R.id.tv_language, ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.text_666_color_dark : R.color.text_666_color_light));
                // With no more than three tabs, the left spacer is dropped on the first tab and
                // the divider after the third (position 2).
                if (position == 0) {
                    holder.setVisibility2(R.id.view_left, View.GONE);
                } else {
                    holder.setVisibility2(R.id.view_left, View.VISIBLE);
                }
                if (position == 2) {
                    holder.setVisibility2(R.id.view_line, View.GONE);
                } else {
                    holder.setVisibility2(R.id.view_line, View.VISIBLE);
                }
                // The selected language is drawn bold in the accent colour. Every other tab keeps
                // the default typeface and grey colour set above.
                if (language.equals(selectedLanguage)) {
                    languageView.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.select_dark : R.color.select_light));
                    languageView.setTypeface(Typeface.DEFAULT_BOLD);
                }

                holder.getView(R.id.view_line).setBackgroundColor(ContextCompat.getColor(VoicePlayFragment.this.getContext(), PersonPre.getDark() ? R.color.stick_dark : R.color.stick_light));

                holder.setItemClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Changing the tab refills the voice grid for the new language and redraws
                        // the tabs so the highlight moves.
                        selectedLanguage = language;
                        refreshVoiceItems();
                        notifyDataSetChanged();
                    }
                });
            }
        };
        recyclerList.setAdapter(languageAdapter);
        recyclerList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // One adapter instance backs both the inline tab row and the pinned copy, so a selection
        // shows in both.
        recyclerTop.setAdapter(languageAdapter);
        recyclerTop.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        voiceItemAdapter = new VoiceItemAdapter(recycleLanguage);
        // The grid has 6 or 5 columns in landscape and 4 or 3 in portrait (pad or phone).
        // onConfigurationChanged applies the same rule when the orientation changes.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            recycleLanguage.setLayoutManager(new GridLayoutManager(getContext(), JudgeUtils.isPad(getContext()) ? 6 : 5));
        } else {
            recycleLanguage.setLayoutManager(new GridLayoutManager(getContext(), JudgeUtils.isPad(getContext()) ? 4 : 3));
        }
        recycleLanguage.setAdapter(voiceItemAdapter);
        // Nested scrolling is disabled so the grid scrolls as part of the outer NestedScrollView
        // rather than on its own.
        recycleLanguage.setNestedScrollingEnabled(false);
        voiceItemAdapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
            @Override
            public void onItemChildClick(ViewGroup viewGroup, View view, int position) {
                // Negative positions are ignored. Otherwise the tapped voice's detail page opens
                // and a details event with from "1" is logged.
                if (position >= 0) {
                    VoiceDetailActivity.start(getHostActivity(), voiceItemAdapter.getItem(position), -1);
                    FirebaseUtils firebaseUtils = new FirebaseUtils(mainActivity);
                    firebaseUtils.getBundle().putString("from", "1");
                    firebaseUtils.getBundle().putString("dataid", voiceItemAdapter.getItem(position).getId());
                    firebaseUtils.getBundle().putString("title", voiceItemAdapter.getItem(position).getAname());
                    firebaseUtils.doLogEvent("page_audio_details");
                }
            }
        });
        // View.OnScrollChangeListener needs API 23, so older devices never get the pinned tab row.
        // Once scrolled past the news row plus header, the pinned layoutTop replaces the inline
        // layoutList; for example, heights 120 and 400 make it appear when scrollY passes 520.
        if (Build.VERSION.SDK_INT >= 23) {
            layoutBodyScroll.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    if (scrollY > (layoutNews.getMeasuredHeight() + headAll.getMeasuredHeight())) {
                        layoutTop.setVisibility(View.VISIBLE);
                        layoutList.setVisibility(View.INVISIBLE);
                    } else {
                        layoutTop.setVisibility(View.INVISIBLE);
                        layoutList.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
        // Runs last because groupVoiceList calls initLanguages and refreshVoiceItems, which need
        // both adapters created above.
        loadVoiceList();
    }

    /**
     * Handles the two record-card actions. Both first set the shared playMode from allTime. Action
     * 1 plays in place and action 2 opens the reader, downloading data first when needed.
     */
    public final void recordClickOf(final int action, int position) {
        VoiceRecordSaveDto recordSaveDto = recordAdapter.getValue(position);
        if (recordSaveDto.getAllTime() > 1000) {
            playMode = 1;
        } else {
            playMode = 2;
        }

        switch (action) {
            case 1: {
                if (mainActivity.getVoiceReadBinder() == null) {
                    return;
                }
                // Tapping the icon of the voice that is already loaded does nothing.
                if (mainActivity.getVoiceReadBinder().getCurrentVoice() != null) {
                    if (mainActivity.getVoiceReadBinder().getCurrentVoice().getId().equals(recordSaveDto.getV())) {
                        return;
                    }
                }
                // Each voice has a cached catalog file named "<voice id>_catalog.json". Without it
                // the voice goes to its detail page instead of playback, and a details event with
                // from "2" is logged.
                File file = new File(DownloadUtils.cacheTextSave + "/" + recordSaveDto.getV() + "_catalog.json");
                if (!file.exists()) {
                    //到详情页面
                    VoiceListItemDto detailVoice = mainActivity.getVoiceListItems().get(recordSaveDto.getV());
                    VoiceDetailActivity.start(getHostActivity(), detailVoice, -1);
                    FirebaseUtils firebaseUtils = new FirebaseUtils(mainActivity);
                    firebaseUtils.getBundle().putString("from", "2");
                    if (detailVoice != null) {
                        firebaseUtils.getBundle().putString("dataid", detailVoice.getId());
                        firebaseUtils.getBundle().putString("title", detailVoice.getAname());
                    }
                    firebaseUtils.doLogEvent("page_audio_details");
                    return;
                }
                // Playback starts from the record's book, chapter and listen time. The floating
                // player is offered, and the header refreshes 500 ms later once the binder holds
                // the new voice.
                mainActivity.getVoiceReadBinder().startVoicePlayback(mainActivity.getVoiceListItems().get(recordSaveDto.getV()), recordSaveDto.getB(), recordSaveDto.getC(), playMode, recordSaveDto.getListenTime());
                showFloatWindow();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshHeader();
                    }
                }, 500);
                break;
            }
            case 2: {
                // Only the reader path is debounced. The icon path relies on the same-voice check
                // above.
                if (System.currentTimeMillis() - lastClickTime < 1500) {
                    return;
                }
                lastClickTime = System.currentTimeMillis();
                currentVoice = mainActivity.getVoiceListItems().get(recordSaveDto.getV());
                if (currentVoice == null) {
                    return;
                }
                currentRecord = recordSaveDto;
                // Same readiness checks as the header container: missing text data leads to a type
                // 1 download, and stale or missing follow-read data leads to type 3.
                if (!bibleReadDao.initDbNo(currentVoice.getTid())) {
                    requestDownloadFor(recordSaveDto.getB(), 1);
                    return;
                }
                long version = PersonPre.getVoiceDataVersion(currentVoice.getAid());
                if (currentVoice.getHasPeo() == 1 && (version < currentVoice.getVersion() || !FileUtil.fileExit(DownloadUtils.downVoiceFollow + "/" + currentVoice.getAid() + ".db"))) {
                    //进跟读
                    requestDownloadFor(recordSaveDto.getB(), 3);
                    return;
                }
                // Both checks passed, so MainActivity opens the reader at the record's position
                // with the chosen mode.
                mainActivity.openVoiceRead(currentVoice, recordSaveDto.getB(), recordSaveDto.getC(), recordSaveDto.getListenTime(), playMode);
                break;
            }
        }
    }

    /**
     * Runs on the main thread. Only "voice_frag_change" is handled. getOther selects the action,
     * and getType carries the play state for "state" or the progress value for "progress".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MessageEvent event) {
        switch (event.getMessage()) {
            case "voice_frag_change":
                if (!started) {
                    return;
                }
                switch (event.getOther()) {
                    case "state":
                        if (mainActivity.getVoiceReadBinder() == null) {
                            return;
                        }
                        // When the floating player exists, its icon is redrawn from the current
                        // voice before the state change is applied.
                        if (FloatWindow.get("voice_tag") != null)
                            if (FloatWindow.get("voice_tag").getView().findViewById(R.id.float_voice_icon).getContext() != null) {
                                GlideHelper.showCircleImg(mainActivity.getVoiceReadBinder().getCurrentVoice().getIcon(), (ImageView) FloatWindow.get("voice_tag").getView().findViewById(R.id.float_voice_icon));
                            }
                        // Passes the play state code to onStateChange, which also switches the
                        // floating play and stop icons.
                        onStateChange(event.getType());
                        break;
                    case "progress":
                        onProgressChange(event.getType());
                        break;
                    case "start":
                        //更新底部显示
                        refreshHeader();
                        break;
                    case "close_float":
                        // Closes the floating player only if one exists.
                        if (FloatWindow.get("voice_tag") != null)
                            FloatWindow.destroy("voice_tag");
                        break;

                }
                break;
        }
    }

    /**
     * Mirrors playback progress in the header. type is both the bar position and the index handed
     * to getFollowIdAt. State 2 is treated as playing: the AI speaker path shows the spoken text
     * with no bar, state 3 shows the voice title, and any other non-2 state leaves the bar
     * unchanged.
     */
    public final void onProgressChange(int type) {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The button is selected, meaning not playing, whenever the state is not 2, the
                // same rule onStateChange uses.
                boolean select = mainActivity.getVoiceReadBinder().getPlayState() != 2 ? true : false;
                // An empty name means the header was never filled for this voice, so it is rebuilt
                // once here.
                if (TextUtils.isEmpty(voiceReadName.getText())) {
                    refreshHeader();
                }
                if (playVoiceView.isSelected() != select) {
                    playVoiceView.setSelected(select);
                }
                if (mainActivity.getVoiceReadBinder().isUseAiSpeaker()) {
                    homeProgress.setVisibility(View.GONE);
                    voiceReadStatue.setText(mainActivity.getVoiceReadBinder().getCurrentSpeechText());
                } else {
                    if (mainActivity.getVoiceReadBinder().getPlayState() == 3) {
                        voiceReadStatue.setText(String.format("%s %s %s", mainActivity.getVoiceReadBinder().getCurrentVoice().getTnm(), mainActivity.getVoiceReadBinder().getCurrentVoice().getAnamem(), ""));
                        lastVerseIndex = -1;
                        return;
                    }
                    if (mainActivity.getVoiceReadBinder().getPlayState() != 2) {
                        return;
                    }
                    if (homeProgress.getVisibility() == View.GONE) {
                        homeProgress.setVisibility(View.VISIBLE);
                    }
                    int verse = mainActivity.getVoiceReadBinder().getFollowIdAt(type);
                    // -1 marks a chapter-level position, which shows the title plus the speed
                    // label. -2 leaves the text unchanged. Any other value is a verse number.
                    if (verse == -1) {
                        //章节
                        lastVerseIndex = verse;
                        String speed = NumSetUtils.speedText(PersonPre.getPersonSpeed());
                        voiceReadStatue.setText(String.format("%s %s %s", mainActivity.getVoiceReadBinder().getCurrentVoice().getTnm(), mainActivity.getVoiceReadBinder().getCurrentVoice().getAnamem(), speed));
                    } else if (verse != -2) {
                        if (lastVerseIndex != verse) {
                            // The verse key is "verse_<book>_<chapter>_<verse>", so book 1,
                            // chapter 3, verse 16 looks up "verse_1_3_16" in the voice's text
                            // database.
                            voiceReadStatue.setText(bibleReadDao.getVerseContent(mainActivity.getVoiceReadBinder().getCurrentVoice().getTid(), "verse_" + mainActivity.getVoiceReadBinder().getCurrentBook() + "_" + mainActivity.getVoiceReadBinder().getCurrentChapter() + "_" + verse));
                            lastVerseIndex = verse;
                        }

                    }
                    // The maximum follows the player duration divided by 1000. For example, 245000
                    // gives 245, and type is then plotted on that scale.
                    if (homeProgress.getMax() != StarrySky.with().getDuration() / 1000) {
                        homeProgress.setMax((int) (StarrySky.with().getDuration() / 1000));
                    }
                    homeProgress.setProgress(type);
                }
            }
        });
    }

    /**
     * Applies a play-state change on the UI thread. For the floating player, state 2 shows
     * play_statue, any other non-zero state shows stop_statue, and state 0 leaves its icons
     * unchanged. The header button and cover image are updated for every state.
     */
    public void onStateChange(int type) {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (FloatWindow.get("voice_tag") != null) {
                    //显示播放状态
                    if (type == 2) {
                        refreshHeader();
                        FloatWindow.get("voice_tag").getView().findViewById(R.id.play_statue).setVisibility(View.VISIBLE);
                        FloatWindow.get("voice_tag").getView().findViewById(R.id.stop_statue).setVisibility(View.GONE);
                    } else if (type != 0) {
                        FloatWindow.get("voice_tag").getView().findViewById(R.id.play_statue).setVisibility(View.GONE);
                        FloatWindow.get("voice_tag").getView().findViewById(R.id.stop_statue).setVisibility(View.VISIBLE);
                        refreshHeader();
                    }
                }
                // Selected means not playing, the same meaning the play button click relies on.
                playVoiceView.setSelected(type != 2);
                VoiceListItemDto voiceListItemDto = mainActivity.getVoiceReadBinder().getCurrentVoice();
                if (voiceListItemDto != null) {
                    GlideHelper.showUrlImg(voiceListItemDto.getIcon(), voiceReadImg, 0, 0, 0);
                }
                Log.e(logTag, "run: " + type);
                Log.e(logTag, "run: " + playVoiceView.isSelected());
            }
        });
    }

    /**
     * Redraws the header bar from the binder. The progress bar is hidden for the AI speaker. Name,
     * chapter and icon are filled only when a voice is loaded, and the record grid is refreshed so
     * the animated icon moves to the playing card.
     */
    public final void refreshHeader() {
        //更新底部显示
        if (mainActivity.getVoiceReadBinder().isUseAiSpeaker()) {
            homeProgress.setVisibility(View.GONE);
        } else {
            homeProgress.setVisibility(View.VISIBLE);
        }
        if (mainActivity.getVoiceReadBinder() != null && mainActivity.getVoiceReadBinder().getCurrentVoice() != null) {
            voiceReadName.setText(String.format("%s %s", mainActivity.getVoiceReadBinder().getCurrentBookName(), getChapterTitle(mainActivity.getVoiceReadBinder().getCurrentChapter())));
            //更新图标
            GlideHelper.showUrlImg(mainActivity.getVoiceReadBinder().getCurrentVoice().getIcon(), voiceReadImg, 0, 0, 0);
            recordAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Chapter 0 maps to the introduction string. Any other number is formatted into chapter_name,
     * so 5 yields that string with 5 inserted.
     */
    public final String getChapterTitle(int chapter) {
        String title = "";
        if (chapter == 0) {
            title += getString(R.string.introduce);
        } else {
            title += getString(R.string.chapter_name, chapter);
        }
        return title;
    }

    /**
     * A stored version of -1 means no cache. If a version is stored but the file is gone, or the
     * file fails to parse, the version is reset to -1 and the bad file is deleted. The server
     * request then receives the reset value, so it sends a version the client will accept.
     */
    public final void loadVoiceList() {
        if (PersonPre.getVoiceListVersion() != -1) {
            File file = new File(DownloadUtils.cacheTextSave + "/voice_data_save.json");
            if (!file.exists()) {
                PersonPre.saveVoiceListVersion(-1);
            } else {
                String audioDatas = FileUtil.readTxtFile(file);
                try {
                    groupVoiceList(Arrays.asList(gson.fromJson(audioDatas, VoiceListItemDto[].class)));
                    initRecord();
                } catch (Exception e) {
                    PersonPre.saveVoiceListVersion(-1);
                    DownloadUtils.deleteFile(file.getPath());
                    e.printStackTrace();
                }
            }
        }
        // Shows the empty view or the data layout based on whatever the cache produced, before the
        // network request returns.
        if (noVoices) {
            noVoiceShow.setVisibility(View.VISIBLE);
            layoutDate.setVisibility(View.GONE);
        } else {
            noVoiceShow.setVisibility(View.GONE);
            layoutDate.setVisibility(View.VISIBLE);
        }
        // The server is always asked, even after a good cache load. Both failure callbacks only
        // re-apply the same empty-or-data visibility.
        UserHttpHelper.getInstace(getContext()).getVoiceList(PersonPre.getVoiceListVersion(), new BaseHttpCallBack<VoiceListResponse>(VoiceListResponse.class, getContext()) {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (noVoices) {
                    noVoiceShow.setVisibility(View.VISIBLE);
                    layoutDate.setVisibility(View.GONE);
                } else {
                    noVoiceShow.setVisibility(View.GONE);
                    layoutDate.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultFail(Object tag, VoiceListResponse response) {
                if (noVoices) {
                    noVoiceShow.setVisibility(View.VISIBLE);
                    layoutDate.setVisibility(View.GONE);
                } else {
                    noVoiceShow.setVisibility(View.GONE);
                    layoutDate.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onResultSuccess(Object tag, VoiceListResponse response) {
                if (response.getData() != null) {
                    // Only a strictly newer version replaces the cache. An equal version leaves
                    // the list already loaded from the file.
                    if (response.getData().getVersion() > PersonPre.getVoiceListVersion()) {
                        File file = new File(DownloadUtils.cacheTextSave + "/voice_data_save.json");
                        if (file.exists()) {
                            DownloadUtils.deleteFile(DownloadUtils.cacheTextSave + "/voice_data_save.json");
                        }
                        // The old file is deleted first, then the new list is written and its
                        // version stored, so the cache and the stored version stay in step.
                        FileUtil.saveLargeTxt(gson.toJson(response.getData().getItem()), "/voice_data_save.json");
                        //存储版本号
                        PersonPre.saveVoiceListVersion(response.getData().getVersion());
                        //使用列表实体显示
                        groupVoiceList(response.getData().getItem());
                        //刷新录音信息
                        initRecord();
                        // A successful download reveals the data layout but never hides it again
                        // when the new list is empty.
                        if (!noVoices) {
                            noVoiceShow.setVisibility(View.GONE);
                            layoutDate.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
    }

    /**
     * Asks whether to show the floating player outside the app. "Not warn" stores a flag that
     * stops future prompts but leaves the dialog open. "Not open" stores today's day stamp, which
     * showFloatWindow checks to skip the prompt for the rest of that day. "Open" stores the opt-in
     * and then shows the window or asks for overlay permission.
     */
    public final void showOpenNoticeDialog() {
        noticeDialog = new AlertDialog.Builder(getContext(), R.style.voice_dialog).create();
        noticeDialog.setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_voice_open_notice, null);
        SkinManager.getInstance().injectSkin(view);
        noticeDialog.setView(view);
        view.findViewById(R.id.not_warn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonPre.saveVoiceNeedShow(false);
            }
        });
        view.findViewById(R.id.not_open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonPre.saveVoiceShowDate(DateStampUtils.absDayTime());
                noticeDialog.dismiss();
            }
        });
        view.findViewById(R.id.open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonPre.saveVoiceShowOutside(true);
                try {
                    // Without overlay permission, the system overlay settings page for this
                    // package opens with request code 11, and the dialog closes.
                    if (!PermissionUtil.hasPermissionOnActivityResult(getContext())) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                        intent.setData(Uri.parse("package:" + getHostActivity().getPackageName()));
                        startActivityForResult(intent, 11);
                        noticeDialog.dismiss();
                        return;
                    } else {
                        // The existing floating player is reused if there is one. Otherwise
                        // MainActivity creates it.
                        if (FloatWindow.get("voice_tag") != null) {
                            FloatWindow.get("voice_tag").show();
                        } else {
                            mainActivity.showFloatVoiceWindow();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                noticeDialog.dismiss();
            }
        });
        noticeDialog.show();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the return from VoiceLanguageActivity with RESULT_OK rebuilds the tabs, since the
        // user's language choice may have changed there.
        if (requestCode == 2017 && resultCode == Activity.RESULT_OK) {
            initLanguages();
        }
    }

    /**
     * Builds the shared download dialog once, passing an explicit theme argument only in dark
     * mode. It cannot be cancelled by back or an outside touch, so it closes only through the
     * download callbacks.
     */
    public final void initProgressDialog() {
        if (PersonPre.getDark()) {
            progressDialog = new ProgressDialog(getContext(), 2);
        } else {
            progressDialog = new ProgressDialog(getContext());
        }

        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        progressDialog.setMax(100);
        progressDialog.setMessage(getString(R.string.setting_voice_word_data));
        progressDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Rebuilds the recent-record section from the DAO. With no records the header section hides,
     * and the player bar shows only while the binder is in state 2. Otherwise the list is reversed
     * so index 0 is what the header and play buttons treat as the newest, and the grid is trimmed
     * to 4 records on a phone or 6 on a pad.
     */
    public final void initRecord() {
        List<VoiceRecordSaveDto> listRecords = VoiceRecordDao.getInstance(getContext()).findAllData();
        viewMargin.setVisibility(View.GONE);
        if (listRecords == null || listRecords.isEmpty()) {
            if (hasRecords) {
                headAll.setVisibility(View.GONE);
                hasRecords = false;
            }
            //如果有播放的信息,显示语音播放信息
            if (mainActivity.getVoiceReadBinder() != null && mainActivity.getVoiceReadBinder().getPlayState() == 2) {
                voiceReadContainer.setVisibility(View.VISIBLE);
            } else {
                voiceReadContainer.setVisibility(View.GONE);
            }
        } else {
            Collections.reverse(listRecords);
            // The player bar stays hidden until the voice grid has data.
            if (voiceItemAdapter.getData().isEmpty()) {//隐藏播放条
                voiceReadContainer.setVisibility(View.GONE);
            } else {
                voiceReadContainer.setVisibility(View.VISIBLE);
            }
            int showCount = 4;
            if (JudgeUtils.isPad(getContext())) {
                showCount = 6;
            }

            if (listRecords.size() > showCount) {
                recordAdapter.setList(listRecords.subList(0, showCount));
            } else {
                recordAdapter.setList(listRecords);
            }
            StringBuilder sb = new StringBuilder();
            // The "more" label shows the full count, not the trimmed one. For example, 9 records
            // on a phone give four cards and the more string followed by " 9".
            int more = listRecords.size();
            sb.append(getString(R.string.more)).append(" ").append(more);
            moreRecord.setText(sb.toString());
            viewMargin.setVisibility(View.VISIBLE);
            //逻辑处理,头部显示的一条暂停数据
            if (mainActivity.getVoiceReadBinder() == null || (mainActivity.getVoiceReadBinder() != null && mainActivity.getVoiceReadBinder().getPlayState() == 0)) {
                VoiceRecordSaveDto recordSaveDto = recordAdapter.getValue(0);
                String speed = "";
                //变速
                if (recordSaveDto.getAllTime() > 1000) {
                    speed = NumSetUtils.speedText(PersonPre.getPersonSpeed());
                    homeProgress.setMax((int) (recordSaveDto.getAllTime() / 1000));
                    homeProgress.setProgress((int) (recordSaveDto.getListenTime() / 1000));
                    homeProgress.setVisibility(View.VISIBLE);
                } else {
                    speed = NumSetUtils.speedText(PersonPre.getAltoSpeed());
                    homeProgress.setVisibility(View.GONE);
                }
                currentVoiceId = recordSaveDto.getV();
                voiceReadName.setText(String.format("%s %s", recordSaveDto.getBn(), getChapterTitle(recordSaveDto.getC())));
                // The voice title and icon are shown only when the record's voice id is in
                // MainActivity's voice map.
                if (mainActivity.getVoiceListItems() != null) {
                    if (mainActivity.getVoiceListItems().containsKey(recordSaveDto.getV())) {
                        voiceReadStatue.setText(String.format("%s %s %s", mainActivity.getVoiceListItems().get(recordSaveDto.getV()).getTnm(), mainActivity.getVoiceListItems().get(recordSaveDto.getV()).getAnamem(), speed));
                        GlideHelper.showUrlImg(mainActivity.getVoiceListItems().get(recordSaveDto.getV()).getIcon(), voiceReadImg, 0, 0, 0);
                    }
                }
            }
            if (mainActivity.getVoiceReadBinder() != null) {
                Log.e(logTag, "initRecord: " + mainActivity.getVoiceReadBinder().getPlayState());
                playVoiceView.setSelected(mainActivity.getVoiceReadBinder().getPlayState() != 2);
            }

            // Shows the section and reapplies the skin only on the change from no records to some
            // records.
            if (!hasRecords) {
                headAll.setVisibility(View.VISIBLE);
                hasRecords = true;
                SkinManager.getInstance().injectSkin(headAll);
            }
        }
    }

    /**
     * Reads the user's saved language list as JSON, sorts it with LanguageUtil for languageType,
     * and keeps only languages that have a bucket in voiceGroupMap. The first kept language is
     * selected. On any exception the list is emptied and the selection set to "", which leaves the
     * voice grid empty; the grid and tabs are then refilled.
     */
    public final void initLanguages() {
        try {
            String cacheLang = PersonPre.getLanguageUserVoice();
            List<String> voiceLanguages = new ArrayList<>();
            if (!TextUtils.isEmpty(cacheLang)) {
                voiceLanguages = Tools.getJson2ArrayList(cacheLang, new TypeToken<List<String>>() {
                }.getType());
            }
            List<String> languages = LanguageUtil.sortLanguageGroup(voiceLanguages, languageType);
            languageList = new ArrayList<>();
            for (String language : languages) {
                if (voiceGroupMap.containsKey(language)) {
                    languageList.add(language);
                }
            }
            if (!languageList.isEmpty()) {
                selectedLanguage = languageList.get(0);
            }
        } catch (Exception e) {
            languageList = new ArrayList<>();
            selectedLanguage = "";
        }
        //刷新
        refreshVoiceItems();
        languageAdapter.cleanData();
        languageAdapter.addData(languageList);
    }


    @Override
    public void onDestroy() {
        // Matches the registration in initWidget, so events stop reaching this fragment once it is
        // destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A missing cache file triggers a reload, because loadVoiceList resets the stored version
        // when the file is gone.
        if (!new File(DownloadUtils.cacheTextSave + "/voice_data_save.json").exists()) {
            loadVoiceList();
        }
        if (!noVoices) {
            initRecord();
        }
        recordAdapter.notifyDataSetChanged();
        headContainer.setBackgroundResource(PersonPre.getDark() ? R.drawable.common_item_back_dark : R.drawable.common_item_back_light);
        titleRecordText.setTextColor(ContextCompat.getColor(getContext(), PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        moreRecord.setTextColor(ContextCompat.getColor(getContext(), PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
        // In light mode the progress drawable is looked up by name from the style colour, so a
        // style value s resolves voice_shape_progress_s.
        String style = PersonPre.getStyleColor();
        Drawable resource;
        if (PersonPre.getDark()) {
            resource = ContextCompat.getDrawable(getContext(), R.drawable.voice_shape_progress_dark);
        } else {
            resource = ContextCompat.getDrawable(getContext(), UIUtils.getResId(getContext(), "voice_shape_progress_" + style));
        }
        // The old bounds are copied onto the new drawable so swapping it keeps the bar's drawn
        // size until the next layout.
        Rect bound = homeProgress.getProgressDrawable().getBounds();
        homeProgress.setProgressDrawable(resource);
        homeProgress.getProgressDrawable().setBounds(bound);

    }

    /**
     * Each adapter is null-checked because this method can be called before initWidget has created
     * them.
     */
    public void refreshAdapters() {
        if (recordAdapter != null)
            recordAdapter.notifyDataSetChanged();
        if (languageAdapter != null)
            languageAdapter.notifyDataSetChanged();
        if (voiceItemAdapter != null)
            voiceItemAdapter.notifyDataSetChanged();
    }


    /**
     * Stores the new orientation and swaps the voice grid's column count using the same landscape
     * and portrait rule as initWidget.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        orientation = newConfig.orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            recycleLanguage.setLayoutManager(new GridLayoutManager(getContext(), JudgeUtils.isPad(getContext()) ? 6 : 5));
        } else {
            recycleLanguage.setLayoutManager(new GridLayoutManager(getContext(), JudgeUtils.isPad(getContext()) ? 4 : 3));
        }

    }


    /**
     * List adapter for the recent-record cards. A tap on the icon reports action 1 and a tap on
     * the card action 2, both to itemClickListener; a long press reports 2 to
     * itemLongClickListener. Both listeners must be set before the first getView, since they are
     * called without null checks.
     */
    public class VoiceRecordAdapter extends BaseListAdapter<VoiceRecordSaveDto> {
        public OnViewClickListener itemClickListener;
        public OnViewClickListener itemLongClickListener;
        public LayoutInflater inflater;

        /**
         * Takes the fragment's context, so it is built in initWidget after the fragment is
         * attached.
         */
        public VoiceRecordAdapter() {
            mContext = getContext();
            this.inflater = LayoutInflater.from(mContext);
        }

        public void setItemClickListener(OnViewClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        public void setItemLongClickListener(OnViewClickListener itemLongClickListener) {
            this.itemLongClickListener = itemLongClickListener;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            VoiceRecordAdapter.ViewHolder holder = null;
            // New rows are inflated and tagged with a holder. Recycled rows reuse the holder
            // stored in the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_play_record, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            VoiceRecordSaveDto recordSaveDto = mDataList.get(position);
            if (PersonPre.getDark()) {
                holder.cardBack.setCardBackgroundColor(0xff333333);
            } else {
                holder.cardBack.setCardBackgroundColor(0xffffffff);
            }
            holder.recordTime.setNormalColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.dark_default_color : R.color.annotation_line_light));
            holder.recordTime.setProgressColorResource(PersonPre.getDark() ? R.color.plan_confirm_dark : UIUtils.getColorId(mContext, "bible_color_" + PersonPre.getStyleColor()));
            //变速
            if (recordSaveDto.getAllTime() > 1000) {
                holder.recordTime.setMax((int) (recordSaveDto.getAllTime() / 1000));
                holder.recordTime.setProgress((int) (recordSaveDto.getListenTime() / 1000));
            } else {
                holder.recordTime.setMax((int) recordSaveDto.getAllTime());
                holder.recordTime.setProgress((int) recordSaveDto.getListenTime());
            }
            holder.recordTitle.setText(String.format("%s %s", recordSaveDto.getBm(), getChapterTitle(recordSaveDto.getC())));
            Map<String, VoiceListItemDto> map = mainActivity.getVoiceListItems();
            // The voice name and icon are filled only when the record's voice id is in
            // MainActivity's voice map.
            if (map.containsKey(recordSaveDto.getV())) {
                String voiceTrans = mainActivity.getVoiceListItems().get(recordSaveDto.getV()).getAnamem();
                holder.recordTrans.setText(voiceTrans);
                //录音显示图片就取图标
                GlideHelper.showCircleImg(map.get(recordSaveDto.getV()).getIcon(), holder.recordIcon);
            }
            holder.recordTitle.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            holder.recordTrans.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
            // Only the card whose voice matches the binder's current voice, while the state is 2,
            // shows the animated icon. The cast requires voice_play_statue to be an
            // AnimationDrawable.
            if (mainActivity.getVoiceReadBinder() != null && mainActivity.getVoiceReadBinder().getCurrentVoice() != null && recordSaveDto.getV().equals(mainActivity.getVoiceReadBinder().getCurrentVoice().getId())) {
                if (mainActivity.getVoiceReadBinder().getPlayState() == 2) {
                    holder.statueIcon.setImageResource(R.drawable.voice_play_statue);
                    AnimationDrawable drawable = (AnimationDrawable) holder.statueIcon.getDrawable();
                    drawable.start();
                } else {
                    holder.statueIcon.setImageResource(R.drawable.voice_record_icon);
                }
            } else {
                holder.statueIcon.setImageResource(R.drawable.voice_record_icon);
            }
            // Listeners are rebuilt on every bind so the captured position matches the row
            // currently shown in a recycled view.
            holder.recordIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemClickListener.onViewClick(1, position);
                }
            });
            holder.cardBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemClickListener.onViewClick(2, position);
                }
            });
            holder.cardBack.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    itemLongClickListener.onViewClick(2, position);
                    return true;
                }
            });
            return convertView;
        }

        /**
         * Holds one card's views. xUtils injects them from the inflated item layout.
         */
        public class ViewHolder {
            @ViewInject(R.id.record_back)
            public CardView cardBack;
            @ViewInject(R.id.record_title)
            public TextView recordTitle;
            @ViewInject(R.id.record_trans)
            public TextView recordTrans;
            @ViewInject(R.id.record_time)
            public CircleProgressView recordTime;
            @ViewInject(R.id.record_icon)
            public ImageView recordIcon;
            @ViewInject(R.id.voice_statue_icon)
            public ImageView statueIcon;

            public ViewHolder(View itemView) {
                super();
                x.view().inject(this, itemView);
            }
        }
    }

    /**
     * Refreshes the header whenever the binder holds a voice, whether it is playing or paused.
     */
    public final void refreshHeaderIfPlaying() {
        if (mainActivity.getVoiceReadBinder() != null && mainActivity.getVoiceReadBinder().getCurrentVoice() != null) {
            refreshHeader();
        }
    }

    /**
     * Offers the floating player. Below API 23, or when a window already exists, nothing happens.
     * With the outside opt-in set, MainActivity shows the window. The dialog is then skipped when
     * prompts are turned off or were declined today. Otherwise it appears when the user has not
     * opted in, or has opted in but lacks overlay permission.
     */
    public final void showFloatWindow() {
        if (Build.VERSION.SDK_INT < 23) {
            return;
        }
        if (FloatWindow.get("voice_tag") != null) {
            return;
        }
        if (PersonPre.getVoiceShowOutside()) {
            mainActivity.showFloatVoiceWindow();
        }
        if (!PersonPre.getVoiceNeedShow()) {
            return;
        }
        if (PersonPre.getVoiceShowDate() == DateStampUtils.absDayTime()) {
            return;
        }
        if (PersonPre.getVoiceShowOutside()) {
            if (!PermissionUtil.hasPermissionOnActivityResult(getContext())) {
                showOpenNoticeDialog();
            }
        } else {
            showOpenNoticeDialog();
        }

    }

    /**
     * Binds the voice tiles of the selected language. Taps on the voice_item child go to the
     * listener set in initWidget.
     */
    public class VoiceItemAdapter extends BGARecyclerViewAdapter<VoiceListItemDto> {

        public VoiceItemAdapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.item_voice_item);
        }

        @Override
        public void fillData(BGAViewHolderHelper helper, int position, VoiceListItemDto model) {
            ImageView voiceImg = helper.getImageView(R.id.voice_img);
            TextView voiceBible = helper.getTextView(R.id.voice_bible);
            TextView voiceName = helper.getTextView(R.id.voice_name);
            TextView voiceLanguage = helper.getTextView(R.id.voice_language);
            voiceBible.setText(model.getTnm());
            // Requests a resized 180×180 icon through a query parameter. The dark or light default
            // image is used as placeholder, error and fallback.
            GlideHelper.showUrlImg(model.getIcon() + "?x-oss-process=image/resize,w_180,h_180", voiceImg, PersonPre.getDark() ? R.drawable.voice_default_dark : R.drawable.voice_default_light, PersonPre.getDark() ? R.drawable.voice_default_dark : R.drawable.voice_default_light, PersonPre.getDark() ? R.drawable.voice_default_dark : R.drawable.voice_default_light);
            voiceName.setText(model.getAnamem());
            voiceLanguage.setText(model.getLangs());
            voiceName.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.text_333_color_dark : R.color.text_333_color_light));
            voiceBible.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            voiceLanguage.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.text_333_color_dark : R.color.text_333_color_light));
            // The language label is filled but always hidden.
            voiceLanguage.setVisibility(View.GONE);
            helper.setItemChildClickListener(R.id.voice_item);
        }
    }

    /**
     * Downloads the text archive for currentVoice's tid into downLoadMain as "<tid>.7z", fetching
     * the typeface first when a ttf is listed, and extracts it into downBook. Afterwards it either
     * chains to the follow-read download or opens the reader at currentRecord, so currentVoice,
     * currentRecord and playMode must already be set.
     */
    public final void readAfterBibleDownload(final int chapter) {
        BibleV2ItemDto v2ItemDto = bibleReadDao.getBibleV2ItemDto(currentVoice.getTid());
        //处理字体,先下载.7z
        if (!TextUtils.isEmpty(v2ItemDto.getTtf())) {
            //有字体的处理
            BibleTTfTools.downloadBibleTypeface(v2ItemDto);
        }
        RequestParams params = new RequestParams(v2ItemDto.getDownUrl());
        params.setHeader("Referer", "http://referer.example");
        params.setSaveFilePath(AppConstants.downLoadMain + "/" + currentVoice.getTid() + ".7z");
        progressDialog.setMessage(getString(R.string.setting_voice_word_data));
        progressDialog.show();
        downloadCall = x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                showTips(getString(R.string.network_error));
                progressDialog.dismiss();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // The percentage is computed from bytes received. For example, 3,000,000 of
                // 12,000,000 gives 25, and a total of 0 gives 0 instead of dividing by zero.
                progressDialog.setProgress(total > 0 ? (int) (current * 100 / total) : 0);
            }

            @Override
            public void onSuccess(File result) {
                try {
                    Z7ExtractFile.extractFile(mainActivity, result.getPath(), DownloadUtils.downBook);
                    progressDialog.setProgress(0);
                    progressDialog.dismiss();
                    downloadCall = null;
                    //下载后默认播放
                    if (currentVoice.getHasPeo() == 1 && (PersonPre.getVoiceDataVersion(currentVoice.getAid()) < currentVoice.getVersion() || !FileUtil.fileExit(DownloadUtils.downVoiceFollow + "/" + currentVoice.getAid() + ".db"))) {
                        requestDownloadFor(chapter, 3);
                    } else {
                        VoiceReadActivity.startVoiceReadWithTime(getHostActivity(), currentVoice, currentRecord.getB(), currentRecord.getC(),
                                currentRecord.getListenTime(), playMode);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Replaces the follow-read data for currentVoice's aid. It deletes the old .db, downloads
     * "<aid>.7z" with the voice version in the query, extracts it into downVoiceFollow, and then
     * opens the reader at currentRecord.
     */
    public final void readAfterVoiceDownload(int chapter) {
        progressDialog.setMessage(getString(R.string.initialization_word_file));
        progressDialog.show();
        File fileSave = new File(DownloadUtils.downVoiceFollow + "/" + currentVoice.getAid() + ".db");
        if (fileSave.exists()) {
            fileSave.delete();
        }
        String urlFollow = DownloadUtils.getVoiceUrl(currentVoice.getAid()) + "?version=" + currentVoice.getVersion();
        String pathFollow = AppConstants.downLoadMain + "/" + currentVoice.getAid() + ".7z";
        RequestParams params = new RequestParams(urlFollow);
        params.setHeader("Referer", "http://referer.example");
        params.setSaveFilePath(pathFollow);
        extractCall = x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                showTips(getString(R.string.network_error));
                progressDialog.dismiss();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                progressDialog.setProgress(total > 0 ? (int) (current * 100 / total) : 0);
            }

            @Override
            public void onSuccess(File result) {
                try {
                    String path = result.getPath();
                    Z7ExtractFile.extractFile(mainActivity, result.getPath(), DownloadUtils.downVoiceFollow);
                    // The stored version now equals the voice's version, so the hasPeo check
                    // passes on later clicks until the server version rises.
                    PersonPre.saveVoiceDataVersion(currentVoice.getAid(), currentVoice.getVersion());
                    progressDialog.dismiss();
                    // Only the downloaded archive is deleted. The extracted .db stays in place.
                    DownloadUtils.deleteFile(result.getPath());
                    extractCall = null;
                    //直接播放
                    VoiceReadActivity.startVoiceReadWithTime(getHostActivity(), currentVoice, currentRecord.getB(), currentRecord.getC(),
                            currentRecord.getListenTime(), playMode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Like readAfterBibleDownload, but it first deletes any existing "<tid>.db" in downBook. On
     * success it calls the given listener with a null view instead of opening the reader, so
     * callers must not use that view argument.
     */
    public final void runRetryClick(final View.OnClickListener listener) {
        BibleV2ItemDto v2ItemDto = bibleReadDao.getBibleV2ItemDto(currentVoice.getTid());
        //处理字体,先下载.7z
        if (!TextUtils.isEmpty(v2ItemDto.getTtf())) {
            //有字体的处理
            BibleTTfTools.downloadBibleTypeface(v2ItemDto);
        }
        RequestParams params = new RequestParams(v2ItemDto.getDownUrl());
        params.setHeader("Referer", "http://referer.example");
        params.setSaveFilePath(AppConstants.downLoadMain + "/" + currentVoice.getTid() + ".7z");
        File tempFile = new File(DownloadUtils.downBook + "/" + currentVoice.getTid() + ".db");
        if (tempFile.exists()) {
            tempFile.delete();
        }
        progressDialog.setMessage(getString(R.string.setting_voice_word_data));
        progressDialog.show();
        downloadCall = x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                showTips(getString(R.string.network_error));
                progressDialog.dismiss();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                progressDialog.setProgress(total > 0 ? (int) (current * 100 / total) : 0);
            }

            @Override
            public void onSuccess(File result) {
                try {
                    Z7ExtractFile.extractFile(mainActivity, result.getPath(), DownloadUtils.downBook);
                    progressDialog.setProgress(0);
                    progressDialog.dismiss();
                    downloadCall = null;
                    listener.onClick(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public final void launchWeChatMiniProgram(String originId, String path) {
        // Shows a notice and stops when WeChat is not installed. Otherwise it sends a launch
        // request for the release build of the mini program.
        if (!JudgeUtils.isWeixinAvilible(getContext())) {
            showTips(getString(R.string.no_we_chat_notice));
            return;
        }
        final IWXAPI wxApi = WXAPIFactory.createWXAPI(getContext(), "YOUR_WECHAT_APP_ID");
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        // originId comes from R.string.wd_app_name, and path is the carousel link, so each
        // carousel entry can open a different page.
        req.userName = originId; // 填小程序原始id
        req.path = path;  //拉起小程序页面的可带参路径，不填默认拉起小程序首页
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
        wxApi.sendReq(req);
    }

    /**
     * Sorts voices by ascending sorts and buckets them: iso "HE" and "GR" share "HEGR", languages
     * listed for languageType keep their iso, and all others go to "other". Only voices with shows
     * 0 are added, but the bucket is created either way, so one hidden "EN" voice still yields
     * {"EN": []} and sets noVoices false. initLanguages then rebuilds the tabs.
     */
    public final void groupVoiceList(List<VoiceListItemDto> list) {
        voiceGroupMap = new HashMap<>();
        Collections.sort(list, new Comparator<VoiceListItemDto>() {
            @Override
            public int compare(VoiceListItemDto dto, VoiceListItemDto dto1) {
                return dto.getSorts() > dto1.getSorts() ? 1 : (dto.getSorts() < dto1.getSorts() ? -1 : 0);
            }
        });
        List<String> languages = LanguageUtil.getLanguageGroupIso(languageType);
        for (VoiceListItemDto dto : list) {
            List<VoiceListItemDto> voiceLists;
            String iso = dto.getIso();
            if ("HE".equals(iso) || "GR".equals(iso)) {
                voiceLists = voiceGroupMap.get("HEGR");
            } else {
                if (languages.contains(iso)) {
                    voiceLists = voiceGroupMap.get(iso);
                } else {
                    voiceLists = voiceGroupMap.get("other");
                }
            }
            if (voiceLists == null) {
                voiceLists = new ArrayList<>();
            }
            if (dto.getShows() == 0) {
                voiceLists.add(dto);
            }
            if ("HE".equals(iso) || "GR".equals(iso)) {
                voiceGroupMap.put("HEGR", voiceLists);
            } else {
                if (languages.contains(iso)) {
                    voiceGroupMap.put(iso, voiceLists);
                } else {
                    voiceGroupMap.put("other", voiceLists);
                }
            }
        }
        if (voiceGroupMap.isEmpty()) {
            noVoices = true;
        } else {
            noVoices = false;
        }
        initLanguages();
    }

    /**
     * Copies the selected language's bucket, sorts it again by sorts, and replaces the grid data.
     * A missing key gives an empty grid, and the bottom section is shown in both cases.
     */
    public final void refreshVoiceItems() {
        List<VoiceListItemDto> voiceLists = new ArrayList<>();
        List<VoiceListItemDto> group = voiceGroupMap.get(selectedLanguage);
        if (group != null) {
            voiceLists.addAll(group);
        }
        Collections.sort(voiceLists, new Comparator<VoiceListItemDto>() {
            @Override
            public int compare(VoiceListItemDto dto, VoiceListItemDto dto1) {
                return dto.getSorts() > dto1.getSorts() ? 1 : (dto.getSorts() < dto1.getSorts() ? -1 : 0);
            }
        });
        voiceItemAdapter.clear();
        voiceItemAdapter.setData(voiceLists);
        layoutBottom.setVisibility(View.VISIBLE);
    }

    /**
     * Calls the server's download endpoint with the type, the voice's aid, the user id (or the
     * device UUID when none is stored), the current ISO language, a pad or phone code and the
     * version name. Only onResultSuccess is overridden: type 1 starts the text download, type 3
     * starts the follow-read download, and any other type does nothing.
     */
    public final void requestDownloadFor(final int chapter, final int type) {
        UserHttpHelper.getInstace(getContext()).getBibleDown(type, currentVoice.getAid(), !TextUtils.isEmpty(PersonPre.getUserID()) ? PersonPre.getUserID() : DeviceUuidFactory.getInstance(getContext()).getDeviceUuid(), LanguageUtil.getNowIso(PersonPre.getSystemLanguage()), JudgeUtils.isPad(getContext()) ? "a200" : "a100", getPackageInfo2().versionName + "/b", new BaseHttpCallBack<CommonResponse>(CommonResponse.class, getContext()) {
            @Override
            public void onResultSuccess(Object tag, CommonResponse response) {
                if (type == 1) {
                    readAfterBibleDownload(chapter);
                } else if (type == 3) {
                    readAfterVoiceDownload(chapter);
                }
            }
        });
    }
}
