/*
 * Binds the list of ideas in a RecyclerView, showing avatar, display name, content, comment and
 * like counts, like state, a VIP icon and a top marker for each item. The constructor loads the
 * user's custom names for other users and prepares the themed icons once; each bind reads the
 * current dark setting for text colours and checks the stored like list. Taps on the like button
 * and the avatar pass the view id and position to the OnViewClickListener, which must be set
 * before items can be tapped.
 */
package com.calmenia.biblevip.bible;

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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseAdapter;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.httplib.dto.IdeaAllDto;
import com.calmenia.httplib.intf.OnViewClickListener;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class IdeaListAdapter extends BaseAdapter<IdeaAllDto> {

    public LayoutInflater inflater;
    /**
     * Captured once at construction and used only to pick the three icons; text colours in
     * onBindItemViewHolder read the setting afresh.
     */
    public boolean darkMode;
    public Drawable likeSelectedIcon;
    public Drawable likeIcon;
    public Drawable commentIcon;
    public OnViewClickListener viewClickListener;
    public Gson gson;
    /**
     * User id to custom display name; starts empty and stays empty when no user is logged in or
     * parsing throws.
     */
    public Map<String, String> markNames = new HashMap<>();
    public Type mapType = new TypeToken<Map<String, String>>() {
    }.getType();

    public IdeaListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        darkMode = PersonPre.getDark();
        gson = new Gson();
        if (!TextUtils.isEmpty(PersonPre.getUserID())) {
            try {
                // Gson returns null for null or empty input, so markNames can end up null, which
                // is why the bind checks it before use.
                markNames = gson.fromJson(PersonalPre.getMarkNameList(), mapType);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        likeSelectedIcon = ContextCompat.getDrawable(this.context, darkMode ? R.drawable.idea_like_select_dark : R.drawable.idea_like_select_light);
        likeIcon = ContextCompat.getDrawable(this.context, darkMode ? R.drawable.idea_like_dark : R.drawable.idea_like_light);
        commentIcon = ContextCompat.getDrawable(this.context, darkMode ? R.drawable.idea_comment_dark : R.drawable.idea_comment_light);
        // setCompoundDrawables draws with the bounds already on the drawable, so each icon is
        // given its minimum size here.
        likeSelectedIcon.setBounds(0, 0, likeSelectedIcon.getMinimumWidth(), likeSelectedIcon.getMinimumHeight());
        commentIcon.setBounds(0, 0, commentIcon.getMinimumWidth(), commentIcon.getMinimumHeight());
        likeIcon.setBounds(0, 0, likeIcon.getMinimumWidth(), likeIcon.getMinimumHeight());
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_idea_content, parent, false);
        return new ViewHolder(view);
    }

    public void setViewClickListener(OnViewClickListener listener) {
        this.viewClickListener = listener;
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ViewHolder ideaHolder = (ViewHolder) holder;
        final IdeaAllDto item = data.get(position);
        // Shadows the field so text colours follow the setting at bind time while the icons keep
        // the theme from construction.
        boolean darkMode = PersonPre.getDark();
        ideaHolder.commentView.setTextColor(ContextCompat.getColor(context, darkMode ? R.color.text_gray_dark : R.color.text_gray_light));
        ideaHolder.likeView.setTextColor(ContextCompat.getColorStateList(context, darkMode ? R.color.gray_red_dark : R.color.gray_red_light));
        ideaHolder.nickView.setTextColor(ContextCompat.getColor(context, darkMode ? R.color.text_not_dark : R.color.text_not_light));
        ideaHolder.contentView.setTextColor(ContextCompat.getColor(context, darkMode ? R.color.main_text_dark : R.color.main_text_light));
        String icon = item.getAvatar();
        if (TextUtils.isEmpty(icon)) {
            icon = NumSetUtils.getUserIcon(item.getUserId());
        }
        GlideHelper.showCircleUserAvatar(icon, ideaHolder.avatarView);
        // A custom name the user set for that author replaces the author's own nickname.
        if (markNames != null && !markNames.isEmpty() && markNames.containsKey(item.getUserId())) {
            ideaHolder.nickView.setText(markNames.get(item.getUserId()));
        } else {
            ideaHolder.nickView.setText(item.getNickName());
        }
        ideaHolder.commentView.setText(String.valueOf(item.getCommentCount()));
        // The like count goes through NumSetUtils.changeLargeNum while the comment count is shown
        // as a plain number.
        ideaHolder.likeView.setText(NumSetUtils.changeLargeNum(item.getPraiserCount()));
        ideaHolder.contentView.setText(item.getContent());
        ideaHolder.commentView.setCompoundDrawables(commentIcon, null, null, null);
        // Liked only for a logged-in user whose stored like list holds this idea's thinkId as a
        // string; the selected state drives the like text's colour state list.
        if (!TextUtils.isEmpty(PersonPre.getUserID()) && PersonalPre.getIdeaLikeList().contains(String.valueOf(data.get(position).getThinkId()))) {
            ideaHolder.likeView.setSelected(true);
            ideaHolder.likeView.setCompoundDrawables(likeSelectedIcon, null, null, null);
        } else {
            ideaHolder.likeView.setSelected(false);
            ideaHolder.likeView.setCompoundDrawables(likeIcon, null, null, null);
        }
        // auths equal to 1 shows the VIP icon; any other value hides it.
        if (data.get(position).getAuths() == 1) {
            ideaHolder.vipIcon.setVisibility(View.VISIBLE);
        } else {
            ideaHolder.vipIcon.setVisibility(View.GONE);
        }
        ideaHolder.centerLine.setBackgroundResource(darkMode ? R.drawable.line_color_dark : R.drawable.line_color_light);
        ideaHolder.container.setBackgroundResource(darkMode ? R.drawable.idea_text_back_dark : R.drawable.idea_text_back_light);
        if (item.isTop()) {
            ideaHolder.hotTopView.setVisibility(View.VISIBLE);
        } else {
            ideaHolder.hotTopView.setVisibility(View.GONE);
        }
        // position is captured at bind time, so each listener reports the index this holder had
        // when last bound.
        ideaHolder.likeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewClickListener.onViewClick(v.getId(), position);
            }
        });
        ideaHolder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewClickListener.onViewClick(v.getId(), position);
            }
        });
    }

    /**
     * Fields are filled by xUtils injection right after the RecyclerView.ViewHolder constructor
     * runs.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.idea_nick)
        public TextView nickView;
        @ViewInject(R.id.idea_content)
        public TextView contentView;
        @ViewInject(R.id.idea_avatar)
        public ImageView avatarView;
        @ViewInject(R.id.idea_like)
        public TextView likeView;
        @ViewInject(R.id.idea_comment)
        public TextView commentView;
        @ViewInject(R.id.hot_top)
        public TextView hotTopView;
        @ViewInject(R.id.center_line)
        public View centerLine;
        @ViewInject(R.id.vip_icon)
        public ImageView vipIcon;
        @ViewInject(R.id.idea_container)
        public LinearLayout container;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }


}
