package com.norbenix.unih5link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;

import com.norbenix.unih5link.activity.MainActivity;
import com.norbenix.unih5link.bean.H5RoleInfo;
import com.norbenix.unih5link.utils.BeanUtils;
import com.norbenix.unih5link.utils.GetIdUtils;
import com.norbenix.unih5link.utils.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubs.attribution.AdAttribution;
import stubs.server.StandInServer;

/** The JunS bridge as the game page calls it, on a started MainActivity with the game loaded. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    /**
     * Order in which the services report register and pay, matching the order the bridge calls
     * them.
     */
    private static final String[] FIVE = {"TouTiao", "GDT", "KuaiShou", "BaiDu", "UC"};
    private StandInServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private WebView web;

    @Before
    public void startGame() throws Exception {
        server = StandInServer.start().useAsProxy();
        // Clears recorded events so each test sees only its own.
        AdAttribution.clear();
        // Stored before the activity is built, so MainActivity finds it when setup runs.
        SharedPreferencesUtils.putString(RuntimeEnvironment.getApplication(), "is_show", "no");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        TestUtils.answerPermissions(activity, true);
        web = activity.findViewById(GetIdUtils.getVId(activity, "tx_web"));
        TestUtils.idleUntil(() -> url().startsWith("https://portal.example/"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void reportsReachTheAttributionServices() throws Exception {
        // Starting the activity reported TouTiao and KuaiShou resume and GDT startApp; pausing
        // reports only the two services that have pause hooks.
        assertEquals(List.of("TouTiao resume", "KuaiShou resume", "GDT startApp"), events());
        AdAttribution.clear();
        controller.pause();
        assertEquals(List.of("TouTiao pause", "KuaiShou pause"), events());

        AdAttribution.clear();
        js("onEvRegister", "u1");
        // Register reaches all five services in FIVE order, each with userId u1, and also stores
        // u1 in BeanUtils.
        assertEquals(List.of("TouTiao register", "GDT register", "KuaiShou register", "BaiDu register",
                "UC register"), events());
        for (AdAttribution.Event e : AdAttribution.events()) {
            assertEquals("u1", e.values.get("userId"));
        }
        assertEquals("u1", BeanUtils.getInstance().getParamsStatic().getUserId());

        AdAttribution.clear();
        js("onEvLoginSuccess", "u2");
        assertEquals("u2", BeanUtils.getInstance().getParamsStatic().getUserId());
        assertEquals(List.of("TouTiao login", "UC login"), events());
        // Login reaches only TouTiao and UC, so index 1 is UC's event; logout reaches none.
        assertEquals("u2", AdAttribution.events().get(1).values.get("userId"));
        AdAttribution.clear();
        js("onEvLoginOutSuccess", "u2");
        assertEquals(List.of(), events());

        // The role JSON spells the key userID, and it fills the role and replaces the stored user
        // id. The malformed JSON that follows must leave the same role object in place.
        js("onEvUpRoleInfor", "{\"roleId\":\"r1\",\"roleName\":\"hero\",\"roleLevel\":3,\"userID\":\"u3\"}");
        H5RoleInfo role = BeanUtils.getInstance().getH5RoleInfo();
        assertEquals("u3", role.getUserId());
        assertEquals("u3", BeanUtils.getInstance().getParamsStatic().getUserId());
        js("onEvUpRoleInfor", "{roleId:");
        assertSame(role, BeanUtils.getInstance().getH5RoleInfo());

        AdAttribution.clear();
        js("onEvPay", "{\"cpOrderId\":\"o1\",\"productId\":\"g1\",\"productName\":\"gem\",\"amount\":6,"
                + "\"payWay\":\"wx\",\"userID\":\"u3\"}");
        // A malformed pay payload sends nothing, so the five events all come from the first call.
        js("onEvPay", "{cpOrderId:");
        List<AdAttribution.Event> pays = AdAttribution.events();
        assertEquals(FIVE.length, pays.size());
        for (int i = 0; i < FIVE.length; i++) {
            AdAttribution.Event e = pays.get(i);
            assertEquals(FIVE[i] + " pay", e.service + " " + e.event);
            // The integer amount 6 arrives as 6.0, and orderId takes its value from cpOrderId.
            assertEquals("{productId=g1, productName=gem, orderId=o1, amount=6.0, payWay=wx, userId=u3}",
                    e.values.toString());
        }
    }

    @Test
    public void rewardVideoLoadsShowsRewardsAndReports() throws Exception {
        js("jsLoadAd", "p1", "onLoaded");
        // jsLoadAd answers by loading a javascript: URL that calls JunsPostMessage with the
        // function name, the placement and code 200.
        assertEquals("javascript:JunsPostMessage('{\"functionName\":\"onLoaded\",\"placementId\":\"p1\","
                + "\"code\":\"200\"}')", url());
        // loaded while the health notice shows, shown after it is gone
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        js("jsShowAd", "p1", "s1", "onShown");
        String rewarded = "javascript:JunsPostMessage('{\"functionName\":\"onShown\",\"placementId\":\"p1\","
                + "\"scenarioId\":\"s1\",\"code\":\"200\"}')";
        assertEquals(rewarded, url());
        // The ad_show and ad_click events reach /api/sdk/addEvent later, so the test idles until
        // both bodies have arrived, then checks that each carries p1 and s1.
        TestUtils.idleUntil(() -> adEvent("ad_show") != null && adEvent("ad_click") != null);
        for (String name : new String[]{"ad_show", "ad_click"}) {
            String body = adEvent(name);
            assertTrue(body, body.contains("\"placementId\":\"p1\"") && body.contains("\"scenarioId\":\"s1\""));
        }
        // a placement never loaded shows nothing
        js("jsShowAd", "p9", "s9", "onShown");
        // The unchanged last URL shows that p9 produced no callback.
        assertEquals(rewarded, url());
    }

    @Test
    public void callNumberAsksForThePhonePermission() throws Exception {
        String tip = "只有授予权限才能拨打电话哦";
        // With the rationale true, a denial counts as a plain refusal: a toast appears and nothing
        // is started.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE, true);
        js("callNumber", "10086");
        assertEquals(Manifest.permission.CALL_PHONE, TestUtils.answerPermissions(activity, false)[0]);
        assertEquals(tip, ShadowToast.getTextOfLatestToast());
        assertNull(started());

        ShadowToast.reset();
        // With the rationale false after a denial, the refusal counts as permanent, which adds the
        // app's details settings page to the toast.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE, false);
        js("callNumber", "10086");
        assertEquals(Manifest.permission.CALL_PHONE, TestUtils.answerPermissions(activity, false)[0]);
        assertEquals(tip, ShadowToast.getTextOfLatestToast());
        Intent settings = started();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());

        // Once the permission is granted, the number opens in the dialer with ACTION_DIAL.
        js("callNumber", "10086");
        assertEquals(Manifest.permission.CALL_PHONE, TestUtils.answerPermissions(activity, true)[0]);
        Intent dial = started();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
    }

    @Test
    public void payLinksOpenTheirAppsAndExitGameFinishes() throws Exception {
        String[][] links = {{"weixin://wap/pay?prepayid=1", "com.tencent.mm", "请安装微信App后重试"},
                {"alipays://platformapi/startApp?appId=1", "com.eg.android.AlipayGphone", "请安装支付宝App后重试"}};
        for (String[] link : links) {
            // Without the target app installed, the link is still consumed (true) and only a toast
            // appears.
            assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link[0]));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(link[2], ShadowToast.getTextOfLatestToast());
            assertNull(started());

            PackageInfo app = new PackageInfo();
            app.packageName = link[1];
            shadowOf(activity.getPackageManager()).installPackage(app);
            // The reset lets the later null check prove that no new toast appeared once the
            // package exists.
            ShadowToast.reset();
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link[0]);
            shadowOf(Looper.getMainLooper()).idle();
            Intent view = started();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(link[0], view.getDataString());
            assertNull(ShadowToast.getTextOfLatestToast());
        }

        js("exitGame");
        assertTrue(activity.isFinishing());
    }

    private String url() {
        String url = shadowOf(web).getLastLoadedUrl();
        // getLastLoadedUrl is null before any load, and returning "" keeps startsWith and equals
        // checks from failing on null.
        return url == null ? "" : url;
    }

    /** The next activity the app started, past the permission requests. */
    private Intent started() {
        Intent intent;
        do {
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent != null && intent.getAction().endsWith("REQUEST_PERMISSIONS"));
        return intent;
    }

    /**
     * Flattens recorded events to "service event" strings so whole sequences compare against
     * List.of.
     */
    private static List<String> events() {
        List<String> list = new ArrayList<>();
        for (AdAttribution.Event e : AdAttribution.events()) {
            list.add(e.service + " " + e.event);
        }
        return list;
    }

    private String adEvent(String name) {
        for (StandInServer.Received r : server.received()) {
            // Returns the first addEvent body with that event_name, or null while it has not
            // arrived.
            if (r.path.equals("/api/sdk/addEvent") && r.body.contains("\"event_name\":\"" + name + "\"")) {
                return r.body;
            }
        }
        return null;
    }

    /** Calls JunS the way the page does: on a thread of its own, then lets the main looper run. */
    private void js(String name, String... args) throws Exception {
        Object bridge = shadowOf(web).getJavascriptInterface("JunS");
        Method method = null;
        // Picks the declared method by name only; with overloads, the last one found wins.
        for (Method m : bridge.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name)) {
                method = m;
            }
        }
        method.setAccessible(true);
        Method call = method;
        Exception[] failure = new Exception[1];
        // Runs the call on its own thread because WebView JavaScript interface calls do not arrive
        // on the main thread. The bridge has to post UI work, and the idle at the end runs it.
        Thread page = new Thread(() -> {
            try {
                call.invoke(bridge, (Object[]) args);
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        page.start();
        page.join(5000);
        // A failure inside the bridge surfaces as the reflective call's exception and fails the
        // test here.
        if (failure[0] != null) {
            throw failure[0];
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
