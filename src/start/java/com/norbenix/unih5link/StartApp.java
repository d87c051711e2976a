/*
 * Runs the whole app once under Robolectric with StandInServer handling its HTTP. It builds
 * MainActivity, reads the first dialog's texts, presses agree, answers the permission request,
 * waits for the WebView's first URL and for the eventList request, advances the main looper's
 * clock, then prints the health notice state and every request the server recorded. The steps must
 * run in this order: the permission request appears only after agreeing, and the page load follows
 * the permission answer.
 */
package com.norbenix.unih5link;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.norbenix.unih5link.activity.MainActivity;
import com.norbenix.unih5link.utils.GetIdUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import stubs.server.StandInServer;

/**
 * The launcher that README's start command runs. Android is the app's host; here Robolectric is.
 * It starts the stand-in server as the JVM's HTTP proxy, starts the app from its manifest, agrees
 * to the privacy dialog and allows the permissions as a user would, and prints what the user and
 * the server see.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The server is stopped in finally, so a failed step does not leave it running as the
        // proxy.
        StandInServer server = StandInServer.start().useAsProxy();
        try {
            System.out.println("== application: " + RuntimeEnvironment.getApplication().getClass().getName());
            Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // setup has already taken the activity through onResume, so the dialog shown at
            // startup is the latest dialog.
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView title = dialog.findViewById(GetIdUtils.getVId(activity, "tv_ysxy_title"));
            TextView content = dialog.findViewById(GetIdUtils.getVId(activity, "tv_ysxy_content"));
            System.out.println("== dialog shown: " + title.getText() + " / " + content.getText());

            dialog.findViewById(GetIdUtils.getVId(activity, "btn_ysxy_agree")).performClick();
            // the system's permission dialog answers "allow" for each permission asked
            String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
            System.out.println("== permissions asked: " + Arrays.toString(asked) + " -> allowed");
            // Granting in the shadow application makes later checkSelfPermission calls see the
            // grant. receiveResult then delivers the answer to the activity as the system would.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
            int[] results = new int[asked.length];
            Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
            shadowOf(activity).receiveResult(activity.getPackageManager().buildRequestPermissionsIntent(asked),
                    Activity.RESULT_OK, new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));

            String url = null;
            // Polls at most 500 times, running queued main-thread work and sleeping 10 ms each
            // time, so the wait for the first loaded URL is bounded at about five seconds plus the
            // work itself.
            for (int i = 0; i < 500 && url == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                url = shadowOf((WebView) activity.findViewById(GetIdUtils.getVId(activity, "tx_web"))).getLastLoadedUrl();
                Thread.sleep(10);
            }
            System.out.println("== X5WebView loaded: " + url);

            server.await("/api/sdk/eventList", 10000);
            // Advances the looper's clock 100 ms at a time, 10 s in all, so timed main-thread
            // tasks come due. The real sleeps give background threads time to post their results
            // back.
            for (int i = 0; i < 100; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
                Thread.sleep(10);
            }
            System.out.println("== health notice after 3 s: "
                    + (activity.findViewById(GetIdUtils.getVId(activity, "iv_jkgg")).isShown() ? "shown" : "hidden"));
            System.out.println("== the server received:");
            for (StandInServer.Received received : server.received()) {
                System.out.println("   " + received.method + " " + received.path + " " + received.body);
            }
        } finally {
            server.stop();
        }
    }
}
