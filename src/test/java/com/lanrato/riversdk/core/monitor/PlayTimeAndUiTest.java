/*
 * Checks two monitor reports on a started SDK: play-time ticks that count only foreground time,
 * and custom_sdk_ui entries for SDK screens, dialogs and button clicks. Time moves by idling the
 * looper of the monitor's play-time thread, which is read by reflection from the RiverDataMonitor
 * singleton. Results are read back as AppsFlyer events through the appsFlyer lookup.
 */
package com.lanrato.riversdk.core.monitor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.HandlerThread;
import android.os.Looper;
import android.widget.Button;

import com.lanrato.riversdk.core.monitor.dao.EventDao;
import com.lanrato.riversdk.core.view.ErrorMsgDialog;
import com.lanrato.riversdk.core.view.SDKProgressDialog;

import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/** The monitor's classes are instrumented so their wall clock follows Robolectric's clock. */
@Config(instrumentedPackages = "com.lanrato.riversdk.core.monitor")
public class PlayTimeAndUiTest extends MonitorTestBase {

    /**
     * Reads the singleton's private mTrackPlayTimeThread field, so renaming that field makes every
     * time step fail with NoSuchFieldException.
     */
    private Looper playLooper() throws Exception {
        Field f = RiverDataMonitor.class.getDeclaredField("mTrackPlayTimeThread");
        f.setAccessible(true);
        return ((HandlerThread) f.get(RiverDataMonitor.getInstance())).getLooper();
    }

    private void pass(Duration d) throws Exception {
        // Runs each message on that looper that falls due within d, so timed ticks fire as if d
        // had passed.
        shadowOf(playLooper()).idleFor(d);
        settle();
    }

    private int count(String action) throws Exception {
        return appsFlyer("custom_sdk_statistics", action).size();
    }

    @Test
    public void playTimeTicksEveryThreeMinutesOfForegroundOnly() throws Exception {
        // Three foreground minutes give the first tick, with status "0".
        pass(Duration.ofMinutes(3));
        assertEquals(1, count("play_time"));
        assertEquals("0", appsFlyer("custom_sdk_statistics", "play_time").get(0).getString("status"));

        pass(Duration.ofMinutes(1));
        game.pause().stop();
        assertEquals(1, count("app_background"));
        // The tick at three minutes starts the period afresh, so one more minute reads 60000 ms,
        // within 100 ms.
        assertEquals(60000, EventDao.getInstance().getThroughTimeInPeriod(activity), 100);

        // The hour in background adds nothing, and 30 s back in foreground bring the period to
        // 90000 ms.
        pass(Duration.ofMinutes(60));
        game.restart().resume();
        assertEquals(1, count("app_foreground"));
        pass(Duration.ofSeconds(30));
        game.pause().stop();
        assertEquals(90000, EventDao.getInstance().getThroughTimeInPeriod(activity), 100);

        game.restart().resume();
        // 90 s plus 89 s is 179 s, one second short of the 180 s tick, so the count stays at 1
        // until that second passes.
        pass(Duration.ofSeconds(89));
        assertEquals(1, count("play_time"));
        pass(Duration.ofSeconds(1));
        assertEquals(2, count("play_time"));
    }

    /** An SDK screen: its package is under core. */
    public static class SdkScreen extends Activity {
    }

    @Test
    public void sdkScreensDialogsAndClicksReachCustomSdkUiButNotIgnoredOnes() throws Exception {
        Robolectric.buildActivity(SdkScreen.class).setup();
        assertEquals(1, appsFlyer("custom_sdk_ui", "SdkScreen").size());

        new SDKProgressDialog(activity).show();
        ErrorMsgDialog dialog = new ErrorMsgDialog(activity).setText("oops");
        dialog.show();
        settle();
        // The progress dialog is left out of custom_sdk_ui, while the error dialog is reported
        // once on show.
        assertEquals(0, appsFlyer("custom_sdk_ui", "SDKProgressDialog").size());
        assertEquals(1, appsFlyer("custom_sdk_ui", "ErrorMsgDialog").size());

        Button commit = dialog.findViewById(activity.getResources().getIdentifier("btn_commit", "id", activity.getPackageName()));
        commit.performClick();
        commit.performClick();
        // Two clicks add only one entry to the show. That second entry names the button as
        // "Button$$btn_commit$$" followed by its text.
        List<JSONObject> shows = appsFlyer("custom_sdk_ui", "ErrorMsgDialog");
        assertEquals(2, shows.size());
        assertEquals("Button$$btn_commit$$" + commit.getText(), shows.get(1).getString("button"));
    }
}
