/*
 * Describes one entry (cover, name, planid, days, ucount, intro) together with the gid, gtitle and
 * gsorts of the group it belongs to, and its own sorts position. The compareTo method uses sorts
 * alone; gsorts and gid play no part in it. Putting entries from several groups into one ordered
 * list therefore mixes the groups by sorts.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class PlanSortDto extends BaseDto implements Comparable<PlanSortDto>{

    private String cover;
    private String name;
    private String planid;
    private int days;
    private long ucount;
    private String intro;
    private int gid;
    private String gtitle;
    private int sorts;
    private int gsorts;

    public int getDays() {
        return this.days;
    }

    public String getCover() {
        return this.cover;
    }

    public int getGid() {
        return this.gid;
    }

    public int getGsorts(){
        return this.gsorts;
    }

    public String getGtitle() {
        return this.gtitle;
    }

    public String getIntro() {
        return this.intro;
    }

    public String getName() {
        return this.name;
    }

    public String getPlanid() {
        return this.planid;
    }

    public int getSorts(){
        return this.sorts;
    }

    public long getUcount(){
        return this.ucount;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public void setGid(int gid) {
        this.gid = gid;
    }

    public void setGsorts(int gsorts){
        this.gsorts = gsorts;
    }

    public void setGtitle(String gtitle) {
        this.gtitle = gtitle;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPlanid(String planid) {
        this.planid = planid;
    }

    public void setSorts(int sorts){
        this.sorts = sorts;
    }

    /**
     * The parameter is named userCount but is written into ucount.
     */
    public void setUcount(long userCount){
        this.ucount = userCount;
    }


    @Override
    public int compareTo(PlanSortDto o) {
        // Entries with sorts 10 and 2 give 10 - 2 = 8, so the sorts-2 entry comes first. Equal
        // sorts return 0, and a stable sort such as Collections.sort then keeps their existing
        // order.
        return this.getSorts() - o.getSorts();
    }
}
