/*
 * Carries the identifiers of one account as ten string properties with plain getters and setters.
 * There are no defaults, validation or derived values, so every field is null until its setter
 * runs, and any number of them may stay null together.
 */
package com.calmenia.httplib.dto.loginV2;

import com.calmenia.httplib.base.BaseDto;

public class UserAccountDto extends BaseDto {
    /**
     * userId and uid are separate fields that nothing here links, so setting one leaves the other
     * unchanged and the two can disagree.
     */
    private String userId;
    private String uid;
    /**
     * phone_code and phone are kept apart; nothing here combines them or checks that both are set
     * together.
     */
    private String phone_code;
    private String phone;
    private String email;
    private String wxid;
    private String qqid;
    private String appleid;
    /**
     * unionId is stored independently of the other ids, and UserInfoDto keeps its own unionId
     * field, so the two classes are never kept in step by this code.
     */
    private String unionId;
    private String googleid;

    public String getAppleid() {
        return appleid;
    }

    public String getEmail() {
        return email;
    }

    public String getGoogleid() {
        return googleid;
    }

    public String getPhone() {
        return phone;
    }

    public String getPhone_code() {
        return phone_code;
    }

    public String getQqid() {
        return qqid;
    }

    public String getUid() {
        return uid;
    }

    public String getUnionId() {
        return unionId;
    }

    public String getUserId() {
        return userId;
    }

    public String getWxid() {
        return wxid;
    }

    public void setAppleid(String appleid) {
        this.appleid = appleid;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setGoogleid(String googleid) {
        this.googleid = googleid;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPhone_code(String phone_code) {
        this.phone_code = phone_code;
    }

    public void setQqid(String qqid) {
        this.qqid = qqid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setWxid(String wxid) {
        this.wxid = wxid;
    }
}
