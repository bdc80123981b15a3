package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class VoiceCopyrightDto extends BaseDto {
    /**
     * id
     */
    private String id;

    /**
     * summary
     */
    private String summary;

    /**
     * copyright
     */
    private String copyright;

    /**
     * website
     */
    private String website;

    /**
     * publish_time
     */
    private String publish_time;

    public String getCopyright() {
        return copyright;
    }

    public String getId() {
        return id;
    }

    /**
     * publish_time is kept as a plain string, so no date parsing or format check happens on the
     * way in or out.
     */
    public String getPublish_time() {
        return publish_time;
    }

    public String getSummary() {
        return summary;
    }

    public String getWebsite() {
        return website;
    }

    public void setCopyright(String copyright) {
        this.copyright = copyright;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPublish_time(String publish_time) {
        this.publish_time = publish_time;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    @Override
    public String toString() {
        // Prints all five fields in single quotes in declaration order; a field never set appears
        // as 'null'.
        return "VoiceCopyrightDto{" +
                "id='" + id + '\'' +
                ", summary='" + summary + '\'' +
                ", copyright='" + copyright + '\'' +
                ", website='" + website + '\'' +
                ", publish_time='" + publish_time + '\'' +
                '}';
    }
}
