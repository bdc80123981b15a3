/*
 * Runs the advanced settings screen. Its actions upload local labels, notes and highlights to the
 * server and merge the server's reading totals, restore all data, reset display preferences,
 * delete downloaded Bibles or cached audio and video, toggle Wi-Fi auto-load, and open a hidden
 * log mode. Clicks arrive through one xUtils @Event handler that switches on the view id, and
 * destructive actions first ask for confirmation through DialogHelper. The sync and favor-refresh
 * code share highLightDao and gson, which are created in initWidget. Most state lives in the
 * PersonPre and PersonalPre preferences rather than in the activity.
 */
package com.calmenia.biblevip.mine.set;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.AppManager;
import com.calmenia.biblevip.utils.DataCleanManager;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.ImmerseModeUtils;
import com.calmenia.biblevip.utils.LogUtils;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.ZBCache;
import com.calmenia.biblevip.utils.dao.HighLightDao;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.BibleNoteDto;
import com.calmenia.httplib.dto.LabelDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.LabelResponse;
import com.calmenia.httplib.resp.ReadCountResponse;
import com.calmenia.httplib.utils.UserHttpHelper;
import com.zhy.changeskin.SkinManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_high_set)
@SuppressLint("NonConstantResourceId")
public class HighSetActivity extends BaseBibleActivity {

    @ViewInject(R.id.common_data)
    TextView commonDataView;//云端数据管理显示

    Gson gson;

    @ViewInject(R.id.radio_size)
    TextView radioSizeView;//音频文件大小

    @ViewInject(R.id.video_size)
    TextView videoSizeView;//视频文件大小

    @ViewInject(R.id.wifi_auto)
    ImageView wifiAutoView;//wifi自动加载

    @ViewInject(R.id.test_container)
    LinearLayout testContainer;

    /**
     * Local store of labels, notes and highlights that the sync reads from, rewrites and clears.
     */
    HighLightDao highLightDao;
    /**
     * Start time of the current 10-second window for the hidden test-mode gesture; later clicks
     * inside the window do not move it.
     */
    private long lastClickTime;
    /**
     * Clicks counted inside that window.
     */
    int clickCount=0;

    @Event({R.id.activity_back, R.id.print_test_message,R.id.clear_cache_test_message,R.id.delete_all_voice, R.id.close_test_mode,R.id.delete_all_video, R.id.recover_set, R.id.wifi_auto, R.id.test_mode_open, R.id.recover_data, R.id.common_data, R.id.common_message, R.id.delete_all_data})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.clear_cache_test_message:
                LogUtils.clearLog();
                break;
            case R.id.print_test_message:
                DialogHelper.showOnlyText(this, LogUtils.getLogeText());
                break;
            case R.id.close_test_mode:
                // Closing test mode turns logging off and hides the controls; the click count is
                // left as it is.
                LogUtils.setIsLogMode(false);
                testContainer.setVisibility(View.GONE);
                break;
            case R.id.common_message:
                startActivityClass(SystemMessageSetActivity.class);
                break;
            case R.id.common_data:
                new FirebaseUtils(mContext).doLogEvent("event_me_set_more_sync");

                // Before upload, each label gets a new id built by NumSetUtils.id from the user id
                // and the label's createTime. The updated label is written back locally, so the
                // local and uploaded copies carry the same id.
                if (highLightDao.hasLabel()) {
                    List<LabelDto> labelList = highLightDao.getLabelList("");
                    for (int i = 0; i < labelList.size(); i++) {
                        LabelDto labelDto = labelList.get(i);
                        labelDto.setId(NumSetUtils.id(PersonPre.getUserID(), labelDto.getCreateTime()));
                        labelList.set(i, labelDto);
                        highLightDao.addLabel(labelDto);
                    }


                    // Local labels, like notes and highlights, are cleared only when data is 1.
                    final BaseHttpCallBack<CommonResponse> callBeforeAdd = new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                        @Override
                        public void onStarted() {
                            // The progress flag is switched off before the base onStarted runs;
                            // the note upload below does the same.
                            setShowProgress(false);
                            super.onStarted();
                        }

                        @Override
                        public void onResultSuccess(Object result, CommonResponse responseResult) {
                            if (responseResult.getData() == 1) {
                                highLightDao.clearLabel("");
                            }
                        }
                    };
                    UserHttpHelper.getInstace(this).addLabelList(PersonPre.getUserID(), PersonPre.getUserToken(),gson.toJson( labelList), callBeforeAdd);
                }

                if (highLightDao.hasNote()){
                    // Notes are copied into a new list and re-keyed the same way, but with
                    // lastTime instead of createTime.
                    List<BibleNoteDto> noteDto = new ArrayList<>(highLightDao.getNoteList(""));
                    for (int i = 0; i < noteDto.size(); i++) {
                        BibleNoteDto labelDto = noteDto.get(i);
                        labelDto.setId(NumSetUtils.id(PersonPre.getUserID(), labelDto.getLastTime()));
                        noteDto.set(i, labelDto);
                        highLightDao.addNote(labelDto);
                    }

                    final BaseHttpCallBack<CommonResponse> callBeforeAdd = new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                        @Override
                        public void onStarted() {
                            setShowProgress(false);
                            super.onStarted();
                        }

                        @Override
                        public void onResultSuccess(Object result, CommonResponse responseResult) {
                            if (responseResult.getData() == 1) {
                                highLightDao.clearNote("");
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean b) {
                            // Failures are only logged, and the local notes stay in place.
                            Log.e(this.toString(), "onError: 1");
                        }
                    };
                    UserHttpHelper.getInstace(this).addBibleNoteList(PersonPre.getUserID(), PersonPre.getUserToken(),gson.toJson( noteDto), callBeforeAdd);

                }

                // Highlights are uploaded as JSON without re-keying. After a data value of 1 they
                // are cleared locally and then fetched back from the server by refreshFavor.
                if (highLightDao.hasHigh()){
                    final BaseHttpCallBack<CommonResponse> callBefore = new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {

                        @Override
                        public void onResultSuccess(Object result, CommonResponse responseResult) {
                            if (responseResult.getData() == 1) {
                                highLightDao.clearHigh();
                                refreshFavor();
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean b) {
                            Log.e(this.toString(), "onError: 2");
                        }
                    };
                    UserHttpHelper.getInstace(this).addFavorMore(PersonPre.getUserID(), PersonPre.getUserToken(),gson.toJson( highLightDao.getHighFavor()), callBefore);

                }
                final BaseHttpCallBack<ReadCountResponse> calBefore = new BaseHttpCallBack<ReadCountResponse>(ReadCountResponse.class, this) {
                    @Override
                    public void onResultSuccess(Object result, ReadCountResponse responseResult) {
                        // The server read time wins only when it exceeds the local total plus the
                        // current time. It then becomes the total, and the current part is reset
                        // to 0. For example, local 500 plus 40 against a server value of 600
                        // stores 600 and 0, while a server value of 520 changes nothing.
                        if (responseResult.getData().getReadTime() > PersonalPre.getReadAllTime() + PersonalPre.getReadTime()) {
                            PersonalPre.saveReadAllTime(responseResult.getData().getReadTime());
                            PersonalPre.saveReadTime(0L);
                        }
                        // The chapter count keeps the larger of the server and local values.
                        if (responseResult.getData().getChapter() > PersonalPre.getReadCount()) {
                            PersonalPre.saveReadCount(responseResult.getData().getChapter());
                        }
                    }
                };
                UserHttpHelper.getInstace(this).getReadCount(PersonPre.getUserID(), PersonPre.getUserToken(), calBefore);
                // This tip appears as soon as the requests are issued, before any of them has
                // answered.
                showTipsText(getString(R.string.data_synchronization));
                break;
            case R.id.recover_data:
                DialogHelper.showEasyDialog(HighSetActivity.this, getString(R.string.confirm_recover_data), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dark flag is taken from the system's current mode, and the skin is
                        // switched to match before clearAllData clears the preferences and exits
                        // the app.
                        PersonPre.saveMainReadNeedDark(true);
                        PersonPre.saveDark(UIUtils.isDarkMode(mContext));
                        if (PersonPre.getDark()) {
                            //切换成黑色
                            SkinManager.getInstance().changeSkin("dark");
                            ImmerseModeUtils.closeStatusBarDarkMode(mContext);
                        } else {
                            // Light mode applies the light skin and then puts the saved style
                            // color on top of it.
                            SkinManager.getInstance().changeSkin("light");
                            SkinManager.getInstance().changeSkin(PersonPre.getStyleColor());
                            ImmerseModeUtils.openStatusBarDarkMode(mContext);
                        }
                        clearAllData();
                        new FirebaseUtils(mContext).doLogEvent("event_me_set_more_restore");
                        dialog.dismiss();
                    }
                });
                break;
            case R.id.recover_set:
                DialogHelper.showEasyDialog(HighSetActivity.this, getString(R.string.confirm_restore_initial_settings), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new FirebaseUtils(mContext).doLogEvent("event_me_set_more_reset");
                        resetDisplaySettings();
                    }
                });
                break;
            case R.id.delete_all_data:
                DialogHelper.showEasyDialog(HighSetActivity.this, getString(R.string.delete_all_warning), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clearBibleDownloads();
                    }
                });
                break;
            case R.id.delete_all_voice:
                //删除音频缓存
                File file = new File(DownloadUtils.musicDownDir);
                // The confirmation is shown only when the audio folder exists; otherwise the click
                // does nothing. After deletion, the size label shows the formatted value of zero.
                if (file.exists()) {
                    DialogHelper.showEasyDialog(HighSetActivity.this, getString(R.string.delete_all_load_audios), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DownloadUtils.deleteDirectory(DownloadUtils.musicDownDir);
                            radioSizeView.setText(DataCleanManager.getFormatSize(0.0));
                        }
                    });
                }
                break;
            case R.id.delete_all_video:
                //删除视频缓存
                File videoDir = new File(DownloadUtils.videoSave);
                // Same flow as the audio case, for the video folder.
                if (videoDir.exists()) {
                    DialogHelper.showEasyDialog(HighSetActivity.this, getString(R.string.delete_all_load_video), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DownloadUtils.deleteDirectory(DownloadUtils.videoSave);
                            videoSizeView.setText(DataCleanManager.getFormatSize(0.0));
                        }
                    });
                }
                break;
            case R.id.test_mode_open:
                //10秒内连续点击超过5次开启测试模式
                if (LogUtils.isIsLogMode()) {
                    return;
                }
                // A click more than 10 seconds after the window start opens a new window with a
                // count of 1; otherwise the count rises. The sixth click within one window makes
                // the count 6, which passes the check below and shows the test controls.
                if (System.currentTimeMillis() - lastClickTime > 10000) {
                    lastClickTime=System.currentTimeMillis();
                    clickCount=1;
                } else {
                    clickCount++;
                }
                if (clickCount>5){
                    LogUtils.setIsLogMode(true);
                    testContainer.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.wifi_auto:
                //wifi自动加载
                if (PersonPre.getWifiAutoLoad()) {
                    PersonPre.saveWifiAutoLoad(false);
                    wifiAutoView.setSelected(false);
                } else {
                    PersonPre.saveWifiAutoLoad(true);
                    wifiAutoView.setSelected(true);
                }
                break;
        }
    }

    /**
     * The reset goes ahead when the download folder was deleted or is already absent. The listed
     * preferences, including the user id and token, are then emptied or set to -1 or 0. Every path
     * ends with the app exiting through AppManager.
     */
    private void clearBibleDownloads() {
        if (DownloadUtils.deleteDirectory(AppConstants.downloadHome) || !new File(AppConstants.downloadHome).exists()) {
            //全部清除下载数据
            PersonPre.saveAllBibleV2List("");
            PersonPre.saveAllBibleVersion(-1);
            PersonPre.saveAllBibleV2Version(-1);
            PersonPre.saveTransList("");
            PersonPre.saveAlreadyDown("");
            PersonPre.saveReadingOriginal("");
            PersonPre.saveAnnotationDownList("");
            PersonPre.saveBibleAnnotation( -1);
            PersonPre.saveAnntaationReadId("");
            PersonPre.saveAnnotationSelectList("");
            PersonPre.saveAnnotationList("");
            PersonPre.saveReadRecordList(  "");
            PersonPre.saveReadRecord(0);
            PersonPre.saveUserId("");
            PersonPre.saveMessageList("");
            PersonPre.saveReadModeId("");
            PersonPre.saveUserToken("");
            PersonPre.saveDictionaryLoad("");
            PersonPre.saveAnnotationDownList2("");
            showTipsText(getString(R.string.delete_all_success));
        } else {
            // Reached when deletion reported failure; a folder that no longer exists is still
            // reported as a success.
            File file=new File(AppConstants.downloadHome);
            if (!file.exists()){
                showTipsText(getString(R.string.delete_all_success));
                AppManager.getAppManager().AppExit(this);
            }else {
                showTipsText(getString(R.string.delete_all_failed));
            }
        }
        AppManager.getAppManager().AppExit(this);
    }

    private void refreshFavor() {
        // Requests the user's favors with -1L as the third argument and stores each returned item
        // as a local highlight.
        UserHttpHelper.getInstace(this).getMyFavor(PersonPre.getUserID(), PersonPre.getUserToken(),-1L,new BaseHttpCallBack<LabelResponse>(LabelResponse.class, this) {
            @Override
            public void onResultSuccess(Object result, LabelResponse responseResult) {
                if (responseResult.getData()!=null){
                    for (LabelDto labelDto : responseResult.getData()) {
                        labelDto.setUserId(PersonPre.getUserID());
                        // The id is split on &, and parts 2, 3 and 4 give the book, chapter and
                        // verse. An id whose parts are u, t, 43, 3, 16 yields book 43, chapter 3,
                        // verse 16. An id with fewer than five parts, or a non-numeric value in
                        // those places, makes parsing throw.
                        labelDto.setBookId(Integer.parseInt(labelDto.getId().split("&")[2]));
                        labelDto.setChapterId(Integer.parseInt(labelDto.getId().split("&")[3]));
                        labelDto.setVerseId(Integer.parseInt(labelDto.getId().split("&")[4]));
                        highLightDao.addHigh(labelDto);
                    }
                    // One note event is posted after the whole list is stored, and only when the
                    // response carried data.
                    EventBus.getDefault().post(new MessageEvent("note"));
                }
            }
        });
    }

    /**
     * 清除数据
     */
    private void clearAllData() {
        // Downloads, PersonPre and ZBCache are cleared. The open-app time is then written back as
        // 0 after the clear, and the app exits.
        DownloadUtils.deleteAll();
        PersonPre.clear();
        ZBCache.clear();
        PersonPre.saveOpenAppTime(0L);
        AppManager.getAppManager().AppExit(HighSetActivity.this);
        showTipsText(getString(R.string.data_recover_success));
    }

    /**
     * 还原显示设置
     */
    private void resetDisplaySettings() {
        // Restores the display preferences to fixed defaults: the light skin with the red style,
        // the first entry of each NumSetUtils color list, and font sizes such as 21 for Bible text
        // and 28 for simple-mode text.
        PersonPre.saveDark(false);
        PersonPre.saveStyleColor( "red");
        SkinManager.getInstance().changeSkin("light");
        SkinManager.getInstance().changeSkin("red");
        PersonPre.saveBibleBackColor(NumSetUtils.backChoose()[0]);
        PersonPre.saveBibleTextColor(NumSetUtils.textChoose()[0]);
        PersonPre.saveBibleDrawColor(NumSetUtils.drawChoose()[0]);
        PersonPre.saveBibleSelectColor(NumSetUtils.selectChoose()[0]);
        PersonPre.saveTypeChoice(0);
        PersonPre.saveBibleSize(21);
        PersonPre.saveVerseIdSize(15);
        PersonPre.saveSimpleVerseIdSize(18);
        PersonPre.saveSimpleBibleSize(28);
        PersonPre.saveOriginalTextSize(18);
        PersonPre.saveLineSpaceSave(2);
        PersonPre.saveVerseSpaceExtra( 4);
        PersonPre.saveLeftRightSpace(0);
        PersonPre.saveReadMode( false);
        PersonPre.saveScrollMax( true);
        PersonPre.savePagingVolume(false );
        PersonPre.saveCardMode(true);
        PersonPre.saveTypefaceChoiceCN(  0);
        PersonPre.saveTypeFaceChoiceEN( 0);
        PersonPre.saveTextBold( false);
        PersonPre.saveIntroVisibleIn(true);
        PersonPre.saveCardToNext( false);
        PersonPre.saveShowTranslate( true);
        PersonPre.saveBibleChoose(0);
        PersonPre.saveChapterImgShow(true);
        PersonPre.saveIntroVideoShow(true);
        PersonPre.saveKeepScreenOn(false);
        PersonPre.saveHomeNoteShow(true );
        PersonPre.saveHomeShowMode(true);
        PersonPre.saveVersesVisible(true);
        PersonPre.saveShowVerseTitle(true);
        PersonPre.saveContrastShowName(true);
        PersonPre.saveChangeGod(0);
        PersonPre.saveIdeaShow(true);
        PersonPre.saveIdeaScroll(false);
        PersonPre.saveCopySavePosition(0);
        PersonPre.saveCopySaveTemp( null);
        // The clear event is posted only after every value above is saved, so any subscriber reads
        // the final defaults.
        EventBus.getDefault().post(new MessageEvent("clear"));
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        new FirebaseUtils(mContext).doLogEvent("page_me_set_more");
        gson = new Gson();
        highLightDao = new HighLightDao();

        // The cloud data row is shown only to a signed-in user, judged by a non-empty user id.
        if (TextUtils.isEmpty(PersonPre.getUserID())){
            //没登录，不显示云端存储
            commonDataView.setVisibility(View.GONE);
        }else {
            commonDataView.setVisibility(View.VISIBLE);
        }
        if (PersonPre.getWifiAutoLoad()) {
            wifiAutoView.setSelected(true);
        } else {
            wifiAutoView.setSelected(false);
        }
        // Sizes are shown for existing folders, and a missing folder shows the formatted zero. If
        // measuring throws, the label keeps whatever text it already had.
        File file = new File(DownloadUtils.musicDownDir);
        File videoDir = new File(DownloadUtils.videoSave);
        if (file.exists()) {
            try {
                radioSizeView.setText(DataCleanManager.getFormatSize(DataCleanManager.getFolderSize(file)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            radioSizeView.setText(DataCleanManager.getFormatSize(0.0));
        }
        if (videoDir.exists()) {
            try {
                videoSizeView.setText(DataCleanManager.getFormatSize(DataCleanManager.getFolderSize(videoDir)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            videoSizeView.setText(DataCleanManager.getFormatSize(0.0));
        }
        // The test controls are shown when LogUtils already reports log mode as on.
        if (LogUtils.isIsLogMode()){
            testContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts this screen from any Context with no extras.
     */
    public static void launch(Context context) {
        context.startActivity(new Intent(context, HighSetActivity.class));
    }
}
