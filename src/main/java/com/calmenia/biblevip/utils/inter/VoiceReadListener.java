/*
 * Playback callbacks for an int state, page change, completion, read time as int and cut time as
 * long.
 */
package com.calmenia.biblevip.utils.inter;

public interface VoiceReadListener {

    void onReadStateChange(int play);

    void onPageChange();

    void onComplete();

    void onReadTime(int time);

    void onReadStart();

    void onReadComplete();

    void onCutTime(long time);
}
