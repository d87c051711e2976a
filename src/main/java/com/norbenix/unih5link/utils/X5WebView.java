/*
 * WebView subclass that sets its options once, in the inflation constructor: JavaScript with
 * automatic window opening, DOM storage and database, wide viewport fitted in overview mode, UTF-8
 * default text, network images, and media playback without a user gesture.
 */
package com.norbenix.unih5link.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * 游戏页面的WebView
 */
public class X5WebView extends WebView {

    /**
     * Only the (Context, AttributeSet) constructor exists, so the view can be inflated from XML
     * but has no single-argument constructor.
     */
    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setBlockNetworkImage(false);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
    }
}
