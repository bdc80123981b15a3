/*
 * Shows one page of scripture text and lets the user select verses on it and act on them. The page
 * is described by modeText, "source#start#end", taken from the fragment arguments. renderText
 * turns the DAO rows into spans and keeps the rows, or the introduction slice, that fall inside
 * those bounds. Taps on verse spans set clickedVerse or toggle the selection, a long press toggles
 * clickedVerse, and short taps on either half of the text turn pages. selectedVerses is the shared
 * state: toggleVerse and the clear methods keep the action bar, draw label and text in step with
 * it, and every action-bar button reads it. initWidget must run before renderText, because it sets
 * activity and modeText.
 */
package com.calmenia.biblevip.home.fragment;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseDialogFragment;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.bibletools.BibleUiTools;
import com.calmenia.biblevip.data.entity.BibleReadEntity;
import com.calmenia.biblevip.data.entity.NewBibleTextEntity;
import com.calmenia.biblevip.function.original.OriginalActivity;
import com.calmenia.biblevip.home.activity.AnnotationActivity;
import com.calmenia.biblevip.home.activity.BibleBeatsActivity;
import com.calmenia.biblevip.home.activity.HomeShareActivity;
import com.calmenia.biblevip.home.activity.ReadModeActivity;
import com.calmenia.biblevip.mine.note.MyBibleNoteActivity;
import com.calmenia.biblevip.mine.resource.ResourceManageActivity;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.LinkMovementClickMethod;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.utils.ScriptureCopyUtil;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.view.CustomDialogFragment;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.FavorDto;
import com.calmenia.httplib.dto.LabelDto;
import com.calmenia.httplib.dto.UserDto;
import com.calmenia.httplib.dto.bible.VersesDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.utils.Logger;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * The layout is inflated through the xUtils ContentView annotation. The ViewInject fields are used
 * in initWidget, so they must be bound by then.
 */
@ContentView(R.layout.fragment_bible_read)
public class ReadModeFragment extends BaseFragment {
    public String tag = ReadModeFragment.class.getSimpleName();
    public BibleUiTools bibleUiTools;
    @ViewInject(R.id.read_text)
    public TextView readText;
    /**
     * Id of the verse whose span was last tapped, or -1 for none. The long-click listener passes
     * it to toggleVerse, which ignores negatives, so a long press with no tap first toggles
     * nothing.
     */
    public int clickedVerse = -1;

    /**
     * Adds or removes one verse id, then refreshes the draw label, action bar and text. Example:
     * selection [3], toggle 5 gives [3, 5] and resets clickedVerse to -1; toggling 3 again gives
     * [5].
     */
    public final void toggleVerse(Integer id) {
        // Negative ids, such as the -1 sentinel, return before any state changes.
        if (id < 0) return;
        if (selectedVerses.contains(id)) {
            // Because id is an Integer, this calls remove(Object) and drops the value, not the
            // element at that index.
            selectedVerses.remove(id);
        } else {
            selectedVerses.add(id);
            // Resetting clickedVerse after an add means a second long press with no new tap hits
            // the negative guard instead of removing the same verse again.
            clickedVerse = -1;
        }


        // The draw button's label doubles as state. It reads "clear" when the highlight store
        // already has data for the selection, and the bible_draw branch of onClick compares this
        // text to choose between deleting and adding highlights.
        if (activity.getHighLightDao().hasData(bookId, chapterId, selectedVerses)) {
            drawView.setText(getString(R.string.clear));
        } else {
            drawView.setText(getString(R.string.book_draw));
        }


        // An empty selection hides the bar and turns the activity's page-flipping flag off. A
        // non-empty one only shows the bar; the long-click listener is what sets the flag on.
        if (selectedVerses.isEmpty()) {
            activity.setPageFlipping(false);
            actionBar.setVisibility(View.GONE);
        } else {
            actionBar.setVisibility(View.VISIBLE);
        }

        // Re-renders the page after the change; both read-mode branches call the same method.
        if (PersonPre.getReadMode()) {
            renderText();
        } else {
            renderText();
        }

    }

    /**
     * Empties the selection, hides the bar, clears the page-flipping flag and re-renders, with no
     * guards, unlike clearSelection.
     */
    public void resetSelection() {
        selectedVerses.clear();
        actionBar.setVisibility(View.GONE);
        activity.setPageFlipping(false);
        if (PersonPre.getReadMode()) {
            renderText();
        } else {
            renderText();
        }
    }

    /**
     * Same reset as resetSelection, but skipped when nothing is selected or when filterId equals
     * this page's modeText. Every call inside this class passes an empty string.
     */
    public void clearSelection(String filterId) {
        if (selectedVerses.isEmpty()) return;
        // modeText must already be set, or equals throws on null.
        if (modeText.equals(filterId)) return;
        selectedVerses.clear();
        actionBar.setVisibility(View.GONE);
        activity.setPageFlipping(false);
        if (PersonPre.getReadMode()) {
            renderText();
        } else {
            renderText();
        }
    }

    public JudgeUtils judgeUtils;
    /**
     * Parsed lazily from stored JSON in postIdeaToServer, then kept for later posts.
     */
    public UserDto currentUser;
    public Gson gson;
    /**
     * Host activity, cast in initWidget. It supplies the DAOs, page turning and the page-flip
     * state.
     */
    public ReadModeActivity activity;
    /**
     * Book and chapter used to build verse keys such as verse_<book>_<chapter>_<verse>, highlight
     * ids and launch arguments.
     */
    public int bookId;
    public int chapterId;

    /**
     * Built once by createIdeaDialog in initWidget and reused for every idea post.
     */
    public CustomDialogFragment ideaDialog;
    /**
     * Selected verse numbers in insertion order until an action sorts the list in place.
     * toggleVerse removes an id that is already present, so the list holds no duplicates.
     */
    public ArrayList<Integer> selectedVerses = new ArrayList<>();

    // Accessors used by the verse click span.
    public static ReadModeActivity getHostActivity(ReadModeFragment fragment) {
        return fragment.activity;
    }

    public static void toggleVerseFrom(ReadModeFragment fragment, Integer verseId) {
        fragment.toggleVerse(verseId);
    }

    /**
     * Records the tapped verse without touching the selection and returns the same id.
     */
    public static int setClickedVerse(ReadModeFragment fragment, int verseId) {
        fragment.clickedVerse = verseId;
        return verseId;
    }

    /**
     * Chapter 0 is the book introduction and shows the introduce string; chapter 3 gives "3".
     */
    public final String formatChapterNumber(int chapter) {
        return chapter == 0 ? getString(R.string.introduce) : String.valueOf(chapter);
    }

    /**
     * Builds the idea dialog and wires its buttons. Action 1 closes it, asking for confirmation if
     * text was typed; action 0 validates and submits.
     */
    public final void createIdeaDialog() {
        ideaDialog = new CustomDialogFragment();
        ideaDialog.setOnDialogClick(new BaseDialogFragment.OnDialogClick() {
            @Override
            public void onClick(int action) {
                if (action == 1) {
                    // An empty editor closes at once. Otherwise the confirm callback clears the
                    // editor and the quoted verse text before dismissing, so the reused dialog
                    // opens blank next time.
                    if (ideaDialog.isEditEmpty()) {
                        ideaDialog.dismiss();
                        clearSelection("");
                    } else {
                        DialogHelper.showEasyDialog(getContext(), getString(R.string.idea_post_close_confirm), (dialogInterface, i) -> {
                            ideaDialog.clearEdit();
                            ideaDialog.setBibleText("");
                            ideaDialog.dismiss();
                            clearSelection("");
                        });
                    }
                }
                if (action == 0) {
                    // If judgeUtils rejects the text, the method returns without dismissing, so
                    // the dialog stays open.
                    if (!judgeUtils.isIdeaWrite(ideaDialog.getIdeaText())) {
                        return;
                    }

                    // Rate limit: a post less than 30 s after the last successful one is refused.
                    // The time is saved in postIdeaToServer's success callback. Example: last post
                    // at t and now t + 12 000 ms gives 12 000 < 30 000, so only the tip is shown.
                    long time = System.currentTimeMillis() - PersonPre.getLastTime();
                    if (time < 30 * 1000) {
                        showTips(getString(R.string.submit_time_need_over_30));
                        return;
                    }
                    postIdeaToServer();
                }

            }
        });

    }


    /**
     * Position of the last ACTION_DOWN, compared on ACTION_UP to tell a tap from a drag.
     */
    public float downX, downY;

    /**
     * Builds the visible page from modeText. Each DAO row's JSON content is parsed and rendered to
     * spans. Rows whose cid is "0" accumulate as introduction text, and the others as chapter text
     * from which the page's rows are picked.
     */
    public final void renderText() {
        SpannableStringBuilder normalBuilder = new SpannableStringBuilder();
        SpannableStringBuilder targetBuilder = new SpannableStringBuilder();
        SpannableStringBuilder introBuilder = new SpannableStringBuilder();

        // modeText is split on '#': part [0] selects the rows, and [1] and [2] are character
        // bounds. An empty result makes list.get(0) below throw.
        List<BibleReadEntity> list = activity.getBibleReadDao().getBibleReadChatEntityforPosition(PersonPre.getReadingBibleId(),
                Integer.parseInt(modeText.split("#")[0]));
        // The first row's cid decides, further down, whether this page shows introduction or
        // chapter text.
        String cid = list.get(0).getCid();
        int startPos = Integer.parseInt(modeText.split("#")[1]);
        int endPos = Integer.parseInt(modeText.split("#")[2]);

        for (BibleReadEntity entity : list) {
            String content = entity.getContent();
            List<NewBibleTextEntity> renderList = Tools.getJson2ArrayList(content, new TypeToken<List<NewBibleTextEntity>>() {
            }.getType());
            SpannableStringBuilder renderBuilder = bibleUiTools.buildReadSpans(entity, renderList, true, false);
            if (entity.getCid().equals("0")) {
                introBuilder.append(renderBuilder);
            } else {
                normalBuilder.append(renderBuilder);
                String tempNormal = normalBuilder.toString();
                // A row is kept when the newline-free length of all chapter text so far, including
                // this row, lies within [startPos, endPos], so rows are judged by where they end.
                // Example: bounds 100#400 and rows ending at 80, 250 and 420 characters keep only
                // the second.
                if (tempNormal.replace("\n", "").length() >= startPos && tempNormal.replace("\n", "").length() <= endPos) {
                    targetBuilder.append(renderBuilder);
                }
            }
        }


        // Introduction pages cut the intro text by character offsets instead of taking whole rows.
        if ("0".equals(cid)) {
            int len = introBuilder.length();
            int startPositions = Integer.parseInt(modeText.split("#")[1]);
            int endPositions = Integer.parseInt(modeText.split("#")[2]);

            // Clamps the start to the last index and the end to the length, so subSequence stays
            // in range. Example: len 500 with bounds 120#800 gives 120..500; bounds 600#999999
            // gives start 499 and a slice to len. An empty intro gives start -1, and subSequence
            // throws.
            startPositions = Math.min(startPositions, len - 1);
            int endIndex = endPositions > len - 1 ? len : endPositions;

            // 999999 marks "until the end of the text"
            if (endPositions == 999999) {
                readText.setText(introBuilder.subSequence(startPositions, len));
            } else {
                readText.setText(introBuilder.subSequence(startPositions, endIndex));
            }

        } else {
            // LinkMovementClickMethod is applied only on this branch; intro slices are set without
            // touching the movement method.
            readText.setText(targetBuilder);
            readText.setMovementMethod(LinkMovementClickMethod.getInstance());
        }

        Logger.d("test", "tag:" + modeText);

    }


    /**
     * Runs with the bound view. It takes the host activity, reads modeText, applies the text
     * preferences, wires long-press and tap handling, renders, and sizes the action bar. activity
     * and modeText must be assigned before renderText is reached here.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void initWidget(View view) {
        super.initWidget(view);

        activity = (ReadModeActivity) getHostActivity();
        judgeUtils = new JudgeUtils(getContext());
        bibleUiTools = new BibleUiTools(activity, PersonPre.getReadingBibleId());
        gson = new Gson();
        // Arguments carrying this key are required; without them modeText stays null and the
        // render below fails.
        modeText = getArguments().getString("BIBLE_VIPread_mode_text");
        readText.setMaxWidth(activity.getScreenWidthPx() - activity.getHorizontalPadding());

        // Easy mode uses its own text size. Side padding adds 10 dp to the user's spacing, so
        // spacing 6 gives 16 dp on each side.
        readText.setTextSize(PersonPre.isReadEasyMode() ? PersonPre.getSimpleBibleSize() : PersonPre.getBibleSize());
        readText.setPadding(DensityUtil.dip2px(10 + PersonPre.getLeftRightSpace()), 0, DensityUtil.dip2px(10 + PersonPre.getLeftRightSpace()), 0);
        readText.setLineSpacing(DensityUtil.dip2px(PersonPre.getLineSpaceSave()), 1f);
        readText.setTextColor(PersonPre.getDark() ? getResources().getColor(R.color.low_white) : PersonPre.getBibleTextColor());
        // A long press turns page-flipping state on and toggles the verse tapped last; returning
        // true consumes the event. With clickedVerse at -1, the flag is still set but nothing is
        // toggled.
        readText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                activity.setPageFlipping(true);
                toggleVerse(clickedVerse);
                return true;
            }
        });

        readText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches are not handled while the activity reports a fresh page change.
                if (activity.isPageJustChanged()) {
                    return false;
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        downY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        // A move over 50 px on either axis counts as a drag and turns no page.
                        // Example: down (100, 300) and up (130, 320) is a tap; up (100, 360) is
                        // not.
                        if (Math.abs(event.getY() - downY) > 50) {
                            return false;
                        }
                        if (Math.abs(event.getX() - downX) > 50) {
                            return false;
                        }
                        // A tap on the right half goes forward and the left half goes back. On a
                        // 1080 px screen, x 600 goes to the next page and x 400 to the previous
                        // one.
                        if (event.getX() > DensityUtil.getScreenWidth() / 2) {
                            activity.goNextPage();
                        } else {
                            activity.goPrevPage();
                        }
                }
                // Returning false leaves the event to the TextView, so its span clicks and long
                // presses still run.
                return false;
            }
        });

        if (PersonPre.getReadMode()) {
            renderText();
        } else {
            renderText();
        }
        // Easy mode hides the note, original, annotation and beats buttons and their container,
        // and the bar height below shrinks from 74 dp to 49 dp to match.
        if (PersonPre.isReadEasyMode()) {
            noteView.setVisibility(View.GONE);
            originalView.setVisibility(View.GONE);
            annotationView.setVisibility(View.GONE);
            beatsView.setVisibility(View.GONE);
            noEasyContainer.setVisibility(View.GONE);
        } else {
            noteView.setVisibility(View.VISIBLE);
            originalView.setVisibility(View.VISIBLE);
            annotationView.setVisibility(View.VISIBLE);
            beatsView.setVisibility(View.VISIBLE);
            noEasyContainer.setVisibility(View.VISIBLE);
        }

        // -1 is MATCH_PARENT width. The bar sits 60 dp above the bottom with 10 dp side margins.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1,
                DensityUtil.dip2px(PersonPre.isReadEasyMode() ? 49 : 74));
        layoutParams.bottomMargin = DensityUtil.dip2px(60);
        layoutParams.leftMargin = DensityUtil.dip2px(10);
        layoutParams.rightMargin = DensityUtil.dip2px(10);
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
        actionBar.setLayoutParams(layoutParams);
        createIdeaDialog();
    }

    @ViewInject(R.id.no_easy_container)
    public LinearLayout noEasyContainer;
    @ViewInject(R.id.read_do)
    public LinearLayout actionBar;
    @ViewInject(R.id.bible_note)
    public TextView noteView;
    @ViewInject(R.id.bible_original)
    public TextView originalView;
    @ViewInject(R.id.bible_annotation)
    public TextView annotationView;
    @ViewInject(R.id.bible_beats)
    public TextView beatsView;
    @ViewInject(R.id.bible_draw)
    public TextView drawView;

    /**
     * Dispatches action-bar buttons by view id; each works on selectedVerses, and most end with
     * clearSelection(""). Taps that Tools.isButtonDubleClick500 flags are ignored.
     */
    @Event({R.id.bible_annotation, R.id.bible_text_search, R.id.bible_beats, R.id.bible_draw,
            R.id.bible_share, R.id.bible_idea, R.id.bible_label, R.id.bible_copy, R.id.bible_note,
            R.id.bible_original, R.id.close_choose})
    private void onClick(View view) {
        if (Tools.isButtonDubleClick500()) {
            return;
        }
        switch (view.getId()) {
            case R.id.bible_text_search:
                // The search text is "Book chapter:", then comma-joined verse numbers, a newline,
                // and the verse texts one per line. Example: selection [5, 3] sorts to "Book
                // 2:3,5", followed by the text of 3 and the text of 5.
                String searchContent = activity.getBibleReadDao().getBookName(PersonPre.getReadingBibleId(),
                        String.valueOf(bookId))
                        + " " + (chapterId == 0 ? getString(R.string.introduce) : String.valueOf(chapterId)) + ":";
                //查询
                String verseContent = "";
                // Sorting in place also changes the order of selectedVerses for every later
                // reader.
                Collections.sort(selectedVerses);
                for (int i = 0; i < selectedVerses.size(); i++) {
                    if (i > 0) {
                        searchContent = searchContent + ",";
                        verseContent = verseContent + "\n";
                    }
                    searchContent += String.valueOf(selectedVerses.get(i));
                    verseContent += activity.getBibleReadDao().getVerseContent(PersonPre.getReadingBibleId(), "verse_" + bookId
                            + "_" + chapterId + "_" + String.valueOf(selectedVerses.get(i)));
                }

                searchContent += "\n" + verseContent;
                activity.showSearchPopup(searchContent);
                clearSelection("");
                FirebaseUtils firebaseUtils = new FirebaseUtils(activity);
                firebaseUtils.doLogEvent("event_verse_query");
                break;
            case R.id.bible_beats:
                // Only verses that have beats are passed on. If there are none, a tip is shown and
                // the selection is kept.
                ArrayList<Integer> beatsVerses = activity.getBibleBeatsDao().hasTheseBeats(bookId, chapterId, selectedVerses);
                if (beatsVerses.isEmpty()) {
                    showTips(R.string.this_verss_no_beats);
                    return;
                }
                BibleBeatsActivity.launch(getHostActivity(), bookId, chapterId, beatsVerses);
                clearSelection("");
                break;
            case R.id.bible_annotation:
                // With no annotation source chosen (empty or "[]"), resource management opens
                // instead. Otherwise one verse or several go to AnnotationActivity, and get(0)
                // needs a non-empty selection.
                String annId = PersonPre.getAnnotationSelectList();
                if (TextUtils.isEmpty(annId) || "[]".equals(annId)) {
                    ResourceManageActivity.launch(getContext(), false, 1);
                } else {
                    if (selectedVerses.size() > 1) {
                        AnnotationActivity.startAnnotationWithVerses(getHostActivity(), bookId, chapterId, selectedVerses);
                    } else {
                        AnnotationActivity.startAnnotation(getHostActivity(), bookId, chapterId, selectedVerses.get(0));
                    }
                }

                clearSelection("");
                break;
            case R.id.bible_draw:
                String bibleNames = activity.getBibleReadDao().getBibleName(PersonPre.getReadingBibleId());
                String bookNames = activity.getBibleReadDao().getBookName(PersonPre.getReadingBibleId(), String.valueOf(bookId));
                // The label set in toggleVerse picks the branch: "clear" deletes highlights, and
                // any other label adds them.
                if (drawView.getText().toString().equals(getString(R.string.clear))) {
                    if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                        List<String> favors = new ArrayList<>();
                        for (int i : selectedVerses) {
                            // Highlight ids are user&bible&book&chapter&verse when logged in and
                            // bible&book&chapter&verse otherwise, so verse 5 of book 1, chapter 2
                            // ends in "&1&2&5".
                            favors.add(PersonPre.getUserID() + "&" + PersonPre.getReadingBibleId() + "&" + bookId + "&" + chapterId + "&" + i);
                            activity.getHighLightDao().deleteHigh(PersonPre.getUserID() + "&" + PersonPre.getReadingBibleId() + "&" + bookId + "&" + chapterId + "&" + i);
                        }
                        // Local rows are already deleted. The server delete runs without a
                        // progress indicator, and its callbacks take no action.
                        UserHttpHelper.getInstace(getContext()).deleteFavor(PersonPre.getUserID(), PersonPre.getUserToken(),
                                gson.toJson(favors), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, getContext()) {
                                    @Override
                                    public void onStarted() {
                                        setShowProgress(false);
                                        super.onStarted();
                                    }

                                    @Override
                                    public void onResultSuccess(Object info, CommonResponse entity) {

                                    }

                                    @Override
                                    public void onResultFail(Object info, CommonResponse entity) {

                                    }

                                    @Override
                                    public void onError(Throwable ex, boolean isOnCallback) {

                                    }
                                });
                    } else {
                        for (int i : selectedVerses) {
                            activity.getHighLightDao().deleteHigh(PersonPre.getReadingBibleId() + "&" + bookId + "&" + chapterId + "&" + i);
                        }
                    }
                } else {
                    for (int i : selectedVerses) {
                        // The local id gets the user prefix only when a user id exists, matching
                        // the two delete formats above.
                        LabelDto labelDto = new LabelDto(
                                (!TextUtils.isEmpty(PersonPre.getUserID()) ? (PersonPre.getUserID() + "&") : "") + PersonPre.getReadingBibleId() + "&" + bookId + "&" + chapterId + "&" + i,
                                PersonPre.getReadingBibleId(),
                                bibleNames,
                                bookId, bookNames, chapterId, i, System.currentTimeMillis(), PersonPre.getUserID());
                        activity.getHighLightDao().addHigh(labelDto);
                    }
                    if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                        List<FavorDto> favors = new ArrayList<>();

                        // All favors in one batch share a single timestamp.
                        long time = DateStampUtils.getUnixTimeByCalendar();
                        for (int i : selectedVerses) {
                            FavorDto favorDto = new FavorDto(PersonPre.getUserID() + "&" + PersonPre.getReadingBibleId() + "&" + bookId + "&" + chapterId + "&" + i,
                                    PersonPre.getReadingBibleId(),
                                    bibleNames,
                                    bookNames, time);
                            favors.add(favorDto);
                        }
                        UserHttpHelper.getInstace(getContext()).addFavorMore(PersonPre.getUserID(), PersonPre.getUserToken(), gson.toJson(favors),
                                new BaseHttpCallBack<CommonResponse>(CommonResponse.class, getContext()) {
                                    @Override
                                    public void onStarted() {
                                        setShowProgress(false);
                                        super.onStarted();
                                    }

                                    @Override
                                    public void onResultSuccess(Object info, CommonResponse entity) {

                                    }

                                    @Override
                                    public void onResultFail(Object info, CommonResponse entity) {

                                    }

                                    @Override
                                    public void onError(Throwable ex, boolean isOnCallback) {

                                    }
                                });
                    }
                }
                // Runs after either branch, logged in or not. This branch leaves the selection as
                // it is.
                activity.refreshFragments();
                break;
            case R.id.bible_copy:
                ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                List<String> copyVerses = new ArrayList<>();
                List<Integer> onlyIds = new ArrayList<>();
                Collections.sort(selectedVerses);
                for (int i : selectedVerses) {
                    // Each key is wrapped in single quotes as getAllData receives them. Sorting
                    // both the rows and the ids keeps texts and numbers in the same order for
                    // ScriptureCopyUtil.
                    copyVerses.add("'verse_" + bookId + "_" + chapterId + "_" + i + "'");
                    onlyIds.add(i);
                }
                // With nothing selected, returns before the clipboard is touched.
                if (copyVerses.isEmpty()) return;
                List<VersesDto> only2list = activity.getBibleReadDao().getAllData(PersonPre.getReadingBibleId(), copyVerses);
                Collections.sort(only2list);
                Collections.sort(onlyIds);
                String copyConent = ScriptureCopyUtil.renderByMore(only2list, onlyIds,
                        activity.getBibleReadDao().getBibleAllName(PersonPre.getReadingBibleId()),
                        activity.getBibleReadDao().getBibleName(PersonPre.getReadingBibleId()), activity.getCopyTemplate());
                cm.setText(copyConent);
                showTips(R.string.copy_success);
                new FirebaseUtils(activity).doLogEvent("event_verse_copy");
                clearSelection("");
                break;
            case R.id.bible_idea:
                // Posting an idea needs a user id. The dialog's confirm callback sets result 2022
                // on the host activity and finishes it.
                if (TextUtils.isEmpty(PersonPre.getUserID())) {
                    DialogHelper.showEasyDialog(getContext(), getString(R.string.no_login_write_idea_notice), getString(R.string.go_to_login), getString(R.string.cancel), (dialogInterface, i) -> {
                        getHostActivity(ReadModeFragment.this).setResult(2022);
                        getHostActivity(ReadModeFragment.this).finish();
                    });
                    return;
                }
                SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
                // The quoted text is "Book chapter" in the theme text color, then a newline, then
                // each sorted verse as "n." followed by its text, with no separator between
                // verses.
                SpannableString sps = new SpannableString(activity.getBibleReadDao().getBookName(PersonPre.getReadingBibleId(), String.valueOf(bookId)) + " " + formatChapterNumber(chapterId));
                sps.setSpan(
                        new ForegroundColorSpan(ContextCompat.getColor(getContext(), PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light)),
                        0,
                        sps.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                );
                stringBuilder.append(sps);
                stringBuilder.append("\n");


                Collections.sort(selectedVerses);
                for (int i : selectedVerses) {
                    stringBuilder.append(i + ".");
                    String verseKey = "verse_" + bookId + "_" + chapterId + "_" + i;
                    String content = activity.getBibleReadDao().getVerseContent(PersonPre.getReadingBibleId(), verseKey);
                    stringBuilder.append(content);
                }
                // The dialog is shown first, and the quote is set on it afterwards.
                ideaDialog.show(getChildFragmentManager(), "dialog");
                ideaDialog.setBibleText(stringBuilder);
                break;
            case R.id.bible_share:
                HomeShareActivity.startWithChapterVerses(getContext(), bookId, chapterId, selectedVerses);
                break;
            case R.id.bible_label:

                // Creates one label per verse, with an id from NumSetUtils.id using the user id,
                // or an empty string when logged out. Each label is stored locally, and when
                // logged in the whole list is uploaded as one JSON batch.
                String bibleNameee = activity.getBibleReadDao().getBibleName(PersonPre.getReadingBibleId());
                String bookNameee = activity.getBibleReadDao().getBookName(PersonPre.getReadingBibleId(), String.valueOf(bookId));
                List<LabelDto> labels = new ArrayList<>();
                for (int verseId : selectedVerses) {
                    LabelDto labelDto = new LabelDto();
                    if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                        labelDto.setId(NumSetUtils.id(PersonPre.getUserID()));
                    } else {
                        labelDto.setId(NumSetUtils.id(""));
                    }
                    labelDto.setBibleId(PersonPre.getReadingBibleId());
                    labelDto.setBibleName(bibleNameee);
                    labelDto.setBookId(bookId);
                    labelDto.setBookName(bookNameee);
                    labelDto.setChapterId(chapterId);
                    labelDto.setVerseId(verseId);
                    labelDto.setCreateTime(System.currentTimeMillis());
                    labels.add(labelDto);
                    activity.getHighLightDao().addLabel(labelDto);
                }
                showTips(getString(R.string.label_add_success));
                new FirebaseUtils(activity).doLogEvent("event_verse_bookmark");
                if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                    uploadLabels(labels);
                }
                clearSelection("");
                break;
            case R.id.bible_note:
                String bookNameMin = activity.getBibleReadDao().getBookNameMin(PersonPre.getReadingBibleId(), String.valueOf(bookId));
                MyBibleNoteActivity.startForVerses(getHostActivity(), bookId, chapterId, bookNameMin, selectedVerses);
                clearSelection("");
                break;
            case R.id.bible_original:
                if (!TextUtils.isEmpty(PersonPre.getReadingOriginal())) {
                    // Several verses go as a list with "book-chapter"; one verse goes as
                    // "book-chapter-verse", such as 1-3-16. Without an original text chosen,
                    // resource management opens at the first selected verse.
                    if (selectedVerses.size() > 1) {
                        OriginalActivity.startWithVerseIds(getContext(), bookId + "-" + chapterId, selectedVerses);
                    } else {
                        OriginalActivity.start(getContext(), bookId + "-" + chapterId + "-" + String.valueOf(selectedVerses.get(0)));
                    }
                } else {
                    ResourceManageActivity.launchJumpToBook(getContext(), true, bookId + "-" + chapterId + "-" + String.valueOf(selectedVerses.get(0)));
                }

                clearSelection("");
                break;
            case R.id.close_choose:
                clearSelection("");
                break;
        }
    }

    /**
     * Uploads the labels as JSON without a progress indicator; the callbacks take no action.
     */
    public final void uploadLabels(List<LabelDto> labels) {
        UserHttpHelper.getInstace(getContext()).addLabelList(PersonPre.getUserID(), PersonPre.getUserToken(), gson.toJson(labels), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, getContext()) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object o, CommonResponse commonResponse) {

            }

            @Override
            public void onResultFail(Object o, CommonResponse commonResponse) {

            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }
        });
    }


    /**
     * Sends the typed idea with the selected verses as JSON, plus bible, book and user details. An
     * empty selection returns before anything is sent.
     */
    public final void postIdeaToServer() {
        if (selectedVerses.isEmpty()) return;
        if (currentUser == null) {
            // User info is parsed from stored JSON on first use. A parse failure is printed and
            // leaves currentUser null.
            try {
                currentUser = gson.fromJson(PersonPre.getUserInfo(), UserDto.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A user whose getGag() is 1 gets the sorry_you_gag tip, the selection is cleared, and
        // nothing is sent.
        if (currentUser != null && currentUser.getGag() == 1) {
            showTips(R.string.sorry_you_gag);
            clearSelection("");
            return;
        }
        FirebaseUtils firebaseUtils = new FirebaseUtils(activity);
        firebaseUtils.getBundle().putString("from", "1");
        firebaseUtils.doLogEvent("event_verse_thought_create");
        // audit is computed from the text before sending and later picks which success tip
        // appears. The call dereferences currentUser for nickname and icon, so it must have been
        // parsed by this point.
        int audit = NumSetUtils.getAudit(ideaDialog.getIdeaText());
        //1为通过 0为不通过
        UserHttpHelper.getInstace(getContext()).postIdea(PersonPre.getReadingBibleId(), bookId, chapterId,
                gson.toJson(selectedVerses),
                PersonPre.getUserID(), PersonPre.getUserToken(), activity.getBibleReadDao().getBibleName(PersonPre.getReadingBibleId()),
                activity.getBibleReadDao().getBookName(PersonPre.getReadingBibleId(), String.valueOf(bookId)), ideaDialog.getIdeaText(),
                currentUser.getNickName(), currentUser.getIcon(), audit, PersonalPre.getIdentifyStatus() > 2 ? 1 : 0,
                new BaseHttpCallBack<CommonResponse>(CommonResponse.class, getContext()) {

                    @Override
                    public void onResultSuccess(Object o, CommonResponse commonResponse) {
                        // Saving the time only on success starts the 30 s wait in
                        // createIdeaDialog; failed posts don't count.
                        PersonPre.saveLastTime(System.currentTimeMillis());
                        ideaDialog.clearEdit();
                        ideaDialog.dismiss();
                        if (audit == 1) {
                            showTips(getString(R.string.idea_post_success));
                        } else {
                            showTips(getString(R.string.idea_post_success_no_audit));
                        }

                        clearSelection("");
                    }
                });
    }

    /**
     * Page descriptor "source#start#end" from the arguments, for example "12#0#999999". renderText
     * parses it, and clearSelection compares it.
     */
    public String modeText;

    @Override
    public void onResume() {
        super.onResume();

        // Re-renders on every resume, using the activity and modeText that initWidget set.
        if (PersonPre.getReadMode()) {
            renderText();
        } else {
            renderText();
        }
    }
}
