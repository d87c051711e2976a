/*
 * Gives activities a fixed startup order: onCreate sets the layout from getLayoutId, then calls
 * initView, initListener and initData in that order. Listeners can therefore rely on views already
 * being found, and data loading can rely on both. Every permission result is also passed on to
 * XXPermissions.
 */
package com.norbenix.unih5link.activity;

import android.app.Activity;
import android.os.Bundle;

import com.norbenix.unih5link.xpermission.XXPermissions;

public abstract class BaseActivity extends Activity {

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initListener();

    protected abstract void initData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initView();
        initListener();
        initData();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        XXPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
