/*
 * Declares three callbacks: onLockOpen with a request duration, response code and two messages,
 * onError with a code and message, and onSucsess with a parsed JSONObject; only onSucsess may
 * throw JSONException, so an implementation can read fields without catching it.
 */
package com.norbenix.unih5link.http.interf;

import org.json.JSONException;
import org.json.JSONObject;

public interface HttpCallBack {
    void onLockOpen(long reqDuration, String responseCode, String errorMsg, String exceptionMsg);

    void onError(String errorCode, String errorMsg);

    void onSucsess(JSONObject data) throws JSONException;

}
