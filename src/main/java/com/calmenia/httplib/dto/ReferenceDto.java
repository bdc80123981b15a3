/*
 * Holds userId, icon, a long attentionId, markName, nickName and sign as mutable bean properties.
 * Every field is set independently. Nothing here chooses between markName and nickName or checks
 * that userId and attentionId belong together.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class ReferenceDto extends BaseDto {

    private String userId;

    private String icon;

    private long attentionId;

    private String markName;

    private String nickName;

    private String sign;

    public long getAttentionId() {
        return this.attentionId;
    }

    public String getIcon() {
        return this.icon;
    }

    public String getMarkName() {
        return this.markName;
    }

    public String getNickName() {
        return this.nickName;
    }

    public String getSign() {
        return this.sign;
    }

    public String getUserId() {
        return this.userId;
    }

    public void setAttentionId(long attentionId) {
        this.attentionId = attentionId;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setMarkName(String markName) {
        this.markName = markName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
