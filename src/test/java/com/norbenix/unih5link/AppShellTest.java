/*
 * Robolectric checks on the application shell. They cover the config MyApplication reads at
 * startup, that each layout holds the view ids the code looks up by name, the crash path from the
 * default uncaught-exception handler to a file, a server report and ErrorLogActivity, and
 * recursive deletion in FileUtils.
 */
package com.norbenix.unih5link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;


import com.norbenix.unih5link.activity.ErrorLogActivity;
import com.norbenix.unih5link.app.MyApplication;
import com.norbenix.unih5link.utils.FileUtils;
import com.norbenix.unih5link.utils.GetIdUtils;
import com.norbenix.unisdkh5linkproject.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AppShellTest {

    @Test
    public void configIsReadFromAssets() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(MyApplication.class, app.getClass());
        // These values come from the config asset that MyApplication parses into its static
        // h5UniConfigBean before any test code runs.
        assertEquals("1001", MyApplication.h5UniConfigBean.getGameId());
        assertEquals("101", MyApplication.h5UniConfigBean.getChannelId());
        assertEquals("unih5", MyApplication.h5UniConfigBean.getRefer());
    }

    @Test
    public void layoutsHoldEveryLookedUpView() {
        Application app = RuntimeEnvironment.getApplication();
        // Each call inflates one layout by name and fails with layout:id for the first id it
        // cannot find.
        inflate(app, "activity_main", "tx_web", "iv_bg", "iv_jkgg", "lin_wifi");
        inflate(app, "s668uni_web_view_activity_layout", "lin_web_base_layout", "lin_title_base_layout",
                "iv_public_back", "v_base", "tv_public_title", "web_view", "web_progressBar");
    }

    @Test
    public void crashIsWrittenReportedAndShown() {
        StandInServer server = StandInServer.start().useAsProxy();
        try {
            Application app = RuntimeEnvironment.getApplication();
            // Calls the handler MyApplication installed directly instead of throwing, so the test
            // thread survives. Exactly one file is expected because each test starts with fresh
            // app storage.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
            File[] files = app.getExternalFilesDir("crash").listFiles();
            assertEquals(1, files.length);
            assertTrue(FileUtils.readFile(files[0]).contains("IllegalStateException: boom"));
            // The report must reach /api/sdk/errorEvent and carry the same exception text as the
            // crash file.
            StandInServer.Received report = server.await("/api/sdk/errorEvent", 10000);
            assertTrue(report.body, report.body.contains("IllegalStateException: boom"));

            Intent shown = shadowOf(app).getNextStartedActivity();
            assertEquals(ErrorLogActivity.class.getName(), shown.getComponent().getClassName());
            // With the crash intent the page shows the message; started without extras it falls
            // back to the text 未获取到.
            assertTrue(message(Robolectric.buildActivity(ErrorLogActivity.class, shown).setup().get()).contains("boom"));
            assertEquals("未获取到", message(Robolectric.buildActivity(ErrorLogActivity.class).setup().get()));

            // no external storage: the crash is kept in the app's own files
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNKNOWN);
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("kept"));
            assertTrue(new File(app.getFilesDir(), "crash").list().length > 0);
        } finally {
            server.stop();
        }
    }

    @Test
    public void deleteAllFileTakesNestedFolders() {
        // Creates sent/1.log and sent/a/b/2.log, so deleteAllFile has to empty nested folders
        // before it can remove dir itself.
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "sent");
        File nested = new File(dir, "a/b");
        nested.mkdirs();
        FileUtils.writeFile(new File(dir, "1.log"), "1");
        FileUtils.writeFile(new File(nested, "2.log"), "2");
        FileUtils.deleteAllFile(dir);
        assertFalse(dir.exists());
    }

    private static String message(ErrorLogActivity activity) {
        return ((TextView) activity.findViewById(R.id.tv_msg)).getText().toString();
    }

    /**
     * getLyoutId finds the layout by name, and inflating with a null parent is enough to search
     * its view tree.
     */
    private static void inflate(Application app, String layout, String... ids) {
        View root = LayoutInflater.from(app).inflate(GetIdUtils.getLyoutId(app, layout), null);
        for (String id : ids) {
            assertNotNull(layout + ":" + id, root.findViewById(GetIdUtils.getVId(app, id)));
        }
    }
}
