/*
 * Shows seventeen on/off switches for message notices and keeps their state as a list of "1"/"0"
 * strings, one per switch at a fixed index. initWidget loads the list from a JSON string array in
 * PersonPre and falls back to all "1" when nothing is stored, parsing fails or the length is
 * wrong. It then marks each ImageView as selected when its entry is "1". A click flips one entry
 * and its view together. Leaving through the on-screen back control or the system back key writes
 * the whole list back as JSON, so changes are stored only on exit.
 */
package com.calmenia.biblevip.mine.message;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.utils.PersonPre;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_message_set)
public class MessageSetActivity extends BaseBibleActivity {
    @ViewInject(R.id.focus_message_on)
    public ImageView focusMessageOn;

    @ViewInject(R.id.comment_show)
    public ImageView commentShow;

    @ViewInject(R.id.like_show)
    public ImageView likeShow;

    @ViewInject(R.id.idea_comment_show)
    public ImageView ideaCommentShow;

    @ViewInject(R.id.idea_like_show)
    public ImageView ideaLikeShow;

    @ViewInject(R.id.idea_collect_show)
    public ImageView ideaCollectShow;

    @ViewInject(R.id.question_answer_show)
    public ImageView questionAnswerShow;

    @ViewInject(R.id.common_ask_show)
    public ImageView commonAskShow;

    @ViewInject(R.id.at_me_show)
    public ImageView atMeShow;

    @ViewInject(R.id.ask_collect_show)
    public ImageView askCollectShow;

    @ViewInject(R.id.join_pray_box_show)
    public ImageView joinPrayBoxShow;

    @ViewInject(R.id.amen_show)
    public ImageView amenShow;

    @ViewInject(R.id.pray_like_show)
    public ImageView prayLikeShow;

    @ViewInject(R.id.leaving_message_show)
    public ImageView leavingMessageShow;

    @ViewInject(R.id.pray_show)
    public ImageView prayShow;

    @ViewInject(R.id.study_comment_show)
    public ImageView studyCommentShow;

    @ViewInject(R.id.study_like_show)
    public ImageView studyLikeShow;

    /**
     * Created in initWidget; onBackPressed and the back click both serialise with it, so they rely
     * on initWidget having run first.
     */
    public Gson gson;

    /**
     * Index order: 0 focus message, 1 comment, 2 like, 3 idea comment, 4 idea like, 5 idea
     * collect, 6 question answer, 7 common ask, 8 at me, 9 ask collect, 10 join pray box, 11 amen,
     * 12 pray like, 13 leaving message, 14 pray, 15 study comment, 16 study like.
     */
    public List<String> noticeStates = new ArrayList<>();

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        gson = new Gson();

        // An empty or missing stored string means no saved settings, so every notice starts
        // switched on.
        if (!TextUtils.isEmpty(PersonPre.getMessageSetNoticeShow())) {

                try {
                    // Any parse failure is caught and logged, and the list is left as it was. The
                    // length check below then resets it.
                    noticeStates.addAll(Arrays.asList(gson.fromJson(PersonPre.getMessageSetNoticeShow(), String[].class)));
                } catch (Exception ex) {
                    Log.e("com.biblevip.tag", "initWidget: "+ex.getMessage());
                    ex.printStackTrace();
                }

        } else {
            for (int i = 0; i < 17; i++) {
                noticeStates.add("1");
            }
        }

        // Also catches stored data of another length. For example, a saved array of 16 entries
        // fails this check and all 17 entries become "1", so the saved choices are dropped rather
        // than shifted. After this step the list always has exactly 17 entries.
        if (noticeStates.size() != 17) {
            noticeStates.clear();
            for (int i = 0; i < 17; i++) {
                noticeStates.add("1");
            }
        }

        // Only the exact string "1" counts as on; "0" or any other stored value shows the switch
        // as off.
        focusMessageOn.setSelected(noticeStates.get(0).equals("1"));
        commentShow.setSelected(noticeStates.get(1).equals("1"));
        likeShow.setSelected(noticeStates.get(2).equals("1"));
        ideaCommentShow.setSelected(noticeStates.get(3).equals("1"));
        ideaLikeShow.setSelected(noticeStates.get(4).equals("1"));
        ideaCollectShow.setSelected(noticeStates.get(5).equals("1"));
        questionAnswerShow.setSelected(noticeStates.get(6).equals("1"));
        commonAskShow.setSelected(noticeStates.get(7).equals("1"));
        atMeShow.setSelected(noticeStates.get(8).equals("1"));
        askCollectShow.setSelected(noticeStates.get(9).equals("1"));
        joinPrayBoxShow.setSelected(noticeStates.get(10).equals("1"));
        amenShow.setSelected(noticeStates.get(11).equals("1"));
        prayLikeShow.setSelected(noticeStates.get(12).equals("1"));
        leavingMessageShow.setSelected(noticeStates.get(13).equals("1"));
        prayShow.setSelected(noticeStates.get(14).equals("1"));
        studyCommentShow.setSelected(noticeStates.get(15).equals("1"));
        studyLikeShow.setSelected(noticeStates.get(16).equals("1"));
    }

    /**
     * xUtils sends clicks on every listed id to this method. The order of ids in the annotation
     * does not matter, since the switch maps each id to its own index.
     */
    @Event(value = {R.id.focus_message_on, R.id.comment_show, R.id.like_show, R.id.idea_comment_show, R.id.idea_like_show, R.id.idea_collect_show,
            R.id.question_answer_show, R.id.common_ask_show, R.id.at_me_show, R.id.ask_collect_show, R.id.join_pray_box_show, R.id.pray_show,
            R.id.amen_show, R.id.pray_like_show, R.id.leaving_message_show, R.id.activity_back, R.id.study_comment_show, R.id.study_like_show}, type = View.OnClickListener.class)
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.focus_message_on:
                // Each case below follows the same pattern: the entry flips between "1" and "0"
                // and the view's selected state is set to match. A value other than "1" or "0"
                // becomes "1" on the first tap.
                if (noticeStates.get(0).equals("1")) {
                    noticeStates.set(0, "0");
                    focusMessageOn.setSelected(false);
                } else {
                    noticeStates.set(0, "1");
                    focusMessageOn.setSelected(true);
                }
                break;
            case R.id.comment_show:
                if (noticeStates.get(1).equals("1")) {
                    noticeStates.set(1, "0");
                    commentShow.setSelected(false);
                } else {
                    noticeStates.set(1, "1");
                    commentShow.setSelected(true);
                }
                break;
            case R.id.like_show:
                if (noticeStates.get(2).equals("1")) {
                    noticeStates.set(2, "0");
                    likeShow.setSelected(false);
                } else {
                    noticeStates.set(2, "1");
                    likeShow.setSelected(true);
                }
                break;
            case R.id.idea_comment_show:
                if (noticeStates.get(3).equals("1")) {
                    noticeStates.set(3, "0");
                    ideaCommentShow.setSelected(false);
                } else {
                    noticeStates.set(3, "1");
                    ideaCommentShow.setSelected(true);
                }
                break;
            case R.id.idea_like_show:
                if (noticeStates.get(4).equals("1")) {
                    noticeStates.set(4, "0");
                    ideaLikeShow.setSelected(false);
                } else {
                    noticeStates.set(4, "1");
                    ideaLikeShow.setSelected(true);
                }
                break;
            case R.id.idea_collect_show:
                if (noticeStates.get(5).equals("1")) {
                    noticeStates.set(5, "0");
                    ideaCollectShow.setSelected(false);
                } else {
                    noticeStates.set(5, "1");
                    ideaCollectShow.setSelected(true);
                }
                break;
            case R.id.question_answer_show:
                if (noticeStates.get(6).equals("1")) {
                    noticeStates.set(6, "0");
                    questionAnswerShow.setSelected(false);
                } else {
                    noticeStates.set(6, "1");
                    questionAnswerShow.setSelected(true);
                }
                break;
            case R.id.common_ask_show:
                if (noticeStates.get(7).equals("1")) {
                    noticeStates.set(7, "0");
                    commonAskShow.setSelected(false);
                } else {
                    noticeStates.set(7, "1");
                    commonAskShow.setSelected(true);
                }
                break;
            case R.id.at_me_show:
                if (noticeStates.get(8).equals("1")) {
                    noticeStates.set(8, "0");
                    atMeShow.setSelected(false);
                } else {
                    noticeStates.set(8, "1");
                    atMeShow.setSelected(true);
                }
                break;
            case R.id.ask_collect_show:
                if (noticeStates.get(9).equals("1")) {
                    noticeStates.set(9, "0");
                    askCollectShow.setSelected(false);
                } else {
                    noticeStates.set(9, "1");
                    askCollectShow.setSelected(true);
                }
                break;
            case R.id.join_pray_box_show:
                if (noticeStates.get(10).equals("1")) {
                    noticeStates.set(10, "0");
                    joinPrayBoxShow.setSelected(false);
                } else {
                    noticeStates.set(10, "1");
                    joinPrayBoxShow.setSelected(true);
                }
                break;
            case R.id.amen_show:
                if (noticeStates.get(11).equals("1")) {
                    noticeStates.set(11, "0");
                    amenShow.setSelected(false);
                } else {
                    noticeStates.set(11, "1");
                    amenShow.setSelected(true);
                }
                break;
            case R.id.pray_like_show:
                if (noticeStates.get(12).equals("1")) {
                    noticeStates.set(12, "0");
                    prayLikeShow.setSelected(false);
                } else {
                    noticeStates.set(12, "1");
                    prayLikeShow.setSelected(true);
                }
                break;
            case R.id.leaving_message_show:
                if (noticeStates.get(13).equals("1")) {
                    noticeStates.set(13, "0");
                    leavingMessageShow.setSelected(false);
                } else {
                    noticeStates.set(13, "1");
                    leavingMessageShow.setSelected(true);
                }
                break;
            case R.id.pray_show:
                if (noticeStates.get(14).equals("1")) {
                    noticeStates.set(14, "0");
                    prayShow.setSelected(false);
                } else {
                    noticeStates.set(14, "1");
                    prayShow.setSelected(true);
                }
                break;
            case R.id.study_comment_show:
                if (noticeStates.get(15).equals("1")) {
                    noticeStates.set(15, "0");
                    studyCommentShow.setSelected(false);
                } else {
                    noticeStates.set(15, "1");
                    studyCommentShow.setSelected(true);
                }
                break;
            // Index 16 is the last entry, which matches the required list length of 17 checked in
            // initWidget.
            case R.id.study_like_show:
                if (noticeStates.get(16).equals("1")) {
                    noticeStates.set(16, "0");
                    studyLikeShow.setSelected(false);
                } else {
                    noticeStates.set(16, "1");
                    studyLikeShow.setSelected(true);
                }
                break;
            // Saves the current list as a JSON array before closing, for example ["1","0",...]
            // with 17 entries. The screen is then finished without going through onBackPressed, so
            // the save here is needed.
            case R.id.activity_back:
                Log.e("com.biblevip.tag", "onClick: " + gson.toJson(noticeStates));
                PersonPre.saveMessageSetNoticeShow(gson.toJson(noticeStates));
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The system back key skips the click handler, so the list is saved here too, before the
        // default back handling closes the screen.
        PersonPre.saveMessageSetNoticeShow(gson.toJson(noticeStates));
        super.onBackPressed();
    }
}
