package com.calmenia.biblevip;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationCompat;
import com.google.gson.Gson;
import com.mob.MobSDK;
import com.mob.pushsdk.MobPush;
import com.mob.pushsdk.MobPushCallback;
import com.calmenia.biblevip.base.BaseTranslateActivity;
import com.calmenia.biblevip.fragment.ExchangeFragment;
import com.calmenia.biblevip.home.activity.GGWebActivity;
import com.calmenia.biblevip.home.activity.PublicWebActivity;
import com.calmenia.biblevip.read.adapter.VoiceSetDialogAdapter;
import com.calmenia.biblevip.utils.AppManager;
import com.calmenia.biblevip.utils.DeviceUuidFactory;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.ZBCache;
import com.calmenia.biblevip.utils.dao.ExchangeMessageDao;
import com.calmenia.biblevip.utils.dao.HighLightDao;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.AppVersionDto;
import com.calmenia.httplib.dto.BibleNoteDto;
import com.calmenia.httplib.dto.ExchangeMessageDto;
import com.calmenia.httplib.dto.LabelDto;
import com.calmenia.httplib.dto.LanguageBackDto;
import com.calmenia.httplib.dto.SystemNoticeItemV2Dto;
import com.calmenia.httplib.resp.BibleNoteResponse;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.SystemNoticeV2Response;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.xutils.view.annotation.ViewInject;

/**
 * Home screen; also syncs user data, shows system notice popups, prompts for app updates and sets
 * up push.
 */
public class MainActivity extends BaseTranslateActivity {

    @ViewInject(R.id.tab_home)
    public LinearLayout homeTab;

    @ViewInject(R.id.tab_voice)
    public LinearLayout tabVoice;

    @ViewInject(R.id.tab_container)
    public LinearLayout tabContainer;

    public int currentTabIndex;
    public HighLightDao highLightDao;
    public int noteCount;
    public int floatBaseY;
    public AppVersionDto appVersion;
    public AlertDialog updateDialog;
    public boolean flagEnabled;
    public String apkVersionName;
    public ProgressDialog downloadProgressDialog;
    public MainActivity hostActivity;
    public Gson gson;

    public AlertDialog alertDialog2;

    public List<SystemNoticeItemV2Dto> noticeItems;
    public @ViewInject(R.id.layout_body_bg)
    LinearLayout layoutBodyBg;


    /**
     * push == true uploads local favors, labels and notes and clears each local set once the
     * server accepts it; false pulls them from the server instead.
     */
    public final void syncUserData(boolean push) {
        if (push) {
            UserHttpHelper.getInstace(this).addFavorMore(PersonPre.getUserID(), PersonPre.getUserToken(), gson.toJson(highLightDao.getHighFavor()), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {

                @Override
                public void onStarted() {
                    setShowProgress(false);
                    super.onStarted();
                }

                @Override
                public void onResultSuccess(Object tag, CommonResponse resInfo) {
                    // Local favors are cleared and reloaded only when the server answers data ==
                    // 1; on error they stay local for the next push.
                    if (resInfo.getData() == 1) {
                        getHighLightDao(MainActivity.this).clearHigh();
                        callLoadFavorLabels(MainActivity.this);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                }
            });
            List<LabelDto> labelDtoList = highLightDao.getLabelList("");
            for (int i = 0; i < labelDtoList.size(); i++) {
                LabelDto dto = labelDtoList.get(i);
                // A label's id is built from the user id and its creation time; notes below use
                // their last-modified time instead.
                dto.setId(NumSetUtils.id(PersonPre.getUserID(), dto.getCreateTime()));
                labelDtoList.set(i, dto);
            }
            UserHttpHelper.getInstace(this).addLabelList(PersonPre.getUserID(), PersonPre.getUserToken(), gson.toJson(labelDtoList), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    Log.e(toString(), "onError: 1");
                }

                @Override
                public void onStarted() {
                    setShowProgress(false);
                    super.onStarted();
                }

                @Override
                public void onResultSuccess(Object tag, CommonResponse resInfo) {
                    getHighLightDao(MainActivity.this).clearLabel("");
                    callLoadLabels(MainActivity.this);
                }
            });
            List<BibleNoteDto> noteDtoList = new ArrayList<>(highLightDao.getNoteList(""));
            for (int i = 0; i < noteDtoList.size(); i++) {
                BibleNoteDto dto = noteDtoList.get(i);
                dto.setId(NumSetUtils.id(PersonPre.getUserID(), dto.getLastTime()));
                noteDtoList.set(i, dto);
                // Each note is written back locally with its new id before upload, so the local
                // copy keeps that id even if the upload fails.
                highLightDao.addNote(dto);
            }
            UserHttpHelper.getInstace(this).addBibleNoteList(PersonPre.getUserID(), PersonPre.getUserToken(), gson.toJson(noteDtoList), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    Log.e(toString(), "onError: 2");
                }

                @Override
                public void onStarted() {
                    setShowProgress(false);
                    super.onStarted();
                }

                @Override
                public void onResultSuccess(Object tag, CommonResponse resInfo) {
                    if (resInfo.getData() == 1) {
                        getHighLightDao(MainActivity.this).clearNote("");
                    }
                }
            });
        } else {
            loadFavorLabels();
            syncBibleNotes();
            loadLabels();
        }
    }


    public final boolean shouldShowPopup(SystemNoticeItemV2Dto data) {
        // Popup rules: 1 shows a notice once per id (no flag saved yet), 2 at most once per epoch
        // day, 3 every time, and any other value never.
        switch (data.getPopup()) {
            case 1:
                return PersonPre.isHomeShowPopupType(data.getId()).equals("");
            case 2:
                return Tools.getNoeEpochDay() > PersonPre.getPopupNpochDay();
            case 3:
                return true;
            default:
                return false;
        }
    }

    public final void loadBibleNotePage(int page) {
        int limt = 30;
        // floatBaseY counts requests already made and is bumped before this one goes out.
        int start = page + floatBaseY * limt;
        floatBaseY += 1;
        UserHttpHelper.getInstace(this).getBilbeNote(PersonPre.getUserID(), PersonPre.getUserToken(), -1L, start, limt, new BaseHttpCallBack<BibleNoteResponse>(BibleNoteResponse.class, this) {

            @Override
            public void onResultSuccess(Object tag, BibleNoteResponse resInfo) {
                if (resInfo.getData() != null) {
                    for (BibleNoteDto dto : resInfo.getData()) {
                        getHighLightDao(MainActivity.this).addNote(dto);
                    }
                    // A full page of 30 or more triggers the next request; a shorter page ends the
                    // paging.
                    if (resInfo.getData().size() >= limt) {
                        callLoadBibleNotePage(MainActivity.this, resInfo.getData().size());
                    }
                }
            }
        });
    }


    public final void loadSystemNotices() {
        int version = PersonPre.getMessageVersion();
        UserHttpHelper.getInstace(this).getSystemNoticeV2(version, new BaseHttpCallBack<SystemNoticeV2Response>(SystemNoticeV2Response.class, this) {

            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object tag, SystemNoticeV2Response resInfo) {
                // All stored system messages are dropped before the fresh list is saved, so
                // notices no longer on the server vanish locally.
                ExchangeMessageDao.getInstance(MainActivity.this).deleteAllSystem();
                noticeItems = new ArrayList<>();
                if (resInfo.getData() != null) {
                    for (SystemNoticeItemV2Dto dto : resInfo.getData().getBody()) {
                        // Notices with os == 2 are neither stored nor shown.
                        if (dto.getOs() != 2) {
                            ExchangeMessageDto data = new ExchangeMessageDto();
                            data.setId(String.valueOf(dto.getId()));
                            // Type 5 marks the stored row as a system notice.
                            data.setType(5);
                            data.setContent(dto.getSummary());
                            data.setBody(dto.getBody());
                            data.setFsum(dto.getTitle());
                            data.setClz(dto.getLevel());
                            data.setUid(DeviceUuidFactory.getInstance(getApplicationContext()).getDeviceUuid());
                            data.setFuname(dto.getLinks());
                            data.setCtime(dto.getPubTime());

                            int os = dto.getOs();
                            int popup = dto.getPopup();
                            int aosg = dto.getAosgt();
                            int aoslt = dto.getAoslt();
                            int type = dto.getType();
                            data.setOs(os);
                            data.setPopup(popup);
                            data.setAosgt(aosg);
                            data.setAoslt(aoslt);
                            data.setMessagetype(type);

                            int version = Tools.getVersionCode(getMainActivity(MainActivity.this));
                            boolean checkSimple = MainActivity.checkNotice(MainActivity.this, version, resInfo.getData().getVersion(), dto);
                            if (checkSimple) {
                                ExchangeMessageDao.getInstance(MainActivity.this).saveOrUpdate(data);
                                ExchangeMessageDao.getInstance(MainActivity.this).findData(data.getId());
                                boolean checkNotice = checkNoticeSimple(MainActivity.this, dto);
                                if (checkNotice) {
                                    // These two prefs are what shouldShowPopup reads, so a popup-1
                                    // notice is not queued again and a popup-2 check fails until
                                    // the next day.
                                    PersonPre.saveHomeShowPopupType(dto.getId(), "1");
                                    PersonPre.savePopupNpochDay(Tools.getNoeEpochDay());
                                    noticeItems.add(dto);
                                }
                            }
                        }
                    }

                    MainActivity.nextClickCount(MainActivity.this);
                    updateNoticeState(MainActivity.this);
                }
                if (!Tools.isButtonDubleClick()) {
                    // The display chain starts at index 0; each dialog button then shows index +
                    // 1, and it stops once the index passes the list size.
                    callShowSystemNotice(MainActivity.this, 0);
                }
            }
        });
    }

    public final void showUpdateDialog(File file) {
        int vercode = getPackageInfo().versionCode;
        // When the server's ltcode is above the installed versionCode, the lt* fields (lttype,
        // ltintros, ltintro) drive the dialog instead of the regular ones.
        boolean updateex = appVersion.getLtcode() > vercode;
        int type = updateex ? appVersion.getLttype() : appVersion.getType();
        String infoUrl = "";
        // The link row appears only for type 1 updates that carry an intro URL; the text is a
        // label, and the row's click opens the URL.
        if (!TextUtils.isEmpty(appVersion.getIntroUrl()) && type == 1) {
            infoUrl = getString(R.string.version_intro);
        }
        alertDialog2 = new AlertDialog.Builder(this, R.style.pay_success_dialog).create();
        if (type == 2) {
            alertDialog2.setCanceledOnTouchOutside(true);
            // setCanceledOnTouchOutside(true) also makes the dialog cancelable, so
            // setCancelable(false) must come after it to keep Back from dismissing a type 2
            // dialog.
            alertDialog2.setCancelable(false);
        } else {
            alertDialog2.setCanceledOnTouchOutside(false);
        }
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_ios_style, null);

        TextView btnOk = view.findViewById(R.id.confirm_button);
        TextView btnCancel = view.findViewById(R.id.cancel_button);
        TextView titleContent = view.findViewById(R.id.message_title);
        TextView messageContent = view.findViewById(R.id.message_content);
        messageContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        titleContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        titleContent.setTypeface(Typeface.DEFAULT_BOLD);
        messageContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        TextView bottomItem = view.findViewById(R.id.bottom_item);
        btnOk.setText(getString(R.string.update_with_out_line));
        btnCancel.setText(getString(R.string.now_no_download));

        btnOk.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        btnCancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        titleContent.setText(getString(R.string.wd_app_name) + " " + appVersion.getVersion());
        if (!TextUtils.isEmpty(infoUrl)) {
            bottomItem.setText(infoUrl);
            bottomItem.setVisibility(View.VISIBLE);
        } else {
            bottomItem.setVisibility(View.GONE);
        }

        String lan = getString(R.string.Applanguage);
        LanguageBackDto llag = updateex ? appVersion.getLtintros() : appVersion.getIntros();
        String message = "";
        // Only en, MM and TW have localized intros; other languages, or an empty localized text,
        // fall back to the plain intro.
        if ("en".equals(lan)) {
            message = llag.getEN();
        }
        if ("MM".equals(lan)) {
            message = llag.getMM();
        }
        if ("TW".equals(lan)) {
            message = llag.getTW();
        }

        if (TextUtils.isEmpty(message)) {
            if (updateex) {
                message = appVersion.getLtintro();
            } else {
                message = appVersion.getIntro();
            }
        }
        messageContent.setText(message);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                installApk(file);
                alertDialog2.dismiss();
            }
        });
        int finalType = type;
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 2 leaves no way past the prompt except installing, because cancelling exits
                // the app.
                if (finalType == 2) {
                    AppManager.getAppManager().AppExit(getMainActivity(MainActivity.this));
                }
                alertDialog2.dismiss();
            }
        });
        bottomItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PublicWebActivity.start(MainActivity.this, getAppVersion(MainActivity.this).getIntroUrl(), false);
            }
        });
        alertDialog2.setView(view);
    }

    public final void showSystemNotice(int index) {
        // Out-of-range or empty lists end the chain quietly.
        if (noticeItems != null && !noticeItems.isEmpty() && index < noticeItems.size()) {
            SystemNoticeItemV2Dto data = noticeItems.get(index);
            long currentTime = System.currentTimeMillis();
            long endTime = data.getEndtime() == null ? 0 : data.getEndtime(); // 毫秒
            if (endTime == 0 || endTime < currentTime) {
                String poster = data.getPoster();
                if (TextUtils.isEmpty(poster)) {
                    DialogHelper.showTitleDialog(hostActivity, data.getTitle(), data.getSummary(), getString(R.string.check_detail), getString(R.string.i_know_that), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Type 0 renders the notice body in-app, type 1 opens its link in the
                            // in-app browser, and any other type hands the link to an external app
                            // via ACTION_VIEW.
                            if (data.getType() == 0) {
                                GGWebActivity.start(MainActivity.this, data.getBody(), data.getTitle());
                            } else if (data.getType() == 1) {
                                PublicWebActivity.start(MainActivity.this, data.getLinks(), false);
                            } else {
                                Intent intent2 = new Intent(Intent.ACTION_VIEW);
                                Uri link = Uri.parse(data.getLinks()); // 需要跳转的链接地址
                                intent2.setData(link);
                                startActivity(intent2);
                            }
                            callShowSystemNotice(MainActivity.this, index + 1);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callShowSystemNotice(MainActivity.this, index + 1);
                        }
                    }, false);
                } else {
                    // A poster notice shows the poster layout and does not advance to the next
                    // index.
                    layoutPoster.setVisibility(View.VISIBLE);
                    GlideHelper.showImg(hostActivity, poster, posterImage);
                }
            }
        }
    }


    @ViewInject(R.id.layout_poster)
    public ScrollView layoutPoster;
    public ImageView posterImage;

    @ViewInject(R.id.img_drag_back)
    public ImageView dragBackIcon;

    public final void initMobPush2() {
        try {
            // 提交用户隐私授权结果
            MobSDK.submitPolicyGrantResult(true);
            MobPush.getRegistrationId(new MobPushCallback<String>() {
                @Override
                public void onCallback(String s) {
                    Log.i(getLogTag(MainActivity.this), "RegistrationId: " + s);
                }
            });
            MobPush.setClickNotificationToLaunchMainActivity(false);
            // Without a logged-in user the device UUID is the push alias.
            String alias = TextUtils.isEmpty(PersonPre.getUserID()) ? DeviceUuidFactory.getInstance(this).getDeviceUuid() : PersonPre.getUserID();
            MobPush.setAlias(alias);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("test", "mob奔溃：" + e.toString());
        }
        initMobPush();
    }

    public final void showDownloadNotification(int progress) {
        //创建一个通知对象
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "4";
            // Creating a channel with an existing id does not duplicate it, so calling this on
            // every progress update is harmless; low importance keeps updates silent.
            NotificationChannel channel = new NotificationChannel(channelId, getString(R.string.wd_app_name), NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
            builder.setChannelId(channelId);
        }
        builder.setContentTitle(getString(R.string.wd_app_name));
        builder.setSmallIcon(R.drawable.wd_rect_radius_logo);  //设置小图标
        builder.setContentText(progress + "/100");       //设置内容
        // progress is on a 0..100 scale, matching the "n/100" text.
        builder.setProgress(100, progress, false);
        // The fixed id 4 makes each update replace the same notification instead of stacking new
        // ones.
        notificationManager.notify(4, builder.build());
    }

    public NotificationManager notificationManager;

    public ProgressDialog downloadDialog;

    public void checkDownloadStatus() {
        showDownloadProgress();
        // The progress UI is shown either way, but a second download is not started while one is
        // running.
        if (ZBCache.isIsInDown()) return;
        downloadUpdateApk(downloadUrl, apkVersionName);
    }

    public String downloadUrl;

    public ExchangeFragment exchangeFragment;

    public VoiceSetDialogAdapter voiceSetAdapter;

    @ViewInject(R.id.home_icon)
    public ImageView homeIcon;

    public AlertDialog exitDialog;
}
