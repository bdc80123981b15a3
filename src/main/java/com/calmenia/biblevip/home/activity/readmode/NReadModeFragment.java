/*
 * Shows one Bible chapter as horizontal pages inside a ViewPager. It lets the reader select verses
 * to copy, highlight, bookmark, annotate, share, search, write thoughts on, or open in other
 * screens. The chapter comes from a "book&chapter" argument: loadPages parses it, reads the verses
 * through BibleReadDao and splits them into pages with PageSBTextTools, and ReadModeBibleSBAdapter
 * renders those pages. A long press adds a "bible&book&chapter&verse" key to selectedVerses and
 * opens the action bar; the bar's handlers read that list and most finish with resetSelection,
 * which clears it and repaints. Taps on either half of the screen turn pages and hand off to the
 * host NReadModeActivity at the first and last page, while a Handler polls every 500 ms to show
 * the check-in card button on the last page.
 */
package com.calmenia.biblevip.home.activity.readmode;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseDialogFragment;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.bibletools.BibleTTfTools;
import com.calmenia.biblevip.bibletools.BibleUiTools;
import com.calmenia.biblevip.data.entity.BibleLinkEntity;
import com.calmenia.biblevip.data.entity.BibleReadEntity;
import com.calmenia.biblevip.data.entity.ReadModeEntity;
import com.calmenia.biblevip.data.entity.UnderlineEntity;
import com.calmenia.biblevip.function.original.OriginalActivity;
import com.calmenia.biblevip.home.activity.AnnotationActivity;
import com.calmenia.biblevip.home.activity.BibleBeatsActivity;
import com.calmenia.biblevip.home.activity.HomeShareActivity;
import com.calmenia.biblevip.mine.note.MyBibleNoteActivity;
import com.calmenia.biblevip.mine.resource.ResourceManageActivity;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.utils.ScriptureCopyTemplate;
import com.calmenia.biblevip.utils.ScriptureCopyUtil;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.dao.BibleBeatsDao;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.utils.dao.HighLightDao;
import com.calmenia.biblevip.view.ChildViewPager;
import com.calmenia.biblevip.view.CustomDialogFragment;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.FavorDto;
import com.calmenia.httplib.dto.LabelDto;
import com.calmenia.httplib.dto.UserDto;
import com.calmenia.httplib.dto.bible.VersesDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.utils.Logger;
import com.calmenia.httplib.utils.UserHttpHelper;
import com.zhy.changeskin.SkinManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Must be hosted by an NReadModeActivity, because onCreateView casts the host to it, and its
 * arguments must carry a BID_KEY string.
 */
public class NReadModeFragment extends BaseFragment {


    /**
     * Highlight button. Its label is switched between R.string.clear and R.string.book_draw on
     * each long press, and that label alone decides whether a click adds or removes highlights.
     */
    public TextView drawView;
    /**
     * Verse action bar. Its visibility doubles as the selection-mode flag: while it is VISIBLE,
     * taps do not turn pages and further long presses keep adding verses.
     */
    public LinearLayout operateLayout;

    public NReadModeActivity activity;
    public BibleUiTools uiTools;
    public UserDto userDto;
    public Gson gson;
    public JudgeUtils judgeUtils;
    public HighLightDao highLightDao;
    /**
     * Replaced by a new instance on every loadPages call. The button handlers read it, so they
     * depend on initPager having run first.
     */
    public BibleReadDao bibleReadDao;
    public CustomDialogFragment ideaDialog;

    public ChildViewPager pager;
    public ReadModeBibleSBAdapter adapter;
    /**
     * Width in pixels, used for the left/right tap split and passed to pagination; refreshed in
     * onConfigurationChanged.
     */
    public int screenWidth;
    public Typeface typeface;
    /**
     * Chapter position in "book&chapter" form, e.g. "43&3", taken from the BID_KEY argument.
     */
    public String positionKey;
    public PageSBTextTools pageTextTools;

    /**
     * Recorded on ACTION_DOWN and compared with the ACTION_UP point to tell a tap from a swipe.
     */
    public float touchX, touchY; // 按下时的坐标
    /**
     * bookId and chapterId are assigned only in loadPages from positionKey, so they hold real
     * values once initPager has run.
     */
    public int chapterId;
    public int bookId;
    /**
     * Current ViewPager item, kept by onPageSelected and read by the refresh Handler to detect the
     * last page.
     */
    public int pageIndex;

    /**
     * Keys of the selected verses as "bibleId&bookId&chapterId&verseId", e.g. "<bibleId>&43&3&16".
     * The only add path uses this fragment's bookId and chapterId and skips duplicates, so every
     * entry shares one book and chapter and appears once.
     */
    public List<String> selectedVerses;

    /**
     * Order matters here: selectedVerses, judgeUtils, highLightDao, the thought dialog and uiTools
     * are created before initPager, because pagination needs uiTools and the long-press callback
     * uses the rest. operateLayout and pager are looked up before initPager and initOperateButtons
     * use them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        // Throws if the fragment was created without arguments. The value must be in
        // "book&chapter" form for loadPages to parse it.
        positionKey = arguments.getString("BID_KEY");
        activity = (NReadModeActivity) getHostActivity();
        selectedVerses = new ArrayList<>();
        gson = new Gson();
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        judgeUtils = new JudgeUtils(getContext());
        highLightDao = new HighLightDao();
        initIdeaDialog();
        //初始化bibleui
        uiTools = new BibleUiTools(activity,PersonPre.getReadingBibleId());
        uiTools.setClickListener(new BibleUiTools.BibleClickListener() {
            @Override
            public void onVerseLongClick(BibleReadEntity entity, String text) {
                // A verse is added only while CustomMethod reports long-press mode or the action
                // bar is already open, and only when Tools.isButtonDubleClick500() returns false.
                if ((CustomMethod.getInstance().isLongPressed() || operateLayout.getVisibility() == View.VISIBLE)&&!Tools.isButtonDubleClick500()) {
                    // Built from the current reading Bible and this fragment's chapter; e.g. book
                    // 43, chapter 3 and verse 16 give "<bibleId>&43&3&16".
                    String verseKey = PersonPre.getReadingBibleId() + "&" + bookId + "&" + chapterId + "&" + entity.getVid();
                    if (!selectedVerses.contains(verseKey)) {
                        selectedVerses.add(verseKey);
                    }
                    uiTools.setMarkedKeys(selectedVerses);
                    // If highLightDao already has data for the selection, the highlight button
                    // turns into a clear button, so its next click removes highlights instead of
                    // adding them.
                    if (highLightDao.hasData(selectedVerses)) {
                        drawView.setText(getString(R.string.clear));
                    } else {
                        drawView.setText(getString(R.string.book_draw));
                    }
                    // Pages are rebuilt from the database and handed to the adapter so that the
                    // keys just marked on uiTools are drawn.
                    List<List<ReadModeEntity>> pages = loadPages();
                    adapter.setPages(pages);
                    adapter.notifyDataSetChanged();
                    operateLayout.setVisibility(View.VISIBLE);
                    // Adapter clicks are enabled only while a selection is open; resetSelection
                    // disables them again.
                    adapter.setClickEnabled(true);

                    FirebaseUtils firebaseUtils = new FirebaseUtils(activity);
                    firebaseUtils.doLogEvent("event_home_readmode_press");
                }
            }

            // Plain taps on verses do nothing here; page turning is driven by handleTouchEvent and
            // the pager's single-touch listener.
            @Override
            public void onVerseClick(BibleReadEntity entity, String text) {
            }

            @Override
            public void onUnderlineClick(UnderlineEntity underlineEntity) {
                // Dictionary and link popups open only in long-press mode and only when
                // Tools.isButtonDubleClick500() returns false.
                if(CustomMethod.getInstance().isLongPressed()&&!Tools.isButtonDubleClick500()) {
                    activity.showDictionaryResult(underlineEntity);
                }
            }

            @Override
            public void onLinkClick(BibleLinkEntity bibleLinkEntity) {
                if(CustomMethod.getInstance().isLongPressed()&&!Tools.isButtonDubleClick500()) {
                    activity.showLinkResults(bibleLinkEntity);
                }
            }
        });
        View inflate = View.inflate(getContext(), R.layout.item_only_viewpage, null);
        // Applies the current skin to the inflated tree before its views are looked up.
        SkinManager.getInstance().injectSkin(inflate);
        operateLayout=inflate.findViewById(R.id.read_do);
        pager=(ChildViewPager)inflate.findViewById(R.id.read_pager);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // pageIndex feeds the refresh Handler's last-page check, and any page change
                // clears nextChapterPending.
                pageIndex=position;
                nextChapterPending=false;
                Logger.d("test","onPageSelected:"+position);
                // Tells ChildViewPager whether it sits at the chapter's first or last page. For a
                // 3-page chapter, item 0 sets start and item 2 sets end. A one-page chapter gets
                // start false and end true, because the start flag also needs more than one page.
                if (position == 0 && adapter.getCount() > 1) {
                    pager.setPagePosiStart(true);
                    Logger.d("test","PagePosiStart");
                } else {
                    pager.setPagePosiStart(false);
                }
                if (position == adapter.getCount() - 1) {
                    pager.setPagePosiEnd(true);
                } else {
                    pager.setPagePosiEnd(false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Key codes from the pager follow the same convention as handleTouchEvent: 1 means
        // previous, 2 means next.
        pager.setOnSingleTouchListener(new ChildViewPager.OnSingleTouchListener() {
            @Override
            public void onSingleTouch(View v,int keyCode) {
              turnPage(keyCode);
            }
        });
        // Creates adapter and bibleReadDao, which the handlers wired next rely on when clicked.
        initPager();
        initOperateButtons(inflate);
        return inflate;
    }

    /**
     * Polling loop for the check-in card button. Each message re-checks the state and schedules
     * the next one 500 ms later while refreshing stays true, so setting refreshing to false ends
     * the loop at the next tick. The no-argument Handler binds to the Looper of the thread that
     * creates the fragment.
     */
    @SuppressLint("HandlerLeak")
    public Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                Logger.d("test", "Handler:" + refreshing);
                if (refreshing&&adapter!=null) {
                    // The button can show only on the chapter's last page; on any other page it is
                    // hidden.
                    if(pageIndex==adapter.getCount()-1){
                        // A check-in for this chapter today is stored in the card list as
                        // "book%chapter%day", e.g. "43%3%" followed by DateStampUtils.dayTime().
                        // If that entry is present the button stays hidden; otherwise it shows
                        // only for a logged-in user.
                        if(PersonalPre.getBibleCardList().contains(bookId+"%"+chapterId+"%"+ DateStampUtils.dayTime())){
                            activity.cardFloatButton.setVisibility(View.GONE);
                            Logger.d("test", "Handler:GONE1");
                        }else {
                            if(!TextUtils.isEmpty(PersonPre.getUserID())) {
                                activity.cardFloatButton.setVisibility(View.VISIBLE);
                            }else{
                                activity.cardFloatButton.setVisibility(View.GONE);
                                Logger.d("test", "Handler:GONE2");
                            }
                        }
                    }else{
                        activity.cardFloatButton.setVisibility(View.GONE);
                        Logger.d("test", "Handler:GONE3");
                    }
                    // The next tick is scheduled only inside the refreshing branch, so one false
                    // read stops the loop until resetSelection starts it again.
                    refreshHandler.sendEmptyMessageDelayed(0, 500);
                }
            }
        }
    };

    /**
     * Read by the Handler on each tick. resetSelection sets it true; scrollToLastPage, stopRefresh
     * and onDestroy set it false.
     */
    public boolean refreshing = false;
    /**
     * Set by scrollToLastPage and cleared by resetSelection and onPageSelected.
     */
    public boolean nextChapterPending = false;

    /**
     * Called after each action and when the selection is closed. It restarts the card-button
     * polling. Only if the action bar is open does it also clear selectedVerses, repaint the pages
     * without marks, disable adapter clicks and hide the bar; with the bar already hidden it only
     * restarts polling.
     */
    public void resetSelection() {
        nextChapterPending=false;
        refreshing = true;
        // Starts the polling loop at once; the Handler then reschedules itself.
        refreshHandler.sendEmptyMessage(0);
        if (operateLayout.getVisibility() == View.VISIBLE) {
            selectedVerses.clear();
            // The emptied list goes to uiTools before repagination so the redrawn pages carry no
            // marks.
            uiTools.setMarkedKeys(selectedVerses);
            List<List<ReadModeEntity>> pages = loadPages();
            adapter.setPages(pages);
            adapter.notifyDataSetChanged();
            adapter.setClickEnabled(false);
            operateLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Delegates the check-in for this fragment's chapter to the host activity.
     */
    public void checkInCard(){
        activity.checkInCard(bookId,chapterId);
    }

    /**
     * Builds the pager for this chapter. The typeface is loaded and set on PageSBTextTools before
     * loadPages paginates. loadPages must run before the adapter is created, because it is what
     * sets chapterId, which the adapter receives.
     */
    public final void initPager() {
        // 1. 加载 Typeface
        typeface = BibleTTfTools.loadTypeface(PersonPre.getReadingBibleId());

        // 2. 获取屏幕信息
        int screenHeight = getResources().getDisplayMetrics().heightPixels;

        // 3. 初始化 PageTextTools
        pageTextTools = new PageSBTextTools(uiTools, screenWidth, screenHeight);
        pageTextTools.setTypeface(typeface);

        // 4. 拆分分页
        List<List<ReadModeEntity>> pages = loadPages();

        // 5. 创建 Adapter
        adapter = new ReadModeBibleSBAdapter(this,typeface, pages, uiTools, chapterId);

        // 6. 设置给 ViewPager
        pager.setAdapter(adapter);
    }

    /**
     * Re-reads the chapter on each call: it parses positionKey (e.g. "43&3" gives bookId 43 and
     * chapterId 3), loads the verses for the current reading Bible and paginates them. A key
     * without '&' or with non-numeric parts throws here.
     */
    public final List<List<ReadModeEntity>> loadPages() {
         bibleReadDao = new BibleReadDao();
        String[] parts=positionKey.split("&");
        bookId=Integer.parseInt(parts[0]);
        chapterId=Integer.parseInt(parts[1]);
        List<BibleReadEntity> mPageChatEntities= bibleReadDao.getBibleReadChatEntity(PersonPre.getReadingBibleId(), bookId, chapterId);
        // The host activity is asked to create its touch handler on every pagination, including
        // the repaints after selection changes.
        activity.createTouchHandler();
        // The stored read mode chooses between paginateEntities and paginate on PageSBTextTools.
        if(PersonPre.getReadMode()){
            return pageTextTools.paginateEntities(mPageChatEntities);
        }else{
            return pageTextTools.paginate(mPageChatEntities);
        }
    }


    /**
     * Chapter 0 is shown as the introduction; any other number fills the chapter_name format, e.g.
     * 3 yields that string with 3 inserted.
     */
    public final String getChapterText(int a) {
        return a == 0 ? getString(R.string.introduce) : getString(R.string.chapter_name, a);
    }

    /**
     * Dialog index 0 submits the thought; index 1 closes the dialog.
     */
    public final void initIdeaDialog() {
        ideaDialog = new CustomDialogFragment();
        ideaDialog.setOnDialogClick(new BaseDialogFragment.OnDialogClick() {
            @Override
            public void onClick(int index) {
                if (index == 0) {
                    // Submission goes ahead only if judgeUtils accepts the text and at least 30
                    // seconds (30 * 1000 ms) have passed since the last successful post, which
                    // postIdea saves. For example, a post made 20 s ago shows the wait tip
                    // instead.
                    if (judgeUtils.isIdeaWrite(ideaDialog.getIdeaText()))
                        if (System.currentTimeMillis() - PersonPre.getLastTime() < 30 * 1000) {
                            showTips(getString(R.string.submit_time_need_over_30));
                        } else {
                            postIdea();
                        }
                } else if (index == 1) {
                    // An empty editor closes at once. Otherwise the user must confirm discarding,
                    // after which the text and quoted verses are cleared before the dialog closes.
                    if (ideaDialog.isEditEmpty()) {
                        ideaDialog.dismiss();
                        resetSelection();
                    } else {
                        DialogHelper.showEasyDialog(getContext(), getString(R.string.idea_post_close_confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                ideaDialog.clearEdit();
                                ideaDialog.setBibleText("");
                                ideaDialog.dismiss();
                                resetSelection();
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Wires each action in the selection bar. Every handler works from selectedVerses, and most
     * finish with resetSelection. The handlers use bibleReadDao, so they assume initPager has
     * already run.
     */
    public final void initOperateButtons(View vie) {
        drawView = vie.findViewById(R.id.bible_draw);
        // 设置按钮点击事件
        vie.findViewById(R.id.close_choose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetSelection();
            }
        });

        vie.findViewById(R.id.bible_copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cbm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                List<String> dbKeys = new ArrayList<>();
                List<Integer> verses = new ArrayList<>();
                for (String verseKey : selectedVerses) {
                    // Each key "<bibleId>&43&3&16" becomes the lookup key 'verse_43_3_16', quotes
                    // included, plus the verse number 16 for the heading.
                    dbKeys.add("'verse_" + verseKey.split("&")[1] + "_" + verseKey.split("&")[2] + "_" + verseKey.split("&")[3] + "'");
                    verses.add(Integer.parseInt(verseKey.split("&")[3]));
                }
                List<VersesDto> data = bibleReadDao.getAllData(PersonPre.getReadingBibleId(), dbKeys);
                // Both lists are sorted so the copied text follows verse order rather than the
                // order in which verses were pressed.
                Collections.sort(data);
                Collections.sort(verses);
                ScriptureCopyTemplate temple = null;
                // If the stored copy template fails to parse, temple stays null, and null is what
                // renderByMore then receives.
                try {
                    temple = new Gson().fromJson(PersonPre.getCopySaveTemp(), ScriptureCopyTemplate.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                CharSequence spannedText = ScriptureCopyUtil.renderByMore (
                        data,
                        verses,
                        bibleReadDao.getBibleAllName(PersonPre.getReadingBibleId()),
                        bibleReadDao.getBibleName(PersonPre.getReadingBibleId()),
                        temple
                );
                // Puts the formatted text on the clipboard, then confirms and closes the
                // selection.
                cbm.setText(spannedText);
                showTips(R.string.copy_success);
                resetSelection();
            }
        });

        vie.findViewById(R.id.bible_note).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Tools.isButtonDubleClick()){
                    return;
                }
                if (selectedVerses.isEmpty()) return;

                // 获取当前章节信息
                int bookId = -1, chapterId = -1;
                ArrayList<Integer> verseIds = new ArrayList<>();

                // 从选中的经文获取书籍和章节ID
                for (String verseKey : selectedVerses) {
                    String[] parts = verseKey.split("&");
                    bookId = Integer.parseInt(parts[1]);
                    chapterId = Integer.parseInt(parts[2]);
                    verseIds.add(Integer.parseInt(parts[3]));
                }

                // 获取书籍名称
                String bookName = bibleReadDao.getBookName(
                        PersonPre.getReadingBibleId(),
                        String.valueOf(bookId));

                // 跳转到随记页面，并指定经文
                MyBibleNoteActivity.startForVerses(
                        getHostActivity(),
                        bookId,
                        chapterId,
                        bookName,
                        verseIds
                );
                // Selection is cleared once the note screen has been started with its own list of
                // verse ids.
                resetSelection();
            }
        });

        vie.findViewById(R.id.bible_text_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedVerses.isEmpty()) return;
                // id and jie hold the book and chapter from the first key; chapter 0 is labelled
                // as the introduction.
                int id = Integer.parseInt(selectedVerses.get(0).split("&")[1]);
                int jie = Integer.parseInt(selectedVerses.get(0).split("&")[2]);
                String chapterName = bibleReadDao.getBookName(PersonPre.getReadingBibleId(), selectedVerses.get(0).split("&")[1]) + " " + (jie == 0 ? getString(R.string.introduce) : String.valueOf(jie)) + ":";
                List<Integer> verses = new ArrayList<>();
                for (int x = 0; x < selectedVerses.size(); x++) {
                    verses.add(Integer.parseInt(selectedVerses.get(x).split("&")[3]));
                }
                Collections.sort(verses);
                String string = chapterName;
                String check = "";
                // Builds a reference line followed by the verse texts. For example, verses pressed
                // as 16, 1, 17 give "Book 3:1,16,17", then each verse's text on its own line.
                for (int x = 0; x < verses.size(); x++) {
                    if (x > 0) {
                        string += ",";
                        check += "\n";
                    }
                    string += verses.get(x);
                    check += bibleReadDao.getVerseContent(PersonPre.getReadingBibleId(), "verse_" + id + "_" + jie + "_" + verses.get(x));
                }
                String text = string + "\n" + check;
                activity.showSearchView(text);
                resetSelection();

                FirebaseUtils firebaseUtils = new FirebaseUtils(activity);
                firebaseUtils.doLogEvent("event_verse_query");
            }
        });

        vie.findViewById(R.id.bible_idea).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 检查用户是否登录
                if (TextUtils.isEmpty(PersonPre.getUserID())) {
                    // 显示提示并引导登录
                    DialogHelper.showEasyDialog(getContext(),
                            getString(R.string.no_login_write_idea_notice),
                            getString(R.string.go_to_login),
                            getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // 跳转到登录
                                    activity.setResult(2022);  // 返回登录码
                                    activity.finish();  // 关闭当前页面
                                }
                            });
                    return;  // 提前返回，不继续执行
                }
                // Checked only after the login check, so a guest sees the login prompt even with
                // nothing selected.
                if (selectedVerses.isEmpty()) return;
                // The dialog text starts with a book-and-chapter header, coloured for the dark or
                // light theme, then a newline.
                SpannableStringBuilder text = new SpannableStringBuilder();
                SpannableString first = new SpannableString(bibleReadDao.getBookName(PersonPre.getReadingBibleId(),
                        selectedVerses.get(0).split("&")[1]) + " " + getChapterText(Integer.parseInt(selectedVerses.get(0).split("&")[2])));
                first.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(),
                                PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light)),
                        0, first.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                text.append(first);
                text.append("\n");
                List<Integer> verses = new ArrayList<>();
                for (int x = 0; x < selectedVerses.size(); x++) {
                    verses.add(Integer.parseInt(selectedVerses.get(x).split("&")[3]));
                }
                Collections.sort(verses);
                // Each verse follows in sorted order as its number, a dot and its text, read from
                // the book and chapter of the first key.
                for (Integer verse : verses) {
                    text.append(verse + "." + bibleReadDao.getVerseContent(PersonPre.getReadingBibleId(), "verse_" +
                            selectedVerses.get(0).split("&")[1] + "_" + selectedVerses.get(0).split("&")[2] + "_" + verse));
                }
                ideaDialog.show(getChildFragmentManager(), "dialog");
                ideaDialog.setBibleText(text);
            }
        });

        vie.findViewById(R.id.bible_label).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedVerses.isEmpty()) return;
                String bibleName = bibleReadDao.getBibleName(PersonPre.getReadingBibleId());
                List<LabelDto> labels = new ArrayList<>();
                // Each selected verse becomes one LabelDto saved locally through
                // highLightDao.addLabel. Its id comes from NumSetUtils.id, given the user id, or
                // an empty string for guests.
                int bookId = Integer.parseInt(selectedVerses.get(0).split("&")[1]);
                int chapterId = Integer.parseInt(selectedVerses.get(0).split("&")[2]);
                String bookName = bibleReadDao.getBookName(PersonPre.getReadingBibleId(), String.valueOf(bookId));
                List<Integer> verseIds = new ArrayList<>();
                for (String verseKey : selectedVerses) {
                    LabelDto labelDto = new LabelDto();
                    if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                        labelDto.setId(NumSetUtils.id(PersonPre.getUserID()));
                    } else {
                        labelDto.setId(NumSetUtils.id(""));
                    }
                    labelDto.setBibleId(PersonPre.getReadingBibleId());
                    labelDto.setBibleName(bibleName);
                    labelDto.setBookId(bookId);
                    labelDto.setBookName(bookName);
                    labelDto.setChapterId(chapterId);
                    labelDto.setVerseId(Integer.parseInt(verseKey.split("&")[3]));
                    labelDto.setCreateTime(System.currentTimeMillis());
                    labels.add(labelDto);
                    verseIds.add(Integer.parseInt(verseKey.split("&")[3]));
                    highLightDao.addLabel(labelDto);
                }
                // Local labels are kept for guests too; only logged-in users also send them to the
                // server. That happens after the selection is cleared, which is fine because
                // labels holds its own objects.
                showTips(getString(R.string.label_add_success));

                FirebaseUtils firebaseUtils = new FirebaseUtils(activity);
                firebaseUtils.doLogEvent("event_verse_bookmark");
                resetSelection();
                // 调用服务器添加书签
                if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                    uploadLabels(labels);
                }
            }
        });

        vie.findViewById(R.id.bible_annotation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedVerses.isEmpty()) return;
                if (Tools.isButtonDubleClick()) {
                    return;
                }

                // 检查是否有选择的批注
                String listJson = PersonPre.getAnnotationSelectList();
                // An unset or "[]" annotation selection means no annotation resource has been
                // chosen, so the resource manager opens instead.
                if (TextUtils.isEmpty(listJson) || "[]".equals(listJson)) {
                    // 跳转到资源管理页面
                    com.calmenia.biblevip.mine.resource.ResourceManageActivity.launch(getContext(), false, 1);
                    return;
                }
                if (selectedVerses.isEmpty()) {
                    return;
                } else if (selectedVerses.size() > 1) {
                    ArrayList<Integer> verseIds = new ArrayList<>();
                    for (String verseKey : selectedVerses) {
                        verseIds.add(Integer.parseInt(verseKey.split("&")[3]));
                    }
                    AnnotationActivity.startAnnotationWithVerses(getHostActivity(),
                            Integer.parseInt(selectedVerses.get(0).split("&")[1]),
                            Integer.parseInt(selectedVerses.get(0).split("&")[2]),
                            verseIds
                    );
                } else {
                    // 启动经文批注页面
                    AnnotationActivity.startAnnotation(
                            getHostActivity(),
                            Integer.parseInt(selectedVerses.get(0).split("&")[1]),
                            Integer.parseInt(selectedVerses.get(0).split("&")[2]),
                            Integer.parseInt(selectedVerses.get(0).split("&")[3])
                    );
                }
            }
        });

        drawView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String bibleName = bibleReadDao.getBibleName(PersonPre.getReadingBibleId());
                if (selectedVerses.isEmpty()) return;
                // Logged-in users go through syncHighlight, which also updates the server; guests
                // only change local rows.
                if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                    syncHighlight();
                } else {
                    // The label set at long press picks the branch: "clear" deletes the selected
                    // verses' highlights by their plain keys, and any other label adds them.
                    if (drawView.getText().toString().equals(getString(R.string.clear))) {
                        for (String verseKey : selectedVerses) {
                            highLightDao.deleteHigh(verseKey);
                        }
                    } else {
                        for (String verseKey : selectedVerses) {
                            // Guest highlights use the plain verse key as id and its first part as
                            // the Bible id. The last field is left empty, where syncHighlight puts
                            // the user id.
                            LabelDto labelDto = new LabelDto(
                                    verseKey,
                                    verseKey.split("&")[0],
                                    bibleName,
                                    Integer.parseInt(verseKey.split("&")[1]),
                                    bibleReadDao.getBookName(PersonPre.getReadingBibleId(), verseKey.split("&")[1]),
                                    Integer.parseInt(verseKey.split("&")[2]),
                                    Integer.parseInt(verseKey.split("&")[3]),
                                    System.currentTimeMillis(), ""
                            );
                            highLightDao.addHigh(labelDto);

                            // One event is logged for each highlighted verse, not one per click.
                            FirebaseUtils firebaseUtils = new FirebaseUtils(activity);
                            firebaseUtils.doLogEvent("event_verse_highlight");
                        }
                    }
                    // Only the guest path resets here; syncHighlight resets on its own.
                    resetSelection();
                }
            }
        });

        vie.findViewById(R.id.bible_beats).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Tools.isButtonDubleClick()){
                    return;
                }
                if (selectedVerses.isEmpty()) return;
                int selectedBookId = Integer.parseInt(selectedVerses.get(0).split("&")[1]);
                int selectedChapterId = Integer.parseInt(selectedVerses.get(0).split("&")[2]);
                List<Integer> verseIds = new ArrayList<>();
                for (String verseKey : selectedVerses) {
                    verseIds.add(Integer.parseInt(verseKey.split("&")[3]));
                }

                BibleBeatsDao dao = new BibleBeatsDao();
                // Only the verse ids returned by hasTheseBeats are passed to the beats screen; an
                // empty result shows a tip instead.
                ArrayList<Integer> hasBeats = dao.hasTheseBeats(
                    selectedBookId,
                    selectedChapterId,
                    verseIds
                );

                if (!hasBeats.isEmpty()) {
                    // 直接传递包含有节拍数据的节号列表
                    BibleBeatsActivity.launch(
                        getHostActivity(),
                        selectedBookId,
                        selectedChapterId,
                        hasBeats
                    );
                } else {
                    showTips(R.string.this_verss_no_beats);
                }
            }
        });

        // A click on the root view while a selection exists opens the share screen, the same as
        // the share button. Book and chapter come from the first key, and the selection is cleared
        // before launching.
        vie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Tools.isButtonDubleClick()){
                    return;
                }
                if (selectedVerses.isEmpty()) return;
                int selectedBookId = Integer.parseInt(selectedVerses.get(0).split("&")[1]);
                int selectedChapterId = Integer.parseInt(selectedVerses.get(0).split("&")[2]);
                ArrayList<Integer> verseIds = new ArrayList<>();
                for (String verseKey : selectedVerses) {
                    verseIds.add(Integer.parseInt(verseKey.split("&")[3]));
                }
                resetSelection();
                HomeShareActivity.startWithChapterVerses(
                    getContext(),
                    selectedBookId,
                    selectedChapterId,
                    verseIds
                );
            }
        });

        vie.findViewById(R.id.bible_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Tools.isButtonDubleClick()){
                    return;
                }
                if (selectedVerses.isEmpty()) return;
                // Same steps as the root-view click above.
                int bookId = Integer.parseInt(selectedVerses.get(0).split("&")[1]);
                int chapterId = Integer.parseInt(selectedVerses.get(0).split("&")[2]);
                ArrayList<Integer> verseIds = new ArrayList<>();
                for (String verseKey : selectedVerses) {
                    verseIds.add(Integer.parseInt(verseKey.split("&")[3]));
                }
                resetSelection();
                HomeShareActivity.startWithChapterVerses(
                    getContext(),
                    bookId,
                    chapterId,
                    verseIds
                );
            }
        });
        
        vie.findViewById(R.id.bible_original).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedVerses.isEmpty()) return;

                if(Tools.isButtonDubleClick()){
                    return;
                }
                // Original-text keys use '-' as the separator. One verse opens "43-3-16"; several
                // open "43-3" with the list of verse numbers. When the original resource is
                // absent, the resource manager opens with the first key's "book-chapter-verse".
                if (!TextUtils.isEmpty(PersonPre.getReadingOriginal()))//判断原文资源是否已下载 , 已下载 -> 跳转原文页
                {
                    if (selectedVerses.size()>1){
                        //多节
                        ArrayList<Integer> numbers = new ArrayList<>();
                        for (String verseKey : selectedVerses) {
                            numbers.add(Integer.parseInt(verseKey.split("&")[3]));
                        }
                        OriginalActivity.startWithVerseIds(getContext(),selectedVerses.get(0).split("&")[1]+"-"+selectedVerses.get(0).split("&")[2],numbers);

                    }else {
                        //单节
                        OriginalActivity.start(getContext(),selectedVerses.get(0).split("&")[1]+"-"+selectedVerses.get(0).split("&")[2]+"-"+selectedVerses.get(0).split("&")[3]);

                    }

                } else {
                    //未下载 -> 跳转资源管理页
                    ResourceManageActivity.launchJumpToBook(getContext(),true,selectedVerses.get(0).split("&")[1]+"-"+selectedVerses.get(0).split("&")[2]+"-"+selectedVerses.get(0).split("&")[3]);
                }
            }
        });
    }

    /**
     * Sends the labels to the server as one JSON array. The progress indicator is turned off, and
     * the error, success and failure callbacks are all empty, so the outcome does not touch local
     * data.
     */
    public final void uploadLabels(List<LabelDto> labelDtos) {
        UserHttpHelper.getInstace(getContext()).addLabelList(PersonPre.getUserID(), PersonPre.getUserToken(), gson.toJson(labelDtos), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, getContext()) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onResultSuccess(Object data, CommonResponse commonResponse) {
            }

            @Override
            public void onResultFail(Object data, CommonResponse commonResponse) {
            }
        });
    }

    /**
     * A logged-in user's highlights are stored under "userId&bibleId&book&chapter&verse". The
     * button label picks the branch. Clearing deletes those local rows and asks the server to
     * delete the same keys. Adding stores a LabelDto locally and sends FavorDto records in one
     * batch. The request lists are built before resetSelection, so clearing selectedVerses does
     * not empty them.
     */
    public final void syncHighlight() {
        if (drawView.getText().toString().equals(getString(R.string.clear))) {
            List<String> list = new ArrayList<>();
            for (String verseKey : selectedVerses) {
                list.add(PersonPre.getUserID() + "&" + verseKey);
                highLightDao.deleteHigh(PersonPre.getUserID() + "&" + verseKey);
            }
            resetSelection();
            UserHttpHelper.getInstace(getContext()).deleteFavor(PersonPre.getUserID(), PersonPre.getUserToken(), gson.toJson(list), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, getContext()) {
                @Override
                public void onStarted() {
                    setShowProgress(false);
                    super.onStarted();
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                }


                @Override
                public void onResultSuccess(Object data, CommonResponse commonResponse) {
                }

                @Override
                public void onResultFail(Object data, CommonResponse commonResponse) {
                }
            });
        } else {
            //添加喜谊
            String bibleName = bibleReadDao.getBibleName(PersonPre.getReadingBibleId());
            List<FavorDto> favorDtos = new ArrayList<>();
            // One Unix time from DateStampUtils is shared by the whole FavorDto batch, while each
            // local LabelDto gets its own System.currentTimeMillis value.
            long createTime = DateStampUtils.getUnixTimeByCalendar();
            for (String verseKey : selectedVerses) {
                favorDtos.add(new FavorDto(PersonPre.getUserID() + "&" + verseKey,
                        verseKey.split("&")[0],
                        bibleName,
                        bibleReadDao.getBookName(PersonPre.getReadingBibleId(), verseKey.split("&")[1]),
                        createTime));
                LabelDto labelDto = new LabelDto(
                        PersonPre.getUserID() + "&" + verseKey,
                        verseKey.split("&")[0],
                        bibleName,
                        Integer.parseInt(verseKey.split("&")[1]),
                        bibleReadDao.getBookName(PersonPre.getReadingBibleId(), verseKey.split("&")[1]),
                        Integer.parseInt(verseKey.split("&")[2]),
                        Integer.parseInt(verseKey.split("&")[3]), System.currentTimeMillis(), PersonPre.getUserID()
                );
                highLightDao.addHigh(labelDto);
            }
            resetSelection();
            UserHttpHelper.getInstace(getContext()).addFavorMore(PersonPre.getUserID(), PersonPre.getUserToken(), gson.toJson(favorDtos), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, getContext()) {
                @Override
                public void onStarted() {
                    setShowProgress(false);
                    super.onStarted();
                }

                @Override
                public void onResultSuccess(Object data, CommonResponse commonResponse) {
                }
            });
        }
    }

    /**
     * Posts the thought for the selected verses. Book and chapter come from the first key, and
     * every verse id is sent as a JSON array, e.g. "[16,17]".
     */
    public final void postIdea() {
        if (selectedVerses.isEmpty()) return;
        int id = Integer.parseInt(selectedVerses.get(0).split("&")[1]);
        int jie = Integer.parseInt(selectedVerses.get(0).split("&")[2]);
        List<Integer> pingLu = new ArrayList<>();
        for (String verseKey : selectedVerses) {
            pingLu.add(Integer.parseInt(verseKey.split("&")[3]));
        }
        try {
            // User info is parsed from stored JSON on each post; a parse error is only printed.
            userDto = new Gson().fromJson(PersonPre.getUserInfo(), UserDto.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A gag value of 1 blocks posting: a tip is shown and the selection is closed without
        // sending a request.
        if(userDto.getGag()==1){
            showTips(R.string.sorry_you_gag);
            resetSelection();
            return;
        }
        FirebaseUtils firebaseUtils = new FirebaseUtils(activity);
        firebaseUtils.getBundle().putString("from", "1");
        firebaseUtils.doLogEvent("event_verse_thought_create");

        // The audit value from NumSetUtils is sent with the post and also picks the success
        // message: 1 shows idea_post_success, any other value shows idea_post_success_no_audit.
        int a = NumSetUtils.getAudit(ideaDialog.getIdeaText());
        // The identity argument is 1 when PersonalPre.getIdentifyStatus() is above 2, otherwise 0.
        UserHttpHelper.getInstace(getContext()).postIdea(
                PersonPre.getReadingBibleId(),
                id,
                jie,
                gson.toJson(pingLu),
                PersonPre.getUserID(),
                PersonPre.getUserToken(),
                bibleReadDao.getBibleName(PersonPre.getReadingBibleId()),
                bibleReadDao.getBookName(PersonPre.getReadingBibleId(), String.valueOf(id)),
                ideaDialog.getIdeaText(),
                userDto.getNickName(),
                userDto.getIcon(),
                a,
                PersonalPre.getIdentifyStatus()>2?1:0,
                new BaseHttpCallBack<CommonResponse>(CommonResponse.class, getContext()) {
                    @Override
                    public void onResultSuccess(Object data, CommonResponse commonResponse) {
                        // Saving this time starts the 30-second wait checked in initIdeaDialog. It
                        // is saved only on success.
                        PersonPre.saveLastTime(System.currentTimeMillis());
                        ideaDialog.clearEdit();
                        ideaDialog.dismiss();
                        if (a == 1)
                            showTips(getString(R.string.idea_post_success));
                        else
                            showTips(getString(R.string.idea_post_success_no_audit));
                        resetSelection();
                    }
                }
        );
    }

    /**
     * Pagination sizes follow the screen, so after a configuration change the new width and height
     * go to pageTextTools.resize. screenWidth is refreshed too, for the tap split in
     * handleTouchEvent.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // 读取屏幕方向
        int orientation = newConfig.orientation;

        // 重新获取屏幕宽高
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;

        // 重新调用 resize
        pageTextTools.resize(screenWidth, screenHeight);
    }
    /**
     * Turns a short tap into a page turn: the ACTION_DOWN point is saved and, on ACTION_UP, a move
     * of under 5 px counts as a tap. It always returns false, so the event is not consumed. It
     * does nothing while the action bar is open.
     */
    public boolean handleTouchEvent(MotionEvent event) {
        if (operateLayout.getVisibility() == View.VISIBLE) {
            Logger.d("test", "点击");
            return false;
        }
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchX = event.getX();
                touchY = event.getY();
                Logger.d("test", "按下");
                break;
            case MotionEvent.ACTION_UP:
                Logger.d("test", "抬起");
                float upX = event.getX();
                float upY = event.getY();
                float distance = PointF.length(upX - touchX, upY - touchY);
                if (distance < 5) {
                    int which = 1;
                    // The left half maps to 1 (previous) and the right half to 2 (next). With
                    // screenWidth 1080 the integer split is at 540, so a tap at x = 400 goes back
                    // and one at x = 700 goes forward.
                    if (touchX < screenWidth / 2) {// 点击在左边
                        which = 1;
                    } else {// 点击在右边
                        which = 2;
                    }
                    // In long-press mode, taps do not turn pages.
                    if (!CustomMethod.getInstance().isLongPressed()) {
                        turnPage(which);
                        Logger.d("test", "不能长按");
                    } else {
                        Logger.d("test", "长按");
                    }
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Code 1 moves back a page and code 2 forward. At item 0 going back calls the host's
     * showPreviousPage, and at the last item going forward calls showNextPage. Any other code does
     * nothing, and nothing happens while the action bar is open.
     */
    public void turnPage(int keyCode) {
        if (operateLayout.getVisibility() == View.VISIBLE) {
            Logger.d("test", "点击");
            return;
        }
        if (keyCode == 1) {
            int item = pager.getCurrentItem();
            if (item == 0) {
                activity.showPreviousPage();
            } else {
                pager.setCurrentItem(item - 1);
            }
        } else if (keyCode == 2) {
            int item = pager.getCurrentItem();
            if (item == adapter.getCount() - 1) {
                activity.showNextPage();
            } else {
                pager.setCurrentItem(item + 1);
            }
        }
    }

    /**
     * Stops the card-button polling, sets nextChapterPending and jumps to the end. ViewPager
     * clamps an item equal to the count down to the last index, e.g. a count of 4 lands on item 3.
     */
    public void scrollToLastPage() {
        this.refreshing = false;
        this.nextChapterPending = true;
        pager.setCurrentItem(adapter.getCount());  // 跳到末页
    }

    /**
     * Ends the polling loop at its next tick.
     */
    public void stopRefresh() {
        this.refreshing = false;
    }
    /**
     * Clearing refreshing here means the next queued Handler message does not reschedule itself
     * after the fragment is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        this.refreshing=false;
    }

}
