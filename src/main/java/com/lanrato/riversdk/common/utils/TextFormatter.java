package com.lanrato.riversdk.common.utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Pretty-prints JSON for logs.
 */
public class TextFormatter {

    /** Indented JSON; text that is not a JSON object or array comes back unchanged. */
    public static String formatJson(String json) {
        if (json == null) {
            return null;
        }
        String trimmed = json.trim();
        try {
            if (trimmed.startsWith("{")) {
                return new JSONObject(trimmed).toString(2);
            }
            if (trimmed.startsWith("[")) {
                return new JSONArray(trimmed).toString(2);
            }
        } catch (Exception ignored) {
            // not valid JSON
        }
        return json;
    }
}
