/*
 * Singleton that reports registration, login and payment to AdAttribution.track under the UC
 * service name, logging each first; it has no resume or pause events.
 */
package com.norbenix.unih5link.utils;

import com.norbenix.unih5link.bean.H5PayInfo;

import stubs.attribution.AdAttribution;

/**
 * UC归因上报
 */
public class UCUtils {
    private static final String SERVICE = "UC";
    private static UCUtils instance;

    private UCUtils() {
    }

    public static UCUtils getInstance() {
        if (instance == null) {
            synchronized (UCUtils.class) {
                if (instance == null) {
                    instance = new UCUtils();
                }
            }
        }
        return instance;
    }

    public void registerSuccess(String userId) {
        LogUtil.e("UC registerSuccess: userId=" + userId);
        // Register and login both send the user id as the single userId value.
        AdAttribution.track(SERVICE, "register", "userId", userId);
    }

    public void loginSuccess(String userId) {
        LogUtil.e("UC loginSuccess: userId=" + userId);
        AdAttribution.track(SERVICE, "login", "userId", userId);
    }

    public void paySuccess(String payWay, H5PayInfo h5PayInfo) {
        LogUtil.e("UC paySuccess: payWay=" + payWay + " h5PayInfo=" + h5PayInfo);
        // Pay values come from h5PayInfo.toEventValues(payWay); a null h5PayInfo throws after the
        // log line.
        AdAttribution.track(SERVICE, "pay", h5PayInfo.toEventValues(payWay));
    }
}
