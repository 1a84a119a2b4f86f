/*
 * Bridges the host Application's lifecycle into the SDK, with the host forwarding
 * attachBaseContext, onCreate and onConfigurationChanged here. attachBaseContext must run first:
 * it loads stored user data, applies any fixed language, wraps the base context with the SDK
 * locale and builds the SdkInitializer that onCreate later calls. onCreate then publishes the
 * Application statically and registers activity callbacks that track the current activity and
 * whether it is in the foreground. It also queues router setup as a background task and starts the
 * data monitor. The static getters let other SDK code, such as the ad plugin, reach the
 * Application and current Activity without holding a context.
 */
package com.lanrato.riversdk.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.SdkConfigReader;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.api.SdkInitializer;
import com.lanrato.riversdk.core.intent.ActivityIntentHandler;
import com.lanrato.riversdk.core.task.SdkTask;
import com.lanrato.riversdk.core.scheduler.TaskScheduler;
import com.lanrato.riversdk.core.loader.SdkLoader;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.util.SdkLocaleUtil;
import com.lanrato.riversdk.core.view.SDKProgressDialog;
import com.lanrato.riversdk.core.view.SnackBar;
import com.lanrato.riversdk.router.RouterManager;
import com.lanrato.riversdk.router.config.RouterConfig;

import java.util.HashSet;
import java.util.Set;

public class RiverSDKApplicationProxy {

    public static final String TAG = RiverSDKApplicationProxy.class.getSimpleName();

    /**
     * Built from the PTCODE config value in attachBaseContext; if the loader returns null,
     * onCreate skips delegation.
     */
    private SdkInitializer mApplicationProxy;

    /**
     * Null until onCreate runs, so getApplication returns null to anything reached earlier.
     */
    protected static Application application;
    /**
     * Written only by the lifecycle callbacks: set on create and resume, and cleared when that
     * same activity is destroyed; the foreground flag also goes false when that activity pauses.
     */
    private static Activity mCurrentActivity;
    private static boolean mCurrentActivityInForeground;

    public static Application getApplication() {
        return application;
    }

    public Context attachBaseContext(Application application, Context base) {

        // The stored language code is read through the base context: no Activity exists yet.
        UserInformation.getInstance().init(base);
        String language = SdkConfigReader.read("com.lanrato.riversdk.core.config.SDKConfig", "LANGUAGE");
        // An empty value or "0" keeps the locale chosen by UserInformation; a non-numeric value is
        // logged and also leaves it unchanged.
        if (!TextUtils.isEmpty(language) && !"0".equals(language)) {
            // 游戏有指定的语种，那就以游戏的设置为准。
            try {
                UserInformation.getInstance().setSdkLocale(Integer.parseInt(language));
            } catch (NumberFormatException e) {
                LogHelper.e(TAG, "language=" + language);
                LogHelper.e(TAG, e.toString());
                e.printStackTrace();
            }


        }
        // Returned to the caller so the host can attach this locale-wrapped context in place of
        // base.
        Context localeContext = SdkLocaleUtil.applySdkLocale(base);
        //获取该cp对应的ApplicationProxy
        String ptCode = SdkConfigReader.read("com.lanrato.riversdk.core.config.SDKConfig", "PTCODE");
        // Must be set before onCreate, which delegates to this initializer.
        mApplicationProxy = SdkLoader.createApplication(ptCode);

        return localeContext;
    }

    public void onCreate(final Application sApplication) {
        application = sApplication;

        // Registered first, so any activity created after this point updates mCurrentActivity.
        registerActivityListener(sApplication);

        // 执行子类Proxy的方法
        if (mApplicationProxy != null) {
            mApplicationProxy.onCreate(application.getApplicationContext());
        }

        SdkTask routerInitTask = new SdkTask("RiverRouterInit", 3, false) {
            @Override
            public void execute() {
                RouterConfig.getInstance().init(TaskExecutor.getInstance().getRouterExecutor());
                RouterManager.getInstance().init(sApplication.getApplicationContext());
            }
        };
        // Background priority keeps router setup from competing with UI-thread work.
        routerInitTask.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        TaskScheduler.getInstance().getQueue().enqueue(routerInitTask).execute();

        RiverDataMonitor.getInstance().init(application.getApplicationContext());
        // 监控中忽略以下UI的展示
        Set<String> ignoreUIList = new HashSet<String>();
        // Matched by fully qualified class name.
        ignoreUIList.add(SDKProgressDialog.class.getName());
        ignoreUIList.add(SnackBar.class.getName());
        RiverDataMonitor.getInstance().addIgnoreUIShowList(ignoreUIList);
    }

    public void onConfigurationChanged(Application sApplication,
            Configuration newConfig) {
        // Re-applies the SDK locale after a system configuration change; the returned context is
        // discarded, so only the application context is updated.
        SdkLocaleUtil.applySdkLocale(sApplication.getApplicationContext());
    }

    /**
     * Termination, low-memory and trim callbacks are accepted for the host to forward but do no
     * SDK work.
     */
    public void onTerminate(Application sApplication) {

    }

    public void onLowMemory(Application sApplication) {

    }

    public void onTrimMemory(Application sApplication, int level) {

    }

    /**
     * Null before the first activity is created, and again after the tracked one is destroyed; a
     * paused activity is still returned.
     */
    public static Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    public static boolean currentActivityInForeground(){
        return mCurrentActivityInForeground;
    }

    private void registerActivityListener(Application application) {
        // Lifecycle callbacks exist only from API 14; below that nothing is tracked and
        // getCurrentActivity stays null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    LogHelper.i(TAG, "onActivityCreated activity=" + activity);
                    // The launching intent is handled before the activity becomes current.
                    ActivityIntentHandler.handleIntent(activity, activity.getIntent());
                    mCurrentActivity = activity;
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    LogHelper.i(TAG, "onActivityStarted activity=" + activity);
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    LogHelper.i(TAG, "onActivityResumed activity=" + activity);
                    mCurrentActivity = activity;
                    mCurrentActivityInForeground = true;
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    LogHelper.i(TAG, "onActivityPaused activity=" + activity);
                    // A pause from some other activity, for example one arriving after a newer
                    // activity has already resumed, leaves the flag alone.
                    if (activity.equals(mCurrentActivity)) {
                        mCurrentActivityInForeground = false;
                    }
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    LogHelper.i(TAG, "onActivityStopped activity=" + activity);
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                    LogHelper.i(TAG, "onActivitySaveInstanceState activity=" + activity);
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    LogHelper.i(TAG, "onActivityDestroyed activity=" + activity);
                    // Destroying a non-current activity, such as one lower in the back stack,
                    // changes nothing; destroying the current one leaves none until another is
                    // created or resumed.
                    if (activity.equals(mCurrentActivity)) {
                        mCurrentActivity = null;
                        mCurrentActivityInForeground = false;
                    }
                }
            });
        }
    }
}
