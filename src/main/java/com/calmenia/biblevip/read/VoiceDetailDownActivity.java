/*
 * Shows one audio recording's catalog as a column of books beside that book's chapters, and lets
 * the user play a chapter or download or delete single chapters or a whole book's audio.
 * initWidget reads the recording from the intent, binds VoiceReadService, and fills catalogBooks
 * from a cached JSON file or from loadCatalog, after which bindCatalog feeds both adapters. Before
 * audio can play or download, prerequisite archives may be fetched through a chain: sendBibleDown
 * type 1 leads to downloadBibleText, type 3 leads to downloadVoiceBook, and each success resumes
 * whatever pendingAction recorded. bookIndex, downloadedChapters and downloadStates are shared by
 * the click handlers, the download callbacks and the chapter adapter, and must all describe the
 * same book for rows to render correctly.
 */
package com.calmenia.biblevip.read;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildClickListener;
import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.bibletools.BibleTTfTools;
import com.calmenia.biblevip.utils.AiSpeakUtil;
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
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.Z7ExtractFile;
import com.calmenia.biblevip.utils.ZBCache;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.BibleV2ItemDto;
import com.calmenia.httplib.dto.VoiceCatalogBookDto;
import com.calmenia.httplib.dto.VoiceCatalogChapterDto;
import com.calmenia.httplib.dto.VoiceListItemDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.VoiceCatalogResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 下载管理页面
 */
@ContentView(R.layout.activity_voice_detail_down)
@SuppressLint("NonConstantResourceId")
public class VoiceDetailDownActivity extends BaseBibleActivity {

    /**
     * Intent extra keys read back in initWidget: the VoiceListItemDto to show and the int opening
     * source that is stored in loadMode.
     */
    public static String EXTRA_VOICE = "extraVoice";
    public static String EXTRA_LOAD_IN = "extraLoadIn";

    @ViewInject(R.id.voice_img)
    private ImageView voiceImg;

    @ViewInject(R.id.voice_name)
    private TextView voiceName;

    @ViewInject(R.id.voice_bible)
    private TextView bibleName;

    @ViewInject(R.id.voice_copyright)
    private TextView copyrightText;

    @ViewInject(R.id.voice_language)
    private TextView languageText;

    @ViewInject(R.id.testament_name)
    private TextView testamentName;

    @ViewInject(R.id.book_list)
    private ListView bookList;

    @ViewInject(R.id.sort_text)
    private TextView sortText;

    @ViewInject(R.id.load_all)
    private TextView loadAllText;

    @ViewInject(R.id.chapter_list)
    private RecyclerView chapterList;

    @ViewInject(R.id.retract_img)
    private ImageView retractImg;

    /**
     * Books of the catalog in display order. bindCatalog hands this same list to the book adapter,
     * and the chapter adapter shows the chapter list of the entry at bookIndex.
     */
    private List<VoiceCatalogBookDto> catalogBooks;
    private LoadBookAdapter bookAdapter;
    private LoadChapterAdapter chapterAdapter;
    private VoiceListItemDto voice;
    private ProgressDialog progressDialog;
    /**
     * Zero-based position of the selected book. File paths, download URLs and results add 1, so
     * position 0 is sent as book 1.
     */
    private int bookIndex;
    /**
     * Holds chapter ids only for the book at bookIndex; refreshDownloadButton rebuilds it from the
     * files on disk whenever the book changes.
     */
    private List<Integer> downloadedChapters;//已经下载的章节
    /**
     * Keys are the zero-based book index, a percent sign and the chapter id, so book 0 chapter 3
     * is "0%3". The value is the in_list_now text while queued, or a progress text such as "25%"
     * while loading. An entry exists only while its download runs.
     */
    private Map<String, String> downloadStates;//记录正在下载的书籍和进度
    private Gson gson;
    private int loadMode = -1;//打开来源，2-返回选中的章节
    private boolean reversed = false;//章节是否倒序
    private BibleReadDao bibleReadDao;
    /**
     * Null until onServiceConnected runs, so fillData checks it before asking which chapter is
     * playing.
     */
    private VoiceReadService.MyBinder voiceBinder;
    private MyConnection connection;

    private int pendingAction = -1;//-1-播放章节 1-下载章节 2-下载整本书
    /**
     * Saved only when a chapter download must wait for a prerequisite archive, so the archive
     * callbacks can start that same chapter afterwards under pendingAction 1.
     */
    private int selectedChapterPos = -1;//记录用户点击的章节
    private int selectedChapterId = -1;

    /**
     * Opens this screen for a result under request code 1006. The from value becomes both loadMode
     * and the initial bookIndex; a value of 2 makes a chapter tap return its book and chapter to
     * the caller instead of starting playback.
     */
    public static void start(Activity activity, VoiceListItemDto voice, int from) {
        Intent intent = new Intent(activity, VoiceDetailDownActivity.class);
        intent.putExtra(EXTRA_VOICE, voice);
        intent.putExtra(EXTRA_LOAD_IN, from);
        activity.startActivityForResult(intent, 1006);
    }

    /**
     * bookDownTask holds the pending text archive request from downloadBibleText and
     * chapterDownTask the voice data archive request from downloadVoiceBook. Each is cleared on
     * success and cancelled from onBackPressed while the progress dialog is showing.
     */
    private Callback.Cancelable chapterDownTask, bookDownTask;

    /**
     * 初始化
     *
     * @param savedInstanceState
     */
    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        downloadedChapters = new ArrayList<>();
        voice = (VoiceListItemDto) getIntent().getSerializableExtra(EXTRA_VOICE);
        downloadStates = new HashMap<>();
        bibleReadDao = new BibleReadDao();
        gson = new Gson();
        // Without a recording nothing can be shown. Finishing here also leaves connection null, so
        // onDestroy does not unbind a service that was never bound.
        if (voice == null) {
            finish();
            return;
        }
        // Logs an analytics event carrying the recording's id and title.
        FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
        firebaseUtils.getBundle().putString("dataid", voice.getId());
        firebaseUtils.getBundle().putString("title", voice.getAname());
        firebaseUtils.doLogEvent("page_audio_details_down");

        connection = new MyConnection();
        Intent intent = new Intent(this, VoiceReadService.class);
        // Binding is asynchronous; syncWithService only runs once onServiceConnected delivers the
        // binder.
        bindService(intent, connection, BIND_AUTO_CREATE);

        // bookIndex takes the same value as loadMode, so it must be a valid book position when
        // bindCatalog calls catalogBooks.get(bookIndex).
        loadMode = getIntent().getIntExtra(EXTRA_LOAD_IN, 0);
        bookIndex = loadMode;
        catalogBooks = new ArrayList<>();
        bookAdapter = new LoadBookAdapter();
        chapterList.setLayoutManager(new LinearLayoutManager(this));
        chapterAdapter = new LoadChapterAdapter(chapterList);
        chapterList.setAdapter(chapterAdapter);
        bookList.setAdapter(bookAdapter);
        GlideHelper.showCornerImg(voice.getIcon(), 5, voiceImg, 0, 0);
        voiceName.setText(voice.getAname());
        bibleName.setText(voice.getTn());
        if (TextUtils.isEmpty(voice.getCopyright()))
            copyrightText.setVisibility(View.GONE);
        else
            copyrightText.setText(String.format("%s:%s", getString(R.string.introduce), voice.getSummary()));
        languageText.setText(String.format("%s-%s", LanguageUtil.getIsoName(voice.getIso()), voice.getLangs()));
        // The download-all button is only shown for recordings with hasPeo 1. fillData uses the
        // same flag to show per-chapter download controls and durations.
        if (voice.getHasPeo() == 1) {
            loadAllText.setVisibility(View.VISIBLE);
        } else {
            loadAllText.setVisibility(View.GONE);
        }
        // Chooses the catalog source. A stored version of -1 means none was saved, and a stored
        // version below the recording's catalogVersion means the cache is stale. In both cases, or
        // when the JSON file is missing, the catalog is fetched again; otherwise the cached file
        // is parsed.
        if (PersonPre.getVoiceCatalogVersion(voice.getId()) == -1) {
            loadCatalog();
        } else {
            if (PersonPre.getVoiceCatalogVersion(voice.getId()) < voice.getCatalogVersion()) {
                loadCatalog();
            } else {
                File infoFile = new File(DownloadUtils.cacheTextSave + "/" + voice.getId() + "_catalog.json");
                if (!infoFile.exists()) {
                    loadCatalog();
                } else {
                    String bookListStr = FileUtil.readTxtFile(infoFile);
                    try {
                        catalogBooks.addAll(Arrays.asList(gson.fromJson(bookListStr, VoiceCatalogBookDto[].class)));
                        // A parsed list with fewer than 66 entries is treated as incomplete and
                        // replaced by a fresh fetch. A parse exception takes the same path.
                        if (catalogBooks.size() < 66) {
                            catalogBooks.clear();
                            loadCatalog();
                        } else {
                            bindCatalog();
                        }
                    } catch (Exception e) {
                        loadCatalog();
                        e.printStackTrace();
                    }
                }
            }
        }
        // The header label follows the first visible row: positions 0 to 38 show the old_test
        // text, and 39 onwards show the new_test text.
        bookList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                int firstVisibleItemPosition = firstVisibleItem;
                if (firstVisibleItemPosition < 39) {
                    testamentName.setText(getString(R.string.old_test));
                } else {
                    testamentName.setText(getString(R.string.new_test));
                }
            }
        });
        // Picking a book sorts its chapters into the chapter list, repaints the book highlight and
        // rescans the disk for that book's downloaded chapters.
        bookList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                bookIndex = position;
                sortChapters();
                bookAdapter.notifyDataSetChanged();
                refreshDownloadButton();
            }
        });
        chapterAdapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
            @Override
            public void onItemChildClick(ViewGroup parent, View childView, int position) {
                // A position of -1 is ignored, since getItem below needs a valid index.
                if (position == -1) {
                    return;
                }
                switch (childView.getId()) {
                    // Tapping a row plays the chapter. If initDbNo returns false, the text data is
                    // fetched first. Recordings with hasPeo 1 also need the voice data file at the
                    // current version. Either path resumes through pendingAction -1.
                    case R.id.item_back: {
                        pendingAction = -1;
                        if (!bibleReadDao.initDbNo(voice.getTid())) {
                            sendBibleDown(chapterAdapter.getItem(position).getId(), 1);
                        } else if (voice.getHasPeo() == 1 && (PersonPre.getVoiceDataVersion(voice.getAid()) < voice.getVersion() || !FileUtil.fileExit(DownloadUtils.downVoiceFollow + "/" + voice.getAid() + ".db"))) {
                            sendBibleDown(chapterAdapter.getItem(position).getId(), 3);
                        } else if (voice.getHasPeo() == 0 && !AiSpeakUtil.aiCanUse()) {
                            DialogHelper.showEasyDialog(mContext, getString(R.string.tts_wrong_notice), (dialog, which) -> {
                                if (loadMode == 2) {
                                    Intent intent = new Intent();
                                    intent.putExtra("BIBLE_VIPBOOK_RESULT", bookIndex + 1);
                                    intent.putExtra("BIBLE_VIPCHAPTER_RESULT", chapterAdapter.getItem(position).getId());
                                    setResult(RESULT_OK, intent);
                                } else {
                                    VoiceReadActivity.startVoiceRead(mContext, voice, bookIndex + 1, chapterAdapter.getItem(position).getId());
                                }
                                finish();
                            });
                        } else {
                            // With loadMode 2 the one-based book and the chapter id go back to the
                            // caller as the result; otherwise the reader screen is started. Both
                            // paths close this page.
                            if (loadMode == 2) {
                                Intent intent = new Intent();
                                intent.putExtra("BIBLE_VIPBOOK_RESULT", bookIndex + 1);
                                intent.putExtra("BIBLE_VIPCHAPTER_RESULT", chapterAdapter.getItem(position).getId());
                                setResult(RESULT_OK, intent);
                            } else {
                                VoiceReadActivity.startVoiceRead(mContext, voice, bookIndex + 1, chapterAdapter.getItem(position).getId());
                            }
                            finish();
                        }
                    }
                    break;
                    case R.id.download_img: {
                        // The download icon toggles: an already downloaded chapter is offered for
                        // deletion, and any other chapter is downloaded.
                        if (downloadedChapters.contains(chapterAdapter.getItem(position).getId())) {
                            //删除当前章节的文件
                            DialogHelper.showEasyDialog(mContext, getString(R.string.confirm_to_delete_voice), (dialog, which) -> {
                                if (DownloadUtils.deleteFile(DownloadUtils.getMusicDownPath(bookIndex + 1, chapterAdapter.getItem(position).getId(), voice.getAid()))) {
                                    downloadedChapters.remove((Integer) chapterAdapter.getItem(position).getId());
                                    chapterAdapter.notifyItemChanged(position);
                                    // After one chapter is removed the book can no longer be
                                    // complete, so the bottom button goes back to its download-all
                                    // look.
                                    loadAllText.setText(getString(R.string.all_book_download));
                                    loadAllText.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
                                    loadAllText.setBackgroundResource(PersonPre.getDark() ? R.drawable.text_black_round_dark : R.drawable.text_black_round_light);
                                } else {
                                    showTipsId(R.string.delete_failed);
                                }
                                dialog.dismiss();
                            });
                        } else {
                            // Only the prerequisite paths save the row and chapter, because the
                            // archive callbacks read them back under pendingAction 1. When nothing
                            // is missing, the chapter downloads straight away.
                            pendingAction = 1;
                            if (!bibleReadDao.initDbNo(voice.getTid())) {
                                selectedChapterPos = position;
                                selectedChapterId = chapterAdapter.getItem(position).getId();
                                sendBibleDown(chapterAdapter.getItem(position).getId(), 1);
                            } else if (voice.getHasPeo() == 1 && (PersonPre.getVoiceDataVersion(voice.getAid()) < voice.getVersion() || !FileUtil.fileExit(DownloadUtils.downVoiceFollow + "/" + voice.getAid() + ".db"))) {
                                selectedChapterPos = position;
                                selectedChapterId = chapterAdapter.getItem(position).getId();
                                sendBibleDown(chapterAdapter.getItem(position).getId(), 3);
                            } else {
                                downloadChapter(bookIndex, chapterAdapter.getItem(position).getId(), position);
                            }
                        }
                    }
                    break;
                }
            }
        });
        // The dialog is created here, and the download methods show and update it, so they depend
        // on initWidget having run.
        initProgressDialog();
        // Brings the starting book into view.
        bookList.smoothScrollToPosition(bookIndex);
    }


    /**
     * Click handler that xUtils binds to the listed view ids.
     */
    @Event(value = {R.id.activity_back, R.id.voice_data, R.id.load_all,
            R.id.testament_change, R.id.sort_text, R.id.title_selection, R.id.delete_all}, type = View.OnClickListener.class)
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_back: {
                finish();
            }
            break;
            case R.id.testament_change: {
                // Toggles between the two groups. When the first visible row is past 38 the list
                // jumps to the top. Otherwise it selects row 39, and 100 ms later scrolls it by 20
                // pixels and sets the new_test label.
                if (bookList.getFirstVisiblePosition() > 38) {
                    bookList.setSelection(0);
                } else {
                    bookList.setSelection(39);
                    x.task().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            bookList.scrollListBy(20);
                            testamentName.setText(getString(R.string.new_test));
                        }
                    }, 100);

                }
            }
            break;
            case R.id.title_selection: {
                VoiceDetailDownSelectionActivity.start(mContext, voice);
            }
            break;
            // Deletes the folder named by the MD5 of the aid, which holds every book of this
            // recording, not just the selected one. It then empties the downloaded set and redraws
            // all rows.
            case R.id.delete_all: {
                DialogHelper.showEasyDialog(this, getString(R.string.are_you_sure_to_delete_all_audio), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String dir = DownloadUtils.musicDownDir + "/" + Md5Utils.stringToMD5(voice.getAid());
                        DownloadUtils.deleteDirectory(dir);
                        showTipsText(getString(R.string.delete_success));
                        downloadedChapters.clear();
                        chapterAdapter.notifyDataSetChanged();
                    }
                });
            }
            break;
            case R.id.voice_data: {
                VoiceDetailIntroActivity.start(this, voice);
            }
            break;
            // Flips the order flag and the arrow, then sortChapters rebuilds the list: ascending
            // first, reversed when the flag is set.
            case R.id.sort_text: {
                if (reversed) {
                    reversed = false;
                    sortText.setText(getString(R.string.sort_list));
                    retractImg.setRotation(0);
                } else {
                    reversed = true;
                    sortText.setText(getString(R.string.reverse_list));
                    retractImg.setRotation(180);
                }
                sortChapters();
            }
            break;
            case R.id.load_all: {
                // When every chapter of the current book is downloaded, the button acts as
                // delete-book; otherwise it downloads all after checking free space. Example: a
                // book whose 12 rows all have ids in downloadedChapters shows the delete dialog.
                if (downloadedChapters.size() == chapterAdapter.getData().size()) {
                    DialogHelper.showEasyDialog(this, getString(R.string.are_you_sure_to_delete_all_audio), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteBookDownloads();
                        }
                    });
                } else {
                    pendingAction = 2;
                    if (!DownloadUtils.hasEnoughSpace()) {
                        showTipsId(R.string.your_space_full);
                        return;
                    }
                    // Uses the same prerequisite chain as a chapter tap, passing chapter 1 along.
                    // Once the archives are in place, the callback's pendingAction 2 branch queues
                    // every chapter.
                    if (!bibleReadDao.initDbNo(voice.getTid())) {
                        sendBibleDown(1, 1);
                    } else if (voice.getHasPeo() == 1 && (PersonPre.getVoiceDataVersion(voice.getAid()) < voice.getVersion() || !FileUtil.fileExit(DownloadUtils.downVoiceFollow + "/" + voice.getAid() + ".db"))) {
                        sendBibleDown(1, 3);
                    } else {
                        // downloadChapter skips chapters already on disk or already queued, so
                        // running this loop again does not duplicate requests.
                        for (int i = 0; i < chapterAdapter.getData().size(); i++) {
                            downloadChapter(bookIndex, chapterAdapter.getItem(i).getId(), i);
                        }
                    }
                }
            }
            break;
        }
    }

    /**
     * Moves the screen to the book and chapter the service reports. It does so only when the
     * service is on this same recording and reports a book number of 1 or more. Book numbers are
     * one-based, so book 3 becomes bookIndex 2. The chapter is scrolled to position chapter - 1,
     * which matches when chapters run from 1 in ascending order.
     */
    private void syncWithService() {
        if (voiceBinder.getCurrentVoice() == null) {
            return;
        }
        if (!voiceBinder.getCurrentVoice().getId().equals(voice.getId())) {
            return;
        }
        if (voiceBinder.getCurrentBook() < 1) {
            return;
        }
        bookIndex = voiceBinder.getCurrentBook() - 1;
        bookList.setSelection(bookIndex);
        bookAdapter.notifyDataSetChanged();
        sortChapters();
        refreshDownloadButton();
        chapterList.scrollToPosition(voiceBinder.getCurrentChapter() - 1);
    }

    /**
     * Receives the service binder and keeps it in voiceBinder. Disconnection leaves the last
     * binder in place.
     */
    public class MyConnection implements ServiceConnection {
        private MyConnection() {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            voiceBinder = (VoiceReadService.MyBinder) service;
            syncWithService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }

    /**
     * Fetches the voice data archive for this recording with its version as a query parameter,
     * saves it as <aid>.7z and extracts it into downVoiceFollow. On success the version is stored
     * so the prerequisite check passes and the archive is removed. pendingAction then picks the
     * next step: -1 opens the reader on chapterId, 1 downloads the saved chapter, and anything
     * else downloads every chapter of the book.
     */
    private void downloadVoiceBook(int chapterId) {
        //发送网络请求下载文件，下载后执行解压操作
        String url = DownloadUtils.getVoiceUrl(voice.getAid()) + "?version=" + voice.getVersion();
        String savePath = AppConstants.downLoadMain + "/" + voice.getAid() + ".7z";
        progressDialog.setMessage(getString(R.string.initialization_word_file));
        progressDialog.show();
        RequestParams requestParams = new RequestParams(url);
        requestParams.setHeader("Referer", "http://app.example");
        requestParams.setSaveFilePath(savePath);
        chapterDownTask = x.http().get(requestParams, new Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Percent for the dialog, 0 while the total is unknown; for example, 500 of 2000
                // bytes gives 25.
                progressDialog.setProgress(total > 0 ? (int) (current * 100 / total) : 0);
            }

            @Override
            public void onSuccess(File result) {
                chapterDownTask = null;
                Z7ExtractFile.extractFile(mContext, result.getPath(), DownloadUtils.downVoiceFollow, new Z7ExtractFile.ExtractFileListener() {
                    @Override
                    public void onSucceed() {
                        PersonPre.saveVoiceDataVersion(voice.getAid(), voice.getVersion());
                        progressDialog.dismiss();
                        DownloadUtils.deleteFile(result.getPath());
                        if (pendingAction == -1) {
                            VoiceReadActivity.startVoiceRead(mContext, voice, bookIndex + 1, chapterId);
                            finish();
                        } else if (pendingAction == 1) {
                            downloadChapter(bookIndex, selectedChapterId, selectedChapterPos);
                        } else {
                            for (int i = 0; i < chapterAdapter.getData().size(); i++) {
                                downloadChapter(bookIndex, chapterAdapter.getItem(i).getId(), i);
                            }
                        }
                    }

                    @Override
                    public void onError() {
                        // A failed extraction removes the archive so the next attempt downloads it
                        // again.
                        DownloadUtils.deleteFile(result.getPath());
                        progressDialog.dismiss();
                        showTipsText(getString(R.string.data_error));
                    }
                });
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network failure only closes the dialog; pendingAction is left for the next
                // attempt to overwrite.
                showTipsText(getString(R.string.network_error));
                progressDialog.dismiss();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 点击下载需要去获取
     * 经文
     * 字体
     */
    private void downloadBibleText(int chapterId) {
        // Looks up the text edition for the recording's tid. When it names a font, the font
        // download is started separately from this request.
        BibleV2ItemDto bibleDto = bibleReadDao.getBibleV2ItemDto(voice.getTid());
        if (!TextUtils.isEmpty(bibleDto.getTtf())) {
            //字体下载
            BibleTTfTools.downloadBibleTypeface(bibleDto);
        }
        String url = bibleDto.getDownUrl();
        // The archive is saved as <tid>.7z and extracted into downBook on success.
        String savePath = AppConstants.downLoadMain + "/" + voice.getTid() + ".7z";
        RequestParams requestParams = new RequestParams(url);
        requestParams.setHeader("Referer", "http://app.example");
        requestParams.setSaveFilePath(savePath);
        progressDialog.setMessage(getString(R.string.setting_voice_word_data));
        progressDialog.show();
        bookDownTask = x.http().get(requestParams, new Callback.ProgressCallback<File>() {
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
                bookDownTask = null;
                Z7ExtractFile.extractFile(mContext, result.getPath(), DownloadUtils.downBook, new Z7ExtractFile.ExtractFileListener() {
                    @Override
                    public void onSucceed() {
                        DownloadUtils.deleteFile(result.getPath());
                        progressDialog.setProgress(0);
                        progressDialog.dismiss();
                        // Once the text is ready, the voice data is checked next. If it is still
                        // missing or outdated, the chain continues with a type 3 request before
                        // pendingAction is acted on, so both archives are in place first.
                        if (voice.getHasPeo() == 1 && (PersonPre.getVoiceDataVersion(voice.getAid()) < voice.getVersion() || !FileUtil.fileExit(DownloadUtils.downVoiceFollow + "/" + voice.getAid() + ".db"))) {
                            sendBibleDown(chapterId, 3);
                        } else if (pendingAction == -1) {
                            VoiceReadActivity.startVoiceRead(mContext, voice, bookIndex + 1, chapterId);
                            finish();
                        } else if (pendingAction == 1) {
                            downloadChapter(bookIndex, selectedChapterId, selectedChapterPos);
                        } else {
                            for (int i = 0; i < chapterAdapter.getData().size(); i++) {
                                downloadChapter(bookIndex, chapterAdapter.getItem(i).getId(), i);
                            }
                        }
                    }

                    @Override
                    public void onError() {
                        DownloadUtils.deleteFile(result.getPath());
                        progressDialog.setProgress(0);
                        progressDialog.dismiss();
                        showTipsText(getString(R.string.data_error));
                    }
                });
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                showTipsText(getString(R.string.network_error));
                progressDialog.dismiss();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /*
     * 点击下载章节
     * */
    private void downloadChapter(int index, int chapterId, int position) {
        // Downloads one chapter's audio to the path from getMusicDownPath with the one-based book
        // number. A chapter whose key is already in downloadStates is ignored. Progress and
        // completion are written to downloadStates and downloadedChapters, and the row at position
        // is redrawn.
        if (!downloadStates.isEmpty() && !TextUtils.isEmpty(downloadStates.get(index + "%" + chapterId))) {
            return;
        }
        int index1 = index + 1;
        File file = new File(DownloadUtils.getMusicDownPath(index1, chapterId, voice.getAid()));
        // An existing file counts as downloaded without a request; the contains check keeps the id
        // from being added twice.
        if (file.exists()) {
            if (!downloadedChapters.contains(chapterId)) {
                downloadedChapters.add(chapterId);
                chapterAdapter.notifyItemChanged(position);
            }
            return;
        }
        RequestParams requestParams = new RequestParams(DownloadUtils.getMusicUrl(voice.getAid(), index1, chapterId));
        requestParams.setSaveFilePath(file.getPath());
        requestParams.setHeader("Referer", "http://app.example");
        // The key is stored before the request starts, so a second call for the same chapter
        // returns at the top.
        downloadStates.put(index + "%" + chapterId, getString(R.string.in_list_now));
        FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
        firebaseUtils.getBundle().putString("dataid", voice.getId());
        firebaseUtils.getBundle().putString("title", voice.getAname());
        firebaseUtils.doLogEvent("event_audio_down");
        x.http().get(requestParams, new Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Whole percent as text, so 750 of 1000 bytes stores "75%". Progress is stored
                // even after the user moves to another book; fillData only shows keys for the
                // current bookIndex.
                String value = String.valueOf(total > 0 ? current * 100 / total : 0) + "%";
                downloadStates.put(index + "%" + chapterId, value);
                chapterAdapter.notifyItemChanged(position);
            }

            @Override
            public void onSuccess(File result) {
                downloadStates.remove(index + "%" + chapterId);
                // downloadedChapters belongs to the current book, so a chapter that finishes after
                // the user switched books is not added. refreshDownloadButton finds its file on
                // disk when that book is shown again.
                if (bookIndex == index) {
                    downloadedChapters.add(chapterId);
                    // When the count reaches the number of chapters in the catalog book, the
                    // bottom button turns into delete-all.
                    if (downloadedChapters.size() == bookAdapter.getValue(index).getCs().size()) {
                        loadAllText.setText(getString(R.string.delete_all));
                        loadAllText.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
                        loadAllText.setBackgroundResource(PersonPre.getDark() ? R.drawable.text_gray_round_dark : R.drawable.text_gray_round_light);
                    }
                    chapterAdapter.notifyItemChanged(position);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Removing the key lets the same chapter be requested again.
                showTipsText(getString(R.string.load_failed));
                downloadStates.remove(index + "%" + chapterId);
                chapterAdapter.notifyItemChanged(position);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Sends a getBibleDown request with the type, the recording's aid, and the user id, or the
     * device UUID when no user id is stored. It also sends the current language ISO code, a device
     * kind chosen by JudgeUtils.isPad and the app version with a /b suffix. The archive download
     * starts only on a successful response: type 1 leads to downloadBibleText, type 3 to
     * downloadVoiceBook, and other types do nothing.
     */
    private void sendBibleDown(int chapterId, int type) {
        UserHttpHelper.getInstace(this).getBibleDown(type, voice.getAid(),
                TextUtils.isEmpty(PersonPre.getUserID()) ? DeviceUuidFactory.getInstance(this).getDeviceUuid() : PersonPre.getUserID(),
                LanguageUtil.getNowIso(PersonPre.getSystemLanguage()),
                JudgeUtils.isPad(this) ? "a200" : "a100", getPackageInfo().versionName + "/b", new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                    @Override
                    public void onResultSuccess(Object tag, CommonResponse resp) {
                        if (type == 1) {
                            downloadBibleText(chapterId);
                        } else if (type == 3) {
                            downloadVoiceBook(chapterId);
                        }
                    }
                });
    }


    /**
     * Horizontal bar from 0 to 100 that neither back nor an outside touch can cancel on its own;
     * onBackPressed dismisses it itself. Dark mode passes a different theme argument.
     */
    private void initProgressDialog() {
        if (PersonPre.getDark())
            progressDialog = new ProgressDialog(this, 2);
        else
            progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);//设置进度条风格，风格为长形
        progressDialog.setCancelable(false);
        progressDialog.setMax(100);
        progressDialog.setMessage(getString(R.string.setting_voice_word_data));
        progressDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Hands the catalog to the book adapter and shows the chapters of bookIndex, then
     * refreshDownloadButton marks which of them are on disk. Chapters are not sorted here, only in
     * sortChapters.
     */
    private void bindCatalog() {
        bookAdapter.setList(catalogBooks);
        chapterAdapter.setData(catalogBooks.get(bookIndex).getCs());
        refreshDownloadButton();
    }

    @Override
    public void onBackPressed() {
        // While an archive download shows the dialog, back closes it and cancels whichever archive
        // request is still pending instead of leaving the page. Chapter downloads are not
        // cancelled here.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
            if (bookDownTask != null) {
                bookDownTask.cancel();
            }
            if (chapterDownTask != null) {
                chapterDownTask.cancel();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        // connection is null only when initWidget finished early, so the service is unbound
        // exactly when it was bound.
        if (connection != null) {
            unbindService(connection);
        }
        super.onDestroy();
    }

    /**
     * Adapter for the book column. It reads bookIndex from the activity, so code that changes
     * bookIndex must call notifyDataSetChanged to move the highlight.
     */
    public class LoadBookAdapter extends BaseListAdapter<VoiceCatalogBookDto> {

        LayoutInflater inflater;

        public LoadBookAdapter() {
            mContext = VoiceDetailDownActivity.this;
            inflater = LayoutInflater.from(VoiceDetailDownActivity.this);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Reuses recycled rows and their ViewHolder, injecting views only when a row is first
            // inflated.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_voice_load_book, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.bookName.setText(mDataList.get(position).getN());
            // The selected book gets white text on the theme color; other rows clear the
            // background, because recycled rows may carry the highlight.
            if (bookIndex == position) {
                viewHolder.bookName.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                viewHolder.bookName.setBackgroundColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.dark_default_color : UIUtils.getColorId(mContext, "bible_color_" + PersonPre.getStyleColor())));
            } else {
                viewHolder.bookName.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
                viewHolder.bookName.setBackgroundColor(0);
            }
            return convertView;
        }

        public class ViewHolder {

            @ViewInject(R.id.book_name)
            private TextView bookName;

            public ViewHolder(View convertView) {
                x.view().inject(this, convertView);
            }
        }
    }

    /**
     * Sorts the catalog's own chapter list in place, so the new order is kept in catalogBooks as
     * well. Reverse sorts ascending and then flips the list, so it always gives a
     * descending list.
     */
    private void sortChapters() {
        // Nothing to sort when getValue returns null for bookIndex, such as before the catalog has
        // been bound.
        if (bookAdapter.getValue(bookIndex) == null) {
            return;
        }
        List<VoiceCatalogChapterDto> chapterList = bookAdapter.getValue(bookIndex).getCs();
        Collections.sort(chapterList);
        if (reversed)
            Collections.reverse(chapterList);
        // The adapter is given the catalog's own list, so later sorts keep acting on the same
        // object.
        chapterAdapter.setData(chapterList);
    }

    /**
     * Cancels the running downloads registered in ZBCache for the current book of this recording,
     * whose keys start with aid#book#; for example, bookIndex 1 matches "<aid>#2#". It then
     * deletes that book's folder. The downloaded set is cleared only when the delete succeeds, but
     * the button returns to download-all either way.
     */
    private void deleteBookDownloads() {
        Set<String> keySet = ZBCache.getCancelMap().keySet();
        Iterator<String> it = keySet.iterator();
        String key;
        while (it.hasNext()) {
            key = it.next();
            if (key.startsWith(voice.getAid() + "#" + (bookIndex + 1) + "#")) {
                ZBCache.removeLoad(key);
                ZBCache.getCancelMap().get(key).cancel();
            }
        }
        String dir = DownloadUtils.musicDownDir + "/" + Md5Utils.stringToMD5(voice.getAid()) + "/" + (bookIndex + 1);
        if (DownloadUtils.deleteDirectory(dir)) {
            downloadedChapters.clear();
            chapterAdapter.notifyDataSetChanged();
        } else {
            showTipsText(getString(R.string.clear_all_fail));
        }
        loadAllText.setText(getString(R.string.all_book_download));
        loadAllText.setTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        loadAllText.setBackgroundResource(PersonPre.getDark() ? R.drawable.text_black_round_dark : R.drawable.text_black_round_light);
    }

    /**
     * Row binding reads activity state: voiceBinder for the playing marker, downloadedChapters for
     * the delete or download icon, and downloadStates for progress.
     */
    public class LoadChapterAdapter extends BGARecyclerViewAdapter<VoiceCatalogChapterDto> {

        public LoadChapterAdapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.item_voice_down_chapter_down);
        }

        @Override
        public void fillData(BGAViewHolderHelper helper, int position, VoiceCatalogChapterDto model) {
            TextView chapterName = helper.getTextView(R.id.chapter_name);
            TextView chapterBookName = helper.getTextView(R.id.chapter_book_name);
            TextView downloadPercent = helper.getTextView(R.id.download_percent);
            ImageView downloadImg = helper.getImageView(R.id.download_img);
            ImageView voiceStart = helper.getImageView(R.id.voice_start);
            FrameLayout loadContainer = helper.getView(R.id.load_container);
            LinearLayout itemLayout = helper.getView(R.id.item_back);
            itemLayout.setBackgroundResource(PersonPre.getDark() ? R.drawable.item_transprent_press_dark : R.drawable.item_transprent_press_light);
            // The horn is highlighted only for the chapter the service reports for this recording
            // and the current book.
            if (voiceBinder != null && voiceBinder.getCurrentVoice() != null && voice.getId().equals(voiceBinder.getCurrentVoice().getId())
                    && voiceBinder.getCurrentBook() == (bookIndex + 1) && voiceBinder.getCurrentChapter() == model.getId()) {
                voiceStart.setImageResource(PersonPre.getDark() ? R.drawable.voice_horn_dark : UIUtils.getResId(mContext, "voice_horn_" + PersonPre.getStyleColor()));
            } else {
                voiceStart.setImageResource(PersonPre.getDark() ? R.drawable.voice_horn_nodark : R.drawable.voice_horn_light);
            }
            chapterName.setText(getChapterName(model.getId()));
            chapterName.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            chapterBookName.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
            if (downloadedChapters.contains(model.getId())) {
                downloadImg.setImageResource(PersonPre.getDark() ? R.drawable.voice_item_delete_dark : R.drawable.voice_item_delete_light);
            } else {
                downloadImg.setImageResource(PersonPre.getDark() ? R.drawable.voice_item_load_dark : R.drawable.voice_item_load_light);
            }
            if (voice.getHasPeo() == 1) {
                loadContainer.setVisibility(View.VISIBLE);
                // Recordings with hasPeo 1 show the book label, the fs value and the ft duration.
                // ft is multiplied by 1000 before formatting as mm:ss, so 185 is passed as 185000.
                chapterBookName.setText(String.format("%s %s | %s", catalogBooks.get(bookIndex).getM(), model.getFs(), DateStampUtils.formatUnixTime1(model.getFt() * 1000, "mm:ss")));
            } else {
                loadContainer.setVisibility(View.GONE);
                chapterBookName.setText(String.format("%s", catalogBooks.get(bookIndex).getM()));
            }
            // Progress is looked up with the current bookIndex, so queued chapters of other books
            // stay hidden. The queued text keeps a neutral color and an unselected icon; a percent
            // value switches to the accent color and selects the icon.
            if (downloadStates.containsKey(bookIndex + "%" + model.getId())) {
                //先判断是否正在队列中
                String status = downloadStates.get(bookIndex + "%" + model.getId());
                if (getString(R.string.in_list_now).equals(status)) {
                    downloadPercent.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.text_666_color_dark : R.color.text_666_color_light));
                    downloadImg.setSelected(false);
                } else {
                    downloadPercent.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.bible_color_dark : UIUtils.getColorId(mContext, "bible_color_" + PersonPre.getStyleColor())));
                    downloadImg.setSelected(true);

                }
                downloadPercent.setText(downloadStates.get(bookIndex + "%" + model.getId()));
            } else {
                downloadImg.setSelected(false);
                downloadPercent.setText("");
            }
            // Routes taps on the icon and the row to onItemChildClick in initWidget.
            helper.setItemChildClickListener(R.id.download_img);
            helper.setItemChildClickListener(R.id.item_back);
        }
    }

    /**
     * Rebuilds downloadedChapters from the current book's folder: each file named c<number>.mp3
     * adds that number, so c12.mp3 adds 12. With no folder the set stays empty and the button
     * shows download-all. It shows delete-all only when the count equals the catalog book's
     * chapter count.
     */
    private void refreshDownloadButton() {
        downloadedChapters.clear();
        File bookDir = new File(DownloadUtils.musicDownDir + "/" + Md5Utils.stringToMD5(voice.getAid()) + "/" + (bookIndex + 1));
        if (!bookDir.exists()) {
            loadAllText.setText(getString(R.string.all_book_download));
            loadAllText.setTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            loadAllText.setBackgroundResource(PersonPre.getDark() ? R.drawable.text_black_round_dark : R.drawable.text_black_round_light);
            return;
        }
        File[] files = bookDir.listFiles();
        for (File song : files) {
            String name = song.getName();
            if (DownloadUtils.getFileNameNoEx(name).startsWith("c") &&
                    DownloadUtils.getExtensionName(name).equals("mp3")) {
                downloadedChapters.add(Integer.parseInt(DownloadUtils.getFileNameNoEx(name).substring(1)));
            }
        }
        if (bookAdapter.getValue(bookIndex) != null && downloadedChapters.size() == bookAdapter.getValue(bookIndex).getCs().size()) {
            loadAllText.setText(getString(R.string.delete_all));
            loadAllText.setTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
            loadAllText.setBackgroundResource(PersonPre.getDark() ? R.drawable.text_gray_round_dark : R.drawable.text_gray_round_light);
        } else {
            loadAllText.setText(getString(R.string.all_book_download));
            loadAllText.setTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            loadAllText.setBackgroundResource(PersonPre.getDark() ? R.drawable.text_black_round_dark : R.drawable.text_black_round_light);
        }
    }

    /**
     * Fetches the catalog and writes its body as JSON to the file initWidget reads. It stores the
     * returned version for the next cache check, then replaces catalogBooks and binds them.
     * onResultSuccess is the only handler overridden here.
     */
    private void loadCatalog() {
        UserHttpHelper.getInstace(this).getVoiceCatalog(voice.getId(), new BaseHttpCallBack<VoiceCatalogResponse>(VoiceCatalogResponse.class, this) {
            @Override
            public void onResultSuccess(Object tag, VoiceCatalogResponse resp) {
                FileUtil.saveLargeTxt(gson.toJson(resp.getData().getBody()), "/" + voice.getId() + "_catalog.json");
                PersonPre.saveVoiceCatalogVersion(voice.getId(), resp.getData().getVersions());
                catalogBooks.clear();
                catalogBooks.addAll(resp.getData().getBody());
                bindCatalog();
            }
        });
    }

    /**
     * Formats the chapter label from the chapter_name string with the chapter id.
     */
    private String getChapterName(int chapterId) {
        return getString(R.string.chapter_name, chapterId);
    }

}
