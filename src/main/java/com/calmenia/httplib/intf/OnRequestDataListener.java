/*
 * Reports a request outcome with an int result code, plus an error string on failure or a HashMap
 * of values on success.
 */
package com.calmenia.httplib.intf;

import java.util.HashMap;

public interface OnRequestDataListener {
    void onRequestFailure(int result,String error);
    void onRequestSuccess(int result, HashMap<String, Object> stringRequest);
}
