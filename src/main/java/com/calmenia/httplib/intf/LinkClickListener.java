/*
 * Takes a link string and returns a boolean to the code that invokes it.
 */
package com.calmenia.httplib.intf;

public interface LinkClickListener {
    public boolean onLinkClick(String link);
}
