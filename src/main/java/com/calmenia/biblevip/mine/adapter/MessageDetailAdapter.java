/*
 * Shows the parts of a message body, and each part's type number serves directly as its
 * RecyclerView view type. Because of this, the same number picks the layout in
 * onCreateItemViewHolder and the holder cast in onBindItemViewHolder, and the two switches must
 * stay in step. Text rows show the content string as it is. Link and image rows hold JSON in their
 * content, which the shared Gson parses into LinkDto or MessageImgDto. A parse failure is printed,
 * and that row keeps whatever its views already showed.
 */
package com.calmenia.biblevip.mine.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseAdapter;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.dto.BodyDto;
import com.calmenia.httplib.dto.LinkDto;
import com.calmenia.httplib.dto.MessageImgDto;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MessageDetailAdapter extends BaseAdapter<BodyDto> {

    public LayoutInflater inflater;
    /**
     * One Gson instance is reused for every bind instead of being built per row.
     */
    public Gson gson;
    /**
     * An instance is needed here because the image calls are instance methods, unlike the static
     * avatar call used by other adapters.
     */
    public GlideHelper glideHelper;

    public MessageDetailAdapter(Context mContext) {
        this.context = mContext;
        inflater = LayoutInflater.from(context);
        gson = new Gson();
        glideHelper = new GlideHelper(context);
    }

    /**
     * 1消息为文字,2为链接,3为小图,4为大图,5为视频,
     */
    @Override
    public int getItemViewType(int position) {
        // Returning the raw type means a part with, say, type 3 is always created and bound as a
        // NormalImgHolder.
        return data.get(position).getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1:
                View v1 = inflater.inflate(R.layout.item_message_text, parent, false);
                return new TextHolder(v1);
            case 2:
                View v2 = inflater.inflate(R.layout.item_message_link, parent, false);
                return new LinkHolder(v2);
            case 3:
                View v3 = inflater.inflate(R.layout.item_message_normal_img, parent, false);
                return new NormalImgHolder(v3);
            case 4:
                View v4 = inflater.inflate(R.layout.item_message_large_img, parent, false);
                return new LargeImgHolder(v4);
            case 5:
                View v5 = inflater.inflate(R.layout.item_message_video, parent, false);
                return new VideoHolder(v5);
        }
        // Types outside 1 to 5 fall back to the base class's own holder creation.
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is read again from the data, and the cast below is only valid because
        // getItemViewType returned the same number when the holder was created.
        int type = data.get(position).getType();
        switch (type) {
            case 1: {
                TextHolder textHolder = (TextHolder) holder;
                textHolder.messageText.setText(data.get(position).getContent());
                textHolder.messageText.setTextColor(ContextCompat.getColor(context, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
                break;
            }
            case 2:
                LinkHolder linkHolder = (LinkHolder) holder;
                try {
                    // Gson returns null for null or empty input. The following getText call then
                    // throws, and the catch below absorbs it together with malformed JSON.
                    LinkDto linkDto = gson.fromJson(data.get(position).getContent(), LinkDto.class);
                    linkHolder.messageLink.setText(linkDto.getText());
                    linkHolder.messageLink.setTextColor(ContextCompat.getColor(context, PersonPre.getDark() ? R.color.bible_color_dark : R.color.bible_color_red));
                    // OR-ing the underline bit into the current flags keeps existing paint flags,
                    // such as anti-aliasing. Setting the flag alone would drop them.
                    linkHolder.messageLink.getPaint().setFlags(linkHolder.messageLink.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                NormalImgHolder normalImgHolder = (NormalImgHolder) holder;
                try {
                    MessageImgDto imgDto = gson.fromJson(data.get(position).getContent(), MessageImgDto.class);
                    // Height is passed before width, which is the argument order showNormalImg
                    // takes. The large-image branch uses the same order.
                    glideHelper.showNormalImg(imgDto.getUrl(), normalImgHolder.normalImg, imgDto.getHeight(), imgDto.getWidth());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 4:
                LargeImgHolder largeImgHolder = (LargeImgHolder) holder;
                try {
                    MessageImgDto lImgDto = gson.fromJson(data.get(position).getContent(), MessageImgDto.class);
                    glideHelper.showLargeImg(lImgDto.getUrl(), largeImgHolder.largeImg, lImgDto.getHeight(), lImgDto.getWidth());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 5:
                VideoHolder videoHolder = (VideoHolder) holder;
                break;
        }
    }

    /**
     * Each holder class injects its views through xUtils, so its annotated ids must exist in the
     * layout inflated for its type.
     */
    public class TextHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.message_text)
        public TextView messageText;

        public TextHolder(@NonNull View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }

    public class LargeImgHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.message_l_img)
        public ImageView largeImg;

        public LargeImgHolder(@NonNull View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }

    public class VideoHolder extends RecyclerView.ViewHolder {

        public VideoHolder(@NonNull View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }

    public class NormalImgHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.normal_img)
        public ImageView normalImg;

        public NormalImgHolder(@NonNull View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }

    public class LinkHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.message_link)
        public TextView messageLink;

        public LinkHolder(@NonNull View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }
}
