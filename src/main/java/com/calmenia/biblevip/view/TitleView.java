/*
 * Reusable title bar that inflates view_title into itself. It looks up the back icon, the title
 * text and two optional right-hand icons and texts, then applies whichever TitleView attributes
 * the XML sets. The back icon finishes the HttpBaseActivity given through setBaseActivity. Getters
 * expose the child views so screens can add their own listeners or content.
 */
package com.calmenia.biblevip.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.HttpBaseActivity;

public class TitleView extends LinearLayout {

    public HttpBaseActivity baseActivity;
    private AppCompatImageView img_back,
            img_right1,
            img_right2;
    private AppCompatTextView tv_right1,
            tv_right2;
    private TextView tv_title;

    private LinearLayout layout_body;

    public LinearLayout getLayout_body() {
        return layout_body;
    }

    public AppCompatImageView getImg_back() {
        return img_back;
    }

    public TextView getTv_title() {
        return tv_title;
    }

    public AppCompatImageView getImg_right1() {
        return img_right1;
    }

    public AppCompatImageView getImg_right2() {
        return img_right2;
    }

    public AppCompatTextView getTv_right1() {
        return tv_right1;
    }

    public AppCompatTextView getTv_right2() {
        return tv_right2;
    }

    public TitleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_title, this, true);
        // The TypedArray is handed to initView, which reads and then recycles it.
        initView(context.obtainStyledAttributes(attrs, R.styleable.TitleView));
    }

    public TitleView(Context context) {
        this(context, null);
    }

    //设置样式
    private void initAttrs(TypedArray typedArray, int i){

        if (i== 0){
            Drawable bg_drawable = typedArray.getDrawable(i);
            layout_body.setBackground(bg_drawable);
        }

        if (i== 1){
            int backSrcId = typedArray.getResourceId(i,0);
            img_back.setImageResource(backSrcId);
        }

        if (i== 2){
            // Visibility enum: 0 visible, 1 invisible, 2 gone; any other value leaves the back
            // icon unchanged.
            int index = typedArray.getInt(i, 0);
            switch (index){
                case 0:
                    img_back.setVisibility(VISIBLE);
                    break;
                case 1:
                    img_back.setVisibility(INVISIBLE);
                    break;
                case 2:
                    img_back.setVisibility(GONE);
                    break;
            }
        }

        if (i== 7){
            CharSequence text = typedArray.getText(i);
            tv_title.setText(text);
        }

        if (i== 3){
            int right1Src = typedArray.getResourceId(i,0);
            // Right-hand icons and texts are made visible only when their attribute is given.
            img_right1.setVisibility(VISIBLE);
            img_right1.setImageResource(right1Src);
        }

        if (i== 4){
            int right2Src = typedArray.getResourceId(i,0);
            img_right2.setVisibility(VISIBLE);
            img_right2.setImageResource(right2Src);
        }

        if (i== 5){
            CharSequence text = typedArray.getText(i);
            tv_right1.setVisibility(VISIBLE);
            tv_right1.setText(text);
        }

        if (i== 6){
            CharSequence text = typedArray.getText(i);
            tv_right2.setVisibility(VISIBLE);
            tv_right2.setText(text);
        }

    }

    private void initView(TypedArray typedArray){
        // Children are resolved before the attributes are applied, since initAttrs writes straight
        // into these fields.
        layout_body = findViewById(R.id.layout_body);

        img_back = findViewById(R.id.img_back);
        tv_title = findViewById(R.id.tv_title);
        img_right1 = findViewById(R.id.img_right1);
        img_right2 = findViewById(R.id.img_right2);
        tv_right1 = findViewById(R.id.tv_right1);
        tv_right2 = findViewById(R.id.tv_right2);

        img_back.setOnClickListener(new OnClickListener() {
           @Override
           public void onClick(View v) {
               if (baseActivity!=null){
                   baseActivity.finish();
               }

           }
       });


        // getIndexCount counts only the attributes actually set in XML, so unset ones keep the
        // layout's defaults; getIndex maps each to its styleable index for initAttrs.
        int indexCount = typedArray.getIndexCount();
        for(int i=0;i<indexCount;i++){
            int index0 = typedArray.getIndex(i);
            initAttrs(typedArray,index0);
        }
        // Recycled once all attributes are applied; the array must not be read afterwards.
        typedArray.recycle();
    }

    public void setTitle(String title){
        tv_title.setText(title);
    }

    /**
     * Replaces, at runtime, the background set by attribute 0.
     */
    public void setBgColor(ColorDrawable colorDrawable){
        layout_body.setBackground(colorDrawable);
    }

    /**
     * Until this is called the back icon's click does nothing.
     */
    public void setBaseActivity(HttpBaseActivity baseActivity) {
        this.baseActivity = baseActivity;
    }
}
