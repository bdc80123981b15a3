/*
 * Edits a single Bible note: a title, a Markdown body and a list of attached verse groups, either
 * loaded by note id or seeded from a book, chapter and verse list. initWidget loads the note or
 * builds a new one, opens the matching Bible database and wires the Markdown toolbar, whose tools
 * rewrite the body text around the cursor through the insert helpers. Verses come back from the
 * catalog screen through onActivityResult, either as attached groups or as an inline link,
 * depending on insertAsLink. saveNote always writes the note to the local HighLightDao, also sends
 * it to the server when a user id is stored, and then finishes with result 2017 for an edited note
 * or 2018 for a new one. The back button and the back arrow share one save-or-discard prompt,
 * shown only after edits when the body is not empty.
 */
package com.calmenia.biblevip.mine.note;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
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
import com.calmenia.biblevip.bibletools.BibleTranslateDataTools;
import com.calmenia.biblevip.home.activity.PublicWebActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogClassicActivity;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.TextChangeUtils;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.utils.dao.HighLightDao;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.BibleNoteDto;
import com.calmenia.httplib.dto.BibleV2ItemDto;
import com.calmenia.httplib.dto.NoteBibleDto;
import com.calmenia.httplib.dto.bible.VersesDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.utils.AESCBC128Util;
import com.calmenia.httplib.utils.UserHttpHelper;
import com.zhy.changeskin.SkinManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_my_bible_note)
@SuppressLint("NonConstantResourceId")
public class MyBibleNoteActivity extends BaseBibleActivity {
    @ViewInject(R.id.note_title)
    public EditText noteTitle;
    @ViewInject(R.id.verse_choose)
    public GridView verseChooseGrid;
    @ViewInject(R.id.note_content)
    public EditText noteContent;
    @ViewInject(R.id.save_note)
    public TextView saveNoteButton;
    @ViewInject(R.id.markdown_use)
    public TextView markdownUseView;
    @ViewInject(R.id.markdown_under)
    public LinearLayout markdownUnderLayout;
    @ViewInject(R.id.markdown_list)
    public RecyclerView markdownListView;
    @ViewInject(R.id.markdown_grid)
    public GridView markdownGrid;
    @ViewInject(R.id.table_line_grid)
    public GridView tableLineGrid;
    @ViewInject(R.id.table_grid)
    public GridView tableGrid;
    @ViewInject(R.id.markdown_table)
    public LinearLayout markdownTableLayout;
    @ViewInject(R.id.no_verse_text)
    public TextView noVerseText;
    /**
     * Time of the last accepted add-verse click; taps within 1500 ms of it are ignored.
     */
    public long lastClickTime;
    /**
     * -1 means no toolbar tool is selected; 0 to 5 open a sub-panel and 6 to 14 insert markup at
     * once, as handled in refreshMarkPanel.
     */
    public int markType = -1;//markdown的类型
    /**
     * Toggled only by the markdown_use button; the body's focus listener shows the panel again on
     * focus only while this is true.
     */
    public boolean markdownPanelOpen = false;
    /**
     * The note being edited, read from the database in edit mode, or a new DTO holding the reading
     * Bible id; its verse list is handed to the catalog when verses are added.
     */
    public BibleNoteDto bibleNote;
    /**
     * Holds the attached verse groups; its list is what saveNote stores and what the server
     * receives as JSON.
     */
    public NoteVerseAdapter noteVerseAdapter;
    /**
     * Local note store, used to read the note in edit mode and to add or update it on save.
     */
    public HighLightDao highLightDao;
    /**
     * Opens the Bible database for bibleId and supplies book names, Bible names and verse text.
     */
    public BibleReadDao bibleReadDao;
    //正在编辑的笔记id
    public String noteId;
    /**
     * Feeds the horizontal toolbar of Markdown icons; clicks on its items change markType.
     */
    public MarkListAdapter markListAdapter;
    /**
     * Fills markdownGrid with the options of the sub-panel picked by markType.
     */
    public MarkTypeAdapter markTypeAdapter;
    /**
     * Parses the verses returned by the catalog and serializes verse lists for the server.
     */
    public Gson gson;
    //传入的书卷和章节
    public int bookId, chapterId;
    //添加多节经文时的经文id
    public ArrayList<Integer> verseIds;
    /**
     * Intent extra keys; the book, chapter, name and verse extras are sent together by
     * startForVerses, the note id alone by startForNote.
     */
    public static String EXTRA_BOOK = "extraBook";
    public static String EXTRA_BOOK_NAME = "extraBookName";
    public static String EXTRA_CHAPTER_ID = "extraChapterId";
    public static String EXTRA_VERSES_ID = "extraVersesId";
    public static String EXTRA_NOTE_ID = "extraNoteId";
    /**
     * Set true by the verse-link tool and false by the add-verse button; onActivityResult reads it
     * to decide whether returned verses become a link in the body or attached groups.
     */
    public boolean insertAsLink = false;
    /**
     * One instance backs both tableGrid and tableLineGrid, so both show the same ten numbered
     * cells.
     */
    public TableGridAdapter tableGridAdapter;
    //笔记关联的圣经版本id
    public String bibleId;
    /**
     * Set by either text watcher, by deleting a verse and by returned verses; together with a
     * non-empty body it triggers the save prompt on leaving.
     */
    public boolean noteChanged = false;
    /**
     * Translation entry whose id matches the note's Bible; null when none matches or the lookup
     * throws, and then verse text is not decoded.
     */
    public BibleV2ItemDto bibleItem;

    /**
     * Opens a new note for verses picked in one chapter; initWidget groups the verse ids into
     * consecutive runs because EXTRA_BOOK is set.
     */
    public static void startForVerses(Activity activity, int bookId, int chapterId, String bookName, ArrayList<Integer> verseIds) {
        Intent intent = new Intent(activity, MyBibleNoteActivity.class);
        intent.putExtra(EXTRA_BOOK, bookId);
        intent.putExtra(EXTRA_CHAPTER_ID, chapterId);
        intent.putExtra(EXTRA_BOOK_NAME, bookName);
        intent.putIntegerArrayListExtra(EXTRA_VERSES_ID, verseIds);
        activity.startActivityForResult(intent, 1016);
    }

    /**
     * The string is stored as EXTRA_NOTE_ID, so initWidget loads that note from the local store
     * instead of creating one.
     */
    public static void startForNote(Activity activity, String bibleNote) {
        Intent intent = new Intent(activity, MyBibleNoteActivity.class);
        intent.putExtra(EXTRA_NOTE_ID, bibleNote);
        activity.startActivityForResult(intent, 1016);
    }

    /**
     * Handles the back arrow, add-verse, toolbar toggle, save and help buttons by view id.
     */
    @Event({R.id.activity_back, R.id.add_note_verse, R.id.markdown_use, R.id.save_note, R.id.use_help})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                // The prompt needs both a change since opening and a non-empty body; otherwise the
                // screen closes at once.
                if (noteChanged && !TextUtils.isEmpty(noteContent.getText())) {
                    // Choosing save checks only the title, since the body is already known to be
                    // non-empty; saveNote then finishes the screen itself.
                    DialogHelper.showEasyDialog(this, getString(R.string.do_you_want_save_note), getString(R.string.save), getString(R.string.no_save), (dialog, which) -> {
                        if (TextUtils.isEmpty(noteTitle.getText())) {
                            showTipsText(getString(R.string.note_title_not_empty));
                        } else {
                            saveNote();
                        }
                    }, (dialogInterface, i) -> {
                        // Discarding still returns the note id with result 2017 when an existing
                        // note was open, so the caller can refresh it.
                        if (!TextUtils.isEmpty(noteId)) {
                            Intent intent = new Intent();
                            intent.putExtra("appNoteId", noteId);
                            setResult(2017, intent);
                        }
                        finish();
                    });
                } else {
                    if (!TextUtils.isEmpty(noteId)) {
                        Intent intent = new Intent();
                        intent.putExtra("appNoteId", noteId);
                        setResult(2017, intent);
                    }
                    finish();
                }
                break;
            case R.id.add_note_verse:
                //快速的第二次点击或三次点击都不生效
                if (System.currentTimeMillis() - lastClickTime < 1500) {
                    return;
                }
                // The time is stored only for accepted clicks, so rejected taps do not push the
                // 1500 ms window forward.
                lastClickTime = System.currentTimeMillis();
                insertAsLink = false;
                //添加经文/书籍/章节等
                bibleNote.setBible(noteVerseAdapter.getmDataList());
                HomeCatalogClassicActivity.startCatalogWithNote(this, bibleId, bibleNote);
                break;
            case R.id.markdown_use:
                // Closing resets the button to the plain text color and hides the panel; opening
                // paints it in the dark accent or in a color resource looked up by the name
                // bible_color_ plus the style color.
                if (markdownPanelOpen) {
                    markdownPanelOpen = false;
                    markdownUseView.setTextColor(ContextCompat.getColor(MyBibleNoteActivity.this, PersonPre.getDark() ? R.color.text_color_not_dark : R.color.text_color_not_light));
                    markdownUnderLayout.setVisibility(View.GONE);
                } else {
                    markdownUseView.setTextColor(ContextCompat.getColor(MyBibleNoteActivity.this, PersonPre.getDark() ? R.color.bible_color_dark : UIUtils.getColorId(MyBibleNoteActivity.this, "bible_color_" + PersonPre.getStyleColor())));

                    markdownPanelOpen = true;
                    markdownUnderLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.save_note:
                // Title and body are checked after trimming, so text made only of spaces is
                // rejected with a tip.
                if (TextUtils.isEmpty(noteTitle.getText().toString().trim())) {
                    showTipsText(getString(R.string.note_title_not_empty));
                } else if (TextUtils.isEmpty(noteContent.getText().toString().trim())) {
                    showTipsText(getString(R.string.note_content_not_empty));
                } else {
                    saveNote();
                }
                break;
            case R.id.use_help:
                // Opens the Markdown help page under the app's base host, picked by the ISO code
                // of the system language.
                PublicWebActivity.startWithNeedOver(this, AppConstants.appBaseHost + "/biblehelp/markdown/" + LanguageUtil.getNowIso(PersonPre.getSystemLanguage()) + ".html", true, false);
                break;
            default:
                break;
        }
    }

    /**
     * Sets up the screen in a fixed order: load or create the note, open its Bible database, wire
     * the toolbar, then seed verses from the intent and add the text watchers.
     */
    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        new FirebaseUtils(this).doLogEvent("event_verse_notes");
        gson = new Gson();
        bibleReadDao = new BibleReadDao();
        noteVerseAdapter = new NoteVerseAdapter();
        highLightDao = new HighLightDao();
        // The verse grid uses five columns on a tablet and three otherwise.
        verseChooseGrid.setNumColumns(JudgeUtils.isPad(this) ? 5 : 3);
        verseChooseGrid.setAdapter(noteVerseAdapter);
        // A non-empty note id means edit mode; the note, its Bible id, text and verse groups are
        // loaded from the local store.
        noteId = getIntent().getStringExtra(EXTRA_NOTE_ID);
        if (!TextUtils.isEmpty(noteId)) {
            bibleNote = highLightDao.getNote(noteId);
            bibleId = bibleNote.getBibleId();
            noteTitle.setText(bibleNote.getTitle());
            noteContent.setText(bibleNote.getContent());
            noteVerseAdapter.addAll(bibleNote.getBible());
        } else {
            // A new note always uses the Bible the user is reading at the moment.
            bibleId = PersonPre.getReadingBibleId();
            bibleNote = new BibleNoteDto();
            //第一次写笔记的时候，必须使用正在浏览的版本写笔记
            bibleNote.setBibleId(PersonPre.getReadingBibleId());
        }

        //根据当前传入的bibleId，加载数据库
        if (!bibleReadDao.initDbNo(bibleId)) {
            // If the note's Bible database cannot be opened, a tip is shown and the rest of the
            // setup is skipped, so the toolbar, verse parsing and text watchers are never wired.
            showTipsText(getString(R.string.your_edit_note_bible_has_lost));
            return;
        }
        // Must run after bibleNote is set, because it matches translations against bibleNote's
        // Bible id.
        loadBibleItem();
        markTypeAdapter = new MarkTypeAdapter();
        markdownGrid.setAdapter(markTypeAdapter);
        // A grid cell's meaning depends on the toolbar tool picked; for tools 0 to 3 the cell
        // index picks the markup string from the matching NumSetUtils array and inserts it as its
        // own line.
        markdownGrid.setOnItemClickListener((adapterView, view, i, l) -> {
            switch (MyBibleNoteActivity.this.markType) {
                case 0://markdown标题
                    insertLineAtCursor(NumSetUtils.getMarkTitleAdd()[i], 0);
                    break;
                case 1://有序列表
                    insertLineAtCursor(NumSetUtils.getMarkSort()[i], 0);
                    break;
                case 2://无序列表
                    insertLineAtCursor(NumSetUtils.getMarkUnSort()[i], 0);
                    break;
                case 3://markdown引用
                    insertLineAtCursor(NumSetUtils.getPrepare()[i], 0);
                    break;
                case 5://链接或图片
                    // Cell 0 starts the catalog with an empty note carrying only the Bible id and
                    // sets insertAsLink, so the verses it returns become a link in the body.
                    if (i == 0) {
                        //插入经文链接
                        BibleNoteDto bibleDto = new BibleNoteDto();
                        insertAsLink = true;
                        bibleDto.setBibleId(bibleId);
                        HomeCatalogClassicActivity.startCatalogWithNote(this, bibleId, bibleDto);
                    } else if (i == 1) {
                        //插入链接
                        DialogHelper.showMarkdownDialog(this, true, (title, url) -> {
                            // Both a title and a URL are needed; if either is empty the callback
                            // returns and the dialog stays open.
                            if (TextUtils.isEmpty(title)) {
                                return;
                            }
                            if (TextUtils.isEmpty(url)) {
                                return;
                            }
                            //true 为链接
                            insertMarkdownLink(true, 1, title, url);
                            DialogHelper.dismiss();
                        });
                    } else {
                        //插入图片
                        DialogHelper.showMarkdownDialog(this, false, (title, url) -> {
                            if (TextUtils.isEmpty(title)) {
                                return;
                            }
                            if (TextUtils.isEmpty(url)) {
                                return;
                            }
                            //false 为图片
                            insertMarkdownLink(false, 1, title, url);
                            DialogHelper.dismiss();
                        });
                    }
                    break;
                default:
                    break;
            }
        });
        // Losing focus hides the Markdown panel; gaining focus shows it again only if the toolbar
        // toggle left it open.
        noteContent.setOnFocusChangeListener((view, b) -> {
            if (!b) {
                markdownUnderLayout.setVisibility(View.GONE);
            } else {
                if (markdownPanelOpen) {
                    markdownUnderLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        // The toolbar is a horizontal list whose items are the icon resource ids from
        // NumSetUtils.markdownIcons().
        markdownListView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        markListAdapter = new MarkListAdapter(markdownListView);
        markdownListView.setAdapter(markListAdapter);
        markListAdapter.setData(NumSetUtils.markdownIcons());
        markListAdapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
            @Override
            public void onItemChildClick(ViewGroup viewGroup, View view, int i) {
                // Items 0 to 5 toggle: a second tap on the chosen item sets markType back to -1
                // and closes its sub-panel. Items 6 and above are always set, so every tap inserts
                // their markup again.
                if (i < 6) {
                    if (MyBibleNoteActivity.this.markType == i) {
                        MyBibleNoteActivity.this.markType = -1;
                    } else {
                        MyBibleNoteActivity.this.markType = i;
                    }
                } else {
                    MyBibleNoteActivity.this.markType = i;
                }
                // The whole list is redrawn so only the selected item shows the highlighted
                // background.
                markListAdapter.notifyDataSetChanged();
                refreshMarkPanel();
            }
        });
        tableGridAdapter = new TableGridAdapter();
        tableGrid.setAdapter(tableGridAdapter);
        tableLineGrid.setAdapter(tableGridAdapter);
        // Cell i stands for i + 1 columns: tableGrid inserts a blank row and tableLineGrid a
        // separator row of that width.
        tableGrid.setOnItemClickListener((adapterView, view, i, l) -> insertLineAtCursor(buildTableBlankRow(i + 1), 0));
        tableLineGrid.setOnItemClickListener((adapterView, view, i, l) -> insertLineAtCursor(buildTableSeparatorRow(i + 1), 0));
        // Both default to -1 when the note was not opened by startForVerses; saveNote checks for
        // -1 to take them from the first verse group.
        bookId = getIntent().getIntExtra(EXTRA_BOOK, -1);
        chapterId = getIntent().getIntExtra(EXTRA_CHAPTER_ID, -1);
        FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
        // The list is copied into verseIds, and the analytics bundle gets "from" as "1" when verse
        // ids were passed and "2" otherwise.
        if (getIntent().getIntegerArrayListExtra(EXTRA_VERSES_ID) != null) {
            verseIds = new ArrayList<>(getIntent().getIntegerArrayListExtra(EXTRA_VERSES_ID));
            firebaseUtils.getBundle().putString("from", "1");
        } else {
            firebaseUtils.getBundle().putString("from", "2");
        }
        firebaseUtils.doLogEvent("page_me_notes_new");
        //点击经文时弹窗显示经文内容
        verseChooseGrid.setOnItemClickListener((adapterView, view, i, l) -> {
            // Each tap builds a new dialog listing the text of the tapped verse group.
            final AlertDialog dialog = new AlertDialog.Builder(mContext, R.style.Dialog).create();
            View dialogView = LayoutInflater.from(MyBibleNoteActivity.this).inflate(R.layout.dialog_bible_verse_show, null);
            TextView titleView = dialogView.findViewById(R.id.verse_title);
            // The title shows short book name, chapter and the first-to-last verse range, e.g. 3-5
            // for verses 3, 4 and 5.
            titleView.setText(String.format("%s %s:%s", noteVerseAdapter.getValue(i).getbName(), noteVerseAdapter.getValue(i).getCid(), getVerseRangeText(noteVerseAdapter.getValue(i).getVids())));
            ListView verseList = dialogView.findViewById(R.id.verse_show_list);
            DialogVerseAdapter dialogAdapter = new DialogVerseAdapter();
            verseList.setAdapter(dialogAdapter);
            // Verses are read from the note's Bible database; queryNoteVerses sorts the group's
            // vids list in place.
            dialogAdapter.addAll(queryNoteVerses(
                    noteVerseAdapter.getValue(i).getBid(),
                    noteVerseAdapter.getValue(i).getCid(),
                    noteVerseAdapter.getValue(i).getVids()));
            dialogView.findViewById(R.id.close_dialog).setOnClickListener(view1 -> dialog.dismiss());
            dialog.setView(dialogView);
            dialog.show();
        });
        // Runs only for notes opened with a book id, which startForVerses always passes with a
        // verse list.
        if (bookId != -1) {
            //根据给来的参数，进行分析，拼接
            //参数：书id，章id，节id
            //我们如果有两段，那么就默认连续，如有跳过，就新加一个NoteBibleDto
            List<String> verseList = new ArrayList<>();
            // Ids are sorted and each run of consecutive numbers becomes one comma-joined string:
            // [8, 3, 4, 5, 9] gives "3,4,5" and "8,9". A repeated id differs by 0, so it joins the
            // current run.
            Collections.sort(verseIds);
            int verseId = 0;
            for (int id : verseIds) {
                if (verseList.isEmpty()) {
                    verseList.add(String.valueOf(id));
                    verseId = id;
                    continue;
                }
                if (id - verseId > 1) {
                    verseList.add(String.valueOf(id));
                } else {
                    String verse = verseList.get(verseList.size() - 1);
                    verse = verse + "," + id;
                    verseList.set(verseList.size() - 1, verse);
                }
                verseId = id;
            }
            List<NoteBibleDto> noteVerseList = new ArrayList<>();
            for (String verse : verseList) {
                // Each run becomes one verse group with the same book and chapter and the short
                // book name from the note's Bible.
                NoteBibleDto noteBibleDto = new NoteBibleDto();
                noteBibleDto.setBid(bookId);
                //获取短名称
                noteBibleDto.setbName(bibleReadDao.getBookNameMin(bibleId, String.valueOf(bookId)));
                noteBibleDto.setCid(chapterId);
                String[] verseArray = verse.split(",");
                List<Integer> versesList = new ArrayList<>();
                for (String verseItem : verseArray) {
                    versesList.add(Integer.valueOf(verseItem));
                }
                noteBibleDto.setVids(versesList);
                noteVerseList.add(noteBibleDto);
            }
            //加入
            noteVerseAdapter.addAll(noteVerseList);
            // The no-verse hint is shown only while no verse group is attached.
            if (!noteVerseAdapter.isEmpty()) {
                noVerseText.setVisibility(View.GONE);
            } else {
                noVerseText.setVisibility(View.VISIBLE);
            }
        }
        // Watchers are added after the loaded text was set, so opening a note does not mark it
        // changed, while each later edit, including text inserted by toolbar tools, does.
        noteContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The save button is shown while the body has text and hidden when it is emptied;
                // the title watcher does the same for the title alone.
                noteChanged = true;
                if (!TextUtils.isEmpty(editable)) {
                    if (saveNoteButton.getVisibility() == View.GONE) {
                        saveNoteButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (saveNoteButton.getVisibility() == View.VISIBLE) {
                        saveNoteButton.setVisibility(View.GONE);
                    }
                }
            }
        });
        // Same rule as the body watcher, judged on the title field only.
        noteTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                noteChanged = true;
                if (!TextUtils.isEmpty(editable)) {
                    if (saveNoteButton.getVisibility() == View.GONE) {
                        saveNoteButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (saveNoteButton.getVisibility() == View.VISIBLE) {
                        saveNoteButton.setVisibility(View.GONE);
                    }
                }
            }
        });
        // Sets the no-verse hint for edit mode and for new notes opened without verses.
        if (!noteVerseAdapter.isEmpty()) {
            noVerseText.setVisibility(View.GONE);
        } else {
            noVerseText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 在光标处插入链接或图片
     */
    public final void insertMarkdownLink(boolean isLink, int index, String title, String url) {
        // Replaces the selection with a Markdown link or image on its own line: title "t" and URL
        // "u" give "[t](u)" for a link and "![t](u)" for an image, with the cursor placed right
        // after it.
        String noteString = noteContent.getText().toString();
        String startString = noteString.substring(0, noteContent.getSelectionStart());
        String endString = noteString.substring(noteContent.getSelectionEnd());
        // A newline is added only when the text before the cursor does not already end in one.
        if (!startString.endsWith("\n")) {
            startString = startString + "\n";
        }
        //添加一个链接到markdown文档内
        startString += isLink ? "[" : "![";
        startString += title + "](" + url + ")";
        noteContent.setText(String.format("%s%s", startString, endString));
        // Keeps setSelection within the text length after setText.
        if (startString.length() <= noteContent.getText().length()) {
            noteContent.setSelection(startString.length());
        }
    }

    /**
     * 添加一段内容到光标处，带光标偏移
     *
     * @param dm     要插入的字符串
     * @param action 输入字符串后，光标要前移几位
     */
    public final void insertTextAtCursor(String dm, int action) {
        // Replaces the selection with dm and moves the cursor back by action characters: text "ab"
        // with the cursor at 1 and "****", 2 gives "a****b" with the cursor at 3, between the two
        // pairs of stars.
        String noteString = noteContent.getText().toString();
        String start = noteString.substring(0, noteContent.getSelectionStart());
        String end = noteString.substring(noteContent.getSelectionEnd());
        start = start + dm;
        noteContent.setText(String.format("%s%s", start, end));
        //如果光标的偏移值大于界面内容的长度，忽略
        if (start.length() - action <= noteContent.getText().length()) {
            noteContent.setSelection(start.length() - action);
        }
    }

    /**
     * 以单独的行的方式将内容插入到光标的地方
     */
    public final void insertLineAtCursor(String dm, int action) {
        // Like insertTextAtCursor, but dm is put at the start of a line by adding a newline first
        // when the text before the cursor does not end in one.
        String noteString = noteContent.getText().toString();
        String start = noteString.substring(0, noteContent.getSelectionStart());
        String end = noteString.substring(noteContent.getSelectionEnd());
        //确保始终在一行的前面开始插入
        if (!start.endsWith("\n")) {
            start += "\n";
        }
        start += dm;
        noteContent.setText(String.format("%s%s", start, end));
        if (start.length() - action <= noteContent.getText().length()) {
            noteContent.setSelection(start.length() - action);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results with request code 1034 and data are read; the verses arrive as a JSON array
        // under BIBLE_VIPNOTE_VERSE.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1034 && data != null) {
            String vString = data.getStringExtra("BIBLE_VIPNOTE_VERSE");
            //接收选择的经文内容
            List<NoteBibleDto> addVerseList = new ArrayList<>();
            try {
                // A parse failure is caught and leaves the list empty, and an empty list ends the
                // handling with nothing changed.
                NoteBibleDto[] verseItems = gson.fromJson(vString, NoteBibleDto[].class);
                addVerseList.addAll(Arrays.asList(verseItems));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (addVerseList.isEmpty()) {
                return;
            }
            //如果为链接模式
            if (insertAsLink) {
                // In link mode book and chapter come from the first group only, and vids of all
                // groups are merged through a set, so duplicates drop out and the order passed to
                // changeToBibleLink is the set's order.
                int book = addVerseList.get(0).getBid();
                int chapter = addVerseList.get(0).getCid();
                Set<Integer> verseSet = new HashSet<>();
                for (int i = 0; i < addVerseList.size(); i++) {
                    verseSet.addAll(addVerseList.get(i).getVids());
                }
                List<Integer> verse = new ArrayList<>(verseSet);
                insertLineAtCursor(TextChangeUtils.changeToBibleLink(bibleReadDao.getBookNameMin(bibleId, String.valueOf(book)), book, chapter, verse), 0);
            } else {
                //移除同书同章的已添加经文
                if (!noteVerseAdapter.isEmpty()) {
                    //获取已经添加的笔记的内容
                    List<NoteBibleDto> addListTemp = new ArrayList<>(noteVerseAdapter.getmDataList());
                    // Each attached group whose book and chapter equal those of any returned group
                    // is removed before the returned groups are added: with 1:3 and 2:5 attached,
                    // returning 1:3 keeps 2:5 and replaces 1:3.
                    for (NoteBibleDto dto : addListTemp) {
                        for (int i = 0; i < addVerseList.size(); i++) {
                            if (dto.getBid() == addVerseList.get(i).getBid()
                                    && dto.getCid() == addVerseList.get(i).getCid()) {
                                noteVerseAdapter.remove(dto);
                            }
                        }
                    }
                }
                noteVerseAdapter.addAll(addVerseList);
            }
            // The save button stays hidden only when both title and body are empty.
            if (TextUtils.isEmpty(noteTitle.getText()) && TextUtils.isEmpty(noteContent.getText())) {
                if (saveNoteButton.getVisibility() == View.VISIBLE) {
                    saveNoteButton.setVisibility(View.GONE);
                }
            } else {
                if (saveNoteButton.getVisibility() == View.GONE) {
                    saveNoteButton.setVisibility(View.VISIBLE);
                }

            }
            if (!noteVerseAdapter.isEmpty()) {
                noVerseText.setVisibility(View.GONE);
            } else {
                noVerseText.setVisibility(View.VISIBLE);
            }
            // Returned verses count as a change even in link mode.
            noteChanged = true;
        }
    }

    @Override
    public void onBackPressed() {
        // Same prompt as the back arrow; when nothing changed or the body is empty, the result is
        // set and the default back handling closes the screen.
        if (noteChanged && !TextUtils.isEmpty(noteContent.getText())) {
            DialogHelper.showEasyDialog(this, getString(R.string.do_you_want_save_note), getString(R.string.save), getString(R.string.no_save), (dialog, which) -> {
                if (TextUtils.isEmpty(noteTitle.getText())) {
                    showTipsText(getString(R.string.note_title_not_empty));
                } else {
                    saveNote();
                }
            }, (dialogInterface, i) -> {
                if (!TextUtils.isEmpty(noteId)) {
                    Intent intent = new Intent();
                    intent.putExtra("appNoteId", noteId);
                    setResult(2017, intent);
                }
                finish();
            });
        } else {
            if (!TextUtils.isEmpty(noteId)) {
                Intent intent = new Intent();
                intent.putExtra("appNoteId", noteId);
                setResult(2017, intent);
            }
            super.onBackPressed();
        }
    }

    /**
     * Builds one Markdown table separator row: 3 gives "|-- |-- |-- |\n".
     */
    public final String buildTableSeparatorRow(int num) {
        String result = "|";
        for (int i = 0; i < num; i++) {
            result += "-- |";
        }
        result += "\n";
        return result;
    }

    /**
     * Builds one empty table row: 2 gives "|  |  |\n".
     */
    public final String buildTableBlankRow(int num) {
        String result = "|";
        for (int i = 0; i < num; i++) {
            result += "  |";
        }
        result += "\n";
        return result;
    }

    /**
     * 将输入的多列经文号码转换为可以区间显示的形式
     */
    public final String getVerseRangeText(List<Integer> verseIds) {
        // Shows only the first and last verse after sorting in place, so [3, 4, 8] gives "3-8"; a
        // single entry gives just that number, and an empty list throws at get(0).
        String verseText;
        if (verseIds.size() > 1) {
            Collections.sort(verseIds);
            verseText = String.valueOf(verseIds.get(0)) + "-" + String.valueOf(verseIds.get(verseIds.size() - 1));
        } else {
            verseText = String.valueOf(verseIds.get(0));
        }
        return verseText;
    }

    /**
     * Chapter 0 is shown as the introduction string; any other chapter as its number.
     */
    public final String getChapterLabel(int chapterId) {
        if (chapterId == 0) {
            return getString(R.string.introduce);
        }
        return String.valueOf(chapterId);
    }

    /**
     * 解码
     */
    public final String decodeVerseText(String verse) {
        // When the matching translation has its encrypted flag set to 1, the text is decoded with
        // AESCBC128Util first; changeGodText is applied in both cases.
        String result = verse;
        if (bibleItem != null && bibleItem.getNcrypted() == 1) {
            result = AESCBC128Util.decode(verse);
            result = TextChangeUtils.changeGodText(result);
        } else {
            result = TextChangeUtils.changeGodText(result);
        }
        return result;
    }

    /**
     * Sorts the given list in place before querying, so the caller's list ends up sorted too.
     */
    public final List<VersesDto> queryNoteVerses(int bookId, int chapterId, List<Integer> verseIdsTemp) {
        Collections.sort(verseIdsTemp);
        return bibleReadDao.getNoteVerseData(bibleId, String.valueOf(bookId), String.valueOf(chapterId), verseIdsTemp);
    }

    /**
     * Scans every translation from BibleTranslateDataTools; the last entry whose id equals the
     * note's Bible id wins, and any exception leaves bibleItem null.
     */
    public final void loadBibleItem() {
        this.bibleItem = null;
        try {
            BibleTranslateDataTools bibleTranslateDataTools = new BibleTranslateDataTools();
            List<BibleV2ItemDto> itemDtos = bibleTranslateDataTools.getTranslationBibles();
            for (BibleV2ItemDto item : itemDtos) {
                if (item.getId().equals(bibleNote.getBibleId())) {
                    this.bibleItem = item;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * type  标注类型  0 标题   1 有序标注   2 无序标注   3 引用标注
     *          4 表格   5 添加链接或图片   其余直接插入对应标记
     */
    public final void refreshMarkPanel() {
        // Switches the sub-panel for markType: 0 to 3 and 5 fill markdownGrid with that tool's
        // string array, 4 shows the table grids, and 6 to 14 hide both and insert markup at once.
        switch (markType) {
            case 0://标题
                markdownGrid.setVisibility(View.VISIBLE);
                markdownTableLayout.setVisibility(View.GONE);
                markdownGrid.setNumColumns(3);
                markTypeAdapter.setList(Arrays.asList(getResources().getStringArray(R.array.mark_title_type)));
                break;
            case 1:
                markdownGrid.setVisibility(View.VISIBLE);
                markdownTableLayout.setVisibility(View.GONE);
                markdownGrid.setNumColumns(3);
                markTypeAdapter.setList(Arrays.asList(getResources().getStringArray(R.array.mark_sort_type)));
                break;
            case 2:
                markdownGrid.setVisibility(View.VISIBLE);
                markdownTableLayout.setVisibility(View.GONE);
                markdownGrid.setNumColumns(3);
                markTypeAdapter.setList(Arrays.asList(getResources().getStringArray(R.array.mark_un_sort_type)));
                break;
            case 3://引用
                markdownGrid.setVisibility(View.VISIBLE);
                markdownTableLayout.setVisibility(View.GONE);
                markdownGrid.setNumColumns(2);
                markTypeAdapter.setList(Arrays.asList(getResources().getStringArray(R.array.mark_quote_type)));
                break;
            case 4://表格
                // The table tool shows both table grids, the blank-row one and the separator one,
                // in place of markdownGrid.
                markdownGrid.setVisibility(View.GONE);
                markdownTableLayout.setVisibility(View.VISIBLE);
                break;
            case 5:
                markdownGrid.setVisibility(View.VISIBLE);
                markdownTableLayout.setVisibility(View.GONE);
                markdownGrid.setNumColumns(3);
                markTypeAdapter.setList(Arrays.asList(getResources().getStringArray(R.array.mark_url_type)));
                break;
            // Inserts a quote marker "> " on its own line, with the cursor after it.
            case 6:
                markdownGrid.setVisibility(View.GONE);
                markdownTableLayout.setVisibility(View.GONE);
                insertLineAtCursor("> ", 0);
                break;
            case 7:
                markdownGrid.setVisibility(View.GONE);
                markdownTableLayout.setVisibility(View.GONE);
                //插入换行
                insertTextAtCursor("<br>", 0);
                break;
            case 8:
                markdownGrid.setVisibility(View.GONE);
                markdownTableLayout.setVisibility(View.GONE);
                //插入全角空格
                insertTextAtCursor("　", 0);
                break;
            case 9:
                markdownGrid.setVisibility(View.GONE);
                markdownTableLayout.setVisibility(View.GONE);
                //插入横线
                insertLineAtCursor("---\n", 0);
                break;
            // Cases 10 to 13 insert a pair of markers and step the cursor back into the middle, so
            // typing fills the pair: "****" back 2, "**" back 1, "~~~~" back 2 and "<u></u>" back
            // 4.
            case 10:
                markdownGrid.setVisibility(View.GONE);
                markdownTableLayout.setVisibility(View.GONE);
                //插入粗体
                insertTextAtCursor("****", 2);
                break;
            case 11:
                markdownGrid.setVisibility(View.GONE);
                markdownTableLayout.setVisibility(View.GONE);
                //插入斜体
                insertTextAtCursor("**", 1);
                break;
            case 12:
                markdownGrid.setVisibility(View.GONE);
                markdownTableLayout.setVisibility(View.GONE);
                //插入删除线
                insertTextAtCursor("~~~~", 2);
                break;
            // The code fence "```\n\n```" goes on its own line and moving back 4 puts the cursor
            // on the empty line between the fences.
            case 13:
                markdownGrid.setVisibility(View.GONE);
                markdownTableLayout.setVisibility(View.GONE);
                //插入下划线
                insertTextAtCursor("<u></u>", 4);
                break;
            case 14:
                markdownGrid.setVisibility(View.GONE);
                markdownTableLayout.setVisibility(View.GONE);
                //插入代码块
                insertLineAtCursor("```\n" +
                        "\n" +
                        "```", 4);
                break;
            // -1 and any unknown value hide both sub-panels.
            default:
                markdownGrid.setVisibility(View.GONE);
                markdownTableLayout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Stores the note locally, also sends it to the server when a user id is stored, and finishes
     * with the note id: result 2017 for an edited note, 2018 for a new one.
     */
    public final void saveNote() {
        Log.e("com.biblevip.tag", "saveNote: " + noteContent.getText().toString());
        FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
        if (getIntent().getIntegerArrayListExtra(EXTRA_VERSES_ID) != null) {
            firebaseUtils.getBundle().putString("from", "1");
        } else {
            firebaseUtils.getBundle().putString("from", "2");
        }
        firebaseUtils.getBundle().putString("title", noteTitle.getText().toString());
        firebaseUtils.doLogEvent("event_me_notes_create");
        long time = System.currentTimeMillis();
        // With no stored user id the note is only written to the local store.
        if (TextUtils.isEmpty(PersonPre.getUserID())) {
            // An edited note keeps its id; last time, text and verse groups are overwritten and
            // the note is updated in place.
            if (!TextUtils.isEmpty(noteId)) {
                bibleNote.setLastTime(System.currentTimeMillis());
                bibleNote.setContent(noteContent.getText().toString());
                bibleNote.setTitle(noteTitle.getText().toString());
                bibleNote.setBible(noteVerseAdapter.getmDataList());
                highLightDao.updateNote(noteId, bibleNote);
                Intent intent = new Intent();
                intent.putExtra("appNoteId", noteId);
                setResult(2017, intent);
                finish();
            } else {
                // A new local note gets an id from NumSetUtils.id("") and records the Bible id and
                // name from the note's database.
                BibleNoteDto noteDto = new BibleNoteDto();
                noteDto.setId(NumSetUtils.id(""));
                noteDto.setBibleId(bibleId);
                noteDto.setBible(noteVerseAdapter.getmDataList());
                noteDto.setBibleName(bibleReadDao.getBibleName(bibleId));
                // When no book came with the intent, the first verse group gives the book, chapter
                // and verse ids: with groups Genesis 1:3-5 and 2:1, bookId, chapterId and verseIds
                // become those of 1:3-5.
                if (bookId == -1 && !noteVerseAdapter.isEmpty()) {
                    NoteBibleDto noteBibleDto = noteVerseAdapter.getValue(0);
                    this.bookId = noteBibleDto.getBid();
                    this.chapterId = noteBibleDto.getCid();
                    if (noteBibleDto.getVids() != null && !noteBibleDto.getVids().isEmpty()) {
                        if (verseIds == null) {
                            verseIds = new ArrayList<>();
                        }
                        verseIds.clear();
                        verseIds.addAll(noteBibleDto.getVids());
                    }
                }
                noteDto.setBookName(bibleReadDao.getBookName(bibleId, String.valueOf(bookId)));
                noteDto.setBookId(bookId);
                noteDto.setChapterId(chapterId);
                if (verseIds != null && !verseIds.isEmpty()) {
                    noteDto.setVerses(verseIds);
                }
                noteDto.setLastTime(System.currentTimeMillis());
                noteDto.setContent(noteContent.getText().toString());
                noteDto.setTitle(noteTitle.getText().toString());
                highLightDao.addNote(noteDto);
                // Listeners are told about the new note through EventBus; the update paths post no
                // such event.
                EventBus.getDefault().post(new MessageEvent("note_change"));
                Intent intent = new Intent();
                if (TextUtils.isEmpty(noteId)) {
                    intent.putExtra("appNoteId", noteDto.getId());
                    setResult(2018, intent);
                } else {
                    intent.putExtra("appNoteId", noteId);
                    setResult(2017, intent);
                }
                finish();
            }
        } else {
            // A logged-in edit is written locally first and then sent, so the local copy stays
            // changed whatever the server replies.
            if (!TextUtils.isEmpty(noteId)) {
                //更新已有笔记
                bibleNote.setLastTime(time);
                bibleNote.setTitle(noteTitle.getText().toString());
                bibleNote.setBible(noteVerseAdapter.getmDataList());
                bibleNote.setContent(noteContent.getText().toString());
                highLightDao.updateNote(noteId, bibleNote);
                // The verse groups are sent as JSON, or as an empty string when none are attached.
                UserHttpHelper.getInstace(this).resetBibleNote(
                        PersonPre.getUserID(),
                        PersonPre.getUserToken()
                        , noteId
                        , time
                        , bibleNote.getTitle()
                        , bibleNote.getContent()
                        , noteVerseAdapter.isEmpty() ? "" : gson.toJson(noteVerseAdapter.getmDataList())
                        , new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                            // Error, failure and success all set result 2017 and finish, so the
                            // screen closes whatever the server outcome.
                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {
                                Intent intent = new Intent();
                                intent.putExtra("appNoteId", noteId);
                                setResult(2017, intent);
                                finish();
                            }

                            @Override
                            public void onResultFail(Object resultBean, CommonResponse commonResponse) {
                                Intent intent = new Intent();
                                intent.putExtra("appNoteId", noteId);
                                setResult(2017, intent);
                                finish();
                            }

                            @Override
                            public void onResultSuccess(Object resultBean, CommonResponse commonResponse) {
                                Intent intent = new Intent();
                                intent.putExtra("appNoteId", noteId);
                                setResult(2017, intent);
                                finish();
                            }
                        });
            } else {
                //发起添加
                String appNoteId = DownloadUtils.getPersonId();
                // A logged-in new note uses an id from DownloadUtils.getPersonId(), the same id
                // saved locally and sent to the server.
                BibleNoteDto noteDto = new BibleNoteDto();
                noteDto.setId(appNoteId);
                noteDto.setLastTime(time);
                noteDto.setTitle(noteTitle.getText().toString());
                noteDto.setContent(noteContent.getText().toString());
                noteDto.setBibleId(bibleId);
                noteDto.setBibleName(bibleReadDao.getBibleName(bibleId));
                if (bookId == -1 && !noteVerseAdapter.isEmpty()) {
                    NoteBibleDto noteBibleDto = noteVerseAdapter.getValue(0);
                    this.bookId = noteBibleDto.getBid();
                    this.chapterId = noteBibleDto.getCid();
                    if (noteBibleDto.getVids() != null && !noteBibleDto.getVids().isEmpty()) {
                        if (verseIds == null) {
                            verseIds = new ArrayList<>();
                        }
                        verseIds.clear();
                        verseIds.addAll(noteBibleDto.getVids());
                    }
                }
                noteDto.setBookId(bookId);
                noteDto.setChapterId(chapterId);
                noteDto.setBookName(bibleReadDao.getBookName(bibleId, String.valueOf(bookId)));
                if (verseIds != null && !verseIds.isEmpty()) {
                    noteDto.setVerses(verseIds);
                }
                if (!noteVerseAdapter.isEmpty()) {
                    noteDto.setBible(noteVerseAdapter.getmDataList());
                }
                // Saved locally and announced before the request is sent, so the note exists even
                // if the request fails.
                highLightDao.addNote(noteDto);
                EventBus.getDefault().post(new MessageEvent("note_change"));
                // Verse ids and verse groups are sent as JSON, or as empty strings when there are
                // none.
                UserHttpHelper.getInstace(this).addBibleNote(
                        PersonPre.getUserID(),
                        PersonPre.getUserToken()
                        , appNoteId
                        , bibleId
                        , noteDto.getBibleName()
                        , noteTitle.getText().toString()
                        , noteContent.getText().toString()
                        , bookId
                        , chapterId
                        , verseIds == null || verseIds.isEmpty() ? "" : gson.toJson(verseIds)
                        , noteDto.getBookName()
                        , noteVerseAdapter.isEmpty() ? "" : gson.toJson(noteVerseAdapter.getmDataList())
                        , time
                        , new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                            // Each callback sets the same result and finishes; noteId is empty on
                            // this path, so the result is 2018 with the new id.
                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {
                                Intent intent = new Intent();
                                if (TextUtils.isEmpty(noteId)) {
                                    intent.putExtra("appNoteId", appNoteId);
                                    setResult(2018, intent);
                                } else {
                                    intent.putExtra("appNoteId", noteId);
                                    setResult(2017, intent);
                                }
                                finish();
                            }

                            @Override
                            public void onResultFail(Object resultBean, CommonResponse commonResponse) {
                                Intent intent = new Intent();
                                if (TextUtils.isEmpty(noteId)) {
                                    intent.putExtra("appNoteId", appNoteId);
                                    setResult(2018, intent);
                                } else {
                                    intent.putExtra("appNoteId", noteId);
                                    setResult(2017, intent);
                                }
                                finish();
                            }

                            @Override
                            public void onResultSuccess(Object resultBean, CommonResponse commonResponse) {
                                Intent intent = new Intent();
                                if (TextUtils.isEmpty(noteId)) {
                                    intent.putExtra("appNoteId", appNoteId);
                                    setResult(2018, intent);
                                } else {
                                    intent.putExtra("appNoteId", noteId);
                                    setResult(2017, intent);
                                }
                                finish();
                            }
                        });
            }
        }
    }

    /**
     * Lists the attached verse groups in verseChooseGrid, each with a label and a delete icon.
     */
    public class NoteVerseAdapter extends BaseListAdapter<NoteBibleDto> {
        public LayoutInflater inflater = LayoutInflater.from(MyBibleNoteActivity.this);

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            NoteVerseAdapter.ViewHolder holder;
            if (view == null) {
                view = inflater.inflate(R.layout.item_note_verse, viewGroup, false);
                holder = new NoteVerseAdapter.ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (NoteVerseAdapter.ViewHolder) view.getTag();
            }
            // The label reads short book name, chapter label and verse range, e.g. "Gen 1:3-5", or
            // the introduction string for chapter 0.
            holder.verseText.setText(String.format("%s %s:%s",
                    mDataList.get(i).getbName(),
                    getChapterLabel(mDataList.get(i).getCid()),
                    getVerseRangeText(mDataList.get(i).getVids())));
            // The listener is set again on each bind so the captured position matches the row now
            // shown in a recycled view.
            holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DialogHelper.showEasyDialog(MyBibleNoteActivity.this, getString(R.string.are_you_sure_delete_this_verse), (dialog, which) -> {
                        // Confirming a delete marks the note changed and shows the save button
                        // only when the title or body has text.
                        noteChanged = true;
                        if (TextUtils.isEmpty(noteContent.getText()) && TextUtils.isEmpty(noteTitle.getText())) {
                            if (saveNoteButton.getVisibility() == View.VISIBLE) {
                                saveNoteButton.setVisibility(View.GONE);
                            }
                        } else {
                            if (saveNoteButton.getVisibility() == View.GONE) {
                                saveNoteButton.setVisibility(View.VISIBLE);
                            }

                        }
                        // Removes the group at the captured position in the adapter.
                        remove(i);
                        dialog.dismiss();
                    });
                }
            });
            return view;
        }

        /**
         * Binds the label and delete icon through xUtils and applies the current skin to the row.
         */
        public class ViewHolder {
            @ViewInject(R.id.note_verse)
            public TextView verseText;
            @ViewInject(R.id.delete_icon)
            public ImageView deleteIcon;

            public ViewHolder(View itemView) {
                x.view().inject(this, itemView);
                SkinManager.getInstance().injectSkin(itemView);
            }
        }
    }

    /**
     * Draws the toolbar icons; each model is a drawable resource id.
     */
    public class MarkListAdapter extends BGARecyclerViewAdapter<Integer> {

        public MarkListAdapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.item_markdown_list);
        }

        @Override
        public void fillData(BGAViewHolderHelper helper, int position, Integer model) {
            ImageView markdownIcon = helper.getImageView(R.id.item_icon);
            FrameLayout itemBack = (FrameLayout) helper.getView(R.id.item_back);
            markdownIcon.setImageResource(model);
            // Only a selected tool from 0 to 5 gets the highlighted background; tools 6 and above
            // and -1 always show the normal pressed-state background.
            if (MyBibleNoteActivity.this.markType < 6) {
                if (MyBibleNoteActivity.this.markType == position) {
                    itemBack.setBackgroundResource(PersonPre.getDark() ? R.drawable.common_item_back_dark : R.drawable.back_gray_light);
                } else {
                    itemBack.setBackgroundResource(PersonPre.getDark() ? R.drawable.item_press_dark : R.drawable.note_press_light);
                }
            } else {
                itemBack.setBackgroundResource(PersonPre.getDark() ? R.drawable.item_press_dark : R.drawable.note_press_light);
            }
            // Registers the row's back view for child clicks, which the listener in initWidget
            // turns into markType changes.
            helper.setItemChildClickListener(R.id.item_back);
        }
    }

    /**
     * Shows the option strings of the tool picked in markType, styled to match that tool.
     */
    public class MarkTypeAdapter extends BaseListAdapter<String> {
        public LayoutInflater inflater;

        {
            // The instance block sets the adapter's context and inflater when it is created.
            mContext = MyBibleNoteActivity.this;
            inflater = LayoutInflater.from(MyBibleNoteActivity.this);
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                view = inflater.inflate(R.layout.item_markdown_type, viewGroup, false);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.typeText.setText(mDataList.get(i));
            // Size, color and drawables are reset on every bind because views are recycled between
            // panels, and then the tool's own style is applied.
            holder.typeText.setTextSize(14);
            holder.typeText.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            holder.typeText.setCompoundDrawables(null, null, null, null);
            // Quotes and unordered lists get an icon from NumSetUtils by option index; titles get
            // a text size from the same index, and other tools keep the plain style.
            switch (MyBibleNoteActivity.this.markType) {
                case 3://引用
                    holder.typeText.setCompoundDrawables(UIUtils.getInitDrawable(mContext, NumSetUtils.getPrepareRes()[i]), null, null, null);
                    holder.typeText.setCompoundDrawablePadding(3);
                    break;
                case 0://标题
                    holder.typeText.setTextSize(NumSetUtils.getMarkTitleSize()[i]);
                    break;
                case 2://无序列表
                    holder.typeText.setCompoundDrawables(UIUtils.getInitDrawable(mContext, NumSetUtils.getUnSortRes()[i]), null, null, null);
                    holder.typeText.setCompoundDrawablePadding(3);
                    break;
            }
            return view;
        }

        public class ViewHolder {
            @ViewInject(R.id.type_text)
            public TextView typeText;

            public ViewHolder(View view) {
                x.view().inject(this, view);
            }
        }
    }

    /**
     * Shows numbered cells 1 to 10; the grid listeners use the position plus one as the column
     * count of the row to insert.
     */
    public class TableGridAdapter extends BaseListAdapter<Integer> {
        public LayoutInflater inflater;

        {
            mContext = MyBibleNoteActivity.this;
            inflater = LayoutInflater.from(MyBibleNoteActivity.this);
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                view = inflater.inflate(R.layout.item_table_grid, viewGroup, false);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.itemBack.setBackgroundResource(PersonPre.getDark() ? R.drawable.rect_radius_2_gray_stoke_dark : R.drawable.rect_radius_2_gray_stoke_light);
            holder.tableText.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            holder.tableText.setText(String.valueOf(i + 1));
            return view;
        }

        @Override
        public int getCount() {
            // The count is fixed at 10, whatever the adapter's data list holds.
            return 10;
        }

        public class ViewHolder {
            @ViewInject(R.id.table_text)
            public TextView tableText;
            @ViewInject(R.id.item_back)
            public FrameLayout itemBack;

            public ViewHolder(View view) {
                x.view().inject(this, view);
            }
        }
    }

    /**
     * Lists verse texts in the verse dialog, each as the verse number and its text.
     */
    public class DialogVerseAdapter extends BaseListAdapter<VersesDto> {
        public LayoutInflater inflater = LayoutInflater.from(MyBibleNoteActivity.this);

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            DialogVerseAdapter.ViewHolder holder;
            if (view == null) {
                view = inflater.inflate(R.layout.item_verse_text, viewGroup, false);
                holder = new DialogVerseAdapter.ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (DialogVerseAdapter.ViewHolder) view.getTag();
            }
            // The number and text are joined by two tabs, and the text goes through
            // decodeVerseText for the note's translation.
            holder.verseText.setText(String.format("%s\t\t%s", String.valueOf(mDataList.get(i).getId()), decodeVerseText(mDataList.get(i).getContent())));
            return view;
        }

        public class ViewHolder {
            @ViewInject(R.id.verse_text)
            public TextView verseText;

            public ViewHolder(View view) {
                x.view().inject(this, view);
            }
        }
    }
}
