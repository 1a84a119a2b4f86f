/*
 * Push handling for the global platform, as a lazily created singleton. start initialises
 * Firebase, saves the token and moves the subscription to one topic built from the product id and
 * the device language, recording it in preferences so a later start can drop the previous topic.
 * The rest reacts to the base class's hooks: a permission reminder dialog that leads to the system
 * notification settings, and a tapped notification whose type picks an external browser or
 * WebViewActivity for its url.
 */
package com.lanrato.riversdk.global;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.IconUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.ConfirmCallback;
import com.lanrato.riversdk.core.firebase.helper.FirebaseHelper;
import com.lanrato.riversdk.core.firebase.manager.BaseFirebaseManager;
import com.lanrato.riversdk.core.firebase.view.NoticePermissionDialog;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;

import java.util.Locale;

/**
 * The global platform's push manager: starts Firebase messaging, keeps the topic of the game and
 * language subscribed, reminds about notification permission and opens the link of a tapped
 * notification (payload "type" browser with "url").
 */
public class GlobalFirebaseManager extends BaseFirebaseManager {

    /** Last topic subscribed, kept in the Firebase preference file. */
    private static final String PREF_FCM_TOPIC = "PREF_FCM_TOPIC";

    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile GlobalFirebaseManager instance;

    public static GlobalFirebaseManager getInstance() {
        if (instance == null) {
            synchronized (GlobalFirebaseManager.class) {
                if (instance == null) {
                    instance = new GlobalFirebaseManager();
                }
            }
        }
        return instance;
    }

    private GlobalFirebaseManager() {
    }

    /** Initialises Firebase, stores the token and moves the subscription to the current topic. */
    public void start(Context context) {
        // The callbacks keep the application context, so no Activity is held while Firebase
        // answers.
        final Context appContext = context.getApplicationContext();
        FirebaseHelper helper = FirebaseHelper.getInstance();
        helper.initialize(appContext);
        helper.fetchToken(appContext, new FirebaseHelper.ResultCallback<String>() {
            @Override
            public void onSuccess(String token) {
                LogHelper.d(TAG, "fetchToken token=" + token);
                preferences.setFcmToken(appContext, token);
            }

            @Override
            public void onFailed(int code, String msg) {
                LogHelper.w(TAG, "fetchToken failed code=" + code + " msg=" + msg);
            }
        });
        // For example, PRODUCTID "1001" with language "en" gives "1001_en"; switching the device
        // to French gives "1001_fr".
        final String topic = SdkInformation.getInstance().getConfigMap().getStringData("PRODUCTID", "game")
                + "_" + Locale.getDefault().getLanguage();
        String oldTopic = preferences.getString(appContext, PREF_FCM_TOPIC, "");
        // Only a stored topic that differs is dropped; on a first start nothing is stored, so
        // nothing is unsubscribed.
        if (StringUtils.isNotEmpty(oldTopic) && !oldTopic.equals(topic)) {
            helper.unsubscribeTopic(appContext, oldTopic, logging("unsubscribe " + oldTopic));
        }
        helper.subscribeTopic(appContext, topic, new FirebaseHelper.ResultCallback<String>() {
            @Override
            public void onSuccess(String msg) {
                LogHelper.d(TAG, "subscribe " + topic + ": " + msg);
                // Recorded only after a successful subscribe, so after a failure the old topic
                // stays stored and is compared again on the next start.
                preferences.setString(appContext, PREF_FCM_TOPIC, topic);
            }

            @Override
            public void onFailed(int code, String msg) {
                LogHelper.w(TAG, "subscribe " + topic + " failed: " + msg);
            }
        });
    }

    /**
     * A callback that only logs the outcome under the given label, for calls whose result needs no
     * other handling.
     */
    private FirebaseHelper.ResultCallback<String> logging(final String what) {
        return new FirebaseHelper.ResultCallback<String>() {
            @Override
            public void onSuccess(String msg) {
                LogHelper.d(TAG, what + ": " + msg);
            }

            @Override
            public void onFailed(int code, String msg) {
                LogHelper.w(TAG, what + " failed: " + msg);
            }
        };
    }

    @Override
    public void showPermissionDialog(final Activity activity) {
        new NoticePermissionDialog.NoticePermissionDialogBuilder()
                .setContent(ResourceUtils.getString(activity, "r1_sdk_notice_permission_content"))
                .setConfirmText(ResourceUtils.getString(activity, "r1_sdk_notice_permission_confirm"))
                .setIconDrawable(activity.getResources().getDrawable(IconUtils.getAppIcon(activity)))
                .setOnBtnClickListener(new ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        // Confirm leads to the system settings; cancel only logs, and the choice
                        // is not stored here.
                        openNotificationSettings(activity);
                    }

                    @Override
                    public void onCancel() {
                        LogHelper.d(TAG, "notification permission dialog closed");
                    }
                })
                .build(activity)
                .show();
    }

    /** The system page of this app's notification settings. */
    private void openNotificationSettings(Activity activity) {
        Intent intent;
        // Android 8.0 and later have a page for this app's notifications alone; older versions
        // open the app's details page instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null));
        }
        activity.startActivity(intent);
    }

    @Override
    public void onGameActivityOpened(Activity activity) {
        // The check itself lives in the base class; this hook runs it each time a game activity
        // opens.
        checkPermissionStatus(activity);
    }

    @Override
    protected void onSendIdReceived(Context context, String sendId) {
        LogHelper.d(TAG, "notification opened, sendId=" + sendId);
    }

    @Override
    protected void onBundleReceived(Activity activity, Bundle bundle) {
        String type = bundle.getString("type");
        String url = bundle.getString("url");
        LogHelper.d(TAG, "onBundleReceived type=" + type + " url=" + url);
        // A browser type opens the url in whatever app handles ACTION_VIEW, and a webview type
        // opens it inside WebViewActivity with no callback; any other type, or an empty url, is
        // only logged.
        if (TYPE_BROWSER.equals(type) && StringUtils.isNotEmpty(url)) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } else if (TYPE_WEBVIEW.equals(type) && StringUtils.isNotEmpty(url)) {
            WebViewUtil.openUrl(activity, url);
        }
    }
}
