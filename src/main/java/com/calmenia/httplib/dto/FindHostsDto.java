/*
 * Describes one host entry (host, title, id and sort value) that Gson maps through explicit
 * @SerializedName keys. Unlike most DTOs here, it does not extend BaseDto.
 */
package com.calmenia.httplib.dto;

import com.google.gson.annotations.SerializedName;

public class FindHostsDto {
    /**
     * Keys repeat the field names, so renaming a field keeps its JSON key only while the
     * annotation string is left alone.
     */
    @SerializedName("host")
    private String host;
    @SerializedName("id")
    private int id;
    @SerializedName("sorts")
    private int sorts;
    @SerializedName("title")
    private String title;

    public String getHost() {
        return host;
    }

    public int getId() {
        return id;
    }

    public int getSorts() {
        return sorts;
    }

    public String getTitle() {
        return title;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSorts(int sorts) {
        this.sorts = sorts;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
