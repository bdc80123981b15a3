/*
 * Inflates the annotation layout and looks up its drag layout and annotation bar.
 */
package com.calmenia.biblevip.test;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.view.DragLayout;

public class TestActivity extends BaseBibleActivity {

    public DragLayout dragLayout;
    public FrameLayout annotationBar;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_annotation_new);
        dragLayout = findViewById(R.id.layout_drag);
        annotationBar = findViewById(R.id.annotation_bar);
        // Empty listeners still make the bar and the body clickable, so taps on them are consumed
        // and do not reach the views underneath.
        annotationBar.setOnClickListener(v -> {

        });

        findViewById(R.id.layout_annotation_body).setOnClickListener(v -> {

        });
    }
}
