package com.lanrato.riversdk.core.util;

import com.lanrato.riversdk.common.log.LogHelper;

import java.lang.reflect.Constructor;

/**
 * Creates objects from class names.
 */
public class ReflectUtils {
    private static final String TAG = "ReflectUtils";

    /** A new instance made with the no-argument constructor, or null when that fails. */
    public static Object newInstance(String className) {
        return newInstance(className, new Class[0], new Object[0]);
    }

    /** A new instance made with the constructor of those parameter types, or null when that fails. */
    public static Object newInstance(String className, Class<?>[] parameterTypes, Object[] args) {
        try {
            Constructor<?> constructor = Class.forName(className).getDeclaredConstructor(parameterTypes);
            constructor.setAccessible(true);
            return constructor.newInstance(args);
        } catch (Exception | LinkageError e) {
            LogHelper.e(TAG, "newInstance " + className + " failed: " + e);
            return null;
        }
    }
}
