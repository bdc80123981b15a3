/*
 * Shows voices in a header grid for a voice-setting dialog and marks one as chosen through
 * selectedIndex. Each item takes one of three looks: the entry whose getAname equals the alto_play
 * string and whose getSorts is 0 gets the ai container and a heading with the tts_read label;
 * other alto_play entries get the choose background; all other voices get a circular avatar with
 * name and languages. Selection is set by index, by voice id or by the default-voice rule, each
 * setter refreshing the grid, and getSelectedVoice reads the chosen item.
 */
package com.calmenia.biblevip.read.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseHeaderGridAdapter;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.httplib.dto.VoiceListItemDto;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class VoiceSetDialogAdapter
        extends BaseHeaderGridAdapter<VoiceListItemDto> {
    public LayoutInflater inflater;
    /**
     * -1 means nothing is chosen; getSelectedVoice has no valid index then, so a selection must be
     * made before calling it.
     */
    public int selectedIndex = -1;

    public VoiceSetDialogAdapter(Context ctx) {
        this.context = ctx;
        inflater = LayoutInflater.from(context);
    }

    public VoiceListItemDto getSelectedVoice() {
        return this.items.get(selectedIndex);
    }

    /**
     * Picks the item matching the alto_play name with getSorts 0; the loop does not stop at a
     * match, so the last match wins, and with no match selectedIndex keeps its old value.
     */
    public void selectDefaultVoice(int idx) {
        for (int i = 0; i < items.size(); i++) {
            if (context.getString(R.string.alto_play).equals(items.get(i).getAname()) && items.get(i).getSorts() == 0) {
                selectedIndex = i;
            }
        }
        notifyDataSetChanged();
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    /**
     * Matches by getAid; aid must be non-null because equals is called on it, the last matching
     * item wins, and no match leaves the selection as it was.
     */
    public void selectVoiceById(String aid) {
        for (int i = 0; i < items.size(); i++) {
            if (aid.equals(items.get(i).getAid())) {
                selectedIndex = i;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * The last two positions return position / 2 and all others -1: with 10 items positions 8 and
     * 9 both give 4, with 9 items positions 7 and 8 give 3 and 4, and with fewer than three items
     * every position gets position / 2.
     */
    @Override
    public long getHeaderId(int position) {
        if (position > items.size() - 3) {
            return (long) position / 2;
        }
        return -1;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        TitleHolder titleHolder;
        // Header views are reused through the tag, so the TitleHolder is injected only once per
        // inflated view.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_head_text, parent, false);
            titleHolder = new TitleHolder(convertView);
            convertView.setTag(titleHolder);
        } else {
            titleHolder = (TitleHolder) convertView.getTag();
        }
        titleHolder.title.setTextColor(
                ContextCompat.getColor(context, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light)
        );

        // The alto_play entry with getSorts 0 gets the tts_read label plus a note that the setting
        // takes effect after an app restart, position 0 otherwise gets the person_play label, and
        // every other position hides the title. getAname is dereferenced here, so these items need
        // a non-null name.
        if (items.get(position).getAname().equals(context.getString(R.string.alto_play)) && items.get(position).getSorts() == 0) {
            titleHolder.title.setText(String.format("%s：(提示:设置后需要重启App生效)", context.getString(R.string.tts_read)));
            titleHolder.title.setVisibility(View.VISIBLE);
        } else {
            if (position == 0) {
                titleHolder.title.setText(String.format("%s：", context.getString(R.string.person_play)));
                titleHolder.title.setVisibility(View.VISIBLE);
            } else {
                titleHolder.title.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Item views are reused the same way as header views, so every property set below must be
        // set again on each call.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_voice_contrast_dialog, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // An item with an empty getAname only has its backgrounds made invisible, which keeps its
        // space in the grid; its other views are not set here.
        if (!TextUtils.isEmpty(items.get(position).getAname())) {
            viewHolder.nameText.setTextColor(
                    ContextCompat.getColor(context, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light)
            );
            viewHolder.aiChooseText.setTextColor(
                    ContextCompat.getColor(context, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light)
            );
            viewHolder.statusText.setTextColor(
                    ContextCompat.getColor(context, PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light)
            );
            // Shows getAnamem when it is non-empty, else falls back to getAname.
            viewHolder.nameText.setText(TextUtils.isEmpty(items.get(position).getAnamem()) ? items.get(position).getAname() : items.get(position).getAnamem());
            viewHolder.statusText.setText(items.get(position).getLangs());

            // Both check images show only on the row at selectedIndex, so an index of -1 marks
            // none.
            if (selectedIndex == position) {
                viewHolder.selectImage.setVisibility(View.VISIBLE);
                viewHolder.aiSelectImage.setVisibility(View.VISIBLE);
            } else {
                viewHolder.selectImage.setVisibility(View.GONE);
                viewHolder.aiSelectImage.setVisibility(View.GONE);
            }
            // In dark mode the fixed hook_dark drawable is used, otherwise a drawable looked up by
            // the name hook_ plus the saved style color; the next ternary is written in the
            // opposite order but picks the same image.
            viewHolder.selectImage.setImageResource(PersonPre.getDark() ?
                    R.drawable.hook_dark :
                    UIUtils.getResId(context, "hook_" + PersonPre.getStyleColor()));
            viewHolder.aiSelectImage.setImageResource(!PersonPre.getDark() ?
                    UIUtils.getResId(context, "hook_" + PersonPre.getStyleColor()) :
                    R.drawable.hook_dark);

            viewHolder.playAllBack.setBackgroundResource(PersonPre.getDark() ?
                    R.drawable.rect_gray_15_dark : R.drawable.rect_gray_15_light);
            viewHolder.chooseBack.setBackgroundResource(!PersonPre.getDark() ?
                    R.drawable.rect_gray_15_light : R.drawable.rect_gray_15_dark);

            if (items.get(position).getAname().equals(context.getString(R.string.alto_play))) {

                // This entry uses a fixed reader icon instead of a loaded image and hides nameText
                // and bottomLayout in favor of aiContainer on the play-all background.
                if (items.get(position).getSorts() == 0) {
                    viewHolder.icon.setImageResource(PersonPre.getDark() ? R.drawable.contrast_reader_man_dark : R.drawable.contrast_reader_man_light);

                    viewHolder.playAllBack.setVisibility(View.VISIBLE);
                    viewHolder.chooseBack.setVisibility(View.GONE);
                    viewHolder.aiContainer.setVisibility(View.VISIBLE);
                    viewHolder.nameText.setVisibility(View.GONE);
                    viewHolder.bottomLayout.setVisibility(View.GONE);
                } else {
                    // Other alto_play entries use the choose background instead of the play-all
                    // one and recolor its centre line and both language labels.
                    viewHolder.playAllBack.setVisibility(View.GONE);
                    viewHolder.chooseBack.setVisibility(View.VISIBLE);
                    viewHolder.centerLine.setBackgroundResource(PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light);
                    viewHolder.englishLangText.setTextColor(ContextCompat.getColor(context, PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
                    viewHolder.chineseLangText.setTextColor(ContextCompat.getColor(context, PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
                }
            } else {
                viewHolder.aiContainer.setVisibility(View.GONE);
                viewHolder.nameText.setVisibility(View.VISIBLE);
                viewHolder.bottomLayout.setVisibility(View.VISIBLE);
                viewHolder.playAllBack.setVisibility(View.VISIBLE);
                viewHolder.chooseBack.setVisibility(View.GONE);
                // The avatar comes from getIcon, drawn as a circle, with a theme-matching head
                // drawable passed as the drawable argument.
                String url = items.get(position).getIcon();
                GlideHelper.showCircleUserAvatar(
                        context, url, viewHolder.icon,
                        PersonPre.getDark() ? R.drawable.me_feedback_myhead_dark : R.drawable.me_feedback_myhead_light);
            }
        } else {
            viewHolder.playAllBack.setVisibility(View.INVISIBLE);
            viewHolder.chooseBack.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    public static class ViewHolder {
        @ViewInject(R.id.voice_name)
        public TextView nameText;

        @ViewInject(R.id.voice_statue)
        public TextView statusText;

        @ViewInject(R.id.voice_icon)
        public ImageView icon;

        @ViewInject(R.id.voice_select)
        public ImageView selectImage;

        @ViewInject(R.id.play_all_back)
        public FrameLayout playAllBack;

        @ViewInject(R.id.choose_back)
        public FrameLayout chooseBack;

        @ViewInject(R.id.e_lang_text)
        public TextView englishLangText;

        @ViewInject(R.id.c_lang_text)
        public TextView chineseLangText;

        @ViewInject(R.id.center_line)
        public View centerLine;

        @ViewInject(R.id.voice_bottom)
        public LinearLayout bottomLayout;

        @ViewInject(R.id.ai_con)
        public LinearLayout aiContainer;

        @ViewInject(R.id.ai_choose)
        public TextView aiChooseText;

        @ViewInject(R.id.ai_select)
        public ImageView aiSelectImage;

        public ViewHolder(View root) {
            x.view().inject(this, root);
        }
    }


    /**
     * Holds the single heading text, filled by the same xUtils injection as ViewHolder.
     */
    public static class TitleHolder {
        @ViewInject(R.id.point_text)
        public TextView title;

        public TitleHolder(View root) {
            x.view().inject(this, root);
        }
    }
}
