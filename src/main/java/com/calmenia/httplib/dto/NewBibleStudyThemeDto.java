/*
 * Holds the title, body and bibles strings plus two long values, enday and topicDay. The fields
 * are public and also have getters and setters. The class does not extend BaseDto, and its longs
 * read 0 until set.
 */
package com.calmenia.httplib.dto;

public class NewBibleStudyThemeDto {

    public String title;
    public String body;
    public String bibles;
    public long enday;
    public long topicDay;

    public String getBibles() {
        return bibles;
    }

    public String getBody() {
        return body;
    }

    public long getEnday() {
        return enday;
    }

    public String getTitle() {
        return title;
    }

    public long getTopicDay() {
        return topicDay;
    }
    public void setBibles(String bibles) {
        this.bibles = bibles;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setEnday(long enday) {
        this.enday = enday;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTopicDay(long topicDay) {
        this.topicDay = topicDay;
    }
}
