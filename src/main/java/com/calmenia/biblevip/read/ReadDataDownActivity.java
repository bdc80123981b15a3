/*
 * Lists the books and chapters of the Bible being read and lets the user download per-chapter
 * audio, delete it, or pick a chapter to return to the caller. initWidget loads book names and
 * chapter counts from BibleReadDao, and setupViews wires a book ListView and a chapter
 * RecyclerView. Picking a book resets bookIndex and rebuilds the chapter rows and the load-all
 * button from files on disk. downloadChapter runs one xUtils HTTP get per chapter, tracks it in
 * downloadProgress, registers its cancel handle in ZBCache and posts DownEventDto progress on
 * EventBus. bookIndex is zero-based, while file paths, download keys and the returned result use
 * bookIndex + 1.
 */
package com.calmenia.biblevip.read;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildClickListener;
import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.Md5Utils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.ZBCache;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.httplib.dto.CatalogBookDto;
import com.calmenia.httplib.dto.DownEventDto;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback;
import org.xutils.common.util.DensityUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 离线下载
 */

@ContentView(R.layout.activity_read_data_down)
public class ReadDataDownActivity extends BaseBibleActivity {

    /**
     * Intent extra keys; readTypeExtra carries the id used as bookId in audio paths, URLs and
     * download keys.
     */
    public static String readTypeExtra = "extraReadType";
    public static String initBookExtra = "extraInitBook";

    /**
     * Opens the screen with request code 1031 so the caller receives the chosen book and chapter
     * in onActivityResult; initBook is one-based because initWidget subtracts 1 from it.
     */
    public static void start(Activity act, String readType,int initBook) {
        Intent intent = new Intent(act, ReadDataDownActivity.class);
        intent.putExtra(readTypeExtra, readType);
        intent.putExtra(initBookExtra, initBook);
        act.startActivityForResult(intent, 1031);
    }

    @ViewInject(R.id.testament_name)
    public TextView testamentName;

    @ViewInject(R.id.book_list)
    public ListView bookList;

    @ViewInject(R.id.sort_text)
    public TextView sortText;

    @ViewInject(R.id.load_all)
    public TextView loadAllButton;

    @ViewInject(R.id.chapter_list)
    public RecyclerView chapterList;
    @ViewInject(R.id.voice_intro)
    public TextView voiceIntro;


    /**
     * Both adapters are created in setupViews, so methods that touch chapterAdapter need
     * setupViews to have run first.
     */
    public LoadBookAdapter bookAdapter;
    public LoadChapterAdapter chapterAdapter;

    public BibleReadDao bibleReadDao;
    public String bookId;
    /**
     * bookNames and chapterCounts are parallel lists indexed by the zero-based book position.
     */
    public List<String> bookNames = new ArrayList<>();
    public List<Integer> chapterCounts = new ArrayList<>();
    /**
     * When true, initWidget subtracts one from every catalog chapter count.
     */
    public boolean hasSum = false;

    /**
     * Zero-based position of the selected book; it chooses the chapter list, the download
     * directory and the highlighted row.
     */
    public int bookIndex = 0;

    /**
     * One-based starting book from the intent, raised to at least 1 in initWidget.
     */
    public int initialBook = 0;

    public boolean reverseOrder = false;

    /**
     * Keyed "zeroBasedBook%chapter", for example "2%5"; the value is the queued label or a percent
     * text. A present key means a download is in flight, which blocks a second request and marks
     * the row as busy.
     */
    public Map<String, String> downloadProgress = new HashMap<>();

    /**
     * Chapter numbers of the current book whose mp3 exists; when its size equals the chapter
     * count, the load-all button switches to delete-all.
     */
    public List<Integer> downloadedChapters = new ArrayList<>();

    @Event(value = {R.id.activity_back, R.id.sort_text, R.id.testament_change, R.id.load_all,R.id.voice_intro})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.sort_text:
                // Flips the sort flag and label, then rebuilds the rows in the new order.
                if (reverseOrder) {
                    reverseOrder = false;
                    sortText.setText(getString(R.string.sort_list));
                } else {
                    reverseOrder = true;
                    sortText.setText(getString(R.string.reverse_list));
                }

                refreshChapterList();
                break;
            case R.id.testament_change:
                // Once the first visible row is past index 38 the button jumps back to the top.
                // Otherwise it selects row 39, then 100 ms later nudges the list 20 pixels and
                // sets the new_test label.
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

                break;
            case R.id.load_all:
                // When every chapter of the current book is on disk the button deletes all after
                // confirmation; otherwise it queues every chapter in the adapter's current order.
                if (downloadedChapters.size() == chapterCounts.get(bookIndex)) {
                    DialogHelper.showEasyDialog(this, getString(R.string.are_you_sure_to_delete_all_audio), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteAllAudio();
                        }
                    });
                } else {
                    // Free space is checked once before the whole book is queued, not per chapter.
                    if (!DownloadUtils.hasEnoughSpace()) {
                        showTipsId(R.string.your_space_full);
                        return;
                    }
                    // Chapters already on disk or already in downloadProgress are skipped inside
                    // downloadChapter, so pressing again does not start duplicate requests.
                    for (int i = 0; i < chapterAdapter.getData().size(); i++) {
                        downloadChapter(bookIndex, chapterAdapter.getItem(i), i);
                    }
                }
                break;
            case R.id.voice_intro:
                VoiceDataActivity.start(this, bookId);
                break;

            default:
                break;
        }
    }

    /**
     * Cancels in-flight downloads of the current book, then deletes its audio directory. Matching
     * uses the cancel-map key prefix: bookId "X" with bookIndex 2 gives prefix "X#3#", and key
     * "X#3#5" clears downloadProgress entry "2%5".
     */
    public final void deleteAllAudio() {
        for (String key : ZBCache.getCancelMap().keySet()) {
            if (key.startsWith(bookId + "#" + (bookIndex + 1) + "#")) {
                downloadProgress.remove(bookIndex + "%" + key.substring(key.lastIndexOf("#") + 1));
                ZBCache.removeLoad(key);
                ZBCache.getCancelMap().get(key).cancel();
            }
        }

        // The directory is musicDownDir/md5(bookId)/(bookIndex + 1), the same path
        // refreshLoadButton scans.
        boolean result = DownloadUtils.deleteDirectory(DownloadUtils.musicDownDir + "/" + Md5Utils.stringToMD5(bookId) + "/" + (bookIndex + 1));

        if (result) {
            downloadedChapters.clear();
            chapterAdapter.notifyDataSetChanged();
        } else {
            showTipsText(getString(R.string.clear_all_fail));
        }


        // The button returns to load-all whether or not the directory deletion succeeded.
        loadAllButton.setText(getString(R.string.load_all));
        loadAllButton.setTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        loadAllButton.setBackgroundResource(PersonPre.getDark() ? R.drawable.text_black_round_dark : R.drawable.text_black_round_light);

    }

    /**
     * 获取章节名称
     */
    public final String getChapterName(int chapter) {
        return getString(R.string.chapter_name, chapter);
    }

    /**
     * Rebuilds downloadedChapters from disk and sets the load-all button to match; a missing book
     * directory leaves the set empty with the load-all style.
     */
    public final void refreshLoadButton() {
        downloadedChapters.clear();

        if (!new File(DownloadUtils.musicDownDir + "/" + Md5Utils.stringToMD5(bookId) + "/" + (bookIndex + 1)).exists()) {
            loadAllButton.setText(getString(R.string.load_all));
            loadAllButton.setTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            loadAllButton.setBackgroundResource(PersonPre.getDark() ? R.drawable.text_black_round_dark : R.drawable.text_black_round_light);
            return;
        }

        File[] list = new File(DownloadUtils.musicDownDir + "/" + Md5Utils.stringToMD5(bookId) + "/" + (bookIndex + 1)).listFiles();

        // Only files named "c<number>.mp3" count; "c12.mp3" yields chapter 12 and every other file
        // is ignored.
        for (File f : list) {

            if ((DownloadUtils.getFileNameNoEx(f.getName())).startsWith("c") && DownloadUtils.getExtensionName(f.getName()).equals("mp3")) {

                downloadedChapters.add(Integer.parseInt((DownloadUtils.getFileNameNoEx(f.getName())).substring(1)));

            }
        }

        // Delete-all is shown only when the number of downloaded files equals the book's chapter
        // count.
        if (downloadedChapters.size() == chapterCounts.get(bookIndex)) {
            loadAllButton.setText(getString(R.string.delete_all));
            loadAllButton.setTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
            loadAllButton.setBackgroundResource(PersonPre.getDark() ? R.drawable.text_gray_round_dark : R.drawable.text_gray_round_light);
        } else {
            loadAllButton.setText(getString(R.string.load_all));
            loadAllButton.setTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            loadAllButton.setBackgroundResource(PersonPre.getDark() ? R.drawable.text_black_round_dark : R.drawable.text_black_round_light);
        }
    }

    /**
     * Builds the ZBCache and EventBus key from the current bookIndex; with bookId "X", bookIndex 0
     * and chapter 4 it returns "X#1#4".
     */
    public final String getDownloadKey(int chapter) {
        return bookId + "#" + (bookIndex + 1) + "#" + chapter;
    }

    /**
     * Looks the row up by chapter value, because under reverse order the adapter position differs
     * from the chapter number; a chapter not shown is ignored.
     */
    private void notifyChapterChanged(int chapter) {
        int index = chapterAdapter.getData().indexOf(chapter);
        if (index >= 0) {
            chapterAdapter.notifyItemChanged(index);
        }
    }

    /**
     * Fills chapters 1 through the book's count, for example [1, 2, 3] for count 3, or [3, 2, 1]
     * when reverseOrder is set, and replaces the adapter data.
     */
    public final void refreshChapterList() {

        List<Integer> chapterList = new ArrayList<>();
        for (int i = 1; i <= chapterCounts.get(bookIndex); i++) {
            chapterList.add(i);
        }

        if (reverseOrder) {
            Collections.reverse(chapterList);
        }

        chapterAdapter.setData(chapterList);
    }


    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        bibleReadDao = new BibleReadDao();
        bookId = getIntent().getStringExtra(readTypeExtra);

        // A missing extra defaults to book 1, and values below 1 are clamped, so bookIndex is
        // never negative.
        initialBook = getIntent().getIntExtra(initBookExtra, 1);

        if (initialBook < 1) {
            initialBook = 1;
        }

        bookIndex = initialBook - 1;

        List<CatalogBookDto> strong = new ArrayList<>();

        List<CatalogBookDto> totalList = bibleReadDao.getHomeCatalogDataList(PersonPre.getReadingBibleId());
        strong.addAll(totalList);

        hasSum = bibleReadDao.hasSum(PersonPre.getReadingBibleId());
        //数据初始化


        for (CatalogBookDto item : strong) {
            bookNames.add(item.getName());
            // With hasSum each catalog count is reduced by one, so a book reporting 51 chapters
            // lists 50.
            chapterCounts.add(item.getChapterCount() - (hasSum ? 1 : 0));
        }

        //界面初始化

        setupViews();

        // Scrolls the book list to the initial book; the highlight itself comes from bookIndex in
        // LoadBookAdapter.
        bookList.setSelection(initialBook - 1);

        if (!TextUtils.isEmpty(bibleReadDao.getCopyrightData(PersonPre.getReadingBibleId(), bookId).getCopyright())) {
            voiceIntro.setVisibility(View.VISIBLE);
        } else {
            voiceIntro.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the adapters before refreshLoadButton and refreshChapterList, since
     * refreshChapterList calls setData on chapterAdapter.
     */
    public final void setupViews() {
        bookList.setDividerHeight(DensityUtil.dip2px(0.6f));
        bookList.setDivider(ContextCompat.getDrawable(this, (PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light)));
        bookAdapter = new LoadBookAdapter();
        bookList.setAdapter(bookAdapter);

        chapterList.setLayoutManager(new LinearLayoutManager(this));
        chapterAdapter = new LoadChapterAdapter(chapterList);
        chapterList.setAdapter(chapterAdapter);

        refreshLoadButton();
        refreshChapterList();

        bookList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // The testament label follows the first visible row: rows below 39 show old_test,
                // others show new_test.
                if (firstVisibleItem < 39) {
                    testamentName.setText(getString(R.string.old_test));
                } else {
                    testamentName.setText(getString(R.string.new_test));
                }
            }
        });

        bookList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The clicked position becomes the selected book; chapters and downloaded state
                // are recomputed and the book list is redrawn to move the highlight.
                bookIndex = i;

                refreshChapterList();
                refreshLoadButton();

                bookAdapter.notifyDataSetChanged();
                chapterAdapter.notifyDataSetChanged();
            }
        });

        chapterAdapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
            @Override
            public void onItemChildClick(ViewGroup parent, View childView, final int position) {

                switch (childView.getId()) {
                    case R.id.skip_container:

                        // Returns a one-based book and the chapter value of the row, not its
                        // position, so reversed order still returns the right chapter.
                        Intent intent = new Intent();
                        intent.putExtra("BIBLE_VIPBACK_BOOK_ID", bookIndex + 1);
                        intent.putExtra("BIBLE_VIPBACK_CHAPTER_ID", chapterAdapter.getItem(position));
                        setResult(RESULT_OK, intent);
                        finish();
                        break;

                    case R.id.download_img:

                        // The download icon toggles between deleting a downloaded chapter after
                        // confirmation and starting its download.
                        if (downloadedChapters.contains(chapterAdapter.getItem(position))) {
                            DialogHelper.showEasyDialog(ReadDataDownActivity.this, getString(R.string.confirm_to_delete_voice), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    if (DownloadUtils.deleteFile(DownloadUtils.getMusicDownPath(bookIndex + 1, chapterAdapter.getItem(position), bookId))) {
                                        // After deleting the file, an event with progress 0 and
                                        // the chapter's key is posted so listeners drop its
                                        // finished state.
                                        EventBus.getDefault().post(new DownEventDto(getDownloadKey(chapterAdapter.getItem(position)), false, 0));
                                        downloadedChapters.remove(chapterAdapter.getItem(position));
                                        chapterAdapter.notifyItemChanged(position);

                                        // Removing any chapter means the book is no longer
                                        // complete, so the button goes back to load-all.
                                        loadAllButton.setText(getString(R.string.load_all));
                                        loadAllButton.setTextColor(ContextCompat.getColor(ReadDataDownActivity.this, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
                                        loadAllButton.setBackgroundResource(PersonPre.getDark() ? R.drawable.text_black_round_dark : R.drawable.text_black_round_light);
                                    } else {
                                        showTipsId(R.string.delete_failed);
                                    }

                                    dialog.dismiss();
                                }
                            });
                        } else {
                            downloadChapter(bookIndex, chapterAdapter.getItem(position), position);
                        }
                        break;
                }
            }
        });
    }

    /**
     * book is zero-based; position is used only to refresh the row when the file already exists.
     */
    public final void downloadChapter(int book, final int chapter, final int position) {
        File file = new File(DownloadUtils.getMusicDownPath(book + 1, chapter, bookId));

        // An existing file is recorded as downloaded without any network request.
        if (file.exists()) {
            if (!downloadedChapters.contains(chapter)) {
                downloadedChapters.add(chapter);
                chapterAdapter.notifyItemChanged(position);
            }
        } else if (!downloadProgress.containsKey(book + "%" + chapter)) {
            // A new request starts only when no download for this book and chapter is already
            // tracked.
            RequestParams requestParams = new RequestParams(DownloadUtils.getMusicUrl(bookId, book + 1, chapter));
            //设置下载文件的保存路径:
            requestParams.setSaveFilePath(file.getPath());
            requestParams.setHeader("Referer", "http://audio-host.example");
            //通过x.http().get()来获取. 返回结果为Cancelable
            ZBCache.addLoad(getDownloadKey(chapter));
            // The queued label is stored before the request starts, so the row shows it at once
            // and repeated clicks are ignored.
            downloadProgress.put(book + "%" + chapter, getString(R.string.in_list_now));
            Callback.Cancelable cancelable = x.http().get(requestParams, new Callback.ProgressCallback<File>() {

                @Override
                public void onWaiting() {

                }

                @Override
                public void onStarted() {

                }

                @Override
                public void onLoading(long total, long current, boolean isDownloading) {
                    // Percent is current * 100 / total, for example 500000 of 2000000 bytes gives
                    // 25; an unknown or zero total reports 0 to avoid dividing by zero.
                    EventBus.getDefault().post(new DownEventDto(getDownloadKey(chapter), false, total > 0 ? (int) (current * 100 / total) : 0));
                    String progressText = String.valueOf(total > 0 ? current * 1L * 100 / total : 0) + "%";
                    downloadProgress.put(book + "%" + chapter, progressText);
                    notifyChapterChanged(chapter);
                }

                @Override
                public void onSuccess(File result) {
                    // Success posts a finished event with progress -1 and clears the in-flight
                    // entry.
                    EventBus.getDefault().post(new DownEventDto(getDownloadKey(chapter), true, -1));
                    downloadProgress.remove(book + "%" + chapter);

                    // downloadedChapters belongs to the book on screen, so it is updated only when
                    // the user is still on the book this download started for.
                    if (bookIndex == book) {
                        if (!downloadedChapters.contains(chapter)) {
                            downloadedChapters.add(chapter);
                        }
                        if (downloadedChapters.size() == chapterCounts.get(bookIndex)) {
                            loadAllButton.setText(getString(R.string.delete_all));
                            loadAllButton.setTextColor(ContextCompat.getColor(ReadDataDownActivity.this, PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
                            loadAllButton.setBackgroundResource(PersonPre.getDark() ? R.drawable.text_gray_round_dark : R.drawable.text_gray_round_light);
                        }
                        notifyChapterChanged(chapter);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Failure shows a message and removes the in-flight entry, so the chapter can
                    // be retried.
                    showTipsText(getString(R.string.load_failed));
                    EventBus.getDefault().post(new DownEventDto(getDownloadKey(chapter), true, -1));
                    downloadProgress.remove(book + "%" + chapter);
                    notifyChapterChanged(chapter);
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });

            // The cancel handle is stored under the chapter's key so deleteAllAudio can stop this
            // download.
            ZBCache.addCancel(getDownloadKey(chapter), cancelable);
        }
    }

    /**
     * Book list adapter; it reads names from bookNames by position and highlights the row equal to
     * bookIndex.
     */
    public class LoadBookAdapter extends BaseListAdapter<Integer> {

        public LayoutInflater inflater;

        public LoadBookAdapter() {
            mContext = ReadDataDownActivity.this;
            inflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            // The row count is fixed at 66 whatever the size of bookNames.
            return 66;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_voice_load_book, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.name.setText(bookNames.get(position));

            if (bookIndex == position) {
                viewHolder.name.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                // The selected row has white text on the dark-mode color, or on a color resource
                // looked up by the name "bible_color_" plus the style setting.
                viewHolder.name.setBackgroundColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.bible_color_dark : UIUtils.getColorId(mContext, "bible_color_" + PersonPre.getStyleColor())));
            } else {
                viewHolder.name.setTextColor(ContextCompat.getColor(mContext, (PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light)));
                viewHolder.name.setBackgroundColor(Color.TRANSPARENT);
            }

            return convertView;
        }

        public class ViewHolder {
            @ViewInject(R.id.book_name)
            public TextView name;

            public ViewHolder(View v) {
                x.view().inject(this, v);
            }
        }
    }

    /**
     * Chapter adapter whose model is the chapter number; child clicks are handled by the listener
     * set in setupViews.
     */
    public class LoadChapterAdapter extends BGARecyclerViewAdapter<Integer> {


        public LoadChapterAdapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.item_voice_down_chapter);


        }

        @Override
        public void setItemChildListener(BGAViewHolderHelper helper, int viewType) {
            // Registers the two child views whose clicks reach onItemChildClick.
            helper.setItemChildClickListener(R.id.download_img);
            helper.setItemChildClickListener(R.id.skip_container);
        }


        @Override
        public void fillData(BGAViewHolderHelper helper, int position, Integer model) {
            TextView chapterName = helper.getTextView(R.id.chapter_name);
            TextView chapterBookName = helper.getTextView(R.id.chapter_book_name);
            TextView downloadPercent = helper.getTextView(R.id.download_percent);
            ImageView downloadImg = helper.getImageView(R.id.download_img);
            ImageView startImg = helper.getImageView(R.id.voice_start);
            startImg.setImageResource(PersonPre.getDark() ? R.drawable.voice_item_play_dark : R.drawable.voice_item_play_light);
            chapterName.setText(getChapterName(model));
            // Every row shows the current book's name, so a book change needs a full refresh,
            // which the item click does.
            chapterBookName.setText(bookNames.get(bookIndex));

            chapterName.setTextColor(ContextCompat.getColor(mContext, (PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light)));
            chapterBookName.setTextColor(ContextCompat.getColor(mContext, (PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light)));

            // A downloaded chapter shows the delete icon, others the download icon.
            if (downloadedChapters.contains(model)) {
                downloadImg.setImageResource(PersonPre.getDark() ? R.drawable.voice_item_delete_dark : R.drawable.voice_item_delete_light);
            } else {
                downloadImg.setImageResource(PersonPre.getDark() ? R.drawable.voice_item_load_dark : R.drawable.voice_item_load_light);
            }

            // Progress is looked up with the current bookIndex, so rows show only downloads of the
            // book on screen; a selected icon marks an in-flight download.
            if (downloadProgress.containsKey(bookIndex + "%" + model)) {
                downloadImg.setSelected(true);
                downloadPercent.setText(downloadProgress.get(bookIndex + "%" + model));
            } else {
                downloadImg.setSelected(false);
                downloadPercent.setText("");
            }
        }
    }
}
