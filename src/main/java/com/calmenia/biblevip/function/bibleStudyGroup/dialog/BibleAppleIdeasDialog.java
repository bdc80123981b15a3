/*
 * Shows a bottom popup that lists the given BibleStudyGroupTodayTopicDto items by title, with a
 * fixed edit row and a cancel row, all themed by the dark-mode flag from PersonPre. The check mark
 * goes on the item row whose tid equals the tid passed in, or on the fixed edit row when that tid
 * is null or empty. Tapping an item row or the edit row calls the OnIdeasClickListener with that
 * item or with null, then dismisses the popup; cancel only dismisses. The caller must register the
 * listener with setOnIdeasClickListener before the popup can be tapped, because the click handlers
 * call it without a null check.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.luozm.captcha.Utils;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.adapter.CommonRecyclerAdapter;
import com.calmenia.biblevip.base.adapter.ViewHolder;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.view.PopupWindows;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.httplib.dto.BibleStudyGroupTodayTopicDto;
import com.zhy.changeskin.SkinManager;

import java.util.List;

public class BibleAppleIdeasDialog extends PopupWindows {
    public RecyclerView recyclerView;
    public OnIdeasClickListener ideasListener;
    /**
     * Holds the tid given to the constructor; the row check marks are decided from the constructor
     * argument itself, so changing this field later does not move them.
     */
    public String selectedTid;
    public View line1, line2, line4;
    public ImageView imgGou;
    public RelativeLayout layoutEdit;
    public TextView tvComment, tvSelect, tvEditName;

    public BibleAppleIdeasDialog(Activity activity, List<BibleStudyGroupTodayTopicDto> dtos, String tid) {
        super(activity);
        View view = initPopupWindow(R.layout.dialog_function_apple_ideas);
        SkinManager.getInstance().injectSkin(view);
        // Fixed at 245 dp converted to pixels for the screen density, whatever the number of
        // items.
        setHeight(Utils.dp2px(activity, 245.0F));
        LinearLayout layoutBody = view.findViewById(R.id.layout_body);
        layoutBody.setBackgroundResource(PersonPre.getDark() ? R.drawable.top_radius_rect_333_dark : R.drawable.top_radius_rect_light);
        selectedTid = tid;
        line1 = view.findViewById(R.id.line1);
        line2 = view.findViewById(R.id.line2);
        line4 = view.findViewById(R.id.line4);
        imgGou = view.findViewById(R.id.img_gou);
        // An empty or null tid means no item is chosen, so the check mark moves to the fixed edit
        // row; TextUtils.isEmpty covers both null and the empty string.
        if (TextUtils.isEmpty(tid)) {
            imgGou.setVisibility(View.VISIBLE);
        } else imgGou.setVisibility(View.GONE);
        view.findViewById(R.id.layout_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        line1.setBackground(ContextCompat.getDrawable(getContext(), PersonPre.getDark() ? R.drawable.line_color2_dark : R.drawable.line_color2_light));
        line2.setBackground(ContextCompat.getDrawable(getContext(), PersonPre.getDark() ? R.drawable.line_color2_dark : R.drawable.line_color2_light));
        line4.setBackground(ContextCompat.getDrawable(getContext(), PersonPre.getDark() ? R.drawable.line_color2_dark : R.drawable.line_color2_light));
        layoutEdit = view.findViewById(R.id.layout_edit);
        layoutEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Null tells the listener the edit row was picked rather than an item; the
                // listener must already be set or this throws NullPointerException.
                ideasListener.onIdeaSelected(null);
                dismiss();
            }
        });
        recyclerView = view.findViewById(R.id.recycler_view);
        tvComment = view.findViewById(R.id.tv_comment);
        tvSelect = view.findViewById(R.id.tv_select);
        Tools.initTitleColor(activity, tvComment);
        Tools.initSubColor(activity, tvSelect);
        tvEditName = view.findViewById(R.id.tv_edit_name);
        Tools.initTitleColor(activity, tvEditName);

        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setAdapter(new CommonRecyclerAdapter<BibleStudyGroupTodayTopicDto>(activity, dtos, R.layout.item_apple_ideas_name) {
            @Override
            public void convert(ViewHolder holder, BibleStudyGroupTodayTopicDto dto, int position) {
                TextView cbFriend = holder.getView(R.id.tv_edit_name);
                ImageView imgGou = holder.getView(R.id.img_gou);
                Tools.initTitleColor(mContext, cbFriend);
                holder.getView(R.id.line1).setBackground(ContextCompat.getDrawable(BibleAppleIdeasDialog.this.getContext(), PersonPre.getDark() ? R.drawable.line_color2_dark : R.drawable.line_color2_light));
                cbFriend.setText(dto.getTitle());
                // A null tid never equals a real tid, so with no selection no item row shows a
                // check mark and only the edit row does.
                if (dto.getTid().equals(tid)) {
                    imgGou.setVisibility(View.VISIBLE);
                } else imgGou.setVisibility(View.GONE);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The dto is captured on each bind, so a recycled holder gets a new
                        // listener every time and always reports the item it now shows.
                        ideasListener.onIdeaSelected(dto);
                        dismiss();
                    }
                });
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
    }

    public void setOnIdeasClickListener(OnIdeasClickListener ideasListener) {
        this.ideasListener = ideasListener;
    }

    /**
     * tvSelect is looked up in the constructor, so this can be called any time after construction;
     * it replaces any earlier listener on that view.
     */
    public void setSelectClickListener(View.OnClickListener onClickListener) {
        tvSelect.setOnClickListener(onClickListener);
    }

    /**
     * Receives the chosen item, or null when the edit row was tapped.
     */
    public interface OnIdeasClickListener {
        void onIdeaSelected(BibleStudyGroupTodayTopicDto dto);
    }
}
