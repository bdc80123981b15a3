/*
 * Binds the downloaded dictionaries shown at the top of DictionaryRFNragment, reading the
 * fragment's versionMap, percentMap, deleteMode and allList on each bind. A row tap opens the
 * detail screen, the use button closes the host with that dictionary, and in delete mode the icon
 * deletes its files through the fragment.
 */
package com.calmenia.biblevip.mine.resource;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.adapter.CommonRecyclerAdapter;
import com.calmenia.biblevip.base.adapter.ViewHolder;
import com.calmenia.biblevip.home.activity.BibleBookDetailActivity;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.httplib.dto.BibleItemDto;

class DownloadListAdapter extends CommonRecyclerAdapter<BibleItemDto> {
    public final DictionaryRFNragment fragment;

    public DownloadListAdapter(DictionaryRFNragment fragment, Context context, int layoutId) {
        super(context, layoutId);
        this.fragment = fragment;
    }

    /**
     * Prefers the catalogue entry with the same id, which carries the latest server data, and
     * passes the downloaded copy as the local one; falls back to dto when allList has no match.
     */
    private void openDictionaryDetail(BibleItemDto dto, View view) {
        fragment.activity.setBibleChanged(true);
        BibleItemDto itemDto = dto;
        for (BibleItemDto dto1 : fragment.allList) {
            if (dto1.getId().equals(dto.getId())) {
                itemDto = dto1;
            }
        }
        BibleBookDetailActivity.start(fragment.getHostActivity(), itemDto, dto, "2", new DownloadItemClickListener(DownloadListAdapter.this, dto));
    }

    private void openDictionary(BibleItemDto dto, View view) {
        fragment.activity.finishWithDictionary(dto.getId());
    }

    /**
     * Deletes the local files of dto through the fragment; the icon bound to this is visible only
     * in delete mode.
     */
    private void downloadDictionary(BibleItemDto dto, View view) {
        fragment.deleteLocalDictionary(dto);
    }

    @Override
    public void convert(ViewHolder viewHolder, BibleItemDto itemDto, int position) {
        CardView cardView = viewHolder.getView(R.id.down_container);
        cardView.setCardBackgroundColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.dark_default_color : R.color.white));
        TextView nameTv = viewHolder.getView(R.id.dictionary_name);
        TextView useTv = viewHolder.getView(R.id.use_dic);
        ImageView loadImg = viewHolder.getView(R.id.load_img);
        TextView loadPercent = viewHolder.getView(R.id.load_percent);
        viewHolder.getView(R.id.view_bottom).setVisibility(View.VISIBLE);
        ImageView selectType = viewHolder.getView(R.id.select_type);
        viewHolder.itemView.setOnClickListener(v -> openDictionaryDetail(itemDto, v));
        // A missing map entry makes the unboxing throw, which is caught and leaves version at -1
        // so no notice shows.
        long version = -1;
        try {
            version = fragment.versionMap.get(itemDto.getId());
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // A local copy older than the catalogue gets the update notice; e.g. local version 3
        // against 4 in versionMap shows it, 4 against 4 does not.
        boolean isNew = version >= 0 && itemDto.getVersion() < version;
        TextView tvNewVersion = viewHolder.getView(R.id.tv_new_version_notice);
        if (isNew) {
            tvNewVersion.setVisibility(View.VISIBLE);
        } else {
            tvNewVersion.setVisibility(View.GONE);
        }
        nameTv.setText(itemDto.getName());
        nameTv.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        int loadImgId = UIUtils.getResId(mContext, "new_bible_load_" + PersonPre.getStyleColor());
        loadImg.setImageResource(PersonPre.getDark() ? R.drawable.new_bible_load_dark : loadImgId);
        loadPercent.setTextColor(UIUtils.getStyleColor(mContext));
        loadImg.setVisibility(View.VISIBLE);
        loadPercent.setVisibility(View.VISIBLE);
        useTv.setVisibility(View.INVISIBLE);
        useTv.setBackgroundResource(PersonPre.getDark() ? R.drawable.circle_button_empty_dark : UIUtils.getResId(mContext, "circle_button_empty_" + PersonPre.getStyleColor()));
        useTv.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.read_main_dark : UIUtils.getColorId(mContext, "bible_color_" + PersonPre.getStyleColor())));
        // Progress text is set here, though loadPercent is hidden again at the end of the bind.
        if (fragment.percentMap.containsKey(itemDto.getId())) {
            loadImg.setSelected(true);
            loadPercent.setText(fragment.percentMap.get(itemDto.getId()));
        } else {
            loadImg.setSelected(false);
            loadPercent.setText("");
        }
        // Delete mode turns the load icon into a delete icon; normal mode shows the use button, or
        // a hook and theme-colored name for the current reading dictionary.
        if (fragment.deleteMode) {
            loadImg.setVisibility(View.VISIBLE);
            loadImg.setImageResource(PersonPre.getDark() ? R.drawable.dl_home_delete_dark : R.drawable.dl_home_delete_light);
            useTv.setVisibility(View.GONE);
            selectType.setVisibility(View.GONE);
        } else {
            useTv.setVisibility(View.VISIBLE);
            loadImg.setVisibility(View.GONE);
            selectType.setVisibility(View.GONE);
            if (PersonPre.getDictionaryRead().equals(itemDto.getId())) {
                selectType.setImageResource(PersonPre.getDark() ? R.drawable.hook_dark : UIUtils.getResId(mContext, "hook_" + PersonPre.getStyleColor()));
                selectType.setVisibility(View.VISIBLE);
                useTv.setVisibility(View.INVISIBLE);
                nameTv.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : UIUtils.getColorId(mContext, "bible_color_" + PersonPre.getStyleColor())));
            }
        }
        loadPercent.setVisibility(View.GONE);
        useTv.setOnClickListener(v -> openDictionary(itemDto, v));
        loadImg.setOnClickListener(v -> downloadDictionary(itemDto, v));
    }
}
