/*
 * Singleton that forwards activity resume and pause, registration and payment to
 * AdAttribution.track under the KuaiShou service name, logging each event first. BridgeTest
 * expects resume when MainActivity starts and pause when it pauses.
 */
package com.norbenix.unih5link.utils;

import android.app.Activity;

import com.norbenix.unih5link.bean.H5PayInfo;

import stubs.attribution.AdAttribution;

/**
 * 快手归因上报
 */
public class KuaiShouUtils {
    private static final String SERVICE = "KuaiShou";
    private static KuaiShouUtils instance;

    private KuaiShouUtils() {
    }

    public static KuaiShouUtils getInstance() {
        if (instance == null) {
            synchronized (KuaiShouUtils.class) {
                if (instance == null) {
                    instance = new KuaiShouUtils();
                }
            }
        }
        return instance;
    }

    public void resume(Activity activity) {
        LogUtil.e("KuaiShou resume");
        AdAttribution.track(SERVICE, "resume");
    }

    public void pause(Activity activity) {
        LogUtil.e("KuaiShou pause");
        AdAttribution.track(SERVICE, "pause");
    }

    public void registerSuccess(String userId) {
        LogUtil.e("KuaiShou registerSuccess: userId=" + userId);
        // The user id is sent as the single userId value of the register event.
        AdAttribution.track(SERVICE, "register", "userId", userId);
    }

    public void paySuccess(String payWay, H5PayInfo h5PayInfo) {
        LogUtil.e("KuaiShou paySuccess: payWay=" + payWay + " h5PayInfo=" + h5PayInfo);
        // Payment values come from h5PayInfo.toEventValues with payWay folded in, the same fields
        // every service receives for one payment.
        AdAttribution.track(SERVICE, "pay", h5PayInfo.toEventValues(payWay));
    }
}
