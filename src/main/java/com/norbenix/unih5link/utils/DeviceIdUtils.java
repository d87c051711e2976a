/*
 * Reads two identifiers, the device IMEI from TelephonyManager and a channel string from a bundled
 * asset, and turns every failure into an empty string so callers never see an exception.
 */
package com.norbenix.unih5link.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public class DeviceIdUtils {
    /**
     * 渠道文件,随包放在assets中
     */
    public static final String CHANNEL_FILE = "s668uni_channel";

    // 系统不允许时返回""
    public static String getIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getImei();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    // 没有渠道文件时返回""
    public static String getChannelByFile(Context context) {
        try {
            // Trimming keeps a trailing newline in the asset out of the channel value.
            return FileUtils.readAsset(context, CHANNEL_FILE).trim();
        } catch (Exception e) {
            return "";
        }
    }
}
