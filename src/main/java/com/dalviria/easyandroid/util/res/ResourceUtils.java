/*
 * Looks up resource ids by name and type in the application's package, returning a caller-chosen
 * default when nothing matches. Each typed helper passes a fixed type string such as "dimen" or
 * "layout" to the four-argument getResourceId. The short overloads use 0 as the default, and
 * DimensionUtils relies on this by treating any id not above 0 as an unconfigured value.
 */
package com.dalviria.easyandroid.util.res;

import android.content.Context;

/**
 * 资源id处理.
 */
public class ResourceUtils {
    /**
     * Defaults to 0, the same value getIdentifier uses for a miss, so callers test for 0 rather
     * than catching an exception.
     */
    public static int getResourceId(Context context, String className, String name) {
        return getResourceId(context, className, name, 0);
    }

    public static int getResourceId(Context context, String className, String name, int def) {
        // getIdentifier returns 0 when no resource matches. The context's package name is the
        // package searched unless the name itself is package-qualified.
        int id = context.getResources().getIdentifier(name, className, context.getPackageName());
        // Only the not-found value 0 is replaced, so passing def 0 gives the same result as the
        // three-argument overload.
        if (id == 0) id = def;
        return id;
    }

    public static int getColorId(Context context, String name) {
        return getResourceId(context, "color", name, 0);
    }

    public static int getColorId(Context context, String name, int def) {
        return getResourceId(context, "color", name, def);
    }

    /**
     * Returns 0 when the named dimen is absent, for example "easy_dp_12" in an app that does not
     * define it.
     */
    public static int getDimenId(Context context, String name) {
        return getResourceId(context, "dimen", name, 0);
    }

    public static int getDimenId(Context context, String name, int def) {
        return getResourceId(context, "dimen", name, def);
    }

    public static int getDrawableId(Context context, String name) {
        return getResourceId(context, "drawable", name, 0);
    }

    public static int getDrawableId(Context context, String name, int def) {
        return getResourceId(context, "drawable", name, def);
    }

    public static int getViewId(Context context, String name) {
        return getResourceId(context, "id", name, 0);
    }

    public static int getViewId(Context context, String name, int def) {
        return getResourceId(context, "id", name, def);
    }

    public static int getLayoutId(Context context, String name) {
        return getResourceId(context, "layout", name, 0);
    }

    public static int getLayoutId(Context context, String name, int def) {
        return getResourceId(context, "layout", name, def);
    }

    public static int getRawId(Context context, String name) {
        return getResourceId(context, "raw", name, 0);
    }

    public static int getRawId(Context context, String name, int def) {
        return getResourceId(context, "raw", name, def);
    }

    public static int getArrayId(Context context, String name) {
        return getResourceId(context, "array", name, 0);
    }

    public static int getArrayId(Context context, String name, int def) {
        return getResourceId(context, "array", name, def);
    }

    public static int getStringId(Context context, String name) {
        return getResourceId(context, "string", name, 0);
    }

    public static int getStringId(Context context, String name, int def) {
        return getResourceId(context, "string", name, def);
    }

    public static int getStyleId(Context context, String name) {
        return getResourceId(context, "style", name, 0);
    }

    public static int getStyleId(Context context, String name, int def) {
        return getResourceId(context, "style", name, def);
    }

    public static int getStyleableId(Context context, String name) {
        return getResourceId(context, "styleable", name, 0);
    }

    public static int getStyleableId(Context context, String name, int def) {
        return getResourceId(context, "styleable", name, def);
    }

}
