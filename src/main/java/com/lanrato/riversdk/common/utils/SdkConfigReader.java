package com.lanrato.riversdk.common.utils;

import com.lanrato.riversdk.common.log.LogHelper;

import java.lang.reflect.Field;

/**
 * Reads a static field of a config class by reflection, so this module does not depend on the
 * game's config class.
 */
public class SdkConfigReader {
    private static final String TAG = "SdkConfigReader";

    /** The field's value as text, or null when the class or field is missing. */
    public static String read(String className, String fieldName) {
        try {
            Field field = Class.forName(className).getDeclaredField(fieldName);
            field.setAccessible(true);
            Object value = field.get(null);
            return value == null ? null : String.valueOf(value);
        } catch (Exception e) {
            LogHelper.w(TAG, "read " + className + "." + fieldName + " failed: " + e);
            return null;
        }
    }
}
