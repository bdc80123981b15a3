package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

/**
 * 圣经注释总览
 */
public class AnnotationSumDto extends BaseDto {
    //获取注释包 id，第一步获取的包 id
    private String id;
    //总摘要
    private String summary;
    //包样式
    private String style;
    //js脚本
    private String script;
    //版权信息
    private String copyright;
    //包详细介绍地址
    private String website;
    //编辑者
    private String compiler;
    //版本，用来检测更新
    private long version;
    //最后更新时间
    private String last_time;

    public String getCompiler() {
        return compiler;
    }

    public String getCopyright() {
        return copyright;
    }

    public String getId() {
        return id;
    }

    public String getLast_time() {
        return last_time;
    }

    /**
     * Returns "" when script is null, so callers can concatenate or measure it without a null
     * check; toString still prints the raw field and can show null.
     */
    public String getScript() {
        return script==null?"":script;
    }

    /**
     * Returns "" for a null style, like getScript.
     */
    public String getStyle() {
        return style==null?"":style;
    }

    public String getSummary() {
        return summary;
    }

    /**
     * Kept as a long number rather than text, so two versions compare numerically, e.g. 12 > 9
     * even though "12" sorts before "9" as a string.
     */
    public long getVersion() {
        return version;
    }

    public String getWebsite() {
        return website;
    }

    public void setCompiler(String compiler) {
        this.compiler = compiler;
    }

    public void setCopyright(String copyright) {
        this.copyright = copyright;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLast_time(String last_time) {
        this.last_time = last_time;
    }

    public void setScript(String script) {
        this.script = script;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    /**
     * Prints every field, including script and style even when they are null.
     */
    @Override
    public String toString() {
        return "AnnotationSumDto{" +
                "id='" + id + '\'' +
                ", summary='" + summary + '\'' +
                ", style='" + style + '\'' +
                ", script='" + script + '\'' +
                ", copyright='" + copyright + '\'' +
                ", website='" + website + '\'' +
                ", compiler='" + compiler + '\'' +
                ", version=" + version +
                ", last_time='" + last_time + '\'' +
                '}';
    }
}
