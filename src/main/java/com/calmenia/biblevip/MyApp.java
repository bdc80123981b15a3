/*
 * Application class that keeps process-wide state in static fields and sets up the app's libraries
 * at startup. attachBaseContext installs MultiDex and publishes the instance as appContext.
 * onCreate then initializes preferences, the StarrySky player, native 7z loading, language,
 * caches, xUtils, speech, the skin manager with a dark-mode sync, pinyin in the main process, the
 * DataMessenger and FlutterBoost. A lifecycle callback counts started activities to show or hide
 * floating windows and uploads reading statistics when the count returns to zero. Static getters
 * expose the context, thread pool, messenger, a lazily built video proxy cache and the storage
 * directory.
 */
package com.calmenia.biblevip;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import androidx.multidex.MultiDex;

import com.danikula.videocache.HttpProxyCacheServer;
import com.getkeepsafe.relinker.ReLinker;
import com.hzy.lib7z.Z7Extractor;
import com.idlefish.flutterboost.FlutterBoost;
import com.idlefish.flutterboost.FlutterBoostDelegate;
import com.idlefish.flutterboost.FlutterBoostRouteOptions;
import com.idlefish.flutterboost.containers.FlutterBoostActivity;
import com.mob.MobSDK;
import com.yhao.floatwindow.FloatWindow;
import com.calmenia.biblevip.utils.AiSpeakUtil;
import com.calmenia.biblevip.utils.DataMessenger;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.utils.SharedPreferencesUtils;
import com.calmenia.biblevip.utils.StarrSkyInstallTools;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.ZBCache;
import com.calmenia.biblevip.utils.pinyin.PinYin;
import com.calmenia.biblevip.video.activity.VideoDetailActivity;
import com.calmenia.biblevip.video.model.MediaRecordModel;
import com.calmenia.httplib.base.BaseApi;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.utils.Logger;
import com.calmenia.httplib.utils.UrlCache;
import com.calmenia.httplib.utils.UserHttpHelper;
import com.zhy.changeskin.SkinManager;

import io.flutter.embedding.android.FlutterActivityLaunchConfigs;
import io.flutter.embedding.engine.FlutterEngine;

import java.io.File;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.xutils.common.util.LogUtil;
import org.xutils.x;

public class MyApp extends Application implements Thread.UncaughtExceptionHandler {

    /**
     * Set once, in attachBaseContext or else in onCreate. getApp, getContext and getAppInstance
     * all return this same instance.
     */
    public static volatile Application appContext;
    /**
     * Fixed pool of 10 threads, created when the class loads and shared through getThreadPool.
     */
    public static volatile ExecutorService threadPool = Executors.newFixedThreadPool(10);
    /**
     * Set true in onCreate after the 7z setup, whether or not that setup threw.
     */
    public static boolean appReady;
    /**
     * Created in onCreate and null before it. Screens pass objects to one another through it under
     * string keys, such as "BibleAnnotationDto".
     */
    public static DataMessenger dataMessenger;
    public static volatile MediaRecordModel mediaRecordModel;
    public static volatile boolean mediaRecordActive;
    public static VideoDetailActivity currentVideoActivity;
    public static volatile File storageDir;
    /**
     * Created on the first getProxyCacheServer call and reused after that.
     */
    public HttpProxyCacheServer proxyCacheServer;
    /**
     * Number of activities started minus those stopped; changed only by the lifecycle callbacks
     * below.
     */
    public int activityCount;

    //以下为通知栏常量，使用StarrySky播放管理
    public final String actionPlayOrPause = "ACTION_PLAY_OR_PAUSE";
    /**
     * StarrySkyConfigurer passes these same action strings as literals to getActionPendingIntent,
     * so both places must keep the same values.
     */
    public final String actionNext = "ACTION_NEXT";
    public final String actionPre = "ACTION_PRE";
    public final String actionClose = "ACTION_CLOSE";
    public final String actionInto = "ACTION_INTO";

    public static void setCurrentVideoActivity(VideoDetailActivity a) {
        currentVideoActivity = a;
    }

    public static Application getApp() {
        return appContext;
    }

    public static PendingIntent getActionPendingIntent(MyApp app, Context context, String action) {
        // createActionPendingIntent is an instance method, so this static form takes the MyApp to
        // call it on.
        return app.createActionPendingIntent(context, action);
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before onCreate or any class from a secondary dex is
        // touched.
        MultiDex.install(this);
        // Publishing appContext this early lets static helpers such as loadNativeLibrary work
        // before onCreate.
        if (appContext == null) {
            synchronized (this) {
                appContext = this;
            }
        }
    }

    public final PendingIntent createActionPendingIntent(Context context, String action) {
        // Each action gets its own PendingIntent even though the request code is 0 for all of
        // them, because intents that differ in action are not treated as equal.
        Intent intent = new Intent(action);
        intent.setClass(context, NotificationReceiver.class);
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.d("StarrySky", "MyApp onCreate");
        LogUtil.e("开始了");
        // Skipped when attachBaseContext has already set appContext.
        if (appContext == null) {
            synchronized (this) {
                appContext = this;
            }
        }
        SharedPreferencesUtils.initInstance(this);
        StarrSkyInstallTools.getInstallTools().initStarrSky(getAppInstance());

        //7z解压工具的初始化
        try {
            // The 7z extractor loads its native libraries through loadNativeLibrary, which relies
            // on appContext being set above. A failure is caught so startup carries on without the
            // extractor.
            Z7Extractor.init(libName -> {
                loadNativeLibrary(libName);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        appReady = true;
        LanguageUtil.changeAppLanguage(this, PersonPre.getSystemLanguage());
        MultiDex.install(this);
        ZBCache.setContext(this);
        UrlCache.setContext(this);

        UrlCache.isWeidu = true;
        x.Ext.init(this);
        x.Ext.setDebug(false);
        AiSpeakUtil.init(this);
        // The MobSDK privacy consent is submitted only when the app has been opened before.
        if (PersonPre.getNotFirstOpen())
            MobSDK.submitPolicyGrantResult(true);

        //换肤框架初始化,仅仅是皮肤框架，皮肤设置类仍然是自行声明的
        String dstColor = "";
        // The sync runs only when dark reading is enabled and the API level is 28 or higher. If
        // the system mode differs from the stored one, the system value is saved and the skin is
        // chosen from it. For example, system dark true and stored false saves true and picks
        // "dark". When the two match, dstColor keeps its initial value.
        if (PersonPre.getMainReadNeedDark() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            boolean isSystemDark = UIUtils.isDarkMode(this);
            boolean oSystemDark = PersonPre.getDark();
            if (isSystemDark != oSystemDark) {  //如果不一样，先保存系统的设置
                PersonPre.saveDark(isSystemDark);
                if (PersonPre.getDark()) {
                    dstColor = "dark";
                } else {
                    dstColor = PersonPre.getStyleColor();
                }
            }
        }
        SkinManager.getInstance().init(this, dstColor);
        registerActivityCallbacks();
        // onCreate runs in every process of the app, so pinyin data is loaded only in the main
        // one.
        if (UIUtils.isMainProcess(this)) {
            PinYin.init(this);
            PinYin.validate();
        }

        dataMessenger = new DataMessenger();
        BaseApi.appId = 1;

        //flutter 初始化
        try {
            FlutterBoost.instance().setup(this, new FlutterBoostDelegate() {
                @Override
                public void pushFlutterRoute(FlutterBoostRouteOptions options) {
                    try {
                        // Opens Flutter pages in FlutterBoostActivity on a cached engine with a
                        // transparent background. The engine is kept alive when the activity is
                        // destroyed. The page name, arguments and unique id come from the route
                        // options, and the launch goes through FlutterBoost's current activity.
                        Intent intent = new FlutterBoostActivity.CachedEngineIntentBuilder(FlutterBoostActivity.class)
                                .backgroundMode(FlutterActivityLaunchConfigs.BackgroundMode.transparent)
                                .destroyEngineWithActivity(false)
                                .url(options.pageName())
                                .urlParams(options.arguments())
                                .uniqueId(options.uniqueId())
                                .build(FlutterBoost.instance().currentActivity());

                        FlutterBoost.instance().currentActivity().startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }


                @Override
                public void pushNativeRoute(FlutterBoostRouteOptions options) {

                }


                @Override
                public boolean popRoute(FlutterBoostRouteOptions options) {

                    return FlutterBoostDelegate.super.popRoute(options);
                }
            }, engine -> onFlutterEngineCreated(engine));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadNativeLibrary(String libName) {
        // Loads through ReLinker with the application context, so appContext must be set first.
        ReLinker.loadLibrary(appContext, libName);
    }

    public final void registerActivityCallbacks() {
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Once the count reaches 1 after this increment, the app has just come to the
                // foreground. The default floating window is then shown, but only if a
                // recommendation is cached.
                MyApp.increaseActivityCount(MyApp.this);
                // 在activity启动时显示悬浮窗，如果已经显示则忽略
                if (MyApp.getActivityCount(MyApp.this) == 1) {
                    if (ZBCache.getRecommendDto() != null) {
                        FloatWindow.get().show();
                    }
                }
                // Unlike the default window, the voice window is re-shown on every activity start
                // whenever it exists and is hidden.
                if (FloatWindow.get("voice_tag") != null) {
                    if (!FloatWindow.get("voice_tag").isShowing()) {
                        FloatWindow.get("voice_tag").show();
                    }
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                // A count of 0 after this decrement means no activity is visible. The windows are
                // hidden, and a logged-in user's session reading time and count are uploaded.
                MyApp.decreaseActivityCount(MyApp.this);
                // 在activity停止时隐藏悬浮窗
                if (MyApp.getActivityCount(MyApp.this) == 0) {
                    if (ZBCache.getRecommendDto() != null) {
                        FloatWindow.get().hide();
                    }
                    if (FloatWindow.get("voice_tag") != null) {
                        FloatWindow.get("voice_tag").hide();
                    }

                    //保存阅读历史，阅读计时
                    if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                        UserHttpHelper.getInstace(activity).addReadCount(PersonPre.getUserID(), PersonPre.getUserToken(), PersonalPre.getReadTime(),
                                PersonalPre.getPersonRead().size(), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, activity) {
                                    @Override
                                    public void onStarted() {
                                        setShowProgress(false);
                                        super.onStarted();
                                    }

                                    @Override
                                    public void onError(Throwable ex, boolean isOnCallback) {

                                    }

                                    @Override
                                    public void onResultSuccess(Object objType, CommonResponse data) {
                                        // On success the session values are added to the totals
                                        // and reset. For example, a read time of 120 and a total
                                        // of 1000 become a total of 1120 and a read time of 0, and
                                        // a set of 3 reads adds 3 to the count and is emptied. On
                                        // error or failure the session values are kept and sent on
                                        // the next background.
                                        PersonalPre.saveReadAllTime(PersonalPre.getReadTime() + PersonalPre.getReadAllTime());
                                        PersonalPre.saveReadCount(PersonalPre.getReadCount() + PersonalPre.getPersonRead().size());
                                        PersonalPre.savePersonRead(new HashSet<>());
                                        PersonalPre.saveReadTime(0L);
                                    }

                                    @Override
                                    public void onResultFail(Object objType, CommonResponse data) {

                                    }
                                });
                    }
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    public static synchronized Context getContext() {
        return appContext;
    }

    public static DataMessenger getDataMessenger() {
        return dataMessenger;
    }

    public static synchronized ExecutorService getThreadPool() {
        return threadPool;
    }

    public static synchronized Application getAppInstance() {
        return appContext;
    }

    public static MediaRecordModel getMediaRecordModel() {
        return mediaRecordModel;
    }

    public static HttpProxyCacheServer getProxyCacheServer() {
        MyApp myApp = (MyApp) getAppInstance();
        HttpProxyCacheServer proxy = myApp.proxyCacheServer;
        // Builds the server on the first call and returns the same instance afterwards.
        return proxy == null ? (myApp.proxyCacheServer = myApp.createProxyCacheServer()) : proxy;
    }

    public static File getStorageDir() {
        // The result is cached after the first call. The external files directory is used when
        // storage is mounted or not removable, otherwise the internal files directory, and the
        // data directory is the fallback when either returns null.
        if (storageDir == null) {
            String storageState = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(storageState)
                    || !Environment.isExternalStorageRemovable()) {
                // 首选路径：安装目录下 Files 目录的同级目录，安装后可见，卸载时会被删除。
                storageDir = appContext.getExternalFilesDir(null);
            } else {
                // 被拔出 SD 卡则使用存放在安装目录下，即安装可见，卸载时会被删除。
                storageDir = appContext.getFilesDir();
            }

            if (storageDir == null) {
                storageDir = Environment.getDataDirectory();
            }
        }
        return storageDir;
    }

    public static String getStoragePath() {
        return getStorageDir().getPath();
    }

    public static VideoDetailActivity getCurrentVideoActivity() {
        return currentVideoActivity;
    }

    public static boolean isAppReady() {
        return appReady;
    }

    public static boolean isMediaRecordActive() {
        return mediaRecordActive;
    }

    public static void setAppReady(boolean ready) {
        appReady = ready;
    }

    public static void setMediaRecordActive(boolean active) {
        mediaRecordActive = active;
    }

    public static void setMediaRecordModel(MediaRecordModel model) {
        mediaRecordModel = model;
    }

    public final HttpProxyCacheServer createProxyCacheServer() {
        // 100 << 20 is 104,857,600 bytes, a 100 MiB cache limit.
        return new HttpProxyCacheServer.Builder(this).maxCacheSize(100 << 20).build();
    }

    public static int getActivityCount(MyApp app) {
        return app.activityCount;
    }

    public static int increaseActivityCount(MyApp app) {
        // Post-increment returns the count from before the change; the callbacks ignore it and
        // read getActivityCount instead.
        return app.activityCount++;
    }

    public static int decreaseActivityCount(MyApp app) {
        // Likewise returns the count from before the decrement.
        return app.activityCount--;
    }

    public static void onFlutterEngineCreated(FlutterEngine engine) {
    }

    //实现接口 当线程中会存在未捕获的异常，有可能导致程序退出，会执行实现类的这个方法，可以在这里进行一些自定义的操作
    @Override
    public void uncaughtException(Thread t, Throwable e) {
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // NEW_TASK is needed because the launch comes from the application context, not an
        // activity. The launcher activity is restarted before this process is killed.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
