/*
 * Describes one entry with an id, name, icon, links string and int type, plus its group name
 * gname, its group order gsorts, its own sorts position and two ints, osgt and oslt. Sorting uses
 * sorts alone; gsorts has no part in compareTo.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class RecommendDto extends BaseDto implements Comparable<RecommendDto>{

    private long id;

    private String gname;

    private int gsorts;

    private int sorts;

    private int type;

    private String name;

    private String icon;

    private String links;

    private int osgt;

    private int oslt;

    public String getGname() {
        return this.gname;
    }

    public int getGsorts(){
        return this.gsorts;
    }

    public String getIcon() {
        return this.icon;
    }

    public long getId() {
        return this.id;
    }

    public String getLinks() {
        return this.links;
    }

    public String getName() {
        return this.name;
    }

    public int getOsgt() {
        return this.osgt;
    }

    public int getOslt(){
        return this.oslt;
    }

    public int getSorts(){
        return this.sorts;
    }

    public int getType() {
        return this.type;
    }

    public void setGname(String gname) {
        this.gname = gname;
    }

    public void setGsorts(int gsorts){
        this.gsorts = gsorts;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLinks(String links) {
        this.links = links;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOsgt(int osgt) {
        this.osgt = osgt;
    }

    public void setOslt(int oslt){
        this.oslt = oslt;
    }

    public void setSorts(int sorts){
        this.sorts = sorts;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Prints every field and wraps the four strings in single quotes. A null name therefore
        // prints as name='null', and an empty one as name=''.
        return "RecommendDto{" +
                "id=" + id +
                ", gname='" + gname + '\'' +
                ", gsorts=" + gsorts +
                ", sorts=" + sorts +
                ", type=" + type +
                ", name='" + name + '\'' +
                ", icon='" + icon + '\'' +
                ", links='" + links + '\'' +
                ", osgt=" + osgt +
                ", oslt=" + oslt +
                '}';
    }

    @Override
    public int compareTo(RecommendDto o) {
        // The comparison runs across groups, not within them. Entries with sorts 3 (gsorts 1) and
        // sorts 1 (gsorts 2) compare as 3 - 1 = 2, so the sorts-1 entry comes first despite its
        // larger gsorts.
        return this.getSorts() - o.getSorts();
    }
}
