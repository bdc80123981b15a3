/*
 * Shows a list of strings in a popup over an Activity, can mark one row with a check image, and
 * reports each tap to a BottomItemClickListener. The constructor inflates and skins the layout
 * through initPopupWindow, fills PopFunctionAdapter and wires the cancel button. selectPosition is
 * shared by the click handler, setSelectPosition and the adapter, which shows the check only on
 * that row. needClick decides whether a tap moves the check. showAtLocation dims the host window
 * and dismiss restores it.
 */
package com.calmenia.biblevip.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.UIUtils;
import com.zhy.changeskin.SkinManager;

import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class CommonFunctionPop extends PopupWindow {
    private PopFunctionAdapter popFunctionAdapter;
    private Activity activity;
    private BottomItemClickListener itemClickListener;
    /**
     * -1 matches no row, so no check mark shows until a tap or setSelectPosition sets a valid
     * index.
     */
    private int selectPosition=-1;
    /**
     * When false, taps still reach the listener but leave the check mark where it is.
     */
    private boolean needClick = true;
    private Activity getActivity() {
        return activity;
    }//设置背景昏暗度

    /**
     * Acts on the Activity's window: it sets alpha 0.4 with FLAG_DIM_BEHIND to dim, or alpha 1
     * with the flag cleared to restore, and setAttributes applies the change.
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


    @Override
    public void dismiss() {
        // Closing always restores the host window, undoing any dim applied by showAtLocation.
        super.dismiss();
        this.setWindowDarken(false);
    }
    public CommonFunctionPop(Activity activity, List<String> functionList){
        // Must be assigned before initPopupWindow and the adapter are created, because both read
        // it through getActivity().
        this.activity = activity;
        View root = initPopupWindow(R.layout.pop_bottom_common_function);
        SkinManager.getInstance().injectSkin(root);
        root.findViewById(R.id.cancel_pop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        ListView function_list= (ListView)root.findViewById(R.id.pop_function_list);
        function_list.setDivider(ContextCompat.getDrawable(activity, PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light));
        function_list.setDividerHeight(DensityUtil.dip2px(0.4f));

        popFunctionAdapter = new PopFunctionAdapter();
        function_list.setAdapter(popFunctionAdapter);
        popFunctionAdapter.setList(functionList);

        function_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener is called before the check mark moves and has no null guard, so it
                // must be set before any tap. With needClick on, tapping row 2 sets selectPosition
                // to 2 and redraws, moving the check to that row.
                itemClickListener.itemClick(position);
                if (needClick){
                    selectPosition = position;
                    popFunctionAdapter.notifyDataSetChanged();
                }
            }
        });

    }

    /**
     * Sets the popup to full width and content height, focusable and outside-touchable, with a
     * fully transparent background drawable.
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

    public void setNeedClick(boolean needClick){
        this.needClick = needClick;
    }
    public void setItemClickListener(BottomItemClickListener listener) {
        this.itemClickListener = listener;
    }
    /**
     * Any int is accepted; a value outside the list, such as -1, clears the check mark.
     */
    public void setSelectPosition(int position){
        selectPosition = position;
        popFunctionAdapter.notifyDataSetChanged();
    }
    /**
     * Anchored below the view like showAsDropDown, with the host window left at full brightness.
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

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // This is the only show path that dims the host window.
        super.showAtLocation(parent, gravity, x, y);
        // 设置背景昏暗度
        setWindowDarken(true);
    }
    /**
     * 自定义适配器
     */
    public class PopFunctionAdapter extends BaseListAdapter<String> {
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
            // The check image is a fixed drawable in dark mode; otherwise it is looked up by name
            // from the style-colour preference.
            holder.itemSelect.setImageResource(PersonPre.getDark()?R.drawable.hook_dark:UIUtils.getResId(activity,"hook_"+PersonPre.getStyleColor()));
            // Visibility is set in both branches because rows are recycled: a view that showed the
            // check for an earlier position must hide it now.
            if (selectPosition==i) {
                holder.itemSelect.setVisibility(View.VISIBLE);
            } else {
                holder.itemSelect.setVisibility(View.GONE);
            }
            return view;
        }
        public class ViewHolder {
            @ViewInject(R.id.pop_function)
            public TextView popFunctionList;
            @ViewInject(R.id.item_select)
            public ImageView itemSelect;
            public ViewHolder(View view) {
                // xUtils injects both annotated fields from the row view by id.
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
