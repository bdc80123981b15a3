/*
 * Full-width popup for choosing a reading voice, with a voice grid, a loop toggle, a speed row and
 * a cancel button. The caller fills it with setData, marks the current choice, and sets a
 * VoiceChangeListener. It then opens the popup with showVoice, which sizes the grid from the item
 * count before showing it over the parent. Every control reports through changeClick(position,
 * state): state 0 is a grid pick, 1 the loop icon, 2 the speed row and 3 cancel; only 0 and 3
 * close the popup. While it is shown at a location the host activity's window is dimmed, and
 * dismiss restores it.
 */
package com.calmenia.biblevip.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.home.contrast.VoiceDialogAdapter;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.view.headg.StickyGridHeadersGridView;
import com.calmenia.httplib.dto.VerseVoiceDto;
import com.zhy.changeskin.SkinManager;

import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class VoiceChangePopupWindows extends PopupWindow {


    private Activity                    activity;
    private VoiceChangeListener         voiceChangeListener;
    private TextView                    cancelButton;
    private TextView                    voiceSpeed;
    private FrameLayout                 speedContainer;
    private FrameLayout                 loopContainer;
    private ImageView                   loopImg;
    private StickyGridHeadersGridView   voiceList;
    private TextView                    confirmPop;
    private VoiceDialogAdapter          voiceDialogAdapter;

    private Activity getActivity() {
        return activity;
    }

    /**
     * Dims by lowering the activity window's alpha to 0.4 and adding FLAG_DIM_BEHIND, or restores
     * alpha 1.0 and clears the flag; both branches change the same Activity window.
     */
    private void setWindowDarken(boolean isDarken) {
        if (isDarken) {
            // 设置Activity的窗口背景色透明度
            WindowManager.LayoutParams layoutParams = getActivity().getWindow().getAttributes();
            layoutParams.alpha = 0.4f;
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            getActivity().getWindow().setAttributes(layoutParams);
        }
        else {
            // 恢复Activity的窗口背景色透明度
            WindowManager.LayoutParams layoutParams = getActivity().getWindow().getAttributes();
            layoutParams.alpha = 1.0f;
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            getActivity().getWindow().setAttributes(layoutParams);
        }
    }

    @Override
    public void dismiss() {
        // Outside touches and back presses also end in dismiss, so the host window's brightness is
        // restored here.
        super.dismiss();
        setWindowDarken(false);
    }

    @Override
    public boolean isShowing() {
        return super.isShowing();
    }


    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        // Dropdown placement leaves the activity undimmed, and showBelow behaves the same way.
        super.showAsDropDown(anchor, xoff, yoff);
        setWindowDarken(false);
    }


    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        // Only this placement dims the activity; showVoice ends here.
        setWindowDarken(true);
    }
    public void showBelow(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);
        setWindowDarken(false);
    }


    /**
     * The content view is inflated through initPopupWindow before any child lookup. The listener
     * is read only at click time, so setVoiceChangeListener may be called after construction but
     * must come before the user taps.
     */
    public VoiceChangePopupWindows(Activity activity) {
        this.activity = activity;
        View view = initPopupWindow(R.layout.pop_contrast_choose_voice);
        SkinManager.getInstance().injectSkin(view);
        cancelButton =view.findViewById(R.id.cancel_button);
        voiceList =view.findViewById(R.id.voice_list);
        speedContainer =view.findViewById(R.id.speed_container);
        voiceSpeed =view.findViewById(R.id.voice_speed);
        loopContainer =view.findViewById(R.id.loop_container);
        loopImg =view.findViewById(R.id.loop_img);
        confirmPop =view.findViewById(R.id.confirm_button);
        voiceDialogAdapter = new VoiceDialogAdapter(activity);
        voiceList.setAdapter(voiceDialogAdapter);
        voiceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                voiceChangeListener.changeClick(position,0);
                dismiss();
            }
        });
        loopImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Loop and speed taps keep the popup open, so changeLoop and setSpeed can refresh
                // it while visible.
                voiceChangeListener.changeClick(0,1);
            }
        });
        speedContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                voiceChangeListener.changeClick(0,2);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                voiceChangeListener.changeClick(0,3);
                dismiss();
            }
        });
    }
    /**
     * List adapter for single text rows from item_pop_common, recycling row views through a
     * ViewHolder kept in the view tag; row text follows the dark-mode setting.
     */
    public class PopFunctionAdapter extends BaseListAdapter<String> {

        private LayoutInflater inflater = null;


        public PopFunctionAdapter() {
            this.inflater = LayoutInflater.from(getActivity());
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_pop_common, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Text color is reset on every bind, so recycled rows pick up a dark-mode change.
            holder.popFunctionList.setText(mDataList.get(position));
            holder.popFunctionList.setTextColor(ContextCompat.getColor(activity,PersonPre.getDark()?R.color.main_text_dark:R.color.main_text_light));
            return convertView;
        }

        public class ViewHolder {
            public ViewHolder(View itemView) {
                // xUtils fills this holder's @ViewInject fields from the row view.
                x.view().inject(this,itemView);
            }


            @ViewInject(R.id.pop_function)
            public TextView popFunctionList;
        }
    }
    public interface VoiceChangeListener{
        void changeClick(int position,int state);
    }
    /**
     * Width matches the parent and height wraps the content. Focusable, a transparent background
     * and outside-touchable together let a tap outside or a back press close the popup.
     */
    public View initPopupWindow(int layoutId) {
        View view = LayoutInflater.from(getActivity()).inflate(layoutId, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setOutsideTouchable(true);
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return view;
    }

    public void setVoiceChangeListener(VoiceChangeListener voiceChangeListener) {
        this.voiceChangeListener = voiceChangeListener;
    }

    public void setIdSelect(String aid){
        voiceDialogAdapter.selectByAid(aid);
    }

    public void setData(List<VerseVoiceDto> list){
        voiceDialogAdapter.setItems(list);
    }

    public void setDataSelect(int index){
        voiceDialogAdapter.setSelectedPosition(index);
    }
    /**
     * Returns the raw adapter position, which, unlike getSelectValue, is not clamped.
     */
    public int  getSelect(){
        return voiceDialogAdapter.getSelectedPosition();
    }

    public VerseVoiceDto getSelectValue(){
        // A negative selection falls back to index 0 before the adapter's getItemSafe lookup.
        int position = voiceDialogAdapter.getSelectedPosition();
        if (position<0){
            position=0;
        }
        return voiceDialogAdapter.getItemSafe(position);
    }

    public VerseVoiceDto getValue(int index){
        // Negative indexes return null without reaching the adapter.
        if (index>=0){
            return  voiceDialogAdapter.getItemSafe(index);
        }
      return null;
    }

    public void setAiSelect(){
        // Selects the second-to-last item: with five voices, index 3.
        voiceDialogAdapter.setSelectedPosition(voiceDialogAdapter.getItems().size()-2);
    }
    /**
     * Hiding uses GONE, so the row's space is removed too.
     */
    public void showSpeed(boolean isShow){
        speedContainer.setVisibility(isShow? View.VISIBLE:View.GONE);
    }
    public void showLoop(boolean isShow){
        loopContainer.setVisibility(isShow? View.VISIBLE:View.GONE);
    }
    public void setSpeed(String speed){
        voiceSpeed.setText(speed);
    }
    /**
     * The loop icon's selected state is the loop flag that isLoop reads back.
     */
    public void changeLoop(boolean isOnly){
        this.loopImg.setSelected(isOnly);
    }

    public TextView getCancelButton() {
        return cancelButton;
    }
    public List<VerseVoiceDto> getAllData(){
        return voiceDialogAdapter.getItems();
    }

    public boolean isLoop(){
        return loopImg.isSelected();
    }

    public void showVoice(View view, int gravity, int x, int y,int maxHeight){
        // Tall layout when more than two items end with the alto_play entry. The count is half the
        // size, rounded down, so 5 items give 2 and a height of 60dp + 2 × 70dp = 200dp, which is
        // then capped at maxHeight.
        if ((voiceDialogAdapter.getItems().size()>2)&&voiceDialogAdapter.getItems().get(voiceDialogAdapter.getItems().size()-1).getAname().equals(activity.getString(R.string.alto_play))){
            //数量超过2，最后一条为alto_play
            int count =voiceDialogAdapter.getItems().size()/ 2;
            int height = DensityUtil.dip2px(60)+DensityUtil.dip2px(70) * count;
            height = Math.min(height, maxHeight);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            layoutParams.setMargins(DensityUtil.dip2px(10),0,DensityUtil.dip2px(10),0);
            voiceList.setLayoutParams(layoutParams);
        }else if ((voiceDialogAdapter.getItems().size()==2)&&voiceDialogAdapter.getItems().get(voiceDialogAdapter.getItems().size()-1).getAname().equals(activity.getString(R.string.alto_play))){
            //数量为2
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(170));
            // Exactly two items ending with alto_play get a fixed 170dp; any other list gets 120dp
            // below.
            layoutParams.setMargins(DensityUtil.dip2px(10),0,DensityUtil.dip2px(10),0);
            voiceList.setLayoutParams(layoutParams);
        }else {//其他情况
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(120));
            layoutParams.setMargins(DensityUtil.dip2px(10),0,DensityUtil.dip2px(10),0);
            voiceList.setLayoutParams(layoutParams);
        }
        // Height is computed from the items present at call time, so setData must come first for
        // the size to match.
        showAtLocation(view, gravity, x, y);
    }


}
