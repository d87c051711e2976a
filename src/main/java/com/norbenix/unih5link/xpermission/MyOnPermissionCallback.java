package com.norbenix.unih5link.xpermission;

/**
 * 权限请求结果
 */
public abstract class MyOnPermissionCallback {
    // 全部授予
    protected abstract void onSuccessCallback();

    // 被拒绝
    protected abstract void onNoCallback();

    // 被永久拒绝,需去设置页开启
    protected abstract void startPermissionActivity();
}
