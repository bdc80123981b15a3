/*
 * Gets either the data JSON with its message, or a failure message.
 */
package com.calmenia.biblevip.http;

public interface HttpCallBase {
     void onResult(String msg, String json);
     void onFailure(String msg);
}
