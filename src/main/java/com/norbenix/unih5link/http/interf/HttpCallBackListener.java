/*
 * Same three callbacks as HttpCallBack, except onSucsess receives an untyped Object and declares
 * no checked exception.
 */
package com.norbenix.unih5link.http.interf;

public interface HttpCallBackListener {
    void onLockOpen(long reqDuration, String responseCode, String errorMsg, String exceptionMsg);

    void onError(String errorCode, String errorMsg);

    void onSucsess(Object data);

}
