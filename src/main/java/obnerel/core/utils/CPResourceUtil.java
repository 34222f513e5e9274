/*
 * Finds layouts, views, colors, drawables and styles by name within the package of
 * KyzhSdk.Kyzhcontext, so no compile-time R references are needed. KyzhSdk.Kyzhcontext must be set
 * before any lookup.
 */
package obnerel.core.utils;

import android.content.Context;

import obnerel.core.init.KyzhSdk;

/**
 * 按名称查找SDK资源id
 */
public class CPResourceUtil {

    private static int getIdByName(String name, String type) {
        // getIdentifier returns 0 for an unknown name, so a mistyped name gives 0 here instead of
        // an exception.
        Context context = KyzhSdk.Kyzhcontext;
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutId(String name) {
        return getIdByName(name, "layout");
    }

    public static int getId(String name) {
        return getIdByName(name, "id");
    }

    public static int getColorId(String name) {
        return getIdByName(name, "color");
    }

    public static int getDrawableId(String name) {
        return getIdByName(name, "drawable");
    }

    public static int getStyleId(String name) {
        return getIdByName(name, "style");
    }
}
