/*
 * Persists event flags and one stored duration through SpUtils in a single process-wide store,
 * kept as a singleton. recordEvent writes a marker that hasReportedEvent later checks, and the
 * duration is saved and read back under a fixed key. Every PrefStore getter and setter uses the
 * same storage name, so caller event keys and that fixed duration key share one namespace.
 */
package com.lanrato.riversdk.core.monitor.dao;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.common.utils.SpUtils;
import com.lanrato.riversdk.core.model.PrefStore;

public class EventDao implements PrefStore {
    public static final String TAG = "EventDao";
    private static final String EVENT_RECORD_STORAGE = "EVENT_RECORD_STORAGE";

    private static final String PREF_LAST_THROUGH_TIME = "PREF_LAST_THROUGH_TIME";

    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully built
     * object.
     */
    public volatile static EventDao instance;

    public static EventDao getInstance() {
        // The unlocked check skips synchronization once the instance exists; the second check
        // inside the lock stops two racing threads from each creating one.
        if (instance == null) {
            synchronized (EventDao.class) {
                if (instance == null) {
                    instance = new EventDao();
                }
            }
        }
        return instance;
    }

    private EventDao() {}

    /**
     * 记录事件
     * @param context
     * @param key
     */
    public void recordEvent(Context context, String key) {
        // Any non-empty value marks the key as seen; "1" only needs to be non-empty for
        // hasReportedEvent.
        setString(context, key, "1");
    }

    /**
     * 保存本次时长
     * @param context
     * @param throughTime
     */
    public void saveThroughTimeInPeriod(Context context, long throughTime) {
        setLong(context, PREF_LAST_THROUGH_TIME, throughTime);
    }

    /**
     * 获取本次时长，负值按 0 处理
     * @param context
     */
    public long getThroughTimeInPeriod(Context context) {
        // A missing key reads as 0, and a stored negative such as -5 is returned as 0, so callers
        // get a value of at least 0.
        long throughTime = getLong(context, PREF_LAST_THROUGH_TIME, 0);
        if (throughTime < 0) {
            throughTime = 0;
        }
        return throughTime;
    }

    /**
     * 校验是否记录过该键值对
     * @param context
     * @param key
     */
    public boolean hasReportedEvent(Context context, String key) {
        // A key never recorded reads back as the "" default, so the result is false.
        String value = getString(context, key, "");
        return !TextUtils.isEmpty(value);
    }

    @Override
    public void setBool(Context context, String key, boolean value) {
        SpUtils.put(context, EVENT_RECORD_STORAGE, key, value);
    }

    @Override
    public boolean getBool(Context context, String key, boolean defaultValue) {
        return SpUtils.get(context, EVENT_RECORD_STORAGE, key, defaultValue);
    }

    @Override
    public void setString(Context context, String key, String value) {
        SpUtils.put(context, EVENT_RECORD_STORAGE, key, value);
    }

    @Override
    public String getString(Context context, String key, String defaultValue) {
        return SpUtils.get(context, EVENT_RECORD_STORAGE, key, defaultValue);
    }

    @Override
    public int getInt(Context context, String key, int defaultValue) {
        return SpUtils.get(context, EVENT_RECORD_STORAGE, key, defaultValue);
    }

    @Override
    public void setInt(Context context, String key, int value) {
        SpUtils.put(context, EVENT_RECORD_STORAGE, key, value);
    }

    @Override
    public void setBundle(Context context, Bundle bundle) {
        SpUtils.put(context, EVENT_RECORD_STORAGE, bundle);
    }

    @Override
    public long getLong(Context context, String key, long defaultValue) {
        return SpUtils.get(context, EVENT_RECORD_STORAGE, key, defaultValue);
    }

    @Override
    public void setLong(Context context, String key, long value) {
        SpUtils.put(context, EVENT_RECORD_STORAGE, key, value);
    }
}
