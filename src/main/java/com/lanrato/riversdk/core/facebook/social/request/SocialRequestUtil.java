/*
 * Sends the social centre's requests to the Facebook social host and turns each JSON reply into a
 * typed result. Every public method except getServerTimestamp hands a path, a params Bundle and a
 * Reader to post. post signs the Bundle with the secret, posts it to host plus path and, once
 * parseResult accepts the reply, gives the reader's value to the RequestCallback. Readers take the
 * reply's data object, a list inside it, the whole reply, or just echo the platform. Host and
 * secret are read once in the constructor and shared by all calls.
 */
package com.lanrato.riversdk.core.facebook.social.request;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.callback.TypedCallback;
import com.lanrato.riversdk.core.constant.ApiPaths;
import com.lanrato.riversdk.core.facebook.constants.FacebookConstants;
import com.lanrato.riversdk.core.facebook.social.model.Friend;
import com.lanrato.riversdk.core.facebook.social.model.RewardItem;
import com.lanrato.riversdk.core.facebook.social.model.RewardRecordItem;
import com.lanrato.riversdk.core.facebook.social.model.ShareContent;
import com.lanrato.riversdk.core.facebook.social.model.SocialInfo;
import com.lanrato.riversdk.core.facebook.web.WebRequestHelper;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.net.NetRequestManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The social centre's backend requests. The request Bundle gives the host (FBSOCIAL_APP_HOST,
 * ending in "/") and the secret (SECRETKEY); every request sends the params Bundle, signed.
 */
public class SocialRequestUtil extends WebRequestHelper {

    public static final String HOST_KEY = "FBSOCIAL_APP_HOST";
    public static final String SECRET_KEY = "SECRETKEY";

    private final String host;
    private final String secretKey;

    /**
     * Both values are read once, so later changes to the Bundle have no effect; a missing host key
     * leaves null, which concatenation turns into URLs starting with "null".
     */
    public SocialRequestUtil(Bundle requestBundle) {
        this.host = requestBundle.getString(HOST_KEY);
        this.secretKey = requestBundle.getString(SECRET_KEY);
    }

    /** Server time in seconds. */
    public void getServerTimestamp(Activity activity, Bundle params, RequestCallback<Long> callback) {
        // Goes through the inherited timestamp request instead of post, so its reply handling and
        // error codes come from WebRequestHelper.
        requestServerTimestamp(activity, host + ApiPaths.SOCIAL_SERVER_TIME, secretKey, params, callback);
    }

    public void getSocialInfo(Activity activity, Bundle params, final RequestCallback<SocialInfo> callback) {
        post(activity, ApiPaths.FBSOCIAL_INFO, params, callback, new Reader<SocialInfo>() {
            @Override
            public SocialInfo read(JSONObject response) {
                // A reply without a data object makes the reader return null, so the caller gets
                // the "no data" failure rather than an empty SocialInfo.
                JSONObject data = response.optJSONObject(FacebookConstants.DATA);
                return data == null ? null : new SocialInfo(data);
            }
        });
    }

    /** [0] Facebook, [1] LINE. */
    public void getShareContent(Activity activity, Bundle params, final RequestCallback<ShareContent[]> callback) {
        post(activity, ApiPaths.FBSOCIAL_SHARE_CONTENT, params, callback, new Reader<ShareContent[]>() {
            @Override
            public ShareContent[] read(JSONObject response) {
                JSONObject data = response.optJSONObject(FacebookConstants.DATA);
                if (data == null) {
                    return null;
                }
                // A platform missing from data still gets an entry: object() substitutes an empty
                // JSONObject, so that ShareContent has every field "" and neither slot is null.
                return new ShareContent[]{new ShareContent(object(data, FacebookConstants.FACEBOOK)),
                        new ShareContent(object(data, FacebookConstants.LINE))};
            }
        });
    }

    /** The data object: can_receive, exist_function. */
    public void getRedPointStatus(Activity activity, Bundle params, final RequestCallback<JSONObject> callback) {
        post(activity, ApiPaths.FBSOCIAL_RED_POINT, params, callback, new Reader<JSONObject>() {
            @Override
            public JSONObject read(JSONObject response) {
                return response.optJSONObject(FacebookConstants.DATA);
            }
        });
    }

    public void getRewardList(Activity activity, Bundle params, final RequestCallback<List<RewardItem>> callback) {
        post(activity, ApiPaths.FBSOCIAL_REWARD_LIST, params, callback, new Reader<List<RewardItem>>() {
            @Override
            public List<RewardItem> read(JSONObject response) {
                // Never returns null, so a reply without data or without the list key succeeds
                // with an empty list instead of failing as getSocialInfo does.
                List<RewardItem> items = new ArrayList<>();
                for (JSONObject item : list(response, RequestEntity.REWARD_LIST)) {
                    items.add(new RewardItem(item));
                }
                return items;
            }
        });
    }

    public void getRewardRecord(Activity activity, Bundle params, final RequestCallback<List<RewardRecordItem>> callback) {
        post(activity, ApiPaths.FBSOCIAL_REWARD_RECORD, params, callback, new Reader<List<RewardRecordItem>>() {
            @Override
            public List<RewardRecordItem> read(JSONObject response) {
                List<RewardRecordItem> items = new ArrayList<>();
                for (JSONObject item : list(response, RequestEntity.RECORD_LIST)) {
                    items.add(new RewardRecordItem(item));
                }
                return items;
            }
        });
    }

    /** The whole answer: can_receive, can_send and data[] of SENDER and COLOR. */
    public void getFriendStatus(Activity activity, List<Friend> friends, Bundle params, RequestCallback<JSONObject> callback) {
        // Only Facebook ids are sent, joined with commas; friends with ids 11 and 22 give "11,22",
        // and an empty list gives "".
        List<String> ids = new ArrayList<>();
        for (Friend friend : friends) {
            ids.add(friend.getFbId());
        }
        // The copy adds the key without changing the caller's Bundle, which can then be reused for
        // later requests.
        Bundle extra = new Bundle(params);
        extra.putString(RequestEntity.FRIEND_LIST, TextUtils.join(",", ids));
        post(activity, ApiPaths.FBSOCIAL_FRIEND_STATUS, extra, callback, WHOLE);
    }

    public void receiveGift(Activity activity, List<String> fbIds, Bundle params, RequestCallback<JSONObject> callback) {
        Bundle extra = new Bundle(params);
        // receiveGift and presentGift build the same params and differ only in the path.
        extra.putString(RequestEntity.LIST, TextUtils.join(",", fbIds));
        post(activity, ApiPaths.FBSOCIAL_RECEIVE_GIFT, extra, callback, WHOLE);
    }

    public void presentGift(Activity activity, List<String> fbIds, Bundle params, RequestCallback<JSONObject> callback) {
        Bundle extra = new Bundle(params);
        extra.putString(RequestEntity.LIST, TextUtils.join(",", fbIds));
        post(activity, ApiPaths.FBSOCIAL_PRESENT_GIFT, extra, callback, WHOLE);
    }

    public void likePage(Activity activity, Bundle params, RequestCallback<JSONObject> callback) {
        post(activity, ApiPaths.FBSOCIAL_LIKE_PAGE, params, callback, WHOLE);
    }

    /** Answers the platform it was given. */
    public void reportShare(Activity activity, String postId, final String platform, Bundle params,
                            RequestCallback<String> callback) {
        Bundle extra = new Bundle(params);
        // A null postId is sent as "" so the key is always present.
        extra.putString(RequestEntity.POST_ID, postId == null ? "" : postId);
        extra.putString(RequestEntity.SHARE_TYPE, platform);
        // The reader ignores the reply and returns platform, so this fails for missing data only
        // when platform itself is null.
        post(activity, ApiPaths.FBSOCIAL_REPORT_SHARE, extra, callback, platformReader(platform));
    }

    /** Answers the platform it was given. */
    public void claimReward(Activity activity, String rewardId, final String platform, Bundle params,
                            RequestCallback<String> callback) {
        Bundle extra = new Bundle(params);
        extra.putString(RequestEntity.REWARD_ID, rewardId);
        extra.putString(RequestEntity.SHARE_TYPE, platform);
        post(activity, ApiPaths.FBSOCIAL_CLAIM_REWARD, extra, callback, platformReader(platform));
    }

    public void sendInvite(Activity activity, String requestId, String inviteeIds, Bundle params,
                           RequestCallback<JSONObject> callback) {
        Bundle extra = new Bundle(params);
        extra.putString(RequestEntity.REQUESTID, requestId);
        extra.putString(RequestEntity.INVITEES, inviteeIds);
        post(activity, ApiPaths.FBSOCIAL_SEND_INVITE, extra, callback, WHOLE);
    }

    /**
     * Turns an accepted reply into the value for onSuccess; returning null makes post report "no
     * data" instead.
     */
    private interface Reader<T> {
        T read(JSONObject response);
    }

    /**
     * It never returns null, so requests using it fail only through parseResult or the network.
     */
    private static final Reader<JSONObject> WHOLE = new Reader<JSONObject>() {
        @Override
        public JSONObject read(JSONObject response) {
            return response;
        }
    };

    /**
     * Captures the platform, so the caller learns which share the answer belongs to without
     * reading the reply.
     */
    private static Reader<String> platformReader(final String platform) {
        return new Reader<String>() {
            @Override
            public String read(JSONObject response) {
                return platform;
            }
        };
    }

    /** Signed post; result 1 gives the reader's value (code 1), else onFailure(0, msg), network onError(10001). */
    private <T> void post(Activity activity, final String path, Bundle params, final RequestCallback<T> callback,
                          final Reader<T> reader) {
        RequestEntity entity = buildRequestEntity(secretKey, params);
        NetRequestManager.getInstance().postRequest(activity, host + path, entity, true, new TypedCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject response) {
                LogHelper.i(TAG, path + " result=" + response);
                // When parseResult returns false, post does nothing more, so any callback in that
                // case comes from parseResult.
                if (parseResult(response, callback)) {
                    T value = reader.read(response);
                    // Null from the reader is the only missing-data case; an empty list or object
                    // counts as success.
                    if (value == null) {
                        callback.onFailure(0, "no data");
                    } else {
                        callback.onSuccess(1, value);
                    }
                }
            }

            @Override
            public void callbackError(String errorMsg) {
                LogHelper.e(TAG, path + " error=" + errorMsg);
                // Every transport error gets the same code, whatever errorMsg says, so callers
                // cannot tell them apart by code.
                callback.onError(10001, errorMsg);
            }
        });
    }

    /**
     * Gives an empty object, never null, for an absent or non-object key, so a ShareContent can
     * always be built.
     */
    private static JSONObject object(JSONObject data, String key) {
        JSONObject object = data.optJSONObject(key);
        return object == null ? new JSONObject() : object;
    }

    /**
     * Keeps only the object entries of data's array under key. Missing data, a missing or
     * non-array key, and non-object entries are skipped; [{..}, 5, null, {..}] gives two items.
     */
    private static List<JSONObject> list(JSONObject response, String key) {
        List<JSONObject> items = new ArrayList<>();
        JSONObject data = response.optJSONObject(FacebookConstants.DATA);
        JSONArray array = data == null ? null : data.optJSONArray(key);
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                items.add(item);
            }
        }
        return items;
    }
}
