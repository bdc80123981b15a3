/*
 * Holds a single private int statue that starts at 0. The class has no accessors for it.
 */
package com.calmenia.httplib.dto;

public class ReadEvent {


    private int statue;

    public ReadEvent() {
    }
}
