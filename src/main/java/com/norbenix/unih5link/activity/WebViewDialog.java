/*
 * Shows a web page in a non-cancellable dialog with a title bar and back button, kept as a single
 * static instance. getIntence builds it once. The constructor creates the PWebViewDialog presenter
 * and then runs initDialog, setView and setData, so the page starts loading before showDia is
 * called. The presenter supplies the web and chrome clients and is exposed to page scripts as
 * AndroidObject. The IVWebViewDialog methods are the callbacks through which it can drive the
 * progress bar and close the dialog. Dismissal destroys the presenter and clears the static
 * instance.
 */
package com.norbenix.unih5link.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norbenix.unih5link.app.MyApplication;
import com.norbenix.unih5link.bean.H5UniConfigBean;
import com.norbenix.unih5link.inter.IVWebViewDialog;
import com.norbenix.unih5link.presenter.PWebViewDialog;
import com.norbenix.unih5link.utils.CommUtils;
import com.norbenix.unih5link.utils.DeviceIdUtils;
import com.norbenix.unih5link.utils.GetIdUtils;
import com.norbenix.unih5link.utils.ViewSizeUniUtils;

import java.util.HashMap;

public class WebViewDialog implements IVWebViewDialog {
    /**
     * Cleared in the dismiss listener, so one instance lives from the first getIntence call until
     * its dialog is dismissed.
     */
    private static WebViewDialog webViewDialog;
    private Activity activity;
    private final String url;
    private final String title;
    private String userName;
    private Dialog dialog;
    private View inflate;
    private LinearLayout baseLayout;
    private WebView webView;
    private ProgressBar progress;
    private final PWebViewDialog pWebViewDialog;
    private ImageView ivPublicBack;

    private WebViewDialog(Activity activity, String title, String url, String userName) {
        this.activity = activity;
        this.title = title;
        this.url = url;
        this.userName = userName;
        pWebViewDialog = new PWebViewDialog(this);
        initDialog();
    }

    /**
     * The arguments are used only when no instance exists; while one does, calls with another
     * title or URL still return the old dialog. The class lock and second null check make two
     * concurrent first callers build only one instance.
     */
    public static WebViewDialog getIntence(Activity activity, String title, String ysxyUrl, String userName) {
        if (webViewDialog == null) {
            synchronized (WebViewDialog.class) {
                if (webViewDialog == null) {
                    webViewDialog = new WebViewDialog(activity, title, ysxyUrl, userName);
                }
            }
        }
        return webViewDialog;
    }

    public void showDia() {
        // The dialog always exists after construction, so this only makes it visible; the page
        // load started in the constructor.
        if (dialog != null) {
            dialog.show();
        }
    }


    private void initDialog() {
        // Outside taps and Back cannot close the dialog, so it closes only through the back button
        // or the presenter.
        dialog = new Dialog(activity, GetIdUtils.getStyleId(activity, "s668uni_activity_login"));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Every dismissal, whatever its cause, destroys the presenter and frees the static
                // slot for the next getIntence call.
                pWebViewDialog.destory();
                if (webViewDialog != null) {
                    webViewDialog = null;
                }
            }
        });
        setView();
    }

    private void setView() {
        inflate = LayoutInflater.from(activity).inflate(GetIdUtils.getLyoutId(activity, "s668uni_web_view_activity_layout"), null);
        /**
         * 根布局设置样式和尺寸
         */
        Drawable bgWhiteShape = GetIdUtils.getDrawable(activity, "s668uni_bg_white_shape_riadiu");
        baseLayout = inflate.findViewById(GetIdUtils.getVId(activity, "lin_web_base_layout"));
        baseLayout.setBackground(bgWhiteShape);
        ViewSizeUniUtils.setSizeFC(activity, baseLayout, 950, 850, 0, 0, 0, 0, 0, 0, 0, 0);
        /**
         * 设置标题textView
         */
        Drawable titleUpRadiusShap = GetIdUtils.getDrawable(activity, "s668uni_title_up_radius_shap");
        LinearLayout linTitleBaseLayout = inflate.findViewById(GetIdUtils.getVId(activity, "lin_title_base_layout"));
        linTitleBaseLayout.setBackground(titleUpRadiusShap);
        Drawable selector = GetIdUtils.getDrawable(activity, "s668uni_back_selector");
        ivPublicBack = inflate.findViewById(GetIdUtils.getVId(activity, "iv_public_back"));
        ivPublicBack.setImageDrawable(selector);
        // The v_base view is hidden and the back icon is shown. The title text is replaced only
        // when title is non-empty.
        inflate.findViewById(GetIdUtils.getVId(activity, "v_base")).setVisibility(View.GONE);
        ivPublicBack.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(title)) {
            TextView tvTitle = inflate.findViewById(GetIdUtils.getVId(activity, "tv_public_title"));
            tvTitle.setText(title);
        }

        /**
         * 设置web
         */
        Drawable titleDownRadiusShap = GetIdUtils.getDrawable(activity, "s668uni_title_down_radius_shap");
        webView = inflate.findViewById(GetIdUtils.getVId(activity, "web_view"));
        webView.setBackground(titleDownRadiusShap);

        /**
         * 设置progress动画
         */
        progress = inflate.findViewById(GetIdUtils.getVId(activity, "web_progressBar"));

        ivPublicBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back icon first walks back through the page history and dismisses the dialog
                // only when no earlier page is left.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }


            }
        });

        // setData runs after the content view is set, because it configures the web view found
        // above and starts its load.
        dialog.setContentView(inflate);
        setData();
    }

    private void setData() {
        String userAgentString = "";
        // Before KitKat the user agent is read from the view's own settings, and otherwise from
        // WebSettings.getDefaultUserAgent. A fixed suffix is appended in both cases.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            userAgentString = webView.getSettings().getUserAgentString();
        } else {
            userAgentString = WebSettings.getDefaultUserAgent(activity);
        }
        webView.getSettings().setUserAgentString(userAgentString + "***");
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        /** 设置支持JS */
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        /** 设置自动缩放*/
        webView.getSettings().setLoadWithOverviewMode(true);
        /** 设置JS自动打开页面*/
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDomStorageEnabled(true);
        /** 允许加载网络图片 */
        webView.getSettings().setBlockNetworkImage(false);
        if (!TextUtils.isEmpty(title)) {
            if (title.contains("协议")) {
            }
        }
        // The same presenter object is exposed to page scripts and provides both clients, so page
        // events and script calls reach the same object.
        webView.addJavascriptInterface(pWebViewDialog, "AndroidObject");
        WebViewClient webViewClient = pWebViewDialog.getWebViewClient();
        webView.setWebViewClient(webViewClient);
        WebChromeClient webChromeClient = pWebViewDialog.getWebChromeClient();
        webView.setWebChromeClient(webChromeClient);

        Context context = activity;
        //手机中的各个参数
        String screenSize = CommUtils.getScreenSize(context);
        int screenDpi = CommUtils.getScreenDpi(context);


        //游戏中的参数
        String gameAppName = CommUtils.getGameAppName(context);
        String channel = DeviceIdUtils.getChannelByFile(context);
        String packageName = CommUtils.getPackageName(context);
        //游戏静态参数
        H5UniConfigBean h5UniConfigBean = MyApplication.h5UniConfigBean;
        // Only refer is sent: the URL becomes url plus "?" plus CommUtils.getPostData of this
        // one-entry map. MyApplication.h5UniConfigBean must already be set.
        HashMap<String, String> map = new HashMap<>();
        map.put("refer", h5UniConfigBean.getRefer());//渠道号
        webView.loadUrl(url + "?" + CommUtils.getPostData(map));
    }

    public void closDia() {
        // Unlike closeDialog, this also destroys the web view after dismissing. The dismissal
        // itself still destroys the presenter and clears the instance.
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        webView.destroy();
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public void showProgress() {
        progress.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        // INVISIBLE keeps the bar's space in the layout, so the web view does not shift when
        // loading ends.
        progress.setVisibility(View.INVISIBLE);
    }

    @Override
    public void setProgressValue(int newProgress) {
        progress.setProgress(newProgress);
    }

    @Override
    public void closeDialog() {
        // Leaves the web view alive; the dismiss listener still destroys the presenter and clears
        // the instance.
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    @Override
    public void bindPhoneNum() {
    }
}
