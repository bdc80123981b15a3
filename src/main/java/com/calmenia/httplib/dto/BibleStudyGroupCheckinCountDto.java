/*
 * Pairs two integer totals, checkin and nocheckin, with a list of BibleStudyGroupCheckin entries.
 * Nothing here ties the totals to the list's size, so each holds exactly what was set.
 */
package com.calmenia.httplib.dto;

import java.util.List;

public class BibleStudyGroupCheckinCountDto {

    public int checkin;
    public int nocheckin;
    /**
     * Null until set; getItems returns the stored list itself rather than a copy.
     */
    public List<BibleStudyGroupCheckin> items;

    public int getCheckin() {
        return checkin;
    }

    public List<BibleStudyGroupCheckin> getItems() {
        return items;
    }

    public int getNocheckin() {
        return nocheckin;
    }

    public void setCheckin(int checkin) {
        this.checkin = checkin;
    }

    public void setItems(List<BibleStudyGroupCheckin> items) {
        this.items = items;
    }

    public void setNocheckin(int nocheckin) {
        this.nocheckin = nocheckin;
    }
}
