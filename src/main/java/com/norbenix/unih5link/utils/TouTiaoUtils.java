/*
 * Singleton that forwards resume, pause, register, login and payment events to AdAttribution.track
 * under the TouTiao service name, logging each first, and reads three TouTiao identifiers back
 * through AdAttribution.id. Every event call works the same way: log the arguments, then track
 * with the service name, an event name and optional values.
 */
package com.norbenix.unih5link.utils;

import android.app.Activity;

import com.norbenix.unih5link.bean.H5PayInfo;

import stubs.attribution.AdAttribution;

/**
 * 头条(巨量)归因上报
 */
public class TouTiaoUtils {
    private static final String SERVICE = "TouTiao";
    private static TouTiaoUtils instance;

    private TouTiaoUtils() {
    }

    public static TouTiaoUtils getInstance() {
        if (instance == null) {
            synchronized (TouTiaoUtils.class) {
                if (instance == null) {
                    instance = new TouTiaoUtils();
                }
            }
        }
        return instance;
    }

    public void onResume(Activity activity) {
        LogUtil.e("TouTiao onResume");
        AdAttribution.track(SERVICE, "resume");
    }

    public void onPause(Activity activity) {
        LogUtil.e("TouTiao onPause");
        AdAttribution.track(SERVICE, "pause");
    }

    public void registerSuccess(String userId, Activity activity) {
        LogUtil.e("TouTiao registerSuccess: userId=" + userId);
        AdAttribution.track(SERVICE, "register", "userId", userId);
    }

    public void loginSuccess(String userId) {
        LogUtil.e("TouTiao loginSuccess: userId=" + userId);
        // Login is reported only by this service and UC; BridgeTest expects no login event from
        // the others.
        AdAttribution.track(SERVICE, "login", "userId", userId);
    }

    public void paySuccess(String payWay, H5PayInfo h5PayInfo) {
        LogUtil.e("TouTiao paySuccess: payWay=" + payWay + " h5PayInfo=" + h5PayInfo);
        AdAttribution.track(SERVICE, "pay", h5PayInfo.toEventValues(payWay));
    }

    /**
     * Returns whatever AdAttribution.id holds for the TouTiao.did key; the iid and ssid getters
     * below do the same for their own keys.
     */
    public String getTouTiaoDid() {
        return AdAttribution.id("TouTiao.did");
    }

    public String getTouTiaoIid() {
        return AdAttribution.id("TouTiao.iid");
    }

    public String getTouTiaoSSid() {
        return AdAttribution.id("TouTiao.ssid");
    }
}
