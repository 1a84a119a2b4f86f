package com.lanrato.riversdk.core.lifecycle;

import android.app.Activity;
import android.content.Intent;

/**
 * Activity 生命周期方法
 */
public interface ActivityListener {

    /**
     * activity onCreate生命周期方法
     */
    void onCreate(Activity activity);

    /**
     * activity onStart 生命周期方法
     */
    void onStart(Activity activity);

    /**
     * activity onResume 生命周期方法
     */
    void onResume(Activity activity);

    /**
     * activity onPause 生命周期方法
     */
    void onPause(Activity activity);

    /**
     * activity onStop 生命周期方法
     */
    void onStop(Activity activity);

    /**
     * activity onDestroy 生命周期方法
     */
    void onDestroy(Activity activity);

    /**
     * activity onRestart 生命周期方法
     */
    void onRestart(Activity activity);

    /**
     * activity onActivityResult 生命周期方法
     */
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
