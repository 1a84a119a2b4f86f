/*
 * Turns the SDK's integer locale codes into Locale objects and applies them to an app's resources
 * and to the process-wide default locale. It also maps locale strings to the SDK's app-language
 * codes and uploads configuration fields as ad parameters. The current code comes from
 * UserInformation, and codes missing from localeMap fall back to the device's default locale.
 * configLocale does the applying, and applySdkLocale and configSdkLocale feed it the user's code.
 * createLocaleConfiguration repeats the same steps for an explicit code and returns the
 * Configuration.
 */
package com.lanrato.riversdk.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.util.SparseArray;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.AppUtils;
import com.lanrato.riversdk.common.utils.DeviceUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.core.callback.TypedCallback;
import com.lanrato.riversdk.core.config.SDKConfig;
import com.lanrato.riversdk.core.constant.ApiPaths;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.net.NetRequestManager;

import java.lang.reflect.Field;
import java.util.Locale;

import org.json.JSONObject;

public class SdkLocaleUtil {
    public static final String LOG_TAG = "SDKUtil";
    private static final SparseArray<Locale> localeMap;

    /**
     * Returns a new configuration context on Android N and later and the passed context otherwise;
     * in both cases the passed context's resources are updated too.
     */
    public static Context applySdkLocale(Context context) {
        // The locale code comes from getSdkLocale().
        return configLocale(context, getSysLocale(UserInformation.getInstance().getSdkLocale()));
    }

    public static boolean containsLocale(int sdkLocale) {
        return localeMap.indexOfKey(sdkLocale) >= 0;
    }

    /**
     * Example: 4 gives vi_VN and 8 gives Locale.JAPAN; 0 or 15 is logged and gives
     * DeviceUtils.getDefaultLocale().
     */
    public static Locale getSysLocale(int sdkLocale) {
        LogHelper.i(LOG_TAG, "getSysLocale sdkLocale:" + sdkLocale);
        Locale locale;
        if (containsLocale(sdkLocale)) {
            locale = localeMap.get(sdkLocale);
        } else {
            LogHelper.i(LOG_TAG, "getSysLocale[" + sdkLocale + "] not found in prepared map!!");
            locale = DeviceUtils.getDefaultLocale();
        }

        return locale;
    }

    public static Context configLocale(Context context, Locale locale) {
        LogHelper.i(LOG_TAG, "configSDKLocale locale:" + locale.toString());
        Resources resources = context.getResources();
        Configuration config = new Configuration();
        // Copies the current configuration so only the locale changes and every other setting is
        // kept.
        config.setTo(resources.getConfiguration());
        // Changes the JVM default locale for the whole process, which affects locale-sensitive
        // formatting everywhere, not just this context.
        Locale.setDefault(locale);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = new LocaleList(new Locale[]{locale});
            LocaleList.setDefault(localeList);
            config.setLocales(localeList);
            context = context.createConfigurationContext(config);
            // Also pushes the locale into the original resources, so code still holding the old
            // context sees it.
            resources.updateConfiguration(config, resources.getDisplayMetrics());
            return context;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                config.setLocale(locale);
            } else {
                config.locale = locale;
            }

            resources.updateConfiguration(config, resources.getDisplayMetrics());
            return context;
        }
    }

    /**
     * Same as applySdkLocale but drops the returned context, so on Android N and later it relies
     * on the resources update alone.
     */
    public static void configSdkLocale(Context context) {
        Locale sysLocale = getSysLocale(UserInformation.getInstance().getSdkLocale());
        configLocale(context, sysLocale);
    }

    /**
     * Same steps as configLocale for an explicit code; the returned Configuration carries the
     * chosen locale.
     */
    public static Configuration createLocaleConfiguration(Context context, int sdkLocale) {
        LogHelper.i(LOG_TAG, "configSDKLocale sdkLocale:" + sdkLocale);
        Locale l = getSysLocale(sdkLocale);
        Resources resources = context.getResources();
        Configuration config = new Configuration();
        config.setTo(resources.getConfiguration());
        Locale.setDefault(l);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = new LocaleList(new Locale[]{l});
            LocaleList.setDefault(localeList);
            config.setLocales(localeList);
            context.createConfigurationContext(config);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            config.setLocale(l);
        } else {
            config.locale = l;
        }

        resources.updateConfiguration(config, resources.getDisplayMetrics());
        return config;
    }

    /**
     * Matching is by substring and the first branch wins. "zh_TW", "zh_HK" and "zh_MO" all give
     * "tw", "en_US" gives "en" and "ja_JP" gives "jp". An empty locale leaves appLanguage unchanged. An
     * unmatched locale stores lang as it is.
     */
    public static void configAppLanguage(String lang, String locale) {
        LogHelper.i(LOG_TAG, "configAppLanguage language:" + lang + " locale:" + locale);
        if (StringUtils.isNotEmpty(locale)) {
            if (locale.contains("zh") && locale.contains("TW")) {
                UserInformation.getInstance().setAppLanguage("tw");
            } else if (locale.contains("zh") && locale.contains("HK")) {
                UserInformation.getInstance().setAppLanguage("tw");
            } else if (locale.contains("zh") && locale.contains("MO")) {
                UserInformation.getInstance().setAppLanguage("tw");
            } else if (locale.contains("en")) {
                UserInformation.getInstance().setAppLanguage("en");
            } else if (locale.contains("th")) {
                UserInformation.getInstance().setAppLanguage("th");
            } else if (locale.contains("vi")) {
                UserInformation.getInstance().setAppLanguage("vi");
            } else if (locale.contains("zh") && locale.contains("CN")) {
                UserInformation.getInstance().setAppLanguage("zh");
            } else if (locale.contains("ja") && locale.contains("JP")) {
                UserInformation.getInstance().setAppLanguage("jp");
            } else {
                UserInformation.getInstance().setAppLanguage(lang);
            }
        }

    }

    /**
     * Collects every declared field of SDKConfig plus app and platform identifiers into a Bundle
     * and posts it to the AD_PARAMS endpoint; the outcome is toasted on the given activity.
     */
    public static void uploadAdParams(final Activity activity, final String platformId) {
        Field[] fields = SDKConfig.class.getDeclaredFields();
        int len = fields.length;
        Bundle params = new Bundle();

        try {
            // Each SDKConfig field is sent under the key named by the "PARAMS_<field>" string resource
            for(int i = 0; i < len; ++i) {
                Field field = fields[i];
                String key = field.getName();
                // A null value is sent as an empty string, anything else as its toString().
                String value = field.get(key) == null ? "" : field.get(field).toString();
                params.putString(activity.getString(ResourceUtils.getStringId(activity, "PARAMS_" + key)), value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String appType = "2";
        String packageName = activity.getPackageName();
        // platformId and the package name are each sent under two keys.
        params.putString("platformId", platformId);
        params.putString("appType", appType);
        params.putString("curPlatformId", platformId);
        params.putString("appPackageName", packageName);
        params.putString("gameId", SdkInformation.getInstance().getConfigMap().getStringData("PRODUCTID"));
        params.putString("APP_PACKAGE_NAME", packageName);
        params.putString("APP_NAME", AppUtils.getAppName(activity));
        // Like the field keys, these two keys are read from string resources rather than fixed in
        // code.
        params.putString(activity.getString(ResourceUtils.getStringId(activity, "PARAMS_FACEBOOK_KEYHASH")), AppUtils.getKeyHash(activity));
        params.putString(activity.getString(ResourceUtils.getStringId(activity, "PARAMS_LAUNCHER_ACTIVITY")), AppUtils.getLauncherActivity(activity));
        RequestEntity requestEntity = new RequestEntity(params);
        String urlAdParams = ApiPaths.url(ApiPaths.AD_PARAMS);
        NetRequestManager.getInstance().postRequest(activity, urlAdParams, requestEntity, new TypedCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject data) {
                ToastUtil.toastByData(activity, "上报成功！");
            }

            @Override
            public void callbackError(String msg) {
                // The server's error text is shown to the user as is and logged.
                ToastUtil.toastByData(activity, msg);
                LogHelper.e(LOG_TAG, "uploadADParams callbackError msg=" + msg);
            }
        });
    }

    static {
        // Runs once at class load, so the map is filled before any lookup; 16 is only the initial
        // capacity, and codes 1 to 14 are used.
        localeMap = new SparseArray(16);
        localeMap.put(1, Locale.SIMPLIFIED_CHINESE);
        localeMap.put(2, Locale.US);
        localeMap.put(3, Locale.TRADITIONAL_CHINESE);
        localeMap.put(4, new Locale("vi", "VN"));
        localeMap.put(5, new Locale("th", "TH"));
        localeMap.put(6, Locale.KOREA);
        localeMap.put(7, new Locale("tr", "TR"));
        localeMap.put(8, Locale.JAPAN);
        localeMap.put(9, Locale.FRANCE);
        localeMap.put(10, Locale.GERMANY);
        localeMap.put(11, new Locale("pt", "PT"));
        localeMap.put(12, new Locale("es", "ES"));
        localeMap.put(13, new Locale("ru", "RU"));
        localeMap.put(14, new Locale("it", "IT"));
    }
}
