/*
 * Binds a person's QuestionDto entries into the same item_person_page rows the prayer list uses,
 * themed light or dark. Icons are loaded and sized once in the constructor from the dark
 * preference. Each bind fills the name, time, avatar, text and counts, then marks the favorite and
 * like icons from the signed-in user's stored trouble id lists. Every tappable view hands an
 * action code and the row position to the OnViewClickListener, which must be set through
 * setViewClickListener before taps arrive.
 */
package com.calmenia.biblevip.exchange.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseAdapter;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.httplib.dto.exchange.QuestionDto;
import com.calmenia.httplib.intf.OnViewClickListener;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 某一人提问列表
 */
public class PersonTroubleAdapter extends BaseAdapter<QuestionDto> {
    /**
     * Built once from the constructor's context and reused for each row inflation.
     */
    public LayoutInflater inflater;
    /**
     * Captured once; the icons and most colors keep this value for the adapter's whole life.
     */
    public boolean dark;
    public BibleReadDao bibleReadDao;

    //点击监听
    public OnViewClickListener viewClickListener;
    //数据变动控制器
    public OnDataListener dataListener;

    /**
     * Prebuilt themed icons shared across rows, each given bounds in the constructor so
     * setCompoundDrawables can draw it.
     */
    public Drawable collectSelect;
    public Drawable collect;
    public Drawable good;
    public Drawable goodSelect;
    public Drawable comment;

    public PersonTroubleAdapter(Context context) {
        // Assigned before the drawables load, because each getDrawable call reads this.context.
        this.context = context;
        inflater = LayoutInflater.from(context);
        bibleReadDao = new BibleReadDao();
        dark = PersonPre.getDark();
        goodSelect = ContextCompat.getDrawable(this.context, dark ? R.drawable.interactive_like_select_dark : R.drawable.interactive_like_select_light);
        collect = ContextCompat.getDrawable(this.context, dark ? R.drawable.interactive_collect_dark : R.drawable.interactive_collect_light);
        collectSelect = ContextCompat.getDrawable(this.context, dark ? R.drawable.interactive_collect_select_dark : R.drawable.interactive_collect_select_light);
        good = ContextCompat.getDrawable(this.context, dark ? R.drawable.interactive_like_dark : R.drawable.interactive_like_light);
        comment = ContextCompat.getDrawable(this.context, dark ? R.drawable.idea_comment_dark : R.drawable.idea_comment_light);

        // Bounds are needed because setCompoundDrawables uses them as they are; drawables without
        // bounds would take no space and stay invisible.
        goodSelect.setBounds(0, 0, goodSelect.getMinimumWidth(), goodSelect.getMinimumHeight());
        collect.setBounds(0, 0, collect.getMinimumWidth(), collect.getMinimumHeight());
        collectSelect.setBounds(0, 0, collectSelect.getMinimumWidth(), collectSelect.getMinimumHeight());
        good.setBounds(0, 0, good.getMinimumWidth(), good.getMinimumHeight());
        comment.setBounds(0, 0, comment.getMinimumWidth(), comment.getMinimumHeight());
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateItemViewHolder only returns PageHolder instances.
        PageHolder pageHolder = (PageHolder) holder;
        QuestionDto item = data.get(position);
        // The background and the comment count color read the preference at bind time; the rest
        // use the dark field from the constructor.
        pageHolder.allBack.setBackgroundResource(PersonPre.getDark() ? R.drawable.common_item_back_dark : R.drawable.common_item_back_light);
        pageHolder.name.setTextColor(ContextCompat.getColor(context, dark ? R.color.main_text_dark : R.color.main_text_light));
        pageHolder.mainText.setTextColor(ContextCompat.getColor(context, !dark ? R.color.main_text_light : R.color.main_text_dark));
        pageHolder.time.setTextColor(ContextCompat.getColor(this.context, dark ? R.color.text_gray_dark : R.color.text_gray_light));
        pageHolder.commentNum.setTextColor(ContextCompat.getColor(context, !PersonPre.getDark() ? R.color.text_gray_light : R.color.text_gray_dark));
        // These take color state lists, so the like and favorite counts change color with the
        // selected flags set below.
        pageHolder.goodNum.setTextColor(ContextCompat.getColorStateList(context, dark ? R.color.gray_red_dark : R.color.gray_red_light));
        pageHolder.collectNum.setTextColor(ContextCompat.getColorStateList(context, !dark ? R.color.gray_red_light : R.color.gray_red_dark));

        pageHolder.itemCenterLine.setBackgroundResource(dark ? R.drawable.line_color_dark : R.drawable.line_color_light);
        pageHolder.itemCenterLine.setVisibility(View.VISIBLE);

        // When the listener supplies a non-empty name it is shown on every row in place of the
        // question's nickname; otherwise the nickname is used.
        if (dataListener != null && !TextUtils.isEmpty(dataListener.getDisplayName())) {
            pageHolder.name.setText(dataListener.getDisplayName());
        } else {
            pageHolder.name.setText(item.getNickName());
        }
        pageHolder.time.setText(DateStampUtils.formatUnixTime1(item.getTime(), "yyyy/MM/dd HH:mm"));
        GlideHelper.showCircleUserAvatar(context, item.getAvatar(), pageHolder.avatar);
        pageHolder.mainText.setText(item.getContent());
        pageHolder.centerLine.setBackgroundResource(!dark ? R.drawable.line_color_light : R.drawable.line_color_dark);

        Drawable top;
        // collectNum shows the favorite count here, while the pray adapter puts its intercession
        // count on the same view.
        pageHolder.collectNum.setText(String.valueOf(item.getFavorCount()));
        pageHolder.commentNum.setText(String.valueOf(item.getCommentCount()));
        pageHolder.goodNum.setText(String.valueOf(item.getPraiserCount()));
        pageHolder.commentNum.setCompoundDrawables(comment, null, null, null);
        // Per-user marks are looked up only when a user id is stored; guests get both icons
        // unselected.
        if (!TextUtils.isEmpty(PersonPre.getUserID())) {

            //当前用户是否收藏
            if (PersonalPre.getTroubleCollectList().contains(String.valueOf(item.getTroubleId()))) {
                top = collectSelect;
                pageHolder.collectNum.setCompoundDrawables(top, null, null, null);
                pageHolder.collectNum.setSelected(true);
            } else {
                top = collect;
                pageHolder.collectNum.setCompoundDrawables(top, null, null, null);
                pageHolder.collectNum.setSelected(false);
            }
            //当前用户是否点过赞
            if (PersonalPre.getTroubleRightList().contains(String.valueOf(item.getTroubleId()))) {
                top = goodSelect;
                pageHolder.goodNum.setCompoundDrawables(top, null, null, null);
                pageHolder.goodNum.setSelected(true);
            } else {
                top = good;
                pageHolder.goodNum.setCompoundDrawables(top, null, null, null);
                pageHolder.goodNum.setSelected(false);
            }
        } else {
            // Both views are reset explicitly because a recycled row may still hold a selected
            // state from an earlier bind.
            pageHolder.goodNum.setCompoundDrawables(good, null, null, null);
            pageHolder.goodNum.setSelected(false);
            pageHolder.collectNum.setCompoundDrawables(collect, null, null, null);
            pageHolder.collectNum.setSelected(false);
        }


        /**
         * 收藏
         */
        pageHolder.collectNum.setOnClickListener(v -> {
            // Codes sent to the listener: 0 favorite, 1 comment, 2 like, 3 whole row. The position
            // is the value captured when this row was bound.
            viewClickListener.onViewClick(0, position);
        });

        /**
         * 评论
         */
        pageHolder.commentNum.setOnClickListener(v -> {
            viewClickListener.onViewClick(1, position);
        });

        /**
         * 点赞
         */
        pageHolder.goodNum.setOnClickListener(v -> {
            viewClickListener.onViewClick(2, position);
        });

        /**
         * 点击某一项
         */
        pageHolder.allBack.setOnClickListener(v -> {
            viewClickListener.onViewClick(3, position);
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // Same layout as the pray list; PageHolder here has no field for add_to_pray_box, so this
        // adapter leaves that view as the layout defines it.
        View view = inflater.inflate(R.layout.item_person_page, parent, false);
        return new PageHolder(view);
    }

    public class PageHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.item_avatar)
        public ImageView avatar;
        @ViewInject(R.id.item_name)
        public TextView name;
        @ViewInject(R.id.item_time)
        public TextView time;
        @ViewInject(R.id.item_main_text)
        public TextView mainText;
        @ViewInject(R.id.center_line)
        public View centerLine;
        @ViewInject(R.id.item_center_line)
        public View itemCenterLine;

        @ViewInject(R.id.collect_num)
        public TextView collectNum;
        @ViewInject(R.id.comment_num)
        public TextView commentNum;
        @ViewInject(R.id.good_num)
        public TextView goodNum;
        @ViewInject(R.id.all_back)
        public LinearLayout allBack;

        public PageHolder(@NonNull View itemView) {
            super(itemView);
            // Runs in the constructor so the fields are set before the first bind reads them.
            x.view().inject(this, itemView);
        }
    }

    /**
     * Optional; without it, each row shows its question's own nickname.
     */
    public void setDataListener(OnDataListener dataListener) {
        this.dataListener = dataListener;
    }

    /**
     * Must be set before any tap, because the click lambdas call it with no null check.
     */
    public void setViewClickListener(OnViewClickListener viewClickListener) {
        this.viewClickListener = viewClickListener;
    }

}
