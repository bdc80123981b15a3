/*
 * Builds the notice center screen: rows already in ExchangeMessageDao show first. initData then
 * fetches each notice category and stores the rows under a type code (0 exchange, 1 comment, 2
 * authentication, 3 import, 4 system), with pendingRequests gating a single reload from the store.
 * refreshMessages filters allMessages into visibleMessages by the user's notice settings, counts
 * unread rows and sorts newest first, and changePage copies the current tab's slice into the
 * adapter. Taps route by type and flag to detail, reply or web screens, and one shared MediaPlayer
 * with a one-second redraw timer plays a row's recorded audio.
 */
package com.calmenia.biblevip.mine.message;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.github.jdsjlzx.ItemDecoration.DividerDecoration;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.Gson;
import com.lzx.starrysky.StarrySky;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.exchange.ExchangeWebActivity;
import com.calmenia.biblevip.exchange.PersonPageActivity;
import com.calmenia.biblevip.home.activity.GGWebActivity;
import com.calmenia.biblevip.home.activity.PublicWebActivity;
import com.calmenia.biblevip.mine.MessageDetailActivity;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.utils.dao.ExchangeMessageDao;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.ExchangeMessageDto;
import com.calmenia.httplib.dto.SystemNoticeItemDto;
import com.calmenia.httplib.dto.UserDto;
import com.calmenia.httplib.intf.OnViewClickListener;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.ExchangeMessageResponse;
import com.calmenia.httplib.resp.SystemNoticeResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_message_center)
@SuppressLint("NonConstantResourceId")
public class MessageCenterActivity extends BaseBibleActivity {
    /**
     * Ids of rows the user has tapped during this visit. They are held only in memory, so a new
     * screen instance starts with an empty set.
     */
    public Set<String> viewedIds = new HashSet<>();
    @ViewInject(R.id.message_list)
    public LRecyclerView messageList;
    /**
     * Intent extra carrying the starting tab index; initWidget reads it once and falls back to 0,
     * the all tab.
     */
    public static String EXTRA_PAGE_NUM = "extraPageNum";
    public MessageCenterAdapter messageAdapter;
    public Gson gson;
    public UserDto currentUser;
    /**
     * Per-category show switches parsed from a JSON string array in PersonPre. isNoticeShown reads
     * it by fixed index, and an empty list means every notice is shown.
     */
    public List<String> noticeShowSettings = new ArrayList<>();
    /**
     * Every stored row for the current user as read from the DAO. refreshMessages rebuilds
     * visibleMessages from this list.
     */
    public List<ExchangeMessageDto> allMessages = new ArrayList<>();
    /**
     * Rows of allMessages that pass isNoticeShown, sorted newest first. changePage filters this
     * list per tab, and single-row edits are mirrored here by id so that a tab switch shows the
     * edited row.
     */
    public List<ExchangeMessageDto> visibleMessages = new ArrayList<>();
    @ViewInject(R.id.all_page)
    public FrameLayout allPageTab;
    @ViewInject(R.id.exchange_page)
    public FrameLayout exchangePageTab;
    @ViewInject(R.id.import_page)
    public FrameLayout importPageTab;
    @ViewInject(R.id.system_notice_page)
    public FrameLayout systemNoticePageTab;
    @ViewInject(R.id.import_point)
    public ImageView importPointView;
    @ViewInject(R.id.no_message)
    public LinearLayout noMessageView;
    /**
     * Selected tab: 0 is all, 1 is import and authentication, 2 is system, and 3 is exchange and
     * comment, matching the filters in changePage.
     */
    public int currentPage = 0;
    /**
     * Count of settled notice categories. Exchange and comment loads add to it only once their
     * last batch is done, so it reaches 5 after all five categories have answered or failed.
     */
    public int pendingRequests = 0;
    /**
     * Rows counted as unread across all visible categories. It stays -1 until the first full
     * refreshMessages pass, which resets it to 0 before counting.
     */
    public int totalUnreadCount = -1;

    /**
     * Pending import and authentication rows, the count behind the import tab's red dot.
     * refreshMessages and loadAuthenticationNotice set it, and it is lowered as such rows are
     * marked read or answered.
     */
    public int unreadCount;

    /**
     * Opens this screen on the tab given by num, using the same indices as currentPage; for
     * example, 2 opens the system tab.
     */
    public static void start2(Context context, int num) {
        Intent intent = new Intent(context, MessageCenterActivity.class);
        intent.putExtra(EXTRA_PAGE_NUM, num);
        context.startActivity(intent);
    }

    /**
     * True from prepareAsync until onPrepared fires, meaning audio is still being prepared. A play
     * tap in that window returns early instead of setting a second data source.
     */
    public boolean isPlayingAudio = false;
    /**
     * Adapter position waiting for its audio to be prepared. onPrepared turns it into the selected
     * row and sets it back to -1.
     */
    public int playingPosition = -1;
    public LRecyclerViewAdapter wrapperAdapter;
    /**
     * Time of the last accepted tap. Row clicks and inner view clicks share it, so two taps less
     * than 1500 ms apart count only once, whichever kind they are.
     */
    public long lastClickTime = 0;

    /**
     * Fires every second to redraw the selected row while audio plays. onDestroy cancels it.
     */
    public Timer progressTimer;
    public TimerTask progressTimerTask;

    public MediaPlayer mediaPlayer;

    /**
     * Moment this screen opened. It is stored as the last read time on leaving, so notices created
     * after opening still count as newer than that time on the next visit.
     */
    public long openTime;

    @Override
    public void initWidget(Bundle bundle) {
        super.initWidget(bundle);
        gson = new Gson();
        // Stored rows are loaded before any network call so the list can show cached notices at
        // once; a DAO failure leaves the list empty.
        try {
            allMessages
                    .addAll(ExchangeMessageDao.getInstance(this).findPersonAllData(PersonPre.getUserID()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // currentUser is parsed only when a user id exists. The like, praise and follow actions
        // read its nickname and icon, so they depend on a signed-in user.
        if (!TextUtils.isEmpty(PersonPre.getUserID())) {
            currentUser = gson.fromJson(PersonPre.getUserInfo(), UserDto.class);
        }
        currentPage = getIntent().getIntExtra(EXTRA_PAGE_NUM, 0);
        // Logs the page view with target "1", the same value changePage sends for the all tab
        // (currentPage 0 plus one).
        FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
        firebaseUtils.getBundle().putString("target", "1");
        firebaseUtils.doLogEvent("page_me_notice");
        openTime = System.currentTimeMillis();
        // One player serves the whole screen; onDestroy stops and releases it.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setLooping(false);
        // A missing or malformed settings string is caught here and leaves noticeShowSettings
        // empty, which isNoticeShown treats as show all.
        try {
            noticeShowSettings
                    .addAll(Arrays.asList(gson.fromJson(PersonPre.getMessageSetNoticeShow(), String[].class)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs when async preparation finishes. It starts playback, clears the preparing flag and
        // moves the adapter's selection to the tapped row so that row's play state and progress
        // are drawn.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.start();
                isPlayingAudio = false;
                messageAdapter.setSelectedPosition(playingPosition);
                wrapperAdapter.notifyItemChanged(playingPosition);
                playingPosition = -1;
            }
        });

        // After a clip ends, the player is stopped and reset to idle, ready for a new data source.
        // The adapter selection is cleared so the progress timer stops redrawing.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                mediaPlayer.stop();
                mediaPlayer.reset();
                messageAdapter.clearSelection();
            }
        });
        // The adapter and its wrapper must exist before the listeners and refreshMessages below,
        // which all go through them.
        messageAdapter = new MessageCenterAdapter(this);
        wrapperAdapter = new LRecyclerViewAdapter(messageAdapter);
        // After the vertical layout is set, change animations are turned off so that the timer's
        // once-per-second notifyItemChanged redraws the row in place without a cross-fade.
        messageList.setLayoutManager(new LinearLayoutManager(this));
        ((SimpleItemAnimator) messageList.getItemAnimator()).setSupportsChangeAnimations(false);
        DividerDecoration divider = new DividerDecoration.Builder(this)
                .setHeight(R.dimen.image_padding)
                .setColorResource(R.color.transparent)
                .build();
        messageList.addItemDecoration(divider);
        messageList.setAdapter(wrapperAdapter);
        // The position passed here indexes the adapter's current tab slice, read through getItem2.
        wrapperAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int i) {
                ExchangeMessageDto message = messageAdapter.getItem2(i);
                // openTime is saved as the last read time and the lists are rebuilt before the
                // debounce check, so even a rejected double tap clears the newer-than-last-read
                // count.
                PersonalPre.saveMessageLastReadTime(openTime);
                refreshMessages();
                // A tap within 1500 ms of the last accepted one is ignored, so a double tap cannot
                // open two screens.
                if (System.currentTimeMillis() - lastClickTime < 1500) {
                    return;
                }
                lastClickTime = System.currentTimeMillis();
                addViewedId(messageAdapter.getItem2(i).getId());
                messageAdapter.notifyItemChanged(i);
                // Audio is paused so it does not keep playing under the screen about to open.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
                // Type 4 rows were built from SystemNoticeItemDto in loadSystemNotice, and their
                // fields are mapped back the same way: content to summary, fsum to title, clz to
                // level and funame to links. Integer.parseInt works because those ids came from
                // String.valueOf of an int.
                if (message.getType() == 4) {
                    ExchangeMessageDto systemNoticeItem = messageAdapter.getItem2(i);
                    SystemNoticeItemDto systemNoticeItemDto = new SystemNoticeItemDto();
                    systemNoticeItemDto.setId(Integer.parseInt(systemNoticeItem.getId()));
                    systemNoticeItemDto.setSummary(systemNoticeItem.getContent());
                    systemNoticeItemDto.setBody(systemNoticeItem.getBody());
                    systemNoticeItemDto.setTitle(systemNoticeItem.getFsum());
                    systemNoticeItemDto.setLevel(systemNoticeItem.getClz());
                    systemNoticeItemDto.setLinks(systemNoticeItem.getFuname());
                    systemNoticeItemDto.setPubTime(systemNoticeItem.getCtime());
                    MessageDetailActivity.open(MessageCenterActivity.this, systemNoticeItemDto);
                } else if (message.getType() == 5) {
                    // Type 5 rows choose a target by messagetype. Value 0 opens body and fsum in
                    // GGWebActivity, 1 opens the funame link in PublicWebActivity, and any other
                    // value hands funame to the system as a VIEW intent.
                    ExchangeMessageDto systemNoticeItem = messageAdapter.getItem2(i);

                    if (systemNoticeItem.getMessagetype() == 0) {
                        GGWebActivity.start(mContext, systemNoticeItem.getBody(), systemNoticeItem.getFsum());
                    } else if (systemNoticeItem.getMessagetype() == 1) {
                        PublicWebActivity.startWithHasDown(MessageCenterActivity.this, systemNoticeItem.getFuname(), false);
                    } else {
                        Intent intent = new Intent("android.intent.action.VIEW");
                        Uri uri = Uri.parse(systemNoticeItem.getFuname());
                        intent.setData(uri);
                        startActivity(intent);
                    }
                } else if (messageAdapter.getItem2(i).getType() == 1) {
                    // For comment rows, the flag group picks the reply screen's mode: flags 0, 1
                    // and 8 give mode 0; 2, 3 and 9 give mode 2; 4, 5 and 10 give mode 1. Flags 6,
                    // 7 and 11 open the prayer detail page instead. fmid must be numeric for
                    // Long.parseLong, and the row position goes along as the last argument.
                    switch (messageAdapter.getItem2(i).getFlag()) {
                        case 0:
                        case 1:
                        case 8:
                            MessageReplyActivity.start(MessageCenterActivity.this, Long.parseLong(messageAdapter.getItem2(i).getFmid()), 0, i);
                            break;
                        case 2:
                        case 3:
                        case 9:
                            MessageReplyActivity.start(MessageCenterActivity.this, Long.parseLong(messageAdapter.getItem2(i).getFmid()), 2, i);
                            break;
                        case 4:
                        case 5:
                        case 10:
                            MessageReplyActivity.start(MessageCenterActivity.this, Long.parseLong(messageAdapter.getItem2(i).getFmid()), 1, i);
                            break;
                        case 6:
                        case 7:
                        case 11:
                            ExchangeWebActivity.launch(MessageCenterActivity.this, AppConstants.exchangeHost + "#/community/center/pray/details?prayId=" + messageAdapter.getItem2(i).getFid() + "&active=1&reback=1", i);
                            break;
                    }
                } else if (messageAdapter.getItem2(i).getType() == 0) {
                    // Exchange rows use fid under exchangeHost. Flags 1 to 3 open the thought page
                    // built by AppConstants.communityGetThoughtPath; 4 to 7 and 12 open the
                    // question detail page; 8 to 11 open the prayer detail page. Any other flag
                    // only marks the row viewed.
                    switch (messageAdapter.getItem2(i).getFlag()) {
                        case 1:
                        case 2:
                        case 3:
                            ExchangeWebActivity.launch(MessageCenterActivity.this, AppConstants.exchangeHost + AppConstants.communityGetThoughtPath(messageAdapter.getItem2(i).getFid()), i);
                            break;
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 12:
                            ExchangeWebActivity.launch(MessageCenterActivity.this, AppConstants.exchangeHost + "#/community/center/qas/details?troubleId=" + messageAdapter.getItem2(i).getFid() + "&reback=1", i);
                            break;
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                            ExchangeWebActivity.launch(MessageCenterActivity.this, AppConstants.exchangeHost + "#/community/center/pray/details?prayId=" + messageAdapter.getItem2(i).getFid() + "&active=1&reback=1", i);
                            break;
                    }
                }
            }
        });
        // Handles taps on views inside a row. These taps share the 1500 ms debounce with row
        // clicks and also mark the row viewed.
        messageAdapter.setOnViewClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(int viewId, int position) {
                if (System.currentTimeMillis() - lastClickTime < 1500) {
                    return;
                }
                lastClickTime = System.currentTimeMillis();
                addViewedId(messageAdapter.getItem2(position).getId());
                messageAdapter.notifyItemChanged(position);
                switch (viewId) {
                    // Only flags 0, 2 and 4 carry a like action, sent to the comment, question and
                    // prayer endpoints in that order; other flags ignore the tap.
                    case R.id.praise_container:
                        switch (messageAdapter.getItem2(position).getFlag()) {
                            case 0:
                                likeCommentAt(position);
                                break;
                            case 2:
                                praiseQuestAt(position);
                                break;
                            case 4:
                                prayPraiseAt(position);
                                break;
                        }
                        break;
                    case R.id.reply_container:
                        // Uses the same flag-to-mode mapping as the row click for flags 0, 2 and
                        // 4; any other flag falls back to mode 0.
                        int type = 0;
                        switch (messageAdapter.getItem2(position).getFlag()) {
                            case 0:
                                type = 0;
                                break;
                            case 2:
                                type = 2;
                                break;
                            case 4:
                                type = 1;
                                break;
                        }
                        MessageReplyActivity.start(MessageCenterActivity.this, Long.parseLong(messageAdapter.getItem2(position).getFmid()), type, position);
                        break;
                    case R.id.message_play_record:

                        // Posts "plan_to_stop" on EventBus only on the first play tap of this
                        // screen's life; stopRequested keeps later taps from posting it again.
                        if (!stopRequested) {
                            EventBus.getDefault().post(new MessageEvent("plan_to_stop"));
                            stopRequested = true;
                        }
                        // With no row selected, any playing clip is stopped and reset, and the tap
                        // is skipped if another clip is still preparing. Otherwise this row's
                        // plink is prepared asynchronously and onPrepared starts it. setDataSource
                        // needs the idle state, which holds after a reset or after onCompletion.
                        if (messageAdapter.getSelectedPosition() == -1) {
                            try {
                                if (mediaPlayer.isPlaying()) {
                                    mediaPlayer.stop();
                                    mediaPlayer.reset();
                                }
                                if (isPlayingAudio) {
                                    return;
                                }
                                Uri audioUri = Uri.parse(messageAdapter.getItem2(position).getPlink());
                                Map<String, String> headers = new HashMap<>();
                                // The audio request carries a fixed Referer header through the
                                // headers overload of setDataSource.
                                headers.put("Referer", "http://media-referer.example");
                                mediaPlayer.setDataSource(MessageCenterActivity.this, audioUri, headers);
                                playingPosition = position;
                                mediaPlayer.prepareAsync();
                                isPlayingAudio = true;
                            } catch (Exception e) {
                                // Errors from setDataSource or prepareAsync, such as a bad link or
                                // a wrong player state, are printed, and the tap does nothing
                                // more.
                                e.printStackTrace();
                            }

                        } else {
                            // When another row is selected, the same path runs with an extra
                            // reset. That reset also drops a paused clip, which isPlaying does not
                            // report, before the new source is set.
                            if (messageAdapter.getSelectedPosition() != position) {
                                if (mediaPlayer.isPlaying()) {
                                    mediaPlayer.stop();
                                    mediaPlayer.reset();
                                }
                                if (isPlayingAudio) {
                                    return;
                                }
                                mediaPlayer.reset();
                                try {
                                    Uri audioUri = Uri.parse(messageAdapter.getItem2(position).getPlink());
                                    Map<String, String> headers = new HashMap<>();
                                    headers.put("Referer", "http://media-referer.example");
                                    mediaPlayer.setDataSource(MessageCenterActivity.this, audioUri, headers);
                                    playingPosition = position;
                                    mediaPlayer.prepareAsync();
                                    isPlayingAudio = true;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } else {
                                // Tapping the row that is already selected toggles between pause
                                // and resume without preparing again.
                                if (mediaPlayer.isPlaying()) {
                                    mediaPlayer.pause();
                                } else {
                                    mediaPlayer.start();
                                }
                            }
                        }
                        break;
                    // Taps on the avatar, the invite area and the back info all open the sender's
                    // profile by fuid.
                    case R.id.focus_avatar:
                    case R.id.invite_container:
                    case R.id.info_back:
                        PersonPageActivity.launchPersonPage2(MessageCenterActivity.this, messageAdapter.getItem2(position).getFuid());
                        break;
                    case R.id.focus_text:
                        focusPersonAt(position);
                        break;
                    case R.id.point_read:
                        // Marks an import notice read on the server. On success it updates the
                        // adapter row, its copy in visibleMessages and the stored row, then lowers
                        // the red-dot count.
                        UserHttpHelper.getInstace(MessageCenterActivity.this).editImportNotice(PersonPre.getUserID(), PersonPre.getUserToken(), messageAdapter.getItem2(position).getId(), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, MessageCenterActivity.this) {

                            @Override
                            public void onResultSuccess(Object result, CommonResponse commonResponse) {

                                ExchangeMessageDto messageDto = messageAdapter.getItem2(position);
                                messageDto.setRead(1);
                                messageAdapter.setItem(messageDto, position);

                                // A linear scan by id; the last match wins, and no match leaves
                                // visibleMessages unchanged. For example, ids [a, b, c] with
                                // target b give targetIndex 1.
                                int targetIndex = -1;
                                for (int i = 0; i < visibleMessages.size(); i++) {
                                    if (visibleMessages.get(i).getId().equals(messageDto.getId())) {
                                        targetIndex = i;
                                    }
                                }
                                if (targetIndex != -1) {
                                    visibleMessages.set(targetIndex, messageDto);
                                }
                                ExchangeMessageDao.getInstance(MessageCenterActivity.this).saveOrUpdate(messageDto);

                                // Example: with unreadCount at 1 this drops it to 0 and hides the
                                // dot; at 3 it drops to 2 and the dot stays.
                                unreadCount--;
                                if (unreadCount < 1) {
                                    importPointView.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void onResultFail(Object result, CommonResponse commonResponse) {
                                super.onResultFail(result, commonResponse);
                                // A 407 response removes the row from every place it lives here
                                // (the store, visibleMessages and the adapter) and counts it as no
                                // longer unread.
                                if (commonResponse.getCode() == 407) {
                                    ExchangeMessageDto messageDto = messageAdapter.getItem2(position);
                                    ExchangeMessageDao.getInstance(MessageCenterActivity.this).deleteMessage(messageDto.getId());
                                    int targetIndex = -1;
                                    for (int i = 0; i < visibleMessages.size(); i++) {
                                        if (visibleMessages.get(i).getId().equals(messageDto.getId())) {
                                            targetIndex = i;
                                        }
                                    }
                                    if (targetIndex != -1) {
                                        visibleMessages.remove(targetIndex);
                                    }
                                    messageAdapter.removeItem(position);
                                    wrapperAdapter.notifyDataSetChanged();
                                    unreadCount--;
                                    if (unreadCount < 1) {
                                        importPointView.setVisibility(View.GONE);
                                    }
                                }
                            }
                        });
                        break;
                    // The three answer buttons send res "3", "1" and "2". noticeAuthenticationAt
                    // stores that number in the row, so the row is no longer res 0 and stops
                    // counting as unread.
                    case R.id.agree_invite:
                        noticeAuthenticationAt(position, "3");
                        break;
                    case R.id.unknown_him:
                        noticeAuthenticationAt(position, "1");
                        break;
                    // Marks everything up to openTime as read, both in preferences and in the
                    // adapter, then redraws all rows.
                    case R.id.clear_un_read:
                        PersonalPre.saveMessageLastReadTime(openTime);
                        messageAdapter.setLastReadTime(openTime);
                        wrapperAdapter.notifyDataSetChanged();
                        break;
                    case R.id.not_understand_him:
                        noticeAuthenticationAt(position, "2");
                        break;
                }
            }
        });
        // Pull to refresh and load more are off, so new data arrives only through the requests
        // that initData starts below.
        messageList.setPullRefreshEnabled(false);
        messageList.setLoadMoreEnabled(false);
        // refreshMessages shows the cached rows first; initData then starts the network loads that
        // later call reloadMessages.
        refreshMessages();
        initData();
        startProgressTimer();
    }

    /**
     * Each tab sets currentPage and rebuilds the shown slice; tapping the tab that is already
     * selected returns early.
     */
    @Event(value = {R.id.activity_back, R.id.all_page, R.id.exchange_page, R.id.delete_message, R.id.import_page, R.id.message_set, R.id.system_notice_page}, type = View.OnClickListener.class)
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                // This path calls finish directly, so it saves the last read time itself, as
                // onBackPressed does.
                PersonalPre.saveMessageLastReadTime(openTime);
                finish();
                break;
            case R.id.all_page:
                if (currentPage == 0) return;
                currentPage = 0;
                changePage();
                // Filtering changes row positions, so the selection moves to the row whose id
                // equals the StarrySky.with().getNowPlayingSongId() value with "record_" removed. If no row matches,
                // the old position stays.
                if (messageAdapter.getSelectedPosition() != -1) {
                    for (int i = 0; i < messageAdapter.getData2().size(); i++) {
                        if (messageAdapter.getItem2(i).getId().equals(StarrySky.with().getNowPlayingSongId().replace("record_", ""))) {
                            messageAdapter.setSelectedPosition(i);
                        }
                    }
                }
                break;
            case R.id.exchange_page:
                if (currentPage == 3) return;
                currentPage = 3;
                changePage();
                // Repeats the selection re-mapping of the all tab, because filtering to types 0
                // and 1 also shifts row positions.
                if (messageAdapter.getSelectedPosition() != -1) {
                    for (int i = 0; i < messageAdapter.getData2().size(); i++) {
                        if (messageAdapter.getItem2(i).getId().equals(StarrySky.with().getNowPlayingSongId().replace("record_", ""))) {
                            messageAdapter.setSelectedPosition(i);
                        }
                    }
                }
                break;
            // The import and system tabs do not re-map the selection, so the adapter keeps its
            // selected index after the slice changes.
            case R.id.import_page:
                if (currentPage == 1) return;
                currentPage = 1;
                changePage();
                break;
            case R.id.message_set:
                // Request code 21 comes back in onActivityResult, which re-reads the notice
                // settings and rebuilds the list.
                startActivityResult(MessageSetActivity.class, 21);
                new FirebaseUtils(mContext).doLogEvent("page_me_notice_set");
                break;
            case R.id.delete_message:
                // After confirmation, the three local categories are deleted for this user, the
                // server is asked to clear its notices, and allMessages is re-read from the store.
                DialogHelper.showEasyDialog(this, getString(R.string.are_you_sure_clear_all_exchange_message), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ExchangeMessageDao.getInstance(MessageCenterActivity.this).deleteAllExChange(PersonPre.getUserID());
                        ExchangeMessageDao.getInstance(MessageCenterActivity.this).deleteAllDoSystem(PersonPre.getUserID());
                        ExchangeMessageDao.getInstance(MessageCenterActivity.this).deleteAllDoImport(PersonPre.getUserID());
                        deleteAllCommonNotices();
                        new FirebaseUtils(mContext).doLogEvent("event_me_notice_clean");
                        try {
                            allMessages.clear();
                            allMessages.addAll(ExchangeMessageDao.getInstance(MessageCenterActivity.this).findPersonAllData(PersonPre.getUserID()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // An empty allMessages needs an explicit adapter clear, because
                        // refreshMessages returns early when empty and would leave the old rows on
                        // screen.
                        if (allMessages.isEmpty()) {
                            messageAdapter.clear();
                            wrapperAdapter.notifyDataSetChanged();
                        } else {
                            refreshMessages();
                        }
                    }
                });
                break;
            case R.id.system_notice_page:
                if (currentPage == 2) return;
                currentPage = 2;
                changePage();
                break;
        }
    }

    /**
     * Without a user id, only system notices, which need no token, are requested; with one, all
     * five categories are.
     */
    public final void initData() {
        if (TextUtils.isEmpty(PersonPre.getUserID())) {
            loadSystemNotice();
        } else {
            loadExchangeNotice();
            loadCommentNotice();
            loadAuthenticationNotice();
            loadImportNotice();
            loadSystemNotice();
        }
    }

    // Each finished notice request bumps pendingRequests; the list is reloaded once the fifth one is done.
    public final void loadCommentNotice() {
        // Fetches one batch of comment notices, tags each row as type 1, stores it and tracks the
        // largest idx seen.
        UserHttpHelper.getInstace(this).findCommentNotice(PersonPre.getUserID(), PersonPre.getUserToken(), new BaseHttpCallBack<ExchangeMessageResponse>(ExchangeMessageResponse.class, this) {
            @Override
            public void onStarted() {
                // setShowProgress(false) is called before super.onStarted, so the base class's
                // start handling already sees the flag turned off.
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object result, ExchangeMessageResponse exchangeMessageResponse) {
                // lastIdx ends as the largest idx in the batch, or 0 when the batch is empty, and
                // is passed on to clearCommentNotice.
                long lastIdx = 0;
                for (ExchangeMessageDto exchangeMessageDto : exchangeMessageResponse.getData()) {
                    exchangeMessageDto.setType(1);
                    ExchangeMessageDao.getInstance(MessageCenterActivity.this).saveOrUpdate(exchangeMessageDto);
                    if (exchangeMessageDto.getIdx() > lastIdx) {
                        lastIdx = exchangeMessageDto.getIdx();
                    }
                }
                // A batch under 50 rows is the last one and counts toward pendingRequests. A batch
                // of 50 or more does not count yet: clearCommentNotice gets finish true and
                // fetches the next batch on success. Example: 50 rows with idx up to 812 call
                // clearCommentNotice(812, true), then load again; 12 rows count once and call it
                // with finish false.
                if (exchangeMessageResponse.getData().size() < 50) {
                    pendingRequests++;
                    if (pendingRequests == 5) {
                        reloadMessages();
                    }
                }
                clearCommentNotice(lastIdx, exchangeMessageResponse.getData().size() >= 50);
            }

            @Override
            public void onResultFail(Object result, ExchangeMessageResponse exchangeMessageResponse) {
                // A failure still counts, so one failed category cannot hold back the reload for
                // the others.
                pendingRequests++;
                if (pendingRequests == 5) {
                    reloadMessages();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                pendingRequests++;
                if (pendingRequests == 5) {
                    reloadMessages();
                }
            }
        });
    }

    public final void loadExchangeNotice() {
        // Uses the same batching as loadCommentNotice, but tags rows as type 0 and clears through
        // clearExchangeNotice.
        UserHttpHelper.getInstace(this).findExchangeNotice(PersonPre.getUserID(), PersonPre.getUserToken(), new BaseHttpCallBack<ExchangeMessageResponse>(ExchangeMessageResponse.class, this) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object result, ExchangeMessageResponse exchangeMessageResponse) {
                long lastIdx = 0;
                for (ExchangeMessageDto exchangeMessageDto : exchangeMessageResponse.getData()) {
                    exchangeMessageDto.setType(0);
                    ExchangeMessageDao.getInstance(MessageCenterActivity.this).saveOrUpdate(exchangeMessageDto);
                    if (exchangeMessageDto.getIdx() > lastIdx) {
                        lastIdx = exchangeMessageDto.getIdx();
                    }
                }
                // Example: a batch of 7 rows counts once here and calls clearExchangeNotice with
                // finish false, whose callbacks then do nothing.
                if (exchangeMessageResponse.getData().size() < 50) {
                    pendingRequests++;
                    if (pendingRequests == 5) {
                        reloadMessages();
                    }
                }
                clearExchangeNotice(lastIdx, exchangeMessageResponse.getData().size() >= 50);
            }

            @Override
            public void onResultFail(Object result, ExchangeMessageResponse exchangeMessageResponse) {
                pendingRequests++;
                if (pendingRequests == 5) {
                    reloadMessages();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                pendingRequests++;
                if (pendingRequests == 5) {
                    reloadMessages();
                }
            }
        });
    }

    public final void loadAuthenticationNotice() {
        // Authentication notices arrive in a single request and are stored as type 2; rows with
        // res 0 are the unanswered ones.
        UserHttpHelper.getInstace(this).findAuthenticationNotice(PersonPre.getUserID(), PersonPre.getUserToken(), new BaseHttpCallBack<ExchangeMessageResponse>(ExchangeMessageResponse.class, this) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object result, ExchangeMessageResponse exchangeMessageResponse) {
                int unreadCount = 0;
                for (ExchangeMessageDto exchangeMessageDto : exchangeMessageResponse.getData()) {
                    exchangeMessageDto.setType(2);
                    ExchangeMessageDao.getInstance(MessageCenterActivity.this).saveOrUpdate(exchangeMessageDto);
                    if (exchangeMessageDto.getRes() == 0) {
                        unreadCount++;
                    }
                }
                // This sets the field from this batch only; the reloadMessages run that follows
                // the five loads recounts it over all visible rows.
                MessageCenterActivity.this.unreadCount = unreadCount;
                pendingRequests++;
                if (pendingRequests == 5) {
                    reloadMessages();
                }
            }

            @Override
            public void onResultFail(Object result, ExchangeMessageResponse exchangeMessageResponse) {
                pendingRequests++;
                if (pendingRequests == 5) {
                    reloadMessages();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                pendingRequests++;
                if (pendingRequests == 5) {
                    reloadMessages();
                }
            }
        });
    }

    public final void loadImportNotice() {
        // Import notices arrive in one request and are stored as type 3; their read flag drives
        // the red dot in refreshMessages.
        UserHttpHelper.getInstace(this).findImportNotice(PersonPre.getUserID(), PersonPre.getUserToken(), new BaseHttpCallBack<ExchangeMessageResponse>(ExchangeMessageResponse.class, this) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object result, ExchangeMessageResponse exchangeMessageResponse) {
                for (ExchangeMessageDto exchangeMessageDto : exchangeMessageResponse.getData()) {
                    exchangeMessageDto.setType(3);
                    ExchangeMessageDao.getInstance(MessageCenterActivity.this).saveOrUpdate(exchangeMessageDto);
                }
                pendingRequests++;
                if (pendingRequests == 5) {
                    reloadMessages();
                }
            }

            @Override
            public void onResultFail(Object result, ExchangeMessageResponse exchangeMessageResponse) {
                pendingRequests++;
                if (pendingRequests == 5) {
                    reloadMessages();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                pendingRequests++;
                if (pendingRequests == 5) {
                    reloadMessages();
                }
            }
        });
    }

    public final void loadSystemNotice() {
        // System notices are fetched by the stored message version rather than by user id, so they
        // load without sign-in.
        UserHttpHelper.getInstace(this).getSystemNotice(PersonPre.getMessageVersion(), new BaseHttpCallBack<SystemNoticeResponse>(SystemNoticeResponse.class, this) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object result, SystemNoticeResponse systemNoticeResponse) {
                // A null data payload stores nothing but still counts as finished.
                if (systemNoticeResponse.getData() != null) {
                    for (SystemNoticeItemDto systemNoticeItemDto : systemNoticeResponse.getData().getItem()) {
                        // Items with os 2 are skipped. The rest become type 4 rows owned by the
                        // current user id, with summary, title, level, links and publish time
                        // placed in content, fsum, clz, funame and ctime.
                        if (systemNoticeItemDto.getOs() != 2) {
                            ExchangeMessageDto exchangeMessageDto = new ExchangeMessageDto();
                            exchangeMessageDto.setId(String.valueOf(systemNoticeItemDto.getId()));
                            exchangeMessageDto.setType(4);
                            exchangeMessageDto.setContent(systemNoticeItemDto.getSummary());
                            exchangeMessageDto.setBody(systemNoticeItemDto.getBody());
                            exchangeMessageDto.setFsum(systemNoticeItemDto.getTitle());
                            exchangeMessageDto.setUid(PersonPre.getUserID());
                            exchangeMessageDto.setClz(systemNoticeItemDto.getLevel());
                            exchangeMessageDto.setFuname(systemNoticeItemDto.getLinks());
                            exchangeMessageDto.setCtime(systemNoticeItemDto.getPubTime());
                            ExchangeMessageDao.getInstance(MessageCenterActivity.this).saveOrUpdate(exchangeMessageDto);
                        }
                    }
                }
                pendingRequests++;
                if (pendingRequests == 5) {
                    reloadMessages();
                }
            }

            @Override
            public void onResultFail(Object result, SystemNoticeResponse systemNoticeResponse) {
                pendingRequests++;
                if (pendingRequests == 5) {
                    reloadMessages();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                pendingRequests++;
                if (pendingRequests == 5) {
                    reloadMessages();
                }
            }

        });
    }

    /**
     * Starts the one-second redraw loop; the first run happens at once.
     */
    public final void startProgressTimer() {
        progressTimer = new Timer();
        progressTimerTask = new TimerTask() {
            @Override
            public void run() {
                // A TimerTask runs on the Timer's own thread, so the adapter call is posted to the
                // UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only the selected row is redrawn, and only while a selection exists.
                        if (messageAdapter.getSelectedPosition() != -1) {
                            Log.e("com.biblevip.tag", "run: " + messageAdapter.getSelectedPosition());
                            messageAdapter.notifyItemChanged(messageAdapter.getSelectedPosition());
                        }
                    }
                });

            }
        };
        progressTimer.schedule(progressTimerTask, 0, 1000);
    }

    // Maps a message's type and flag to its switch in the notice settings ("1" = shown).
    public final boolean isNoticeShown(ExchangeMessageDto exchangeMessageDto) {
        Log.e("com.biblevip.tag", "onJudge: " + noticeShowSettings.size());
        // An empty settings list shows everything, which covers a missing or unparsable settings
        // string.
        if (noticeShowSettings.isEmpty()) return true;
        // For exchange rows, each flag maps to one settings index; for example, flag 5 reads index
        // 8, and flags 9 and 11 both read index 11. Only indices 0 and 4 to 12 are read in this
        // branch.
        if (exchangeMessageDto.getType() == 0) {
            switch (exchangeMessageDto.getFlag()) {
                case 5:
                    return noticeShowSettings.get(8).equals("1");
                case 10:
                    return noticeShowSettings.get(12).equals("1");
                case 3:
                    return noticeShowSettings.get(5).equals("1");
                case 6:
                    return noticeShowSettings.get(9).equals("1");
                case 0:
                    return noticeShowSettings.get(0).equals("1");
                case 4:
                    return noticeShowSettings.get(7).equals("1");
                case 9:
                case 11:
                    return noticeShowSettings.get(11).equals("1");
                case 2:
                case 1:
                    return noticeShowSettings.get(4).equals("1");
                case 7:
                case 12:
                    return noticeShowSettings.get(6).equals("1");
                case 8:
                    return noticeShowSettings.get(10).equals("1");
            }
        } else if (exchangeMessageDto.getType() == 1) {
            switch (exchangeMessageDto.getFlag()) {
                case 4:
                case 5:
                case 10:
                    return noticeShowSettings.get(13).equals("1");
                case 6:
                case 7:
                case 11:
                    return noticeShowSettings.get(14).equals("1");
                case 8:
                case 0:
                case 1:
                    return noticeShowSettings.get(3).equals("1");
                case 9:
                case 2:
                case 3:
                    return noticeShowSettings.get(6).equals("1");
            }
        }
        return true;
    }

    /**
     * Sends a like (1) when the comment's fmid is not yet in the local like list, or an unlike (0)
     * when it is. On success it updates the local list and redraws. It needs currentUser to be
     * set.
     */
    public final void likeCommentAt(int position) {
        int likeType = PersonalPre.getCommentLikeList().contains(messageAdapter.getItem2(position).getFmid()) ? 0 : 1;
        UserHttpHelper.getInstace(this).likeComment(Long.parseLong(messageAdapter.getItem2(position).getFmid()), likeType, PersonPre.getUserID(), currentUser.getNickName(), currentUser.getIcon(), PersonPre.getUserToken(), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {

            @Override
            public void onResultSuccess(Object result, CommonResponse commonResponse) {
                PersonalPre.updateCommentLike(messageAdapter.getItem2(position).getFmid());
                messageAdapter.notifyItemChanged(position);
                wrapperAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Applies the same like-or-unlike rule to prayer discussion replies, checked against the local
     * prayer praise list.
     */
    public final void prayPraiseAt(int position) {
        int like = PersonalPre.getUserHasPrayPraise().contains(messageAdapter.getItem2(position).getFmid()) ? 0 : 1;
        UserHttpHelper.getInstace(this).prayDiscussPraise(PersonPre.getUserID(), PersonPre.getUserToken(), currentUser.getNickName(), currentUser.getIcon(), Long.parseLong(messageAdapter.getItem2(position).getFmid()), like, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {

            @Override
            public void onResultSuccess(Object result, CommonResponse commonResponse) {
                PersonalPre.updateUserHasPrayPraise(messageAdapter.getItem2(position).getFmid());
                messageAdapter.notifyItemChanged(position);
                wrapperAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Applies the same like-or-unlike rule to question discussion replies, checked against the
     * local question praise list.
     */
    public final void praiseQuestAt(int position) {
        int like = PersonalPre.getTroubleCommentPraiseList().contains(messageAdapter.getItem2(position).getFmid()) ? 0 : 1;
        UserHttpHelper.getInstace(this).praiseQuestDiscuss(PersonPre.getUserID(), PersonPre.getUserToken(), currentUser.getNickName(), currentUser.getIcon(), Long.parseLong(messageAdapter.getItem2(position).getFmid()), like, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {

            @Override
            public void onResultSuccess(Object result, CommonResponse commonResponse) {
                PersonalPre.updateTroubleCommentPraiseList(messageAdapter.getItem2(position).getFmid());
                messageAdapter.notifyItemChanged(position);
                wrapperAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Set after the first "plan_to_stop" post so the event goes out at most once per screen.
     */
    public boolean stopRequested = false;

    @Override
    public void onBackPressed() {
        // A system back press saves the last read time, the same as the on-screen back button.
        PersonalPre.saveMessageLastReadTime(openTime);
        super.onBackPressed();
    }

    /**
     * Rebuilds visibleMessages and the unread counts from allMessages, then redisplays the current
     * tab. It returns early when empty and only shows the empty view, so a caller that may empty
     * allMessages clears the adapter itself.
     */
    public final void refreshMessages() {
        if (allMessages.isEmpty()) {
            noMessageView.setVisibility(View.VISIBLE);
            return;
        }
        totalUnreadCount = 0;
        unreadCount = 0;
        visibleMessages.clear();
        for (int i = 0; i < allMessages.size(); i++) {
            if (isNoticeShown(allMessages.get(i))) {
                visibleMessages.add(allMessages.get(i));
                // When signed in, an unread import row (read 0) or an unanswered authentication
                // row (res 0) counts in both totals. Any other row counts only in the total, and
                // only if its ctime is after the stored last read time. When signed out, every row
                // uses the time rule. Example: an unread import row, a newer answered
                // authentication row and an older system row give unreadCount 1 and
                // totalUnreadCount 2.
                if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                    if (allMessages.get(i).getType() == 3 && allMessages.get(i).getRead() == 0) {
                        unreadCount++;
                        totalUnreadCount++;
                    } else if (allMessages.get(i).getType() == 2 && allMessages.get(i).getRes() == 0) {
                        unreadCount++;
                        totalUnreadCount++;
                    } else {
                        if (allMessages.get(i).getCtime() > PersonalPre.getMessageLastReadTime()) {
                            totalUnreadCount++;
                        }
                    }
                } else {
                    if (allMessages.get(i).getCtime() > PersonalPre.getMessageLastReadTime()) {
                        totalUnreadCount++;
                    }
                }
            }
        }
        if (unreadCount > 0) {
            importPointView.setVisibility(View.VISIBLE);
        } else {
            importPointView.setVisibility(View.GONE);
        }
        // Sorts by ctime descending so the newest notice comes first; Long.compare avoids the
        // overflow a subtraction of two longs could cause.
        Collections.sort(visibleMessages, new Comparator<ExchangeMessageDto>() {
            @Override
            public int compare(ExchangeMessageDto exchangeMessageDto, ExchangeMessageDto t1) {
                return Long.compare(t1.getCtime(), exchangeMessageDto.getCtime());
            }
        });
        // The adapter gets the unread total together with the number of visible rows.
        messageAdapter.setUnreadCounts(totalUnreadCount, visibleMessages.size());
        changePage();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 21:
                // 更新数据
                try {
                    // The list is re-parsed from preferences; a parse failure leaves it empty,
                    // which means show all.
                    noticeShowSettings.clear();
                    noticeShowSettings.addAll(Arrays.asList(gson.fromJson(PersonPre.getMessageSetNoticeShow(), String[].class)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                refreshMessages();
                break;
            case 1041:
                // Here resultCode is used as the adapter position of the row to delete; -1 removes
                // nothing.
                if (resultCode != -1) {
                    String id = messageAdapter.getItem2(resultCode).getId();
                    ExchangeMessageDao.getInstance(this).deleteMessage(id);
                    int targetIndex = -1;
                    for (int i = 0; i < visibleMessages.size(); i++) {
                        if (visibleMessages.get(i).getId().equals(id)) {
                            targetIndex = i;
                        }
                    }
                    if (targetIndex != -1) {
                        visibleMessages.remove(targetIndex);
                    }
                    // The row leaves the store, visibleMessages and the adapter. allMessages is
                    // not touched and loses the row at the next reloadMessages, which re-reads the
                    // store.
                    messageAdapter.removeItem(resultCode);
                    wrapperAdapter.notifyDataSetChanged();
                }
                break;
            case 1067:
                if (data == null) return;
                // The row position comes back in the "BIBLE_VIPmessage_result" extra; a missing
                // intent or a value of -1 removes nothing.
                int index = data.getIntExtra("BIBLE_VIPmessage_result", -1);
                if (index == -1) return;
                String messageId = messageAdapter.getItem2(index).getId();
                ExchangeMessageDao.getInstance(this).deleteMessage(messageId);
                int targetIndex = -1;
                for (int i = 0; i < visibleMessages.size(); i++) {
                    if (visibleMessages.get(i).getId().equals(messageId)) {
                        targetIndex = i;
                    }
                }
                if (targetIndex != -1) {
                    visibleMessages.remove(targetIndex);
                }
                showTipsText(getString(R.string.this_message_has_been_delete));
                messageAdapter.removeItem(index);
                wrapperAdapter.notifyDataSetChanged();
                break;

        }
    }

    /**
     * Marks the selected tab and logs the page with target currentPage + 1; for example, the
     * exchange tab (3) logs "4". It then fills the adapter with that tab's slice.
     */
    public final void changePage() {
        allPageTab.setSelected(currentPage == 0);
        importPageTab.setSelected(currentPage == 1);
        systemNoticePageTab.setSelected(currentPage == 2);
        exchangePageTab.setSelected(currentPage == 3);
        int index = currentPage + 1;
        FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
        firebaseUtils.getBundle().putString("target", index + "");
        firebaseUtils.doLogEvent("page_me_notice");
        List<ExchangeMessageDto> list = new ArrayList<>();
        // Type 5 rows appear only in the all tab, because no other tab's filter takes them.
        switch (currentPage) {
            // 全部
            case 0:
                messageAdapter.replaceData(visibleMessages);
                break;
            // 交流
            case 3:
                for (int i = 0; i < visibleMessages.size(); i++) {
                    if (visibleMessages.get(i).getType() == 0 || visibleMessages.get(i).getType() == 1) {
                        list.add(visibleMessages.get(i));
                    }
                }
                messageAdapter.replaceData(list);
                break;
            // 导入
            case 1:
                for (int i = 0; i < visibleMessages.size(); i++) {
                    if (visibleMessages.get(i).getType() == 2 || visibleMessages.get(i).getType() == 3) {
                        list.add(visibleMessages.get(i));
                    }
                }
                messageAdapter.replaceData(list);
                break;
            // 系统
            case 2:
                for (int i = 0; i < visibleMessages.size(); i++) {
                    if (visibleMessages.get(i).getType() == 4) {
                        list.add(visibleMessages.get(i));
                    }
                }
                messageAdapter.replaceData(list);
                break;
        }
        Log.e("com.biblevip.tag", "changePage: " + messageAdapter.isEmpty2());
        // The empty view follows the current slice, so a tab with no rows shows it even when other
        // tabs have rows.
        if (messageAdapter.isEmpty2()) {
            noMessageView.setVisibility(View.VISIBLE);
        } else {
            noMessageView.setVisibility(View.GONE);
        }
        wrapperAdapter.notifyDataSetChanged();
    }

    /**
     * Re-reads every stored row for the user and reruns refreshMessages; the notice loads call it
     * once the count reaches five. A DAO failure leaves allMessages empty.
     */
    public final void reloadMessages() {
        try {
            allMessages.clear();
            allMessages.addAll(ExchangeMessageDao.getInstance(this).findPersonAllData(PersonPre.getUserID()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        refreshMessages();
    }

    /**
     * Sends l, the largest idx of the batch just stored, to the exchange delete endpoint. When
     * finish is true the batch was full: success loads the next batch, and failure counts the
     * category as settled. When finish is false nothing follows, because the load has already
     * counted itself.
     */
    public final void clearExchangeNotice(long l, boolean finish) {
        UserHttpHelper.getInstace(this).deleteExchangeNotice(PersonPre.getUserID(), PersonPre.getUserToken(), l, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object result, CommonResponse exchangeMessageResponse) {
                if (finish) {
                    loadExchangeNotice();
                }
            }

            @Override
            public void onResultFail(Object result, CommonResponse exchangeMessageResponse) {
                if (finish) {
                    pendingRequests++;
                    if (pendingRequests == 5) {
                        reloadMessages();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (finish) {
                    pendingRequests++;
                    if (pendingRequests == 5) {
                        reloadMessages();
                    }
                }
            }
        });
    }

    /**
     * Works like clearExchangeNotice for comment notices, looping back into loadCommentNotice
     * after a full batch.
     */
    public final void clearCommentNotice(long l, boolean finish) {
        UserHttpHelper.getInstace(this).deleteCommentNotice(PersonPre.getUserID(), PersonPre.getUserToken(), l, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object result, CommonResponse exchangeMessageResponse) {
                if (finish) {
                    loadCommentNotice();
                }
            }

            @Override
            public void onResultFail(Object result, CommonResponse exchangeMessageResponse) {
                if (finish) {
                    pendingRequests++;
                    if (pendingRequests == 5) {
                        reloadMessages();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (finish) {
                    pendingRequests++;
                    if (pendingRequests == 5) {
                        reloadMessages();
                    }
                }
            }
        });
    }

    /**
     * Asks the server to clear the user's notices; all its callbacks are empty, so the result
     * changes no local state.
     */
    public final void deleteAllCommonNotices() {
        UserHttpHelper.getInstace(this).noticeCommonDelete(PersonPre.getUserID(), PersonPre.getUserToken(), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object result, CommonResponse commonResponse) {

            }

            @Override
            public void onResultFail(Object result, CommonResponse exchangeMessageResponse) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }
        });
    }

    /**
     * Sends the user's answer res for the authentication notice at position. On success the row's
     * res takes the parsed value, the red dot follows the lowered unreadCount, and the row is
     * saved and mirrored into visibleMessages by id.
     */
    public final void noticeAuthenticationAt(int position, String res) {
        UserHttpHelper.getInstace(MessageCenterActivity.this).noticeAuthentication(PersonPre.getUserID(), PersonPre.getUserToken(), messageAdapter.getItem2(position).getId(), res, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, MessageCenterActivity.this) {

            @Override
            public void onResultSuccess(Object result, CommonResponse commonResponse) {
                ExchangeMessageDto messageDto = messageAdapter.getItem2(position);
                messageDto.setRes(Integer.parseInt(res));
                messageAdapter.setItem(messageDto, position);
                unreadCount--;
                if (unreadCount > 0) {
                    importPointView.setVisibility(View.VISIBLE);
                } else {
                    importPointView.setVisibility(View.GONE);
                }
                ExchangeMessageDao.getInstance(MessageCenterActivity.this).saveOrUpdate(messageDto);
                int targetIndex = -1;
                for (int i = 0; i < visibleMessages.size(); i++) {
                    if (visibleMessages.get(i).getId().equals(messageDto.getId())) {
                        targetIndex = i;
                    }
                }
                visibleMessages.set(targetIndex, messageDto);
                showTipsText(getString(R.string.operation_success));

            }
        });
    }

    /**
     * Follows the sender (1) when fuid is not in the local follow list, or unfollows (0) when it
     * is. On success the local list is changed the same way and the whole adapter is redrawn.
     */
    public final void focusPersonAt(int position) {
        int focusFlag = !PersonalPre.getFollowList().contains(messageAdapter.getItem2(position).getFuid()) ? 1 : 0;
        UserHttpHelper.getInstace(this).focusPerson(PersonPre.getUserID(), PersonPre.getUserToken(), currentUser.getNickName(), currentUser.getIcon(), messageAdapter.getItem2(position).getFuid(), focusFlag, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
            @Override
            public void onResultSuccess(Object result, CommonResponse commonResponse) {
                if (focusFlag == 0) {
                    PersonalPre.removeFollowList(messageAdapter.getItem2(position).getFuid());
                } else {
                    PersonalPre.addFollow(messageAdapter.getItem2(position).getFuid());
                }
                messageAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Signed-out users skip the last read save here, while the back paths save it in every
        // case.
        if (!TextUtils.isEmpty(PersonPre.getUserID())) {
            PersonalPre.saveMessageLastReadTime(openTime);
        }
        // Cancelling the timer stops its task from posting adapter updates after the screen is
        // gone; the player is then stopped if needed and released.
        progressTimer.cancel();
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        mediaPlayer.release();
    }

    /**
     * Returns the screen's single MediaPlayer, whose state the listeners set in initWidget drive.
     */
    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public Set<String> getViewedIds() {
        return viewedIds;
    }

    /**
     * Adding an id twice has no effect, because the set holds each id only once.
     */
    public void addViewedId(String id) {
        viewedIds.add(id);
    }



}
