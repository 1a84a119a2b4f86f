/*
 * Presenter layer over the base: it reads purchase info and platform from a Bundle and starts the
 * purchase through PurchaseInstrumentation, passing itself as both server request builder and
 * contact handler. It then turns the listener's outcomes into SDKCallback results, tracking and
 * closing the purchase screen. Pre-registration calls are forwarded unchanged, and lifecycle and
 * cancel calls are relayed to the same instrumentation singleton. Helpers convert between
 * PurchaseInfo and OrderInfo and pull a tag out of bracketed error text.
 */
package com.lanrato.riversdk.core.purchase.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.purchase.PurchaseRequestBuilder;
import com.lanrato.riversdk.core.purchase.action.ResupplyAction;
import com.lanrato.riversdk.core.purchase.activity.GooglePlayV3Activity;
import com.lanrato.riversdk.core.purchase.callback.PurchaseListener;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.purchase.task.PurchaseManager;
import com.lanrato.riversdk.data.annotation.RiverLogger;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class PurchasePresenter extends BasePurchasePresenter implements ResupplyAction.ContactListener, PurchaseRequestBuilder {

    public static final String TAG = "PurchasePresenter";

    @Override
    public void startPurchaseFromBundle(Activity activity, Bundle extras, SDKCallback callback) {
        // Both extras are read by key without checks; a missing key yields null, which is passed
        // on to startPurchase.
        PurchaseInfo purchaseInfo = (PurchaseInfo) extras.getSerializable("PURCHASEINFO");
        PlatformInfo.Platform platform = (PlatformInfo.Platform) extras.getSerializable("PURCHASE_PLATFORM");
        // 开始支付流程，发起订单
        startPurchase(activity, purchaseInfo, platform, callback);

    }

    @RiverLogger
    private void startPurchase(final Activity activity, final PurchaseInfo purchaseInfo, PlatformInfo.Platform platform,
                               final SDKCallback purchaseCallback) {
        LogHelper.d(TAG, "startPurchase"
                + " activity=" + activity
                + " purchaseInfo=" + purchaseInfo
                + " platform=" + platform
                + " purchaseCallback=" + purchaseCallback);

        // The listener holds the screen only weakly, so a pending purchase does not keep it alive,
        // and each later get may return null.
        final WeakReference<Activity> activityRef = new WeakReference<Activity>(activity);

        PurchaseInstrumentation.getInstance().purchase(activity, platform, purchaseInfo, this, this, new PurchaseListener<Bundle>() {

            @Override
            public void onFailure(int result, String msg) {
                String logMsg = "[ code = " + result + " ] " + msg ;
                LogHelper.w(TAG, "purchase onFailure msg = " + logMsg) ;
                // Cancel and error also end here: each outcome is tracked, reported with its own
                // code and message, and the purchase screen is closed.
                PurchaseManager.trackFailure(purchaseInfo, result, msg);
                notifyResult(result, msg, purchaseCallback);
                closePurchaseActivity(activityRef.get());
            }

            @Override
            public void onCancel() {
                // Cancellation becomes code -1 with the resource string r1_user_cancel, then takes
                // the same tracking and closing path as a failure.
                onFailure(-1, ResourceUtils.getString(activityRef.get(), "r1_user_cancel"));
            }

            @Override
            public void onError(int code, String msg, Map<String, Object> resultMapInfo) {
                // The result map is dropped, so the caller sees an error exactly like a failure.
                onFailure(code, msg);
            }

            @Override
            public void onSuccess(Bundle result) {
                LogHelper.i(TAG, "purchaseSuccess" + " result:" + StringUtils.toString(result));

                // Nothing is reported and the screen is left open unless both the callback and the
                // result are present.
                if (purchaseCallback != null && result != null) {
                    String productId = "";
                    // The store result's product id wins, with purchaseInfo's id as the fallback,
                    // so a result bundle without that key still reports code 1 with the requested
                    // id.
                    if (result.containsKey("productId")) {
                        productId = result.getString("productId");
                    } else {
                        productId = purchaseInfo.getProductId();
                    }

                    Map<String, String> resultMapInfo = new HashMap<String, String>();
                    resultMapInfo.put("productId", productId);
                    purchaseCallback.onResult(1, resultMapInfo);

                    // First-purchase tracking runs at most once, guarded by the monitor's record
                    // of reported events.
                    if (!RiverDataMonitor.getInstance().hasReportedEvent("first_purchase")) {
                        RiverDataMonitor.getInstance().trackFirstPurchase(purchaseInfo);
                    }

                    closePurchaseActivity(activityRef.get());
                }
            }
        });
    }

    @Override
    @RiverLogger
    public void getPreRegisterReward(final Activity activity, PlatformInfo.Platform platform, final PurchaseInfo purchaseInfo, StorePurchaseData preStorePurchaseData, PurchaseListener<Bundle> listener) {
        LogHelper.d(TAG, "getPreRegisterReward"
                + " activity=" + activity
                + " platform=" + platform
                + " purchaseInfo=" + purchaseInfo
                + " preStorePurchaseData=" + preStorePurchaseData
                + " listener=" + listener);
        // Passes itself as both request builder and contact handler, as the regular purchase does.
        PurchaseInstrumentation.getInstance().getPreRegisterReward(activity, platform, purchaseInfo, this, preStorePurchaseData, this, listener);

    }

    @Override
    @RiverLogger
    public void checkUserFromPreRegister(final Context context, PlatformInfo.Platform platform, final PurchaseInfo purchaseInfo, final PurchaseListener<Bundle> listener) {
        LogHelper.d(TAG, "checkUserFromPreRegister"
                + " context=" + context
                + " platform=" + platform
                + " purchaseInfo=" + purchaseInfo
                + " listener=" + listener);
        PurchaseInstrumentation.getInstance().checkUserFromPreRegister(context, platform, purchaseInfo, listener);
    }

    private void closePurchaseActivity(Activity activity) {
        // Only a live GooglePlayV3Activity is finished; any other screen stays open.
        if (ActivityUtils.isActivityAlive(activity) && activity instanceof GooglePlayV3Activity) {
            activity.finish();
        }
    }

    @Override
    public String extractBracketed(String msg) {
        // Matches '[', the shortest run of characters, then ':]', and returns that run: "[E12:]
        // failed" gives "E12", "[a:][b:]" gives "a", and text without this shape gives an empty
        // string. The pattern is compiled on every call.
        String pattern = "\\[(.*?)\\:]";
        String tagStr = "";

        // 创建 Pattern 对象
        Pattern r = Pattern.compile(pattern);

        // 现在创建 matcher 对象
        Matcher m = r.matcher(msg);
        if (m.find()) {
            tagStr = m.group(1);
        }

        return tagStr;
    }

    public boolean isPurchaseBlocked(Activity activity) {
        if (!hasPurchaseContext(activity)) {
            return true;
        }
        return false;
    }

    private boolean hasPurchaseContext(Context activity) {
        return true;
    }

    /**
     * Copies the caller's purchase fields onto a new order along with the given order id and
     * product details; the session id is read from SdkInformation at the moment the order is
     * built.
     */
    protected OrderInfo buildOrder(String orderId, PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails) {
        OrderInfo orderInfo = new OrderInfo();
        orderInfo.setOrderId(orderId);
        orderInfo.setProductDetails(productDetails);
        orderInfo.setProductId(purchaseInfo.getProductId());
        orderInfo.setCpOrderId(purchaseInfo.getCpOrderId());
        orderInfo.setRemark(purchaseInfo.getRemark());
        orderInfo.setRoleId(purchaseInfo.getRoleId());
        orderInfo.setRoleLevel(purchaseInfo.getRoleLevel());
        orderInfo.setRoleName(purchaseInfo.getRoleName());
        orderInfo.setServerId(purchaseInfo.getServerId());
        orderInfo.setPurchaseType(purchaseInfo.getPurchaseType());
        orderInfo.setSessionId(SdkInformation.getInstance().getSessionId());
        orderInfo.setLoginAccount(purchaseInfo.getLoginAccount());
        orderInfo.setUserId(purchaseInfo.getUserId());
        return orderInfo;
    }

    /**
     * 购买回来
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

        super.onActivityResult(activity, requestCode, resultCode, data);
        // The base call does nothing, so this forwards the result to the latest purchase action.
        PurchaseInstrumentation.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * 释放当前购买流程
     */
    @Override
    public void onDestroy(Activity context) {
        super.onDestroy(context);
        // Releases only the purchase this screen started.
        PurchaseInstrumentation.getInstance().destroy(context);
    }


    /**
     * 取消当前购买流程
     */
    @Override
    public void cancel() {
        // Sets the base busy flag first, then flags the latest purchase action as cancelled.
        super.cancel();
        PurchaseInstrumentation.getInstance().cancel();
    }


    /**
     * 将OrderInfo的信息生成PurchaseInfo
     */
    protected PurchaseInfo toPurchaseInfo(OrderInfo oi) {

        //防御性判断
        if (null == oi) {
            return null;
        }

        // Carries back the fields buildOrder took from PurchaseInfo, plus the reward, but not the
        // order id, product details or session id.
        PurchaseInfo purchaseInfo = new PurchaseInfo();
        purchaseInfo.setUserId(oi.getUserId());
        purchaseInfo.setLoginAccount(oi.getLoginAccount());
        purchaseInfo.setRoleId(oi.getRoleId());
        purchaseInfo.setRoleName(oi.getRoleName());
        purchaseInfo.setRoleLevel(oi.getRoleLevel());
        purchaseInfo.setServerId(oi.getServerId());
        purchaseInfo.setRemark(oi.getRemark());
        purchaseInfo.setCpOrderId(oi.getCpOrderId());
        purchaseInfo.setProductId(oi.getProductId());

        purchaseInfo.setPurchaseType(oi.getPurchaseType());

        purchaseInfo.setReward(oi.getReward());
        return purchaseInfo;
    }


}
