/*
 * Holds the child views of one verse-list row so a RecyclerView adapter can fill them in. The
 * constructor has xUtils look up each annotated field's resource id inside itemView and assign the
 * matching view.
 */
package com.calmenia.biblevip.home.viewholder;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.liteav.demo.superplayer.SuperPlayerView;
import com.calmenia.biblevip.R;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class VerViewHolder extends RecyclerView.ViewHolder {
    @ViewInject(R.id.back_img)
    public ImageView backImg;
    @ViewInject(R.id.top_empty)
    public View topEmpty;
    /**
     * topEmpty2 is injected from the same id as topEmpty, so both fields resolve to the same view.
     */
    @ViewInject(R.id.top_empty)
    public View topEmpty2;
    @ViewInject(R.id.text_ver_line)
    public LinearLayout textVerLine;
    @ViewInject(R.id.chapter_img_container)
    public FrameLayout chapterImgContainer;
    @ViewInject(R.id.chapter_img)
    public ImageView chapterImg;
    @ViewInject(R.id.book_video)
    public SuperPlayerView bookVideo;
    @ViewInject(R.id.top_title)
    public TextView topTitle;
    @ViewInject(R.id.last_bottom)
    public View lastBottom;
    @ViewInject(R.id.bible_all_data)
    public FrameLayout bibleAllData;
    @ViewInject(R.id.bible_chapter_text)
    public TextView bibleChapterText;

    public VerViewHolder(@NonNull View itemView) {
        super(itemView);
        // Injection runs once, in the constructor, so every field is set before the adapter first
        // binds this holder.
        x.view().inject(this,itemView);
    }
}
