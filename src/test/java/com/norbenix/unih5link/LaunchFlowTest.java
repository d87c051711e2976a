/*
 * Drives MainActivity under Robolectric from its first launch to the loaded game page. It covers
 * the privacy dialog and its two links, agreeing or disagreeing, the permission prompt, and page
 * states hiding the splash. It also covers the file chooser, the exit question and the outcomes of
 * the permission callback. Each test starts a new StandInServer as the proxy, so the app's HTTP
 * requests reach it and can be awaited. The helpers launch the activity with or without the stored
 * agreement, find views by resource name, and read the game WebView's last loaded URL from its
 * shadow.
 */
package com.norbenix.unih5link;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norbenix.unih5link.activity.MainActivity;
import com.norbenix.unih5link.activity.WebViewYsxyDialog;
import com.norbenix.unih5link.utils.GetIdUtils;
import com.norbenix.unih5link.utils.SharedPreferencesUtils;
import com.norbenix.unih5link.utils.WebUtils;
import com.norbenix.unih5link.xpermission.MyOnPermissionCallback;
import com.norbenix.unih5link.xpermission.XXPermissions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LaunchFlowTest {
    /**
     * A new instance for every test, started in setUp and stopped in tearDown; tests wait on the
     * requests it received, such as the event list fetched once the game loads.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        server = StandInServer.start().useAsProxy();
    }

    @After
    public void tearDown() {
        // Dialogs are dismissed while the server still runs; dismissDialogs also idles the main
        // looper so the dismissals complete.
        TestUtils.dismissDialogs();
        server.stop();
    }

    /**
     * With agreedBefore, "no" is stored under "is_show" before the activity is built, the same
     * value the agree button stores, so the activity skips the privacy dialog; with false nothing
     * is written, and the disagree test shows the value then reads as "". setup() takes the
     * activity through create, start and resume.
     */
    private static MainActivity launch(boolean agreedBefore) {
        if (agreedBefore) {
            SharedPreferencesUtils.putString(RuntimeEnvironment.getApplication(), "is_show", "no");
        }
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Ids are looked up by name through GetIdUtils; the generic return lets callers assign the
     * result to TextView, WebView and so on without a cast, and a name not found under root gives
     * null.
     */
    private static <T extends View> T view(Activity activity, View root, String id) {
        return root.findViewById(GetIdUtils.getVId(activity, id));
    }

    private static WebView game(Activity activity) {
        return view(activity, activity.getWindow().getDecorView(), "tx_web");
    }

    /**
     * Null until the activity has called loadUrl on the game view, which the tests take as the
     * sign that the launch reached the game.
     */
    private static String loadedUrl(Activity activity) {
        return shadowOf(game(activity)).getLastLoadedUrl();
    }

    /** A later launch with the permissions allowed, up to the loaded game. */
    private static MainActivity launchGame() throws Exception {
        // The grant goes through the activity's own permission result path, and the game URL is
        // loaded only after work that posts back to the main looper, so the test polls rather than
        // idling once.
        final MainActivity activity = launch(true);
        TestUtils.answerPermissions(activity, true);
        TestUtils.idleUntil(() -> loadedUrl(activity) != null);
        return activity;
    }

    @Test
    public void firstLaunchShowsPrivacyDialogAndLoadsNothing() {
        MainActivity activity = launch(false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(view(activity, dialog.getWindow().getDecorView(), "tv_ysxy_title"));
        // On a first launch the privacy dialog is all that happens: no permission has been
        // requested yet and the game view has loaded nothing.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertNull(loadedUrl(activity));
    }

    @Test
    public void privacyLinkOpensWebViewDialog() {
        MainActivity activity = launch(false);
        TextView content = view(activity, ShadowDialog.getLatestDialog().getWindow().getDecorView(), "tv_ysxy_content");
        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        // The content text carries two clickable spans: the second opens the privacy policy, and
        // the first, used further down, opens the user agreement; each loads its URL with
        // "?refer=unih5" appended.
        assertEquals(2, links.length);
        links[1].onClick(content);

        Dialog web = ShadowDialog.getLatestDialog();
        View root = web.getWindow().getDecorView();
        assertEquals("隐私政策", ((TextView) view(activity, root, "tv_public_title")).getText().toString());
        WebView webView = view(activity, root, "web_view");
        assertEquals(WebViewYsxyDialog.PRIVACY_POLICY_URL + "?refer=unih5", shadowOf(webView).getLastLoadedUrl());

        ProgressBar progress = view(activity, root, "web_progressBar");
        // The shadow WebView loads nothing, so the client callbacks are called by hand: page start
        // shows the progress bar, progress updates it, and page finish hides it as INVISIBLE
        // rather than GONE.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "u", null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 60);
        assertEquals(60, progress.getProgress());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "u");
        assertEquals(View.INVISIBLE, progress.getVisibility());

        // back: in the page's history first, then out of the dialog
        shadowOf(webView).setCanGoBack(true);
        // While the page has history, the back icon calls goBack once and leaves the dialog up;
        // with no history it dismisses the dialog, and isShowing turns false only after the looper
        // has been idled.
        view(activity, root, "iv_public_back").performClick();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertTrue(web.isShowing());
        shadowOf(webView).setCanGoBack(false);
        view(activity, root, "iv_public_back").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(web.isShowing());

        // the page's own AndroidObject.closeDialog()
        links[0].onClick(content);
        Dialog again = ShadowDialog.getLatestDialog();
        WebView againView = view(activity, again.getWindow().getDecorView(), "web_view");
        assertEquals(WebViewYsxyDialog.USER_AGREEMENT_URL + "?refer=unih5", shadowOf(againView).getLastLoadedUrl());
        // The dialog registers a PWebViewDialog under the name "AndroidObject" as the page's
        // JavaScript interface, so calling closeDialog on it here does what the page's own call
        // does; closing is posted, hence the idle.
        Object page = shadowOf(againView).getJavascriptInterface("AndroidObject");
        ((com.norbenix.unih5link.presenter.PWebViewDialog) page).closeDialog();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(again.isShowing());
    }

    @Test
    public void agreeRemembersItAndLoadsTheGame() throws Exception {
        final MainActivity activity = launch(false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Agree dismisses the dialog at once, stores "no" under "is_show" and shows the "iv_jkgg"
        // notice over the game.
        view(activity, dialog.getWindow().getDecorView(), "btn_ysxy_agree").performClick();
        assertFalse(dialog.isShowing());
        assertEquals("no", SharedPreferencesUtils.getString(activity, "is_show"));
        View notice = view(activity, activity.getWindow().getDecorView(), "iv_jkgg");
        assertEquals(View.VISIBLE, notice.getVisibility());

        // The activity then requests these three permissions in this order; denying all of them
        // still leads to the game URL being loaded.
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, TestUtils.answerPermissions(activity, false));
        TestUtils.idleUntil(() -> loadedUrl(activity) != null);
        String url = loadedUrl(activity);
        // The URL begins with the portal address and the pid, gid and refer values, and carries a
        // 32-hex-digit oaid between other parameters.
        assertTrue(url, url.startsWith("https://portal.example/ajssdk/?pid=101&gid=1001&refer=unih5_&"));
        assertTrue(url, url.matches(".*&oaid=[0-9a-f]{32}&.*"));
        assertNotNull(server.await("/api/sdk/eventList", 10000));

        // Three seconds of looper time later the notice is gone; it was asserted visible right
        // after agreeing.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertEquals(View.GONE, notice.getVisibility());
    }

    @Test
    public void disagreeClosesTheAppAndStoresNothing() {
        MainActivity activity = launch(false);
        view(activity, ShadowDialog.getLatestDialog().getWindow().getDecorView(), "btn_ysxy_disagree").performClick();
        // Disagree finishes the activity, leaves "is_show" unset (read back as "") and requests no
        // permission.
        assertTrue(activity.isFinishing());
        assertEquals("", SharedPreferencesUtils.getString(activity, "is_show"));
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void laterLaunchGoesStraightToTheGameAndPageStatesHideTheSplash() throws Exception {
        MainActivity activity = launchGame();
        // With the agreement stored, no dialog of any kind is shown.
        assertNull(ShadowDialog.getLatestDialog());
        WebView game = game(activity);
        View splash = view(activity, activity.getWindow().getDecorView(), "iv_bg");
        assertEquals(View.VISIBLE, splash.getVisibility());

        // A page title of "404 Not Found" leaves the splash up, while a load error hides it; the
        // splash is made visible again so that the onPageFinished check proves page finish hides
        // it on its own. Hiding is posted, so each step idles the looper first.
        shadowOf(game).getWebChromeClient().onReceivedTitle(game, "404 Not Found");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, splash.getVisibility());
        shadowOf(game).getWebViewClient().onReceivedError(game, -2, "net error", "u");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, splash.getVisibility());
        splash.setVisibility(View.VISIBLE);
        shadowOf(game).getWebViewClient().onPageFinished(game, "u");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, splash.getVisibility());
    }

    @Test
    public void fileChooserHandsThePickedFileOrNullBack() throws Exception {
        MainActivity activity = launchGame();
        WebView game = game(activity);
        final List<Uri[]> answers = new ArrayList<>();
        ValueCallback<Uri[]> callback = answers::add;
        // Minimal chooser parameters whose createIntent gives an image GET_CONTENT intent; the
        // picker the activity starts is checked to carry that action.
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            @Override
            public int getMode() {
                return MODE_OPEN;
            }

            @Override
            public String[] getAcceptTypes() {
                return new String[]{"image/*"};
            }

            @Override
            public boolean isCaptureEnabled() {
                return false;
            }

            @Override
            public CharSequence getTitle() {
                return null;
            }

            @Override
            public String getFilenameHint() {
                return null;
            }

            @Override
            public Intent createIntent() {
                return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            }
        };

        // Opening the chooser first requests permissions; granting them starts the picker.
        shadowOf(game).getWebChromeClient().onShowFileChooser(game, callback, params);
        TestUtils.answerPermissions(activity, true);
        Intent picker = picker(activity);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        Uri picked = Uri.parse("content://media/1");
        // RESULT_OK with a data URI hands the callback a one-element array, once only: the
        // forwarded result with request code 7 that follows adds nothing.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
        // a later result that the activity forwards answers the page no more
        WebUtils.getIntence().onActivityResult(7, Activity.RESULT_CANCELED, null);
        assertEquals(1, answers.size());
        assertArrayEquals(new Uri[]{picked}, answers.get(0));

        // The permissions are not answered this time, and picker skips any request intents; a
        // cancelled result hands the callback null.
        shadowOf(game).getWebChromeClient().onShowFileChooser(game, callback, params);
        picker = picker(activity);
        shadowOf(activity).receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertNull(answers.get(1));

        // storage denied: null, and no more
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        shadowOf(game).getWebChromeClient().onShowFileChooser(game, callback, params);
        TestUtils.answerPermissions(activity, false);
        WebUtils.getIntence().onActivityResult(7, Activity.RESULT_CANCELED, null);
        assertEquals(3, answers.size());
        assertNull(answers.get(2));
    }

    /** The next activity started for a result, past the permission requests. */
    private static Intent picker(Activity activity) {
        // Permission requests are also started for a result, with an action ending in
        // REQUEST_PERMISSIONS, so they are passed over; if no activity was started for a result,
        // the loop fails with a NullPointerException rather than an assertion.
        Intent intent;
        do {
            intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        } while (intent.getAction().endsWith("REQUEST_PERMISSIONS"));
        return intent;
    }

    @Test
    public void backPressAsksBeforeClosingTheGame() {
        MainActivity activity = launch(true);
        // Back shows an AlertDialog asking whether to quit; the negative button only closes it,
        // and the positive button finishes the activity. Both take effect after the looper is
        // idled.
        activity.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定退出游戏吗?", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ask.isShowing());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void permissionOutcomes() {
        Activity activity = launch(true);
        final List<String> outcomes = new ArrayList<>();
        MyOnPermissionCallback callback = new MyOnPermissionCallback() {
            @Override
            protected void onSuccessCallback() {
                outcomes.add("granted");
            }

            @Override
            protected void onNoCallback() {
                outcomes.add("denied");
            }

            @Override
            protected void startPermissionActivity() {
                outcomes.add("for good");
            }
        };
        // The four requests for CALL_PHONE go as follows. A denial while the rationale flag is
        // true calls onNoCallback. A denial with the flag false counts as denied for good and
        // calls startPermissionActivity. A grant calls onSuccessCallback. Once granted, a request
        // calls onSuccessCallback without a new prompt, which is why no answer follows the fourth.
        String call = Manifest.permission.CALL_PHONE;
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(call, true);
        XXPermissions.with(activity).permission(call).request(callback);
        TestUtils.answerPermissions(activity, false);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(call, false);
        XXPermissions.with(activity).permission(call).request(callback);
        TestUtils.answerPermissions(activity, false);
        XXPermissions.with(activity).permission(call).request(callback);
        TestUtils.answerPermissions(activity, true);
        // granted now: no new request is made
        XXPermissions.with(activity).permission(call).request(callback);
        assertEquals(List.of("denied", "for good", "granted", "granted"), outcomes);

        // Opens the app's details page in Settings, addressed by a "package:" URI built from the
        // package name.
        XXPermissions.startPermissionActivity(activity);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
    }
}
