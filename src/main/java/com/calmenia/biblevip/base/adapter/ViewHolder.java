/*
 * Wraps one RecyclerView row and caches its child views by id, so repeated binds skip
 * findViewById; the setters return this so an adapter's convert can chain them.
 */
package com.calmenia.biblevip.base.adapter;

import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class ViewHolder extends RecyclerView.ViewHolder {

    public abstract static class HolderImageLoader{
    }
    public SparseArray<View> views;
    public ViewHolder(@NonNull View itemView) {
        super(itemView);
        views=new SparseArray<View>();
    }
    // find view
    public <T extends View> T getView(int viewId) {
        // The first lookup of an id searches the row and stores the result; later lookups come
        // from the SparseArray. The cast is unchecked, so the caller's target type must match the
        // real view.
        View view=views.get(viewId);
        if(view==null) {
            view=itemView.findViewById(viewId);
            views.put(viewId,view);
        }
        return (T)view;
    }

    // set text
    public ViewHolder setText(int viewId,CharSequence text) {
        TextView textView= getView(viewId);
        // Null or empty text is written as an empty string, clearing text a recycled row may still
        // show.
        if(TextUtils.isEmpty(text)) {
            textView.setText("");
        }else {
            textView.setText(text);
        }
        return this;
    }



    // set textcolor
    public ViewHolder setTextColor2(int viewId,int color) {
        TextView textView= getView(viewId);
        textView.setTextColor(color);
        return this;
    }

    // set image resource
    public ViewHolder setImageResource2(int viewId,int res) {
        ImageView imageView=getView(viewId);
        imageView.setImageResource(res);
        return this;
    }



    // set view visibility
    public ViewHolder setVisibility2(int viewId,int visibility) {
        View view= getView(viewId);
        view.setVisibility(visibility);
        return this;
    }



    /**
     * Replaces any listener already set on the whole row view.
     */
    public void setItemClickListener(View.OnClickListener listener) {
        itemView.setOnClickListener(listener);
    }

    public void setItemLongClickListener(View.OnLongClickListener longClickListener) {
        itemView.setOnLongClickListener(longClickListener);
    }
}
