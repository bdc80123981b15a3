/*
 * Renders a flat list of downloadable translations. Each row shows the name with its short name,
 * the size and a download icon, plus progress text taken from downloadTexts by item id. A tap on
 * the icon reports the row position to downLoadClick. inflater, downloadTexts and downLoadClick
 * are public fields assigned nowhere in this class, so a caller must set them before the list is
 * drawn or tapped.
 */
package com.calmenia.biblevip.home.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.httplib.dto.BibleItemDto;

import java.util.Map;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class UnloadLanguageAdapter extends BaseListAdapter<BibleItemDto> {

    public LayoutInflater inflater;

    /**
     * Progress text keyed by item id; an entry marks that row as downloading.
     */
    public Map<String,String> downloadTexts;

    public interface DownLoadClick{
        public void onDownload(int position);
    }

    public DownLoadClick downLoadClick;

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        ViewHolder vh=null;
        if(contentView==null){
            contentView= inflater.inflate(R.layout.item_un_down,parent,false);
            vh=new ViewHolder(contentView);
            contentView.setTag(vh);
        }else{
            vh= (ViewHolder) contentView.getTag();
        }
        // The name and short name share one line: name A with short name B shows as A (B).
        vh.unDownName.setText(String.format("%s (%s)",
                mDataList.get(position).getName(),mDataList.get(position).getNameMin()));
        vh.bibleLanguage.setText(String.format("(%s)",mDataList.get(position).getSize()));

        // Both branches reset visibility and icon state, because a recycled row may still show
        // another item's progress.
        if(downloadTexts.containsKey(mDataList.get(position).getId())){
            vh.downloadingText.setVisibility(View.VISIBLE);
            vh.downloadingText.setText(downloadTexts.get(mDataList.get(position).getId()));
            vh.downloadIcon.setSelected(true);
        }else{
            vh.downloadingText.setVisibility(View.GONE);
            vh.downloadIcon.setSelected(false);
        }
        // The icon drawable and all colors are reapplied on every bind, so a theme change shows as
        // soon as the list is redrawn.
        vh.downloadIcon.setImageResource(
                PersonPre.getDark() ? R.drawable.download_ing_dark :  UIUtils.getResId(mContext,"download_ing_"+PersonPre.getStyleColor()));
        vh.downloadIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position rather than the item, so the receiver looks up the data
                // itself.
                downLoadClick.onDownload(position);
            }
        });
        vh.unDownName.setTextColor(mContext.getResources().getColor(PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        vh.bibleLanguage.setTextColor(mContext.getResources().getColor(PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
        vh.downloadingText.setTextColor(UIUtils.getStyleColor(mContext));
        vh.bottomLine.setBackgroundResource( PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light);
        return contentView;
    }

    public class ViewHolder {

        @ViewInject(R.id.un_down_name)
        public TextView unDownName;
        @ViewInject(R.id.download_icon)
        public ImageView downloadIcon;
        @ViewInject(R.id.downloading_text)
        public TextView downloadingText;
        @ViewInject(R.id.bible_language)
        public TextView bibleLanguage;
        @ViewInject(R.id.bottom_line)
        public View bottomLine;

        public ViewHolder(View view) {
            x.view().inject(this,view);
        }
    }
}
