/*
 * Routes share, login, invite and deep-link requests to platform helpers (SocialManager for
 * sharing, AuthClient for Facebook login). It turns each helper's asynchronous callback into a
 * single SDKCallback result: code 1 with a map on success, -1 on cancel, and the helper's code or
 * 0 on failure, each with a "msg" entry. One process-wide instance keeps the latest helper for
 * each platform in a field, so forwardActivityResult can pass activity results to it and release
 * can free it. A share first picks between text and an image path, then creates a fresh helper
 * before the platform-specific method runs.
 */
package com.lanrato.riversdk.core.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.GsonUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.auth.callback.AuthCallback;
import com.lanrato.riversdk.core.auth.client.AuthClient;
import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.config.LogConfig;
import com.lanrato.riversdk.core.facebook.social.model.Friend;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.social.callback.SocialCallback;
import com.lanrato.riversdk.core.social.manager.SocialManager;
import com.lanrato.riversdk.core.social.model.ShareContent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SocialShareManager {
    private static final String TAG = SocialShareManager.class.getSimpleName();
    /**
     * Each helper field holds the last helper created for its platform, and a new call for that
     * platform overwrites it. release and forwardActivityResult act only on what these fields hold
     * at the time they run.
     */
    private SocialManager twitterShareHelper;
    private SocialManager lineShareHelper;
    private SocialManager facebookShareHelper;
    private SocialManager kakaoShareHelper;
    /**
     * Set only by loginFacebook. It is kept so forwardActivityResult can hand it results through
     * handleResult and release can free it.
     */
    private AuthClient facebookAuthHelper;

    /**
     * volatile makes the double-checked creation in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile SocialShareManager instance;

    private SocialShareManager() {
    }

    /**
     * Double-checked locking: the unsynchronized first test skips the lock once the instance
     * exists. The second test, inside the lock, stops two threads that both saw null from each
     * creating an instance.
     */
    public static SocialShareManager getInstance() {
        if (instance == null) {
            synchronized (SocialShareManager.class) {
                if (instance == null) {
                    instance = new SocialShareManager();
                }
            }
        }

        return instance;
    }

    /**
     * The parameters mean different things per platform. For MESSENGER_TYPE, text is the link, and
     * title and media are ignored; for FACEBOOK_TYPE, title is ignored. A null type makes the enum
     * switch throw NullPointerException, and an unlisted type throws IllegalArgumentException;
     * neither reaches the callback.
     */
    public void share(Activity activity, SocialType type, String title, String text, String media, final SDKCallback callback) {
        switch (type) {
            case TWITTER_TYPE:
                shareTwitter(activity, title, text, media, callback);
                break;
            case LINE_TYPE:
                // Line's platform configuration is set from the channel id resource on every Line
                // share, before the Line helper is created.
                PlatformInfo.setLine(ResourceUtils.getString(activity, "riversdk_line_channel_id"));
                shareLine(activity, title, text, media, callback);
                break;
            case KAKAO_TYPE:
                // Kakao's platform configuration is set before shareKakao builds its helper.
                PlatformInfo.setKakao();
                shareKakao(activity, title, text, media, callback);
                break;
            case FACEBOOK_TYPE:
                shareFacebook(activity, text, media, callback);
                break;
            case MESSENGER_TYPE:
                shareFacebookLink(activity, text, callback);
                break;
            default:
                throw new IllegalArgumentException("only support line,facebook,messenger,twitter and kakao.");
        }
    }

    /**
     * Text takes precedence over media: with message "hi" and an image path, only the text is
     * shared and the image is ignored. With both empty, the callback gets code 0 and the
     * invalid-params message, and no helper is created.
     */
    private void shareKakao(final Activity activity, String title, String message, String media, final SDKCallback callback) {
        if (StringUtils.isNotEmpty(message)) {  // 分享文字
            kakaoShareHelper = new SocialManager().setPlatform(PlatformInfo.Platform.KAKAO);
            shareKakaoMessage(activity, title, message, callback);
        } else {
            if (StringUtils.isNotEmpty(media)) { // 分享图片
                kakaoShareHelper = new SocialManager().setPlatform(PlatformInfo.Platform.KAKAO);
                uploadKakaoImage(activity, title, media, callback);
            } else {
                sendFailureResult(0, ResourceUtils.getString(activity, "r1_social_invalid_params"), callback);
            }
        }

    }

    private void shareKakaoMessage(Activity activity, String title, String message, final SDKCallback callback) {
        // The application context is taken up front and used to read strings inside the callbacks,
        // which can run after this method returns.
        final Context context = activity.getApplicationContext();
        if (kakaoShareHelper != null) {
            ShareContent shareParams = new ShareContent();
            shareParams.title = title;
            shareParams.description = message;
            // If kakaoShareHelper is null nothing is shared and the callback is never invoked; the
            // same guard appears in the other share methods.
            kakaoShareHelper.share(activity, shareParams, new SocialCallback<Bundle>() {

                @Override
                public void onSuccess(Bundle result) {
                    Map<String, String> ret = new HashMap<>();
                    ret.put("msg", ResourceUtils.getString(context, "r1_social_share_success"));
                    // Code 1 marks success on every path in this class; cancel uses -1.
                    callback.onResult(1, ret);
                }

                @Override
                public void onCancel() {
                    sendCancelResult(context, callback);
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    sendFailureResult(errorCode, errorMsg, callback);
                }

                @Override
                public void onError(int errorCode, String errorType, Map<String, Object> errorMap) {
                    // onError is folded into onFailure, with errorType used as the message and
                    // errorMap dropped; every callback in this class does the same.
                    onFailure(errorCode, errorType);
                }


            });
        }
    }

    /**
     * Image shares on Kakao take two steps: the local file is uploaded first, then shareKakaoLink
     * shares the URL the upload returns. This method does not null-check kakaoShareHelper, so it
     * depends on shareKakao having just set it.
     */
    private void uploadKakaoImage(final Activity activity, final String title, String imagePath, final SDKCallback callback) {
        LogHelper.i(TAG, "uploadImage");
        final Context context = activity.getApplicationContext();
        kakaoShareHelper.uploadImage(activity, imagePath, new SocialCallback<Bundle>() {

            @Override
            public void onSuccess(Bundle result) {
                // The uploaded file's URL is read from the RESOURCE_URL entry; if that entry is
                // absent, getString yields null and null is passed on as the image URL.
                String imageUrl = result.getString("RESOURCE_URL");
                shareKakaoLink(activity, title, imageUrl, callback);
            }

            @Override
            public void onCancel() {
                sendCancelResult(context, callback);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                // Upload failures are reported with result code 0, whatever errorCode the helper
                // supplied.
                sendFailureResult(0, errorMsg, callback);
            }

            @Override
            public void onError(int errorCode, String errorType, Map<String, Object> errorMap) {
                onFailure(errorCode, errorType);
            }
        });
    }

    /**
     * Builds the share from the title and the uploaded image URL, with the other two ShareContent
     * constructor arguments left empty. Results are reported the same way as in shareKakaoMessage.
     */
    private void shareKakaoLink(Activity activity, String title, String imageUrl, final SDKCallback callback) {
        final Context context = activity.getApplicationContext();
        if (kakaoShareHelper != null) {
            ShareContent shareParams = new ShareContent(title, "", imageUrl, "");
            kakaoShareHelper.share(activity, shareParams, new SocialCallback<Bundle>() {

                @Override
                public void onSuccess(Bundle result) {
                    Map<String, String> ret = new HashMap<>();
                    ret.put("msg", ResourceUtils.getString(context, "r1_social_share_success"));
                    callback.onResult(1, ret);
                }

                @Override
                public void onCancel() {
                    sendCancelResult(context, callback);
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    sendFailureResult(errorCode, errorMsg, callback);
                }

                @Override
                public void onError(int errorCode, String errorType, Map<String, Object> errorMap) {
                    onFailure(errorCode, errorType);
                }

            });
        }
    }

    /**
     * Messenger path: the text is treated as a link and posted as POST_LINK through a fresh
     * Facebook helper. An empty text answers code 0 with the link-is-empty message and creates no
     * helper.
     */
    private void shareFacebookLink(Activity activity, String url, final SDKCallback callback) {
        if (StringUtils.isEmpty(url)) {
            sendFailureResult(0, ResourceUtils.getString(activity, "r1_social_share_link_is_empty"), callback);
        } else {
            facebookShareHelper = new SocialManager().setPlatform(PlatformInfo.Platform.FACEBOOK);
            shareFacebookPost(activity, url, ShareContent.POST_LINK, callback);
        }
    }

    /**
     * Same precedence as shareKakao: a non-empty message is posted as POST_TEXT, otherwise the
     * media path is shared as a photo, otherwise the result is code 0 with the invalid-params
     * message.
     */
    private void shareFacebook(Activity activity, String message, String media, final SDKCallback callback) {
        if (StringUtils.isNotEmpty(message)) { // 分享文字
            facebookShareHelper = new SocialManager().setPlatform(PlatformInfo.Platform.FACEBOOK);
            shareFacebookPost(activity, message, ShareContent.POST_TEXT, callback);
        } else {
            if (StringUtils.isNotEmpty(media)) { // 分享图片
                facebookShareHelper = new SocialManager().setPlatform(PlatformInfo.Platform.FACEBOOK);
                shareFacebookPhoto(activity, media, callback);
            } else {
                sendFailureResult(0, ResourceUtils.getString(activity, "r1_social_invalid_params"), callback);
            }
        }
    }

    /**
     * Serves both the text path and the link path, which differ only in postType. Success answers
     * code 1 with the helper's postId and the literal msg "success" rather than a localized
     * string.
     */
    private void shareFacebookPost(Activity activity, String text, int type, final SDKCallback callback) {
        if (facebookShareHelper != null) {
            final Context context = activity.getApplicationContext();
            ShareContent shareParams = new ShareContent();
            shareParams.description = text;
            shareParams.postType = type;
            facebookShareHelper.share(activity, shareParams, new SocialCallback<Bundle>() {

                @Override
                public void onSuccess(Bundle result) {
                    Map<String, String> ret = new HashMap<String, String>();
                    // getString yields null when postId is absent, and the map then holds a null
                    // value under postId.
                    ret.put("postId", result.getString("postId"));
                    ret.put("msg", "success");
                    callback.onResult(1, ret);
                }

                @Override
                public void onCancel() {
                    sendCancelResult(context, callback);
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    sendFailureResult(errorCode, errorMsg, callback);
                }

                @Override
                public void onError(int errorCode, String errorType, Map<String, Object> errorMap) {
                    onFailure(errorCode, errorType);
                }


            });
        }
    }

    /**
     * Shares the photo at a local path. The success map matches shareFacebookPost's: postId plus
     * the literal "success".
     */
    private void shareFacebookPhoto(Activity activity, String photoPath, final SDKCallback callback) {
        if (facebookShareHelper != null) {
            final Context context = activity.getApplicationContext();
            facebookShareHelper.shareImage(activity, photoPath, new SocialCallback<Bundle>() {

                @Override
                public void onSuccess(Bundle result) {
                    Map<String, String> ret = new HashMap<>();
                    ret.put("postId", result.getString("postId"));
                    ret.put("msg", "success");
                    callback.onResult(1, ret);
                }

                @Override
                public void onCancel() {
                    sendCancelResult(context, callback);
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    sendFailureResult(errorCode, errorMsg, callback);
                }

                @Override
                public void onError(int errorCode, String errorType, Map<String, Object> errorMap) {
                    onFailure(errorCode, errorType);
                }
            });
        }
    }

    /**
     * Line follows the same text-then-image precedence. With both message and media empty, it
     * answers code 0 and creates no helper.
     */
    private void shareLine(Activity activity, String title, String message, String media, final SDKCallback callback) {
        if (StringUtils.isNotEmpty(message)) {// 分享文本
            lineShareHelper = new SocialManager().setPlatform(PlatformInfo.Platform.LINE);
            shareLineMessage(activity, title, message, callback);
        } else {
            if (StringUtils.isNotEmpty(media)) { // 分享图片
                lineShareHelper = new SocialManager().setPlatform(PlatformInfo.Platform.LINE);
                shareLineImage(activity, media, callback);
            } else {
                sendFailureResult(0, ResourceUtils.getString(activity, "r1_social_invalid_params"), callback);
            }
        }
    }

    /**
     * Shares title and text through the Line helper; success answers code 1 with the localized
     * success message.
     */
    private void shareLineMessage(Activity activity, String title, String text, final SDKCallback callback) {
        final Context context = activity.getApplicationContext();
        if (lineShareHelper != null) {
            ShareContent shareParams = new ShareContent();
            shareParams.title = title;
            shareParams.description = text;
            lineShareHelper.share(activity, shareParams, new SocialCallback<Bundle>() {

                @Override
                public void onSuccess(Bundle result) {
                    Map<String, String> ret = new HashMap<>();
                    ret.put("msg", ResourceUtils.getString(context, "r1_social_share_success"));
                    callback.onResult(1, ret);
                }

                @Override
                public void onCancel() {
                    sendCancelResult(context, callback);
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    sendFailureResult(errorCode, errorMsg, callback);
                }

                @Override
                public void onError(int errorCode, String errorType, Map<String, Object> errorMap) {
                    onFailure(errorCode, errorType);
                }
            });
        }
    }

    /**
     * Shares a local image through the Line helper; results are mapped as in shareLineMessage.
     */
    private void shareLineImage(final Activity activity, final String imagePath, final SDKCallback callback) {
        final Context context = activity.getApplicationContext();
        if (lineShareHelper != null) {
            lineShareHelper.shareImage(activity, imagePath, new SocialCallback<Bundle>() {

                @Override
                public void onSuccess(Bundle result) {
                    Map<String, String> ret = new HashMap<>();
                    ret.put("msg", ResourceUtils.getString(context, "r1_social_share_success"));
                    callback.onResult(1, ret);
                }

                @Override
                public void onCancel() {
                    sendCancelResult(context, callback);
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    sendFailureResult(errorCode, errorMsg, callback);
                }

                @Override
                public void onError(int errorCode, String errorType, Map<String, Object> errorMap) {
                    onFailure(errorCode, errorType);
                }
            });
        }
    }

    /**
     * The Twitter configuration is rebuilt on every call from the consumer key and secret
     * resources plus the debug flag. It is set before the content is checked, so even a call that
     * ends with invalid params sets it.
     */
    private void shareTwitter(Activity activity, String title, String message, String media, final SDKCallback callback) {
        String consumerKey = ResourceUtils.getString(activity, "com.twitter.sdk.android.CONSUMER_KEY");
        String consumerSecret = ResourceUtils.getString(activity, "com.twitter.sdk.android.CONSUMER_SECRET");
        PlatformInfo.setTwitter(consumerKey, consumerSecret, LogConfig.isDebug());

        // Text alone goes to a plain status share. With media, the status text is the message,
        // else the title, else empty. For example, message "", title "Win", media "/a.png" calls
        // shareTwitterMedia with "Win", while message "" and title "" call shareTwitterImage. With
        // neither message nor media, the result is code 0.
        if (StringUtils.isNotEmpty(message) && StringUtils.isEmpty(media)) { // 分享文字
            twitterShareHelper = new SocialManager().setPlatform(PlatformInfo.Platform.TWITTER);
            shareTwitterMessage(activity, title, message, callback);
        } else {
            if (StringUtils.isNotEmpty(media)) { // 分享文字和图片

                twitterShareHelper = new SocialManager().setPlatform(PlatformInfo.Platform.TWITTER);
                if (StringUtils.isNotEmpty(message)) {
                    shareTwitterMedia(activity, message, media, callback);
                } else if (StringUtils.isNotEmpty(title)) {  // 没有 message 时以 title 作为分享文字
                    shareTwitterMedia(activity, title, media, callback);
                } else {
                    shareTwitterImage(activity, media, callback);
                }
            } else {
                sendFailureResult(0, ResourceUtils.getString(activity, "r1_social_invalid_params"), callback);
            }
        }
    }

    /**
     * Plain status share carrying title and message in a ShareContent; success answers code 1 with
     * the localized success message.
     */
    private void shareTwitterMessage(Activity activity, String title, String message, final SDKCallback callback) {
        final Context context = activity.getApplicationContext();
        if (twitterShareHelper != null) {
            ShareContent shareParams = new ShareContent();
            shareParams.title = title;
            shareParams.description = message;
            twitterShareHelper.share(activity, shareParams, new SocialCallback<Bundle>() {

                @Override
                public void onSuccess(Bundle result) {
                    Map<String, String> ret = new HashMap<>();
                    ret.put("msg", ResourceUtils.getString(context, "r1_social_share_success"));
                    callback.onResult(1, ret);
                }

                @Override
                public void onCancel() {
                    sendCancelResult(context, callback);
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    sendFailureResult(errorCode, errorMsg, callback);
                }

                @Override
                public void onError(int errorCode, String errorType, Map<String, Object> errorMap) {
                    onFailure(errorCode, errorType);
                }
            });
        }

    }

    /**
     * Image-only post: delegates to shareTwitterMedia with an empty status.
     */
    private void shareTwitterImage(Activity activity, String imagePath, final SDKCallback callback) {
        shareTwitterMedia(activity, "", imagePath, callback);
    }

    /**
     * Posts the status text together with the file at imgPath. Nothing happens if
     * twitterShareHelper is null.
     */
    private void shareTwitterMedia(Activity activity, String status, String imgPath, final SDKCallback callback) {
        final Context context = activity.getApplicationContext();
        if (twitterShareHelper != null) {
            twitterShareHelper.shareMedia(activity, status, imgPath, new SocialCallback<Bundle>() {

                @Override
                public void onSuccess(Bundle result) {
                    Map<String, String> ret = new HashMap<>();
                    ret.put("msg", ResourceUtils.getString(context, "r1_social_share_success"));
                    callback.onResult(1, ret);
                }

                @Override
                public void onCancel() {
                    sendCancelResult(context, callback);
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    sendFailureResult(errorCode, errorMsg, callback);
                }

                @Override
                public void onError(int errorCode, String errorType, Map<String, Object> errorMap) {
                    onFailure(errorCode, errorType);
                }
            });
        }

    }

    /**
     * Builds a fresh Facebook AuthClient on each call and starts it. On success the flow goes on
     * to fetch the friend list, so the caller receives one result only after both steps finish.
     * The activity is held weakly inside the callbacks and read back through the reference on
     * cancel and success.
     */
    public void loginFacebook(final Activity activity, final SDKCallback callback) {
        facebookAuthHelper = new AuthClient().setPlatform(PlatformInfo.Platform.FACEBOOK);
        final WeakReference<Activity> activityRef = new WeakReference<Activity>(activity);
        facebookAuthHelper.setCallback(new AuthCallback<Bundle>() {
            @Override
            public void onFailure(int errorCode, String errorMsg) {
                sendFailureResult(errorCode, errorMsg, callback);
            }

            @Override
            public void onCancel() {
                // The cancel message is read through the weakly held activity, which has to still
                // be alive when the cancel arrives.
                sendCancelResult(activityRef.get().getApplicationContext(), callback);
            }

            @Override
            public void onError(int errorCode, String errorType, Map errorMap) {
                onFailure(errorCode, errorType);
            }

            @Override
            public void onSuccess(Bundle loginResult) {
                // Login success is not reported here: the login bundle is carried into the friend
                // fetch and merged into that step's result.
                fetchFacebookFriends(activityRef.get(), loginResult, callback);
            }
        }).start(activity, 2, null);
    }

    /**
     * facebook授权登录成功后，获取facebook好友信息
     */
    private void fetchFacebookFriends(final Activity activity, final Bundle loginResult, final SDKCallback callback) {
        // The helper of an earlier Facebook share or invite is reused; without one a new one is made.
        if (facebookShareHelper == null) {
            facebookShareHelper = new SocialManager().setPlatform(PlatformInfo.Platform.FACEBOOK);
        }
        if (facebookShareHelper != null) {
            final Context context = activity.getApplicationContext();
            // Friends are fetched with the application context. A cancel or failure at this step
            // ends the whole login flow with -1 or the helper's code, and the login data already
            // received is not reported.
            facebookShareHelper.getFriends(context, new SocialCallback<Bundle[]>() {
                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    sendFailureResult(errorCode, errorMsg, callback);
                }

                @Override
                public void onCancel() {
                    sendCancelResult(context, callback);
                }

                @Override
                public void onError(int errorCode, String errorType, Map<String, Object> errorMap) {
                    onFailure(errorCode, errorType);
                }

                @Override
                public void onSuccess(Bundle[] friendsList) {
                    buildFacebookFriendsResult(context, loginResult, friendsList, callback);
                }
            });

        }
    }

    /**
     * Copies fbid, accessToken and picture from the login bundle, and stores its name as fb_name.
     * When friends exist, each bundle becomes a Friend whose token comes from inviteToken, and the
     * list is stored as JSON under friendsInfo; two bundles give a two-element JSON array. An
     * empty or null list still answers code 1, with a different message and no friendsInfo key.
     */
    private void buildFacebookFriendsResult(Context context, Bundle loginResult, Bundle[] friendsList, final SDKCallback callback) {
        Map<String, String> ret = new HashMap<>();
        ret.put("fbid", loginResult.getString("fbid"));
        ret.put("accessToken", loginResult.getString("accessToken"));
        ret.put("picture", loginResult.getString("picture"));
        ret.put("fb_name", loginResult.getString("name"));
        if (friendsList != null && friendsList.length > 0) {
            List<Friend> friends = new ArrayList<>();
            for (Bundle bundle : friendsList) {
                Friend friend = new Friend();
                friend.setToken(bundle.getString("inviteToken"));
                friend.setName(bundle.getString("name"));
                friend.setPicture(bundle.getString("picture"));
                friend.setFbId(bundle.getString("fbid"));
                friends.add(friend);
            }
            ret.put("friendsInfo", GsonUtils.getGson().toJson(friends));
            ret.put("msg", ResourceUtils.getString(context, "r1_sdk_get_fb_friendinfo_success"));
            callback.onResult(1, ret);
        } else {
            ret.put("msg", ResourceUtils.getString(context, "r1_sdk_fb_friendinfo_empty"));
            callback.onResult(1, ret);
        }
    }

    /**
     * Answers through a RequestCallback rather than an SDKCallback, using onSuccess(1, map) or
     * onFailure(0, message). A null intent fails at once. An intent without data falls back to the
     * deep link URL stored in UserInformation.
     */
    public void getDeepLink(Activity activity, Intent intent, RequestCallback<Map<String, String>> callback) {
        if (intent == null) {
            callback.onFailure(0, ResourceUtils.getString(activity, "r1_get_deeplink_fail"));
            return;
        }
        Uri data = intent.getData();
        if (data == null) {
            data = Uri.parse(UserInformation.getInstance().getDeepLinkUrl());
        }

        // The link is accepted only when its string form is non-empty, and it is returned under
        // deeplink_url.
        if (data != null && StringUtils.isNotEmpty(data.toString())) {
            Map<String, String> ret = new HashMap<>();
            ret.put("msg", ResourceUtils.getString(activity, "r1_get_deepklink_success"));
            ret.put("deeplink_url", data.toString());
            callback.onSuccess(1, ret);
        } else {
            callback.onFailure(0, ResourceUtils.getString(activity, "r1_get_deeplink_fail"));
        }
    }

    /**
     * Replaces any held Facebook helper with a new one and sends an invite. The helper receives
     * imageUrl before deepLinkUrl, the reverse of this method's parameter order, with null as the
     * third argument.
     */
    public void sendFacebookInvite(Activity activity, String deepLinkUrl, String imageUrl, final SDKCallback callback) {
        final Context context = activity.getApplicationContext();
        facebookShareHelper = new SocialManager().setPlatform(PlatformInfo.Platform.FACEBOOK);
        facebookShareHelper.sendInvite(activity, imageUrl, deepLinkUrl, null, new SocialCallback<Bundle>() {

            @Override
            public void onSuccess(Bundle result) {
                Map<String, String> ret = new HashMap<>();
                ret.put("msg", ResourceUtils.getString(context, "r1_social_share_success"));
                // friendsId is added as a JSON array only when the helper returned a non-empty
                // list; otherwise the map holds only msg.
                ArrayList<String> idList = result.getStringArrayList("friendsId");
                if (null != idList && idList.size() > 0) {
                    ret.put("friendsId", GsonUtils.getGson().toJson(idList));
                }

                callback.onResult(1, ret);
            }

            @Override
            public void onCancel() {
                sendCancelResult(context, callback);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                sendFailureResult(errorCode, errorMsg, callback);
            }

            @Override
            public void onError(int errorCode, String errorType, Map<String, Object> errorMap) {
                onFailure(errorCode, errorType);
            }
        });
    }

    /**
     * A Facebook game request with the game's title and message, to the friends the player picks;
     * success answers the request id.
     */
    public void sendFacebookRequest(Activity activity, String title, String message, final SDKCallback callback) {
        final Context context = activity.getApplicationContext();
        facebookShareHelper = new SocialManager().setPlatform(PlatformInfo.Platform.FACEBOOK);
        // sendRequest takes the message before the title, the reverse of this method's order.
        // Success also returns the helper's request value under the request key.
        facebookShareHelper.sendRequest(activity, message, title, null, new SocialCallback<Bundle>() {

            @Override
            public void onSuccess(Bundle result) {
                Map<String, String> ret = new HashMap<>();
                ret.put("msg", ResourceUtils.getString(context, "r1_social_share_success"));
                ret.put("request", result.getString("request"));
                callback.onResult(1, ret);
            }

            @Override
            public void onCancel() {
                sendCancelResult(context, callback);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                sendFailureResult(errorCode, errorMsg, callback);
            }

            @Override
            public void onError(int errorCode, String errorType, Map<String, Object> errorMap) {
                onFailure(errorCode, errorType);
            }
        });
    }

    /**
     * Every cancel path answers code -1 with the localized user-cancel text, read through the
     * given context.
     */
    private void sendCancelResult(Context context, final SDKCallback callback) {
        String userCancel = ResourceUtils.getString(context, "r1_user_cancel");
        Map<String, String> ret = new HashMap<String, String>();
        ret.put("msg", userCancel);
        callback.onResult(-1, ret);
    }

    /**
     * The error code is passed on unchanged as the result code. Callers therefore see the
     * platform's codes for helper failures and 0 for this class's own input checks.
     */
    private void sendFailureResult(int errorCode, String errorMsg, final SDKCallback callback) {
        Map<String, String> ret = new HashMap<String, String>();
        ret.put("msg", errorMsg);
        callback.onResult(errorCode, ret);
    }


    /**
     * Frees each held helper with the given context and nulls its field. Later activity results
     * are then not forwarded to it, and the next share or login builds a new helper.
     */
    public void release(Context context) {
        if (facebookShareHelper != null) {
            facebookShareHelper.release(context);
            facebookShareHelper = null;
        }

        if (lineShareHelper != null) {
            lineShareHelper.release(context);
            lineShareHelper = null;
        }

        if (facebookAuthHelper != null) {
            facebookAuthHelper.release(context);
            facebookAuthHelper = null;
        }

        if (twitterShareHelper != null) {
            twitterShareHelper.release(context);
            twitterShareHelper = null;
        }

        if (kakaoShareHelper != null) {
            kakaoShareHelper.release(context);
            kakaoShareHelper = null;
        }
    }

    /**
     * Hands one activity result to every helper currently held, without filtering by request code.
     * The auth client takes it through handleResult and the share helpers through
     * onActivityResult; released helpers receive nothing.
     */
    public void forwardActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (facebookShareHelper != null) {
            facebookShareHelper.onActivityResult(activity, requestCode, resultCode, data);
        }

        if (lineShareHelper != null) {
            lineShareHelper.onActivityResult(activity, requestCode, resultCode, data);
        }

        if (facebookAuthHelper != null) {
            facebookAuthHelper.handleResult(activity, requestCode, resultCode, data);
        }

        if (twitterShareHelper != null) {
            twitterShareHelper.onActivityResult(activity, requestCode, resultCode, data);
        }

        if (kakaoShareHelper != null) {
            kakaoShareHelper.onActivityResult(activity, requestCode, resultCode, data);
        }
    }
}
