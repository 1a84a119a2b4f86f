/*
 * Keeps the Firebase feature's local state in one named preferences file through a lazily created
 * singleton. The state is the notification-permission prompt time and count, the FCM token, cached
 * notification data and a condition event string. Each typed getter and setter maps a fixed key
 * onto the PrefStore primitives, and those delegate to SpUtils with prefName as the file name. The
 * getters fall back to 0, 0L or an empty string when a key has never been stored.
 */
package com.lanrato.riversdk.core.firebase.storage;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.utils.SpUtils;
import com.lanrato.riversdk.core.model.PrefStore;

/**
 * firebase 功能的本地存储类
 *
 */
public class PreferenceStorage implements PrefStore {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile PreferenceStorage instance = null;

    private PreferenceStorage() {
    }

    public static PreferenceStorage getInstance() {
        if (instance == null) {
            synchronized (PreferenceStorage.class) {
                if (instance == null) {
                    instance = new PreferenceStorage();
                }
            }
        }
        return instance;
    }

    /**
     * This file name is passed to every SpUtils call, so all the keys below live in the same
     * preferences file.
     */
    protected static String prefName = "RIVERSDK_FIREBASE_SP_STORAGE";


    //**********************************  lastPermissionDialogTime business logic ************************************//

    /**
     * 设置避免频繁弹出提醒通知框时间
     *
     * @param context 上下文
     * @param time    时间
     */
    public void setLastPermissionDialogTime(Context context, long time) {
        // Holds milliseconds from System.currentTimeMillis, as BaseFirebaseManager records them
        // when the dialog is shown.
        setLong(context, "PREF_LAST_SHOW_PERMISSION_DIALOG_TIME", time);
    }

    /**
     * 获得避免频繁弹出提醒通知框时间
     *
     * @param context 上下文
     * @return <p>long</p>
     */
    public long getLastPermissionDialogTime(Context context) {
        // The default 0 acts as "never shown": any current time minus 0 exceeds both the 7-day and
        // 30-day gaps.
        return getLong(context, "PREF_LAST_SHOW_PERMISSION_DIALOG_TIME", 0L);
    }

    /**
     * 设置弹出提醒通知框计数
     *
     * @param context 上下文
     * @param count    次数
     */
    public void setPermissionDialogCount(Context context, int count) {
        // Holds how many prompts have been shown since notifications were last found enabled;
        // BaseFirebaseManager resets it to 0 and adds one per dialog.
        setInt(context, "PREF_LAST_SHOW_PERMISSION_DIALOG_COUNT", count);
    }

    /**
     * 获得弹出提醒通知框计数
     *
     * @param context 上下文
     * @return <p>int</p>
     */
    public int getPermissionDialogCount(Context context) {
        return getInt(context, "PREF_LAST_SHOW_PERMISSION_DIALOG_COUNT", 0);
    }


    //**********************************  FCM Token business logic ************************************//

    /**
     * 存储 FCM Token
     *
     * @param context 上下文
     * @param token    Token
     */
    public void setFcmToken(Context context, String token) {
        setString(context, "PREF_FCM_TOKEN", token);
    }

    /**
     * 获得 FCM Token
     *
     * @param context 上下文
     * @return <p>String</p>
     */
    public String getFcmToken(Context context) {
        // Returns an empty string until MessagingService.onNewToken has stored a token.
        return getString(context, "PREF_FCM_TOKEN", "");
    }

    //**********************************  notification data business logic ************************************//

    /**
     * 存储通知数据
     *
     * @param context 上下文
     * @param data    数据
     */
    public void setNotificationData(Context context, String data) {
        // Holds the JSON map written by handleCreateIntent; dispatchBundle writes an empty string
        // to mark that no payload is pending.
        setString(context, "PREF_NOTIFICATION_DATA", data);
    }

    /**
     * 获得通知数据
     *
     * @param context 上下文
     * @return <p>String</p>
     */
    public String getNotificationData(Context context) {
        return getString(context, "PREF_NOTIFICATION_DATA", "");
    }

    //**********************************  condition event business logic ************************************//

    /**
     * 存储监听事件报文
     *
     * @param context 上下文
     * @param event   监听到的事件
     */
    public void setConditionEvent(Context context, String event) {
        // The event text is stored exactly as given, with no parsing.
        setString(context, "PREF_CONDITION_EVENT", event);
    }

    /**
     * 获得监听事件报文
     *
     * @param context 上下文
     * @return <p>String</p>
     */
    public String getConditionEvent(Context context) {
        return getString(context, "PREF_CONDITION_EVENT", "");
    }

    @Override
    public void setBool(Context mContext, String key, boolean val) {
        // Each primitive passes the shared prefName to SpUtils; the typed methods above use the
        // String, int and long pairs.
        SpUtils.put(mContext, prefName, key, val);
    }

    @Override
    public boolean getBool(Context mContext, String key, boolean val) {
        return SpUtils.get(mContext, prefName, key, val);
    }

    @Override
    public void setString(Context mContext, String key, String val) {
        SpUtils.put(mContext, prefName, key, val);
    }

    @Override
    public String getString(Context mContext, String key, String val) {
        return SpUtils.get(mContext, prefName, key, val);
    }

    @Override
    public int getInt(Context mContext, String key, int val) {
        return SpUtils.get(mContext, prefName, key, val);
    }

    @Override
    public void setInt(Context mContext, String key, int val) {
        SpUtils.put(mContext, prefName, key, val);
    }

    @Override
    public void setBundle(Context mContext, Bundle bundle) {
        // setBundle takes no key and hands the whole Bundle to SpUtils, which decides how its
        // entries are stored in the file.
        SpUtils.put(mContext, prefName, bundle);
    }

    @Override
    public long getLong(Context mContext, String key, long val) {
        return SpUtils.get(mContext, prefName, key, val);
    }

    @Override
    public void setLong(Context mContext, String key, long val) {
        SpUtils.put(mContext, prefName, key, val);
    }

}
