/*
 * Presenter for the main activity: it requests permissions, fetches the oaid, fills ParamsStatic
 * with device details and reports ad events. All three permission outcomes end in
 * view.onOkCallback, so the game continues whether permissions are granted, refused or redirected.
 * The oaid is posted to a main-thread Handler before it reaches the view. getOaid and setCommPrams
 * use the view without a null check and must be called before destroy; after destroy, queued posts
 * are dropped and async callbacks are ignored.
 */
package com.norbenix.unih5link.presenter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.accessibility.AccessibilityManager;

import com.norbenix.unih5link.bean.ParamsStatic;
import com.norbenix.unih5link.http.EventReportUtils;
import com.norbenix.unih5link.inter.IVMainActivity;
import com.norbenix.unih5link.utils.CommUtils;
import com.norbenix.unih5link.utils.DeviceIdUtils;
import com.norbenix.unih5link.utils.LogUtil;
import com.norbenix.unih5link.xpermission.MyOnPermissionCallback;
import com.norbenix.unih5link.xpermission.XXPermissions;

import java.net.NetworkInterface;
import java.util.HashMap;
import java.util.Locale;

import stubs.oaid.OaidService;

public class PMainActivity {
    /**
     * Not final, because destroy sets it to null; every asynchronous path checks it before use.
     */
    private IVMainActivity view;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public PMainActivity(IVMainActivity view) {
        this.view = view;
    }

    /**
     * 请求电话与存储权限,无论是否授予都继续加载游戏
     */
    public void requestPremiss() {
        // The caller cannot tell a grant from a refusal; onOkCallback only signals that the
        // request is over.
        XXPermissions.with(view.getActivity())
                .permission(Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .request(new MyOnPermissionCallback() {
                    @Override
                    protected void onSuccessCallback() {
                        onOk();
                    }

                    @Override
                    protected void onNoCallback() {
                        onOk();
                    }

                    @Override
                    protected void startPermissionActivity() {
                        onOk();
                    }
                });
    }

    private void onOk() {
        if (view != null) {
            view.onOkCallback();
        }
    }

    public void getOaid() {
        OaidService.getOaid(view.getActivity(), new OaidService.Listener() {
            @Override
            public void onOaid(final String oaid) {
                // Posting moves delivery onto the main looper, whatever thread OaidService calls
                // back on; destroy's removeCallbacksAndMessages cancels the post if it is still
                // queued.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.e("oaid=" + oaid);
                        if (view != null) {
                            view.updataOaid(oaid);
                        }
                    }
                });
            }
        });
    }

    /**
     * 填充设备公共参数
     */
    public void setCommPrams(ParamsStatic paramsStatic) {
        Activity activity = view.getActivity();
        paramsStatic.setImei(DeviceIdUtils.getIMEI(activity));
        // ANDROID_ID can be null; str turns null into "".
        paramsStatic.setAndroidid(str(Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID)));
        paramsStatic.setMac(getMac());
        paramsStatic.setModel(str(Build.MODEL));
        paramsStatic.setBrand(str(Build.BRAND));
        paramsStatic.setSysver(str(Build.VERSION.RELEASE));
        paramsStatic.setResolution(CommUtils.getScreenSize(activity));
        paramsStatic.setLanguage(Locale.getDefault().getLanguage());
        paramsStatic.setPkgid(CommUtils.getPackageName(activity));
        paramsStatic.setAppName(CommUtils.getGameAppName(activity));
        // If the package lookup fails, version keeps its previous value, which is "" by default.
        try {
            paramsStatic.setVersion(str(activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName));
        } catch (Exception e) {
            LogUtil.e("versionName", e);
        }
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network leaves ntype and nname unchanged.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info != null) {
            paramsStatic.setNtype(str(info.getTypeName()));
            paramsStatic.setNname(str(info.getSubtypeName()));
        }
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // Concatenating with "" turns the int into text; for example, SIM_STATE_READY becomes "5".
        paramsStatic.setSimState("" + (tm == null ? TelephonyManager.SIM_STATE_UNKNOWN : tm.getSimState()));
        AccessibilityManager am = (AccessibilityManager) activity.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // "1" only when the manager exists and accessibility is enabled.
        paramsStatic.setAccessibilityState(am != null && am.isEnabled() ? "1" : "0");
        paramsStatic.setAdchannelid(DeviceIdUtils.getChannelByFile(activity));
    }

    private static String str(String value) {
        return value == null ? "" : value;
    }

    /**
     * Formats each byte of wlan0's hardware address as two lowercase hex digits joined by colons;
     * for example, bytes 0x02, 0x00, 0xAB give "02:00:ab". Returns "" if the interface is missing,
     * has no address, or the lookup throws.
     */
    private static String getMac() {
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] address = wlan == null ? null : wlan.getHardwareAddress();
            if (address == null) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : address) {
                // The separator is added only once the builder already has content, so there is no
                // leading colon.
                sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    // 广告展示上报
    public void postUpAdShow(HashMap<String, String> map) {
        // Writes event_name into the caller's own map before reporting, overwriting any existing
        // value; the same applies to postUpAdClick.
        map.put("event_name", "ad_show");
        EventReportUtils.reportUserEvent(map);
    }

    // 广告点击上报
    public void postUpAdClick(HashMap<String, String> map) {
        map.put("event_name", "ad_click");
        EventReportUtils.reportUserEvent(map);
    }

    public void destroy() {
        // Drops any queued oaid delivery before detaching the view.
        handler.removeCallbacksAndMessages(null);
        view = null;
    }
}
