/*
 * Runs a Markdown note editor that can attach Bible verse references to a note. initWidget loads
 * the note named by EXTRA_NOTE_ID through HighLightDao, or starts a new note for the reading
 * Bible. It then builds a horizontal toolbar whose tapped index, kept in selectedMark, drives
 * applyMarkMode: that either opens a panel (the option grid backed by MarkTypeAdapter, or the two
 * table grids) or inserts markup straight away. Every insertion goes through insertInline,
 * insertBlock or insertLinkText, which rebuild the whole text around the current selection.
 * Attached verses live in NoteVerseAdapter and come from the intent extras, grouped into runs of
 * consecutive verses, or from the picker result in onActivityResult. Leaving the screen passes the
 * text back to the caller under "saveNote" in dataM.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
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
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.TextChangeUtils;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.utils.dao.HighLightDao;
import com.calmenia.biblevip.utils.inter.EditDoubleWordListener;
import com.calmenia.httplib.dto.BibleNoteDto;
import com.calmenia.httplib.dto.BibleV2ItemDto;
import com.calmenia.httplib.dto.NoteBibleDto;
import com.calmenia.httplib.dto.bible.VersesDto;
import com.calmenia.httplib.utils.AESCBC128Util;
import com.zhy.changeskin.SkinManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_bible_study_edit)
public class EditTextActivity extends BaseBibleActivity {

    /**
     * Intent extra key for a saved note's id; when it is missing or empty, initWidget starts a new
     * note instead.
     */
    public static String EXTRA_NOTE_ID = "extraNoteId";
    /**
     * Key for the book of the verses to attach at start; when the book is given, the
     * EXTRA_VERSES_ID list must be given too, because initWidget sorts that list without a null
     * check.
     */
    public static String EXTRA_BOOK = "extraBook";
    public static String EXTRA_CHAPTER_ID = "extraChapterId";
    public static String EXTRA_VERSES_ID = "extraVersesId";

    /**
     * Index of the tapped toolbar item, with -1 for none. Items 0 to 5 toggle a panel on and off;
     * items 6 and up insert markup on every tap and stay selected.
     */
    public int selectedMark = -1;
    /**
     * Whether the user has switched the toolbar panel on; the focus listener reads it to show
     * markdownUnder again when the editor regains focus.
     */
    public boolean markdownVisible = false;

    public HighLightDao highLightDao;
    public String noteId;
    /**
     * Set before the catalog picker opens for a note link, so that onActivityResult inserts a link
     * into the text instead of replacing the attached verses.
     */
    public boolean insertingLink = false;
    /**
     * Both values are read from the intent, and each is -1 when its extra is absent.
     */
    public int bookId;
    public int chapterId;
    public ArrayList<Integer> verseIds;
    /**
     * Translation whose id matches the note's Bible id, or null; formatVerseText checks its
     * getNcrypted() flag to decide whether verse text must be decoded.
     */
    public BibleV2ItemDto bibleItem;
    public Gson gson;

    /**
     * The back button hands back non-empty text only, and an empty note finishes with no result.
     * The help button opens a page chosen by the system language. The Markdown button shows or
     * hides the panel, and the save button (labelled as preview) opens the preview screen.
     */
    @Event(value = {R.id.activity_back, R.id.save_note, R.id.use_help, R.id.markdown_use})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_back:
                String noteText = noteContent.getText().toString();
                if (!TextUtils.isEmpty(noteText)) {
                    dataM.putData("saveNote", noteText);
                    setResult(RESULT_OK);
                }
                finish();
                break;
            case R.id.use_help:
                // The page path ends with the ISO code of the current system language plus
                // ".html", so each language has its own help file on the app host.
                PublicWebActivity.startWithNeedOver(this, AppConstants.appBaseHost + "/biblehelp/markdown/" + LanguageUtil.getNowIso(PersonPre.getSystemLanguage())+".html"
                        , true, false);
                break;
            case R.id.markdown_use:
                if (markdownVisible) {
                    markdownVisible = false;
                    // Switching off uses the neutral text colour for the current dark or light
                    // mode; switching on uses the theme colour resource named "bible_color_" plus
                    // the user's style colour, or the dark variant.
                    markdownUse.setTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.text_color_not_dark : R.color.text_color_not_light));
                    markdownUnder.setVisibility(View.GONE);
                } else {
                    markdownUse.setTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.bible_color_dark : UIUtils.getColorId(this, "bible_color_" + PersonPre.getStyleColor())));
                    markdownVisible = true;
                    markdownUnder.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.save_note:
                String content = noteContent.getText().toString();
                // The preview screen receives the raw Markdown under "Message"; nothing is stored
                // here.
                Intent intent = new Intent(mContext, EditTextPreviewActivity.class);
                intent.putExtra("Message", content);
                startActivity(intent);
                break;
        }
    }

    /**
     * Replaces the selection with a Markdown link "[showText](url)" or an image
     * "![showText](url)", always on its own line, and leaves the caret right after it. For
     * example, text "abc" with the caret at 3, showText "x" and url "u" becomes "abc\n[x](u)",
     * with the caret at 11.
     */
    public final void insertLinkText(boolean isLinkText, int selectFixed, String showText, String url) {
        String text = noteContent.getText().toString();
        String leftText = text.substring(0, noteContent.getSelectionStart());
        String rightText = text.substring(noteContent.getSelectionEnd());
        String useText = leftText;
        if (!leftText.endsWith("\n")) {
            useText = useText + "\n";
        }
        useText = useText + (isLinkText ? "[" : "![") + showText + "](" + url + ")";
        noteContent.setText(String.format("%s%s", useText, rightText));
        // setSelection throws on a position past the end of the text, so the caret is moved only
        // while useText fits inside the new text.
        if (useText.length() <= noteContent.getText().length()) {
            noteContent.setSelection(useText.length());
        }
    }

    /**
     * Replaces the selection with insertText and puts the caret cutLength characters before its end, so
     * it lands between paired markers. Example: "****" with 2 leaves the caret between "**" and
     * "**".
     */
    public final void insertInline(String insertText, int cutLength) {
        String text = noteContent.getText().toString();
        String leftText = text.substring(0, noteContent.getSelectionStart());
        String rightText = text.substring(noteContent.getSelectionEnd());
        String useText = leftText + insertText;
        noteContent.setText(String.format("%s%s", useText, rightText));
        // A second example: "<u></u>" with cutLength 4 puts the caret right after "<u>", inside
        // the underline tags.
        if (useText.length() - cutLength <= noteContent.getText().length()) {
            noteContent.setSelection(useText.length() - cutLength);
        }
    }

    /**
     * Like insertInline, but insertText always starts on its own line. An empty left part also gets a
     * newline, because "" does not end with "\n".
     */
    public final void insertBlock(String insertText, int cutLength) {
        String text = noteContent.getText().toString();
        String leftText = text.substring(0, noteContent.getSelectionStart());
        String rightText = text.substring(noteContent.getSelectionEnd());
        String useText = leftText;
        if (!leftText.endsWith("\n")) {
            useText = useText + "\n";
        }
        useText = useText + insertText;
        noteContent.setText(String.format("%s%s", useText, rightText));
        // For "```\n\n```" with cutLength 4, the caret lands on the empty middle line of the code
        // fence.
        if (useText.length() - cutLength <= noteContent.getText().length()) {
            noteContent.setSelection(useText.length() - cutLength);
        }
    }

    /**
     * Encrypted translations (getNcrypted() == 1) are first decoded with AESCBC128Util, and every
     * path then goes through TextChangeUtils.changeGodText. A null bibleItem is treated as plain
     * text.
     */
    public final String formatVerseText(String verseText) {
        if (bibleItem != null) {
            if (bibleItem.getNcrypted() == 1) {
                return TextChangeUtils.changeGodText(AESCBC128Util.decode(verseText));
            } else {
                return TextChangeUtils.changeGodText(verseText);
            }
        } else {
            return TextChangeUtils.changeGodText(verseText);
        }
    }

    /**
     * Opened for one Bible by initDbNo in initWidget; later calls such as getBookNameMin use that
     * Bible's book names.
     */
    public BibleReadDao readDao;
    @ViewInject(R.id.note_content)
    public EditText noteContent;
    @ViewInject(R.id.save_note)
    public TextView saveButton;
    /**
     * Text passed in under "lastStr" in dataM; when an existing note is opened, its stored content
     * replaces this text further down.
     */
    public String lastText;
    /**
     * The note being edited. A new note gets the reading Bible's id so that loadBibleItem can
     * match a translation.
     */
    public BibleNoteDto noteDto;
    /**
     * The Bible that the attached verses and inserted links refer to: the note's own Bible when
     * editing, the reading Bible when new.
     */
    public String bibleId;
    public NoteVerseAdapter noteVerseAdapter;
    /**
     * Set to true by any text edit, verse deletion or accepted picker result.
     */
    public boolean noteChanged = false;
    public MarkListAdapter markListAdapter;
    public TableGridAdapter tableGridAdapter;

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        gson = new Gson();
        readDao = new BibleReadDao();
        noteVerseAdapter = new NoteVerseAdapter();
        highLightDao = new HighLightDao();
        saveButton.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.text_color_not_dark : R.color.text_color_not_light));
        saveButton.setText(R.string.preview);
        // The caller's draft text, if any, goes into the editor before any note is loaded.
        lastText = (String) dataM.getData("lastStr");
        if (!TextUtils.isEmpty(lastText)) {
            noteContent.setText(lastText);
        }
        // The toolbar is built before the Bible check so that it exists either way; once the check
        // passes, it is rebuilt further down with the same adapter type, data and listener.
        markdownList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        markListAdapter = new MarkListAdapter(markdownList);
        markdownList.setAdapter(markListAdapter);
        markListAdapter.setData(NumSetUtils.markdownIcons());
        markListAdapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
            @Override
            public void onItemChildClick(ViewGroup viewGroup, View view, int i) {
                // Example: tapping item 2 twice sets selectedMark to 2 and then back to -1, which
                // closes its panel. Tapping item 9 twice inserts bold markers twice, because every
                // tap on items 6 and up re-runs applyMarkMode.
                if (i < 6) {
                    //如果点击的是 0到五 判断第二次点击的是不是当前的position 如果是 表没命中，否则选择当前
                    if (selectedMark == i) {
                        selectedMark = -1;
                    } else {
                        selectedMark = i;
                    }
                } else {
                    selectedMark = i;
                }
                // The highlight is refreshed before applyMarkMode so that the toolbar matches the
                // new mode when the panel changes.
                markListAdapter.notifyDataSetChanged();
                applyMarkMode();
            }
        });
        noteId = getIntent().getStringExtra(EXTRA_NOTE_ID);
        if (!TextUtils.isEmpty(noteId)) {
            // An existing note brings its own Bible id, text and verse references; the text
            // overrides any "lastStr" draft set above.
            noteDto = highLightDao.getNote(noteId);
            bibleId = noteDto.getBibleId();
            noteContent.setText(noteDto.getContent());
            noteVerseAdapter.addAll(noteDto.getBible());
        } else {
            bibleId = PersonPre.getReadingBibleId();
            noteDto = new BibleNoteDto();
            noteDto.setBibleId(PersonPre.getReadingBibleId());
        }
        // The toolbar above is wired already, so its panels need this adapter even without the
        // bible.
        markTypeAdapter = new MarkTypeAdapter();
        // When the note's Bible cannot be opened, a tip is shown and the rest of the setup is
        // skipped. The grid, tables, intent verses and text watcher then stay unwired.
        if (!readDao.initDbNo(bibleId)) {
            //经文没有了，告知 回退
            showTipsText(getString(R.string.your_edit_note_bible_has_lost));
            return;
        }

        // Must run after noteDto is set, because loadBibleItem matches translations against
        // noteDto.getBibleId().
        loadBibleItem();
        markdownGrid.setAdapter(markTypeAdapter);
        markdownGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes the NumSetUtils array for the current mode, which must line up
                // item for item with the string array that applyMarkMode put in the grid. Mode 4
                // uses the table grids instead, and modes 6 and up hide this grid.
                switch (selectedMark) {
                    case 0://标题
                        insertBlock(NumSetUtils.getMarkTitleAdd()[position], 0);
                        break;
                    case 1://有序添加
                        insertBlock(NumSetUtils.getMarkSort()[position], 0);
                        break;
                    case 2://无序
                        insertBlock(NumSetUtils.getMarkUnSort()[position], 0);
                        break;
                    case 3:
                        insertBlock(NumSetUtils.getPrepare()[position], 0);
                        break;
                    case 5://笔记 链接 图片
                        if (position == 0) {
                            // The verse link flow: the picker gets a blank note bound to the same
                            // Bible, and insertingLink makes the returned verses become a link in
                            // the text.
                            BibleNoteDto newNoteDto = new BibleNoteDto();
                            insertingLink = true;
                            newNoteDto.setBibleId(bibleId);
                            //首先选择原文
                            HomeCatalogClassicActivity.startCatalogWithNote(EditTextActivity.this, bibleId, newNoteDto);
                            return;
                        } else if (position == 1) {
                            // Position 1 asks for a link and position 2 for an image. Both dialog
                            // fields must be non-empty, or the dialog stays open and nothing is
                            // inserted.
                            DialogHelper.showMarkdownDialog(EditTextActivity.this, true, new EditDoubleWordListener() {
                                @Override
                                public void editInput(String doubleWord, String extraWord) {
                                    if (TextUtils.isEmpty(doubleWord)) {
                                        return;
                                    }
                                    if (TextUtils.isEmpty(extraWord)) {
                                        return;
                                    }
                                    insertLinkText(true, 1, doubleWord, extraWord);
                                    DialogHelper.dismiss();
                                }
                            });
                        } else {
                            DialogHelper.showMarkdownDialog(EditTextActivity.this, false, new EditDoubleWordListener() {
                                @Override
                                public void editInput(String doubleWord, String extraWord) {
                                    if (TextUtils.isEmpty(doubleWord)) {
                                        return;
                                    }
                                    if (TextUtils.isEmpty(extraWord)) {
                                        return;
                                    }
                                    insertLinkText(false, 1, doubleWord, extraWord);
                                    DialogHelper.dismiss();
                                }
                            });
                        }
                        break;
                }
            }
        });

        // Losing focus always hides the panel, and regaining focus shows it again only if the user
        // had switched it on.
        noteContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    markdownUnder.setVisibility(View.GONE);
                } else {
                    if (markdownVisible) {
                        markdownUnder.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        markdownList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        markListAdapter = new MarkListAdapter(markdownList);
        markdownList.setAdapter(markListAdapter);
        markListAdapter.setData(NumSetUtils.markdownIcons());
        markListAdapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
            @Override
            public void onItemChildClick(ViewGroup viewGroup, View view, int i) {
                if (i < 6) {
                    //如果点击的是 0到五 判断第二次点击的是不是当前的position 如果是 表没命中，否则选择当前
                    if (selectedMark == i) {
                        selectedMark = -1;
                    } else {
                        selectedMark = i;
                    }
                } else {
                    selectedMark = i;
                }
                markListAdapter.notifyDataSetChanged();
                applyMarkMode();
            }
        });

        // One adapter of 10 numbered cells serves both grids. Cell position p inserts a row or
        // separator with p + 1 columns; for example, position 2 inserts "|  |  |  |\n".
        tableGridAdapter = new TableGridAdapter();
        tableGrid.setAdapter(tableGridAdapter);
        tableLineGrid.setAdapter(tableGridAdapter);
        tableGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                insertBlock(buildTableRow(position + 1), 0);
            }
        });
        tableLineGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                insertBlock(buildTableSeparator(position + 1), 0);
            }
        });

        bookId = getIntent().getIntExtra(EXTRA_BOOK, -1);
        chapterId = getIntent().getIntExtra(EXTRA_CHAPTER_ID, -1);
        if (getIntent().getIntegerArrayListExtra(EXTRA_VERSES_ID) != null) {
            verseIds = new ArrayList<>(getIntent().getIntegerArrayListExtra(EXTRA_VERSES_ID));
        }
        // Sorts the verses and merges consecutive numbers into runs. For example, [5,1,2,3,7,8]
        // becomes "1,2,3", "5" and "7,8". Equal numbers differ by 0, so they merge as well: 3,3
        // gives "3,3".
        if (bookId != -1) {
            List<String> handleStrings = new ArrayList<>();
            int last = 0;
            //方案 先把verse分段变成一个字符串 比如 1,2,3  70,71,72  生成的字符串直接就可以当 vids了
            Collections.sort(verseIds);
            for (Integer verse : verseIds) {
                if (handleStrings.isEmpty()) {
                    handleStrings.add(String.valueOf(verse));
                    last = verse;
                    continue;
                }
                //和上一个最后数字相差如果大于1，就新建一个
                if (verse - last > 1) {
                    handleStrings.add(String.valueOf(verse));
                } else {
                    //本条可以和上一条合并
                    handleStrings.set(handleStrings.size() - 1, handleStrings.get(handleStrings.size() - 1) + "," + verse);
                }
                last = verse;
            }
            // Each run becomes one reference with the same book and chapter and the Bible's short
            // book name, so a gap in the verses shows up as a separate row in the list.
            List<NoteBibleDto> handleList = new ArrayList<>();
            for (String handle : handleStrings) {
                NoteBibleDto noteBibleDto = new NoteBibleDto();
                noteBibleDto.setBid(bookId);
                noteBibleDto.setbName(readDao.getBookNameMin(bibleId, String.valueOf(bookId)));
                noteBibleDto.setCid(chapterId);
                String[] vids = handle.split(",");
                List<Integer> useVerseIds = new ArrayList<>();
                for (String vid : vids) {
                    useVerseIds.add(Integer.valueOf(vid));
                }
                noteBibleDto.setVids(useVerseIds);
                handleList.add(noteBibleDto);
            }
            noteVerseAdapter.addAll(handleList);
        }
        // After every edit, the note is marked changed, and the preview button is shown only while
        // the text is non-empty.
        noteContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                noteChanged = true;
                if (!TextUtils.isEmpty(s)) {
                    if (saveButton.getVisibility() == View.GONE) {
                        saveButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (saveButton.getVisibility() == View.VISIBLE) {
                        saveButton.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Chapter 0 is shown as the localized "introduce" string; any other chapter is shown as its
     * number.
     */
    public final String formatChapter(int cid) {
        if (cid == 0) {
            return getString(R.string.introduce);
        } else {
            return String.valueOf(cid);
        }
    }

    /**
     * Scans every translation, and the last one whose id matches the note's Bible wins. If loading
     * throws, bibleItem stays null and verse text is treated as unencrypted.
     */
    public final void loadBibleItem() {
        bibleItem = null;
        try {
            List<BibleV2ItemDto> bibles = new BibleTranslateDataTools().getTranslationBibles();
            for (BibleV2ItemDto bibleItem : bibles) {
                if (bibleItem.getId().equals(noteDto.getBibleId())) {
                    this.bibleItem = bibleItem;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the first and last verse after sorting the list in place, which reorders the list held
     * by the reference. For example, [3,1,2] gives "1-3", and [1,5] also gives "1-5". The list
     * must not be empty, because get(0) would throw.
     */
    public final String formatVerseRange(List<Integer> vids) {
        if (vids.size() > 1) {
            Collections.sort(vids);
            return String.valueOf(vids.get(0)) + "-" + String.valueOf(vids.get(vids.size() - 1));
        } else {
            return String.valueOf(vids.get(0));
        }
    }

    /**
     * Builds a Markdown header separator; for example, colNum 2 gives "|-- |-- |\n".
     */
    public final String buildTableSeparator(int colNum) {
        String s = "|";
        for (int i = 0; i < colNum; i++) {
            s = s + "-- |";
        }
        s = s + "\n";
        return s;
    }

    /**
     * Builds one empty table row; for example, colNum 1 gives "|  |\n".
     */
    public final String buildTableRow(int colNum) {
        String s = "|";
        for (int i = 0; i < colNum; i++) {
            s = s + "  |";
        }
        s = s + "\n";
        return s;
    }

    /**
     * Draws the toolbar icons. Only toggle items 0 to 5 can show the selected background, and
     * items 6 and up always draw as unselected.
     */
    public class MarkListAdapter extends BGARecyclerViewAdapter<Integer> {

        public MarkListAdapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.item_markdown_list);
        }

        @Override
        public void fillData(BGAViewHolderHelper bgaViewHolderHelper, int i, Integer o) {
            ImageView iconImage = bgaViewHolderHelper.getImageView(R.id.item_icon);
            FrameLayout itemBack = (FrameLayout) bgaViewHolderHelper.getView(R.id.item_back);
            iconImage.setImageResource(o);
            if (selectedMark < 6) {
                if (selectedMark == i) {
                    itemBack.setBackgroundResource(PersonPre.getDark() ? R.drawable.common_item_back_dark : R.drawable.back_gray_light);
                } else {
                    itemBack.setBackgroundResource(PersonPre.getDark() ? R.drawable.item_press_dark : R.drawable.note_press_light);
                }
            } else {
                itemBack.setBackgroundResource(PersonPre.getDark() ? R.drawable.item_press_dark : R.drawable.note_press_light);
            }
            // Clicks are registered on the item background, and the listener set in initWidget
            // receives them with the item's position.
            bgaViewHolderHelper.setItemChildClickListener(R.id.item_back);
        }
    }

    public MarkTypeAdapter markTypeAdapter;

    @ViewInject(R.id.markdown_use)
    public TextView markdownUse;

    @ViewInject(R.id.markdown_under)
    public LinearLayout markdownUnder;

    @ViewInject(R.id.markdown_list)
    public RecyclerView markdownList;

    @ViewInject(R.id.markdown_grid)
    public GridView markdownGrid;

    @ViewInject(R.id.table_line_grid)
    public GridView tableLineGrid;

    @ViewInject(R.id.table_grid)
    public GridView tableGrid;

    @ViewInject(R.id.markdown_table)
    public LinearLayout markdownTable;

    /**
     * Draws the options of the current panel mode and styles them by selectedMark: heading sizes
     * come from NumSetUtils for mode 0, and leading icons for modes 2 and 3.
     */
    public class MarkTypeAdapter extends BaseListAdapter<String> {
        public LayoutInflater inflater;

        public MarkTypeAdapter() {
            mContext = EditTextActivity.this;
            inflater = LayoutInflater.from(EditTextActivity.this);
        }

        @Override
        public View getView(int i, View view, ViewGroup parent) {
            ViewHolder holder;
            if (view == null) {
                view = inflater.inflate(R.layout.item_markdown_type, parent, false);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.typeText.setText(mDataList.get(i));
            //对应选择
            holder.typeText.setTextSize(14);
            holder.typeText.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            holder.typeText.setCompoundDrawables(null, null, null, null);
            if (selectedMark == 0) {
                holder.typeText.setTextSize(NumSetUtils.getMarkTitleSize()[i]);
            } else if (selectedMark == 2) {
                holder.typeText.setCompoundDrawables(UIUtils.getInitDrawable(mContext, NumSetUtils.getUnSortRes()[i]), null, null, null);
                holder.typeText.setCompoundDrawablePadding(3);
            } else if (selectedMark == 3) {
                holder.typeText.setCompoundDrawables(UIUtils.getInitDrawable(mContext, NumSetUtils.getPrepareRes()[i]), null, null, null);
                holder.typeText.setCompoundDrawablePadding(3);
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
     * Draws the fixed 10 cells of both table grids, labelled 1 to 10, from the position alone
     * without using mDataList.
     */
    public class TableGridAdapter extends BaseListAdapter<Integer> {
        public LayoutInflater inflater;

        public TableGridAdapter() {
            mContext = EditTextActivity.this;
            inflater = LayoutInflater.from(EditTextActivity.this);
        }

        @Override
        public View getView(int i, View view, ViewGroup parent) {
            ViewHolder holder;
            if (view == null) {
                view = inflater.inflate(R.layout.item_table_grid, parent, false);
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
            return 10;
        }

        public class ViewHolder {
            @ViewInject(R.id.item_back)
            public FrameLayout itemBack;
            @ViewInject(R.id.table_text)
            public TextView tableText;

            public ViewHolder(View view) {
                x.view().inject(this, view);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1034:
                if (data == null) {
                    break;
                }
                String noteJson = data.getStringExtra("BIBLE_VIPNOTE_VERSE");
                ArrayList<NoteBibleDto> changeDto = new ArrayList<>();
                try {
                    changeDto.addAll(Arrays.asList(gson.fromJson(noteJson, NoteBibleDto[].class)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (changeDto.isEmpty()) {
                    break;
                }
                // In link mode, the book and chapter come from the first entry, and the verses of
                // all entries are merged in a HashSet. That removes duplicates but does not keep
                // the order.
                if (insertingLink) {
                    int bookId = changeDto.get(0).getBid();
                    int chapterId = changeDto.get(0).getCid();
                    Set<Integer> allVids = new HashSet<>();
                    for (int i = 0; i < changeDto.size(); i++) {
                        allVids.addAll(changeDto.get(i).getVids());
                    }
                    insertBlock(TextChangeUtils.changeToBibleLink(readDao.getBookNameMin(bibleId, String.valueOf(bookId)),
                            bookId, chapterId, new ArrayList<>(allVids)), 0);
                } else {
                    if (!noteVerseAdapter.isEmpty()) {
                        // Loops over a copy, because removing from the adapter while iterating its
                        // own list would fail.
                        ArrayList<NoteBibleDto> allData = new ArrayList<>(noteVerseAdapter.getmDataList());
                        for (NoteBibleDto nowNote : allData) {
                            for (int i = 0; i < changeDto.size(); i++) {
                                // Any attached reference with the same book and chapter as a
                                // picked one is dropped, so the new selection replaces the old one
                                // for that chapter instead of adding to it.
                                if (nowNote.getBid() == changeDto.get(i).getBid()
                                        && nowNote.getCid() == changeDto.get(i).getCid()) {
                                    noteVerseAdapter.remove(nowNote);
                                }
                            }
                        }
                    }
                    noteVerseAdapter.addAll(changeDto);
                }
                // Applies the same preview button rule as the text watcher, since attaching verses
                // alone does not edit the text.
                if (!TextUtils.isEmpty(noteContent.getText())) {
                    if (saveButton.getVisibility() == View.GONE) {
                        saveButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (saveButton.getVisibility() == View.VISIBLE) {
                        saveButton.setVisibility(View.GONE);
                    }
                }
                noteChanged = true;
                break;
        }
    }

    /**
     * Modes 0 to 3 and 5 show the option grid with that mode's strings and column count, and mode
     * 4 shows the table panel. Modes 6 to 13 hide both panels and insert their markup at the
     * caret, while -1 and any other value only hide both panels.
     */
    public final void applyMarkMode() {
        switch (selectedMark) {
            case 0:
                markdownGrid.setVisibility(View.VISIBLE);
                markdownTable.setVisibility(View.GONE);
                markdownGrid.setNumColumns(3);
                markTypeAdapter.setList(Arrays.asList(getResources().getStringArray(R.array.mark_title_type)));
                return;
            case 1:
                markdownGrid.setVisibility(View.VISIBLE);
                markdownTable.setVisibility(View.GONE);
                markdownGrid.setNumColumns(3);
                markTypeAdapter.setList(Arrays.asList(getResources().getStringArray(R.array.mark_sort_type)));
                return;
            case 2:
                markdownGrid.setVisibility(View.VISIBLE);
                markdownTable.setVisibility(View.GONE);
                markdownGrid.setNumColumns(3);
                markTypeAdapter.setList(Arrays.asList(getResources().getStringArray(R.array.mark_un_sort_type)));
                return;
            case 3:
                markdownGrid.setVisibility(View.VISIBLE);
                markdownTable.setVisibility(View.GONE);
                markdownGrid.setNumColumns(2);
                markTypeAdapter.setList(Arrays.asList(getResources().getStringArray(R.array.mark_quote_type)));
                return;
            case 4://表格专用布局
                markdownGrid.setVisibility(View.GONE);
                markdownTable.setVisibility(View.VISIBLE);
                return;
            case 5://笔记 链接 图片
                markdownGrid.setVisibility(View.VISIBLE);
                markdownTable.setVisibility(View.GONE);
                markdownGrid.setNumColumns(3);
                markTypeAdapter.setList(Arrays.asList(getResources().getStringArray(R.array.mark_url_type)));
                return;
            case 6://引用 >
                markdownGrid.setVisibility(View.GONE);
                markdownTable.setVisibility(View.GONE);
                insertBlock("> ", 0);
                return;
            case 7://<br>
                markdownGrid.setVisibility(View.GONE);
                markdownTable.setVisibility(View.GONE);
                insertInline("<br>", 0);
                return;
            case 8://---\n
                markdownGrid.setVisibility(View.GONE);
                markdownTable.setVisibility(View.GONE);
                insertBlock("---\n", 0);
                return;
            case 9://粗体 **
                markdownGrid.setVisibility(View.GONE);
                markdownTable.setVisibility(View.GONE);
                insertInline("****", 2);
                return;
            case 10://斜体 *
                markdownGrid.setVisibility(View.GONE);
                markdownTable.setVisibility(View.GONE);
                // Italic uses a single asterisk on each side, so cutLength 1 puts the caret
                // between them.
                insertInline("**", 1);
                return;
            case 11://删除 ~~
                markdownGrid.setVisibility(View.GONE);
                markdownTable.setVisibility(View.GONE);
                insertInline("~~~~", 2);
                return;
            case 12://下划线 <u></u>
                markdownGrid.setVisibility(View.GONE);
                markdownTable.setVisibility(View.GONE);
                insertInline("<u></u>", 4);
                return;
            case 13://代码
                markdownGrid.setVisibility(View.GONE);
                markdownTable.setVisibility(View.GONE);
                insertBlock("```\n\n```", 4);
                return;
            default:
                markdownGrid.setVisibility(View.GONE);
                markdownTable.setVisibility(View.GONE);
                return;
        }
    }

    /**
     * Lists the attached references. A row reads as book name, chapter and range, and chapter 0 is
     * shown with the introduce label. For example, verses [1,2,3] of chapter 3 show as "3:1-3"
     * after the book name.
     */
    public class NoteVerseAdapter extends BaseListAdapter<NoteBibleDto> {
        public LayoutInflater inflater;

        public NoteVerseAdapter() {
            inflater = LayoutInflater.from(EditTextActivity.this);
        }

        @Override
        public View getView(int i, View view, ViewGroup parent) {
            ViewHolder holder;
            if (view == null) {
                view = inflater.inflate(R.layout.item_note_verse, parent, false);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.verseText.setText(mDataList.get(i).getbName() + " " + formatChapter(mDataList.get(i).getCid()) + ":" +
                    formatVerseRange(mDataList.get(i).getVids()));
            // Deleting asks for confirmation first, then marks the note changed, updates the
            // preview button and removes the row by the position captured when the row was bound.
            holder.deleteIcon.setOnClickListener(v -> {
                DialogHelper.showEasyDialog(EditTextActivity.this, getString(R.string.are_you_sure_delete_this_verse), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        noteChanged = true;
                        if (!TextUtils.isEmpty(noteContent.getText())) {
                            if (saveButton.getVisibility() == View.GONE) {
                                saveButton.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (saveButton.getVisibility() == View.VISIBLE) {
                                saveButton.setVisibility(View.GONE);
                            }
                        }
                        remove(i);
                        dialog.dismiss();
                    }
                });
            });
            return view;
        }

        public class ViewHolder {
            @ViewInject(R.id.delete_icon)
            public ImageView deleteIcon;
            @ViewInject(R.id.note_verse)
            public TextView verseText;

            public ViewHolder(View view) {
                x.view().inject(this, view);
                SkinManager.getInstance().injectSkin(view);
            }
        }
    }

    /**
     * Draws one verse as its id, two tabs and its text after formatVerseText; both inflater and
     * activity must be set before rows are drawn.
     */
    public class DialogVerseAdapter extends BaseListAdapter<VersesDto> {
        public LayoutInflater inflater;
        public EditTextActivity activity;

        public class ViewHolder {
            @ViewInject(R.id.verse_text)
            public TextView verseText;

            public ViewHolder(View view) {
                x.view().inject(this, view);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_verse_text, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.verseText.setText(String.format("%s\t\t%s", String.valueOf(mDataList.get(position).getId()), activity.formatVerseText(mDataList.get(position).getContent())));
            return convertView;
        }
    }

    @Override
    public void onBackPressed() {
        String noteText = noteContent.getText().toString();
        dataM.putData("saveNote", noteText);
        setResult(RESULT_OK);
        super.onBackPressed();
    }
}
