package com.lanrato.riversdk.core.webveiew.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;

/**
 * Opens a web page outside the game (the browser or the app that owns the link).
 */
public final class WebViewUtil {

    private static final String TAG = "WebViewUtil";

    private WebViewUtil() {
    }

    public static void openUrl(Activity activity, String url) {
        if (activity == null || TextUtils.isEmpty(url)) {
            LogHelper.w(TAG, "openUrl: nothing to open");
            return;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            LogHelper.e(TAG, "openUrl: no app opens " + url);
        }
    }
}
