/*
 * Shows a short message in a toast whose layout and text view are found by resource name, placed
 * at the top centre of the screen. The constructor builds the view once and showMessage only swaps
 * the text, so one instance can show many messages.
 */
package com.lanrato.riversdk.core.login.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;

/**
 * 自定义的toast
 */
public class CustomToast extends Toast {

    private Context context;
    private View view;
    // 消息内容
    private TextView messageView;


    public CustomToast(Context context, String layoutName, String messageViewName) {
        super(context);
        this.context = context;
        initView(layoutName, messageViewName);
    }

    private void initView (String layoutName, String messageViewName){
        view = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, layoutName), null);
        messageView = view.findViewById(ResourceUtils.getResourceId(context, messageViewName));
        // Width is in pixels, so the text box stays 500 px wide whatever the screen density.
        messageView.setWidth(500);
        this.setView(view);
        this.setDuration(LENGTH_SHORT);
        this.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 0 );
    }

    /**
     * 显示消息提示
     */
    public void showMessage(String msg) {
        if (StringUtils.isEmpty(msg)) return;
        if (null == messageView) return;
        // The context must be an Activity, since it is cast here; nothing is shown once
        // ActivityUtils reports that Activity as no longer alive.
        if (!ActivityUtils.isActivityAlive((Activity) context)) return;
        messageView.setText(msg);
        super.show();
    }
}
