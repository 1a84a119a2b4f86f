/*
 * Static helpers around a purchase flow. openPurchase validates its input, fills account fields
 * from the logged-in user, picks the store from the SDK data bundle and sets that store's keys,
 * then starts GooglePlayV3Activity with the view class path, platform and purchase info as extras.
 * Other helpers store purchase fields through PurchaseDao, send result codes to an SDKCallback
 * either at once or after the web view is dismissed, report failures to RiverDataMonitor, and look
 * up a pre-registration product id. The class holds no state of its own; it reads and writes
 * SdkInformation, UserInformation, PlatformInfo and the callback registry.
 */
package com.lanrato.riversdk.core.purchase.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.purchase.activity.GooglePlayV3Activity;
import com.lanrato.riversdk.core.purchase.dao.PurchaseDao;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.data.annotation.RiverLogger;

import java.util.HashMap;
import java.util.Map;

public class PurchaseManager {

    public static final String TAG = "PurchaseManager";

    @RiverLogger
    public static void openPurchase(Activity activity, String viewClassPath, PurchaseInfo purchaseInfo) {
        LogHelper.d(TAG, "openPurchase" +
                " activity=" + activity +
                " viewClassPath=" + viewClassPath +
                " purchaseInfo=" + purchaseInfo);

        // Bad input only logs and returns; no callback is told, so the caller gets no result.
        if(StringUtils.isEmpty(viewClassPath)) {
            LogHelper.e(TAG, "viewClassPath is empty!!!!");
            return;
        }

        if(purchaseInfo == null) {
            LogHelper.e(TAG, "purchaseInfo is null!!!!");
            return;
        }

        //Improve payment information, such as getting login information
        fillAccountInfo(purchaseInfo);

        String store = SdkInformation.getInstance().getDataBundle().getStringData("RiverSDK.Store");
        LogHelper.i(TAG, "openPurchase store=" + store);
        PlatformInfo.Platform platform;
        // Only the exact value "oneStore" selects OneStore; any other value, including null or
        // "googlePlay", falls through to Google Play with GOOGLE_API_KEY.
        if ("oneStore".equals(store)) {
            String oneStoreKey = SdkInformation.getInstance().getConfigMap().getStringData("ONESTORE_API_KEY");
            String oneStoreAppId = SdkInformation.getInstance().getConfigMap().getStringData("ONESTORE_APPID");
            PlatformInfo.setOneStore(oneStoreAppId, oneStoreKey);
            platform = PlatformInfo.Platform.ONESTORE;
        } else {
            PlatformInfo.setGooglePlayKey(SdkInformation.getInstance().getConfigMap().getStringData("GOOGLE_API_KEY"));
            platform = PlatformInfo.Platform.GOOGLEPLAY;
        }

        // The platform keys are already set and purchaseInfo already filled before this check, so
        // a dead activity skips only the launch.
        if(ActivityUtils.isActivityAlive(activity)) {
            LogHelper.i(TAG, "startActivity GooglePlayV3Activity platform=" + platform + " purchaseInfo=" + StringUtils.toString(purchaseInfo));
            Intent intent = new Intent(activity, GooglePlayV3Activity.class);
            intent.putExtra("PURCHASE_PLATFORM", platform);
            // This key must match the one GooglePlayV3Activity.init reads, or the activity
            // finishes without a view.
            intent.putExtra("IVIEW_CLASS_PATH", viewClassPath);
            intent.putExtra("PURCHASEINFO", purchaseInfo);
            activity.startActivity(intent);
        }
    }

    /**
     * purchaseInfo must be non-null, since every getter is called on it. Eight fields are written
     * under PREF_ keys through PurchaseDao with the application context.
     */
    public static void savePurchaseInfo(Activity activity, PurchaseInfo purchaseInfo) {
        PurchaseDao dao = new PurchaseDao();
        Bundle bundle = new Bundle();
        bundle.putString("PREF_PRODUCTID", purchaseInfo.getProductId());
        bundle.putString("PREF_SERVER_CODE", purchaseInfo.getServerId());
        bundle.putString("PREF_ROLE_ID", purchaseInfo.getRoleId());
        bundle.putString("PREF_ROLE_NAME", purchaseInfo.getRoleName());
        bundle.putString("PREF_ROLE_LEVEL", purchaseInfo.getRoleLevel());
        bundle.putString("PREF_CP_ORDERID", purchaseInfo.getCpOrderId());
        bundle.putString("PREF_REMARK", purchaseInfo.getRemark());
        bundle.putInt("PREF_PURCHASE_TYPE", purchaseInfo.getPurchaseType());

        dao.setBundle(activity.getApplicationContext(), bundle);
    }

    /**
     * sends the result to the callback once the web view is dismissed
     */
    protected static void showViewThenCallback(final int code, final String msg, final SDKCallback callback) {

        // code, msg and callback are final so this anonymous listener can use them later, when the
        // dismissal happens.
        ShowViewCallback dismissCallback = new ShowViewCallback() {

            @Override
            public void onViewShow() {

            }

            @Override
            public void onViewDismiss() {
                sendCallback(code, msg, callback);
            }
        };

        // Nothing is sent now; the result goes out only when the WEBVIEW callback registered here
        // receives onViewDismiss.
        SDKCallbackInstance.getInstance().registerCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW, dismissCallback);

    }

    /**
     * A null callback drops the result silently. The "msg" key is added only for a non-empty
     * message, so sendCallback(0, "", cb) calls cb.onResult(0, {}) with an empty map.
     */
    protected static void sendCallback(int code, String msg, SDKCallback callback) {
        if(callback != null) {
            Map<String, String> map = new HashMap<String, String>();
            if(StringUtils.isNotEmpty(msg)) {
                map.put("msg", msg);
            }
            callback.onResult(code, map);
        }
    }

    public static void trackFailure(PurchaseInfo purchaseInfo, int statusCode, String statusMsg) {
        // For example, statusCode 3 and statusMsg "busy" give "[3]busy".
        String errorMsg = "[" + statusCode + "]" + statusMsg;

        int reason = 20001;
        // The reason code and the THIRD_PARTY platform are fixed here, whatever store was used.
        RiverDataMonitor.getInstance().trackPurchaseFailed(purchaseInfo, PlatformInfo.Platform.THIRD_PARTY, reason, errorMsg);
    }


    /**
     * whether a pre-register product is configured for the Google Play store
     */
    public static boolean hasPreRegister(Context context) {
        String store = SdkInformation.getInstance().getDataBundle().getStringData("RiverSDK.Store");
        // Only the exact store value "googlePlay" can have a pre-registration; "oneStore" or a
        // null store gives false without looking up the id.
        if (!"googlePlay".equals(store)) {
            return false;
        }
        //pre register product id
        String preRegisterId = getPreRegisterId(context);
        return StringUtils.isNotEmpty(preRegisterId);
    }

    public static String getPreRegisterId(Context context) {
        // The data bundle value wins; the string resource is read only when that value is empty
        // and a context is given. The result can still be null or empty.
        String preRegisterId = SdkInformation.getInstance().getDataBundle().getStringData("RiverSDK.PreRegisterId");
        if(TextUtils.isEmpty(preRegisterId) && context != null) {
            preRegisterId = ResourceUtils.getString(context, "gp_pre_register_product_id");
        }
        return preRegisterId;
    }

    /**
     * improve payment information, such as getting login information
     */
    protected static void fillAccountInfo(PurchaseInfo purchaseInfo) {
        if(purchaseInfo == null) {
            return;
        }
        //fill login account
        if(TextUtils.isEmpty(purchaseInfo.getLoginAccount())) {
            purchaseInfo.setLoginAccount(UserInformation.getInstance().getLoginAccount());
        }
        //fill login user ID
        if(TextUtils.isEmpty(purchaseInfo.getUserId())) {
            purchaseInfo.setUserId(UserInformation.getInstance().getUserId());
        }
    }
}
