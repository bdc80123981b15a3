/*
 * Bean with an id, an orid, a type, name, icon, remarks and links strings, and an int sorts. The
 * natural ordering follows sorts, so sorting a list of these with Collections.sort or List.sort
 * arranges them by ascending sorts.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class MyRecommendDto extends BaseDto implements Comparable<MyRecommendDto> {
    private long id;
    /**
     * orid starts at -1 rather than 0 and reads -1 until setOrid is called or a deserializer sets
     * it.
     */
    private long orid = -1;
    private int type;
    private String name;
    private String icon;
    private String remarks;
    private int sorts;
    private String links;

    public String getIcon() {
        return icon;
    }

    public long getId() {
        return id;
    }
    public String getLinks() {
        return links;
    }

    public String getName() {
        return name;
    }
    public long getOrid() {
        return orid;
    }
    public String getRemarks() {
        return remarks;
    }

    public int getSorts() {
        return sorts;
    }
    public int getType() {
        return type;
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
    public void setOrid(long orid) {
        this.orid = orid;
    }
    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setSorts(int sorts) {
        this.sorts = sorts;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Returns the difference of the two sorts values. For example, sorts 3 against 5 gives -2, so
     * the first comes before the second. Equal sorts give 0 and keep their relative order under a
     * stable sort such as List.sort.
     */
    @Override
    public int compareTo(MyRecommendDto o) {
        return getSorts() - o.getSorts();
    }
}
