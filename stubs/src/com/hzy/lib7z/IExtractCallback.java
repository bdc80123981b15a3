/* Stand-in for the unserved hzy lib7z (7z extraction): the progress callback of Z7Extractor. */
package com.hzy.lib7z;

public interface IExtractCallback {
    void onStart();

    void onGetFileNum(int fileNum);

    void onProgress(String name, long size);

    void onError(int errorCode, String message);

    void onSucceed();
}
