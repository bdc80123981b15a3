/*
 * Adapts the raw callback to one object: onResult turns the data JSON into clazz with
 * Tools.jsonToBean and passes it to onDataReceived, while onFailure does nothing unless
 * overridden.
 */
package com.calmenia.biblevip.http;

import com.calmenia.biblevip.utils.Tools;

public abstract class HttpCallBackBean<T> implements HttpCallBase {
    public Class<T> clazz;
    public HttpCallBackBean(Class<T> clazz) {
        this.clazz=clazz;
    }

    @Override
    public void onResult(String msg, String json) {
        onDataReceived(msg, Tools.jsonToBean (json,clazz));
    }

    @Override
    public void onFailure(String msg) {

    }

    public abstract void onDataReceived(String msg, T data);
}
