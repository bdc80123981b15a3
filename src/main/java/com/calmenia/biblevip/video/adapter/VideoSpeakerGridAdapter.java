/*
 * A BaseAdapter that renders speaker icons and nicknames, keeping each row's holder in its view
 * tag and choosing the default image from the dark-mode preference. There is no constructor, so
 * context and speakers are public fields that a caller must assign before the adapter is used.
 */
package com.calmenia.biblevip.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.dto.video.VideoSpeakerDto;
import com.zhy.changeskin.SkinManager;

import java.util.List;

public class VideoSpeakerGridAdapter extends BaseAdapter {
    public Context context;
    public List<VideoSpeakerDto> speakers;

    @Override
    public int getCount() {
        return speakers.size();
    }

    @Override
    public Object getItem(int i) {
        return speakers.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The item id is the position itself.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A null view means there is nothing to recycle, so the layout is inflated, both child
        // views are looked up once, the skin is applied and the holder is stored in the tag; a
        // recycled view takes its holder back from the tag.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_video_speaker,
                    viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.iconView = view.findViewById(R.id.item_video_speaker_iv);
            viewHolder.nicknameView = view.findViewById(R.id.item_video_speaker_tv);
            SkinManager.getInstance().injectSkin(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // Both trailing arguments come out as the same image: when PersonPre.getDark() is true
        // both are the dark default, and when it is false both are the light default.
        GlideHelper.showCornerImg(speakers.get(i).getIcon(), 31, viewHolder.iconView,
                PersonPre.getDark() ? R.mipmap.zn_tv_default_dark : R.mipmap.zn_tv_default_light, !PersonPre.getDark() ? R.mipmap.zn_tv_default_light : R.mipmap.zn_tv_default_dark);
        viewHolder.nicknameView.setText(speakers.get(i).getNickname());
        return view;
    }

    public class ViewHolder {
        public ImageView iconView;
        public TextView nicknameView;
    }

    public interface OnItemListener {
    }
}
