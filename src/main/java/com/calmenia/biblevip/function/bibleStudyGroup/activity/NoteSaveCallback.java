/*
 * Returns the note id under "appNoteId" with result code 2017 and closes the activity, on error,
 * on failed response and on success alike.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.activity;

import android.content.Intent;

import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.resp.CommonResponse;

/**
 * 无论请求结果如何，都带上笔记id结束页面
 */
class NoteSaveCallback extends BaseHttpCallBack<CommonResponse> {

    /**
     * Must be set before the request completes, because each callback reads noteId from it and
     * finishes it.
     */
    public EditTextActivity activity;

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        Intent intent = new Intent();
        intent.putExtra("appNoteId",activity.noteId);
        activity.setResult(2017,intent);
        activity.finish();
    }

    @Override
    public void onResultFail(Object o, CommonResponse bibleReviewDto) {
        Intent intent = new Intent();
        intent.putExtra("appNoteId",activity.noteId);
        activity.setResult(2017,intent);
        activity.finish();
    }

    @Override
    public void onResultSuccess(Object o, CommonResponse bibleReviewDto) {
        Intent intent = new Intent();
        intent.putExtra("appNoteId",activity.noteId);
        activity.setResult(2017,intent);
        activity.finish();
    }

    protected NoteSaveCallback() {
        super(null);
    }
}
