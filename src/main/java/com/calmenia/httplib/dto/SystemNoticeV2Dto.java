/*
 * Groups SystemNoticeItemV2Dto notices in a list held by the field named body, next to an int
 * version. Unlike most classes here, it extends no base class.
 */
package com.calmenia.httplib.dto;

import java.util.List;

public class SystemNoticeV2Dto {

    private int version;
    private List<SystemNoticeItemV2Dto> body;

    public List<SystemNoticeItemV2Dto> getBody() {
        return body;
    }

    public int getVersion() {
        return version;
    }

    public void setBody(List<SystemNoticeItemV2Dto> body) {
        this.body = body;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
