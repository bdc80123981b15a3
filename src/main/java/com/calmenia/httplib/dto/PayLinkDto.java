/*
 * Holds one link entry (id, name, icon, links string and an int sort key) as a mutable bean.
 * Entries compare by sorts, so a list of them can be put in order with Collections.sort.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class PayLinkDto extends BaseDto implements Comparable<PayLinkDto> {

    private String icon;

    private long id;

    private String links;

    private String name;

    private int sorts;

    public PayLinkDto() {
    }

    /**
     * Fills only name and icon. The id and sorts stay 0, and links stays null, until their setters
     * run.
     */
    public PayLinkDto(String name, String icon) {
        this.name = name;
        this.icon = icon;
    }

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

    public int getSorts() {
        return sorts;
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

    public void setSorts(int sorts) {
        this.sorts = sorts;
    }

    @Override
    public int compareTo(PayLinkDto som) {
        // Orders by ascending sorts. An entry with sorts 2 against one with 5 gives 2 - 5 = -3, so
        // it comes first; equal sorts give 0.
        return this.getSorts() - som.sorts;
    }
}
