/*
 * Binds a list of FocusDto records into the rows of a follow list, one layout per row. The
 * constructor flag picks which person each row shows: the followed person's name and icon, or the
 * nickname and icon fields. Every bind reapplies the dark or light colours from
 * PersonPre.getDark(), because recycled rows keep whatever the last bind gave them. Taps on the
 * name area and on the follow button go to clickListener with the tapped view's id and the row
 * position, so the owner tells the two apart by id. The owner sets the listener with
 * setOnViewClickListener.
 */
package com.calmenia.biblevip.mine.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseAdapter;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.dto.FocusDto;
import com.calmenia.httplib.intf.OnViewClickListener;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class FocusListAdapter extends BaseAdapter<FocusDto> {

    public LayoutInflater inflater;
    public boolean showFollowed = false;//showFollowed 为true时显示被关注人，否则显示关注
    /**
     * One drawable shared by every row. It is shown to the right of the name in followed mode.
     */
    public Drawable editIcon;

    /**
     * Receives both kinds of row tap and is set through setOnViewClickListener. A row only calls
     * it when the user taps, so binding alone never reads it.
     */
    public OnViewClickListener clickListener;

    public FocusListAdapter(Context context, boolean showFollowed) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.showFollowed = showFollowed;
        editIcon = ContextCompat.getDrawable(context, R.drawable.interactive_edit);
        // setCompoundDrawables draws nothing unless the drawable has bounds, so the bounds are set
        // here once to the icon's minimum size.
        editIcon.setBounds(0, 0, editIcon.getMinimumWidth(), editIcon.getMinimumHeight());

    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.item_focus_idea, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        String showName;
        // The flag decides which DTO field supplies the name. The avatar call below makes the same
        // choice between followed icon and icon.
        if (showFollowed) showName = data.get(position).getFollowedName();
        else showName = data.get(position).getNickName();
        viewHolder.allContainer.setBackgroundResource(PersonPre.getDark() ? R.drawable.common_item_back_dark : R.drawable.common_item_back_light);
        viewHolder.focusName.setText(showName);
        viewHolder.focusText.setText(data.get(position).getHasAttention() == 1 ? context.getString(R.string.already_focus) : context.getString(R.string.focus));
        GlideHelper.showCircleUserAvatar(showFollowed ? data.get(position).getFollowedIcon() : data.get(position).getIcon(), viewHolder.focusIcon);
        // Hides the divider above the first row only, so the list starts without a line at its
        // top.
        if (position == 0) {
            viewHolder.topLine.setVisibility(View.GONE);
        } else viewHolder.topLine.setVisibility(View.VISIBLE);
        viewHolder.focusName.setTextColor(ContextCompat.getColor(context, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        // In followed mode a non-empty mark name replaces the shown name, and the original name
        // moves to the smaller focusNick line. For example, mark name "Pastor" and followed name
        // "Tom" give focusName "Pastor" and focusNick "Tom". With no mark name, focusNick is
        // hidden.
        if (showFollowed) {
            viewHolder.focusName.setCompoundDrawables(null, null, editIcon, null);
            if (!TextUtils.isEmpty(data.get(position).getMarkName())) {
                viewHolder.focusNick.setText(showName);
                viewHolder.focusName.setText(data.get(position).getMarkName());
                viewHolder.focusNick.setVisibility(View.VISIBLE);
            } else viewHolder.focusNick.setVisibility(View.GONE);
        }
        // The listener captures the position as it was at bind time, and the owner receives that
        // value.
        viewHolder.focusNameContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onViewClick(v.getId(), position);
            }
        });
        viewHolder.focusNick.setTextColor(ContextCompat.getColor(context
                , PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
        viewHolder.focusText.setTextColor(ContextCompat.getColorStateList(context
                , PersonPre.getDark() ? R.color.focus_text_dark : R.color.focus_text_light));
        viewHolder.focusText.setBackgroundResource(PersonPre.getDark() ? R.drawable.my_focus_select_dark : R.drawable.my_focus_select_light);
        // hasAttention 1 means already followed. The selected state drives both the colour state
        // list and the selector background set just above, so it must match the text.
        if (data.get(position).getHasAttention() == 1) {
            viewHolder.focusText.setSelected(true);
            viewHolder.focusText.setText(context.getString(R.string.already_focus));
        } else {
            viewHolder.focusText.setSelected(false);
            viewHolder.focusText.setText(context.getString(R.string.focus));
        }
        // auths equal to 1 shows the badge; any other value hides it.
        if (data.get(position).getAuths() == 1)
            viewHolder.vipIcon.setVisibility(View.VISIBLE);
        else viewHolder.vipIcon.setVisibility(View.GONE);
        viewHolder.topLine.setBackgroundResource(PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light);
        viewHolder.focusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onViewClick(v.getId(), position);
            }
        });
    }

    public void setOnViewClickListener(OnViewClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * xUtils fills each annotated field with the view of that id, so the ids must exist in
     * item_focus_idea.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.top_line)
        public View topLine;
        @ViewInject(R.id.focus_icon)
        public ImageView focusIcon;
        @ViewInject(R.id.focus_nick)
        public TextView focusNick;
        @ViewInject(R.id.focus_name)
        public TextView focusName;
        @ViewInject(R.id.focus_text)
        public TextView focusText;
        @ViewInject(R.id.all_container)
        public FrameLayout allContainer;
        @ViewInject(R.id.focus_name_container)
        public LinearLayout focusNameContainer;
        @ViewInject(R.id.vip_icon)
        public ImageView vipIcon;//是否校验💗

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // Injection runs in the constructor, so every field is set before the first bind reads
            // it.
            x.view().inject(this, itemView);
        }
    }


}
