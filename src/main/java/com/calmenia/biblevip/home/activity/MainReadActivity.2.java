package com.calmenia.biblevip.home.activity;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.Gson;
import com.tencent.liteav.demo.superplayer.SuperPlayerModel;
import com.tencent.liteav.demo.superplayer.SuperPlayerView;
import com.tencent.liteav.demo.superplayer.ui.view.BatteryView;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.bible.IdeaAvatarAdapter;
import com.calmenia.biblevip.function.dictionary.DictionarySearchActivity;
import com.calmenia.biblevip.function.original.OriginalActivity;
import com.calmenia.biblevip.home.adapter.MainReadAdapter;
import com.calmenia.biblevip.home.catalog.HomeCatalogClassicActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogSingleHandActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogTraditionalActivity;
import com.calmenia.biblevip.home.contrast.ContrastActivity;
import com.calmenia.biblevip.idea.activity.IdeaListActivity;
import com.calmenia.biblevip.mine.ReadRecordLabelActivity;
import com.calmenia.biblevip.mine.note.MyBibleNoteActivity;
import com.calmenia.biblevip.mine.note.MyNoteActivity;
import com.calmenia.biblevip.mine.resource.ResourceManageActivity;
import com.calmenia.biblevip.read.adapter.VoiceSetDialogAdapter;
import com.calmenia.biblevip.test.BibleLinkAdapter;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.ScriptureCopyTemplate;
import com.calmenia.biblevip.utils.ScriptureCopyUtil;
import com.calmenia.biblevip.utils.TextChangeUtils;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.ZBCache;
import com.calmenia.biblevip.utils.dao.BibleBeatsDao;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.utils.dao.DictionaryListDao;
import com.calmenia.biblevip.utils.dao.HighLightDao;
import com.calmenia.biblevip.utils.dao.VoiceRecordDao;
import com.calmenia.biblevip.view.ChageBibleDialog;
import com.calmenia.biblevip.view.CustomDialogFragment;
import com.calmenia.httplib.dto.IdeaAllDto;
import com.calmenia.httplib.dto.LabelDto;
import com.calmenia.httplib.dto.VoiceListItemDto;
import com.calmenia.httplib.dto.bible.VersesDto;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_main_read)
@SuppressLint("NonConstantResourceId")
public class MainReadActivity extends BaseBibleActivity implements SuperPlayerView.OnSuperPlayerViewCallback {

    @ViewInject(R.id.home_catalog)
    public TextView homeCatalog;
    @ViewInject(R.id.search_view_show)
    public FrameLayout searchViewShow;
    @ViewInject(R.id.search_text)
    public TextView searchText;//经文内搜索显示内容
    @ViewInject(R.id.bible_draw)
    public TextView bibleDraw;
    @ViewInject(R.id.card_tick)
    public ImageView cardTick;
    @ViewInject(R.id.hide_left)
    public View hideLeftView;
    public BibleReadDao bibleReadDao;
    public VersesDto currentVerses = new VersesDto();//当前阅读到的经文
    public Gson gson;
    public List<IdeaAllDto> ideaList = new ArrayList<>();
    public int startPosition = 0;

    public MainReadAdapter mainReadAdapter;
    public boolean ideaListHidden = false; //右边想法内容是否隐藏

    public BibleBeatsDao bibleBeatsDao;
    public BaseBibleActivity bibleActivity;

    public ArrayList<Integer> selectedIndexes = new ArrayList<>();
    public ChageBibleDialog changeBibleDialog;

    public ScrollView scrollView;

    public long lastClickTime; //目录、对照的上次打开时间，防止1.5秒内重复打开

    public int selectedIndex = -1;

    public Map<String, VoiceListItemDto> voiceItemMap = new HashMap<>();

    public SuperPlayerModel playerModel = new SuperPlayerModel();
    public SuperPlayerView playerView;

    public BatteryView batteryView;
    public BatteryReceiver batteryReceiver = null;
    public HighLightDao highLightDao;
    public BibleLinkAdapter bibleLinkAdapter;

    public String bibleName;
    public int currentPosition;

    public CustomDialogFragment ideaDialog;

    public LinearLayoutManager layoutManager;
    public IdeaAvatarAdapter ideaAvatarAdapter;
    public VoiceSetDialogAdapter voiceSetAdapter;

    public ImageView contentImage;

    // 选中经文的键格式：bibleId&bookId&chapterId&verseId
    @Event({2131361899, 2131362905, 2131362907, 2131362918, 2131362915, 2131362904, 2131362913, 2131362056, 2131362067,
            2131362077, 2131362061, 2131362050, 2131362041, 2131362069, 2131362086, 2131362058, 2131362974, 2131362980,
            2131362320, 2131364867, 2131362904, 2131362913, 2131361915, 2131362877, 2131362089, 2131362326, 2131364270,
            2131364280, 2131364303, 2131362043, 2131362956, 2131362962, 2131362183, 2131362876, 2131364299, 2131363727,
            2131363245, 2131364868})
    private void onClick(View view) {
        // Entry point for every view listed in the @Event annotation; a view whose id is not in
        // that list never reaches this method. Taps within 500 ms of the previous one are dropped
        // before any branch runs. Most verse actions split selection keys on "&" and read index 1
        // as book, 2 as chapter and 3 as verse.
        if (Tools.isButtonDubleClick500()) {
            return;
        }
        int id = view.getId();
        String verseText = "";
        int testament = 0;
        switch (id) {
            case R.id.activity_back:
                {
                    Log.d("", "finish 123123");
                    finish();
                    break;
                }
            case R.id.add_new_book:
                {
                    ReadRecordLabelActivity.start(this, false);
                    FirebaseUtils utils = new FirebaseUtils(bibleActivity);
                    utils.getBundle().putString("from", "1");
                    utils.getBundle().putString("target", "2");
                    utils.doLogEvent("page_me_bookmark");
                    break;
                }
            case R.id.bible_annotation:
                {
                    // Every selection-based action returns here when nothing is selected, so the
                    // panel is not cleared.
                    if (mainReadAdapter.getSelectedVerses().isEmpty()) {
                        return;
                    }
                    String annotationSelectList = PersonPre.getAnnotationSelectList();
                    // An empty preference or the literal "[]" means no annotation source is
                    // chosen, so the user is sent to the resource manager instead.
                    if (!TextUtils.isEmpty(annotationSelectList) && !"[]".equals(annotationSelectList)) {
                        // The size check already implies a non-empty selection. With several
                        // verses the whole verse-id list is passed; with one, only its first id.
                        if (!mainReadAdapter.getSelectedVerses().isEmpty() && mainReadAdapter.getSelectedVerses().size() > 1) {
                            ArrayList<Integer> list = new ArrayList<>();
                            for (String verseKey : mainReadAdapter.getSelectedVerses()) {
                                list.add(Integer.valueOf(verseKey.split("&")[3]));
                            }
                            AnnotationActivity.startWithVerses(this, mainReadAdapter.getBookId(),
                                    mainReadAdapter.getChapterId(), mainReadAdapter.getVerseIds());
                            break;
                        }
                        AnnotationActivity.startWithVerse(this, mainReadAdapter.getBookId(),
                                mainReadAdapter.getChapterId(), mainReadAdapter.getVerseIds().get(0));
                        break;
                    }
                    ResourceManageActivity.start(this, false, 1);
                    break;
                }
            case R.id.bible_beats:
                {
                    if (mainReadAdapter.getSelectedVerses().isEmpty()) {
                        return;
                    }
                    // Only verses that actually have beats are forwarded. If none do, a tip is
                    // shown and the selection panel stays open.
                    ArrayList<Integer> list = bibleBeatsDao.hasTheseBeats(mainReadAdapter.getBookId(),
                            mainReadAdapter.getChapterId(), mainReadAdapter.getVerseIds());
                    if (!list.isEmpty()) {
                        BibleBeatsActivity.start(this, mainReadAdapter.getBookId(), mainReadAdapter.getChapterId(),
                                list, true);
                        break;
                    }
                    showTipsId(R.string.this_verss_no_beats);
                    return;
                }
            case R.id.bible_copy:
                {
                    if (mainReadAdapter.getSelectedVerses().isEmpty()) {
                        return;
                    }
                    // "clipboard" is the value of Context.CLIPBOARD_SERVICE.
                    ClipboardManager systemService = (ClipboardManager) getSystemService("clipboard");
                    List<String> list = new ArrayList<>();
                    for (String verseKey : mainReadAdapter.getSelectedVerses()) {
                        // Each query id is wrapped in single quotes; book 43, chapter 3, verse 16
                        // becomes 'verse_43_3_16'.
                        list.add("'verse_" + verseKey.split("&")[1] + "_" + verseKey.split("&")[2] + "_"
                                + verseKey.split("&")[3] + "'");
                    }
                    List allData = bibleReadDao.getAllData(PersonPre.getReadingBibleId(), list);
                    // Sorting puts the copied text in reading order no matter in which order the
                    // verses were tapped.
                    Collections.sort(allData);
                    ScriptureCopyTemplate template = null;
                    try {
                        // If the saved template cannot be parsed, the template stays null and is
                        // still passed to the renderer.
                        template = gson.fromJson(PersonPre.getCopySaveTemp(), ScriptureCopyTemplate.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    systemService.setText(ScriptureCopyUtil.renderByMore(allData, mainReadAdapter.getVerseIds(),
                            bibleReadDao.getBibleAllName(PersonPre.getReadingBibleId()),
                            bibleReadDao.getBibleName(PersonPre.getReadingBibleId()), template));
                    showTipsId(R.string.copy_success);
                    new FirebaseUtils(bibleActivity).doLogEvent("event_verse_copy");
                    clearIdeaPanel();
                    break;
                }
            case R.id.bible_draw:
                if (mainReadAdapter.getSelectedVerses().isEmpty()) {
                    return;
                }
                loadBibleName();
                // Signed-in users take the updateFavorites path, and the local highlight branch
                // below is skipped.
                if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                    updateFavorites();
                    break;
                }
                // The toggle direction comes from the button's current label. When it shows the
                // localized "clear" text, the selected highlights are removed; otherwise they are
                // added.
                if (bibleDraw.getText().toString().equals(getString(R.string.clear))) {
                    for (String verseKey : mainReadAdapter.getSelectedVerses()) {
                        highLightDao.deleteHigh(verseKey);
                    }
                } else {
                    for (String verseKey : mainReadAdapter.getSelectedVerses()) {
                        LabelDto dto = new LabelDto(verseKey, verseKey.split("&")[0], bibleName,
                                Integer.parseInt(verseKey.split("&")[1]),
                                bibleReadDao.getBookName(PersonPre.getReadingBibleId(), verseKey.split("&")[1]),
                                Integer.parseInt(verseKey.split("&")[2]), Integer.parseInt(verseKey.split("&")[3]),
                                System.currentTimeMillis(), "");
                        highLightDao.addHigh(dto);
                        // The analytics event is sent once per verse, not once per action.
                        new FirebaseUtils(bibleActivity).doLogEvent("event_verse_highlight");
                    }
                }
                clearIdeaPanel();
                break;
            case R.id.bible_idea:
                {
                    // Without a login the activity finishes with a result, before the selection is
                    // even checked.
                    if (!isLoginAfter()) {
                        finishWithResult();
                        return;
                    }
                    if (mainReadAdapter.getSelectedVerses().isEmpty()) {
                        return;
                    }
                    SpannableStringBuilder builder = new SpannableStringBuilder();
                    // The header takes book and chapter from the first selected key only. The
                    // verse lookups below reuse that key too, so all selected verses are assumed
                    // to be in one chapter.
                    SpannableString string = new SpannableString(bibleReadDao.getBookName(PersonPre.getReadingBibleId(),
                            mainReadAdapter.getSelectedVerses().get(0).split("&")[1]) + " "
                            + getChapterTitle(Integer.parseInt(mainReadAdapter.getSelectedVerses().get(0).split("&")[2])));
                    string.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this,
                            PersonPre.getDark() ? R.color.main_text_dark
                            : R.color.main_text_light)), 0, string.length(), 33);
                    // An empty header is only logged; the builder still gets the newline and the
                    // verses.
                    if (TextUtils.isEmpty(string)) {
                        Log.e("MainReadActivity", "String is empty");
                    }
                    builder.append(string);
                    builder.append("\n");
                    List<Integer> list = new ArrayList<>();
                    for (int index = 0; index < mainReadAdapter.getSelectedVerses().size(); index++) {
                        list.add(Integer.valueOf(Integer.parseInt(mainReadAdapter.getSelectedVerses().get(index).split("&")[3])));
                    }
                    // Keys keep selection order, so verses are sorted numerically first; picking
                    // 5, 2, 3 gives "2.…3.…5.…". No separator is added between verses apart from
                    // the number prefix.
                    Collections.sort(list);
                    for (Integer integer : list) {
                        builder.append(integer + ".");
                        builder.append(bibleReadDao.getVerseContent(PersonPre.getReadingBibleId(),
                                "verse_" + mainReadAdapter.getSelectedVerses().get(0).split("&")[1] + "_"
                                + mainReadAdapter.getSelectedVerses().get(0).split("&")[2] + "_" + integer));
                    }
                    ideaDialog.show(getSupportFragmentManager(), "dialog");
                    ideaDialog.setBibleText(builder);
                    break;
                }
            case R.id.bible_label:
                {
                    if (mainReadAdapter.getSelectedVerses().isEmpty()) {
                        return;
                    }
                    loadBibleName();
                    ArrayList<LabelDto> list = new ArrayList<>();
                    String bookName = bibleReadDao.getBookName(PersonPre.getReadingBibleId(),
                            String.valueOf(mainReadAdapter.getBookId()));
                    for (String verseKey : mainReadAdapter.getSelectedVerses()) {
                        LabelDto dto = new LabelDto();
                        if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                            dto.setId(NumSetUtils.id(PersonPre.getUserID()));
                        } else {
                            dto.setId(NumSetUtils.id(""));
                        }
                        dto.setBibleId(PersonPre.getReadingBibleId());
                        dto.setBibleName(bibleName);
                        dto.setBookId(Integer.parseInt(verseKey.split("&")[1]));
                        dto.setBookName(bookName);
                        dto.setChapterId(Integer.parseInt(verseKey.split("&")[2]));
                        dto.setVerseId(Integer.parseInt(verseKey.split("&")[3]));
                        dto.setCreateTime(System.currentTimeMillis());
                        list.add(dto);
                        // Each label is stored locally before anything is uploaded. The upload
                        // below runs only for signed-in users and sends the same list.
                        highLightDao.addLabel(dto);
                    }
                    // Adding labels also records the current chapter and verses as read.
                    saveReadRecord(PersonPre.getReadingBibleId(), mainReadAdapter.getBookId(),
                            mainReadAdapter.getChapterId(), mainReadAdapter.getVerseIds());
                    refreshIdeaRecords();
                    showTipsText(getString(R.string.label_add_success));
                    new FirebaseUtils(bibleActivity).doLogEvent("event_verse_bookmark");
                    clearIdeaPanel();
                    if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                        uploadLabels(list);
                    }
                    break;
                }
            case R.id.bible_note:
                if (mainReadAdapter.getSelectedVerses().isEmpty()) {
                    return;
                }
                MyBibleNoteActivity.start(this, mainReadAdapter.getBookId(), mainReadAdapter.getChapterId(),
                        bibleReadDao.getBookName(PersonPre.getReadingBibleId(), String.valueOf(mainReadAdapter.getBookId())),
                        mainReadAdapter.getVerseIds());
                clearIdeaPanel();
                break;
            case R.id.bible_original:
                if (mainReadAdapter.getSelectedVerses().isEmpty()) {
                    return;
                }
                // Without a chosen original-language resource, the resource manager opens with the
                // first selected verse as "book-chapter-verse", for example "43-3-16". Extra
                // selected verses are dropped on that path.
                if (!TextUtils.isEmpty(PersonPre.getReadingOriginal())) {
                    // Several verses pass "book-chapter" plus the verse list; a single verse is
                    // encoded fully in one string.
                    if (mainReadAdapter.getSelectedVerses().size() > 1) {
                        OriginalActivity.startWithVerses(this,
                                mainReadAdapter.getBookId() + "-" + mainReadAdapter.getChapterId(),
                                mainReadAdapter.getVerseIds());
                        break;
                    }
                    OriginalActivity.start(this, mainReadAdapter.getBookId() + "-" + mainReadAdapter.getChapterId()
                            + "-" + String.valueOf(mainReadAdapter.getVerseIds().get(0)));
                    break;
                }
                ResourceManageActivity.startOriginal(this, true, mainReadAdapter.getBookId() + "-"
                        + mainReadAdapter.getChapterId() + "-" + String.valueOf(mainReadAdapter.getVerseIds().get(0)));
                break;
            case R.id.bible_share:
                if (mainReadAdapter.getSelectedVerses().isEmpty()) {
                    return;
                }
                HomeShareActivity.start(this, mainReadAdapter.getBookId(), mainReadAdapter.getChapterId(),
                        mainReadAdapter.getVerseIds());
                clearIdeaPanel();
                break;
            case R.id.bible_text_search:
                {
                    if (mainReadAdapter.getSelectedVerses().isEmpty()) {
                        return;
                    }
                    String title = new StringBuilder()
                            .append(bibleReadDao.getBookName(PersonPre.getReadingBibleId(),
                                    String.valueOf(mainReadAdapter.getBookId()))).append(" ")
                            .append(mainReadAdapter.getChapterId() == 0 ? getString(R.string.introduce)
                            : String.valueOf(mainReadAdapter.getChapterId())).append(":").toString();
                    for (int index = 0; index < mainReadAdapter.getVerseIds().size(); index++) {
                        if (index > 0) {
                            title = title + ",";
                            verseText = verseText + "\n";
                        }
                        title = title + String.valueOf(mainReadAdapter.getVerseIds().get(index));
                        verseText = verseText + bibleReadDao.getVerseContent(PersonPre.getReadingBibleId(),
                                "verse_" + mainReadAdapter.getBookId() + "_" + mainReadAdapter.getChapterId() + "_"
                                + String.valueOf(mainReadAdapter.getVerseIds().get(index)));
                    }
                    searchText.setText(String.format("%s\n%s", title, verseText));
                    searchViewShow.setVisibility(View.VISIBLE);
                    clearIdeaPanel();
                    new FirebaseUtils(bibleActivity).doLogEvent("event_verse_query");
                    break;
                }
            case R.id.bible_trans_name:
            case R.id.layout_change_bible:
                showChangeBibleDialog();
                break;
            case R.id.card_draw:
                // A visible tick blocks adding the reading card a second time.
                if (cardTick.getVisibility() == View.VISIBLE) {
                    return;
                }
                // The card uses the current chapter, not the verse selection.
                addReadingCard(currentVerses.getBid(), currentVerses.getCid());
                break;
            case R.id.close_choose:
                clearIdeaPanel();
                break;
            case R.id.close_pop:
                searchViewShow.setVisibility(View.GONE);
                break;
            case R.id.hide_book_name:
            case R.id.home_catalog:
            case R.id.translate_change:
                {
                    // lastClickTime is shared with the contrast button, so opening the catalog
                    // also blocks contrast for 1.5 seconds, and the reverse. The timestamp is only
                    // updated after the check passes.
                    if (System.currentTimeMillis() - lastClickTime < 1500L) {
                        return;
                    }
                    // Book ids above 39 open the catalog with testament 1; ids up to 39 keep 0.
                    if (currentVerses.getBid() > 39) {
                        testament = 1;
                    }
                    lastClickTime = System.currentTimeMillis();
                    // The stored style preference and the logged style number differ. Preference 0
                    // opens the classic catalog and logs 1, preference 1 opens single-hand and
                    // logs 3, preference 2 opens traditional and logs 2. Any other value opens
                    // nothing but still logs 1.
                    int homeCatalogStyle = PersonPre.getHomeCatalogStyle();
                    int style;
                    if (homeCatalogStyle != 0) {
                        if (homeCatalogStyle == 1) {
                            HomeCatalogSingleHandActivity.launchWithBibleAndType(this, PersonPre.getReadingBibleId(), testament);
                            style = 3;
                        } else if (homeCatalogStyle == 2) {
                            HomeCatalogTraditionalActivity.launchWithType(this, PersonPre.getReadingBibleId(), testament);
                            style = 2;
                        } else {
                            style = 1;
                        }
                    } else {
                        // Only the classic catalog turns this cache flag on; the other styles
                        // leave it as it is.
                        ZBCache.setShowFulu(true);
                        HomeCatalogClassicActivity.startCatalogWithType(this, PersonPre.getReadingBibleId(), testament);
                        style = 1;
                    }
                    FirebaseUtils utils = new FirebaseUtils(mContext);
                    // "from" is 2 for the catalog button and 1 for the book-name and
                    // translate-change buttons.
                    if (view.getId() == R.id.home_catalog) {
                        utils.getBundle().putString("from", "2");
                    } else {
                        utils.getBundle().putString("from", "1");
                    }
                    utils.getBundle().putString("style", "" + style);
                    utils.doLogEvent("page_catalog");
                    break;
                }
            case R.id.hide_chapter_name:
            case R.id.translate_change_cha:
                showCatalogDialog();
                break;
            case R.id.home_contrast:
                {
                    if (System.currentTimeMillis() - lastClickTime < 1500L) {
                        return;
                    }
                    lastClickTime = System.currentTimeMillis();
                    // With nothing selected, contrast opens for a result with request code 1076.
                    // Otherwise the chapter position is stored first and only the first selected
                    // verse id is passed.
                    if (mainReadAdapter.getSelectedVerses().isEmpty()) {
                        startActivityResult(ContrastActivity.class, 1076);
                        break;
                    }
                    int position = bibleReadDao.getPosition(mainReadAdapter.getBibleId(), mainReadAdapter.getBookId(),
                            mainReadAdapter.getChapterId());
                    // Writes the read record only when the position has actually changed.
                    if (position != PersonPre.getReadRecord()) {
                        PersonPre.saveReadRecord(position);
                    }
                    ContrastActivity.start(this, mainReadAdapter.getVerseIds().get(0));
                    clearIdeaPanel();
                    break;
                }
            case R.id.home_note:
                {
                    String annotationSelectList = PersonPre.getAnnotationSelectList();
                    if (!TextUtils.isEmpty(annotationSelectList) && !"[]".equals(annotationSelectList)) {
                        AnnotationActivity.startWithVerse(this, currentVerses.getBid(), currentVerses.getCid(), -1);
                        break;
                    }
                    ResourceManageActivity.start(this, false, 1);
                    break;
                }
            case R.id.home_search:
                startActivityResult(SearchActivity.class, 1010);
                break;
            case R.id.home_set:
                startActivityClass(ReadSettingActivity.class);
                break;
            case R.id.home_voice:
                {
                    String readingBibleId = PersonPre.getReadingBibleId();
                    // A null result means this bible has no voice record yet, so the user picks
                    // from the available audio items. Otherwise playback of the existing record is
                    // requested through EventBus.
                    if (VoiceRecordDao.getInstance(this).hasTidRecord(readingBibleId) == null) {
                        List<VoiceListItemDto> list = new ArrayList<>();
                        // The record lookup above uses the reading bible id, but filtering uses
                        // this possibly remapped id.
                        String voiceBibleId = PersonPre.getReadingBibleId();
                        // 简体和合本与和合本共用同一套音频
                        if ("bible_cuvs_simple".equals(voiceBibleId)) {
                            voiceBibleId = "bible_cuv_simple";
                        }
                        int bid = currentVerses.getBid();
                        int cid = currentVerses.getCid();
                        for (String key : voiceItemMap.keySet()) {
                            if (voiceItemMap.get(key).getTid().equals(voiceBibleId)) {
                                list.add(voiceItemMap.get(key));
                            }
                        }
                        // The map gives no order, so matches are sorted before the dialog shows
                        // them.
                        Collections.sort(list);
                        if (!list.isEmpty()) {
                            showVoiceDialog(list, bid, cid);
                            break;
                        }
                        showTipsText(getString(R.string.can_not_find_goal_voice));
                        break;
                    }
                    EventBus.getDefault().post(new MessageEvent("main_need_read"));
                    break;
                }
            case R.id.idea_close:
                ideaListHidden = true;
                refreshIdeaNum(layoutManager.findFirstVisibleItemPosition() - 1);
                break;
            case R.id.idea_container:
            case R.id.idea_num:
                IdeaListActivity.start(this, currentVerses.getBid(), currentVerses.getCid());
                break;
            case R.id.idea_text:
                // Relies on ideaList and the avatar adapter sharing positions; the adapter's
                // selected position indexes the list directly.
                checkIdeaExistAndOpen(ideaList.get(ideaAvatarAdapter.getSelectedPosition()));
                break;
            case R.id.note_num:
                MyNoteActivity.start(this, currentVerses.getBid(), currentVerses.getCid(), currentVerses.getBn());
                new FirebaseUtils(this).doLogEvent("page_home_notes");
                break;
            case R.id.search_bai:
                // Requires text selected in the search popup; the selected substring becomes the
                // search term for the configured engine URL.
                if (searchText.hasSelection()) {
                    PublicWebActivity.start(this,
                            TextChangeUtils.getSearchUrl(PersonPre.getSearchEngineUrl(),
                            searchText.getText().toString().substring(searchText.getSelectionStart(),
                                    searchText.getSelectionEnd())), true);
                    break;
                }
                showTipsText(getString(R.string.please_long_press_first));
                break;
            case R.id.search_dictionary:
                if (searchText.hasSelection()) {
                    try {
                        // A configured dictionary with a non-empty short name searches right away.
                        // Otherwise the resource manager opens with the term so a dictionary can
                        // be obtained. Any exception just ends the click with a stack trace.
                        if (!TextUtils.isEmpty(DictionaryListDao.getInstance().findData(PersonPre.getDictionaryRead())
                                .getNameMin())) {
                            DictionarySearchActivity.start(this,
                                    searchText.getText().toString().substring(searchText.getSelectionStart(),
                                            searchText.getSelectionEnd()));
                            break;
                        }
                        ResourceManageActivity.startDictionary(this,
                                searchText.getText().toString().substring(searchText.getSelectionStart(),
                                        searchText.getSelectionEnd()));
                        break;
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                }
                showTipsText(getString(R.string.please_long_press_first));
                break;
            case R.id.search_type:
                SearchEngineActivity.start(this);
                break;
            default:
                break;
        }
    }

    /**
     * Returns the activity's own list, not a copy, so callers see and cause live changes.
     */
    public static ArrayList getSelectedVerseIds(MainReadActivity activity) {
        return activity.selectedIndexes;
    }

    /**
     * Returns the adapter field as it is; it may still be null before it is assigned.
     */
    public static IdeaAvatarAdapter getIdeaAvatarAdapter(MainReadActivity activity) {
        return activity.ideaAvatarAdapter;
    }
}
