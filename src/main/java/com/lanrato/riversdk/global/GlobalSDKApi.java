package com.lanrato.riversdk.global;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.api.SdkApi;
import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.facebook.share.FacebookShareManager;
import com.lanrato.riversdk.core.facebook.social.FacebookSocialActivity;
import com.lanrato.riversdk.core.facebook.social.request.SocialRequestUtil;
import com.lanrato.riversdk.core.kakao.KakaoShare;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.DataMap;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.share.SocialShareManager;
import com.lanrato.riversdk.core.share.SocialType;
import com.lanrato.riversdk.core.twitter.TwitterShare;
import com.lanrato.riversdk.stubs.NaverCafeStub;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The global platform's SdkApi: each call is handed to the core class that does that work.
 */
public class GlobalSDKApi implements SdkApi {

    private static final String TAG = "GlobalSDKApi";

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
        SocialShareManager.getInstance().release(activity);
        FacebookShareManager.getInstance().dispose(activity);
        KakaoShare.getInstance().dispose(activity);
        TwitterShare.getInstance().dispose(activity);
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        SocialShareManager.getInstance().forwardActivityResult(activity, requestCode, resultCode, data);
        FacebookShareManager.getInstance().onActivityResult(activity, requestCode, resultCode, data);
        KakaoShare.getInstance().onActivityResult(activity, requestCode, resultCode, data);
        TwitterShare.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void sqSDKInit(Activity activity) {
    }

    @Override
    public void sqSDKInit(Activity activity, SDKCallback callback) {
    }

    @Override
    public void sqSDKSetLocalLanguage(Activity activity, int language) {
    }

    @Override
    public void sqSDKAutoLogin(Activity activity, SDKCallback callback) {
    }

    @Override
    public void sqSDKGuestLogin(Activity activity, SDKCallback callback) {
    }

    @Override
    public void sqSDKGoogleLogin(Activity activity, SDKCallback callback) {
    }

    @Override
    public void sqSDKFacebookLogin(Activity activity, SDKCallback callback) {
    }

    @Override
    public void sqSDKTwitterLogin(Activity activity, SDKCallback callback) {
    }

    @Override
    public void sqSDKHuaweiLogin(Activity activity, SDKCallback callback) {
    }

    @Override
    public void sqSDKNaverLogin(Activity activity, SDKCallback callback) {
    }

    @Override
    public void sqSDKLineLogin(Activity activity, SDKCallback callback) {
    }

    @Override
    public void sqSDKBindPlatform(Activity activity, UserType type, SDKCallback callback) {
    }

    @Override
    public void sqSDKUnbindPlatform(Activity activity, UserType type, SDKCallback callback) {
    }

    @Override
    public void sqSDKPresentLoginView(Activity activity, SDKCallback callback) {
    }

    @Override
    public void sqSDKSetSwitchAccountCallback(SDKCallback callback) {
    }

    @Override
    public void sqSDKSetAccountBindCallback(SDKCallback callback) {
    }

    @Override
    public void sqSDKReportServerCode(Activity activity, String serverCode) {
    }

    @Override
    public void sqSDKReportServerCode(Activity activity, String serverCode, String nickName, String profession) {
    }

    @Override
    public void sqSDKReportServerCode(Activity activity, Bundle customParams) {
    }

    @Override
    public void sqSDKPresentUserCenterView(Activity activity, ShowViewCallback callback) {
    }

    @Override
    public void sqSDKPresentUserBindCenter(Activity activity, ShowViewCallback callback) {
    }

    @Override
    public void sqSDKPresentOnlineChatView(Activity activity) {
    }

    @Override
    public void sqSDKPresentFAQView(Activity activity, ShowViewCallback callback) {
    }

    @Override
    public void sqSDKPresentLocalFAQView(Activity activity, ShowViewCallback callback) {
    }

    @Override
    public void sqSDKInAppPurchase(Activity activity, String currency, String amount, String productId, String productName, String productDes, String extraParam, String eventName, SDKCallback callback) {
    }

    @Override
    public void sqSDKInAppPurchase(Activity activity, String currency, String amount, String productId, String productName, String productDes, String extraParam, String eventName, int quantity, SDKCallback callback) {
    }

    @Override
    public void sqSDKInAppPurchase(Activity activity, String currency, String amount, String productId, String productName, String productDes, String extraParam, String eventName, String productToken, int quantity, SDKCallback callback) {
    }

    @Override
    public void sqSDKInAppPurchase(Activity activity, Bundle customParams, SDKCallback callback) {
    }

    @Override
    public void sqSDKReportGoogleEvent(Context context, String eventName, String userId) {
    }

    @Override
    public void sqSDKReportFacebookEvent(Context context, String eventName, double valueToSum, String userId) {
    }

    @Override
    public void sqSDKPresentNoticeView(Context context, ShowViewCallback callback) {
    }

    @Override
    public void sqSDKLogout(Context context, SDKCallback callback) {
    }

    @Override
    public void sqSDKFacebookShare(final Activity activity, final String contentType, final String contentTitle, final String contentUrl, final String imageUrl, final String description, final SDKCallback callback) {
        SocialShareManager.getInstance().share(activity, SocialType.FACEBOOK_TYPE, contentTitle,
                joinText(description, contentUrl), imageUrl, callback);
    }

    @Override
    public void sqSDKPresentFacebookSocialCenter(final Activity activity, final String biImageUrl, final String digestLink, final String iconImageUrl) {
        DataMap config = SdkInformation.getInstance().getConfigMap();
        Bundle request = new Bundle();
        request.putString(SocialRequestUtil.HOST_KEY, config.getStringData("FBSOCIAL_APP_HOST"));
        request.putString(SocialRequestUtil.SECRET_KEY, config.getStringData("SECRETKEY"));
        UserInformation user = UserInformation.getInstance();
        Bundle params = new Bundle();
        params.putString("appId", config.getStringData("FACEBOOK_APP_ID"));
        params.putString("gameId", config.getStringData("PRODUCTID"));
        params.putString("serverId", user.getServerCode());
        params.putString("roleId", user.getRoleId());
        params.putString("roleName", user.getRoleName());
        params.putString("biImageUrl", biImageUrl);
        params.putString("digestLink", digestLink);
        params.putString("iconImageUrl", iconImageUrl);
        Intent intent = new Intent(activity, FacebookSocialActivity.class);
        intent.putExtra(FacebookSocialActivity.REQUEST_BUNDLE, request);
        intent.putExtra(FacebookSocialActivity.PARAMS_BUNDLE, params);
        activity.startActivity(intent);
    }

    @Override
    public void sqSDKKakaoShare(Activity activity, String contentType, String contentTitle, String contentUrl, String imageUrl, String description, SDKCallback callback) {
        SocialShareManager.getInstance().share(activity, SocialType.KAKAO_TYPE, contentTitle,
                joinText(description, contentUrl), imageUrl, callback);
    }

    @Override
    public void sqSDKOpenWebFloatView(Activity activity, String url, String paramToken, String gameTitle) {
    }

    @Override
    public boolean sqSDKhasLogin() {
        return false;
    }

    @Override
    public void sqSDKRequestGoogleSkuDetail(Activity activity, List<String> skuList, SDKCallback callback) {
    }

    @Override
    public void sqSDKRequestGoogleSkuDetail(Activity activity, int itemType,List<String> skuList, SDKCallback callback) {
    }

    @Override
    public void sqSDKShareToSocialAPP(Activity activity, SocialType socialType, String shareContentPicUrl, String shareContentHashTag, String shareLink, SDKCallback callback) {
        // Messenger shares only the link; the others post hashtag and link as text, the picture as media.
        String text = socialType == SocialType.MESSENGER_TYPE ? shareLink : joinText(shareContentHashTag, shareLink);
        SocialShareManager.getInstance().share(activity, socialType, null, text, shareContentPicUrl, callback);
    }

    @Override
    public void sqSDKShareToSocialAPP(Activity activity, SocialType socialType, String shareContentPicUrl, String shareContentImage, String shareContentVideo, String shareContentHashTag, String shareLink, SDKCallback callback) {
        String media = StringUtils.isNotEmpty(shareContentImage) ? shareContentImage
                : StringUtils.isNotEmpty(shareContentPicUrl) ? shareContentPicUrl : shareContentVideo;
        sqSDKShareToSocialAPP(activity, socialType, media, shareContentHashTag, shareLink, callback);
    }

    @Override
    public void sqSDKInviteFBFriends(Activity activity, String title, String message, SDKCallback callback) {
        // The invite takes a link and a preview image: message is the link, title the image.
        SocialShareManager.getInstance().sendFacebookInvite(activity, message, title, callback);
    }

    @Override
    public void sqSDKFBInGameFriendInfo(Activity activity, SDKCallback callback) {
        SocialShareManager.getInstance().loginFacebook(activity, callback);
    }

    @Override
    public void sqSDKPresentNaverSDKMainView(Activity activity) {
        NaverCafeStub.startHome(activity);
    }

    @Override
    public void sqSDKGetDeepLinkData(Activity activity, Intent intent, final SDKCallback callback) {
        SocialShareManager.getInstance().getDeepLink(activity, intent, new RequestCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int code, Map<String, String> result) {
                callback.onResult(code, result);
            }

            @Override
            public void onFailure(int code, String msg) {
                callback.onResult(code, message(msg));
            }

            @Override
            public void onError(int code, String msg) {
                callback.onResult(code, message(msg));
            }
        });
    }

    @Override
    public void sqSDKOpenLink(Activity activity, String linkUrl, ShowViewCallback callback) {
    }

    @Override
    public void sqSDKSetAdChannelDataCallback(Activity activity, SDKCallback callback) {
    }

    @Override
    public void sqSDKTrackGameEvent(String currency, String realMoney, String productId) {
    }

    @Override
    public void sqSDKSetGameVersion(String gameVersion) {
    }

    @Override
    public void sqSDKOpenGameHelper(Activity activity) {
    }

    private static String joinText(String first, String second) {
        if (StringUtils.isEmpty(first)) {
            return second;
        }
        return StringUtils.isEmpty(second) ? first : first + " " + second;
    }

    private static Map<String, String> message(String msg) {
        Map<String, String> result = new HashMap<>();
        result.put("msg", msg);
        return result;
    }
}
