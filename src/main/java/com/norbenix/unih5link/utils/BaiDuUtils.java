/*
 * Lazily created singleton that logs each call and then forwards register and payment successes to
 * AdAttribution.track under the "BaiDu" service name. A registration sends a single userId pair; a
 * payment sends the pairs from H5PayInfo.toEventValues, together with the pay method.
 */
package com.norbenix.unih5link.utils;

import com.norbenix.unih5link.bean.H5PayInfo;

import stubs.attribution.AdAttribution;

/**
 * 百度归因上报
 */
public class BaiDuUtils {
    private static final String SERVICE = "BaiDu";
    private static BaiDuUtils instance;

    private BaiDuUtils() {
    }

    public static BaiDuUtils getInstance() {
        if (instance == null) {
            synchronized (BaiDuUtils.class) {
                if (instance == null) {
                    instance = new BaiDuUtils();
                }
            }
        }
        return instance;
    }

    public void registerSuccess(String userId) {
        LogUtil.e("BaiDu registerSuccess: userId=" + userId);
        AdAttribution.track(SERVICE, "register", "userId", userId);
    }

    public void paySuccess(String payWay, H5PayInfo h5PayInfo) {
        // The log line includes the full H5PayInfo.toString, with every field it holds.
        LogUtil.e("BaiDu paySuccess: payWay=" + payWay + " h5PayInfo=" + h5PayInfo);
        AdAttribution.track(SERVICE, "pay", h5PayInfo.toEventValues(payWay));
    }
}
