/*
 * Sets up SDK logging from app metadata: initDebug reads a debug flag, applies it to LogConfig and
 * LogHelper's tag, then decides whether LogHelper writes to file. onCreate is an empty,
 * overridable hook.
 */
package com.lanrato.riversdk.core.api;

import android.content.Context;
import android.os.Build;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.BundleUtils;
import com.lanrato.riversdk.core.config.LogConfig;

import java.io.File;

public class SdkInitializer  {

    public  void onCreate(Context context) {
    }

    protected void initDebug(Context context, String tag) {
        // Defaults to true, so a missing key leaves debug mode on.
        boolean isDebugMode = BundleUtils.getBoolean(context, "RiverSDK.DebugMode", true);
        LogConfig.setDebugMode(isDebugMode);
        LogHelper.LOG_TAG = tag;
        File file = context.getExternalCacheDir();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && file != null) {
            // an existing log.txt in the external cache turns logging on outside debug mode
            String logPath = file.getAbsolutePath() + File.separator + "log.txt";
            File logFile = new File(logPath);
            boolean writeToFile = logFile.exists();
            // Debug on passes true; debug off passes true only when log.txt exists.
            LogHelper.init(context, tag, (!isDebugMode) ? writeToFile : isDebugMode);
        } else {
            // Reached before KitKat or when getExternalCacheDir returns null.
            LogHelper.init(context, tag, isDebugMode);
        }
    }
}
