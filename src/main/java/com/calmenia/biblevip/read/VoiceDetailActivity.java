/*
 * Shows one audio Bible voice: a book list split into Old and New Testament tabs, and a chapter
 * list for the selected book where each chapter can be downloaded, deleted or opened. The catalog
 * comes from a cached JSON file and is then refreshed from the network. Before a chapter is
 * downloaded or opened, the text package (request type 1) must be installed and, when getHasPeo()
 * is 1, the voice data package (type 3) as well. requestDownload asks the server, downloadBookData
 * or downloadVoiceData fetch and extract a 7z archive, and pendingAction tells them what to resume
 * afterwards. bookIndex, loadedChapters and loadingMap are shared by both adapters, and the bound
 * VoiceReadService marks and scrolls to the chapter now playing.
 */
package com.calmenia.biblevip.read;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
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

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildClickListener;
import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.google.gson.Gson;
import com.lzx.starrysky.StarrySky;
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
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.Md5Utils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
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
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_voice_detail)
@SuppressLint("NonConstantResourceId")
public class VoiceDetailActivity extends BaseBibleActivity {

    /**
     * Opens the screen with request code 1006, passing the voice item and the loadInFrom value.
     * With loadInFrom 2, opening a chapter returns the book and chapter to the caller as a result
     * instead of starting the reader.
     */
    public static void start(Activity activity, VoiceListItemDto data,int loadInFrom) {
        Intent intent = new Intent(activity, VoiceDetailActivity.class);
        intent.putExtra(EXTRA_VOICE, data);
        intent.putExtra(EXTRA_LOAD_IN,loadInFrom);
        activity.startActivityForResult(intent,1006);
    }

    /**
     * Intent extra keys read back in initWidget; EXTRA_VOICE carries a Serializable
     * VoiceListItemDto and EXTRA_LOAD_IN an int that defaults to -1.
     */
    public static String EXTRA_VOICE = "extraVoice";
    public static String EXTRA_LOAD_IN = "extraLoadIn";
    @ViewInject(R.id.voice_img)
    private ImageView voiceImg;
    @ViewInject(R.id.voice_name)
    private TextView voiceName;
    @ViewInject(R.id.voice_bible)
    private TextView voiceBible;
    @ViewInject(R.id.voice_copyright)
    private TextView voiceCopyright;
    @ViewInject(R.id.voice_language)
    private TextView voiceLanguage;
    @ViewInject(R.id.testament_name)
    private TextView testamentName;
    @ViewInject(R.id.book_list)
    private ListView bookList;
    @ViewInject(R.id.sort_text)
    private TextView sortText;
    @ViewInject(R.id.load_all)
    private TextView loadAllButton;
    @ViewInject(R.id.chapter_list)
    private RecyclerView chapterList;
    @ViewInject(R.id.retract_img)
    private ImageView retractImg;
    @ViewInject(R.id.layout_old)
    LinearLayout layoutOld;//旧约
    @ViewInject(R.id.tv_old_t)
    TextView tvOldTitle;
    @ViewInject(R.id.view_old)
    View viewOld;
    @ViewInject(R.id.layout_new)
    LinearLayout layoutNew;
    @ViewInject(R.id.tv_new_t)
    TextView tvNewTitle;
    @ViewInject(R.id.view_new)
    View viewNew;

    private BibleReadDao bibleReadDao;
    /**
     * Chapter ids that have a downloaded mp3 for the book at bookIndex only. updateLoadAllButton
     * rebuilds it from disk, and its size is compared with the book's chapter count to switch the
     * load-all button into a delete-all button.
     */
    private List<Integer> loadedChapters = new ArrayList<>();
    /**
     * Rows with a download in flight, keyed "zeroBasedBook%chapterId" (book index 0, chapter 3
     * gives "0%3"). The value is shown under the row: first the queued text, then a percent.
     * fillData treats a present key as "downloading".
     */
    private Map<String, String> loadingMap = new HashMap<>();
    private ProgressDialog progressDialog;
    /**
     * loadCancelable holds the text package download and catalogCancelable holds the voice data
     * package download. Each is cleared on success and cancelled by onBackPressed while the
     * progress dialog is up.
     */
    private Callback.Cancelable loadCancelable, catalogCancelable;
    private LoadBookAdapter bookAdapter;
    private LoadChapterAdapter chapterAdapter;
    private VoiceListItemDto voiceItem;
    /**
     * Null until the service connects; fillData checks for null, and syncPlaybackPosition runs
     * only from onServiceConnected.
     */
    private VoiceReadService.MyBinder binder;
    private MyConnection connection;
    private int loadInFrom = -1;
    /**
     * Zero-based index into catalogBooks. Book numbers sent to the service, to download URLs, to
     * file paths and to result extras are bookIndex + 1.
     */
    private int bookIndex;
    private boolean sortDescending = false;
    private List<VoiceCatalogBookDto> catalogBooks;
    private Gson gson;
    /**
     * What to resume once the text or voice package is installed: -1 opens the chapter, 1
     * downloads chapter pendingChapter at adapter position pendingBook, and any other value (2
     * from load-all) downloads every chapter of the current book.
     */
    private int pendingAction = -1;
    /**
     * Despite its name, this holds the chapter's adapter position; it is passed to downloadChapter
     * as chapterPos so the right row is redrawn.
     */
    private int pendingBook = -1;
    private int pendingChapter = -1;
    private int tabIndex=0;

    /**
     * Click handler bound by xUtils to the listed view ids; the tab layouts and list rows get
     * their own listeners in initWidget.
     */
    @Event({R.id.voice_data, R.id.title_download, R.id.activity_back, R.id.delete_all, R.id.load_all, R.id.sort_text, R.id.testament_change, R.id.title_introduction})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.delete_all://清除所有播音章节
                DialogHelper.showEasyDialog(this, getString(R.string.are_you_sure_to_delete_all_audio), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Removes the whole folder for this voice, named by the MD5 of getAid(),
                        // so every book's audio is deleted, not only the shown book. The in-memory
                        // state is then reset to match.
                        DownloadUtils.deleteDirectory(DownloadUtils.musicDownDir + "/" + Md5Utils.stringToMD5(voiceItem.getAid()));
                        showTipsText(getString(R.string.delete_success));
                        loadedChapters.clear();
                        chapterAdapter.notifyDataSetChanged();
                        updateLoadAllButton();
                    }
                });
                break;
            case R.id.load_all:
                // Equal sizes mean every chapter in the list has an mp3 on disk, so the button
                // asks to delete this book's audio instead of downloading it.
                if (loadedChapters.size() == chapterAdapter.getData().size()) {//表示已经下载全本
                    DialogHelper.showEasyDialog(this, getString(R.string.are_you_sure_to_delete_all_audio), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            clearBookAudio();
                        }
                    });
                } else {
                    // Set before the checks so that, if a package download is started below, its
                    // extraction callback downloads the whole book afterwards.
                    pendingAction = 2;
                    if (!DownloadUtils.hasEnoughSpace()) {
                        showTipsId(R.string.your_space_full);
                        return;
                    }
                    // initDbNo returning false means the text for getTid() is not installed.
                    // Chapter 1 is passed only as a carrier value; after extraction,
                    // downloadBookData also chains the voice package request when it is needed.
                    if (!bibleReadDao.initDbNo(voiceItem.getTid())) {//需要下载经文
                        requestDownload(1, 1);
                    } else {
                        if (voiceItem.getHasPeo() == 1) {//有真人语音
                            // The voice package is needed when the stored version is lower than
                            // the item's version or the <aid>.db file is missing under
                            // downVoiceFollow; the same test is repeated before every download or
                            // open.
                            if (PersonPre.getVoiceDataVersion(voiceItem.getAid()) < voiceItem.getVersion() || !FileUtil.fileExit(DownloadUtils.downVoiceFollow + "/" + voiceItem.getAid() + ".db")) {
                                //需要下载语音
                                requestDownload(1, 3);
                                return;
                            }
                        }
                        //下载本书所有语音
                        for (int i = 0; i < chapterAdapter.getData().size(); i++) {
                            // Starts one request per chapter at once. Chapters whose file already
                            // exists are only marked as loaded by downloadChapter, so repeating
                            // load-all does not fetch them again.
                            downloadChapter(bookIndex, chapterAdapter.getItem(i).getId(), i);
                        }
                    }
                }
                break;
            case R.id.sort_text:
                // Flips the order and shows it on the label and arrow (rotated 180 degrees when
                // descending), then rebuilds the chapter list with the new order.
                if (sortDescending) {
                    sortDescending = false;
                    sortText.setText(getString(R.string.sort_list));
                    retractImg.setRotation(0);
                } else {
                    sortDescending = true;
                    sortText.setText(getString(R.string.reverse_list));
                    retractImg.setRotation(180);
                }
                refreshChapterList();
                break;
            case R.id.testament_change://列表跳转
                // Index 39 is the first New Testament book in a 66-book list, so a first visible
                // position above 38 means the New Testament is on screen and the list jumps back
                // to the top.
                if (bookList.getFirstVisiblePosition()>38){//在新约，跳到旧约
                    bookList.setSelection(0);
                }else{
                    bookList.setSelection(39);
                    // After jumping to index 39, waits 100 ms, nudges the list 20 pixels and sets
                    // the label to New Testament from the delayed task.
                    x.task().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            bookList.scrollListBy(20);
                            testamentName.setText(getString(R.string.new_test));
                        }
                    },100);

                }
                break;
            case R.id.title_download:
                // Opens the download screen for this voice with the current zero-based book index.
                VoiceDetailDownActivity.start(this, voiceItem, bookIndex);
                break;
            case R.id.title_introduction:
            case R.id.voice_data:
                // Both ids open the introduction screen with request code 10086; onActivityResult
                // closes this screen when that screen returns RESULT_OK.
                Intent intent = new Intent(this, VoiceDetailIntroActivity.class);
                intent.putExtra("extraData", voiceItem);
                startActivityForResult(intent,10086);
                break;
        }
    }

    /**
     * Rebuilds loadedChapters from disk for the current book and styles the load-all button. Files
     * live in musicDownDir/MD5(aid)/(bookIndex + 1), and only names of the form c<id>.mp3 count.
     * When the folder is missing, the set stays empty and the button shows load-all.
     */
    private void updateLoadAllButton() {
        loadedChapters.clear();
        File bookDir = new File(DownloadUtils.musicDownDir + "/" + Md5Utils.stringToMD5(voiceItem.getAid()) + "/" + (bookIndex + 1));
        if (!bookDir.exists()) {
            loadAllButton.setText(getString(R.string.load_all));
            loadAllButton.setTextColor(ContextCompat.getColor(this, !PersonPre.getDark() ? R.color.main_text_light : R.color.main_text_dark));
            loadAllButton.setBackgroundResource(!PersonPre.getDark() ? R.drawable.text_black_round_light : R.drawable.text_black_round_dark);
            return;
        }
        for (File file : bookDir.listFiles()) {
            if (DownloadUtils.getFileNameNoEx(file.getName()).startsWith("c")) {
                if (DownloadUtils.getExtensionName(file.getName()).equals("mp3")) {
                    // Strips the leading "c" and parses the rest: "c12.mp3" gives base name "c12"
                    // and chapter id 12.
                    loadedChapters.add(Integer.valueOf(DownloadUtils.getFileNameNoEx(file.getName()).substring(1)));
                }
            }
        }

        // getValue is null while the catalog is not loaded. When the count of mp3 files equals the
        // book's chapter count, the button turns into delete-all in gray, otherwise it stays
        // load-all in the main text color.
        if (bookAdapter.getValue(bookIndex)!=null && loadedChapters.size() == ((VoiceCatalogBookDto)bookAdapter.getValue(bookIndex)).getCs().size()) {//本书所有章节都已下载
            loadAllButton.setText(getString(R.string.delete_all));
            loadAllButton.setTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
            loadAllButton.setBackgroundResource(PersonPre.getDark() ? R.drawable.text_gray_round_dark : R.drawable.text_gray_round_light);
        } else {
            loadAllButton.setText(getString(R.string.load_all));
            loadAllButton.setTextColor(ContextCompat.getColor(this, !PersonPre.getDark() ? R.color.main_text_light : R.color.main_text_dark));
            loadAllButton.setBackgroundResource(!PersonPre.getDark() ? R.drawable.text_black_round_light : R.drawable.text_black_round_dark);
        }
    }

    /**
     * Order matters: the voice item is read first and the screen closes if it is missing, before
     * the service is bound or the adapters are built. The catalog is loaded next, then the list
     * listeners are attached, and the progress dialog is created last; it is only shown by later
     * user-triggered downloads.
     */
    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        voiceItem = (VoiceListItemDto) getIntent().getSerializableExtra(EXTRA_VOICE);
        bibleReadDao = new BibleReadDao();
        gson = new Gson();
        // Finishing here leaves connection null, which is why onDestroy unbinds only when
        // connection is set.
        if (voiceItem == null) {
            finish();
            return;
        }
        selectTab(0);
        layoutOld.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(0);
            }
        });
        layoutNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(1);
            }
        });
        //连接后台服务
        connection = new MyConnection();
        Intent intent = new Intent(this, VoiceReadService.class);
        // BIND_AUTO_CREATE creates the service if it is not running; onServiceConnected then
        // stores the binder and syncs the list to playback.
        bindService(intent, connection, Context.BIND_AUTO_CREATE);//绑定服务
        loadInFrom = getIntent().getIntExtra(EXTRA_LOAD_IN, -1);

        catalogBooks = new ArrayList<>();
        bookAdapter = new LoadBookAdapter();
        chapterList.setLayoutManager(new LinearLayoutManager(this));
        chapterAdapter = new LoadChapterAdapter(chapterList);
        chapterList.setAdapter(chapterAdapter);
        bookList.setAdapter(bookAdapter);
        GlideHelper.showCornerImg(voiceItem.getIcon(), 5, voiceImg, 0, 0);
        voiceName.setText(voiceItem.getAname());
        voiceBible.setText(voiceItem.getTn());
        if (TextUtils.isEmpty(voiceItem.getCopyright())) {
            voiceCopyright.setVisibility(View.GONE);
        } else {
            voiceCopyright.setText(String.format("%s:%s", getString(R.string.introduce), voiceItem.getSummary()));
        }
        voiceLanguage.setText(String.format("%s-%s", LanguageUtil.getIsoName(voiceItem.getIso()), voiceItem.getLangs()));

        // The load-all button is only offered when getHasPeo() is 1.
        if (voiceItem.getHasPeo() == 1) {//有真人
            loadAllButton.setVisibility(View.VISIBLE);
        } else {
            loadAllButton.setVisibility(View.GONE);
        }

        // Catalog cache is <id>_catalog.json under cacheTextSave. A cached list with fewer than 66
        // books is discarded and fetched again. A parse error is only printed. In every cached
        // case fetchCatalog runs again at the end, so the server copy replaces what is shown when
        // it differs.
        File catalogFile = new File(DownloadUtils.cacheTextSave + "/" + voiceItem.getId() + "_catalog.json");
        if (!catalogFile.exists()) {
            fetchCatalog();
        } else {
            String catalogStr = FileUtil.readTxtFile(catalogFile);
            try {
                catalogBooks.addAll(Arrays.asList(gson.fromJson(catalogStr, VoiceCatalogBookDto[].class)));
                if (catalogBooks.size() < 66) {
                    catalogBooks.clear();
                    fetchCatalog();
                } else {
                    applyCatalogToAdapters();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            fetchCatalog();
        }
        bookList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Updates the header label from the first visible row, using the same 39-book
                // boundary as the testament button.
                if (firstVisibleItem < 39) {
                    testamentName.setText(getString(R.string.old_test));
                } else {
                    testamentName.setText(getString(R.string.new_test));
                }
            }
        });
        // Selecting a book changes bookIndex, reloads its chapters in the current sort order,
        // redraws the highlight in the book list and rebuilds the downloaded set from disk.
        bookList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                bookIndex = position;
                refreshChapters();
                bookAdapter.notifyDataSetChanged();
                updateLoadAllButton();
            }
        });

        chapterAdapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
            @Override
            public void onItemChildClick(ViewGroup viewGroup, View view, int position) {
                // Guards against a click reported with no adapter position, which would make
                // getItem fail.
                if (position == -1) return;
                switch (view.getId()) {
                    case R.id.download_img://下载
                        // On a chapter already downloaded, the icon deletes its mp3 after
                        // confirmation; otherwise it starts a download through the same text and
                        // voice package checks as load-all.
                        if (loadedChapters.contains(chapterAdapter.getItem(position).getId())) {//删除
                            DialogHelper.showEasyDialog(VoiceDetailActivity.this, getString(R.string.confirm_to_delete_voice), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // On success the id is removed and the button is reset to
                                    // load-all, because the book can no longer be complete; the
                                    // row is redrawn to show the download icon again.
                                    if (DownloadUtils.deleteFile(DownloadUtils.getMusicDownPath(bookIndex + 1, chapterAdapter.getItem(position).getId(), voiceItem.getAid()))) {
                                        loadedChapters.remove(Integer.valueOf(chapterAdapter.getItem(position).getId()));
                                        chapterAdapter.notifyItemChanged(position);
                                        loadAllButton.setText(getString(R.string.load_all));
                                        loadAllButton.setTextColor(ContextCompat.getColor(VoiceDetailActivity.this, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
                                        loadAllButton.setBackgroundResource(PersonPre.getDark() ? R.drawable.text_black_round_dark : R.drawable.text_black_round_light);
                                    } else {
                                        showTipsId(R.string.delete_failed);
                                    }
                                    dialog.dismiss();
                                }
                            });
                        } else {//下载
                            // pendingBook and pendingChapter are stored only when a package must
                            // be fetched first, so the extraction callback can download this one
                            // chapter afterwards.
                            pendingAction = 1;
                            if (!bibleReadDao.initDbNo(voiceItem.getTid())) {//需要下载经文
                                pendingBook = position;
                                pendingChapter = chapterAdapter.getItem(position).getId();
                                requestDownload(chapterAdapter.getItem(position).getId(), 1);
                                return;
                            }
                            if (voiceItem.getHasPeo() == 1) {//有真人语音
                                if (PersonPre.getVoiceDataVersion(voiceItem.getAid()) < voiceItem.getVersion() || !FileUtil.fileExit(DownloadUtils.downVoiceFollow + "/" + voiceItem.getAid() + ".db")) {
                                    //需要下载语音
                                    pendingBook = position;
                                    pendingChapter = chapterAdapter.getItem(position).getId();
                                    requestDownload(chapterAdapter.getItem(position).getId(), 3);
                                    return;
                                }
                            }
                            downloadChapter(bookIndex, chapterAdapter.getItem(position).getId(), position);
                        }
                        break;
                    case R.id.item_back://跳转
                        // -1 makes the package callbacks open this chapter once the needed
                        // packages are installed.
                        pendingAction = -1;
                        if (!bibleReadDao.initDbNo(voiceItem.getTid())) {//需要下载经文
                            // The chapter id is carried through requestDownload into
                            // downloadBookData or downloadVoiceData so the same chapter is opened
                            // after extraction.
                            requestDownload(chapterAdapter.getItem(position).getId(), 1);
                            return;
                        }
                        if (voiceItem.getHasPeo() == 1) {//有真人语音
                            if (PersonPre.getVoiceDataVersion(voiceItem.getAid()) < voiceItem.getVersion() || !FileUtil.fileExit(DownloadUtils.downVoiceFollow + "/" + voiceItem.getAid() + ".db")) {
                                //需要下载语音
                                requestDownload(chapterAdapter.getItem(position).getId(), 3);
                                return;
                            }
                        }
                        // With getHasPeo() 0 the chapter is read by text-to-speech. If AiSpeakUtil
                        // reports it unusable, a notice is shown and the chapter still opens once
                        // the user confirms.
                        if (voiceItem.getHasPeo() == 0 && !AiSpeakUtil.aiCanUse()) {//TTS不可用提示
                            DialogHelper.showEasyDialog(VoiceDetailActivity.this, getString(R.string.tts_wrong_notice), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // For callers that passed loadInFrom 2, the 1-based book and
                                    // the chapter id are handed back as the result instead of
                                    // starting the reader.
                                    if (loadInFrom == 2) {//直接返回到主程序
                                        Intent resultBack = new Intent();
                                        resultBack.putExtra("BIBLE_VIPBOOK_RESULT", bookIndex + 1);
                                        resultBack.putExtra("BIBLE_VIPCHAPTER_RESULT", chapterAdapter.getItem(position).getId());
                                        setResult(RESULT_OK, resultBack);
                                    } else {
                                        VoiceReadActivity.startVoiceRead(VoiceDetailActivity.this, voiceItem, bookIndex + 1, chapterAdapter.getItem(position).getId());
                                    }
                                    finish();
                                }
                            });
                        } else {
                            if (loadInFrom == 2) {//直接返回到主程序
                                Intent result = new Intent();
                                result.putExtra("BIBLE_VIPBOOK_RESULT", bookIndex + 1);
                                result.putExtra("BIBLE_VIPCHAPTER_RESULT", chapterAdapter.getItem(position).getId());
                                setResult(RESULT_OK, result);
                            } else {
                                VoiceReadActivity.startVoiceRead(VoiceDetailActivity.this, voiceItem, bookIndex + 1, chapterAdapter.getItem(position).getId());
                            }
                            finish();
                        }
                        break;
                }

            }
        });


        createProgressDialog();
    }

    /**
     * Only a RESULT_OK from the introduction screen (request 10086) closes this screen; other
     * results are left to the base class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode==10086&&resultCode==RESULT_OK){
            finish();
        }
    }

    /**
     * 获取目录catalog
     */
    private void fetchCatalog() {
        // Without a network, the tip is shown only when no catalog is displayed, so a cached
        // catalog stays silent. When online, the server body is compared with the cached file; an
        // identical text returns early and leaves the adapters alone.
        if (!Tools.isNetworkAvailable(this)) {
            if (catalogBooks.isEmpty()) {//无任何目录展示
                showTipsId(R.string.please_set_data_after_link_web);
            }
            return;
        }
        UserHttpHelper.getInstace(this).getVoiceCatalog(voiceItem.getId(), new BaseHttpCallBack<VoiceCatalogResponse>(VoiceCatalogResponse.class, this) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object o, VoiceCatalogResponse response) {
                // Serialised with the same Gson instance that parses the cache, so an unchanged
                // catalog yields the same string and the early return applies.
                String jsonString = gson.toJson(response.getData().getBody());
                File catalogFile = new File(DownloadUtils.cacheTextSave + "/" + voiceItem.getId() + "_catalog.json");
                if (catalogFile.exists()) {//文件已经存在
                    String oldString = FileUtil.readTxtFile(catalogFile);
                    if (jsonString.equals(oldString)) {//和当前的一致，不改变
                        return;
                    }
                    catalogFile.delete();
                }
                FileUtil.saveLargeTxt(jsonString, "/" + voiceItem.getId() + "_catalog.json");//保存到本地
                // The catalog version is stored per voice id, and the shown list is replaced only
                // after the new file has been written.
                PersonPre.saveVoiceCatalogVersion(voiceItem.getId(), response.getData().getVersions());
                catalogBooks.clear();
                catalogBooks.addAll(response.getData().getBody());
                applyCatalogToAdapters();
            }
        });
    }


    private void applyCatalogToAdapters() {
        // Chapters of the current book are set in the order the catalog holds them; the sort
        // toggle is applied only when refreshChapters runs.
        bookAdapter.setList(catalogBooks);
        //展示当前书的章节
        chapterAdapter.setData(catalogBooks.get(bookIndex).getCs());
        updateLoadAllButton();
    }

    /**
     * Does nothing until the catalog holds the current book. It also switches the testament tab,
     * and selectTab scrolls the book list to index 0 or 39. Collections.sort requires the chapter
     * DTO to be Comparable.
     */
    private void refreshChapters() {
        if (bookAdapter.getValue(bookIndex)==null) return;
        List<VoiceCatalogChapterDto> chapterDtos = ((VoiceCatalogBookDto) bookAdapter.getValue(bookIndex)).getCs();
        if (bookIndex<39){//旧约
            selectTab(0);
        }else{
            selectTab(1);
        }
        // Descending sorts the list and then reverses it. Ascending uses the chapters' own
        // ordering.
        if (sortDescending) {
            Collections.sort(chapterDtos);
            Collections.reverse(chapterDtos);
        } else {
            Collections.sort(chapterDtos);
        }
        chapterAdapter.setData(chapterDtos);
    }

    /**
     * Called by the sort toggle; rebuilds the chapter list with the current order.
     */
    private void refreshChapterList() {
        refreshChapters();
    }


    /**
     * 下载语音包
     */
    private void downloadVoiceData(int chapterToLoad) {
        // The version query parameter follows voiceItem.getVersion(). The archive is saved to
        // downLoadMain/<aid>.7z and extracted into downVoiceFollow, and the archive file is
        // deleted after extraction, whether it succeeds or fails.
        String voiceUrl = DownloadUtils.getVoiceUrl(voiceItem.getAid()) + "?version=" + voiceItem.getVersion();
        String filePath = AppConstants.downLoadMain + "/" + voiceItem.getAid() + ".7z";
        progressDialog.setMessage(getString(R.string.initialization_word_file));
        progressDialog.show();
        RequestParams params = new RequestParams(voiceUrl);
        params.setHeader("Referer", "http://bibleapp.example");
        params.setSaveFilePath(filePath);
        catalogCancelable = x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(File result) {
                // Cleared so that back no longer tries to cancel a finished request.
                catalogCancelable = null;
                // The version is saved only after extraction succeeds. If extraction fails,
                // the old version stays and the next action downloads again.
                Z7ExtractFile.extractFile(mContext, result.getPath(), DownloadUtils.downVoiceFollow, new Z7ExtractFile.ExtractFileListener() {
                    @Override
                    public void onSucceed() {
                        //保存当前文件版本
                        PersonPre.saveVoiceDataVersion(voiceItem.getAid(), voiceItem.getVersion());
                        // Resumes the recorded action. With -1 it always starts the reader and
                        // closes this screen, without the loadInFrom check that downloadBookData
                        // makes.
                        progressDialog.dismiss();
                        DownloadUtils.deleteFile(result.getPath());
                        if (pendingAction == -1) {
                            VoiceReadActivity.startVoiceRead(VoiceDetailActivity.this, voiceItem, bookIndex + 1, chapterToLoad);
                            finish();
                        } else if (pendingAction == 1) {//等待下载某章语音
                            downloadChapter(bookIndex, pendingChapter, pendingBook);
                        } else {
                            for (int i = 0; i < chapterAdapter.getData().size(); i++) {
                                downloadChapter(bookIndex, chapterAdapter.getItem(i).getId(), i);
                            }
                        }
                        // Playback starts at book bookIndex + 1 and chapterToLoad only when the reader
                        // was requested above.
                        if (pendingAction == -1) {
                            // The service is asked to start this voice at the 1-based book and the
                            // chapter that was requested.
                            binder.startVoicePlayback(voiceItem, bookIndex + 1, chapterToLoad, -1, 0L);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // 300 ms later, toggles play/pause unless StarrySky.with().isPlaying() returns
                                    // true.
                                    if (!StarrySky.with().isPlaying()) {
                                        binder.togglePlayPause();
                                    }
                                }
                            }, 300);
                        }
                    }

                    @Override
                    public void onError() {
                        DownloadUtils.deleteFile(result.getPath());
                        progressDialog.dismiss();
                        showTipsText(getString(R.string.data_error));
                    }
                });
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network failure only shows a tip and closes the dialog; pendingAction is left
                // as it was for the next attempt.
                showTipsText(getString(R.string.network_error));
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

            // Same percent formula as in downloadBookData, feeding the 0 to 100 range set in
            // createProgressDialog.
            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Integer percent with long arithmetic, e.g. 512000 of 2048000 bytes gives 25. An
                // unknown total (0 or less) shows 0.
                progressDialog.setProgress(total > 0 ? (int) (current * 100 / total) : 0);
            }
        });
    }

    /**
     * 下载经文book
     */
    private void downloadBookData(int chapter) {
        // Looks up the text entry for getTid(), starts the typeface download when a ttf is named,
        // then downloads the text archive to downLoadMain/<tid>.7z and extracts it into downBook.
        // After a successful extraction it either chains the voice package request or resumes
        // pendingAction.
        BibleV2ItemDto bibleV2ItemDto = bibleReadDao.getBibleV2ItemDto(voiceItem.getTid());
        if (!TextUtils.isEmpty(bibleV2ItemDto.getTtf())) {
            BibleTTfTools.downloadBibleTypeface(bibleV2ItemDto);
        }
        RequestParams params = new RequestParams(bibleV2ItemDto.getDownUrl());
        params.setHeader("Referer", "http://bibleapp.example");//下载到7z目录
        params.setSaveFilePath(AppConstants.downLoadMain + "/" + voiceItem.getTid() + ".7z");
        progressDialog.setMessage(getString(R.string.setting_voice_word_data));
        progressDialog.show();
        loadCancelable = x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(File result) {
                loadCancelable = null;
                Z7ExtractFile.extractFile(mContext, result.getPath(), DownloadUtils.downBook, new Z7ExtractFile.ExtractFileListener() {
                    @Override
                    public void onSucceed() {
                        DownloadUtils.deleteFile(result.getPath());
                        // The shared dialog is reset to 0 so the next download does not start from
                        // the old percent.
                        progressDialog.setProgress(0);
                        progressDialog.dismiss();
                        //判断是否需要下载语音，下载语音
                        if (voiceItem.getHasPeo() == 1 && (PersonPre.getVoiceDataVersion(voiceItem.getAid()) < voiceItem.getVersion() || !FileUtil.fileExit(DownloadUtils.downVoiceFollow + "/" + voiceItem.getAid() + ".db"))) {//有真人，需要下载最新文件
                            requestDownload(chapter, 3);
                        } else {
                            if (pendingAction == -1) {
                                // Opening a chapter honours loadInFrom 2 here, returning the book
                                // and chapter instead of launching the reader.
                                if (loadInFrom == 2) {//直接返回到主程序
                                    Intent resultBack = new Intent();
                                    resultBack.putExtra("BIBLE_VIPBOOK_RESULT", bookIndex + 1);
                                    resultBack.putExtra("BIBLE_VIPCHAPTER_RESULT", chapter);
                                    setResult(RESULT_OK, resultBack);
                                } else {
                                    VoiceReadActivity.startVoiceRead(VoiceDetailActivity.this, voiceItem, bookIndex + 1, chapter);
                                }
                                finish();
                            } else if (pendingAction == 1) {//等待下载某章语音
                                downloadChapter(bookIndex, pendingChapter, pendingBook);
                            } else {
                                // pendingAction 2 from load-all ends up here and downloads every
                                // chapter of the shown book.
                                for (int i = 0; i < chapterAdapter.getData().size(); i++) {
                                    downloadChapter(bookIndex, chapterAdapter.getItem(i).getId(), i);
                                }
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
                // Dismissed only if showing, since the dialog may already be closed by back.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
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
        });
    }

    /**
     * chapterBook is zero-based and chapterPos is the adapter row to redraw. An existing file is
     * only added to loadedChapters (never twice) and its row redrawn. Otherwise the mp3 is
     * downloaded straight to its final path, with loadingMap tracking its progress for the row.
     */
    private void downloadChapter(int chapterBook, int chapter, int chapterPos) {
        File chapterFile = new File(DownloadUtils.getMusicDownPath(chapterBook + 1, chapter, voiceItem.getAid()));
        if (chapterFile.exists()) {
            if (!loadedChapters.contains(chapter)) {
                loadedChapters.add(chapter);
                chapterAdapter.notifyItemChanged(chapterPos);
            }
        } else {
            RequestParams params = new RequestParams(DownloadUtils.getMusicUrl(voiceItem.getAid(), chapterBook + 1, chapter));
            params.setSaveFilePath(chapterFile.getPath());
            params.setHeader("Referer", "http://bibleapp.example");
            // Marks the row as queued before the request starts, so fillData shows the download
            // icon as selected at once.
            loadingMap.put(chapterBook + "%" + chapter, getString(R.string.in_list_now));
            x.http().get(params, new Callback.ProgressCallback<File>() {
                @Override
                public void onSuccess(File result) {
                    loadingMap.remove(chapterBook + "%" + chapter);
                    // loadedChapters describes only the shown book, so a download that finishes
                    // after the user picked another book leaves it alone; updateLoadAllButton
                    // finds the file when that book is shown again.
                    if (bookIndex == chapterBook) {//仅当仍在显示该书时更新
                        loadedChapters.add(chapter);
                        // The count is checked after adding, so the last chapter to finish
                        // switches the button to delete-all.
                        if (loadedChapters.size() == ((VoiceCatalogBookDto)(bookAdapter.getValue(chapterBook))).getCs().size()) {//本书下载完了
                            loadAllButton.setText(getString(R.string.delete_all));
                            loadAllButton.setTextColor(ContextCompat.getColor(VoiceDetailActivity.this, PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
                            loadAllButton.setBackgroundResource(PersonPre.getDark() ? R.drawable.text_gray_round_dark : R.drawable.text_gray_round_light);
                        }
                        chapterAdapter.notifyItemChanged(chapterPos);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Removing the key makes the row show the plain download icon and an empty
                    // percent again.
                    showTipsText(getString(R.string.load_failed));
                    loadingMap.remove(chapterBook + "%" + chapter);
                    chapterAdapter.notifyItemChanged(chapterPos);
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
                    // Long arithmetic: 300 of 1200 bytes gives "25%"; an unknown total shows "0%".
                    // Each update redraws the row.
                    String percent = String.valueOf(total > 0 ? current * 100 / total : 0) + "%";
                    loadingMap.put(chapterBook + "%" + chapter, percent);
                    chapterAdapter.notifyItemChanged(chapterPos);
                }
            });
        }
    }

    /**
     * Runs when the service connects. It only acts when the service's current voice has this
     * voice's id and a book number of 1 or more. The 1-based book becomes bookIndex, and the
     * chapter list scrolls to position chapter minus 1 (chapter 5 gives position 4).
     */
    private void syncPlaybackPosition() {
        if (binder.getCurrentVoice()==null) return;
        if (!binder.getCurrentVoice().getId().equals(voiceItem.getId())) {
            return;
        }
        if (binder.getCurrentBook() < 1) {
            return;
        }
        bookIndex = binder.getCurrentBook() - 1;
        bookList.setSelection(bookIndex);
        bookAdapter.notifyDataSetChanged();
        refreshChapters();
        updateLoadAllButton();

        chapterList.scrollToPosition(binder.getCurrentChapter() - 1);
    }

    /**
     * While a package download dialog is up, back closes it and cancels any active text or voice
     * package request instead of leaving the screen.
     */
    @Override
    public void onBackPressed() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
            if (loadCancelable != null) {
                loadCancelable.cancel();
            }
            if (catalogCancelable != null) {
                catalogCancelable.cancel();
            }
            return;
        }
        super.onBackPressed();
    }

    /**
     * connection is null when initWidget closed early for a missing voice item, so unbindService
     * is only called for a binding that was made.
     */
    @Override
    public void onDestroy() {
        if (connection != null) {
            unbindService(connection);
        }
        super.onDestroy();
    }

    /**
     * Horizontal bar from 0 to 100, matching the percent computed in the download callbacks. It
     * cannot be closed by outside touches or by its own cancel, so onBackPressed handles closing
     * it.
     */
    private void createProgressDialog() {
        if (PersonPre.getDark()) {
            progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_DARK);
        } else {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);//设置进度条的样式
        progressDialog.setCancelable(false);//设置是否可以通过点击Back键取消
        progressDialog.setMax(100);
        progressDialog.setMessage(getString(R.string.setting_voice_word_data));
        progressDialog.setCanceledOnTouchOutside(false);
    }


    /**
     * 清除本书已下载的语音
     */
    private void clearBookAudio() {
        // Pending downloads in ZBCache whose key starts with "aid#book#" are removed and cancelled
        // first. The trailing "#" keeps book 1 ("aid#1#") from also matching book 10 ("aid#10#").
        // Then the book's folder is deleted.
        for (String key : ZBCache.getCancelMap().keySet()) {
            if (key.startsWith(voiceItem.getAid() + "#" + (bookIndex + 1) + "#")) {
                ZBCache.removeLoad(key);
                ((Callback.Cancelable) ZBCache.getCancelMap().get(key)).cancel();
            }
        }
        // Only a successful delete clears the downloaded set; the button is reset to load-all in
        // either case.
        if (DownloadUtils.deleteDirectory(DownloadUtils.musicDownDir + "/" + Md5Utils.stringToMD5(voiceItem.getAid()) + "/" + (bookIndex + 1))) {
            loadedChapters.clear();
            chapterAdapter.notifyDataSetChanged();
        } else {
            showTipsText(getString(R.string.clear_all_fail));
        }
        loadAllButton.setText(getString(R.string.load_all));
        loadAllButton.setTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        loadAllButton.setBackgroundResource(PersonPre.getDark() ? R.drawable.text_black_round_dark : R.drawable.text_black_round_light);
    }

    /**
     * Asks the server for a download of the given type, sending the user id (or the device UUID
     * when none is stored), the current language ISO, "a200" for tablets or "a100" otherwise, and
     * the version name with "/b". Only a successful response starts the archive download: type 1
     * for text, type 3 for voice, and any other type does nothing.
     */
    private void requestDownload(final int chapterToDown, final int type) {
        UserHttpHelper.getInstace(this).getBibleDown(type, voiceItem.getAid(), !TextUtils.isEmpty(PersonPre.getUserID()) ? PersonPre.getUserID() : DeviceUuidFactory.getInstance(this).getDeviceUuid(), LanguageUtil.getNowIso(PersonPre.getSystemLanguage()), JudgeUtils.isPad(this) ? "a200" : "a100", getPackageInfo().versionName + "/b", new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {

            @Override
            public void onResultSuccess(Object o, CommonResponse commonResponse) {
                if (type == 1) {//下载经文
                    downloadBookData(chapterToDown);
                } else if (type == 3) {//下载语音
                    downloadVoiceData(chapterToDown);
                }
            }
        });
    }

    /**
     * Fills the chapter_name string resource with the chapter id.
     */
    private String formatChapterName(int fileItem) {
        return getString(R.string.chapter_name, fileItem);
    }


    /**
     * Book list adapter. The row at bookIndex gets white text on the theme color (the dark default
     * color in dark mode) and the others get plain text. Callers must call notifyDataSetChanged
     * after changing bookIndex for the highlight to move.
     */
    public class LoadBookAdapter extends BaseListAdapter<VoiceCatalogBookDto> {


        private LayoutInflater inflater;

        /**
         * The adapter takes the activity as its context, so the inflater and colors follow the
         * activity's theme.
         */
        public LoadBookAdapter() {
            mContext = VoiceDetailActivity.this;
            inflater = LayoutInflater.from(mContext);
        }

        /**
         * Reuses convertView and keeps the injected holder in its tag, so findViewById-style
         * injection runs once per row view.
         */
        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_voice_load_book, viewGroup, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.bookName.setText(mDataList.get(i).getN());
            if (bookIndex == i) {
                holder.bookName.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                holder.bookName.setBackgroundColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.dark_default_color : UIUtils.getColorId(mContext,"bible_color_"+PersonPre.getStyleColor())));
            } else {
                holder.bookName.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
                holder.bookName.setBackgroundColor(Color.TRANSPARENT);
            }
            return convertView;
        }


        class ViewHolder {
            @ViewInject(R.id.book_name)
            TextView bookName;

            public ViewHolder(View view) {
                x.view().inject(this, view);
            }
        }


    }

    /**
     * Chapter list adapter. Each row reads bookIndex, loadedChapters, loadingMap and the service
     * binder, so any change to them needs a notify call to show.
     */
    public class LoadChapterAdapter extends BGARecyclerViewAdapter<VoiceCatalogChapterDto> {
        public LoadChapterAdapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.item_voice_down_chapter);
        }

        /**
         * A row is marked as playing only when the service has this voice's id, book equals
         * bookIndex + 1 and chapter equals this row's id. The icon shows delete when the chapter
         * is in loadedChapters, and the percent text comes from loadingMap.
         */
        @Override
        public void fillData(BGAViewHolderHelper bgaViewHolderHelper, int i, VoiceCatalogChapterDto dto) {
            TextView chapterName = bgaViewHolderHelper.getTextView(R.id.chapter_name);
            TextView chapterBook = bgaViewHolderHelper.getTextView(R.id.chapter_book_name);
            TextView percentText = bgaViewHolderHelper.getTextView(R.id.download_percent);
            ImageView downLoad = bgaViewHolderHelper.getImageView(R.id.download_img);
            ImageView playNow = bgaViewHolderHelper.getImageView(R.id.voice_start);
            FrameLayout frameLayout = bgaViewHolderHelper.getView(R.id.load_container);
            LinearLayout backContainer = bgaViewHolderHelper.getView(R.id.item_back);
            backContainer.setBackgroundResource(PersonPre.getDark() ? R.drawable.item_transprent_press_dark : R.drawable.item_transprent_press_light);
            int voiceBook = bookIndex;
            if (binder != null && binder.getCurrentVoice() != null) {//正在播放某本书
                String aid = binder.getCurrentVoice().getId();
                int chapter = binder.getCurrentChapter();
                int book = binder.getCurrentBook();
                if (voiceItem.getId().equals(aid) && book == voiceBook + 1 && chapter == dto.getId()) {//是当前正在播放的章
                    playNow.setImageResource(PersonPre.getDark() ? R.drawable.voice_horn_dark : UIUtils.getResId(mContext, "voice_horn_" + PersonPre.getStyleColor()));
                    chapterName.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.white : UIUtils.getColorId(mContext, "bible_color_" + PersonPre.getStyleColor())));
                    chapterBook.setTextColor(ContextCompat.getColor(mContext, !PersonPre.getDark() ? UIUtils.getColorId(mContext, "bible_color_" + PersonPre.getStyleColor()) : R.color.white));
                } else {
                    playNow.setImageResource(!PersonPre.getDark() ? R.drawable.voice_horn_light : R.drawable.voice_horn_nodark);
                    chapterName.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
                    chapterBook.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
                }
            } else {
                playNow.setImageResource(!PersonPre.getDark() ? R.drawable.voice_horn_light : R.drawable.voice_horn_nodark);
                chapterName.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
                chapterBook.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
            }
            chapterName.setText(formatChapterName(dto.getId()));
            percentText.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.bible_color_dark : UIUtils.getColorId(mContext, "bible_color_" + PersonPre.getStyleColor())));
            if (loadedChapters.contains(dto.getId())) {
                downLoad.setImageResource(PersonPre.getDark() ? R.drawable.voice_item_delete_dark : R.drawable.voice_item_delete_light);
            } else {
                downLoad.setImageResource(PersonPre.getDark() ? R.drawable.voice_item_load_dark : R.drawable.voice_item_load_light);
            }
            if (voiceItem.getHasPeo() == 1) {//包含真人
                // With getHasPeo() 1 the subtitle adds getFs() and a duration taken from getFt()
                // times 1000, formatted with the pattern mm:ss; otherwise it shows the book name
                // only.
                chapterBook.setText(String.format("%s %s | %s", catalogBooks.get(voiceBook).getM(), dto.getFs(), DateStampUtils.formatUnixTime1(dto.getFt() * 1000, "mm:ss")));
            } else {
                chapterBook.setText(String.format("%s", catalogBooks.get(voiceBook).getM()));
            }
            if (loadingMap.containsKey(voiceBook + "%" + dto.getId())) {
                downLoad.setSelected(true);
                percentText.setText(loadingMap.get(voiceBook + "%" + dto.getId()));
            } else {
                downLoad.setSelected(false);
                percentText.setText("");
            }
            // Registers both child views so the listener set in initWidget receives download and
            // open clicks along with the row position.
            bgaViewHolderHelper.setItemChildClickListener(R.id.download_img);
            bgaViewHolderHelper.setItemChildClickListener(R.id.item_back);
        }
    }

    /**
     * Stores the binder when the service connects and syncs the lists to the playing chapter.
     * Disconnection does nothing, so binder keeps its last value.
     */
    public class MyConnection implements ServiceConnection {
        private MyConnection() {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binder = (VoiceReadService.MyBinder) service;
            syncPlaybackPosition();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    }

    /**
     * 0 highlights the Old Testament title and underline and scrolls the book list to index 0; 1
     * does the same for the New Testament at index 39. Any other value changes nothing except
     * tabIndex.
     */
    private void selectTab(int oldNew) {
        tabIndex=oldNew;
        if (oldNew==0){//选中旧约
            tvOldTitle.setTextColor(ContextCompat.getColor(mContext, !PersonPre.getDark() ? R.color.select_light : R.color.select_dark));
            viewOld.setVisibility(View.VISIBLE);
            tvNewTitle.setTextColor(ContextCompat.getColor(mContext, !PersonPre.getDark() ? R.color.text_333_color_light : R.color.text_333_color_dark));
            viewNew.setVisibility(View.INVISIBLE);
            bookList.setSelection(0);
        }else if (oldNew==1){//选中新约
            tvOldTitle.setTextColor(ContextCompat.getColor(mContext, !PersonPre.getDark() ? R.color.text_333_color_light : R.color.text_333_color_dark));
            viewOld.setVisibility(View.INVISIBLE);
            tvNewTitle.setTextColor(ContextCompat.getColor(mContext,!PersonPre.getDark()? R.color.select_light : R.color.select_dark));
            viewNew.setVisibility(View.VISIBLE);
            bookList.setSelection(39);
        }
    }
    }
