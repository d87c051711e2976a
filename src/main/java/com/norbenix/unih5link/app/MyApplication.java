/*
 * Sets up process-wide state at launch. It publishes itself and the game config, parsed from a
 * JSON file in assets, through static fields, runs LogUtil's checks and installs a default
 * uncaught-exception handler. On any uncaught exception, onCrash writes the stack trace to a
 * timestamped file and passes the path to EventReportUtils. It then starts ErrorLogActivity in a
 * new task with the throwable and kills the process.
 */
package com.norbenix.unih5link.app;

import android.app.Application;
import android.content.Intent;
import android.os.Process;

import com.norbenix.unih5link.activity.ErrorLogActivity;
import com.norbenix.unih5link.bean.H5UniConfigBean;
import com.norbenix.unih5link.http.EventReportUtils;
import com.norbenix.unih5link.utils.FileUtils;
import com.norbenix.unih5link.utils.LogUtil;

import org.json.JSONObject;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

public class MyApplication extends Application {
    public static MyApplication application;
    public static H5UniConfigBean h5UniConfigBean;
    /**
     * 游戏配置,随包放在assets中
     */
    public static final String CONFIG_FILE = "s668uni_config.json";

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        // Never null: if the file is missing or malformed the bean keeps its "" defaults, and
        // optString turns absent keys into "".
        h5UniConfigBean = readConfig();
        LogUtil.checkOpenLog();
        LogUtil.checkDeviceUUID(this);
        // Installed after config and logging setup, so an exception thrown by those earlier steps
        // does not reach onCrash.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                onCrash(throwable);
            }
        });
    }

    private H5UniConfigBean readConfig() {
        H5UniConfigBean bean = new H5UniConfigBean();
        try {
            JSONObject json = new JSONObject(FileUtils.readAsset(this, CONFIG_FILE));
            bean.setGameId(json.optString("gameId"));
            bean.setGameKey(json.optString("gameKey"));
            bean.setChannelId(json.optString("channelId"));
            bean.setRefer(json.optString("refer"));
        } catch (Exception e) {
            LogUtil.e("readConfig error", e);
        }
        return bean;
    }

    /**
     * 崩溃:堆栈写入crash目录并上报,再显示ErrorLogActivity
     */
    private void onCrash(Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        // The millisecond timestamp gives each crash its own file, named crash_ followed by the
        // millis and .log, inside the crash directory.
        File file = new File(FileUtils.getFilesDir(this, "crash"), "crash_" + System.currentTimeMillis() + ".log");
        FileUtils.writeFile(file, writer.toString());
        EventReportUtils.reportCrashEvent(file.getPath());
        Intent intent = new Intent(this, ErrorLogActivity.class);
        intent.putExtra("log", throwable);
        // NEW_TASK is required because startActivity is called from the Application context rather
        // than from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        // Ends the process straight after handing off to the error screen, instead of returning
        // into the thread that failed.
        Process.killProcess(Process.myPid());
    }
}
