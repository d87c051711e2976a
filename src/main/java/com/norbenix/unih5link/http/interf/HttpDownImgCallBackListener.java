/*
 * Same callback set as HttpCallBack, except that onSucsess hands the response body over as an
 * InputStream rather than parsed data.
 */
package com.norbenix.unih5link.http.interf;

import java.io.InputStream;

public interface HttpDownImgCallBackListener {
    void onLockOpen(long reqDuration, String responseCode, String errorMsg, String exceptionMsg);

    void onError(String errorCode, String errorMsg);

    void onSucsess(InputStream data);
}
