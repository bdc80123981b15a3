/*
 * Reports whether content can still scroll in each of four directions, plus an int scroll
 * direction.
 */
package com.calmenia.biblevip.utils.inter;

public interface OverScrollCheckListener {
    boolean canScrollUp();

    boolean canScrollDown();

    boolean canScrollLeft();

    boolean canScrollRight();

    int getContentViewScrollDirection();
}
