/*
 * Runs the first-start screen that picks which Bible versions to fetch, downloads them, and
 * records them before opening MainActivity. onCreate first checks the saved list of downloaded
 * versions. If it holds exactly one entry, the bundled bible_cuv_simple database is installed from
 * assets and the screen leaves. Otherwise getBibleV2Date fetches the full version list into dtos,
 * and initData then builds downloadList and downList from saved records or from files on disk. The
 * download button calls doDown, which asks the server about each version on the app thread pool;
 * approved versions go to downLoadUrl to be fetched as .7z archives and unpacked. Progress flows
 * through percentMap into showPercent, which saves the lists at 100%. initData must run before
 * doDown because it creates downloadList and percentMap.
 */
package com.calmenia.biblevip.start;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.luozm.captcha.Utils;
import com.calmenia.biblevip.MainActivity;
import com.calmenia.biblevip.MyApp;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.base.adapter.CommonRecyclerAdapter;
import com.calmenia.biblevip.base.adapter.ViewHolder;
import com.calmenia.biblevip.bibletools.BibleTTfTools;
import com.calmenia.biblevip.http.HttpCallBackBean;
import com.calmenia.biblevip.http.HttpConnect;
import com.calmenia.biblevip.http.UserRequestHelper;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.DeviceUuidFactory;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.FileUtil;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.Z7ExtractFile;
import com.calmenia.biblevip.utils.ZBCache;
import com.calmenia.biblevip.view.RecycleViewDivider;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.BibleBookV2Dto;
import com.calmenia.httplib.dto.BibleItemDto;
import com.calmenia.httplib.dto.BibleV2ItemDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class Update4Activity extends BaseBibleActivity {

    public RecyclerView version_list; //版本列表
    public ProgressBar down_progress; //下载进度条
    public TextView load_percent; //百分比
    public TextView down_all; //下载
    public FrameLayout down_container; //下载布局
    /**
     * Set true only by showPercent when the average reaches 100; the two-minute timer started by
     * the download button reads it.
     */
    public boolean isStart; //是否开始下载
    /**
     * Divisor for the average in showPercent. doDown sets it to the size of downloadList, and it
     * drops by one for each version the server refuses.
     */
    public int downNum; //总下载数量
    /**
     * Filled from the server reply in getBibleV2Date and read by doDown and downLoadUrl; doDown
     * treats null or empty as a network failure.
     */
    public volatile List<BibleV2ItemDto> dtos; //圣经列表V2
    /**
     * Built in initData; these are the versions shown in the list and fetched by doDown, and
     * bible_cuv_simple is kept out of it.
     */
    private List<BibleV2ItemDto> downloadList; //推荐下载的列表
    /**
     * Maps a version id to its latest download percent, 0 to 100; created in initData.
     */
    private Map<String, Integer> percentMap;//每本书下载的百分比map

    /**
     * Versions that get saved as downloaded. bible_cuv_simple is added during filtering because it
     * comes from assets, and the others are added when their file download begins.
     */
    public volatile List<BibleV2ItemDto> downList;//下载数据列表

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_4);
        downList = new ArrayList<>();
        version_list = findViewById(R.id.version_list);
        down_progress = findViewById(R.id.down_progress);
        load_percent = findViewById(R.id.load_percent);
        down_container = findViewById(R.id.down_container);
        // Skipping wipes both download folders, marks the first start as done, and opens the main
        // screen without downloading anything.
        findViewById(R.id.skip_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tools.doDeletePath(new File(DownloadUtils.downBook));
                Tools.doDeletePath(new File(AppConstants.downLoadMain));
                PersonPre.saveFirstStatue(true);
                startActivityClass(MainActivity.class);
                finish();
            }
        });
        down_all = findViewById(R.id.down_all);
        down_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                down_container.setVisibility(View.VISIBLE);
                down_all.setVisibility(View.GONE);
                down_progress.setMax(100);
                // The new progress drawable takes the bounds of the current one so the bar keeps
                // its size after the swap.
                Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.start_down_progress);
                Rect rect = down_progress.getProgressDrawable().getBounds();
                drawable.setBounds(rect);
                down_progress.setProgressDrawable(drawable);
                // Both folders are cleared before the downloads start, so files from an earlier
                // attempt do not stay beside the new ones.
                Tools.doDeletePath(new File(DownloadUtils.downBook));
                Tools.doDeletePath(new File(AppConstants.downLoadMain));
                doDown();
                load_percent.setText(String.format("%s%%", 0));
                // After 120000 ms (two minutes), if isStart is still false, the screen marks the
                // first start as done and opens the main screen anyway, without saving the
                // download lists.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (!isStart) {
                            PersonPre.saveFirstStatue(true);
                            startActivityClass(MainActivity.class);
                            finish();
                        }
                    }
                }, 120000);
            }
        });
        // The saved JSON of downloaded versions; when it is absent or empty, bibleList stays an
        // empty list.
        String bibleItemDto = PersonPre.getAlreadyDown();
        List<BibleItemDto> bibleList = new ArrayList<>();
        if (!TextUtils.isEmpty(bibleItemDto)) {
            bibleList = Tools.getJson2ArrayList(bibleItemDto, new TypeToken<List<BibleItemDto>>() {
            }.getType());
        }
        // With exactly one saved version, the bundled database replaces any old copy and its
        // journal, and the lists are saved with only the entry read from biblejson.txt. The screen
        // then leaves without any network call. If a step throws IOException, control falls
        // through to fetching the version list.
        if (bibleList.size() == 1) {
            try {
                Tools.doDeletePath(new File(DownloadUtils.downBook));
                Tools.doDeletePath(new File(AppConstants.downLoadMain));
                DownloadUtils.deleteFile(DownloadUtils.downBook + "/bible_cuv_simple.db");
                DownloadUtils.deleteFile(DownloadUtils.downBook + "/bible_cuv_simple.db-journal");
                FileUtil.copyFromAssets(ZBCache.getContext().getAssets(), "bible_cuv_simple.db", DownloadUtils.downBook + "/bible_cuv_simple.db", true);
                BibleV2ItemDto bibleV2ItemDto4 = Tools.jsonToBean(Tools.readAssets(this, "biblejson.txt"), BibleV2ItemDto.class);
                downList.add(bibleV2ItemDto4);
                PersonPre.saveAlreadyDown(gson.toJson(downList));
                PersonPre.saveTransList(gson.toJson(downList));
                PersonPre.saveAllBibleV2List(gson.toJson(downList));
                PersonPre.saveFirstStatue(true);
                startActivityClass(MainActivity.class);
                finish();
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        getBibleV2Date();
    }


    /**
     * 获取ALL圣经列表V2
     */
    private void getBibleV2Date() {
        // The reply's item list and version are saved to preferences before initData runs, because
        // initData reads the list back from preferences rather than from dtos.
        new HttpConnect(this, true).enqueue(new UserRequestHelper().buildFindBibleRequest(-1), new HttpCallBackBean<BibleBookV2Dto>(BibleBookV2Dto.class) {
            @Override
            public void onDataReceived(String method, BibleBookV2Dto dto) {
                dtos = dto.getItem();
                PersonPre.saveAllBibleV2List(gson.toJson(dtos));
                PersonPre.saveAllBibleV2Version(dto.getVersion());
                initData();
            }
        });
    }


    private void initData() {
        percentMap = new HashMap<>();
        List<BibleV2ItemDto> dtoList = Tools.getJson2ArrayList(PersonPre.getAllBibleV2ListJson(), new TypeToken<List<BibleV2ItemDto>>() {
        }.getType());
        downloadList = new ArrayList<>();
        String bibleItemDto = PersonPre.getAlreadyDown();
        List<BibleItemDto> bibleList = new ArrayList<>();
        if (!TextUtils.isEmpty(bibleItemDto)) {
            bibleList = Tools.getJson2ArrayList(bibleItemDto, new TypeToken<List<BibleItemDto>>() {
            }.getType());
        }
        //过滤已经下载了的对照
        if(bibleList.isEmpty()){
            for (BibleV2ItemDto bibleV2ItemDto : dtoList) {
                File file = new File(DownloadUtils.downBook + "/" + bibleV2ItemDto.getId() + ".db");
                File fbrr = new File(AppConstants.downLoadMain + "/" + bibleV2ItemDto.getId() + ".rar");
                if (file.exists() || fbrr.exists()) {
                    // bible_cuv_simple goes straight into downList because it is restored from
                    // assets rather than downloaded.
                    if ("bible_cuv_simple".equals(bibleV2ItemDto.getId())) {
                        downList.add(bibleV2ItemDto);
                        continue;
                    }
                    downloadList.add(bibleV2ItemDto);
                }
            }
        }else{
            for (BibleV2ItemDto bibleV2ItemDto : dtoList) {
                // Every saved entry is compared, so a version whose id appears in two saved
                // entries is added twice.
                for (BibleItemDto savedBible : bibleList) {
                    if (bibleV2ItemDto.getId().equals(savedBible.getId())) {
                        if ("bible_cuv_simple".equals(bibleV2ItemDto.getId())) {
                            downList.add(bibleV2ItemDto);
                            continue;
                        }
                        downloadList.add(bibleV2ItemDto);
                    }
                }
            }
        }

        if (downloadList != null && downloadList.size() == 1 && downloadList.get(0).getId().equals("bible_cuv_simple")) {
            try {
                //删除文件路径的历史文件
                DownloadUtils.deleteFile(DownloadUtils.downBook+"/bible_cuv_simple.db");
                DownloadUtils.deleteFile(DownloadUtils.downBook+"/bible_cuv_simple.db-journal");
                FileUtil.copyFromAssets(ZBCache.getContext().getAssets(), "bible_cuv_simple.db", DownloadUtils.downBook + "/bible_cuv_simple.db", true);
                PersonPre.saveAlreadyDown(gson.toJson(downList));
                PersonPre.saveTransList(gson.toJson(downList));
                PersonPre.saveAllBibleV2List(gson.toJson(downList));
                PersonPre.saveFirstStatue(true);
                startActivityClass(MainActivity.class);
                finish();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // With nothing to offer, StartBibleDownActivity is opened and this activity stays open.
        if (downloadList.isEmpty()) { //没有可下载的版本
            startActivityClass(StartBibleDownActivity.class);
        } else {
            // The bundled database is installed now, and the lists saved at this point hold only
            // the bible_cuv_simple entries added during filtering.
            try {
                //删除文件路径的历史文件
                DownloadUtils.deleteFile(DownloadUtils.downBook+"/bible_cuv_simple.db");
                DownloadUtils.deleteFile(DownloadUtils.downBook+"/bible_cuv_simple.db-journal");
                FileUtil.copyFromAssets(ZBCache.getContext().getAssets(), "bible_cuv_simple.db", DownloadUtils.downBook + "/bible_cuv_simple.db", true);
                PersonPre.saveAlreadyDown(gson.toJson(downList));
                PersonPre.saveTransList(gson.toJson(downList));
            } catch (IOException e) {
                e.printStackTrace();
            }
            CommonRecyclerAdapter<BibleV2ItemDto> adapter = new CommonRecyclerAdapter<BibleV2ItemDto>(this, downloadList, R.layout.item_start_bible_suggest) {
                @Override
                public void convert(ViewHolder holder, BibleV2ItemDto bibleDto, int pos) {
                    TextView bo = (TextView) holder.getView(R.id.bible_name);
                    View itemStart = holder.getView(R.id.item_start);
                    itemStart.setVisibility(View.VISIBLE);
                    // Each row shows only the version's abbreviation.
                    bo.setText(bibleDto.getAbbr());
                    bo.setSelected(true);
                }
            };
            version_list.setAdapter(adapter);
            version_list.setLayoutManager(new LinearLayoutManager(this));
            // A transparent 10dp divider works only as spacing between rows.
            version_list.addItemDecoration(new RecycleViewDivider(this, LinearLayoutManager.VERTICAL, Utils.dp2px(this, 10), ContextCompat.getColor(this, R.color.transparent)));
        }

    }

    /**
     * 下载所有的圣经
     */
    private void doDown() {
        // dtos is still null if the version list request never answered, so the screen shows a
        // network error and closes.
        if (dtos == null || dtos.isEmpty()) {
            showTipsId(R.string.network_error);
            finish();
            return;
        }
        // Example: three versions where the server later refuses one, so downNum goes from 3 to 2.
        downNum = downloadList.size();
        for (BibleV2ItemDto bto : downloadList) {//开启线程池
            // Each version's request runs on the app thread pool. The user id falls back to the
            // device UUID when none is saved. The device type is "a200" on a pad and "a100"
            // otherwise, and the app version is sent with "/b" appended. A response with data 1
            // starts the file download.
            MyApp.getThreadPool().execute(() -> UserHttpHelper.getInstace(Update4Activity.this).getBibleDown(1, bto.getId(), TextUtils.isEmpty(PersonPre.getUserID()) ? DeviceUuidFactory.getInstance(Update4Activity.this).getDeviceUuid().toString() : PersonPre.getUserID(), LanguageUtil.getNowIso(PersonPre.getSystemLanguage()), JudgeUtils.isPad(Update4Activity.this) ? "a200" : "a100", getPackageInfo().versionName + "/b", new BaseHttpCallBack<CommonResponse>(CommonResponse.class, Update4Activity.this) {
                @Override
                public void onResultSuccess(Object apiName, CommonResponse t) {
                    if (t.getData() == 1) {
                        downLoadUrl(bto);
                    } else {
                        showTipsText(getString(R.string.request_wrong));
                        downNum--;
                    }
                }
            }));
        }
    }

    private void downLoadUrl(BibleV2ItemDto bibleDto) {
        String downLoadUrl = "";
        BibleV2ItemDto bibleV2ItemDto = null;
        // The download URL is looked up in dtos by id, and the last match wins. With no match the
        // URL stays empty and bibleV2ItemDto stays null, which skips the font download.
        for (BibleV2ItemDto item : dtos) {
            if (item.getId().equals(bibleDto.getId())) {
                downLoadUrl = item.getDownUrl();
                bibleV2ItemDto = item;
            }
        }
        // A typeface is fetched only for versions that name a ttf.
        if (bibleV2ItemDto != null && !TextUtils.isEmpty(bibleV2ItemDto.getTtf())) {//下载字体文件
            BibleTTfTools.downloadBibleTypeface(bibleV2ItemDto);
        }
        // The book is recorded before its file arrives, so the saved lists include every book
        // whose download was started, unless its archive then fails to unpack.
        downList.add(bibleDto);
        RequestParams params = new RequestParams(downLoadUrl);
        params.setHeader("Referer", "http://app.example");
        // The archive is saved as <id>.7z in downLoadMain and then extracted into downBook.
        params.setSaveFilePath(AppConstants.downLoadMain + "/" + bibleDto.getId() + ".7z");
        x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(File file) {
                try {
                    Z7ExtractFile.extractFile(mContext, file.getPath(), DownloadUtils.downBook, new Z7ExtractFile.ExtractFileListener() {
                        @Override
                        public void onSucceed() {
                            // After a successful extraction the archive is deleted, leaving only
                            // the unpacked files.
                            DownloadUtils.deleteFile(file.getPath());//解压完直接删除压缩包
                        }

                        @Override
                        public void onError() {
                            // A book that did not unpack is taken out of the lists saved as
                            // downloaded.
                            downList.remove(bibleDto);
                            showTipsId(R.string.data_error);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onWaiting() {
                Log.e("com.biblevip.tag", "onWaiting: 1");
            }

            @Override
            public void onStarted() {
                Log.e("com.biblevip.tag", "onStarted: 1");
            }

            @Override
            public void onLoading(long total, long current, boolean b) {
                // 100L keeps the math in long, so large byte counts do not overflow. Example: 30
                // of 120 bytes gives 3000 / 120 = 25. An unknown or zero total reports 0.
                int percent = total > 0 ? (int) (current * 100L / total) : 0;
                percentMap.put(bibleDto.getId(), percent);
                showPercent();
            }
        });
    }


    /**
     * The displayed value is the sum of all stored percents divided by downNum, rounded down.
     * Example: two versions at 100 and 50 give 150 / 2 = 75. A version that has not reported yet
     * adds 0 but is still counted in downNum.
     */
    private void showPercent() {
        int num = 0;
        for (String id : percentMap.keySet()) {
            num += percentMap.get(id);
        }
        num = num / downNum;
        down_progress.setProgress(num);
        load_percent.setText(String.format("%s%%", num));
        // Reaching 100 sets isStart so the two-minute timer does nothing. After one second,
        // downList is saved as both the downloaded and the translation lists, the first start is
        // marked done, and the main screen opens.
        if (num == 100) {
            isStart = true;
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    PersonPre.saveAlreadyDown(gson.toJson(downList));
                    PersonPre.saveTransList(gson.toJson(downList));
                    PersonPre.saveFirstStatue(true);
                    startActivityClass(MainActivity.class);
                    finish();
                }
            }, 1000);
        }
    }
}
