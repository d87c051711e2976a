/*
 * Tests EventReportUtils against the server used as proxy. Events reported before the public
 * params are set, or whose send fails, are cached as files under the app's "event" folder. Cached
 * events go out together in one addEvent batch five seconds later, or at once when a tenth file is
 * reached. Exceptions and crash logs go to errorEvent. The skip list fetched from the server drops
 * some events and delays OpenDelayReport ones, and event times follow the server's clock. logs()
 * reads the cache files and names() the event names of a sent batch.
 */
package com.norbenix.unih5link.http;

import static com.norbenix.unih5link.TestUtils.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.norbenix.unih5link.bean.ParamsStatic;
import com.norbenix.unih5link.utils.BeanUtils;
import com.norbenix.unih5link.utils.FileUtils;
import com.norbenix.unih5link.utils.MD5Util;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.server.StandInServer;

/**
 * EventReportUtils keeps its event folder (set by the first test) and OpenDelayReport in statics,
 * so the tests run in name order and the skip-list test comes last.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EventReportUtilsTest {
    /**
     * The two request paths the tests wait on.
     */
    private static final String ADD = "/api/sdk/addEvent";
    private static final String ERROR = "/api/sdk/errorEvent";
    private StandInServer server;

    @Before
    public void setUp() {
        server = StandInServer.start().useAsProxy();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void a_sendsAtOnceCachesFailuresAndBatches() throws Exception {
        // no external storage: the cache is kept in the app's own files
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNKNOWN);
        // no public params yet: cached as a file
        BeanUtils.getInstance().setParamsStatic(null);
        EventReportUtils.reportUserEventStr("ev_early");
        // Without params nothing is sent; the event becomes exactly one cached file.
        idleUntil(() -> logs().size() == 1);

        ParamsStatic params = new ParamsStatic();
        params.setPid("p1");
        params.setGid("1001");
        params.setRefer("unih5");
        params.setAdchannelid("a_b");
        params.setDuid("d1");
        params.setSdkAppKey("key");
        // These fields make up the refer and sign checked for the event sent at once below.
        BeanUtils.getInstance().setParamsStatic(params);
        // a failed send is cached; both cached events go in one batch 5 s later
        server.httpStatus(500);
        EventReportUtils.reportUserEventStr("ev_fail");
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        idleUntil(() -> logs().size() == 2 && !Duration.ZERO.equals(looper.getNextScheduledTaskTime()));
        server.httpStatus(200).clear();
        // 4999 ms leaves the task pending and one more millisecond runs it, so the batch is sent
        // exactly 5000 ms after the failure; the server's record was cleared, so the await sees
        // only the batch.
        looper.idleFor(Duration.ofMillis(4999));
        assertNotEquals(Duration.ZERO, looper.getNextScheduledTaskTime());
        looper.idleFor(Duration.ofMillis(1));
        List<String> batch = names(new JSONObject(server.await(ADD, 10000).body));
        // Sorted, because the order in which the files are read is not fixed.
        batch.sort(null);
        assertEquals(Arrays.asList("ev_early", "ev_fail"), batch);
        // A successful batch deletes the cached files.
        idleUntil(() -> logs().isEmpty());

        // with the public params set, an event is sent at once, signed
        server.clear();
        EventReportUtils.reportUserEventStr("ev_now");
        JSONObject body = new JSONObject(server.await(ADD, 10000).body);
        assertEquals(Arrays.asList("ev_now"), names(body));
        // refer joins the refer and adchannelid params with "_", the channel's own "_" becoming
        // "#": "unih5" and "a_b" give "unih5_a#b".
        assertEquals("unih5_a#b", body.getString("refer"));
        // The sign is the MD5 of pid, gid, refer, duid, version, sdkver, time and the app key,
        // joined with no separator: "p1" + "1001" + "unih5_a#b" + "d1" + version + sdkver + time +
        // "key".
        assertEquals(MD5Util.MD5("p11001unih5_a#bd1" + body.getString("version") + body.getString("sdkver")
                + body.getString("time") + "key"), body.getString("sign"));

        // nine cached files: the tenth event sends the batch at once
        server.clear();
        for (int i = 0; i < 10; i++) {
            EventReportUtils.reportUserEventPublic("{\"event_name\":\"pub" + i + "\"}");
        }
        // All ten names arrive in one batch without the looper being idled, so the tenth report
        // sends it directly rather than through the delayed task.
        assertEquals(10, names(new JSONObject(server.await(ADD, 10000).body)).size());
        idleUntil(() -> logs().isEmpty());
    }

    @Test
    public void b_exceptionGoesToErrorEvent() throws Exception {
        // Content is the message, then "\n---exception---", then the throwable's trace including
        // its cause; this path gives error_type "1", while crash logs give "2".
        EventReportUtils.reportExceptionEvent("boom", new IllegalStateException("bad", new RuntimeException("root")));
        JSONObject body = new JSONObject(server.await(ERROR, 10000).body);
        assertEquals("1", body.getString("error_type"));
        String content = body.getString("content");
        assertTrue(content, content.startsWith("boom\n---exception---java.lang.IllegalStateException: bad"));
        assertTrue(content, content.contains("RuntimeException: root"));
    }

    @Test
    public void c_skipListDelayCrashHistoryAndServerClock() throws Exception {
        // Set up before fetchSkipUserEvent. That call also sends each crash log in the external
        // "crash" folder as error_type "2", with the file's text as content, then moves the file
        // into "history".
        server.skipList("ev_skip", "OpenDelayReport").clockOffset(-3600_000L);
        File crash = new File(RuntimeEnvironment.getApplication().getExternalFilesDir("crash"), "crash_1.log");
        FileUtils.writeFile(crash, "java.lang.RuntimeException: crashed");
        EventReportUtils.fetchSkipUserEvent();
        JSONObject body = new JSONObject(server.await(ERROR, 10000).body);
        assertEquals("2", body.getString("error_type"));
        assertEquals("java.lang.RuntimeException: crashed", body.getString("content"));
        File moved = new File(crash.getParentFile(), "history/crash_1.log");
        // The move follows the send, so the test polls for it.
        idleUntil(() -> moved.exists() && !crash.exists());

        // skipped: not sent; OpenDelayReport: cached, sent 5 s later; the server's clock is an hour behind
        EventReportUtils.reportUserEventStr("ev_skip");
        EventReportUtils.reportUserEventStr("ev_late");
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The scheduled task is the only sign that the late event was taken in; the await with a 0
        // timeout shows nothing has been sent yet.
        idleUntil(() -> !Duration.ZERO.equals(looper.getNextScheduledTaskTime()));
        assertNull(server.await(ADD, 0));
        looper.idleFor(Duration.ofSeconds(5));
        JSONArray events = new JSONObject(server.await(ADD, 10000).body).getJSONArray("events");
        // Only ev_late arrives; ev_skip was dropped, not cached.
        assertEquals(1, events.length());
        assertEquals("ev_late", events.getJSONObject(0).getString("event_name"));
        long time = Long.parseLong(events.getJSONObject(0).getString("event_time"));
        // event_time lies within 10 s of local time minus an hour, showing that the app stamps
        // events with the server's clock offset.
        assertTrue("" + time, Math.abs(System.currentTimeMillis() - 3600_000L - time) < 10_000);
    }

    /** The cached event files; listFiles, as the app deletes them while the test looks. */
    private static List<String> logs() {
        List<String> logs = new ArrayList<>();
        File[] dirs = new File(RuntimeEnvironment.getApplication().getFilesDir(), "event").listFiles();
        // A missing "event" folder, or one deleted during the scan, gives null from listFiles or
        // list, and that is read as empty.
        for (File dir : dirs == null ? new File[0] : dirs) {
            String[] names = dir.list();
            logs.addAll(Arrays.asList(names == null ? new String[0] : names));
        }
        return logs;
    }

    private static List<String> names(JSONObject body) throws Exception {
        // Event names in the order of the body's "events" array.
        JSONArray events = body.getJSONArray("events");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < events.length(); i++) {
            names.add(events.getJSONObject(i).getString("event_name"));
        }
        return names;
    }
}
