package com.norbenix.unih5link.http.interf;

import org.json.JSONException;
import org.json.JSONObject;

public interface HttpCallBack {
    void onLockOpen(long endTime, String endTimeDefine, String lockMsg, String msg);

    void onError(String msg, String title);

    /**
     * Declared to throw JSONException so implementations can parse data without catching it.
     */
    void onSucsess(JSONObject data) throws JSONException;

}
