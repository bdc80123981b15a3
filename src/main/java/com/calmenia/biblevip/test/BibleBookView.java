/*
 * Builds a composite panel by inflating a layout into itself and exposing its child views as
 * public fields for the code that hosts it. The constructor inflates first and then wires the
 * children in initViews, so every field is set once construction finishes. A drag-layout listener
 * sizes the draggable body from the parent height the drag layout reports and then opens it, while
 * drag positions are only logged.
 */
package com.calmenia.biblevip.test;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.view.DragLayout;
import com.calmenia.httplib.utils.Logger;

import org.xutils.common.util.DensityUtil;

public class BibleBookView extends LinearLayout {
    public LinearLayout bodyBgLayout;
    public DragLayout dragLayout;
    public RelativeLayout handleLayout;
    public RecyclerView contentView;
    public TextView titleView;
    public TextView closeView;
    public TextView showAllView;
    public LinearLayout dragBodyLayout;

    public DictionaryView dictionaryView;

    public ImageView backImage;
    public ScrollView posterScroll;

    /**
     * Used when inflating from XML; delegates with a default style attribute of 0.
     */
    public BibleBookView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public BibleBookView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attaches the inflated layout to this view (the true flag), which must happen before
        // initViews looks the children up by id.
        LayoutInflater.from(context).inflate(R.layout.view_bible_book,this,true);
        initViews();
    }

    public final void initViews() {
        bodyBgLayout = findViewById(R.id.layout_body_bg);
        dragLayout = findViewById(R.id.dragLayout);
        contentView = findViewById(R.id.content);
        handleLayout = findViewById(R.id.handle);
        titleView = findViewById(R.id.tv_drag_title);
        closeView = findViewById(R.id.tv_drag_close);
        showAllView = findViewById(R.id.tv_drag_show_all);
        dragBodyLayout  = findViewById(R.id.layout_drag_body);
        dictionaryView = findViewById(R.id.layout_fragment);
        backImage = findViewById(R.id.img_drag_back);
        posterScroll = findViewById(R.id.layout_poster);

        // Registering a listener, even one that does nothing, makes the view clickable, so taps on
        // these views are consumed instead of reaching the views behind them.
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        handleLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        dragBodyLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        dragLayout.setOnDragLayoutListener(new DragLayout.OnDragLayoutListener() {
            @Override
            public void initLayout(int parentHeight) {
                // The body fills the width and takes the parent height minus 310dp converted to
                // pixels; e.g. a 2000px parent at density 3 gives 2000 - 930 = 1070px. It is sized
                // before animateOpen so the opening runs with the final height.
                dragBodyLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,parentHeight - DensityUtil.dip2px(310)));
                dragLayout.animateOpen();
            }

            @Override
            public void onDrag(int top) {

                Logger.d("test","top:"+top+",maxHeight:"+dragLayout.getParentHeight());
            }

            @Override
            public void onClosed() {

            }

            @Override
            public void onOpened() {

            }
        });
    }
}
