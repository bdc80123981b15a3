/*
 * Holds icon, links, summary, title and moments strings with an int shows value as a plain bean.
 * Unlike the other types here, it does not extend BaseDto, so it has none of that base class's
 * members.
 */
package com.calmenia.httplib.dto;

public class RecommendedAppsDto {


    private String icon;
    private String links;
    private int shows;
    private String summary;
    private String title;
    private String moments;

    public String getIcon() {
        return icon;
    }

    public String getLinks() {
        return links;
    }

    public int getShows() {
        return shows;
    }

    public String getSummary() {
        return summary;
    }

    public String getTitle() {
        return title;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setLinks(String links) {
        this.links = links;
    }

    public void setShows(int shows) {
        this.shows = shows;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The moments field has its accessors placed after the others but behaves the same way,
     * starting as null.
     */
    public String getMoments() {
        return moments;
    }

    public void setMoments(String moments) {
        this.moments = moments;
    }
}
