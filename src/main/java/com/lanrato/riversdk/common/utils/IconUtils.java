package com.lanrato.riversdk.common.utils;

import android.content.Context;

/**
 * The app's launcher icon.
 */
public class IconUtils {

    /** The application icon's resource id, or the system default icon when it has none. */
    public static int getAppIcon(Context context) {
        int icon = context.getApplicationInfo().icon;
        return icon != 0 ? icon : android.R.drawable.sym_def_app_icon;
    }
}
