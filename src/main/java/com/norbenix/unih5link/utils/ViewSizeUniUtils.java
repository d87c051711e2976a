/*
 * Applies design-unit sizes to a view at runtime. Width, height, margins and padding are all
 * multiplied by one factor taken from the current display and truncated to whole pixels.
 */
package com.norbenix.unih5link.utils;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

/**
 * 按设计稿尺寸(短边1080)缩放到屏幕
 */
public class ViewSizeUniUtils {
    private static final float DESIGN_SIZE = 1080f;

    public static void setSizeFC(Activity activity, View view, int width, int height,
                                 int marginLeft, int marginTop, int marginRight, int marginBottom,
                                 int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // The shorter side gives the same factor in portrait and landscape. Example: on 1440x2560
        // the factor is 1440/1080 = 1.333, so a width of 100 becomes (int)133.3 = 133.
        float scale = Math.min(dm.widthPixels, dm.heightPixels) / DESIGN_SIZE;
        // A new MarginLayoutParams replaces the view's existing params, so any fields a
        // parent-specific params subclass carried are dropped.
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams((int) (width * scale), (int) (height * scale));
        params.setMargins((int) (marginLeft * scale), (int) (marginTop * scale), (int) (marginRight * scale), (int) (marginBottom * scale));
        view.setLayoutParams(params);
        view.setPadding((int) (paddingLeft * scale), (int) (paddingTop * scale), (int) (paddingRight * scale), (int) (paddingBottom * scale));
    }
}
