/*
 * Holds two unread counters, unRead and unReadImport, as plain ints. No check keeps them
 * non-negative, and unset counts read 0.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class UnReadNumDto extends BaseDto {
    private int unRead;
    private int unReadImport;

    public int getUnRead() {
        return unRead;
    }

    public int getUnReadImport() {
        return unReadImport;
    }

    public void setUnRead(int unRead) {
        this.unRead = unRead;
    }

    public void setUnReadImport(int unReadImport) {
        this.unReadImport = unReadImport;
    }
}
