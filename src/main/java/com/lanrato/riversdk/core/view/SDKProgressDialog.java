package com.lanrato.riversdk.core.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;

/**
 * The spinner shown while a request runs; the back key does not close it.
 */
public class SDKProgressDialog extends BaseDialog {

    private final Activity activity;

    public SDKProgressDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        View rootView = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(activity, "r1_sdk_progress_dialog"), null);
        setContentView(rootView);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Shows only while the Activity is alive.
     */
    public void showDialog() {
        if (ActivityUtils.isActivityAlive(activity) && !isShowing()) {
            show();
        }
    }
}
