/*
 * Response body that adds two lists of BibleStudyGroupMembersDto, leaders and members, to whatever
 * BaseResponse carries.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseResponse;

import java.util.List;

public class BibleStudyGroupMembersData extends BaseResponse {
    public List<BibleStudyGroupMembersDto> getLeaders() {
        return leaders;
    }

    public void setLeaders(List<BibleStudyGroupMembersDto> leaders) {
        this.leaders = leaders;
    }

    public List<BibleStudyGroupMembersDto> getMembers() {
        return members;
    }

    public void setMembers(List<BibleStudyGroupMembersDto> members) {
        this.members = members;
    }

    /**
     * Both lists use the same element type and stay null until set; the setters keep the caller's
     * reference rather than copying it.
     */
    public List<BibleStudyGroupMembersDto> leaders;
    public List<BibleStudyGroupMembersDto> members;

}
