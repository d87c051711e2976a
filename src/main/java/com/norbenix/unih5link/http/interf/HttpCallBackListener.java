package com.norbenix.unih5link.http.interf;

/**
 * Same callbacks as HttpCallBack, but success passes an untyped Object.
 */
public interface HttpCallBackListener {
    void onLockOpen(long endTime, String endTimeDefine, String lockMsg, String msg);

    void onError(String msg, String title);

    void onSucsess(Object data);

}
