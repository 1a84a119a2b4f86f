/*
 * Drives the social share and invite calls on api and checks two things for each one: the Result
 * it hands back after await, and what each app's class recorded, read with lastCall or calls.
 * Shares go through the share helper into sqSDKShareToSocialAPP, while the Facebook and Kakao
 * forms and the Facebook invite are called directly with their own Result. Results here carry 1 on
 * success, 0 with a msg from string(...) on rejected or failed input, -1 on a cancel, or the app's
 * own error code. The last test reads AppsFlyerLib's events to check that each request is tracked
 * together with its outcome.
 */
package com.lanrato.riversdk.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.appsflyer.AppsFlyerLib;
import com.lanrato.riversdk.core.share.SocialTestBase;
import com.lanrato.riversdk.core.share.SocialType;
import com.lanrato.riversdk.stubs.FacebookShareStub;
import com.lanrato.riversdk.stubs.KakaoLinkStub;
import com.lanrato.riversdk.stubs.LineStub;
import com.lanrato.riversdk.stubs.SocialStandIn;
import com.lanrato.riversdk.stubs.TwitterStub;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Plain shares through GlobalSDKApi.
 */
public class SocialShareTest extends SocialTestBase {

    @Test
    public void sharesToEachApp() throws Exception {
        // The absolute path of this one picture is the image handed to every share in this test.
        String pic = picture("shot.png").getAbsolutePath();

        Result facebook = await(share(SocialType.FACEBOOK_TYPE, pic, "#win", "https://game.example/1"));
        assertEquals(1, facebook.code);
        assertNotNull(facebook.map.get("postId"));
        assertEquals("#win https://game.example/1", FacebookShareStub.get().lastCall("post").args.getString("text"));

        Result messenger = await(share(SocialType.MESSENGER_TYPE, pic, "#win", "https://game.example/2"));
        assertEquals(1, messenger.code);
        // The Messenger call carries the link in its own linkUrl argument.
        assertEquals("https://game.example/2", FacebookShareStub.get().lastCall("messenger").args.getString("linkUrl"));

        Result line = await(share(SocialType.LINE_TYPE, pic, null, null));
        assertEquals(1, line.code);
        // LINE succeeds with no hashtag or link, and it receives the local picture path as given.
        assertEquals(pic, LineStub.get().lastCall("image").args.getString("path"));

        Result kakao = await(share(SocialType.KAKAO_TYPE, pic, null, null));
        assertEquals(1, kakao.code);
        SocialStandIn.Call link = KakaoLinkStub.get().lastCall("link");
        // The first recorded Kakao call is upload, so the picture goes up before the link call,
        // whose imageUrl ends in the file name /shot.png.
        assertEquals(KakaoLinkStub.get().calls().get(0).name, "upload");
        assertEquals(true, link.args.getString("imageUrl").endsWith("/shot.png"));

        Result twitter = await(share(SocialType.TWITTER_TYPE, pic, "#win", null));
        assertEquals(1, twitter.code);
        // With a null link, the tweet text is the bare hashtag, and the image is the local path.
        assertEquals("#win", TwitterStub.get().lastCall("tweet").args.getString("text"));
        assertEquals(pic, TwitterStub.get().lastCall("tweet").args.getString("image"));
    }

    @Test
    public void facebookAndKakaoShareForms() {
        Result facebook = new Result();
        api.sqSDKFacebookShare(activity, "link", "Title", "https://game.example", "", "Come", facebook);
        assertEquals(1, await(facebook).code);
        assertEquals("Come https://game.example", FacebookShareStub.get().lastCall("post").args.getString("text"));

        Result kakao = new Result();
        api.sqSDKKakaoShare(activity, "text", "Title", "", "", "Hello", kakao);
        assertEquals(1, await(kakao).code);
        // Title and text reach the Kakao link call as separate arguments.
        assertEquals("Title", KakaoLinkStub.get().lastCall("link").args.getString("title"));
        assertEquals("Hello", KakaoLinkStub.get().lastCall("link").args.getString("text"));
    }

    @Test
    public void emptyCancelledAndFailedShares() {
        // With no picture, hashtag or link, the share is rejected with code 0 and
        // r1_social_invalid_params, and LINE records no call at all.
        Result empty = await(share(SocialType.LINE_TYPE, null, null, null));
        assertEquals(0, empty.code);
        assertEquals(string("r1_social_invalid_params"), empty.map.get("msg"));
        assertEquals(0, LineStub.get().calls().size());

        // A Messenger share needs a non-empty link: with a picture and a hashtag but "" as the
        // link, it gives code 0 and r1_social_share_link_is_empty.
        Result noLink = await(share(SocialType.MESSENGER_TYPE, "/x.png", "#tag", ""));
        assertEquals(0, noLink.code);
        assertEquals(string("r1_social_share_link_is_empty"), noLink.map.get("msg"));

        // After cancelNext, the next Twitter share comes back as code -1 with r1_user_cancel.
        TwitterStub.get().cancelNext();
        Result cancelled = await(share(SocialType.TWITTER_TYPE, null, "#win", null));
        assertEquals(-1, cancelled.code);
        assertEquals(string("r1_user_cancel"), cancelled.map.get("msg"));

        LineStub.get().setInstalled(false);
        Result failed = await(share(SocialType.LINE_TYPE, null, "#win", null));
        // When LINE is not installed, its own ERROR_NOT_INSTALLED value is the result code, not 0.
        assertEquals(LineStub.ERROR_NOT_INSTALLED, failed.code);

        // When the picture is /missing.png, the result is code 0 and no link call is recorded, so
        // the Kakao share stops before linking.
        Result badUpload = await(share(SocialType.KAKAO_TYPE, "/missing.png", null, null));
        assertEquals(0, badUpload.code);
        assertNull(KakaoLinkStub.get().lastCall("link"));
    }

    @Test
    public void sharesAndInvitesAreTrackedOnceWithTheirResult() throws Exception {
        // There are four requests in a fixed order: LINE share, cancelled Facebook share, Kakao
        // share and Facebook invite. The expected list below follows this order.
        await(share(SocialType.LINE_TYPE, null, "#win", null));
        FacebookShareStub.get().cancelNext();
        Result facebook = new Result();
        api.sqSDKFacebookShare(activity, "link", "Title", "https://game.example", "", "Come", facebook);
        await(facebook);
        Result kakao = new Result();
        api.sqSDKKakaoShare(activity, "text", "Title", "", "", "Hello", kakao);
        await(kakao);
        Result invite = new Result();
        api.sqSDKInviteFBFriends(activity, "Join my guild", "Come and play", invite);
        await(invite);

        List<String> tracked = new ArrayList<>();
        // Only custom_sdk_func events that carry a share or invite key count; that value is a JSON
        // string with type and status.
        for (AppsFlyerLib.Event e : AppsFlyerLib.getInstance().events) {
            for (String action : new String[]{"share", "invite"}) {
                if ("custom_sdk_func".equals(e.name) && e.values.containsKey(action)) {
                    JSONObject event = new JSONObject((String) e.values.get(action));
                    tracked.add(action + " " + event.getString("type") + " " + event.getString("status"));
                }
            }
        }
        // List equality proves each request was tracked exactly once, with status 1 on success and
        // -1 for the cancelled Facebook share.
        assertEquals(Arrays.asList("share line 1", "share facebook -1", "share kakao 1", "invite facebook 1"), tracked);
    }

    /**
     * Returns the Result without awaiting it, so each caller passes it to await itself.
     */
    private Result share(SocialType type, String pic, String hashTag, String link) {
        Result result = new Result();
        api.sqSDKShareToSocialAPP(activity, type, pic, hashTag, link, result);
        return result;
    }
}
