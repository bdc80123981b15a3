/*
 * Over-scroll callbacks for each edge; top and bottom report a distance, left and right do not,
 * plus onScrollOver.
 */
package com.calmenia.biblevip.utils.inter;

public interface OnOverScrollListener {

    void onBottomOverScroll(int distance);

    void onTopOverScroll(int distance);

    void onRightOverScroll();

    void onLeftOverScroll();

    void onScrollOver();
}
