package com.lanrato.riversdk.common.utils;

import android.content.Context;

/**
 * Resolves resources by name in the app's package; ids are 0 when the name is missing.
 */
public class ResourceUtils {

    public static int getLayoutId(Context context, String name) {
        return getId(context, name, "layout");
    }

    /** A view id. */
    public static int getResourceId(Context context, String name) {
        return getId(context, name, "id");
    }

    public static int getDrawableId(Context context, String name) {
        return getId(context, name, "drawable");
    }

    public static int getColorId(Context context, String name) {
        return getId(context, name, "color");
    }

    public static int getStringId(Context context, String name) {
        return getId(context, name, "string");
    }

    public static int getIntegerId(Context context, String name) {
        return getId(context, name, "integer");
    }

    /** The string's text, or "" when there is no such string. */
    public static String getString(Context context, String name) {
        int id = getStringId(context, name);
        return id == 0 ? "" : context.getString(id);
    }

    private static int getId(Context context, String name, String type) {
        if (context == null || name == null) {
            return 0;
        }
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
