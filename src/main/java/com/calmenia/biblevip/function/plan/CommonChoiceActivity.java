/*
 * Lets the user pick verses from one chapter of the Bible being read and returns the sorted verse
 * ids to the caller. It also drives a bottom drag panel for dictionary lookups and cross-reference
 * links tapped inside those verses. The book, chapter and single-choice flag arrive as intent
 * extras set by launch, and initWidget loads the chapter's verses through BibleReadDao into
 * NoteChoiceAdapter, whose rows render clickable spans. A verse tap toggles its id in the
 * adapter's selection, an underline tap goes to showDictionary and a link tap to showBibleLinks,
 * and both reuse the one DragLayout, switching between the RecyclerView of linked verses and the
 * dictionary fragment. Tapping the panel title in link mode opens a catalog screen, whose result
 * onActivityResult turns back into a BibleLinkEntity; setupListeners must run before either panel
 * method because it creates the fragment they use.
 */
package com.calmenia.biblevip.function.plan;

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
import com.calmenia.httplib.dto.CommonChooseDto;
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
public class CommonChoiceActivity extends BaseBibleActivity {

    /**
     * A result is handled in onActivityResult only when it carries this request code and
     * awaitingCatalogResult is also set.
     */
    private static final int REQUEST_CODE_CATALOG = 1034;

    @ViewInject(R.id.verse_list)
    public ListView verseList;

    @ViewInject(R.id.top_title)
    public TextView titleText;

    @ViewInject(R.id.save_note)
    public TextView saveNoteView;

    @ViewInject(R.id.content_back)
    public FrameLayout contentBack;

    @ViewInject(R.id.dragLayout)
    public DragLayout dragLayout;

    @ViewInject(R.id.content)
    public RecyclerView contentList;

    @ViewInject(R.id.handle)
    public RelativeLayout dragHandle;

    @ViewInject(R.id.tv_drag_title)
    public TextView dragTitle;

    @ViewInject(R.id.tv_drag_close)
    public TextView dragClose;

    @ViewInject(R.id.tv_drag_show_all)
    public TextView dragShowAll;

    @ViewInject(R.id.layout_drag_body)
    public LinearLayout dragBody;

    @ViewInject(R.id.layout_fragment)
    public FrameLayout fragmentContainer;

    @ViewInject(R.id.img_drag_back)
    public ImageView dragBack;

    @ViewInject(R.id.layout_body_bg)
    public LinearLayout bodyBg;

    /**
     * Keys shared by launch and initWidget; if they differ, initWidget falls back to its defaults:
     * -1 for book and chapter, false for single choice and null for the names.
     */
    public static String extraSingleKey = "extraSingle";
    public static String extraBookKey = "extraBook";
    public static String extraChapterKey = "extraChapter";
    public static String extraBookNameKey = "extraBookName";
    public static String extraNameMinKey = "extraNameMin";

    public String bookName;
    public String nameMin;
    /**
     * Book and chapter ids from the launch intent; they choose which verses are loaded and are
     * returned unchanged in the save result.
     */
    public int bookResult;
    public int chapterResult;
    /**
     * When true the save button reads Confirm instead of Save, and toggleVerse drops the earliest
     * held id once more than one is held.
     */
    public boolean singleChoice;
    /**
     * Set when the panel title opens a catalog screen and cleared by the first matching
     * onActivityResult, so a result with the catalog code is acted on only after such a tap.
     */
    public boolean awaitingCatalogResult;
    /**
     * True when the reading Bible's summary has encrypt equal to 1; decodeVerseText then
     * AES-decodes each stored verse before use.
     */
    public boolean encrypted;
    public String bibleId;
    public NoteChoiceAdapter choiceAdapter;
    public BibleReadDao bibleReadDao;
    public Gson gson;
    public DictionaryFragment dictionaryFragment;
    public BibleLinkAdapter linkAdapter;
    public int orientation;

    @Event({R.id.activity_back, R.id.save_note})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_back:
                this.finish();
                break;
            case R.id.save_note:
                // The button is normally hidden while nothing is selected, because toggleVerse
                // shows it only for a non-empty selection; this check still stops an empty result
                // from being returned.
                if (choiceAdapter.getSelectedVerses().isEmpty()) {
                    showTipsText(getString(R.string.at_least_choose_one_verse));
                    return;
                }
                Intent intent = new Intent();
                // getSelectedVerses sorts the adapter's live list in place, so the ids come back
                // ascending; for example, taps on 7, 3 and 5 return [3, 5, 7].
                intent.putIntegerArrayListExtra("BIBLE_VIPNOTE_VERSE", choiceAdapter.getSelectedVerses());
                intent.putExtra("BIBLE_VIPBOOK_RESULT", bookResult);
                intent.putExtra("BIBLE_VIPCHAPTER_RESULT", chapterResult);
                setResult(RESULT_OK, intent);
                this.finish();
                break;
        }
    }

    /**
     * Both paths pass through TextChangeUtils.changeGodText; only encrypted Bibles are AES-decoded
     * first, and the result is the JSON text that getView parses.
     */
    public final String decodeVerseText(String text) {
        if (encrypted) {
            return TextChangeUtils.changeGodText(AESCBC128Util.decode(text));
        } else {
            return TextChangeUtils.changeGodText(text);
        }
    }

    /**
     * Starts this screen for a result with request code 1018; on RESULT_OK the caller reads
     * BIBLE_VIPNOTE_VERSE, BIBLE_VIPBOOK_RESULT and BIBLE_VIPCHAPTER_RESULT from the returned
     * intent.
     */
    public static void launch(Activity activity, boolean singleChoice, int bookResult, int chapterResult, String bookName, String nameMin) {
        Intent intent = new Intent(activity, CommonChoiceActivity.class);
        intent.putExtra(extraSingleKey, singleChoice);
        intent.putExtra(extraBookKey, bookResult);
        intent.putExtra(extraChapterKey, chapterResult);
        intent.putExtra(extraBookNameKey, bookName);
        intent.putExtra(extraNameMinKey, nameMin);
        activity.startActivityForResult(intent, 1018);
    }

    /**
     * Reads the launch extras, loads the chapter for the Bible currently being read and wires the
     * panel. The DAO and adapter are created before setList, and encrypted is set before the rows
     * are drawn, because getView decodes each row through decodeVerseText.
     */
    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        gson = new Gson();
        bibleReadDao = new BibleReadDao();
        choiceAdapter = new NoteChoiceAdapter();
        bookResult = getIntent().getIntExtra(extraBookKey, -1);
        chapterResult = getIntent().getIntExtra(extraChapterKey, -1);
        bookName = getIntent().getStringExtra(extraBookNameKey);
        nameMin = getIntent().getStringExtra(extraNameMinKey);
        singleChoice = getIntent().getBooleanExtra(extraSingleKey, false);

        // The title joins the book name and the chapter_name string formatted with the chapter
        // number, separated by a space.
        titleText.setText(String.format("%s %s", bookName, getString(R.string.chapter_name, chapterResult)));
        verseList.setAdapter(choiceAdapter);

        bibleId = PersonPre.getReadingBibleId();
        encrypted = (1 == bibleReadDao.getBibleSum(bibleId).getEncrypt());
        choiceAdapter.setList(bibleReadDao.getVerses(bibleId, bookResult, chapterResult));
        // Stays hidden until toggleVerse records the first selection.
        this.saveNoteView.setVisibility(View.GONE);
        if (singleChoice) {
            saveNoteView.setText(getString(R.string.confirm));
        } else {
            saveNoteView.setText(getString(R.string.save));
        }

        // Row clicks do nothing here; selection comes from the verse span listener built in
        // getView.
        verseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        // In dark mode the container keeps its layout background; otherwise it takes the user's
        // chosen Bible background colour.
        if (!PersonPre.getDark()) {
            contentBack.setBackgroundColor(PersonPre.getBibleBackColor());
        }
        setupListeners();
    }

    /**
     * Sets up the drag panel's handlers and creates and attaches dictionaryFragment. The close,
     * show-all and back handlers use that fragment, which works because they run only on later
     * taps, after this method has assigned it.
     */
    public final void setupListeners() {
        //设置主体背景色
        Drawable drawable = new ColorDrawable(PersonPre.getBibleBackColor());
        //第一 0-左边 1-上边 2-右边 3-下边
        drawable.setBounds(new Rect(20, 20, 20, 20));
        bodyBg.setBackground(drawable);

        //初始化时隐藏drag布局
        Handler initHandle = new Handler();
        // The hide is posted with a 200 ms delay instead of done at once, so the panel stays
        // visible for that first interval after setup.
        initHandle.postDelayed(new Runnable() {
            public void run() {
                dragLayout.setVisibility(View.GONE);
            }
        }, 200);

        // Closing hides the back arrow, animates the panel shut and hides it, then resets the
        // fragment so the next lookup starts fresh.
        dragClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dragBack.setVisibility(View.GONE);
                dragLayout.animateClose();
                dragLayout.setVisibility(View.GONE);
                dictionaryFragment.reset();
            }
        });
        //加入监听器
        dragLayout.setOnDragLayoutListener(new DragLayout.OnDragLayoutListener() {
            @Override
            public void initLayout(int layoutHeight) {
                //初始化drag布局高度
                int dragHeight = layoutHeight - DensityUtil.dip2px(30);
                dragBody.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dragHeight));
                //打开的展示动画
                dragLayout.animateOpen();
                Logger.d("test", "initLayout");
            }

            @Override
            public void onOpened() {
            }

            @Override
            public void onClosed() {
            }

            @Override
            public void onDrag(int currentTop) {
                //拖动layout
                int windonHeight = dragLayout.getParentHeight() - DensityUtil.dip2px(30);
                int h = windonHeight - currentTop;
                Logger.d("test", "h:" + h + ",windonHeight:" + windonHeight + ",top:" + currentTop);

                dragBody.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h));
            }
        });

        //弹出框的标题,避免点击事件向下传递
        dragHandle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        dragBody.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        //显示所有经节
        dragShowAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // RecyclerView visibility tells which mode the panel is in: visible means
                // cross-reference links from showBibleLinks, and gone means the dictionary from
                // showDictionary.
                if (contentList.getVisibility() == View.VISIBLE) {
                    //显示所有经节,标题不固定
                    linkAdapter.showAll();
                    dragShowAll.setVisibility(View.GONE);
                    dragTitle.setText(linkAdapter.getChapterNames());
                } else {
                    // In dictionary mode the title and this button swap texts. From a lookup, the
                    // dictionary name moves to the button, the title becomes the search-engine
                    // name and the fragment shows its home. From home, the button's dictionary
                    // name returns to the title and popView goes back to the lookup, so repeated
                    // taps toggle between the two.
                    if (dictionaryFragment.isHomeShown()) {
                        String showAll = dragShowAll.getText().toString();
                        dragTitle.setText(showAll);
                        dragShowAll.setText(PersonPre.getSearchEngine());
                        dictionaryFragment.popView();
                    } else {
                        //搜索字典
                        String searchEngine = dragTitle.getText().toString();
                        dragShowAll.setText(searchEngine);
                        dragTitle.setText(PersonPre.getSearchEngine());
                        dragBack.setVisibility(View.GONE);
                        dictionaryFragment.showHome();
                    }
                }
            }
        });

        //把fragment加入
        dictionaryFragment = new DictionaryFragment();
        dictionaryFragment.setOnShowBackListener(new DictionaryFragment.OnShowBackListener() {
            @Override
            public void onCanGoBackChanged(boolean show) {
                // Mirrors the fragment's own back-history state onto the panel's back arrow.
                if (show) {
                    dragBack.setVisibility(View.VISIBLE);
                } else {
                    dragBack.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTabChanged(int type) {
                // Tab type 2 closes and resets the panel, type 1 shows the back arrow, and any
                // other type hides it.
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
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.layout_fragment, dictionaryFragment);

        // layout_fragment is the same view as fragmentContainer, which is shown only in dictionary
        // mode.
        transaction.commit();

        dragBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens when Tools.isButtonDubleClick500() returns true. Otherwise, away
                // from the dictionary home the arrow pops the fragment's view, and on the home it
                // asks the fragment to check its own back history.
                if (Tools.isButtonDubleClick500()) return;
                if (!dictionaryFragment.isHomeShown()) {
                    dictionaryFragment.popView();
                } else {
                    dictionaryFragment.checkCanGoBack();
                }
            }
        });
    }

    /**
     * Shows a cross-reference in the panel: the entity's dtos feed a new BibleLinkAdapter in the
     * RecyclerView, its msg becomes the title, and the dictionary container is hidden. Nested link
     * taps call this method again and replace the adapter in place.
     */
    public void showBibleLinks(BibleLinkEntity entity) {
        dragTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks that the next catalog result belongs to this tap. The screen opened
                // depends on the saved home catalog style; a style other than 0, 1 or 2 opens
                // nothing, yet the flag is still set.
                awaitingCatalogResult = true;
                switch (PersonPre.getHomeCatalogStyle()) {
                    case 2: {
                        HomeCatalogTraditionalActivity.launchWithConfirm(mContext, PersonPre.getReadingBibleId(), true);
                    }
                    break;
                    case 1: {
                        HomeCatalogSingleHandActivity.launchWithBibleAndConfirm(mContext, PersonPre.getReadingBibleId(), true);
                    }
                    break;
                    case 0: {
                        HomeCatalogClassicActivity.startCatalogWithFlag(mContext, PersonPre.getReadingBibleId(), true);
                    }
                    break;
                }
            }
        });
        dragLayout.setVisibility(View.VISIBLE);
        contentList.setVisibility(View.VISIBLE);
        fragmentContainer.setVisibility(View.GONE);

        linkAdapter = new BibleLinkAdapter(mContext, PersonPre.getReadingBibleId(), entity.getDtos());
        linkAdapter.setClickListener(new BibleUiTools.BibleClickListener() {
            @Override
            public void onVerseClick(BibleReadEntity readEntity, String label) {
            }

            @Override
            public void onUnderlineClick(UnderlineEntity underlineEntity) {
                showDictionary(underlineEntity);
            }

            @Override
            public void onLinkClick(BibleLinkEntity nestedEntity) {
                showBibleLinks(nestedEntity);
            }


            @Override
            public void onVerseLongClick(BibleReadEntity entity, String highlight) {

            }
        });
        contentList.setAdapter(linkAdapter);
        contentList.setLayoutManager(new LinearLayoutManager(mContext));
        // The {{}} markers are stripped and titles over 19 characters are cut; for example, a
        // 25-character title shows its first 19 characters plus "...", 22 in all.
        String title = entity.getMsg().replace("{{}}", "");

        if (title.length() > 19) {

            dragTitle.setText(title.substring(0, 19) + "...");
        } else {
            dragTitle.setText(title);
        }
        // Show-all is enabled again for each new link, since an earlier show-all tap hid the
        // button.
        dragShowAll.setText(getText(R.string.show_all));
        dragShowAll.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the dictionary panel for an underlined word, but only when a dictionary name is saved
     * and its .db file exists under DownloadUtils.downDictionary. Otherwise a dialog offers the
     * resource manager and the panel is not opened.
     */
    public final void showDictionary(UnderlineEntity entity) {
        // The reset runs first, even when the dictionary check below returns early.
        dictionaryFragment.reset();

        dragTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title shows the search-engine name while the fragment is on its home view,
                // so a tap then opens SearchEngineActivity; otherwise it opens the resource
                // manager. Either way the panel is hidden and reset.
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
        // The file is checked only when a dictionary name is saved.
        if (!TextUtils.isEmpty(PersonPre.getDictionaryRead())) {
            if (!file.exists()) {
                DialogHelper.showEasyDialog(mContext, getString(R.string.download_and_use_a_dictionary_first), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A saved name whose file is missing is cleared before the resource
                        // manager opens, so later lookups take the empty-name branch below unless
                        // a name is saved again.
                        PersonPre.saveDictionaryRead("");
                        ResourceManageActivity.launch(mContext, false, 2);
                    }
                });
                return;
            }
        } else {
            DialogHelper.showEasyDialog(mContext, getString(R.string.download_and_use_a_dictionary_first), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ResourceManageActivity.launch(mContext, false, 2);
                }
            });
            return;
        }
        dragLayout.setVisibility(View.VISIBLE);
        dragShowAll.setText(PersonPre.getSearchEngine());
        String dicName = "";
        // Any failure here is caught and leaves the title empty, including a null record from
        // findData, which raises a NullPointerException on getNameMin.
        try {
            dicName = DictionaryListDao.getInstance().findData(PersonPre.getDictionaryRead()).getNameMin();
        } catch (Exception e) {
            e.printStackTrace();
        }
        dragTitle.setText(dicName);
        contentList.setVisibility(View.GONE);
        fragmentContainer.setVisibility(View.VISIBLE);
        // The underlined body text is searched only after the panel is visible and switched to the
        // fragment container.
        dictionaryFragment.search(entity.getBody());
    }

    /**
     * Adapter over the chapter's VersesDto rows that also holds the current selection as verse
     * ids. Each row is rendered from the stored verse content, and the selection is passed into
     * span building so the builder knows which verses are selected.
     */
    public class NoteChoiceAdapter extends BaseListAdapter<VersesDto> {

        public LayoutInflater inflater = LayoutInflater.from(CommonChoiceActivity.this);

        /**
         * Holds verse ids, not row positions; the order is tap order until getSelectedVerses sorts
         * it in place.
         */
        public ArrayList<Integer> selectedVerses = new ArrayList<>();

        public BibleUiTools bibleTools = new BibleUiTools(CommonChoiceActivity.this, PersonPre.getReadingBibleId());

        public void toggleVerse(Integer vid) {
            // vid is an Integer, so remove resolves to remove(Object) and deletes that id, not the
            // element at index vid; remove(0) below is the index form and drops the earliest
            // entry. For example, in single-choice mode with [3, 5] held, tapping 7 leaves [5, 7].
            if (selectedVerses.contains(vid)) {
                selectedVerses.remove(vid);
            } else {
                if (singleChoice && selectedVerses.size() > 1) {
                    selectedVerses.remove(0);
                }
                selectedVerses.add(vid);
            }
            // The save button's visibility follows the selection and hides again when the last id
            // is untoggled.
            if (selectedVerses.isEmpty()) {
                saveNoteView.setVisibility(View.GONE);
            } else {
                saveNoteView.setVisibility(View.VISIBLE);
            }
            // Redraws the rows so that each one's selected flag is rebuilt into its spans.
            notifyDataSetChanged();
        }

        /**
         * Sorts the live list in place and returns it rather than a copy, so callers see, and can
         * change, the adapter's state.
         */
        public ArrayList<Integer> getSelectedVerses() {
            Collections.sort(selectedVerses);
            return selectedVerses;
        }

        public final int getTextColor() {
            return PersonPre.getDark() ? getResources().getColor(R.color.main_text_dark) : getResources().getColor(R.color.main_text_light);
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

            holder.textIdView.setText(String.valueOf(mDataList.get(position).getId()));
            // Each row runs its own database query for the verse and uses the first match; the
            // content is decoded and parsed into NewBibleTextEntity pieces for span building.
            List<BibleReadEntity> readEntities = bibleReadDao.getBibleReadChatEntity(PersonPre.getReadingBibleId(), mDataList.get(position).getBid(), mDataList.get(position).getCid(), mDataList.get(position).getId());
            BibleReadEntity readEntity = readEntities.get(0);

            List<NewBibleTextEntity> textList = Tools.getJson2ArrayList(decodeVerseText(readEntity.getContent()), new TypeToken<List<NewBibleTextEntity>>() {
            }.getType());
            // isCurrentVerse is true only for ids in the selection.
            boolean isCurrentVerse = true;
            if (!selectedVerses.contains(mDataList.get(position).getId())) {
                isCurrentVerse = false;
            }
            SpannableStringBuilder builder = bibleTools.buildSpansWithListener(readEntity, textList, false, isCurrentVerse, new BibleUiTools.BibleClickListener() {
                @Override
                public void onVerseClick(BibleReadEntity entity, String selectedSpan) {
                    // The entity's vid is a string and is parsed to int before toggling;
                    // Integer.parseInt throws NumberFormatException on a non-numeric value.
                    int vid = Integer.parseInt(entity.getVid());
                    choiceAdapter.toggleVerse(vid);
                }

                @Override
                public void onUnderlineClick(UnderlineEntity underlineEntity) {
                    showDictionary(underlineEntity);
                }

                @Override
                public void onLinkClick(BibleLinkEntity nestedEntity) {
                    showBibleLinks(nestedEntity);
                }

                @Override
                public void onVerseLongClick(BibleReadEntity entity, String highlight) {

                }
            });
            holder.contentTextView.setText(builder);
            // LinkMovementMethod lets the clickable spans in the text receive taps; without it,
            // none of the verse, underline or link callbacks above would fire.
            holder.contentTextView.setMovementMethod(LinkMovementMethod.getInstance());
            holder.contentTextView.setTextColor(getTextColor());
            // Easy-read mode uses its own stored text size.
            holder.contentTextView.setTextSize(PersonPre.isReadEasyMode() ? PersonPre.getSimpleBibleSize() : PersonPre.getBibleSize());
            holder.textIdView.setTextColor(getTextColor());

            return convertView;
        }

        public class ViewHolder {
            @ViewInject(R.id.text_id)
            public TextView textIdView;
            @ViewInject(R.id.simple_item_text)
            public TextView contentTextView;

            public ViewHolder(View convertView) {
                // xUtils fills the two annotated fields from views inside the inflated row.
                x.view().inject(this, convertView);
            }
        }
    }

    /**
     * Turns a catalog selection into a BibleLinkEntity and shows it in the panel. Multi-selection
     * results arrive as a JSON list of CommonChooseDto, each converted into one content dto and
     * added to the title message; a single result carries book, chapter and verse ids, from which
     * a compact verse title is built. Any exception, such as a missing extra, is caught and
     * printed, and the panel is then not shown.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        try {
            if (requestCode != REQUEST_CODE_CATALOG || !awaitingCatalogResult) {
                return;
            }
            // Cleared before any extras are read, so a failure below still leaves the flag reset.
            awaitingCatalogResult = false;
            String bibleId = intent.getStringExtra("BIBLE_VIPBIBLE_GOAL_ID");
            // Both branches store the id the catalog returned, since the else branch runs only
            // when that id equals the reading Bible id.
            if (!PersonPre.getReadingBibleId().equals(bibleId)) {
                ZBCache.setGoalId(bibleId);
            } else {
                ZBCache.setGoalId(PersonPre.getReadingBibleId());
            }

            String multiJson = intent.getStringExtra("BIBLE_VIPhome_book_result_list");
            List<BibleGetContentDto> bibleGetContentDtos = new ArrayList<>();
            BibleLinkEntity linkEntity = new BibleLinkEntity();
            if (!TextUtils.isEmpty(multiJson)) {
                List<CommonChooseDto> chooseDtos = Tools.getJson2ArrayList(multiJson, new TypeToken<List<CommonChooseDto>>() {
                }.getType());
                for (CommonChooseDto dto : chooseDtos) {
                    BibleGetContentDto contentDto = Tools.doChooseDtoToBibleDto(dto);
                    String chapterResult = Tools.doChooseDtoToResult(dto);
                    String bookName = bibleReadDao.getBookNameAdapter(PersonPre.getReadingBibleId(), "" + dto.getBid());
                    // Each pass feeds the message built so far back into getChooseMsg, so the
                    // title builds up across all chosen items.
                    linkEntity.setMsg(Tools.getChooseMsg(linkEntity.getMsg(), chapterResult, bookName, dto));
                    bibleGetContentDtos.add(contentDto);
                }

            } else {
                int bookResult = intent.getIntExtra("BIBLE_VIPhome_book_result_id", -1);
                int chapterResult = intent.getIntExtra("BIBLE_VIPhome_chapter_result_id", -1);
                ArrayList<Integer> selectVersIds = intent.getIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id");

                BibleGetContentDto contentDto = new BibleGetContentDto();
                contentDto.setB(bookResult);
                contentDto.setC(chapterResult);
                // The ids are sorted first, because the run detection below compares each id with
                // its next neighbour.
                Collections.sort(selectVersIds);
                String versesTitle = "";
                //是否是组合  0：没有组合 1:组合开始 2.最后一节
                int isConnect = 0;
                // For example, sorted [3, 4, 5, 8] adds "3-" at 3 (next is 4), nothing at 4, "5,"
                // at 5 (next is 8, not 6) and "8" as the last id, giving "3-5,8". A single [7]
                // gives "7", and an empty list leaves the title empty.
                for (int i = 0; i < selectVersIds.size(); i++) {
                    // The last index is switched to state 2 before the neighbour checks, so get(i
                    // + 1) is never read past the end.
                    if (i == selectVersIds.size() - 1) {
                        isConnect = 2;
                    }
                    if (isConnect == 0) { //不是组合状态
                        if (selectVersIds.get(i + 1) == (selectVersIds.get(i) + 1)) {
                            versesTitle = versesTitle + Integer.toString(selectVersIds.get(i));
                            versesTitle = versesTitle + "-";
                            isConnect = 1;
                        } else {
                            versesTitle = versesTitle + Integer.toString(selectVersIds.get(i));
                            versesTitle = versesTitle + ",";
                        }
                    } else if (isConnect == 1) {//是组合状态
                        if (selectVersIds.get(i + 1) != (selectVersIds.get(i) + 1)) {
                            versesTitle = versesTitle + Integer.toString(selectVersIds.get(i));
                            versesTitle = versesTitle + ",";
                            isConnect = 0;
                        }
                    } else {
                        versesTitle = versesTitle + Integer.toString(selectVersIds.get(i));
                    }
                }

                // The verse list goes into the dto as its JSON form, except that a lone -1 is sent
                // as "0".
                String v = gson.toJson(selectVersIds);
                if ("[-1]".equals(v)) {
                    v = "0";
                }
                contentDto.setV(v);
                bibleGetContentDtos.add(contentDto);
                String bookName = bibleReadDao.getBookNameAdapter(PersonPre.getReadingBibleId(), "" + bookResult);
                // With no verse ids the message is the book name followed by the chapter;
                // otherwise a colon and the verse title follow, for example ids [1, 2] in chapter
                // 5 give the book name, then "5:1-2".
                if (TextUtils.isEmpty(versesTitle)) {
                    linkEntity.setMsg(bookName + chapterResult);
                } else {
                    linkEntity.setMsg(bookName + chapterResult + ":" + versesTitle);
                }
            }
            linkEntity.setDtos(bibleGetContentDtos);
            this.showBibleLinks(linkEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Records the new orientation each time the configuration changes.
        orientation = newConfig.orientation;
    }
}
