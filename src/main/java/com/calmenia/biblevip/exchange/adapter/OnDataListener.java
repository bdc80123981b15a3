/*
 * Lets a host supply a display name that overrides each row's nickname.
 */
package com.calmenia.biblevip.exchange.adapter;

public interface OnDataListener {
    public String getDisplayName();
}
