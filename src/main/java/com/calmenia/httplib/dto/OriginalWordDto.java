/*
 * Holds one word entry: an int wid and the strings sid, word, original, exp, pro, analysis and
 * remark, each behind a plain getter and setter. toString prints all eight fields, quoting the
 * strings.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class OriginalWordDto extends BaseDto{

    /**
     * wid is the only numeric field and defaults to 0; sid is a String and stays null until set.
     */
    private int wid;
    private String sid;
    private String word;
    private String original;
    private String exp;
    private String pro;
    private String analysis;
    private String remark;

    public String getAnalysis() {
        return analysis;
    }

    public String getExp() {
        return exp;
    }

    public String getOriginal() {
        return original;
    }

    public String getPro() {
        return pro;
    }

    public String getRemark() {
        return remark;
    }

    public String getSid() {
        return sid;
    }

    public int getWid() {
        return wid;
    }

    public String getWord() {
        return word;
    }

    public void setAnalysis(String analysis) {
        this.analysis = analysis;
    }

    public void setExp(String exp) {
        this.exp = exp;
    }

    public void setOriginal(String original) {
        this.original = original;
    }

    public void setPro(String pro) {
        this.pro = pro;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setWid(int wid) {
        this.wid = wid;
    }

    public void setWord(String word) {
        this.word = word;
    }

    /**
     * Unset string fields print as 'null' inside the quotes, so an empty value and a missing one
     * look different. For example, exp='' means an empty string, while exp='null' means the field
     * was never set.
     */
    @Override
    public String toString() {
        return "OriginalWordDto{" +
                "wid=" + wid +
                ", sid='" + sid + '\'' +
                ", word='" + word + '\'' +
                ", original='" + original + '\'' +
                ", exp='" + exp + '\'' +
                ", pro='" + pro + '\'' +
                ", analysis='" + analysis + '\'' +
                ", remark='" + remark + '\'' +
                '}';
    }
}
