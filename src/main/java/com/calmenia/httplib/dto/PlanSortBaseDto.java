/*
 * Represents a group of PlanSortDto entries with a group id, a title and a gsort value. Groups
 * sort in ascending gsort order, and the entries inside dataList are left in whatever order they
 * were given.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

import java.util.List;

public class PlanSortBaseDto extends BaseDto  implements Comparable<PlanSortBaseDto>{

    private List<PlanSortDto> dataList;

    private int gid;

    private int gsort;

    private String gtitle;

    public List<PlanSortDto> getDataList() {
        return this.dataList;
    }

    public int getGid() {
        return this.gid;
    }

    public int getGsort(){
        return this.gsort;
    }

    public String getGtitle(){
        return this.gtitle;
    }

    public void setDataList(List<PlanSortDto> dataList) {
        this.dataList = dataList;
    }

    public void setGid(int gid) {
        this.gid = gid;
    }

    public void setGsort(int gsort){
        this.gsort = gsort;
    }

    public void setGtitle(String gtitle){
        this.gtitle = gtitle;
    }

    @Override
    public int compareTo(PlanSortBaseDto o) {
        // Compares gsort only, not gid. A gsort of 1 against 4 gives -3, and two groups with equal
        // gsort compare as 0 whatever their lists hold.
        return this.getGsort() - o.getGsort();
    }
}
