/*
 * Checks the SDK's Facebook friend and invite calls, deep-link reading, and the forwarding of
 * activity results and destroy to a live Kakao share. Each call answers through a Result from
 * SocialTestBase. Tests that reach Facebook, sign-in or Kakao await the answer. The deep-link call
 * is asserted straight after it returns.
 */
package com.lanrato.riversdk.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.lanrato.riversdk.core.share.SocialTestBase;
import com.lanrato.riversdk.core.share.SocialType;
import com.lanrato.riversdk.stubs.FacebookGraphStub;
import com.lanrato.riversdk.stubs.KakaoLinkStub;
import com.lanrato.riversdk.stubs.SignInService;
import com.lanrato.riversdk.stubs.SocialStandIn;

import org.json.JSONArray;
import org.junit.Test;

/**
 * Friends, invites, deep links and lifecycle forwarding through GlobalSDKApi.
 */
public class SocialFriendsTest extends SocialTestBase {

    @Test
    public void facebookLoginThenInGameFriends() throws Exception {
        Result result = new Result();
        // No login exists, so the call signs in with Facebook first and then returns the user id
        // and friends as a JSON array string under friendsInfo.
        api.sqSDKFBInGameFriendInfo(activity, result);
        await(result);

        assertEquals(1, result.code);
        assertEquals("facebook", SignInService.requests().get(0).platform);
        assertEquals("facebookuser", result.map.get("fbid"));
        JSONArray friends = new JSONArray(result.map.get("friendsInfo"));
        assertEquals(3, friends.length());
        assertEquals("10001", friends.getJSONObject(0).getString("fbId"));
        assertEquals("Player 1", friends.getJSONObject(0).getString("name"));
    }

    @Test
    public void inviteIsAGameRequestWithTheGamesTexts() throws Exception {
        Result result = new Result();
        // The game's title and message pass unchanged into the Facebook game request, and the
        // answer carries its request id.
        api.sqSDKInviteFBFriends(activity, "Join my guild", "Come and play River Quest with me!", result);
        await(result);

        SocialStandIn.Call request = FacebookGraphStub.get().lastCall("gameRequest");
        assertEquals("Join my guild", request.args.getString("title"));
        assertEquals("Come and play River Quest with me!", request.args.getString("message"));
        assertEquals(1, result.code);
        assertTrue(result.map.get("request").startsWith("request_"));
    }

    @Test
    public void deepLinkOrFailure() {
        Result opened = new Result();
        // An intent with data answers 1 with the URI string under deeplink_url; one without data
        // answers 0 with the failure string under msg.
        api.sqSDKGetDeepLinkData(activity, new Intent(Intent.ACTION_VIEW, Uri.parse("game://open?from=ad")), opened);
        assertEquals(1, opened.code);
        assertEquals("game://open?from=ad", opened.map.get("deeplink_url"));

        Result none = new Result();
        api.sqSDKGetDeepLinkData(activity, new Intent(activity, Activity.class), none);
        assertEquals(0, none.code);
        assertEquals(string("r1_get_deeplink_fail"), none.map.get("msg"));
    }

    @Test
    public void lifecycleReachesLiveShareHelpers() throws Exception {
        Result result = new Result();
        // The Kakao share leaves a helper alive, which is what receives the activity results
        // below.
        api.sqSDKShareToSocialAPP(activity, SocialType.KAKAO_TYPE, null, "hello", null, result);
        await(result);

        api.onActivityResult(activity, 0xface, Activity.RESULT_OK, new Intent());
        assertEquals(1, KakaoLinkStub.get().activityResults().size());
        // The request code passed to onActivityResult is the first element of the recorded entry.
        assertEquals(0xface, KakaoLinkStub.get().activityResults().get(0)[0]);

        // After onDestroy the helper is released once, and a later result is no longer forwarded,
        // so the count stays at 1.
        api.onDestroy(activity);
        assertEquals(1, KakaoLinkStub.get().releases());
        api.onActivityResult(activity, 1, Activity.RESULT_OK, null);
        assertTrue(KakaoLinkStub.get().activityResults().size() == 1);
    }
}
