/*
 * Adapts the raw callback to a list. onResult parses the data JSON as a List of clazz and passes
 * it to onDataReceived. If parsing throws, it passes an empty list instead. onFailure does nothing
 * unless overridden.
 */
package com.calmenia.biblevip.http;

import com.calmenia.biblevip.utils.Tools;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public abstract class HttpCallBackList<T> implements HttpCallBase {
    public Class<T> clazz;

    public HttpCallBackList(Class<T> clazz) {
        this.clazz = clazz;
    }

    public abstract void onDataReceived(String msg, List<T> data);

    @Override
    public void onResult(String msg, String json) {
        List<T> list;
        try {
            list = Tools.jsonToList(json, new ParameterizedTypeImpl(clazz));
        } catch (Exception e) {
            e.printStackTrace();
            list = new ArrayList<>();
        }
        onDataReceived(msg, list);
    }

    @Override
    public void onFailure(String msg) {

    }


    /**
     * Builds the List<clazz> type at runtime, because erasure drops the element type, so that
     * Tools.jsonToList knows what each element is; the owner type is null because List is a
     * top-level type.
     */
    public class ParameterizedTypeImpl implements ParameterizedType {

        public Class clazz;

        public ParameterizedTypeImpl(Class clz) {
            clazz = clz;
        }

        @Override
        public Type[] getActualTypeArguments() {
            return new Type[]{clazz};
        }

        @Override
        public Type getRawType() {
            return List.class;
        }

        @Override
        public Type getOwnerType() {
            return null;
        }
    }
}
