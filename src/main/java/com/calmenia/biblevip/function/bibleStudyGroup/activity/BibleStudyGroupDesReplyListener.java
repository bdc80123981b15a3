/*
 * Handles the callbacks of the comment dialog for one check-in idea on the description screen. A
 * like update repaints the given count view, choosing its icon and colour from a locally stored
 * like flag. A reply click opens the activity's edit dialog and sends the entered text as a
 * comment. A delete click removes one comment over HTTP or, when no comment is given, passes the
 * delete to the activity. The listener passed in works as a refresh callback: it is forwarded to
 * sendComment and run after a successful comment delete.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.activity;

import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.function.bibleStudyGroup.dialog.BibleStudyGroupIdeasCommentDialog;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.BibleStudyGroupCheckinIdeasDto;
import com.calmenia.httplib.dto.BibleStudyGroupIdeasCommentDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

class BibleStudyGroupDesReplyListener implements BibleStudyGroupIdeasCommentDialog.ReplyClickListener
{
    public final BibleStudyGroupDesActivity activity;
    public final TextView view;
    /**
     * The idea's position in the list, passed on to sendComment.
     */
    public final int position;
    public final BibleStudyGroupCheckinIdeasDto checkinDto;
    /**
     * A refresh callback, run after a comment is sent or deleted.
     */
    public final View.OnClickListener listener;

    public BibleStudyGroupDesReplyListener (BibleStudyGroupDesActivity activity, TextView view,BibleStudyGroupCheckinIdeasDto checkinDto, int position,View.OnClickListener listener) {
        this.activity = activity;
        this.view = view;
        this.checkinDto = checkinDto;
        this.position = position;
        this.listener = listener;
    }

    @Override
    public void onLikesUpdated(String likes) {
        view.setText(likes);
        // The highlight depends on the stored like flag for this idea's cid, not on the likes
        // string that was just shown.
        if(PersonalPre.getBibleStudyGroupIdeaLikeListFlag(checkinDto.getCid())){
            view.setCompoundDrawablesWithIntrinsicBounds(activity.likeSelectedDrawable, null, null, null);
            view.setTextColor(ContextCompat.getColor(activity.mContext, R.color.bible_color_red));
        }else{
            view.setCompoundDrawablesWithIntrinsicBounds(activity.likeDrawable, null, null, null);
            view.setTextColor(ContextCompat.getColor(activity.mContext, R.color.text_not_light));
        }
    }

    @Override
    public void onReplyClicked(final BibleStudyGroupIdeasCommentDto replyDto) {
        activity.showEditDialog(new BibleStudyGroupDesActivity.DialogEditListener() {
            @Override
            public void onEditSubmit(String title) {
                // A non-null replyDto makes the comment a reply that carries that comment's author
                // id, author name and rid; null posts a top-level comment with empty target
                // strings.
                if (replyDto != null) {
                    // 回复功能 - 包含回复指向的信息
                    String targetFuid = replyDto.getFuid();
                    String targetFuname = replyDto.getFuname();
                    String targetRid = replyDto.getRid();

                    activity.sendComment(position, checkinDto, targetFuid, targetFuname, targetRid, title,listener);
                } else {
                    // 发表新评论（针对原始想法）
                    activity.sendComment(position, checkinDto, "", "", "", title,listener);
                }
            }
        });
    }

    @Override
    public void onDeleteClicked(BibleStudyGroupIdeasCommentDto commentDto,int srtype) {
        // The idea's cid identifies it in both branches.
        long cid = checkinDto.getCid();
        if (commentDto!=null){
            String rid = commentDto.getRid();
            UserHttpHelper.getInstace(activity.mContext).getBibleStudyGroupdeleteComment(PersonPre.getUserID(), PersonPre.getUserToken(),
                    cid
                    , rid
                    , srtype
                    , new BaseHttpCallBack<CommonResponse>(CommonResponse.class, activity.mContext) {
                        @Override
                        public void onStarted() {
                            // Turns the progress display off for this request before the base
                            // start handler runs.
                            setShowProgress(false);
                            super.onStarted();
                        }
                        @Override
                        public void onResultSuccess(Object successMsg, CommonResponse result) {
                            // Only a data value of 1 counts as a delete; the listener then runs
                            // with a null view, so it must not depend on its argument.
                            if (result.getData() == 1) {
                                listener.onClick(null);
                            }
                        }
                    });
        }else{
            // With no comment given, the delete goes to the activity with the idea's cid and
            // srtype.
            activity.onDeleteClick(cid, srtype);
        }
    }

}
