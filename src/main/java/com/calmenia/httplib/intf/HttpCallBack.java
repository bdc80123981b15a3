package com.calmenia.httplib.intf;

public interface HttpCallBack<E> {
    void onResultError(String msg);

    void onHttpFinish();

    /**
     * The one-argument String overload is also abstract, so implementers must supply both.
     */
    void onResultSuccess(Object tag,E data);

    void onResultFail(Object tag,E data);

    void onResultSuccess(String data);
}
