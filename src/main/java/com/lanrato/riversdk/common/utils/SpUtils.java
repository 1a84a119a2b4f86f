package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

/**
 * SharedPreferences by file name; the value's type follows the value or default given.
 */
public class SpUtils {
    /** The file for keys that belong to no particular store. */
    public static final String DEFAULT_FILE = "riversdk_sp";

    private static SharedPreferences sp(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    /** Stores a Boolean, Integer, Long, Float or String; anything else is stored as its text. */
    public static void put(Context context, String file, String key, Object value) {
        SharedPreferences.Editor editor = sp(context, file).edit();
        putValue(editor, key, value);
        editor.apply();
    }

    /** Stores every entry of the bundle. */
    public static void put(Context context, String file, Bundle bundle) {
        if (bundle == null) {
            return;
        }
        SharedPreferences.Editor editor = sp(context, file).edit();
        for (String key : bundle.keySet()) {
            putValue(editor, key, bundle.get(key));
        }
        editor.apply();
    }

    /** Reads the key as the default's type; the default when absent or stored as another type. */
    @SuppressWarnings("unchecked")
    public static <T> T get(Context context, String file, String key, T defValue) {
        SharedPreferences sp = sp(context, file);
        try {
            Object value;
            if (defValue instanceof Boolean) {
                value = sp.getBoolean(key, (Boolean) defValue);
            } else if (defValue instanceof Integer) {
                value = sp.getInt(key, (Integer) defValue);
            } else if (defValue instanceof Long) {
                value = sp.getLong(key, (Long) defValue);
            } else if (defValue instanceof Float) {
                value = sp.getFloat(key, (Float) defValue);
            } else {
                value = sp.getString(key, defValue == null ? null : String.valueOf(defValue));
            }
            return (T) value;
        } catch (ClassCastException e) {
            return defValue;
        }
    }

    public static void remove(Context context, String file, String key) {
        sp(context, file).edit().remove(key).apply();
    }

    private static void putValue(SharedPreferences.Editor editor, String key, Object value) {
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, String.valueOf(value));
        }
    }
}
