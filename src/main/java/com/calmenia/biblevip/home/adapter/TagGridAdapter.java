/*
 * Binds gallery tags into grid cells, one per item. Each cell shows the tag's name. The cell whose
 * item id equals selectedId also gets a visible marker image and a selected background.
 * setSelectedId stores the id and redraws, so callers should change the highlight only through it.
 */
package com.calmenia.biblevip.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.httplib.dto.GalleryChooseDto;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class TagGridAdapter extends BaseListAdapter<GalleryChooseDto>{

    /**
     * Id of the highlighted tag. It is -1 until setSelectedId is called, so no cell is highlighted
     * unless an item carries id -1.
     */
    public int selectedId = -1;

    public TagGridAdapter(Context mContext) {
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
    }

    public void setSelectedId(int languageId) {
        this.selectedId = languageId;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        ViewHolder vh = null;
        // A holder is inflated and injected only for a fresh cell; a recycled cell reuses the
        // holder stored in its tag.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.item_gallery_tag, parent,
                    false);
            vh = new ViewHolder(contentView);
            contentView.setTag(vh);
        } else {
            vh = (ViewHolder) contentView.getTag();
        }
        vh.tagText.setText(mDataList.get(position).getName());
        // Both branches set both visibility and background, because a recycled cell may still show
        // the previous item's highlight. In dark mode the red drawable is used; otherwise the
        // drawable named gallery_tag_back_select_ plus the style color is looked up by name.
        if (selectedId == mDataList.get(position).getId()) {
            vh.tagImg.setVisibility(View.VISIBLE);
            vh.backAll.setBackgroundResource(PersonPre.getDark() ? R.drawable.gallery_tag_back_select_red :  UIUtils.getResId(mContext,"gallery_tag_back_select_"+PersonPre.getStyleColor()));
        } else {
            vh.tagImg.setVisibility(View.GONE);
            vh.backAll.setBackgroundResource(R.drawable.gallery_tag_back);
        }
        return contentView;
    }

    public LayoutInflater inflater;

    public class ViewHolder {

        @ViewInject(R.id.back_all)
        public FrameLayout backAll;
        @ViewInject(R.id.tag_text)
        public TextView tagText;
        @ViewInject(R.id.tag_img)
        public ImageView tagImg;

        public ViewHolder(View view) {
            x.view().inject(this, view);
        }
    }
}
