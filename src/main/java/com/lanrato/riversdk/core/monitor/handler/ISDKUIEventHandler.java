package com.lanrato.riversdk.core.monitor.handler;

import android.view.View;

/**
 * SDK 界面展示和点击事件
 */
public interface ISDKUIEventHandler {

    /**
     * 界面展示
     * @param rootView the Activity, dialog or view shown
     */
    void trackUIShow(Object rootView);

    /**
     * 点击事件
     * @param rootView the Activity, dialog or view holding the clicked view
     */
    void trackViewClick(Object rootView, View view);
}
