/*
 * Keeps purchase state in one preferences store through SpUtils. It offers typed get and set pairs
 * for any key, plus helpers for the pre-registration flag and the pending store purchase, which is
 * written as Gson JSON and read back into StorePurchaseData. Every method takes the Context on
 * each call, and when it is null the method does nothing or returns the caller's default, so
 * callers need no null check of their own.
 */
package com.lanrato.riversdk.core.purchase.dao;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.GsonUtils;
import com.lanrato.riversdk.common.utils.SpUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.model.PrefKeys;
import com.lanrato.riversdk.core.model.PrefStore;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

/**
 * Stored purchase state: the pre-registration flag, the pending store purchase (as JSON) and the
 * last purchase's details. With a null Context nothing is stored and the defaults are read.
 */
public class PurchaseDao implements PrefStore {

    private static final String TAG = "PurchaseDao";
    /**
     * This is the store name that every read, write and remove here passes to SpUtils. Changing it
     * leaves values stored under the earlier name unread.
     */
    private static final String PREF_NAME = "RIVERSDK_PURCHASE_SP_STORAGE";

    public void setPurchaseFlag(Context context, boolean purchaseFlag) {
        setBool(context, PrefKeys.fromPreRegisterKey, purchaseFlag);
    }

    public boolean isPurchaseFlag(Context context) {
        // Returns false until setPurchaseFlag(true) has stored the flag, and always false with a
        // null Context.
        return getBool(context, PrefKeys.fromPreRegisterKey, false);
    }

    public boolean isStorePurchaseDataEmpty(Context context) {
        // Empty both when the key was never written and after setStorePurchaseData(null), which
        // stores an empty string rather than removing the key.
        return StringUtils.isEmpty(getString(context, PrefKeys.storePurchaseDataKey, ""));
    }

    public void setStorePurchaseData(Context context, StorePurchaseData data) {
        setString(context, PrefKeys.storePurchaseDataKey, data == null ? "" : GsonUtils.getGson().toJson(data));
    }

    /**
     * Null when nothing, or unreadable JSON, is stored.
     */
    public StorePurchaseData getStorePurchaseData(Context context) {
        String json = getString(context, PrefKeys.storePurchaseDataKey, "");
        if (StringUtils.isEmpty(json)) {
            return null;
        }
        try {
            return GsonUtils.getGson().fromJson(json, StorePurchaseData.class);
        } catch (Exception e) {
            LogHelper.e(TAG, "getStorePurchaseData error:" + e);
            return null;
        }
    }

    public void clearStorePurchaseData(Context context) {
        // Removes the key rather than writing an empty string. isStorePurchaseDataEmpty and
        // getStorePurchaseData treat both outcomes the same.
        if (context != null) {
            SpUtils.remove(context, PREF_NAME, PrefKeys.storePurchaseDataKey);
        }
    }

    @Override
    public void setString(Context context, String key, String value) {
        if (context != null) {
            // Each setter drops the write when context is null, so a later get still sees the old
            // value or the default.
            SpUtils.put(context, PREF_NAME, key, value);
        }
    }

    @Override
    public String getString(Context context, String key, String defaultValue) {
        // Each getter returns defaultValue without touching storage when context is null.
        return context == null ? defaultValue : SpUtils.get(context, PREF_NAME, key, defaultValue);
    }

    @Override
    public void setInt(Context context, String key, int value) {
        if (context != null) {
            SpUtils.put(context, PREF_NAME, key, value);
        }
    }

    @Override
    public int getInt(Context context, String key, int defaultValue) {
        return context == null ? defaultValue : SpUtils.get(context, PREF_NAME, key, defaultValue);
    }

    @Override
    public void setBool(Context context, String key, boolean value) {
        if (context != null) {
            SpUtils.put(context, PREF_NAME, key, value);
        }
    }

    @Override
    public boolean getBool(Context context, String key, boolean defaultValue) {
        return context == null ? defaultValue : SpUtils.get(context, PREF_NAME, key, defaultValue);
    }

    @Override
    public void setLong(Context context, String key, long value) {
        if (context != null) {
            SpUtils.put(context, PREF_NAME, key, value);
        }
    }

    @Override
    public long getLong(Context context, String key, long defaultValue) {
        return context == null ? defaultValue : SpUtils.get(context, PREF_NAME, key, defaultValue);
    }

    @Override
    public void setBundle(Context context, Bundle bundle) {
        if (context != null) {
            // Unlike the other setters, this one hands the whole bundle to SpUtils with no key.
            SpUtils.put(context, PREF_NAME, bundle);
        }
    }
}
