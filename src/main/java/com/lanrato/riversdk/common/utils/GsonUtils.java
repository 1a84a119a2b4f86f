/*
 * Hands out one shared Gson instance, created when the class loads.
 */
package com.lanrato.riversdk.common.utils;

import com.google.gson.Gson;

/**
 * One shared Gson instance.
 */
public class GsonUtils {
    private static final Gson GSON = new Gson();

    public static Gson getGson() {
        return GSON;
    }
}
