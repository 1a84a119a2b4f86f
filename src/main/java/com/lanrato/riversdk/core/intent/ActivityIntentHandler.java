package com.lanrato.riversdk.core.intent;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.model.UserInformation;

/**
 * Reads the Intent an Activity was started with. A deep link (an Intent with a data URI) is kept
 * in UserInformation: its URL (sent as "deepLinkURL") and the flag sent as "Isdblink".
 */
public class ActivityIntentHandler {

    private static final String TAG = "ActivityIntentHandler";

    public static void handleIntent(Activity activity, Intent intent) {
        if (activity == null || intent == null) {
            return;
        }
        Uri data = intent.getData();
        if (data == null) {
            return;
        }
        LogHelper.i(TAG, "handleIntent deep link=" + data);
        UserInformation.getInstance().init(activity);
        UserInformation.getInstance().setDeepLinkUrl(activity, data.toString());
        UserInformation.getInstance().setDeepLinkFlag(activity, 1);
    }
}
