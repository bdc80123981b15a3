/*
 * xUtils response parser that turns the raw response string into resultType with a new Gson
 * instance per call. checkResponse accepts every response as it is. The generic Type argument is
 * not used.
 */
package com.calmenia.httplib.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

import org.xutils.http.app.ResponseParser;
import org.xutils.http.request.UriRequest;

public class JsonResponseParser<T> implements ResponseParser {
    @Override
    public void checkResponse(UriRequest uriRequest) throws Throwable {
    }

    @Override
    public T parse(Type type, Class<?> resultType, String result) throws Throwable {
        //解析返回的数据为自定义的类型
        Gson gson = new Gson();
        return (T) gson.fromJson(result, resultType);
    }
}
