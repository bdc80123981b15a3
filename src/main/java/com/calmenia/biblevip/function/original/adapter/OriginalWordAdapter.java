/*
 * Binds a list of OriginalWordDto entries, one row each, showing the word, its form, index number,
 * short meaning, analysis, optional pronunciation and optional remark with clickable image links.
 * getView reads the data list, theme and text-size settings from PersonPre, and the adapter's own
 * fields (fontSizeLevel, selectPosition, bookCode, clickListener), so set those before calling
 * notifyDataSetChanged. Analysis and remark text go through appendFormattedText, which splits on
 * marker pairs and applies spans per segment. A trailing "[#...]" tag in a remark goes to
 * setRemarkImages, whose links open an image dialog at a URL from buildImageUrl.
 */
package com.calmenia.biblevip.function.original.adapter;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.TypefaceSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.function.original.OriginalActivity;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.TextChangeUtils;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.httplib.dto.OriginalWordDto;
import com.zhy.changeskin.SkinManager;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

//原文注解
public class OriginalWordAdapter extends BaseListAdapter<OriginalWordDto> {

    /**
     * Optional: every click handler null-checks it, so taps on the index or the related label do
     * nothing until setClickListener is called.
     */
    public OriginalWordAdapterClickListener clickListener;
    /**
     * Compared against 39 in getView: above 39 the analysis is shown as plain text, otherwise it
     * is formatted. The default of -1 takes the formatted path.
     */
    public int fontSizeLevel = -1;//字体/字号级别
    public LayoutInflater inflater;
    /**
     * Passed unchanged to both listener callbacks. It stays null until setBookCode is called.
     */
    public String bookCode;
    /**
     * Row whose background is highlighted. -1 matches no position, so no row is highlighted at
     * first.
     */
    public int selectPosition = -1;

    public OriginalActivity activity;

    public OriginalWordAdapter(OriginalActivity mContext) {
        this.mContext = mContext;
        this.activity = mContext;
        this.inflater = LayoutInflater.from(mContext);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_original_analysis, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Every view's text, color, visibility and listener is set on each call because rows are
        // recycled. A branch that skipped one would show the previous row's state.
        viewHolder.wordText.setText(mDataList.get(position).getWord());
        // Long-pressing the word copies it to the clipboard. Returning true consumes the press so
        // no other long-click handling runs.
        viewHolder.wordText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(mDataList.get(position).getWord());
                activity.showTipsId(R.string.copy_success);
                return true;
            }
        });
        viewHolder.wordText.setTextColor(UIUtils.getResColor(mContext, R.color.main_text_dark, R.color.main_text_light));
        viewHolder.wordTitle.setTextColor(UIUtils.getResColor(mContext, R.color.text_gray_dark, R.color.text_gray_light));
        viewHolder.styleText.setText(mDataList.get(position).getOriginal());
        viewHolder.styleText.setTextColor(UIUtils.getResColor(mContext, R.color.main_text_dark, R.color.main_text_light));
        viewHolder.styleText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(mDataList.get(position).getOriginal());
                activity.showTipsId(R.string.copy_success);
                return true;
            }
        });
        viewHolder.styleTitle.setTextColor(UIUtils.getResColor(mContext, R.color.text_gray_dark, R.color.text_gray_light));
        viewHolder.originalNum.setText(mDataList.get(position).getSid());
        // The light-theme color is looked up by name from the style-color preference, e.g.
        // "bible_color_" plus that value. The dark theme uses a fixed resource.
        viewHolder.originalNum.setTextColor(UIUtils.getResColor(mContext, R.color.bible_color_dark, UIUtils.getColorId(mContext, "bible_color_" + PersonPre.getStyleColor())));
        viewHolder.simpleMean.setText(mDataList.get(position).getExp());
        viewHolder.simpleMean.setTextColor(UIUtils.getResColor(mContext, R.color.main_text_dark, R.color.main_text_light));
        viewHolder.simpleMeanTitle.setTextColor(UIUtils.getResColor(mContext, R.color.text_gray_dark, R.color.text_gray_light));
        //跟随解析字号适配，大字号时不做分段样式处理
        if (fontSizeLevel > 39) {
            String s = mDataList.get(position).getAnalysis();
            viewHolder.analysisText.setText(s);
        } else {
            String s = mDataList.get(position).getAnalysis();
            appendFormattedText(viewHolder.analysisText, s);
        }
        viewHolder.analysisText.setTextColor(UIUtils.getResColor(mContext, R.color.main_text_dark, R.color.main_text_light));
        viewHolder.analysisTitle.setTextColor(UIUtils.getResColor(mContext, R.color.text_gray_dark, R.color.text_gray_light));
        viewHolder.statueText.setTextColor(UIUtils.getResColor(mContext, R.color.main_text_dark, R.color.main_text_light));
        viewHolder.statueTitle.setTextColor(UIUtils.getResColor(mContext, R.color.text_gray_dark, R.color.text_gray_light));
        viewHolder.remarkText.setTextColor(UIUtils.getResColor(mContext, R.color.main_text_dark, R.color.main_text_light));
        viewHolder.remarkTitle.setTextColor(UIUtils.getResColor(mContext, R.color.text_gray_dark, R.color.text_gray_light));
        // The pronunciation block is hidden when getPro is null or empty, and shown otherwise.
        String pron = mDataList.get(position).getPro();
        if (!TextUtils.isEmpty(pron)) {
            viewHolder.statueContainer.setVisibility(View.VISIBLE);
            viewHolder.statueText.setText(pron);
        } else {
            viewHolder.statueContainer.setVisibility(View.GONE);
        }



        if (!TextUtils.isEmpty(mDataList.get(position).getRemark())) {
            String remarkText = mDataList.get(position).getRemark();
            // Everything from the first "[#" to the end is treated as the image tag. For example
            // "see below[#AB-1-a]" gives the tag "[#AB-1-a]", and removing it leaves "see below"
            // as the remark text.
            if (remarkText.contains("[#")) {//只有这样的才是需要显示图片的备注
                String imgUrl = remarkText.substring(remarkText.indexOf("[#"));
                viewHolder.remarkImg.setVisibility(View.VISIBLE);
                setRemarkImages(viewHolder.remarkImg, imgUrl);
                Log.e(this.toString(), "getView: " + imgUrl.equals(remarkText));
                remarkText = remarkText.replace(imgUrl, "");//去除后缀图片标记

            } else {
                viewHolder.remarkImg.setVisibility(View.GONE);
            }
            // The remark text view stays visible only when more than two characters remain after
            // the tag is removed. The container itself is still shown, so a remark that is only an
            // image tag shows just the links.
            if (!TextUtils.isEmpty(remarkText) && remarkText.length() > 2) {//确保显示的不止[]
                viewHolder.remarkText.setVisibility(View.VISIBLE);
            } else {
                viewHolder.remarkText.setVisibility(View.GONE);
            }
            viewHolder.remarkContainer.setVisibility(View.VISIBLE);

            appendFormattedText(viewHolder.remarkText, remarkText);
        } else {
            viewHolder.remarkContainer.setVisibility(View.GONE);
        }

        // Tapping the index number reports the row's sid and the current bookCode. The handler
        // reads mDataList at click time using the position captured when the row was bound.
        viewHolder.originalNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onWordClick(mDataList.get(position).getSid(), bookCode);
                }
            }
        });

        // Every text and title view uses the stored original text size minus 2. setTextSize
        // without a unit interprets the value as sp.
        viewHolder.remarkTitle.setTextSize(PersonPre.getOriginalTextSize() - 2);
        viewHolder.wordText.setTextSize(PersonPre.getOriginalTextSize() - 2);
        viewHolder.styleText.setTextSize(PersonPre.getOriginalTextSize() - 2);
        viewHolder.statueText.setTextSize(PersonPre.getOriginalTextSize() - 2);
        viewHolder.analysisText.setTextSize(PersonPre.getOriginalTextSize() - 2);
        viewHolder.simpleMean.setTextSize(PersonPre.getOriginalTextSize() - 2);
        viewHolder.remarkText.setTextSize(PersonPre.getOriginalTextSize() - 2);
        viewHolder.remarkImg.setTextSize(PersonPre.getOriginalTextSize() - 2);
        viewHolder.wordTitle.setTextSize(PersonPre.getOriginalTextSize() - 2);
        viewHolder.styleTitle.setTextSize(PersonPre.getOriginalTextSize() - 2);
        viewHolder.statueTitle.setTextSize(PersonPre.getOriginalTextSize() - 2);
        viewHolder.analysisTitle.setTextSize(PersonPre.getOriginalTextSize() - 2);
        viewHolder.simpleMeanTitle.setTextSize(PersonPre.getOriginalTextSize() - 2);
        // Only the row equal to selectPosition gets the grey or near-black fill. Every other row
        // is reset to transparent so recycled views lose an old highlight.
        if (selectPosition == position) {
            viewHolder.itemBack.setBackgroundColor(PersonPre.getDark() ? 0xff111111 : 0xfff3f3f3);
        } else {
            viewHolder.itemBack.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
        }
        // The two ternaries are written in opposite order, but both pick the dark drawable in dark
        // mode and the style-colored drawable otherwise.
        viewHolder.originalNum.setBackground(UIUtils.getInitDrawable(mContext,
                PersonPre.getDark() ?
                        R.drawable.original_word_back_dark :
                        UIUtils.getResId(mContext, "original_word_back_" + PersonPre.getStyleColor())));
        viewHolder.relatedText.setBackground(UIUtils.getInitDrawable(mContext, !PersonPre.getDark() ?
                UIUtils.getResId(mContext, "original_word_back_" + PersonPre.getStyleColor()) : R.drawable.original_word_back_dark));
        viewHolder.relatedText.setTextColor(UIUtils.getResColor(mContext, R.color.bible_color_dark, UIUtils.getColorId(mContext, "bible_color_" + PersonPre.getStyleColor())));
        viewHolder.relatedText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onRelatedClick(mDataList.get(position).getSid(), bookCode);
                }
            }
        });
        return convertView;
    }




    @SuppressLint("NonConstantResourceId")
    public class ViewHolder {
        @ViewInject(R.id.original_text)
        public TextView wordText;//原文单词
        @ViewInject(R.id.original_title)
        public TextView wordTitle;//原文
        @ViewInject(R.id.original_style)
        public TextView styleText;//单词形式
        @ViewInject(R.id.style_title)
        public TextView styleTitle;//单词形式
        @ViewInject(R.id.word_statue)
        public TextView statueText;//语态
        @ViewInject(R.id.statue_title)
        public TextView statueTitle;//语态
        @ViewInject(R.id.analysis)
        public TextView analysisText;//词义分析
        @ViewInject(R.id.analysis_title)
        public TextView analysisTitle;//词义分析
        @ViewInject(R.id.simple_mean)
        public TextView simpleMean;//简明词义
        @ViewInject(R.id.simple_mean_title)
        public TextView simpleMeanTitle;//简明词义
        @ViewInject(R.id.remark_container)
        public RelativeLayout remarkContainer;//备注部分容器，有可能没有这部分
        @ViewInject(R.id.remark_text)
        public TextView remarkText;//备注文字
        @ViewInject(R.id.remark_img)
        public TextView remarkImg;//图片

        @ViewInject(R.id.statue_container)
        public LinearLayout statueContainer;//语态部分容器，有可能没有这部分
        @ViewInject(R.id.original_num)
        public TextView originalNum;//原文索引
        @ViewInject(R.id.remark_title)
        public TextView remarkTitle;//备注部分标题 备注
        @ViewInject(R.id.item_back)
        public LinearLayout itemBack;//条目背景

        @ViewInject(R.id.tv_related)
        public TextView relatedText;

        public ViewHolder(View view) {
            x.view().inject(this, view);
            SkinManager.getInstance().injectSkin(view);
        }
    }


    /**
     * Keeps only the text before the first "-" and builds a CDN PNG path from it. For example
     * "AB-12-c" becomes the CDN host followed by "/parsingimg/AB.png".
     */
    public final String buildImageUrl(String number) {
        String prefix = number.split("-")[0];
        return AppConstants.getCdnHOST() + "/parsingimg/" + prefix + ".png";
    }

    /**
     * 设置字号级别
     *
     * @param fontSizeLevel 字号枚举
     */
    public void setFontSizeLevel(int fontSizeLevel) {
        this.fontSizeLevel = fontSizeLevel;
    }

    public void setClickListener(OriginalWordAdapterClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * [#NT-64179-a,NT-64179-b]
     *
     * @param remarkImg  备注的图片组件
     * @param remarkText 备注的图片标记
     */
    public final void setRemarkImages(TextView remarkImg, String remarkText) {
        // This listener consumes long presses, so the image links are not copied the way the word
        // and form are.
        remarkImg.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        // Clears the view first because text is added with append and the view may be recycled.
        remarkImg.setText("");
        // Removes the "[#" and "#]" or "]" markers, leaving the comma-separated names.
        String temp = remarkText.replace("[#", "").replace("#]", "").replace("]", "");

        // With commas, each name is trimmed of all spaces and added as its own "#name" link on a
        // new line. For example "[#A-1, B-2]" gives "#A-1" and "#B-2".
        if (temp.contains(",")) {
            String[] split = temp.split(",");
            for (int i = 0; i < split.length; i++) {
                if (i > 0) {
                    remarkImg.append("\n");
                }
                String name = split[i].replace(" ", "");
                SpannableString span = new SpannableString("#" + name);
                span.setSpan(new ClickableSpan() {

                    @Override
                    public void onClick(View view) {
                        // The name is captured per link, so each link opens its own image URL.
                        DialogHelper.showPicDialog(mContext, buildImageUrl(name));

                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(0xff2791ef);
                        ds.setUnderlineText(false);
                    }
                }, 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                Log.e(this.toString(), "setRemarkImg: " + span);
                remarkImg.append(span);
            }
        } else {
            // With no comma there is one link. Its click handler rebuilds the name from the view's
            // whole text minus "#", which matches temp because this span is the only content.
            SpannableString span = new SpannableString(String.format("#%s", temp));
            span.setSpan(new ClickableSpan() {

                @Override
                public void onClick(@NonNull View widget) {
                    if (widget instanceof TextView) {
                        String nameI = ((TextView) widget).getText().toString().replace("#", "");
                        DialogHelper.showPicDialog(mContext, buildImageUrl(nameI));
                    }
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(0xff2791ef);
                    ds.setUnderlineText(false);
                }
            }, 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            remarkImg.append(span);
        }
        // ClickableSpan onClick only fires when the TextView has a link movement method set.
        remarkImg.setMovementMethod(LinkMovementMethod.getInstance());

    }


    /**
     * Splits the string into segments with TextChangeUtils and appends them. When the input
     * contains both "21" and "12" those are used as the delimiters, otherwise "<!" and "!>". A
     * single resulting segment is appended as is. With several segments, those containing
     * "cboltext" have the marker removed and get no span, and all others get a "default"
     * TypefaceSpan.
     */
    public final void appendFormattedText(TextView textView, String remarkText) {
        textView.setText("");
        if (!TextUtils.isEmpty(textView.getText())) {
            return;
        }
        List<String> texts = new ArrayList<>();
        if(remarkText.contains("21")&&remarkText.contains("12")){
            texts.addAll(TextChangeUtils.doAfterChange(remarkText, "12", "21"));
        }else{
            texts.addAll(TextChangeUtils.doAfterChange(remarkText, "<!", "!>"));
        }
        if (texts.size() == 1) {
            textView.append(texts.get(0));
        } else {
            for (int i = 0; i < texts.size(); i++) {
                if (texts.get(i).contains("cboltext")) {
                    SpannableString spannableString = new SpannableString(texts.get(i).replace("cboltext", ""));
                    textView.append(spannableString);
                } else {
                    SpannableString spannableString = new SpannableString(texts.get(i).replace("cboltext", ""));
                    TypefaceSpan typefaceSpan = new TypefaceSpan("default");
                    spannableString.setSpan(typefaceSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    textView.append(spannableString);
                }
            }
        }
    }

    public void setBookCode(String bookCode) {
        this.bookCode = bookCode;
    }


    public interface OriginalWordAdapterClickListener {
        void onWordClick(String sid, String bookCode);

        void onRelatedClick(String sId, String bookCode);
    }

    /**
     * A repeated position returns early with no redraw. Otherwise notifyDataSetChanged rebinds
     * every row, which clears the old highlight and draws the new one.
     */
    public void setSelectPosition(int position) {
        if (selectPosition == position) {
            return;
        }
        selectPosition = position;
        notifyDataSetChanged();
    }
}
