/*
 * Binds one web view to an activity and bridges its page to native code through a single shared
 * instance. setWebView stores the activity and views, registers a JavaScript object under the name
 * "JunS", and installs clients that watch page loads, titles, errors and file pickers. Those
 * callbacks and the JavaScript methods do not act on the UI themselves; they post message codes or
 * runnables to one Handler. The Handler then hides views, shows or dismisses the progress dialog,
 * opens WeChat or Alipay links, asks for the call permission, or forwards reports to the
 * JsCallBackListener. A file pick leaves through openFile and must come back through
 * onActivityResult, which settles the pending ValueCallback.
 */
package com.norbenix.unih5link.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.norbenix.unih5link.bean.H5PayInfo;
import com.norbenix.unih5link.bean.H5RoleInfo;
import com.norbenix.unih5link.inter.JsCallBackListener;
import com.norbenix.unih5link.xpermission.MyOnPermissionCallback;
import com.norbenix.unih5link.xpermission.XXPermissions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WebUtils {
    /**
     * Public and filled lazily by getIntence; distory sets it back to null, so the next getIntence
     * builds a fresh object with a new Handler.
     */
    public static WebUtils instance;
    /**
     * Built in the constructor on Looper.myLooper(), so it belongs to the thread that first calls
     * getIntence, which therefore must have a Looper, normally the main thread; every view change,
     * activity start and listener call in this class runs through it.
     */
    private Handler handler;
    private Activity activity;
    private ProgressDialog progressDialog;
    private ImageView ivBg;
    private LinearLayout linWifi;
    private JsCallBackListener jsCallBackListener;
    /**
     * Message codes read by the Handler: hint hides ivBg, wifiHint hides linWifi, progressShow and
     * progressHint show or dismiss the dialog only when its state differs, while show and wifiShow
     * reach branches with no statements.
     */
    private final int show=1;
    private final int hint=2;
    private final int wifiShow=3;
    private final int wifiHint=4;
    private final int progressShow=5;
    private final int progressHint =6;

    /**
     * Callback of the page's file chooser, set in onShowFileChooser and cleared after a result or
     * null is delivered by onActivityResult or by the refusal paths in openFile; only one is held,
     * so a second chooser replaces the first.
     */
    private ValueCallback<Uri[]> valueCallback;

    /**
     * 是否显示网络问题界面
     */
    private boolean isNetError=false;

    public static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";
    public static final String WX_PACKAGE = "com.tencent.mm";
    /**
     * Last intercepted WeChat or Alipay URL, written just before WEIXIN_SHOP or ALI_SHOP is posted
     * and read when the Handler runs weixinShop or aliShop, so an intercept that lands before the
     * message is handled replaces it.
     */
    private String shopUrl;
    private static final int WEIXIN_SHOP=30;
    private static final int ALI_SHOP=31;
    /**
     * Public and static; the Handler overwrites it with a WeChat or Alipay label just before
     * opening the matching app.
     */
    public static String APP_SHOP_TYPE="PTB";
    private static final int APP_CALL_NUMBER=10;

    private WebUtils(){
        // Single entry point for work sent from WebView callbacks and JavaScript threads, so
        // views, dialogs and activity starts all happen on this Handler's thread.
        handler=new Handler(Looper.myLooper()){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if(msg.what==show){

                }else if(msg.what==hint){
                    if(ivBg!=null){
                        ivBg.setVisibility(View.GONE);
                    }
                }else if(msg.what==wifiShow){

                }
                else if(msg.what==wifiHint){
                    if(linWifi!=null){
                        linWifi.setVisibility(View.GONE);
                    }
                }else if(msg.what==progressShow){
                    if(progressDialog!=null&&!progressDialog.isShowing()){
                        progressDialog.show();
                    }
                }else if(msg.what==WEIXIN_SHOP){
                    APP_SHOP_TYPE="微信";
                    weixinShop();
                }else if(msg.what==ALI_SHOP){
                    APP_SHOP_TYPE="支付宝";
                    aliShop();
                }else if(msg.what==APP_CALL_NUMBER){
                    // Asks for CALL_PHONE; onPermissionCallback dials phoneNum, which callNumber
                    // stored before sending this message.
                    XXPermissions.with(activity)
                            .permission(Manifest.permission.CALL_PHONE)
                            .request(onPermissionCallback);

                }
                else if(msg.what==progressHint){
                    if(progressDialog!=null&&progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                }

            }
        };
    }

    /**
     * Checks, locks on the class, then checks again, so only the first caller builds the object
     * and later calls return the same one until distory clears it.
     */
    public static WebUtils getIntence(){
        if(instance==null){
            synchronized (WebUtils.class){
                if(instance==null){
                    instance=new WebUtils();
                }
            }
        }
        return instance;
    }

    /**
     * Must run before the page calls the bridge or opens a file chooser, since those read activity
     * and jsCallBackListener from here; each call replaces the stored references, so the instance
     * follows the most recently bound activity.
     */
    public void setWebView(Activity activity, X5WebView x5WebView, ProgressDialog progressDialog, ImageView ivBg,
                           LinearLayout linWifi, JsCallBackListener jsCallBackListener){
        this.activity=activity;
        this.progressDialog=progressDialog;
        this.ivBg=ivBg;
        this.linWifi=linWifi;
        this.jsCallBackListener=jsCallBackListener;
        //注册供js调用的接口
        x5WebView.addJavascriptInterface(new S668H5SdkBrige(),"JunS");

            // Chrome client: dismisses the progress dialog when the title reports a failed page,
            // copies page console output to the log, and hands file choosers to openFile.
            x5WebView.setWebChromeClient(new WebChromeClient(){

                @Override
                public void onReceivedTitle(WebView view, String title) {
                    super.onReceivedTitle(view, title);
                    // A title such as "404 Not Found" contains "404", so progressHint is posted
                    // and the dialog closes; any other title leaves the dialog as it is.
                    if(title.contains("网页无法打开")||title.contains("404")){
                        try {
                            handler.sendEmptyMessageDelayed(progressHint, 0);
                        }catch (Exception e){

                        }

                    }
                }

                @Override
                public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                    // Logs at error level with line and source id so page script output appears in
                    // logcat under the tag onConsoleMessage.
                    Log.e("onConsoleMessage",consoleMessage.message()+ " -- From line "
                            + consoleMessage.lineNumber() + " of "
                            + consoleMessage.sourceId());
                    return super.onConsoleMessage(consoleMessage);
                }

                @Override
                public boolean onShowFileChooser(WebView webView,
                                                 ValueCallback<Uri[]> valueCallback,
                                                 FileChooserParams fileChooserParams) {
                    //android 5.0之后执行的方法
                    Intent intent=fileChooserParams.createIntent();
                    // Keeps the page's callback before openFile runs; returning true tells the
                    // WebView this class will answer, so the callback must later receive either a
                    // result or null.
                    WebUtils.this.valueCallback=valueCallback;
                    openFile(intent);
                    return true;

                }
            });
            // The same scheme checks appear in both shouldOverrideUrlLoading overloads and in
            // onPageStarted and onPageFinished, so a "weixin" or Alipay link is handed to the
            // external app whether the WebView routes it through an override or through a page
            // load.
            x5WebView.setWebViewClient(new WebViewClient(){

                @Override
                public boolean shouldOverrideUrlLoading(WebView webView,
                                                        WebResourceRequest webResourceRequest) {
                    String hitUrl=webResourceRequest.getUrl().toString();
                    LogUtil.e("shouldOverride "+hitUrl);
                    // Plain prefix match on "weixin" with no "://" required, unlike the three
                    // Alipay schemes; returning true stops the WebView from loading the link
                    // itself.
                    if (hitUrl.startsWith("weixin")) {
                        shopUrl=hitUrl;
                        handler.sendEmptyMessageDelayed(WEIXIN_SHOP,0);
                        return true;
                    }else if (hitUrl.startsWith("alipay://") || hitUrl.startsWith("alipays://") || hitUrl.startsWith("alipayqr://")) {
                        shopUrl=hitUrl;
                        handler.sendEmptyMessageDelayed(ALI_SHOP,0);
                        return true;
                    }
                    // Any other URL gets the default WebViewClient handling.
                    return super.shouldOverrideUrlLoading(webView, webResourceRequest);
                }

                // String-based overload, with the same checks and results as the request-based one
                // above.
                @Override
                public boolean shouldOverrideUrlLoading(WebView webView, String hitUrl) {
                    if (hitUrl.startsWith("weixin")) {
                        shopUrl=hitUrl;
                        handler.sendEmptyMessageDelayed(WEIXIN_SHOP,0);
                        return true;
                    }else if (hitUrl.startsWith("alipay://") || hitUrl.startsWith("alipays://") || hitUrl.startsWith("alipayqr://")) {
                        shopUrl=hitUrl;
                        handler.sendEmptyMessageDelayed(ALI_SHOP,0);
                        return true;
                    }
                    return super.shouldOverrideUrlLoading(webView, hitUrl);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {

                    Log.e("string000","onPageStarted url="+url);
                    LogUtil.e("onPageStarted url="+url);
                    LogUtil.e("onPageStarted view.getUrl()="+view.getUrl());
                    // These two callbacks cannot cancel the load; they only store the URL and post
                    // the open request.
                    if (url.startsWith("weixin")) {
                        shopUrl=url;
                        handler.sendEmptyMessageDelayed(WEIXIN_SHOP,0);
                    }
                    if (url.startsWith("alipay://") || url.startsWith("alipays://") || url.startsWith("alipayqr://")) {
                        shopUrl=url;
                        handler.sendEmptyMessageDelayed(ALI_SHOP,0);
                    }


                }

                @Override
                public void onPageFinished(WebView webView, String url) {
                    LogUtil.e("onPageFinished url="+url);

                    try {
                        // Hides the splash image ivBg once any page finishes, error pages
                        // included.
                        handler.sendEmptyMessageDelayed(hint,0);
                    }catch (Exception e){

                    }

                    if (url.startsWith("weixin")) {
                        shopUrl=url;
                        handler.sendEmptyMessageDelayed(WEIXIN_SHOP,0);

                    }
                    //支付宝
                    if (url.startsWith("alipay://") || url.startsWith("alipays://") || url.startsWith("alipayqr://")) {
                        shopUrl=url;
                        handler.sendEmptyMessageDelayed(ALI_SHOP,0);
                    }
                }

                @Override
                public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                    LogUtil.e("failingUrl: " + failingUrl);
                    LogUtil.e("errorCode: " + errorCode);
                    LogUtil.e("description: " + description);
                    // On a load error the flag is set, the dialog dismissed and ivBg hidden;
                    // wifiShow is also posted, but its Handler branch has no statements.
                    isNetError=true;
                    handler.sendEmptyMessageDelayed(progressHint,0);
                    handler.sendEmptyMessageDelayed(hint,0);
                    handler.sendEmptyMessageDelayed(wifiShow,0);


                }
            });

    }

    //微信商品跳转
    private void weixinShop(){
        // Opens the link only when CommUtils.isAppInstalled finds the WeChat package; ACTION_VIEW
        // on the stored URL lets the system pick the app registered for that scheme, otherwise a
        // toast asks the user to install WeChat.
        boolean isWX = CommUtils.isAppInstalled(activity, WX_PACKAGE);//是否安装微信App
        if(isWX){
            Intent intent =new Intent();
            intent .setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse(shopUrl);
            intent .setData(content_url);
            activity.startActivity(intent);
        }
        else{
            Toast.makeText(activity, "请安装微信App后重试", Toast.LENGTH_SHORT).show();
        }
    }
    private void aliShop(){
        // Same flow as weixinShop, checked against the Alipay package and with an Alipay install
        // toast.
        boolean isAli = CommUtils.isAppInstalled(activity, ALIPAY_PACKAGE);//是否安装支付宝App
        if(isAli){
            Intent intent =new Intent();
            intent .setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse(shopUrl);
            intent .setData(content_url);
            activity.startActivity(intent);
        }
        else{
            Toast.makeText(activity, "请安装支付宝App后重试", Toast.LENGTH_SHORT).show();
        }
    }

    //请求图片后回传
    public void openFile(Intent intent){
        // Cleared on every call so permissions added on an earlier call do not pile up in the
        // shared list.
        storagePermissions.clear();
        // From Android 11 (API level 30) MANAGE_EXTERNAL_STORAGE is requested; older versions ask
        // for read and write storage instead.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.R){
            Log.e("权限请求","initSdk: 权限请求");
            storagePermissions.add(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        }else {
            storagePermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            storagePermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        XXPermissions.with(activity)
                .permission(storagePermissions)
                .request(new MyOnPermissionCallback() {
                    @Override
                    protected void onSuccessCallback() {
                        LogUtil.e("action: ="+intent.getAction()+"------categories="+intent.getCategories());
                        // Request code 102 ties the picker's answer to onActivityResult below, so
                        // the hosting activity has to forward its onActivityResult to this object.
                        activity.startActivityForResult(intent,102);
                    }

                    @Override
                    protected void onNoCallback() {
                        Toast.makeText(activity,"请授予相应的存储权限",Toast.LENGTH_SHORT).show();
                        valueCallback.onReceiveValue(null);
                        valueCallback=null;
                    }

                    @Override
                    protected void startPermissionActivity() {
                        Toast.makeText(activity,"请授予相应的存储权限",Toast.LENGTH_SHORT).show();
                        valueCallback.onReceiveValue(null);
                        valueCallback=null;
                        XXPermissions.startPermissionActivity(activity);
                    }
                });


    }

    /**
     * Only request 102 with RESULT_OK yields a one-element array holding data.getData(); a
     * cancelled pick or any other request gives null, e.g. RESULT_CANCELED on 102 delivers null.
     * valueCallback is cleared in every case, so a later result finds nothing pending.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode==102&&resultCode==Activity.RESULT_OK&&valueCallback!=null){
            Uri[] results=new Uri[]{data.getData()};
            valueCallback.onReceiveValue(results);
        }else {
            if(valueCallback!=null){
                valueCallback.onReceiveValue(null);
            }
        }
        valueCallback=null;
    }

    /**
     * Object exposed to page scripts as "JunS"; its methods are called on a WebView background
     * thread, so each one hands its work to the Handler instead of touching the activity or
     * listener directly.
     */
    class S668H5SdkBrige {
        @JavascriptInterface
        public void callNumber(String num){
            Log.e("string000","callNumber: num="+num);
            // Stored before the message is sent, so callPhone reads this number once permission is
            // granted.
            phoneNum=num;
            Message.obtain(handler,APP_CALL_NUMBER).sendToTarget();
        }

        @JavascriptInterface
        public void initAds(){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(jsCallBackListener!=null){
                        jsCallBackListener.initAdSdk();
                    }
                }
            });

        }

        /**
         * Accepts calls from the page and does nothing, as onRoleCreate below also does.
         */
        @JavascriptInterface
        public void close(){

        }

        //关闭游戏
        @JavascriptInterface
        public void exitGame(){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Finishing the activity is posted to the Handler thread.
                    activity.finish();
                }
            });
        }

        @JavascriptInterface
        public void onRoleCreate(String s,String s1){

        }

        @JavascriptInterface
        public void onEvRegister(String userId){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(jsCallBackListener!=null){
                        jsCallBackListener.jsRegisterReport(userId);
                    }
                }
            });

        }
        @JavascriptInterface
        public void onEvLoginSuccess(String userId){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(jsCallBackListener!=null){
                        jsCallBackListener.jsLoginReport(userId);
                    }
                }
            });

        }
        @JavascriptInterface
        public void onEvLoginOutSuccess(String userId){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(jsCallBackListener!=null){
                        jsCallBackListener.jsLogoutReport(userId);
                    }
                }
            });

        }
        @JavascriptInterface
        public void onEvUpRoleInfor(String jsonRoale){
            // optString returns an empty string for a missing key, while roleLevel and eventType
            // go through opt and string concatenation, so a missing key becomes the text "null"
            // and a number such as 12 becomes "12". The user id is read from the key "userID".
            LogUtil.e("onEvPay: jsonRoale="+jsonRoale);
            try {
                JSONObject jsonObject=new JSONObject(jsonRoale);
                String roleId=jsonObject.optString("roleId");
                String roleName=jsonObject.optString("roleName");
                String roleLevel=""+jsonObject.opt("roleLevel");
                String serverId=jsonObject.optString("serverId");
                String serverName=jsonObject.optString("serverName");
                String zoneId=jsonObject.optString("zoneId");
                String zoneName=jsonObject.optString("zoneName");
                String userName=jsonObject.optString("userName");
                String userId=jsonObject.optString("userID");
                String eventType=""+jsonObject.opt("eventType");
                H5RoleInfo h5RoleInfo=new H5RoleInfo();
                h5RoleInfo.setRoleName(""+roleName);
                h5RoleInfo.setRoleId(""+roleId);
                h5RoleInfo.setRoleLeve(""+roleLevel);
                h5RoleInfo.setServerId(""+serverId);
                h5RoleInfo.setServerName(""+serverName);
                h5RoleInfo.setZoneId(""+zoneId);
                h5RoleInfo.setZoneName(""+zoneName);
                h5RoleInfo.setUserId(""+userId);
                h5RoleInfo.setUserName(""+userName);
                h5RoleInfo.setEventType(""+eventType);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(jsCallBackListener!=null){
                            jsCallBackListener.jsUpRoleInforReport(h5RoleInfo);
                        }
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        @JavascriptInterface
        public void onEvPay(String jsonPay){
            LogUtil.e("onEvPay: jsonPay="+jsonPay);
            try {
                JSONObject jsonObject=new JSONObject(jsonPay);

                String cpOrderId=jsonObject.optString("cpOrderId");
                String productName=jsonObject.optString("productName");
                String productId=jsonObject.optString("productId");
                String ext=jsonObject.optString("ext");
                String roleId=jsonObject.optString("roleId");
                String roleName=jsonObject.optString("roleName");
                String roleLevel=""+jsonObject.opt("roleLevel");
                String serverId=jsonObject.optString("serverId");
                String serverName=jsonObject.optString("serverName");
                String zoneId=jsonObject.optString("zoneId");
                String zoneName=jsonObject.optString("zoneName");
                String userId=jsonObject.optString("userID");
                String payWay=jsonObject.optString("payWay");
                // amount is read with optDouble and narrowed to float, e.g. 6 becomes 6.0f; a
                // missing or non-numeric amount gives NaN.
                float productPrice=(float)jsonObject.optDouble("amount");
                H5PayInfo h5PayInfo=new H5PayInfo();
                h5PayInfo.setProductId(productId);
                h5PayInfo.setProductName(""+productName);
                h5PayInfo.setProductPrice(productPrice);
                // The page's cpOrderId is stored with setS668OrderId and the notify URL is left
                // empty.
                h5PayInfo.setS668OrderId(""+cpOrderId);
                h5PayInfo.setPayNotifyUrl("");
                h5PayInfo.setRoleName(""+roleName);
                h5PayInfo.setRoleId(""+roleId);
                h5PayInfo.setRoleLeve(""+roleLevel);
                h5PayInfo.setServerId(""+serverId);
                h5PayInfo.setServerName(""+serverName);
                h5PayInfo.setZoneId(""+zoneId);
                h5PayInfo.setZoneName(""+zoneName);
                h5PayInfo.setExtParams(""+ext);
                h5PayInfo.setUserId(""+userId);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(jsCallBackListener!=null){
                            jsCallBackListener.jsPayReport(payWay,h5PayInfo);
                        }
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }




        //js激励视频加载
        @JavascriptInterface
        public void jsLoadAd(String placementId,String functionName){
            // Placement id and the name of the page's function are passed through unchanged to the
            // listener.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(jsCallBackListener!=null){
                        jsCallBackListener.jsLoadAd(placementId,functionName);
                    }
                }
            });

        }
        //js激励视频展示
        @JavascriptInterface
        public void jsShowAd(String placementId,String scenarioId,String functionName){
            // Same hand-off as jsLoadAd, with the scenario id added.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(jsCallBackListener!=null){
                        jsCallBackListener.jsShowAd(placementId,scenarioId,functionName);
                    }
                }
            });

        }
    }


    /**
     * Drops every pending message and runnable, including queued app opens and listener reports,
     * then clears instance; after this getIntence builds a new object, which needs setWebView
     * again.
     */
    public void distory(){
        handler.removeCallbacksAndMessages(null);
        instance=null;


    }

    /**
     * Shared list refilled by openFile before each storage permission request.
     */
    List<String> storagePermissions=new ArrayList<>();

    /**
     * Callback for the CALL_PHONE request sent by the Handler; both refusal paths show a toast,
     * and startPermissionActivity also opens the settings screen.
     */
    private MyOnPermissionCallback onPermissionCallback=new MyOnPermissionCallback() {

        @Override
        protected void onSuccessCallback() {
            callPhone();
        }

        @Override
        protected void onNoCallback() {
            Toast.makeText(activity,"只有授予权限才能拨打电话哦",Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void startPermissionActivity() {
            Toast.makeText(activity,"只有授予权限才能拨打电话哦",Toast.LENGTH_SHORT).show();
            XXPermissions.startPermissionActivity(activity);
        }
    };

    String phoneNum="";
    /**
     * ACTION_DIAL opens the dialer with the number filled in, e.g. "123" becomes "tel:123",
     * without placing the call; if no activity can be started a toast is shown.
     */
    private void callPhone(){
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum));
            activity.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(activity,"无法调起拨打电话界面,请先授予相应的权限",Toast.LENGTH_SHORT).show();
        }
    }


}
