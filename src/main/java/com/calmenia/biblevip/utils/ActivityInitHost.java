/*
 * Decides which host URLPre stores as the alternate API host. The constructor fixes a cutoff ten
 * days before construction. init compares that cutoff with the registration time from the stored
 * user info, or with the stored app init time when no user id is saved. Times after the cutoff
 * save the fixed alternate host; older ones fall back to BaseApi's domain. Both paths store false
 * via saveGoneChangeHost.
 */
package com.calmenia.biblevip.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.calmenia.httplib.base.BaseApi;
import com.calmenia.httplib.dto.UserDto;
import com.calmenia.httplib.utils.Logger;
import com.calmenia.httplib.utils.URLPre;

import java.util.Calendar;

/**
 * 判断是否需要使用备用域名
 * 手机注册十天范围内的使用
 */
public class ActivityInitHost {
    public Gson gson;
    /**
     * Despite its name, this holds the cutoff, the current time minus ten days in epoch
     * milliseconds, not the current time.
     */
    public long nowTime;

    public ActivityInitHost() {
        gson = new Gson();
        Calendar instance = Calendar.getInstance();
        instance.add(Calendar.DATE, -10);
        nowTime = instance.getTimeInMillis();
    }

    private void changeHostXJP() {
        long appInitTime = PersonPre.getAppInitTime();
        if (nowTime > appInitTime) {
            changeHostBJ();
        } else {
            URLPre.saveOtherHost("https://api.alt-host.example");
            PersonPre.saveGoneChangeHost(false);
        }
    }

    private void changeHostBJ() {
        // Writes nothing when getChangeHost is already true, so the previously stored host stays
        // in place.
        if (!PersonPre.getChangeHost()) {
            String domain = BaseApi.getDomain();
            URLPre.saveOtherHost(domain);
            PersonPre.saveGoneChangeHost(false);
        }
    }

    public void init() {
        String userID = PersonPre.getUserID();
        if (TextUtils.isEmpty(userID)) {
            changeHostXJP();
        } else {
            UserDto userDto = gson.fromJson(PersonPre.getUserInfo(), UserDto.class);
            long registerTime = userDto.getRegisterTime();
            if (nowTime > registerTime) {
                Logger.d("test", "大于10天");
                changeHostBJ();
            } else {
                Logger.d("test", "小于10天");
                changeHostXJP();
            }
        }
    }
}
