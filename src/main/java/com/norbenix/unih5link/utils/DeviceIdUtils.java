package com.norbenix.unih5link.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.io.InputStream;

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
            InputStream is = context.getAssets().open(CHANNEL_FILE);
            byte[] bytes = new byte[is.available()];
            is.read(bytes);
            is.close();
            return new String(bytes, "UTF-8").trim();
        } catch (Exception e) {
            return "";
        }
    }
}
