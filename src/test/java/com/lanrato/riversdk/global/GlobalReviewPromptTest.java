/*
 * Tests the game-review prompt of GameReviewManager. After sqSDKInit with a logged-in account, a
 * review config is fetched and kept locally. Game events tracked with sqSDKTrackGameEvent show
 * GameReviewDialog once the configured event value is reached, and WebRoutes records the show as
 * account|event|value. The review button opens the store page and clears the local config, and a
 * refetched config must not prompt again for an event already shown. configStored polls the local
 * config for the asynchronous fetch.
 */
package com.lanrato.riversdk.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.review.GameReviewManager;
import com.lanrato.riversdk.core.review.view.GameReviewDialog;
import com.lanrato.riversdk.core.SdkTestBase;
import com.lanrato.riversdk.server.WebRoutes;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

public class GlobalReviewPromptTest extends SdkTestBase {

    @Test
    public void gameEventPastTheThresholdOpensTheReviewOnce() throws Exception {
        // The account "u7" appears later as the first field of the recorded show "u7|level|5".
        UserInformation.getInstance().setLoginAccount("u7");
        api.sqSDKInit(activity);
        final GameReviewManager reviews = GameReviewManager.getInstance();
        // The config arrives asynchronously, so no event may be tracked until it is stored.
        await(configStored(activity, true));

        // Level 4 is below the configured value, so no review dialog appears; level 5 reaches it.
        api.sqSDKTrackGameEvent("level", "4", "level_up");
        assertFalse(ShadowDialog.getLatestDialog() instanceof GameReviewDialog);
        api.sqSDKTrackGameEvent("level", "5", "level_up");
        Dialog review = ShadowDialog.getLatestDialog();
        assertTrue(review instanceof GameReviewDialog && review.isShowing());
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return WebRoutes.reviewShows().contains("u7|level|5");
            }
        });

        // An activity is registered for the app's store page, so the review button has something
        // to start.
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName()));
        ResolveInfo market = new ResolveInfo();
        market.activityInfo = new ActivityInfo();
        market.activityInfo.packageName = "com.android.vending";
        market.activityInfo.name = "Store";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(store, market);
        review.findViewById(ResourceUtils.getResourceId(activity, "btn_app_review")).performClick();
        assertEquals(store.getData(), shadowOf(activity).getNextStartedActivity().getData());
        assertFalse(review.isShowing());
        // After the review button, the local config is cleared to "".
        assertEquals("", reviews.getLocalConfig(activity));

        // a new config does not prompt again for an event already shown
        reviews.getSDKReviewConfig(activity);
        await(configStored(activity, true));
        api.sqSDKTrackGameEvent("level", "8", "level_up");
        // The latest dialog is still the earlier review, so level 8 under the refetched config
        // opened no new one.
        assertTrue(ShadowDialog.getLatestDialog() == review);
    }

    @Test
    public void configWithoutShowInfoIsInvalid() {
        // The config has an event name and value but no show info, which checkIsValid rejects.
        assertFalse(GameReviewManager.getInstance().checkIsValid("{\"eventName\":\"level\",\"eventValue\":\"5\"}"));
    }

    private static Callable<Boolean> configStored(final Activity activity, final boolean stored) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // True once the config's emptiness disagrees with stored; with stored true, this
                // waits for a non-empty config.
                return GameReviewManager.getInstance().getLocalConfig(activity).isEmpty() != stored;
            }
        };
    }
}
