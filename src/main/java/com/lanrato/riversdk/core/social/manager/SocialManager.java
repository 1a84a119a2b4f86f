/*
 * Sends each social call to the SDK object of the platform chosen with setPlatform, wrapping the
 * caller's SocialCallback in a Relay that passes success and cancel through unchanged and turns a
 * platform error into onError with the message also put in extras. A call the chosen platform does
 * not offer answers onFailure with ERROR_NOT_SUPPORTED right away, on the calling thread. The
 * platform field is the only state. While it is null every call fails as not supported, and
 * onActivityResult and release reach nothing. onActivityResult and release reach only the objects
 * of the platform set at that moment.
 */
package com.lanrato.riversdk.core.social.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.social.callback.SocialCallback;
import com.lanrato.riversdk.core.social.model.ShareContent;
import com.lanrato.riversdk.stubs.FacebookGraphStub;
import com.lanrato.riversdk.stubs.FacebookShareStub;
import com.lanrato.riversdk.stubs.KakaoLinkStub;
import com.lanrato.riversdk.stubs.LineStub;
import com.lanrato.riversdk.stubs.SocialStandIn;
import com.lanrato.riversdk.stubs.TwitterStub;

import java.util.HashMap;
import java.util.Map;

/**
 * One social platform's SDK behind a single face: share, image share and upload, friends, invites
 * and requests. Pick the platform with setPlatform, then forward activity results and release.
 */
public class SocialManager {

    private static final String TAG = "SocialManager";

    /** Code of a call the chosen platform does not offer. */
    public static final int ERROR_NOT_SUPPORTED = 0;

    /**
     * Null until setPlatform runs; null matches no branch below, so every call is treated as not
     * supported.
     */
    private PlatformInfo.Platform platform;

    /**
     * Returns this so the platform can be set in the same expression that makes the call.
     */
    public SocialManager setPlatform(PlatformInfo.Platform platform) {
        this.platform = platform;
        return this;
    }

    /**
     * Facebook answers postId (Messenger when postType is 2), Twitter postId, Kakao and LINE an
     * empty Bundle.
     */
    public void share(Activity activity, ShareContent content, SocialCallback<Bundle> callback) {
        // When the platform is offered, content must not be null, because each branch reads its
        // fields; only the not-supported branch leaves content untouched.
        LogHelper.i(TAG, "share " + platform + " " + content);
        // One Relay is built before the branch and handed to whichever platform call runs; the
        // not-supported branch answers the raw callback instead.
        Relay<Bundle> relay = new Relay<>(callback);
        if (platform == PlatformInfo.Platform.FACEBOOK) {
            if (content.postType == ShareContent.POST_LINK) {
                // With linkUrl null or "", the Messenger link is taken from description instead.
                String link = TextUtils.isEmpty(content.linkUrl) ? content.description : content.linkUrl;
                FacebookShareStub.get().shareToMessenger(activity, link, relay);
            } else {
                // Any postType other than POST_LINK, including POST_TEXT and unknown values, posts
                // title, description, image and link together.
                FacebookShareStub.get().sharePost(activity, content.title, content.description,
                        content.imageUrl, content.linkUrl, relay);
            }
        } else if (platform == PlatformInfo.Platform.KAKAO) {
            KakaoLinkStub.get().sendLink(activity, content.title, content.description, content.imageUrl,
                    content.linkUrl, relay);
        } else if (platform == PlatformInfo.Platform.TWITTER) {
            // Twitter gets description and link as one text; for example, description "Play now"
            // and a null linkUrl give just "Play now".
            TwitterStub.get().tweet(activity, join(content.description, content.linkUrl), content.imageUrl, relay);
        } else if (platform == PlatformInfo.Platform.LINE) {
            // LINE receives text only: title, description and link joined, so imageUrl is not sent
            // on this path.
            LineStub.get().shareText(activity, join(content.title, content.description, content.linkUrl), relay);
        } else {
            notSupported("share", callback);
        }
    }

    public void shareImage(Activity activity, String path, SocialCallback<Bundle> callback) {
        if (platform == PlatformInfo.Platform.FACEBOOK) {
            FacebookShareStub.get().sharePhoto(activity, path, new Relay<>(callback));
        } else if (platform == PlatformInfo.Platform.LINE) {
            LineStub.get().shareImage(activity, path, new Relay<>(callback));
        } else {
            notSupported("shareImage", callback);
        }
    }

    /** A post with text and an image (Twitter). */
    public void shareMedia(Activity activity, String status, String imagePath, SocialCallback<Bundle> callback) {
        if (platform == PlatformInfo.Platform.TWITTER) {
            TwitterStub.get().tweet(activity, status, imagePath, new Relay<>(callback));
        } else {
            notSupported("shareMedia", callback);
        }
    }

    /** Uploads an image to the platform (Kakao); answers RESOURCE_URL. */
    public void uploadImage(Activity activity, String path, SocialCallback<Bundle> callback) {
        // Kakao is the only platform that uploads; the rest answer ERROR_NOT_SUPPORTED.
        if (platform == PlatformInfo.Platform.KAKAO) {
            KakaoLinkStub.get().uploadImage(activity, path, new Relay<>(callback));
        } else {
            notSupported("uploadImage", callback);
        }
    }

    /** Friends who play the game: fbid, name, picture. */
    public void getFriends(Context context, SocialCallback<Bundle[]> callback) {
        // Only Facebook has a friend list here; any other platform fails at once.
        if (platform == PlatformInfo.Platform.FACEBOOK) {
            FacebookGraphStub.get().friends(context, new Relay<>(callback));
        } else {
            notSupported("getFriends", callback);
        }
    }

    /** Friends who may be invited: inviteToken, name, picture. */
    public void getInvitableFriends(Context context, SocialCallback<Bundle[]> callback) {
        if (platform == PlatformInfo.Platform.FACEBOOK) {
            FacebookGraphStub.get().invitableFriends(context, new Relay<>(callback));
        } else {
            notSupported("getInvitableFriends", callback);
        }
    }

    /**
     * Invites friends to the game through a link with a preview image; to null lets the user pick.
     * Answers friendsId.
     */
    public void sendInvite(Activity activity, String imageUrl, String deepLinkUrl, String[] to,
                           SocialCallback<Bundle> callback) {
        if (platform == PlatformInfo.Platform.FACEBOOK) {
            // appInvite takes deepLinkUrl before imageUrl, the reverse of this method's parameter
            // order.
            FacebookGraphStub.get().appInvite(activity, deepLinkUrl, imageUrl, to, new Relay<>(callback));
        } else {
            notSupported("sendInvite", callback);
        }
    }

    /** A game request to the given friends; answers request (its id) and friendsId. */
    public void sendRequest(Activity activity, String message, String title, String[] to,
                            SocialCallback<Bundle> callback) {
        if (platform == PlatformInfo.Platform.FACEBOOK) {
            FacebookGraphStub.get().gameRequest(activity, message, title, to, new Relay<>(callback));
        } else {
            notSupported("sendRequest", callback);
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Each object of the current platform gets the result, and none is skipped based on
        // requestCode here.
        for (SocialStandIn standIn : standIns()) {
            standIn.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void release(Context context) {
        // Only the current platform's objects are released, so changing the platform first leaves
        // the earlier platform's objects unreleased.
        for (SocialStandIn standIn : standIns()) {
            standIn.release();
        }
    }

    private SocialStandIn[] standIns() {
        // Facebook needs two objects because sharing and graph calls such as friends, invites and
        // requests go through different ones.
        if (platform == PlatformInfo.Platform.FACEBOOK) {
            return new SocialStandIn[]{FacebookShareStub.get(), FacebookGraphStub.get()};
        } else if (platform == PlatformInfo.Platform.KAKAO) {
            return new SocialStandIn[]{KakaoLinkStub.get()};
        } else if (platform == PlatformInfo.Platform.TWITTER) {
            return new SocialStandIn[]{TwitterStub.get()};
        } else if (platform == PlatformInfo.Platform.LINE) {
            return new SocialStandIn[]{LineStub.get()};
        }
        // An empty array for any other or null platform makes the forwarding loops do nothing.
        return new SocialStandIn[0];
    }

    /**
     * The callback must not be null, since onFailure is called on it before this method returns.
     */
    private void notSupported(String call, SocialCallback<?> callback) {
        LogHelper.w(TAG, call + " is not offered by " + platform);
        callback.onFailure(ERROR_NOT_SUPPORTED, call + " is not supported on " + platform);
    }

    /**
     * Skips null and empty parts and puts one space between the ones kept; join("Title", null,
     * "link") gives "Title link", and all parts empty give "".
     */
    private static String join(String... parts) {
        StringBuilder text = new StringBuilder();
        for (String part : parts) {
            if (!TextUtils.isEmpty(part)) {
                if (text.length() > 0) {
                    text.append(' ');
                }
                text.append(part);
            }
        }
        return text.toString();
    }

    /** Hands the platform's answer on to the caller's callback. */
    private static final class Relay<T> implements SocialStandIn.Listener<T> {
        private final SocialCallback<T> callback;

        Relay(SocialCallback<T> callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(T result) {
            callback.onSuccess(result);
        }

        @Override
        public void onCancel() {
            callback.onCancel();
        }

        @Override
        public void onError(int code, String message) {
            // A fresh map per error carries the message under "msg", so extras is never null; the
            // platform's code is passed on unchanged.
            Map<String, Object> extras = new HashMap<>();
            extras.put("msg", message);
            callback.onError(code, message, extras);
        }
    }
}
