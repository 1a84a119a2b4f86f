package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * Builds the device UUID from a JSON of the device's identifying facts, so one device always gets
 * the same UUID.
 */
public class JsonInfoBuilder {
    private final Context context;

    public JsonInfoBuilder(Context context) {
        this.context = context;
    }

    public UUID build() {
        JSONObject info = new JSONObject();
        try {
            info.put("androidId", ActivityUtils.getDeviceId(context));
            info.put("package", context.getPackageName());
            info.put("brand", Build.BRAND);
            info.put("model", Build.MODEL);
            info.put("device", Build.DEVICE);
            info.put("fingerprint", Build.FINGERPRINT);
        } catch (JSONException ignored) {
            // keys and values are plain strings
        }
        return UUID.nameUUIDFromBytes(info.toString().getBytes());
    }
}
