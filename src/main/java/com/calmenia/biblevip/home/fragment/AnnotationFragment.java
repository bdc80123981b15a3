/*
 * Shows the verses of one chapter, a chosen list of verses, or a single verse in a list, and turns
 * verse taps into a selection that drives an action bar. initWidget parses the
 * book%chapter[%verse] id from the fragment arguments, builds the adapter, footer and idea dialog,
 * then calls refreshData to load verses and footer counts. The adapter holds the selected and
 * highlighted verse ids; onClick reads the selection for share, bookmark, highlight, copy, note,
 * beats, original text, idea and search actions, and most actions end in clearSelection, which
 * hides the bar and restores the host layout. Bookmarks and highlights are written to the
 * activity's highLightDao first and, when a user id is stored, also sent to the server with
 * callbacks that ignore the result. Card drawing and idea posting update local prefs or footer
 * text only when the server reports success.
 */
package com.calmenia.biblevip.home.fragment;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseDialogFragment;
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
import com.calmenia.biblevip.home.adapter.AnnotationMainAdapter;
import com.calmenia.biblevip.idea.activity.IdeaListActivity;
import com.calmenia.biblevip.mine.note.MyBibleNoteActivity;
import com.calmenia.biblevip.mine.note.MyNoteActivity;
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
import com.calmenia.biblevip.view.Alert_Dialog_SingleBtn;
import com.calmenia.biblevip.view.CustomDialogFragment;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.FavorDto;
import com.calmenia.httplib.dto.LabelDto;
import com.calmenia.httplib.dto.UserDto;
import com.calmenia.httplib.dto.bible.VersesDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.utils.UserHttpHelper;
import com.zhy.changeskin.SkinManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_annotation)
public class AnnotationFragment extends BaseFragment {

    @ViewInject(R.id.content_list)
    public ListView contentList;
    /**
     * Action bar shown while at least one verse is selected and hidden again when the selection
     * empties.
     */
    @ViewInject(R.id.read_do)
    public LinearLayout readDoBar;
    /**
     * Its label doubles as the highlight mode: the clear text means remove highlights, anything
     * else means add them.
     */
    @ViewInject(R.id.bible_draw)
    public TextView drawButton;
    @ViewInject(R.id.layout_main)
    public FrameLayout mainLayout;
    /**
     * Owns the selected and highlighted verse ids; it stays null until initWidget, which is why
     * clearSelection checks it.
     */
    public AnnotationMainAdapter adapter;

    public AnnotationActivity activity;
    /**
     * Verse ids taken from the arguments and sorted in initWidget; when non-empty and no single
     * verse is given, only these verses are loaded.
     */
    public List<Integer> verseIds;
    public Gson gson;
    public int bookId;
    public int chapterId;
    /**
     * Set to -1 when the annotation id has two parts, meaning a whole chapter or a verse list
     * rather than one verse.
     */
    public int verseId;
    public String annotationId;
    public JudgeUtils judgeUtils;

    /**
     * Shared by the idea and card footer clicks, so a tap on either blocks both for 1500 ms.
     */
    public long lastClickTime = 0;
    /**
     * The footer views stay null until initFooter inflates the footer.
     */
    public TextView noteNumView;
    public TextView ideaNumView;

    public LinearLayout cardDrawLayout;
    public ImageView cardTickView;
    public TextView drawCardView;

    /**
     * Created once in initIdeaDialog and reused for every idea post, so its text survives between
     * shows unless cleared.
     */
    public CustomDialogFragment ideaDialog;

    @Event(value = {R.id.bible_share
            , R.id.bible_label
            , R.id.close_choose
            , R.id.bible_copy
            , R.id.bible_note
            , R.id.bible_beats
            , R.id.bible_draw
            , R.id.bible_original
            , R.id.bible_idea
            , R.id.bible_text_search}, type = View.OnClickListener.class)
    private void onClick(View view) {

        switch (view.getId()) {
            case R.id.bible_text_search:
                // shareVerseText returns early on an empty selection, but the analytics event is
                // logged either way.
                shareVerseText();
                new FirebaseUtils(activity).doLogEvent("event_verse_query");
                break;
            case R.id.bible_share:
                if (adapter.getSelectedIds().isEmpty()) {
                    return;
                }
                // The selection is read before clearSelection, which empties it.
                HomeShareActivity.startWithChapterVerses(getContext(), bookId, chapterId, adapter.getSelectedIds());
                clearSelection();
                break;
            case R.id.bible_label: {
                if (adapter.getSelectedIds().isEmpty()) {
                    return;
                }
                ArrayList<LabelDto> labelDtos = new ArrayList<>();
                // Bible and book names are looked up once and shared by every label built in the
                // loop.
                String bookName = activity.getBibleReadDao().getBookName(activity.getBibleId(), String.valueOf(bookId));
                String bibleName = activity.getBibleReadDao().getBibleName(activity.getBibleId());
                for (Integer integer : adapter.getSelectedIds()) {
                    LabelDto labelDto = new LabelDto();
                    // Label ids come from NumSetUtils.id, seeded with the stored user id when one
                    // exists.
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
                    labelDto.setVerseId(integer);
                    labelDto.setCreateTime(System.currentTimeMillis());
                    labelDtos.add(labelDto);
                    // Each bookmark is saved locally at once; the server copy is sent afterwards
                    // only for a logged-in user.
                    activity.highLightDao.addLabel(labelDto);
                }
                showTips(getString(R.string.label_add_success));
                new FirebaseUtils(activity).doLogEvent("event_verse_bookmark");
                clearSelection();
                if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                    uploadLabels(labelDtos);
                }
                break;
            }
            case R.id.close_choose:
                clearSelection();
                break;
            case R.id.bible_beats:
                if (adapter.getSelectedIds().isEmpty()) {
                    return;
                }

                BibleBeatsActivity.launch(getHostActivity(), bookId, chapterId, adapter.getSelectedIds());
                clearSelection();
                break;
            case R.id.bible_draw:
                if (adapter.getSelectedIds().isEmpty()) {
                    return;
                }

                // Logged-in users go through syncFavor, which prefixes every highlight key with
                // the user id; logged-out users use the bare bibleId&book&chapter&verse key below.
                if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                    syncFavor();
                } else {
                    // onVerseSelectionChanged sets this label to clear when any selected verse is
                    // already highlighted, so the label picks remove versus add.
                    if (drawButton.getText().toString().equals(getString(R.string.clear))) {
                        for (Integer integer : adapter.getSelectedIds()) {
                            ArrayList<Integer> single = new ArrayList<>();
                            single.add(integer);
                            // Each verse is checked on its own so that only verses that really
                            // were highlighted get flipped off. For example, with verses 3 and 4
                            // selected and only 3 highlighted, the bar says clear, both keys are
                            // deleted, but only verse 3 is toggled in the adapter.
                            boolean wasHighlighted = activity.highLightDao.hasData(bookId, chapterId, single, activity.getBibleId());
                            activity.highLightDao.deleteHigh(buildHighlightId(integer, chapterId, bookId, activity.getBibleId()));
                            if (wasHighlighted) {
                                adapter.toggleHighlight(integer);
                            }
                        }
                    } else {
                        for (Integer integer : adapter.getSelectedIds()) {
                            // The last argument is empty here, marking a highlight with no owning
                            // user.
                            LabelDto labelDto = new LabelDto(buildHighlightId(integer, chapterId, bookId, activity.getBibleId())
                                    , activity.getBibleId()
                                    , activity.getBibleReadDao().getBibleName(activity.getBibleId())
                                    , bookId
                                    , activity.getBibleReadDao().getBookName(activity.getBibleId(), String.valueOf(bookId))
                                    , chapterId
                                    , integer, System.currentTimeMillis(), "");
                            activity.highLightDao.addHigh(labelDto);
                            // toggleHighlight flips state, so the check keeps an already
                            // highlighted verse from being turned off.
                            if (!adapter.highlightIds.contains(integer)) {
                                adapter.toggleHighlight(integer);
                            }
                        }
                    }
                    // Cleared only on this branch because syncFavor clears the selection itself.
                    clearSelection();
                }
                break;
            case R.id.bible_copy:
                if (adapter.getSelectedIds().isEmpty()) {
                    return;
                }

                ClipboardManager cm = (ClipboardManager)
                        getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                List<String> keys = new ArrayList<>();
                for (Integer integer : adapter.getSelectedIds()) {
                    // Each key is wrapped in single quotes before being passed to getAllData, for
                    // example 'verse_1_2_3'.
                    keys.add("'" + getVerseKey(bookId, chapterId, integer) + "'");
                }
                List<VersesDto> sortDtos = activity.getBibleReadDao().getAllData(activity.getBibleId(), keys);
                // Sorting by VersesDto's own ordering makes the copied text follow that order
                // rather than the order the verses were tapped.
                Collections.sort(sortDtos);
                ScriptureCopyTemplate template = null;
                // If the saved template cannot be parsed, template stays null and is passed to
                // renderByMore as null.
                try {
                    template = gson.fromJson(PersonPre.getCopySaveTemp(), ScriptureCopyTemplate.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                cm.setText(ScriptureCopyUtil
                        .renderByMore(sortDtos, adapter.getSelectedIds(), activity.getBibleReadDao().getBibleAllName(activity.getBibleId())
                                , activity.getBibleReadDao().getBibleName(activity.getBibleId()), template));
                showTips(R.string.copy_success);
                new FirebaseUtils(activity).doLogEvent("event_verse_copy");
                clearSelection();
                break;
            case R.id.bible_note:
                if (adapter.getSelectedIds().isEmpty()) {
                    return;
                }

                MyBibleNoteActivity.startForVerses(getHostActivity(), bookId, chapterId, activity.getBibleReadDao().getBookName(activity.getBibleId(), String.valueOf(bookId)), adapter.getSelectedIds());
                clearSelection();
                break;
            case R.id.bible_idea:
                // Idea posting needs a login; the confirm button of the prompt calls
                // finishWithResult on the activity.
                if (TextUtils.isEmpty(PersonPre.getUserID())) {
                    DialogHelper.showEasyDialog(getContext(), getString(R.string.can_not_post_idea_un_login), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            activity.finishWithResult();
                            dialog.dismiss();
                        }
                    });
                    return;
                }
                if (adapter.getSelectedIds().isEmpty()) {
                    return;
                }

                // Builds the quoted text for the idea dialog: a colored "Book Chapter" title, a
                // newline, then each selected verse as its number and a dot followed by its text,
                // with nothing between verses, such as "5.text6.text".
                SpannableStringBuilder ssb = new SpannableStringBuilder();
                SpannableString titleText = new SpannableString(activity.getBibleReadDao().getBookName(activity.getBibleId(), String.valueOf(bookId)) + " " + getChapterTitle(chapterId));
                // The title color follows the dark-mode setting.
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(getContext(), PersonPre.getDark()?R.color.main_text_dark:R.color.main_text_light));
                titleText.setSpan(foregroundColorSpan, 0, titleText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.append(titleText);
                ssb.append("\n");
                for (Integer integer : adapter.getSelectedIds()) {
                    ssb.append(integer + ".");
                    ssb.append(activity.getBibleReadDao().getVerseContent(PersonPre.getReadingBibleId(), getVerseKey(bookId, chapterId, integer)));
                }
                // The selection is not cleared here; it must stay so submitIdea can send the
                // chosen verse ids, and it is cleared on submit or on close.
                ideaDialog.show(getChildFragmentManager(), "dialog");
                ideaDialog.setBibleText(ssb);
                break;
            case R.id.bible_original:
                if (adapter.getSelectedIds().isEmpty()) {
                    return;
                }

                // When an original text is set, several verses open with a "book-chapter" key plus
                // the id list and one verse opens with "book-chapter-verse", e.g. book 1, chapter
                // 2, verse 3 gives "1-2-3"; otherwise the resource manager opens aimed at the
                // first selected verse.
                if (!TextUtils.isEmpty(PersonPre.getReadingOriginal())) {
                    if (adapter.getSelectedIds().size() > 1) {
                        OriginalActivity.startWithVerseIds(getContext(), bookId + "-" + chapterId, adapter.getSelectedIds());
                    } else {
                        OriginalActivity.start(getContext(), bookId + "-" + chapterId + "-" + adapter.getSelectedIds().get(0));
                    }
                } else {
                    ResourceManageActivity.launchJumpToBook(getContext(), true, bookId + "-" + chapterId + "-" + adapter.getSelectedIds().get(0));
                }
                clearSelection();
                break;
        }
    }
    /**
     * Inflates the footer with note count, idea count and card-draw views, applies the current
     * skin and attaches it to the list. initWidget calls it before setAdapter, since older Android
     * versions only accept a ListView footer before the adapter is set.
     */
    public final void initFooter(){
        View footer = LayoutInflater.from(getContext()).inflate(R.layout.footer_annotation,null);
        SkinManager.getInstance().injectSkin(footer);
        noteNumView = footer.findViewById(R.id.note_num);
        ideaNumView = footer.findViewById(R.id.idea_num);
        cardDrawLayout = footer.findViewById(R.id.card_draw);
        cardTickView = footer.findViewById(R.id.card_tick);
        drawCardView = footer.findViewById(R.id.draw_card);
        contentList.addFooterView(footer);
        ideaNumView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps within 1500 ms of the last idea or card tap, guarding against
                // double launches and duplicate card requests.
                if (System.currentTimeMillis() - lastClickTime < 1500) {
                    return;
                }
                lastClickTime = System.currentTimeMillis();
                IdeaListActivity.launch(getHostActivity(), bookId, chapterId);
            }
        });
        cardDrawLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (System.currentTimeMillis() - lastClickTime < 1500) {
                    return;
                }
                lastClickTime = System.currentTimeMillis();
                addCard2();
            }
        });
        // Opens the chapter's note list with no debounce.
        noteNumView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyNoteActivity.openNoteList(getHostActivity(), bookId, chapterId, activity.getBibleReadDao().getBookName(activity.getBibleId(), String.valueOf(bookId)));
            }
        });
    }

    /**
     * Sends the new bookmarks as one JSON array for the stored user and token. The progress
     * indicator is turned off and every result is ignored, so the local copies stay whatever the
     * server answers.
     */
    public final void uploadLabels(List<LabelDto> labelDtos) {
        UserHttpHelper.getInstace(getContext())
                .addLabelList(PersonPre.getUserID()
                        , PersonPre.getUserToken()
                        , gson.toJson(labelDtos)
                        , new BaseHttpCallBack<CommonResponse>(CommonResponse.class, getContext()) {
                    @Override
                    public void onStarted() {
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onResultFail(Object object, CommonResponse response) {
                    }

                    @Override
                    public void onResultSuccess(Object object, CommonResponse response) {
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {

                    }
                });

    }

    /**
     * Called on a verse tap: closes any open dictionary, flips that verse in the selection, then
     * either shows the action bar with a fitting highlight label or, when nothing is left
     * selected, hides it and restores the host layout.
     */
    public void onVerseSelectionChanged(Integer verseId) {
        activity.closeDictionary();

        adapter.toggleSelect(verseId);
        if (!adapter.getSelectedIds().isEmpty()) {
            // hasData gets the whole selection, so the label reads clear when any selected verse
            // is highlighted; selecting an unmarked verse 2 alongside a highlighted verse 5 still
            // shows clear.
            if (activity.highLightDao.hasData(bookId, chapterId, adapter.getSelectedIds(), activity.getBibleId())) {
                drawButton.setText(getString(R.string.clear));
            } else {
                drawButton.setText(getString(R.string.book_draw));
            }
            readDoBar.setVisibility(View.VISIBLE);
            activity.hideChrome();
        } else {
            readDoBar.setVisibility(View.GONE);
            activity.restoreLayout();
        }
    }

    // Counts the cards already drawn for this chapter
    public final String getDrawCardText(int chapterId, int bookId) {
        // Counts stored card keys for this chapter, one per day a card was drawn. The trailing %
        // keeps chapters apart: for book 3, chapter 1 matches the prefix "3%1%" but not a key
        // starting "3%12%".
        int num = 0;
        for (String data: PersonalPre.getBibleCardList()){
            if (data.startsWith(""+bookId + "%"+ chapterId +"%")){
                num++;
            }
        }
        if (num>0){
            return getString(R.string.draw_card_num,num);
        }
        return getString(R.string.draw_card);
    }

    /**
     * Logged-in version of the highlight toggle. Every key is prefixed with the user id and &, so
     * a user's highlights are stored apart from logged-out ones. Local storage and the adapter are
     * updated and the selection cleared first; the server call follows and its result is ignored.
     */
    public final void syncFavor() {
        final String bibleName = activity.getBibleReadDao().getBibleName(activity.getBibleId());
        final String bookName = activity.getBibleReadDao().getBookName(activity.getBibleId(), String.valueOf(bookId));
        if (drawButton.getText().toString().equals(getString(R.string.clear))) {
            List<String> keys = new ArrayList<>();
            for (Integer integer : adapter.getSelectedIds()) {
                keys.add(PersonPre.getUserID() + "&" +buildHighlightId(integer, chapterId, bookId, activity.getBibleId()));
                activity.highLightDao.deleteHigh(PersonPre.getUserID() + "&" +buildHighlightId(integer, chapterId, bookId, activity.getBibleId()));
                // Unlike the logged-out path, every selected verse is flipped here without
                // checking whether it was highlighted.
                adapter.toggleHighlight(integer);
            }
            clearSelection();

            // The server gets the list of prefixed keys as JSON.
            UserHttpHelper.getInstace(getContext())
                    .deleteFavor(PersonPre.getUserID()
                            , PersonPre.getUserToken()
                            , gson.toJson(keys)
                            , new BaseHttpCallBack<CommonResponse>(CommonResponse.class, getContext()) {
                        @Override
                        public void onStarted() {
                            setShowProgress(false);
                            super.onStarted();
                        }

                        @Override
                        public void onResultFail(Object object, CommonResponse response) {
                        }

                        @Override
                        public void onResultSuccess(Object object, CommonResponse response) {
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {

                        }
                    });
        } else {
            List<FavorDto> favorDtos = new ArrayList<>();
            // One timestamp is taken for the whole batch, so every favor sent together carries the
            // same time.
            long nowTime = DateStampUtils.getUnixTimeByCalendar();
            for (Integer integer : adapter.getSelectedIds()) {
                favorDtos.add(new FavorDto(
                        PersonPre.getUserID() + "&" + buildHighlightId(integer, chapterId, bookId, activity.getBibleId())
                        , activity.getBibleId()
                        , bibleName
                        , bookName
                        , nowTime));

                // The local record carries the user id as its last field and uses millisecond
                // time, unlike the favor sent to the server.
                LabelDto labelDto = new LabelDto(
                        PersonPre.getUserID() + "&" +buildHighlightId(integer, chapterId, bookId, activity.getBibleId())
                        , activity.getBibleId()
                        , bibleName
                        , bookId
                        , bookName
                        , chapterId
                        , integer, System.currentTimeMillis(), PersonPre.getUserID());
                activity.highLightDao.addHigh(labelDto);
                if (!adapter.highlightIds.contains(integer)) {
                    adapter.toggleHighlight(integer);
                }
            }
            clearSelection();
            UserHttpHelper.getInstace(getContext())
                    .addFavorMore(PersonPre.getUserID()
                            , PersonPre.getUserToken()
                            , gson.toJson(favorDtos)
                            , new BaseHttpCallBack<CommonResponse>(CommonResponse.class, getContext()) {
                        @Override
                        public void onStarted() {
                            setShowProgress(false);
                            super.onStarted();
                        }

                        @Override
                        public void onResultSuccess(Object object, CommonResponse response) {
                        }
                    });
        }
    }

    /**
     * Builds the key used by the verse data access calls, e.g. book 1, chapter 2, verse 3 gives
     * "verse_1_2_3".
     */
    public final String getVerseKey(int bookId, int chapterId, int verseId) {
        return "verse_" + bookId + "_" + chapterId + "_" + verseId;
    }


    /**
     * Pushes the activity's current typeface to the adapter.
     */
    public void refreshAdapter() {
        adapter.setTypeface(activity.getTypeface());
    }

    public void clearSelection() {
        // Guards calls that arrive before initWidget has built the adapter.
        if (adapter == null) return;
        // The bar is hidden and the activity notified only when something was selected, so
        // repeated calls do not fire restoreLayout again.
        if (!adapter.getSelectedIds().isEmpty()) {
            adapter.clearSelect();
            readDoBar.setVisibility(View.GONE);
            activity.restoreLayout();
        }
    }

    /**
     * Drops the selection so the action bar is gone before the activity shows the linked verses.
     */
    public void onBibleLinkClick(BibleLinkEntity link) {
        clearSelection();
        activity.showBibleLinks(link);
    }

    public void onUnderlineClick(UnderlineEntity underline) {
        clearSelection();
        activity.showDictionaryEntry(underline);
    }

    /**
     * Records a reading card for this chapter at most once per day. The key is
     * book%chapter%dayTime; when it is already stored nothing is sent. The request id joins the
     * user id and the day time.
     */
    public final void addCard2() {
        long cardTime = DateStampUtils.dayTime();
        if (PersonalPre.getBibleCardList().contains(bookId+ "%" + chapterId +"%" + cardTime)){
            return;
        }
        UserHttpHelper.getInstace(getContext())
                .addCard(PersonPre.getUserID(), PersonPre.getUserToken()
                , PersonPre.getUserID() + cardTime + "", cardTime, bookId, chapterId
                ,new BaseHttpCallBack<CommonResponse>(CommonResponse.class, getContext()) {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
            }

            @Override
            public void onResultFail(Object object, CommonResponse response) {
                super.onResultFail(object, response);
            }

            @Override
            public void onResultSuccess(Object object, CommonResponse response) {
                // Only a data value of 1 counts as drawn; any other value leaves prefs unchanged,
                // so a later tap can try again.
                if (response.getData() == 1) {
                    PersonalPre.saveBibleCardLast(bookId+ "%" + chapterId);
                    PersonalPre.addBibleCard(bookId + "%" + chapterId + "%" + cardTime);
                    cardTickView.setVisibility(View.VISIBLE);
                    drawCardView.setText(getDrawCardText(chapterId, bookId));
                    // When the user enabled moving on after a card, the activity turns to the next
                    // page.
                    if (PersonPre.getCardToNext()){
                        activity.nextPage();
                    }
                }
            }
        });
    }

    /**
     * Chapter 0 is the book introduction and gets its own title; any other number is formatted
     * into the chapter name string.
     */
    public final String getChapterTitle(int chapterId) {
        if (chapterId==0){
            return getString(R.string.introduce);
        }
        return getString(R.string.chapter_name, chapterId);
    }

    /**
     * Joins the highlight key fields with &, e.g. verse 3, chapter 2, book 1 gives
     * "bibleId&1&2&3"; syncFavor puts the user id and & in front.
     */
    public final String buildHighlightId(int verse, int chapterId, int bookId, String bibleId) {
        return bibleId
                + "&" +bookId
                + "&" +chapterId
                + "&" +verse;
    }

    /**
     * Shows the write-idea text right away and asks the server for this chapter's idea count. A
     * count of zero or a failure keeps the write-idea text; errors are ignored, leaving whatever
     * text is shown.
     */
    public void updateIdeaCount() {
        ideaNumView.setVisibility(View.VISIBLE);
        ideaNumView.setText(getString(R.string.write_idea));
        UserHttpHelper.getInstace(getContext())
                .ideaNum(activity.getBibleId()
                        , bookId
                        , chapterId
                        , new BaseHttpCallBack<CommonResponse>(CommonResponse.class, getContext()) {
                    @Override
                    public void onStarted() {
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {

                    }

                    @Override
                    public void onResultFail(Object object, CommonResponse response) {
                        ideaNumView.setText(getString(R.string.write_idea));
                    }

                    @Override
                    public void onResultSuccess(Object object, CommonResponse response) {
                        if (response.getData() == 0) {
                            ideaNumView.setText(getString(R.string.write_idea));
                        } else {
                            ideaNumView.setText(getString(R.string.idea_num, response.getData()));
                        }

                    }
                });
    }

    /**
     * Reads the chapter's note count for the stored user from local storage and hides the note
     * link when there are none.
     */
    public void updateNoteCount() {
        int noteNum = activity.highLightDao.getChapterNoteNum(PersonPre.getReadingBibleId(), bookId,chapterId,PersonPre.getUserID());
        if (noteNum > 0) {
            noteNumView.setText(getString(R.string.num_of_notes, noteNum));
            noteNumView.setVisibility(View.VISIBLE);
        } else {
            noteNumView.setVisibility(View.GONE);
        }
    }

    /**
     * Reloads footer counts and the verse list. Card drawing is offered only to a logged-in user
     * with card mode on, outside easy reading mode and never for chapter 0; the card tick shows
     * when today's key is already stored.
     */
    public void refreshData() {
        updateNoteCount();
        if (!TextUtils.isEmpty(PersonPre.getUserID())
                && PersonPre.getCardMode()
                && !PersonPre.isReadEasyMode()
                && chapterId!=0){
            cardDrawLayout.setVisibility(View.VISIBLE);
            String key = bookId + "%" + chapterId + "%" + DateStampUtils.dayTime();
            if (PersonalPre.getBibleCardList().contains(key)){
                cardTickView.setVisibility(View.VISIBLE);
            }else {
                cardTickView.setVisibility(View.GONE);
            }
            drawCardView.setText(getDrawCardText(chapterId, bookId));
        }else {
            cardDrawLayout.setVisibility(View.GONE);
        }
        updateIdeaCount();
        // Three load paths: the whole chapter, only the listed verses, or one verse. The card view
        // is hidden for the last two, even if the checks above showed it.
        if (verseId == -1) {
            if (verseIds.isEmpty()) {
                List<VersesDto> versesDtos = activity.getBibleReadDao().getVerses(activity.getBibleId(), bookId, chapterId);
                adapter.setList(versesDtos);
            } else {
                cardDrawLayout.setVisibility(View.GONE);
                List<VersesDto> sortDtos = activity.getBibleReadDao().getAllData(activity.getBibleId(), bookId, chapterId, verseIds);
                Log.e(logTag, "initBaseData: " + gson.toJson(sortDtos));
                adapter.setList(sortDtos);
            }
        } else {
            cardDrawLayout.setVisibility(View.GONE);
            VersesDto versesDto = activity.getBibleReadDao().getVersesContent(activity.getBibleId(), getVerseKey(bookId, chapterId, verseId));
            List<VersesDto> dtos = new ArrayList<>();
            dtos.add(versesDto);
            adapter.setList(dtos);
        }
    }

    /**
     * Builds the reusable idea dialog. Button type 0 submits after text checks and a 30-second gap
     * since the last post; type 1 closes, asking first when text has been typed.
     */
    public final void initIdeaDialog() {
        ideaDialog = new CustomDialogFragment();
        ideaDialog.setOnDialogClick(new BaseDialogFragment.OnDialogClick() {
            @Override
            public void onClick(int type) {
                switch (type) {
                    case 0:
                        // judgeUtils checks the idea text before posting.
                        if (judgeUtils.isIdeaWrite(ideaDialog.getIdeaText())) {
                            // Posts must be at least 30 seconds apart
                            if (System.currentTimeMillis() - PersonPre.getLastTime() < 30000) {
                                showTips(getString(R.string.submit_time_need_over_30));
                            } else {
                                submitIdea();
                            }
                        }
                        break;
                    case 1:
                        // An empty editor closes at once; otherwise a confirm prompt clears the
                        // text and quoted verses before dismissing.
                        if (ideaDialog.isEditEmpty()) {
                            ideaDialog.dismiss();
                            clearSelection();
                        } else {
                            DialogHelper.showEasyDialog(getContext(), getString(R.string.idea_post_close_confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ideaDialog.clearEdit();
                                    ideaDialog.setBibleText("");
                                    ideaDialog.dismiss();
                                    clearSelection();
                                }
                            });
                        }
                        break;
                }
            }
        });
    }

    /**
     * With press-to-search enabled, a long press flips the pressed verse in the selection and
     * passes the selection straight to the search text, which then clears it; a verse that was
     * already selected is deselected by the flip.
     */
    public void onTextSearchPressed(int selectedVerse) {
        if (PersonPre.getPressToSearch()) {
            adapter.toggleSelect(selectedVerse);
            shareVerseText();
        }
    }

    /**
     * Order matters: the activity and adapter must exist before initFooter and setAdapter, and
     * ids, verse ids and the dialog must be set before refreshData loads anything.
     */
    @Override
    public void initWidget(View parentView) {
        super.initWidget(parentView);
        // A custom background color applies only in light mode.
        if (!PersonPre.getDark()) {
            mainLayout.setBackgroundColor(PersonPre.getBibleBackColor());
        }
        gson = new Gson();
        activity = (AnnotationActivity) this.getHostActivity();
        adapter = new AnnotationMainAdapter(this, activity.getTypeface());
        initFooter();
        contentList.setAdapter(adapter);

        // The annotation id and verse list both come from the fragment arguments.
        annotationId = getArguments().getString("BIBLE_VIPannotation_id");
        verseIds = getArguments().getIntegerArrayList("BIBLE_VIPannotation_verses");
        gson = new Gson();
        judgeUtils = new JudgeUtils(getContext());

        // Id format: book%chapter[%verse]
        String[] ids = annotationId.split("%");

        // "5%3" gives book 5, chapter 3 and verseId -1; "5%3%7" also sets verse 7. A part that is
        // not a number throws NumberFormatException.
        bookId = Integer.parseInt(ids[0]);
        chapterId = Integer.parseInt(ids[1]);
        if (ids.length == 2) {
            verseId = -1;
        } else {
            verseId = Integer.parseInt(ids[2]);
        }

        Collections.sort(verseIds);
        initIdeaDialog();
        refreshData();

    }


    /**
     * Opens the contents of an underline. A lone dictionary item, type 1, goes straight to the
     * dictionary, and a lone redirect, type 4, holding exactly one link goes straight to that
     * link. Anything else is shown in a single-button dialog titled with the entry's source, with
     * gray clickable spans for words and links.
     */
    public void showUnderlineDialog(UnderlineEntity annotation) {
        final Alert_Dialog_SingleBtn dialog = new Alert_Dialog_SingleBtn(activity);
        dialog.setBtnStr(activity.getString(R.string.close));
        dialog.setTitleStr(annotation.getFrom());
        String words = annotation.getmStr();//获取下划线中的内容

        List<UnderlineEntity> mList = new BibleTextTools().parseUnderlines(words);
        if (mList.size() == 1) {
            UnderlineEntity txe = mList.get(0);
            if (txe.getType() == 1) {
                activity.showDictionaryEntry(txe);
                return;
            }
            //重定向
            if (txe.getType() == 4) {
                List<BibleLinkEntity> links = new BibleTextTools().parseLinks(txe.getmStr());
                if (links.size() == 1) {
                    activity.showBibleLinks(links.get(0));
                    return;
                }
            }
        }
        // Gray text color follows the dark-mode setting and is used for both clickable spans and
        // plain text.
        final int color_gray = ContextCompat.getColor(activity,
                PersonPre.getDark() ? R.color.text_666_color_dark : R.color.text_666_color_light);
        final BibleTextSSBClick tspHelper = new BibleTextSSBClick();
        // The span factory returns no click span for default and image items.
        BibleTextSSBTools btst = new BibleTextSSBTools(activity, new BibleTextSSBTools.TextClickFactory() {
            @Override
            public ClickableSpan createUnderlineSpan(final UnderlineEntity txeItem) {
                OnSSBClick onClickMean = new OnSSBClick() {
                    @Override
                    public void onClick() {
                        activity.showDictionaryEntry(txeItem);
                    }
                };
                return tspHelper.createTextWordsClickWithDialog(color_gray,
                        dialog, onClickMean);
            }

            @Override
            public ClickableSpan createLinkSpan(final BibleLinkEntity blie) {
                OnSSBClick onClickMean = new OnSSBClick() {
                    @Override
                    public void onClick() {
                        activity.showBibleLinks(blie);
                    }
                };
                return tspHelper.createTitleTextClickWithDialog(color_gray, dialog, onClickMean);
            }

            @Override
            public ClickableSpan createDefaultSpan() {
                return null;
            }

            @Override
            public ClickableSpan createImageSpan(UnderlineEntity strongEntity) {
                return null;
            }
        });

        // Text size follows easy reading mode, which has its own size setting.
        dialog.setMessageStr(btst.buildPlainSpans(
                mList,
                PersonPre.isReadEasyMode() ? PersonPre.getSimpleBibleSize() : PersonPre.getBibleSize(),
                color_gray));
        dialog.show();

    }

    /**
     * Sends the selection to the activity's search text as a reference line and the verse texts.
     * For Genesis chapter 3 with verses 5 and 7 selected, the text is "Genesis 3:5,7" then a
     * newline, verse 5, a newline, verse 7; chapter 0 uses the introduction string instead of a
     * number.
     */
    public final void shareVerseText() {
        if (adapter.getSelectedIds().isEmpty()) {
            return;
        }
        String verseName = activity.getBibleReadDao().getBookName(activity.getBibleId(),String.valueOf(bookId))
                + " " + (chapterId==0?getString(R.string.introduce): String.valueOf(chapterId)) + ":";
        String contentStr = "";
        for (int i = 0; i < adapter.getSelectedIds().size(); i++) {
            if (i > 0) {
                verseName += ",";
                contentStr += "\n";
            }
            verseName += adapter.getSelectedIds().get(i);
            contentStr += activity.getBibleReadDao().getVerseContent(activity.getBibleId(), "verse_" + bookId + "_" + chapterId + "_" + adapter.getSelectedIds().get(i));
        }

        activity.showSearchText(verseName + "\n" + contentStr);
        clearSelection();
    }

    /**
     * Posts the idea for the selected verses. The user profile comes from stored JSON, and a parse
     * exception leaves the empty UserDto. Muted users, with gag 1, get a notice and lose the
     * selection.
     */
    public final void submitIdea() {
        if (adapter.getSelectedIds().isEmpty()) {
            return;
        }

        UserDto userDto = new UserDto();
        try {
            userDto = gson.fromJson(PersonPre.getUserInfo(), UserDto.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (userDto.getGag() == 1) {
            showTips(R.string.sorry_you_gag);
            clearSelection();
            return;
        }
        FirebaseUtils firebaseUtils = new FirebaseUtils(activity);
        firebaseUtils.getBundle().putString("from", "1");
        firebaseUtils.doLogEvent("event_verse_thought_create");
        // Held final so the success callback can pick the matching tip.
        final int audit = NumSetUtils.getAudit(ideaDialog.getIdeaText());
        // The verse ids go as JSON, and the flag after audit is 1 only when the stored identify
        // status is above 2.
        UserHttpHelper.getInstace(getContext())
                .postIdea(PersonPre.getReadingBibleId(), bookId, chapterId, gson.toJson(adapter.getSelectedIds())
                        , PersonPre.getUserID(), PersonPre.getUserToken()
                        , activity.getBibleReadDao().getBibleName(activity.getBibleId())
                        , activity.getBibleReadDao().getBookName(activity.getBibleId(), String.valueOf(bookId))
                        , ideaDialog.getIdeaText()
                        , userDto.getNickName(), userDto.getIcon(),
                        audit,
                        PersonalPre.getIdentifyStatus() > 2 ? 1 : 0,
                        new BaseHttpCallBack<CommonResponse>(CommonResponse.class, getContext()) {
                            @Override
                            public void onResultSuccess(Object object, CommonResponse response) {
                                // The saved time feeds the 30-second check in the idea dialog; on
                                // failure the dialog stays open with its text, since only success
                                // dismisses it.
                                PersonPre.saveLastTime(System.currentTimeMillis());
                                ideaDialog.clearEdit();
                                ideaDialog.dismiss();
                                updateIdeaCount();
                                if (audit == 1) {
                                    showTips(getString(R.string.idea_post_success));
                                } else {
                                    showTips(getString(R.string.idea_post_success_no_audit));
                                }
                                clearSelection();
                            }
                        });
    }

}
