package com.lanrato.riversdk.core.purchase.dao;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.SpUtils;

/**
 * Keeps the last event record (JSON) of each stage, e.g. a login error, for a later report.
 */
public class StageEventDao {

    private static final String TAG = "StageEventDao";
    private static final String PREF_NAME = "RIVERSDK_EVENT_RECORD_STORAGE2";

    public static void saveEvent(Context context, String stage, String json) {
        if (context == null) {
            return;
        }
        LogHelper.i(TAG, "saveEvent stage=" + stage + " event=" + json);
        SpUtils.put(context.getApplicationContext(), PREF_NAME, stage, json);
    }
}
