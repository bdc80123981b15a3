package com.calmenia.httplib.base;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 所有API接口封装
 */
public abstract class BaseHelper {
    /**
     * Static, so every BaseHelper instance shares the pool the first one created.
     */
    private static volatile ExecutorService es;

    public BaseHelper() {
        // The first instance creates the shared five-thread pool; later instances reuse it.
        synchronized (BaseHelper.class) {
            if (es == null) {
                es = Executors.newFixedThreadPool(5);
            }
        }
    }

    /**
     * The xUtils call is started from a pool thread; results arrive only through callback.
     */
    public void get(final RequestParams params, final Callback.CommonCallback callback) {
        es.execute(() -> x.http().get(params, callback));
    }

    public RequestParams getRequestParams(String url) {
        RequestParams requestParams = new RequestParams(url);
        // At most one retry per request.
        requestParams.setMaxRetryCount(1);
        return requestParams;
    }

    public void post(final RequestParams params, final Callback.CommonCallback callback) {
        es.execute(() -> x.http().post(params, callback));
    }
}
