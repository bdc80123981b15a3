/*
 * Holds profile fields for one user entry: name strings, a sign, an icon, church and serve names,
 * and three int fields, sex, auths and hasAttention. The class only stores these values and has no
 * logic.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class AttentionDto extends BaseDto {
    /**
     * nickName :
     * auths : 0
     * churchName :
     * sex : 0
     * sign :
     * markName :
     * icon :
     * serveName :
     * hasAttention : 0
     */

    private String nickName;
    /**
     * auths, sex and hasAttention are ints rather than booleans, so callers compare them with
     * numbers; the doc comment's sample sets each to 0.
     */
    private int auths;
    private String churchName;
    private int sex;
    private String sign;
    /**
     * The doc comment's sample leaves markName and the other strings empty rather than absent, so
     * callers may have to tell an empty string from null.
     */
    private String markName;
    private String icon;
    private String serveName;
    private int hasAttention;

    public int getAuths() {
        return auths;
    }

    public String getChurchName() {
        return churchName;
    }

    public int getHasAttention() {
        return hasAttention;
    }

    public String getIcon() {
        return icon;
    }

    public String getMarkName() {
        return markName;
    }

    public String getNickName() {
        return nickName;
    }

    public String getServeName() {
        return serveName;
    }

    public int getSex() {
        return sex;
    }

    public String getSign() {
        return sign;
    }

    public void setAuths(int auths) {
        this.auths = auths;
    }

    public void setChurchName(String churchName) {
        this.churchName = churchName;
    }

    public void setHasAttention(int hasAttention) {
        this.hasAttention = hasAttention;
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

    public void setServeName(String serveName) {
        this.serveName = serveName;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
