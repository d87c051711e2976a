package com.norbenix.unih5link.http.interf;

public interface HttpDownLoadCallBackListener {
    void onLockOpen(long endTime, String endTimeDefine, String lockMsg, String msg);

    void onError(String msg, String title);

    /**
     * Reports download progress; the success callback itself carries no payload.
     */
    void onProgress(float progress);

    void onSucsess();
}
