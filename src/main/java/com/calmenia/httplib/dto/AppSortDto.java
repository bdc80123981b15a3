/*
 * Pairs a long id with an int sorts value; the no-argument constructor leaves both at 0 and the
 * other constructor sets both.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class AppSortDto extends BaseDto {
    private long id;
    private int sorts;

    public AppSortDto() {
    }

    public long getId() {
        return id;
    }

    public int getSorts() {
        return sorts;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setSorts(int sorts) {
        this.sorts = sorts;
    }

    public AppSortDto(long id, int sorts) {
        this.id = id;
        this.sorts = sorts;
    }
}
