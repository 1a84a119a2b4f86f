/*
 * Drives the ad and attribution integrations from one lazily created singleton. initAdSdk must be
 * called first. It validates and stores the SDK config and request bundle, and sets up ADManager
 * with AppsFlyer when a dev key is configured. It then caches and persists the AppsFlyer id and
 * initializes AppsFlyer with a listener that forwards install conversion data to the callback
 * given to setConversionCallback. onCreate and activateApp later read that stored state to start
 * the report flow in TrackerManager and to activate Facebook app events. hookLifecycleCallbacks
 * replays a resume event to AppsFlyer's registered lifecycle callback for the activity already
 * showing.
 */
package com.lanrato.riversdk.core.ad;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.ad.sdk.ADManager;
import com.ad.sdk.config.ADConfig;
import com.appsflyer.AFLogger;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.login.dao.LoginStorage;
import com.lanrato.riversdk.core.model.DataMap;
import com.lanrato.riversdk.data.annotation.RiverLogger;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdPlugin {

    public static final String AD_TAG = "ADPlugin";
    /**
     * Shared with TrackerManager: the first-run flag is kept in the default preferences file, the
     * install time in a file named by AD_TAG.
     */
    public static final String FIRST_RUN_FLAG_KEY = "FirstRunFlag";
    public static final String INSTALL_TIME_KEY = "install_time";
    public static final String CURRENT_TIME_KEY = "current_time";
    public static final String IS_FIRST_LAUNCH_KEY = "is_first_launch";

    /**
     * Values AppsFlyer puts under af_status and is_first_launch in install conversion data.
     */
    public static final String NON_ORGANIC = "Non-organic";
    public static final String AF_STATUS_KEY = "af_status";

    /**
     * Static so the bundle from initAdSdk is still there for onCreate; it is the same object
     * TrackerManager later removes the url from.
     */
    private static Bundle requestBundle;
    /**
     * Cache for getAppsFlyerUid; null or empty sends the next lookup to storage and then to
     * ADManager.
     */
    private static String appsFlyerUid;
    private DataMap sdkConfig;
    private RequestCallback<Map<String, String>> conversionCallback;
    private LoginStorage loginStorage = new LoginStorage();

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile AdPlugin instance = null;

    private AdPlugin() {

    }

    public static AdPlugin getInstance() {
        if (null == instance) {
            synchronized (AdPlugin.class) {
                if (null == instance) {
                    instance = new AdPlugin();
                }
            }
        }
        return instance;
    }

    @RiverLogger
    public void initAdSdk(Context context, DataMap sdkConfigMap, Bundle bundle) {
        LogHelper.d(AD_TAG, "initAdSdk" + " context=" +context + " sdkConfigMap=" + sdkConfigMap + " requestBundle=" +bundle);
        // Both inputs must be non-null and non-empty; either check throws before any state is
        // stored.
        if (sdkConfigMap == null || sdkConfigMap.size() == 0) {
            throw new IllegalArgumentException("the sdk config map is null!");
        }
        if (bundle == null || bundle.size() == 0) {
            throw new IllegalArgumentException("the request bundle is null!");
        }

        requestBundle = bundle;
        sdkConfig = sdkConfigMap;

        ADConfig config = new ADConfig();
        String afDevKey = sdkConfigMap.getStringData("APPFLYER_KEY");
        String senderId = ResourceUtils.getString(context, "gcm_defaultSenderId");
        LogHelper.d(AD_TAG, "-----report senderId:" + senderId);
        // AppsFlyer is enabled in ADConfig only when a key is configured.
        if (!StringUtils.isEmpty(afDevKey)) {
            config.setAppsFlyer(true, afDevKey,senderId);
        }

        ADManager.init(config);

        // Runs after ADManager.init because the id is read from ADManager.
        initUniqueId(context);

        AppsFlyerLib.getInstance().setDebugLog(true);
        AppsFlyerLib.getInstance().setLogLevel(AFLogger.LogLevel.VERBOSE);
        AppsFlyerConversionListener conversionDataListener = createConversionListener();
        // Given the application context rather than the caller's, so AppsFlyer receives no
        // activity reference.
        AppsFlyerLib.getInstance().init(afDevKey, conversionDataListener, context.getApplicationContext());
    }

    /**
     * Requires initAdSdk first, since TrackerManager.start reads the stored request bundle. A null
     * context falls back to the current activity; a non-null one is cast to Activity, so callers
     * must pass an Activity.
     */
    public void onCreate(Context context) {
        Activity activity = null;
        if (context == null) {
            activity = RiverSDKApplicationProxy.getCurrentActivity();
        } else {
            activity = (Activity) context;
        }
        ADManager.getInstance().onCreate(activity);
        TrackerManager.start(activity.getApplicationContext(), requestBundle);
    }

    public void onActivityCreated(Activity activity) {

    }

    /**
     * Also requires initAdSdk, because FACEBOOK_APP_ID comes from the stored config; a null
     * context falls back to the current activity.
     */
    public void activateApp(Context context){
        if (context == null) {
            context = RiverSDKApplicationProxy.getCurrentActivity();
        }

        String fbAppId = sdkConfig.getStringData("FACEBOOK_APP_ID");
        AppEventsLogger.activateApp(context.getApplicationContext(), fbAppId);
    }

    public void onActivityPaused(Activity activity) {

    }

    public void onActivityStopped(Activity activity) {

    }

    public void onActivityDestroyed(Activity activity) {

    }

    /**
     * 初始化AppsFlyer的id，并保存到本地
     */
    public void initUniqueId(Context context) {
        // Overwrites the cache with ADManager's value. The value saved is read back through
        // getAppsFlyerUid, so an empty API result falls through to storage and then a second API
        // call.
        appsFlyerUid = ADManager.getInstance().getAppsFlyerUniqueId(context.getApplicationContext());
        if (loginStorage != null) {
            loginStorage.saveAppsFlyerUid(context.getApplicationContext(), getAppsFlyerUid());
        }
    }

    /**
     * 优先从内存中获取id，如果内存没有则尝试从SP获取，还没有则通过API获取
     */
    public String getAppsFlyerUid() {
        if (StringUtils.isNotEmpty(appsFlyerUid)) {
            LogHelper.i(AD_TAG, "getApps use memory mApps=" + appsFlyerUid);
            return appsFlyerUid;
        }
        Context context = RiverSDKApplicationProxy.getApplication();
        // Before onCreate sets the Application, the cached value is returned as is, possibly null,
        // unlike the last return, which maps null to an empty string.
        if (context == null) {
            return appsFlyerUid;
        }

        if (loginStorage != null) {
            appsFlyerUid = loginStorage.loadAppsFlyerUid(context.getApplicationContext());
            if (StringUtils.isNotEmpty(appsFlyerUid)) {
                LogHelper.i(AD_TAG, "getApps use sp mApps=" + appsFlyerUid);
                return appsFlyerUid;
            }
        }

        if (ADManager.getInstance() != null) {
            // Cached even when empty, so the next call tries storage and the API again.
            appsFlyerUid = ADManager.getInstance().getAppsFlyerUniqueId(context.getApplicationContext());
        }
        LogHelper.i(AD_TAG, "getApps use api mApps=" + appsFlyerUid);
        return appsFlyerUid == null ? "" : appsFlyerUid;
    }

    public AppsFlyerConversionListener createConversionListener() {
        LogHelper.d(AD_TAG, "getConversionListener");
        return new AppsFlyerConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
                LogHelper.d(AD_TAG, "onInstallConversionDataLoaded conversionData size=" + conversionData.size());
                // The callback receives this copy, so its changes never reach AppsFlyer's map.
                Map<String, String> realData = new HashMap<>();
                for (String attrName : conversionData.keySet()) {
                    LogHelper.d(AD_TAG, "key:" + attrName + ",value:" + conversionData.get(attrName));
                    realData.put(attrName, conversionData.get(attrName));
                }
                if (conversionCallback != null) {
                    // A non-organic first launch is only logged; every successful load reports
                    // code 1 with all data, whatever the status.
                    String status = conversionData.get(AF_STATUS_KEY);
                    if (NON_ORGANIC.equals(status) && "true".equals(conversionData.get(IS_FIRST_LAUNCH_KEY))) {
                        LogHelper.d(AD_TAG, "非自然安装，首次启动app");
                    }
                    conversionCallback.onSuccess(1, realData);
                }
            }

            @Override
            public void onInstallConversionFailure(String errorMessage) {
                LogHelper.d(AD_TAG, "error getting conversion data: " + errorMessage);
                if (conversionCallback != null) {
                    // Failures report code 0 with AppsFlyer's message; data arriving while no
                    // callback is set is dropped.
                    conversionCallback.onFailure(0, errorMessage);
                }
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
                LogHelper.d(AD_TAG, "onAppOpenAttribution");
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                LogHelper.d(AD_TAG, "onAttributionFailure errorMessage=" + errorMessage);

            }
        };
    }

    /**
     * May be set before or after initAdSdk, since the listener reads this field only when data
     * arrives.
     */
    public void setConversionCallback(RequestCallback<Map<String, String>> callback) {
        this.conversionCallback = callback;
    }

    /**
     * 通过反射找到AppsFlyer注册的ActivityLifecycleCallbacks，并对当前Activity补发一次onActivityResumed
     */
    public void hookLifecycleCallbacks(Application application) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && application != null) {
            try {
                // Reads the framework's private list of registered lifecycle callbacks by
                // reflection. A missing field or a different list type lands in the catch blocks,
                // and the method then does nothing.
                Field field = Application.class.getDeclaredField("mActivityLifecycleCallbacks");
                field.setAccessible(true);
                Object obj = field.get(application);

                if (obj != null) {
                    ArrayList<Application.ActivityLifecycleCallbacks> list =
                            (ArrayList<Application.ActivityLifecycleCallbacks>) obj;
                    // Iterates a snapshot so callbacks registered or removed meanwhile do not
                    // disturb the loop.
                    CopyOnWriteArrayList<Application.ActivityLifecycleCallbacks> lifeCallbacks =
                            new CopyOnWriteArrayList<Application.ActivityLifecycleCallbacks>();
                    lifeCallbacks.addAll(list);

                    if (!lifeCallbacks.isEmpty()) {
                        for (final Application.ActivityLifecycleCallbacks callbacks : lifeCallbacks) {
                            String packageName = callbacks.getClass().getPackage().getName();
                            LogHelper.d(AD_TAG,"ActivityLifecycleCallbacks packageName:" + packageName);
                            // Matched by a package name containing appsflyer; only the first match
                            // receives the replayed event.
                            if (packageName.contains("appsflyer")) {
                                dispatchResumed(callbacks);
                                break;
                            }
                        }
                    }
                }
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on TaskExecutor, not the calling thread; the activity passed is null if none is current
     * when the task runs.
     */
    private void dispatchResumed(final Application.ActivityLifecycleCallbacks callbacks) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                callbacks.onActivityResumed(RiverSDKApplicationProxy.getCurrentActivity());
            }
        });
    }
}
