/*
 * Static helpers that read screen size and density, the app's label and package name, check
 * whether another package is installed, and build a URL-encoded form body from a map. Each takes
 * the caller's Context or map and keeps no state between calls.
 */
package com.norbenix.unih5link.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class CommUtils {

    // 屏幕分辨率,如 1080x1920
    public static String getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    public static int getScreenDpi(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    public static String getGameAppName(Context context) {
        // Concatenating with "" turns the CharSequence label into a String.
        return "" + context.getApplicationInfo().loadLabel(context.getPackageManager());
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    // k=v&k2=v2,值做URL编码
    public static String getPostData(HashMap<String, String> map) {
        StringBuilder sb = new StringBuilder();
        try {
            // Pairs come out in HashMap iteration order, not insertion order. Only values are
            // encoded, so keys must already be form-safe. Example: {a="x y"} gives "a=x+y", and a
            // null value is sent as the text null. An encoding failure is logged and whatever was
            // built so far is returned.
            for (Map.Entry<String, String> entry : map.entrySet()) {
                if (sb.length() > 0) {
                    sb.append("&");
                }
                sb.append(entry.getKey()).append("=").append(URLEncoder.encode("" + entry.getValue(), "UTF-8"));
            }
        } catch (Exception e) {
            LogUtil.e("getPostData", e);
        }
        return sb.toString();
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
