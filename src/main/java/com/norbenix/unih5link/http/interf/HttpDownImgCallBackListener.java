package com.norbenix.unih5link.http.interf;

import java.io.InputStream;

public interface HttpDownImgCallBackListener {
    void onLockOpen(long endTime, String endTimeDefine, String lockMsg, String msg);

    void onError(String msg, String title);

    /**
     * Success delivers the image as a raw stream, not parsed data.
     */
    void onSucsess(InputStream data);
}
