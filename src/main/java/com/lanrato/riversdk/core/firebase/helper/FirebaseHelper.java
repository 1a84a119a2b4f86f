/*
 * Wraps Firebase calls for the SDK behind a lazily created singleton: app initialization, the
 * instance-ID token fetch, topic subscribe and unsubscribe, and the Remote Config fetch. Each
 * async call reports back from a Task completion listener through ResultCallback or
 * ConfigFetchCallback, so results arrive after the method has returned. Failure messages come from
 * string resources that ResourceUtils looks up by name. Every failure path shown passes CODE_ERROR
 * as the code.
 */
package com.lanrato.riversdk.core.firebase.helper;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

/**
 * FCM 辅助类，获取 FCM Token，订阅 Topic 封装
 *
 */
public class FirebaseHelper {

    private final static String TAG = FirebaseHelper.class.getSimpleName();
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile FirebaseHelper instance = null;

    /**
     * These are the values callers can compare against the code given to onFailed; the failure
     * paths in this class pass CODE_ERROR (0).
     */
    public final static Integer CODE_SUCCESS = 1;
    public final static Integer CODE_FAILURE = -1;
    public final static Integer CODE_ERROR = 0;

    public static FirebaseHelper getInstance() {
        // The first check avoids locking once the instance exists; the second check inside the
        // lock stops two threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (FirebaseHelper.class) {
                if (instance == null) {
                    instance = new FirebaseHelper();
                }
            }
        }
        return instance;
    }

    private FirebaseHelper() { }

    /**
     * 初始化 FirebaseApp
     * @param context：上下文
     */
    public void initialize(Context context) {
        FirebaseApp.initializeApp(context);
    }


    /**
     * 获取 Token
     * @param context：上下文
     * @param callback：结果回调
     */
    public void fetchToken(Context context, ResultCallback<String> callback) {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        // On failure the task's exception is not passed on; the caller gets only
                        // the localized text of the named resource.
                        if (!task.isSuccessful()) {
                            String errorMessage = ResourceUtils.getString(context, "r1_firebase_get_token_failed");
                            callback.onFailed(CODE_ERROR, errorMessage);
                            return;
                        }
                        //Get new Instance ID token
                        String token = task.getResult().getToken();
                        // 设置 Analytics 用户 ID
                        FirebaseAnalytics.getInstance(context).setUserId(task.getResult().getId());
                        callback.onSuccess(token);
                    }
                });
    }

    /**
     * 订阅
     * @param context：上下文
     * @param callback：结果回调
     */
    public void subscribeTopic(Context context, String fcmTopic, ResultCallback<String> callback) {
        // The try covers only errors thrown while starting the request; a failure of the request
        // itself arrives in onComplete.
        try {
            FirebaseMessaging.getInstance().subscribeToTopic(fcmTopic)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            // The success text is looked up first and replaced with the failure
                            // text when the task did not succeed.
                            String retMsg = ResourceUtils.getString(context, "r1_firebase_subscribe_topic_success");
                            if (task.isSuccessful()) {
                                callback.onSuccess(retMsg);
                            } else {
                                retMsg = ResourceUtils.getString(context, "r1_firebase_subscribe_topic_failed");
                                callback.onFailed(CODE_ERROR, retMsg);
                            }
                        }
                    });
        } catch (Exception exception) {
            exception.printStackTrace();
            String retMsg = exception.getMessage().toString();
            callback.onFailed(CODE_ERROR, retMsg);
        }
    }

    /**
     * 取消订阅
     * @param context：上下文
     * @param callback：结果回调
     */
    public void unsubscribeTopic(Context context, String fcmTopic, ResultCallback<String> callback) {
        try {
            // Mirrors subscribeTopic, including its error handling, but uses the unsubscribe
            // resource names.
            FirebaseMessaging.getInstance().unsubscribeFromTopic(fcmTopic)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            String retMsg = ResourceUtils.getString(context, "r1_firebase_unsubscribe_topic_success");
                            if (task.isSuccessful()) {
                                callback.onSuccess(retMsg);
                            } else {
                                retMsg = ResourceUtils.getString(context, "r1_firebase_unsubscribe_topic_failed");
                                callback.onFailed(CODE_ERROR, retMsg);
                            }
                        }
                    });
        } catch (Exception exception) {
            exception.printStackTrace();
            String retMsg = exception.getMessage().toString();
            callback.onFailed(CODE_ERROR, retMsg);
        }
    }

    //Remote Config
    public void fetchRemoteConfig(Activity activity, ConfigFetchCallback configCallback) {
        // With a minimum fetch interval of 3600 seconds, a fetch within an hour of the last
        // successful one is served from the cached values.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)//true启用开发运行时部分配置，否则false启用发布模式运行时配置
                .setMinimumFetchIntervalInSeconds(3600)
                .build();
        final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        remoteConfig.setConfigSettings(configSettings);
        remoteConfig.fetchAndActivate()
                .addOnCompleteListener(activity, new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(@NonNull Task<Boolean> task) {
                        // A null callback is allowed, and a failed fetch reports nothing, so
                        // callers cannot tell a failure from a fetch still pending.
                        if (configCallback != null) {
                            if (task.isSuccessful()) {
                                configCallback.onComplete(remoteConfig);
                            }
                        }
                    }
                });
    }

    /**
     * Receives the activated FirebaseRemoteConfig instance, and only after fetchAndActivate has
     * succeeded.
     */
    public interface ConfigFetchCallback {
        public void onComplete(FirebaseRemoteConfig config);
    }

    /**
     * firebase 相关功能回调函数接口
     */
    public interface ResultCallback<T> {
        /**
         * 成功回调接口
         * @param  data
         */
        void onSuccess(T data);

        /**
         * 失败回调接口
         * @param  code
         * @param  msg
         */
        void onFailed(int code, String msg);
    }
}
