/*
 * Reports download percentages, then ends with success or a failure message.
 */
package com.calmenia.biblevip.http;

public interface HttpCallDownFile {
    void onProgress(int progress);
    void onFailure(String msg);
    void onSuccess();
}
