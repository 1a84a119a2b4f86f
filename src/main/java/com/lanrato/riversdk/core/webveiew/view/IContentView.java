package com.lanrato.riversdk.core.webveiew.view;

import android.app.Activity;
import android.content.Intent;
import android.widget.FrameLayout;

import com.lanrato.riversdk.core.model.DataBundle;

/**
 * The view WebViewActivity shows; the activity forwards its lifecycle, back key, new intents and
 * activity results to it. Built by reflection with (Activity, DataBundle of the intent extras).
 */
public abstract class IContentView extends FrameLayout {

    protected Activity mActivity;
    protected DataBundle mDataBundle;

    public IContentView(Activity activity, DataBundle dataBundle) {
        super(activity);
        mActivity = activity;
        mDataBundle = dataBundle == null ? new DataBundle() : dataBundle;
    }

    public abstract void onCreate(Activity activity);
    public abstract void onStart(Activity activity);
    public abstract void onResume(Activity activity);
    public abstract void onPause(Activity activity);
    public abstract void onStop(Activity activity);
    public abstract void onRestart(Activity activity);
    public abstract void onDestroy(Activity activity);
    public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    public void onBackPressed() {
        if (mActivity != null) {
            mActivity.finish();
        }
    }

    public void onNewIntent(Intent intent) {
    }
}
