package com.lanrato.riversdk.core.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import com.lanrato.riversdk.core.util.SdkLocaleUtil;

/**
 * Base of the SDK's own screens: shown in the SDK language, without a title bar.
 */
public class BaseActivity extends Activity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(SdkLocaleUtil.applySdkLocale(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setScreenOrientation(getRequestedOrientation());
    }

    /**
     * Keeps the orientation the screen was declared with; a screen that needs one overrides this.
     */
    protected void setScreenOrientation(int screenOrientation) {
        setRequestedOrientation(screenOrientation);
    }
}
