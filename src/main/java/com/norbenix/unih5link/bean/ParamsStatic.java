/*
 * Holds common device and game parameters in one mutable object, whose device fields
 * PMainActivity.setCommPrams fills from system services and build info. Every field starts as "",
 * so a field that is never set reads as "" rather than null. sdkver, nIp, gameTypeId, deviceToken,
 * screenOpen and gameOtherType have getters but no setters, so nothing in this class ever changes
 * them from "".
 */
package com.norbenix.unih5link.bean;

/**
 * 设备与游戏的公共参数;没有填的值为""
 */
public class ParamsStatic {
    private String appName = "";
    private String sdkAppKey = "";
    private String pid = "";
    private String gid = "";
    /**
     * Filled from DeviceIdUtils.getChannelByFile.
     */
    private String adchannelid = "";
    private String refer = "";
    /**
     * The app's versionName; it stays "" if the package lookup throws.
     */
    private String version = "";
    private String sdkver = "";
    /**
     * Colon-separated lowercase hex of the wlan0 hardware address, or "" when that address cannot
     * be read.
     */
    private String mac = "";
    private String nIp = "";
    private String imei = "";
    private String duid = "";
    /**
     * Settings.Secure ANDROID_ID, with null turned into "" by the filler.
     */
    private String androidid = "";
    private String resolution = "";
    private String model = "";
    private String sysver = "";
    /**
     * The default Locale's language code, for example "zh" for a Chinese locale.
     */
    private String language = "";
    private String brand = "";
    private String pkgid = "";
    /**
     * ntype is the active network's type name, for example "WIFI" or "MOBILE", and nname is its
     * subtype name. Both stay "" when there is no active network.
     */
    private String ntype = "";
    private String nname = "";
    private String oaid = "";
    private String gameTypeId = "";
    private String deviceToken = "";
    private String screenOpen = "";
    /**
     * TelephonyManager's int SIM state written as decimal text, for example "5" for
     * SIM_STATE_READY. It is "0", which is SIM_STATE_UNKNOWN, when the service is unavailable.
     */
    private String simState = "";
    /**
     * "1" when the accessibility manager exists and is enabled, otherwise "0".
     */
    private String accessibilityState = "";
    private String gameOtherType = "";
    private String userId = "";

    public String getAppName() {
        return appName;
    }

    /**
     * The setters do not guard against null; passing null replaces the "" default, so callers must
     * convert null first, as PMainActivity does with its str helper.
     */
    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getSdkAppKey() {
        return sdkAppKey;
    }

    public void setSdkAppKey(String sdkAppKey) {
        this.sdkAppKey = sdkAppKey;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getAdchannelid() {
        return adchannelid;
    }

    public void setAdchannelid(String adchannelid) {
        this.adchannelid = adchannelid;
    }

    public String getRefer() {
        return refer;
    }

    public void setRefer(String refer) {
        this.refer = refer;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getSdkver() {
        return sdkver;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getnIp() {
        return nIp;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getDuid() {
        return duid;
    }

    public void setDuid(String duid) {
        this.duid = duid;
    }

    public String getAndroidid() {
        return androidid;
    }

    public void setAndroidid(String androidid) {
        this.androidid = androidid;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getSysver() {
        return sysver;
    }

    public void setSysver(String sysver) {
        this.sysver = sysver;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getPkgid() {
        return pkgid;
    }

    public void setPkgid(String pkgid) {
        this.pkgid = pkgid;
    }

    public String getNtype() {
        return ntype;
    }

    public void setNtype(String ntype) {
        this.ntype = ntype;
    }

    public String getNname() {
        return nname;
    }

    public void setNname(String nname) {
        this.nname = nname;
    }

    public String getOaid() {
        return oaid;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    public String getGameTypeId() {
        return gameTypeId;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public String getScreenOpen() {
        return screenOpen;
    }

    public String getSimState() {
        return simState;
    }

    public void setSimState(String simState) {
        this.simState = simState;
    }

    public String getAccessibilityState() {
        return accessibilityState;
    }

    public void setAccessibilityState(String accessibilityState) {
        this.accessibilityState = accessibilityState;
    }

    public String getGameOtherType() {
        return gameOtherType;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
