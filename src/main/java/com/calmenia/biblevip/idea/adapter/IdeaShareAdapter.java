/*
 * Binds a list of idea comments to rows of the item_idea_share layout for an AdapterView, reading
 * items from the inherited mDataList. getView reuses a recycled row when one is passed in and
 * keeps its view holder in the row's tag, so child views are looked up only when a row is first
 * inflated. Each row shows the commenter's circular avatar, nickname, time, praise count and
 * comment text.
 */
package com.calmenia.biblevip.idea.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.httplib.dto.IdeaCommentDto;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class IdeaShareAdapter extends BaseListAdapter<IdeaCommentDto> {

    public LayoutInflater inflater;

    public IdeaShareAdapter(Context mContext) {
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no recycled row is available, so one is inflated and its holder
        // is stored as the tag; otherwise the holder stored earlier is read back from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_idea_share, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        GlideHelper.showCircleUserAvatar(mDataList.get(position).getAvatar(), holder.avatar);
        holder.nickName.setText(mDataList.get(position).getNickName());
        holder.time.setText(DateStampUtils.formatUnixTime1(mDataList.get(position).getTime(), "MM-dd HH:mm"));
        holder.praiseCount.setText(String.valueOf(mDataList.get(position).getPraiserCount()));
        holder.content.setText(mDataList.get(position).getCommentContent());
        // The top divider is hidden only on the first row, so the list does not begin with a line;
        // both branches set visibility because recycled rows keep their old state.
        if(position==0){
            holder.topLine.setVisibility(View.GONE);
        }else{
            holder.topLine.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    public class ViewHolder {
        @ViewInject(R.id.top_line)
        public View topLine;

        @ViewInject(R.id.comment_avatar)
        public ImageView avatar;
        @ViewInject(R.id.comment_name)
        public TextView nickName;

        @ViewInject(R.id.comment_time)
        public TextView time;
        @ViewInject(R.id.like_num)
        public TextView praiseCount;
        @ViewInject(R.id.comment_content)
        public TextView content;

        public ViewHolder(View v) {
            x.view().inject(this, v);
        }
    }
}
