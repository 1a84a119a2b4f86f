package com.lanrato.riversdk.core.model;

import com.lanrato.riversdk.common.log.LogHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Copies every static field of the game's SDKConfig into a config map, under the field's name.
 */
public class ConfigLoader {

    private static final String TAG = "ConfigLoader";
    private static final String CONFIG_CLASS = "com.lanrato.riversdk.core.config.SDKConfig";

    /**
     * A null value is stored as "". Without an SDKConfig class the map is left as it is.
     */
    public static void load(DataMap configMap) {
        if (configMap == null) {
            return;
        }
        try {
            Class<?> configClass = Class.forName(CONFIG_CLASS);
            for (Field field : configClass.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                    continue;
                }
                field.setAccessible(true);
                Object value = field.get(null);
                configMap.putData(field.getName(), value == null ? "" : value.toString());
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "load " + CONFIG_CLASS + " failed: " + e);
        }
    }
}
