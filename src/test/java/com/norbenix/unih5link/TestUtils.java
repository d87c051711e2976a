/*
 * Helpers the tests share. idleUntil polls the main looper for conditions that work on other
 * threads makes true. answerPermissions completes the activity's latest permission request through
 * the same result path the system dialog takes. dismissDialogs closes dialogs left showing.
 */
package com.norbenix.unih5link;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * Shared steps of the tests: waiting on the main looper and answering a permission request as a
 * user would.
 */
public final class TestUtils {
    private TestUtils() {
    }

    /** Runs the main looper until the condition holds (work from other threads posts to it). */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        // At most 1000 rounds of idling plus a 10 ms sleep, about ten seconds of real time, before
        // failing; the sleep gives background threads time to post their work.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("condition not met in time");
    }

    /**
     * Answers the activity's last permission request through the activity's own result path, as
     * the system's dialog does, granting or denying all of it; returns the permissions asked for.
     */
    public static String[] answerPermissions(Activity activity, boolean grant) {
        // Fails with a NullPointerException if the activity has requested no permission.
        String[] names = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        int[] results = new int[names.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // A grant is also recorded on the application, so later permission checks agree with the
        // answer; a denial leaves earlier grants as they were.
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        }
        // The result intent carries the names and result codes in the extras the system uses, so
        // the activity's own permission result handling runs.
        shadowOf(activity).receiveResult(activity.getPackageManager().buildRequestPermissionsIntent(names),
                Activity.RESULT_OK, new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        return names;
    }

    /** Dismisses every dialog still showing, so the dialogs' single instances are let go. */
    public static void dismissDialogs() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        // Idling lets the posted dismissals complete.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
