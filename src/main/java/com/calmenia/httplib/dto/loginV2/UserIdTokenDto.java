/*
 * Two-string bean pairing a user id with a token. Both read as null until set, and no format is
 * enforced.
 */
package com.calmenia.httplib.dto.loginV2;

import com.calmenia.httplib.base.BaseDto;

/**
 * Signed-in user id and token.
 */
public class UserIdTokenDto extends BaseDto {
    private String userId;
    private String token;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
