/*
 * Shows study-group square entries as themed cards, each with a title, summary, icon and three
 * counters, and reports a tap on a card to an optional OnViewClickListener. onCreateItemViewHolder
 * inflates each card, applies the skin and wraps the card in a ViewHolder whose fields xUtils
 * fills from the @ViewInject ids. onBindItemViewHolder then reads the dto at that position from
 * data and writes its text, image and colors. Dark or light colors are chosen from PersonPre on
 * every bind, so recycled cards follow the current theme.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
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
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.dto.bibleStudy.BibleStudySquareDto;
import com.calmenia.httplib.intf.OnViewClickListener;
import com.zhy.changeskin.SkinManager;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class BibleStudyGroupSquareAdapter extends BaseAdapter<BibleStudySquareDto> {
    public boolean expanded = false;
    public LayoutInflater inflater;
    public OnViewClickListener itemClickListener;

    /**
     * context is stored here because every bind reads it to resolve colors and drawables.
     */
    public BibleStudyGroupSquareAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.plan_name) public TextView title;
        @ViewInject(R.id.plan_intro) public TextView summary;
        @ViewInject(R.id.bible_study_np_count) public TextView npCount;
        @ViewInject(R.id.bible_study_com_count) public TextView comCount;
        @ViewInject(R.id.bible_study_icon)
        public ImageView icon;
        @ViewInject(R.id.bible_study_top_count)
        public TextView topCount;
        @ViewInject(R.id.back_all)
        public LinearLayout body;
        @ViewInject(R.id.line)
        public View line;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // Injection has to run in the constructor; until it does, each @ViewInject field is
            // null and binding would fail.
            x.view().inject(this, itemView);
        }
    }

    /**
     * Suppresses the lint warning about using the position parameter inside the click listener
     * below.
     */
    @SuppressLint("RecyclerView")
    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ViewHolder vh = (ViewHolder) holder;
        BibleStudySquareDto dto = data.get(position);
        vh.title.setText(dto.getTitle());
        // Counters go through String.valueOf so they are shown as text; TextView.setText with an
        // int would treat the int as a string resource id.
        vh.npCount.setText(String.valueOf(dto.getNpCount()));
        vh.comCount.setText(String.valueOf(dto.getComCount()));
        vh.summary.setText(dto.getSummary());
        GlideHelper.showCornerLocalImg(dto.getIcon(), 5, vh.icon, R.mipmap.check_img_default);
        vh.topCount.setText(String.valueOf(dto.getTopCount()));
        vh.title.setTextColor(ContextCompat.getColor(context, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        vh.summary.setTextColor(ContextCompat.getColor(context, PersonPre.getDark() ? R.color.text_color_not_dark : R.color.text_color_not_light));
        vh.npCount.setTextColor(ContextCompat.getColor(context, PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));

        vh.body.setBackgroundResource(PersonPre.getDark() ? R.drawable.common_item_back_dark : R.drawable.common_item_back_light);
        vh.topCount.setTextColor(ContextCompat.getColor(context, PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
        vh.line.setBackground(ContextCompat.getDrawable(context, PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light));

        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap with no listener set is ignored; otherwise the listener receives 0 as its
                // first argument and the bound position.
                if (itemClickListener != null)
                    itemClickListener.onViewClick(0, position);
            }
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the view itself; passing parent
        // still gives the card the parent's layout params.
        View view = inflater.inflate(R.layout.item_bible_study_group_square, parent, false);
        // The skin is applied once when the card is created, while the dark or light colors are
        // applied again on each bind.
        SkinManager.getInstance().injectSkin(view);
        return new ViewHolder(view);
    }

    public void setItemClickListener(OnViewClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
