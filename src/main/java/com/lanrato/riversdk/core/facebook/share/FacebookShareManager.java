/*
 * Runs a rewarded Facebook share as a chain of asynchronous steps. It fetches the server time,
 * then fetches the share content (uploading a picture in the same request when a path is given),
 * posts it through SocialManager, and finally asks the server to grant the reward. One Bundle is
 * passed through every step and carries the clock difference and the share token, so each request
 * is built from it. The picture path waits in the pendingTarget field between share and the time
 * callback. loadConfig must run before share, because every URL and signature uses appHost and
 * secretKey.
 */
package com.lanrato.riversdk.core.facebook.share;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.FileUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.callback.TypedCallback;
import com.lanrato.riversdk.core.facebook.constants.FacebookConstants;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.net.NetRequestManager;
import com.lanrato.riversdk.core.share.AwardShareHelper;
import com.lanrato.riversdk.core.share.AwardShareHelper.ShareResultListener;
import com.lanrato.riversdk.core.share.ShareAwardInfo;
import com.lanrato.riversdk.core.social.callback.SocialCallback;
import com.lanrato.riversdk.core.social.manager.SocialManager;
import com.lanrato.riversdk.core.social.model.ShareContent;

import java.util.Map;

import org.json.JSONObject;

public class FacebookShareManager extends AwardShareHelper {
    public static final String TAG = "FacebookShare";
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile FacebookShareManager instance = null;

    private FacebookShareManager() {
    }

    public static FacebookShareManager getInstance() {
        // The unlocked check skips locking once the instance exists. The second check inside the
        // lock stops two threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (FacebookShareManager.class) {
                if (instance == null) {
                    instance = new FacebookShareManager();
                }
            }
        }
        return instance;
    }

    /**
     * Both are set by loadConfig. appHost is joined directly to relative paths such as
     * common/time, and secretKey is appended to every signature string.
     */
    private String appHost;
    private String secretKey;
    /**
     * 待上传的分享图片路径
     */
    private String pendingTarget;

    /**
     * 加载基础配置项
     *
     * @param extraMetaData 渠道的metaDate数据
     */
    public void loadConfig(Bundle extraMetaData) {
        appHost = extraMetaData.getString("FBSOCIAL_APP_HOST");
        secretKey = extraMetaData.getString("SECRETKEY");
        // A missing value stops configuration with IllegalArgumentException, so the problem shows
        // up here and not at the first request.
        if (StringUtils.isEmpty(appHost) || StringUtils.isEmpty(secretKey)) {
            throw new IllegalArgumentException("params is null!");
        }
    }

    /**
     * 分享接口
     *
     * @param awardInfo 游戏后台奖励需要的参数
     * @param target    分享图片的绝对路径
     */
    public void share(Activity activity, final ShareAwardInfo awardInfo, String target, ShareResultListener listener) {
        //获取服务器后台时间戳
        if (TextUtils.isEmpty(target)) {
            // Cleared so that a path left over from an earlier call is not uploaded. The time
            // callback reads this field to choose between the plain content request and the
            // upload.
            pendingTarget = null;
            requestServerTime(activity, buildAwardBundle(awardInfo), listener);
        } else {
            // When isFileReadable returns false the share stops here and no server request is
            // made.
            if (!isFileReadable(activity, target, listener)) return;
            validateAwardInfo(awardInfo);
            // Stored in a field because the callback in requestServerTime reads it later. A second
            // share call made before that callback arrives replaces it.
            pendingTarget = target;
            requestServerTime(activity, buildAwardBundle(awardInfo), listener);
        }
    }

    private void requestServerTime(final Activity activity, final Bundle bundle, final ShareResultListener listener) {
        String pathUrl = appHost + "common/time";
        requestServerTimestamp(activity, pathUrl, secretKey, bundle, new RequestCallback<Long>() {

            @Override
            public void onSuccess(int code, Long serverTimestamp) {
                // Example: a server time of 1005 and a local time of 1000 seconds give a
                // difference of 5. Each later step then sends System.currentTimeMillis()/1000 + 5,
                // so its timestamp follows the server clock.
                long localTimestamp = System.currentTimeMillis() / 1000;
                long difference = serverTimestamp - localTimestamp;
                LogHelper.i(TAG, "requestServerTimestamp callbackSuccess serverTimeMillis:" + serverTimestamp + " difference:" + difference);
                // Kept in the shared bundle because every later request rebuilds its timestamp
                // from it.
                bundle.putLong("difference", difference);

                // The route depends on the field, not on the share argument: a path set in share
                // leads to the multipart upload, and otherwise only the text content is requested.
                if (!TextUtils.isEmpty(pendingTarget)) {
                    uploadSharePicture(activity, pendingTarget, bundle, listener);
                } else {
                    requestShareContent(activity, bundle, listener);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                listener.onFinished(code, message);
            }

            @Override
            public void onError(int code, String message) {
                listener.onFinished(code, message);
            }
        });
    }

    /**
     * 请求服务器的分享内容（文字）
     */
    private void requestShareContent(final Activity activity, final Bundle bundle, final ShareResultListener listener) {
        // Built fresh from the bundle. timestamp is added before sign so the signature covers it,
        // and sign is added after so it is not part of its own input.
        RequestEntity genericParam = new RequestEntity(bundle);
        String pathUrl = appHost + "ingame/get_share_content";
        genericParam.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000 + bundle.getLong("difference")));
        genericParam.put("sign", generateSign(genericParam, secretKey));

        NetRequestManager.getInstance().postRequest(activity, pathUrl, genericParam, true, new TypedCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject jsonObject) {
                handleShareContent(activity, jsonObject, bundle, listener);
            }

            @Override
            public void callbackError(String errorMsg) {
                // A network failure reports code 0 with the error text, the same code used when
                // the server rejects the request.
                listener.onFinished(0, errorMsg);
            }
        });

    }

    private void uploadSharePicture(final Activity activity, String pictureTarget, final Bundle bundle, final ShareResultListener listener) {

        RequestEntity genericParam = new RequestEntity(bundle);
        // Same endpoint and signed fields as requestShareContent, but here the picture travels as
        // a file part named pic.
        String pathUrl = appHost + "ingame/get_share_content";
        genericParam.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000 + bundle.getLong("difference")));
        genericParam.put("sign", generateSign(genericParam, secretKey));
        FileUtils.getFileInfo(pictureTarget);

        NetRequestManager.getInstance().uploadFile(activity, pathUrl, "pic", pictureTarget, genericParam, true, new TypedCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject jsonObject) {
                handleShareContent(activity, jsonObject, bundle, listener);
            }

            @Override
            public void callbackError(String errorMsg) {
                listener.onFinished(0, errorMsg);
            }
        });
    }

    /**
     * 解析JSON数据发起分享到facebook
     */
    private void handleShareContent(final Activity activity, JSONObject jsonObject, final Bundle bundle, final ShareResultListener listener) {
        //检查是否有解析错误
        boolean isParseSuccess = parseResult(jsonObject, null);

        // parseResult gets no callback, so on failure it reports nothing itself. The else branch
        // sends the server's msg to the listener with code 0.
        JSONObject data = jsonObject.optJSONObject("data");
        if (isParseSuccess && null != data) {
            LogHelper.i(TAG, "requestServerForShareContent onSocialSuccess object=" + data.toString());
            String title = data.optString(FacebookConstants.TITLE);
            String url = data.optString(FacebookConstants.LINK);
            String imgUrl = data.optString(FacebookConstants.THUMB);
            String description = data.optString(FacebookConstants.DESCRIPTION);
            // The token goes into the shared bundle, from which requestShareReward later builds
            // its request entity.
            bundle.putString("token", data.optString(FacebookConstants.TOKEN));
            shareToFacebook(activity, title, description, imgUrl, url, bundle, listener);
        } else {
            listener.onFinished(0, jsonObject.optString("msg"));
        }
    }

    private void shareToFacebook(final Activity activity, String shareTitle, String shareContent, String shareImageUrl, String shareUrl, final Bundle bundle, final ShareResultListener listener) {
        ShareContent content = new ShareContent();
        content.title = shareTitle;
        content.description = shareContent;
        content.imageUrl = shareImageUrl;
        content.linkUrl = shareUrl;

        // A new SocialManager is created for each share and replaces the inherited shareDelegate
        // field.
        shareDelegate = new SocialManager();
        shareDelegate.setPlatform(PlatformInfo.Platform.FACEBOOK).share(activity, content, new SocialCallback<Bundle>() {
            public void onFailure(int code, String message) {
                LogHelper.w(TAG, "requestFBShare onFailed code = " + code + " msg = " + message);
                listener.onFinished(code, message);
            }

            public void onCancel() {
                LogHelper.w(TAG, "requestFBShare onCancel");
                // Cancellation reports code -1 with the message cancel, which keeps it apart from
                // the 0 used for server and network failures.
                listener.onFinished(-1, "cancel");
            }

            public void onError(int errorCode, String msg, Map<String, Object> extra) {
                LogHelper.w(TAG, "requestFBShare onError code = " + errorCode + " msg = " + msg);
                listener.onFinished(errorCode, msg);
            }

            // Posting succeeded. The postId from the result bundle goes to the reward request,
            // which leaves it out when it is null or empty.
            @Override
            public void onSuccess(Bundle resultBundle) {
                //验证分享完成
                requestShareReward(activity, resultBundle.getString("postId"), bundle, listener);
            }
        });
    }

    /**
     * 发送验证
     */
    private void requestShareReward(final Activity activity, final String postId, final Bundle bundle, final ShareResultListener listener) {
        String pathUrl = appHost + "ingame/get_share_reward";
        RequestEntity genericParam = new RequestEntity(bundle);
        genericParam.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000 + bundle.getLong("difference")));
        genericParam.put("sign", generateSign(genericParam, secretKey));
        // postId is added after sign has been computed, so it is sent with the request but is not
        // part of the signed string.
        if (!StringUtils.isEmpty(postId)) {
            genericParam.put("postId", postId);
        }

        NetRequestManager.getInstance().postRequest(activity, pathUrl, genericParam, true, new TypedCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject jsonObject) {
                // Only result 1 counts as rewarded and reports code 1. Any other value, including
                // a missing field that optInt reads as 0, reports 0 with the server's msg.
                String errorMsg = jsonObject.optString("msg");
                //上报成功
                if (jsonObject.optInt("result") == 1) {
                    listener.onFinished(1, errorMsg);
                } else {
                    listener.onFinished(0, errorMsg);
                }
            }

            @Override
            public void callbackError(String errorMsg) {
                listener.onFinished(0, errorMsg);
            }
        });

    }

}
