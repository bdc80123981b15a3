/*
 * Single callback handing back an entered word together with a color string.
 */
package com.calmenia.biblevip.utils.inter;

public interface EditDoubleWordListener {
    void editInput(String word, String color);
}
