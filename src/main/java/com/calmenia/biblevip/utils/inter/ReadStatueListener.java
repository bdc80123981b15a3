/*
 * Three read callbacks: prepared, buffering progress as a percent, and completion.
 */
package com.calmenia.biblevip.utils.inter;

public interface ReadStatueListener {

    void onPrepared();

    void onReadBuffer(int percent);

    void onReadComplete();
}
