/*
 * Holds seven strings named endpoint, region, id, host, token, bucket and secret, plus a long
 * time. Each has a plain getter and setter with no validation or conversion, so values are
 * returned exactly as set, and strings stay null until set.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class OssDto extends BaseDto{

    private String endpoint;
    private String region;
    private String id;
    private String host;
    private String token;
    private String bucket;
    private String secret;
    /**
     * time is the only non-string field; it reads 0 until set, and nothing in this class compares
     * it with the clock.
     */
    private long time;

    public String getBucket() {
        return bucket;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public String getHost() {
        return host;
    }

    public String getId() {
        return id;
    }

    public String getRegion() {
        return region;
    }

    public String getSecret() {
        return secret;
    }

    public long getTime() {
        return time;
    }

    public String getToken() {
        return token;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
