/*
 * Binds the not-downloaded dictionaries of the selected language group in DictionaryRFNragment.
 * The load icon starts a download through the fragment and shows as selected, with progress text,
 * while percentMap holds an entry for the item. Tapping a row opens the detail screen without a
 * local copy, and that screen's action closes the host with the dictionary selected.
 */
package com.calmenia.biblevip.mine.resource;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.adapter.CommonRecyclerAdapter;
import com.calmenia.biblevip.base.adapter.ViewHolder;
import com.calmenia.biblevip.home.activity.BibleBookDetailActivity;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.httplib.dto.BibleItemDto;
import com.zhy.changeskin.SkinManager;

class UnloadListAdapter extends CommonRecyclerAdapter<BibleItemDto> {
    public final DictionaryRFNragment fragment;

    public UnloadListAdapter(DictionaryRFNragment fragment, Context context, int layoutId) {
        super(context, layoutId);
        this.fragment = fragment;
    }

    private void downloadDictionary(BibleItemDto dto, View view) {
        fragment.downloadDictionary(dto);
    }

    private void openDictionaryDetail(BibleItemDto dto, View view) {
        fragment.activity.setBibleChanged(true);
        BibleBookDetailActivity.start(fragment.getHostActivity(), dto, null, "2", new UnloadItemClickListener(UnloadListAdapter.this, dto));
    }

    @Override
    public void convert(ViewHolder viewHolder, BibleItemDto itemDto, int position) {
        TextView nameTv = viewHolder.getView(R.id.dictionary_name);
        TextView loadText = viewHolder.getView(R.id.use_dic);
        ImageView loadImg = viewHolder.getView(R.id.load_img);
        TextView loadPercent = viewHolder.getView(R.id.load_percent);
        View childLine = viewHolder.getView(R.id.child_bottom_line);
        ImageView selectType = viewHolder.getView(R.id.select_type);
        // Applies the current skin to the recycled row before the colors below are set explicitly.
        SkinManager.getInstance().injectSkin(viewHolder.itemView);
        nameTv.setText(itemDto.getName());
        nameTv.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        int loadImgId = UIUtils.getResId(mContext, "new_bible_load_" + PersonPre.getStyleColor());
        loadImg.setImageResource(PersonPre.getDark() ? R.drawable.new_bible_load_dark : loadImgId);
        loadPercent.setTextColor(UIUtils.getStyleColor(mContext));
        childLine.setBackgroundResource(PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light);
        childLine.setVisibility(View.VISIBLE);
        loadImg.setVisibility(View.VISIBLE);
        loadPercent.setVisibility(View.VISIBLE);
        loadText.setVisibility(View.INVISIBLE);
        // The fragment rebinds this adapter on every progress callback, so the text follows the
        // download.
        if (fragment.percentMap.containsKey(itemDto.getId())) {
            loadImg.setSelected(true);
            loadPercent.setText(fragment.percentMap.get(itemDto.getId()));
        } else {
            loadImg.setSelected(false);
            loadPercent.setText("");
        }
        loadImg.setOnClickListener(v -> downloadDictionary(itemDto, v));
        viewHolder.itemView.setOnClickListener(v -> openDictionaryDetail(itemDto, v));
    }
}
