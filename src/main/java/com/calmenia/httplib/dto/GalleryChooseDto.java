/*
 * Describes a gallery option (id, name and sort value) whose natural order follows the sort value.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class GalleryChooseDto extends BaseDto implements Comparable<GalleryChooseDto>{
    private int id;
    private String name;
    private int sorts;

    public GalleryChooseDto() {
    }


    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getSorts() {
        return sorts;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSorts(int sorts) {
        this.sorts = sorts;
    }

    /**
     * Arguments come in the order id, sorts, name, which differs from the field order.
     */
    public GalleryChooseDto(int id, int sorts, String name) {
        this.id = id;
        this.sorts = sorts;
        this.name = name;
    }

    /**
     * Subtracts the sort values, so 3 against 5 gives -2 and the entry with sort 3 comes first.
     */
    @Override
    public int compareTo(GalleryChooseDto another) {
        return this.getSorts()-another.getSorts();
    }
}
