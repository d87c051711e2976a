/*
 * Static logging front end that sends messages to android.util.Log under one fixed tag, each
 * prefixed with the caller's thread, file, line and method, found by walking the stack. A single
 * lazily created LogUtil instance exists only to perform that walk. OPEN_LOG gates all output; it
 * starts true, and checkOpenLog can only switch it on, never off. checkDeviceUUID also lives here
 * and uses FileUtils.getFilesDir to store a random id once.
 */
package com.norbenix.unih5link.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.UUID;

public class LogUtil {
    private String mClassName;
    private static LogUtil log;
    public static final String tag = "s668Unisdk";
    /**
     * Not final so that checkOpenLog can set it; no code here sets it to false.
     */
    private static boolean OPEN_LOG = true;
    private LogUtil(String name) {
        mClassName = name;
    }
    public static boolean isLogOpen() {  return OPEN_LOG; }
    /**
     * Writes a random UUID to config/DeviceUUID in the app's external files (its own files when
     * external storage is unavailable) once; an existing file is kept, so the id stays the same
     * across launches.
     */
    public static void checkDeviceUUID(Context ctx) {
        File localFile = FileUtils.getFilesDir(ctx, "config");
        if (!localFile.exists())localFile.mkdirs();
        File file = new File(localFile, "DeviceUUID");
        if(file.exists())return;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // No charset is given, but a UUID string is plain ASCII, so the platform default does
            // not change the bytes written.
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(fos));
            String text = UUID.randomUUID().toString();
            writer.write(text);
            // Closing the writer flushes the buffered UUID text into fos; the finally block closes
            // only fos, which alone would drop the buffered text.
            writer.close();
        } catch (IOException e) {
        } finally {
            if (fos != null)
                try {
                    fos.close();
                } catch (IOException e) {
                }
        }
    }

    public static void checkOpenLog() {
        // While OPEN_LOG is true this returns at once, so with the initial value the storage check
        // never runs.
        if (OPEN_LOG) return;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            try {
                File localFile = Environment.getExternalStorageDirectory();
                if (localFile != null) {
                    if (localFile.exists()) {
                        if (localFile.canRead()) {
                            // The flag turns on only when a file named s668LogOpen exists at the
                            // root of mounted, readable external storage.
                            localFile = new File(localFile, "s668LogOpen");
                            if (localFile != null) {
                                if (localFile.exists()) {
                                    OPEN_LOG = true;
                                    android.util.Log.e(tag, "open log...");
                                    return;
                                }
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                android.util.Log.e(tag, "checkOpenLog", ex);
            }
        }
        // Reached when storage is unmounted, the marker is missing or the check threw; a
        // successful check returns before this line.
        android.util.Log.i(tag, "use def log");
    }

    private String getFunctionName() {
        StackTraceElement[] sts = Thread.currentThread().getStackTrace();
        if (sts == null) return null;
        for (StackTraceElement st : sts) {
            if (st.isNativeMethod()) continue;
            if (st.getClassName().equals(Thread.class.getName())) continue;
            if (st.getClassName().equals(this.getClass().getName())) continue;
            return mClassName + "[ " + Thread.currentThread().getName() + ": "
                    + st.getFileName() + ":" + st.getLineNumber() + " " + st.getMethodName()
                    + " ]";
        }
        return null;
    }

    /**
     * Each level method passes its android.util.Log priority to print; only w and e have overloads
     * that attach a Throwable.
     */
    public static void i(Object str) {
        print( Log.INFO, str);
    }
    public static void d(Object str) {
        print( Log.DEBUG, str);
    }
    public static void v(Object str) {
        print( Log.VERBOSE, str);
    }
    public static void w(Object str) {
        print( Log.WARN, str);
    }
    public static void w(Object str, Throwable e) {
        print( Log.WARN, str,e);
    }
    public static void e(Object str) {
        print( Log.ERROR, str);
    }
    public static void e(Object str, Throwable e) {
        print(Log.ERROR, str, e);
    }
    private static void print( int level, Object msg) {
        print(level, msg, null);
    }

    private static void print(int level, Object msg, Throwable tr) {
        if (OPEN_LOG) {
            // The instance is created on first output, and mClassName fixes the prefix used in
            // every line.
            if (log == null) log = new LogUtil("@ma602@");
            String methodName = log.getFunctionName();
            if (methodName != null) msg = methodName + " - " + msg;
            // Only these five priorities are handled; any other level value prints nothing. A null
            // tr is passed through, and Log then prints no stack trace.
            switch (level) {
                case Log.VERBOSE:
                    Log.v(tag, msg.toString(), tr);
                    break;
                case Log.DEBUG:
                    Log.d(tag, msg.toString(), tr);
                    break;
                case Log.INFO:
                    Log.i(tag, msg.toString(), tr);
                    break;
                case Log.WARN:
                    Log.w(tag, msg.toString(), tr);
                    break;
                case Log.ERROR:
                    Log.e(tag, msg.toString(), tr);
                    break;
            }
        }
    }


}
