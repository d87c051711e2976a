/*
 * Lazily created singleton that reports app start, registration and payment to AdAttribution.track
 * under the GDT service name, logging each call first.
 */
package com.norbenix.unih5link.utils;

import com.norbenix.unih5link.bean.H5PayInfo;

import stubs.attribution.AdAttribution;

/**
 * 广点通归因上报
 */
public class GdtActionUtils {
    private static final String SERVICE = "GDT";
    private static GdtActionUtils instance;

    private GdtActionUtils() {
    }

    /**
     * The first call creates the instance; every later call returns that same object.
     */
    public static GdtActionUtils getIntence() {
        if (instance == null) {
            synchronized (GdtActionUtils.class) {
                if (instance == null) {
                    instance = new GdtActionUtils();
                }
            }
        }
        return instance;
    }

    public void gdtStartAPP() {
        LogUtil.e("GDT startApp");
        AdAttribution.track(SERVICE, "startApp");
    }

    public void gdtRegisterAPP(String userId) {
        LogUtil.e("GDT register: userId=" + userId);
        AdAttribution.track(SERVICE, "register", "userId", userId);
    }

    public void gdtPayAPP(String payWay, H5PayInfo h5PayInfo) {
        LogUtil.e("GDT pay: payWay=" + payWay + " h5PayInfo=" + h5PayInfo);
        // toEventValues builds the value map with payWay added. A null h5PayInfo throws here,
        // after the log line has already been written.
        AdAttribution.track(SERVICE, "pay", h5PayInfo.toEventValues(payWay));
    }
}
