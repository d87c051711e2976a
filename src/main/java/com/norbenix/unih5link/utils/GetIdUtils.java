/*
 * Resolves resource ids from their names at runtime, always in the app's own package, so code can
 * reach layouts, views, styles and drawables without R constants.
 */
package com.norbenix.unih5link.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 按名字取资源id(应用自己的包名下)
 */
public class GetIdUtils {

    private static int getId(Context context, String name, String type) {
        // getIdentifier returns 0 when no resource of that name and type exists, so callers get 0
        // instead of an exception.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLyoutId(Context context, String name) {
        return getId(context, name, "layout");
    }

    public static int getVId(Context context, String name) {
        return getId(context, name, "id");
    }

    public static int getStyleId(Context context, String name) {
        return getId(context, name, "style");
    }

    public static Drawable getDrawable(Context context, String name) {
        // An unknown name yields id 0, for which getDrawable throws Resources.NotFoundException.
        return context.getResources().getDrawable(getId(context, name, "drawable"), context.getTheme());
    }
}
