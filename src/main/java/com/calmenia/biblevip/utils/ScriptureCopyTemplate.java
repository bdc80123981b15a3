/*
 * Copy template made of a prefix, body and suffix string, with setters that return this for
 * chaining. PublicWebTools fills it from the saved template JSON with Gson and passes it to the
 * renderer.
 */
package com.calmenia.biblevip.utils;

import com.calmenia.httplib.base.BaseDto;

public class ScriptureCopyTemplate extends BaseDto {
    private String prefix;
    private String body;
    private String suffix;

    /**
     * Empty prefix, the single marker "#s#" as body, and a suffix of four markers in parentheses
     * after a space.
     */
    public static ScriptureCopyTemplate defaultTemplate() {
        ScriptureCopyTemplate template = new ScriptureCopyTemplate();
        template.setPrefix("").setBody("#s#").setSuffix(" (#b# #c#:#vl# #tm#)");
        return template;
    }

    public String getBody() {
        return body;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getSuffix() {
        return suffix;
    }

    public ScriptureCopyTemplate setBody(String body) {
        this.body = body;
        return this;
    }

    public ScriptureCopyTemplate setPrefix(String prefix) {
        this.prefix = prefix;
        return this;
    }

    public ScriptureCopyTemplate setSuffix(String suffix) {
        this.suffix = suffix;
        return this;
    }

    @Override
    public String toString() {
        return "ScriptureCopyTemplate [prefix=" + prefix + ", body=" + body + ", suffix=" + suffix + "]";
    }
}
