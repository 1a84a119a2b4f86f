/*
 * Runs a share-for-reward flow against one social platform and reports the outcome through a
 * single listener callback. It first asks the app server for its time to get a clock offset. If an
 * image is given, it uploads the image through the share delegate. It then fetches signed share
 * content, sends the message, and on success requests the reward. `init` must run first: it
 * supplies the host, the signing key and the delegate. A shared Bundle carries the award fields,
 * the time offset and the server token from step to step.
 */
package com.lanrato.riversdk.core.kakao;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.callback.TypedCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.net.NetRequestManager;
import com.lanrato.riversdk.core.share.AwardShareHelper;
import com.lanrato.riversdk.core.share.ShareAwardInfo;
import com.lanrato.riversdk.core.social.callback.SocialCallback;
import com.lanrato.riversdk.core.social.manager.SocialManager;
import com.lanrato.riversdk.core.social.model.ShareContent;

import java.util.Map;

import org.json.JSONObject;

/**
 * description : KakaoShare
 *
 */
public class KakaoShare extends AwardShareHelper {

    public static final String TAG = "KakaoShare";

    /**
     * Lazily created singleton; volatile so a thread reading it outside the lock sees a fully
     * constructed instance.
     */
    private static volatile KakaoShare INSTANCE;

    /**
     * Double-checked locking: the second null check inside the lock keeps two threads that both
     * passed the first check from creating two instances.
     */
    public static KakaoShare getInstance() {
        if(INSTANCE == null) {
            synchronized (KakaoShare.class) {
                if(INSTANCE == null) {
                    INSTANCE = new KakaoShare();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Endpoint paths are appended to this value with no separator, so a host ending in "/" gives
     * "<host>/common/time".
     */
    private String appHost;

    private String secretKey;

    /**
     * Image chosen by shareAward, read only when the server time arrives, to decide between
     * uploading an image and requesting content directly.
     */
    private String pendingImageUrl;

    private KakaoShare(){}

    /**
     * Fields and the delegate are assigned before validation, so they are already set when the
     * IllegalArgumentException is thrown for an empty host or key.
     */
    public void init(Bundle params) {
        appHost = params.getString("SOCIAL_APP_HOST");
        secretKey = params.getString("SECRETKEY");
        PlatformInfo.init();
        shareDelegate = new SocialManager().setPlatform(PlatformInfo.Platform.KAKAO);

        if (StringUtils.isEmpty(appHost) || StringUtils.isEmpty(secretKey)) {
            throw new IllegalArgumentException("params is null!");
        }
    }

    /**
     * With no image, pendingImageUrl is cleared so an image from an earlier call is not uploaded
     * again. With an image, an unreadable file ends the flow here, and the award info is validated
     * before any request.
     */
    public void shareAward(Activity activity, ShareAwardInfo awardInfo ,String imageUrl, ShareResultListener listener) {
        if(TextUtils.isEmpty(imageUrl)) {
            pendingImageUrl = null;
            requestServerTimestamp(activity, buildAwardBundle(awardInfo), listener);
        } else {
            if(!isFileReadable(activity, imageUrl, listener)) {
                return;
            }
            validateAwardInfo(awardInfo);
            pendingImageUrl = imageUrl;
            requestServerTimestamp(activity, buildAwardBundle(awardInfo), listener);
        }
    }

    /**
     * Turns the server time (seconds) into an offset from local time. Later signed requests add
     * the offset to local time so their timestamps match the server clock. Example: server 1000,
     * local 990 gives difference 10.
     */
    private void requestServerTimestamp(final Activity activity, final Bundle params, final ShareResultListener listener) {
        String url = appHost + "common/time";
        requestServerTimestamp(activity, url, secretKey, params, new RequestCallback<Long>() {
            @Override
            public void onSuccess(int resultCode, Long serverTime) {
                // Server time is in seconds, so local milliseconds are divided by 1000 before
                // subtracting.
                long localTimeMillis = System.currentTimeMillis() / 1000;
                long difference = serverTime - localTimeMillis;
                LogHelper.i(TAG, "requestServerTimestamp callbackSuccess serverTimeMillis:" + serverTime + " difference:" + difference);
                // Stored in the shared Bundle, which later becomes the body of both signed
                // requests.
                params.putLong("difference", difference);

                if(!TextUtils.isEmpty(pendingImageUrl)) {
                    uploadImage(activity, pendingImageUrl, params, listener);
                } else {
                    requestKakaoContent(activity, null, params, listener);
                }
            }

            @Override
            public void onFailure(int resultCode, String message) {
                listener.onFinished(resultCode, message);
            }

            @Override
            public void onError(int errorCode, String message) {
                listener.onFinished(errorCode, message);
            }
        });
    }

    private void uploadImage(final Activity activity, String imageUrl, final Bundle params, final ShareResultListener listener) {
        LogHelper.i(TAG, "uploadImage");
        // Upload failure and error both report code 0; onError drops its code and extras by
        // forwarding to onFailure. Cancel reports -1.
        shareDelegate.uploadImage(activity, imageUrl, new SocialCallback<Bundle>() {
            public void onFailure(int code, String msg) {
                notifyResult(0, msg, listener);
            }

            public void onCancel() {
                notifyResult(-1, "user cancel!", listener);
            }

            public void onError(int code, String msg, Map<String, Object> extras) {
                onFailure(code, msg);
            }

            @Override
            public void onSuccess(Bundle data) {
                // The uploaded image's URL is passed on as imageUrl, so it replaces the server
                // thumbnail in the shared content.
                String image_url = data.getString("RESOURCE_URL");
                requestKakaoContent(activity, image_url, params, listener);
            }
        });
    }

    private void requestKakaoContent(final Activity activity, final String imageUrl, final Bundle params, final ShareResultListener listener) {
        RequestEntity requestEntity = new RequestEntity(params);
        String url = appHost + "ingame/get_kakao_content";
        // The timestamp is added before generateSign so that the signature covers it; the sign
        // itself is added afterwards and is not part of its own input.
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000 + params.getLong("difference"));
        requestEntity.put("timestamp", timestamp);
        //设置签名
        String sign = generateSign(requestEntity, secretKey);
        requestEntity.put("sign", sign);
        NetRequestManager.getInstance().postRequest(activity, url, requestEntity, true, new TypedCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject jsonObject) {
                handleKakaoContent(activity, imageUrl, params, jsonObject, listener);
            }

            @Override
            public void callbackError(String error) {
                // Any transport failure reports code 10001 with a localized message, not the raw
                // error text.
                notifyResult(10001, ResourceUtils.getString(activity, "r1_network_error"), listener);
            }
        });
    }

    /**
     * Only "result" equal to 1 with a "data" object leads to sending. A null response or missing
     * data reports "server error!"; any other result reports the server's "msg" with code 0.
     */
    private void handleKakaoContent(final Activity activity,final String imageUrl, final Bundle params, JSONObject result, final ShareResultListener listener) {
        if(result == null) {
            notifyResult(0, "server error!", listener);
            return;
        }
        int code = result.optInt("result");
        if(1 == code) {
            JSONObject data = result.optJSONObject("data");
            if(null != data) {
                String title = data.optString("TITLE");
                String link = data.optString("LINK");
                String imageThumb = data.optString("THUMB");
                String description = data.optString("DESCRIPTION");
                String token = data.optString("TOKEN");
                // The server token goes into the shared Bundle, so the later reward request
                // carries it.
                params.putString("token", token);

                ShareContent content = new ShareContent();
                content.title = title;
                // An uploaded image takes priority; without one, the server's THUMB URL is used.
                if(imageUrl != null) {
                    content.imageUrl = imageUrl;
                } else {
                    content.imageUrl = imageThumb;
                }
                content.linkUrl = link;
                content.description = description;
                sendKakaoMessage(activity, content, params, listener);
            } else {
                notifyResult(0, "server error!", listener);
            }
        } else {
            String msg = result.optString("msg");
            notifyResult(0, msg, listener);
        }
    }

    private void sendKakaoMessage(final Activity activity, ShareContent content, final Bundle params, final ShareResultListener listener) {
        // When init has not set a delegate, nothing is sent and the listener receives no call.
        if (shareDelegate != null) {
            shareDelegate.share(activity, content, new SocialCallback<Bundle>() {

                public void onFailure(int code, String msg) {
                    notifyResult(0, msg, listener);
                }

                public void onCancel() {
                    notifyResult(-1, "user cancel!", listener);
                }

                public void onError(int code, String msg, Map<String, Object> extras) {
                    onFailure(code, msg);
                }

                @Override
                public void onSuccess(Bundle bundle) {
                    // The reward is requested only after the delegate reports a successful share.
                    requestKakaoReward(activity, params, listener);
                }
            });
        }
    }

    private void requestKakaoReward(final Activity activity, final Bundle params, final ShareResultListener listener) {
        RequestEntity requestEntity = new RequestEntity(params);
        String url = appHost + "ingame/get_kakao_reward";
        // A fresh timestamp is computed, because time has passed during the share. The same offset
        // keeps it aligned with the server clock.
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000 + params.getLong("difference"));
        requestEntity.put("timestamp", timestamp);
        String sign = generateSign(requestEntity, secretKey);
        requestEntity.put("sign", sign);
        NetRequestManager.getInstance().postRequest(activity, url, requestEntity, true, new TypedCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject jsonObject) {
                handleKakaoReward(jsonObject, listener);
            }

            @Override
            public void callbackError(String error) {
                notifyResult(10001, ResourceUtils.getString(activity, "r1_network_error"), listener);
            }
        });
    }

    /**
     * A result of 1 reports code 1, and anything else reports 0. The server's "msg" is passed
     * through in both cases.
     */
    private void handleKakaoReward(JSONObject result, ShareResultListener listener) {
        if(result == null) {
            notifyResult(0, "server error!", listener);
        } else {
            String msg = result.optString("msg");
            int code = result.optInt("result");
            if(1 == code) {
                notifyResult(1, msg, listener);
            } else {
                notifyResult(0, msg, listener);
            }
        }
    }

    /**
     * A null listener is allowed; the result is then dropped.
     */
    private void notifyResult(int code, String msg, ShareResultListener listener) {
        if(null != listener) {
            listener.onFinished(code, msg);
        }
    }

}
