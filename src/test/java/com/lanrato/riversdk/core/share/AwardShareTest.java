/*
 * Tests sharing an image with an in-game reward through a ShareAction subclass that points at the
 * test server. share() calls shareImageWithAward for one channel and waits for the SDKCallback
 * answer. In these assertions 1 is success, 0 failure and -1 cancel. The tests check each
 * channel's upload and reward calls, the refusal of a bad sign, cancelled and missing-file shares,
 * and the required fields. They also check that a text-only tweet sends no picture left over from
 * an earlier share.
 */
package com.lanrato.riversdk.core.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.config.SDKConfig;
import com.lanrato.riversdk.core.constant.ApiPaths;
import com.lanrato.riversdk.server.SocialRoutes;
import com.lanrato.riversdk.stubs.FacebookShareStub;
import com.lanrato.riversdk.stubs.KakaoLinkStub;
import com.lanrato.riversdk.stubs.TwitterStub;

import org.junit.Test;

/**
 * Shares for an in-game reward through the game's ShareAction.
 */
public class AwardShareTest extends SocialTestBase {

    /**
     * The award used by every share: "r42" comes back as the rewarded player, and the tweet text
     * starts with "Hero reached ach7".
     */
    private static final ShareAwardInfo AWARD = new ShareAwardInfo("ach7", "s1", "r42", "Hero");

    /** The game's ShareAction: its backend, its secret, every channel. */
    private class GameShare extends ShareAction {
        /**
         * Returned by getSecretKey; a key other than SDKConfig.SECRETKEY makes the share fail with
         * "bad sign".
         */
        private final String secret;

        GameShare(Activity activity, SocialType type, SDKCallback callback, String secret) {
            super(activity, type, callback);
            this.secret = secret;
        }

        @Override
        protected String getAwardHost() {
            return server.url();
        }

        @Override
        protected String getSecretKey() {
            return secret;
        }

        @Override
        protected boolean isSupportShareAward(SocialType type) {
            // Every channel reports award support, so the award path runs for whichever channel a
            // test picks.
            return true;
        }
    }

    private Result share(SocialType type, String image, String secret) {
        Result result = new Result();
        new GameShare(activity, type, result, secret).shareImageWithAward(AWARD, image);
        // Blocks until the callback has delivered its result map.
        return await(result);
    }

    @Test
    public void awardShareToEachChannel() throws Exception {
        String pic = picture("award.png").getAbsolutePath();

        assertEquals(1, share(SocialType.FACEBOOK_TYPE, pic, SDKConfig.SECRETKEY).code);
        // Facebook sends the picture as a file part on the content call, and the reward call
        // carries the post id returned by the post.
        assertTrue(calls(ApiPaths.SHARE_CONTENT_FACEBOOK).get(0).params.containsKey("@file:pic"));
        assertTrue(calls(ApiPaths.SHARE_REWARD_FACEBOOK).get(0).params.get("postId").startsWith("fbpost_"));
        assertTrue(FacebookShareStub.get().lastCall("post").args.getString("imageUrl").contains("/static/upload/"));

        assertEquals(1, share(SocialType.KAKAO_TYPE, pic, SDKConfig.SECRETKEY).code);
        // Kakao uploads the image first, and the link then uses an image url that ends in the
        // file's name.
        assertEquals("upload", KakaoLinkStub.get().calls().get(0).name);
        assertTrue(KakaoLinkStub.get().lastCall("link").args.getString("imageUrl").endsWith("/award.png"));

        assertEquals(1, share(SocialType.TWITTER_TYPE, null, SDKConfig.SECRETKEY).code);
        assertTrue(TwitterStub.get().lastCall("tweet").args.getString("text").startsWith("Hero reached ach7"));

        // One reward per channel, three in all, with the award's role id as the player.
        assertEquals(3, SocialRoutes.rewards(server).size());
        assertEquals("r42", SocialRoutes.rewards(server).get(0).player);
    }

    @Test
    public void badSignIsRefused() {
        // A wrong secret ends with code 0 and "bad sign", and no reward is stored.
        Result result = share(SocialType.KAKAO_TYPE, null, "not-the-secret");
        assertEquals(0, result.code);
        assertEquals("bad sign", result.map.get("msg"));
        assertTrue(SocialRoutes.rewards(server).isEmpty());
    }

    @Test
    public void cancelledOrUnreadableShares() {
        // The next Facebook share is cancelled: the result is -1 and no reward request is made.
        FacebookShareStub.get().cancelNext();
        Result cancelled = share(SocialType.FACEBOOK_TYPE, null, SDKConfig.SECRETKEY);
        assertEquals(-1, cancelled.code);
        assertTrue(calls(ApiPaths.SHARE_REWARD_FACEBOOK).isEmpty());

        // A path that does not exist fails with the SDK's file-not-exists string.
        Result missing = share(SocialType.TWITTER_TYPE, "/no/such.png", SDKConfig.SECRETKEY);
        assertEquals(0, missing.code);
        assertEquals(string("r1_sdk_file_not_exists"), missing.map.get("msg"));
    }

    @Test
    public void refusedShareContentIsReported() {
        for (SocialType type : new SocialType[]{SocialType.FACEBOOK_TYPE, SocialType.TWITTER_TYPE}) {
            Result result = new Result();
            new GameShare(activity, type, result, SDKConfig.SECRETKEY)
                    .shareImageWithAward(new ShareAwardInfo("", "s1", "", "Hero"), null);
            assertEquals(0, await(result).code);
            assertEquals("achievementId and roleId are required", result.map.get("msg"));
        }
    }

    @Test
    public void textOnlyTwitterShareSendsNoEarlierPicture() throws Exception {
        assertEquals(1, share(SocialType.TWITTER_TYPE, picture("a.png").getAbsolutePath(), SDKConfig.SECRETKEY).code);
        // An empty image path, after a share with a picture, must send the second content request
        // without a file part.
        assertEquals(1, share(SocialType.TWITTER_TYPE, "", SDKConfig.SECRETKEY).code);
        assertFalse(calls(ApiPaths.SHARE_CONTENT_TWITTER).get(1).params.containsKey("@file:pic"));
    }
}
