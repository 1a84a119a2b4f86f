package com.lanrato.riversdk.core.login.api;

import android.app.Activity;

import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.lifecycle.ActivityListener;
import com.lanrato.riversdk.core.login.model.UserType;

/**
 * 登录管理：
 * 注册、登录、登出等操作
 */
public interface LoginHandler extends ActivityListener {
    /**
     * 初始化
     */
    void init(Activity activity);

    /**
     * 登录
     */
    void login(Activity activity, UserType userType, String account, String password,
                      RequestCallback callback);


    /**
     * 注册
     */
    void register(Activity activity, String account, String password,
                         RequestCallback callback);

    /**
     * 登出的方法
     */
    void logout(Activity activity);

    /**
     * 切换账号
     */
    void switchAccount(Activity activity);

    /**
     * 登录后的状态(如管理中心)sdk登录界面
     */
    void showAccountCenter(Activity activity);
}
