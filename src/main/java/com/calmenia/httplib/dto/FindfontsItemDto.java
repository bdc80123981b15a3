/*
 * Describes one font entry whose fields are host, id, image, info text, title, url, size, views,
 * an excode string and two ints, shows and sorts. Each field is public and is also reachable
 * through a getter and setter that read or assign it without checks.
 */
package com.calmenia.httplib.dto;

public class FindfontsItemDto {
    /**
     * Being public, these fields can be set directly, which bypasses the setters.
     */
    public String host;

    /**
     * Id, size and views are strings while shows and sorts are ints, so numeric-looking values in
     * the first group need parsing before any arithmetic or numeric ordering.
     */
    public String id;

    public String img;

    public String infos;

    public int shows;

    public String size;

    public int sorts;

    public String excode;

    public String title;


    public String url;

    public String views;


    public String getExcode() {
        return excode;
    }

    public String getHost() {
        return host;
    }

    public String getId() {
        return id;
    }

    public String getImg() {
        return img;
    }

    public String getInfos() {
        return infos;
    }

    public int getShows() {
        return shows;
    }

    public String getSize() {
        return size;
    }

    public int getSorts() {
        return sorts;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getViews() {
        return views;
    }

    public void setExcode(String excode) {
        this.excode = excode;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setInfos(String infos) {
        this.infos = infos;
    }

    public void setShows(int shows) {
        this.shows = shows;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setSorts(int sorts) {
        this.sorts = sorts;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setViews(String views) {
        this.views = views;
    }
}
