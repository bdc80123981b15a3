/*
 * Holds one region entry: a long id, rid, child, a sorts value, a title and an untyped translates
 * object. Unlike most DTOs here, it does not extend BaseDto and has no ordering. Callers must cast
 * translates to whatever shape they expect.
 */
package com.calmenia.httplib.dto;

public class CountryCity {
    private int child;
    private long id;
    private int rid;
    private int sorts;
    private String title;
    private Object translates;

    public int getChild() {
        return child;
    }

    public long getId() {
        return id;
    }

    public int getRid() {
        return rid;
    }

    public int getSorts() {
        return sorts;
    }

    public String getTitle() {
        return title;
    }

    public Object getTranslates() {
        return translates;
    }

    public void setChild(int child) {
        this.child = child;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setRid(int rid) {
        this.rid = rid;
    }

    public void setSorts(int sorts) {
        this.sorts = sorts;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTranslates(Object translates) {
        this.translates = translates;
    }
}
