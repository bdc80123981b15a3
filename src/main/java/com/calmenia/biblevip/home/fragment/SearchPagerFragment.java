/*
 * Shows one chapter of a Bible text as a list of verses inside a SearchPageActivity. The user taps
 * verses to select them, then runs share, copy, bookmark, highlight, note, search, original-text
 * or annotation actions on that selection. initWidget loads the rows and the chapter record from
 * the activity's read DAO, using the page position passed in the arguments, and wires row clicks
 * to toggleVerse. The adapter's fillData reads selectedVerses, pendingVerses and the highlight DAO
 * to colour each verse, so each change to those lists is followed by notifyDataSetChanged. Most
 * actions in onClick finish with clearSelection, which hides the action bar again.
 */
package com.calmenia.biblevip.home.fragment;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildClickListener;
import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.bibletools.BibleTextSSBClick;
import com.calmenia.biblevip.bibletools.BibleTextSSBTools;
import com.calmenia.biblevip.bibletools.BibleTextTools;
import com.calmenia.biblevip.bibletools.OnSSBClick;
import com.calmenia.biblevip.data.entity.BibleLinkEntity;
import com.calmenia.biblevip.data.entity.UnderlineEntity;
import com.calmenia.biblevip.function.original.OriginalActivity;
import com.calmenia.biblevip.home.activity.AnnotationActivity;
import com.calmenia.biblevip.home.activity.BibleBeatsActivity;
import com.calmenia.biblevip.home.activity.HomeShareActivity;
import com.calmenia.biblevip.home.activity.SearchPageActivity;
import com.calmenia.biblevip.mine.note.MyBibleNoteActivity;
import com.calmenia.biblevip.mine.resource.ResourceManageActivity;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.HighlightSpan;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.ScriptureCopyUtil;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.dao.BibleBeatsDao;
import com.calmenia.biblevip.view.Alert_Dialog_SingleBtn;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.FavorDto;
import com.calmenia.httplib.dto.LabelDto;
import com.calmenia.httplib.dto.bible.VersesDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * The xUtils annotations inflate this layout and inject the three views below before initWidget
 * runs.
 */
@ContentView(R.layout.fragment_search_page)
public class SearchPagerFragment extends BaseFragment {

    @ViewInject(R.id.verse_list)
    public RecyclerView verseList;

    /**
     * Action bar holding the selection buttons; it is visible only while selectedVerses is
     * non-empty, which the button handlers rely on.
     */
    @ViewInject(R.id.read_do)
    public LinearLayout readDoLayout;

    /**
     * Its label is switched by toggleVerse between the clear and draw strings, and onClick and
     * syncFavor compare against that label to choose removing or adding highlights.
     */
    @ViewInject(R.id.bible_draw)
    public TextView drawButton;

    public SearchPageActivity activity;
    public VerseListAdapter adapter;
    /**
     * Chapter index within the current Bible; it is passed with the goal id to the read DAO to
     * fetch both the rows and the chapter record.
     */
    public int position = 0;
    /**
     * Verse ids (not adapter positions) the user has tapped, kept sorted ascending by toggleVerse.
     */
    public ArrayList<Integer> selectedVerses;
    /**
     * Verse ids handed in through the arguments and shown in the selection colour until the user
     * first taps a verse.
     */
    public ArrayList<Integer> pendingVerses;
    /**
     * Copy of the incoming verse ids, kept so restoreVerses can put them back after pendingVerses
     * has been cleared.
     */
    public ArrayList<Integer> initialVerses;
    public Gson gson;
    public BibleBeatsDao beatsDao;
    /**
     * Chapter record whose book id, chapter id and names feed every verse key and every action
     * launched from onClick.
     */
    public VersesDto chapter;

    @Override
    public void initWidget(View rootView) {
        super.initWidget(rootView);
        gson = new Gson();
        beatsDao = new BibleBeatsDao();
        activity = (SearchPageActivity) getHostActivity();
        if (getArguments() != null) {
            // Both argument keys are read together, so callers that pass arguments provide the
            // page position and the list of verse ids to mark.
            position = getArguments().getInt("BIBLE_VIPsearch_page_position");
            pendingVerses = getArguments().getIntegerArrayList("BIBLE_VIPsearch_page_verses");
        } else {
            pendingVerses = new ArrayList<>();
        }
        selectedVerses = new ArrayList<>();

        initialVerses = new ArrayList<>();
        // Copied before any tap can clear pendingVerses, so the original marks stay recoverable.
        initialVerses.addAll(pendingVerses);
        verseList.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new VerseListAdapter(verseList);
        verseList.setAdapter(adapter);
        adapter.setData(activity.getReadDao().getVerse(activity.getGoalId(), position));
        // Verse ids start at 1 while adapter positions start at 0, so verse 5 scrolls to row 4;
        // this assumes rows are stored in verse order starting from verse 1.
        if (!pendingVerses.isEmpty())
            verseList.scrollToPosition(pendingVerses.get(0) - 1);

        chapter = activity.getReadDao().getPositionData(activity.getGoalId(), position);

        // Taps on the row's child views select or deselect the verse at that adapter position.
        adapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
            @Override
            public void onItemChildClick(ViewGroup viewGroup, View view, int i) {
                toggleVerse(i);
            }
        });
    }

    /**
     * These static helpers forward to the fragment's fields or instance methods, so the adapter
     * and click factories reach shared state through one entry point.
     */
    public static String getVersePadding(SearchPagerFragment fragment, int versesSize, int pos) {
        return fragment.buildVersePadding(versesSize, pos);
    }

    public static void showUnderline(SearchPagerFragment fragment, UnderlineEntity entity) {
        fragment.showUnderlineDialog(entity);
    }

    public static VersesDto getChapter(SearchPagerFragment fragment) {
        return fragment.chapter;
    }

    public static String getVerseKey(SearchPagerFragment fragment, int verseId, int chapterId, int bookId,
            String goalId) {
        return fragment.buildVerseKey(verseId, chapterId, bookId, goalId);
    }

    public static int getDrawColor(SearchPagerFragment fragment) {
        return fragment.resolveDrawColor();
    }

    public static ArrayList getSelectedVerses(SearchPagerFragment fragment) {
        return fragment.selectedVerses;
    }

    public static int getSelectColor(SearchPagerFragment fragment) {
        return fragment.resolveSelectColor();
    }

    public static ArrayList getPendingVerses(SearchPagerFragment fragment) {
        return fragment.pendingVerses;
    }

    public static SearchPageActivity getSearchActivity(SearchPagerFragment fragment) {
        return fragment.activity;
    }

    public static void toggleVerseAt(SearchPagerFragment fragment, int index) {
        fragment.toggleVerse(index);
    }

    /**
     * Binds each VersesDto to an item_search_page row, combining display settings from PersonPre
     * with selection and highlight state from the enclosing fragment.
     */
    public class VerseListAdapter extends BGARecyclerViewAdapter<VersesDto> {
        public BibleTextTools tools = new BibleTextTools();

        public VerseListAdapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.item_search_page);
        }

        @Override
        public VersesDto getItem(int position) {
            // Position -1 is mapped to the first row when data exists, so a caller holding an
            // unset position gets a verse instead of a failed lookup.
            if (position == -1 && !mData.isEmpty()) {
                return mData.get(0);
            }
            return super.getItem(position);
        }

        @Override
        public void fillData(BGAViewHolderHelper helper, int position,
                VersesDto itemData) {
            TextView idTV = helper.getTextView(R.id.verse_text);
            TextView bibleContent = helper.getTextView(R.id.verse_content);
            View bottomView = helper.getView(R.id.view_bottom);
            TextView titleView = helper.getTextView(R.id.tv_title);
            // The row count, not the largest verse id, decides the padding width, and the verse id
            // is compared against it.
            String paddingStr = getVersePadding(SearchPagerFragment.this, mData.size(), itemData.getId());
            if (!TextUtils.isEmpty(paddingStr)) {
                SpannableString paddingSpan = new SpannableString(paddingStr);
                // The padding zeros are drawn transparent, so they take up width without being
                // seen, and the visible number is appended after them.
                paddingSpan.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), 0, paddingSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                idTV.setText(paddingSpan);
                idTV.append(String.valueOf(itemData.getId()));
            } else {
                idTV.setText(String.valueOf(itemData.getId()));
            }
            int bibleTextColor;
            // In dark mode a fixed low-white resource overrides the user's chosen text colour.
            if (PersonPre.getDark()) {
                bibleTextColor = SearchPagerFragment.this.getContext().getResources().getColor(R.color.low_white);
            } else {
                bibleTextColor = PersonPre.getBibleTextColor();
            }
            idTV.setTextColor(SearchPagerFragment.this.getResources().getColor(
                    PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            idTV.setTextSize(PersonPre.isReadEasyMode() ? PersonPre.getSimpleVerseIdSize() : PersonPre.getVerseIdSize());

            bibleContent.setTextSize(PersonPre.isReadEasyMode() ? PersonPre.getSimpleBibleSize() : PersonPre.getBibleSize());
            bibleContent.setTextColor(bibleTextColor);
            // The activity's typeface is used when it has one, with the bold setting passed as a
            // style; otherwise the system default or default bold face is used.
            if (getSearchActivity(SearchPagerFragment.this).getTypeface() != null) {
                bibleContent.setTypeface(getSearchActivity(SearchPagerFragment.this).getTypeface(),
                        PersonPre.isTextBold() ? Typeface.BOLD : Typeface.NORMAL);
            } else {
                bibleContent.setTypeface(PersonPre.isTextBold() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            }
            // Only the last row shows the bottom view.
            if (position == getItemCount() - 1) {
                bottomView.setVisibility(View.VISIBLE);
            } else {
                bottomView.setVisibility(View.GONE);
            }
            // Kept in a local variable so the click factory's callbacks below can use the colour
            // value.
            int fixColor=bibleTextColor;
            BibleTextSSBClick clickHelper = new BibleTextSSBClick();
            BibleTextSSBTools textSSBTools = new BibleTextSSBTools(SearchPagerFragment.this.getHostActivity(), new BibleTextSSBTools.TextClickFactory() {
                @Override
                public ClickableSpan createDefaultSpan() {
                    // The row's adapter position is captured at bind time, so tapping plain verse
                    // text toggles the same verse as tapping the row.
                    return clickHelper.createTextClick(fixColor, () -> toggleVerseAt(SearchPagerFragment.this, position));
                }

                @Override
                public ClickableSpan createUnderlineSpan(final UnderlineEntity entity) {
                    return clickHelper.createTextWordsClick(fixColor, () -> openDictionary(entity));
                }

                @Override
                public ClickableSpan createLinkSpan(final BibleLinkEntity entity) {
                    return clickHelper.createTitleTextClick(fixColor, () -> openLink(entity));
                }

                @Override
                public ClickableSpan createImageSpan(final UnderlineEntity entity) {
                    return clickHelper.createTextImageClick(fixColor, () -> openUnderline(entity));
                }

                private void openUnderline(UnderlineEntity entity) {
                    showUnderline(SearchPagerFragment.this, entity);
                }

                private void openLink(final BibleLinkEntity entity) {
                    getSearchActivity(SearchPagerFragment.this).showBibleLinks(entity);
                }

                private void openDictionary(UnderlineEntity entity) {
                    getSearchActivity(SearchPagerFragment.this).showDictionaryEntry(entity);
                }
            });
            // The title is drawn two units larger than the verse text, using the same easy-mode
            // size choice.
            int titleSize = PersonPre.isReadEasyMode() ? PersonPre.getSimpleBibleSize() : PersonPre.getBibleSize();
            titleView.setTextSize(titleSize+2);
            titleView.setTextColor(PersonPre.getDark()?SearchPagerFragment.this.getContext().getResources().getColor(R.color.low_white):PersonPre.getBibleTextColor());
            if (TextUtils.isEmpty(itemData.getTitle())){
                titleView.setVisibility(View.GONE);
            }
            else{
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(itemData.getTitle());
            }
            String bibleContentStr = itemData.getContent();
            // Parses the stored verse content into underline entities; buildUnderlineSpans then
            // turns them into clickable spans through the factory above, with a "book
            // chapter:verse" reference string.
            List<UnderlineEntity> highStrList = tools.parseUnderlines(bibleContentStr);
            SpannableStringBuilder builder = textSSBTools.buildUnderlineSpans(highStrList, itemData.getBn() + " " + itemData.getCid() + ":" + itemData.getId(), PersonPre.getBibleSize(), bibleTextColor);
            // The highlight key uses the chapter record's book and chapter ids with the row's
            // verse id. Only the unprefixed key is checked here, whereas syncFavor stores keys
            // prefixed with the user id.
            if (getSearchActivity(SearchPagerFragment.this).getHighLightDao().hasData(getVerseKey(SearchPagerFragment.this, itemData.getId(), getChapter(SearchPagerFragment.this).getCid(), getChapter(SearchPagerFragment.this).getBid(), getSearchActivity(SearchPagerFragment.this).getGoalId()))) {
                // The highlight covers the whole verse text in the draw colour, so a highlighted
                // verse is tinted from the first to the last character.
                builder.setSpan(new HighlightSpan(bibleContent, 0, builder.length(), 0, getDrawColor(SearchPagerFragment.this), 0f), 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // Selected verses and still-pending verses both get the selection colour over the
            // whole text; the pending check only matters until the first tap clears that list.
            if (getSelectedVerses(SearchPagerFragment.this).contains(itemData.getId())) {
                builder.setSpan(new ForegroundColorSpan(getSelectColor(SearchPagerFragment.this)), 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (getPendingVerses(SearchPagerFragment.this).contains(itemData.getId())) {
                builder.setSpan(new ForegroundColorSpan(getSelectColor(SearchPagerFragment.this)), 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            bibleContent.setText(builder);
            // LinkMovementMethod is required for the ClickableSpans in the builder to receive
            // taps.
            bibleContent.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    // Leading zeros (drawn transparent) so verse numbers line up with the widest one.
    public final String buildVersePadding(int versesSize, int pos) {
        // Worked example: with 150 rows, verse 7 gets "00" and shows as 007, verse 42 gets "0",
        // and verse 120 gets nothing. With 50 rows only verses below 10 get one zero. With 9 rows
        // or fewer no padding is added.
        String paddingStr = "";
        if (versesSize > 99) {
            if (pos < 10) {
                paddingStr = "00";
            } else if (pos < 100) {
                paddingStr = "0";
            }
        } else if (versesSize > 9) {
            if (pos < 10)
                paddingStr = "0";
        }
        return paddingStr;
    }

    public void restoreVerses() {
        // Acts only once the user's first tap has emptied pendingVerses. It then drops the current
        // selection, hides the action bar and re-marks the verses that came in through the
        // arguments.
        if (pendingVerses.isEmpty()) {
            selectedVerses.clear();
            readDoLayout.setVisibility(View.GONE);
            pendingVerses.addAll(initialVerses);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * One handler serves all action buttons. Every case except a beats request with no matches
     * ends in clearSelection, so the selection is kept only when there is nothing to show.
     */
    @Event(value = {R.id.bible_share, R.id.bible_copy, R.id.bible_beats, R.id.bible_label, R.id.bible_draw, R.id.close_choose, R.id.bible_text_search, R.id.bible_note, R.id.bible_original, R.id.bible_annotation})
    private void onClick(View view) {
        // Returns early, doing nothing, when Tools.isButtonDubleClick500 reports true.
        if (Tools.isButtonDubleClick500()) return;
        switch (view.getId()) {
            case R.id.close_choose:
                clearSelection();
                break;
            case R.id.bible_share:
                HomeShareActivity.startWithChapterVerses(getContext(),
                        chapter.getBid(), chapter.getCid(), selectedVerses);
                clearSelection();
                break;
            case R.id.bible_beats:
                // Sorted before the DAO lookup; only the verses that the DAO reports back are
                // passed on to the beats screen.
                Collections.sort(selectedVerses);
                ArrayList<Integer> hasVerses = beatsDao.hasTheseBeats(chapter.getBid(), chapter.getCid(), selectedVerses);
                if (hasVerses.isEmpty()) {
                    showTips(R.string.this_verss_no_beats);
                } else {
                    BibleBeatsActivity.launch(getHostActivity(), chapter.getBid(), chapter.getCid(), hasVerses);
                    clearSelection();
                }
                break;
            case R.id.bible_copy:
                ClipboardManager myClipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                List<VersesDto> verses = new ArrayList<>();
                // Walks the adapter rows rather than selectedVerses, so the copied verses follow
                // row order and include only ids present in this chapter.
                for (VersesDto archive : adapter.getData()) {
                    if (selectedVerses.contains(archive.getId())) {
                        verses.add(archive);
                    }
                }
                myClipboard.setText(ScriptureCopyUtil.renderByMore(verses, selectedVerses,
                        activity.getReadDao().getBibleAllName(PersonPre.getReadingBibleId()),
                        activity.getReadDao().getBibleName(PersonPre.getReadingBibleId()), activity.getCopyTemplate()));
                showTips(R.string.copy_success);
                new FirebaseUtils(activity).doLogEvent("event_verse_copy");
                clearSelection();
                break;
            case R.id.bible_label:
                List<LabelDto> labelDtos = new ArrayList<>();
                String bibleName = activity.getReadDao().getBibleName(activity.getGoalId());
                for (Integer integer : selectedVerses) {
                    LabelDto labelDto = new LabelDto();
                    // Each label gets an id from NumSetUtils.id, seeded with the user id when one
                    // is stored and with an empty string otherwise.
                    if (!TextUtils.isEmpty(PersonPre.getUserID()))
                        labelDto.setId(NumSetUtils.id(PersonPre.getUserID()));
                    else
                        labelDto.setId(NumSetUtils.id(""));
                    labelDto.setBibleId(activity.getGoalId());
                    labelDto.setBibleName(bibleName);
                    labelDto.setBookId(chapter.getBid());
                    labelDto.setBookName(chapter.getBnm());
                    labelDto.setChapterId(chapter.getCid());
                    labelDto.setVerseId(integer);
                    labelDto.setCreateTime(System.currentTimeMillis());
                    labelDtos.add(labelDto);
                    // Labels are saved locally for every user; the server upload below happens
                    // only when a user id exists, and it runs after clearSelection because the
                    // list was already built.
                    activity.getHighLightDao().addLabel(labelDto);
                }
                showTips(getString(R.string.label_add_success));
                new FirebaseUtils(activity).doLogEvent("event_verse_bookmark");
                clearSelection();
                if (!TextUtils.isEmpty(PersonPre.getUserID()))
                    uploadLabels(labelDtos);
                break;
            case R.id.bible_draw:
                // Without a user id, highlights live only in the local DAO under the unprefixed
                // key. With a user id, syncFavor handles both the local and the server side.
                if (TextUtils.isEmpty(PersonPre.getUserID())) {
                    // The button label set in toggleVerse decides the action: the clear label
                    // means at least one selected verse is already highlighted, so all selected
                    // verses are un-highlighted.
                    if (drawButton.getText().toString().equals(getString(R.string.clear))) {
                        for (Integer integer : selectedVerses) {
                            activity.getHighLightDao().deleteHigh(buildVerseKey(integer, chapter.getCid(), chapter.getBid(), activity.getGoalId()));
                        }
                    } else {
                        String bibleName1 = activity.getReadDao().getBibleName(activity.getGoalId());
                        for (Integer integer : selectedVerses) {
                            LabelDto labelDto = new LabelDto(buildVerseKey(integer, chapter.getCid(), chapter.getBid(), activity.getGoalId()),
                                    activity.getGoalId(), bibleName1, chapter.getBid(), chapter.getBn(), chapter.getCid(), integer, System.currentTimeMillis(), "");
                            activity.getHighLightDao().addHigh(labelDto);
                        }
                    }
                } else {
                    syncFavor();
                }
                // Posts a "note" event so subscribers can refresh. In the signed-in path syncFavor
                // has already cleared the selection, so the following clearSelection only repeats
                // that on an empty list.
                MessageEvent event = new MessageEvent("note");
                EventBus.getDefault().post(event);
                clearSelection();
                break;
            case R.id.bible_text_search:
                // The prefix is "bookId chapter:" with chapter 0 shown as the introduction string,
                // and the read DAO turns it into the displayed book name.
                String navTitle = activity.getReadDao().getBookName(PersonPre.getReadingBibleId(),
                        chapter.getBid() + " " + (chapter.getCid() == 0 ? getString(R.string.introduce) : String.valueOf(chapter.getCid())) + ":");
                String selected = "";
                Collections.sort(selectedVerses);
                // Example: selection [3, 1] is sorted to [1, 3], giving a title ending "1,3"
                // followed by a newline and the two verse texts on separate lines. Each text is
                // fetched with the key verse_bookId_chapterId_verseId.
                for (int i = 0; i < selectedVerses.size(); i++) {
                    if (i > 0) {
                        navTitle += ",";
                        selected += "\n";
                    }
                    navTitle += String.valueOf(selectedVerses.get(i));
                    selected += activity.getReadDao().getVerseContent(PersonPre.getReadingBibleId(), "verse_" + chapter.getBid() + "_" + chapter.getCid() + "_" + String.valueOf(selectedVerses.get(i)));
                }
                navTitle += "\n" + selected;
                activity.showSelectedText(navTitle);
                clearSelection();
                new FirebaseUtils(activity).doLogEvent("event_verse_query");
                break;
            case R.id.bible_note:
                MyBibleNoteActivity.startForVerses(activity,
                        chapter.getBid(), chapter.getCid(), chapter.getBn(), selectedVerses);
                clearSelection();
                break;
            case R.id.bible_original:
                // With no original text chosen, the resource manager opens on the first selected
                // verse as "bookId-chapterId-verseId". Reading index 0 depends on the action bar
                // being shown only for a non-empty selection.
                if (TextUtils.isEmpty(PersonPre.getReadingOriginal())) {
                    ResourceManageActivity.launchJumpToBook(getContext(), true, chapter.getBid() + "-" + chapter.getCid() + "-" + String.valueOf(selectedVerses.get(0)));
                } else {
                    // Several verses go to the multi-verse entry point with a "bookId-chapterId"
                    // prefix; a single verse uses the full "bookId-chapterId-verseId" form.
                    if (selectedVerses.size() > 1) {
                        OriginalActivity.startWithVerseIds(getContext(), chapter.getBid() + "-" + chapter.getCid(), selectedVerses);
                    } else {
                        OriginalActivity.start(getContext(), chapter.getBid() + "-" + chapter.getCid() + "-" + String.valueOf(selectedVerses.get(0)));
                    }
                }
                clearSelection();
                break;
            case R.id.bible_annotation:
                String annotationGoal = PersonPre.getAnnotationSelectList();
                // An empty or "[]" annotation list means no annotation source is chosen, so the
                // resource manager opens instead of the annotation screen.
                if (TextUtils.isEmpty(annotationGoal) || "[]".equals(annotationGoal)) {
                    ResourceManageActivity.launch(getContext(), false, 1);
                } else {
                    if (selectedVerses.size() > 1) {
                        AnnotationActivity.startAnnotationWithVerses(getHostActivity(), chapter.getBid(), chapter.getCid(), selectedVerses);
                    } else {
                        AnnotationActivity.startAnnotation(getHostActivity(), chapter.getBid(), chapter.getCid(), selectedVerses.get(0));
                    }
                }
                clearSelection();
                break;
        }
    }

    /**
     * Sends the new labels as one JSON array together with the user id and token. The progress
     * indicator is turned off before the request starts, and the callbacks do nothing with
     * success, failure or errors.
     */
    public final void uploadLabels(List<LabelDto> labelDtos) {
        UserHttpHelper.getInstace(getContext()).addLabelList(PersonPre.getUserID(), PersonPre.getUserToken(),
                gson.toJson(labelDtos), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, getContext()) {
                    @Override
                    public void onStarted() {
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onResultSuccess(Object tag, CommonResponse result) {

                    }

                    @Override
                    public void onResultFail(Object tag, CommonResponse result) {

                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {

                    }
                });
    }

    /**
     * Signed-in highlight handler. Keys are prefixed with the user id and "&", and the local DAO
     * is updated before the server call. The selection is cleared inside each branch, after the
     * keys have been built from it.
     */
    public final void syncFavor() {
        // Uses the same button-label test as onClick to choose between deleting and adding
        // highlights.
        if (drawButton.getText().toString().equals(getString(R.string.clear))) {
            List<String> ids = new ArrayList<>();
            for (Integer integer : selectedVerses) {
                // Example: user U, goal X, book 40, chapter 5, verse 3 give the id U&X&40&5&3, and
                // the same string is both sent and deleted locally.
                ids.add(PersonPre.getUserID() + "&" + buildVerseKey(integer, chapter.getCid(), chapter.getBid(), activity.getGoalId()));
                activity.getHighLightDao().deleteHigh(PersonPre.getUserID() + "&" + buildVerseKey(integer, chapter.getCid(), chapter.getBid(), activity.getGoalId()));
            }
            clearSelection();
            MessageEvent event = new MessageEvent("note");
            EventBus.getDefault().post(event);
            // The delete request is sent after the local rows are gone and the "note" event is
            // posted, so the local state changes whatever the server replies.
            UserHttpHelper.getInstace(getContext()).deleteFavor(PersonPre.getUserID(), PersonPre.getUserToken(), gson.toJson(ids),
                    new BaseHttpCallBack<CommonResponse>(CommonResponse.class, getContext()) {
                        @Override
                        public void onStarted() {
                            setShowProgress(false);
                            super.onStarted();
                        }

                        @Override
                        public void onResultSuccess(Object tag, CommonResponse result) {

                        }

                        @Override
                        public void onResultFail(Object tag, CommonResponse result) {

                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {

                        }
                    });
        } else {
            List<FavorDto> verses = new ArrayList<>();
            // Server records carry the time from DateStampUtils.getUnixTimeByCalendar, while the
            // local LabelDto stores System.currentTimeMillis and the user id as its last field.
            long time = DateStampUtils.getUnixTimeByCalendar();
            String bibleName = activity.getReadDao().getBibleName(activity.getGoalId());
            for (Integer archive : selectedVerses) {
                verses.add(new FavorDto(PersonPre.getUserID() + "&" + buildVerseKey(archive, chapter.getCid(), chapter.getBid(), activity.getGoalId()),
                        activity.getGoalId(), bibleName, chapter.getBn(), time));
                LabelDto labelDto = new LabelDto(PersonPre.getUserID() + "&" + buildVerseKey(archive, chapter.getCid(), chapter.getBid(), activity.getGoalId()),
                        activity.getGoalId(), bibleName, chapter.getBid(), chapter.getBn(), chapter.getCid(), archive, System.currentTimeMillis(), PersonPre.getUserID());
                activity.getHighLightDao().addHigh(labelDto);
            }
            clearSelection();
            // Only onStarted and onResultSuccess are overridden here; success does nothing beyond
            // the base callback.
            UserHttpHelper.getInstace(getContext()).addFavorMore(PersonPre.getUserID(), PersonPre.getUserToken(), gson.toJson(verses),
                    new BaseHttpCallBack<CommonResponse>(CommonResponse.class, getContext()) {
                        @Override
                        public void onStarted() {
                            setShowProgress(false);
                            super.onStarted();
                        }

                        @Override
                        public void onResultSuccess(Object tag, CommonResponse result) {

                        }
                    });

        }
    }

    /**
     * Empties the selection, hides the action bar and rebinds every row so the selection colour
     * disappears. pendingVerses is left as it is.
     */
    public final void clearSelection() {
        selectedVerses.clear();
        readDoLayout.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
    }

    public final int resolveDrawColor() {
        // Dark mode uses a fixed dark draw colour resource; otherwise the user's chosen highlight
        // colour from PersonPre is used.
        return PersonPre.getDark() ? getResources().getColor(R.color.color_draw_dark) : PersonPre.getBibleDrawColor();
    }

    // Key format: bibleId&bookId&chapterId&verseId
    public final String buildVerseKey(int verseId, int chapterId, int bookId, String goalId) {
        // Example: goal X, book 40, chapter 5, verse 3 give X&40&5&3. The parameter order (verse,
        // chapter, book, goal) is the reverse of the output order.
        return goalId + "&" + bookId + "&" + chapterId + "&" + verseId;
    }

    public final int resolveSelectColor() {
        // Same dark-mode rule as resolveDrawColor: a fixed resource in dark mode, the user's
        // selection colour otherwise.
        return PersonPre.getDark() ? getResources().getColor(R.color.select_white) : PersonPre.getBibleSelectColor();
    }

    /**
     * Takes an adapter position, turns it into a verse id, and flips that id in selectedVerses.
     */
    public final void toggleVerse(int index) {
        if (selectedVerses.contains(adapter.getItem(index).getId())) {
            // The cast makes remove match by value; a plain int would call remove(int index) and
            // drop the wrong element or throw.
            selectedVerses.remove((Integer) adapter.getItem(index).getId());
        } else {
            selectedVerses.add(adapter.getItem(index).getId());
        }
        // Kept sorted so later actions see verses in ascending order.
        Collections.sort(selectedVerses);
        // The first tap removes every argument-supplied mark, after which restoreVerses can bring
        // them back.
        if (!pendingVerses.isEmpty()) pendingVerses.clear();
        if (selectedVerses.isEmpty()) {
            readDoLayout.setVisibility(View.GONE);
        } else {
            readDoLayout.setVisibility(View.VISIBLE);
            // Asks the highlight DAO whether the selected verses of this chapter hold highlight
            // data, and sets the draw button to the clear label if so or the draw label if not.
            if (activity.getHighLightDao().hasData(chapter.getBid(), chapter.getCid(), selectedVerses, activity.getGoalId())) {
                drawButton.setText(getString(R.string.clear));
            } else {
                drawButton.setText(getString(R.string.book_draw));
            }
        }
        // Rebinds every row so selection colours and the cleared pending marks show at once.
        adapter.notifyDataSetChanged();
    }

    /**
     * Handles a tapped image-style underline. Its inner text is parsed again, and a lone
     * dictionary entry (type 1) or a lone entry of type 4 holding exactly one link is opened
     * directly without a dialog. Anything else is shown as styled text in a single-button dialog.
     */
    public final void showUnderlineDialog(UnderlineEntity underline) {
        final Alert_Dialog_SingleBtn dialog = new Alert_Dialog_SingleBtn(activity);
        dialog.setBtnStr(activity.getString(R.string.close));
        dialog.setTitleStr(underline.getFrom());
        dialog.setCanceledOnTouchOutside(true);
        String showStr = underline.getmStr();
        List<UnderlineEntity> underlines = new BibleTextTools().parseUnderlines(showStr);
        // Returns before the dialog is shown in the two direct cases, so that dialog object is
        // never displayed.
        if (underlines.size() == 1) {
            UnderlineEntity e = underlines.get(0);
            if (e.getType() == 1) {
                activity.showDictionaryEntry(e);
                return;
            } else if (e.getType() == 4) {
                List<BibleLinkEntity> links = new BibleTextTools().parseLinks(e.getmStr());
                if (links.size() == 1) {
                    activity.showBibleLinks(links.get(0));
                    return;
                }
            }
        }
        int textColor = ContextCompat.getColor(activity,
                PersonPre.getDark() ? R.color.text_666_color_dark : R.color.text_666_color_light);
        BibleTextSSBClick clickHelper = new BibleTextSSBClick();
        BibleTextSSBTools textSSBTools = new BibleTextSSBTools(activity, new BibleTextSSBTools.TextClickFactory() {
            // Plain text and images get no click span inside the dialog. Dictionary and link spans
            // are built with the dialog object passed in and call the activity's matching handler.
            @Override
            public ClickableSpan createDefaultSpan() {
                return null;
            }

            @Override
            public ClickableSpan createUnderlineSpan(final UnderlineEntity entity) {
                return clickHelper.createTextWordsClickWithDialog(textColor, dialog,
                        new OnSSBClick() {
                            @Override
                            public void onClick() {
                                getSearchActivity(SearchPagerFragment.this).showDictionaryEntry(entity);
                            }
                        });
            }

            @Override
            public ClickableSpan createLinkSpan(final BibleLinkEntity entity) {
                return clickHelper.createTitleTextClickWithDialog(textColor, dialog, new OnSSBClick() {
                    @Override
                    public void onClick() {
                        getSearchActivity(SearchPagerFragment.this).showBibleLinks(entity);
                    }
                });
            }

            @Override
            public ClickableSpan createImageSpan(final UnderlineEntity entity) {
                return null;
            }
        });
        // The dialog text uses the same easy-mode size choice as the verse rows, with the grey 666
        // colour for the current theme.
        int fontSize = PersonPre.isReadEasyMode() ? PersonPre.getSimpleBibleSize() : PersonPre.getBibleSize();
        dialog.setMessageStr(textSSBTools.buildPlainSpans(underlines, fontSize, textColor));
        dialog.show();
    }

}
