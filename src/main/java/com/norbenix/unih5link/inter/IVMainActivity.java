/*
 * View side of PMainActivity: it supplies the activity and is told when the permission request
 * ends and when the oaid arrives on the main thread.
 */
package com.norbenix.unih5link.inter;

import android.app.Activity;

public interface IVMainActivity {
    Activity getActivity();

    // 权限请求结束
    void onOkCallback();

    // 获取到oaid
    void updataOaid(String oaid);
}
