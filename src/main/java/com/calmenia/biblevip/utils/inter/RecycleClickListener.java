package com.calmenia.biblevip.utils.inter;

/**
 * Generic item callbacks; the long-click one returns a boolean, as Android long-click handlers do.
 */
public interface RecycleClickListener<T> {
    void onItemClick(T model, int position);

    boolean onItemLongClick(T model);
}
