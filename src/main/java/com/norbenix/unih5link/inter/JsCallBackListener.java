/*
 * Declares what an implementer must supply: ad SDK setup, loading and showing a placement (each
 * passing a functionName along), and reports for register, login, logout, role info and payment.
 * Nothing here says which thread calls them.
 */
package com.norbenix.unih5link.inter;

import com.norbenix.unih5link.bean.H5PayInfo;
import com.norbenix.unih5link.bean.H5RoleInfo;

public interface JsCallBackListener {
    // 初始化广告
    void initAdSdk();

    // 加载广告
    void jsLoadAd(String placementId, String functionName);

    //显示广告
    void jsShowAd(String placementId, String scenarioId, String functionName);

    // 注册上报
    void jsRegisterReport(String userId);

    // 登录上报
    void jsLoginReport(String userId);

    // 登出上报
    void jsLogoutReport(String userId);

    // 角色上报
    void jsUpRoleInforReport(H5RoleInfo h5RoleInfo);

    // 支付上报
    void jsPayReport(String payWay, H5PayInfo h5PayInfo);
}
