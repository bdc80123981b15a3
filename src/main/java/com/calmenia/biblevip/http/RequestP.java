package com.calmenia.biblevip.http;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * Builds the requests HttpConnect sends. They are GET requests; parameters go into the query
 * string, as the xUtils helpers send them.
 */
public class RequestP {

    public Request buildRequest(String url) {
        return new Request.Builder().url(url).get().build();
    }

    public Request buildParamsRequest(String url, Map<String, String> params) {
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
        }
        return new Request.Builder().url(urlBuilder.build()).get().build();
    }
}
