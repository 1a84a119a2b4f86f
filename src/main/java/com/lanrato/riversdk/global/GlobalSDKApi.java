package com.lanrato.riversdk.global;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.core.api.SdkApi;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.share.SocialType;
import com.lanrato.riversdk.core.constant.ApiPaths;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.core.webveiew.manager.WebViewCacheInterceptorInst;
import com.lanrato.riversdk.core.review.GameReviewManager;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;

import java.util.List;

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
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void sqSDKInit(Activity activity) {
    }

    @Override
    public void sqSDKInit(Activity activity, SDKCallback callback) {
        GameReviewManager.getInstance().getSDKReviewConfig(activity);
        WebViewCacheInterceptorInst.getInstance().init(activity);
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
        WebViewUtil.openUrl(activity, WebViewUtil.withAccount(ApiPaths.url(ApiPaths.WEB_USER_CENTER)), callback);
    }

    @Override
    public void sqSDKPresentUserBindCenter(Activity activity, ShowViewCallback callback) {
        WebViewUtil.openUrl(activity, WebViewUtil.withAccount(ApiPaths.url(ApiPaths.WEB_BIND_CENTER)), callback);
    }

    @Override
    public void sqSDKPresentOnlineChatView(Activity activity) {
        WebViewUtil.openUrl(activity, WebViewUtil.withAccount(ApiPaths.url(ApiPaths.WEB_ONLINE_CHAT)), null);
    }

    @Override
    public void sqSDKPresentFAQView(Activity activity, ShowViewCallback callback) {
        WebViewUtil.openUrl(activity, WebViewUtil.withAccount(ApiPaths.url(ApiPaths.WEB_FAQ)), callback);
    }

    @Override
    public void sqSDKPresentLocalFAQView(Activity activity, ShowViewCallback callback) {
        WebViewUtil.openUrl(activity, ApiPaths.WEB_LOCAL_FAQ, callback);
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
        WebViewUtil.openUrl(context, WebViewUtil.withAccount(ApiPaths.url(ApiPaths.WEB_NOTICE)), callback);
    }

    @Override
    public void sqSDKLogout(Context context, SDKCallback callback) {
    }

    @Override
    public void sqSDKFacebookShare(final Activity activity, final String contentType, final String contentTitle, final String contentUrl, final String imageUrl, final String description, final SDKCallback callback) {
    }

    @Override
    public void sqSDKPresentFacebookSocialCenter(final Activity activity, final String biImageUrl, final String digestLink, final String iconImageUrl) {
    }

    @Override
    public void sqSDKKakaoShare(Activity activity, String contentType, String contentTitle, String contentUrl, String imageUrl, String description, SDKCallback callback) {
    }

    @Override
    public void sqSDKOpenWebFloatView(Activity activity, String url, String paramToken, String gameTitle) {
        WebViewUtil.openWebFloatView(activity, url, paramToken, gameTitle);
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
    }

    @Override
    public void sqSDKShareToSocialAPP(Activity activity, SocialType socialType, String shareContentPicUrl, String shareContentImage, String shareContentVideo, String shareContentHashTag, String shareLink, SDKCallback callback) {
    }

    @Override
    public void sqSDKInviteFBFriends(Activity activity, String title, String message, SDKCallback callback) {
    }

    @Override
    public void sqSDKFBInGameFriendInfo(Activity activity, SDKCallback callback) {
    }

    @Override
    public void sqSDKPresentNaverSDKMainView(Activity activity) {
    }

    @Override
    public void sqSDKGetDeepLinkData(Activity activity, Intent intent, SDKCallback callback) {
    }

    @Override
    public void sqSDKOpenLink(Activity activity, String linkUrl, ShowViewCallback callback) {
        WebViewUtil.openUrl(activity, linkUrl, callback);
    }

    @Override
    public void sqSDKSetAdChannelDataCallback(Activity activity, SDKCallback callback) {
    }

    @Override
    public void sqSDKTrackGameEvent(String currency, String realMoney, String productId) {
        // The event's key and value (as trackGameEvent takes them) may open the review prompt.
        GameReviewManager.getInstance().checkShowReviewDialog(RiverSDKApplicationProxy.getCurrentActivity(), realMoney, productId);
    }

    @Override
    public void sqSDKSetGameVersion(String gameVersion) {
    }

    @Override
    public void sqSDKOpenGameHelper(Activity activity) {
    }
}
