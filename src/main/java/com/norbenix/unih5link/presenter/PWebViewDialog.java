/*
 * Presenter for WebViewDialog. It provides a WebViewClient and a WebChromeClient that forward page
 * start, page finish and progress to the view, and it is also the object page JavaScript calls to
 * close the dialog. Every forward checks for a null view, so callbacks that arrive after destory
 * do nothing.
 */
package com.norbenix.unih5link.presenter;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norbenix.unih5link.inter.IVWebViewDialog;

/**
 * WebViewDialog的页面状态,以及页面js可调用的AndroidObject
 */
public class PWebViewDialog {
    private IVWebViewDialog view;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public PWebViewDialog(IVWebViewDialog view) {
        this.view = view;
    }

    public WebViewClient getWebViewClient() {
        // Returns a new client on every call; all of them share this presenter's view.
        return new WebViewClient() {
            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                super.onPageStarted(webView, url, favicon);
                // Page start shows the progress indicator and page finish hides it, so a page that
                // never finishes leaves the indicator showing.
                if (view != null) {
                    view.showProgress();
                }
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                if (view != null) {
                    view.hideProgress();
                }
            }
        };
    }

    public WebChromeClient getWebChromeClient() {
        return new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                super.onProgressChanged(webView, newProgress);
                if (view != null) {
                    view.setProgressValue(newProgress);
                }
            }
        };
    }

    // 页面js调用:关闭弹窗
    @JavascriptInterface
    public void closeDialog() {
        // JavascriptInterface methods run on a WebView background thread, so the close is posted
        // to the main looper before it touches the view.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (view != null) {
                    view.closeDialog();
                }
            }
        });
    }

    public void destory() {
        // Drops any queued close request and detaches the view.
        handler.removeCallbacksAndMessages(null);
        view = null;
    }
}
