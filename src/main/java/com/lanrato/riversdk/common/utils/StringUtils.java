package com.lanrato.riversdk.common.utils;

import java.util.Collection;

/**
 * Null-safe string checks, and object-to-text for logs.
 */
public class StringUtils {
    private static final int MAX_LOG_LENGTH = 1000;

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    /** Cuts long text (e.g. a response body) to MAX_LOG_LENGTH characters for logging. */
    public static String abbreviate(String str) {
        if (str == null || str.length() <= MAX_LOG_LENGTH) {
            return str;
        }
        return str.substring(0, MAX_LOG_LENGTH) + "...(" + str.length() + " chars)";
    }

    /**
     * Text of any object for logs: "null", each element of a collection, the object's own
     * toString when its class has one, otherwise its fields as JSON.
     */
    public static String toString(Object obj) {
        if (obj == null) {
            return "null";
        }
        if (obj instanceof Collection) {
            StringBuilder sb = new StringBuilder("[");
            for (Object item : (Collection<?>) obj) {
                if (sb.length() > 1) {
                    sb.append(", ");
                }
                sb.append(toString(item));
            }
            return sb.append(']').toString();
        }
        try {
            if (obj.getClass().getMethod("toString").getDeclaringClass() == Object.class) {
                return GsonUtils.getGson().toJson(obj);
            }
        } catch (Exception | StackOverflowError ignored) {
            // falls back to String.valueOf
        }
        return String.valueOf(obj);
    }
}
