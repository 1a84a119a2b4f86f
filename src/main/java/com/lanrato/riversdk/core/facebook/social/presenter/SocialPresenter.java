/*
 * Provides Facebook social features: login, sharing to Facebook or LINE, friend lists, invites and
 * a FAQ dialog, each turning platform callbacks into RequestCallback results. The constructor
 * builds one Facebook AuthClient, one Facebook SocialManager and a SocialRequestUtil, which serve
 * every call except LINE sharing. Success reports code 1. Failures and errors go through
 * notifyFailure, and a cancel becomes a failure with code -1 and a localized message. The host
 * must forward onActivityResult so both managers get results, and call onDestroy to release them.
 */
package com.lanrato.riversdk.core.facebook.social.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.auth.client.AuthClient;
import com.lanrato.riversdk.core.auth.callback.AuthCallback;
import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.facebook.social.request.SocialRequestUtil;
import com.lanrato.riversdk.core.facebook.social.model.Friend;
import com.lanrato.riversdk.core.facebook.social.model.ShareContent;
import com.lanrato.riversdk.core.facebook.social.view.QuestionDialog;
import com.lanrato.riversdk.core.lifecycle.ActivityListener;
import com.lanrato.riversdk.core.social.manager.SocialManager;
import com.lanrato.riversdk.core.social.callback.SocialCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SocialPresenter implements ActivityListener {

    public static final String TAG = "SocialPresenter";

    private AuthClient authManager;

    private SocialManager socialManager;

    private SocialRequestUtil requestUtil;

    public SocialPresenter(Bundle extra) {
        // extra goes only to SocialRequestUtil, where sendInvite later receives it again per call;
        // the platform managers never see it.
        requestUtil = new SocialRequestUtil(extra);
        authManager = new AuthClient().setPlatform(PlatformInfo.Platform.FACEBOOK);
        socialManager = new SocialManager().setPlatform(PlatformInfo.Platform.FACEBOOK);
    }

    public void login(Activity activity, RequestCallback<Bundle> callback) {
        // PlatformInfo.reset runs as soon as startLogin returns, not when the login result
        // arrives.
        startLogin(activity, callback);
        PlatformInfo.reset();
    }

    private void startLogin(final Activity activity, final RequestCallback<Bundle> callback) {
        // The application context is captured so notifyCancel can resolve its string resource
        // later, without holding the activity.
        final Context context = activity.getApplicationContext();
        // The login starts once, chained on the value setCallback returns.
        authManager.setCallback(new AuthCallback<Bundle>() {
                @Override
                public void onSuccess(Bundle loginData) {
                    if (callback != null) {
                        callback.onSuccess(1, loginData);
                    }
                }

                @Override
                public void onFailure(int code, String message) {
                    notifyFailure(code, message, callback);
                }

                @Override
                public void onCancel() {
                    notifyCancel(context, callback);
                }

                @Override
                public void onError(int code, String message, Map map) {
                    // The extra map from onError is dropped, so an error reaches the caller
                    // exactly like a failure.
                    notifyFailure(code, message, callback);
                }
            }).start(activity, 2, null);
    }

    public void finish(Activity activity) {
        // Null or already-finishing activities are skipped, so finish is never requested twice.
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    public void openFaq(Activity activity, String title, String content) {
        LogHelper.i(TAG, "openFaq title = " + title + " content = " + content);
        // The dialog shows only for a live activity with a non-empty title and content. Otherwise
        // the call does nothing and gives no signal.
        if (ActivityUtils.isActivityAlive(activity)
                && StringUtils.isNotEmpty(title) && StringUtils.isNotEmpty(content)) {
            new QuestionDialog(activity, title, content)
                    .show();
        }
    }

    public void shareToFacebook(Activity activity, ShareContent shareContent,
                                final RequestCallback<String> callback) {
        LogHelper.i(TAG, "fbShare content = " + (shareContent == null ? "null" : shareContent.toString()));
        // A dead activity or null shareContent makes the method return without ever calling
        // callback.
        if (ActivityUtils.isActivityAlive(activity) && shareContent != null) {
            final Context context = activity.getApplicationContext();
            // The model is copied field by field into the core ShareContent that SocialManager
            // takes; getContent becomes description.
            com.lanrato.riversdk.core.social.model.ShareContent shareData = new com.lanrato.riversdk.core.social.model.ShareContent();
            shareData.title = shareContent.getTitle();
            shareData.description = shareContent.getContent();
            shareData.imageUrl = shareContent.getImageUrl();
            shareData.linkUrl = shareContent.getLinkUrl();
            socialManager.share(activity, shareData, new SocialCallback<Bundle>() {
                @Override
                public void onSuccess(Bundle result) {
                    if (callback != null) {
                        // The post ID comes from the postId key of the result bundle, or an empty
                        // string when the key is absent.
                        callback.onSuccess(1, result.getString("postId", ""));
                    }
                }

                @Override
                public void onFailure(int code, String message) {
                    notifyFailure(code, message, callback);
                }

                @Override
                public void onCancel() {
                    notifyCancel(context, callback);
                }

                @Override
                public void onError(int code, String message, Map<String, Object> map) {
                    notifyFailure(code, message, callback);
                }
            });
        }
    }

    public void shareToLine(Activity activity, ShareContent shareContent,
                            final RequestCallback<Boolean> callback) {
        LogHelper.i(TAG, "lineShare content = " + (shareContent == null ? "null" : shareContent.toString()));
        if (ActivityUtils.isActivityAlive(activity) && shareContent != null) {
            final Context context = activity.getApplicationContext();
            com.lanrato.riversdk.core.social.model.ShareContent shareData = new com.lanrato.riversdk.core.social.model.ShareContent();
            shareData.title = shareContent.getTitle();
            shareData.description = shareContent.getContent();
            shareData.imageUrl = shareContent.getImageUrl();
            shareData.linkUrl = shareContent.getLinkUrl();

            // A fresh LINE SocialManager is made on each call. onActivityResult and onDestroy
            // reach only the Facebook socialManager field, not this instance.
            new SocialManager().setPlatform(PlatformInfo.Platform.LINE)
                    .share(activity, shareData, new SocialCallback<Bundle>() {
                        @Override
                        public void onSuccess(Bundle result) {
                            if (callback != null) {
                                // Success reports just true; the result bundle is not read.
                                callback.onSuccess(1, true);
                            }
                        }

                        @Override
                        public void onFailure(int code, String message) {
                            notifyFailure(code, message, callback);
                        }

                        @Override
                        public void onCancel() {
                            notifyCancel(context, callback);
                        }

                        @Override
                        public void onError(int code, String message, Map<String, Object> map) {
                            // Delegates to this callback's own onFailure, which ends in
                            // notifyFailure like the other error paths.
                            onFailure(code, message);
                        }
                    });
        }
    }

    public void getInvitableFriends(Activity activity, final RequestCallback<List<Friend>> callback) {
        // The activity must be non-null, because its application context is read before anything
        // else.
        final Context context = activity.getApplicationContext();
        socialManager.getInvitableFriends(activity.getApplicationContext(), new SocialCallback<Bundle[]>() {
            @Override
            public void onSuccess(Bundle[] data) {
                // With null or empty data no result is delivered to callback at all. Each bundle
                // becomes a Friend with token, name and picture, and fbId and state stay unset.
                if (data != null && data.length > 0) {
                    List<Friend> friends = new ArrayList<>();
                    for (Bundle bundle : data) {
                        Friend friend = new Friend();
                        friend.setToken(bundle.getString("inviteToken"));
                        friend.setName(bundle.getString("name"));
                        friend.setPicture(bundle.getString("picture"));
                        friends.add(friend);
                    }
                    callback.onSuccess(1, friends);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                notifyFailure(code, message, callback);
            }

            @Override
            public void onCancel() {
                notifyCancel(context, callback);
            }

            @Override
            public void onError(int code, String message, Map<String, Object> map) {
                notifyFailure(code, message, callback);
            }
        });
    }

    /**
     * 向选中的好友发送邀请，成功后提交请求ID及好友ID
     *
     * @param activity
     * @param title
     * @param message
     * @param friendList
     * @param extra
     */
    public void sendRequestWithFriends(final Activity activity,
                                       String title,
                                       String message,
                                       List<String> friendList,
                                       final Bundle extra,
                                       final RequestCallback<JSONObject> callback) {
        // sendRequest takes message before title, the reverse of this method's parameters. On
        // success the request ID and recipient IDs are read from the bundle keys request and
        // friendsId and passed to the private overload.
        final Context context = activity.getApplicationContext();
        socialManager.sendRequest(activity, message, title, friendList.toArray(
                new String[0]), new SocialCallback<Bundle>() {
            @Override
            public void onSuccess(Bundle data) {
                String requestId = data.getString("request");
                // This local friendList hides the parameter, so the IDs sent to the server come
                // from the platform result, not from the caller's list.
                ArrayList<String> friendList = data.getStringArrayList("friendsId");
                sendRequestWithFriends(activity, requestId, friendList, extra, callback);
            }

            @Override
            public void onFailure(int code, String message) {
                notifyFailure(code, message, callback);
            }

            @Override
            public void onCancel() {
                notifyCancel(context, callback);
            }

            @Override
            public void onError(int code, String message, Map<String, Object> map) {
                notifyFailure(code, message, callback);
            }
        });
    }

    private void sendRequestWithFriends(Activity activity,
                                        String requestId,
                                        List<String> friendList,
                                        Bundle extra,
                                        RequestCallback<JSONObject> callback) {
        // friendList must hold at least one ID. For an empty list the builder stays empty and
        // substring(0, -1) throws StringIndexOutOfBoundsException.
        StringBuilder friendIds = new StringBuilder();
        for (String friendId : friendList) {
            friendIds.append(friendId).append(",");
        }
        // This drops the trailing comma, for example ["11", "22"] builds "11,22," and becomes
        // "11,22".
        String inviteeIds = friendIds.substring(0, friendIds.length() - 1);
        requestUtil.sendInvite(activity, requestId, inviteeIds, extra, callback);
    }

    public void getFriends(Activity activity, final RequestCallback<List<Friend>> callback) {
        final Context context = activity.getApplicationContext();
        // This is the same mapping as getInvitableFriends, but it fills fbId from the fbid key
        // instead of a token. Null or empty data again yields no callback.
        socialManager.getFriends(context, new SocialCallback<Bundle[]>() {
            @Override
            public void onSuccess(Bundle[] data) {
                if (data != null && data.length > 0) {
                    List<Friend> friends = new ArrayList<>();
                    for (Bundle bundle : data) {
                        Friend friend = new Friend();
                        friend.setFbId(bundle.getString("fbid"));
                        friend.setName(bundle.getString("name"));
                        friend.setPicture(bundle.getString("picture"));
                        friends.add(friend);
                    }
                    callback.onSuccess(1, friends);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                notifyFailure(code, message, callback);
            }

            @Override
            public void onCancel() {
                notifyCancel(context, callback);
            }

            @Override
            public void onError(int code, String message, Map<String, Object> map) {
                notifyFailure(code, message, callback);
            }
        });
    }

    //region======SDK生命周期方法
    @Override
    public void onCreate(Activity activity) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {
        // Both managers are released with the application context. The per-call LINE manager from
        // shareToLine is not covered here.
        if (authManager!=null){
            authManager.release(activity.getApplicationContext());
        }
        if (socialManager!=null){
            socialManager.release(activity.getApplicationContext());
        }
    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Every result goes to both managers regardless of requestCode, with auth handled first.
        if (authManager != null) {
            authManager.handleResult(activity, requestCode,
                    resultCode, data);
        }

        if (socialManager != null) {
            socialManager.onActivityResult(activity, requestCode,
                    resultCode, data);
        }
    }
    //endregion

    //region====对外回调统一管理==================================
    private void notifyFailure(int code, String msg, RequestCallback callback) {
        // The raw RequestCallback type lets one helper serve the String, Boolean, List and
        // JSONObject callbacks; a null callback is ignored.
        if (callback != null) {
            callback.onFailure(code, msg);
        }
    }

    private void notifyCancel(Context context, RequestCallback callback) {
        if (callback != null) {
            // A cancel reaches the caller as onFailure with code -1 and the
            // i1_sdk_fb_social_cancel string, so only the code tells it apart from a real failure.
            callback.onFailure(-1, ResourceUtils.getString(context, "i1_sdk_fb_social_cancel"));
        }
    }
    //endregion
}
