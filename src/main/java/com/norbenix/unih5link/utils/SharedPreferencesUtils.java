/*
 * Keeps string values in a single private preferences file named by SP_NAME. A missing key reads
 * back as "", and writes use apply, so the in-memory value changes at once while the disk write is
 * queued.
 */
package com.norbenix.unih5link.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtils {
    private static final String SP_NAME = "s668uni_sp";

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return getSp(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        getSp(context).edit().putString(key, value).apply();
    }
}
