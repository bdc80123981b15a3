package com.pelbetec.gesturerecycler;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Row of a GestureAdapter: says whether it may be dragged (canDrag) or swiped (canSwipe) and which
 * view is its drag handle (getDraggableView, null for none); onItemClear is told when a drag or
 * swipe on the row ends.
 */
public abstract class GestureViewHolder extends RecyclerView.ViewHolder {

    public GestureViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    // 可拖动
    public abstract boolean canDrag();

    // 可滑动删除
    public abstract boolean canSwipe();

    // 拖动手柄
    public View getDraggableView() {
        return null;
    }

    // 手势结束（松手后），GestureManager 调用
    public void onItemClear() {
    }
}
