/*
 * Holds a long id, a title and an int sorts. The fields are public as well as having getters and
 * setters, so callers can skip the setters, which only assign anyway.
 */
package com.calmenia.httplib.dto.video;

public class VideoItem {
    public long id;
    public String title;
    public int sorts;
    public long getId() {
        return id;
    }

    public int getSorts() {
        return sorts;
    }

    public String getTitle() {
        return title;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setSorts(int sorts) {
        this.sorts = sorts;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
