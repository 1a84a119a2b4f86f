/*
 * Sends the launch report to the url carried in the request bundle and keeps the first-run and
 * active-day bookkeeping. start records a first run, or otherwise computes active days since the
 * stored install time, then schedules attempt 1. Each attempt runs on TaskExecutor, makes sure a
 * session id exists and posts a message to a main-looper handler, which issues the POST. A
 * non-success reply or an error schedules the next attempt, up to three in all. A reply with
 * result 1 sets the first-run flag, so later launches count active days instead.
 */
package com.lanrato.riversdk.core.ad;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.appsflyer.AppsFlyerLib;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.SpUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.callback.TypedCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.net.NetRequestManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TrackerManager {

    public static final String TAG = "SDKTrackerManager";
    public static final int MSG_REQUEST = 10000;
    private static String reportUrl;
    private static Context appContext;
    /**
     * Bound to the main looper, so sendRequest is always called on the main thread.
     */
    private static RequestHandler handler = new RequestHandler(Looper.getMainLooper());
    /**
     * Created once and reused for every attempt, so later calls keep the context and bundle of the
     * first one.
     */
    private static RequestTask requestTask;

    /**
     * CP，AppsFlyer上报任务的执行入口
     *
     * @param context 应用进程的Application上下文
     * @param bundle 请求参数，包含上报地址url
     */
    public static void start(Context context, Bundle bundle) {

        appContext = context.getApplicationContext();

        // 获取参数
        reportUrl = bundle.getString("url");
        // Removed so the url is not sent as a request parameter; this also changes the caller's
        // bundle.
        bundle.remove("url");

        // 判断首次启动app
        if (!SpUtils.get(appContext, SpUtils.DEFAULT_FILE, AdPlugin.FIRST_RUN_FLAG_KEY, false)) {
            UserInformation.getInstance().setFirstRunFlag(1);
            Long currentTime = System.currentTimeMillis();
            SpUtils.put(appContext, AdPlugin.AD_TAG, AdPlugin.INSTALL_TIME_KEY, currentTime);
        } else {
            UserInformation.getInstance().setFirstRunFlag(0);

            // 判断活跃天数
            int activeDays = 0;
            // 0 when no install time has been stored.
            long installTime = SpUtils.get(appContext, AdPlugin.AD_TAG, AdPlugin.INSTALL_TIME_KEY, 0L);

            try {
                activeDays = ActivityUtils.getActiveDays(installTime);
                LogHelper.i(TAG, "activeDays:" + activeDays);
                RiverDataMonitor.getInstance().trackUserActiveDays(activeDays);
            } catch (Exception e) {
                e.printStackTrace();
                // 使用Apps上报错误事件
                Map<String, Object> eventValues = new HashMap<>();
                eventValues.put(AdPlugin.INSTALL_TIME_KEY, installTime);
                eventValues.put(AdPlugin.CURRENT_TIME_KEY, System.currentTimeMillis());
                eventValues.put("activeDays", activeDays);
                eventValues.put("errorMsg", e.toString());
                AppsFlyerLib.getInstance().trackEvent(appContext, "reportActiveError", eventValues);
            }
        }

        scheduleRequest(appContext, bundle, 1);
    }

    /**
     * 创建请求任务，由TaskExecutor执行
     *
     * @param context 上下文
     * @param requestCount 请求次数
     */
    private static void scheduleRequest(Context context, Bundle bundle, int requestCount) {
        if (requestTask == null) {
            requestTask = new RequestTask(context, bundle);
        }

        // Caps attempts at three: attempts 1, 2 and 3 can each fail, and count 4 then returns here
        // without running.
        if (requestCount > 3) {
            return;
        }

        requestTask.setRequestCount(requestCount);

        TaskExecutor.getInstance().execute(requestTask);
    }

    /**
     * 执行请求流程，由RequestHandler在主线程中调用
     *
     * @param context 上下文
     * @param requestCount 请求次数
     */
    private static void sendRequest(final Context context, final Bundle bundle,
            final int requestCount) {
        RequestEntity entity = new RequestEntity(bundle);

        NetRequestManager.getInstance()
                .postRequest(context, reportUrl, entity, false, new TypedCallback<JSONObject>() {
                    @Override
                    public void callbackSuccess(JSONObject result) {
                        // Only result 1 counts as success; any other value, or a missing field
                        // read as 0, triggers a retry.
                        if (result.optInt("result") == 1) {
                            SpUtils.put(context, SpUtils.DEFAULT_FILE, AdPlugin.FIRST_RUN_FLAG_KEY, true);
                        } else {
                            scheduleRequest(context, bundle, requestCount + 1);
                        }
                    }

                    @Override
                    public void callbackError(String errorMessage) {
                        scheduleRequest(context, bundle, requestCount + 1);
                    }
                });
    }

    private static class RequestHandler extends Handler {

        public RequestHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REQUEST:
                    // arg1 carries the attempt number and obj the bundle set in RequestTask.run.
                    int requestCount = msg.arg1;
                    final Bundle bundle = (Bundle) msg.obj;

                    sendRequest(appContext, bundle, requestCount);
                    break;
                default:
                    break;
            }

        }
    }

    private static class RequestTask implements Runnable {

        private Context context;
        private int requestCount;
        private Bundle bundle;

        public RequestTask(Context context, Bundle bundle) {
            this.context = context;
            this.bundle = bundle;
        }

        public void setRequestCount(int count) {
            requestCount = count;
        }

        @Override
        public void run() {

            // A session id is generated only when none exists, and before the message is posted.
            if (StringUtils.isEmpty(SdkInformation.getInstance().getSessionId())) {
                String sessionId = ActivityUtils.generateSessionId(context);
                SdkInformation.getInstance().setSessionId(context, sessionId);
            }

            Message msg = Message.obtain();
            msg.what = MSG_REQUEST;
            msg.arg1 = requestCount;
            msg.obj = bundle;
            handler.sendMessage(msg);
        }
    }
}
