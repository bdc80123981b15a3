/*
 * Shows one chapter of the reading translation as a verse list, lets the user toggle verses in and
 * out of a selection, and returns that selection to the caller when they save. launchActivity
 * passes the book, chapter and any preselected verse ids as extras. initWidget reads them, loads
 * the verses into NoteChoiceAdapter and builds a sliding drag panel. Tapping a link or underlined
 * word inside a verse opens that panel with linked passages (showBibleLinks) or a dictionary
 * lookup (showDictionary). In link mode, tapping the title opens a catalog screen, and
 * onActivityResult turns its answer into a new link entity for the same panel.
 */
package com.calmenia.biblevip.idea.activity;

import android.annotation.SuppressLint;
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
import com.calmenia.httplib.dto.BibleV2ItemDto;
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
@SuppressLint("NonConstantResourceId")
public class IdeaChoiceActivity extends BaseBibleActivity {

    /**
     * Intent extra keys written by launchActivity and read back in initWidget, so both sides must
     * use the same names.
     */
    public static String extraBookKey = "extraBook";
    public static String extraChapterKey = "extraChapter";
    public static String extraIdsKey = "extraIds";

    @ViewInject(R.id.verse_list)
    public ListView verseList;
    @ViewInject(R.id.top_title)
    public TextView topTitle;
    /**
     * 可拖拽对象
     */
    @ViewInject(R.id.dragLayout)
    public DragLayout dragLayout;
    @ViewInject(R.id.content)
    public RecyclerView contentList;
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
    public LinearLayout bodyBg; //背景，需要单独设置

    /**
     * Read from the intent in initWidget and set to -1 when an extra is absent; used for the title
     * and for readDao.getVerses.
     */
    public int bookId, chapterId;
    public BibleReadDao readDao;
    /**
     * Set by loadReadingBible; stays null when no translation matches or the lookup throws, and
     * convertVerseText then treats content as not encrypted.
     */
    public BibleV2ItemDto bible;
    /**
     * Used only in onActivityResult to serialise the sorted verse list into the link DTO.
     */
    public Gson gson;

    /**
     * Verse ids currently chosen: seeded from the intent, toggled by verse taps, and returned
     * under "BIBLE_VIPidea_quote_verses" on save. toggleVerseOf adds an id only when it is absent.
     */
    public ArrayList<Integer> selectedVerses = new ArrayList<>();

    /**
     * The caller receives request code 1018 in its own onActivityResult; a null selectedVerses
     * list makes initWidget start with nothing selected.
     */
    public static void launchActivity(Activity activity, int bookId, int chapterId, ArrayList<Integer> selectedVerses) {
        Intent intent = new Intent(activity, IdeaChoiceActivity.class);
        intent.putExtra(extraBookKey, bookId);
        intent.putExtra(extraChapterKey, chapterId);
        intent.putIntegerArrayListExtra(extraIdsKey, selectedVerses);
        activity.startActivityForResult(intent, 1018);
    }


    @Event({R.id.activity_back, R.id.save_note})
    private void onClick(View view) {
        // Back finishes without setting a result, so the caller gets the default cancelled result;
        // save returns the current selection with RESULT_OK.
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.save_note:
                Intent intent = new Intent();
                intent.putIntegerArrayListExtra("BIBLE_VIPidea_quote_verses", selectedVerses);
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
        }
    }

    /**
     * Row adapter that reaches into the enclosing activity for readDao, selectedVerses,
     * convertVerseText and the panel methods; each VersesDto becomes one row.
     */
    public class NoteChoiceAdapter extends BaseListAdapter<VersesDto> {
        public LayoutInflater inflater = LayoutInflater.from(IdeaChoiceActivity.this);
        /**
         * Built once with the reading translation id that is set when the adapter is created.
         */
        public BibleUiTools bibleUiTools = new BibleUiTools(IdeaChoiceActivity.this, PersonPre.getReadingBibleId());

        /**
         * Reads the dark-mode preference on every call, so rows pick up the current theme each
         * time they are rebound.
         */
        public final int getThemeTextColor() {
            return PersonPre.getDark() ? IdeaChoiceActivity.this.getResources().getColor(R.color.low_white) : IdeaChoiceActivity.this.getResources().getColor(R.color.main_text_light);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Standard holder recycling: inflate and tag only when no view is recycled, otherwise
            // reuse the tagged holder.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_simple_text, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.textId.setText(String.valueOf(mDataList.get(position).getId()));

            // Queries the stored verse by translation, book, chapter and verse id; the code
            // expects at least one match, because an empty result would throw at get(0).
            List<BibleReadEntity> orgList = readDao.getBibleReadChatEntity(PersonPre.getReadingBibleId(),
                    mDataList.get(position).getBid(), mDataList.get(position).getCid(), mDataList.get(position).getId());
            // Raw content is decrypted if needed and normalised by convertVerseText, then parsed
            // as a JSON list of text pieces.
            List<NewBibleTextEntity> newList = Tools.getJson2ArrayList(convertVerseText(orgList.get(0).getContent()), new TypeToken<List<NewBibleTextEntity>>() {
            }.getType());
            // The selected flag is passed into span building, so the highlight is rebuilt on every
            // getView; that is why toggleVerseOf only needs notifyDataSetChanged.
            boolean selected = selectedVerses.contains(mDataList.get(position).getId());
            SpannableStringBuilder strb = bibleUiTools.buildSpansWithListener(orgList.get(0), newList, false,
                    selected, new BibleUiTools.BibleClickListener() {
                        @Override
                        public void onVerseClick(BibleReadEntity entity, String verseNoBookName) {//点击经文
                            // The verse id arrives as a string; a non-numeric value would throw
                            // NumberFormatException here.
                            int verseId = Integer.parseInt(entity.getVid());
                            toggleVerseOf(verseId);
                        }

                        @Override
                        public void onLinkClick(BibleLinkEntity entity) {
                            showBibleLinks(entity);
                        }

                        @Override
                        public void onUnderlineClick(UnderlineEntity entity) {
                            showDictionary(entity);
                        }

                        @Override
                        public void onVerseLongClick(BibleReadEntity entity, String verseNoBookName) {

                        }
                    });
            holder.text.setText(strb);
            // LinkMovementMethod is required for the clickable spans to receive taps at all.
            holder.text.setMovementMethod(LinkMovementMethod.getInstance());
            holder.text.setTextColor(getThemeTextColor());
            holder.textId.setTextColor(getThemeTextColor());
            return convertView;
        }

        public class ViewHolder {
            @ViewInject(R.id.text_id)
            public TextView textId;
            @ViewInject(R.id.simple_item_text)
            public TextView text;

            public ViewHolder(View view) {
                // Fills the two annotated TextViews from the inflated row view.
                x.view().inject(this, view);
            }
        }
    }

    /**
     * Linear scan over the installed translations; if several entries share the reading id, the
     * last one wins. Any exception is printed and leaves bible null.
     */
    public final void loadReadingBible() {//获取阅读圣经实体
        bible = null;
        try {
            List<BibleV2ItemDto> bibles = new BibleTranslateDataTools().getTranslationBibles();
            for (BibleV2ItemDto item : bibles) {
                if (item.getId().equals(PersonPre.getReadingBibleId())) {
                    bible = item;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final String convertVerseText(String content) {
        // Only a translation flagged getNcrypted() == 1 is AES-decoded before the text change;
        // with bible null or any other flag value, content goes straight to changeGodText.
        if (bible != null && bible.getNcrypted() == 1) {
            return TextChangeUtils.changeGodText(AESCBC128Util.decode(content));
        } else {
            return TextChangeUtils.changeGodText(content);
        }
    }

    public final void toggleVerseOf(int verseId) {
        if (selectedVerses.contains(verseId)) {
            // The Integer cast selects remove(Object) rather than remove(int index); with the list
            // [5, 3] and verseId 3, this removes the value 3 instead of trying index 3.
            selectedVerses.remove((Integer) verseId);
        } else {
            selectedVerses.add(verseId);
        }
        // Redraws every row, so the tapped verse shows its new selected state.
        noteAdapter.notifyDataSetChanged();
    }

    /**
     * Created in initWidget; toggleVerseOf depends on it being set.
     */
    public NoteChoiceAdapter noteAdapter;
    /**
     * Last orientation reported by onConfigurationChanged.
     */
    public int orientation;

    /**
     * Created and attached in setupDictionaryPanel; showDictionary and the panel listeners call
     * into it, so they need that setup to have run.
     */
    public DictionaryFragment dictionaryFragment;//词典
    /**
     * Replaced on every showBibleLinks call; the show-all button reads it while the link list is
     * visible.
     */
    public BibleLinkAdapter linkAdapter;
    /**
     * Set when the title is tapped in link mode; onActivityResult handles request 1034 only while
     * this is true, then clears it.
     */
    public boolean awaitingResult;


    //设置词典布局
    public final void setupDictionaryPanel() {
        // The panel body takes the reader's background colour preference.
        Drawable drawable = new ColorDrawable(PersonPre.getBibleBackColor());
        drawable.setBounds(new Rect(20, 20, 20, 20));
        bodyBg.setBackground(drawable);
        // Hides the drag panel 200 ms after setup, so it starts out closed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dragLayout.setVisibility(View.GONE);
            }
        }, 200);
        // Close hides the back arrow, animates the panel shut, hides it, and clears the dictionary
        // state for the next lookup.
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

            @Override
            public void onDrag(int top) {
                // The body height follows the drag: parent height minus a 30 dp margin minus the
                // current top. For example, with a 1000 px parent, a 90 px margin (30 dp at 3x
                // density) and top 300, h is 910 - 300 = 610 px.
                int min = DensityUtil.dip2px(30);
                int windowHeight = dragLayout.getParentHeight() - min;
                int h = windowHeight - top;
                Logger.d("test", "h:" + h + ",windonHeight:" + windowHeight + ",top:" + top);
                dragBody.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
            }

            @Override
            public void initLayout(int finalHeight) {
                // The initial body height is the final height less the same 30 dp margin; then the
                // panel animates open.
                int min = DensityUtil.dip2px(30);
                int h = finalHeight - min;
                dragBody.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
                dragLayout.animateOpen();
                Logger.d("test", "initLayout");
            }
        });
        // Empty click listeners make the handle and body consume taps instead of letting them pass
        // to views underneath.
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
        // In link mode (list visible), this expands all links and hides itself. In dictionary mode
        // it swaps its text with the title: with title "Dict" and button "Engine", a tap while
        // home is not shown gives title "Engine", button "Dict" and showHome; the next tap
        // restores "Dict" and calls popView.
        dragShowAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contentList.getVisibility() == View.VISIBLE) {
                    linkAdapter.showAll();
                    dragShowAll.setVisibility(View.GONE);
                    dragTitle.setText(linkAdapter.getChapterNames());
                } else {
                    if (dictionaryFragment.isHomeShown()) {
                        String s = dragShowAll.getText().toString();
                        dragTitle.setText(s);
                        dragShowAll.setText(PersonPre.getSearchEngine());
                        dictionaryFragment.popView();

                    } else {
                        String s = dragTitle.getText().toString();
                        dragShowAll.setText(s);
                        dragTitle.setText(PersonPre.getSearchEngine());
                        dragBack.setVisibility(View.GONE);
                        dictionaryFragment.showHome();
                    }
                }
            }
        });
        // A new fragment is created and attached on each call; its listener keeps the back arrow
        // and panel visibility in step with the fragment.
        dictionaryFragment = new DictionaryFragment();
        dictionaryFragment.setOnShowBackListener(new DictionaryFragment.OnShowBackListener() {
            @Override
            public void onCanGoBackChanged(boolean show) {
                if (show) {
                    dragBack.setVisibility(View.VISIBLE);
                } else {
                    dragBack.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTabChanged(int state) {
                // A state value of 2 closes and resets the panel, 1 shows the back arrow, and any
                // other value hides it.
                if (state == 2) {
                    dragLayout.setVisibility(View.GONE);
                    dictionaryFragment.reset();
                    dragLayout.animateClose();
                } else if (state == 1) {
                    dragBack.setVisibility(View.VISIBLE);
                } else {
                    dragBack.setVisibility(View.GONE);
                }
            }
        });
        // The fragment is added to layout_fragment once here; showDictionary only toggles that
        // container's visibility.
        FragmentTransaction fragmentManager = getSupportFragmentManager().beginTransaction();
        fragmentManager.add(R.id.layout_fragment, dictionaryFragment);
        fragmentManager.commit();
        dragBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that Tools.isButtonDubleClick500 reports are dropped, so one press is not
                // handled twice.
                if (Tools.isButtonDubleClick500())
                    return;
                // On the fragment's home view, the fragment decides whether it can go back;
                // otherwise one view is popped.
                if (dictionaryFragment.isHomeShown()) {
                    dictionaryFragment.checkCanGoBack();
                } else {
                    dictionaryFragment.popView();
                }
            }
        });
    }


    //显示圣经关联
    public void showBibleLinks(BibleLinkEntity linkEntity) {
        // A title tap sets awaitingResult and opens the catalog style chosen in preferences (0, 1
        // or 2). Any other style value launches nothing and leaves awaitingResult true.
        dragTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                awaitingResult = true;
                switch (PersonPre.getHomeCatalogStyle()) {
                    case 2:
                        HomeCatalogTraditionalActivity.launchWithConfirm(mContext, PersonPre.getReadingBibleId(), true);
                        break;
                    case 0:
                        HomeCatalogClassicActivity.startCatalogWithFlag(mContext, PersonPre.getReadingBibleId(), true);
                        break;
                    case 1:
                        HomeCatalogSingleHandActivity.launchWithBibleAndConfirm(mContext, PersonPre.getReadingBibleId(), true);
                        break;
                }
            }
        });
        // Switches the panel to link mode: the recycler list is shown and the dictionary container
        // is hidden.
        dragLayout.setVisibility(View.VISIBLE);
        contentList.setVisibility(View.VISIBLE);
        fragmentLayout.setVisibility(View.GONE);
        linkAdapter = new BibleLinkAdapter(mContext, PersonPre.getReadingBibleId(), linkEntity.getDtos());
        // A link tapped inside the panel calls showBibleLinks again and replaces the panel
        // content; underline taps switch to the dictionary, and verse taps do nothing here.
        linkAdapter.setClickListener(new BibleUiTools.BibleClickListener() {
            @Override
            public void onVerseClick(BibleReadEntity entity, String verseNoBookName) {
            }

            @Override
            public void onLinkClick(BibleLinkEntity linkEntity) {
                showBibleLinks(linkEntity);
            }

            @Override
            public void onUnderlineClick(UnderlineEntity entity) {
                showDictionary(entity);
            }

            @Override
            public void onVerseLongClick(BibleReadEntity entity, String verseNoBookName) {

            }
        });
        contentList.setAdapter(linkAdapter);
        contentList.setLayoutManager(new LinearLayoutManager(mContext));
        // The "{{}}" markers are stripped, and titles longer than 19 characters are cut. A
        // 25-character message shows its first 19 characters plus "...", 22 characters in all.
        String removeTopMsg = linkEntity.getMsg().replace("{{}}", "");
        if (removeTopMsg.length() > 19) {
            dragTitle.setText(removeTopMsg.substring(0, 19) + "...");
        } else {
            dragTitle.setText(removeTopMsg);
        }
        // The button is reset to "show all" because dictionary mode reuses it for the search
        // engine name.
        dragShowAll.setText(getText(R.string.show_all));
        dragShowAll.setVisibility(View.VISIBLE);
    }

    //显示词典/查词
    public final void showDictionary(UnderlineEntity underlineEntity) {
        // Clears any previous lookup before a new one starts.
        dictionaryFragment.reset();
        // In dictionary mode, a title showing the search engine name opens the search engine
        // screen; any other title opens resource management. Either way, the panel is then hidden
        // and reset.
        dragTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //查词
                if (dragTitle.getText().equals(PersonPre.getSearchEngine())) {
                    SearchEngineActivity.launch(mContext);
                } else {
                    ResourceManageActivity.launch(mContext, false, 2);
                }
                dragLayout.setVisibility(View.GONE);
                dictionaryFragment.reset();
            }
        });
        //判断词典是否存在
        File file = new File(DownloadUtils.downDictionary + "/" + PersonPre.getDictionaryRead() + ".db");
        // An empty preference and a missing file lead to the same dialog. Confirming it clears the
        // preference and opens resource management.
        if (!TextUtils.isEmpty(PersonPre.getDictionaryRead())) {
            if (!file.exists()) {
                DialogHelper.showEasyDialog(mContext, getString(R.string.download_and_use_a_dictionary_first), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PersonPre.saveDictionaryRead("");
                        //下载资源管理
                        ResourceManageActivity.launch(mContext, false, 2);
                    }
                });
            } else {
                dragLayout.setVisibility(View.VISIBLE);
                dragShowAll.setText(PersonPre.getSearchEngine());
                // If the name lookup throws, the title stays empty, but the search still runs.
                String dictionaryName = "";
                try {
                    dictionaryName = DictionaryListDao.getInstance().findData(PersonPre.getDictionaryRead()).getNameMin();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dragTitle.setText(dictionaryName);
                contentList.setVisibility(View.GONE);
                fragmentLayout.setVisibility(View.VISIBLE);
                // Looks up the underlined text in the dictionary fragment.
                dictionaryFragment.search(underlineEntity.getBody());
            }
        } else {
            DialogHelper.showEasyDialog(mContext, getString(R.string.download_and_use_a_dictionary_first), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PersonPre.saveDictionaryRead("");
                    //下载资源管理
                    ResourceManageActivity.launch(mContext, false, 2);
                }
            });
        }
    }


    @Override
    public void initWidget(Bundle savedInstanceState) {
        // Setup order matters: the dao and adapter must exist before the title and verse queries
        // use them, and the panel is built last.
        super.initWidget(savedInstanceState);
        gson = new Gson();
        readDao = new BibleReadDao();
        noteAdapter = new NoteChoiceAdapter();

        bookId = getIntent().getIntExtra(extraBookKey, -1);
        chapterId = getIntent().getIntExtra(extraChapterKey, -1);

        // getIntegerArrayListExtra returns null when the caller passed no list, so the selection
        // then starts empty.
        if (getIntent().getIntegerArrayListExtra(extraIdsKey) != null) {
            selectedVerses.addAll(getIntent().getIntegerArrayListExtra(extraIdsKey));
        }

        topTitle.setText(String.format("%s %s",
                readDao.getBookName(PersonPre.getReadingBibleId(), String.valueOf(bookId)),
                getString(R.string.chapter_name, chapterId)));

        verseList.setAdapter(noteAdapter);

        loadReadingBible();
        // Loads every verse of the chapter for the reading translation; the adapter queries each
        // verse's full text again when its row is bound.
        List<VersesDto> verses = readDao.getVerses(PersonPre.getReadingBibleId(), bookId, chapterId);
        noteAdapter.setList(verses);
        verseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        setupDictionaryPanel();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the catalog's request code 1034 is handled, and only after a title tap. A null data
        // Intent throws inside the try block and is only printed.
        if (requestCode == 1034) {
            if (awaitingResult) {
                awaitingResult = false;
                try {
                    String bibleId = data.getStringExtra("BIBLE_VIPBIBLE_GOAL_ID");
                    // Stores the returned translation id in ZBCache, using the reading id when the
                    // two match.
                    if (!PersonPre.getReadingBibleId().equals(bibleId)) {
                        ZBCache.setGoalId(bibleId);
                    } else {
                        ZBCache.setGoalId(PersonPre.getReadingBibleId());
                    }
                    String dto = data.getStringExtra("BIBLE_VIPhome_book_result_list");
                    List<BibleGetContentDto> list = new ArrayList<>();
                    BibleLinkEntity entity = new BibleLinkEntity();
                    // Multi-selection path: each chosen entry becomes a content DTO, and its
                    // reference text is appended to the entity message through Tools.getChooseMsg.
                    if (!TextUtils.isEmpty(dto)) {
                        List<CommonChooseDto> cList = Tools.getJson2ArrayList(dto, new TypeToken<List<CommonChooseDto>>() {
                        }.getType());
                        for (CommonChooseDto commonChooseDto : cList) {
                            BibleGetContentDto dto1 = Tools.doChooseDtoToBibleDto(commonChooseDto);
                            String vStr = Tools.doChooseDtoToResult(commonChooseDto);
                            String bookName = readDao.getBookNameAdapter(PersonPre.getReadingBibleId(), commonChooseDto.getBid() + "");
                            entity.setMsg(Tools.getChooseMsg(entity.getMsg(), vStr, bookName, commonChooseDto));
                            list.add(dto1);
                        }
                    } else {
                        // Single-selection path: book, chapter and verse list come as separate
                        // extras, with -1 when the book or chapter is missing.
                        int bid = data.getIntExtra("BIBLE_VIPhome_book_result_id", -1);
                        int bidName = data.getIntExtra("BIBLE_VIPhome_chapter_result_id", -1);
                        ArrayList<Integer> selectVerses = data.getIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id");
                        BibleGetContentDto dto1 = new BibleGetContentDto();
                        dto1.setB(bid);
                        dto1.setC(bidName);
                        // Sorting is required because range detection compares each id with the
                        // next one. A missing verse list throws here and is caught below.
                        Collections.sort(selectVerses);
                        String vStr = "";
                        // Packs the verses into ranges: state 0 is outside a run, 1 is inside a
                        // run, 2 is the last element. For [1,2,3,5]: 1 starts "1-", 2 continues, 3
                        // closes as "1-3,", and 5 ends it as "1-3,5". For [4,7] the result is
                        // "4,7", and for [6] it is "6".
                        int state = 0;
                        for (int i = 0; i < selectVerses.size(); i++) {
                            if (i == selectVerses.size() - 1) {
                                state = 2;
                            }
                            if (state == 0) {
                                if (selectVerses.get(i + 1).intValue() == selectVerses.get(i).intValue() + 1) {
                                    vStr += Integer.toString(selectVerses.get(i).intValue());
                                    vStr += "-";
                                    state = 1;
                                } else {
                                    vStr += Integer.toString(selectVerses.get(i).intValue());
                                    vStr += ",";
                                }
                            } else if (state == 1) {//合并中，观察是否尾节点
                                if (selectVerses.get(i + 1).intValue() != selectVerses.get(i).intValue() + 1) {
                                    vStr += Integer.toString(selectVerses.get(i).intValue());
                                    vStr += ",";
                                    state = 0;
                                }
                            } else {//尾节点
                                vStr += Integer.toString(selectVerses.get(i).intValue());
                            }
                        }
                        // The DTO keeps the full sorted list as JSON, for example "[1,2,3,5]"; the
                        // single value [-1] is stored as "0".
                        String vsStr = gson.toJson(selectVerses);
                        if ("[-1]".equals(vsStr)) {
                            vsStr = "0";
                        }
                        dto1.setV(vsStr);
                        list.add(dto1);
                        String bookName = readDao.getBookNameAdapter(PersonPre.getReadingBibleId(), bid + "");
                        // The message is the book name followed by the chapter number, plus ":"
                        // and the ranges when any verse was chosen; vStr is empty only for an
                        // empty list.
                        if (TextUtils.isEmpty(vStr)) {
                            entity.setMsg(bookName + bidName);
                        } else {
                            entity.setMsg(bookName + bidName + ":" + vStr);
                        }
                    }
                    // Shows the chosen passage in the link panel, which also replaces linkAdapter.
                    entity.setDtos(list);
                    showBibleLinks(entity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only records the new orientation; the activity handles the change itself rather than
        // being rebuilt here.
        orientation = newConfig.orientation;
    }
}
