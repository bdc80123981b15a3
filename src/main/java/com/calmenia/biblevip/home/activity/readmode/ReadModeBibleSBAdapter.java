/*
 * Builds the pages of a ViewPager reading view. Each pager position maps to one list of
 * ReadModeEntity items, and instantiateItem turns that list into text views inside a vertical
 * LinearLayout. A saved preference picks the builder: addMixedViews can merge consecutive entries
 * into one paragraph through addTextLine, while addVerseViews gives every entry its own view.
 * Sizes, spacing, colour and bold are read from PersonPre on every build, while typeface,
 * displayMode and clickEnabled are held on the adapter. notifyDataSetChanged and getItemPosition
 * share refreshCount so that a refresh forces the pages already shown to be rebuilt, and touches
 * on any page are passed to the owning fragment.
 */
package com.calmenia.biblevip.home.activity.readmode;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.bibletools.BibleUiTools;
import com.calmenia.biblevip.data.entity.ReadModeEntity;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.view.SgTextView;
import com.calmenia.httplib.utils.Logger;

import java.util.List;

import org.xutils.common.util.DensityUtil;

public class ReadModeBibleSBAdapter extends PagerAdapter {
    /**
     * The outer index is the pager position and each inner list is the content of one page;
     * getCount treats null as zero pages, but instantiateItem reads the list directly.
     */
    public List<List<ReadModeEntity>> pages; // 存储分页后的章节
    /**
     * When non-null, this typeface is applied to every view and the bold preference is ignored.
     */
    public Typeface typeface;
    /**
     * Set to the page count by notifyDataSetChanged; getItemPosition counts it down, returning
     * POSITION_NONE while it is above zero.
     */
    public int refreshCount = 0; //刷新时，获取view的个数
    public Context context;
    public BibleUiTools uiTools;
    /**
     * Read only by addMixedViews: 0 gives one line per entry, and any other value lets entries of
     * the mergeable types be joined into one line.
     */
    public int displayMode; // 显示模式
    /**
     * Supplies the context at construction and receives every touch event on a page.
     */
    public NReadModeFragment fragment;

    public ReadModeBibleSBAdapter(NReadModeFragment fragment, Typeface typeface, List<List<ReadModeEntity>> pages, BibleUiTools uiTools,int displayMode) {
        this.fragment = fragment;
        this.context=fragment.getContext();
        this.typeface = typeface;
        this.pages = pages;
        this.uiTools=uiTools;
        this.displayMode=displayMode;
    }

    @Override
    public int getCount() {
        return pages == null ? 0 : pages.size();
    }

    /**
     * Defaults to false and is checked only by the click listener of type-0 SgTextViews in
     * addVerseViews; the other click and long-press listeners run regardless of it.
     */
    public boolean clickEnabled;
    public void setClickEnabled(boolean clickEnabled){
        this.clickEnabled=clickEnabled;
    }


    @SuppressLint("WrongConstant")
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated with attachToRoot false because the view is added to the container explicitly
        // just before it is returned.
        View pageView = LayoutInflater.from(context).inflate(R.layout.item_bible_layout, container, false);
        pageView.setTag(position);
        LinearLayout ll_body = pageView.findViewById(R.id.text_ver_book);

        // Horizontal margin is the saved side space plus 10 dp on each side, e.g. a saved 8 gives
        // 18 dp, converted to pixels for the layout params.
        int spaceDp = PersonPre.getLeftRightSpace();
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        llp.leftMargin = DensityUtil.dip2px(spaceDp + 10);
        llp.rightMargin = DensityUtil.dip2px(spaceDp + 10);
        ll_body.setLayoutParams(llp);
        // Clears any children the inflated layout already holds, so the body contains only the
        // views built below.
        ll_body.removeAllViews();

        List<ReadModeEntity> pageContent = pages.get(position);

        // The read-mode preference decides between merged paragraphs and one view per entry; both
        // builders append to ll_body in list order.
        if (PersonPre.getReadMode()){
            addMixedViews(ll_body, pageContent);
        }else{
            addVerseViews(ll_body, pageContent);
        }
        // 页面上的触摸事件交给 fragment 处理
        pageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the event when the fragment reports it handled it;
                // returning false lets the page's normal touch handling continue.
                boolean onTouchInDrag = fragment.handleTouchEvent(event);
                if (onTouchInDrag) {
                    return true;
                }
                return false;
            }
        });
        // The same view is returned as the page key, so isViewFromObject can match it by
        // reference.
        container.addView(pageView);
        return pageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The container is cast to ViewPager, so this adapter expects to be attached to a
        // ViewPager.
        View view = (View) object; // 将传入的 object 转换回 View
        ((ViewPager) container).removeView(view); // 从 container 中移除该 View
    }


    /**
     * Only swaps the list; the pager shows the new pages only after notifyDataSetChanged, which
     * also arms refreshCount.
     */
    public void setPages(List<List<ReadModeEntity>> pages) {
        this.pages = pages;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }

    /**
     * 功能：动态添加一行文本
     *
     * 参数：
     * - builder: 要显示的文本内容
     * - type: 文本类型（0 和 1 不缩进，其他类型左侧缩进）
     * - ll_body: 要添加文本的容器布局
     */
    public final void addTextLine(SpannableStringBuilder builder, int type, LinearLayout ll_body) {
        // Preferences are re-read on every call, so a changed size or spacing shows up in the next
        // line built; easy mode reads a separate size setting.
        int lineSpace = PersonPre.getLineSpaceSave();
        int textSize;
        if (PersonPre.isReadEasyMode()) {
            textSize = PersonPre.getSimpleBibleSize();
        } else {
            textSize = PersonPre.getBibleSize();
        }
        int textSizePx = DensityUtil.dip2px(textSize);
        int lineSpacePx = DensityUtil.dip2px(lineSpace);
        int verseSpacePx = DensityUtil.dip2px(PersonPre.getVerseSpaceExtra());

        // 根据类型设置不同的布局参数
        LinearLayout.LayoutParams commonParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // Top margin is the extra verse spacing and bottom margin is the line spacing, both in
        // pixels.
        commonParams.setMargins(0, verseSpacePx, 0, lineSpacePx);

        LinearLayout.LayoutParams indentParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // The left indent equals the text size in pixels, e.g. a size of 18 dp indents by 18 dp
        // worth of pixels.
        indentParams.setMargins(textSizePx, verseSpacePx, 0, lineSpacePx);

        // 创建 TextView 并设置属性
        TextView tv_item = new TextView(context);

        if (typeface != null) {
            tv_item.setTypeface(typeface);
        } else {
            boolean isBold = PersonPre.isTextBold();
            tv_item.setTypeface(isBold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        }

        // Adds the line spacing in pixels on top of the normal line height, with the multiplier
        // left at 1.0.
        tv_item.setLineSpacing(DensityUtil.dip2px(lineSpace), 1.0f);

        // 根据类型设置布局
        if (type == 0 || type == 1) {
            // Types 0 and 1 sit flush left; every other type gets the indent. Merged paragraphs
            // are always passed in as type 0, so they are never indented.
            tv_item.setLayoutParams(commonParams); // 不缩进
        } else {
            // 左侧缩进一个字号的宽度
            tv_item.setLayoutParams(indentParams);
        }
        // Plain text lines use 0.8 of the stored size, truncated: a stored 18 gives 36 / 2.5 =
        // 14.4, so 14 sp. SgTextViews get the full stored size instead.
        int fontSize = (int) ((textSize * 2) / 2.5);
        tv_item.setTextColor(getTextColor());
        tv_item.setTextSize(fontSize);
        tv_item.setText(builder);
        // One shared CustomMethod instance serves every view, and the delayed runnables below read
        // its long-press state.
        tv_item.setMovementMethod(CustomMethod.getInstance());

        // 设置长按监听器
        tv_item.setOnLongClickListener(v -> {
            // Looks for clickable spans between the view's selection start and end and takes the
            // first. After 250 ms it fires that span only if CustomMethod still reports a long
            // press, so a press released early does nothing.
            Logger.d("test","准备执行长按");
            Spannable span = builder instanceof Spannable ? (Spannable) builder : null;

            ClickableSpan[] spans = span.getSpans(tv_item.getSelectionStart(), tv_item.getSelectionEnd(), ClickableSpan.class);
            if (spans != null && spans.length > 0) {
                ClickableSpan actionSpan = spans[0];
                // 延迟触发
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Logger.d("test","调用执行长按");
                        if (CustomMethod.getInstance().isLongPressed()) {
                            actionSpan.onClick(v); // 执行长按事件
                            Logger.d("test","执行长按");
                        }
                    }
                }, 250);
            }
            // 返回 true 表示事件已处理，防止进一步的点击事件执行
            return true;
        });




        // Each call adds exactly one TextView to the container.
        ll_body.addView(tv_item); // 添加到布局中
    }

    public final int getTextColor() {
        // Dark mode uses the fixed low_white colour resource; otherwise the colour saved in
        // preferences is used.
        return PersonPre.getDark() ? context.getResources().getColor(R.color.low_white) : PersonPre.getBibleTextColor();
    }

    /**
     * Uses the same delayed span lookup as the long-press listeners. It serves as the click
     * handler for plain TextViews in addVerseViews and fires the span on tv_item rather than the
     * passed view.
     */
    private void handleSpanClick(SpannableStringBuilder builder, TextView tv_item, View v) {
        Logger.d("test","准备执行长按");
        Spannable span = builder instanceof Spannable ? (Spannable) builder : null;
        ClickableSpan[] spans = span.getSpans(tv_item.getSelectionStart(), tv_item.getSelectionEnd(), ClickableSpan.class);
        if (spans != null && spans.length > 0) {
            ClickableSpan actionSpan = spans[0];

            // 延迟 250 毫秒
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 在延迟后触发 ClickableSpan 的点击事件
                    if (CustomMethod.getInstance().isLongPressed()) {
                        actionSpan.onClick(tv_item);
                        Logger.d("test", "执行长按");
                    }
                }
            }, 250); // 延迟 250 毫秒
        }
    }

    /**
     * 按条目逐个添加内容：类型 0 用 SgTextView，其他类型用普通 TextView
     */
    @SuppressLint("WrongConstant")
    public final void addVerseViews(LinearLayout ll_body, List<ReadModeEntity> pageContent) {
        // Reads the same preference values as addTextLine so that both builders size and space
        // text the same way.
        int lineSpace = PersonPre.getLineSpaceSave();
        int textSize;
        if (PersonPre.isReadEasyMode()) {
            textSize = PersonPre.getSimpleBibleSize();
        } else {
            textSize = PersonPre.getBibleSize();
        }
        int textSizePx = DensityUtil.dip2px(textSize);
        int lineSpacePx = DensityUtil.dip2px(lineSpace);
        int verseSpacePx = DensityUtil.dip2px(PersonPre.getVerseSpaceExtra());

        // 创建用于不同类型文本的布局参数
        LinearLayout.LayoutParams commonParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        commonParams.setMargins(0, verseSpacePx, 0, lineSpacePx);

        LinearLayout.LayoutParams sgTextViewLl = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        sgTextViewLl.setMargins(textSizePx, verseSpacePx, 0, lineSpacePx);

        // 遍历每个 ReadModeEntity，根据 type 的不同创建对应的 View 并设置属性，然后添加到容器中
        for (ReadModeEntity itemContent : pageContent) {
            int type = itemContent.getType();
            SpannableStringBuilder builder = itemContent.getBuilder();
            // Type 0 becomes an SgTextView at the full text size; every other type becomes a plain
            // TextView at 0.8 of that size.
            if (type == 0) {
                // 创建 SgTextView 实例，并设置属性
                SgTextView sgTextView = new SgTextView(context);
                sgTextView.setGravity(Gravity.TOP);
                sgTextView.setLayoutParams(commonParams);
                // The margin passed to SgTextView is one text size in pixels here, while
                // addMixedViews passes twice that.
                sgTextView.setLayoutMargin(DensityUtil.dip2px(textSize));
                sgTextView.setLineSpacing(DensityUtil.dip2px(lineSpace), 1);
                sgTextView.setTextColor(getTextColor());
                sgTextView.setTextSize(textSize);
                sgTextView.getTv_body().setText(builder);
                // 设置移动方式，可能是自定义的 ClickableSpan 处理
                sgTextView.getTv_body().setMovementMethod(CustomMethod.getInstance());

                // 设置字体样式
                if (typeface != null) {
                    sgTextView.setTypeface(typeface);
                } else {
                    boolean isBold = PersonPre.isTextBold();
                    sgTextView.setTypeface(isBold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                }

                // 设置 VID 文本
                String vid = itemContent.getVid();
                // A null or empty vid falls back to "0", so the SgTextView always receives a
                // value.
                if (!TextUtils.isEmpty(vid)) {
                    sgTextView.setVidText(vid, "0");
                } else {
                    sgTextView.setVidText("0", "0");
                }

                // 设置点击事件
                sgTextView.getTv_body().setOnClickListener(v -> {
                    // Acts only when clickEnabled is set; it then uses the same 250 ms delayed
                    // span lookup as the long-press handler.
                    if (clickEnabled) {
                        Spannable span = builder instanceof Spannable ? (Spannable) builder : null;
                        ClickableSpan[] spans = span.getSpans(sgTextView.getTv_body().getSelectionStart(), sgTextView.getTv_body().getSelectionEnd(), ClickableSpan.class);
                        if (spans != null && spans.length > 0) {
                            ClickableSpan actionSpan = spans[0];
                            // 延迟 250 毫秒
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // 在延迟后触发 ClickableSpan 的点击事件
                                    if (CustomMethod.getInstance().isLongPressed()) {
                                        actionSpan.onClick(sgTextView.getTv_body());
                                    }
                                }
                            }, 250); // 延迟 250 毫秒
                        }
                    }
                });

                // 长按事件处理
                sgTextView.getTv_body().setOnLongClickListener(v -> {
                    Logger.d("test", "准备执行长按");
                    Spannable span = builder instanceof Spannable ? (Spannable) builder : null;
                    ClickableSpan[] spans = span.getSpans(sgTextView.getTv_body().getSelectionStart(), sgTextView.getTv_body().getSelectionEnd(), ClickableSpan.class);
                    if (spans != null && spans.length > 0) {
                        ClickableSpan actionSpan = spans[0];
                        // 延迟触发
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Logger.d("test", "调用执行长按");
                                if (CustomMethod.getInstance().isLongPressed()) {
                                    actionSpan.onClick(sgTextView.getTv_body()); // 执行长按事件
                                    Logger.d("test", "执行长按");
                                }
                            }
                        }, 250);
                    }
                    // 返回 true 表示事件已处理，防止进一步的点击事件执行
                    return true;
                });
                // 添加到容器中
                ll_body.addView(sgTextView);
            } else {
                // 其他类型使用普通 TextView
                TextView tv_item = new TextView(context);
                // 根据条件设置字体样式
                if (typeface != null) {
                    tv_item.setTypeface(typeface);
                } else {
                    boolean isBold = PersonPre.isTextBold();
                    tv_item.setTypeface(isBold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                }
                // 设置行间距
                tv_item.setLineSpacing(DensityUtil.dip2px(lineSpace), 1.0f);

                // 设置布局参数
                tv_item.setLayoutParams(commonParams);

                // 设置文本颜色和大小
                tv_item.setTextColor(getTextColor());
                int fontSize = (int) ((textSize * 2) / 2.5);
                tv_item.setTextSize(fontSize);

                // 设置文本内容
                tv_item.setText(builder);
                // 设置移动方式，可能是自定义的 ClickableSpan 处理
                tv_item.setMovementMethod(CustomMethod.getInstance());

                // 设置点击事件
                tv_item.setOnClickListener(v -> {
                    // Click handling for plain lines goes through handleSpanClick, which does not
                    // check clickEnabled.
                    handleSpanClick(builder, tv_item, v);
                });

                // 设置长按事件
                tv_item.setOnLongClickListener(v -> {
                    Logger.d("test", "准备执行长按");
                    Spannable span = builder instanceof Spannable ? (Spannable) builder : null;
                    ClickableSpan[] spans = span.getSpans(tv_item.getSelectionStart(), tv_item.getSelectionEnd(), ClickableSpan.class);
                    if (spans != null && spans.length > 0) {
                        ClickableSpan actionSpan = spans[0];
                        // 延迟触发
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Logger.d("test", "调用执行长按");
                                if (CustomMethod.getInstance().isLongPressed()) {
                                    actionSpan.onClick(tv_item); // 执行长按事件
                                    Logger.d("test", "执行长按");
                                }
                            }
                        }, 250);
                    }
                    // 返回 true 表示事件已处理，防止进一步的点击事件执行
                    return true;
                });
                // 添加到容器中
                ll_body.addView(tv_item);
            }
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // Records the page count before the superclass call, because that call makes the pager
        // query getItemPosition for the pages it holds.
        refreshCount = getCount();
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Each of the first refreshCount calls returns POSITION_NONE, which makes the pager
        // destroy and re-create that page; e.g. 5 pages and 3 queries leave 2 in the counter for
        // later calls.
        if (refreshCount > 0) {
            refreshCount--;
            return POSITION_NONE;  // 强制刷新
        }
        return super.getItemPosition(object);
    }

    /**
     * 添加混合类型的内容：显示模式不为 0 时合并相邻条目
     */
    public final void addMixedViews(LinearLayout ll_body, List<ReadModeEntity> pageContent) {
        // Uses the same preference values as the other builders, so changes made between pages
        // show up on the next build.
        int lineSpace = PersonPre.getLineSpaceSave();
        int textSize;
        if (PersonPre.isReadEasyMode()) {
            textSize = PersonPre.getSimpleBibleSize();
        } else {
            textSize = PersonPre.getBibleSize();
        }
        int textSizePx = DensityUtil.dip2px(textSize);
        int lineSpacePx = DensityUtil.dip2px(lineSpace);
        int verseSpacePx = DensityUtil.dip2px(PersonPre.getVerseSpaceExtra());

        // 创建用于不同类型文本的布局参数
        // commonParams: 不缩进
        // indentParams: 左侧缩进
        LinearLayout.LayoutParams commonParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        commonParams.setMargins(0, verseSpacePx, 0, lineSpacePx);

        LinearLayout.LayoutParams indentParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        indentParams.setMargins(textSizePx, verseSpacePx, 0, lineSpacePx);

        // Collects consecutive entries whose type is not 1, 2 or 3 while displayMode is non-zero,
        // and later emits them as a single flush-left line.
        SpannableStringBuilder mixedBuilder = new SpannableStringBuilder();
        for (ReadModeEntity itemContent : pageContent) {
            int type = itemContent.getType();
            SpannableStringBuilder builder = itemContent.getBuilder();
            // Type 2 always gets its own SgTextView in either display mode, with a layout margin
            // of twice the text size in pixels.
            if (type == 2) {
                // 创建 SgTextView，添加前先输出已合并的内容
                SgTextView sgTextView = new SgTextView(context);
                sgTextView.setGravity(Gravity.TOP);
                sgTextView.setLayoutParams(commonParams);
                sgTextView.setLayoutMargin(DensityUtil.dip2px(textSize) * 2);
                sgTextView.setLineSpacing(DensityUtil.dip2px(lineSpace), 1);
                sgTextView.setTextColor(getTextColor());
                sgTextView.setTextSize(textSize);
                sgTextView.getTv_body().setText(builder);
                sgTextView.getTv_body().setMovementMethod(CustomMethod.getInstance());
                if (typeface != null) {
                    sgTextView.setTypeface(typeface);
                } else {
                    boolean isBold = PersonPre.isTextBold();
                    sgTextView.setTypeface(isBold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                }
                String vid = itemContent.getVid();
                if (!TextUtils.isEmpty(vid)) {
                    sgTextView.setVidText(vid, "0");
                } else {
                    sgTextView.setVidText("0", "0");
                }
                sgTextView.getTv_body().setOnLongClickListener(v -> {
                    Logger.d("test","准备执行长按");
                    Spannable span = builder instanceof Spannable ? (Spannable) builder : null;
                    ClickableSpan[] spans = span.getSpans(sgTextView.getTv_body().getSelectionStart(), sgTextView.getTv_body().getSelectionEnd(), ClickableSpan.class);
                    if (spans != null && spans.length > 0) {
                        ClickableSpan actionSpan = spans[0];
                        // 延迟触发
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Logger.d("test","调用执行长按");
                                if (CustomMethod.getInstance().isLongPressed()) {
                                    actionSpan.onClick(sgTextView.getTv_body()); // 执行长按事件
                                    Logger.d("test","执行长按");
                                }
                            }
                        }, 250);
                    }
                    // 返回 true 表示事件已处理，防止进一步的点击事件执行
                    return true;
                });
                // Any pending merged text is written first, so it appears above this SgTextView
                // and keeps the list order; the builder is then reset.
                if (!TextUtils.isEmpty(mixedBuilder)) {
                    addTextLine(mixedBuilder, 0, ll_body);
                    mixedBuilder = new SpannableStringBuilder();
                }
                ll_body.addView(sgTextView);
                continue;
            }
            // 显示模式为 0 时
            if (displayMode == 0) {
                // 每个条目单独添加为一行
                addTextLine(builder, type, ll_body);
                // In display mode 0 nothing is merged, so mixedBuilder stays empty and each entry
                // keeps its own type for indenting.
                continue;
            }

            // Types 1 and 3 close the current paragraph. Pending text is flushed, the entry gets
            // its own line (type 1 flush left, type 3 indented), and merging restarts. For
            // example, with displayMode 1 and types 4,4,1,4, the first two become one line, then
            // the type-1 line follows, and the last 4 is flushed after the loop.
            if (type == 3 || type == 1) { // 先输出已合并的内容
                if (!TextUtils.isEmpty(mixedBuilder)) {
                    addTextLine(mixedBuilder, 0, ll_body);
                }
                // 立即添加当前条目
                addTextLine(builder, type, ll_body);
                mixedBuilder = new SpannableStringBuilder();
            } else { // 其他类型
                // 合并到当前的 mixedBuilder 中
                mixedBuilder.append(builder);
            }
        }

        // 添加剩余的混合内容
        if (displayMode != 0 && !TextUtils.isEmpty(mixedBuilder)) {
            // The final flush emits whatever merged text is still pending once the loop ends; it
            // is skipped in mode 0, where nothing is ever collected.
            addTextLine(mixedBuilder, 0, ll_body);
        }
    }


}
