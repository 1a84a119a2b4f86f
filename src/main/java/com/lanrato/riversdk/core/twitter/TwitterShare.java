/*
 * Runs a Twitter share that can earn an in-game reward, as a chain of asynchronous steps. First
 * the server clock is fetched and its offset from the device clock is kept in a bundle. Then share
 * content is requested from the server, with the picture uploaded in the same call when a path is
 * given. Next the content is posted through SocialManager, and on success the reward is claimed
 * with the returned post id. Every request is timestamped with the corrected clock and signed with
 * the secret key, and each outcome ends in exactly one ShareResultListener.onFinished call.
 */
package com.lanrato.riversdk.core.twitter;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.FileUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.config.LogConfig;
import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.callback.TypedCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.net.NetRequestManager;
import com.lanrato.riversdk.core.share.AwardShareHelper;
import com.lanrato.riversdk.core.share.ShareAwardInfo;
import com.lanrato.riversdk.core.social.manager.SocialManager;
import com.lanrato.riversdk.core.social.callback.SocialCallback;
import com.lanrato.riversdk.core.social.model.ShareContent;

import java.util.Map;

import org.json.JSONObject;

public class TwitterShare extends AwardShareHelper {
    public static final String TAG = "TwitterShare";
    /**
     * Lazily created singleton; volatile so the double-checked locking in getInstance never hands
     * out a half-built object.
     */
    private static volatile TwitterShare instance;

    /**
     * Base URL that each endpoint path is appended to, so it is expected to end with a slash.
     */
    private String socialAppHost;
    private String secretKey;
    /**
     * Set by share and read later inside the server-time callback to choose between the upload
     * path and the plain content request.
     */
    private String picturePath;

    private TwitterShare() {
    }

    public static TwitterShare getInstance() {
        if (instance == null) {
            synchronized (TwitterShare.class) {
                if (instance == null) {
                    instance = new TwitterShare();
                }
            }
        }
        return instance;
    }

    /**
     * Must run before share, since every request is built from socialAppHost and secretKey. The
     * Twitter keys are set on PlatformInfo before validation, so they stay registered even when
     * this throws.
     */
    public void init(Activity activity, Bundle initBundle) {
        this.socialAppHost = initBundle.getString("SOCIAL_APP_HOST");
        this.secretKey = initBundle.getString("SECRETKEY");

        PlatformInfo.setTwitter(ResourceUtils.getString(activity, "com.twitter.sdk.android.CONSUMER_KEY"),
                ResourceUtils.getString(activity, "com.twitter.sdk.android.CONSUMER_SECRET"),
                LogConfig.isDebug());

        // A missing host or key in the bundle stops initialisation here with
        // IllegalArgumentException.
        if (StringUtils.isEmpty(socialAppHost) || StringUtils.isEmpty(secretKey)) {
            throw new IllegalArgumentException("params is null!");
        }

    }

    /**
     * An empty or null path shares without a picture. Otherwise the file must pass isFileReadable
     * before anything is sent, and a false result ends the call without any request.
     */
    public void share(Activity act, ShareAwardInfo awardInfo, String picturePath, ShareResultListener shareResultListener) {
        if (TextUtils.isEmpty(picturePath)) {
            this.picturePath = null;
            requestServerTime(act, buildAwardBundle(awardInfo), shareResultListener);
        } else {
            boolean isFileReadable = isFileReadable(act, picturePath, shareResultListener);
            if (!isFileReadable) {
                return;
            }
            validateAwardInfo(awardInfo);
            // The timestamp callback reads this field, not the argument.
            this.picturePath = picturePath;
            requestServerTime(act, buildAwardBundle(awardInfo), shareResultListener);
        }
    }

    /**
     * Both failure branches pass the server's code and message straight to the listener, so the
     * share chain stops at this first step.
     */
    private void requestServerTime(final Activity act, final Bundle bundle, final ShareResultListener shareResultListener) {

        requestServerTimestamp(act, socialAppHost + "common/time", secretKey, bundle, new RequestCallback<Long>() {
            @Override
            public void onSuccess(int code, Long serverTimestamp) {
                // The offset is in seconds, server minus device. For example, server 1000 and
                // device 990 give 10, and each later timestamp is device seconds plus 10.
                long difference = serverTimestamp - System.currentTimeMillis() / 1000;
                LogHelper.i(TAG, "requestServerTimestamp callbackSuccess serverTimeMillis:" + serverTimestamp + " difference:" + difference);
                bundle.putLong("difference", difference);
                if (!TextUtils.isEmpty(picturePath)) {
                    uploadPicAndRequest(act, picturePath, bundle, shareResultListener);
                } else {
                    requestShareContent(act, bundle, shareResultListener);
                }

            }

            @Override
            public void onFailure(int code, String msg) {
                shareResultListener.onFinished(code, msg);
            }

            @Override
            public void onError(int code, String msg) {
                shareResultListener.onFinished(code, msg);
            }
        });
    }

    /**
     * The timestamp goes into the entity before signing, so the sign covers it together with the
     * fields copied from the bundle; sign itself is added last.
     */
    private void requestShareContent(final Activity act, final Bundle bundle, final ShareResultListener shareResultListener) {
        final RequestEntity entity = new RequestEntity(bundle);
        String url = this.socialAppHost + "ingame/get_twitter_content";
        entity.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000 + bundle.getLong("difference")));
        String sign = generateSign(entity, this.secretKey);
        entity.put("sign", sign);
        NetRequestManager.getInstance().postRequest(act, url, entity, true, new TypedCallback<JSONObject>() {

            @Override
            public void callbackSuccess(JSONObject object) {
                handleShareContent(act, object, bundle, shareResultListener);
            }

            @Override
            public void callbackError(String msg) {
                // Network errors report code 0 with the error text.
                shareResultListener.onFinished(0, msg);
            }
        });

    }

    /**
     * Builds and signs the entity exactly as requestShareContent does and targets the same
     * endpoint, but sends it as an upload with the picture file attached under the part name
     * "pic".
     */
    private void uploadPicAndRequest(final Activity act, String picturePath, final Bundle bundle, final ShareResultListener shareResultListener) {

        final RequestEntity entity = new RequestEntity(bundle);
        String url = this.socialAppHost + "ingame/get_twitter_content";
        entity.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000 + bundle.getLong("difference")));
        String sign = generateSign(entity, this.secretKey);
        entity.put("sign", sign);
        FileUtils.getFileInfo(picturePath);
        NetRequestManager.getInstance().uploadFile(act, url,
                "pic", picturePath, entity, true, new TypedCallback<JSONObject>() {

                    @Override
                    public void callbackSuccess(JSONObject object) {
                        handleShareContent(act, object, bundle, shareResultListener);
                    }

                    @Override
                    public void callbackError(String e) {
                        shareResultListener.onFinished(0, e);
                    }
                });

    }

    /**
     * Goes on to the Twitter post only when parseResult accepts the reply and a "data" object is
     * present; otherwise it finishes with code 0 and the reply's "msg".
     */
    private void handleShareContent(Activity act, JSONObject result, Bundle bundle, ShareResultListener shareResultListener) {

        boolean isParseSuccess = parseResult(result, null);
        JSONObject object = result.optJSONObject("data");
        if (isParseSuccess && null != object) {
            LogHelper.i(TAG, "requestServerForShareContent onSocialSuccess object=" + object.toString());
            String title = object.optString("TITLE");
            String url = object.optString("LINK");
            String imageUrl = object.optString("THUMB");
            String description = object.optString("DESCRIPTION");
            String token = object.optString("TOKEN");
            // The server token is stored in the shared bundle so the reward request, whose entity
            // is built from that bundle, carries it.
            bundle.putString("token", token);
            shareToTwitter(act, title, description, imageUrl, url, bundle, shareResultListener);

        } else {
            shareResultListener.onFinished(0, result.optString("msg"));
        }
    }

    /**
     * Posts the content through a new SocialManager stored in the inherited shareDelegate field.
     * Failure and error pass their code on, and cancel reports -1 with "cancel".
     */
    private void shareToTwitter(final Activity act, String title, String description, String imageUrl, String url,
                                final Bundle bundle, final ShareResultListener shareResultListener) {

        ShareContent shareContent = new ShareContent();
        shareContent.title = title;
        shareContent.description = description;
        shareContent.imageUrl = imageUrl;
        shareContent.linkUrl = url;

        shareDelegate = new SocialManager();
        shareDelegate.setPlatform(PlatformInfo.Platform.TWITTER)
                .share(act, shareContent, new SocialCallback<Bundle>() {
                    public void onFailure(int code, String msg) {
                        LogHelper.w(TAG, "requestTwitterShare onFailed code = " + code + " msg = " + msg);
                        shareResultListener.onFinished(code, msg);
                    }

                    public void onCancel() {
                        LogHelper.w(TAG, "requestTwitterShare onCancel");
                        shareResultListener.onFinished(-1, "cancel");
                    }

                    public void onError(int code, String errMsg, Map<String, Object> map) {
                        LogHelper.w(TAG, "requestTwitterShare onError code = " + code + " msg = " + errMsg);
                        shareResultListener.onFinished(code, errMsg);
                    }

                    @Override
                    public void onSuccess(Bundle data) {
                        // Only a successful post leads to the reward request; the post id is read
                        // from the result bundle under "postId".
                        requestTwitterReward(act, data.getString("postId"), bundle, shareResultListener);
                    }
                });
    }

    // 推送成功后，请求服务器获取奖励
    private void requestTwitterReward(Activity act, String postId, Bundle bundle, final ShareResultListener shareResultListener) {

        // A fresh timestamp is taken here, still corrected by the stored offset, since time has
        // passed during the post.
        String url = this.socialAppHost + "ingame/get_twitter_reward";
        RequestEntity entity = new RequestEntity(bundle);
        entity.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000
                + bundle.getLong("difference")));
        // The sign is computed before postId is put, so postId is not part of the signed entity;
        // an empty postId is left out altogether.
        String sign = generateSign(entity, this.secretKey);
        entity.put("sign", sign);
        if (!StringUtils.isEmpty(postId)) {
            entity.put("postId", postId);
        }

        NetRequestManager.getInstance().postRequest(act, url, entity, true,
                new TypedCallback<JSONObject>() {

                    @Override
                    public void callbackSuccess(JSONObject result) {

                        String msg = result.optString("msg");
                        // Only a "result" of 1 counts as rewarded and is reported as 1; any other
                        // value, including a missing one, is reported as 0.
                        if (result.optInt("result") == 1) {
                            shareResultListener.onFinished(1, msg);
                        } else {
                            shareResultListener.onFinished(0, msg);
                        }
                    }

                    @Override
                    public void callbackError(String e) {
                        shareResultListener.onFinished(0, e);
                    }
                });
    }


}
