/*
 * Pushes go through MessagingService, taps through the SDK API's onCreate, onNewIntent and
 * sqSDKReportServerCode, the permission reminder through onCreate, and the update check through
 * sqSDKInit. pushAndTap posts a message and returns the Intent held by the posted notification's
 * content PendingIntent. The tests then resolve that Intent, start activities with it, or hand it
 * to the API. Reminder spacing is controlled by writing the count and the last-shown time straight
 * into the PreferenceStorage singleton. Dialogs are observed through ShadowDialog, which is reset
 * before each look so that an older dialog cannot be mistaken for a new one.
 */
package com.lanrato.riversdk.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.provider.Settings;

import com.google.firebase.messaging.RemoteMessage;
import com.lanrato.riversdk.core.SdkTestBase;
import com.lanrato.riversdk.core.firebase.MessagingService;
import com.lanrato.riversdk.core.firebase.manager.BaseFirebaseManager;
import com.lanrato.riversdk.core.firebase.storage.PreferenceStorage;
import com.lanrato.riversdk.core.firebase.view.NoticePermissionDialog;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;
import com.lanrato.riversdk.server.PushRoutes;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * Push notifications, notification taps, the permission reminder and the update check, through
 * MessagingService and GlobalSDKApi against the server stand-in.
 */
public class GlobalPushTest extends SdkTestBase {

    /**
     * One day in milliseconds (24 × 60 × 60 × 1000 = 86,400,000), used to backdate the last
     * reminder time.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private static final String LINK = "https://example.com/event";

    /**
     * The same storage the SDK writes, so the tests can read back the token, the reminder count
     * and any pending tap data, and can set them directly.
     */
    private final PreferenceStorage prefs = PreferenceStorage.getInstance();

    /** A push with a notification part, as the framework hands it to the service. */
    private Intent pushAndTap(String type) {
        return pushAndTap(type, LINK, BaseFirebaseManager.ACTION_OPEN_GAME_ACTIVITY);
    }

    /**
     * A new service is built on every call, so nothing from an earlier message carries over in the
     * service itself; only what the notification system and the storage keep remains.
     */
    private Intent pushAndTap(String type, String url, String clickAction) {
        MessagingService service = Robolectric.buildService(MessagingService.class).create().get();
        Map<String, String> data = new HashMap<>();
        data.put("type", type);
        data.put("url", url);
        data.put(BaseFirebaseManager.EXTRA_SEND_ID, "s-7");
        // The data part carries the type, the url and the send id, and the notification part
        // carries the title, the body and the click action, which may be null.
        service.onMessageReceived(new RemoteMessage(data, new RemoteMessage.Notification("Event", "Starts now",
                clickAction)));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification must exist even on the second call in
        // secondNotificationOpensItsOwnMessage, so a later push is expected to replace the earlier
        // notification rather than add to it.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Event", n.extras.getString(Notification.EXTRA_TITLE));
        // The channel id is looked up by resource name at runtime and compared with the
        // notification's channel.
        assertEquals(app.getString(app.getResources().getIdentifier("r1_firbase_default_notification_channel_id", "string", app.getPackageName())), n.getChannelId());
        // The saved Intent is exactly what a tap on the notification would send.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void pushShowsNotificationThatOpensGameWithPayload_andNewTokenIsStored() {
        Intent tap = pushAndTap(BaseFirebaseManager.TYPE_BROWSER);
        // With the open-game click action, the tap is an implicit Intent that resolves to the game
        // through that action and the default category.
        assertOpensGame(BaseFirebaseManager.ACTION_OPEN_GAME_ACTIVITY, Intent.CATEGORY_DEFAULT, tap);
        assertEquals(LINK, tap.getStringExtra("url"));
        // The url and send id from the data part travel as extras on the tap Intent.
        assertEquals("s-7", tap.getStringExtra(BaseFirebaseManager.EXTRA_SEND_ID));

        // onNewToken on a fresh service must persist the token so that later reads from storage
        // see it.
        Robolectric.buildService(MessagingService.class).create().get().onNewToken("token-42");
        assertEquals("token-42", prefs.getFcmToken(app));
    }

    @Test
    public void secondNotificationOpensItsOwnMessage() {
        // The first push carries a different url; the second tap must carry its own url and not
        // the earlier one.
        pushAndTap(BaseFirebaseManager.TYPE_BROWSER, "https://example.com/first", BaseFirebaseManager.ACTION_OPEN_GAME_ACTIVITY);
        Intent tap = pushAndTap(BaseFirebaseManager.TYPE_BROWSER, LINK, BaseFirebaseManager.ACTION_OPEN_GAME_ACTIVITY);

        assertEquals(LINK, tap.getStringExtra("url"));
    }

    @Test
    public void notificationWithoutClickActionOpensTheGame() {
        Intent tap = pushAndTap(BaseFirebaseManager.TYPE_BROWSER, LINK, null);
        // With no click action, the tap is limited to the app's own package and targets its
        // MAIN/LAUNCHER entry, that is, the launcher activity.
        assertEquals(app.getPackageName(), tap.getPackage());
        assertOpensGame(Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER, tap);
    }

    /** The game's Activity, declared with the action and category, is what the tap opens. */
    private void assertOpensGame(String action, String category, Intent tap) {
        // A plain Activity stands for the game's component. It is registered with a filter for the
        // expected action and category, so the tap resolves to it only if it carries exactly
        // those.
        ComponentName gameComponent = new ComponentName(app, Activity.class);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(category);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(gameComponent);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(gameComponent, filter);
        ResolveInfo target = app.getPackageManager().resolveActivity(tap, 0);
        assertNotNull(target);
        assertEquals(Activity.class.getName(), target.activityInfo.name);
    }

    @Test
    public void tapWhileClosedIsReplayedAtServerCode_whileRunningAtOnce() {
        Intent tap = pushAndTap(BaseFirebaseManager.TYPE_BROWSER);
        // The tap Intent starts the game as if the app had been closed; onCreate then sees the
        // payload.
        Activity opened = Robolectric.buildActivity(Activity.class, tap).setup().get();
        api.onCreate(opened);
        // Nothing opens yet: the payload is stored in preferences, to wait until the player enters
        // a server.
        assertNull(shadowOf(opened).getNextStartedActivity());
        assertTrue(prefs.getNotificationData(app).contains(LINK));

        // Reporting a server code replays the stored tap as an ACTION_VIEW of the url and clears
        // the storage to "".
        api.sqSDKReportServerCode(opened, "s1");
        Intent browser = shadowOf(opened).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(LINK, browser.getDataString());
        assertEquals("", prefs.getNotificationData(app));
        // A second report finds empty storage and opens nothing, so the replay happens once.
        api.sqSDKReportServerCode(opened, "s1");
        assertNull(shadowOf(opened).getNextStartedActivity());

        // While the game is running, onNewIntent opens the link at once and leaves nothing stored.
        api.onNewIntent(activity, tap);
        assertEquals(LINK, shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals("", prefs.getNotificationData(app));
        // A TYPE_WEBVIEW push opens the SDK's WebViewActivity instead of a browser.
        api.onNewIntent(activity, pushAndTap(BaseFirebaseManager.TYPE_WEBVIEW));
        assertEquals(WebViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private NoticePermissionDialog openGame() {
        // The reset makes getLatestDialog return only a dialog created by this onCreate call. The
        // method returns the reminder only if it is showing, and null otherwise.
        ShadowDialog.reset();
        api.onCreate(activity);
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof NoticePermissionDialog && d.isShowing() ? (NoticePermissionDialog) d : null;
    }

    @Test
    public void permissionReminderSpacingResetAndButtons() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Turning notifications off in the shadow NotificationManager is the condition for the
        // reminder to appear at all.
        shadowOf(nm).setNotificationsEnabled(false);
        NoticePermissionDialog first = openGame();
        assertNotNull("count 0 shows at once", first);
        // Showing the reminder raises the stored count from 0 to 1.
        assertEquals(1, prefs.getPermissionDialogCount(app));
        first.findViewById(id("btn_commit")).performClick();
        assertFalse(first.isShowing());
        // The commit button closes the dialog and opens the app's notification settings.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // Right after a show, the 7-day spacing keeps a new onCreate from showing it again.
        assertNull("within 7 days", openGame());
        // Backdating the last show by 8 days passes the 7-day spacing.
        prefs.setLastPermissionDialogTime(app, System.currentTimeMillis() - 8 * DAY);
        NoticePermissionDialog second = openGame();
        assertNotNull("after 7 days", second);
        second.findViewById(id("iv_close_btn")).performClick();
        assertFalse(second.isShowing());
        // The close button dismisses the dialog without starting any activity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // With the count set to 4, the next show would be the fifth. An 8-day gap passes the 7-day
        // rule but not the 30 days the fifth needs, while 31 days passes.
        prefs.setPermissionDialogCount(app, 4);
        prefs.setLastPermissionDialogTime(app, System.currentTimeMillis() - 8 * DAY);
        assertNull("from the fifth on, 30 days", openGame());
        prefs.setLastPermissionDialogTime(app, System.currentTimeMillis() - 31 * DAY);
        assertNotNull(openGame());
        assertEquals(5, prefs.getPermissionDialogCount(app));

        shadowOf(nm).setNotificationsEnabled(true);
        assertNull(openGame());
        // Once notifications are enabled, no reminder appears and the count resets to 0, so a
        // later disable starts from the short spacing again.
        assertEquals(0, prefs.getPermissionDialogCount(app));
    }

    /** sqSDKInit with the server's latest release; returns the update prompt within waitMs, or null. */
    private Dialog initWithRelease(String versionName, String versionCode, long waitMs) throws Exception {
        // Publishing to the test server sets the release that the update check compares with the
        // game's version.
        PushRoutes.publish(server, versionName, versionCode, "https://example.com/game.apk");
        ShadowDialog.reset();
        api.sqSDKInit(activity, null);
        long end = System.currentTimeMillis() + waitMs;
        // The update answer arrives asynchronously, so the loop keeps running main-looper work and
        // sleeps 10 ms until a dialog appears or waitMs runs out.
        while (ShadowDialog.getLatestDialog() == null && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(10);
        }
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void updateCheckPromptsAndOpensLink() throws Exception {
        // A release far ahead of the game's version must bring up the prompt; 15 s is only an
        // upper bound on the wait.
        Dialog prompt = initWithRelease("99.0", "99", 15000);
        assertNotNull(prompt);
        // The positive button opens the release link with ACTION_VIEW.
        prompt.findViewById(id("btn_positive")).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://example.com/game.apk", open.getDataString());
    }

    @Test
    public void updateLinkThatNoAppOpensLeavesTheGameRunning() throws Exception {
        Dialog prompt = initWithRelease("99.0", "99", 15000);
        // With checkActivities(true), Robolectric makes startActivity fail when nothing resolves
        // the Intent, so the click hits the case where no app can open the link.
        shadowOf(app).checkActivities(true);
        prompt.findViewById(id("btn_positive")).performClick();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void updateCheckShowsNothingWhenCurrentOrMalformed() throws Exception {
        // A release equal to the game's version shows nothing. Because success here is the absence
        // of a dialog, each case waits the full 3 s.
        assertNull(initWithRelease(SdkInformation.getInstance().getGameVersion(), "1", 3000));
        assertNull("a version code that is not a number stops the prompt", initWithRelease("99.0", "99b", 3000));
    }
}
