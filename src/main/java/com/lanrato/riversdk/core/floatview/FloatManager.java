/*
 * Abstract base for a floating window's lifecycle: subclasses set it up with init, attach it to
 * and detach it from an Activity, and release it with destroy. The base itself only holds a
 * RoleData model for subclasses to read.
 */
package com.lanrato.riversdk.core.floatview;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.core.model.RoleData;

public abstract class FloatManager {

    public static final String TAG = "IManager";
    /**
     * 角色数据
     */
    protected RoleData model;

    /**
     * 设置角色model
     */
    public void setModel(RoleData data) {
        this.model = data;
    }

    public RoleData getModel() {
        return this.model;
    }

    /**
     * 初始化悬浮窗
     */
    public abstract void init(Context context);

    /**
     * 将悬浮窗挂在Activity上
     */
    public abstract void attach(Activity activity);

    /**
     * 将悬浮窗从当前的Activity中清除掉
     */
    public abstract void detach(Activity activity);

    /**
     * 释放悬浮窗
     */
    public abstract void destroy();



}
