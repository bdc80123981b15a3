/*
 * Feeds a grid of reading voices, with header rows, used to pick the voice a contrast translation
 * is read with. Each VerseVoiceDto is drawn in one of three ways: as a blank placeholder, as the
 * text-to-speech entry matched by the alto_play name, or as a human voice whose avatar is loaded
 * through GlideHelper. The chosen entry is tracked as selectedPosition. It is set directly or
 * found from a stored "voice%speed" value by selectByAid, and each change redraws the whole grid.
 */
package com.calmenia.biblevip.home.contrast;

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
import com.calmenia.httplib.dto.VerseVoiceDto;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class VoiceDialogAdapter extends BaseHeaderGridAdapter<VerseVoiceDto>{

    /**
     * -1 means no voice is marked.
     */
    public int selectedPosition = -1;

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        this.notifyDataSetChanged();
    }

    public LayoutInflater inflater;

    public VoiceDialogAdapter(Context context){
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Only the part before the first "%" is compared, so "abc%3" selects the entry whose aid is
     * "abc". The loop runs to the end, so the last match wins. If nothing matches, the earlier
     * selection stays but the grid is still redrawn.
     */
    public void selectByAid(String aid){
        for (int i = 0; i < items.size(); i++) {
            if(items.get(i).getAid().equals(aid.split("%")[0])){
                selectedPosition = i;
            }
        }
        notifyDataSetChanged();
    }

    public class ViewHolder{

        @ViewInject(R.id.play_all_back)
        public FrameLayout playAllBack;

        @ViewInject(R.id.voice_icon)
        public ImageView voiceIcon;

        @ViewInject(R.id.voice_name)
        public TextView voiceName;

        @ViewInject(R.id.voice_select)
        public ImageView voiceSelect;

        @ViewInject(R.id.voice_statue)
        public TextView voiceStatus;

        @ViewInject(R.id.choose_back)
        public FrameLayout chooseBack;

        @ViewInject(R.id.c_lang_text)
        public TextView cLangText;

        @ViewInject(R.id.e_lang_text)
        public TextView eLangText;

        @ViewInject(R.id.center_line)
        public View centerLine;

        @ViewInject(R.id.voice_bottom)
        public LinearLayout voiceBottom;

        @ViewInject(R.id.ai_con)
        public LinearLayout aiContainer;

        @ViewInject(R.id.ai_choose)
        public TextView aiChoose;

        @ViewInject(R.id.ai_select)
        public ImageView aiSelect;

        public ViewHolder(View itemView){
            x.view().inject(this,itemView);
        }

    }

    @Override
    public long getHeaderId(int position) {
        // Only the last two positions get a real header id, position/2, and all earlier positions
        // get -1. With ten items, positions 8 and 9 both get 4 and positions 0 to 7 get -1.
        if (position > items.size() - 3){
            return position/2;
        }else {
            return -1;
        }
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        TitleHolder titleHolder;
        if (convertView == null){
            convertView = inflater.inflate(R.layout.item_head_text,parent,false);
            titleHolder = new TitleHolder(convertView);
            convertView.setTag(titleHolder);
        }else {
            titleHolder = (TitleHolder)convertView.getTag();
        }
        titleHolder.titleText.setTextColor(ContextCompat.getColor(context,PersonPre.getDark()? R.color.main_text_dark: R.color.main_text_light));
        // The text-to-speech header is used for the alto_play entry with sorts 0, and its text
        // notes that the setting takes effect only after the app restarts. Otherwise position 0
        // gets the human-voice header and every other header hides its title.
        if (items.get(position).getAname().equals(context.getString(R.string.alto_play))&&items.get(position).getSorts() == 0){
            titleHolder.titleText.setText(String.format("%s：(提示:设置后需要重启App生效)",context.getString(R.string.tts_read)));
            titleHolder.titleText.setVisibility(View.VISIBLE);
        }else if (position == 0){
            titleHolder.titleText.setText(String.format("%s：",context.getString(R.string.person_play)));
            titleHolder.titleText.setVisibility(View.VISIBLE);
        } else {
            titleHolder.titleText.setVisibility(View.GONE);
        }

        return convertView;
    }

    public static class TitleHolder{
        @ViewInject(R.id.point_text)
        public TextView titleText;
        public TitleHolder(View itemView){
            x.view().inject(this,itemView);
        }

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null){
            convertView = inflater.inflate(R.layout.item_voice_contrast_dialog,parent,false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder)convertView.getTag();
        }
        // A nameless item is a placeholder: INVISIBLE keeps the card's grid space while hiding it,
        // and the other background is removed.
        if (TextUtils.isEmpty(items.get(position).getAname())){
            viewHolder.playAllBack.setVisibility(View.INVISIBLE);
            viewHolder.chooseBack.setVisibility(View.GONE);
        }else {
            viewHolder.voiceName.setTextColor(ContextCompat.getColor(context,PersonPre.getDark()? R.color.main_text_dark: R.color.main_text_light));
            viewHolder.aiChoose.setTextColor(ContextCompat.getColor(context,!PersonPre.getDark()? R.color.main_text_light: R.color.main_text_dark));
            viewHolder.voiceStatus.setTextColor(ContextCompat.getColor(context,PersonPre.getDark()? R.color.text_gray_dark: R.color.text_gray_light));
            
            viewHolder.voiceName.setText(items.get(position).getAname());
            viewHolder.voiceStatus.setText(items.get(position).getLangs());
            // Both check marks follow the selection, so it shows whichever layout the cell uses.
            if (selectedPosition == position){
                viewHolder.voiceSelect.setVisibility(View.VISIBLE);
                viewHolder.aiSelect.setVisibility(View.VISIBLE);
            }else {
                viewHolder.voiceSelect.setVisibility(View.GONE);
                viewHolder.aiSelect.setVisibility(View.GONE);
            }
            viewHolder.voiceSelect.setImageResource(PersonPre.getDark()?R.drawable.hook_dark: UIUtils.getResId(context,"hook_"+PersonPre.getStyleColor()));
            viewHolder.aiSelect.setImageResource(!PersonPre.getDark()? UIUtils.getResId(context,"hook_"+PersonPre.getStyleColor()):R.drawable.hook_dark);

            viewHolder.playAllBack.setBackgroundResource(PersonPre.getDark()?R.drawable.rect_gray_15_dark:R.drawable.rect_gray_15_light);
            viewHolder.chooseBack.setBackgroundResource(!PersonPre.getDark()?R.drawable.rect_gray_15_light:R.drawable.rect_gray_15_dark);
            // When getHasSummary() is 0, the text-to-speech entry shows the ai_con layout with a
            // reader icon and hides the name and bottom row. Otherwise it shows the chooseBack
            // background with cLangText and eLangText.
            if (items.get(position).getAname().equals(context.getString(R.string.alto_play))){
                if (items.get(position).getHasSummary() == 0){
                    viewHolder.voiceIcon.setImageResource(PersonPre.getDark()? R.drawable.contrast_reader_man_dark: R.drawable.contrast_reader_man_light);
                    viewHolder.playAllBack.setVisibility(View.VISIBLE);
                    viewHolder.chooseBack.setVisibility(View.GONE);
                    viewHolder.playAllBack.setVisibility(View.VISIBLE);
                    viewHolder.aiContainer.setVisibility(View.VISIBLE);
                    viewHolder.voiceName.setVisibility(View.GONE);
                    viewHolder.voiceBottom.setVisibility(View.GONE);
                }else {
                    viewHolder.playAllBack.setVisibility(View.GONE);
                    viewHolder.chooseBack.setVisibility(View.VISIBLE);

                    viewHolder.centerLine.setBackgroundResource(PersonPre.getDark()? R.drawable.line_color_dark: R.drawable.line_color_light);
                    viewHolder.eLangText.setTextColor(ContextCompat.getColor(context,PersonPre.getDark()? R.color.text_gray_dark: R.color.text_gray_light));
                    viewHolder.cLangText.setTextColor(ContextCompat.getColor(context,!PersonPre.getDark()? R.color.text_gray_light: R.color.text_gray_dark));

                }
            }else {
                // Any other voice restores the name and bottom row and hides ai_con, undoing what
                // a recycled text-to-speech cell may have set.
                viewHolder.aiContainer.setVisibility(View.GONE);
                viewHolder.voiceName.setVisibility(View.VISIBLE);
                viewHolder.voiceBottom.setVisibility(View.VISIBLE);
                viewHolder.playAllBack.setVisibility(View.VISIBLE);
                viewHolder.chooseBack.setVisibility(View.GONE);
                GlideHelper.showCircleUserAvatar(items.get(position).getIcon(),
                        viewHolder.voiceIcon);
            }
        }

        return convertView;
    }




}
