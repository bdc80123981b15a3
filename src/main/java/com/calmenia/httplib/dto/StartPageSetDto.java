/*
 * Describes one start-page entry that can be built three ways: with literal title and name
 * strings, with integer resource ids in their place, or empty and then filled by setters. The two
 * constructors that take arguments also set icon, outIcon, type and tag. The fields url, icu and
 * recommendDto are set only through setters. Defaults keep unused fields predictable: the string
 * constructor leaves both ids at 0, and the id constructor leaves title and name as empty strings.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class StartPageSetDto extends BaseDto {
    /**
     * A value of 0 here means no resource id was given, and the string constructor relies on this
     * default.
     */
    private int titleResId=0;
    private int nameResId=0;
    private String title = "";//标题显示的名称
    private String name = "";//找配置的ID



    private String icon;
    private String icu;
    private String outIcon;
    /**
     * Only the no-argument constructor keeps this default of 2, since both other constructors
     * overwrite type.
     */
    private int type=2;
    private String url;
    private String tag;
    private RecommendDto recommendDto;

    public StartPageSetDto(String title, String name, String icon, String outIcon, int type, String tag) {
        this.title = title;
        this.name = name;
        this.icon = icon;
        this.type = type;
        this.outIcon = outIcon;
        this.tag = tag;
    }


    /**
     * The Integer parameters are unboxed into int fields, so passing null for either one throws
     * NullPointerException.
     */
    public StartPageSetDto(Integer titleResId, Integer nameResId, String icon, String outIcon, int type, String tag) {
        this.titleResId = titleResId;
        this.nameResId = nameResId;
        this.icon = icon;
        this.type = type;
        this.outIcon = outIcon;
        this.tag = tag;
    }

    public StartPageSetDto(){

    }

    public String getIcon() {
        return icon;
    }

    public String getIcu() {
        return icu;
    }

    public String getName() {
        return name;
    }

    public int getNameResId() {
        return nameResId;
    }

    public String getOutIcon() {
        return outIcon;
    }

    public RecommendDto getRecommendDto() {
        return recommendDto;
    }

    public String getTag() {
        return tag;
    }

    public String getTitle() {
        return title;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setIcu(String icu) {
        this.icu = icu;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNameResId(int nameResId) {
        this.nameResId = nameResId;
    }

    public void setOutIcon(String outIcon) {
        this.outIcon = outIcon;
    }

    public void setRecommendDto(RecommendDto recommendDto) {
        this.recommendDto = recommendDto;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleResId(int titleResId) {
        this.titleResId = titleResId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Prints all eleven fields. Null strings appear as 'null' in quotes, and recommendDto is
     * printed through its own toString.
     */
    @Override
    public String toString() {
        return "StartPageSetDto{" +
                "titleResId=" + titleResId +
                ", nameResId=" + nameResId +
                ", title='" + title + '\'' +
                ", name='" + name + '\'' +
                ", icon='" + icon + '\'' +
                ", outIcon='" + outIcon + '\'' +
                ", type=" + type +
                ", url='" + url + '\'' +
                ", icu='" + icu + '\'' +
                ", tag='" + tag + '\'' +
                ", recommendDto=" + recommendDto +
                '}';
    }
}
