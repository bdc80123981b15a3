/*
 * Binds a person's PrayDto entries into item_person_page rows, themed light or dark. The
 * constructor reads the dark preference once and preloads sized icons. onBindItemViewHolder then
 * fills each row from the item, from the signed-in user's stored amen and pray-box id sets, and
 * from an optional display name supplied by the OnDataListener. Clicks are not handled here: each
 * tappable view forwards a numeric action code and the row position to the OnViewClickListener, so
 * the host must call setViewClickListener before rows can be tapped.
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
import com.calmenia.biblevip.exchange.PersonPageActivity;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.httplib.dto.exchange.PrayDto;
import com.calmenia.httplib.intf.OnViewClickListener;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 用户详情祷告列表
 */
public class PersonPrayAdapter extends BaseAdapter<PrayDto> {
    /**
     * Created once from the constructor's context and reused by onCreateItemViewHolder for every
     * row inflation.
     */
    public LayoutInflater inflater;
    /**
     * Dark-theme flag captured at construction; the icons and most text colors keep this value for
     * the adapter's whole life, so a later theme change needs a new adapter.
     */
    public boolean dark;
    public BibleReadDao bibleReadDao;

    //点击监听
    public OnViewClickListener viewClickListener;

    /**
     * Set only when the context passed in is a PersonPageActivity; for any other context it stays
     * null.
     */
    public PersonPageActivity pageActivity;
    //数据控制器
    public OnDataListener dataListener;

    /**
     * Icons chosen for the theme in the constructor and shared by all rows; each gets its bounds
     * there, which setCompoundDrawables depends on.
     */
    public Drawable amenSelect;
    public Drawable pray;
    public Drawable comment;
    public Drawable amen;
    public Drawable addBox;
    public Drawable addBoxSelect;


    public PersonPrayAdapter(Context context) {
        // Stored before anything else because every getDrawable call below reads this.context.
        this.context = context;
        if (context instanceof PersonPageActivity) {
            pageActivity=(PersonPageActivity) context;
        }
        inflater = LayoutInflater.from(context);
        bibleReadDao = new BibleReadDao();
        dark = PersonPre.getDark();

        amen = ContextCompat.getDrawable(this.context,dark? R.drawable.interactive_amen_dark:R.drawable.interactive_amen_light);
        amenSelect = ContextCompat.getDrawable(this.context,dark? R.drawable.interactive_amen_select_dark:R.drawable.interactive_amen_select_light);
        pray= ContextCompat.getDrawable(this.context,dark? R.drawable.interactive_prayer_dark:R.drawable.interactive_prayer_light);
        comment= ContextCompat.getDrawable(this.context,dark? R.drawable.idea_comment_dark:R.drawable.idea_comment_light);
        addBox= ContextCompat.getDrawable(this.context,dark? R.drawable.interactive_box_dark:R.drawable.interactive_box_light);
        addBoxSelect= ContextCompat.getDrawable(this.context,dark? R.drawable.interactive_box_select_dark:R.drawable.interactive_box_select_light);

        // setCompoundDrawables draws each drawable at its own bounds, unlike the
        // WithIntrinsicBounds variant, so without these calls the icons would keep empty bounds
        // and not appear.
        amen.setBounds(0, 0, amen.getMinimumWidth(), amen.getMinimumHeight());
        amenSelect.setBounds(0, 0, amenSelect.getMinimumWidth(), amenSelect.getMinimumHeight());
        pray.setBounds(0, 0, pray.getMinimumWidth(), pray.getMinimumHeight());
        comment.setBounds(0, 0, comment.getMinimumWidth(), comment.getMinimumHeight());
        addBox.setBounds(0, 0, addBox.getMinimumWidth(), addBox.getMinimumHeight());
        addBoxSelect.setBounds(0, 0, addBoxSelect.getMinimumWidth(), addBoxSelect.getMinimumHeight());
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateItemViewHolder only ever returns PageHolder instances.
        PageHolder pageHolder = (PageHolder) holder;
        PrayDto item = data.get(position);
        // The row background and the comment count color read the dark preference at bind time,
        // while the other colors use the dark field captured in the constructor.
        pageHolder.allBack.setBackgroundResource(PersonPre.getDark() ? R.drawable.common_item_back_dark : R.drawable.common_item_back_light);
        pageHolder.name.setTextColor(ContextCompat.getColor(context, dark ? R.color.main_text_dark : R.color.main_text_light));
        pageHolder.mainText.setTextColor(ContextCompat.getColor(context, !dark ? R.color.main_text_light : R.color.main_text_dark));
        pageHolder.time.setTextColor(ContextCompat.getColor(this.context, dark ? R.color.text_gray_dark : R.color.text_gray_light));
        pageHolder.commentNum.setTextColor(ContextCompat.getColor(context, !PersonPre.getDark() ? R.color.text_gray_light : R.color.text_gray_dark));
        // These three take color state lists, so their text color is resolved against the selected
        // flag set further down.
        pageHolder.goodNum.setTextColor(ContextCompat.getColorStateList(context, dark ? R.color.gray_red_dark : R.color.gray_red_light));
        pageHolder.collectNum.setTextColor(ContextCompat.getColorStateList(context, dark ? R.color.gray_red_dark : R.color.gray_red_light));
        pageHolder.addToPrayBox.setTextColor(ContextCompat.getColorStateList(context, !dark ? R.color.gray_red_light : R.color.gray_red_dark));

        pageHolder.itemCenterLine.setBackgroundResource(dark ? R.drawable.line_color_dark : R.drawable.line_color_light);
        // Set on every bind, so the line shows in all rows whatever state a recycled view held.
        pageHolder.itemCenterLine.setVisibility(View.VISIBLE);
        // A non-empty display name from the data listener replaces each item's own nickname, so
        // every row shows that same name; with no listener, or an empty name, the item's nickname
        // is used.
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
        // collectNum carries the intercession count with the pray icon here, and that icon is the
        // same for guests and signed-in users.
        pageHolder.collectNum.setText(String.valueOf(item.getPrayCount()));
        pageHolder.commentNum.setText(String.valueOf(item.getCommentCount()));
        pageHolder.goodNum.setText(String.valueOf(item.getPraiserCount()));
        pageHolder.commentNum.setCompoundDrawables(comment, null, null, null);
        pageHolder.collectNum.setCompoundDrawables(pray, null, null, null);
        // A non-empty stored user id means someone is signed in; only then are the per-user id
        // sets checked and the pray-box button shown.
        if (!TextUtils.isEmpty(PersonPre.getUserID())) {
            pageHolder.addToPrayBox.setVisibility(View.VISIBLE);
            //当前用户是否点过赞
            if (PersonalPre.getUserHasPray().contains(String.valueOf(item.getPrayId()))) {
                top = amenSelect;
                pageHolder.goodNum.setCompoundDrawables(top, null, null, null);
                pageHolder.goodNum.setSelected(true);
            } else {
                top = amen;
                pageHolder.goodNum.setCompoundDrawables(top, null, null, null);
                pageHolder.goodNum.setSelected(false);
            }

            // The same string lookup against the pray-box set picks both icon and label, so a
            // listed item offers removal and any other item offers adding.
            if (PersonalPre.getIntercedeBox().contains(String.valueOf(item.getPrayId()))) {
                top = addBoxSelect;
                pageHolder.addToPrayBox.setCompoundDrawables(top, null, null, null);
                pageHolder.addToPrayBox.setSelected(true);
                pageHolder.addToPrayBox.setText(R.string.remove_pray_box);
            } else {
                top = addBox;
                pageHolder.addToPrayBox.setCompoundDrawables(top, null, null, null);
                pageHolder.addToPrayBox.setSelected(false);
                pageHolder.addToPrayBox.setText(R.string.add_to_pray_box);
            }
        } else {
            // Guests get no pray-box button and an unselected amen icon; the amen state is reset
            // explicitly because a recycled row may still be selected from an earlier bind.
            pageHolder.addToPrayBox.setVisibility(View.GONE);
            pageHolder.goodNum.setCompoundDrawables(amen, null, null, null);
            pageHolder.goodNum.setSelected(false);
        }


        /**
         * 代祷
         */
        pageHolder.collectNum.setOnClickListener(v -> {
            // Action codes sent to the listener: 0 intercede (this count), 1 comment, 2 amen, 3
            // pray box, 4 whole row. The position is the one captured at this bind.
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
         * 加入代祷篮
         */
        pageHolder.addToPrayBox.setOnClickListener(v -> {
            viewClickListener.onViewClick(3, position);
        });

        /**
         * 点击某一项
         */
        pageHolder.allBack.setOnClickListener(v -> {
            // Row taps use code 4 here, while PersonTroubleAdapter sends 3 for the same action, so
            // each host must switch on its own adapter's codes.
            viewClickListener.onViewClick(4, position);
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so RecyclerView can add the view itself, while passing the parent
        // still lets the layout params apply.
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
        @ViewInject(R.id.add_to_pray_box)
        public TextView addToPrayBox;

        public PageHolder(@NonNull View itemView) {
            super(itemView);
            // Injection runs in the constructor so the fields are ready before the first bind
            // reads them.
            x.view().inject(this, itemView);
        }
    }

    /**
     * Optional; when it is unset, each row falls back to its item's nickname.
     */
    public void setDataListener(OnDataListener dataListener) {
        this.dataListener = dataListener;
    }

    /**
     * Required before any click arrives, since each listener lambda in bind calls it without a
     * null check.
     */
    public void setViewClickListener(OnViewClickListener viewClickListener) {
        this.viewClickListener = viewClickListener;
    }

}
