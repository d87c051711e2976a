/*
 * Hosts an H5 game in an X5 web view and bridges it to native ad and attribution SDKs. initData
 * either shows a privacy dialog or goes straight to onAgree. onAgree requests permissions through
 * the PMainActivity presenter, onOkCallback asks the presenter for the OAID, and updataOaid then
 * builds the shared ParamsStatic and loads the game URL. The page calls back through the
 * JsCallBackListener methods: register, login, role and pay reports fan out to several attribution
 * wrappers, and ad requests load and show TopOn rewarded videos. Results go back to the page by
 * running JunsPostMessage with a JSON string.
 */
package com.norbenix.unih5link.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.norbenix.unih5link.app.MyApplication;
import com.norbenix.unih5link.bean.H5PayInfo;
import com.norbenix.unih5link.bean.H5RoleInfo;
import com.norbenix.unih5link.bean.H5UniConfigBean;
import com.norbenix.unih5link.bean.ParamsStatic;
import com.norbenix.unih5link.http.EventReportUtils;
import com.norbenix.unih5link.inter.IVMainActivity;
import com.norbenix.unih5link.inter.JsCallBackListener;
import com.norbenix.unih5link.inter.SDKProtocolCallbackListener;
import com.norbenix.unih5link.presenter.PMainActivity;
import com.norbenix.unih5link.utils.BaiDuUtils;
import com.norbenix.unih5link.utils.BeanUtils;
import com.norbenix.unih5link.utils.DeviceIdUtils;
import com.norbenix.unih5link.utils.GdtActionUtils;
import com.norbenix.unih5link.utils.GetIdUtils;
import com.norbenix.unih5link.utils.KuaiShouUtils;
import com.norbenix.unih5link.utils.LogUtil;
import com.norbenix.unih5link.utils.SharedPreferencesUtils;
import com.norbenix.unih5link.utils.TouTiaoUtils;
import com.norbenix.unih5link.utils.UCUtils;
import com.norbenix.unih5link.utils.WebUtils;
import com.norbenix.unih5link.utils.X5WebView;
import com.yx.core.NativeUtils;

import java.util.HashMap;
import java.util.Map;

public class MainActivity extends BaseActivity implements  JsCallBackListener, IVMainActivity, SDKProtocolCallbackListener {
    private X5WebView webView;
    private ProgressDialog progressDialog;
    private PMainActivity pMainActivity;
    /**
     * Last user id reported by the page. It is set by jsRegisterReport or jsUpRoleInforReport and
     * is sent as the ad's local extra on every jsLoadAd.
     */
    String userId = "";

    private ImageView ivJkgg;

    @Override
    protected int getLayoutId() {
        // Resources are resolved from name strings through GetIdUtils, so the names used in this
        // class must match the resource files.
        return GetIdUtils.getLyoutId(this, "activity_main");
    }

    private LinearLayout linWifi;

    @Override
    protected void initView() {
        // The presenter is created first because onAgree, onOkCallback, updataOaid and the ad
        // callbacks all call into it.
        pMainActivity = new PMainActivity(this);
        webView = findViewById(GetIdUtils.getVId(this, "tx_web"));
        ImageView ivBg = findViewById(GetIdUtils.getVId(this, "iv_bg"));
         ivJkgg = findViewById(GetIdUtils.getVId(this, "iv_jkgg"));
        linWifi = findViewById(GetIdUtils.getVId(this, "lin_wifi"));

        // Hands the web view, background image and Wi-Fi layout to the shared WebUtils instance,
        // with this activity as its callback target. onDestroy and onActivityResult forward to
        // that same instance.
        WebUtils.getIntence().setWebView(this, webView, progressDialog, ivBg, linWifi, this);
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {
        // isShow is true only when the stored "is_show" value equals "no", in which case the
        // privacy dialog is skipped. Any other value shows the dialog, which receives this
        // activity as its listener.
        boolean isShow = TextUtils.equals(SharedPreferencesUtils.getString(this, "is_show"), "no");
        if (!isShow) {
            WebViewYsxyDialog.getIntence(this, this).showDia();
        } else {
            onAgree();
        }

    }

    @Override
    public void onAgree() {
        ivJkgg.setVisibility(View.VISIBLE);
        pMainActivity.requestPremiss();
        NativeUtils.init(this);
    }


    @Override
    public void onOkCallback() {
        pMainActivity.getOaid();
    }

    /**
     * 更新oaid,并初始化页面加载
     *
     * @param oaid
     */
    @Override
    public void updataOaid(String oaid) {
        // MyApplication.h5UniConfigBean must already be set. Its game id, refer, game key and
        // channel id become the gid, refer, pid and sdkAppKey of a new ParamsStatic, which also
        // holds the OAID.
        H5UniConfigBean h5UniConfigBean = MyApplication.h5UniConfigBean;
        ParamsStatic paramsStatic = new ParamsStatic();
        paramsStatic.setOaid(oaid);
        pMainActivity.setCommPrams(paramsStatic);
        progressDialog = new ProgressDialog(this, AlertDialog.THEME_HOLO_DARK);
        progressDialog.setMessage("正在加载....");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        String gid = h5UniConfigBean.getGameId();
        String refer = h5UniConfigBean.getRefer();
        String gamekey = h5UniConfigBean.getGameKey();
        String channelId = h5UniConfigBean.getChannelId();

        paramsStatic.setGid(gid);
        paramsStatic.setRefer(refer);
        paramsStatic.setPid(channelId);
        paramsStatic.setSdkAppKey(gamekey);
        // Once stored in BeanUtils, this ParamsStatic is the shared instance that the later js
        // report callbacks update with the user id. fetchSkipUserEvent is called only after it is
        // stored.
        BeanUtils.getInstance().setParamsStatic(paramsStatic);
        EventReportUtils.fetchSkipUserEvent();

        String adchannelid = paramsStatic.getAdchannelid();//String ：来源渠道唯一标识
        String imei = paramsStatic.getImei();//String ,设备imei号
        String androidid = paramsStatic.getAndroidid();//String ,设备android_id号
        String mac = paramsStatic.getMac();//String ,设备mac号
        String model = paramsStatic.getModel();//String ,设备型号
        String sysver = paramsStatic.getSysver();//String ,安卓系统版本号
        String brand = paramsStatic.getBrand();//String ，手机品牌
        String deviceName = DeviceIdUtils.getIMEI(this);
        String gameTypeId = paramsStatic.getGameTypeId();//String ，游戏类型id
        String packageName = this.getPackageName();
        StringBuffer stringBuffer = new StringBuffer();
        // Values are concatenated into the query without encoding, so a null field appears as the
        // text "null". duid, idfa and idfv are sent empty.
        stringBuffer.append("https://portal.example/ajssdk/?");

        stringBuffer.append("pid=" + channelId);
        stringBuffer.append("&gid=" + gid);
        // refer joins the config refer and adchannelid with an underscore; for example, refer r1
        // and adchannelid 7 give refer=r1_7.
        stringBuffer.append("&refer=" + refer + "_" + adchannelid);
        stringBuffer.append("&sdkver=1.0.1");
        stringBuffer.append("&version=1.0.1");
        stringBuffer.append("&duid=");
        stringBuffer.append("&packagename=" + packageName);
        // time is the current epoch milliseconds, so each load builds a distinct URL.
        stringBuffer.append("&time=" + System.currentTimeMillis());
        stringBuffer.append("&mac=" + mac);
        // The imei parameter carries DeviceIdUtils.getIMEI, while deviceid carries the imei field
        // of ParamsStatic.
        stringBuffer.append("&imei=" + deviceName);
        stringBuffer.append("&deviceid=" + imei);
        stringBuffer.append("&oaid=" + oaid);
        stringBuffer.append("&androidid=" + androidid);

        stringBuffer.append("&idfa=");
        stringBuffer.append("&idfv=");
        stringBuffer.append("&model=" + model);
        stringBuffer.append("&brand=" + brand);
        stringBuffer.append("&sysver=" + sysver);
        stringBuffer.append("&adchannelid=" + adchannelid);
        stringBuffer.append("&platform=android");
        // Game type ids beginning with "a" add the simulator flag to the query.
        if (gameTypeId.startsWith("a")) {
            stringBuffer.append("&&simulator=1");
        }

        webView.loadUrl(stringBuffer.toString());
        // iv_jkgg is hidden 3000 ms after the load starts, whether or not the page has finished by
        // then.
        ivJkgg.postDelayed(new Runnable() {
            @Override
            public void run() {
                ivJkgg.setVisibility(View.GONE);
            }
        },3000);
        Log.e("ATRewardVideoAutoAd", ": init");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After super.onDestroy the web cache is cleared, then the shared WebUtils instance and
        // the presenter are released.
        webView.clearCache(true);
        WebUtils.getIntence().distory();
        pMainActivity.destroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to WebUtils, whatever the request code.
        WebUtils.getIntence().onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so Back only opens this non-cancellable dialog.
        // Only the exit button finishes the activity.
        new AlertDialog.Builder(this)
                .setMessage("确定退出游戏吗?")
                .setCancelable(false)
                .setPositiveButton("退出",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        })
                .setNegativeButton("再玩一会",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                .create()
                .show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onResume() {
        super.onResume();
        // TouTiao and KuaiShou get matching resume and pause calls. The GDT start event is
        // reported on every resume, not only the first.
        TouTiaoUtils.getInstance().onResume(this);
        KuaiShouUtils.getInstance().resume(this);
        GdtActionUtils.getIntence().gdtStartAPP();

    }

    @Override
    public void onPause() {
        super.onPause();
        TouTiaoUtils.getInstance().onPause(this);
        KuaiShouUtils.getInstance().pause(this);
    }


    @Override
    public void initAdSdk() {
        LogUtil.e("initAdSdk:" );
        Log.e("string000", "initAdSdk:" );
    }

    @Override
    public void jsRegisterReport(final String userId) {
        // The id is kept in the field for ad requests. It is written into the shared ParamsStatic
        // only once updataOaid has stored one, and registration is then reported to all five
        // attribution wrappers.
        this.userId = userId;
        ParamsStatic paramsStatic = BeanUtils.getInstance().getParamsStatic();
        if (paramsStatic!=null){
            paramsStatic.setUserId(userId);
        }
        LogUtil.e("onEventRegister: userId=" + userId);
        Log.e("string000", "onEventRegister: userId=" + userId);
        TouTiaoUtils.getInstance().registerSuccess(userId, MainActivity.this);
        GdtActionUtils.getIntence().gdtRegisterAPP(userId);
        KuaiShouUtils.getInstance().registerSuccess(userId);
        BaiDuUtils.getInstance().registerSuccess(userId);
        UCUtils.getInstance().registerSuccess(userId);

    }

    @Override
    public void jsLoginReport(String userId) {
        LogUtil.e("onEventLogin: userId=" + userId);
        Log.e("string000", "jsLoginReport: userId=" + userId);
        ParamsStatic paramsStatic = BeanUtils.getInstance().getParamsStatic();
        if (paramsStatic!=null){
            paramsStatic.setUserId(userId);
        }
        TouTiaoUtils.getInstance().loginSuccess(userId);
        UCUtils.getInstance().loginSuccess(userId);
    }

    @Override
    public void jsLogoutReport(String userId) {
        // Logout is only logged.
        LogUtil.e("jsLogoutReport: userId=" + userId);
        Log.e("string000", "jsLogoutReport: userId=" + userId);
    }

    @Override
    public void jsUpRoleInforReport(H5RoleInfo h5RoleInfo) {
        // The role info is stored in BeanUtils, and its user id replaces userId both in this
        // activity and in the shared ParamsStatic.
        BeanUtils.getInstance().setH5RoleInfo(h5RoleInfo);
        userId = h5RoleInfo.getUserId();
        ParamsStatic paramsStatic = BeanUtils.getInstance().getParamsStatic();
        if (paramsStatic!=null){
            paramsStatic.setUserId(userId);
        }
    }

    @Override
    public void jsPayReport(String payWay, H5PayInfo h5PayInfo) {
        // h5PayInfo must be non-null, because toString is called on it before any SDK call.
        // Payment is reported to all five attribution wrappers.
        LogUtil.e("onEventPay: payWay=" + payWay + "----h5PayInfo=" + h5PayInfo.toString());
        Log.e("string000", "onEventPay: payWay=" + payWay + "----h5PayInfo=" + h5PayInfo.toString());
        TouTiaoUtils.getInstance().paySuccess(payWay, h5PayInfo);
        GdtActionUtils.getIntence().gdtPayAPP(payWay, h5PayInfo);
        KuaiShouUtils.getInstance().paySuccess(payWay, h5PayInfo);
        BaiDuUtils.getInstance().paySuccess(payWay, h5PayInfo);
        UCUtils.getInstance().paySuccess(payWay, h5PayInfo);
    }

    /**
     * Holds one ATRewardVideoAd per placement id, created on the first jsLoadAd for that id and
     * reused afterwards.
     */
    private HashMap<String,ATRewardVideoAd> hashMapATRewardVideoAd = new HashMap<>();
    /**
     * Gate for the loaded callback, shared by all placements. jsLoadAd sets it to 1, and the first
     * onRewardedVideoAdLoaded after that sets it to 2 and notifies the page. Later loads, such as
     * the preload started in onRewardedVideoAdPlayStart, then stay silent until jsLoadAd runs
     * again.
     */
    int first = 1;
    @Override
    public void jsLoadAd(String placementId, final String functionName) {
        Log.e("onConsoleMessage", ": jsLoadAd-placementId=" + placementId);
        first=1;

        ATRewardVideoAd rewardVideoAd = null;
        // The listener is attached only when the ad object is created, so its functionName and
        // placementId remain those of the first jsLoadAd call for that placement.
        if (hashMapATRewardVideoAd.containsKey(placementId)){
            rewardVideoAd = hashMapATRewardVideoAd.get(placementId);
        }else {
            rewardVideoAd = new ATRewardVideoAd(MainActivity.this, placementId);
            hashMapATRewardVideoAd.put(placementId,rewardVideoAd);
            rewardVideoAd.setAdListener(new ATRewardVideoListener() {
                @Override
                public void onRewardedVideoAdLoaded() {
                    Log.e("onConsoleMessage", ": onRewardedVideoAdLoaded=" + functionName);
                    // For example, functionName onLoaded and placementId p1 give
                    // {"functionName":"onLoaded","placementId":"p1","code":"200"}, which is passed
                    // to JunsPostMessage inside single quotes.
                    String msg = "{\"functionName\":\"" + functionName + "\",\"placementId\":\"" + placementId + "\",\"code\":\"200\"}";
                    Log.e("onConsoleMessage", ": json="+msg );
                    if (first ==1) {
                        first = 2;
                        webView.loadUrl("javascript:JunsPostMessage('" + msg + "')");
                    }

                }

                @Override
                public void onRewardedVideoAdFailed(AdError adError) {
                    // The failure code is only logged, and the page is not notified.
                    Log.e("onConsoleMessage", ": onRewardedVideoAdFailed=" + adError.getCode());
                    Log.e("onConsoleMessage", ": fullErrorInfo=" + adError.getFullErrorInfo());
                    String msg = "{\"functionName\":\"" + functionName + "\",\"placementId\":\"" + placementId + "\",\"code\":\""+adError.getCode()+"\"}";
                    Log.e("onConsoleMessage", ": json=" + msg);
                }

                @Override
                public void onRewardedVideoAdPlayStart(ATAdInfo info) {
                    Log.e("ATRewardVideoAutoAd", ": onRewardedVideoAdPlayStart=" +info.toString());
                    // The placement id here comes from the ad info, not the captured variable. The
                    // cached ad for that id is loaded again so the next show has an ad ready, and
                    // the show is then reported through the presenter.
                    String placementId = info.getTopOnPlacementId();
                    String scenarioId = info.getScenarioId();
                    Log.e("ATRewardVideoAutoAd", ": topOnPlacementId=" + placementId);
                    // Relies on the reported TopOn placement id being a key that jsLoadAd put in
                    // the map.
                    ATRewardVideoAd rewardVideoAd = hashMapATRewardVideoAd.get(placementId);
                    rewardVideoAd.load();
                    HashMap<String, String> map = new HashMap<>();
                    map.put("placementId",placementId+"");
                    map.put("scenarioId",scenarioId+"");
                    pMainActivity.postUpAdShow(map);
                }

                @Override
                public void onRewardedVideoAdPlayEnd(ATAdInfo info) {
                    Log.e("ATRewardVideoAutoAd", ": onRewardedVideoAdPlayEnd=" + info.toString());
                }

                @Override
                public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo info) {
                    Log.e("ATRewardVideoAutoAd", ": onRewardedVideoAdPlayFailed=" + adError.getCode());
                }

                @Override
                public void onRewardedVideoAdClosed(ATAdInfo info) {
                    Log.e("ATRewardVideoAutoAd", ": onRewardedVideoAdClosed=" + info.toString());
                }

                @Override
                public void onRewardedVideoAdPlayClicked(ATAdInfo info) {
                    Log.e("ATRewardVideoAutoAd", ": onRewardedVideoAdPlayClicked=" + info.toString());
                }

                @Override
                public void onReward(ATAdInfo info) {
                    Log.e("onConsoleMessage", ": onReward=" + info.toString());
                    String placementId = info.getTopOnPlacementId();
                    // The message uses the function name and scenario id stored by the latest
                    // jsShowAd, so jsShowAd must run before the reward arrives.
                    String msg = "{\"functionName\":\"" + showAdResultFunctionName + "\",\"placementId\":\"" + placementId + "\",\"scenarioId\":\""+showAdScenarioId+"\",\"code\":\"200\"}";

                    webView.loadUrl("javascript:JunsPostMessage('" + msg + "')");
                }
            });
        }

        // The current userId is attached as local extra before every load, including loads of a
        // cached ad object.
        Map<String, Object> localMap = new HashMap<>();
        localMap.put("user_id", userId);//用户id
        localMap.put("user_custom_data", userId);//用户自定义字符串
        rewardVideoAd.setLocalExtra(localMap);
        rewardVideoAd.load();
    }

    /**
     * Set by jsShowAd and read by onReward. They are shared by all placements, so a later jsShowAd
     * replaces the values used for a reward that is still pending.
     */
    String showAdResultFunctionName="";
    String showAdScenarioId="";

    @Override
    public void jsShowAd(String placementId, String scenarioId, String showAdResultFunctionName) {
        this.showAdResultFunctionName =showAdResultFunctionName;
        this.showAdScenarioId = scenarioId;
        Log.e("onConsoleMessage", ": showAdResultFunctionName=" + showAdResultFunctionName);
        Log.e("onConsoleMessage", ": placementId=" + placementId);
        Log.e("onConsoleMessage", ": scenarioId=" + scenarioId);
        ATRewardVideoAd rewardVideoAd = hashMapATRewardVideoAd.get(placementId);
        //进入广告场景
        ATRewardVideoAd.entryAdScenario(""+placementId,scenarioId);
        // The ad is shown only if jsLoadAd has cached an object for this placement and it is
        // ready. The click report below is sent in every case.
        if (rewardVideoAd != null && rewardVideoAd.isAdReady()) {
            rewardVideoAd.show(MainActivity.this,""+scenarioId);
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("placementId",""+placementId);
        map.put("scenarioId",""+scenarioId);
        pMainActivity.postUpAdClick(map);
    }


    @Override
    public Activity getActivity() {
        return this;
    }
}
