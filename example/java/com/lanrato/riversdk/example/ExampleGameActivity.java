/*
 * Drives the SDK from one Activity. onCreate obtains the SdkApi for SDKConfig.PTCODE, forwards its
 * own creation and then fires a fixed series of SDK requests. Every later lifecycle callback,
 * onNewIntent and onActivityResult is passed on after the framework's handling. Answers reach the
 * static RESULTS queue through printing callbacks, so a runner on another thread can count them.
 */
package com.lanrato.riversdk.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.core.api.SdkApi;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.config.SDKConfig;
import com.lanrato.riversdk.core.loader.SdkLoader;
import com.lanrato.riversdk.core.share.SocialType;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The example game's Activity: it gets the SdkApi of its platform, forwards its lifecycle and
 * calls the SDK, printing what comes back.
 */
public class ExampleGameActivity extends Activity {

    /** What the SDK answered, in order, for the runner to wait on. */
    static final BlockingQueue<String> RESULTS = new LinkedBlockingQueue<>();

    private SdkApi sdkApi;

    /**
     * Builds a callback that labels each answer with the call's name: a code and map for sqSDKInit
     * become the line "sqSDKInit -> <code> <map>", which is printed to standard output and queued
     * in RESULTS.
     */
    private SDKCallback printing(final String call) {
        return new SDKCallback() {
            @Override
            public void onResult(int code, Map<String, String> result) {
                String line = call + " -> " + code + " " + result;
                System.out.println(line);
                RESULTS.add(line);
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run first, because every later lifecycle override dereferences sdkApi.
        sdkApi = SdkLoader.createApi(SDKConfig.PTCODE);
        // The SDK learns of the Activity before any request is made.
        sdkApi.onCreate(this);
        // Five requests carry a printing callback; sqSDKOpenGameHelper below takes none, so it
        // adds nothing to RESULTS.
        sdkApi.sqSDKInit(this, printing("sqSDKInit"));
        sdkApi.sqSDKSetAdChannelDataCallback(this, printing("sqSDKSetAdChannelDataCallback"));
        sdkApi.sqSDKGuestLogin(this, printing("sqSDKGuestLogin"));
        sdkApi.sqSDKRequestGoogleSkuDetail(this, Collections.singletonList("gem_100"), printing("sqSDKRequestGoogleSkuDetail"));
        sdkApi.sqSDKShareToSocialAPP(this, SocialType.LINE_TYPE, "", "#example", "https://example.com/game", printing("sqSDKShareToSocialAPP"));
        sdkApi.sqSDKOpenGameHelper(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        sdkApi.onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        sdkApi.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        sdkApi.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        sdkApi.onStop(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        sdkApi.onRestart(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sdkApi.onDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        sdkApi.onNewIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        sdkApi.onActivityResult(this, requestCode, resultCode, data);
    }
}
