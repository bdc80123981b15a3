/*
 * Carries out the actions on a selection of verses. Each action that takes a map reads keys as
 * '&'-joined strings, with book at index 1, chapter at index 2 and verse at index 3; the values
 * are the verse entities. An action either launches another screen with those numbers, writes to
 * the clipboard, or stores labels and highlights through HighLightDao and then sends them to the
 * server when a user ID is saved. The idea flow runs from showIdeaDialog through the click handler
 * built in initIdeaDialog to postIdea2, and all three share the ideaDialog field. Titles and
 * abbreviations come from the text database opened for the bible ID given at construction.
 */
package com.calmenia.biblevip.bibletools;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseDialogFragment;
import com.calmenia.biblevip.base.HttpBaseActivity;
import com.calmenia.biblevip.data.BibleV2TextDBTools;
import com.calmenia.biblevip.data.entity.BibleReadEntity;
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
import com.calmenia.biblevip.utils.dao.HighLightDao;
import com.calmenia.biblevip.view.CustomDialogFragment;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.FavorDto;
import com.calmenia.httplib.dto.LabelDto;
import com.calmenia.httplib.dto.UserDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class BibleVerseClickTools {

    /**
     * One Gson instance parses the saved copy template and user info and serializes the labels,
     * favors and verse lists sent to the server.
     */
    public Gson gson = null;

    public HighLightDao highLightDao;

    public BibleBeatsDao beatsDao;

    /**
     * Replaced by a new instance on each showIdeaDialog call. The click handler and postIdea2 read
     * this field, so they act on the latest dialog.
     */
    public CustomDialogFragment ideaDialog;

    public HttpBaseActivity activity;

    /**
     * Opened for the bible ID passed to the constructor. It supplies the title and abbreviation
     * written into copies, labels, highlights, notes and idea posts.
     */
    public BibleV2TextDBTools bibleTextDb;

    /**
     * The activity is kept as the context for launching screens, showing tips and making HTTP
     * calls. The two DAOs are created once and reused by every action.
     */
    public BibleVerseClickTools(HttpBaseActivity activity, String bibleId) {
        this.activity = activity;
        gson = new Gson();
        bibleTextDb = new BibleV2TextDBTools(activity, bibleId);
        highLightDao = new HighLightDao();
        beatsDao = new BibleBeatsDao();
    }

    /**
     * Double taps are dropped and an empty selection does nothing. When
     * PersonPre.getReadingOriginal() is empty, the resource manager opens at the first key's verse
     * instead. Otherwise one verse opens by a 'book-chapter-verse' string and several open by
     * 'book-chapter' plus their verse numbers, with book and chapter always taken from the first
     * key. For example, the key 'a&43&3&16' gives '43-3-16'.
     */
    public void openOriginal(Map<String, BibleReadEntity> map) {
        if (Tools.isButtonDubleClick()) return;
        List<String> idList = new ArrayList<>(map.keySet());
        if (idList.isEmpty()) return;


        if (TextUtils.isEmpty(PersonPre.getReadingOriginal())) {
            ResourceManageActivity.launchJumpToBook(activity, true, idList.get(0).split("&")[1] + "-"
                    + idList.get(0).split("&")[2] + "-"
                    + idList.get(0).split("&")[3]);
        } else {
            if (idList.size() > 1) {
                ArrayList<Integer> list = new ArrayList<>();
                // Verse numbers follow the key set's iteration order and are not sorted here.
                for (String key : idList) {
                    list.add(Integer.parseInt(key.split("&")[3]));
                }
                OriginalActivity.startWithVerseIds(activity, idList.get(0).split("&")[1] + "-"
                        + idList.get(0).split("&")[2], list);
            } else {
                OriginalActivity.start(activity, idList.get(0).split("&")[1] + "-"
                        + idList.get(0).split("&")[2] + "-"
                        + idList.get(0).split("&")[3]);
            }
        }

    }
    /**
     * Unlike the other actions, this one has no double-tap guard and no empty check. Entities and
     * verse numbers are sorted separately, both ascending by verse number, so the rendered text
     * follows verse order whatever order the map iterates in. For example, keys for verses 10, 3
     * and 1 give [1, 3, 10].
     */
    public void copyVerses(Map<String, BibleReadEntity> map) {
        ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        List<Integer> verseIds = new ArrayList<>();
        List<BibleReadEntity> bibleData = new ArrayList<>();
        for (String key : map.keySet()) {
            verseIds.add(Integer.parseInt(key.split("&")[3]));
            bibleData.add(map.get(key));
        }
        Collections.sort(bibleData, new Comparator<BibleReadEntity>() {
            @Override
            public int compare(BibleReadEntity bibleReadEntity, BibleReadEntity t1) {
                // Compares vid as an integer, so '10' sorts after '9' rather than before it as a
                // string comparison would.
                return Integer.compare(Integer.parseInt(bibleReadEntity.getVid()), Integer.parseInt(t1.getVid()));
            }
        });
        Collections.sort(verseIds);
        ScriptureCopyTemplate copyTemplate = null;
        // A malformed saved template is caught here and leaves copyTemplate null, and the null is
        // passed on to the renderer as is.
        try {
            copyTemplate = gson.fromJson(PersonPre.getCopySaveTemp(), ScriptureCopyTemplate.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String copy = ScriptureCopyUtil.renderByMoreV2(bibleData, verseIds, bibleTextDb.getTitle(), bibleTextDb.getAbbr(), copyTemplate);
        cmb.setText(copy);
        activity.showTipsId(R.string.copy_success);
    }

    /**
     * Book and chapter come from the first key only. Verse numbers are collected in key-set order
     * and are not sorted.
     */
    public void shareVerses(Map<String, BibleReadEntity> map) {
        if (Tools.isButtonDubleClick()) return;
        List<String> idList = new ArrayList<>(map.keySet());
        if (idList.isEmpty()) return;
        int book = Integer.parseInt(idList.get(0).split("&")[1]);
        int chapter = Integer.parseInt(idList.get(0).split("&")[2]);
        ArrayList<Integer> verses = new ArrayList<>();
        for (String key : idList) {
            verses.add(Integer.parseInt(key.split("&")[3]));
        }
        HomeShareActivity.startWithChapterVerses(activity, book, chapter, verses);
    }

    //添加标签
    public void addBookmarks(Map<String, BibleReadEntity> map) {
        // Each selected verse becomes a label stored locally right away. The book, chapter and
        // book name come from the first key and its entity and are applied to every label. The
        // server upload happens only when a user ID is saved, and only after the success tip and
        // the event log.
        List<String> idList = new ArrayList<>(map.keySet());
        if (idList.isEmpty()) return;
        ArrayList<LabelDto> labels = new ArrayList<>();
        int book = Integer.parseInt(idList.get(0).split("&")[1]);
        int chapter = Integer.parseInt(idList.get(0).split("&")[2]);
        BibleReadEntity entity = map.get(idList.get(0));
        List<Integer> verseIdList = new ArrayList<>();
        for (String key : idList) {
            LabelDto labelDto = new LabelDto();
            // Label IDs are generated from the user ID when one is saved, and from an empty string
            // otherwise.
            if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                labelDto.setId(NumSetUtils.id(PersonPre.getUserID()));
            } else {
                labelDto.setId(NumSetUtils.id(""));
            }
            labelDto.setBibleId(PersonPre.getReadingBibleId());
            labelDto.setBibleName(bibleTextDb.getAbbr());
            labelDto.setBookId(book);
            labelDto.setBookName(entity.getBn());
            labelDto.setChapterId(chapter);
            labelDto.setVerseId(Integer.parseInt(key.split("&")[3]));
            labelDto.setCreateTime(System.currentTimeMillis());
            labels.add(labelDto);
            verseIdList.add(Integer.parseInt(key.split("&")[3]));
            highLightDao.addLabel(labelDto);
        }
        activity.showTipsId(R.string.label_add_success);
        new FirebaseUtils(activity).doLogEvent("event_verse_bookmark");
        if (!TextUtils.isEmpty(PersonPre.getUserID())) {
            uploadLabels(labels);
        }


    }

    /**
     * Sends the whole list as one JSON array together with the saved user ID and token. The
     * progress indicator is switched off before the request starts. The error and result callbacks
     * take no action, so the locally stored labels stay as they are whatever the outcome.
     */
    public final void uploadLabels(List<LabelDto> list) {
        UserHttpHelper.getInstace(activity).addLabelList(PersonPre.getUserID(), PersonPre.getUserToken(), gson.toJson(list), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, activity) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onResultSuccess(Object object, CommonResponse result) {

            }

            @Override
            public void onResultFail(Object object, CommonResponse result) {
            }
        });
    }

    //心得
    public void showIdeaDialog(Map<String, BibleReadEntity> map) {
        // Builds the passage text for the dialog. It starts with a header of the bible title and
        // chapter name, coloured for the dark or light theme, then a newline. Each verse follows
        // in ascending order as 'vid.' plus its text, with no separator between verses. The header
        // chapter comes from the first key, and the lowest-numbered entity is handed to
        // initIdeaDialog for its book name.
        List<String> verseKeyList = new ArrayList<>(map.keySet());
        if (verseKeyList.isEmpty()) return;
        SpannableStringBuilder stringBuffer = new SpannableStringBuilder();
        SpannableString spannableBookName = new SpannableString(bibleTextDb.getTitle() + " " + getChapterTitle(Integer.parseInt(verseKeyList.get(0).split("&")[2])));
        spannableBookName.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light)), 0, spannableBookName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        stringBuffer.append(spannableBookName);
        stringBuffer.append("\n");
        List<BibleReadEntity> list = new ArrayList<>();
        for (String key : map.keySet()) {
            list.add(map.get(key));
        }
        Collections.sort(list, new Comparator<BibleReadEntity>() {
            @Override
            public int compare(BibleReadEntity bibleReadEntity, BibleReadEntity t1) {
                return Integer.compare(Integer.parseInt(bibleReadEntity.getVid()), Integer.parseInt(t1.getVid()));
            }
        });
        for (BibleReadEntity entity : list) {
            stringBuffer.append(entity.getVid() + ".");
            stringBuffer.append(entity.getTxt());
        }
        // initIdeaDialog must run before the next two lines, because it assigns the ideaDialog
        // field they use.
        initIdeaDialog(verseKeyList, list.get(0));
        ideaDialog.show(activity.getSupportFragmentManager(), "dialog");
        ideaDialog.setBibleText(stringBuffer);
    }
    /**
     * Chapter 0 maps to the introduction label. Any other number is formatted into the
     * chapter_name string; for example, 5 fills that string with 5.
     */
    public final String getChapterTitle(int drbChapter) {
        if (drbChapter == 0) {
            return activity.getString(R.string.introduce);
        } else {
            return activity.getString(R.string.chapter_name, drbChapter);
        }
    }
    /**
     * Wires the dialog buttons: status 0 submits, status 1 closes, and any other status is
     * ignored. The verse keys and the entity are captured by the listener and reused on every
     * submit from this dialog.
     */
    public final void initIdeaDialog(List<String> verseKeyList, BibleReadEntity entity) {
        ideaDialog = new CustomDialogFragment();
        ideaDialog.setOnDialogClick(new BaseDialogFragment.OnDialogClick() {
            @Override
            public void onClick(int status) {
                if (status == 0) {
                    if (!new JudgeUtils(activity).isIdeaWrite(ideaDialog.getIdeaText())) {
                        return;
                    }
                    // Posts are limited to one per 30 seconds, counted from the time postIdea2
                    // saved on its last successful post. For example, if the last post was 20,000
                    // ms ago, the tip is shown and nothing is sent.
                    if (System.currentTimeMillis() - PersonPre.getLastTime() < 30000) {
                        activity.showTipsId(R.string.submit_time_need_over_30);
                        return;
                    }
                    postIdea2(verseKeyList, entity);
                } else if (status == 1) {
                    // An empty editor closes at once. Otherwise a confirmation is shown, and
                    // confirming clears the editor and the passage text before dismissing.
                    if (ideaDialog.isEditEmpty()) {
                        ideaDialog.dismiss();
                    } else {
                        DialogHelper.showEasyDialog(activity, activity.getString(R.string.idea_post_close_confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                ideaDialog.clearEdit();
                                ideaDialog.setBibleText("");
                                ideaDialog.dismiss();
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Sends the idea with book and chapter taken from the first key and all verse numbers as a
     * JSON array. The stored user info supplies the nickname and icon, and a gag value of 1 blocks
     * posting. Any exception in the try block, including one caused by missing user info, is
     * printed and nothing is posted.
     */
    public final void postIdea2(List<String> verseKeyList, BibleReadEntity entity) {
        if (verseKeyList.isEmpty()) return;
        int book = Integer.parseInt(verseKeyList.get(0).split("&")[1]);
        int chapter = Integer.parseInt(verseKeyList.get(0).split("&")[2]);
        List<Integer> verseList = new ArrayList<>();
        for (String key : verseKeyList) {
            verseList.add(Integer.parseInt(key.split("&")[3]));
        }
        try {
            UserDto userDto = gson.fromJson(PersonPre.getUserInfo(), UserDto.class);
            if (userDto.getGag() == 1) {
                activity.showTipsId(R.string.sorry_you_gag);
                return;
            }
            FirebaseUtils firebaseUtils = new FirebaseUtils(activity);
            firebaseUtils.getBundle().putString("from", "1");
            firebaseUtils.doLogEvent("event_verse_thought_create");
            // The audit value computed from the idea text is sent with the post. It later picks
            // the success tip: 1 gives idea_post_success, and any other value gives
            // idea_post_success_no_audit.
            int audit = NumSetUtils.getAudit(ideaDialog.getIdeaText());
            // The argument after audit is 1 when the identify status is above 2, and 0 otherwise.
            UserHttpHelper.getInstace(activity).postIdea(PersonPre.getReadingBibleId(),
                    book, chapter, gson.toJson(verseList),
                    PersonPre.getUserID(), PersonPre.getUserToken(),
                    entity.getBn(),
                    bibleTextDb.getTitle(),
                    ideaDialog.getIdeaText(),
                    userDto.getNickName(),
                    userDto.getIcon(),
                    audit
                    , PersonalPre.getIdentifyStatus() > 2 ? 1 : 0
                    , new BaseHttpCallBack<CommonResponse>(CommonResponse.class, activity) {
                        @Override
                        public void onResultSuccess(Object object, CommonResponse result) {
                            // The time is saved only on success, so a failed post does not restart
                            // the 30-second wait checked in initIdeaDialog.
                            PersonPre.saveLastTime(System.currentTimeMillis());
                            ideaDialog.clearEdit();
                            ideaDialog.dismiss();
                            if (audit == 1) {
                                activity.showTipsId(R.string.idea_post_success);
                            } else {
                                activity.showTipsId(R.string.idea_post_success_no_audit);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Book and chapter are overwritten on each pass of the loop, so the last key iterated wins.
     * The -1 starting values never reach the call, because an empty map returns early. Verse
     * numbers are not sorted.
     */
    public void openNotes(Map<String, BibleReadEntity> map) {
        if (Tools.isButtonDubleClick()) return;
        if (map.isEmpty()) return;
        ArrayList<Integer> list2 = new ArrayList<>();
        int book = -1;
        int chapter = -1;
        for (String key : map.keySet()) {
            book = Integer.parseInt(key.split("&")[1]);
            chapter = Integer.parseInt(key.split("&")[2]);
            list2.add(Integer.parseInt(key.split("&")[3]));
        }
        String newTitle = bibleTextDb.getTitle();
        MyBibleNoteActivity.startForVerses(activity, book, chapter, newTitle, list2);
    }

    /**
     * With a saved user ID, the work goes to syncFavor. Otherwise highlights are kept locally
     * under the bare key: cancelling deletes each key. Adding stores a LabelDto holding the key's
     * first field, the bible abbreviation, the book, the first entity's book name, the chapter,
     * the verse, the current time and an empty user ID, and logs one event per verse.
     */
    public void highlightVerses(Map<String, BibleReadEntity> map, boolean needCancel) {
        List<String> idList = new ArrayList<>(map.keySet());
        if (idList.isEmpty()) return;
        BibleReadEntity entity = map.get(idList.get(0));
        if (!TextUtils.isEmpty(PersonPre.getUserID())) {
            syncFavor(idList, entity, needCancel);
        } else {
            //无用户登录时本地处理
            if (needCancel) {
                for (String key : idList) {
                    highLightDao.deleteHigh(key);
                }
            } else {
                for (String key : idList) {
                    LabelDto dto = new LabelDto(key, key.split("&")[0], bibleTextDb.getAbbr(), Integer.parseInt(key.split("&")[1]),
                            entity.getBn(),
                            Integer.parseInt(key.split("&")[2]), Integer.parseInt(key.split("&")[3])
                            , System.currentTimeMillis(), "");
                    highLightDao.addHigh(dto);
                    FirebaseUtils firebaseUtils = new FirebaseUtils(activity);
                    firebaseUtils.doLogEvent("event_verse_highlight");
                }
            }
        }
    }

    /**
     * Signed-in highlights use 'userID&key' as their ID, both in the local store and on the
     * server, so they are kept apart from guest entries stored under the bare key. Local changes
     * are made before the request is sent, and nothing here undoes them if the request fails.
     */
    public final void syncFavor(List<String> idList, BibleReadEntity entity, boolean needCancel) {
        if (needCancel) {
            List<String> keyList = new ArrayList<>();
            for (String key : idList) {
                keyList.add(PersonPre.getUserID() + "&" + key);
                highLightDao.deleteHigh(PersonPre.getUserID() + "&" + key);
            }
            UserHttpHelper.getInstace(activity).deleteFavor(PersonPre.getUserID(), PersonPre.getUserToken(), gson.toJson(keyList), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, activity) {
                @Override
                public void onStarted() {
                    setShowProgress(false);
                    super.onStarted();
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {

                }

                @Override
                public void onResultSuccess(Object object, CommonResponse result) {

                }

                @Override
                public void onResultFail(Object object, CommonResponse result) {
                }
            });
        } else {
            List<FavorDto> favorDtos = new ArrayList<>();
            // One DateStampUtils timestamp is shared by every favor in the batch, while each local
            // label takes its own System.currentTimeMillis() value.
            long dateStamp = DateStampUtils.getUnixTimeByCalendar();
            for (String key : idList) {
                FavorDto favorDto = new FavorDto(PersonPre.getUserID() + "&" + key, key.split("&")[0], bibleTextDb.getTitle(), entity.getBn(), dateStamp);
                favorDtos.add(favorDto);
                // The local label stores the bible title and the user ID, whereas the guest path
                // in highlightVerses stores the abbreviation and an empty user ID.
                LabelDto dto = new LabelDto(PersonPre.getUserID() + "&" + key, key.split("&")[0], bibleTextDb.getTitle(), Integer.parseInt(key.split("&")[1]),
                        entity.getBn(),
                        Integer.parseInt(key.split("&")[2]), Integer.parseInt(key.split("&")[3])
                        , System.currentTimeMillis(), PersonPre.getUserID());
                highLightDao.addHigh(dto);
            }
            UserHttpHelper.getInstace(activity).addFavorMore(PersonPre.getUserID(), PersonPre.getUserToken(), gson.toJson(favorDtos), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, activity) {
                @Override
                public void onStarted() {
                    setShowProgress(false);
                    super.onStarted();
                }

                @Override
                public void onResultSuccess(Object object, CommonResponse result) {

                }
            });
        }
    }
    /**
     * Book and chapter come from the first key. The beats screen opens only when hasTheseBeats
     * returns a non-empty list for this book, chapter and selection, and it receives that returned
     * list. Otherwise a tip is shown.
     */
    public void openBeats(Map<String, BibleReadEntity> map) {
        if (Tools.isButtonDubleClick()) return;
        List<String> idList = new ArrayList<>(map.keySet());
        if (idList.isEmpty()) return;
        int book = Integer.parseInt(idList.get(0).split("&")[1]);
        int chapter = Integer.parseInt(idList.get(0).split("&")[2]);
        List<Integer> verseIds = new ArrayList<>();
        for (String key : idList) {
            verseIds.add(Integer.parseInt(key.split("&")[3]));
        }
        ArrayList<Integer> beats = beatsDao.hasTheseBeats(book, chapter, verseIds);
        if (!beats.isEmpty()) {
            BibleBeatsActivity.launch(activity, book, chapter, beats);
        } else
            activity.showTipsId(R.string.this_verss_no_beats);

    }

    //批注
    public void openAnnotation(Map<String, BibleReadEntity> map) {
        // An unset or '[]' annotation selection sends the user to the resource manager instead.
        // Otherwise one verse opens by its verse number, and several open with their verse numbers
        // in key-set order; book and chapter are always taken from the first key.
        if (Tools.isButtonDubleClick()) return;
        List<String> idList = new ArrayList<>(map.keySet());
        if (idList.isEmpty()) return;
        String selectList = PersonPre.getAnnotationSelectList();
        if (TextUtils.isEmpty(selectList) || "[]".equals(selectList)) {
            ResourceManageActivity.launch(activity, false, 1);
        } else {
            if (idList.isEmpty() || idList.size() <= 1) {
                AnnotationActivity.startAnnotation(activity, Integer.parseInt(idList.get(0).split("&")[1]), Integer.parseInt(idList.get(0).split("&")[2]), Integer.parseInt(idList.get(0).split("&")[3]));
            } else {
                ArrayList<Integer> list2 = new ArrayList<>();
                for (String key : idList) {
                    list2.add(Integer.parseInt(key.split("&")[3]));
                }
                AnnotationActivity.startAnnotationWithVerses(activity, Integer.parseInt(idList.get(0).split("&")[1]), Integer.parseInt(idList.get(0).split("&")[2]), list2);
            }
        }
    }


}
