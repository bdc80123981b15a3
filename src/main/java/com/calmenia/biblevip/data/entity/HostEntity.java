/*
 * Holds a host string with its id, sorts value and title. The fields are private and only
 * reachable through the accessors, which store and return values unchanged without sorting or
 * checking them.
 */
package com.calmenia.biblevip.data.entity;

public class HostEntity {
    private String host;
    private int id;
    private int sorts;
    private String title;

    public String getHost() {
        return host;
    }

    public int getId() {
        return id;
    }

    public int getSorts() {
        return sorts;
    }

    public String getTitle() {
        return title;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSorts(int sorts) {
        this.sorts = sorts;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
