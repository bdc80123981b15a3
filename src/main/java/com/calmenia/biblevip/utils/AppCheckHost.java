/*
 * Finds a working API host. `checkHost` first builds an ordered list of lookup URLs, either from a
 * saved reset JSON or from defaults picked by the user's local level. `doCheck` and `checkEnd`
 * then query them one at a time until one answers with type "0"; if none does, `CallBack.onError`
 * is called. The host list returned is saved, sorted by `sorts` and probed all at once, and
 * `onHttpHostTimeEnd` counts the replies. The fastest host becomes the API domain before
 * `CallBack.onSuccess`. `pos`, `httpPos`, `urls` and `timeMap` are never reset, so each instance
 * is meant for a single run.
 */
package com.calmenia.biblevip.utils;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.MyApp;
import com.calmenia.biblevip.data.entity.HostEntity;
import com.calmenia.biblevip.data.entity.HostResetEntity;
import com.calmenia.biblevip.http.MyOkHttpClient;
import com.calmenia.biblevip.http.RequestP;
import com.calmenia.httplib.api.MainApi;
import com.calmenia.httplib.base.BaseApi;
import com.calmenia.httplib.utils.URLPre;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class AppCheckHost {


    public final String url1 = "https://fun.hostone.example/get/host";
    public final String url2 = "https://fun.hosttwo.example/get/host";
    public final String url3 = "https://lambda.hostthree.example";
    public final String url4 = "https://pages.hostfour.example/bible/get_host.json";

    public final String znUrl1="https://fun.hostone.example/get/service/host";
    public final String znUrl2="https://fun.hosttwo.example/get/service/host";

    public Context activity;

    public List<HostEntity> hostEntities;

    public CallBack callBack;
    public List<String> urls;
    /**
     * Index into `urls` of the lookup currently being tried; `checkEnd` advances it.
     */
    public int pos;
    /**
     * Synchronized because OkHttp callbacks for different hosts write to it from different
     * threads.
     */
    public Map<String, Long> timeMap;
    /**
     * One start time shared by every probe, so each recorded time is measured from when the
     * probing began.
     */
    public long startTime;

    public AppCheckHost(Context mContext, CallBack callBack) {
        this.activity = mContext;
        this.callBack = callBack;
        urls = new ArrayList<>();
        pos = 0;
        timeMap = Collections.synchronizedMap(new HashMap<>());
    }


    public void checkHost() {
        initData();
        doCheck();
    }

    /**
     * The given URL is added before `initData` appends the rest, so it is tried first.
     */
    public void checkHost(String url) {
        urls.add(url);
        initData();
        doCheck();
    }

    private boolean getUserLevelsIsAllowed() {
        boolean isLevelOk = false;
        try {
            // Strictly greater: a level of 15 selects the service-host endpoints, while 14 selects
            // the plain ones. Any exception while reading the level counts as not allowed.
            if (PersonPre.getLocalLevels() > 14) {
                isLevelOk = true;
            }
        } catch (Exception e) {
        }
        return isLevelOk;
    }

    private void initData() {
        try {
            String s = PersonPre.getHostResetJson();
            // A saved reset entry supplies exactly four lookup URLs. Without one, three
            // level-dependent URLs are added, followed by `url3` and `url4`.
            if (!TextUtils.isEmpty(s)) {
                HostResetEntity hostResetEntity = Tools.jsonToBean(s, HostResetEntity.class);
                urls.add(hostResetEntity.getA());
                urls.add(hostResetEntity.getB());
                urls.add(hostResetEntity.getC());
                urls.add(hostResetEntity.getD());
            } else {
                boolean isLevelOk = getUserLevelsIsAllowed();
                if (isLevelOk){
                    urls.add(BaseApi.getDomain() + MainApi.GET_SYSTEM_HOST_ZN);
                    urls.add("https://fun.hostone.example/get/service/host/wd");
                    urls.add("https://fun.hosttwo.example/get/service/host/wd");
                }else {
                    urls.add(BaseApi.getDomain() + MainApi.getSystemHost);
                    urls.add("https://fun.hostone.example/get/host/wd");
                    urls.add("https://fun.hosttwo.example/get/host/wd");
                }
                urls.add(url3);
                urls.add(url4);
            }
        } catch (Exception e) {
            // If the saved reset JSON cannot be read or parsed, this falls back to the same
            // default list as the empty case.
            boolean isLevelOk = getUserLevelsIsAllowed();
            if (isLevelOk){
                urls.add(BaseApi.getDomain() + MainApi.GET_SYSTEM_HOST_ZN);
                urls.add("https://fun.hostone.example/get/service/host/wd");
                urls.add("https://fun.hosttwo.example/get/service/host/wd");
            }else {
                urls.add(BaseApi.getDomain() + MainApi.getSystemHost);
                urls.add("https://fun.hostone.example/get/host/wd");
                urls.add("https://fun.hosttwo.example/get/host/wd");
            }
            urls.add(url3);
            urls.add(url4);
        }
    }

    private void doCheck() {
        // Called again for each next index; the chain stops when `checkEnd` reaches the end of
        // `urls`.
        String url = urls.get(pos);
        doCallBase(new RequestP().buildRequest(url), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                checkEnd();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // Reading the body consumes it. A body that is not JSON, or a null parse
                    // result, throws and falls to `checkEnd` below.
                    JSONObject jsonObject = JSON.parseObject(response.body().string());
                    String type = jsonObject.getString("type");
                    String tips = jsonObject.getString("tips");
                    String hosts = jsonObject.getString("hosts");
                    String host = jsonObject.getString("host");
                    if ("0".equals(type)) {
                        // A single `host` field takes priority over the `hosts` field. Either one
                        // is parsed as a JSON array of host entries.
                        if (!TextUtils.isEmpty(host)) {
                            onSaveHostJson(host);
                        } else {
                            onSaveHostJson(hosts);
                        }
                        // Runs even when `onSaveHostJson` returned early on empty input; the list
                        // is then read from whatever was saved before.
                        onHostData();
                    } else {
                        checkEnd();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    checkEnd();
                }
            }
        });
    }

    private void checkEnd() {
        pos++;
        // Example: with 5 URLs, the fifth failure makes `pos` 5 and ends with `onError`.
        if (pos == urls.size()) {
            doEnd();
        } else {
            doCheck();
        }
    }

    private void doEnd() {
        callBack.onError();
    }


    private void onSaveHostJson(String json) {
        // An empty payload leaves the previously saved host list untouched.
        if (TextUtils.isEmpty(json)) return;
        List<HostEntity> list = Tools.getJson2ArrayList(json, new TypeToken<List<HostEntity>>() {
        }.getType());
        List<HostEntity> newList = new ArrayList<>();
        for (HostEntity li : list) {
            HostEntity h = new HostEntity();
            h.setId(li.getId());
            // Each host string is passed through `Tools.doBase64` twice before it is saved.
            h.setHost(Tools.doBase64(Tools.doBase64(li.getHost())));
            h.setTitle(li.getTitle());
            h.setSorts(li.getSorts());
            newList.add(h);
        }
        PersonPre.saveHostJson(new Gson().toJson(newList));
    }

    /**
     * Hosts being probed, in ascending `sorts` order; `httpPos` counts the finished probes.
     */
    public List<String> urlList;
    public int httpPos = 0;

    private void onHostData() {

        hostEntities = Tools.getJson2ArrayList(PersonPre.getHostJson(), new TypeToken<List<HostEntity>>() {
        }.getType());
        Collections.sort(hostEntities, new Comparator<HostEntity>() {
            @Override
            public int compare(HostEntity o1, HostEntity o2) {
                // Ascending by `sorts`; equal values compare as 0, so the sort keeps their
                // existing order.
                return o1.getSorts() > o2.getSorts() ? 1 : (o1.getSorts() < o2.getSorts() ? -1 : 0);
            }
        });

        urlList = new ArrayList<>();
        for (HostEntity hostEntity : hostEntities) {
            String host = hostEntity.getHost();
            urlList.add(host);
        }

        startTime = System.currentTimeMillis();
        for (String url : urlList) {
            // Probes are sent concurrently rather than one after another; the result is decided in
            // `onHttpHostTimeEnd`.
            doCheckHostTime(url);
        }

    }

    private void doCheckHostTime(String url) {
        doCallBase(new RequestP().buildRequest(url), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                onHttpHostTimeEnd();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only HTTP 200 records a time. Other status codes still count as a finished probe
                // but can never be chosen.
                if (200 == response.code()) {
                    long endTime = System.currentTimeMillis();
                    long callTime = endTime - startTime;
                    timeMap.put(url, callTime);
                }
                response.close();
                onHttpHostTimeEnd();
            }
        });
    }

    /**
     * Synchronized so that concurrent callbacks cannot both miss the final count. `onSuccess` runs
     * even when no host answered 200; in that case the domain is simply left unchanged.
     */
    private synchronized void onHttpHostTimeEnd() {
        httpPos++;
        if (urlList.size() == httpPos) {
            if (!timeMap.keySet().isEmpty()) {
                onHostTimeEnd();
            }
            callBack.onSuccess();
        }
    }

    private void onHostTimeEnd() {
        try {
            String value = "";
            long minValue = Long.MAX_VALUE;
            for (String key : timeMap.keySet()) {
                long v = timeMap.get(key);
                // Picks the smallest positive time. Example: if A records 120 ms and B records 80
                // ms, B becomes the domain.
                if (v > 0 && v < minValue) {
                    minValue = v;
                    value = key;
                }
            }
            if (value != null && !value.isEmpty()) {
                BaseApi.setDomain(value);
                PersonPre.saveApiDomain(value);
                URLPre.saveOtherHost(value);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Requests are enqueued from the app thread pool. When no network is available nothing is sent
     * and neither callback method runs, so the chain stops without calling `onError` or
     * `onSuccess`.
     */
    private void doCallBase(final Request request, final Callback callback) {
        MyApp.getThreadPool().execute(() -> {
            if (Tools.isNetworkAvailable(activity)) {
                MyOkHttpClient.getShortClient().newCall(request).enqueue(callback);
            }
        });
    }

    public interface CallBack {
        void onError();

        void onSuccess();
    }

}
