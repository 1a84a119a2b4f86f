/*
 * Base for the SDK's notification handling: it throttles the prompt that asks the user to enable
 * notifications and carries notification tap data into the game. When a tap Intent has
 * ACTION_OPEN_GAME_ACTIVITY, handleCreateIntent caches its string extras as JSON in
 * PreferenceStorage, and reportServerCode later replays that cache. When the activity is already
 * running, handleNewIntent dispatches the extras directly. dispatchBundle hands the bundle to the
 * subclass and then clears the cache, so a cached payload is replayed once. Subclasses supply the
 * dialog and decide what to do with the send id and the bundle.
 */
package com.lanrato.riversdk.core.firebase.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.GsonUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.firebase.storage.PreferenceStorage;
import com.lanrato.riversdk.core.util.NotificationUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * FCM 推送消息管理类，负责处理通知数据及弹出通知权限提醒窗口
 *
 */
public abstract class BaseFirebaseManager {

    protected final static String TAG = "FirebaseManager";

    /**
     * This is the shared singleton store, so the counters and cached data are the same for every
     * manager instance.
     */
    protected PreferenceStorage preferences = PreferenceStorage.getInstance();

    protected Gson gson = GsonUtils.getGson();

    /**
     * MessagingService sets a notification's click action as the Intent action, so only
     * notifications whose click action is this string have their extras handled here.
     */
    public static final String ACTION_OPEN_GAME_ACTIVITY = "ACTION_OPEN_GAME_ACTIVITY";

    /**
     * The send id comes from the tap extras and goes to onSendIdReceived; it is null when the
     * extra is absent.
     */
    public static final String EXTRA_SEND_ID = "SEND_ID";

    public static final String TYPE_FB_SOCIAL = "fb_social";

    public static final String TYPE_FB_SHARE = "fb_share";

    public static final String ACTION_OPEN_WINDOW = "open_window";

    public static final String ACTION_HIDE_WINDOW = "hide_window";

    public static final String LABEL_HIDE_WINDOW = "隐藏浮层";

    public static final String LABEL_OPEN_WINDOW = "打开浮层";

    public static final String TYPE_WEBVIEW = "webview";

    public static final String TYPE_BROWSER = "browser";

    /**
     * 检查通知权限
     *
     * @param activity
     */
    public void checkPermissionStatus(Activity activity) {
        // Nothing is read or stored when ActivityUtils reports the activity as not alive.
        if (!ActivityUtils.isActivityAlive(activity)) {
            LogHelper.e(TAG, "checkPermissionStatusInterGame activity[" + activity + "] is invaild!!");
            return;
        }
        LogHelper.d(TAG, "checkPermissionStatusInterGame");
        /**
         * 1，判断权限是否打开
         * 2，如果已经打开，就重置条件
         * 3，如果未打开，就计算条件
         */
        boolean isNotificationEnable = NotificationUtils.isNotificationEnabled(activity.getApplicationContext());
        if (isNotificationEnable) {
            //为了权限已经打开，在未来再次被关闭时可以立即提醒
            preferences.setPermissionDialogCount((activity.getApplicationContext()), 0);
            return;
        }
        long now = System.currentTimeMillis();
        long lastDialogTime = preferences.getLastPermissionDialogTime((activity.getApplicationContext()));
        // Intervals are in milliseconds: 86,400,000 per day and 604,800,000 per week.
        long oneDay = 24 * 60 * 60 * 1000;
        long sevenDay = 7 * oneDay;
        int permissionDialogCount = preferences.getPermissionDialogCount(activity.getApplicationContext());
        // The stored count sets the schedule: 0 shows the dialog at once, 1 to 3 needs more than
        // seven days since the last dialog, and above 3 needs more than thirty days. Example:
        // count 2 with the last dialog 8 days ago shows it and sets the count to 3. The next
        // showing raises it to 4, which moves the gap to 30 days.
        if (permissionDialogCount == 0) {
            showPermissionDialogIfNeeded(activity);
        } else if (permissionDialogCount > 3) {//弹出超过三次后，提醒间隔变为 30 天
            if ((now - lastDialogTime) > (oneDay * 30)) {
                showPermissionDialogIfNeeded(activity);
            }
        } else {
            if ((now - lastDialogTime) > (sevenDay)) {
                showPermissionDialogIfNeeded(activity);
            }
        }
    }


    /**
     * 显示提醒窗口
     *
     * @param activity
     */
    public abstract void showPermissionDialog(Activity activity);

    public abstract void onGameActivityOpened(Activity activity);

    /**
     * Called with the send id before any dispatch; the id is null when the extra is missing.
     */
    protected abstract void onSendIdReceived(Context context, String sendId);

    /**
     * Receives the notification extras; dispatchBundle clears the cached data right after this
     * returns.
     */
    protected abstract void onBundleReceived(Activity activity, Bundle bundle);

    /**
     * 处理点击通知启动时 Intent 中的数据，并缓存起来
     * @param context：上下文
     * @param intent：启动 Intent
     */
    public void handleCreateIntent(Context context, Intent intent) {
        LogHelper.d(TAG, "onCreate");
        //判断点击通知过来的消息
        if (intent != null && ACTION_OPEN_GAME_ACTIVITY.equals(intent.getAction())) {
            Bundle bundle = null;
            if (intent.getExtras() != null) {
                bundle = intent.getExtras();
                Map<String, String> data = new HashMap<String, String>();
                // Only String values are kept, because the cache is a JSON map of strings; extras
                // of other types are dropped.
                for (String key : bundle.keySet()) {
                    Object value = bundle.get(key);
                    LogHelper.d(TAG, "onCreate intent key:" + key + ",value:" + value);
                    if (value instanceof String) {
                        data.put(key, (String)value);
                    }
                }
                String notificationData = null;
                try {
                    notificationData = gson.toJson(data);
                    LogHelper.d(TAG,  "onCreate notification data=" + notificationData);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // A serialized map is never empty text, so this holds whenever toJson succeeded,
                // even with no string extras ("{}"). If toJson threw, nothing is cached and
                // onSendIdReceived is not called.
                if (StringUtils.isNotEmpty(notificationData)) {
                    preferences.setNotificationData(context, notificationData);
                    // Unlike handleNewIntent, this path does not dispatch the bundle; it waits in
                    // the cache until reportServerCode runs.
                    onSendIdReceived(context, bundle.getString(EXTRA_SEND_ID));
                }
            }
        }
    }

    /**
     * 发起报备请求，SDK内部使用，开发者不需要关注该部分逻辑
     *
     * @param activity
     */
    public void reportServerCode(Activity activity) {
        // Reads what handleCreateIntent cached; an empty string means nothing is pending,
        // including after dispatchBundle has cleared it.
        String notificationData = preferences.getNotificationData(activity.getApplicationContext());
        LogHelper.d(TAG, "onReportServerCode:data=" + notificationData);
        if (!TextUtils.isEmpty(notificationData)) {
            Map<String, String> map = null;
            try {
                // Parse errors are caught and leave map null, so nothing is dispatched and the
                // cached text stays.
                Type type = new TypeToken<Map<String, Object>>() {
                }.getType();
                map = gson.fromJson(notificationData, type);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (map != null) {
                Bundle bundle = new Bundle();
                for (String key : map.keySet()) {
                    // Each value is stored as a string extra, which rebuilds the Bundle that
                    // handleCreateIntent read.
                    bundle.putString(key, map.get(key));
                }
                dispatchBundle(activity, bundle);
            }
        }
    }

    /**
     * Activity 获取回调方法onNewIntent
     *
     * @param activity
     */
    public void handleNewIntent(Activity activity, Intent intent) {
        LogHelper.d(TAG, "onNewIntent action:" + (intent == null ? "null" : intent.getAction()));
        //判断点击通知过来的消息
        if (intent != null && ACTION_OPEN_GAME_ACTIVITY.equals(intent.getAction())) {
            Bundle bundle = null;
            if (intent.getExtras() != null) {
                bundle = intent.getExtras();
                String sendId = bundle.getString(EXTRA_SEND_ID);
                // These extras go straight to the subclass without caching; dispatchBundle still
                // clears any earlier cached payload.
                onSendIdReceived(activity.getApplicationContext(), sendId);

                dispatchBundle(activity, bundle);
            }
        }
    }

    /**
     * 分发 Bundle
     *
     * @param activity
     * @param bundle   含有handle相关数据
     */
    protected void dispatchBundle(Activity activity, Bundle bundle) {
        if (bundle == null) {
            return;
        }
        // The cache is cleared only after onBundleReceived returns; if that call throws, the data
        // stays and reportServerCode would deliver it again.
        onBundleReceived(activity, bundle);
        //处理完通知后，将缓存清空
        preferences.setNotificationData(activity.getApplicationContext(), "");
    }


    /**
     * 显示通知提醒框，并记录时间和次数
     *
     * @param activity
     */
    private void showPermissionDialogIfNeeded(Activity activity) {
        // This method always shows the dialog, because checkPermissionStatus has already decided
        // it is due. It then stores the time and count, so the next interval is measured from this
        // showing.
        showPermissionDialog(activity);
        long now = System.currentTimeMillis();
        preferences.setLastPermissionDialogTime(activity.getApplicationContext(), now);
        int permissionDialogCount = preferences.getPermissionDialogCount(activity.getApplicationContext());
        preferences.setPermissionDialogCount(activity.getApplicationContext(), ++permissionDialogCount);
        return;
    }

}
