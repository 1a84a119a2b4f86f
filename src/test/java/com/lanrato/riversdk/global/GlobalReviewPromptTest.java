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
import com.lanrato.riversdk.core.webveiew.WebTestSupport;
import com.lanrato.riversdk.server.WebRoutes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class GlobalReviewPromptTest extends WebTestSupport {

    @Test
    public void gameEventPastTheThresholdOpensTheReviewOnce() throws Exception {
        UserInformation.getInstance().setLoginAccount("u7");
        final Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        final GlobalSDKApi api = new GlobalSDKApi();
        api.sqSDKInit(game);
        final GameReviewManager reviews = GameReviewManager.getInstance();
        waitFor(configStored(game, true));

        api.sqSDKTrackGameEvent("level", "4", "level_up");
        assertFalse(ShadowDialog.getLatestDialog() instanceof GameReviewDialog);
        api.sqSDKTrackGameEvent("level", "5", "level_up");
        Dialog review = ShadowDialog.getLatestDialog();
        assertTrue(review instanceof GameReviewDialog && review.isShowing());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return WebRoutes.reviewShows().contains("u7|level|5");
            }
        });

        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + game.getPackageName()));
        ResolveInfo market = new ResolveInfo();
        market.activityInfo = new ActivityInfo();
        market.activityInfo.packageName = "com.android.vending";
        market.activityInfo.name = "Store";
        shadowOf(game.getPackageManager()).addResolveInfoForIntent(store, market);
        review.findViewById(ResourceUtils.getResourceId(game, "btn_app_review")).performClick();
        assertEquals(store.getData(), shadowOf(game).getNextStartedActivity().getData());
        assertFalse(review.isShowing());
        assertEquals("", reviews.getLocalConfig(game));

        // a new config does not prompt again for an event already shown
        reviews.getSDKReviewConfig(game);
        waitFor(configStored(game, true));
        api.sqSDKTrackGameEvent("level", "8", "level_up");
        assertTrue(ShadowDialog.getLatestDialog() == review);
    }

    private static Callable<Boolean> configStored(final Activity activity, final boolean stored) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return GameReviewManager.getInstance().getLocalConfig(activity).isEmpty() != stored;
            }
        };
    }
}
