/*
 * Builds OkHttp Request objects for API endpoints. Each URL is a MainApi path appended to
 * BaseApi.getDomain(), or to the donate host for the donate entrance. A builder hands either the
 * URL alone to buildRequest or the URL plus a string map to buildParamsRequest, both inherited
 * from RequestP. Numbers become strings by concatenation; e.g. gid 42 becomes "42".
 */
package com.calmenia.biblevip.http;

import android.text.TextUtils;

import com.calmenia.httplib.api.MainApi;
import com.calmenia.httplib.base.BaseApi;

import java.util.HashMap;

import okhttp3.Request;

public class UserRequestHelper extends RequestP {
    /**
     * Every builder below except buildDonateEntranceRequest puts into this same map and none
     * removes keys, so such a request carries every key set so far on this helper.
     */
    public HashMap<String, String> params = new HashMap<>();

    public Request buildTodayTopicRequest(String userId, String token, long gid, long epochDay) {
        params.put("userId", userId);
        params.put("token", token);
        params.put("gid", gid + "");
        params.put("epochday", epochDay + "");
        return buildParamsRequest(BaseApi.getDomain() + MainApi.getTodayTopic, params);
    }

    public Request buildCommentVersionRequest() {
        return buildRequest(BaseApi.getDomain() + MainApi.findBibleCommentVersion);
    }

    public Request buildGetRequest(String userId, long gid) {
        params.put("userId", userId);
        params.put("gid", gid + "");
        return buildParamsRequest(BaseApi.getDomain() + MainApi.getGet, params);
    }

    public Request buildBibleVersionRequest() {
        return buildRequest(BaseApi.getDomain() + MainApi.findBibletVersion);
    }

    public Request buildCarouselRequest() {
        return buildRequest(BaseApi.getDomain() + MainApi.getCarouselItems);
    }

    public Request buildCommunityVersionRequest() {
        params.put("app", BaseApi.appId+"");
        return buildParamsRequest(BaseApi.getDomain() + MainApi.getCommunityVersion,params);
    }

    /**
     * Uses a new local map, so keys left by other builders are not sent. uid is added only when
     * TextUtils.isEmpty is false, meaning it is neither null nor "".
     */
    public Request buildDonateEntranceRequest(String appId, String ticket, String uid) {
        HashMap<String, String> params = new HashMap<>();
        params.put("appId", appId);
        params.put("ticket", ticket);
        if (!TextUtils.isEmpty(uid)) {
            params.put("uid", uid);
        }
        return buildParamsRequest(BaseApi.getDonateHost() + MainApi.getDentrance, params);
    }

    public Request buildDonateRequest() {
        return buildRequest(BaseApi.getDomain() + MainApi.getDonate);
    }

    /**
     * The "version" key is shared with buildVideoTopsRequest and buildFindBibleRequest, so each
     * put overwrites the last. For example, buildFontsRequest(3) followed by
     * buildFindBibleRequest(5) sends version 5, along with any other keys already in the map.
     */
    public Request buildFontsRequest(int version) {
        params.put("version", version+"");
        return buildParamsRequest(BaseApi.getDomain() + MainApi.getFindfonts,params);
    }

    public Request buildHostResetRequest() {
        return buildRequest(BaseApi.getDomain() + MainApi.getHostReset);
    }

    public Request buildWebsiteRequest(String app){
        params.put("app",app);
        return buildParamsRequest(BaseApi.getDomain()+ MainApi.getHostWebsite,params);
    }

    public Request buildVideoTopsRequest(long version){
        params.put("version",version+"");
        return buildParamsRequest(BaseApi.getDomain()+MainApi.getVideoTops,params);
    }

    public Request buildFindBibleRequest(int version){
        params.put("version",version+"");
        return buildParamsRequest(BaseApi.getDomain()+MainApi.getFindV2Bible,params);
    }
}
