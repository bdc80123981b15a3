/*
 * Binds each daily verse in a history list to a row with a date, a text line and a picture loaded
 * through Glide. Theme colours and the row background are chosen from the dark-mode preference on
 * every bind. Rows are inflated from item_history_word_list, and xUtils injects their views in the
 * ViewHolder.
 */
package com.calmenia.biblevip.function;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseAdapter;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.dto.DailyVerseDto;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class HistoryWordAdapter extends BaseAdapter<DailyVerseDto> {
    public LayoutInflater inflater;

    /**
     * Keeps the inflater built from the given context, so rows inflate with that context's theme.
     */
    public HistoryWordAdapter(Context con) {
        context = con;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_history_word_list, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindItemViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        // Colours are set on each bind instead of when the holder is created, so recycled rows
        // follow the current dark-mode setting.
        viewHolder.timeText.setTextColor(context.getResources().getColor(PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
        viewHolder.titleText.setTextColor(context.getResources().getColor(PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        String img = data.get(position).getFimg();
        // The backing image is shown again on each bind, because a recycled holder may have hidden
        // it for an earlier item.
        viewHolder.backImage.setVisibility(View.VISIBLE);
        Glide.with(context).asBitmap().load(img).into(new ImageViewTarget<Bitmap>(viewHolder.image) {
            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
            }

            @Override
            public void onLoadStarted(@Nullable Drawable placeholder) {
                super.onLoadStarted(placeholder);
            }

            // Only a non-null bitmap replaces the picture and hides the backing image, so a load
            // that gives no bitmap leaves the backing image in view.
            @Override
            public void setResource(@Nullable Bitmap resource) {
                if (resource != null) {
                    viewHolder.image.setImageBitmap(resource);
                    viewHolder.backImage.setVisibility(View.GONE);
                }
            }
        });
        // The text line is filled from the item's link field.
        viewHolder.titleText.setText(data.get(position).getLink());
        // The publish time goes through formatUnixTime1 with a "yyyy-MM-dd" pattern, so only the
        // date is shown.
        viewHolder.timeText.setText(DateStampUtils.formatUnixTime1(data.get(position).getPubTime(), "yyyy-MM-dd"));
        viewHolder.background.setBackgroundResource(PersonPre.getDark() ? R.drawable.common_item_back_dark : R.drawable.common_item_back_light);
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.history_title)
        public TextView titleText;
        @ViewInject(R.id.history_img)
        public ImageView image;
        @ViewInject(R.id.history_time)
        public TextView timeText;
        @ViewInject(R.id.all_back)
        public FrameLayout background;
        @ViewInject(R.id.back_img)
        public ImageView backImage;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // xUtils fills the annotated fields from itemView here; until this runs they are null.
            x.view().inject(this, itemView);
        }
    }
}
