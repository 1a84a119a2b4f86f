package com.lanrato.riversdk.global;

import android.content.Context;

import com.lanrato.riversdk.core.api.SdkInitializer;

/**
 * The global platform's start hook, created by SdkLoader for PTCODE "global".
 */
public class GlobalSDKApplication extends SdkInitializer {

    private static final String TAG = "GlobalSDK";

    @Override
    public void onCreate(Context context) {
        initDebug(context, TAG);
    }
}
