/*
 * Asks for runtime permissions in a builder style. with and permission collect the names, request
 * asks the system only for those not yet granted, and the static onRequestPermissionsResult hands
 * the answer to the stored callback as success, plain refusal, or permanent refusal. The callback
 * lives in a static field, so only one request can be pending at a time across all instances.
 */
package com.norbenix.unih5link.xpermission;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 只请求尚未授予的权限;结果由BaseActivity.onRequestPermissionsResult转交回来
 */
public class XXPermissions {
    public static final int REQUEST_CODE = 1025;
    /**
     * Set only when a system request is actually made, and cleared as soon as its result is
     * handled; a second request before that result replaces the first callback.
     */
    private static MyOnPermissionCallback pendingCallback;
    private final Activity activity;
    private final List<String> permissions = new ArrayList<>();

    private XXPermissions(Activity activity) {
        this.activity = activity;
    }

    public static XXPermissions with(Activity activity) {
        return new XXPermissions(activity);
    }

    public XXPermissions permission(String... permissions) {
        return permission(Arrays.asList(permissions));
    }

    public XXPermissions permission(List<String> permissions) {
        this.permissions.addAll(permissions);
        return this;
    }

    public void request(MyOnPermissionCallback callback) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        // When everything is already granted, or no permission was added, success runs at once and
        // no result will arrive.
        if (denied.isEmpty()) {
            callback.onSuccessCallback();
            return;
        }
        pendingCallback = callback;
        activity.requestPermissions(denied.toArray(new String[0]), REQUEST_CODE);
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || pendingCallback == null) {
            return;
        }
        MyOnPermissionCallback callback = pendingCallback;
        pendingCallback = null;
        // An empty result array, as for a cancelled request, stays not granted and, having no
        // denied entry to mark as permanent, ends in onNoCallback.
        boolean granted = grantResults.length > 0;
        boolean forever = false;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                // 拒绝后不再显示说明,即勾选了不再询问
                if (!activity.shouldShowRequestPermissionRationale(permissions[i])) {
                    forever = true;
                }
            }
        }
        // Example: results [granted, denied] where the denied one still shows a rationale give
        // onNoCallback; if its rationale is false, startPermissionActivity is called instead.
        if (granted) {
            callback.onSuccessCallback();
        } else if (forever) {
            callback.startPermissionActivity();
        } else {
            callback.onNoCallback();
        }
    }

    public static void startPermissionActivity(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
    }
}
