/*
 * Splits a url's query into a map of decoded keys and values. A query inside a "#/route?" fragment
 * is appended to the one before the "#", and a later duplicate key overwrites an earlier one.
 */
package com.calmenia.biblevip.utils;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Query parameters of a url (also after a "#/route?"), decoded; a key without "=" maps to "".
 */
public class UrlParse {

    public static Map<String, String> getUrlParams(String url) {
        Map<String, String> params = new HashMap<>();
        if (url == null) {
            return params;
        }
        int start = url.indexOf('?');
        if (start < 0) {
            return params;
        }
        String query = url.substring(start + 1);
        int hash = query.indexOf('#');
        if (hash >= 0) {
            // For example, in "a?x=1#/page?y=2" the query "x=1#/page?y=2" becomes "x=1&y=2". A
            // fragment without "?" is dropped.
            int routeQuery = query.indexOf('?', hash);
            query = query.substring(0, hash)
                    + (routeQuery >= 0 ? "&" + query.substring(routeQuery + 1) : "");
        }
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(decode(key), decode(value));
        }
        return params;
    }

    private static String decode(String s) {
        try {
            // Plus signs become spaces. A malformed escape such as a lone "%" throws, and the raw
            // text is kept.
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }
}
