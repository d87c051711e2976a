/*
 * Builds the common request parameter map from the ParamsStatic held by BeanUtils, plus ids from
 * the TouTiaoUtils singleton, a timestamp in Unix seconds and a fixed os value. Each call returns
 * a new mutable HashMap, so the time reflects the moment of the call and a caller can add its own
 * keys.
 */
package com.norbenix.unih5link.utils;

import com.norbenix.unih5link.bean.ParamsStatic;

import java.util.HashMap;

public class PramsUtils {

    public static HashMap<String, String> getNewPubicPrams() {
        HashMap<String, String> params = new HashMap<>();
        ParamsStatic paramsStatic = BeanUtils.getInstance().getParamsStatic();
        // If ParamsStatic was never set, callers get an empty map rather than an exception.
        if (paramsStatic == null) return params;
        params.put("appName", paramsStatic.getAppName());
        params.put("appkey", paramsStatic.getSdkAppKey());
        params.put("pid", paramsStatic.getPid());
        params.put("gid", paramsStatic.getGid());
        String adchannelid = paramsStatic.getAdchannelid();
        params.put("adchannelid", adchannelid);
        // Underscores in the channel id become '#', so the '_' that joins the two parts stays the
        // only underscore added here: refer "r1" with adchannelid "ch_01" gives "r1_ch#01".
        String refer = adchannelid.replaceAll("_", "#");
        params.put("refer", paramsStatic.getRefer() + "_" + refer);
        params.put("version", paramsStatic.getVersion());
        params.put("sdkver", paramsStatic.getSdkver());
        // Milliseconds are cut down to whole seconds, so 1700000000123 ms becomes "1700000000".
        params.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        params.put("mac", paramsStatic.getMac());
        params.put("nIp", paramsStatic.getnIp());
        params.put("imei", paramsStatic.getImei());
        params.put("duid", paramsStatic.getDuid());
        params.put("androidid", paramsStatic.getAndroidid());
        params.put("resolution", paramsStatic.getResolution());
        params.put("model", paramsStatic.getModel());
        params.put("os", "1");
        params.put("sysver", paramsStatic.getSysver());
        params.put("language", paramsStatic.getLanguage());
        params.put("brand", paramsStatic.getBrand());
        params.put("pkgid", paramsStatic.getPkgid());
        params.put("ntype", paramsStatic.getNtype());
        params.put("nname", paramsStatic.getNname());
        // These three values come from TouTiaoUtils, not ParamsStatic; a getter that returns null
        // simply stores a null value, which HashMap allows.
        params.put("tt_did", TouTiaoUtils.getInstance().getTouTiaoDid());
        params.put("tt_iid", TouTiaoUtils.getInstance().getTouTiaoIid());
        params.put("tt_ssid", TouTiaoUtils.getInstance().getTouTiaoSSid());
        params.put("oaid", paramsStatic.getOaid());
        params.put("game_type_id", paramsStatic.getGameTypeId());
        params.put("device_token", paramsStatic.getDeviceToken());
        params.put("screen_open", paramsStatic.getScreenOpen());
        params.put("sim_state", paramsStatic.getSimState());
        params.put("accessib_state", paramsStatic.getAccessibilityState());
        params.put("game_other_type", paramsStatic.getGameOtherType());//游戏类型
        return params;
    }


}
