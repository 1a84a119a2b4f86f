/*
 * Receives Firebase Cloud Messaging callbacks. Each refreshed token is logged and saved through
 * PreferenceStorage, and each incoming message that carries a notification payload becomes a
 * system notification. showNotification builds a launch Intent from the message's click action and
 * data map, then wraps it in a PendingIntent. It posts the notification on the channel whose id
 * comes from a string resource, and on Android 8.0 and later it creates that channel first.
 * Messages with only a data payload produce no notification here.
 */
package com.lanrato.riversdk.core.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.IconUtils;
import com.lanrato.riversdk.core.firebase.storage.PreferenceStorage;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Firebase 推送消息服务类，拼装通知栏消息
 *
 */
public class MessagingService extends FirebaseMessagingService {

    public final static String TAG = MessagingService.class.getSimpleName();

    //记录新的 FCM Token
    @Override
    public void onNewToken(String token) {
        // Forwards to the base handler, then logs and stores the token.
        super.onNewToken(token);
        LogHelper.d(TAG, "onNewToken:" + token);
        // Saving the token lets later code read it back with PreferenceStorage.getFcmToken; a
        // newer token overwrites the earlier one under the same key.
        PreferenceStorage.getInstance().setFcmToken(this, token);
    }

    //交给父类处理收到的消息，有通知内容时显示通知栏
    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        RemoteMessage.Notification notification = message.getNotification();
        // getNotification is null for data-only messages, so those are left to the base handler
        // and nothing is shown.
        if (notification != null) {
            showNotification(this, notification.getTitle(), notification.getBody(), notification.getClickAction(), message.getData());
        }
    }

    /**
     * 显示通知栏
     * @param msgHeaderTxt：标题
     * @param msgBodyTxt：消息
     * @param action：动作名称
     * @param data：动作Extra附加信息
     */
    private void showNotification(Context context, String msgHeaderTxt, String msgBodyTxt, String action, Map<String, String> data) {
        Intent intent = new Intent();
        String defaultAction = Intent.ACTION_MAIN;
        //设置Action
        if (!TextUtils.isEmpty(action)) {
            // A non-empty click action becomes an implicit Intent action, so the activity that
            // should open must declare that action with the default category in its intent filter.
            intent.setAction(action);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
        } else {
            // An empty or null action opens the game: its launcher activity.
            intent.setAction(defaultAction);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // Limiting the package keeps the MAIN/LAUNCHER intent from resolving to another app's
            // launcher activity.
            intent.setPackage(context.getPackageName());
        }
        // SINGLE_TOP reuses the activity when it is already on top, so its extras arrive through
        // onNewIntent rather than in a new instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // 设置Payload数据
        Bundle bundle = new Bundle();
        // Every data entry is copied as a string extra; with an empty map the Intent carries no
        // payload extras.
        for(String key : data.keySet()) {
            bundle.putString(key, data.get(key));
        }
        intent.putExtras(bundle);
        // Request code 0 with FLAG_ONE_SHOT: the PendingIntent can be sent only once.
        // FLAG_UPDATE_CURRENT gives it this message's extras, not an earlier message's.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The same id names the builder's channel and the channel created below for Android 8.0+,
        // so the two stay in step.
        String channelId = ResourceUtils.getString(context,"r1_firbase_default_notification_channel_id");
        // 小图标
        int icon = IconUtils.getAppIcon(context);
        LogHelper.d(TAG, "icon:" + icon);
        // 声音
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // 在Android 8.0后支持通道
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(icon)
                .setContentTitle(msgHeaderTxt)
                .setContentText(msgBodyTxt)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // 支持Android 8.0 通知提示
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel with an id that already exists leaves the existing channel in
            // place, so calling this for every message does not add channels.
            NotificationChannel channel = new NotificationChannel(channelId, "Channel human readable title", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
        // Every notification uses id 0, so a newer one replaces the one still shown from an
        // earlier message.
        int id = 0;
        notificationManager.notify(id, notificationBuilder.build());
    }

}
