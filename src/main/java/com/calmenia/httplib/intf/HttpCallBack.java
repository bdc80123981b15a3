/*
 * Declares callbacks for an HTTP result typed by E. onResultSuccess is overloaded, taking either
 * raw-plus-typed data or a single string.
 */
package com.calmenia.httplib.intf;

public interface HttpCallBack<E> {
    void onResultError(String msg);

    void onHttpFinish();

    void onResultSuccess(Object rawResult,E data);

    void onResultFail(Object rawResult,E data);

    void onResultSuccess(String data);
}
