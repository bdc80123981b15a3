/*
 * Describes one video as twenty properties, one of them a list of nested Fms entries, each with a
 * plain getter and setter. The types are mixed: id, index, len, shows, title, icon and vpath are
 * strings; lenss, playsum, sharesum, sorts and typeid are ints; time is a long; and six fields are
 * doubles. Nothing is validated or derived between fields.
 */
package com.calmenia.httplib.dto.video;

import com.calmenia.httplib.base.BaseDto;

import java.util.List;

public class VideoDetailDto extends BaseDto {

    /**
     * The setter keeps the caller's list reference, so the list is shared rather than copied. It
     * is null until set, so getFms can return null.
     */
    private List<Fms> fms;
    private String icon;
    private String id;
    /**
     * id and index are strings, so ordering by them is textual: "10" sorts before "9" unless a
     * caller parses them first.
     */
    private String index;
    private String len;
    /**
     * len is a String and lenss an int; they are stored separately, and nothing here converts one
     * into the other or keeps them in step.
     */
    private int lenss;
    private double lw;
    private double mw;
    /**
     * playsum and sharesum are ints, so counts above 2,147,483,647 cannot be represented in these
     * fields.
     */
    private int playsum;
    private int sharesum;
    private String shows;
    private int sorts;
    /**
     * lw, mw and sw have u-prefixed counterparts ulw, umw and usw; all six doubles are stored
     * independently and default to 0.0.
     */
    private double sw;
    private long time;
    private String title;
    private int typeid;
    private double ulw;
    private double umw;
    private double usw;
    private String vpath;

    public List<Fms> getFms() {
        return fms;
    }

    public String getIcon() {
        return icon;
    }

    public String getId() {
        return id;
    }

    public String getIndex() {
        return index;
    }

    public String getLen() {
        return len;
    }

    public int getLenss() {
        return lenss;
    }

    public double getLw() {
        return lw;
    }

    public double getMw() {
        return mw;
    }

    public int getPlaysum() {
        return playsum;
    }

    public int getSharesum() {
        return sharesum;
    }

    public String getShows() {
        return shows;
    }

    public int getSorts() {
        return sorts;
    }

    public double getSw() {
        return sw;
    }

    public long getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public int getTypeid() {
        return typeid;
    }

    public double getUlw() {
        return ulw;
    }

    public double getUmw() {
        return umw;
    }

    public double getUsw() {
        return usw;
    }

    public String getVpath() {
        return vpath;
    }

    public void setFms(List<Fms> fms) {
        this.fms = fms;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public void setLen(String len) {
        this.len = len;
    }

    public void setLenss(int lenss) {
        this.lenss = lenss;
    }

    public void setLw(double lw) {
        this.lw = lw;
    }

    public void setMw(double mw) {
        this.mw = mw;
    }

    public void setPlaysum(int playsum) {
        this.playsum = playsum;
    }

    public void setSharesum(int sharesum) {
        this.sharesum = sharesum;
    }

    public void setShows(String shows) {
        this.shows = shows;
    }

    public void setSorts(int sorts) {
        this.sorts = sorts;
    }

    public void setSw(double sw) {
        this.sw = sw;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTypeid(int typeid) {
        this.typeid = typeid;
    }

    public void setUlw(double ulw) {
        this.ulw = ulw;
    }

    public void setUmw(double umw) {
        this.umw = umw;
    }

    public void setUsw(double usw) {
        this.usw = usw;
    }

    public void setVpath(String vpath) {
        this.vpath = vpath;
    }

    /**
     * Fms is an inner, non-static class, so each instance holds an implicit reference to an
     * enclosing VideoDetailDto. It can only be created through one, as in outer.new Fms().
     */
    public class Fms extends BaseDto {

        /**
         * fs defaults to 0 and ft to null until their setters run.
         */
        private int fs;
        private String ft;

        public int getFs() {
            return fs;
        }

        public String getFt() {
            return ft;
        }

        public void setFs(int fs) {
            this.fs = fs;
        }

        public void setFt(String ft) {
            this.ft = ft;
        }


    }
}
