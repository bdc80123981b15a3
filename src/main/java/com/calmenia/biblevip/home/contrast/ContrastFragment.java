/*
 * Shows one chapter of several Bible translations side by side as one page of a paged reader, and
 * handles what the reader does with the verses selected on that page. loadVerses interleaves the
 * translations' verses into one list for the nested ContrastAdapter. Tapping a row's text toggles
 * its key in the host activity's shared selection, updateBottomBar picks one of two action bars,
 * and onClick runs copy, share, search, highlight, label, note, idea or audio actions, most of
 * which end in hideActionBars clearing the selection. Single-verse and loop playback are tracked
 * by row position in singlePlayPosition and loopPlayPosition. Public methods that take a page
 * number return unless it equals pageIndex, so a caller can send them to every page and only the
 * matching fragment reacts. Selection keys have the form bibleId&bookId&chapterId&verseId, and
 * versesMap is keyed by bibleId&verseId.
 */
package com.calmenia.biblevip.home.contrast;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildClickListener;
import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.google.gson.Gson;
import com.lzx.starrysky.SongInfo;
import com.lzx.starrysky.StarrySky;
import com.lzx.starrysky.manager.PlayerControl;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseDialogFragment;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.bibletools.BibleTTfTools;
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
import com.calmenia.biblevip.idea.activity.IdeaListActivity;
import com.calmenia.biblevip.mine.note.MyBibleNoteActivity;
import com.calmenia.biblevip.mine.note.MyNoteActivity;
import com.calmenia.biblevip.mine.resource.ResourceManageActivity;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.utils.ScriptureCopyTemplate;
import com.calmenia.biblevip.utils.ScriptureCopyUtil;
import com.calmenia.biblevip.utils.TextChangeUtils;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.inter.OnOverScrollListener;
import com.calmenia.biblevip.view.Alert_Dialog_SingleBtn;
import com.calmenia.biblevip.view.CustomDialogFragment;
import com.calmenia.biblevip.view.OverScrollLayout;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.BibleSumDto;
import com.calmenia.httplib.dto.FavorDto;
import com.calmenia.httplib.dto.LabelDto;
import com.calmenia.httplib.dto.UserDto;
import com.calmenia.httplib.dto.VerseVoiceDto;
import com.calmenia.httplib.dto.bible.VersesDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.utils.AESCBC128Util;
import com.calmenia.httplib.utils.Logger;
import com.calmenia.httplib.utils.UserHttpHelper;
import com.zhy.changeskin.SkinManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_contrast)
public class ContrastFragment extends BaseFragment {
    public static String TAG = ContrastFragment.class.getSimpleName();

    /**
     * Holds the interleaved rows of every compared translation for this chapter. Its
     * LinearLayoutManager is kept in layoutManager for offset scrolling.
     */
    @ViewInject(R.id.contrast_list)
    public RecyclerView contrastList;

    /**
     * Action bar shown when the selection spans more than one translation; updateBottomBar
     * switches between it and readActionBar.
     */
    @ViewInject(R.id.contrast_read_do)
    public LinearLayout contrastActionBar;

    /**
     * Action bar shown when every selected verse belongs to one translation. It contains
     * drawButton and the single-translation actions.
     */
    @ViewInject(R.id.read_do)
    public LinearLayout readActionBar;

    /**
     * Its label doubles as state: updateBottomBar sets it to R.string.clear when the selection is
     * already highlighted, and onClick and toggleFavor compare against that string to choose
     * between removing and adding.
     */
    @ViewInject(R.id.bible_draw)
    public TextView drawButton;

    /**
     * Pulling past the top or bottom of the list turns to the previous or next chapter page,
     * through the listener set in initWidget.
     */
    @ViewInject(R.id.over_out)
    public OverScrollLayout overScrollLayout;

    /**
     * Hint text that follows the pull distance and tells whether releasing will change the page.
     */
    @ViewInject(R.id.pull_text)
    public TextView pullText;

    /**
     * Only its height is read, to place the pull hint when over-scrolling at the bottom.
     */
    @ViewInject(R.id.now_back)
    public FrameLayout nowBackLayout;
    public LinearLayoutManager layoutManager;
    /**
     * The host activity cast once in initWidget. It holds the selection list, the DAOs, voice
     * settings and page navigation, and most methods here go through it.
     */
    public ContrastActivity activity;
    public ContrastAdapter adapter;
    /**
     * Page number read from the fragment arguments. -1 means the argument was missing and
     * initWidget stops early. Page-filtered methods compare it with their currentPage argument.
     */
    public int pageIndex;
    /**
     * bookId and chapterId are worked out from pageIndex in loadVerses and used by the actions and
     * keys built on this page.
     */
    public int bookId;
    public int chapterId;
    public Gson gson;
    /**
     * Lookup from "bibleId&verseId" to that translation's verse, rebuilt by loadVerses. Copy and
     * search actions use it to turn selection keys back into verse objects.
     */
    public Map<String, VersesDto> versesMap;
    /**
     * Set by updateBottomBar from hasMultipleBibles each time the selection is non-empty.
     */
    public boolean multiBible = false;
    /**
     * Adapter position of the row playing once, or -1. The click handlers clear loopPlayPosition
     * before setting this, and the reverse, so only one of the two names a row at a time.
     */
    public int singlePlayPosition = -1;
    /**
     * Adapter position of the row set to repeat, or -1. fillData marks that row's loop icon as
     * selected.
     */
    public int loopPlayPosition = -1;
    /**
     * Row marked by highlightScrollTo. fillData treats it like the single-play row and marks its
     * read icon. Row play and loop taps reset it through activity.resetPlayback before starting
     * their own audio.
     */
    public int highlightPosition = -1;
    /**
     * Pull outcome shared by the over-scroll callbacks: -1 nothing, 1 go to the previous page, 2
     * go to the next page. onScrollOver reads it on release and sets it back to -1.
     */
    public int overScrollState = -1;
    /**
     * Last RecyclerView scroll state. 0 is idle, and highlightScrollTo does not auto-scroll while
     * this is above 0.
     */
    public int scrollState = 0;
    /**
     * Signed running total of dy in the current scroll direction. It resets when the direction
     * changes, so only an unbroken scroll in one direction reaches the 46dp limit.
     */
    public int scrollDistance;
    /**
     * ideaNumView and noteNumView point at views in the last list row. fillData captures them and
     * the refresh methods update them. They are null until that row has been bound.
     */
    public TextView ideaNumView;
    public TextView noteNumView;
    /**
     * Dialog for writing an idea about the selected verses. initIdeaDialog creates it and the
     * bible_idea case shows it.
     */
    public CustomDialogFragment ideaDialog;
    public JudgeUtils judgeUtils;
    /**
     * Set when playSingleItem stops a track that was still playing. The next onSinglePlayFinished
     * call on this page is ignored once, so the new row keeps its playing mark.
     */
    public boolean ignoreStop = false;
    /**
     * scrollToPending and pendingPosition carry the second step of smoothScrollToItem. The idle
     * listener added in initWidget finishes that step once the first smooth scroll stops.
     */
    public boolean scrollToPending;
    public int pendingPosition;

    @Event(value={R.id.bible_draw,R.id.bible_label,R.id.bible_note,R.id.bible_share,
            R.id.bible_text_search,R.id.bible_original,R.id.bible_idea,R.id.bible_annotation,
            R.id.bible_beats,R.id.bible_copy,R.id.close_choose,R.id.close_contrast_select,R.id.contrast_search,
            R.id.contrast_share,R.id.contrast_copy},type=View.OnClickListener.class)
    private void onClick(View view) {
        // Only the copy cases fill this. It stays null when the saved template JSON fails to
        // parse, and is passed on to ScriptureCopyUtil as it is.
        ScriptureCopyTemplate template = null;
        switch (view.getId()) {
            // A non-empty PersonPre.getReadingOriginal() opens the original-text viewer directly.
            // Otherwise the resource manager opens, pointed at the first selected verse.
            case R.id.bible_original:
                if (activity.getSelectedVerseKeys().isEmpty()) {
                    return;
                }
                if (!TextUtils.isEmpty(PersonPre.getReadingOriginal())) {
                    // 如果已经加载了，就直接显示
                    if (activity.getSelectedVerseKeys().size() > 1){
                        ArrayList<Integer> intVerses = new ArrayList<>();
                        for (String key : activity.getSelectedVerseKeys()) {
                            // The verse number is the fourth key part; for example "h&43&3&16"
                            // gives 16.
                            intVerses.add(Integer.parseInt(key.split("&")[3]));
                        }
                        OriginalActivity.startWithVerseIds(getContext(),bookId+"-"+chapterId,intVerses);
                    }else {
                        // Passes a single "book-chapter-verse" reference, for example 43-3-16 for
                        // book 43, chapter 3, verse 16.
                        OriginalActivity.start(getContext(),bookId + "-" + chapterId + "-" + activity.getSelectedVerseKeys().get(0).split("&")[3]);
                    }
                } else {
                    ResourceManageActivity.launchJumpToBook(getContext(), true, bookId + "-" + chapterId + "-" + activity.getSelectedVerseKeys().get(0).split("&")[3]);
                }
                hideActionBars();
                break;
            case R.id.bible_share:
                if (activity.getSelectedVerseKeys().isEmpty()) {
                    return;
                }
                // Verse numbers are sorted ascending, so the share screen gets them in reading
                // order no matter which order they were tapped in.
                ArrayList<Integer> verseIds = new ArrayList<>();
                for (String key : activity.getSelectedVerseKeys()) {
                    verseIds.add(Integer.parseInt(key.split("&")[3]));
                }
                Collections.sort(verseIds);
                // This bar only appears when one translation is selected, so the first key's
                // translation stands for the whole selection.
                HomeShareActivity.startWithBibleVerses(getContext(), bookId, chapterId, getSelectedBibleId(), verseIds);
                hideActionBars();
                break;
            case R.id.bible_text_search:
                if (activity.getSelectedVerseKeys().isEmpty()) {
                    return;
                }
                // Builds a header such as "Name 3:3,16", where getChapterLabel turns chapter 0
                // into the introduction label, plus one line of text per verse. Selecting 16 and
                // then 3 still gives "3,16", because the numbers are sorted first.
                StringBuilder text1 = new StringBuilder(
                        activity.getBibleReadDaoField().getBookName(getSelectedBibleId(), String.valueOf(bookId)) + " " + getChapterLabel(chapterId) + ":");
                StringBuilder text2 = new StringBuilder();
                List<Integer> verseKesy2 = new ArrayList<>();
                for (int i = 0; i < activity.getSelectedVerseKeys().size(); i++) {
                    verseKesy2.add(Integer.parseInt(activity.getSelectedVerseKeys().get(i).split("&")[3]));
                }
                Collections.sort(verseKesy2);
                for (int j = 0; j < verseKesy2.size(); j++) {
                    if (j > 0) {
                        text1.append(",");
                        text2.append("\n");
                    }
                    text1.append(verseKesy2.get(j));
                    // Verse text is looked up by the key "verse_<book>_<chapter>_<verse>" in the
                    // selected translation.
                    text2.append(activity.getBibleReadDaoField().getVerseContent(getSelectedBibleId(),
                            "verse_" + bookId + "_" + chapterId + "_" + verseKesy2.get(j)));
                }

                activity.showSearchText(text1 + "\n" + text2);
                hideActionBars();
                new FirebaseUtils(getContext()).doLogEvent("event_verse_query");
                break;
            case R.id.bible_copy:
                if (activity.getSelectedVerseKeys().isEmpty()) {
                    return;
                }


                // Verse ids and verse objects are sorted separately: the ids ascending, the
                // objects by VersesDto's own ordering. renderByMore gets both lists along with the
                // translation's full and short names.
                ClipboardManager cmb = (ClipboardManager)getContext(). getSystemService(Context.CLIPBOARD_SERVICE);

                List<Integer> verseKesy3 = new ArrayList<>();
                List<VersesDto> verseDtos2 = new ArrayList<>();

                for (int i = 0; i < activity.getSelectedVerseKeys().size(); i++) {
                    verseKesy3.add(Integer.parseInt(activity.getSelectedVerseKeys().get(i).split("&")[3]));
                    // versesMap is keyed by translation id and verse number, taken from key parts
                    // 0 and 3.
                    verseDtos2.add(versesMap.get(activity.getSelectedVerseKeys().get(i).split("&")[0]+"&"+activity.getSelectedVerseKeys().get(i).split("&")[3]));
                }
                Collections.sort(verseDtos2);
                Collections.sort(verseKesy3);
                try {
                    // A failed parse is only printed, and copying continues with a null template.
                    template = gson.fromJson(
                            PersonPre.getCopySaveTemp(),
                            ScriptureCopyTemplate.class
                    );

                } catch (Exception e) {
                    e.printStackTrace();
                }
                cmb.setText(ScriptureCopyUtil.renderByMore(verseDtos2,verseKesy3,activity.getBibleReadDaoField().getBibleAllName(getSelectedBibleId()),
                        activity.getBibleReadDaoField().getBibleName(getSelectedBibleId()),template));

                showTips(R.string.copy_success);
                new FirebaseUtils(getContext()).doLogEvent("event_verse_copy");
                hideActionBars();
                break;
            case R.id.bible_idea:
                // Nothing happens unless activity.isLoginAfter() returns true.
                if (!activity.isLoginAfter()) {
                    return;
                }
                if (activity.getSelectedVerseKeys().isEmpty()) {
                    return;
                }
                SpannableStringBuilder ideaText = new SpannableStringBuilder();
                // The title is the book name plus the chapter title, colored for dark or light
                // mode. After it each verse follows as "n." and its text, sorted by verse number,
                // with no separator between verses.
                SpannableString title = new SpannableString(
                        activity.getBibleReadDaoField().getBookName(getSelectedBibleId(), String.valueOf(bookId)) + " " + activity.getChapterTitle(chapterId));
                title.setSpan(
                        new ForegroundColorSpan(ContextCompat.getColor(getContext(), PersonPre.getDark()?R.color.main_text_dark:R.color.main_text_light)),
                        0, title.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ideaText.append(title);
                ideaText.append("\n");
                List<Integer> tempVerserDtos = new ArrayList<>();
                for (int i = 0; i < activity.getSelectedVerseKeys().size(); i++) {
                    tempVerserDtos.add(Integer.parseInt(activity.getSelectedVerseKeys().get(i).split("&")[3]));
                }
                Collections.sort(tempVerserDtos);
                for (Integer verseDto : tempVerserDtos) {
                    ideaText.append(verseDto + ".");
                    ideaText.append(activity.getBibleReadDaoField().getVerseContent(getSelectedBibleId(), "verse_" + bookId + "_" + chapterId + "_" + verseDto));
                }

                // The dialog keeps this text until the close path in initIdeaDialog clears it or a
                // submit succeeds.
                ideaDialog.show(getChildFragmentManager(), "dialog");
                ideaDialog.setBibleText(ideaText);
                break;
            case R.id.bible_label:
                addLabels();
                break;
            case R.id.bible_note: {
                if (activity.getSelectedVerseKeys().isEmpty()) {
                    return;
                }
                ArrayList<Integer> noteVerses = new ArrayList<>();
                // Book and chapter come from the key parts of the last key in the loop. All keys
                // on this page name the same chapter, so any key would give the same values.
                int noteBookId = -1;
                int noteChapterId = -1;
                for (String key : activity.getSelectedVerseKeys()) {
                    noteBookId = Integer.parseInt(key.split("&")[1]);
                    noteChapterId = Integer.parseInt(key.split("&")[2]);
                    noteVerses.add(Integer.parseInt(key.split("&")[3]));
                }
                MyBibleNoteActivity.startForVerses(getHostActivity(), noteBookId, noteChapterId,
                        activity.getBibleReadDaoField().getBookName(getSelectedBibleId(), String.valueOf(noteBookId)), noteVerses);
                hideActionBars();
                break;
            }
            case R.id.bible_annotation:
                if (activity.getSelectedVerseKeys().isEmpty()) {
                    return;
                }
                // An empty list or the literal "[]" means no annotation source is chosen, and the
                // resource manager opens instead.
                String annotationList = PersonPre.getAnnotationSelectList();
                if (TextUtils.isEmpty(annotationList) || "[]".equals(annotationList)) {
                    ResourceManageActivity.launch(getContext(), false, 1);
                } else {
                    // More than one verse opens annotations for the verse list; a single verse
                    // passes only its number.
                    if (!activity.getSelectedVerseKeys().isEmpty() && activity.getSelectedVerseKeys().size() > 1) {
                        ArrayList<Integer> intVerses = new ArrayList<>();
                        for (String key : activity.getSelectedVerseKeys()) {
                            intVerses.add(Integer.parseInt(key.split("&")[3]));
                        }
                        AnnotationActivity.startAnnotationWithVerses(getHostActivity(), bookId, chapterId, intVerses

                        );
                    } else {
                        AnnotationActivity.startAnnotation(
                                getHostActivity(), bookId, chapterId, Integer.parseInt(activity.getSelectedVerseKeys().get(0).split("&")[3]));
                    }
                }
                hideActionBars();
                break;
            case R.id.bible_beats:
                if (activity.getSelectedVerseKeys().isEmpty()) {
                    return;
                }
                List<Integer> verseIdsBeats = new ArrayList<>();
                for (String key : activity.getSelectedVerseKeys()) {
                    verseIdsBeats.add(Integer.parseInt(key.split("&")[3]));
                }
                // hasTheseBeats narrows the selection to verses that have beats. When none do, a
                // tip appears and the method returns before hideActionBars, so the selection
                // stays.
                ArrayList<Integer> hasTextVerseBeats = activity.getBibleBeatsDao().hasTheseBeats(
                        bookId,
                        chapterId,
                        verseIdsBeats
                );

                if (hasTextVerseBeats.isEmpty()) {
                    showTips(R.string.this_verss_no_beats);
                    return;
                }
                BibleBeatsActivity.launch(
                        getHostActivity(),
                        bookId,
                        chapterId,
                        hasTextVerseBeats
                );
                hideActionBars();
                break;
            case R.id.bible_draw:
                if (activity.getSelectedVerseKeys().isEmpty()) {
                    return;
                }
                // A signed-in user goes to toggleFavor, which stores keys prefixed with the user
                // id and syncs them to the server. A guest's highlights are stored locally under
                // the plain selection key.
                if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                    toggleFavor();
                } else {
                    // The button text was set by updateBottomBar: "clear" means the selected
                    // verses are already highlighted, so they are deleted instead of added.
                    if (drawButton.getText().toString().equals(getString(R.string.clear))) {
                        for (String key : activity.getSelectedVerseKeys()) {
                            activity.getHighLightDao().deleteHigh( key);
                        }
                    } else {
                        String bibleName = activity.getBibleReadDaoField().getBibleName(getSelectedBibleId());
                        String bookName = activity.getBibleReadDaoField().getBookName(getSelectedBibleId(), String.valueOf(bookId));
                        for (String key : activity.getSelectedVerseKeys()) {
                            LabelDto dto = new LabelDto(
                                    key,
                                    key.split("&")[0],
                                    bibleName,
                                    bookId,
                                    bookName,
                                    chapterId,
                                    Integer.parseInt(key.split("&")[3]),
                                    System.currentTimeMillis(),""
                            );
                            activity.getHighLightDao().addHigh(dto);
                            // One analytics event is logged for each highlighted verse, not one
                            // per tap.
                            new FirebaseUtils(getContext()).doLogEvent("event_verse_highlight");
                        }
                        showTips(getString(R.string.operation_success));
                    }
                    hideActionBars();
                }
                break;
            case R.id.close_choose:
            // Both close buttons only drop the selection and hide the bars.
            case R.id.close_contrast_select:
                hideActionBars();
                break;

            case R.id.contrast_copy:
                // Copying from the multi-translation bar makes one text block per translation.
                // Each block has that translation's selected verses in order, and the blocks are
                // joined with newlines.
                try {
                    template = gson.fromJson(
                            PersonPre.getCopySaveTemp(),
                            ScriptureCopyTemplate.class
                    );
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String textCopy = "";
                List<String> keys = new ArrayList<>();
                List<List<VersesDto>> allVersesNewOrder = new ArrayList<>();

                // Collects the distinct translation ids in the order they first appear in the
                // selection, which sets the order of the blocks.
                for (String s : activity.getSelectedVerseKeys()) {
                    if (!keys.contains(s.split("&")[0])) {
                        keys.add(s.split("&")[0]);
                    }
                }
                for (String key : keys) {
                    List<VersesDto> verseDtoList = new ArrayList<>();
                    for (String s : activity.getSelectedVerseKeys()) {
                        Log.e(TAG, "onClick: "+s );
                        if (s.split("&")[0].equals(key)) {
                            verseDtoList.add(
                                    versesMap.get(
                                            s.split("&")[0]+"&"+s.split("&")[3]
                                    )
                            );

                        }
                    }
                    Log.e(TAG, "onClick: "+key+" "+verseDtoList.size() );
                    Collections.sort(verseDtoList);
                    allVersesNewOrder.add(verseDtoList);
                }

                ClipboardManager cmb2 = (ClipboardManager)getContext(). getSystemService(Context.CLIPBOARD_SERVICE);

                // Each block takes the full name from the first verse's getHnm and the short name
                // from its translation id. The list is never empty, because each key in keys came
                // from at least one selected verse.
                for (List<VersesDto> versesDtoList : allVersesNewOrder) {
                    Collections.sort(versesDtoList);

                    List<Integer> verseIdsNew = new ArrayList<>();
                    for (VersesDto dto :
                            versesDtoList) {
                        verseIdsNew.add(dto.getId());
                    }
                    textCopy += ScriptureCopyUtil.renderByMore(versesDtoList, verseIdsNew,
                            versesDtoList.get(0).getHnm(), activity.getBibleReadDaoField().getBibleName(versesDtoList.get(0).getHid()),
                            template)
                            +"\n";
                }
                cmb2.setText(
                        textCopy
                );

                showTips(R.string.copy_success);
                new FirebaseUtils(getContext()).doLogEvent("event_verse_copy");
                hideActionBars();
                break;
            case R.id.contrast_search:
                // The header comes from the first row in the adapter: book name and chapter title.
                // Then one line is added per selected key in selection order, shaped like
                // "16.text(name)" with the translation name in brackets.
                String contrastSearchText = adapter.getData().get(0).getBn()+" "+activity.getChapterTitle(adapter.getData().get(0).getCid())+"\n";
                for (String s : activity.getSelectedVerseKeys()) {
                    VersesDto dto = versesMap.get(
                            s.split("&")[0]+"&"+s.split("&")[3]
                    );
                    contrastSearchText+=dto.getId()+"."+dto.getText()+"("+dto.getHnm()+")\n";
                }
                activity.showSearchText(
                        contrastSearchText
                );
                hideActionBars();
                break;
            case R.id.contrast_share:
                ArrayList<String> key = new ArrayList<>();
                for (String s : activity.getSelectedVerseKeys()) {
                    // "&" is replaced with "%" in each key, so "h&43&3&16" becomes "h%43%3%16"
                    // before it goes to the share screen.
                    key.add(s.replace("&","%"));
                }
                HomeShareActivity.startWithContrast(getContext(),bookId,key,chapterId);
                hideActionBars();
                break;
        }

    }

    /**
     * Tag 0 is the submit button and tag 1 is close. Submit checks the text with JudgeUtils and a
     * 30-second gap since the last successful post before calling postIdea6.
     */
    public final void initIdeaDialog() {
        ideaDialog = new CustomDialogFragment();
        ideaDialog.setOnDialogClick(new BaseDialogFragment.OnDialogClick() {
            @Override
            public void onClick(int tag) {
                switch (tag) {
                    case 0: {
                        if (!judgeUtils.isIdeaWrite(ideaDialog.getIdeaText())) {
                            return;
                        }
                        // 30 * 1000 is 30 seconds in milliseconds, measured from the time
                        // postIdea6 saves on success. A tap 20 seconds after a post shows a tip
                        // and sends nothing.
                        if (System.currentTimeMillis() - PersonPre.getLastTime() < 30 * 1000) {
                            showTips(getString(R.string.submit_time_need_over_30));
                            return;
                        }
                        postIdea6();
                        break;
                    }
                    case 1:
                        // An empty editor closes at once. Otherwise a confirmation dialog clears
                        // both the typed text and the verse text before dismissing, so the next
                        // opening starts empty.
                        if (ideaDialog.isEditEmpty()) {
                            ideaDialog.dismiss();
                            hideActionBars();
                        } else {
                            DialogHelper.showEasyDialog(getContext(),
                                    getString(R.string.idea_post_close_confirm),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            ideaDialog.clearEdit();
                                            ideaDialog.setBibleText("");
                                            ideaDialog.dismiss();
                                            hideActionBars();
                                        }
                                    }
                            );
                        }
                        break;
                }
            }
        });
    }

    /**
     * Stores a label locally for each selected verse, then uploads the whole batch once when a
     * user id exists. Signed-in users seed NumSetUtils.id with their user id, and guests pass
     * another argument.
     */
    public final void addLabels() {
        if (activity.getSelectedVerseKeys().isEmpty()) {
            return;
        }
        ArrayList<LabelDto> labels = new ArrayList<>();
        String bibleName = activity.getBibleReadDaoField().getBibleName(getSelectedBibleId());
        String bookName = activity.getBibleReadDaoField().getBookName(getSelectedBibleId(), String.valueOf(bookId));
        List<Integer> intVerses = new ArrayList<Integer>();
        for (String verse : activity.getSelectedVerseKeys()) {
            LabelDto dto = new LabelDto();
            if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                dto.setId(NumSetUtils.id(PersonPre.getUserID()));
            } else {
                dto.setId(NumSetUtils.id(""));
            }
            dto.setBibleId(verse.split("&")[0]);
            dto.setBibleName(bibleName);
            dto.setBookId(bookId);
            dto.setBookName(bookName);
            dto.setChapterId(chapterId);
            dto.setVerseId(Integer.parseInt(verse.split("&")[3]));
            dto.setCreateTime(System.currentTimeMillis());
            labels.add(dto);
            intVerses.add(Integer.parseInt(verse.split("&")[3]));
            // The label is stored locally right away, before any upload, so a guest still keeps
            // it.
            activity.getHighLightDao().addLabel(dto);
        }
        showTips(getString(R.string.label_add_success));
        new FirebaseUtils(getContext()).doLogEvent("event_verse_bookmark");
        hideActionBars();
        // The labels list is already built, so clearing the selection in hideActionBars does not
        // change what gets uploaded.
        if (!TextUtils.isEmpty(PersonPre.getUserID())) {
            uploadLabels(labels);
        }
    }

    @Override
    public void initWidget(View view) {
        super.initWidget(view);

        // Without the page argument the fragment stops here. Then activity, adapter and the
        // listeners are never set up.
        pageIndex = getArguments().getInt("BIBLE_VIPcontrast_page", -1);
        if (pageIndex == -1) {
            return;
        }
        gson = new Gson();
        judgeUtils = new JudgeUtils(getContext());
        versesMap = new HashMap<>();
        activity = (ContrastActivity) getHostActivity();
        layoutManager = new LinearLayoutManager(getContext());
        contrastList.setLayoutManager(layoutManager);
        // ContrastAdapter is an inner class and reads this fragment's state while binding, such as
        // play positions, colors and the selection.
        adapter = new ContrastAdapter(contrastList);
        contrastList.setAdapter(adapter);
        // Page 0 has no previous chapter, so pulling down is disabled; on the last page, pulling
        // up is disabled. A one-page reader matches the first branch only, so its bottom pull
        // stays enabled.
        if (pageIndex == 0) {
            overScrollLayout.setTopOverScrollEnable(false);
        } else if (pageIndex == activity.getPageCount() - 1) {
            overScrollLayout.setBottomOverScrollEnable(false);
        }
        overScrollLayout.setOnOverScrollListener(new OnOverScrollListener() {
            @Override
            public void onLeftOverScroll() {

            }

            @Override
            public void onRightOverScroll() {

            }

            @Override
            public void onTopOverScroll(int distance) {
                // Hint thresholds are 30dp and 70dp. At density 3 these are 90px and 210px, so a
                // 200px pull shows the "pull" text with state -1, and 220px switches to "release"
                // with state 1.
                if (Math.abs(distance) > DensityUtil.dip2px(30)) {
                    pullText.setVisibility(View.VISIBLE);
                    // The hint sits halfway into the pulled gap, raised by 14dp. distance / 2 is
                    // integer division, done before the absolute value.
                    pullText.setY(Math.abs(distance / 2) - DensityUtil.dip2px(14));
                    if (Math.abs(distance) > DensityUtil.dip2px(70)) {
                        pullText.setText(getString(R.string.release_to_front));
                        overScrollState = 1;
                    } else {
                        pullText.setText(getString(R.string.pull_go_to_front));
                        overScrollState = -1;
                    }
                } else {
                    overScrollState = -1;
                    pullText.setVisibility(View.GONE);
                }
            }

            @Override
            public void onBottomOverScroll(int distance) {
                if (Math.abs(distance) > DensityUtil.dip2px(30)) {
                    pullText.setVisibility(View.VISIBLE);
                    // Same thresholds as the top pull. Here the hint's Y is measured up from the
                    // bottom of nowBackLayout.
                    pullText.setY(nowBackLayout.getHeight() - Math.abs(distance / 2) - DensityUtil.dip2px(14));
                    if (Math.abs(distance) > DensityUtil.dip2px(70)) {
                        pullText.setText(getString(R.string.release_to_next));
                        overScrollState = 2;
                    } else {
                        pullText.setText(getString(R.string.pull_go_to_next));
                        overScrollState = -1;
                    }
                } else {
                    overScrollState = -1;
                    pullText.setVisibility(View.GONE);
                }
            }

            // Runs on release. Only a state of 1 or 2 turns the page, and the state is reset
            // either way so a later release cannot reuse it.
            @Override
            public void onScrollOver() {
                pullText.setVisibility(View.GONE);
                if (overScrollState == 1) {
                    activity.previousPage();
                } else if (overScrollState == 2) {
                    activity.nextPage();
                    // After moving forward, this page's own list goes back to its first row.
                    layoutManager.scrollToPosition(0);
                }
                overScrollState = -1;
            }
        });
        // Handles the row child ids registered in setItemChildListener. A position of -1 means the
        // holder is no longer bound to a row, so the click is dropped.
        adapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
            @Override
            public void onItemChildClick(ViewGroup parent, View childView, int position) {
                if (position == -1) {
                    return;
                }
                switch (childView.getId()) {
                    case R.id.note_num:
                        MyNoteActivity.openNoteList(getHostActivity(), bookId, chapterId, activity.getBibleReadDaoField().getBookName(activity.getCurrentTranslation(), String.valueOf(bookId)));
                        break;
                    case R.id.idea_num:
                        IdeaListActivity.launch(getHostActivity(), bookId, chapterId);
                        break;
                    case R.id.card_draw:
                        drawBibleCard(position);
                        break;
                    case R.id.contrast_read:
                        // A running chapter highlight is cancelled before any row playback, so the
                        // two do not both mark rows.
                        if (highlightPosition != -1) {
                            activity.resetPlayback();
                            highlightPosition = -1;
                            adapter.notifyDataSetChanged();
                        }
                        // Tapping play on the row that is looping switches it to single play
                        // without restarting it. A numeric first part of the voice setting means
                        // the speech path, reset through the activity; otherwise the StarrySky
                        // player's repeat mode is turned off.
                        if (loopPlayPosition == position) {
                            // 由循环播放切换为单次播放
                            loopPlayPosition = -1;
                            singlePlayPosition = position;
                            adapter.notifyItemChanged(position);
                            // Voice settings are stored as "<voice>%<speed>", for example "12%75".
                            // The part before "%" chooses speech (all digits) or recorded audio
                            // (anything else).
                            if (TextUtils.isDigitsOnly(activity.getVoiceSettings().get(adapter.getItem(position).getHid()).split("%")[0])) {
                                activity.resetSingleState();
                            } else {
                                StarrySky.with().setRepeatMode(PlayerControl.REPEAT_MODE_NONE, false);
                            }
                            return;
                        }
                        if (loopPlayPosition != -1) {
                            int temp = loopPlayPosition;
                            loopPlayPosition = -1;
                            adapter.notifyItemChanged(temp);
                        }
                        // A second tap on the row playing once stops it and clears the mark.
                        if (singlePlayPosition == position) {
                            if (TextUtils.isDigitsOnly(activity.getVoiceSettings().get(adapter.getItem(position).getHid()).split("%")[0])) {
                                activity.stopAndHideInfo();
                            } else {
                                activity.readInfoLayout.setVisibility(View.GONE);
                                StarrySky.with().stopMusic();
                            }
                            int temp = singlePlayPosition;
                            singlePlayPosition = -1;
                            adapter.notifyItemChanged(temp);
                            return;
                        }
                        // Single-text speech stops before another row starts, and the old single
                        // row is redrawn without its mark.
                        activity.stopSingleText();
                        if (singlePlayPosition != -1 && singlePlayPosition != position) {
                            int temp = singlePlayPosition;
                            singlePlayPosition = -1;
                            adapter.notifyItemChanged(temp);
                        }
                        playSingleItem(position);
                        // Logged with target "1" for single play; the loop branch logs the same
                        // event with target "2".
                        FirebaseUtils FirebaseUtils = new FirebaseUtils(getContext());
                        FirebaseUtils.getBundle().putString("target", "1");
                        FirebaseUtils.doLogEvent("page_home_contrast_paly");
                        break;
                    case R.id.contrast_loop:
                        if (highlightPosition != -1) {
                            activity.resetPlayback();
                            highlightPosition = -1;
                            adapter.notifyDataSetChanged();
                        }
                        // Tapping loop on the row playing once upgrades it to looping. For speech,
                        // the verse is spoken again through startSingleText, with the chapter
                        // label put in front when the verse id is 1. For recorded audio,
                        // repeat-one is turned on with a repeat count of 4.
                        if (singlePlayPosition == position) {
                            loopPlayPosition = position;
                            singlePlayPosition = -1;
                            adapter.notifyItemChanged(position);
                            if (TextUtils.isDigitsOnly(activity.getVoiceSettings().get(adapter.getItem(position).getHid()).split("%")[0])) {
                                // tts
                                VersesDto dto = adapter.getItem(position);
                                String pText = "";
                                if (dto.getId() == 1) {
                                    pText = activity.buildChapterLabel(
                                            dto.getHid(),
                                            activity.getBibleReadDaoField().getBookName(dto.getHid(), "" + bookId),
                                            bookId,
                                            chapterId) + dto.getContent();
                                } else {
                                    pText = dto.getContent();
                                }
                                activity.startSingleText(
                                        pText
                                );
                            } else {
                                StarrySky.with().setRepeatMode(PlayerControl.REPEAT_MODE_ONE, true);
                                activity.setSpeakRepeatCount(4);
                            }
                            return;
                        }
                        // Tapping loop on the row already looping stops both speech and audio and
                        // clears its mark.
                        if (loopPlayPosition == position) {
                            loopPlayPosition = -1;
                            activity.stopSingleText();
                            if (TextUtils.isDigitsOnly(activity.getVoiceSettings().get(adapter.getItem(position).getHid()).split("%")[0])) {
                                activity.stopAndHideInfo();
                            } else {
                                StarrySky.with().stopMusic();
                            }
                            adapter.notifyItemChanged(position);
                            return;
                        }
                        // Any other marked rows are cleared and redrawn before playLoopItem marks
                        // the new one.
                        if (loopPlayPosition != -1) {
                            int temp = loopPlayPosition;
                            loopPlayPosition = -1;
                            adapter.notifyItemChanged(temp);
                        }
                        if (singlePlayPosition != -1) {
                            int temp = singlePlayPosition;
                            singlePlayPosition = -1;
                            adapter.notifyItemChanged(temp);
                        }
                        playLoopItem(position);
                        FirebaseUtils FirebaseUtils1 = new FirebaseUtils(getContext());
                        FirebaseUtils1.getBundle().putString("target", "2");
                        FirebaseUtils1.doLogEvent("page_home_contrast_paly");
                        break;
                }
            }
        });
        // Hides or shows the activity's container after 46dp of scrolling in one direction. At
        // density 3 (138px), three downward steps of 50px reach 150 and hide it; one upward step
        // first resets the total to 0.
        contrastList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The stored state lets highlightScrollTo avoid jumping the list while the user
                // drags it or it is still settling.
                scrollState = newState;
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy>0&&scrollDistance<0){
                    scrollDistance=0;
                }
                if (dy<0&&scrollDistance>0){
                    scrollDistance=0;
                }
                scrollDistance+=dy;
                if (scrollDistance> DensityUtil.dip2px(46)){
                    activity.hideContainer();
                }else if (scrollDistance<-DensityUtil.dip2px(46)){
                    activity.showContainer();
                }

            }
        });
        // Verses are loaded before the start-verse search below, which scans the adapter data that
        // loadVerses fills.
        loadVerses();
        initIdeaDialog();
        // Jumps only on the page the activity names, and only to the first row whose verse id
        // matches, which is the first translation's row for that verse. needPos 0 is skipped
        // because row 0 is already at the top. The start index is reset so the jump happens once.
        if (activity.getItemVerseIndex() == pageIndex && activity.getStartVerseIndex() > 0) {
            int needPos = -1;
            for (int i = 0; i < adapter.getData().size(); i++) {
                if (adapter.getData().get(i).getId() == activity.getStartVerseIndex()) {
                    needPos = i;
                    break;
                }
            }
            if (needPos > 0) {
                contrastList.scrollToPosition(needPos);
            }
            activity.setStartVerseIndex(-1);
        }

        // 在滚动完成后，如果有待处理的滚动请求，执行后续滚动
        contrastList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (scrollToPending && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    scrollToPending = false;
                    // Finishes the second step of smoothScrollToItem. By now the target is on
                    // screen, so the call takes the in-view branch and lines the row up with the
                    // top.
                    smoothScrollToItem(contrastList, pendingPosition);
                }
            }
        });

    }

    /**
     * Scrolls so the target row ends at the top of the list. Rows above the screen are reached
     * with one smooth scroll. Rows below are scrolled into view first, and the idle listener then
     * calls this again to line them up. At least one child view must be laid out, because the
     * visible range is read from the first and last children.
     */
    public final void smoothScrollToItem(RecyclerView recyclerView, int position) {
        int firstVisibleItem = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(0));
        int lastVisibleItem = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(recyclerView.getChildCount() - 1));

        if (position < firstVisibleItem) {
            // 如果要滚动到的位置在屏幕上方，直接使用平滑滚动
            recyclerView.smoothScrollToPosition(position);
        } else if (position > lastVisibleItem) {
            // 如果要滚动到的位置在屏幕下方，先平滑滚动，停止后再对齐
            recyclerView.smoothScrollToPosition(position);
            pendingPosition = position;
            scrollToPending = true;
        } else {
            // 如果要滚动到的位置在屏幕内，执行平滑滚动
            int pos = position - firstVisibleItem;
            if (pos >= 0 && pos < recyclerView.getChildCount()) {
                int offset = recyclerView.getChildAt(pos).getTop();
                recyclerView.smoothScrollBy(0, offset);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The same start-verse jump as in initWidget, but animated. initWidget resets the start
        // index, so this only runs when the activity sets a new start verse before the fragment
        // resumes.
        if (activity.getItemVerseIndex() == pageIndex && activity.getStartVerseIndex() > 0) {
            int needPos = -1;
            for (int i = 0; i < adapter.getData().size(); i++) {
                if (adapter.getData().get(i).getId() == activity.getStartVerseIndex()) {
                    needPos = i;
                    break;
                }
            }
            if (needPos > 0) {
                smoothScrollToItem(contrastList,needPos);
            }
            activity.setStartVerseIndex(-1);
        }
    }

    /**
     * Passes the whole interleaved row list to the activity's playVerses, and only from the page
     * being shown.
     */
    public void syncVersesToActivity(int currentPage) {
        if (pageIndex != currentPage) {
            return;
        }
        activity.playVerses(adapter.getData());
    }

    /**
     * Replays the saved row. Single play is checked first; the click handlers never leave both
     * positions set.
     */
    public void resumePlayback(int currentPage) {
        if (pageIndex != currentPage) {
            return;
        }
        if (singlePlayPosition != -1) {
            playSingleItem(singlePlayPosition);
        } else if (loopPlayPosition != -1) {
            playLoopItem(loopPlayPosition);
        }
    }

    /**
     * Clears only the loop mark. Audio control stays with the caller.
     */
    public void resetLoopState(int currentPage) {
        if (pageIndex != currentPage) {
            return;
        }
        loopPlayPosition = -1;
        adapter.notifyDataSetChanged();
    }

    /**
     * Moves the highlight and redraws both the old and the new row. The list then scrolls so the
     * row sits 100px below the top, unless the user is dragging or the list is settling
     * (scrollState above 0).
     */
    public void highlightScrollTo(int position, int page) {
        Logger.d("scrollTo", "position:" + position + ",page:" + page);
        if (page != pageIndex) {
            return;
        }
        int lastHighlight = highlightPosition;
        highlightPosition = position;
        if (lastHighlight != -1) {
            adapter.notifyItemChanged(lastHighlight);
        }

        adapter.notifyItemChanged(highlightPosition);
        if (scrollState>0){
            return;
        }
        layoutManager.scrollToPositionWithOffset(position,100);
    }

    /**
     * Clears the chapter-play highlight and redraws every row.
     */
    public void resetHighlight(int currentPage) {
        if (pageIndex != currentPage) {
            return;
        }
        highlightPosition = -1;
        adapter.notifyDataSetChanged();
    }

    /**
     * Acts only when this page has a row playing. It then stops both the speech and the StarrySky
     * player and clears both marks.
     */
    public void stopPlayback(int currentPage) {
        Log.e(TAG, "stopPageVoice: " + currentPage);
        if (pageIndex != currentPage) {
            return;
        }
        if (singlePlayPosition != -1 || loopPlayPosition != -1) {
            activity.stopAndHideInfo();
            StarrySky.with().stopMusic();
            singlePlayPosition = -1;
            loopPlayPosition = -1;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Clears the single-play mark once the playback finishes. When ignoreStop is set, this call
     * was caused by playSingleItem stopping the previous track, so it is consumed once and the new
     * row keeps its mark.
     */
    public void onSinglePlayFinished(int currentPage) {
        if (pageIndex != currentPage) {
            return;
        }
        int lastSingle = singlePlayPosition;
        if (lastSingle == -1) {
            return;
        }
        // 切换播放时停掉的旧音频不清除当前单次播放状态
        if (ignoreStop) {
            ignoreStop = false;
            return;
        }
        singlePlayPosition = -1;
        adapter.notifyItemChanged(lastSingle);
    }

    /**
     * The null check covers calls made before initWidget has created the adapter.
     */
    public void refreshList() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Clears every playback and highlight mark without stopping audio; the caller is expected to
     * handle that.
     */
    public void notifyAllData() {
        Log.e(TAG, "notifyAllData: ");
        loopPlayPosition = -1;
        singlePlayPosition = -1;
        highlightPosition = -1;
        adapter.notifyDataSetChanged();
    }

    /**
     * Writes placeholder text first for signed-in users and hides the view for guests. The idea
     * count for this chapter is always requested, and a count of 0 or a failed result goes back to
     * the placeholder.
     */
    public void refreshIdeaNum(int currentPage) {
        if (pageIndex != currentPage) {
            return;
        }
        if (ideaNumView == null) {
            return;
        }
        if (!TextUtils.isEmpty(PersonPre.getUserID())) {
            ideaNumView.setVisibility(View.VISIBLE);
            ideaNumView.setText(getString(R.string.write_idea));
        } else {
            ideaNumView.setVisibility(View.GONE);
        }
        UserHttpHelper.getInstace(
                getContext()
        ).ideaNum(
                activity.getCurrentTranslation(),
                bookId,
                chapterId,
                new BaseHttpCallBack<CommonResponse>(CommonResponse.class, getContext()) {

                    @Override
                    public void onStarted() {
                        // The progress display is turned off before the base onStarted runs, so
                        // this background count request shows no progress indicator.
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onResultSuccess(Object tag, CommonResponse data1) {
                        // ideaNumView is checked again in the callback because it is a field, and
                        // the last row can be rebound or released before the reply arrives.
                        if (ideaNumView != null) {
                            if (data1.getData() == 0) {
                                ideaNumView.setText(getString(R.string.write_idea));
                            } else {
                                ideaNumView.setText(getString(R.string.idea_num, data1.getData()));
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {

                    }

                    @Override
                    public void onResultFail(Object tag, CommonResponse data) {
                        if (ideaNumView != null) {
                            ideaNumView.setText(getString(R.string.write_idea));
                        }
                    }
                }
        );
    }

    /**
     * Counts notes using the reading translation and the user id from PersonPre. A count above 0
     * shows the formatted number; 0 hides the view.
     */
    public void refreshNoteNum(int currentPage) {
        if (pageIndex != currentPage) {
            return;
        }
        if (noteNumView == null) {
            return;
        }
        int num = activity.getHighLightDao().getChapterNoteNum(PersonPre.getReadingBibleId(), bookId, chapterId, PersonPre.getUserID());
        if (num > 0) {
            noteNumView.setText(getString(R.string.num_of_notes, num));
            noteNumView.setVisibility(View.VISIBLE);
        } else {
            noteNumView.setVisibility(View.GONE);
        }

    }

    /**
     * 注意收藏
     */
    public final void toggleFavor() {
        // For signed-in users, favorites are keyed as "<userId>&<selection key>". Both branches
        // change the local store and hide the bars before the request is sent; a success reply
        // only shows a tip.
        if (drawButton.getText().toString().equals(getString(R.string.clear))) {
            List<String> pos = new ArrayList<>();
            for (String s : activity.getSelectedVerseKeys()) {
                pos.add(
                        PersonPre.getUserID() + "&" + s
                );
                // Deletes locally under the same prefixed key that the add branch below writes.
                activity.getHighLightDao().deleteHigh(PersonPre.getUserID() + "&" + s);
            }
            hideActionBars();
            UserHttpHelper.getInstace(getContext()).deleteFavor(
                    PersonPre.getUserID(), PersonPre.getUserToken(), gson.toJson(pos), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, getContext()) {
                        @Override
                        public void onStarted() {
                            setShowProgress(false);
                            super.onStarted();
                        }

                        @Override
                        public void onResultSuccess(Object tag, CommonResponse data) {
                            showTips(getString(R.string.operation_success));
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {

                        }

                        @Override
                        public void onResultFail(Object tag, CommonResponse data) {

                        }

                    });
        } else {
            List<FavorDto> favorDtos = new ArrayList<>();
            // Favor records share one timestamp from DateStampUtils, while each local LabelDto
            // gets System.currentTimeMillis().
            long time = DateStampUtils.getUnixTimeByCalendar();
            String bibleName = activity.getBibleReadDaoField().getBibleName(getSelectedBibleId());
            String bookName = activity.getBibleReadDaoField().getBookName(getSelectedBibleId(), String.valueOf(bookId));
            for (String s : activity.getSelectedVerseKeys()) {
                favorDtos.add(
                        new FavorDto(PersonPre.getUserID() + "&" + s, s.split("&")[0], bibleName,
                                bookName,
                                time)
                );
                LabelDto dto = new LabelDto(
                        PersonPre.getUserID() + "&" + s,
                        s.split("&")[0],
                        bibleName,
                        bookId,
                        bookName,
                        Integer.parseInt(s.split("&")[2]),
                        Integer.parseInt(s.split("&")[3]),
                        System.currentTimeMillis(),PersonPre.getUserID()
                );
                activity.getHighLightDao().addHigh(dto);
            }
            hideActionBars();
            UserHttpHelper.getInstace(getContext()).addFavorMore(
                    PersonPre.getUserID(), PersonPre.getUserToken(), gson.toJson(favorDtos), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, getContext()) {
                        @Override
                        public void onStarted() {
                            setShowProgress(false);
                            super.onStarted();
                        }

                        @Override
                        public void onResultSuccess(Object tag, CommonResponse data) {
                            showTips(getString(R.string.operation_success));
                        }
                    });
        }
    }

    /**
     * The selection is cleared before the redraw, so rows lose their selected colors in the same
     * pass that the bars are hidden.
     */
    public final void hideActionBars() {
        activity.clearVerseKeys();
        adapter.notifyDataSetChanged();
        readActionBar.setVisibility(View.GONE);
        contrastActionBar.setVisibility(View.GONE);
    }

    /**
     * With nothing selected, falls back to the part of the current translation before its first
     * "&". Otherwise it uses the translation of the first selected key.
     */
    public final String getSelectedBibleId() {
        if (activity.getSelectedVerseKeys().isEmpty()) {
            return getCurrentBibleId();
        }
        return activity.getSelectedVerseKeys().get(0).split("&")[0];
    }

    public final String getCurrentBibleId() {
        return activity.getCurrentTranslation().split("&")[0];
    }

    /**
     * Toggles the row's verse in the activity's selection, redraws that row, and then picks the
     * action bar for the new selection.
     */
    public final void selectVerse(int position) {
        activity.toggleVerseSelection(adapter.getItem(position));
        adapter.notifyItemChanged(position);
        updateBottomBar();
    }

    public final int getDrawColor() {
        // Dark mode always uses the fixed dark highlight color. Otherwise it uses the reader's
        // chosen highlight color.
        return PersonPre.getDark()?activity.getResources().getColor(R.color.color_draw_dark):PersonPre.getBibleDrawColor();
    }

    public final int getContrastSelectTextColor(String bibleId) {
        // A stored value "a_b" holds two int colors, and this returns b, the selected color. A
        // value without "_" is an index into NumSetUtils.contrastSelectTextColor(). The
        // translation must already have an entry in the map, which fillData checks.
        String colorId = activity.getContrastColorMap().get(bibleId);
        if (colorId.contains("_")) {
            return Integer.parseInt(colorId.split("_")[1]);
        }
        return NumSetUtils.contrastSelectTextColor()[Integer.parseInt(colorId)];
    }

    public final int getSelectColor() {
        return PersonPre.getDark() ? ContextCompat.getColor(getContext(), R.color.select_white) : PersonPre.getBibleSelectColor();
    }

    public final int getPlainTextColor() {
        return PersonPre.getDark() ? ContextCompat.getColor(getContext(), R.color.low_white) : PersonPre.getBibleTextColor();
    }

    public final int getContrastTextColor(String bibleId) {
        // Same stored format as the selected color, but returns part a, or indexes
        // NumSetUtils.contrastTextColor().
        String colorId = activity.getContrastColorMap().get(bibleId);
        if (colorId.contains("_")) {
            return Integer.parseInt(colorId.split("_")[0]);
        }
        return NumSetUtils.contrastTextColor()[Integer.parseInt(colorId)];
    }

    /**
     * 译本加密时先解密，再做文字替换
     */
    public final String decodeVerseText(String content,String hid){
        // Only translations whose summary has encrypt equal to 1 are decrypted. Unknown ids and
        // unencrypted ones go straight to changeGodText.
        if(activity.getBibleSums().containsKey(hid)){
            if (activity.getBibleSums().get(hid).getEncrypt()==1){
                return TextChangeUtils.changeGodText(AESCBC128Util.decode(content));
            }else {
                return TextChangeUtils.changeGodText(content);
            }
        }else {
            return TextChangeUtils.changeGodText(content);
        }
    }

    /**
     * Example: keys from two translations show the contrast bar; keys from one show the read bar.
     * The read bar's draw button says "clear" when the highlight store already has data for the
     * selected keys.
     */
    public final void updateBottomBar() {
        if (activity.getSelectedVerseKeys().isEmpty()) {
            contrastActionBar.setVisibility(View.GONE);
            readActionBar.setVisibility(View.GONE);
        }else {
            multiBible = hasMultipleBibles();
            if (multiBible){
                contrastActionBar.setVisibility(View.VISIBLE);
                readActionBar.setVisibility(View.GONE);
            }else {
                contrastActionBar.setVisibility(View.GONE);
                readActionBar.setVisibility(View.VISIBLE);
                if (activity.getHighLightDao().hasData(activity.getSelectedVerseKeys())) {
                    drawButton.setText(getString(R.string.clear));
                } else {
                    drawButton.setText(getString(R.string.book_draw));
                }
            }

        }
    }

    public final boolean hasMultipleBibles() {
        // Needs a non-empty selection, because the first key is read without a check.
        // updateBottomBar only calls this in its non-empty branch.
        String bibleForPosition = activity.getSelectedVerseKeys().get(0).split("&")[0];

        for (int i = 0; i < activity.getSelectedVerseKeys().size(); i++) {
            if (!bibleForPosition.equals(
                    activity.getSelectedVerseKeys().get(i).split("&")[0]
            )) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called while the last row is bound. The check-in button shows only for a signed-in user in
     * card mode, outside easy mode, on a real chapter (not 0). Its tick shows when today's entry
     * for this book and chapter is already saved.
     */
    public void bindCardDraw(LinearLayout cardDraw, ImageView cardTick, TextView drawCard, TextView ideaNum, TextView noteNum) {
        refreshNoteNum(pageIndex);
        if (!TextUtils.isEmpty(PersonPre.getUserID()) && PersonPre.getCardMode() && !PersonPre.isReadEasyMode() && chapterId != 0) {
            //开启卡片模式时显示打卡
            cardDraw.setVisibility(View.VISIBLE);
            // Entries are "<book>%<chapter>%<day>". drawBibleCard writes the same format and
            // getCardButtonText counts it.
            String id = String.valueOf(bookId) + "%" + chapterId + "%" + DateStampUtils.dayTime();
            if (PersonalPre.getBibleCardList().contains(id)) {
                cardTick.setVisibility(View.VISIBLE);
            } else {
                cardTick.setVisibility(View.GONE);
            }
            drawCard.setText(getCardButtonText(chapterId, bookId));
        } else {
            cardDraw.setVisibility(View.GONE);
        }
        refreshIdeaNum(pageIndex);
    }

    /**
     * Results are ignored: labels are already saved locally, so a failed upload changes nothing on
     * screen.
     */
    public final void uploadLabels(List<LabelDto> dtos) {
        UserHttpHelper.getInstace(
                getContext()
        ).addLabelList(
                PersonPre.getUserID(),
                PersonPre.getUserToken(),
                gson.toJson(dtos),
                new BaseHttpCallBack<CommonResponse>(CommonResponse.class, getContext()) {
                    @Override
                    public void onStarted() {
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {

                    }

                    @Override
                    public void onResultFail(Object tag, CommonResponse data) {

                    }

                    @Override
                    public void onResultSuccess(Object tag, CommonResponse data) {

                    }
                }
        );
    }

    /**
     * Marks the row and stops any old audio, then plays one verse by speech or by StarrySky.
     * "plan_to_stop" is posted only when the activity was not already playing. A translation with
     * no saved voice setting gets one of "<audio id>%75"; if it has no audio id at all, a tip
     * appears and nothing plays.
     */
    public final void playSingleItem(int position) {
        singlePlayPosition = position;
        adapter.notifyItemChanged(position);
        if (!activity.isPlaying()) {
            activity.setSpeakingFlag(true);
            EventBus.getDefault().post(new MessageEvent("plan_to_stop"));
        }

        activity.setPlaying(true);
        VersesDto dto = adapter.getItem(position);
        // A track that is playing or paused is stopped here, which sets ignoreStop so the finish
        // callback it causes does not clear the new row.
        if (StarrySky.with().isPlaying() || StarrySky.with().isPaused()) {
            StarrySky.with().stopMusic();
            ignoreStop = true;
        }
        activity.stopAndHideInfo();

        if (!activity.getVoiceSettings().containsKey(dto.getHid())) {
            if (activity.getAudioId(dto.getHid()) == null) {
                showTips(getString(R.string.this_bible_has_no_audio));
                return;
            }
            activity.saveVoiceSetting(dto.getHid(), activity.getAudioId(dto.getHid()) + "%75");
        }
        String info = activity.getVoiceSettings().get(dto.getHid());
        // The speech path speaks the decoded text with the voice id before "%" and the speed after
        // it, converted by NumSetUtils.speedChange.
        if (TextUtils.isDigitsOnly(info.split("%")[0])) {
            String pText = decodeVerseText(dto.getText(),dto.getHid());
            activity.speakTextAtSpeed(
                    pText,
                    info.split("%")[0],
                    NumSetUtils.speedChange(Integer.parseInt(info.split("%")[1]))
            );
        } else {
            // The audio path finds the recording by the non-numeric voice id. The song id is
            // "<hid>_<book>_<chapter>_<verse>", for example "h_43_3_16".
            VerseVoiceDto voiceDto = activity.getVerseVoiceMap().get(
                    info.split("%")[0]
            );

            SongInfo songInfo = new SongInfo();
            songInfo.setSongId(
                    adapter.getItem(position).getHid() + "_" + bookId + "_" + chapterId + "_" + adapter.getItem(position).getId()
            );
            songInfo.setSongUrl(
                    NumSetUtils.getContrastVoiceUrl(voiceDto.getAid(), voiceDto.getIndex(), bookId, chapterId, adapter.getItem(position).getId()));
            songInfo.setSongName(dto.getBnm() + " " + activity.getChapterTitle(dto.getCid()));
            songInfo.setArtist(voiceDto.getAnamem());
            List<SongInfo> songInfos = new ArrayList<>();
            songInfos.add(songInfo);
            // The playlist is replaced with this single song before it is played by id, so no
            // other track can follow it.
            StarrySky.with().updatePlayList(songInfos);
            StarrySky.with().playMusicById(songInfo.getSongId());
            StarrySky.with().onDerailleur(false, NumSetUtils.speedChange(Integer.parseInt(info.split("%")[1])));
        }
        activity.showReadInfo(info, dto);
    }

    /**
     * Like playSingleItem, but it always posts "plan_to_stop", does not set ignoreStop, speaks
     * through speakSingleText, and for audio turns on repeat-one with a repeat count of 4.
     */
    public final void playLoopItem(int position) {
        loopPlayPosition = position;
        activity.setPlaying(true);
        adapter.notifyItemChanged(position);
        VersesDto dto = adapter.getItem(position);
        EventBus.getDefault().post(new MessageEvent("plan_to_stop"));
        if (StarrySky.with().isPlaying() || StarrySky.with().isPaused()) {
            StarrySky.with().stopMusic();
        }
        activity.stopAndHideInfo();
        if (!activity.getVoiceSettings().containsKey(dto.getHid())) {
            if (activity.getAudioId(dto.getHid()) == null) {
                showTips(getString(R.string.this_bible_has_no_audio));
                return;
            }
            activity.saveVoiceSetting(dto.getHid(), activity.getAudioId(dto.getHid()) + "%75");
        }
        String info = activity.getVoiceSettings().get(dto.getHid());
        if (TextUtils.isDigitsOnly(info.split("%")[0])) {
            String pText = decodeVerseText(dto.getText(),dto.getHid());
            activity.speakSingleText(
                    pText,
                    info.split("%")[0],
                    NumSetUtils.speedChange(Integer.parseInt(info.split("%")[1]))
            );
        } else {
            VerseVoiceDto voiceDto = activity.getVerseVoiceMap().get(info.split("%")[0]);
            SongInfo songInfo = new SongInfo();
            songInfo.setSongId(adapter.getItem(position).getHid() + "_" + bookId + "_" + chapterId + "_" + adapter.getItem(position).getId());
            songInfo.setSongUrl(NumSetUtils.getContrastVoiceUrl(voiceDto.getAid(), voiceDto.getIndex(), bookId, chapterId, adapter.getItem(position).getId()));
            songInfo.setSongName(dto.getBnm() + " " + activity.getChapterTitle(dto.getCid()));
            songInfo.setArtist(voiceDto.getAnamem());
            List<SongInfo> songInfos = new ArrayList<>();
            songInfos.add(songInfo);
            StarrySky.with().updatePlayList(songInfos);
            StarrySky.with().playMusicById(songInfo.getSongId());
            StarrySky.with().onDerailleur(false, NumSetUtils.speedChange(Integer.parseInt(info.split("%")[1])));
            StarrySky.with().setRepeatMode(PlayerControl.REPEAT_MODE_ONE, true);
            activity.setSpeakRepeatCount(4);
        }
        activity.showReadInfo(info, dto);
    }


    /**
     * Chapter 0 is the book introduction and gets its label string; any other number is returned
     * as digits, so 3 becomes "3".
     */
    public final String getChapterLabel(int chapterId) {
        if (chapterId == 0) {
            return getString(R.string.introduce);
        }
        return String.valueOf(chapterId);
    }

    public final void drawBibleCard(int position) {
        // Allows one check-in per book, chapter and day. The request id is the user id followed by
        // the day value. On a reply of 1, the entry is saved, the row is redrawn, and the reader
        // moves to the next page if that setting is on.
        long timeNow = DateStampUtils.dayTime();
        String id = String.valueOf(bookId) + "%" + chapterId + "%" + timeNow;
        if (PersonalPre.getBibleCardList().contains(id)) {
            return;
        }
        UserHttpHelper.getInstace(getContext())
                .addCard(
                        PersonPre.getUserID(), PersonPre.getUserToken(), PersonPre.getUserID() + String.valueOf(timeNow), timeNow, bookId, chapterId, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, getContext()) {

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {
                                super.onError(ex, isOnCallback);
                            }

                            @Override
                            public void onStarted() {
                                setShowProgress(false);
                                super.onStarted();
                            }

                            @Override
                            public void onResultFail(Object tag, CommonResponse data) {
                                super.onResultFail(tag, data);
                            }

                            @Override
                            public void onResultSuccess(Object tag, CommonResponse data) {
                                if (data.getData() == 1) {
                                    PersonalPre.saveBibleCardLast(String.valueOf(bookId) + "%" + chapterId);
                                    PersonalPre.addBibleCard(String.valueOf(bookId) + "%" + chapterId + "%" + timeNow);
                                    adapter.notifyItemChanged(position);
                                    if (PersonPre.getCardToNext()) {
                                        activity.nextPage();
                                    }
                                }
                            }
                        }
                );
    }

    /**
     * Counts saved check-in days for the chapter by prefix. For book 5 and chapter 2 the prefix is
     * "5%2%", which matches "5%2%<day>" but not "5%20%<day>" because of the trailing "%".
     */
    public final String getCardButtonText(int chapterId, int bookId) {
        int allDay = 0;
        for (String s : PersonalPre.getBibleCardList()) {
            if (s.startsWith(
                    bookId + "%" + chapterId + "%"
            )) {
                allDay++;
            }
        }
        if (allDay > 0) {
            return getString(R.string.draw_card_num, allDay);
        } else {
            return getString(R.string.draw_card);
        }
    }

    /**
     * Sends the dialog text with the selected verse numbers as JSON, plus the user's nickname and
     * icon from the saved profile. It stops early when the profile's gag flag is 1.
     */
    public final void postIdea6() {
        if (activity.getSelectedVerseKeys().isEmpty()) {
            return;
        }
        List<Integer> verses = new ArrayList<Integer>();
        for (String key : activity.getSelectedVerseKeys()) {
            verses.add(Integer.parseInt(key.split("&")[3]));
        }
        UserDto dto = new UserDto();
        // If the saved profile fails to parse, the empty UserDto made above is kept.
        try {
            dto=gson.fromJson(
                    PersonPre.getUserInfo(),
                    UserDto.class
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (dto.getGag()==1){
            showTips(
                    R.string.sorry_you_gag
            );
            hideActionBars();
            return;
        }
        FirebaseUtils firebaseUtils = new FirebaseUtils(getContext());
        firebaseUtils.getBundle().putString("from", "1");
        firebaseUtils.doLogEvent("event_verse_thought_create");
        // The audit status decides which success tip is shown. The last argument is 1 when the
        // identify status is above 2, otherwise 0.
        int status = NumSetUtils.getAudit(ideaDialog.getIdeaText());
        UserHttpHelper.getInstace(getContext()).postIdea(
                getSelectedBibleId(),
                bookId,
                chapterId,
                gson.toJson(verses), PersonPre.getUserID(), PersonPre.getUserToken(),
                activity.getBibleReadDaoField().getBibleName(getSelectedBibleId()), activity.getBibleReadDaoField().getBookName(getSelectedBibleId(), String.valueOf(bookId)), ideaDialog.getIdeaText(), dto.getNickName(), dto.getIcon(), status, PersonalPre.getIdentifyStatus() > 2 ? 1 : 0,
                new BaseHttpCallBack<CommonResponse>(CommonResponse.class, getContext()) {

                    @Override
                    public void onStarted() {
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onResultSuccess(Object tag, CommonResponse data) {
                        // Saves the time that the 30-second check in initIdeaDialog compares
                        // against.
                        PersonPre.saveLastTime(System.currentTimeMillis());
                        ideaDialog.clearEdit();
                        ideaDialog.dismiss();
                        if (status == 1) {
                            showTips(getString(R.string.idea_post_success));
                        } else {
                            showTips(getString(R.string.idea_post_success_no_audit));
                        }
                        hideActionBars();
                        if (ideaNumView != null) {
                            // The reply's count replaces the idea label directly as a number; a
                            // count of 0 goes back to the placeholder.
                            if (data.getData() > 0) {
                                ideaNumView.setText(String.valueOf(data.getData()));
                            } else {
                                ideaNumView.setText(getString(R.string.write_idea));
                            }
                        }

                    }
                }
        );
    }


    public void loadVerses() {
        // The introduction counts as a page when the current translation's summary has hasSum 1
        // and PersonPre.getIntroVisible() is false. NumSetUtils.getLastNum maps the page index to
        // the chapter entry that gives bookId and chapterId.
        boolean haveIntroduce = activity.getBibleSums().get(activity.getCurrentTranslation()).getHasSum()==1
                && !PersonPre.getIntroVisible();
        bookId = activity.getBibleReadDaoField().getBookId(
                activity.getCurrentTranslation(),
                NumSetUtils.getLastNum(haveIntroduce, pageIndex)
        );
        chapterId = activity.getBibleReadDaoField().getChapterId(
                activity.getCurrentTranslation(),
                NumSetUtils.getLastNum(haveIntroduce, pageIndex)
        );
        List<VersesDto> versesDtos = new ArrayList<>();
        List<String> bibleIds;
        versesMap.clear();
        int maxDtoLength = 0;
        // Each compared translation's chapter is loaded, sorted and stored in versesMap.
        // maxDtoLength keeps the largest verse count among them.
        for (String bibleId : activity.getContrastBibleIds()) {
            //注意sums顺序
            List<VersesDto> versesDtos1 = activity.getBibleReadDaoField().getVerseAndH(
                    bibleId,
                    bookId,
                    chapterId
            );
            if (maxDtoLength < versesDtos1.size()) {
                maxDtoLength = versesDtos1.size();
            }
            Collections.sort(versesDtos1);
            for (int i = 0; i < versesDtos1.size(); i++) {

                versesMap.put(
                        bibleId + "&" + versesDtos1.get(i).getId(),
                        versesDtos1.get(i)
                );
            }
        }
        // Column order comes from getContrastBibleIdsInList, which may differ from the load order
        // above.
        bibleIds = new ArrayList<>(
                activity.getContrastBibleIdsInList()
        );
        // Verse numbers 1 to maxDtoLength are walked, and each translation that has that verse
        // adds it. For A with 3 verses and B with 2, the rows are A1, B1, A2, B2, A3.
        for (int i = 0; i < maxDtoLength; i++) {
            for (int j = 0; j < bibleIds.size(); j++) {
                if (versesMap.containsKey(bibleIds.get(j) + "&" + (i + 1))) {
                    versesDtos.add(versesMap.get(bibleIds.get(j) + "&" + (i + 1)));
                }
            }
        }
        adapter.setData(versesDtos);
        adapter.notifyDataSetChanged();
    }

    /**
     * Inner adapter that draws one verse of one translation per row, using the fragment's colors,
     * selection and play state.
     */
    public class ContrastAdapter extends BGARecyclerViewAdapter<VersesDto> {
        public BibleTextTools textTools = new BibleTextTools();

        public ContrastAdapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.item_contrast);
        }

        @Override
        public void setItemChildListener(BGAViewHolderHelper helper, int viewType) {
            // Registers the row children handled by the item-child listener in initWidget, then
            // applies the current skin to the new row view.
            helper.setItemChildClickListener(R.id.contrast_read);
            helper.setItemChildClickListener(R.id.contrast_loop);
            helper.setItemChildClickListener(R.id.note_num);
            helper.setItemChildClickListener(R.id.idea_num);
            helper.setItemChildClickListener(R.id.card_draw);
            SkinManager.getInstance().injectSkin(helper.getConvertView());
        }

        /**
         * Binds a row: the footer on the last row, the title on the first, play icons and colors
         * from the fragment's state, and spans that make the text clickable.
         */
        @Override
        public void fillData(BGAViewHolderHelper helper, final int position, final VersesDto model) {
            TextView topTitle = helper.getTextView(R.id.top_title);
            TextView contrastBible = helper.getTextView(R.id.contrast_bible);
            ImageView contrastRead = helper.getImageView(R.id.contrast_read);
            ImageView contrastLoop = helper.getImageView(R.id.contrast_loop);
            TextView contrastTitle = helper.getTextView(R.id.contrast_title);
            TextView contrastComment = helper.getTextView(R.id.contrast_comment);
            TextView contrastText = helper.getTextView(R.id.contrast_text);
            LinearLayout allBack = helper.getView(R.id.all_back);
            FrameLayout bottomShow = helper.getView(R.id.bottom_show);
            TextView noteNum = helper.getTextView(R.id.note_num);
            TextView ideaNum = helper.getTextView(R.id.idea_num);

            LinearLayout cardDraw = helper.getView(R.id.card_draw);
            ImageView cardTick = helper.getImageView(R.id.card_tick);
            TextView drawCard = helper.getTextView(R.id.draw_card);

            View readNotice = helper.getView(R.id.read_notice);
            // Only the last row shows the footer, and its idea and note views become the
            // fragment's ideaNumView and noteNumView.
            if (position == getData().size() - 1) {
                bottomShow.setVisibility(View.VISIBLE);
                ideaNumView = ideaNum;
                noteNumView = noteNum;

                bindCardDraw(cardDraw, cardTick, drawCard, ideaNum, noteNum);
            } else {
                bottomShow.setVisibility(View.GONE);
            }
            View topLine = helper.getView(R.id.top_line);
            if (position == 0) {
                topTitle.setVisibility(View.VISIBLE);
                topTitle.setTextColor(
                        ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light)
                );
                topTitle.setText(activity.getChapterTitle(model.getCid()));
            } else {
                topTitle.setVisibility(View.GONE);
            }
            readNotice.setBackgroundResource(PersonPre.getDark()?R.drawable.button_main_dark:UIUtils.getResId(mContext, "button_main_" + PersonPre.getStyleColor()));
            if (activity.getBibleSums().containsKey(model.getHid())){
                // Label shaped like "<short name> <chapter>:<verse>", for example "X 3:16", shown
                // only when the translation has a summary entry.
                contrastBible.setText(String.format("%s %s:%s", activity.getBibleSums().get(model.getHid()).getBibleMin(), getChapterLabel(model.getCid()), String.valueOf(model.getId())));
            }

            // A divider goes above the first row of each new verse group. In the order A1, B1, A2,
            // row A2 (id 2, after B1's id 1) gets the line, and B1 does not.
            if (model.getId()>1&&model.getId()>getData().get(position-1).getId()){
                topLine.setBackgroundResource(PersonPre.getDark()?R.drawable.line_color_dark
                        :R.drawable.line_color_light);
                topLine.setVisibility(View.VISIBLE);
            }else {
                topLine.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(model.getComment())) {
                contrastComment.setText(model.getComment());
                contrastComment.setTextSize(PersonPre.getBibleSize());
                contrastComment.setVisibility(View.VISIBLE);
            } else {
                contrastComment.setVisibility(View.GONE);
            }
            // Rows with empty text or "-" have no playback buttons, and neither do verses that
            // canPlayVerse rejects.
            if (TextUtils.isEmpty(model.getContent()) || model.getContent().equals("-")) {
                contrastLoop.setVisibility(View.GONE);
                contrastRead.setVisibility(View.GONE);
                readNotice.setVisibility(View.INVISIBLE);
            } else {
                if (!activity.canPlayVerse(model.getHid(), model.getCid(), model.getBid())) {
                    contrastLoop.setVisibility(View.GONE);
                    contrastRead.setVisibility(View.GONE);
                    readNotice.setVisibility(View.INVISIBLE);

                } else {
                    contrastRead.setVisibility(View.VISIBLE);
                    contrastLoop.setVisibility(View.VISIBLE);
                    // The read icon is selected for the single-play or highlighted row, the loop
                    // icon for the looping row, and the notice shows for any of the three.
                    if (singlePlayPosition == position || highlightPosition == position) {
                        contrastRead.setSelected(true);
                    } else {
                        contrastRead.setSelected(false);
                    }
                    if (loopPlayPosition == position) {
                        contrastLoop.setSelected(true);
                    } else {
                        contrastLoop.setSelected(false);
                    }
                    if (singlePlayPosition == position || highlightPosition == position || loopPlayPosition == position) {
                        readNotice.setVisibility(View.VISIBLE);
                    } else {
                        readNotice.setVisibility(View.INVISIBLE);
                    }
                    contrastRead.setImageResource(PersonPre.getDark() ? R.drawable.contrast_single_play_dark : R.drawable.contrast_single_play_light);
                    contrastLoop.setImageResource(PersonPre.getDark() ? R.drawable.contrast_loop_play_dark : R.drawable.contrast_loop_play_light);
                }

            }
            // Each translation can have its own font. Without one, the default typeface is used,
            // bold when the activity asks for bold text.
            Typeface tf = BibleTTfTools.loadTypeface(model.getHid());
            if (tf != null) {
                contrastText.setTypeface(
                        tf,
                        activity.isTextBold() ? Typeface.BOLD : Typeface.NORMAL
                );
                contrastComment.setTypeface(
                        tf,
                        activity.isTextBold() ? Typeface.BOLD : Typeface.NORMAL
                );
                contrastTitle.setTypeface(tf, Typeface.BOLD);
            } else {
                contrastText.setTypeface(
                        activity.isTextBold() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT
                );
                contrastComment.setTypeface(
                        activity.isTextBold() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT
                );
                contrastTitle.setTypeface(Typeface.DEFAULT_BOLD);
            }

            contrastText.setLineSpacing(DensityUtil.dip2px(PersonPre.getLineSpaceSave()), 1);
            int mainColor;
            int commentColor;
            int titleColor;
            // Translations with an entry in the contrast color map use their own pair of colors,
            // plain or selected. Others use the reader's text or selection color. Title, comment
            // and text always share one color.
            if (activity.getContrastColorMap().containsKey(model.getHid())) {
                if(activity.getSelectedVerseKeys().contains(
                        activity.buildVerseKey(model)
                )){
                    mainColor = getContrastSelectTextColor(model.getHid());
                    commentColor = getContrastSelectTextColor(model.getHid());
                    titleColor = getContrastSelectTextColor(model.getHid());
                }else {
                    mainColor = getContrastTextColor(model.getHid());
                    commentColor = getContrastTextColor(model.getHid());
                    titleColor = getContrastTextColor(model.getHid());
                }
            }else {
                if(activity.getSelectedVerseKeys().contains(
                        activity.buildVerseKey(model)
                )){
                    mainColor = getSelectColor();
                    commentColor = getSelectColor();
                    titleColor = getSelectColor();
                }else {
                    mainColor = getPlainTextColor();
                    commentColor = getPlainTextColor();
                    titleColor = getPlainTextColor();
                }

            }


            BibleTextSSBClick ssbClick = new BibleTextSSBClick();
            // Span click factory for this row. Plain text toggles the verse's selection,
            // underlined words open the dictionary, image marks open the underline dialog, and
            // links open the linked verses.
            BibleTextSSBTools spanTools = new BibleTextSSBTools(getHostActivity(),
                    new BibleTextSSBTools.TextClickFactory() {
                        @Override
                        public ClickableSpan createUnderlineSpan(UnderlineEntity entity) {
                            return ssbClick.createTextWordsClick(mainColor,
                                    ()->showDictionary(model,entity));
                        }

                        @Override
                        public ClickableSpan createDefaultSpan() {
                            return ssbClick.createTextClick(mainColor,
                                    ()->selectVerse(position));
                        }

                        @Override
                        public ClickableSpan createLinkSpan(BibleLinkEntity linkEntity) {
                            return ssbClick.createTitleTextClick(titleColor,
                                    ()->showLink(linkEntity));
                        }

                        @Override
                        public ClickableSpan createImageSpan(UnderlineEntity entity) {
                            return ssbClick.createTextImageClick(mainColor,
                                    ()->showUnderline(model,entity));
                        }

                        private void showUnderline(VersesDto model, UnderlineEntity entity) {
                            // The global AppConstants.AllBibleId is set to the row's translation
                            // before the dialog or dictionary opens.
                            AppConstants.AllBibleId=model.getHid();
                            activity.closeDragPanel();
                            showUnderlineDialog(entity);
                        }

                        private void showLink(BibleLinkEntity entity) {
                            hideActionBars();
                            activity.showLinkEntities(entity);
                        }

                        private void showDictionary(VersesDto model, UnderlineEntity entity) {
                            AppConstants.AllBibleId=model.getHid();
                            hideActionBars();
                            activity.showDictionaryResult(entity);
                        }

                        private void selectVerse(int position) {
                            activity.closeDragPanel();
                            ContrastFragment.this.selectVerse(position);
                        }
                    });
            // The title row shows when there is a title, links, or both. The title is drawn bold
            // with underline spans at two sizes above the text, and links are appended after it.
            if (TextUtils.isEmpty(model.getTitle()) && TextUtils.isEmpty(model.getLinks())) {
                contrastTitle.setVisibility(View.GONE);
            } else {
                // The text is reset first, because the append calls below would otherwise add to a
                // recycled row's old title.
                contrastTitle.setText("");
                if (!TextUtils.isEmpty(model.getTitle())) {
                    List<UnderlineEntity> underlineEntityList = textTools.parseUnderlines(model.getTitle());
                    String bText = model.getBn() + " " + model.getCid()+":"+model.getId();
                    SpannableStringBuilder builder = spanTools.buildUnderlineSpans(underlineEntityList, bText, PersonPre.getBibleSize() + 2, mainColor);
                    builder.setSpan(
                            new StyleSpan(Typeface.BOLD),
                            0,
                            builder.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    );
                    contrastTitle.setText(
                            builder
                    );
                }
                contrastTitle.setTextSize(PersonPre.getBibleSize() + 2);
                if (!TextUtils.isEmpty(model.getLinks())) {
                    List<BibleLinkEntity> bibleLinkEntitys = textTools.parseLinks(model.getLinks());
                    SpannableStringBuilder builder = spanTools.buildParenthesizedLinks(bibleLinkEntitys, PersonPre.getBibleSize());
                    // When the link string yields no link entities, the raw string is appended
                    // instead.
                    if (bibleLinkEntitys.isEmpty()) {
                        contrastTitle.append(
                                model.getLinks()
                        );
                    } else {
                        contrastTitle.append(
                                builder
                        );
                    }
                }
                contrastTitle.setVisibility(View.VISIBLE);
                contrastTitle.setMovementMethod(
                        LinkMovementMethod.getInstance()
                );
            }
            contrastText.setTextSize(PersonPre.getBibleSize());
            contrastText.setTextColor(mainColor);
            contrastComment.setTextColor(commentColor);
            contrastTitle.setTextColor(titleColor);
            contrastBible.setTextColor(commentColor);


            // 解析文本中的标记
            String realText = decodeVerseText(model.getContent(),model.getHid());
            // Underline markers are parsed from the decoded text. bText, such as "Book 3:16", is
            // the reference passed to the span builder.
            List<UnderlineEntity> underlineEntityList = textTools.parseUnderlines(realText);
            String bText = model.getBn() + " " + model.getCid()+":"+model.getId();
            SpannableStringBuilder builder = spanTools.buildUnderlineSpans(underlineEntityList, bText, PersonPre.getBibleSize(), mainColor);
            String key = buildVerseKey(model.getId(),model.getCid(),model.getBid(),model.getHid());
            // Verses found in the highlight store get a background span over the whole text. The
            // lookup key is built by buildVerseKey.
            if (activity.getHighLightDao().hasData(key)){
                builder.setSpan(new BackgroundColorSpan(getDrawColor()),
                        0,
                        builder.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            contrastText.setText(builder);
            contrastText.setMovementMethod(LinkMovementMethod.getInstance());
        }

    }



    /**
     * Builds the same four-part key that selection keys are parsed as: translation, book, chapter,
     * verse. For example, ("h", 43, 3, 16) gives "h&43&3&16".
     */
    public final String buildVerseKey(int verseId, int cid, int bid, String hid) {
        return hid+"&"+bid +"&"+ cid + "&"+verseId;
    }

    /**
     * Shows an underlined note in a one-button dialog. A note that parses to a single dictionary
     * entry (type 1), or a single type-4 entry with exactly one link, skips the dialog and opens
     * that result directly.
     */
    public final void showUnderlineDialog(UnderlineEntity entity) {
        Alert_Dialog_SingleBtn dialog = new Alert_Dialog_SingleBtn(activity);
        dialog.setBtnStr(activity.getString(R.string.close));
        dialog.setTitleStr(entity.getFrom());
        dialog.setCanceledOnTouchOutside(true);
        String s = entity.getmStr();

        List<UnderlineEntity> entities = new BibleTextTools().parseUnderlines(s);

        if (entities.size()==1){
           UnderlineEntity entity1 = entities.get(0);
           if (entity1.getType()==1){
               hideActionBars();
               activity.showDictionaryResult(entity1);
               return;
           }else if (entity1.getType()==4){
               List<BibleLinkEntity> linkEntityList = new BibleTextTools().parseLinks(entity1.getmStr()
               );
               if (linkEntityList.size()==1){
                   hideActionBars();
                   activity.showLinkEntities(linkEntityList.get(0));
                   return;
               }
           }
        }
        // Dialog text uses a muted color for dark or light mode. Only word and link spans are
        // clickable; the default and image factory methods return null.
        int contentColor = ContextCompat.getColor(activity, PersonPre.getDark()?R.color.text_666_color_dark:R.color.text_666_color_light);
        BibleTextSSBClick ssbClick = new BibleTextSSBClick();

        BibleTextSSBTools spanTools = new BibleTextSSBTools(activity,
                new BibleTextSSBTools.TextClickFactory() {
                    @Override
                    public ClickableSpan createUnderlineSpan(UnderlineEntity entity) {
                        return ssbClick.createTextWordsClickWithDialog(contentColor,
                                dialog, new OnSSBClick() {
                                    @Override
                                    public void onClick() {
                                        dialog.dismiss();
                                        // After the dialog is dismissed, the dictionary opens
                                        // after a 500 ms delay, posted through a Handler on the
                                        // current thread.
                                        new Handler().postDelayed(
                                                new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        hideActionBars();
                                                        activity.showDictionaryResult(entity);
                                                    }
                                                },500
                                        );
                                    }
                                });
                    }

                    @Override
                    public ClickableSpan createDefaultSpan() {
                        return null;
                    }

                    @Override
                    public ClickableSpan createLinkSpan(BibleLinkEntity linkEntity) {
                        return ssbClick.createTitleTextClickWithDialog(contentColor,
                                dialog, new OnSSBClick() {
                                    @Override
                                    public void onClick() {
                                        dialog.dismiss();
                                        // Link taps follow the same pattern: dismiss, wait 500 ms,
                                        // then clear the selection and open the linked verses.
                                        new Handler().postDelayed(
                                                new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        hideActionBars();
                                                        activity.showLinkEntities(linkEntity);
                                                    }
                                                },500
                                        );
                                    }
                                });
                    }

                    @Override
                    public ClickableSpan createImageSpan(UnderlineEntity entity) {
                        return null;
                    }
                });
        // Text size follows the easy-mode size when easy reading is on, otherwise the normal
        // reading size.
        dialog.setMessageStr(
                spanTools.buildPlainSpans(entities,
                        PersonPre.isReadEasyMode() ? PersonPre.getSimpleBibleSize() : PersonPre.getBibleSize(),
                        contentColor
                )
        );
        dialog.show();
    }

}
