package com.pelbetec.gesturerecycler;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Row of a GestureAdapter: says whether it may be dragged (a) or swiped (b) and which view is its
 * drag handle (d, null for none); h is told when a drag or swipe on the row ends.
 */
public abstract class GestureViewHolder extends RecyclerView.ViewHolder {

    public GestureViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    // 可拖动
    public abstract boolean a();

    // 可滑动删除
    public abstract boolean b();

    // 拖动手柄
    public View d() {
        return null;
    }

    // 手势结束（松手后），GestureManager 调用
    public void h() {
    }
}
