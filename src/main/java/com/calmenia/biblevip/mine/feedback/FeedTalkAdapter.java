/*
 * Binds a feedback conversation to a RecyclerView with two row kinds, chosen by each item's from
 * value. Value 0 is the user's own message, shown with an avatar and either text or a tappable
 * image. Any other value is a reply shown as text. In text rows, every URLSpan is replaced by
 * MyURLSpan, so tapping a link opens PublicWebActivity instead of the span's own handler. The
 * user's profile is parsed once from stored JSON in the constructor and is used only for the
 * avatar.
 */
package com.calmenia.biblevip.mine.feedback;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseAdapter;
import com.calmenia.biblevip.home.activity.PublicWebActivity;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.httplib.dto.FeedBodyDto;
import com.calmenia.httplib.dto.UserDto;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class FeedTalkAdapter extends BaseAdapter<FeedBodyDto> {
    public LayoutInflater inflater;
    public Gson gson;
    public UserDto userInfo;

    public FeedTalkAdapter(Context context){
        this.context = context;
        inflater = LayoutInflater.from(context);
        gson = new Gson();
        // This default object stays in place if the JSON parse throws.
        userInfo = new UserDto();
        try
        {
            userInfo = gson.fromJson(PersonPre.getUserInfo(), UserDto.class);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The item's from value is used directly as the view type. onCreateItemViewHolder maps 0
        // to MineHolder and any other value to SystemHolder, which keeps the casts below
        // consistent.
        return data.get(position).getFrom();
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
        int type = getItemViewType(position);
        if(type == 0){
            //我的对话
            MineHolder mineHolder = (MineHolder)holder;
            // The profile icon is used only when a user id is stored; otherwise an empty string is
            // passed. The dark- or light-theme default head drawable is chosen from
            // PersonPre.getDark().
            GlideHelper.showCircleUserAvatar(context, !TextUtils.isEmpty(PersonPre.getUserID()) ? userInfo.getIcon() : "", mineHolder.headImage,  PersonPre.getDark() ? R.drawable.me_feedback_myhead_dark : R.drawable.me_feedback_myhead_light);
            // A message type of 0 means msg is text. Any other type means msg is an image address,
            // which is passed both to Glide and to the full-screen viewer.
            if(data.get(position).getType() == 0){
                //文本
                mineHolder.contentView.setVisibility(View.VISIBLE);
                // Both views are set on every bind because recycled holders may still carry the
                // other state.
                mineHolder.talkImage.setVisibility(View.GONE);
                mineHolder.contentView.setText(data.get(position).getMsg());
                CharSequence text = mineHolder.contentView.getText();
                // Links are rewritten only when the view stores its text as a Spannable; plain
                // text has no URLSpans to replace.
                if (text instanceof Spannable) {
                    int end = text.length();
                    Spannable sp = (Spannable) text;
                    URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
                    SpannableStringBuilder style = new SpannableStringBuilder(text);
                    // Removing every copied span drops the original URLSpans, so each link range
                    // ends up carrying only the MyURLSpan added below, at the same start and end
                    // offsets.
                    style.clearSpans();
                    for (URLSpan url : urls) {
                        MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
                        style.setSpan(myURLSpan, sp.getSpanStart(url),
                                sp.getSpanEnd(url),
                                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                    mineHolder.contentView.setText(style);
                }
            }else{
                //图片
                mineHolder.contentView.setVisibility(View.GONE);
                mineHolder.talkImage.setVisibility(View.VISIBLE);
                GlideHelper.showTalkImg(context, data.get(position).getMsg(), mineHolder.talkImage);
                // The listener is set again on each bind, so the captured position always matches
                // the row's current item.
                mineHolder.talkImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps that arrive while Tools.isButtonDubleClick500 reports a repeat are
                        // ignored, so the viewer is not opened twice.
                        if(Tools.isButtonDubleClick500())
                            return;
                        PicShowActivity.launch(context, data.get(position).getMsg());
                    }
                });
            }
        }else {
            //系统回复
            SystemHolder systemHolder = (SystemHolder)holder;
            // Replies always show text and receive the same link replacement as the user's text
            // messages.
            systemHolder.systemText.setText(data.get(position).getMsg());
            CharSequence text = systemHolder.systemText.getText();
            if (text instanceof Spannable) {
                int end = text.length();
                Spannable sp = (Spannable) text;
                URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
                SpannableStringBuilder style = new SpannableStringBuilder(text);
                style.clearSpans();
                for (URLSpan url : urls) {
                    MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
                    style.setSpan(myURLSpan, sp.getSpanStart(url),
                            sp.getSpanEnd(url),
                            Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                systemHolder.systemText.setText(style);
            }
        }
    }

    public class MineHolder extends RecyclerView.ViewHolder{
        @ViewInject(R.id.talk_content)
        public TextView contentView;
        @ViewInject(R.id.talk_img)
        public ImageView talkImage;
        @ViewInject(R.id.me_head)
        public ImageView headImage;

        public MineHolder(View itemView) {
            super(itemView);
            // Fills the @ViewInject fields from the inflated row; without this call they would
            // stay null.
            x.view().inject(this, itemView);
        }
    }

    public class SystemHolder extends RecyclerView.ViewHolder{
        @ViewInject(R.id.system_text)
        public TextView systemText;

        public SystemHolder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        if(viewType == 0){
            //我的
            View view = inflater.inflate(R.layout.item_feed_talk_mine, parent, false);
            return new MineHolder(view);
        }else {
            //服务
            View view = inflater.inflate(R.layout.item_feed_talk_mer, parent, false);
            return new SystemHolder(view);
        }
    }

    /**
     * Clickable span that holds one link address and opens it through PublicWebActivity with the
     * same repeat-tap guard used by the image rows.
     */
    public class MyURLSpan extends ClickableSpan {
        public String url;

        public MyURLSpan(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View widget) {
            if(Tools.isButtonDubleClick500())
                return;
            PublicWebActivity.startWithHasDown(context, url, false);
        }
    }
}
