/*
 * Declares the contract a game calls into this SDK through: forwarding of Activity lifecycle and
 * result callbacks, initialization and language setup, login through a guest account or several
 * third-party providers, account binding, server and event reporting, in-app purchases, social
 * sharing and invites, and the SDK's own views. Results are handed to SDKCallback or
 * ShowViewCallback arguments, and sqSDKhasLogin is the one method that returns a value directly.
 */
package com.lanrato.riversdk.core.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.share.SocialType;

import java.util.List;

public interface SdkApi {

    /**
     * The nine methods from here through onActivityResult share the names of the Activity
     * callbacks and each takes the Activity it concerns.
     */
    void onCreate (Activity activity);

    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onRestart(Activity activity);

    void onNewIntent(Activity activity, Intent intent);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    /**
     * Two init overloads exist; the second adds an SDKCallback.
     */
    void sqSDKInit(Activity activity);

    void sqSDKInit(Activity activity, SDKCallback callback);

    /**
     * The language is passed as a plain int, and no codes for it are defined in this interface.
     */
    void sqSDKSetLocalLanguage(Activity activity, int language);

    /**
     * Each login entry point, whether auto, guest or one per provider, takes the Activity and an
     * SDKCallback.
     */
    void sqSDKAutoLogin(Activity activity, SDKCallback callback);

    void sqSDKGuestLogin(Activity activity, SDKCallback callback);

    void sqSDKGoogleLogin(Activity activity, SDKCallback callback);

    void sqSDKFacebookLogin(Activity activity, SDKCallback callback);

    void sqSDKTwitterLogin(Activity activity, SDKCallback callback);

    void sqSDKHuaweiLogin(Activity activity, SDKCallback callback);

    void sqSDKNaverLogin(Activity activity, SDKCallback callback);

    void sqSDKLineLogin(Activity activity, SDKCallback callback);

    /**
     * Binding and unbinding pick the platform through a UserType value instead of having one
     * method per provider.
     */
    void sqSDKBindPlatform(Activity activity, UserType type, SDKCallback callback);

    void sqSDKUnbindPlatform(Activity activity, UserType type, SDKCallback callback);

    void sqSDKPresentLoginView(Activity activity, SDKCallback callback);

    /**
     * These two setters take only a callback, with no Activity, so they can be called before any
     * screen is involved.
     */
    void sqSDKSetSwitchAccountCallback(SDKCallback callback);

    void sqSDKSetAccountBindCallback(SDKCallback callback);

    /**
     * Three overloads take the server code alone, the code with nickname and profession, or an
     * arbitrary Bundle of custom parameters.
     */
    void sqSDKReportServerCode(Activity activity, String serverCode);

    void sqSDKReportServerCode(Activity activity, String serverCode, String nickName, String profession);

    void sqSDKReportServerCode(Activity activity, Bundle customParams);

    /**
     * View methods take a ShowViewCallback, except the online chat view, which takes none.
     */
    void sqSDKPresentUserCenterView(Activity activity, ShowViewCallback callback);

    void sqSDKPresentUserBindCenter(Activity activity, ShowViewCallback callback);

    void sqSDKPresentOnlineChatView(Activity activity);

    void sqSDKPresentFAQView(Activity activity, ShowViewCallback callback);

    void sqSDKPresentLocalFAQView(Activity activity, ShowViewCallback callback);

    /**
     * Four purchase overloads each widen the last: quantity is added, then a productToken, while
     * the fourth takes everything as a Bundle; amount is always a String.
     */
    void sqSDKInAppPurchase(Activity activity, String currency, String amount, String productId, String productName,
                            String productDes, String extraParam, String eventName, SDKCallback callback);

    void sqSDKInAppPurchase(Activity activity, String currency, String amount, String productId, String productName,
                            String productDes, String extraParam, String eventName, int quantity, SDKCallback callback);

    void sqSDKInAppPurchase(Activity activity, String currency, String amount, String productId, String productName,
                            String productDes, String extraParam, String eventName, String productToken, int quantity, SDKCallback callback);

    void sqSDKInAppPurchase(Activity activity, Bundle customParams, SDKCallback callback);

    /**
     * Event reporting takes a Context rather than an Activity, and only the Facebook variant
     * carries a double valueToSum.
     */
    void sqSDKReportGoogleEvent(Context context, String eventName, String userId);

    void sqSDKReportFacebookEvent(Context context, String eventName, double valueToSum, String userId);

    void sqSDKPresentNoticeView(Context context, ShowViewCallback callback);

    void sqSDKLogout(Context context, SDKCallback callback);

    void sqSDKFacebookShare(final Activity activity, final String contentType, final String contentTitle,
                            final String contentUrl, final String imageUrl, final String description, final SDKCallback callback) ;

    void sqSDKPresentFacebookSocialCenter(final Activity activity, final String biImageUrl, final String digestLink, final String iconImageUrl);

    void sqSDKKakaoShare(Activity activity, String contentType, String contentTitle, String contentUrl, String imageUrl, String description, SDKCallback callback);

    void sqSDKOpenWebFloatView(Activity activity, String url, String paramToken, String gameTitle);

    /**
     * This is the only method in the interface with a non-void return type.
     */
    boolean sqSDKhasLogin();


    void sqSDKRequestGoogleSkuDetail(Activity activity, List<String> skuList, SDKCallback callback);

    /**
     * This overload adds an int itemType ahead of the SKU list.
     */
    void sqSDKRequestGoogleSkuDetail(Activity activity, int itemType ,List<String> skuList, SDKCallback callback);

    void sqSDKShareToSocialAPP(Activity activity, SocialType socialType, String shareContentPicUrl, String shareContentHashTag, String shareLink, SDKCallback callback);

    /**
     * This overload adds image and video content alongside the picture URL.
     */
    void sqSDKShareToSocialAPP(Activity activity, SocialType socialType, String shareContentPicUrl, String shareContentImage, String shareContentVideo, String shareContentHashTag, String shareLink, SDKCallback callback);

    void sqSDKInviteFBFriends(Activity activity, String title, String message, SDKCallback callback);

    void sqSDKFBInGameFriendInfo(Activity activity, SDKCallback callback);

    void sqSDKPresentNaverSDKMainView(Activity activity);

    void sqSDKGetDeepLinkData(Activity activity, Intent intent, SDKCallback callback);

    void sqSDKOpenLink(Activity activity, String linkUrl, ShowViewCallback callback);

    void sqSDKSetAdChannelDataCallback(Activity activity, SDKCallback callback);

    /**
     * These two take neither an Activity, a Context nor a callback.
     */
    void sqSDKTrackGameEvent(String currency, String realMoney, String productId);

    void sqSDKSetGameVersion(String gameVersion);

    void sqSDKOpenGameHelper(Activity activity);
}
