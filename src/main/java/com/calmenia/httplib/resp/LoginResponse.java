package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.UserDto;

/**
 * Login answer: data is the signed-in user, with its token and userId.
 */
public class LoginResponse extends BaseResponse {
    private UserDto data;

    public UserDto getData() {
        return data;
    }

    public void setData(UserDto data) {
        this.data = data;
    }
}
