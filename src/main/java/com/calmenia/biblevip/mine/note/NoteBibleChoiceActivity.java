/*
 * Lets the user tick verses of one book and chapter and returns them to the caller as note
 * references, grouped into runs of consecutive verses. The launcher passes a note, a book id and a
 * chapter. initWidget resolves the translation id, loads its catalog entry so verse text can be
 * decrypted, fills the list adapter and prepares a bottom drag panel. Taps on verse rows or verse
 * spans toggle the adapter's selection, and the save button turns the sorted selection into
 * NoteBibleDto groups sent back as JSON. Link and underline spans open the panel as a passage list
 * or a dictionary search, and the link title can open a catalog whose result returns through
 * onActivityResult.
 */
package com.calmenia.biblevip.mine.note;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.bibletools.BibleTranslateDataTools;
import com.calmenia.biblevip.bibletools.BibleUiTools;
import com.calmenia.biblevip.data.entity.BibleLinkEntity;
import com.calmenia.biblevip.data.entity.BibleReadEntity;
import com.calmenia.biblevip.data.entity.NewBibleTextEntity;
import com.calmenia.biblevip.data.entity.UnderlineEntity;
import com.calmenia.biblevip.home.activity.SearchEngineActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogClassicActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogSingleHandActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogTraditionalActivity;
import com.calmenia.biblevip.mine.resource.ResourceManageActivity;
import com.calmenia.biblevip.test.BibleLinkAdapter;
import com.calmenia.biblevip.test.DictionaryFragment;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.TextChangeUtils;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.ZBCache;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.utils.dao.DictionaryListDao;
import com.calmenia.biblevip.view.DragLayout;
import com.calmenia.httplib.dto.BibleNoteDto;
import com.calmenia.httplib.dto.BibleV2ItemDto;
import com.calmenia.httplib.dto.CommonChooseDto;
import com.calmenia.httplib.dto.NoteBibleDto;
import com.calmenia.httplib.dto.bible.VersesDto;
import com.calmenia.httplib.dto.exchange.BibleGetContentDto;
import com.calmenia.httplib.utils.AESCBC128Util;
import com.calmenia.httplib.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_note_choice)
public class NoteBibleChoiceActivity  extends BaseBibleActivity {
    /**
     * Intent extra keys shared by startNoteChoice and initWidget; the note is read back as a
     * Serializable, and the book and chapter are read as ints that default to -1.
     */
    public static String extraNoteKey = "extraNote";
    public static String extraBookKey = "extraBook";
    public static String extraChapterKey = "extraChapter";

    @ViewInject(R.id.save_note)
    public TextView saveNote;

    @ViewInject(R.id.top_title)
    public TextView topTitle;
    @ViewInject(R.id.verse_list)
    public ListView verseList;

    @ViewInject(R.id.dragLayout)
    public DragLayout dragLayout;

    @ViewInject(R.id.content)
    public RecyclerView contentRecycler;

    @ViewInject(R.id.handle)
    public RelativeLayout handle;

    @ViewInject(R.id.tv_drag_title)
    public TextView dragTitle;

    @ViewInject(R.id.tv_drag_close)
    public TextView dragClose;

    @ViewInject(R.id.tv_drag_show_all)
    public TextView dragShowAll;

    @ViewInject(R.id.layout_drag_body)
    public LinearLayout dragBody;

    @ViewInject(R.id.layout_fragment)
    public FrameLayout fragmentLayout;

    @ViewInject(R.id.img_drag_back)
    public ImageView dragBack;

    @ViewInject(R.id.layout_body_bg)
    public LinearLayout bodyBg;


    /**
     * Note being edited, or null; when it carries a translation id, its verses for this book and
     * chapter start out selected.
     */
    public BibleNoteDto note;
    /**
     * Set when the link panel title opens a catalog and cleared when the result arrives, so
     * onActivityResult handles request 1034 only after such a launch.
     */
    public boolean awaitingCatalogResult;
    public Gson gson;
    /**
     * Catalog entry of the translation being shown, found by loadBible; it stays null when no
     * entry matches or loading fails, and decryptVerseText then treats verse text as plain.
     */
    public BibleV2ItemDto bible;
    public NoteChoiceAdapter adapter;
    public BibleReadDao bibleReadDao;
    public int bookId;
    public int chapterId;
    /**
     * Translation whose verses are listed and whose id is returned on save: the note's own id when
     * present, otherwise the reading translation from preferences.
     */
    public String bibleId;
    /**
     * bookName goes into the top title; bookNameMin is written into each saved NoteBibleDto.
     */
    public String bookName,bookNameMin;
    public int orientation;
    public DictionaryFragment dictionaryFragment;
    public BibleLinkAdapter linkAdapter;


    /**
     * Starts this screen with request code 1018; on save the caller receives the verse groups as
     * JSON under BIBLE_VIPNOTE_VERSE and the translation id under BIBLE_VIPBIBLE_GOAL_ID, while
     * the back button finishes without setting a result.
     */
    public static void startNoteChoice(Activity activity, BibleNoteDto note, int bookId, int chapter) {
        Intent mIntent = new Intent(activity, NoteBibleChoiceActivity.class);
        mIntent.putExtra(extraNoteKey,note);
        mIntent.putExtra(extraBookKey,bookId);
        mIntent.putExtra(extraChapterKey,chapter);
        activity.startActivityForResult(mIntent, 1018);
    }


    @Override
    public void initWidget(Bundle parms) {
        super.initWidget(parms);

        gson = new Gson();
        bibleReadDao = new BibleReadDao();
        adapter = new NoteChoiceAdapter();
        note = (BibleNoteDto) getIntent().getSerializableExtra(extraNoteKey);

        bookId = getIntent().getIntExtra(extraBookKey,-1);
        chapterId = getIntent().getIntExtra(extraChapterKey,-1);
        verseList.setAdapter(adapter);

        if (note != null && !TextUtils.isEmpty(note.getBibleId())) {
            // existing note: show currently checked verses
            refreshNoteVerses();
            bibleId = note.getBibleId();
            // A note whose last time equals 12 gets the confirm label on the save button; the
            // result is built the same way in either case.
            if (note.getLastTime() == 12L) saveNote.setText(getString(R.string.confirm));
        } else {
            bibleId = PersonPre.getReadingBibleId();
        }

        bookName = bibleReadDao.getBookName(bibleId, String.valueOf(bookId));
        bookNameMin = bibleReadDao.getBookNameMin(bibleId, String.valueOf(bookId));
        topTitle.setText(String.format("%s %s", bookName, getString(R.string.chapter_name, chapterId)));
        loadBible();

        // Rows come from the local database for this translation, book and chapter; a tap anywhere
        // on a row toggles the verse with that row's id.
        adapter.setList(bibleReadDao.getVerses(bibleId,bookId,chapterId));
        verseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.toggleVerse(adapter.getValue(position).getId());
            }
        });

        // The dictionary fragment used by the panel listeners is created at the end of this setup,
        // before any of those listeners can fire.
        setupDragLayout();
    }

    @Event(value = {R.id.activity_back, R.id.save_note})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.save_note:
                if (adapter.getSelectedVerses().isEmpty()) {
                    showTipsText(getString(R.string.please_choose_at_least_one_verse));
                    return;
                }
                // merge consecutive verses into comma-separated groups
                List<String> groups = new ArrayList<>();
                // lastV holds the previous verse id; a gap greater than one starts a new group,
                // otherwise the id is appended, so the sorted selection 3,4,5,8 becomes the groups
                // "3,4,5" and "8". This depends on getSelectedVerses returning ascending order.
                int lastV = 0;
                for (Integer vid : adapter.getSelectedVerses()) {
                    if (groups.isEmpty()) {
                        groups.add(String.valueOf(vid));
                    } else if (vid - lastV > 1) {
                        groups.add(String.valueOf(vid));
                    } else {
                        String prev = groups.get(groups.size() - 1) + "," + vid;
                        groups.set(groups.size() - 1, prev);
                    }
                    lastV = vid;
                }
                // Each group becomes one NoteBibleDto for this book and chapter, with its
                // comma-separated ids parsed back into integers; the example above yields two
                // entries, holding [3,4,5] and [8].
                List<NoteBibleDto> newNotes = new ArrayList<>();
                for (String group : groups) {
                    NoteBibleDto nb = new NoteBibleDto();
                    nb.setBid(bookId);
                    nb.setbName(bookNameMin);
                    nb.setCid(chapterId);
                    String[] vids = group.split(",");
                    List<Integer> vidsList = new ArrayList<>();
                    for (String v : vids) vidsList.add(Integer.valueOf(v));
                    nb.setVids(vidsList);
                    newNotes.add(nb);
                }
                // The list travels as a JSON string made by the shared Gson instance, together
                // with the translation id the verses were picked from.
                Intent intent = new Intent();
                intent.putExtra("BIBLE_VIPNOTE_VERSE", gson.toJson(newNotes));
                intent.putExtra("BIBLE_VIPBIBLE_GOAL_ID", bibleId);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    /**
     * Renders the chapter's verses and keeps the selected verse ids in a plain list; each
     * selection change redraws all rows through notifyDataSetChanged.
     */
    public class NoteChoiceAdapter extends BaseListAdapter<VersesDto> {
        public LayoutInflater inflater = LayoutInflater.from(NoteBibleChoiceActivity.this);
        /**
         * Selected verse ids, kept in toggle order until getSelectedVerses sorts the list in
         * place.
         */
        public List<Integer> selectedVerses = new ArrayList<>();
        /**
         * Builds the verse spans; it is created with the reading translation id from preferences.
         */
        public BibleUiTools uiTools = new BibleUiTools(NoteBibleChoiceActivity.this, PersonPre.getReadingBibleId());

        /** Toggle a single verse on/off. */
        public void toggleVerse(Integer vid) {
            if (selectedVerses.contains(vid)) selectedVerses.remove(vid);
            else selectedVerses.add(vid);
            notifyDataSetChanged();
        }

        /** Get sorted list of selected verse IDs. */
        public List<Integer> getSelectedVerses() {
            // Sorts the live list in place and returns it rather than a copy, so the save loop and
            // the adapter see the same ascending order.
            Collections.sort(selectedVerses);
            return selectedVerses;
        }

        /** Set the pre-selected verses (for existing notes). */
        public void setSelectedVerses(List<Integer> verses) {
            // The adapter keeps the given list itself as its selection, so later toggles modify
            // that list.
            this.selectedVerses = verses;
            notifyDataSetChanged();
        }

        public final int getTextColor() {
            // Follows the dark setting: low_white when dark, main_text_light otherwise; it is
            // applied to both the verse number and the verse text.
            return PersonPre.getDark() ? NoteBibleChoiceActivity.this.getResources().getColor(R.color.low_white) : NoteBibleChoiceActivity.this.getResources().getColor(R.color.main_text_light);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_simple_text, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.idText.setText(String.valueOf(mDataList.get(position).getId()));

            // Expects at least one stored row for the verse and uses the first.
            BibleReadEntity bibleReadEntity = bibleReadDao.getBibleReadChatEntity(bibleId, mDataList.get(position).getBid(), mDataList.get(position).getCid(), mDataList.get(position).getId()).get(0);
            List<NewBibleTextEntity> list = Tools.getJson2ArrayList(decryptVerseText(bibleReadEntity.getContent()), new TypeToken<List<NewBibleTextEntity>>() {
            }.getType());

            boolean isHighlighted = selectedVerses.contains(mDataList.get(position).getId());
            // Verse taps inside the text toggle selection just like a row tap; link spans open the
            // passage panel, underline spans open the dictionary panel, and long presses do
            // nothing here.
            SpannableStringBuilder content = uiTools.buildSpansWithListener(
                    bibleReadEntity, list, false, isHighlighted,
                    new BibleUiTools.BibleClickListener() {
                        @Override
                        public void onVerseClick(BibleReadEntity bibleReadEntity, String readKey) {
                            // The entity's verse id is a string and is parsed to an int before
                            // toggling.
                            int vid = Integer.parseInt(bibleReadEntity.getVid());
                            adapter.toggleVerse(vid);
                        }
                        @Override
                        public void onVerseLongClick(BibleReadEntity bibleReadEntity, String readKey) {}
                        @Override
                        public void onLinkClick(BibleLinkEntity msg) {
                            showBibleLinks(msg);
                        }
                        @Override
                        public void onUnderlineClick(UnderlineEntity msg) {
                            showUnderlineEntity(msg);
                        }
                    });

            holder.contentText.setText(content);
            // LinkMovementMethod lets the clickable spans receive touches inside the TextView.
            holder.contentText.setMovementMethod(LinkMovementMethod.getInstance());
            holder.contentText.setTextColor(getTextColor());
            holder.idText.setTextColor(getTextColor());

            return convertView;
        }

        public class ViewHolder {
            @ViewInject(R.id.simple_item_text)
            public TextView contentText;

            @ViewInject(R.id.text_id)
            public TextView idText;

            /**
             * xUtils fills the annotated fields from the inflated row.
             */
            public ViewHolder(View view) {
                x.view().inject(this, view);
            }
        }
    }

    /**
     * When the catalog entry's encryption flag equals 1, the text is AES-decoded first; in both
     * cases it then passes through TextChangeUtils.changeGodText. A null bible means the text is
     * treated as unencrypted.
     */
    public final String decryptVerseText(String text) {
        if (bible != null && bible.getNcrypted() == 1) {
            return TextChangeUtils.changeGodText(AESCBC128Util.decode(text));
        }
        return TextChangeUtils.changeGodText(text);
    }

    public final void loadBible() {
        // Cleared first so that a failed or unmatched lookup leaves null rather than an older
        // entry; when several entries share the id, the last one wins. Exceptions are only logged.
        bible = null;
        try {
            List<BibleV2ItemDto> list = new BibleTranslateDataTools().getTranslationBibles();
            for (BibleV2ItemDto b : list) {
                if (b.getId().equals(bibleId)) {
                    bible = b;
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /** Pre-select verses that already belong to this note (for editing existing notes). */
    public final void refreshNoteVerses() {
        // Leaves the adapter's empty selection untouched when the note has no verse entries;
        // otherwise it merges the ids of every entry for this book and chapter, across separate
        // groups, into one selection.
        if (note.getBible() == null) return;
        List<Integer> selectedVids = new ArrayList<>();
        for (NoteBibleDto nb : note.getBible()) {
            if (nb.getBid() == bookId && nb.getCid() == chapterId) {
                selectedVids.addAll(nb.getVids());
            }
        }
        adapter.setSelectedVerses(selectedVids);
    }

    public final void setupDragLayout() {
        // The panel background uses the bible background colour preference.
        Drawable drawable = new ColorDrawable(PersonPre.getBibleBackColor());
        drawable.setBounds(new Rect(20, 20, 20, 20));
        bodyBg.setBackground(drawable);
        // The panel is hidden 200 ms after setup, so a panel opened within that delay is hidden as
        // well.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dragLayout.setVisibility(View.GONE);
            }
        }, 200);
        // Closing hides the back arrow, animates the panel shut, hides it and resets the
        // dictionary fragment.
        dragClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dragBack.setVisibility(View.GONE);
                dragLayout.animateClose();
                dragLayout.setVisibility(View.GONE);
                dictionaryFragment.reset();
            }
        });
        dragLayout.setOnDragLayoutListener(new DragLayout.OnDragLayoutListener() {

            @Override
            public void onOpened() {

            }

            @Override
            public void onClosed() {

            }

            // Width -1 is MATCH_PARENT; the body height is the panel's top offset minus 30 dp,
            // after which the panel animates open.
            @Override
            public void initLayout(int top) {
                int paddTog = top -  DensityUtil.dip2px(30);
                ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, paddTog);
                dragBody.setLayoutParams(layoutParams);
                dragLayout.animateOpen();
                Logger.d("test", "initLayout");
            }

            @Override
            public void onDrag(int top) {
                int paddTog = (dragLayout.getParentHeight() - DensityUtil.dip2px(30)) - top;
                int h = dragLayout.getParentHeight() - DensityUtil.dip2px(30);
                Logger.d("test", "h:"+paddTog + ",windonHeight:"+ h + ",top:"+top);
                ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, paddTog);
                dragBody.setLayoutParams(layoutParams);
            }
        });
        // Setting click listeners, even empty ones, makes the handle and body clickable, so taps
        // on them are handled there instead of reaching the views behind.
        handle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        dragBody.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        dragShowAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contentRecycler.getVisibility() == View.VISIBLE) {
                    linkAdapter.showAll();
                    dragShowAll.setVisibility(View.GONE);
                    dragTitle.setText(linkAdapter.getChapterNames());
                } else {
                    if (dictionaryFragment.isHomeShown()) {
                        String titleText = dragShowAll.getText().toString();
                        dragTitle.setText(titleText);
                        dragShowAll.setText(PersonPre.getSearchEngine());
                        dictionaryFragment.popView();
                    } else {
                        String titleText = dragTitle.getText().toString();
                        dragShowAll.setText(titleText);
                        dragTitle.setText(PersonPre.getSearchEngine());
                        dragBack.setVisibility(View.GONE);
                        dictionaryFragment.showHome();
                    }
                }
            }
        });

        // Created here and added to the fragment container; the close, show-all and back listeners
        // set in this method only run after this point.
        dictionaryFragment = new DictionaryFragment();
        dictionaryFragment.setOnShowBackListener(new DictionaryFragment.OnShowBackListener() {
            @Override
            public void onCanGoBackChanged(boolean showBack) {
                if (showBack) {
                    dragBack.setVisibility(View.VISIBLE);
                } else {
                    dragBack.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTabChanged(int type) {
                // Tab 2 hides and resets the whole panel; tab 1 shows the back arrow, and any
                // other tab hides it.
                if (type == 2) {
                    dragLayout.setVisibility(View.GONE);
                    dictionaryFragment.reset();
                    dragLayout.animateClose();
                } else if (type == 1) {
                    dragBack.setVisibility(View.VISIBLE);
                } else {
                    dragBack.setVisibility(View.GONE);
                }
            }
        });
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.layout_fragment, dictionaryFragment);
        fragmentTransaction.commit();
        dragBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap is ignored when Tools.isButtonDubleClick500 returns true. On the
                // fragment's home screen, back asks the fragment to check whether it can go back;
                // elsewhere it pops one view.
                if (Tools.isButtonDubleClick500()) return;
                if (dictionaryFragment.isHomeShown()) {
                    dictionaryFragment.checkCanGoBack();
                } else {
                    dictionaryFragment.popView();
                }
            }
        });
    }

    /**
     * Shows the panel in link mode: the recycler lists msg's passages and the dictionary container
     * is hidden. Links inside those passages call this method again, replacing the adapter and the
     * title.
     */
    public void showBibleLinks(BibleLinkEntity msg) {
        dragTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The saved catalog style 0, 1 or 2 picks which catalog opens; any other value
                // launches nothing, although the flag is still set.
                awaitingCatalogResult = true; // flag: a result from the catalog is expected
                switch (PersonPre.getHomeCatalogStyle()) {
                    case 0:
                        HomeCatalogClassicActivity.startCatalogWithFlag(mContext, PersonPre.getReadingBibleId(), true);
                        break;
                    case 1:
                        HomeCatalogSingleHandActivity.launchWithBibleAndConfirm(mContext, PersonPre.getReadingBibleId(), true);
                        break;
                    case 2:
                        HomeCatalogTraditionalActivity.launchWithConfirm(mContext, PersonPre.getReadingBibleId(), true);
                        break;
                }
            }
        });
        dragLayout.setVisibility(View.VISIBLE);
        contentRecycler.setVisibility(View.VISIBLE);
        fragmentLayout.setVisibility(View.GONE);
        linkAdapter = new BibleLinkAdapter(mContext, PersonPre.getReadingBibleId(), msg.getDtos());
        linkAdapter.setClickListener(new BibleUiTools.BibleClickListener() {
            @Override
            public void onVerseClick(BibleReadEntity bibleReadEntity, String readKey) {}
            @Override
            public void onVerseLongClick(BibleReadEntity bibleReadEntity, String readKey) {}
            @Override
            public void onLinkClick(BibleLinkEntity msg) {
                showBibleLinks(msg);
            }

            @Override
            public void onUnderlineClick(UnderlineEntity msg) {
                showUnderlineEntity(msg);
            }
        });
        contentRecycler.setAdapter(linkAdapter);
        contentRecycler.setLayoutManager(new LinearLayoutManager(mContext));
        // The "{{}}" markers are stripped, and titles longer than 19 characters are cut to 19
        // characters plus "...", so a 25-character text shows as 22 characters.
        String titleText = msg.getMsg().replace("{{}}", "");
        if (titleText.length() > 19) {
            dragTitle.setText(titleText.substring(0, 19) + "...");
        } else {
            dragTitle.setText(titleText);
        }
        // The show-all button is made visible and relabelled here, since an earlier show-all tap
        // or dictionary use hides or renames it.
        dragShowAll.setText(getText(R.string.show_all));
        dragShowAll.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the panel in dictionary mode for an underlined word. With no dictionary chosen, or
     * with a chosen one whose .db file is missing from the download folder, a dialog leads to
     * resource management instead; in the missing-file case the chosen dictionary is cleared
     * first.
     */
    public final void showUnderlineEntity(UnderlineEntity msg) {
        dictionaryFragment.reset();
        dragTitle.setOnClickListener(new View.OnClickListener() {
            // The title matches the search engine name only after the show-all swap, and a tap
            // then opens the search engine screen; otherwise it opens resource management. Either
            // way the panel is then hidden and reset.
            @Override
            public void onClick(View v) {
                if (dragTitle.getText().equals(PersonPre.getSearchEngine())) {
                    SearchEngineActivity.launch(mContext);
                } else {
                    ResourceManageActivity.launch(mContext, false, 2);
                }
                dragLayout.setVisibility(View.GONE);
                dictionaryFragment.reset();
            }
        });
        File file = new File(DownloadUtils.downDictionary + "/" + PersonPre.getDictionaryRead() + ".db");
        if (!TextUtils.isEmpty(PersonPre.getDictionaryRead())) {
            if (!file.exists()) {
                DialogHelper.showEasyDialog(mContext, getString(R.string.download_and_use_a_dictionary_first), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //清空正在阅读的字典库
                        PersonPre.saveDictionaryRead("");
                        ResourceManageActivity.launch(mContext, false, 2);
                    }
                });
            } else {
                // The short dictionary name falls back to an empty title when the lookup throws.
                String dicName = "";
                dragLayout.setVisibility(View.VISIBLE);
                dragShowAll.setText(PersonPre.getSearchEngine());
                try {
                    dicName = DictionaryListDao.getInstance().findData(PersonPre.getDictionaryRead()).getNameMin();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dragTitle.setText(dicName);
                contentRecycler.setVisibility(View.GONE);
                fragmentLayout.setVisibility(View.VISIBLE);
                // Searches for the underlined entry's body in the dictionary fragment.
                dictionaryFragment.search(msg.getBody());
            }
        } else {
            DialogHelper.showEasyDialog(mContext, getString(R.string.download_and_use_a_dictionary_first), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //未设置过字典
                    ResourceManageActivity.launch(mContext, false, 2);
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // result of the catalog opened from the link panel's title
        if (requestCode == 1034 && awaitingCatalogResult) {
            awaitingCatalogResult = false;
            try {
                String bibleResultId = data.getStringExtra("BIBLE_VIPBIBLE_GOAL_ID");
                // Stores the returned translation id as ZBCache's goal id, using the reading id
                // when the two are equal.
                if (!PersonPre.getReadingBibleId().equals(bibleResultId)) {
                    ZBCache.setGoalId(bibleResultId);
                } else {
                    ZBCache.setGoalId(PersonPre.getReadingBibleId());
                }
                String linkJson = data.getStringExtra("BIBLE_VIPhome_book_result_list");

                List<BibleGetContentDto> list = new ArrayList<>();
                BibleLinkEntity entity = new BibleLinkEntity();

                // several choices passed as JSON
                if (!TextUtils.isEmpty(linkJson)) {
                    // Each choice becomes one content request, and the link message is built up
                    // choice by choice through Tools.getChooseMsg, using the book name from the
                    // reading translation.
                    List<CommonChooseDto> selectionList = Tools.getJson2ArrayList(linkJson, new TypeToken<List<CommonChooseDto>>(){}.getType());
                    for (CommonChooseDto dto : selectionList) {
                        BibleGetContentDto bibleDto = Tools.doChooseDtoToBibleDto(dto);
                        String verseRange = Tools.doChooseDtoToResult(dto);
                        String name = bibleReadDao.getBookNameAdapter(PersonPre.getReadingBibleId(), dto.getBid() + "");
                        entity.setMsg(Tools.getChooseMsg(entity.getMsg(), verseRange, name, dto));
                        list.add(bibleDto);
                    }
                } else {
                    // single book and chapter with a list of verses
                    int book = data.getIntExtra("BIBLE_VIPhome_book_result_id", -1);
                    int chapter = data.getIntExtra("BIBLE_VIPhome_chapter_result_id", -1);
                    ArrayList<Integer> verses = data.getIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id");

                    BibleGetContentDto bibleDto = new BibleGetContentDto();
                    bibleDto.setB(book);
                    bibleDto.setC(chapter);
                    // Sorting puts runs of consecutive verses next to each other for the range
                    // text below.
                    Collections.sort(verses);

                    // Builds a display range in which vType 0 means outside a run, 1 inside a run
                    // and 2 the last element. For [1,2,3,5]: 1 starts a run giving "1-", 2
                    // continues it, 3 ends it giving "1-3,", and 5 is appended as the last, giving
                    // "1-3,5". A single verse [7] gives "7", and an empty list leaves the span
                    // empty.
                    String verseSpan = "";
                    int vType = 0;
                    for (int i = 0; i < verses.size(); i++) {
                        if (i == verses.size() - 1) vType = 2;
                        if (vType == 0) {
                            if (verses.get(i + 1) == verses.get(i) + 1) {
                                verseSpan += Integer.toString(verses.get(i)); verseSpan += "-"; vType = 1;
                            } else { verseSpan += Integer.toString(verses.get(i)); verseSpan += ","; }
                        } else if (vType == 1) {
                            if (verses.get(i + 1) != verses.get(i) + 1) {
                                verseSpan += Integer.toString(verses.get(i)); verseSpan += ","; vType = 0;
                            }
                        } else {
                            verseSpan += Integer.toString(verses.get(i));
                        }
                    }

                    // The verse list is sent as JSON, for example "[1,2,3,5]"; the exact list [-1]
                    // is replaced by "0".
                    String result = gson.toJson(verses);
                    bibleDto.setV("[-1]".equals(result) ? "0" : result);
                    list.add(bibleDto);

                    String name = bibleReadDao.getBookNameAdapter(PersonPre.getReadingBibleId(), book + "");
                    // With no verses the message is the book name plus the chapter; otherwise the
                    // range follows a colon, as in name + chapter + ":1-3,5".
                    if (TextUtils.isEmpty(verseSpan)) {
                        entity.setMsg(name + chapter);
                    } else {
                        entity.setMsg(name + chapter + ":" + verseSpan);
                    }
                }
                entity.setDtos(list);
                showBibleLinks(entity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Records the new orientation on each configuration change.
        orientation = newConfig.orientation;
    }
}
