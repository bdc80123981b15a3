/*
 * Shows a list of strings in a full-width popup over an Activity, with a cancel button, and
 * reports the index of the tapped row to a BottomItemClickListener. The constructor inflates the
 * layout through initPopupWindow, applies the skin, and fills PopFunctionAdapter with the given
 * list. Showing with showAtLocation dims the host window, while showAsDropDown and showBelow leave
 * it at full brightness. dismiss always restores full opacity, so the window dimming is state
 * shared between the show methods and dismiss. setItemClickListener must be called before any row
 * is tapped.
 */
package com.calmenia.biblevip.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.utils.PersonPre;
import com.zhy.changeskin.SkinManager;

import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class BottomCommonPopupWindows extends PopupWindow {
    private Activity activity;
    private BottomItemClickListener itemClickListener;
    private Activity getActivity() {
        return activity;
    }//设置背景昏暗度

    /**
     * Changes the host Activity's window, not the popup: darken sets alpha 0.4 and adds
     * FLAG_DIM_BEHIND, otherwise alpha goes back to 1 and the flag is cleared. The edited
     * attributes must be written back with setAttributes for the new alpha to take effect.
     */
    private void setWindowDarken(boolean darken) {

        if (darken) {

            WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();

            lp.alpha = 0.4f;

            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            getActivity().getWindow().setAttributes(lp);

        } else {

            WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();

            lp.alpha = 1f;

            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            getActivity().getWindow().setAttributes(lp);

        }

    }


    /**
     * Restores the host window after closing, so a dim applied by showAtLocation does not outlive
     * the popup; the cancel button goes through here too.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        this.setWindowDarken(false);
    }
    /**
     * activity must be stored first, because initPopupWindow and the adapter constructor both read
     * it through getActivity().
     */
    public BottomCommonPopupWindows(Activity activity, List<String> functionList){
        this.activity = activity;
        View root = initPopupWindow(R.layout.pop_bottom_common);
        SkinManager.getInstance().injectSkin(root);
        root.findViewById(R.id.cancel_pop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        ListView function_list= (ListView)root.findViewById(R.id.pop_function_list);
        // The divider follows the dark-mode preference as read at construction; its height is 0.4
        // dp converted to pixels.
        function_list.setDivider(ContextCompat.getDrawable(activity, PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light));
        function_list.setDividerHeight(DensityUtil.dip2px(0.4f));

        PopFunctionAdapter popChooseAdapter = new PopFunctionAdapter();
        function_list.setAdapter(popChooseAdapter);
        // Positions later reported to the listener are indexes into functionList.
        popChooseAdapter.setList(functionList);

        function_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // There is no null check, so a tap before setItemClickListener throws; the popup
                // stays open unless the listener dismisses it.
                itemClickListener.itemClick(position);
            }
        });

    }

    /**
     * Configures the popup to be full width, content height, focusable and outside-touchable so a
     * tap outside closes it, with a fully transparent background drawable.
     */
    public View initPopupWindow(int layoutRes) {
        View popView = LayoutInflater.from(getActivity()).inflate(layoutRes, null);
        setContentView(popView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setOutsideTouchable(true);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return  popView;
    }

    @Override
    public boolean isShowing() {
        return super.isShowing();
    }

    public void setItemClickListener(BottomItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Behaves like showAsDropDown: it anchors below the view and keeps the host window at full
     * brightness.
     */
    public void showBelow(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);
        // 设置背景昏暗度
        setWindowDarken(false);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);
        setWindowDarken(false);
    }

    /**
     * This is the only show path that dims the host window; dismiss undoes it.
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        // 设置背景昏暗度
        setWindowDarken(true);
    }
    /**
     * 自定义适配器
     */
    public class PopFunctionAdapter extends BaseListAdapter<String> {
        /**
         * Row views are recycled through a ViewHolder stored in the view's tag. Text and colour
         * are reapplied on every bind, with the colour read from the dark-mode preference each
         * time.
         */
        private LayoutInflater inflater;
        public PopFunctionAdapter() {
            this.inflater = LayoutInflater.from(getActivity());
        }
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                view = this.inflater.inflate(R.layout.item_pop_common, viewGroup, false);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.popFunctionList.setText(mDataList.get(i));
            holder.popFunctionList.setTextColor(ContextCompat.getColor(activity, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            return view;
        }
        public class ViewHolder {
            @ViewInject(R.id.pop_function)
            public TextView popFunctionList;
            public ViewHolder(View view) {
                // xUtils fills the @ViewInject field from the row view by id, so popFunctionList
                // is set once this constructor returns.
                x.view().inject(this, view);
            }
        }

    }
    /**
     * item点击回调的接口
     */
    public interface BottomItemClickListener {
        void itemClick(int position);
    }
}
