/*
 * Plays an audio reading of Bible chapters through a bound VoiceReadService and keeps a scrolling
 * verse view in step with it. At start the activity reads the cached voice list and binds the
 * service. Once connected, it picks or switches the voice and chapter, loads the chapter catalog
 * into the parallel lists pageList and pageKeys, and registers itself as the service's
 * VoiceReadListener. From then on the service drives the screen through onReadTime, onPageChange,
 * onReadStateChange and onCutTime, which move the seek bar and highlight the verse being read in
 * either a vertical RecyclerView or a horizontal ViewPager of fragments. Tapped verses form a
 * selection for copy, bookmark, share, search and seek, and EventBus messages change speed, loop,
 * colours or the whole voice.
 */
package com.calmenia.biblevip.read;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.LeadingMarginSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildClickListener;
import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildLongClickListener;
import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.itheima.wheelpicker.WheelPicker;
import com.lzx.starrysky.StarrySky;
import com.yhao.floatwindow.FloatWindow;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.bibletools.BibleTTfTools;
import com.calmenia.biblevip.bibletools.BibleUiTools;
import com.calmenia.biblevip.data.entity.BibleLinkEntity;
import com.calmenia.biblevip.data.entity.BibleReadEntity;
import com.calmenia.biblevip.data.entity.NewBibleTextEntity;
import com.calmenia.biblevip.data.entity.UnderlineEntity;
import com.calmenia.biblevip.function.dictionary.DictionarySearchActivity;
import com.calmenia.biblevip.home.activity.HomeShareActivity;
import com.calmenia.biblevip.home.activity.PublicWebActivity;
import com.calmenia.biblevip.home.activity.SearchEngineActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogClassicActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogSingleHandActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogTraditionalActivity;
import com.calmenia.biblevip.mine.resource.ResourceManageActivity;
import com.calmenia.biblevip.test.BibleLinkAdapter;
import com.calmenia.biblevip.test.DictionaryFragment;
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
import com.calmenia.biblevip.utils.Md5Utils;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PermissionUtil;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.view.PopupWindows;
import com.calmenia.biblevip.utils.ScriptureCopyTemplate;
import com.calmenia.biblevip.utils.ScriptureCopyUtil;
import com.calmenia.biblevip.utils.TextChangeUtils;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.Z7ExtractFile;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.utils.dao.DictionaryListDao;
import com.calmenia.biblevip.utils.dao.HighLightDao;
import com.calmenia.biblevip.utils.dao.VoiceFollowDao;
import com.calmenia.biblevip.utils.dao.VoiceRecordDao;
import com.calmenia.biblevip.utils.inter.VoiceReadListener;
import com.calmenia.biblevip.view.DragLayout;
import com.calmenia.biblevip.voice.StarrSkyTools;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.CommonChooseDto;
import com.calmenia.httplib.dto.LabelDto;
import com.calmenia.httplib.dto.VoiceCatalogBookDto;
import com.calmenia.httplib.dto.VoiceCatalogChapterDto;
import com.calmenia.httplib.dto.VoiceFollowDto;
import com.calmenia.httplib.dto.VoiceListItemDto;
import com.calmenia.httplib.dto.VoicePageDto;
import com.calmenia.httplib.dto.VoiceRecordSaveDto;
import com.calmenia.httplib.dto.bible.VersesDto;
import com.calmenia.httplib.dto.exchange.BibleGetContentDto;
import com.calmenia.httplib.intf.OnViewClickListener;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.VoiceCatalogResponse;
import com.calmenia.httplib.utils.AESCBC128Util;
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
import org.xutils.common.util.DensityUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Screen state is shared through public fields between the service callbacks, the click handler,
 * the EventBus handler and the inner adapters. Most callbacks dereference serviceBinder without a
 * check, so they expect the service to have connected first; only the click cases that start with
 * a null check are usable before that.
 */
@SuppressLint("NonConstantResourceId")
@ContentView(R.layout.activity_voice_read)
public class VoiceReadActivity extends BaseBibleActivity implements VoiceReadListener {
    /**
     * Intent extra keys; startVoiceReadWithTime writes all five and initWidget reads them back
     * with -1 defaults for the numeric ones.
     */
    public static String extraVoiceKey="extraVoice";
    public static String extraBookIdKey="extraBookId";
    public static String extraChapterIdKey="extraChapterId";
    /**
     * Carries a long resume position in the player's time unit rather than a flag; initWidget
     * copies it into startTime, where -1 means no resume position.
     */
    public static String extraStartPlayKey="extraStartPlay";
    /**
     * Carries the start mode. On a same-voice chapter change, a value above 0 resumes from
     * startTime and 2 is compared with the AI-speaker flag; -1 or 0 simply plays the chapter from
     * its start.
     */
    public static String extraStartModeKey="extraStartMode";
    @ViewInject(R.id.activity_back)
    public ImageView backButton;

    @ViewInject(R.id.voice_catalog)
    public TextView catalogText;

    @ViewInject(R.id.voice_cut)
    public TextView cutText;

    @ViewInject(R.id.voice_hor)
    public ViewPager horPager;

    @ViewInject(R.id.voice_ver)
    public RecyclerView verRecycler;

    @ViewInject(R.id.read_title)
    public TextView titleText;

    @ViewInject(R.id.voice_set)
    public TextView setText;

    @ViewInject(R.id.voice_end)
    public TextView endText;

    @ViewInject(R.id.voice_history)
    public TextView historyText;

    @ViewInject(R.id.all_back)
    public FrameLayout allBackLayout;

    @ViewInject(R.id.play_progress)
    public SeekBar progressBar;

    @ViewInject(R.id.voice_time)
    public TextView voiceTimeText;

    @ViewInject(R.id.read_time)
    public TextView readTimeText;

    @ViewInject(R.id.play_last)
    public ImageView lastButton;

    @ViewInject(R.id.play_next)
    public ImageView nextButton;

    @ViewInject(R.id.play_voice)
    public ImageView playButton;

    @ViewInject(R.id.read_do)
    public LinearLayout readDoLayout;

    @ViewInject(R.id.content)
    public RecyclerView contentRecycler;

    @ViewInject(R.id.handle)
    public RelativeLayout handleLayout;

    @ViewInject(R.id.layout_drag_body)
    public LinearLayout dragBodyLayout;

    @ViewInject(R.id.tv_drag_close)
    public TextView dragCloseText;

    @ViewInject(R.id.tv_drag_title)
    public TextView dragTitleText;

    @ViewInject(R.id.tv_drag_show_all)
    public TextView dragShowAllText;

    @ViewInject(R.id.img_drag_back)
    public ImageView dragBackImage;

    @ViewInject(R.id.layout_fragment)
    public FrameLayout fragmentLayout;

    @ViewInject(R.id.layout_body_bg)
    public LinearLayout bodyBgLayout;

    @ViewInject(R.id.play_time_container)
    public LinearLayout playTimeContainer;

    @ViewInject(R.id.dragLayout)
    public DragLayout dragLayout;

    @ViewInject(R.id.search_type)
    public TextView searchTypeText;

    @ViewInject(R.id.down_container)
    public LinearLayout downContainer;

    @ViewInject(R.id.down_voice)
    public TextView downVoiceText;

    @ViewInject(R.id.bottom_center_line)
    public View bottomLineView;

    /**
     * Built once in initPopups; shows either an hours-and-minutes countdown wheel pair or a
     * chapter-count wheel, depending on the saved cut mode.
     */
    public PopupWindows cutPopup;

    /**
     * Built once in initPopups; lists the service's play records and relaunches the screen on the
     * chosen one.
     */
    public PopupWindows historyPopup;

    // 选中的经节
    public List<String> selectedVerses = new ArrayList<>();

    /**
     * Holds the latest orientation reported to onConfigurationChanged.
     */
    public int orientation;

    @ViewInject(R.id.search_view_show)
    public FrameLayout searchViewLayout;

    @ViewInject(R.id.search_text)
    public TextView searchText;

    /**
     * Read once in initWidget; the vertical adapter uses it to choose a bold or normal face for
     * comment and verse text.
     */
    public boolean isTextBold;
    /**
     * A TextView created in code and never added to a layout; it carries the verse-number size and
     * Bible typeface so fillData can measure the indent for wrapped verse lines with the same
     * metrics as the visible numbers.
     */
    public TextView verseIdText;
    /**
     * Replaced on every showBibleLink call; the show-all button asks it to expand and to supply
     * the chapter names for the title.
     */
    public BibleLinkAdapter linkAdapter;

    /**
     * Created and added once in initDragLayout; closeDragLayout and the tab listener call reset on
     * it when the panel hides.
     */
    public DictionaryFragment dictionaryFragment;

    /**
     * The floating-window notice dialog; each showFloatNotice call builds a new one and stores it
     * here so the button handlers can dismiss it.
     */
    public AlertDialog noticeDialog;
    /**
     * Configured by initProgressDialog as a non-cancelable 0 to 100 horizontal bar;
     * downloadVoiceData shows it and feeds it download percentages.
     */
    public ProgressDialog progressDialog;
    public String tag=VoiceReadActivity.class.getSimpleName();
    public Gson gson;

    /**
     * Assigned only after loadVoiceList succeeds, just before bindService, so onDestroy unbinds
     * only when a bind was attempted.
     */
    public MyConnection serviceConnection;
    public BibleReadDao bibleReadDao;
    public VoiceFollowDao followDao;
    public HighLightDao highLightDao;
    /**
     * Timing entries for the current chapter of recorded audio, decrypted from VoiceFollowDao.
     * Each entry has a start s and end e in seconds and a 1-based verse id; onReadTime maps
     * playback time to a verse through them and seekToVerse maps a verse back to a start time.
     */
    public List<VoiceFollowDto> followList;
    /**
     * Set in onServiceConnected and null until then; click cases that can run earlier return when
     * it is still null.
     */
    public VoiceReadService.MyBinder serviceBinder;
    /**
     * The voice being played. It comes from the intent, or from the service when the intent
     * carried none, and supplies the aid for file paths and decryption and the tid for text
     * lookups.
     */
    public VoiceListItemDto voiceItem;
    // 本地缓存的所有音频数据
    public Map<String,VoiceListItemDto> voiceItemMap=new HashMap<>();
    // 音频界面有效数据
    public List<VoicePageDto> pageList=new ArrayList<>();
    /**
     * Holds "book-chapter" keys, such as "40-5" for book 40 chapter 5, in the same order as
     * pageList after sorting. indexOf on a key therefore gives the position used for pageList, the
     * vertical list and the pager.
     */
    public List<String> pageKeys=new ArrayList<>();
    /**
     * Vertical adapter with one VoicePageDto row per chapter; each bind rebuilds that chapter's
     * verse views from the DAOs.
     */
    public VoiceVerAdapter verAdapter;
    public LinearLayoutManager verLayoutManager;
    /**
     * Created lazily in showHorizontalPager; null means the pager has not been given an adapter
     * yet.
     */
    public HorReadAdapter horAdapter=null;
    public RecordListAdapter recordAdapter;
    public RecyclerView recordRecycler;
    /**
     * Hour wheel of the countdown popup, filled with "00" to "23".
     */
    public WheelPicker startTimePicker;
    /**
     * Chapter-count wheel, filled with 0 to 150; picking 0 clears any repeat count.
     */
    public WheelPicker chapterPicker;
    public RelativeLayout wheelChapterContainer;
    public LinearLayout wheelTimeContainer;
    /**
     * Minute wheel of the countdown popup, filled with "00" to "59".
     */
    public WheelPicker endTimePicker;
    /**
     * Key "book%chapter%index" of the verse being read, with a 0-based index, or empty when
     * nothing is highlighted. fillData compares it with each verse to colour it, and scrollToVerse
     * uses it to skip repeated requests.
     */
    public String playingVerseKey="";
    public Typeface bibleTypeface;
    public ImageView chapterOpenImage;
    public TextView customTimeText;

    /**
     * Voice picked on the settings screen. It is held through the requestVoiceDownload,
     * refreshVoiceCatalog and downloadVoiceData chain and then used to relaunch this activity.
     */
    public VoiceListItemDto downloadItem;
    /**
     * Book and chapter captured when a new voice is chosen, so that the relaunched screen opens at
     * the same place.
     */
    public int bindBookId;
    public int bindChapterId;

    /**
     * Set in loadCatalog from bibleReadDao.isNc for the voice's text id.
     */
    public boolean hasNotes=false;
    /**
     * True while the vertical list is being dragged or settling; scrollToVersePosition skips
     * auto-scrolling then so it does not fight the user's gesture.
     */
    public boolean isScrolling=false;
    /**
     * Kept so showVerticalList can remove the previous listener before adding a new one, leaving
     * at most one attached however often the mode is rebuilt.
     */
    private RecyclerView.OnScrollListener verScrollListener;

    /**
     * Intent values that onServiceConnected uses to choose between playFromPosition, playChapter
     * and startVoicePlayback. startMode and startTime are set back to -1 afterwards, so they apply
     * only to the first connection.
     */
    public int startMode;
    public int bookId;
    public int chapterId;
    /**
     * This is the resume position passed to playFromPosition, or -1 for none; it is reset after the
     * service connects.
     */
    public long startTime;
    /**
     * Set by the plan_to_stop event. While it is set, onRestart does not resume paused music;
     * onResume clears it and restarts playback from the latest history entry after one second.
     */
    public boolean planToStopFlag=false;
    /**
     * Set when the drag-panel title opens a catalog screen; request 1034 in onActivityResult is
     * handled only while this is true and clears it.
     */
    public boolean awaitingBibleResult;

    /**
     * 0-based index of the verse being read, derived in onReadTime from followList. It stays -1
     * until a time range first matches, and scrollToVerse ignores -1.
     */
    public int followIndex=-1;

    /**
     * This activity, stored in initWidget for helpers that take a BaseBibleActivity or a context
     * from inside anonymous classes.
     */
    public BaseBibleActivity baseActivity;

    /**
     * Opens the screen with resume position -1 and mode -1, so a same-voice chapter change plays
     * from the chapter start.
     */
    public static void startVoiceRead(Context ctx,VoiceListItemDto item,int bookId,int chapterId){
        startVoiceReadWithTime(ctx,item,bookId,chapterId,-1L,-1);
    }
    /**
     * Puts all five extras and starts the activity from ctx. When ctx is the current instance,
     * callers finish it right after, so the new screen replaces it instead of stacking on it.
     */
    public static void startVoiceReadWithTime(Context ctx,
                                              VoiceListItemDto item,
                                              int bookId,
                                              int chapterId,
                                              long startTime,int startMode){
        Intent intent=new Intent(ctx,VoiceReadActivity.class);
        intent.putExtra(extraVoiceKey,item);
        intent.putExtra(extraBookIdKey,bookId);
        intent.putExtra(extraChapterIdKey,chapterId);
        intent.putExtra(extraStartPlayKey, startTime);
        intent.putExtra(extraStartModeKey,startMode);
        ctx.startActivity(intent);
    }

    /**
     * Unregisters from EventBus to match the register call in initWidget. The service is unbound
     * only if binding was attempted, because a failed loadVoiceList finishes the activity before
     * bindService.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (serviceConnection!=null)
            unbindService(serviceConnection);
    }

    /**
     * Service callback for play-state changes; all view work is posted with runOnUiThread. The
     * play button is selected for every type except 2. Type 0 also clears the playing key and
     * re-highlights followIndex in whichever layout mode is active.
     */
    @Override
    public void onReadStateChange(final int type) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                playButton.setSelected(type!=2);
                if (type==0){
                    playingVerseKey="";
                    verAdapter.notifyDataSetChanged();
                    if (PersonPre.getReadVoiceMode()){
                        scrollToVerse(followIndex);
                    }else {
                        for (Fragment frag: getSupportFragmentManager().getFragments()) {
                            if(frag instanceof VoiceHorFragment){
                                ((VoiceHorFragment) frag).updateHighlight(followIndex);
                            }
                        }
                    }
                }
                // The download button appears only for recorded audio, a known voice and a type
                // other than 2, and only while the current chapter's file is missing from its
                // download path. In every other case it is hidden.
                if (type!=2&&!serviceBinder.isUseAiSpeaker()&&voiceItem!=null){
                    File file=new File(DownloadUtils.getMusicDownPath(serviceBinder.getCurrentBook(),serviceBinder.getCurrentChapter(),
                            voiceItem.getAid()));
                    if (!file.exists()){
                        downContainer.setVisibility(View.VISIBLE);
                    }else {
                        downContainer.setVisibility(View.GONE);
                    }
                }else{
                    downContainer.setVisibility(View.GONE);
                }
                if (PersonPre.getReadStyleBack()){
                    // In image-background mode the background cycles through ten resources by
                    // chapter number, so chapter 23 picks "filter3". The content layer is cleared
                    // so the image shows through.
                    allBackLayout.setBackgroundResource(UIUtils.getResId(VoiceReadActivity.this,"filter"+serviceBinder.getCurrentChapter()%10));
                    contentBackLayout.setBackgroundResource(R.color.transparent);
                }
            }
        });
    }

    /**
     * The meaning of time depends on the voice source. With the AI speaker it is a verse index and
     * goes straight to highlighting. With recorded audio it is seconds played, which drive the
     * seek bar, the clock and a lookup in followList.
     */
    @Override
    public void onReadTime(final int time) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                playButton.setSelected(serviceBinder.getPlayState()!=2);
                if (PersonPre.getReadStyleBack()){
                    allBackLayout.setBackgroundResource(UIUtils.getResId(VoiceReadActivity.this,"filter"+serviceBinder.getCurrentChapter()%10));
                    contentBackLayout.setBackgroundResource(R.color.transparent);
                }
            }
        });
        // AI-speaker branch: the index is highlighted by scrolling the vertical list, or by
        // telling every attached horizontal fragment to update its highlight.
        if (serviceBinder.isUseAiSpeaker()){
            if (PersonPre.getReadVoiceMode()){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        scrollToVerse(time);
                    }
                });
            }else {
                for (Fragment frag:getSupportFragmentManager().getFragments()) {
                    if(frag instanceof VoiceHorFragment){
                        ((VoiceHorFragment) frag).updateHighlight(time);
                    }
                }
            }
        }else{
            // Progress is kept in seconds: the maximum is the chapter's ft, and
            // onStopTrackingTouch multiplies by 1000 before seeking the player.
            progressBar.setProgress(time);
            // Seconds are turned into milliseconds for formatting; time 75 gives 75000 ms and
            // shows "01:15".
            String toTime=DateStampUtils.formatUnixTime1(1000*time,"mm:ss");
            readTimeText.setText(toTime);
            if (followList.isEmpty()){
                return;
            }
            // Finds the entry whose range s <= time < e contains the current second and converts
            // its 1-based id to a 0-based index. With entries (id 1, 0 to 12) and (id 2, 12 to
            // 30), time 15 gives followIndex 1; if no range matches, the previous index stays.
            for (int i = 0; i < followList.size(); i++) {
                if (followList.get(i).getS()<=time&&followList.get(i).getE()>time){
                    followIndex=followList.get(i).getId()-1;
                }
            }
            if (PersonPre.getReadVoiceMode()){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        scrollToVerse(followIndex);
                    }
                });
            }else {
                for (Fragment frag: getSupportFragmentManager().getFragments()) {
                    if(frag instanceof VoiceHorFragment){
                        ((VoiceHorFragment) frag).updateHighlight(followIndex);
                    }
                }
            }
        }
    }

    /**
     * Service callback when playback moves to another chapter. It keeps the selection only if it
     * belongs to the new chapter, reloads that chapter's follow data, resizes the seek bar and
     * moves the visible page. With the AI speaker it also highlights the first verse.
     */
    @Override
    public void onPageChange() {
        if (!selectedVerses.isEmpty()){
            // Selection keys begin with "book%chapter", so "40%5%3" survives a change to book 40
            // chapter 5, while a selection from any other chapter is cleared along with its
            // highlight.
            if (!selectedVerses.get(0).startsWith(serviceBinder.getCurrentBook()+"%"+serviceBinder.getCurrentChapter())){
                clearSelection();
            }
        }
        // 当界面需要切换章节时,则更新跟读数据
        String followConfig=followDao.getVoiceFollow(voiceItem.getAid(),serviceBinder.getCurrentBook(),serviceBinder.getCurrentChapter());
        // decryptFollowData returns an empty string for missing or undecryptable data, so the list
        // is replaced only when there is JSON to parse; if that parse throws, the list is left
        // cleared.
        if (!TextUtils.isEmpty(decryptFollowData(followConfig))){
            followList.clear();
            try {
                followList.addAll(Arrays.asList(gson.fromJson(decryptFollowData(followConfig), VoiceFollowDto[].class)));
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Seek bar maximum and total clock both come from the page's ft in seconds, for
                // example ft 240 shows "04:00".
                progressBar.setMax(pageList.get(getCurrentPageIndex()).getFt());
                String toTime=DateStampUtils.formatUnixTime1(1000*pageList.get(getCurrentPageIndex()).getFt(),"mm:ss");
                voiceTimeText.setText(toTime);
                if (PersonPre.getReadVoiceMode()){
                    // Scrolls only when another page is first visible, so a chapter change that
                    // the user made by scrolling does not jump the list again.
                    if (verLayoutManager.findFirstVisibleItemPosition()!=getCurrentPageIndex()){
                        verLayoutManager
                                .scrollToPositionWithOffset(getCurrentPageIndex(),0);
                    }
                }else {
                    // Setting the pager item fires onPageSelected, which returns early because the
                    // service is already on this chapter.
                    horPager.setCurrentItem(getCurrentPageIndex());
                }
            }
        });
        if (serviceBinder.isUseAiSpeaker()){
            if (PersonPre.getReadVoiceMode()){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        scrollToVerse(0);
                    }
                });
            }else {
                for (Fragment frag: getSupportFragmentManager().getFragments()) {
                    if(frag instanceof VoiceHorFragment){
                        ((VoiceHorFragment) frag).updateHighlight(0);
                    }
                }
            }
        }

    }

    /**
     * Background layer behind the verses; image-background mode makes it transparent, and
     * applyThemeColors gives it the dark drawable or the saved Bible background colour.
     */
    @ViewInject(R.id.content_back)
    public FrameLayout contentBackLayout;

    /**
     * Service callback for the stop timer. A time of -1 means no countdown: in chapter-cut mode
     * the label then shows the repeat count, otherwise the not-cut text. Any other time is shown
     * as minutes:seconds, e.g. 125000 ms gives "2:05"; minutes are not folded into hours.
     */
    @Override
    public void onCutTime(final long time) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (time==-1){
                    if (PersonPre.getVoiceCutMode()==1){
                        if (serviceBinder.getRepeatCount()==-1){
                            cutText.setText(getString(R.string.not_cut_time));
                        }else {
                            // The service holds one less than the chosen chapter count, because
                            // confirm stores n minus 1; a repeat count of 2 is shown as "3" plus
                            // the chapter label.
                            cutText.setText(String.valueOf(serviceBinder.getRepeatCount()+1)+
                                    getString(R.string.chapter_names));
                        }
                    }else {
                        cutText.setText(getString(R.string.not_cut_time));
                    }
                }else {
                    cutText.setText(String.format("%s:%s",String.valueOf(time/1000/60),
                            padTimeUnit((int) ((time%60000)/1000))));
                }
            }
        });
    }

    /**
     * EventBus handler on the main thread. voice_set_change names the changed setting in getOther
     * and sometimes a value in getType. voice_set_over carries a newly chosen voice as JSON,
     * voice_notification_click handles close, and plan_to_stop marks a pending stop.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(final MessageEvent event){
        if (event.getMessage().equals("voice_set_change")){
            switch (event.getOther()){
                // Background or filter change: image mode applies its background and the white
                // theme, other modes restore themed colours. The current layout is then redrawn.
                case "filter":
                    if (PersonPre.getReadStyleBack()){
                        allBackLayout.setBackgroundResource(UIUtils.getResId(VoiceReadActivity.this,"filter"+serviceBinder.getCurrentChapter()%10));
                        applyLightTheme();
                    }else {
                        applyThemeColors();
                    }
                    if (PersonPre.getReadVoiceMode()){
                        verAdapter.notifyDataSetChanged();
                    }else {
                        for (Fragment frag: getSupportFragmentManager().getFragments()) {
                            if(frag instanceof VoiceHorFragment){
                                ((VoiceHorFragment) frag).refreshLayout();
                            }
                        }
                    }
                    break;
                // Speed change: recorded audio goes through changeSpeed with the saved speed,
                // while the AI speaker reapplies its speech speed in the service.
                case "speed":
                    if (!serviceBinder.isUseAiSpeaker()) {
                        changeSpeed(PersonPre.getPersonSpeed());
                    }else {
                        serviceBinder.applySpeechSpeed();
                    }
                    break;
                case "loop"://循环模式
                    // Recorded audio: nothing happens when the saved loop already equals the
                    // event's type. Type 2 loads the current book's songs, a saved loop of 2 loads
                    // all songs, and the current chapter is then replayed with the new playlist.
                    if (!serviceBinder.isUseAiSpeaker()){
                        if (PersonPre.getPersonReadLoop()==event.getType()){
                            break;
                        }
                        if (event.getType()==2){
                            serviceBinder.loadCurrentBookSongs();
                        }
                        if (PersonPre.getPersonReadLoop()==2){
                            serviceBinder.loadAllSongs();
                        }
                        serviceBinder.playChapter(serviceBinder.getCurrentBook(),serviceBinder.getCurrentChapter());
                    }else {
                        // AI speaker: an unchanged value is ignored, and type 0 only sets a
                        // restart-pending flag on the service.
                        if (event.getType()==PersonPre.getAltoReadLoop()){
                            break;
                        }
                        if (event.getType()==0){
                            serviceBinder.setRestartPending(true);
                        }
                    }
                    break;
                case "color":
                    if (PersonPre.getReadStyleBack()){
                        applyLightTheme();
                    }else {
                        applyThemeColors();
                    }
                    if (PersonPre.getReadVoiceMode()){
                        verAdapter.notifyDataSetChanged();
                    }else {
                        for (Fragment frag: getSupportFragmentManager().getFragments()) {
                            if(frag instanceof VoiceHorFragment){
                                ((VoiceHorFragment) frag).refreshLayout();
                            }
                        }
                    }
                    break;
                // Opens the system text-to-speech settings under request 1078; onActivityResult
                // calls resumeSpeaking when that screen returns.
                case "voice_mode":
                    startActivityForResult(new Intent("com.android.settings.TTS_SETTINGS"),
                            1078);
                    break;
                // Follow setting change: the active layout mode is rebuilt, so the vertical list
                // replaces its scroll listener and the pager keeps its existing adapter.
                case "follow":
                    if (PersonPre.getReadVoiceMode()){
                        showVerticalList();
                    }else {
                        showHorizontalPager();
                    }
                    break;
                // Replays the current page's chapter for recorded audio; on the last page the
                // handler returns without replaying.
                case "rePlay":
                    if (!serviceBinder.isUseAiSpeaker()){
                        int index=getCurrentPageIndex();
                        if (index==pageKeys.size()-1){
                            return;
                        }
                        serviceBinder.playChapter(pageList.get(index).getBid(),pageList.get(index).getCid());
                    }
                    break;
                case "play_type":
                    // Type 0 asks for the AI speaker, since playMode is compared with
                    // isUseAiSpeaker. An equal value means no change; otherwise the chapter
                    // restarts and the time row is shown only for recorded audio.
                    boolean playMode=event.getType()==0;
                    if (playMode==serviceBinder.isUseAiSpeaker()){
                        return;
                    }
                    serviceBinder.restartChapter();
                    if (serviceBinder.isUseAiSpeaker()){
                        playTimeContainer.setVisibility(View.GONE);
                    }else {
                        playTimeContainer.setVisibility(View.VISIBLE);

                    }
                    break;
                default:
                    break;
            }
        }else if(event.getMessage().equals("voice_set_over")){
            if (!TextUtils.isEmpty(event.getOther())){
                try {
                    // Stores the chosen voice and the current book and chapter before anything
                    // else, because both the download chain and the direct relaunch read these
                    // fields.
                    downloadItem=gson.fromJson(event.getOther(),VoiceListItemDto.class);
                    bindBookId=serviceBinder.getCurrentBook();
                    bindChapterId=serviceBinder.getCurrentChapter();
                    PersonPre.saveReadingVoiceId(downloadItem.getId());
                    // By Java precedence this reads as (the voice has recorded audio and the saved
                    // data version is older) or the voice's follow database file is missing.
                    // Either case downloads data first through requestVoiceDownload; otherwise the
                    // screen relaunches with the new voice at once.
                    if (downloadItem.getHasPeo()==1&&
                            PersonPre.getVoiceDataVersion(downloadItem.getAid())<downloadItem.getVersion()||
                            !FileUtil.fileExit(DownloadUtils.downVoiceFollow+"/"+downloadItem.getAid()+".db")){
                        requestVoiceDownload();
                    }else {
                        // Relaunch path: in state 0 the service selection is reset, otherwise
                        // playback is stopped; then a new screen opens with the new voice and this
                        // one finishes.
                        if (serviceBinder.getPlayState()==0){
                            serviceBinder.resetSelection();
                            startVoiceRead(VoiceReadActivity.this,downloadItem,bindBookId,bindChapterId);
                            finish();
                        }else {
                            serviceBinder.stopPlayback();
                            startVoiceRead(VoiceReadActivity.this,downloadItem,bindBookId,bindChapterId);
                            finish();
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }else if (event.getMessage().equals("voice_notification_click")){
            switch (event.getOther()){
                // Close from the notification: in state 0 the selection is reset; otherwise the
                // floating window is destroyed and playback stopped. In both cases the screen
                // finishes, as the end button does after its dialog.
                case "close":
                    if (serviceBinder.getPlayState()==0){
                        serviceBinder.resetSelection();
                        finish();
                    }else {
                        try {
                            if (FloatWindow.get("voice_tag")!=null){
                                FloatWindow.destroy("voice_tag");
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        serviceBinder.stopPlayback();
                        finish();
                    }
                    break;
            }
        }else if("plan_to_stop".equals(event.getMessage())){
            Logger.d("test","音频界面关闭");
            planToStopFlag=true;
        }
    }

    /**
     * Click handler that xUtils binds to every id listed in the annotation; several cases return
     * early when the service or the selection is not ready.
     */
    @Event(value = {
            R.id.activity_back,R.id.voice_catalog,R.id.voice_cut,R.id.voice_set,
            R.id.voice_end,R.id.play_last,R.id.play_next,R.id.play_voice,R.id.voice_history,
            R.id.close_pop,R.id.search_type,R.id.search_bai,R.id.search_dictionary,R.id.close_choose,
            R.id.bible_text_search,R.id.bible_copy,R.id.bible_label,R.id.bible_read,R.id.bible_share,
            R.id.down_container},
            type = View.OnClickListener.class
    )
    private void onClick(View view){
        switch (view.getId()){
            case R.id.activity_back:
                finish();
                break;
            case R.id.down_container://下载当前音频
                if (serviceBinder==null){
                    return;
                }
                // Downloads the current chapter's recorded file to the same path onReadStateChange
                // checks, so after success that check keeps the download button hidden. The
                // service is then asked to reload its songs.
                String voicePath= DownloadUtils.getMusicUrl(voiceItem.getAid(),serviceBinder.getCurrentBook(),serviceBinder.getCurrentChapter());
                RequestParams requestParams = new RequestParams(voicePath);
                String musicPath= DownloadUtils.getMusicDownPath(serviceBinder.getCurrentBook(),serviceBinder.getCurrentChapter(),voiceItem.getAid());
                requestParams.setSaveFilePath(musicPath);
                x.http().get(requestParams, new Callback.ProgressCallback<File>() {
                    @Override
                    public void onSuccess(File result) {
                        downVoiceText.setText("");
                        downContainer.setVisibility(View.GONE);
                        serviceBinder.reloadSongs();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        downVoiceText.setText("");
                        showTipsText(getString(R.string.network_error));
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {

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
                        // Shows integer percent of bytes received in long arithmetic, e.g. 512 of
                        // 2048 gives "25%". A total of 0 shows 0 instead of dividing by zero.
                        downVoiceText.setText(String.format("%s%%",String.valueOf(total > 0 ? (int) (current*100L/total) : 0)));
                    }
                });

                break;
            case R.id.voice_catalog:

                // Opens the voice detail screen with mode 2 and logs the audio-details analytics
                // event with from set to "3", plus the voice id and name.
                VoiceDetailActivity.start(this,voiceItem,2);
                FirebaseUtils firebaseUtils=new FirebaseUtils(baseActivity);
                firebaseUtils.getBundle().putString("from","3");
                firebaseUtils.getBundle().putString("dataid",voiceItem.getId());
                firebaseUtils.getBundle().putString("title",voiceItem.getAname());
                firebaseUtils.doLogEvent("page_audio_details");
               break;
            case R.id.voice_cut:
                if (serviceBinder==null){
                    return;
                }
                // While a countdown or repeat count is active, tapping offers to cancel instead of
                // opening the popup. Confirming stops both limits, additionally toggles play or
                // pause when the state is 2, and resets the label.
                if (serviceBinder.getRepeatCount()>0||serviceBinder.getCountdownMillis()>0){
                    String voiceCutContext=getString(R.string.have_surplus_msg);
                    DialogHelper.showEasyDialog(mContext, voiceCutContext, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (serviceBinder.getPlayState()==2){
                                serviceBinder.stopCountdown();
                                serviceBinder.clearRepeatCount();
                                serviceBinder.togglePlayPause();
                            }else {
                                serviceBinder.stopCountdown();
                                serviceBinder.clearRepeatCount();
                            }
                            cutText.setText(getString(R.string.not_cut_time));
                        }
                    });
                    return;
                }
                // 显示切割弹出框
                cutPopup.showAtLocation(view, Gravity.BOTTOM,0,0);
                FirebaseUtils audioTimeLog=new FirebaseUtils(mContext);
                audioTimeLog.getBundle().putString("dataid",voiceItem.getId());
                audioTimeLog.getBundle().putString("title",voiceItem.getAname());
                audioTimeLog.doLogEvent("event_audio_time");
                break;
            case R.id.voice_set:
                // Settings tab index: 1 when the voice has no AI reading, 2 when it has no
                // recorded reading, 0 otherwise. It is passed to the settings screen with the
                // current speaker flag.
                int setIndex=0;
                if (voiceItem.getHasAi()==0){
                    setIndex=1;
                }else if (voiceItem.getHasPeo()==0){
                    setIndex=2;
                }
                VoiceReadSetActivity.start(this,serviceBinder.isUseAiSpeaker(),setIndex,voiceItem);
                FirebaseUtils audioSetLog=new FirebaseUtils(mContext);
                audioSetLog.getBundle().putString("dataid",voiceItem.getId());
                audioSetLog.getBundle().putString("title",voiceItem.getAname());
                audioSetLog.doLogEvent("event_audio_set");
                break;
            // After confirmation, state 0 only resets the service selection and finishes. Any
            // other state also destroys the floating window and stops playback before finishing.
            case R.id.voice_end:
                if (serviceBinder==null){
                    return;
                }
                // 停止播放
                DialogHelper.showEasyDialog(this, getString(R.string.are_you_sure_stop_play), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        if (serviceBinder.getPlayState()==0){
                            serviceBinder.resetSelection();
                            VoiceReadActivity.this.finish();
                            return;
                        }
                        try {
                            if (FloatWindow.get("voice_tag")!=null){
                                FloatWindow.destroy("voice_tag");
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        serviceBinder.stopPlayback();
                        VoiceReadActivity.this.finish();
                    }
                });
                break;
            case R.id.voice_history:
                if (serviceBinder==null){
                    return;
                }
                // The popup list is refilled from the service each time it opens, so records saved
                // since the last opening appear.
                recordAdapter.setData(serviceBinder.getVoiceRecords());
                historyPopup.showWithoutDarken(view,Gravity.TOP,0,0);
                FirebaseUtils audioHistoryLog=new FirebaseUtils(mContext);
                audioHistoryLog.getBundle().putString("dataid",voiceItem.getId());
                audioHistoryLog.getBundle().putString("title",voiceItem.getAname());
                audioHistoryLog.doLogEvent("event_audio_history");
                break;
            case R.id.play_voice:
                if (serviceBinder==null){
                    return;
                }
                Logger.d("StarrySky","play click");
                // The selected state mirrors onReadStateChange, being set for any play state but
                // 2, so a selected button means this tap should start or resume. State 0 starts
                // the intent's chapter, other states toggle; an unselected button pauses.
                if (playButton.isSelected()){
                    // 播放
                    if (serviceBinder.getPlayState()==0){
                        serviceBinder.playChapter(bookId,chapterId);
                    }else{
                        serviceBinder.togglePlayPause();
                    }
                }else {
                    serviceBinder.pausePlayback();
                }
                break;
            case R.id.play_next:
                if (serviceBinder==null){
                    return;
                }
                // Does nothing on the last page. Vertical mode switches the service to the next
                // page directly; horizontal mode moves the pager and lets onPageSelected do the
                // switch. A repeat count that has reached 0 is cleared first.
                int currentIndex=getCurrentPageIndex();
                if (currentIndex==pageKeys.size()-1){
                    return;
                }
                if (PersonPre.getReadVoiceMode()){
                    currentIndex++;
                    if (serviceBinder.getRepeatCount()==0){
                        serviceBinder.clearRepeatCount();
                    }
                    serviceBinder.switchChapter(pageList.get(currentIndex).getBid(),
                            pageList.get(currentIndex).getCid());
                }else {
                    if (serviceBinder.getRepeatCount()==0){
                        serviceBinder.clearRepeatCount();
                    }
                    horPager.setCurrentItem(currentIndex+1);
                }
                break;
            case R.id.play_last:
                if (serviceBinder==null){
                    return;
                }
                // Mirror of play_next: nothing happens on the first page, and otherwise the
                // previous page is played in vertical mode or selected in the pager.
                int currentIndex1=getCurrentPageIndex();
                if (currentIndex1==0){
                    return;
                }
                if (serviceBinder==null){
                    return;
                }
                if (serviceBinder.getRepeatCount()==0){
                    serviceBinder.clearRepeatCount();
                }
                if (PersonPre.getReadVoiceMode()){
                    currentIndex1--;
                    if (currentIndex1>=0){
                        serviceBinder.switchChapter(pageList.get(currentIndex1).getBid(),
                                pageList.get(currentIndex1).getCid());
                    }
                }else {
                    horPager.setCurrentItem(currentIndex1-1);
                }
                break;
            case R.id.close_choose:
                // Same effect as clearSelection: the selection is emptied, the active layout
                // redrawn and the action bar hidden.
                selectedVerses.clear();
                if (PersonPre.getReadVoiceMode()){
                    verAdapter.notifyDataSetChanged();
                }else {
                    for (Fragment frag : getSupportFragmentManager().getFragments()) {
                        if(frag instanceof VoiceHorFragment){
                            ((VoiceHorFragment) frag).refreshLayout();
                        }
                    }
                }
                readDoLayout.setVisibility(View.GONE);
                break;
            case R.id.bible_text_search:
                // Shows the selected verses' text in the search panel, which also clears the
                // selection.
                showSearchView();
                FirebaseUtils verseQueryLog=new FirebaseUtils(baseActivity);
                verseQueryLog.doLogEvent("event_verse_query");
                break;
            case R.id.bible_copy:
                if (selectedVerses.isEmpty()){
                    return;
                }
                if (serviceBinder==null){
                    return;
                }
                if (serviceBinder.getCurrentVoice()==null){
                    return;
                }
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                List<String> likeList=new ArrayList<>();
                List<Integer> verseId=new ArrayList<>();
                for (String verseItems:selectedVerses) {
                    // Builds a quoted key for each selected verse, such as "'verse_40_5_3'" for
                    // verse 3 of book 40 chapter 5, and fetches those rows from the voice's text
                    // id. Both the text rows and the numeric ids are sorted before rendering.
                    likeList.add("'verse_"+serviceBinder.getCurrentBook()+"_"+serviceBinder.getCurrentChapter()+"_"+verseItems.split("%")[2]+"'");
                    verseId.add(Integer.parseInt(verseItems.split("%")[2]));
                }
                List bibleTextList= bibleReadDao.getAllData(serviceBinder.getCurrentVoice().getTid(),likeList);
                Collections.sort(bibleTextList);
                Collections.sort(verseId);
                ScriptureCopyTemplate copyTemplate=null;
                try {
                    // A template that fails to parse leaves copyTemplate null, and null is passed
                    // on to renderByMore.
                    copyTemplate=gson.fromJson(PersonPre.getCopySaveTemp(),ScriptureCopyTemplate.class);
                }catch (Exception e){
                    e.printStackTrace();
                }
                cm.setText(ScriptureCopyUtil.renderByMore(bibleTextList,verseId,serviceBinder.getCurrentVoice().getTn(),
                        serviceBinder.getCurrentVoice().getTnm(),copyTemplate));
                showTipsId(R.string.copy_success);
                FirebaseUtils verseCopyLog=new FirebaseUtils(baseActivity);
                verseCopyLog.doLogEvent("event_verse_copy");
                clearSelection();
                break;
            case R.id.bible_label:
                if (serviceBinder==null){
                    return;
                }
                if (selectedVerses.isEmpty()){
                    return;
                }
                if (serviceBinder.getCurrentVoice()==null){
                    return;
                }
                // Creates one label per selected verse for the voice's text and the current
                // chapter, and stores each locally right away. The list is uploaded only when a
                // user id is saved; otherwise the labels stay local.
                ArrayList<LabelDto> labelAdds=new ArrayList<>();
                List verseIds=new ArrayList<>();
                for (String verseItem:selectedVerses){
                    LabelDto labelDto=new LabelDto();
                    if (!TextUtils.isEmpty(PersonPre.getUserID())){
                        // Label ids come from NumSetUtils.id, seeded with the user id when one is
                        // saved.
                        labelDto.setId(NumSetUtils.id(PersonPre.getUserID()));
                    }else{
                        labelDto.setId(NumSetUtils.id(""));
                    }
                    labelDto.setBibleId(serviceBinder.getCurrentVoice().getTid());
                    labelDto.setBibleName(serviceBinder.getCurrentVoice().getTnm());
                    labelDto.setBookId(serviceBinder.getCurrentBook());
                    labelDto.setBookName(serviceBinder.getCurrentBookName());
                    labelDto.setChapterId(serviceBinder.getCurrentChapter());
                    labelDto.setVerseId(Integer.parseInt(verseItem.split("%")[2]));
                    labelDto.setCreateTime(System.currentTimeMillis());
                    labelAdds.add(labelDto);
                    verseIds.add(Integer.parseInt(verseItem.split("%")[2]));
                    highLightDao.addLabel(labelDto);
                }
                showTipsText(getString(R.string.label_add_success));
                FirebaseUtils verseBookmarkLog = new FirebaseUtils(baseActivity);
                verseBookmarkLog.doLogEvent("event_verse_bookmark");
                clearSelection();
                if (!TextUtils.isEmpty(PersonPre.getUserID())){
                    uploadLabels(labelAdds);
                }
                break;
            case R.id.bible_read:
                if (selectedVerses.isEmpty()){
                    return;
                }
                // Seeks to the lowest selected verse; getSelectedVerseIds sorts numerically, and 1
                // is subtracted to give the 0-based index seekToVerse expects.
                seekToVerse(getSelectedVerseIds().get(0)-1);
                clearSelection();
                break;
            case R.id.bible_share:
                if (serviceBinder==null){
                    return;
                }
                if (getSelectedVerseIds().isEmpty()){
                    return;
                }
                if (serviceBinder.getCurrentVoice()==null){
                    return;
                }
                // Shares the current chapter's verses from the voice's text id, passing the
                // selected verse numbers in ascending order.
                HomeShareActivity.startWithBibleVerses(this,serviceBinder.getCurrentBook(),serviceBinder.getCurrentChapter(),
                        serviceBinder.getCurrentVoice().getTid(),
                        getSelectedVerseIds());
                clearSelection();
                break;
            case R.id.close_pop:
                searchViewLayout.setVisibility(View.GONE);
                break;
            case R.id.search_type:
                SearchEngineActivity.launch(this);
                break;
            case R.id.search_bai:
                // Needs text selected by long-pressing inside searchText; the selected substring
                // becomes the query in the saved search engine URL.
                if (searchText.hasSelection()){
                    PublicWebActivity.startWithHasDown(this, TextChangeUtils.getSearchUrl(PersonPre.getSearchEngineUrl(),searchText.getText().toString()
                                    .substring(searchText.getSelectionStart(),searchText.getSelectionEnd()))
                            ,true);
                }else{
                    // 提示长按
                    showTipsText(getString(R.string.please_long_press_first));
                }
                break;
            case R.id.search_dictionary:
                if (searchText.hasSelection()){
                    // With no saved book JSON the user is told to download a dictionary and sent
                    // to resource management with the term. With no readable dictionary name the
                    // same happens without the tip; otherwise the dictionary search opens. Lookup
                    // exceptions are only printed.
                    if (TextUtils.isEmpty(PersonPre.getBibleBookJson())){
                        showTipsText(getString(R.string.please_download_the_dictionary_first));
                        ResourceManageActivity.launchWithSearchText(this,searchText.getText().toString()
                                .substring(searchText.getSelectionStart(),searchText.getSelectionEnd()));
                        return;
                    }
                    try {
                        if (TextUtils.isEmpty(DictionaryListDao.getInstance().findData(PersonPre.getDictionaryRead()).getNameMin())){
                            ResourceManageActivity.launchWithSearchText(this,searchText.getText().toString()
                                    .substring(searchText.getSelectionStart(),searchText.getSelectionEnd()));
                        }else {
                            DictionarySearchActivity.launch(this,searchText.getText().toString()
                                    .substring(searchText.getSelectionStart(),searchText.getSelectionEnd()));
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }else{
                    // 提示长按
                    showTipsText(getString(R.string.please_long_press_first));
                }
                break;

            default:
                break;
        }
    }

    // 更新音频目录后下载跟读数据
    public final void refreshVoiceCatalog(){
        // Second step of the voice-switch chain: fetches downloadItem's catalog without a progress
        // spinner, saves the body as "<id>_catalog.json" with its version, then starts
        // downloadVoiceData.
        UserHttpHelper.getInstace(this).getVoiceCatalog(downloadItem.getId(), new BaseHttpCallBack<VoiceCatalogResponse>(VoiceCatalogResponse.class,VoiceReadActivity.this) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object o, VoiceCatalogResponse result) {
                FileUtil.saveLargeTxt(gson.toJson(result.getData().getBody()),"/"+downloadItem.getId()+"_catalog.json");
                PersonPre.saveVoiceCatalogVersion(downloadItem.getId(),result.getData().getVersions());
                downloadVoiceData();
            }
        });
    }

    /**
     * Builds the key by applying Md5Utils.stringToMD5 twice to the voice aid. The first 16
     * characters and the remainder become the two secret arguments of the AES-CBC decoder. Empty
     * input or any decode failure returns an empty string, which callers treat as no follow data.
     */
    public final String decryptFollowData(String encrypted){
        if (TextUtils.isEmpty(encrypted)){
            return "";
        }
        String key=Md5Utils.stringToMD5(Md5Utils.stringToMD5(voiceItem.getAid()));
        try {
            return AESCBC128Util.decode(encrypted,key.substring(0,16),key.substring(16));
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

    // 关闭弹出框
    public final void closeDragLayout(){
        // Acts only while the panel is visible: it closes it, restores the 350 dp body height for
        // the next opening and resets the dictionary fragment.
        if (dragLayout.getVisibility()==View.VISIBLE){
            dragLayout.animateClose();
            dragLayout.setVisibility(View.GONE);
            int dp=DensityUtil.dip2px(350);
            dragBodyLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,dp));
            dictionaryFragment.reset();
        }
    }

    /**
     * Turns the catalog into one page per chapter, loads follow data for the service's current
     * chapter and sorts both lists. It then sets the title, seek bar and time row, builds the
     * saved layout mode, applies image-background colours and finally checks the floating window.
     * An empty catalog finishes the activity.
     */
    public final void initPagesFrom(List<VoiceCatalogBookDto> catalogDto){
        if (voiceItem!=null){
            // Reloads the Bible typeface so the measuring TextView matches the font fillData will
            // use.
            bibleTypeface= BibleTTfTools.loadTypeface(PersonPre.getReadingBibleId());
            if (bibleTypeface!=null){
                verseIdText.setTypeface(bibleTypeface);
            }
        }
        for (VoiceCatalogBookDto book:catalogDto) {
            for (VoiceCatalogChapterDto chapter:book.getCs()) {
                // Each page keeps the book's n, m and id, and the chapter's id, fs and ft; ft is
                // used elsewhere as the chapter length in seconds.
                pageList.add(new VoicePageDto(book.getN(),book.getM(),book.getId(),
                        chapter.getId(),chapter.getFs(),chapter.getFt()));
                pageKeys.add(book.getId()+"-"+chapter.getId());
            }
        }
        // pageList is a field initialised at construction, so in practice only the empty check
        // matters; a voice whose catalog has no chapters closes the screen.
        if (pageList==null||pageList.isEmpty()){
            finish();
            return;
        }
        // 加载跟读数据
        String followConfig=followDao.getVoiceFollow(voiceItem.getAid(),serviceBinder.getCurrentBook(),serviceBinder.getCurrentChapter());
        if (!TextUtils.isEmpty(decryptFollowData(followConfig))){
            followList.clear();
            try {
                followList.addAll(Arrays.asList(gson.fromJson(decryptFollowData(followConfig), VoiceFollowDto[].class)));
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // pageList follows VoicePageDto's natural order and pageKeys the numeric comparator below.
        // The rest of the class indexes pageList by pageKeys positions, so these two orders must
        // agree.
        Collections.sort(pageList);
        // Compares numeric book ids, or chapter ids when the books match, so "1-10" sorts after
        // "1-9" and "2-1" after "1-50", unlike plain string order.
        Collections.sort(pageKeys, new Comparator<String>() {
            @Override
            public int compare(String k1, String k2) {
                int id1,id2;
                if (k1.split("-")[0].equals(k2.split("-")[0])){
                    id1=Integer.parseInt(k1.split("-")[1]);
                    id2=Integer.parseInt(k2.split("-")[1]);
                }else{
                    id1=Integer.parseInt(k1.split("-")[0]);
                    id2=Integer.parseInt(k2.split("-")[0]);
                }
                return id1-id2;
            }
        });
        // Title is the book name plus getChapterName, which shows the introduction label for
        // chapter 0.
        titleText.setText(String.format("%s %s", pageList.get(
                getCurrentPageIndex()).getBookName(),
                getChapterName((pageList.get(getCurrentPageIndex()).getCid()))));
        progressBar.setMax(pageList.get(getCurrentPageIndex()).getFt());
        String toTime=DateStampUtils.formatUnixTime1(1000*pageList.get(getCurrentPageIndex()).getFt(),"mm:ss");
        voiceTimeText.setText(toTime);
        // The time row is hidden for the AI speaker, because onReadTime then reports verse indexes
        // rather than seconds.
        if (serviceBinder.isUseAiSpeaker()){
            playTimeContainer.setVisibility(View.GONE);
        }else {
            playTimeContainer.setVisibility(View.VISIBLE);
        }
        if (PersonPre.getReadVoiceMode()){
            showVerticalList();
        }else {
            showHorizontalPager();
        }
        if (PersonPre.getReadStyleBack()){
            allBackLayout.setBackgroundResource(UIUtils.getResId(VoiceReadActivity.this,"filter"+serviceBinder.getCurrentChapter()%10));
            contentBackLayout.setBackgroundResource(R.color.transparent);
            applyLightTheme();
        }
        checkFloatWindow();
    }

    public final void showFloatNotice(){
        // Builds the floating-window notice with three buttons: never warn, not today, and open.
        // Tapping outside does not close it.
        noticeDialog=new AlertDialog.Builder(this, R.style.voice_dialog).create();
        noticeDialog.setCanceledOnTouchOutside(false);
        LayoutInflater inflater=LayoutInflater.from(this);
        View voiceOpen= inflater.inflate(R.layout.dialog_voice_open_notice,null);
        SkinManager.getInstance().injectSkin(voiceOpen);
        noticeDialog.setView(voiceOpen);
        voiceOpen.findViewById(R.id.not_warn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PersonPre.saveVoiceNeedShow(false);
                noticeDialog.dismiss();
            }
        });
        voiceOpen.findViewById(R.id.not_open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saves today's day stamp; checkFloatWindow skips the notice while that stamp
                // equals the current day, so it can return on a later day.
                PersonPre.saveVoiceShowDate(DateStampUtils.absDayTime());
                noticeDialog.dismiss();
            }
        });
        voiceOpen.findViewById(R.id.open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Remembers that the user wants the floating window even before permission is
                // granted, so checkFloatWindow can retry later.
                PersonPre.saveVoiceShowOutside(true);
                // Without overlay permission, opens the system overlay settings under request 11;
                // onActivityResult posts show_float if permission was granted.
                if (!PermissionUtil.hasPermissionOnActivityResult(VoiceReadActivity.this)){
                    Intent intent=new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                    intent.setData(Uri.parse("package:"+getPackageName()));
                    startActivityForResult(intent,11);
                    noticeDialog.dismiss();
                    return;
                }
                // An existing floating window is shown again; otherwise another component is asked
                // over EventBus to create it.
                if (FloatWindow.get("voice_tag")!=null){
                    FloatWindow.get("voice_tag").show();
                }else{
                    EventBus.getDefault().post(new MessageEvent("voice_frag_change", "show_float"));
                }
                noticeDialog.dismiss();
            }
        });
        noticeDialog.show();
    }

    public final void initDragLayout(){
        // Panel body takes the saved Bible background colour; the panel starts hidden until a link
        // or dictionary lookup opens it.
        Drawable background = new ColorDrawable(PersonPre.getBibleBackColor());
        background.setBounds(new Rect(20, 20, 20, 20));
        bodyBgLayout.setBackground(background);
        dragLayout.setVisibility(View.GONE);
        dragCloseText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dragBackImage.setVisibility(View.GONE);
                closeDragLayout();
            }
        });

        dragBodyLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                DensityUtil.dip2px(350)));
        dragLayout.setOnDragLayoutListener(new DragLayout.OnDragLayoutListener() {
            @Override
            public void initLayout(int height) {
                // The parent supplies the available height; 30 dp is kept back for the handle
                // before the body is sized and the panel animates open.
                height = height - DensityUtil.dip2px(30);
                dragBodyLayout.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        height
                ));
                dragLayout.animateOpen();
                Logger.d("test","initLayout");
            }

            @Override
            public void onDrag(int top) {
                // Body height follows the drag: with a 2000 px parent, 30 dp equal to 90 px and
                // top 600, h is 1910 minus 600, giving 1310 px.
                int windonHeight = dragLayout.getParentHeight() - DensityUtil.dip2px(30);
                int h = windonHeight - top;
                Logger.d("test","h:"+h+",windonHeight:"+windonHeight+",top:"+top);
                dragBodyLayout.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        h
                ));
            }

            @Override
            public void onOpened() {
            }

            @Override
            public void onClosed() {
            }
        });


        // Empty listeners make the handle and the body clickable, so taps on them are consumed
        // there instead of reaching the verse views beneath.
        handleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        dragBodyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        dragShowAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In link mode the adapter expands to all verses and the button hides. In
                // dictionary mode the title and button texts swap between the search-engine name
                // and the dictionary name, while the fragment switches between its home view and
                // the previous view.
                if (contentRecycler.getVisibility()==View.VISIBLE){
                    linkAdapter.showAll();
                    dragShowAllText.setVisibility(View.GONE);
                    dragTitleText.setText(linkAdapter.getChapterNames());
                }else{
                    if (dictionaryFragment.isHomeShown()){
                        String text=dragShowAllText.getText().toString();
                        dragTitleText.setText(text);
                        dragShowAllText.setText(PersonPre.getSearchEngine());
                        dictionaryFragment.popView();
                    }else {
                        String text=dragTitleText.getText().toString();
                        dragShowAllText.setText(text);
                        dragTitleText.setText(PersonPre.getSearchEngine());
                        //隐藏返回
                        dragBackImage.setVisibility(View.GONE);
                        dictionaryFragment.showHome();
                    }
                }
            }
        });

        dictionaryFragment = new DictionaryFragment();
        dictionaryFragment.setOnShowBackListener(new DictionaryFragment.OnShowBackListener() {
            @Override
            public void onCanGoBackChanged(boolean canBack) {
                // Shows the back arrow only while the dictionary fragment reports it can go back.
                if (canBack){
                    dragBackImage.setVisibility(View.VISIBLE);
                }else {
                    dragBackImage.setVisibility(View.GONE);
                }
            }
            @Override
            public void onTabChanged(int type) {
                // Tab type 2 hides and resets the panel, type 1 shows the back arrow, and any
                // other type hides it.
                if (type==2) {
                    dragLayout.setVisibility(View.GONE);
                    dictionaryFragment.reset();
                    dragLayout.animateClose();
                }else if (type==1){
                    dragBackImage.setVisibility(View.VISIBLE);
                }else{
                    dragBackImage.setVisibility(View.GONE);
                }
            }
        });
        // The fragment is added to layout_fragment once; calling initDragLayout again would add a
        // second instance.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.layout_fragment, dictionaryFragment);
        transaction.commit();
        // 返回
        dragBackImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps within 500 ms of the previous one are ignored, so a double tap cannot pop
                // two views.
                if(Tools.isButtonDubleClick500())
                    return;
                if (dictionaryFragment.isHomeShown()){
                    dictionaryFragment.checkCanGoBack();
                }else {
                    dictionaryFragment.popView();
                }
            }
        });
    }

    /**
     * Builds the stop-timer popup and the history popup. The timer popup switches between a
     * countdown and a chapter count, and its confirm button pushes the choice to the service; the
     * history popup relaunches the screen on a record.
     */
    public final void initPopups(){
        cutPopup=new PopupWindows(this);
        View cutLayout=cutPopup.initPopupWindow(R.layout.pop_read_change_time);
        SkinManager.getInstance().injectSkin(cutLayout);
        cutLayout.findViewById(R.id.chapter_cut_container).setVisibility(View.VISIBLE);
        List hourList=new ArrayList<String>();
        List minuteList=new ArrayList<String>();
        List chapterList=new ArrayList<String>();
        // Wheel data is fixed: hours 00 to 23, minutes 00 to 59 and chapter counts 0 to 150, so a
        // wheel position equals its value.
        for(int i=0;i<24;i++){
            hourList.add(formatWheelNumber(i));
        }
        for(int i=0;i<60;i++){
            minuteList.add(formatWheelNumber(i));
        }
        for(int i=0;i<151;i++){
            chapterList.add(String.valueOf(i));

        }
        startTimePicker= cutLayout.findViewById(R.id.start_time_choose);
        endTimePicker= cutLayout.findViewById(R.id.end_time_choose);
        chapterPicker= cutLayout.findViewById(R.id.chapter_wheel);
        chapterOpenImage=cutLayout.findViewById(R.id.chapter_open);
        wheelTimeContainer=cutLayout.findViewById(R.id.wheel_time_container);
        wheelChapterContainer=cutLayout.findViewById(R.id.wheel_chapter_container);
        customTimeText=cutLayout.findViewById(R.id.custom_text);

        // Saved mode 1 opens the chapter wheel; any other value opens the hour and minute wheels.
        if (PersonPre.getVoiceCutMode()==1){
            wheelChapterContainer.setVisibility(View.VISIBLE);
            wheelTimeContainer.setVisibility(View.GONE);
            chapterOpenImage.setSelected(true);
            customTimeText.setText(R.string.please_choose_listen);
        }else {
            String temp=getString(R.string.custom_time);
            // Removes the full-width colon from the custom-time text before hour and minute labels
            // are appended.
            temp=temp.replace("：","");
            customTimeText.setText(String.format("%s,%s : %s",temp,getString(R.string.hour),getString(R.string.minute)));
            wheelTimeContainer.setVisibility(View.VISIBLE);
            wheelChapterContainer.setVisibility(View.GONE);
            chapterOpenImage.setSelected(false);
        }
        startTimePicker.setItemTextColor(ContextCompat.getColor(VoiceReadActivity.this,PersonPre.getDark()?R.color.main_text_dark:R.color.main_text_light));
        startTimePicker.setSelectedItemTextColor(ContextCompat.getColor(VoiceReadActivity.this,PersonPre.getDark()?R.color.main_text_dark:R.color.main_text_light));

        endTimePicker.setItemTextColor(ContextCompat.getColor(VoiceReadActivity.this,PersonPre.getDark()?R.color.main_text_dark:R.color.main_text_light));
        endTimePicker.setSelectedItemTextColor(ContextCompat.getColor(VoiceReadActivity.this,PersonPre.getDark()?R.color.main_text_dark:R.color.main_text_light));

        chapterPicker.setItemTextColor(ContextCompat.getColor(VoiceReadActivity.this,PersonPre.getDark()?R.color.main_text_dark:R.color.main_text_light));
        chapterPicker.setSelectedItemTextColor(ContextCompat.getColor(VoiceReadActivity.this,PersonPre.getDark()?R.color.main_text_dark:R.color.main_text_light));

        startTimePicker.setData(hourList);
        endTimePicker.setData(minuteList);
        chapterPicker.setData(chapterList);

        cutLayout.findViewById(R.id.confirm_button).setSelected(true);
        cutLayout.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cutPopup.dismiss();
            }
        });
        chapterOpenImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switching to time mode saves -1 and clears any chapter repeat count; switching
                // to chapter mode saves 1 and stops any countdown, so only one kind of limit is
                // active at a time.
                if (chapterOpenImage.isSelected()){
                    String temp=getString(R.string.custom_time);
                    temp=temp.replace("：","");
                    customTimeText.setText(String.format("%s,%s : %s",temp,getString(R.string.hour),getString(R.string.minute)));
                    wheelTimeContainer.setVisibility(View.VISIBLE);
                    wheelChapterContainer.setVisibility(View.GONE);
                    chapterOpenImage.setSelected(false);
                    PersonPre.saveVoiceCutMode(-1);
                    serviceBinder.clearRepeatCount();
                }else{
                    wheelChapterContainer.setVisibility(View.VISIBLE);
                    wheelTimeContainer.setVisibility(View.GONE);
                    chapterOpenImage.setSelected(true);
                    customTimeText.setText(R.string.please_choose_listen);
                    PersonPre.saveVoiceCutMode(1);
                    serviceBinder.stopCountdown();
                }
            }
        });
        cutLayout.findViewById(R.id.confirm_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (PersonPre.getVoiceCutMode()==-1){
                    // 获取当前切割时间
                    int cutHourCurrent=startTimePicker.getCurrentItemPosition();
                    int cutMinuteCurrent=endTimePicker.getCurrentItemPosition();
                    // Builds the limit in seconds from wheel positions: 1 hour 30 minutes gives
                    // 5400. The label shows 5400/60 and 5400%60 as "90:00", and the countdown is
                    // 5,400,000 ms; a zero time stops the countdown instead.
                    int time=cutHourCurrent*3600+cutMinuteCurrent*60;
                    if (time==0){
                        serviceBinder.stopCountdown();
                        cutText.setText(getString(R.string.not_cut_time));
                    }else {
                        cutText.setText(String.format("%s:%s",String.valueOf(time/60),
                                padTimeUnit(time%60)));
                        serviceBinder.startCountdown(time*1000);
                    }
                }else{
                    // 选择章数切割
                    int chooseChCount=chapterPicker.getCurrentItemPosition();
                    serviceBinder.stopCountdown();
                    // Position 0 clears the repeat count. Position n stores n minus 1 and labels
                    // it n chapters, which onCutTime reverses by adding 1.
                    if (chooseChCount==0){
                        serviceBinder.clearRepeatCount();
                    }else {
                        serviceBinder.applyRepeatCount(chooseChCount-1);
                        cutText.setText(chooseChCount+getString(R.string.chapter_names));
                    }
                }
                cutPopup.dismiss();
            }
        });
        historyPopup=new PopupWindows(this);
        View historyLayout=historyPopup.initPopupWindow(R.layout.pop_voice_record);
        SkinManager.getInstance().injectSkin(historyLayout);
        historyLayout.findViewById(R.id.close_pop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                historyPopup.dismiss();
            }
        });
        recordRecycler= historyLayout.findViewById(R.id.record_list);
        recordRecycler.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false));
        recordAdapter=new RecordListAdapter(recordRecycler);
        recordRecycler.setAdapter(recordAdapter);
        recordAdapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
            @Override
            public void onItemChildClick(ViewGroup parent, View childView, int positions) {
                // Ignores rapid repeat taps so a record cannot launch two screens.
                if(Tools.isButtonDubleClick()){
                    return;
                }
                VoiceRecordSaveDto recordDto=recordAdapter.getItem(positions);
                int startFlag;
                // Records longer than 1000 in their time unit start with mode 1, which resumes
                // from the listen time. Shorter ones use mode 2, which onServiceConnected compares
                // with the AI-speaker flag.
                if (recordDto.getAllTime()>1000L){
                    startFlag=1;
                }else {
                    startFlag=2;
                }
                if (serviceBinder.getPlayState()==0){
                    serviceBinder.resetSelection();
                    // The voice is looked up in the cached map by the record's voice id. If it is
                    // not found, the relaunched screen has no voice, and onServiceConnected takes
                    // the service's voice instead.
                    startVoiceReadWithTime(VoiceReadActivity.this,voiceItemMap.get(recordDto.getV()),
                            recordDto.getB(),recordDto.getC(),
                            recordDto.getListenTime(),startFlag);
                    finish();
                }else {
                    serviceBinder.stopPlayback();
                    startVoiceReadWithTime(VoiceReadActivity.this,voiceItemMap.get(recordDto.getV()),
                            recordDto.getB(),recordDto.getC(),
                            recordDto.getListenTime(),startFlag);
                    finish();
                }
            }

        });
    }

    // 初始化加载弹窗
    public final void initProgressDialog(){
        // Dark theme uses the holo dark dialog style; the dialog is only configured here and is
        // shown by downloadVoiceData.
        if (PersonPre.getDark()){
            progressDialog=new ProgressDialog(this,ProgressDialog.THEME_HOLO_DARK);
        }else{
            progressDialog=new ProgressDialog(VoiceReadActivity.this);
        }
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        progressDialog.setMax(100);
        progressDialog.setMessage(getString(R.string.setting_voice_word_data));
        progressDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Pads wheel labels to two digits, e.g. 7 becomes "07" and 23 stays "23".
     */
    public final String formatWheelNumber(int i){
        if(i<10){
            return "0"+i;
        }
        return String.valueOf(i);
    }

    /**
     * Same two-digit padding for the seconds part of the stop-timer label, e.g. 5 becomes "05".
     */
    public final String padTimeUnit(int i){
        if(i<10){
            return "0"+i;
        }
        return String.valueOf(i);
    }

    @Override
    public void initWidget(Bundle revinBundle) {
        super.initWidget(revinBundle);
        Log.e("trace"," VoiceReadActivity initWidget");
        PersonPre.saveIsInitVoice(true);
        baseActivity=this;
        bibleReadDao=new BibleReadDao();
        followDao=new VoiceFollowDao();
        highLightDao=new HighLightDao();
        gson=new Gson();
        followList=new ArrayList<>();
        // Registered before any early finish, so onDestroy's unregister always has a matching
        // registration.
        EventBus.getDefault().register(this);
        VoiceListItemDto extraItem=(VoiceListItemDto) getIntent().getSerializableExtra(extraVoiceKey);
        voiceItem=extraItem;
        bookId=getIntent().getIntExtra(extraBookIdKey,-1);
        chapterId=getIntent().getIntExtra(extraChapterIdKey,-1);
        startTime=getIntent().getLongExtra(extraStartPlayKey,-1L);
        startMode=getIntent().getIntExtra(extraStartModeKey,-1);
        verseIdText=new TextView(this);
        isTextBold=PersonPre.isTextBold();
        if (voiceItem!=null){
            bibleTypeface= BibleTTfTools.loadTypeface(PersonPre.getReadingBibleId());
            if (bibleTypeface!=null){
                verseIdText.setTypeface(bibleTypeface);
            }
            FirebaseUtils firebaseUtils=new FirebaseUtils(baseActivity);
            firebaseUtils.getBundle().putString("dataid",voiceItem.getId());
            firebaseUtils.getBundle().putString("title",voiceItem.getAnamem());
            firebaseUtils.doLogEvent("event_audio_paly");
        }
        searchTypeText.setText(PersonPre.getSearchEngine());
        // Uses the same verse-number size as the spans in fillData, so the measured indent matches
        // the drawn numbers.
        verseIdText.setTextSize(PersonPre.isReadEasyMode()?PersonPre.getSimpleVerseIdSize():PersonPre.getVerseIdSize());
        verLayoutManager=new LinearLayoutManager(this);
        verRecycler.setLayoutManager(verLayoutManager);
        verAdapter=new VoiceVerAdapter(verRecycler);
        verRecycler.setAdapter(verAdapter);
        verAdapter.setVerseClickListener(new OnViewClickListener() {
            // 此处的位置是所有数据的位置
            @Override
            public void onViewClick(int viewId, int position) {
                // Verse views carry the id position*1000 plus a 0-based verse index, so
                // subtracting position*1000 and adding 1 gives the 1-based verse number. Position
                // 3 with id 3004 gives verse 5.
                toggleVerseSelect(verAdapter.getItem(position).getBid(),verAdapter.getItem(position).getCid(),viewId-position*1000+1);
                updateReadDoVisibility();
            }
        });
        verAdapter.setOnItemChildLongClickListener(new BGAOnItemChildLongClickListener() {
            @Override
            public boolean onItemChildLongClick(ViewGroup parent, View childView, int positions) {
                // Only when press-to-search is on: the selection is replaced with the pressed
                // verse and the search panel opens. Returning false leaves the event unconsumed
                // here.
                if (PersonPre.getPressToSearch()){
                    clearSelection();
                    int verseIntId=childView.getId()-(positions*1000);
                    toggleVerseSelect(verAdapter.getItem(positions).getBid(),verAdapter.getItem(positions).getCid(),verseIntId+1);
                    showSearchView();
                }
                return false;
            }
        });
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeks only when the user lets go of the thumb; progress is in seconds and the
                // player takes milliseconds.
                StarrySky.with().seekTo(seekBar.getProgress()*1000,
                        true);
            }
        });
        // Without a cached voice list there is nothing to look up records or voices in, so the
        // screen finishes before binding.
        if (!loadVoiceList()){
            Log.e(tag,"initWidget: finish");
            finish();
            return;
        }
        serviceConnection=new MyConnection();
        Intent intent=new Intent(this,VoiceReadService.class);
        // Binding is asynchronous; the voice choice, catalog and listener setup all happen later
        // in MyConnection.onServiceConnected.
        bindService(intent,serviceConnection,BIND_AUTO_CREATE);
        cutText.setText(getString(R.string.not_cut_time));
        if (PersonPre.getReadStyleBack()){
            applyLightTheme();
        }else {
            applyThemeColors();
        }
        String toTime=DateStampUtils.formatUnixTime1(0L,"mm:ss");
        readTimeText.setText(toTime);
        initPopups();
        initProgressDialog();
        if(PersonPre.isKeepScreenOn()){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        initDragLayout();
        // 保存播放记录
        if (extraItem!=null){
            // A record is saved only when the voice's text has a name for this book. Duration and
            // position are read from the player as it stands when the screen opens.
            String bookName=bibleReadDao.getBookName(extraItem.getTid(),""+bookId);
            if(!TextUtils.isEmpty(bookName)){
                String bookSimpleNameStr=bibleReadDao.getBookNameMin(extraItem.getTid(),""+bookId);
                VoiceRecordSaveDto recordDto=new VoiceRecordSaveDto();
                recordDto.setAllTime(StarrySky.with().getDuration());
                recordDto.setListenTime(StarrySky.with().getPlayingPosition());
                recordDto.setV(extraItem.getId());
                recordDto.sethId(extraItem.getTid());
                recordDto.setH(extraItem.getTnm());
                recordDto.setB(bookId);
                recordDto.setBn(bookName);
                recordDto.setBm(bookSimpleNameStr);
                recordDto.setC(chapterId);
                recordDto.setRecordTime(System.currentTimeMillis());
                VoiceRecordDao.getInstance(mContext).saveOrUpdate(recordDto);
            }
        }
    }

    // 竖向阅读列表
    public final void showVerticalList(){
        // Shows the vertical list and hides the pager. The adapter receives pageList only while it
        // is empty, so later calls keep the existing data.
        verRecycler.setVisibility(View.VISIBLE);
        horPager.setVisibility(View.GONE);
        if (verAdapter.getData().isEmpty()){
            verAdapter.setData(pageList);
        }
        verRecycler.removeOnScrollListener(verScrollListener);
        verScrollListener=new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                isScrolling=newState!=RecyclerView.SCROLL_STATE_IDLE;
                // Every scroll-state change, idle included, checks the first visible page and
                // switches the service to it when it differs from the chapter playing.
                VoicePageDto voiceDto=verAdapter.getItem(verLayoutManager.findFirstVisibleItemPosition());
                if (voiceDto.getBid()!=serviceBinder.getCurrentBook()||
                        voiceDto.getCid()!=serviceBinder.getCurrentChapter()) {
                    serviceBinder.switchChapter(voiceDto.getBid(),voiceDto.getCid());
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int firstPosition=verLayoutManager.findFirstVisibleItemPosition();
                // The title follows the first visible page during scrolling, without waiting for
                // the chapter switch.
                titleText.setText(String.format("%s %s",
                        verAdapter.getItem(firstPosition).getBookName(),
                        getChapterName((verAdapter.getItem(firstPosition).getCid()))));
            }
        };
        verRecycler.addOnScrollListener(verScrollListener);
        Log.e("trace"," voiceReadActivity showVerRead");
        // Opens the list at the service's current chapter.
        verRecycler.scrollToPosition(pageKeys.indexOf(serviceBinder.getCurrentBook()+"-"+
                serviceBinder.getCurrentChapter()));
    }

    public final void showHorizontalPager(){
        verRecycler.setVisibility(View.GONE);
        horPager.setVisibility(View.VISIBLE);
        // The adapter and page listener are set up only on the first call; later calls just swap
        // visibility, so the pager keeps its page.
        if (horAdapter==null){
            horAdapter=new HorReadAdapter(getSupportFragmentManager());
            horPager.setAdapter(horAdapter);
            horPager.setCurrentItem(pageKeys.indexOf(serviceBinder.getCurrentBook()+"-"+
                    serviceBinder.getCurrentChapter()));
            horPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int i) {
                    // Selecting a page updates the title first, then switches the service unless
                    // that chapter is already playing.
                    titleText.setText(String.format("%s %s",
                            pageList.get(i).getBookName(),
                            getChapterName((pageList.get(i).getCid()))));
                    if (pageList.get(i).getBid()==serviceBinder.getCurrentBook()&&pageList.get(i).getCid()==serviceBinder.getCurrentChapter()){
                        // 播放的是当前界面则不需要跳转播放
                        return;
                    }
                    serviceBinder.switchChapter(pageList.get(i).getBid(),pageList.get(i).getCid());
                }

                @Override
                public void onPageScrollStateChanged(int i) {
                }
            });
        }
    }

    public void updateReadDoVisibility(){
        // Shows the verse action bar only while verses are selected, and closes the drag panel in
        // both cases.
        if (!selectedVerses.isEmpty()){
            readDoLayout.setVisibility(View.VISIBLE);
        }else {
            readDoLayout.setVisibility(View.GONE);
        }
        closeDragLayout();
    }

    /**
     * Creates the DAO lazily for callers that may run before initWidget has set it.
     */
    public BibleReadDao getBibleReadDao(){
        if (bibleReadDao==null){
            bibleReadDao=new BibleReadDao();
        }
        return bibleReadDao;
    }

    public void showSearchView() {
        // Builds a header such as "BookName Chapter 5:1,3", then one line of text for each
        // selected verse, and shows both in the search panel. It needs a selection and a current
        // voice, and clears the selection at the end.
        if (selectedVerses.isEmpty()) {
            return;
        }
        if (serviceBinder.getCurrentVoice()==null){
            return;
        }
        // 先获取所有的经文内容并分组显示出来
        String contentFirstStr=serviceBinder.getCurrentBookName()+" "+getChapterName(serviceBinder.getCurrentChapter())+":";
        List<Integer> verseIds=getSelectedVerseIds();
        List<String> verseContents=new ArrayList<>(bibleReadDao.getBookChapterContents
                (serviceBinder.getCurrentVoice().getTid(),serviceBinder.getCurrentBook(),serviceBinder.getCurrentChapter()));
        String contentSecondStr="";
        for (int i = 0; i < verseIds.size(); i++) {
            if (i>0){
                contentFirstStr+=",";
                contentSecondStr+="\n";
            }
            contentFirstStr+=verseIds.get(i);
            // 越界了
            int vi=Math.max(verseIds.get(i)-1,0);
            if (vi<verseContents.size()){
                contentSecondStr+= verseContents.get(vi);
            }
        }
        searchText.setText(contentFirstStr+"\n"+contentSecondStr);
        searchViewLayout.setVisibility(View.VISIBLE);
        clearSelection();
    }


    public final void loadCatalog(){
        // 重新加载目录
        pageList.clear();
        // Both lists are cleared first, so a reload rebuilds them instead of appending duplicates.
        pageKeys.clear();
        playButton.setSelected(serviceBinder.getPlayState()!=2);
        hasNotes=bibleReadDao.isNc(voiceItem.getTid());
        // Uses the catalog cached by VoiceReadManager when present; otherwise fetches it, replaces
        // the cached file, saves the version and builds the pages from the response.
        List<VoiceCatalogBookDto> book=VoiceReadManager.loadCatalog(voiceItem.getId());
        if (book==null){
            UserHttpHelper.getInstace(this).getVoiceCatalog(voiceItem.getId(),
                    new BaseHttpCallBack<VoiceCatalogResponse>(VoiceCatalogResponse.class,VoiceReadActivity.this) {
                        @Override
                        public void onStarted() {
                            setShowProgress(false);
                            super.onStarted();
                        }

                        @Override
                        public void onResultSuccess(Object o, VoiceCatalogResponse result) {
                            // The old catalog file is deleted before the fresh one is written.
                            File file=new File(DownloadUtils.cacheTextSave+"/"+voiceItem.getId()+"_catalog.json");
                            if (file.exists()){
                                file.delete();
                            }
                            String dataStr=gson.toJson(result.getData().getBody());
                            FileUtil.saveLargeTxt(dataStr,"/"+voiceItem.getId()+"_catalog.json");
                            PersonPre.saveVoiceCatalogVersion(voiceItem.getId(),result.getData().getVersions());
                            List<VoiceCatalogBookDto> data=Tools.getJson2ArrayList(dataStr,new TypeToken<List<VoiceCatalogBookDto>>(){}.getType());
                            initPagesFrom(data);
                        }
                    });
        }else{
            initPagesFrom(book);
        }

    }
    // 加入用户收藏
    public final void uploadLabels(List<LabelDto> addList){
        // Sends the new labels as JSON with the user id and token without a progress spinner.
        // Every result callback is empty, so the local labels saved earlier stay as they are.
        UserHttpHelper.getInstace(this).addLabelList(PersonPre.getUserID(),PersonPre.getUserToken(),
                gson.toJson(addList),new BaseHttpCallBack<CommonResponse>(CommonResponse.class,this) {

                    @Override
                    public void onStarted() {
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onResultSuccess(Object o, CommonResponse result) {
                    }

                    @Override
                    public void onResultFail(Object o, CommonResponse result) {
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                    }
                });
    }
    public VoiceReadService.MyBinder getServiceBinder(){
        return serviceBinder;
    }

    public final int getCurrentPageIndex(){
        // Returns the position of the service's current chapter in pageKeys. It falls back to 0
        // when the key is missing, and when an exception such as a null binder occurs.
        int index=0;
        try {
            index=pageKeys.indexOf(serviceBinder.getCurrentBook()+"-"+serviceBinder.getCurrentChapter());
            if (index<0){
                index=0;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return index;
    }

    public List<String> getSelectedVerses(){
        return selectedVerses;
    }

    public Typeface getBibleTypeface(){
        return bibleTypeface;
    }

    public VoiceListItemDto getVoiceItem(){
        return voiceItem;
    }

    public void reloadTypeface(){
        // Refreshes the cached typeface from the saved reading Bible; verse views pick it up on
        // their next bind.
        bibleTypeface=BibleTTfTools.loadTypeface(PersonPre.getReadingBibleId());
    }

    // 读取本地缓存的音频列表
    public final boolean loadVoiceList(){
        // Reads the cached voice list into voiceItemMap keyed by voice id. A missing file resets
        // the saved list version to -1 and returns false; an empty file also returns false.
        File file=new File(DownloadUtils.cacheTextSave+"/voice_data_save.json");
        if (!file.exists()){
            PersonPre.saveVoiceListVersion(-1L);
            return false;
        }
        String json=FileUtil.readTxtFile(file);
        if (!TextUtils.isEmpty(json)){
            List<VoiceListItemDto> list=Arrays.asList(gson.fromJson(json,VoiceListItemDto[].class));
            voiceItemMap.clear();
            for (VoiceListItemDto item:list) {
                voiceItemMap.put(item.getId(),item);
            }
            return true;
        }
        return false;
    }

    public void changeSpeed(int speed){
        // Saves the new speed, converts it with NumSetUtils.speedChange and passes the result to
        // the service together with the value converted from the saved speed.
        StarrSkyTools.savePersonSpeed(speed);
        serviceBinder.changePlaySpeed(NumSetUtils.speedChange(speed),NumSetUtils.speedChange(PersonPre.getPersonSpeed()));
    }

    public final void requestVoiceDownload(){
        // First step of the voice-switch chain. It requests the download of the voice's data,
        // identified by the user id or else a device id, the system language, "a200" for a tablet
        // or "a100" otherwise, and the app version. Success continues with refreshVoiceCatalog.
        UserHttpHelper.getInstace(this).getBibleDown(3, downloadItem.getAid(), !TextUtils.isEmpty(PersonPre.getUserID())
                        ? PersonPre.getUserID() : DeviceUuidFactory.getInstance(VoiceReadActivity.this).getDeviceUuid(),
                LanguageUtil.getNowIso(PersonPre.getSystemLanguage()), JudgeUtils.isPad(VoiceReadActivity.this)?"a200":"a100",
                getPackageInfo().versionName+"/b",new BaseHttpCallBack<CommonResponse>(CommonResponse.class,this) {
                    @Override
                    public void onResultSuccess(Object o, CommonResponse result) {
                        refreshVoiceCatalog();
                    }
                });
    }
    // 下载并解压跟读数据包
    public final void downloadVoiceData(){
        // Downloads the follow-data archive for downloadItem with its version as a query, extracts
        // it into the follow folder, saves the data version and deletes the archive. The screen
        // then relaunches with the new voice.
        String musicPath=AppConstants.downLoadMain+"/"+ downloadItem.getAid()+".7z";
        String downString= DownloadUtils.getVoiceUrl(downloadItem.getAid())+"?version="+ downloadItem.getVersion();
        progressDialog.setMessage(getString(R.string.initialization_word_file));
        progressDialog.show();
        RequestParams requestParams = new RequestParams(downString);
        requestParams.setHeader("Referer","http://app.example");
        requestParams.setSaveFilePath(musicPath);
        x.http().get(requestParams, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(File result) {
                try {
                    Z7ExtractFile.extractFile(mContext,result.getPath(),
                            DownloadUtils.downVoiceFollow);
                    // The version is saved only after extraction succeeds, so a failed extraction
                    // leaves the old version and the next selection downloads again.
                    PersonPre.saveVoiceDataVersion(downloadItem.getAid(), downloadItem.getVersion());
                    progressDialog.dismiss();
                    // 删除压缩包,切换对应数据包
                    DownloadUtils.deleteFile(result.getPath());
                    if (serviceBinder.getPlayState()==0){
                        serviceBinder.resetSelection();
                        startVoiceRead(VoiceReadActivity.this,downloadItem,bindBookId,bindChapterId);
                        VoiceReadActivity.this.finish();
                    }else {
                        serviceBinder.stopPlayback();
                        startVoiceRead(VoiceReadActivity.this,downloadItem,bindBookId,bindChapterId);
                        Log.e(tag, "onSuccess: 1");
                        VoiceReadActivity.this.finish();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                showTipsText(getString(R.string.network_error));
                progressDialog.dismiss();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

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
                // Dialog progress in integer percent, e.g. 3 MB of 12 MB gives 25; a total of 0
                // shows 0.
                progressDialog.setProgress(total > 0 ? (int) (current*100/total) : 0);
            }
        });
    }

    public final ArrayList<Integer> getSelectedVerseIds(){
        // Extracts the verse number from each "book%chapter%verse" key and sorts numerically, so
        // "1%2%10" and "1%2%9" give [9, 10].
        ArrayList<Integer> selectMax=new ArrayList<>();
        for (String verse:selectedVerses) {
            selectMax.add(Integer.valueOf(verse.split("%")[2]));
        }
        Collections.sort(selectMax);
        return selectMax;
    }

    // 显示悬浮窗或开启提示
    public final void checkFloatWindow(){
        // Does nothing below API 23 or when the floating window already exists. If the user opted
        // in, it asks for the window, then shows the notice unless notices are off or were
        // dismissed today. With the opt-in, the notice appears only when overlay permission is
        // still missing.
        if (Build.VERSION.SDK_INT<23){
            return;
        }
        if (FloatWindow.get("voice_tag")!=null){
            return;
        }
        if (PersonPre.getVoiceShowOutside()){
            EventBus.getDefault().post(new MessageEvent("voice_frag_change", "show_float"));
        }
        if (!PersonPre.getVoiceNeedShow()){
            return;
        }
        if (PersonPre.getVoiceShowDate()==DateStampUtils.absDayTime()){
            return;
        }
        if (PersonPre.getVoiceShowOutside()){
            if (!PermissionUtil.hasPermissionOnActivityResult(this)){
                showFloatNotice();
            }
        }else {
            showFloatNotice();
        }
    }

    public final void seekToVerse(int readId){
        // The AI speaker in state 0 is ignored. Recorded audio needs a follow entry for the index;
        // a paused player is restored and then seeks to that entry's start, e.g. s 42 seeks to
        // 42000 ms. The AI speaker speaks from the index.
        if (serviceBinder.isUseAiSpeaker()&&serviceBinder.getPlayState()==0){
            return;
        }
        if (!serviceBinder.isUseAiSpeaker()){
            if (followList.isEmpty()){
                return;
            }
            if (followList.size()<=readId){
                return;
            }
            if (StarrySky.with().isPaused()){
                StarrySky.with().restoreMusic();
            }
            if (readId>=0){
                StarrySky.with().seekTo(followList.get(readId).getS()*1000,
                        true);
            }
        }else{
            serviceBinder.speakFromIndex(readId);
        }

    }
    public void clearSelection(){
        // Empties the selection, redraws the active layout so highlights disappear, and hides the
        // verse action bar.
        selectedVerses.clear();
        if (PersonPre.getReadVoiceMode()){
            verAdapter.notifyDataSetChanged();
        }else {
            for (Fragment frag : getSupportFragmentManager().getFragments()) {
                if(frag instanceof VoiceHorFragment){
                    ((VoiceHorFragment) frag).refreshLayout();
                }
            }
        }
        readDoLayout.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case 1078:
                serviceBinder.resumeSpeaking();
                break;
            case 11://悬浮窗权限
                if (PermissionUtil.hasPermissionOnActivityResult(this)){
                    EventBus.getDefault().post(new MessageEvent("voice_frag_change", "show_float"));
                }else {
                    showTipsId(R.string.open_allow_top_fail);
                }
                break;
            case 1006://目录
                if (null != data) {
                    // Catalog result: nothing happens if the chosen chapter is already current.
                    // Vertical mode plays it directly; horizontal mode moves the pager, whose
                    // listener switches the service.
                    int bid = data.getIntExtra("BIBLE_VIPBOOK_RESULT",-1);
                    int cid = data.getIntExtra("BIBLE_VIPCHAPTER_RESULT",-1);
                    if (getCurrentPageIndex()==pageKeys.indexOf(bid+"-"+cid)){
                        return;
                    }
                    if (PersonPre.getReadVoiceMode()){
                        serviceBinder.playChapter(bid,cid);
                    }else{
                        horPager.setCurrentItem(pageKeys.indexOf(bid+
                                "-"+cid));
                    }
                }
                break;
            case 1034:
                if (awaitingBibleResult) {
                    awaitingBibleResult = false;
                    try {
                        // The result arrives either as a JSON list of choices, each turned into a
                        // content request and a message, or as a single book, chapter and verse-id
                        // list.
                        String result = data.getStringExtra("BIBLE_VIPhome_book_result_list");
                        List<BibleGetContentDto> bibleGetContentDtos = new ArrayList<>();
                        BibleLinkEntity bibleLinkEntity = new BibleLinkEntity();
                        if (!TextUtils.isEmpty(result)) {
                            List<CommonChooseDto> resList = Tools.getJson2ArrayList(result, new TypeToken<List<CommonChooseDto>>() {
                            }.getType());
                            for (CommonChooseDto commonChooseDto : resList) {
                                BibleGetContentDto bibleGetContentDto = Tools.doChooseDtoToBibleDto(commonChooseDto);
                                String bookName = bibleReadDao.getBookNameAdapter(
                                        PersonPre.getReadingBibleId(),
                                        commonChooseDto.getBid() + "");
                                String res = Tools.doChooseDtoToResult(commonChooseDto);
                                String msg = Tools.getChooseMsg(bibleLinkEntity.getMsg(), res, bookName, commonChooseDto);
                                bibleLinkEntity.setMsg(msg);
                                bibleGetContentDtos.add(bibleGetContentDto);
                            }
                        } else {
                            int resBook = data.getIntExtra("BIBLE_VIPhome_book_result_id", -1);
                            int resChapter = data.getIntExtra("BIBLE_VIPhome_chapter_result_id", -1);
                            ArrayList<Integer> resVerseId = data.getIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id");
                            BibleGetContentDto bibleGetContentDto = new BibleGetContentDto();
                            bibleGetContentDto.setB(resBook);
                            bibleGetContentDto.setC(resChapter);
                            String vids = "";
                            // Sorted verse ids are collapsed into runs, e.g. [1, 2, 3, 5] gives
                            // "1-3,5": 1 opens a run, 3 closes it, and the last id is always
                            // appended.
                            Collections.sort(resVerseId);
                            int status = 0;
                            for (int i = 0; i < resVerseId.size(); i++) {
                                if (i == resVerseId.size() - 1) {
                                    status = 2;
                                }
                                if (status == 0) {
                                    if (resVerseId.get(i + 1) == resVerseId.get(i) + 1) {
                                        vids += Integer.toString(resVerseId.get(i));
                                        vids += "-";
                                        status = 1;
                                    } else {
                                        vids += Integer.toString(resVerseId.get(i));
                                        vids += ",";
                                    }
                                } else if (status == 1) {
                                    if (resVerseId.get(i + 1) != resVerseId.get(i) + 1) {
                                        vids += Integer.toString(resVerseId.get(i));
                                        status = 0;
                                        vids += ",";
                                    }
                                } else {
                                    vids += Integer.toString(resVerseId.get(i));
                                }
                            }
                            String resultList = gson.toJson(resVerseId);
                            // A list holding only -1 is stored as "0"; otherwise the JSON array of
                            // ids is stored.
                            if ("[-1]".equals(resultList)) {
                                bibleGetContentDto.setV("0");
                            } else {
                                bibleGetContentDto.setV(resultList);
                            }
                            bibleGetContentDtos.add(bibleGetContentDto);
                            String bookName = bibleReadDao.getBookNameAdapter(PersonPre.getReadingBibleId(), resBook + "");
                            if (TextUtils.isEmpty(vids)) {
                                // The link title is book name plus chapter, with ":" and the verse
                                // runs when there are any.
                                vids = bookName + resChapter;
                            } else {
                                vids = bookName + resChapter + ":" + vids;
                            }
                            bibleLinkEntity.setMsg(vids);
                        }
                        bibleLinkEntity.setDtos(bibleGetContentDtos);
                        showBibleLink(bibleLinkEntity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 1080:
                if (resultCode==2030){
                    searchTypeText.setText(PersonPre.getSearchEngine());
                }
                break;
        }
    }

    // 高亮正在播放的经节
    public final void scrollToVerse(final int verseIdInt){
        // 二次判断下是否为空
        if (verseIdInt==-1){
            // -1 means no verse has been matched yet, so there is nothing to highlight.
            return;
        }
        if (serviceBinder.getCurrentVoice()==null){
            return;
        }
        // When the stored key belongs to another chapter, it is cleared and every row rebound, so
        // the highlight from the previous chapter disappears.
        if (!TextUtils.isEmpty(playingVerseKey)&&!playingVerseKey.contains(serviceBinder.getCurrentBook()+"%"+serviceBinder.getCurrentChapter()+"%")){
            if (playingVerseKey.split("%").length>2){
                pageKeys.indexOf(playingVerseKey.split("&")[0]+
                        "-"+playingVerseKey.split("%")[1]);
                playingVerseKey="";
                verAdapter.notifyDataSetChanged();
            }
        }

        // Repeated reports of the same verse return here, so rows are not rebound every second.
        if(playingVerseKey.equals(serviceBinder.getCurrentBook()+"%"+serviceBinder.getCurrentChapter()+"%"+verseIdInt)){
            return;
        }
        playingVerseKey=serviceBinder.getCurrentBook()+"%"+serviceBinder.getCurrentChapter()+"%"+verseIdInt;
        // 滚动到经节位置
        scrollToVersePosition(verseIdInt);
        verAdapter.notifyItemChanged(pageKeys.indexOf(serviceBinder.getCurrentBook()+"-"+
                serviceBinder.getCurrentChapter()));
    }

    public final void scrollToVersePosition(int verseIndex){
        // Skips while the user is scrolling. If another page is first visible, it jumps to the top
        // of this chapter's row and rebinds, leaving finer positioning to a later call. Otherwise
        // it scrolls so the verse's child view sits at the top.
        if (isScrolling){
            return;
        }
        int index=pageKeys.indexOf(serviceBinder.getCurrentBook()+"-"+serviceBinder.getCurrentChapter());
        // verseBefore is supplied by the DAO for this verse and added to the verse index to find
        // its child view.
        int verseBefore=bibleReadDao.getVerseBefore(serviceBinder.getCurrentVoice().getTid(),serviceBinder.getCurrentBook(),
                serviceBinder.getCurrentChapter(),verseIndex);
        if (verLayoutManager.findFirstVisibleItemPosition()!=index){
            verLayoutManager.scrollToPositionWithOffset(index,0);
            verAdapter.notifyDataSetChanged();
        }else {
            try {
                RecyclerView recycler=this.verRecycler;
                if (recycler!=null&&recycler.findViewHolderForAdapterPosition(index)!=null
                        &&this.verRecycler.findViewHolderForAdapterPosition(index).itemView!=null
                        &&this.verRecycler.findViewHolderForAdapterPosition(index).itemView instanceof LinearLayout){
                    LinearLayout itemView=(LinearLayout) this.verRecycler.findViewHolderForAdapterPosition(index).itemView;
                    if (itemView.getChildAt(1)!=null){
                        LinearLayout body=(LinearLayout) itemView.getChildAt(1);
                        int childIndex=verseIndex+verseBefore;
                        // 减去标题等前置行后定位到经节所在的子视图
                        int offset=(int) (childIndex<1?body.getChildAt(0).getY():body.getChildAt(childIndex).getY());
                        // A negative offset moves the row up by the child's y position, placing
                        // that verse at the top of the list.
                        verLayoutManager.scrollToPositionWithOffset(index,-offset);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public void toggleVerseSelect(int b,int c,int v){
        // Only verses of the chapter being played can be selected. A selection from another
        // chapter is cleared and that row rebound, and the tapped key is then added or removed.
        if(b==serviceBinder.getCurrentBook()&&c==serviceBinder.getCurrentChapter()) {
            if (!selectedVerses.isEmpty()){
                int mb=Integer.parseInt(selectedVerses.get(0).split("%")[0]);
                int mc=Integer.parseInt(selectedVerses.get(0).split("%")[1]);
                // 更换其他了
                if (mb!=b||mc!=c){
                    selectedVerses.clear();
                    // 清除其他位置的高亮
                    if (PersonPre.getReadVoiceMode()){
                        verAdapter.notifyItemChanged(pageKeys.indexOf(mb+"-"+mc));
                    }
                }
            }
            String tag = b+"%"+c+"%"+v;
            if (selectedVerses.contains(tag)) {
                selectedVerses.remove(tag);
            } else {
                selectedVerses.add(tag);
            }
            // This is string order; numeric order comes from getSelectedVerseIds when the ids are
            // used.
            Collections.sort(selectedVerses);
            // 更新布局刷新颜色
            if (PersonPre.getReadVoiceMode()){
                verAdapter.notifyItemChanged(pageKeys.indexOf(b+"-"+c));
            }
        }
    }
    public final String getVerseIdPadding(int verseNum,int verseCount){
        // Pads the verse number with "6" characters and a space to a fixed width, which fillData
        // then colours transparent. With 150 verses, verse 7 becomes "766 " and verse 42 "426 ";
        // with 30 verses, verse 7 becomes "76 ".
        if (verseCount<100){
            if (verseNum<10){
                return "6 ";
            }
            return " ";
        }else{
            if (verseNum<10){
                return "66 ";
            }else  if (verseNum<100){
                return "6 ";
            }
            return " ";
        }
    }
    public final String getChapterName(int cid){
        // Chapter 0 is shown as the introduction label; any other number fills the chapter_name
        // format.
        if (cid==0){
            return getString(R.string.introduce);
        }else {
            return getString(R.string.chapter_name,cid);
        }
    }

    public void showBibleLink(BibleLinkEntity linkEntity){
        // Opens the drag panel in link mode with an adapter over the linked passages. Tapping a
        // link inside it calls this method again, and tapping the title opens the catalog style
        // saved in preferences.
        dragTitleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                awaitingBibleResult = true;
                switch (PersonPre.getHomeCatalogStyle()) {
                    case 0:
                        HomeCatalogClassicActivity.startCatalogWithFlag(mContext, PersonPre.getReadingBibleId(), true);
                        break;
                    case 1:
                        HomeCatalogSingleHandActivity.launchWithBibleAndConfirm(mContext, PersonPre.getReadingBibleId(), true);
                        break;
                    case 2:
                        HomeCatalogTraditionalActivity.launchWithConfirm(mContext, PersonPre.getReadingBibleId(), true);
                        break;
                }
            }
        });
        dragLayout.setVisibility(View.VISIBLE);
        contentRecycler.setVisibility(View.VISIBLE);
        fragmentLayout.setVisibility(View.GONE);
        linkAdapter = new BibleLinkAdapter(mContext, PersonPre.getReadingBibleId(), linkEntity.getDtos());
        linkAdapter.setClickListener(new BibleUiTools.BibleClickListener() {
            @Override
            public void onLinkClick(BibleLinkEntity linkEntity) {
                showBibleLink(linkEntity);
            }

            @Override
            public void onVerseClick(BibleReadEntity readEntity, String textKey) {
            }

            @Override
            public void onVerseLongClick(BibleReadEntity readEntity, String textKey) {
            }

            @Override
            public void onUnderlineClick(UnderlineEntity entity) {
                showDictionary(entity);
            }
        });
        contentRecycler.setAdapter(linkAdapter);
        contentRecycler.setLayoutManager(new LinearLayoutManager(mContext));
        // "{{}}" is removed and long titles are cut to 19 characters plus "...", so a 25-character
        // message shows its first 19.
        String msg = linkEntity.getMsg().replace("{{}}", "");
        if (msg.length() > 19) {
            msg = msg.substring(0, 19) + "...";
        }
        dragTitleText.setText(msg);
        dragShowAllText.setText(getText(R.string.show_all));
        dragShowAllText.setVisibility(View.VISIBLE);
    }

    public void showDictionary(UnderlineEntity dictEntity){
        // A saved dictionary whose file exists opens the panel in dictionary mode and searches the
        // tapped term. With no saved dictionary or no file, a dialog offers to clear the choice
        // and open resource management.
        dragTitleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转设置或者管理界面
                if (dragTitleText.getText().equals(PersonPre.getSearchEngine())) {
                    SearchEngineActivity.launch(mContext);
                } else {
                    ResourceManageActivity.launch(mContext, false, 2);
                }
                dragLayout.setVisibility(View.GONE);
                dictionaryFragment.reset();
            }
        });
        // The dictionary file is expected at "<saved dictionary>.db" in the dictionary download
        // folder.
        File file = new File(DownloadUtils.downDictionary + "/" + PersonPre.getDictionaryRead() + ".db");
        if (TextUtils.isEmpty(PersonPre.getDictionaryRead())) {
            //show download dictionary dialog
            DialogHelper.showEasyDialog(mContext, getString(R.string.download_and_use_a_dictionary_first), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PersonPre.saveDictionaryRead("");
                    ResourceManageActivity.launch(mContext, false, 2);
                }
            });
        } else {
            if (!file.exists()) {
                //show download dictionary dialog
                DialogHelper.showEasyDialog(mContext, getString(R.string.download_and_use_a_dictionary_first), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PersonPre.saveDictionaryRead("");
                        ResourceManageActivity.launch(mContext, false, 2);
                    }
                });
            } else {
                dragLayout.setVisibility(View.VISIBLE);
                dragShowAllText.setText(PersonPre.getSearchEngine());
                try {
                    dragTitleText.setText(DictionaryListDao.getInstance().findData(PersonPre.getDictionaryRead()).getNameMin());
                } catch (Exception e) {
                    e.printStackTrace();
                    dragTitleText.setText("");
                }
                contentRecycler.setVisibility(View.GONE);
                fragmentLayout.setVisibility(View.VISIBLE);
                dictionaryFragment.search(dictEntity.getBody());
            }
        }
    }


    public final void applyLightTheme() {
        // Theme for image-background mode: white text, filter-style icons and a transparent
        // content layer, with the bottom divider hidden.
        titleText.setTextColor(ContextCompat.getColor(this,R.color.white));
        catalogText.setTextColor(ContextCompat.getColor(this,R.color.white));
        historyText.setTextColor(ContextCompat.getColor(this,R.color.white));
        setText.setTextColor(ContextCompat.getColor(this,R.color.white));
        endText.setTextColor(ContextCompat.getColor(this,R.color.white));
        cutText.setTextColor(ContextCompat.getColor(this,R.color.white));
        voiceTimeText.setTextColor(ContextCompat.getColor(this,R.color.white));
        readTimeText.setTextColor(ContextCompat.getColor(this,R.color.white));

        Drawable drawablesCatalog= ContextCompat.getDrawable(this,R.drawable.voice_play_catalog_filter);
        drawablesCatalog.setBounds(0, 0, drawablesCatalog.getIntrinsicWidth(), drawablesCatalog.getIntrinsicHeight());
        catalogText.setCompoundDrawables(null,drawablesCatalog,null,null);

        Drawable drawablesCut= ContextCompat.getDrawable(this,R.drawable.voice_play_time_filter);
        drawablesCut.setBounds(0, 0, drawablesCut.getIntrinsicWidth(), drawablesCut.getIntrinsicHeight());
        cutText.setCompoundDrawables(null,drawablesCut,null,null);

        Drawable drawablesHistory= ContextCompat.getDrawable(this,R.drawable.nav_history_filter);
        drawablesHistory.setBounds(0, 0, drawablesHistory.getIntrinsicWidth(), drawablesHistory.getIntrinsicHeight());
        historyText.setCompoundDrawables(null,drawablesHistory,null,null);

        Drawable drawablesSet= ContextCompat.getDrawable(this,R.drawable.nav_set_filter);
        drawablesSet.setBounds(0, 0, drawablesSet.getIntrinsicWidth(), drawablesSet.getIntrinsicHeight());
        setText.setCompoundDrawables(null,drawablesSet,null,null);

        Drawable drawablesEnd= ContextCompat.getDrawable(this,R.drawable.nav_long_quit_filter);
        drawablesEnd.setBounds(0, 0, drawablesEnd.getIntrinsicWidth(), drawablesEnd.getIntrinsicHeight());
        endText.setCompoundDrawables(null,drawablesEnd,null,null);

        nextButton.setImageResource(R.drawable.thenext_filter);
        lastButton.setImageResource(R.drawable.thelast_filter);
        playButton.setImageResource(R.drawable.play_pause_filter);
        backButton.setImageResource(R.drawable.idea_page_close_light);

        Drawable quitDrawable=ContextCompat.getDrawable(this,R.drawable.seekbar_under_dark);
        // The replacement drawable takes the old drawable's bounds, so swapping the seek bar track
        // does not change its size.
        Rect rectQuit=progressBar.getProgressDrawable().getBounds();
        quitDrawable.setBounds(rectQuit);
        progressBar.setProgressDrawable(quitDrawable);
        progressBar.getProgressDrawable().setBounds(rectQuit);

        contentBackLayout.setBackgroundResource(R.color.transparent);
        bottomLineView.setVisibility(View.GONE);
    }
    public final void applyThemeColors() {
        // Theme for plain background mode. Dark or light text, icons and background are chosen
        // from the dark preference, and the divider is shown again.
        bottomLineView.setVisibility(View.VISIBLE);
        allBackLayout.setBackgroundResource(PersonPre.getDark()?R.drawable.common_bg_dark: R.drawable.common_bg_light);
        titleText.setTextColor(UIUtils.getResColor(this,R.color.main_text_dark,R.color.main_text_light));
        catalogText.setTextColor(UIUtils.getResColor(this,R.color.main_text_dark,R.color.main_text_light));
        cutText.setTextColor(UIUtils.getResColor(this,R.color.main_text_dark,R.color.main_text_light));

        historyText.setTextColor(UIUtils.getResColor(this,R.color.text_color_not_dark,R.color.text_color_not_light));
        setText.setTextColor(UIUtils.getResColor(this,R.color.text_color_not_dark,R.color.text_color_not_light));
        endText.setTextColor(UIUtils.getResColor(this,R.color.text_color_not_dark,R.color.text_color_not_light));

        Drawable drawablesCatalog= ContextCompat.getDrawable(this,PersonPre.getDark()?R.drawable.voice_play_catalog_dark:R.drawable.voice_play_catalog_light);
        drawablesCatalog.setBounds(0, 0, drawablesCatalog.getIntrinsicWidth(), drawablesCatalog.getIntrinsicHeight());
        catalogText.setCompoundDrawables(null,drawablesCatalog,null,null);

        Drawable drawablesCut= ContextCompat.getDrawable(this,PersonPre.getDark()?R.drawable.voice_play_time_dark:R.drawable.voice_play_time_light);
        drawablesCut.setBounds(0, 0, drawablesCut.getIntrinsicWidth(), drawablesCut.getIntrinsicHeight());
        cutText.setCompoundDrawables(null,drawablesCut,null,null);

        Drawable drawablesHistory= ContextCompat.getDrawable(this,PersonPre.getDark()?R.drawable.nav_history_dark:R.drawable.nav_history_light);
        drawablesHistory.setBounds(0, 0, drawablesHistory.getIntrinsicWidth(), drawablesHistory.getIntrinsicHeight());
        historyText.setCompoundDrawables(null,drawablesHistory,null,null);

        Drawable drawablesSet= ContextCompat.getDrawable(this,PersonPre.getDark()?R.drawable.nav_set_dark:R.drawable.nav_set_light);
        drawablesSet.setBounds(0, 0, drawablesSet.getIntrinsicWidth(), drawablesSet.getIntrinsicHeight());
        setText.setCompoundDrawables(null,drawablesSet,null,null);

        Drawable drawablesEnd= ContextCompat.getDrawable(this,PersonPre.getDark()?R.drawable.nav_long_quit_dark:R.drawable.nav_long_quit_light);
        drawablesEnd.setBounds(0, 0, drawablesEnd.getIntrinsicWidth(), drawablesEnd.getIntrinsicHeight());
        endText.setCompoundDrawables(null,drawablesEnd,null,null);

        nextButton.setImageResource(PersonPre.getDark()?R.drawable.thenext_dark:R.drawable.thenext_light);
        lastButton.setImageResource(PersonPre.getDark()?R.drawable.thelast_dark:R.drawable.thelast_light);
        playButton.setImageResource(PersonPre.getDark()?R.drawable.play_pause_dark:R.drawable.play_pause_light);
        backButton.setImageResource(PersonPre.getDark()?R.drawable.public_dark:R.drawable.public_light);

        // A light theme picks the seek bar track by name from the style colour, "seekbar_under_"
        // plus the saved colour.
        Drawable quitDrawable=ContextCompat.getDrawable(this,PersonPre.getDark()?R.drawable.seekbar_under_dark:UIUtils.getResId(this,"seekbar_under_"+PersonPre.getStyleColor()));
        Rect rectQuit=progressBar.getProgressDrawable().getBounds();
        quitDrawable.setBounds(rectQuit);
        progressBar.setProgressDrawable(quitDrawable);
        progressBar.getProgressDrawable().setBounds(rectQuit);
        readTimeText.setTextColor(UIUtils.getResColor(this, R.color.text_color_not_dark,R.color.text_color_not_light));
        voiceTimeText.setTextColor(UIUtils.getResColor(this, R.color.text_color_not_dark,R.color.text_color_not_light));

        if (PersonPre.getDark()){
            contentBackLayout.setBackgroundResource(R.drawable.bible_back_dark);
        }else {
            contentBackLayout.setBackgroundColor(PersonPre.getBibleBackColor());
        }
    }

    @Override
    public void onReadComplete() {

    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onReadStart() {

    }

    @Override
    public void onRestart() {
        super.onRestart();
        if (!planToStopFlag&&StarrySky.with().isPaused()){
            StarrySky.with().restoreMusic();
        }
    }

    @Override
    public void onResume() {
        // After a plan-to-stop event, playback restarts one second later with this screen's voice,
        // book, chapter and mode. It uses the latest history position, or -1 when there is no
        // history.
        super.onResume();
        if (planToStopFlag){
            planToStopFlag=false;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    long startTime=-1;
                    try {
                        startTime=VoiceRecordDao.getInstance(mContext).hasReadingHistory().getListenTime();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    serviceBinder.startVoicePlayback(voiceItem,bookId,chapterId,startMode,startTime);
                }
            },1000);

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only records the orientation; the activity is not recreated here.
        orientation=newConfig.orientation;
    }

    @Override
    public void onBackPressed() {
        // Back first closes the search panel when it is open, and only then leaves the screen.
        if (searchViewLayout.getVisibility()==View.VISIBLE){
            searchViewLayout.setVisibility(View.GONE);
            return;
        }
        super.onBackPressed();
    }


    /**
     * Finishes the setup that needs the service. It decides whether to keep, move or replace the
     * current playback, schedules a play toggle, loads the catalog and attaches this activity as
     * the read listener.
     */
    public class MyConnection implements ServiceConnection{

        private MyConnection() {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            serviceBinder= (VoiceReadService.MyBinder) service;
            // The previous reader (maybe closed) stops following the service before this one
            // switches it; this one follows from the end of this method.
            serviceBinder.setReadListener(null);
            serviceBinder.restoreFromPlayer();
            // The service already has a voice. It is adopted when the intent had none; when the
            // voice ids match, only a different book or chapter is played; a different voice is
            // replaced through startVoicePlayback.
            if (serviceBinder.getCurrentVoice()!=null){
                if (voiceItem==null){
                    // 获取当前服务的item
                    voiceItem=serviceBinder.getCurrentVoice();
                }else{
                    if (voiceItem.getId().equals(serviceBinder.getCurrentVoice().getId())){
                        // 同一音频,章节不同时才切换
                        if (bookId!=serviceBinder.getCurrentBook()
                                ||chapterId!=serviceBinder.getCurrentChapter()){
                            // A positive mode resumes from startTime. Mode 2 must match the AI
                            // speaker being on and any other positive mode it being off, so the
                            // speaker is toggled when they differ.
                            if (startMode>0){
                                if ((startMode==2)!=serviceBinder.isUseAiSpeaker()){
                                    serviceBinder.toggleSpeaking();
                                }
                                serviceBinder.playFromPosition(bookId,chapterId,startTime);
                            }else {
                                serviceBinder.playChapter(bookId,chapterId);
                            }
                        }
                    }else {
                        // 切换音频
                        serviceBinder.startVoicePlayback(voiceItem,bookId,chapterId,startMode,startTime);
                    }
                }
                if (serviceBinder.isUseAiSpeaker()){
                    // With the AI speaker the listen time is a verse index, so the highlight key
                    // starts at the verse being spoken.
                    playingVerseKey=serviceBinder.getCurrentBook()+"%"+serviceBinder.getCurrentChapter()
                            +"%"+serviceBinder.getListenTime();
                }
                // 播放准备
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // After 300 ms, play or pause is toggled only if the player is not already
                        // playing, so running audio is not paused.
                        if (!StarrySky.with().isPlaying()){
                            Logger.d("StarrySky","ServiceConnection  playPause");
                            serviceBinder.togglePlayPause();
                        }
                    }
                },300);
            }else {
                if (voiceItem==null){// 没有可播放的音频
                    finish();
                    return;
                }
                Logger.d("StarrySky","ServiceConnection  changeVoiceId");
                // Nothing was playing, so the intent's voice starts at its book and chapter, and
                // the highlight key starts at verse 0 for the AI speaker.
                serviceBinder.startVoicePlayback(voiceItem,bookId,chapterId,startMode,startTime);
                if (serviceBinder.isUseAiSpeaker()){
                    playingVerseKey=serviceBinder.getCurrentBook()+"%"+serviceBinder.getCurrentChapter()
                            +"%"+0;
                }
            }
            // Reset so that a reconnection plays normally instead of resuming the old position.
            startMode=-1;
            startTime=-1;
            // 加载目录
            loadCatalog();
            // 此处传入类,以实时更新界面
            serviceBinder.setReadListener(VoiceReadActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    }

    /**
     * Fills one chapter per row: optional title views, optional comment views, then one verse
     * TextView each. Verse views carry ids that encode row and verse, which the activity's click
     * and long-click listeners decode, and they are coloured by the playing key and the selection.
     */
    public class VoiceVerAdapter extends BGARecyclerViewAdapter<VoicePageDto>{

        public VoiceVerAdapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.item_read_line);
        }

        public OnViewClickListener verseClickListener;

        public void setVerseClickListener(OnViewClickListener verseClickListener) {
            this.verseClickListener = verseClickListener;
        }

        @Override
        public void fillData(BGAViewHolderHelper helper, int position, VoicePageDto model) {
            LinearLayout bodyLayout= (LinearLayout) helper.getView(R.id.read_item_container);
            TextView titleTextView =helper.getTextView(R.id.line_title);
            if (PersonPre.getReadStyleBack()){
                titleTextView.setTextColor(ContextCompat.getColor(mContext,R.color.select_white));
            }else{
                titleTextView.setTextColor(ContextCompat.getColor(VoiceReadActivity.this,
                        PersonPre.getDark()?R.color.low_white:R.color.main_text_light));
            }
            LinearLayout.LayoutParams layoutParams=
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, DensityUtil.dip2px(10),0,0);

            // Titles and comments come from the voice's text id, verse text from the saved reading
            // Bible. Only as many verses as the shorter list holds are drawn.
            List verses = bibleReadDao.getVerse(voiceItem.getTid(),model.getBid(),model.getCid());
            List<BibleReadEntity> readEntities = bibleReadDao.getBibleReadChatEntity(PersonPre.getReadingBibleId(), model.getBid(), model.getCid());
            titleTextView.setText(getChapterName(model.getCid()));
            // Rows are recycled, so old verse views are removed before new ones are added.
            if (bodyLayout.getChildCount()>0){
                bodyLayout.removeAllViews();
            }
            BibleUiTools bibleUiTools = new BibleUiTools(baseActivity, PersonPre.getReadingBibleId());
            // Passes the selection so BibleUiTools can mark selected keys in the text it builds.
            bibleUiTools.setMarkedKeys(getSelectedVerses());
            bibleUiTools.setClickListener(new BibleUiTools.BibleClickListener() {
                @Override
                public void onLinkClick(BibleLinkEntity linkEntity) {
                    VoiceReadActivity.this.showBibleLink(linkEntity);
                }

                @Override
                public void onVerseClick(BibleReadEntity readEntity, String textKey) {
                    // Converts the 1-based verse id to a 0-based index and adds position*1000, the
                    // encoding the activity's click listener decodes.
                    int vid = Integer.parseInt(readEntity.getVid())-1;
                    verseClickListener.onViewClick(vid+position*1000,position);
                }

                @Override
                public void onVerseLongClick(BibleReadEntity readEntity, String textKey) {
                    PersonPre.getPressToSearch();
                }

                @Override
                public void onUnderlineClick(UnderlineEntity entity) {
                    VoiceReadActivity.this.showDictionary(entity);
                }

            });
            int verseSize = Math.min(verses.size(), readEntities.size());
            //动态添加数据
            for (int i = 0; i < verseSize; i++) {
                if ((i < verses.size()) && (i < readEntities.size())) {
                    VersesDto verse = (VersesDto) verses.get(i);
                    BibleReadEntity bibleRead = readEntities.get(i);
                    if (!TextUtils.isEmpty(verse.getTitle())) {
                        TextView titleText = new TextView(VoiceReadActivity.this);
                        // Section titles are 2 sizes larger than the verse text and bold.
                        titleText.setLineSpacing(DensityUtil.dip2px(PersonPre.getLineSpaceSave()), 1);
                        titleText.setTextSize((PersonPre.isReadEasyMode()?
                                PersonPre.getSimpleBibleSize():PersonPre.getBibleSize()) + 2);
                        if (bibleTypeface != null) {
                            titleText.setTypeface(bibleTypeface, Typeface.BOLD);
                        } else {
                            titleText.setTypeface(Typeface.DEFAULT_BOLD);
                        }
                        if (PersonPre.getReadStyleBack()) {
                            titleText.setTextColor(Color.WHITE);
                        } else {
                            titleText.setTextColor(ContextCompat.getColor(mContext,PersonPre.getDark()? R.color.low_white:R.color.main_text_light));
                        }
                        List<NewBibleTextEntity> contentList = Tools.getJson2ArrayList(bibleRead.getContent(), new TypeToken<List<NewBibleTextEntity>>() {
                        }.getType());
                        bibleUiTools.setTextSize((PersonPre.isReadEasyMode()?
                                PersonPre.getSimpleBibleSize():PersonPre.getBibleSize()) + 2);
                        titleText.setText(bibleUiTools.buildTitleSpans(bibleRead, contentList));
                        bodyLayout.addView(titleText);
                    }
                    if (!TextUtils.isEmpty(verse.getComment())) {
                        TextView commentText = new TextView(VoiceReadActivity.this);
                        commentText.setLineSpacing(DensityUtil.dip2px(PersonPre.getLineSpaceSave()), 1);
                        // Comments are 2 sizes smaller than the verse text and follow the bold
                        // preference.
                        commentText.setTextSize((PersonPre.isReadEasyMode()?
                                PersonPre.getSimpleBibleSize():PersonPre.getBibleSize()) - 2);
                        if (bibleTypeface != null) {
                            commentText.setTypeface(bibleTypeface, (isTextBold) ? Typeface.BOLD : Typeface.NORMAL);
                        } else {
                            commentText.setTypeface((isTextBold) ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                        }
                        if (PersonPre.getReadStyleBack()) {
                            commentText.setTextColor(Color.WHITE);
                        } else {
                            commentText.setTextColor(ContextCompat.getColor(mContext,PersonPre.getDark()? R.color.low_white:R.color.main_text_light));
                        }
                        commentText.setText(verse.getComment());
                        bodyLayout.addView(commentText);
                    }
                    //拼接内容
                    TextView contentText = new TextView(VoiceReadActivity.this);
                    contentText.setLineSpacing(DensityUtil.dip2px(PersonPre.getLineSpaceSave()), 1);
                    contentText.setTextSize(PersonPre.isReadEasyMode()?
                            PersonPre.getSimpleBibleSize():PersonPre.getBibleSize());
                    if (bibleTypeface != null) {
                        contentText.setTypeface(bibleTypeface, (isTextBold) ? Typeface.BOLD : Typeface.NORMAL);
                    } else {
                        contentText.setTypeface((isTextBold) ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                    }
                    contentText.setTextColor(ContextCompat.getColor(mContext,PersonPre.getDark()? R.color.low_white:R.color.main_text_light));
                    SpannableStringBuilder content = new SpannableStringBuilder();
                    // The verse number is padded to a fixed width and the padding made
                    // transparent, so text starts at the same place for verse 7 and verse 107.
                    SpannableString verseId = new SpannableString(String.valueOf(i + 1)+VoiceReadActivity.this.getVerseIdPadding(i+1,verses.size()));
                    verseId.setSpan(new AbsoluteSizeSpan(PersonPre.isReadEasyMode()?
                            PersonPre.getSimpleVerseIdSize():PersonPre.getVerseIdSize(),true), 0, verseId.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    verseId.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), String.valueOf(i + 1).length(),verseId.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    List<NewBibleTextEntity> contentList = Tools.getJson2ArrayList(bibleRead.getContent(), new TypeToken<List<NewBibleTextEntity>>() {
                    }.getType());
                    bibleUiTools.setTextSize(PersonPre.isReadEasyMode()?
                            PersonPre.getSimpleBibleSize():PersonPre.getBibleSize());
                    SpannableStringBuilder finalContent = bibleUiTools.buildSimpleSpans(bibleRead, contentList);
                    content.append(verseId);
                    content.append(finalContent);
                    // 后续行缩进到经节号之后
                    int indentWidth = (int) VoiceReadActivity.this.verseIdText.getPaint().measureText(verses.size() > 99 ? "666 " : "66 ");
                    LeadingMarginSpan leadingMarginSpan = new LeadingMarginSpan.Standard(0, indentWidth);
                    content.setSpan(leadingMarginSpan, 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    contentText.setTag(position+ "%"+i);
                    // Id position*1000 plus the 0-based index; the listeners subtract
                    // position*1000 to recover the verse.
                    contentText.setId(position*1000+i);
                    // The playing key uses the 0-based index i, while selection keys use the
                    // 1-based i + 1, so both are compared in their own form.
                    if (playingVerseKey.equals(model.getBid() + "%" + model.getCid() + "%" + i)
                            || getSelectedVerses().contains(model.getBid() + "%" + model.getCid() + "%" + (i + 1))) {
                        if (PersonPre.getReadStyleBack()) {
                            contentText.setTextColor(Color.WHITE);
                            content.setSpan(new ForegroundColorSpan(Color.WHITE), 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } else if (PersonPre.getDark()) {
                            contentText.setTextColor(ContextCompat.getColor(mContext,R.color.select_white));
                            content.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext,R.color.select_white)), 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } else {
                            contentText.setTextColor(PersonPre.getBibleSelectColor());
                            content.setSpan(new ForegroundColorSpan(PersonPre.getBibleSelectColor()), 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    } else {
                        if (PersonPre.getReadStyleBack()) {
                            contentText.setTextColor(ContextCompat.getColor(mContext,R.color.select_white));
                            content.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext,R.color.select_white)), 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } else {
                            contentText.setTextColor(ContextCompat.getColor(mContext,PersonPre.getDark()?R.color.low_white:R.color.main_text_light));
                            content.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext,PersonPre.getDark()?R.color.low_white:R.color.main_text_light)), 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                    // Colouring the whole verse covers the padding, so transparency is applied
                    // again afterwards to keep the pad digits hidden.
                    content.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), String.valueOf(i + 1).length(),verseId.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    contentText.setText(content);
                    // LinkMovementMethod lets the clickable spans from BibleUiTools receive taps.
                    contentText.setMovementMethod(LinkMovementMethod.getInstance());
                    contentText.setLayoutParams(layoutParams);
                    contentText.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            // Forwards the long press with this row's position; the activity's
                            // listener subtracts position*1000 from the view id to find the verse.
                            mOnItemChildLongClickListener.onItemChildLongClick(null, view, position);
                            return true;
                        }
                    });
                    bodyLayout.addView(contentText);
                }
            }
        }
    }
    /**
     * One VoiceHorFragment per page, given its book and chapter as arguments.
     * FragmentStatePagerAdapter keeps only nearby pages alive.
     */
    public class HorReadAdapter extends FragmentStatePagerAdapter {

        public HorReadAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Page count follows pageList, so the pager must be set up only after initPagesFrom
            // fills it.
            return pageList.size();
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            Fragment fragment=new VoiceHorFragment();
            Bundle bundle=new Bundle();
            bundle.putInt("BIBLE_VIPhor_read_book",
                    pageList.get(position).getBid());
            bundle.putInt("BIBLE_VIPhor_read_chapter",
                    pageList.get(position).getCid());
            fragment.setArguments(bundle);
            return fragment;
        }
    }

    public class RecordListAdapter extends BGARecyclerViewAdapter<VoiceRecordSaveDto>{

        public RecordListAdapter(RecyclerView recyclerView) {
            super(recyclerView,R.layout.item_voice_item_old);
        }

        @Override
        public void fillData(BGAViewHolderHelper helper, int position, VoiceRecordSaveDto model) {
            ImageView voiceImage = helper.getImageView(R.id.voice_img);
            TextView voiceBible = helper.getTextView(R.id.voice_bible);
            TextView voiceName = helper.getTextView(R.id.voice_name);
            TextView voiceLanguage = helper.getTextView(R.id.voice_language);
            voiceLanguage.setVisibility(View.VISIBLE);
            GlideHelper.showUrlImg(voiceItemMap.get(model.getV()).getIcon()+"?x-oss-process=image/resize,w_180,h_180",
                    voiceImage,0,0,0);
            voiceBible.setText(model.getH());
            voiceName.setText(voiceItemMap.get(model.getV()).getAnamem());
            voiceLanguage.setText(String.format("%s %s",model.getBm(),getChapterName(model.getC())));
            voiceBible.setTextColor(Color.WHITE);
            voiceName.setTextColor(Color.WHITE);
            voiceLanguage.setTextColor(Color.WHITE);
            // Registers the item as a clickable child, which triggers the popup's relaunch
            // listener set in initPopups.
            helper.setItemChildClickListener(R.id.voice_item);
        }
    }


}
