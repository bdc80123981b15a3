/*
 * Shows a scrolling list of chosen Bible chapters or verse sets, lets the user select verses
 * inside one chapter and act on them, and reads the list aloud. The chooser's JSON arrives in the
 * launch intent, and initWidget parses it into chooseList. PlanReadAdapter renders that list row
 * by row through fillVerseViews, and verse taps feed toggleVerseSelection, whose selectedKeys
 * buildSelection turns into the one-chapter selection that the toolbar actions in onClick use.
 * Playback runs either through recorded audio via StarrySky or through the text-to-speech helper,
 * and both mark the current verse as "row_verse" in playingSongId so rows can highlight it and
 * scroll to it. A bottom annotation pager, a drag-up panel for dictionary lookups and
 * cross-references, and the voice and speed popups share playback flags, and these flags must stay
 * in step whenever playback pauses or resumes.
 */
package com.calmenia.biblevip.home.catalog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.UtteranceProgressListener;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.viewpager.widget.ViewPager;

import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildClickListener;
import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzx.starrysky.SongInfo;
import com.lzx.starrysky.StarrySky;
import com.lzx.starrysky.manager.PlayerControl;
import com.calmenia.biblevip.MyApp;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.audio.OnAudioPlayerPlanListener;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.base.BaseDialogFragment;
import com.calmenia.biblevip.bibletools.BibleTTfTools;
import com.calmenia.biblevip.bibletools.BibleUiTools;
import com.calmenia.biblevip.data.entity.BibleLinkEntity;
import com.calmenia.biblevip.data.entity.BibleReadEntity;
import com.calmenia.biblevip.data.entity.NewBibleTextEntity;
import com.calmenia.biblevip.data.entity.UnderlineEntity;
import com.calmenia.biblevip.function.dictionary.DictionarySearchActivity;
import com.calmenia.biblevip.function.original.OriginalActivity;
import com.calmenia.biblevip.function.plan.activity.StartRecitePlanActivity;
import com.calmenia.biblevip.home.activity.AnnotationActivity;
import com.calmenia.biblevip.home.activity.BibleBeatsActivity;
import com.calmenia.biblevip.home.activity.HomeShareActivity;
import com.calmenia.biblevip.home.activity.PublicWebActivity;
import com.calmenia.biblevip.home.activity.SearchEngineActivity;
import com.calmenia.biblevip.home.adapter.AnnotationBookAdapter;
import com.calmenia.biblevip.home.catalog.fragment.AnnotationCatalogCheckFragment;
import com.calmenia.biblevip.home.fragment.AnnotationContentFragment;
import com.calmenia.biblevip.http.HttpConnect;
import com.calmenia.biblevip.http.UserRequestHelper;
import com.calmenia.biblevip.mine.note.MyBibleNoteActivity;
import com.calmenia.biblevip.mine.note.NotePreviewActivity;
import com.calmenia.biblevip.mine.resource.AnnotationDetailActivity;
import com.calmenia.biblevip.mine.resource.ResourceManageActivity;
import com.calmenia.biblevip.test.BibleLinkAdapter;
import com.calmenia.biblevip.test.DictionaryFragment;
import com.calmenia.biblevip.utils.AiSpeakUtil;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.FileUtil;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.utils.ScriptureCopyTemplate;
import com.calmenia.biblevip.utils.ScriptureCopyUtil;
import com.calmenia.biblevip.utils.TextChangeUtils;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.ZBCache;
import com.calmenia.biblevip.utils.dao.BibleBeatsDao;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.utils.dao.DictionaryListDao;
import com.calmenia.biblevip.utils.dao.HighLightDao;
import com.calmenia.biblevip.view.CustomDialogFragment;
import com.calmenia.biblevip.view.DragLayout;
import com.calmenia.biblevip.view.ReadSpeedPopWindows;
import com.calmenia.biblevip.view.VoiceChangePopupWindows;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.CommonChooseDto;
import com.calmenia.httplib.dto.FavorDto;
import com.calmenia.httplib.dto.LabelDto;
import com.calmenia.httplib.dto.PlanReadDto;
import com.calmenia.httplib.dto.SpeechSynthesizeBag;
import com.calmenia.httplib.dto.UserDto;
import com.calmenia.httplib.dto.VerseVoiceDto;
import com.calmenia.httplib.dto.VoiceListItemDto;
import com.calmenia.httplib.dto.bible.BibleAnnotationDto;
import com.calmenia.httplib.dto.bible.VersesDto;
import com.calmenia.httplib.dto.exchange.BibleGetContentDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.VerseVoiceResponse;
import com.calmenia.httplib.utils.Logger;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * The activity is bound to its layout and views by xUtils annotations. It returns its answer to
 * the caller through setResult, so callers open it with startActivityForResult, as both launch
 * helpers do.
 */
@ContentView(R.layout.activity_check_catalog)
@SuppressLint("NonConstantResourceId")
public class CatalogCheckActivity extends BaseBibleActivity {

    /**
     * Intent extra keys: the chooser JSON (an array of CommonChooseDto), the bible id, and an
     * optional open mode that initWidget reads.
     */
    public static String extraChooseKey = "extraChoose";
    public static String extraBibleKey = "extraBible";
    public static String extraOpenTypeKey = "openType";

    /**
     * Starts the screen for result with request code 1063. No open type is passed, so initWidget
     * reads -1 and the annotation bar stays hidden at start.
     */
    public static void launch(Activity activity, String chooseData, String bibleId) {
        Intent intent = new Intent(activity, CatalogCheckActivity.class);
        intent.putExtra(extraChooseKey, chooseData);
        intent.putExtra(extraBibleKey, bibleId);
        activity.startActivityForResult(intent, 1063);
    }

    /**
     * Same as the other launcher but also passes openType. A value of 1 makes initWidget show the
     * annotation bar at once, provided at least one annotation source is selected.
     */
    public static void launch(Activity activity, String chooseData, String bibleId, int openType) {
        Intent intent = new Intent(activity, CatalogCheckActivity.class);
        intent.putExtra(extraChooseKey, chooseData);
        intent.putExtra(extraBibleKey, bibleId);
        intent.putExtra(extraOpenTypeKey, openType);
        activity.startActivityForResult(intent, 1063);
    }

    /**
     * Every listed view id is routed to this handler. Cases that act on verses call buildSelection
     * again each time, because selectedKeys may have changed since the last tap.
     */
    @Event({R.id.activity_back,
            R.id.bible_copy,
            R.id.jump_text,
            R.id.bible_label,
            R.id.bible_draw,
            R.id.bible_beats,
            R.id.bible_share,
            R.id.bible_note,
            R.id.bible_recite,
            R.id.bible_read,
            R.id.bible_annotation,
            R.id.bible_original,
            R.id.play_text,
            R.id.catalog_set,
            R.id.bible_idea,
            R.id.bible_text_search,
            R.id.search_bai,
            R.id.search_type,
            R.id.close_pop,
            R.id.tv_annotation,
            R.id.catalog_info_close,
            R.id.catalog_read,
            R.id.close_choose,
            R.id.search_dictionary})

    private void onClick(View v) {
        // Clicks that Tools.isButtonDubleClick500 rejects are dropped, so a quick double tap does
        // not run an action twice.
        if (Tools.isButtonDubleClick500()) return;
        switch (v.getId()) {
            // One button with two roles: it copies the whole list when nothing is selected and
            // jumps to the selection otherwise. toggleVerseSelection and resetSelection swap its
            // icon and label to match the role.
            case R.id.jump_text:
                if (selectedKeys.isEmpty()) {
                    // 复制所有
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    String content = "";
                    // Each chooser entry is rendered in turn and the blocks are joined with
                    // newlines. The bible names passed to the template come from the reading bible
                    // id rather than bibleId.
                    for (int i = 0; i < chooseList.size(); i++) {
                        List<VersesDto> chapterVerses = new ArrayList<>(bibleReadDao.getVerse(bibleId, chooseList.get(i).getBid(), chooseList.get(i).getCid()));
                        // A null verse list stands for the whole chapter, so verse numbers 1..n
                        // are generated from the chapter's verse count. For example, a 31-verse
                        // chapter gives [1..31].
                        if (chooseList.get(i).getVerses() == null) {
                            List<Integer> vids = new ArrayList<>();
                            for (int j = 1; j <= chapterVerses.size(); j++) {
                                vids.add(j);
                            }
                            content += ScriptureCopyUtil.renderByMore(chapterVerses, vids, bibleReadDao.getBibleAllName(PersonPre.getReadingBibleId()), bibleReadDao.getBibleName(PersonPre.getReadingBibleId()), getCopyTemplate()) + "\n";
                        } else {
                            // Otherwise only the chapter's verses whose id is in the entry's list
                            // are kept, in the chapter's own order.
                            List<VersesDto> dtos = new ArrayList<>();
                            for (VersesDto versesDto : chapterVerses) {
                                if (chooseList.get(i).getVerses().contains(versesDto.getId())) {
                                    dtos.add(versesDto);
                                }
                            }
                            content += ScriptureCopyUtil.renderByMore(dtos, chooseList.get(i).getVerses(), bibleReadDao.getBibleAllName(PersonPre.getReadingBibleId()), bibleReadDao.getBibleName(PersonPre.getReadingBibleId()), getCopyTemplate()) + "\n";
                        }
                    }
                    clipboard.setText(content);
                    showTipsId(R.string.copy_success);
                    new FirebaseUtils(this).doLogEvent("event_catalog_select_copy");
                    return;
                }

                // Both audio engines are stopped before the screen finishes, so nothing keeps
                // reading after the result is returned.
                StarrySky.with().stopMusic();
                aiSpeaker.stop();


                // The result carries the bible, book, chapter and verse ids under the keys the
                // caller reads back, with RESULT_OK.
                Intent data = new Intent();
                // When no selection can be built, the result falls back to the first chooser
                // entry.
                if (buildSelection() == null) {
                    data.putExtra("BIBLE_VIPBIBLE_GOAL_ID", bibleId);
                    data.putExtra("BIBLE_VIPhome_book_result_id", chooseList.get(0).getBid());
                    data.putExtra("BIBLE_VIPhome_chapter_result_id", chooseList.get(0).getCid());
                    data.putIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id", chooseList.get(0).getVerses());
                    setResult(RESULT_OK, data);
                    finish();
                    return;
                }

                // The selection always covers a single chapter, because toggleVerseSelection drops
                // keys from any other row before adding a new one.
                selectedChoose = buildSelection();
                data.putExtra("BIBLE_VIPBIBLE_GOAL_ID", bibleId);
                data.putExtra("BIBLE_VIPhome_book_result_id", selectedChoose.getBid());
                data.putExtra("BIBLE_VIPhome_chapter_result_id", selectedChoose.getCid());
                data.putIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id", selectedChoose.getVerses());
                setResult(RESULT_OK, data);

                new FirebaseUtils(this).doLogEvent("event_catalog_select_skip");
                finish();

                break;
            case R.id.bible_copy:
                // Copy needs a selection; without one the tap does nothing.
                selectedChoose = buildSelection();
                if (selectedChoose == null) break;
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

                // Verses are picked from the chapter by id and rendered with the saved copy
                // template. The template stays null when parsing it failed in initWidget.
                List<VersesDto> list = new ArrayList<>(bibleReadDao.getVerse(bibleId, selectedChoose.getBid(), selectedChoose.getCid()));
                List<VersesDto> dtos = new ArrayList<>();
                for (VersesDto versesDto : list) {
                    if (selectedChoose.getVerses().contains(versesDto.getId())) {
                        dtos.add(versesDto);
                    }
                }
                // 其它复制
                String content = ScriptureCopyUtil.renderByMore(dtos, selectedChoose.getVerses(), bibleReadDao.getBibleAllName(PersonPre.getReadingBibleId()), bibleReadDao.getBibleName(PersonPre.getReadingBibleId()), getCopyTemplate());
                clipboard.setText(content);
                showTipsId(R.string.copy_success);
                new FirebaseUtils(this).doLogEvent("event_verse_copy");

                resetSelection();
                break;
            // Builds a one-entry recite plan from the selection. It first checks that the text is
            // non-empty and under the length limit.
            case R.id.bible_recite:
                selectedChoose = buildSelection();
                String toText = "";
                // Verse text is looked up at position vid-1, so verse 1 is index 0. The selected
                // texts are joined with no separator, only to measure their length.
                List<String> verseTexts = bibleReadDao.getBookChapterContents(bibleId, selectedChoose.getBid(), selectedChoose.getCid());
                for (int i = 0; i < selectedChoose.getVerses().size(); i++) {
                    toText += verseTexts.get(selectedChoose.getVerses().get(i) - 1);
                }
                // Empty text or a lone "-" means there is nothing to recite. The handler returns
                // without clearing the selection.
                if (TextUtils.isEmpty(toText) || "-".equals(toText)) return;
                PlanReadDto reciteDto = new PlanReadDto();
                reciteDto.setBookId(selectedChoose.getBid());
                reciteDto.setChapterId(selectedChoose.getCid());
                reciteDto.setVerseIds(selectedChoose.getVerses());
                List<PlanReadDto> recitePlans = new ArrayList<>();
                recitePlans.add(reciteDto);
                // The limit is 5000 in both cases. It counts characters when JudgeUtils.isChinese
                // accepts the bible's language and counts words via countWords otherwise, so a
                // 4,000-word passage passes and the plan screen opens.
                boolean isLow = (JudgeUtils.isChinese(bibleReadDao.getBibleSum(bibleId).getLanguage())) ? toText.length() >= 5000 : countWords(toText) >= 5000;
                if (isLow) {
                    showTipsText(getString(R.string.recite_text_so_long));
                    break;
                }

                StartRecitePlanActivity.start(this, gson.toJson(recitePlans), false, bibleId);


                resetSelection();
                break;
            case R.id.bible_original:
                selectedChoose = buildSelection();
                // When PersonPre holds a reading-original id, several verses open by the chapter
                // key "bid-cid" plus the verse list, and one verse opens by "bid-cid-vid", for
                // example "1-3-15". Otherwise the resource manager opens at that verse.
                if (!TextUtils.isEmpty(PersonPre.getReadingOriginal())) {
                    if (selectedChoose.getVerses().size() > 1) {
                        OriginalActivity.startWithVerseIds(this, selectedChoose.getBid() + "-" + selectedChoose.getCid(), selectedChoose.getVerses());
                    } else {
                        String verseId = selectedChoose.getBid() + "-" + selectedChoose.getCid() + "-" + selectedChoose.getVerses().get(0);
                        OriginalActivity.start(this, verseId);
                    }

                } else {
                    String verseId = selectedChoose.getBid() + "-" + selectedChoose.getCid() + "-" + selectedChoose.getVerses().get(0);
                    ResourceManageActivity.launchJumpToBook(this, true, verseId);
                }
                resetSelection();
                break;

            case R.id.bible_beats:
                selectedChoose = buildSelection();
                // hasTheseBeats returns the selected verse ids that have entries. An empty result
                // shows a tip and keeps the selection so the user can change it.
                ArrayList<Integer> ids = bibleBeatsDao.hasTheseBeats(selectedChoose.getBid(), selectedChoose.getCid(), selectedChoose.getVerses());
                if (ids.isEmpty()) {
                    showTipsId(R.string.this_verss_no_beats);
                    break;
                }
                BibleBeatsActivity.launchWithBackFlag(this, selectedChoose.getBid(), selectedChoose.getCid(), ids, true);
                resetSelection();
                break;
            case R.id.bible_share:
                selectedChoose = buildSelection();
                HomeShareActivity.startWithChapterVerses(this, selectedChoose.getBid(), selectedChoose.getCid(), selectedChoose.getVerses());
                resetSelection();
                break;
            case R.id.bible_note:
                selectedChoose = buildSelection();
                // The book name is read at bid-1 because bookNames is indexed from zero while book
                // ids start at 1.
                MyBibleNoteActivity.startForVerses(this, selectedChoose.getBid(), selectedChoose.getCid(), bookNames.get(selectedChoose.getBid() - 1), selectedChoose.getVerses());
                resetSelection();
                break;
            case R.id.bible_annotation:
                selectedChoose = buildSelection();
                // An empty or "[]" stored list means no annotation source is chosen, so the
                // resource manager opens on tab 1 instead.
                String selectList = PersonPre.getAnnotationSelectList();
                if (TextUtils.isEmpty(selectList) || "[]".equals(selectList)) {
                    ResourceManageActivity.launch(this, false, 1);
                } else {
                    // Several verses open the annotation screen with the whole list; a single
                    // verse opens it at that verse only.
                    if (selectedChoose.getVerses().size() > 1) {
                        AnnotationActivity.startAnnotationWithVerses(this, selectedChoose.getBid(), selectedChoose.getCid(), selectedChoose.getVerses());
                    } else {
                        AnnotationActivity.startAnnotation(this, selectedChoose.getBid(), selectedChoose.getCid(), selectedChoose.getVerses().get(0));
                    }
                }
                new FirebaseUtils(this).doLogEvent("event_catalog_select_comm");
                resetSelection();
                break;
            case R.id.bible_idea:
                selectedChoose = buildSelection();
                // Posting a thought needs a logged-in user. The check runs after the selection is
                // built, so a guest tap leaves the selection in place.
                if (TextUtils.isEmpty(PersonPre.getUserID())) {
                    showTipsText(getString(R.string.please_use_function_after_login));
                    return;
                }
                // The dialog text starts with the book name in the theme's text color on its own
                // line. Each verse follows as "n." plus its content, all run together, for example
                // "3.text4.text".
                SpannableStringBuilder builder = new SpannableStringBuilder();
                String book = bibleReadDao.getBookName(bibleId, selectedChoose.getBid() + "");
                SpannableString bookName = new SpannableString(book);
                bookName.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, (PersonPre.getDark()) ? R.color.main_text_dark : R.color.main_text_light)), 0, bookName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append(bookName);
                builder.append("\n");
                for (Integer verse : selectedChoose.getVerses()) {
                    builder.append(verse + ".");
                    String verseContent = bibleReadDao.getVerseContent(bibleId, "verse_" + selectedChoose.getBid() + "_" + selectedChoose.getCid() + "_" + verse);
                    builder.append(verseContent);
                }
                // The dialog is shown before its text is set. Its buttons are handled in
                // initIdeaDialog, which also clears the selection when the dialog closes.
                ideaDialog.show(getSupportFragmentManager(), "dialog");
                ideaDialog.setBibleText(builder);
                break;
            case R.id.bible_text_search:
                selectedChoose = buildSelection();
                String book_name = bibleReadDao.getBookName(PersonPre.getReadingBibleId(), "" + selectedChoose.getBid());
                // The header is the book name followed by the verse numbers joined by commas, and
                // the verse texts follow on separate lines. For example, verses [3,4] give
                // "Book3,4", then text 3 and text 4 on their own lines.
                String content2 = "";
                for (int j = 0; j < selectedChoose.getVerses().size(); j++) {
                    if (j > 0) {
                        book_name += ",";
                        content2 += "\n";
                    }
                    book_name += selectedChoose.getVerses().get(j);
                    String verseText = bibleReadDao.getVerseContent(PersonPre.getReadingBibleId(), "verse_" + selectedChoose.getBid() + "_" + selectedChoose.getCid() + "_" + selectedChoose.getVerses().get(j));
                    content2 += verseText;
                }
                showSearchPopup(book_name + "\n" + content2);
                resetSelection();
                new FirebaseUtils(this).doLogEvent("event_verse_query");
                break;
            case R.id.close_pop:
                // Hides the search popup opened by showSearchPopup.
                searchViewShow.setVisibility(View.GONE);
                break;
            case R.id.bible_label:
                // Each selected verse becomes a bookmark that is saved locally at once. Ids come
                // from NumSetUtils.id with the user id, or with an empty string for guests, and
                // the batch goes to the server only for logged-in users.
                selectedChoose = buildSelection();
                List<LabelDto> labels = new ArrayList<>();
                for (Integer verse : buildSelection().getVerses()) {
                    LabelDto label = new LabelDto();
                    if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                        label.setId(NumSetUtils.id(PersonPre.getUserID()));
                    } else {
                        label.setId(NumSetUtils.id(""));
                    }
                    label.setBibleId(bibleId);
                    label.setBibleName(bibleName);
                    label.setBookId(selectedChoose.getBid());
                    label.setBookName(bookNamesShort.get(selectedChoose.getBid() - 1));
                    label.setChapterId(selectedChoose.getCid());
                    label.setVerseId(verse);
                    label.setCreateTime(System.currentTimeMillis());
                    labels.add(label);
                    highLightDao.addLabel(label);
                }
                showTipsText(getString(R.string.label_add_success));
                new FirebaseUtils(this).doLogEvent("event_verse_bookmark");
                resetSelection();
                if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                    uploadLabels(labels);
                }
                break;
            case R.id.bible_draw:
                // Logged-in users go through toggleFavor, which also syncs with the server. Guests
                // get local highlights keyed without a user prefix. In both paths the button label
                // that toggleVerseSelection set chooses between clearing and adding.
                selectedChoose = buildSelection();
                if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                    toggleFavor();
                } else if (bibleDraw.getText().toString().equals(getString(R.string.clear))) {
                    for (Integer verse : selectedChoose.getVerses()) {
                        highLightDao.deleteHigh(buildVerseKey(verse, selectedChoose.getCid(), selectedChoose.getBid(), bibleId));
                    }
                } else {
                    for (Integer verse : selectedChoose.getVerses()) {
                        LabelDto high = new LabelDto(buildVerseKey(verse, selectedChoose.getCid(), selectedChoose.getBid(), bibleId), bibleId, bibleName, selectedChoose.getBid(), bookNames.get(selectedChoose.getBid() - 1), selectedChoose.getCid(), verse, System.currentTimeMillis(), "");
                        highLightDao.addHigh(high);

                        // The analytics event is logged once per verse added, not once per tap.
                        new FirebaseUtils(this).doLogEvent("event_verse_highlight");
                    }
                }
                // A "note" message is posted on EventBus so subscribers can refresh their
                // highlight marks.
                EventBus.getDefault().post(new MessageEvent("note"));
                resetSelection();
                break;
            case R.id.search_bai:
                // Searches only the text highlighted inside searchText; with no highlight the user
                // is told to long-press first.
                if (searchText.hasSelection()) {
                    PublicWebActivity.startWithHasDown(this, TextChangeUtils.getSearchUrl(PersonPre.getSearchEngineUrl(), searchText.getText().toString().substring(searchText.getSelectionStart(), searchText.getSelectionEnd())), true);
                } else {
                    showTipsText(getString(R.string.please_long_press_first));
                }
                break;
            case R.id.search_dictionary:
                // If the chosen dictionary has a short name, it is searched directly; otherwise
                // the resource manager opens with the text. Lookup failures are printed and
                // ignored.
                if (searchText.hasSelection()) {
                    try {
                        if (!TextUtils.isEmpty(DictionaryListDao.getInstance().findData(PersonPre.getDictionaryRead()).getNameMin())) {
                            DictionarySearchActivity.launch(this, searchText.getText().toString().substring(searchText.getSelectionStart(), searchText.getSelectionEnd()));
                        } else {
                            ResourceManageActivity.launchWithSearchText(this, searchText.getText().toString().substring(searchText.getSelectionStart(), searchText.getSelectionEnd()));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    showTipsText(getString(R.string.please_long_press_first));
                }
                break;
            case R.id.search_type:
                SearchEngineActivity.launch(this);
                break;
            case R.id.activity_back:
                // Both audio paths are stopped before the screen finishes.
                aiSpeaker.stop();
                StarrySky.with().stopMusic();
                finish();
                break;
            case R.id.bible_read:
                // Reads only the current selection, and only when a voice is chosen; without a
                // voice the tap does nothing.
                if (currentVoice == null) {
                    return;
                }
                startPlayback(buildSelection());
                resetSelection();
                break;
            case R.id.play_text:
                // While a playlist is active, this button only toggles pause and resume on the
                // current engine. A new playlist from the whole list is built only when nothing is
                // playing. The annotation bar is hidden first in both cases.
                annotationBar.setVisibility(View.GONE);
                bottomContainer.setVisibility(View.GONE);
                if (playing) {
                    // Selected means audio is sounding. Pausing also hides the info panel and
                    // clears playingSongId, which removes the verse highlight.
                    if (playText.isSelected()) {
                        // 停止播放
                        playText.setSelected(false);
                        catalogRead.setSelected(false);
                        playText.setText(getString(R.string.play));
                        // The id "ai" marks the text-to-speech voice; every other voice plays
                        // through StarrySky.
                        if (currentVoice.getId().equals("ai")) {
                            aiSpeaker.pause(currentUtteranceId);
                        } else {
                            StarrySky.with().pauseMusic();
                        }
                        readInfo.setVisibility(View.GONE);
                        playingSongId = "";
                        planReadAdapter.notifyDataSetChanged();
                    } else {
                        // 开始播放
                        playText.setSelected(true);
                        catalogRead.setSelected(true);
                        playText.setText(getString(R.string.pause));
                        if (currentVoice.getId().equals("ai")) {
                            aiSpeaker.resume();
                        } else {
                            StarrySky.with().restoreMusic();
                        }
                        readInfo.setVisibility(View.VISIBLE);

                        new FirebaseUtils(this).doLogEvent("event_catalog_select_play");
                    }
                    return;
                }

                if (currentVoice == null) {
                    return;
                }

                startPlayback(null);

                break;
            case R.id.catalog_set:
                // Popup data is filled only while the popup is empty. Rotation rebuilds the popup
                // in onConfigurationChanged, so it is refilled on the next tap. For the
                // text-to-speech voice the marked row is size-2, the first of the two "ai" entries
                // that loadVerseVoices appends.
                if(voicePopup.getAllData().isEmpty()){
                    voicePopup.setData(filteredVoices);
                    if(currentVoice.getAname().equals(getString(R.string.alto_play))){
                        voicePopup.setDataSelect(filteredVoices.size()-2);
                    }else {
                        voicePopup.setIdSelect(currentVoice.getAid());
                    }
                }
                voicePopup.showVoice(v, Gravity.BOTTOM, 0, 0,popupHeight);
                // Opening settings pauses active playback and sets pausedBySettings, so the
                // popup's complete button or its dismissal resumes playback.
                if (playText.isSelected()) {
                    playText.setSelected(false);
                    playText.setText(getString(R.string.play));

                    catalogRead.setSelected(false);
                    if (currentVoice.getId().equals("ai")) {
                        aiSpeaker.pause(currentUtteranceId);
                    } else {
                        StarrySky.with().pauseMusic();
                    }
                    pausedBySettings = true;
                }
                // currentSorts holds the speed being edited. The speed popup writes it, and it is
                // copied into currentVoice only when the choice is applied.
                currentSorts = currentVoice.getSorts();
                voicePopup.setSpeed(String.format("%s%s", getString(R.string.play_speed_c), NumSetUtils.speedText(currentVoice.getSorts())));
                break;
            case R.id.close_choose:
                resetSelection();
                break;
            case R.id.tv_annotation:
                // Pauses any active playback first, then shows or hides the annotation bar and its
                // container together.
                if (playing && playText.isSelected()) {
                    playText.setSelected(false);
                    catalogRead.setSelected(false);
                    playText.setText(getString(R.string.play));
                    if (currentVoice.getId().equals("ai")) {
                        aiSpeaker.pause(currentUtteranceId);
                    } else {
                        StarrySky.with().pauseMusic();
                    }
                    readInfo.setVisibility(View.GONE);
                    playingSongId = "";
                    planReadAdapter.notifyDataSetChanged();
                }

                if (annotationBar.getVisibility() == View.VISIBLE) {
                    annotationBar.setVisibility(View.GONE);
                    bottomContainer.setVisibility(View.GONE);
                } else {
                    annotationBar.setVisibility(View.VISIBLE);
                    bottomContainer.setVisibility(View.VISIBLE);
                }


                break;
            case R.id.catalog_read:
                // The small play icon in the info panel toggles pause and resume like play_text,
                // but it leaves the panel and the highlight as they are.
                if (playText.isSelected()) {
                    playText.setSelected(false);
                    catalogRead.setSelected(false);
                    playText.setText(getString(R.string.play));
                    if (currentVoice.getId().equals("ai")) {
                        aiSpeaker.pause(currentUtteranceId);
                    } else {
                        StarrySky.with().pauseMusic();
                    }
                } else {
                    playText.setSelected(true);
                    catalogRead.setSelected(true);
                    playText.setText(getString(R.string.pause));
                    if (currentVoice.getId().equals("ai")) {
                        aiSpeaker.resume();
                    } else {
                        StarrySky.with().restoreMusic();
                    }
                }
                break;
            case R.id.catalog_info_close:
                // Closes the info panel and pauses. playing stays true, so a later play_text tap
                // resumes instead of rebuilding the playlist.
                readInfo.setVisibility(View.GONE);
                playingSongId = "";
                planReadAdapter.notifyDataSetChanged();
                playText.setSelected(false);
                catalogRead.setSelected(false);
                playText.setText(getString(R.string.play));
                if (currentVoice.getId().equals("ai")) {
                    aiSpeaker.pause(currentUtteranceId);
                } else {
                    StarrySky.with().pauseMusic();
                }
                break;
        }
    }

    /**
     * Opens the resource manager for result 1033, which onActivityResult answers by reloading the
     * annotation list. It also logs where the visit came from.
     */
    private void onAddTranslateClick(View v) {
        ResourceManageActivity.launchForResult(this, false, 1, 1033);

        FirebaseUtils utils = new FirebaseUtils(mContext);
        utils.getBundle().putString("from", "1");
        utils.doLogEvent("page_source_comm");
    }

    /**
     * Chapter 0 is the book introduction and gets its own label; other chapters use the formatted
     * chapter name, for example chapter 3.
     */
    public final String getChapterTitle(int cid) {
        return cid == 0 ? getString(R.string.introduce) : (getString(R.string.chapter_name, cid));
    }

    @ViewInject(R.id.tv_update)
    public TextView tvUpdate;
    @ViewInject(R.id.layout_now_bible)
    public LinearLayout layoutNowBible;
    @ViewInject(R.id.img_arrow)
    public ImageView imgArrow;
    @ViewInject(R.id.search_type)
    public TextView searchType;

    /**
     * Screen size in pixels, refreshed on rotation and read by layoutAnnotationBar.
     */
    public float screenHeight;
    public float screenWidth;

    /**
     * Code 0 submits, but only when JudgeUtils.isIdeaWrite accepts the text and at least 30000 ms
     * have passed since the last successful post, which submitIdea records. Code 1 closes at once
     * when the edit box is empty and asks for confirmation otherwise; both ways clear the
     * selection.
     */
    public final void initIdeaDialog() {
        ideaDialog = new CustomDialogFragment();
        ideaDialog.setOnDialogClick(new BaseDialogFragment.OnDialogClick() {
            @Override
            public void onClick(int code) {
                if (code == 0) {
                    if (!judgeUtils.isIdeaWrite(ideaDialog.getIdeaText()))
                        return;
                    long time = System.currentTimeMillis() - PersonPre.getLastTime();
                    if (time < 30000) {
                        showTipsText(getString(R.string.submit_time_need_over_30));
                        return;
                    }
                    submitIdea();
                } else if (code == 1) {
                    if (ideaDialog.isEditEmpty()) {
                        ideaDialog.dismiss();
                        resetSelection();
                    } else {
                        DialogHelper.showEasyDialog(CatalogCheckActivity.this,
                                getString(R.string.idea_post_close_confirm),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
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
     * Entries parsed from the launch JSON, one per row, in order. A row's index here is the
     * position used in selectedKeys and in playback ids.
     */
    public List<CommonChooseDto> chooseList;
    public BibleReadDao bibleReadDao;
    public LinearLayoutManager layoutManager;
    public List<String> bookNamesShort = new ArrayList<>();
    public List<String> bookNames = new ArrayList<>();
    public String bibleName;
    public String bibleLanguage;
    public Gson gson;
    public String bibleId;

    /**
     * True when the first entry has no verse list. startPlayback and scrollToPlayingVerse then
     * treat every entry as a whole chapter.
     */
    public boolean wholeChapter;
    public UserDto userDto;

    public HighLightDao highLightDao;

    /**
     * Selected verses stored as "row_verse" strings, for example "2_7", all from one row.
     * selectedVerseIds holds the same verse numbers and is used for the highlight lookup.
     */
    public List<String> selectedKeys = new ArrayList<>();
    public List<Integer> selectedVerseIds = new ArrayList<>();
    public BibleBeatsDao bibleBeatsDao;
    public JudgeUtils judgeUtils;
    /**
     * Copy layout parsed from PersonPre in initWidget; it stays null if parsing fails.
     */
    public ScriptureCopyTemplate copyTemplate = null;
    public BibleLinkAdapter bibleLinkAdapter;
    public Drawable copyDrawable;
    public Drawable skipDrawable;
    public Drawable playDrawable;
    public Drawable noteDrawable;

    public boolean isPlayerReady = false;

    public boolean textBold;

    public boolean isSelectMode = false;

    public ReadSpeedPopWindows readSpeedPopup;
    public VoiceChangePopupWindows voicePopup;
    public AnnotationBookAdapter annotationBookAdapter;
    public List<VerseVoiceDto> verseVoices = new ArrayList<>();
    public List<VoiceListItemDto> voiceListItems = new ArrayList<>();
    /**
     * The chosen voice, restored per bible from PersonPre. It stays null until a voice is saved or
     * loadVerseVoices picks the first filtered entry.
     */
    public VerseVoiceDto currentVoice = null;
    public AiSpeakUtil aiSpeaker = null;

    public Typeface typeface;
    public DictionaryFragment dictionaryFragment;

    /**
     * True from a completed startPlayback until the last item ends or the player stops. It decides
     * whether play_text toggles pause or builds a new playlist.
     */
    public boolean playing = false;
    /**
     * Voices for this bible as shown in the voice popup, possibly padded and followed by the two
     * "ai" entries.
     */
    public List<VerseVoiceDto> filteredVoices = new ArrayList<>();
    /**
     * The playing verse as "listIndex_verseId", empty when nothing is highlighted. Text-to-speech
     * ids use "#" and are converted to this form, so one format drives highlighting for both
     * engines.
     */
    public String playingSongId = "";
    /**
     * True while the user drags or flings the list; automatic scrolling to the playing verse is
     * skipped during that time.
     */
    public boolean userScrolling = false;
    /**
     * Set when the last song ends, so the next start callback, which arrives while playingSongId
     * is empty, is ignored once. startPlayback clears it.
     */
    public boolean suppressNextStart = false;
    public boolean isLoadingVoices = false;
    // 注解
    @ViewInject(R.id.annotation_bar)
    public FrameLayout annotationBar;
    @ViewInject(R.id.annotation_content_pager)
    public ViewPager annotationContentPager;
    @ViewInject(R.id.move_ann_bar)
    public View moveAnnBar;
    @ViewInject(R.id.point_t)
    public View pointT;
    /**
     * Top of the annotation bar in pixels, -1 until the bar is first placed.
     */
    public float annotationBarY = -1;
    public List<String> annotationIds = new ArrayList<>();
    public WebPagerAdapter webPagerAdapter;
    /**
     * Latest annotation versions from the server, keyed by annotation id. It is null until
     * loadAnnotationVersions gets an answer.
     */
    public Map<String, Integer> annotationVersions;
    public String currentAnnotationId = "";
    // Ai播放
    public String currentUtteranceId = "";
    public List<SpeechSynthesizeBag> speechBags = new ArrayList<>();
    public List<SongInfo> songInfos = new ArrayList<>();
    /**
     * Set while the voice popup hands over to the speed popup. It makes the voice popup's dismiss
     * listener do nothing and makes the speed popup's dismiss reopen the voice popup.
     */
    public boolean pendingSpeedPopup = false;
    /**
     * Set when a new speed is picked. Applying it on complete or on dismissal resumes playback at
     * the new rate.
     */
    public boolean speedChanged = false;
    public int currentSorts;
    /**
     * Set when the settings tap paused playback, so closing the voice popup resumes only what that
     * tap paused.
     */
    public boolean pausedBySettings;
    /**
     * The selection passed to the last startPlayback, or null for the whole list. It is reused to
     * restart playback when the voice changes.
     */
    public CommonChooseDto currentSelection;
    /**
     * Set when a link title opens a catalog, so only that visit's result 1034 is turned into a
     * link panel.
     */
    public boolean openedHomeCatalog;
    public BaseBibleActivity hostActivity;

    @ViewInject(R.id.dragLayout)
    public DragLayout dragLayout;
    @ViewInject(R.id.content)
    public RecyclerView contentList;
    @ViewInject(R.id.tv_drag_title)
    public TextView tvDragTitle;
    @ViewInject(R.id.tv_drag_close)
    public TextView tvDragClose;
    @ViewInject(R.id.tv_drag_show_all)
    public TextView tvDragShowAll;
    @ViewInject(R.id.layout_drag_body)
    public LinearLayout layoutDragBody;
    @ViewInject(R.id.layout_fragment)
    public FrameLayout layoutFragment;
    @ViewInject(R.id.img_drag_back)
    public ImageView imgDragBack;

    @ViewInject(R.id.handle)
    public RelativeLayout handle;
    @ViewInject(R.id.layout_body_bg)
    public LinearLayout layoutBodyBg;
    @ViewInject(R.id.search_text)
    public TextView searchText;
    @ViewInject(R.id.search_view_show)
    public FrameLayout searchViewShow;
    @ViewInject(R.id.bible_draw)
    public TextView bibleDraw;
    @ViewInject(R.id.jump_text)
    public TextView jumpText;
    @ViewInject(R.id.play_text)
    public TextView playText;
    @ViewInject(R.id.read_info)
    public LinearLayout readInfo;
    @ViewInject(R.id.reading_name)
    public TextView readingName;
    @ViewInject(R.id.reading_speed)
    public TextView readingSpeed;
    @ViewInject(R.id.catalog_read)
    public ImageView catalogRead;
    @ViewInject(R.id.catalog_multi_list)
    public RecyclerView catalogMultiList;

    @ViewInject(R.id.trans_list)
    public RecyclerView transList;
    @ViewInject(R.id.read_do)
    public LinearLayout readDo;
    @ViewInject(R.id.tv_annotation)
    public TextView tvAnnotation;
    @ViewInject(R.id.bottom_container)
    public LinearLayout bottomContainer;
    @ViewInject(R.id.all_back)
    public FrameLayout allBack;

    public PlanReadAdapter planReadAdapter;
    public boolean landscapeMode = false;
    public int orientation;
    public CustomDialogFragment ideaDialog;
    /**
     * Height of the voice popup in pixels: 3/5 of the short screen side in landscape and 3/4 of
     * the long side in portrait.
     */
    public int popupHeight;


    /**
     * Estimates words by counting spaces plus each ".", "!" or "?" that is not at position 0 and
     * not right after another such mark. "Hi there. Go!" gives 2 spaces plus "." and "!", for 4.
     * In "Wait..." only the first dot counts, giving 1.
     */
    public final int countWords(String text) {
        int spaces = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == ' ') spaces++;
            if ((c == '.' || c == '!' || c == '?') && i > 0) {
                if (text.charAt(i - 1) != '.' && text.charAt(i - 1) != '?' && text.charAt(i - 1) != '!') {
                    spaces++;
                }
            }
        }
        return spaces;
    }

    /**
     * May return null when the saved template could not be parsed.
     */
    public ScriptureCopyTemplate getCopyTemplate() {
        return copyTemplate;
    }

    public List<CommonChooseDto> getChooseList() {
        return chooseList;
    }

    /**
     * A speed choice updates currentSorts and currentVoice at once. The playback rate itself
     * changes only when the voice popup completes or closes; speedChanged signals this, and the
     * cancel button is relabelled "complete".
     */
    public final void initReadSpeedPopup() {
        readSpeedPopup = new ReadSpeedPopWindows(this);
        readSpeedPopup.setSpeedChangeListener(new ReadSpeedPopWindows.SpeedChangeListener() {
            @Override
            public void changeSpeed(int currentSpeed) {
                currentSorts = currentSpeed;
                voicePopup.setSpeed(String.format("%s%s", (getString(R.string.play_speed_c)), NumSetUtils.speedText(currentSorts)));
                currentVoice.setSorts(currentSorts);
                speedChanged = true;
                voicePopup.getCancelButton().setText(getString(R.string.complete));
            }
        });
        readSpeedPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Only a dismissal that follows the voice popup's handover reopens the voice
                // popup, 100 ms later; any other dismissal stops here.
                if (pendingSpeedPopup) {
                    pendingSpeedPopup = false;
                } else {
                    return;
                }

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        voicePopup.showAtLocation(searchViewShow, Gravity.BOTTOM, 0, 0);
                    }
                }, 100);

            }
        });
    }


    /**
     * Tracks text-to-speech progress to move the highlight and detect the end of the batch.
     * Utterance ids are "listIndex#verseId", and ids without "#" are ignored.
     */
    public final void initAiSpeaker() {
        aiSpeaker = AiSpeakUtil.getInstance();
        aiSpeaker.setSpeakListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String p) {
                if (TextUtils.isEmpty(p)) return;
                if (!p.contains("#")) return;
                currentUtteranceId = p;
                // Two-part ids are converted to the "listIndex_verseId" form that playingSongId
                // uses, and a repeat of the current id is skipped. The update is posted to the UI
                // thread because it redraws list rows.
                if (p.split("#").length == 2) {
                    String songId = p.replace("#", "_");
                    if (playingSongId.equals(songId)) return;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // On the first verse only its row is redrawn. After that the previous
                            // row is also redrawn when the list index changes, so "0_31" to "1_1"
                            // redraws rows 0 and 1, and the list scrolls to the verse.
                            if (TextUtils.isEmpty(playingSongId)) {
                                playingSongId = songId;
                                planReadAdapter.notifyItemChanged(Integer.parseInt(playingSongId.split("_")[0]));
                            } else {
                                int lastId = Integer.parseInt(playingSongId.split("_")[0]);
                                playingSongId = songId;
                                if (!String.valueOf(lastId).equals(playingSongId.split("_")[0])) {
                                    planReadAdapter.notifyItemChanged(lastId);
                                }
                                planReadAdapter.notifyItemChanged(Integer.parseInt(playingSongId.split("_")[0]));
                                scrollToPlayingVerse();
                            }
                        }
                    });

                }
            }

            @Override
            public void onDone(String p) {
                if (TextUtils.isEmpty(p)) return;
                if (!p.contains("#")) return;
                // When the last bag finishes, looping restarts the whole batch. Without looping,
                // the play controls and the highlight are reset on the UI thread.
                if (p.equals(speechBags.get(speechBags.size() - 1).getUtteranceId())) {
                    if (voicePopup.isLoop()) {
                        aiSpeaker.batchSpeak(speechBags);
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                readInfo.setVisibility(View.GONE);
                                playText.setSelected(false);
                                playText.setText(getString(R.string.play));
                                catalogRead.setSelected(false);
                                playingSongId = "";
                                planReadAdapter.notifyDataSetChanged();

                            }
                        });
                    }
                }
            }

            @Override
            public void onError(String p) {

            }
        });
    }

    /**
     * Converts the stored speed value with NumSetUtils.speedChange before passing it to the
     * speaker.
     */
    public final void applyAiSpeed() {
        aiSpeaker.changeAiSpeed(NumSetUtils.speedChange(currentVoice.getSorts()));
    }

    /**
     * Builds the voice popup with loop and speed controls. Its listener receives type 0 to pick a
     * voice, 1 to toggle looping, 2 to open the speed popup and 3 for complete.
     */
    public final void initVoicePopup() {
        voicePopup = new VoiceChangePopupWindows(this);
        voicePopup.showLoop(true);
        voicePopup.showSpeed(true);
        voicePopup.setVoiceChangeListener(new VoiceChangePopupWindows.VoiceChangeListener() {
            @Override
            public void changeClick(int position, int type) {
                // 播放选择，循环播放，播放速度，完成
                switch (type) {
                    case 0:
                        // If the text-to-speech entry is chosen but AiSpeakUtil.aiCanUse is false,
                        // the system TTS settings are offered instead and the old voice stays.
                        if (getString(R.string.alto_play).equals(voicePopup.getValue(position).getAname()) && !AiSpeakUtil.aiCanUse()) {
                            DialogHelper.showEasyDialog(CatalogCheckActivity.this, getString(R.string.tts_wrong_notice), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startActivity(new Intent("com.android.settings.TTS_SETTINGS"));
                                }
                            });
                            return;
                        }

                        // 选择播放
                        voicePopup.setDataSelect(position);
                        // The chosen voice keeps the edited speed and is saved per bible. Both
                        // engines are stopped and the play state is reset, so startPlayback
                        // rebuilds from scratch with the previous selection.
                        currentVoice = voicePopup.getSelectValue();
                        currentVoice.setSorts(currentSorts);
                        PersonPre.saveCatalogReadData(bibleId, gson.toJson(currentVoice));
                        StarrySky.with().stopMusic();
                        aiSpeaker.stop();
                        playText.setSelected(false);
                        playText.setText(getString(R.string.play));
                        catalogRead.setSelected(false);
                        pausedBySettings = false;
                        playing = false;
                        startPlayback(currentSelection);
                        break;
                    case 1:
                        // With exactly one recorded song, looping repeats that song. With several
                        // songs, the repeat mode stays none and the flag is passed as true.
                        // Text-to-speech looping is instead handled in onDone by restarting the
                        // batch.
                        if (voicePopup.isLoop()) {
                            voicePopup.changeLoop(false);
                            if (!currentVoice.getId().equals("ai") && songInfos.size() == 1) {
                                StarrySky.with().setRepeatMode(PlayerControl.REPEAT_MODE_NONE, false);
                            }
                        } else {
                            voicePopup.changeLoop(true);
                            if (!currentVoice.getId().equals("ai") && songInfos.size() == 1) {
                                StarrySky.with().setRepeatMode(PlayerControl.REPEAT_MODE_ONE, true);
                            } else {
                                StarrySky.with().setRepeatMode(PlayerControl.REPEAT_MODE_NONE, true);
                            }
                        }
                        break;
                    case 2:
                        // The flag must be set before dismissing, so the voice popup's dismiss
                        // listener returns early and the speed popup later reopens it.
                        pendingSpeedPopup = true;
                        readSpeedPopup.setSpeed(currentSorts);
                        voicePopup.dismiss();
                        readSpeedPopup.showAtLocation(searchViewShow, Gravity.BOTTOM, 0, 0);
                        break;
                    case 3:
                        // 判断如果改变过倍速
                        if (speedChanged) {
                            currentVoice.setSorts(currentSorts);
                            PersonPre.saveCatalogReadData(bibleId, gson.toJson(currentVoice));

                            if (currentVoice.getId().equals("ai")) {
                                aiSpeaker.changeAiSpeed(NumSetUtils.speedChange(currentVoice.getSorts()));
                                aiSpeaker.resume();
                            } else {
                                StarrySky.with().restoreMusic();
                                StarrySky.with().onDerailleur(false, NumSetUtils.speedChange(currentVoice.getSorts()));
                            }

                            readingSpeed.setText(NumSetUtils.speedText(currentVoice.getSorts()));

                        } else {
                            if (pausedBySettings) {
                                pausedBySettings = false;
                                playText.setSelected(true);
                                playText.setText(getString(R.string.pause));
                                catalogRead.setSelected(true);
                                if (currentVoice.getId().equals("ai")) {
                                    aiSpeaker.resume();
                                } else {
                                    StarrySky.with().restoreMusic();
                                }
                            }
                        }
                        break;
                }
            }
        });

        // On dismissal, a pending speed change is applied, the controls are marked as playing,
        // playback resumes and both flags are cleared. Without a change, playback resumes only if
        // the settings tap paused it. Nothing happens while the speed popup is taking over.
        voicePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (pendingSpeedPopup) {
                    return;
                }
                voicePopup.getCancelButton().setText(getString(R.string.cancel));
                if (speedChanged) {
                    currentVoice.setSorts(currentSorts);
                    PersonPre.saveCatalogReadData(bibleId, gson.toJson(currentVoice));
                    playText.setSelected(true);
                    catalogRead.setSelected(true);
                    playText.setText(getString(R.string.pause));
                    if (currentVoice.getId().equals("ai")) {
                        aiSpeaker.changeAiSpeed(NumSetUtils.speedChange(currentVoice.getSorts()));
                        aiSpeaker.resume();
                    } else {
                        StarrySky.with().restoreMusic();
                        StarrySky.with().onDerailleur(false, NumSetUtils.speedChange(currentVoice.getSorts()));
                    }
                    readingSpeed.setText(NumSetUtils.speedText(currentVoice.getSorts()));
                    speedChanged = false;
                    pausedBySettings = false;
                } else {
                    if (pausedBySettings) {
                        pausedBySettings = false;
                        playText.setSelected(true);
                        catalogRead.setSelected(true);
                        playText.setText(getString(R.string.pause));
                        if (currentVoice.getId().equals("ai")) {
                            aiSpeaker.resume();
                        } else {
                            StarrySky.with().restoreMusic();
                        }
                    }
                }
            }
        });
    }

    /**
     * Fetches annotation versions. A failed call is ignored, and a non-success response goes to
     * the error handler with code 500. The parsed map is stored, and the banner refresh is posted
     * to the UI thread because it changes views.
     */
    public final void loadAnnotationVersions() {
        HttpConnect connect = new HttpConnect(this, false);
        connect.enqueueRaw(new UserRequestHelper().buildCommentVersionRequest(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                if (!response.isSuccessful()) {
                    connect.handleErrorCode(500);
                    return;
                }
                String jsonData = response.body().string();
                annotationVersions = (Map) JSON.parse(jsonData);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshUpdateBanner();
                    }
                });
            }
        });
    }

    /**
     * Loads voices in two passes. The first reads the cached JSON file when a cached version is
     * recorded. The second asks the server with that version and rewrites the cache and the
     * filtered list only when the server's version is newer. Both passes filter by bible, add the
     * text-to-speech entries and decide whether play is shown.
     */
    public final void loadVerseVoices() {
        filteredVoices.clear();
        // A voice saved for this bible takes precedence over the default pick made below.
        if (!TextUtils.isEmpty(PersonPre.getCatalogReadData(bibleId))) {
            currentVoice = gson.fromJson(PersonPre.getCatalogReadData(bibleId), VerseVoiceDto.class);
        }
        // A version of -1 means no valid cache. A missing or unparsable file resets the version to
        // -1, so the server request that follows asks for the full list.
        if (PersonPre.getVerseVoiceListVersion() != -1) {
            File file = new File(DownloadUtils.cacheTextSave + "/verse_voice_data_save.json");
            if (!file.exists()) {
                PersonPre.saveVerseVoiceListVersion(-1L);
            } else {
                String jsonString = FileUtil.readTxtFile(file);
                try {
                    verseVoices.clear();
                    verseVoices.addAll(Arrays.asList(gson.fromJson(jsonString, VerseVoiceDto[].class)));
                    Collections.sort(verseVoices);
                } catch (Exception e) {
                    PersonPre.saveVerseVoiceListVersion(-1L);
                    DownloadUtils.deleteFile(DownloadUtils.cacheTextSave + "/verse_voice_data_save.json");
                    e.printStackTrace();
                }

                if (!verseVoices.isEmpty()) {
                    Collections.sort(verseVoices);
                    for (int i = 0; i < verseVoices.size(); i++) {
                        // A voice is kept when its tid equals bibleId. For the id
                        // "bible_cuvs_simple", voices tagged "bible_cuv_simple" are kept too.
                        if (verseVoices.get(i).getTid().equals(bibleId)) {
                            filteredVoices.add(verseVoices.get(i));
                        } else if ("bible_cuvs_simple".equals(bibleId)) {
                            if (verseVoices.get(i).getTid().equals("bible_cuv_simple")) {
                                filteredVoices.add(verseVoices.get(i));
                            }
                        }
                    }

                    // For bibles that JudgeUtils.isInLanguage accepts, an odd count is padded with
                    // an empty voice so the list stays even. Two text-to-speech entries with
                    // hasSummary 0 and 1 are then appended; for example, 3 voices become 4 and
                    // then 6.
                    if (JudgeUtils.isInLanguage(bibleLanguage)) {
                        if (filteredVoices.size() % 2 == 1) {
                            filteredVoices.add(new VerseVoiceDto());
                        }

                        for (int i = 0; i < 2; i++) {
                            VerseVoiceDto voice = new VerseVoiceDto();
                            voice.setHasSummary(i);
                            voice.setAname(getString(R.string.alto_play));
                            voice.setId("ai");
                            filteredVoices.add(voice);
                        }
                    }


                    // Without a saved voice, the first filtered entry becomes current with speed
                    // value 75 and is saved for this bible.
                    if (currentVoice == null && !filteredVoices.isEmpty()) {
                        currentVoice = filteredVoices.get(0);
                        currentVoice.setSorts(75);
                        PersonPre.saveCatalogReadData(bibleId, gson.toJson(currentVoice));
                    }

                    if (currentVoice != null) {
                        Log.e("com.biblevip.tag",currentVoice.getId());
                        // Play is shown for text-to-speech. For a recorded voice it is shown when
                        // any entry's book is missing from the voice's nbooks list and either the
                        // voice has hasSummary 1 or the chapter is above 0.
                        boolean canPlay = false;
                        if (currentVoice.getId().equals("ai")) {
                            canPlay = true;
                        } else {
                            for (CommonChooseDto dto : chooseList) {
                                if (!currentVoice.getNbooks().contains(dto.getBid())) {
                                    if (currentVoice.getHasSummary() == 1 || dto.getCid() > 0) {
                                        canPlay = true;
                                    }
                                }
                            }
                        }

                        if (canPlay) {
                            playText.setVisibility(View.VISIBLE);
                        } else {
                            playText.setVisibility(View.GONE);
                        }
                    } else {
                        playText.setVisibility(View.GONE);
                    }

                }
            }
        }

        // The request carries the cached version, and the progress indicator is turned off so the
        // call runs without one.
        UserHttpHelper.getInstace(this).audioVerseItem(PersonPre.getVerseVoiceListVersion(), new BaseHttpCallBack<VerseVoiceResponse>(VerseVoiceResponse.class, this) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object rawResult, VerseVoiceResponse response) {
                if (response.getData() != null) {
                    // Only a newer version replaces the cache file and the lists; filteredVoices
                    // is then rebuilt by the same rules as the cached pass.
                    if (response.getData().getVersion() > PersonPre.getVerseVoiceListVersion()) {
                        PersonPre.saveVerseVoiceListVersion(response.getData().getVersion());

                        File file = new File(DownloadUtils.cacheTextSave + "/verse_voice_data_save.json");
                        if (file.exists()) {
                            DownloadUtils.deleteFile(DownloadUtils.cacheTextSave + "/verse_voice_data_save.json");
                        }

                        FileUtil.saveLargeTxt(gson.toJson(response.getData().getItem()), "/verse_voice_data_save.json");

                        verseVoices.clear();
                        verseVoices.addAll(response.getData().getItem());


                        Collections.sort(verseVoices);
                        if (!verseVoices.isEmpty()) {
                            filteredVoices.clear();
                            for (int i = 0; i < verseVoices.size(); i++) {
                                if (verseVoices.get(i).getTid().equals(bibleId)) {
                                    filteredVoices.add(verseVoices.get(i));
                                } else if ("bible_cuvs_simple".equals(bibleId)) {
                                    if (verseVoices.get(i).getTid().equals("bible_cuv_simple")) {
                                        filteredVoices.add(verseVoices.get(i));
                                    }
                                }
                            }

                            if (JudgeUtils.isInLanguage(bibleLanguage)) {
                                if (filteredVoices.size() % 2 == 1) {
                                    filteredVoices.add(new VerseVoiceDto());
                                }

                                for (int i = 0; i < 2; i++) {
                                    VerseVoiceDto voice = new VerseVoiceDto();
                                    voice.setHasSummary(i);
                                    voice.setAname(getString(R.string.alto_play));
                                    voice.setId("ai");
                                    filteredVoices.add(voice);
                                }
                            }


                        }

                        if (currentVoice == null && !filteredVoices.isEmpty()) {
                            currentVoice = filteredVoices.get(0);
                            currentVoice.setSorts(75);
                            PersonPre.saveCatalogReadData(bibleId, gson.toJson(currentVoice));
                        }

                        if (currentVoice != null) {
                            boolean canPlay = false;
                            if (currentVoice.getId().equals("ai")) {
                                canPlay = true;
                            } else {
                                for (CommonChooseDto dto : chooseList) {
                                    if (!currentVoice.getNbooks().contains(dto.getBid())) {
                                        if (currentVoice.getHasSummary() == 1 || dto.getCid() > 0) {
                                            canPlay = true;
                                        }
                                    }
                                }
                            }

                            if (canPlay) {
                                playText.setVisibility(View.VISIBLE);
                            } else {
                                playText.setVisibility(View.GONE);
                            }
                        } else {
                            playText.setVisibility(View.GONE);
                        }

                    }
                }
            }
        });
    }


    /**
     * Shows the update banner when the server's version for the current annotation is above the
     * downloaded copy's version. With no map yet, no current id or no downloaded entry, the banner
     * is left as it is. An id missing from the map counts as version 0, which never shows the
     * banner.
     */
    public final void refreshUpdateBanner() {
        if (annotationVersions == null) return;
        if (TextUtils.isEmpty(currentAnnotationId)) return;
        Integer version = annotationVersions.get(currentAnnotationId);
        if (version == null) version = 0;
        BibleAnnotationDto dto = findAnnotationDto(currentAnnotationId);
        if (dto == null) return;
        long fileVersion = dto.getVersion();
        if (version > fileVersion) {
            layoutNowBible.setVisibility(View.VISIBLE);
            if (PersonPre.getDark()) {
                tvUpdate.setTextColor(ContextCompat.getColor(mContext, R.color.black));
                tvUpdate.setBackgroundResource(R.drawable.rect_radius_2__update_white);
                imgArrow.setImageResource(R.drawable.arrow_dark);
            }
            // A tap hands the downloaded entry to the detail screen through the app's data
            // messenger. Result 2017 from that screen reloads the annotation list.
            layoutNowBible.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyApp.getDataMessenger().putData("BibleAnnotationDto", dto);
                    startActivityResult(AnnotationDetailActivity.class, 2017);
                }
            });
        } else {
            layoutNowBible.setVisibility(View.GONE);
        }
    }

    /**
     * Linear search of the downloaded-annotation list stored in PersonPre. It returns null when
     * nothing is stored or no entry has the id.
     */
    public final BibleAnnotationDto findAnnotationDto(String id) {
        List<BibleAnnotationDto> downloaded = null;
        String data = PersonPre.getAnnotationDownList2();
        if (!TextUtils.isEmpty(data)) {
            downloaded = Tools.getJson2ArrayList(data, new TypeToken<List<BibleAnnotationDto>>() {
            }.getType());
        }

        if (downloaded == null) downloaded = new ArrayList<>();
        for (BibleAnnotationDto dto : downloaded) {
            if (dto.getId().equals(id)) {
                return dto;
            }

        }
        return null;
    }

    /**
     * Each page shows one selected annotation source. Selecting a page saves its id as the one
     * being read, scrolls the source tabs to match and reloads every AnnotationContentFragment in
     * the fragment manager.
     */
    public final void initAnnotationPager() {
        webPagerAdapter = new WebPagerAdapter(getSupportFragmentManager());
        annotationContentPager.setAdapter(webPagerAdapter);
        annotationContentPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                PersonPre.saveAnntaationReadId(annotationIds.get(position));
                transList.scrollToPosition(position);
                annotationBookAdapter.notifyDataSetChanged();
                List<Fragment> list = getSupportFragmentManager().getFragments();
                for (Fragment fragment : list) {
                    if (fragment instanceof AnnotationContentFragment) {
                        ((AnnotationContentFragment) fragment).loadAnnotations();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Opens at the saved source's index in annotationIds.
        annotationContentPager.setCurrentItem(annotationIds.indexOf(PersonPre.getAnnotationReadId()));
    }

    /**
     * Dragging the handle moves the annotation bar. During a move the bar follows the finger only
     * while its Y stays between 0 and pointT's Y, with the list height set to that Y plus 74 dp.
     * On release or cancel the Y is clamped into that range and applied.
     */
    @SuppressLint("ClickableViewAccessibility")
    public final void initAnnotationTouch() {
        moveAnnBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                annotationBarY = annotationBar.getY() + event.getY();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (annotationBarY > 0 && annotationBarY < pointT.getY()) {
                            catalogMultiList.setLayoutParams(new LinearLayout.LayoutParams(-1, (int) annotationBarY + DensityUtil.dip2px(74)));
                            bottomContainer.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
                            annotationBar.setY(annotationBarY);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        annotationBarY = Math.max(0, annotationBarY);
                        annotationBarY = Math.min(pointT.getY(), annotationBarY);
                        applyBarHeight(annotationBarY);
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Sets the list height to the given height plus 74 dp and moves the bar to that height. For
     * example, 600 px at density 3 gives an 822 px list.
     */
    public final void applyBarHeight(float height) {
        catalogMultiList.setLayoutParams(new LinearLayout.LayoutParams(-1, (int) height + DensityUtil.dip2px(74)));
        bottomContainer.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        annotationBar.setY(height);
    }

    /**
     * Places the bar at half the screen's short side in landscape, or half the long side in
     * portrait, minus 10 dp. The bar is 78 dp tall and the list height is that offset plus 78 dp.
     * For a 2400 px portrait screen at density 3: Y = 1200 - 30 = 1170 and the list is 1404 px.
     */
    public final void layoutAnnotationBar(boolean landscapeMode) {
        if (landscapeMode) {
            annotationBarY = (Math.min(screenHeight, screenWidth) / 2) - DensityUtil.dip2px(10);
        } else {
            annotationBarY = (Math.max(screenHeight, screenWidth) / 2) - DensityUtil.dip2px(10);
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, DensityUtil.dip2px(78));
        catalogMultiList.setLayoutParams(new LinearLayout.LayoutParams(-1, (int) annotationBarY + DensityUtil.dip2px(78)));
        bottomContainer.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        annotationBar.setLayoutParams(layoutParams);
        annotationBar.setY(annotationBarY);
    }

    /**
     * Reads the current configuration, and any exception counts as portrait.
     */
    public boolean isLandscapeMode(final Context context) {
        // 当前是否为水平对齐方式
        boolean isLandscape = false;
        try {
            final int orientation = context.getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                isLandscape = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isLandscape;
    }

    /**
     * On rotation the voice popup is dismissed and rebuilt with the new height, so the settings
     * tap refills its data. The annotation bar is then placed again for the new screen size. The
     * division runs before the multiplication, so 1080 / 5 * 3 = 648.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        orientation = newConfig.orientation;
        voicePopup.dismiss();
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            popupHeight = Math.min(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth()) / 5 * 3;
        } else {
            popupHeight = Math.max(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth()) / 4 * 3;
        }
        initVoicePopup();
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        landscapeMode = isLandscapeMode(mContext);
        layoutAnnotationBar(landscapeMode);
    }

    /**
     * Removes the player listener by the same tag used to add it and detaches the speech listener,
     * so neither engine calls back into this screen once it is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        StarrySky.with().removePlayerEventListener("CatalogCheckActivity");
        if (aiSpeaker != null) {
            aiSpeaker.stop();
            aiSpeaker.setSpeakListener(null);
        }
    }


    /**
     * Parses the intent, sets up the DAOs and toolbar icons, builds the list, voices, engines and
     * popups, and then the annotation pane. The screen finishes when the chooser JSON is empty,
     * unparsable or an empty array.
     */
    @Override
    public void initWidget(Bundle bundle) {
        super.initWidget(bundle);
        hostActivity = this;
        String data = getIntent().getStringExtra(extraChooseKey);
        bibleId = getIntent().getStringExtra(extraBibleKey);
        int openType = getIntent().getIntExtra(extraOpenTypeKey, -1);
        gson = new Gson();
        if (TextUtils.isEmpty(data)) {
            finish();
            return;
        }
        searchType.setText(PersonPre.getSearchEngine());
        // Same popup height rule as in onConfigurationChanged.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            popupHeight = Math.min(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth()) / 5 * 3;
        } else {
            popupHeight = Math.max(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth()) / 4 * 3;
        }
        new FirebaseUtils(hostActivity).doLogEvent("page_catalog_select");
        judgeUtils = new JudgeUtils(this);
        bibleReadDao = new BibleReadDao();
        highLightDao = new HighLightDao();
        bibleBeatsDao = new BibleBeatsDao();

        textBold = PersonPre.isTextBold();
        // Toolbar icons follow the dark setting. Their bounds are set because setCompoundDrawables
        // draws each drawable with the bounds it already has.
        copyDrawable = ContextCompat.getDrawable(this, PersonPre.getDark() ? R.drawable.nav_choose_copy_dark : R.drawable.nav_choose_copy_light);
        skipDrawable = ContextCompat.getDrawable(this, PersonPre.getDark() ? R.drawable.multi_choose_skip_dark : R.drawable.multi_choose_skip_light);
        playDrawable = ContextCompat.getDrawable(this, PersonPre.getDark() ? R.drawable.contrast_read_play_dark : R.drawable.contrast_read_play_light);
        noteDrawable = ContextCompat.getDrawable(this, PersonPre.getDark() ? R.drawable.nav_notes_dark : R.drawable.nav_notes_light);

        copyDrawable.setBounds(0, 0, copyDrawable.getMinimumWidth(), copyDrawable.getMinimumHeight());
        skipDrawable.setBounds(0, 0, skipDrawable.getMinimumWidth(), skipDrawable.getMinimumHeight());
        playDrawable.setBounds(0, 0, playDrawable.getMinimumWidth(), playDrawable.getMinimumHeight());
        noteDrawable.setBounds(0, 0, noteDrawable.getMinimumWidth(), noteDrawable.getMinimumHeight());
        jumpText.setCompoundDrawables(null, copyDrawable, null, null);
        playText.setCompoundDrawables(null, playDrawable, null, null);
        tvAnnotation.setCompoundDrawables(null, noteDrawable, null, null);


        bibleLanguage = bibleReadDao.bibleLanguage(bibleId);
        ((SimpleItemAnimator) catalogMultiList.getItemAnimator()).setSupportsChangeAnimations(false);
        // A template that cannot be parsed leaves copyTemplate null.
        try {
            copyTemplate = gson.fromJson(PersonPre.getCopySaveTemp(), ScriptureCopyTemplate.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The custom background color applies only outside dark mode.
        if (!PersonPre.getDark()) {
            allBack.setBackgroundColor(PersonPre.getBibleBackColor());
        }

        try {
            chooseList = new ArrayList<>(Arrays.asList(gson.fromJson(data, CommonChooseDto[].class)));
        } catch (Exception e) {
            finish();
            return;
        }
        if (chooseList.isEmpty()) {
            finish();
            return;
        }


        // Whole-chapter mode is decided from the first entry only and then applied to all entries.
        if (chooseList.get(0).getVerses() == null || chooseList.get(0).getVerses().isEmpty()) {
            wholeChapter = true;
        } else {
            wholeChapter = false;
        }

        jumpText.setVisibility(View.VISIBLE);
        typeface = BibleTTfTools.loadTypeface(bibleId);
        initAnnotationTouch();
        // Both name lists are indexed by book id minus 1.
        bookNamesShort = bibleReadDao.getAllBookNameMin(bibleId);
        bookNames = bibleReadDao.getAllBookName(bibleId);
        bibleName = bibleReadDao.getBibleName(bibleId);
        planReadAdapter = new PlanReadAdapter(catalogMultiList);
        layoutManager = new LinearLayoutManager(this);
        catalogMultiList.setLayoutManager(layoutManager);
        catalogMultiList.setAdapter(planReadAdapter);
        planReadAdapter.setData(chooseList);
        initIdeaDialog();

        loadVerseVoices();

        initAiSpeaker();

        // Tracks whether the user is moving the list so automatic scrolling does not fight the
        // user.
        catalogMultiList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                userScrolling = (newState != RecyclerView.SCROLL_STATE_IDLE);
            }
        });

        // Listens to recorded-audio events under the tag "CatalogCheckActivity". Song ids of the
        // form "listIndex_verseId" with two parts drive the highlight, and a start that arrives
        // while nothing is highlighted is dropped once after the list has ended.
        StarrySky.with().addPlayerEventListener(new OnAudioPlayerPlanListener() {
            @Override
            public void onPlayingSong(SongInfo songInfo) {
                if (songInfo != null && songInfo.getSongId().contains("_") && songInfo.getSongId().split("_").length == 2) {
                    if (playingSongId.equals(songInfo.getSongId())) return;
                    // 判断开始播放
                    if (TextUtils.isEmpty(playingSongId)) {
                        // 第一次开始播放
                        if (suppressNextStart) {
                            suppressNextStart = false;
                            return;
                        }
                        playingSongId = songInfo.getSongId();
                        planReadAdapter.notifyItemChanged(Integer.parseInt(playingSongId.split("_")[0]));
                        scrollToPlayingVerse();
                    } else {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                int lastId = Integer.parseInt(playingSongId.split("_")[0]);
                                playingSongId = songInfo.getSongId();
                                if (!String.valueOf(lastId).equals(playingSongId.split("_")[0])) {
                                    planReadAdapter.notifyItemChanged(lastId);
                                }
                                planReadAdapter.notifyItemChanged(Integer.parseInt(playingSongId.split("_")[0]));
                                scrollToPlayingVerse();
                            }
                        });

                    }

                }
            }

            // When the last song in songInfos goes idle and looping is off, playback stops and the
            // controls reset. playing becomes false, so the next play tap builds a fresh playlist.
            @Override
            public void onIdleSong(SongInfo info) {
                if (info == null) return;
                if (voicePopup.isLoop()) {
                    return;
                }
                if (info.getSongId().contains("_") && info.getSongId().split("_").length == 2) {
                    if (info.getSongId().equals(songInfos.get(songInfos.size() - 1).getSongId())) {
                        StarrySky.with().stopMusic();
                        readInfo.setVisibility(View.GONE);
                        suppressNextStart = true;
                        playingSongId = "";
                        playing = false;
                        planReadAdapter.notifyDataSetChanged();
                        playText.setSelected(false);
                        playText.setText(getString(R.string.play));
                        catalogRead.setSelected(false);
                    }
                }
            }

            @Override
            public void onStopped() {
                playing = false;
            }
        }, "CatalogCheckActivity");

        // Both engines are shared instances, so anything already playing is stopped when this
        // screen opens.
        aiSpeaker.stop();
        StarrySky.with().stopMusic();

        initVoicePopup();
        initReadSpeedPopup();
        initDragPanel();
        loadAnnotationVersions();

        annotationBar.setVisibility(View.GONE);
        bottomContainer.setVisibility(View.GONE);

        // 注解初始化
        transList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        annotationBookAdapter = new AnnotationBookAdapter(transList);
        transList.setAdapter(annotationBookAdapter);

        // annotationIds must be loaded here, before the pager is created, because the pager's
        // count and pages read it.
        loadAnnotationSelection();
        annotationBookAdapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
            @Override
            public void onItemChildClick(ViewGroup parent, View childView, int position) {
                // A tab tap makes that source current, saves it as the one being read, refreshes
                // the update banner and moves the pager to the same index.
                if (position < 0) return;
                currentAnnotationId = annotationBookAdapter.getItem(position);
                refreshUpdateBanner();
                PersonPre.saveAnntaationReadId(currentAnnotationId);
                webPagerAdapter.notifyDataSetChanged();
                annotationContentPager.setCurrentItem(position);
            }
        });
        // The banner may not show yet because the version map is fetched asynchronously;
        // loadAnnotationVersions refreshes the banner again when the map arrives.
        currentAnnotationId = PersonPre.getAnnotationReadId();

        refreshUpdateBanner();

        transList.scrollToPosition(annotationIds.indexOf(currentAnnotationId));
        findViewById(R.id.add_translate).setOnClickListener(v -> onAddTranslateClick(v));
        initAnnotationPager();



        // Open mode 1 shows the annotation bar at start, but only when at least one source is
        // selected.
        if (openType == 1) {
            if (!annotationIds.isEmpty()) {
                annotationBar.setVisibility(View.VISIBLE);
                bottomContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sets up the drag-up panel shared by dictionary lookups and verse links. contentList shows
     * linked verses, and layoutFragment hosts the DictionaryFragment.
     */
    public final void initDragPanel() {
        Drawable gradientBg = new ColorDrawable(PersonPre.getBibleBackColor());
        gradientBg.setBounds(new Rect(20, 20, 20, 20));
        layoutBodyBg.setBackground(gradientBg);
        // The panel is hidden 100 ms after setup rather than immediately.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dragLayout.setVisibility(View.GONE);
            }
        }, 100);

        // Closing also resets the dictionary fragment, so the next lookup starts from its home
        // view.
        tvDragClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgDragBack.setVisibility(View.GONE);
                dragLayout.animateClose();
                dragLayout.setVisibility(View.GONE);
                dictionaryFragment.reset();
            }
        });
        dragLayout.setOnDragLayoutListener(new DragLayout.OnDragLayoutListener() {
            @Override
            public void onClosed() {
            }

            // The body height is the parent height minus 30 dp minus the drag offset. For example,
            // a 1600 px parent with 30 dp = 90 px and top 400 gives 1110 px.
            @Override
            public void onDrag(int top) {
                int windonHeight = ((dragLayout.getParentHeight() - DensityUtil.dip2px(30)));
                int h = windonHeight - top;
                Logger.d("test", "h:" + h + ",windonHeight:" + windonHeight + ",top:" + top);
                layoutDragBody.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h));
            }

            @Override
            public void onOpened() {

            }

            // The initial body height is the panel height minus 30 dp, and then the panel animates
            // open.
            @Override
            public void initLayout(int height) {
                int h = height - DensityUtil.dip2px(30);
                layoutDragBody.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h));
                dragLayout.animateOpen();
                Logger.d("test", "initLayout");
            }
        });
        // Empty click handlers make the handle and the body consume taps.
        handle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        layoutDragBody.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        tvDragShowAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In link mode, "show all" expands the adapter and shows its chapter names as the
                // title. In dictionary mode it swaps the title and button texts between the
                // dictionary name and the search engine name, and switches the fragment view to
                // match.
                if (contentList.getVisibility() == View.VISIBLE) {
                    bibleLinkAdapter.showAll();
                    tvDragShowAll.setVisibility(View.GONE);
                    tvDragTitle.setText(bibleLinkAdapter.getChapterNames());
                } else {
                    if (dictionaryFragment.isHomeShown()) {
                        String tvDragTitleChange = tvDragShowAll.getText().toString();
                        tvDragTitle.setText(tvDragTitleChange);
                        tvDragShowAll.setText(PersonPre.getSearchEngine());
                        dictionaryFragment.popView();
                    } else {
                        String tvDragShowAllChange = tvDragTitle.getText().toString();
                        tvDragShowAll.setText(tvDragShowAllChange);
                        tvDragTitle.setText(PersonPre.getSearchEngine());
                        imgDragBack.setVisibility(View.GONE);
                        dictionaryFragment.showHome();
                    }
                }
            }
        });

        dictionaryFragment = new DictionaryFragment();
        // The back arrow follows the fragment's history. Tab status 2 closes the panel, status 1
        // shows the arrow, and any other status hides it.
        dictionaryFragment.setOnShowBackListener(new DictionaryFragment.OnShowBackListener() {
            @Override
            public void onCanGoBackChanged(boolean showBack) {
                if (showBack) {
                    imgDragBack.setVisibility(View.VISIBLE);
                } else {
                    imgDragBack.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTabChanged(int status) {
                if (status == 2) {
                    dragLayout.setVisibility(View.GONE);
                    dictionaryFragment.reset();
                    dragLayout.animateClose();
                } else if (status == 1) {
                    imgDragBack.setVisibility(View.VISIBLE);
                } else {
                    imgDragBack.setVisibility(View.GONE);
                }
            }

        });
        // The dictionary fragment is added once per setup and reused for every lookup.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.layout_fragment, dictionaryFragment);
        transaction.commit();
        imgDragBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
     * Builds and starts a playlist from one selection, or from every chooser entry when specific
     * is null. Each verse becomes a speech bag or a song keyed by its index in the list being
     * played. The controls switch to playing only after the engine starts. A text-to-speech entry
     * with hasSummary other than 0 opens the system TTS settings first, and playback finishes
     * starting in onActivityResult 1078.
     */
    public final void startPlayback(CommonChooseDto specific) {
        currentSelection = specific;
        List<List<VersesDto>> dataChapter = new ArrayList<>();
        List<CommonChooseDto> list = new ArrayList<>();

        if (specific == null) {
            list.addAll(chooseList);
        } else {
            list.add(specific);
        }
        speechBags.clear();
        songInfos.clear();

        for (int i = 0; i < list.size(); i++) {
            dataChapter.add(bibleReadDao.getVerse(bibleId, list.get(i).getBid(), list.get(i).getCid()));
        }

        for (int i = 0; i < list.size(); i++) {
            // A given selection, or a list not in whole-chapter mode, plays only the listed
            // verses, fetched at vid-1. A whole-chapter list plays every verse of each chapter.
            if (!wholeChapter || specific != null) {
                for (int vid = 0; vid < list.get(i).getVerses().size(); vid++) {
                    VersesDto content = dataChapter.get(i).get(list.get(i).getVerses().get(vid) - 1);
                    addVerseToPlayback(i, content);
                }
            } else {
                for (int vid = 0; vid < dataChapter.get(i).size(); vid++) {
                    VersesDto content = dataChapter.get(i).get(vid);
                    addVerseToPlayback(i, content);
                }
            }
        }

        if (currentVoice.getId().equals("ai")) {
            applyAiSpeed();
            if (currentVoice.getHasSummary() != 0) {
                startActivityForResult(new Intent(new Intent("com.android.settings.TTS_SETTINGS")), 1078);
                aiSpeaker.changeAiVoice();
                return;
            } else {
                aiSpeaker.batchSpeak(speechBags);
            }
        } else {
            // Recorded audio with no songs returns without changing the controls; this happens,
            // for example, when only introductions (chapter 0) were listed.
            if (songInfos.isEmpty()) return;
            StarrySky.with().updatePlayList(songInfos);
            StarrySky.with().playMusicById(songInfos.get(0).getSongId());

            // The playback rate comes from the voice's stored speed value.
            StarrySky.with().onDerailleur(false, NumSetUtils.speedChange(currentVoice.getSorts()));

            if (voicePopup.isLoop()) {
                StarrySky.with().setRepeatMode(PlayerControl.REPEAT_MODE_NONE, true);
            } else {
                StarrySky.with().setRepeatMode(PlayerControl.REPEAT_MODE_NONE, false);
            }
        }
        suppressNextStart = false;
        playText.setSelected(true);
        catalogRead.setSelected(true);
        playText.setText(getString(R.string.pause));
        readInfo.setVisibility(View.VISIBLE);
        if (currentVoice.getId().equals("ai")) {
            readingName.setText(getString(R.string.tts_read));
        } else {
            readingName.setText(currentVoice.getAname());
        }
        readingSpeed.setText(NumSetUtils.speedText(currentVoice.getSorts()));
        playText.setSelected(true);
        playText.setText(getString(R.string.pause));
        catalogRead.setSelected(true);
        playing = true;
    }

    /**
     * Pairs the verse text with its utterance id so progress callbacks can name the verse.
     */
    public final SpeechSynthesizeBag buildSpeechBag(String id, String text) {
        SpeechSynthesizeBag bag = new SpeechSynthesizeBag();
        bag.setText(text);
        bag.setUtteranceId(id);
        return bag;
    }

    /**
     * For text-to-speech, adds a bag with id "bookIndex#verseId" and the verse text. Otherwise
     * adds a song with id "bookIndex_verseId" and a URL built from the voice and verse ids.
     * Chapter-0 verses are skipped only for recorded audio.
     */
    public final void addVerseToPlayback(int bookIndex, VersesDto verse) {
        Log.e("com.biblevip.tag","设置音频...");
        if (currentVoice.getId().equals("ai")) {
            speechBags.add(buildSpeechBag(bookIndex + "#" + verse.getId(), verse.getContent()));
        } else {
            if (verse.getCid() == 0) return;
            SongInfo songInfo = new SongInfo();
            Log.e("com.biblevip.tag",currentVoice.getAname() + " " + currentVoice.getAid() + " " + currentVoice.getIndex() + " " + verse.getId());
            songInfo.setSongId(bookIndex + "_" + verse.getId());
            songInfo.setSongUrl(NumSetUtils.getContrastVoiceUrl(currentVoice.getAid(), currentVoice.getIndex(), verse.getBid(), verse.getCid(), verse.getId()));
            songInfo.setSongName(verse.getBnm() + " " + getChapterTitle(verse.getCid()));
            songInfo.setArtist(currentVoice.getAname());
            songInfos.add(songInfo);
        }

    }

    /**
     * Scrolls so the playing verse sits near the top of the list, unless the user is scrolling.
     */
    public final void scrollToPlayingVerse() {
        if (userScrolling) return;
        // The list index in the playing id is used as the adapter row.
        int id1 = Integer.parseInt(playingSongId.split("_")[0]);
        int toIndex;
        if (wholeChapter) {
            // 全章
            toIndex = Integer.parseInt(playingSongId.split("_")[1]) + 1;
        } else {
            // In whole-chapter mode the target is the verse number plus 1, so "0_4" gives 5.
            // Otherwise it is the verse's position in that entry's list, so verses [3,5,8] with
            // "1_5" give 1.
            toIndex = chooseList.get(id1).getVerses().indexOf(Integer.parseInt(playingSongId.split("_")[1]));
        }
        try {
            if (catalogMultiList != null
                    && catalogMultiList.findViewHolderForAdapterPosition(id1) != null
                    && catalogMultiList.findViewHolderForAdapterPosition(id1).itemView != null
                    && catalogMultiList.findViewHolderForAdapterPosition(id1).itemView instanceof LinearLayout) {
                LinearLayout item = (LinearLayout) catalogMultiList.findViewHolderForAdapterPosition(id1).itemView;
                // The row's third child holds the verse views. The Y of the child two before the
                // target (or of the first child when the target is below 2) becomes a negative
                // offset, so the playing verse ends up just below one or two verses of context.
                if (item.getChildAt(2) != null) {
                    LinearLayout container = (LinearLayout) item.getChildAt(2);
                    float currentY;
                    if (toIndex < 2) {
                        currentY = container.getChildAt(0).getY();
                    } else {
                        currentY = container.getChildAt(toIndex - 2).getY();
                    }
                    layoutManager.scrollToPositionWithOffset(id1, -(int) currentY);
                }
            } else {
                layoutManager.scrollToPosition(id1);
                layoutManager.scrollToPositionWithOffset(id1, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Looks up an underlined word in the chosen dictionary inside the drag panel. When no
     * dictionary is chosen, or its .db file is missing from the dictionary folder, the user is
     * asked to download one, and the stored choice is cleared before the resource manager opens.
     */
    public final void showUnderlineDictionary(UnderlineEntity underlineEntity) {
        // Title taps open the search engine picker while the title shows the engine name, and the
        // dictionary tab of the resource manager otherwise. Either way the panel closes.
        tvDragTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tvDragTitle.getText().equals(PersonPre.getSearchEngine())) {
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
                        PersonPre.saveDictionaryRead("");
                        ResourceManageActivity.launch(mContext, false, 2);
                    }
                });
            } else {
                dragLayout.setVisibility(View.VISIBLE);
                tvDragShowAll.setText(PersonPre.getSearchEngine());
                String title = "";
                try {
                    title = DictionaryListDao.getInstance().findData(PersonPre.getDictionaryRead()).getNameMin();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                tvDragTitle.setText(title);
                contentList.setVisibility(View.GONE);
                layoutFragment.setVisibility(View.VISIBLE);
                dictionaryFragment.search(underlineEntity.getBody());
            }
        } else {
            DialogHelper.showEasyDialog(mContext, getString(R.string.download_and_use_a_dictionary_first), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PersonPre.saveDictionaryRead("");
                    ResourceManageActivity.launch(mContext, false, 2);
                }
            });
        }


    }

    /**
     * Shows linked verses in the drag panel. Tapping the title opens the home catalog in the saved
     * style (0, 1 or 2) and sets openedHomeCatalog, so the catalog's result 1034 turns back into a
     * new link panel.
     */
    public final void showBibleLink(BibleLinkEntity entity) {
        tvDragTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openedHomeCatalog = true;
                switch (PersonPre.getHomeCatalogStyle()) {
                    case 0:
                        HomeCatalogClassicActivity.startCatalogWithFlag(hostActivity, PersonPre.getReadingBibleId(), true);
                        break;
                    case 1:
                        HomeCatalogSingleHandActivity.launchWithBibleAndConfirm(hostActivity, PersonPre.getReadingBibleId(), true);
                        break;
                    case 2:
                        HomeCatalogTraditionalActivity.launchWithConfirm(hostActivity, PersonPre.getReadingBibleId(), true);
                        break;
                }
            }
        });

        dragLayout.setVisibility(View.VISIBLE);
        contentList.setVisibility(View.VISIBLE);
        layoutFragment.setVisibility(View.GONE);

        // Taps inside the link list can open another dictionary lookup or another link panel,
        // replacing the current one.
        bibleLinkAdapter = new BibleLinkAdapter(hostActivity, PersonPre.getReadingBibleId(), entity.getDtos());
        bibleLinkAdapter.setClickListener(new BibleUiTools.BibleClickListener() {
            @Override
            public void onVerseClick(BibleReadEntity dto, String chapterList) {

            }

            @Override
            public void onUnderlineClick(UnderlineEntity underlineEntity) {
                showUnderlineDictionary(underlineEntity);
            }

            @Override
            public void onLinkClick(BibleLinkEntity bibleLinkEntity) {
                showBibleLink(bibleLinkEntity);
            }

            @Override
            public void onVerseLongClick(BibleReadEntity entity, String chapterList) {


            }
        });
        contentList.setAdapter(bibleLinkAdapter);
        contentList.setLayoutManager(new LinearLayoutManager(hostActivity));

        // The "{{}}" marks are removed from the message, and messages longer than 19 characters
        // are cut to their first 19 followed by "...". A 25-character message therefore shows 22
        // characters.
        String msg = entity.getMsg().replace("{{}}", "");
        if (msg.length() > 19) {
            tvDragTitle.setText(msg.substring(0, 19) + "...");
        } else {
            tvDragTitle.setText(msg);
        }

        tvDragShowAll.setText(getText(R.string.show_all));
        tvDragShowAll.setVisibility(View.VISIBLE);


    }


    /**
     * One row per chooser entry: a title plus the verse views built by fillVerseViews. Tapping a
     * verse toggles its selection within that row.
     */
    public class PlanReadAdapter extends BGARecyclerViewAdapter<CommonChooseDto> {

        public String defaultText = "";

        public PlanReadAdapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.item_plan_read);
        }

        @Override
        public void setItemChildListener(BGAViewHolderHelper helper, int position) {
            super.setItemChildListener(helper, position);
        }

        @Override
        public void fillData(BGAViewHolderHelper helper, int position, CommonChooseDto dto) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
            // Side margins are the user's spacing setting plus 10 dp. The title also gets the
            // extra verse spacing on top and is centered.
            layoutParams.leftMargin = DensityUtil.dip2px(PersonPre.getLeftRightSpace() + 10);
            layoutParams.rightMargin = DensityUtil.dip2px(PersonPre.getLeftRightSpace() + 10);

            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(-1, -2);
            titleParams.leftMargin = DensityUtil.dip2px(PersonPre.getLeftRightSpace() + 10);
            titleParams.rightMargin = DensityUtil.dip2px(PersonPre.getLeftRightSpace() + 10);
            titleParams.topMargin = DensityUtil.dip2px(PersonPre.getVerseSpaceExtra());
            titleParams.gravity = Gravity.CENTER_HORIZONTAL;

            TextView titleText = helper.getTextView(R.id.read_title);
            View bottomShow = helper.getView(R.id.bottom_show);
            LinearLayout mainContainer = (LinearLayout) helper.getView(R.id.read_main_container);
            TextView recyclerText = (TextView) helper.getView(R.id.read_main_text);

            titleText.setLayoutParams(titleParams);
            mainContainer.setTag(String.valueOf(position));
            mainContainer.setLayoutParams(layoutParams);
            recyclerText.setLayoutParams(layoutParams);

            int size = PersonPre.isReadEasyMode() ? PersonPre.getSimpleBibleSize() : PersonPre.getBibleSize();
            List<VersesDto> verse = bibleReadDao.getVerse(bibleId, dto.getBid(), dto.getCid());
            List<BibleReadEntity> allEntity = bibleReadDao.getBibleReadChatEntity(bibleId, dto.getBid(), dto.getCid());
            BibleUiTools tools = new BibleUiTools(hostActivity, PersonPre.getReadingBibleId());
            tools.setClickListener(new BibleUiTools.BibleClickListener() {
                @Override
                public void onVerseClick(BibleReadEntity bibleReadEntity, String chapterList) {
                    // The tapped entity's ids are parsed from strings. The book and chapter land
                    // in toggleVerseSelection's third and fourth parameters, which the highlight
                    // lookup reads.
                    int bid = Integer.parseInt(bibleReadEntity.getBid());
                    int cid = Integer.parseInt(bibleReadEntity.getCid());
                    int vid = Integer.parseInt(bibleReadEntity.getVid());
                    toggleVerseSelection(position, vid, bid, cid);
                }

                @Override
                public void onUnderlineClick(UnderlineEntity underlineEntity) {
                    showUnderlineDictionary(underlineEntity);
                }

                @Override
                public void onLinkClick(BibleLinkEntity bibleLinkEntity) {
                    showBibleLink(bibleLinkEntity);
                }

                @Override
                public void onVerseLongClick(BibleReadEntity entity, String chapterList) {

                }
            });

            // The bottom spacer is shown only under the last row.
            if (position == mData.size() - 1) {
                bottomShow.setVisibility(View.VISIBLE);
            } else {
                bottomShow.setVisibility(View.GONE);
            }

            titleText.setTextSize(size + 2);
            titleText.setTextColor(getReadTextColor());
            titleText.setText(String.format("%s %s", bookNames.get(dto.getBid() - 1), getChapterName(dto.getCid())));

            LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(-1, -2);
            layoutParam.setMargins(0, DensityUtil.dip2px(PersonPre.getVerseSpaceExtra()), 0, 0);

            List<Integer> vids = new ArrayList<>();
            // An empty or null verse list renders the whole chapter as 1..n. Given lists are
            // sorted, so rows always display in verse order.
            if (dto.getVerses() == null || dto.getVerses().isEmpty()) {
                for (int i = 0; i < verse.size(); i++) {
                    vids.add(i + 1);
                }
            } else {
                vids.addAll(dto.getVerses());
            }
            Collections.sort(vids);
            fillVerseViews(mContext, mainContainer, verse, vids, position, dto, allEntity, tools);


        }
    }

    /**
     * Rebuilds every verse view of a row from scratch. Each view gets its heading, italic comment,
     * optional padded verse number and styled text, and the text is recolored when the verse is
     * selected or playing.
     */
    public final void fillVerseViews(Context context, LinearLayout container, List<VersesDto> verses, List<Integer> vids, int chapterPosition, CommonChooseDto dto, List<BibleReadEntity> entityList, BibleUiTools uiTools) {
        LinearLayout.LayoutParams recyclerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        recyclerParams.setMargins(0, DensityUtil.dip2px(PersonPre.getVerseSpaceExtra()), 0, 0);

        LinearLayout.LayoutParams verseParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        verseParams.setMargins(0, DensityUtil.dip2px(PersonPre.getVerseSpaceExtra()), 0, 0);

        int verseIdSize = PersonPre.isReadEasyMode() ? PersonPre.getSimpleVerseIdSize() : PersonPre.getVerseIdSize();
        int bibleSize = PersonPre.isReadEasyMode() ? PersonPre.getSimpleBibleSize() : PersonPre.getBibleSize();
        int lineSpace = PersonPre.getLineSpaceSave();

        container.removeAllViews();
        for (int i = 0; i < vids.size(); i++) {
            int vid = vids.get(i);
            int index = vid - 1;

            // Entities and verses are read at vid-1, so both lists must be in verse order starting
            // at verse 1.
            BibleReadEntity entity = entityList.get(index);
            View item = LayoutInflater.from(context).inflate(R.layout.item_verse_in, null);
            // Tags name the row and verse so the views can be found later; verseText also gets a
            // "%"-joined tag with book and chapter.
            item.setTag("content_" + chapterPosition + "_" + vid);
            TextView titleText = item.findViewById(R.id.title_text);
            TextView commentText = item.findViewById(R.id.comment_text);
            TextView verseIdText = item.findViewById(R.id.verse_id_text);
            TextView verseText = item.findViewById(R.id.verse_text);

            // A heading line appears only when the verse has a title. It uses the text size plus
            // 2, and its spans are built from the entity's JSON content.
            if (!TextUtils.isEmpty(verses.get(index).getTitle())) {
                titleText.setVisibility(View.VISIBLE);
                titleText.setTextSize(bibleSize + 2);
                if (typeface != null) {
                    titleText.setTypeface(typeface);
                }
                titleText.setTextColor(getReadTextColor());
                titleText.setLayoutParams(recyclerParams);
                titleText.setLineSpacing(DensityUtil.dip2px(lineSpace), 1.0f);
                List<NewBibleTextEntity> titleEntities = Tools.getJson2ArrayList(entity.getContent(), new TypeToken<List<NewBibleTextEntity>>() {
                }.getType());
                uiTools.setTextSize(bibleSize);
                titleText.setText(uiTools.buildHeadingSpans(entity, titleEntities));
                titleText.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                titleText.setVisibility(View.GONE);
            }

            // An editorial comment appears in italics at the text size minus 2.
            if (!TextUtils.isEmpty(verses.get(index).getComment())) {
                commentText.setVisibility(View.VISIBLE);
                commentText.setTextSize(bibleSize - 2);
                if (typeface != null) {
                    commentText.setTypeface(typeface);
                }
                commentText.setTextColor(getReadTextColor());
                commentText.setLayoutParams(recyclerParams);
                commentText.setLineSpacing(DensityUtil.dip2px(lineSpace), 1.0f);
                SpannableString commentStyled = new SpannableString(verses.get(index).getComment());
                commentStyled.setSpan(new StyleSpan(Typeface.ITALIC), 0, commentStyled.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                commentText.setText(commentStyled);
            } else {
                commentText.setVisibility(View.GONE);
            }

            if (PersonPre.getIsVerseNumShow()) {
                verseIdText.setVisibility(View.VISIBLE);
                verseIdText.setTextSize(verseIdSize);
                verseIdText.setTextColor(getReadTextColor());
                verseIdText.setLayoutParams(verseParams);
                if (typeface != null) {
                    verseIdText.setTypeface(typeface);
                }
                // The number is followed by padding that is drawn transparent, so short numbers
                // take the same width as longer ones. Verse 7 becomes "76 " with "6 " invisible,
                // and verse 99 becomes "996 ".
                SpannableString verseMarker = new SpannableString(String.format("%s%s", String.valueOf(vid), getVerseNumberPrefix(String.valueOf(vid).length(), vid)));
                verseMarker.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), String.valueOf(vid).length(), verseMarker.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                verseIdText.setText(verseMarker);
            } else {
                verseIdText.setVisibility(View.GONE);
            }

            verseText.setTextColor(getReadTextColor());
            verseText.setTextSize(bibleSize);
            verseText.setLineSpacing(DensityUtil.dip2px(PersonPre.getLineSpaceSave()), 1.0f);
            verseText.setLayoutParams(recyclerParams);
            if (typeface != null) {
                // With a custom typeface the bold setting is applied as a style on it; otherwise
                // the default typeface is used in bold or normal.
                verseText.setTypeface(typeface, textBold ? Typeface.BOLD : Typeface.NORMAL);
            } else {
                verseText.setTypeface(textBold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            }
            List<NewBibleTextEntity> verseEntities = Tools.getJson2ArrayList(entity.getContent(), new TypeToken<List<NewBibleTextEntity>>() {
            }.getType());
            uiTools.setTextSize(bibleSize);
            SpannableStringBuilder verseContent = uiTools.buildSimpleSpans(entity, verseEntities);

            // A selected verse and the playing verse are both recolored with the select color over
            // the whole text.
            if (selectedKeys.contains(chapterPosition + "_" + vid))
                verseContent.setSpan(new ForegroundColorSpan(getSelectColor()), 0, verseContent.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (playingSongId.equals(chapterPosition + "_" + vid))
                verseContent.setSpan(new ForegroundColorSpan(getSelectColor()), 0, verseContent.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            verseText.setText(verseContent);
            verseText.setTag(chapterPosition + "%" + vid + "%" + dto.getBid() + "%" + dto.getCid());
            verseText.setMovementMethod(LinkMovementMethod.getInstance());
            container.addView(item);
        }
    }

    /**
     * Returns the invisible padding that follows a verse number. For verses up to 98, a one-digit
     * number gets "6 " and anything longer gets " ". Above 98, a two-digit number gets "6 " and
     * three or more digits get " ".
     */
    public final String getVerseNumberPrefix(int length, int vid) {
        if (vid > 98) {
            switch (length) {
                case 1:
                    return "66 ";
                case 2:
                    return "6 ";
                default:
                    return " ";
            }
        } else {
            switch (length) {
                case 1:
                    return "6 ";
                default:
                    return " ";
            }
        }

    }

    /**
     * Adds or removes one verse from the selection, keeping the selection inside one row. After
     * each change it updates the highlight button label, the action bar and the jump/copy button,
     * then redraws the row.
     */
    public final void toggleVerseSelection(int position, Integer vid, int version, int bid) {
        if (!selectedKeys.isEmpty()) {
            // A tap in a different row clears the old selection first and redraws the old row, so
            // selectedKeys never spans two chapters.
            int fistPosition = Integer.parseInt(selectedKeys.get(0).split("_")[0]);
            if (fistPosition != position) {
                selectedKeys.clear();
                selectedVerseIds.clear();
                planReadAdapter.notifyItemChanged(fistPosition);
            }
        }

        if (selectedKeys.contains(position + "_" + vid)) {
            selectedKeys.remove(position + "_" + vid);
            // vid is a boxed Integer, so remove(Object) takes out that verse number rather than
            // the element at that index.
            selectedVerseIds.remove(vid);
        } else {
            selectedKeys.add(position + "_" + vid);
            selectedVerseIds.add(vid);
        }

        // 判断是否高亮
        if (highLightDao.hasData(version, bid, selectedVerseIds, bibleId)) {
            bibleDraw.setText(getString(R.string.clear));
        } else {
            bibleDraw.setText(getString(R.string.book_draw));
        }

        // With nothing selected the action bar hides and the button returns to copy-all; with a
        // selection it becomes jump-to.
        if (selectedKeys.isEmpty()) {
            // 显示默认复制和全部播放
            readDo.setVisibility(View.GONE);
            jumpText.setCompoundDrawables(null, copyDrawable, null, null);
            jumpText.setText(getString(R.string.copy));
        } else {
            // 跳转
            jumpText.setVisibility(View.VISIBLE);
            readDo.setVisibility(View.VISIBLE);
            jumpText.setCompoundDrawables(null, skipDrawable, null, null);
            jumpText.setText(getString(R.string.jump_to));
        }
        planReadAdapter.notifyItemChanged(position);
    }

    /**
     * Clears both selection lists, restores the copy button and redraws every row, because the
     * previous selection could be in any row.
     */
    public final void resetSelection() {
        selectedKeys.clear();
        selectedVerseIds.clear();
        readDo.setVisibility(View.GONE);
        jumpText.setCompoundDrawables(null, copyDrawable, null, null);
        jumpText.setText(getString(R.string.copy));
        planReadAdapter.notifyDataSetChanged();
    }

    /**
     * The logged-in version of highlighting. Keys are prefixed with "userId&", and local storage
     * is updated before the server call, whose result is ignored.
     */
    public final void toggleFavor() {
        selectedChoose = buildSelection();
        // "Clear" deletes each verse's highlight locally and then asks the server to delete the
        // same keys.
        if (bibleDraw.getText().toString().equals(getString(R.string.clear))) {// 批量删除
            List<String> ids = new ArrayList<>();
            for (Integer verse : selectedChoose.getVerses()) {
                ids.add(PersonPre.getUserID() + "&" + buildVerseKey(verse, selectedChoose.getCid(), selectedChoose.getBid(), bibleId));
                highLightDao.deleteHigh(PersonPre.getUserID() + "&" + buildVerseKey(verse, selectedChoose.getCid(), selectedChoose.getBid(), bibleId));
            }
            resetSelection();
            EventBus.getDefault().post(new MessageEvent("note"));
            UserHttpHelper.getInstace(this).deleteFavor(PersonPre.getUserID(), PersonPre.getUserToken(), gson.toJson(ids), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                @Override
                public void onStarted() {
                    setShowProgress(false);
                    super.onStarted();
                }

                @Override
                public void onResultSuccess(Object rawResult, CommonResponse response) {

                }

                @Override
                public void onResultFail(Object rawResult, CommonResponse response) {

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {

                }
            });
        } else {// 批量添加

            // "Add" stores a local highlight and builds a favor per verse, all sharing one
            // creation time, then uploads them together.
            List<FavorDto> favors = new ArrayList<>();
            long createTime = DateStampUtils.getUnixTimeByCalendar();
            String bibleTitle = bibleReadDao.getBibleName(bibleId);
            for (Integer verse : selectedChoose.getVerses()) {
                favors.add(new FavorDto(PersonPre.getUserID() + "&" + buildVerseKey(verse, selectedChoose.getCid(), selectedChoose.getBid(), bibleId), bibleId, bibleTitle, bookNames.get(selectedChoose.getBid() - 1), createTime));
                LabelDto high = new LabelDto(PersonPre.getUserID() + "&" + buildVerseKey(verse, selectedChoose.getCid(), selectedChoose.getBid(), bibleId), bibleId, bibleTitle, selectedChoose.getBid(), bookNames.get(selectedChoose.getBid() - 1), selectedChoose.getCid(), verse, System.currentTimeMillis(), PersonPre.getUserID());
                highLightDao.addHigh(high);
            }
            resetSelection();
            UserHttpHelper.getInstace(this).addFavorMore(PersonPre.getUserID(), PersonPre.getUserToken(), gson.toJson(favors), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                @Override
                public void onStarted() {
                    setShowProgress(false);
                    super.onStarted();
                }

                @Override
                public void onResultSuccess(Object rawResult, CommonResponse response) {
                }
            });


        }
    }

    /**
     * Joins the ids as "bible&book&chapter&verse". The parameter order is verse, chapter, book,
     * bible, so buildVerseKey(16, 3, 43, id) gives "id&43&3&16".
     */
    public final String buildVerseKey(int vid, int cid, int bid, String bibleId) {
        String keys = bibleId + "&" + bid + "&" + cid + "&" + vid;
        return keys;
    }

    /**
     * Fills the search popup with the given text and makes it visible.
     */
    public void showSearchPopup(String content) {
        searchText.setText(content);
        searchViewShow.setVisibility(View.VISIBLE);
    }

    /**
     * Same rule as getChapterTitle: chapter 0 is the introduction.
     */
    public final String getChapterName(int cid) {
        return cid == 0 ? getString(R.string.introduce) : (getString(R.string.chapter_name, cid));
    }

    /**
     * Dark mode uses a fixed color resource; light mode uses the user's chosen selection color.
     */
    public final int getSelectColor() {
        return (PersonPre.getDark()) ? getResources().getColor(R.color.select_white) : PersonPre.getBibleSelectColor();
    }

    /**
     * Turns selectedKeys into one CommonChooseDto, or returns null when nothing is selected. The
     * row comes from the first key and the verses from every key, sorted, so ["2_7","2_3"] gives
     * row 2's book and chapter with verses [3,7].
     */
    public final CommonChooseDto buildSelection() {
        if (selectedKeys.isEmpty()) return null;
        CommonChooseDto dto = new CommonChooseDto();
        int key = Integer.parseInt(selectedKeys.get(0).split("_")[0]);
        ArrayList<Integer> data = new ArrayList<>();
        for (String key2 : selectedKeys) {
            data.add(Integer.valueOf(key2.split("_")[1]));
        }
        Collections.sort(data);
        dto.setBid(planReadAdapter.getItem(key).getBid());
        dto.setCid(planReadAdapter.getItem(key).getCid());
        dto.setVerses(data);
        dto.setPosition(planReadAdapter.getItem(key).getPosition());
        return dto;

    }

    /**
     * Dark mode uses a fixed color resource; light mode uses the user's text color.
     */
    public final int getReadTextColor() {
        return (PersonPre.getDark()) ? getResources().getColor(R.color.low_white) : PersonPre.getBibleTextColor();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Requests 2017 (annotation detail) and 1033 (resource manager) both change the chosen
            // sources, so the source list is reloaded.
            case 2017:
            case 1033:
                loadAnnotationSelection();
                break;
            case 1016:
                // For request 1016, result codes 2023, 2017 and 2018 open the note editor or note
                // preview with the id returned in the data.
                if (resultCode == 2023) {
                    if (data != null) {
                        String noteId = data.getStringExtra("note_change_id");
                        MyBibleNoteActivity.startForNote(this, noteId);
                    }
                } else if (resultCode == 2017) {
                    if (data != null) {
                        String aId = data.getStringExtra("appNoteId");
                        NotePreviewActivity.startNotePreview(this, aId);
                    }
                } else if (resultCode == 2018) {
                    // 预览笔记
                    if (data != null) {
                        String appNoteId = data.getStringExtra("appNoteId");
                        NotePreviewActivity.startNotePreview(this, appNoteId);
                    }
                }
                break;
            case 1078:
                // Returning from the TTS settings opened by startPlayback speaks the batch already
                // prepared and sets the controls to playing, finishing what startPlayback left
                // undone.
                aiSpeaker.batchSpeak(speechBags);
                suppressNextStart = false;
                playText.setSelected(true);
                catalogRead.setSelected(true);
                playText.setText(getString(R.string.pause));
                readInfo.setVisibility(View.VISIBLE);
                if (currentVoice.getId().equals("ai")) {
                    readingName.setText(getString(R.string.tts_read));
                } else {
                    readingName.setText(currentVoice.getAname());
                }
                readingSpeed.setText(NumSetUtils.speedText(currentVoice.getSorts()));
                playText.setSelected(true);
                playText.setText(getString(R.string.pause));
                catalogRead.setSelected(true);
                playing = true;
                break;
            case 1080:
                // Result 2030 for request 1080 means the search engine may have changed, so its
                // label is refreshed.
                if (resultCode == 2030) {
                    searchType.setText(PersonPre.getSearchEngine());
                }
                break;
            case 1034:// 主目录
                // Result 1034 is handled only when this screen opened the catalog from a link
                // title; otherwise it is ignored.
                if (!openedHomeCatalog) {
                    return;
                }
                openedHomeCatalog = false;
                try {

                    String goalBibleId = data.getStringExtra("BIBLE_VIPBIBLE_GOAL_ID");
                    if (!PersonPre.getReadingBibleId().equals(goalBibleId)) {
                        ZBCache.setGoalId(goalBibleId);
                    } else {
                        ZBCache.setGoalId(PersonPre.getReadingBibleId());
                    }
                    // A JSON result list is converted entry by entry into content requests, and
                    // each step appends to the link message. Without a list, the single book,
                    // chapter and verse ids are used.
                    String text = data.getStringExtra("BIBLE_VIPhome_book_result_list");
                    List<BibleGetContentDto> contentDtoList = new ArrayList<>();
                    BibleLinkEntity bibleLinkEntity = new BibleLinkEntity();
                    if (!TextUtils.isEmpty(text)) {
                        List<CommonChooseDto> dtos = Tools.getJson2ArrayList(text, new TypeToken<List<CommonChooseDto>>() {
                        }.getType());
                        for (CommonChooseDto chooseDto : dtos) {
                            BibleGetContentDto dto = Tools.doChooseDtoToBibleDto(chooseDto);
                            String v = Tools.doChooseDtoToResult(chooseDto);
                            String bookName = bibleReadDao.getBookNameAdapter(PersonPre.getReadingBibleId(), chooseDto.getBid() + "");

                            String msg = Tools.getChooseMsg(bibleLinkEntity.getMsg(), v, bookName, chooseDto);
                            bibleLinkEntity.setMsg(msg);
                            contentDtoList.add(dto);
                        }
                    } else {

                        int bookIndex = data.getIntExtra("BIBLE_VIPhome_book_result_id", -1);
                        int chapterIndex = data.getIntExtra("BIBLE_VIPhome_chapter_result_id", -1);
                        ArrayList<Integer> verses = data.getIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id");

                        BibleGetContentDto contentDto = new BibleGetContentDto();
                        contentDto.setB(bookIndex);
                        contentDto.setC(chapterIndex);
                        String text2 = "";
                        Collections.sort(verses);
                        int mState = 0;
                        // Sorted verses are collapsed into ranges. [1,2,3,5] gives "1-3,5", and a
                        // single [4] gives "4"; the last element is always written as is.
                        for (int i = 0; i < verses.size(); i++) {
                            if (i == verses.size() - 1) mState = 2;
                            if (mState == 0) {
                                if ((verses.get(i + 1) == verses.get(i) + 1)) {
                                    text2 += Integer.toString(verses.get(i));
                                    text2 += "-";
                                    mState = 1;
                                } else {
                                    text2 += Integer.toString(verses.get(i));
                                    text2 += ",";
                                }
                            } else if (mState == 1) {
                                if (!(verses.get(i + 1) == verses.get(i) + 1)) {
                                    text2 += Integer.toString(verses.get(i));
                                    mState = 0;
                                    text2 += ",";
                                }
                            } else {
                                text2 += Integer.toString(verses.get(i));
                            }
                        }
                        String vText = gson.toJson(verses);
                        // A verse list of [-1], which stands for the whole chapter, is sent as
                        // "0".
                        contentDto.setV("[-1]".equals(vText) ? "0" : vText);
                        contentDtoList.add(contentDto);
                        String book_name = bibleReadDao.getBookNameAdapter(PersonPre.getReadingBibleId(), bookIndex + "");
                        if (TextUtils.isEmpty(text2)) {
                            bibleLinkEntity.setMsg(book_name + chapterIndex);
                        } else {
                            bibleLinkEntity.setMsg(book_name + chapterIndex + ":" + text2);
                        }
                    }

                    bibleLinkEntity.setDtos(contentDtoList);
                    showBibleLink(bibleLinkEntity);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case 1046:
                if (data != null) {
                    int bookIndex = data.getIntExtra("BIBLE_VIPhome_book_result_id", -1);
                    int chapterIndex = data.getIntExtra("BIBLE_VIPhome_chapter_result_id", -1);
                    ArrayList<Integer> verses = data.getIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id");
                    // An empty verse list is sent back as [-1] before the chosen passage is
                    // forwarded to the caller with result 1064 and this screen finishes.
                    if (verses.isEmpty()) verses.add(-1);
                    Intent intent = new Intent();
                    intent.putExtra("BIBLE_VIPhome_book_result_id", bookIndex);
                    intent.putExtra("BIBLE_VIPhome_chapter_result_id", chapterIndex);
                    intent.putIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id", verses);
                    setResult(1064, intent);
                    finish();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {

        // Both audio paths are stopped before the default back handling finishes the screen.
        aiSpeaker.stop();
        StarrySky.with().stopMusic();

        super.onBackPressed();
    }

    /**
     * Reads the chosen annotation source ids from PersonPre into annotationIds, which both the tab
     * adapter and the pager read. A parse failure keeps the previous list. The annotation button
     * is shown only when at least one source is chosen.
     */
    public final void loadAnnotationSelection() {
        try {
            if (!TextUtils.isEmpty(PersonPre.getAnnotationSelectList())) {
                annotationIds = Arrays.asList(gson.fromJson(PersonPre.getAnnotationSelectList(), String[].class));
                annotationBookAdapter.setData(annotationIds);
                if (webPagerAdapter != null) webPagerAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (annotationIds.isEmpty()) tvAnnotation.setVisibility(View.GONE);
        else tvAnnotation.setVisibility(View.VISIBLE);
    }

    /**
     * Posts the thought for the current selection. It returns when nothing is selected and stops
     * with a tip when the stored user has a gag value of 1.
     */
    public final void submitIdea() {
        selectedChoose = buildSelection();
        if (selectedChoose == null) return;


        // The user profile is parsed from PersonPre the first time and reused afterwards.
        if (userDto == null) {
            try {
                userDto = gson.fromJson(PersonPre.getUserInfo(), UserDto.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (userDto.getGag() == 1) {
            showTipsId(R.string.sorry_you_gag);
            resetSelection();
            return;
        }


        FirebaseUtils utils = new FirebaseUtils(hostActivity);
        utils.getBundle().putString("from", "1");
        utils.doLogEvent("event_verse_thought_create");

        // The audit flag is computed from the text and chooses the success message. The identity
        // flag is 1 when the stored identify status is above 2.
        int audit = NumSetUtils.getAudit(ideaDialog.getIdeaText());
        UserHttpHelper.getInstace(this)
                .postIdea(bibleId, selectedChoose.getBid(), selectedChoose.getCid(), gson.toJson(selectedChoose.getVerses()), PersonPre.getUserID(),
                        PersonPre.getUserToken(), bibleReadDao.getBibleName(bibleId), bibleReadDao.getBookName(bibleId, String.valueOf(
                                selectedChoose.getBid())), ideaDialog.getIdeaText(), userDto.getNickName(), userDto.getIcon(), audit, (PersonalPre.getIdentifyStatus() > 2) ? 1 : 0, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                            @Override
                            public void onResultSuccess(Object rawResult, CommonResponse response) {
                                // Only a successful post records the time that initIdeaDialog's
                                // 30000 ms wait is measured from.
                                PersonPre.saveLastTime(System.currentTimeMillis());
                                ideaDialog.clearEdit();
                                ideaDialog.dismiss();
                                if (audit == 1) {
                                    showTipsText(getString(R.string.idea_post_success));
                                } else {
                                    showTipsText(getString(R.string.idea_post_success_no_audit));
                                }
                                resetSelection();
                            }
                        });

    }

    public CommonChooseDto selectedChoose;

    /**
     * Pager adapter that builds one AnnotationCatalogCheckFragment per chosen source, passing the
     * source id as an argument. Its count always follows annotationIds.
     */
    public class WebPagerAdapter extends FragmentStatePagerAdapter {

        public WebPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return annotationIds.size();
        }

        @Override
        public Fragment getItem(int position) {
            AnnotationCatalogCheckFragment annotationContentFragment = new AnnotationCatalogCheckFragment();
            Bundle dataBundle = new Bundle();
            dataBundle.putString("BIBLE_VIPannotation_id", annotationIds.get(position));
            annotationContentFragment.setArguments(dataBundle);
            return annotationContentFragment;
        }
    }

    /**
     * Uploads the bookmarks as JSON without a progress indicator, and every outcome is ignored
     * because the labels are already stored locally.
     */
    public final void uploadLabels(List<LabelDto> label) {
        UserHttpHelper.getInstace(this).addLabelList(PersonPre.getUserID(), PersonPre.getUserToken(), gson.toJson(label), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {

            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object rawResult, CommonResponse response) {


            }

            @Override
            public void onResultFail(Object rawResult, CommonResponse response) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }
        });
    }
}
