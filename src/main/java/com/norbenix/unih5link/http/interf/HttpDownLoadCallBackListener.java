/*
 * Same onLockOpen and onError callbacks, plus onProgress with a float value while work runs;
 * onSucsess here carries no data at all.
 */
package com.norbenix.unih5link.http.interf;

public interface HttpDownLoadCallBackListener {
    void onLockOpen(long reqDuration, String responseCode, String errorMsg, String exceptionMsg);

    void onError(String errorCode, String errorMsg);

    void onProgress(float progress);

    void onSucsess();
}
