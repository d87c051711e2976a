package com.norbenix.unih5link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;


import com.norbenix.unih5link.app.MyApplication;
import com.norbenix.unih5link.utils.GetIdUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppShellTest {

    @Test
    public void configIsReadFromAssets() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(MyApplication.class, app.getClass());
        assertEquals("1001", MyApplication.h5UniConfigBean.getGameId());
        assertEquals("101", MyApplication.h5UniConfigBean.getChannelId());
        assertEquals("unih5", MyApplication.h5UniConfigBean.getRefer());
    }

    @Test
    public void layoutsHoldEveryLookedUpView() {
        Application app = RuntimeEnvironment.getApplication();
        inflate(app, "activity_main", "tx_web", "iv_bg", "iv_jkgg", "lin_wifi");
        inflate(app, "s668uni_web_view_activity_layout", "lin_web_base_layout", "lin_title_base_layout",
                "iv_public_back", "v_base", "tv_public_title", "web_view", "web_progressBar");
    }

    private static void inflate(Application app, String layout, String... ids) {
        View root = LayoutInflater.from(app).inflate(GetIdUtils.getLyoutId(app, layout), null);
        for (String id : ids) {
            assertNotNull(layout + ":" + id, root.findViewById(GetIdUtils.getVId(app, id)));
        }
    }
}
