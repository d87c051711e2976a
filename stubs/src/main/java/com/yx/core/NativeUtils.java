package com.yx.core;

// Stand-in for the maker's native security library (a JNI .so that can't be had): it keeps the
// application context, hands out a fresh AES key per request and the RSA public key whose private
// half only the stand-in server (stubs.server.StandInServer) holds.

import android.content.Context;

import java.security.SecureRandom;

public class NativeUtils {
    private static final String PUB_RSA = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAt8m77yNSroTozEGMQ+H2vreBLlNj8N3CAmYtYnW0Sc3r+817Mo3LilprKBcMUnXQIcfMIV9/FAjH2yQB+Spp0xYZSDgqvIuUPXPxj77qHmOzMbfX5EDoN1ugysWZSlcsmm9nvJ1GzPa5x5j0Ljn3FFboQHAlrOlQB1ZJel4OwBDNDoCAdPT1TF3t4HijzUsUfRj44Q9zm3HS2bikJutX/UXLh1vmCRD9hDuGFwl6HaCaW3/oO9Op8jteJT+gS8wpKAEf0aK4Y8sRO8vCHHzce3E7607NDgmM7VpACXD6xeD5bqAAh/nVgpryKeUHlHW+Zj4wfUe+8LIbdVmRLiKUlQIDAQAB";
    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    // 每次调用生成新的16位AES密钥
    public static String getDynKey() {
        StringBuilder sb = new StringBuilder(16);
        for (int i = 0; i < 16; i++) {
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }

    public static String getPubRsa() {
        return PUB_RSA;
    }
}
