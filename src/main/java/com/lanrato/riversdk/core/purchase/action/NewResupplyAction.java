/*
 * Ends a purchase chain by re-delivering purchases that are described as ResupplyPurchaseInfo
 * entries. A null or empty list fails at once. With several entries, each one is saved through
 * ResupplyManager and the caller gets one failure with code 10001. A single entry is sent through
 * purchaseResupply, and its callback turns each outcome into the chain caller's onSuccess or
 * onFailure. context.proceed is never called, so this step always finishes the chain through the
 * callback.
 */
package com.lanrato.riversdk.core.purchase.action;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.dao.PurchaseAnalyzeHandlerImpl;
import com.lanrato.riversdk.core.purchase.utils.PurchaseAnalyzeHandler;
import com.lanrato.riversdk.core.resupply.callback.ResupplyCallback;
import com.lanrato.riversdk.core.resupply.manager.ResupplyManager;
import com.lanrato.riversdk.core.resupply.model.ResupplyPurchaseInfo;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 补单
 */
@Deprecated
public class NewResupplyAction extends PurchaseAction<List<ResupplyPurchaseInfo>> {
    public static final String NAME = "NewResupplyAction";
    /**
     * May be null; then onContactService skips the customer-service hook.
     */
    private ContactListener contactListener;

    public NewResupplyAction(String name, ContactListener contactListener) {
        super(name);
        this.contactListener = contactListener;
    }

    @Override
    public void execute(PurchaseAction.Chain chain, List<ResupplyPurchaseInfo> resupplyPurchaseInfos) {
        // The chain passed in must be a PurchaseActionContext, or the cast throws
        // ClassCastException.
        PurchaseActionContext context = (PurchaseActionContext) chain;
        if (resupplyPurchaseInfos == null || resupplyPurchaseInfos.size() == 0) {
            LogHelper.w(NAME, "the resupplyPurchaseInfos is empty!");
            notifyFailure(context.activityRef.get().getApplicationContext(), context.callback);
            return;
        }
        LogHelper.w(NAME, "resupplyPurchaseInfos size = " + resupplyPurchaseInfos.size());
        // Several entries are only stored for later, never sent here.
        if (resupplyPurchaseInfos.size() > 1) {
            String message;
            for (int i = 0; i < resupplyPurchaseInfos.size(); i++) {
                ResupplyPurchaseInfo resupplyPurchaseInfo = resupplyPurchaseInfos.get(i);
                // 多笔需要补单的商品时，直接保存补单信息
                ResupplyManager.getInstance().saveInfo(context.activityRef.get().getApplicationContext(), resupplyPurchaseInfo);
                // 最后一个商品的提示
                if (i == resupplyPurchaseInfos.size() - 1) {
                    // The message is fetched only at the last index, so the caller hears once. For
                    // 3 entries, indexes 0, 1 and 2 are saved, then onFailure fires.
                    message = ResourceUtils.getString(context.activityRef.get(), "r1_network_error");
                    context.callback.onFailure(10001, message);
                }
            }
        } else {
            resupplySingle(context, resupplyPurchaseInfos.get(0));
        }
    }

    /**
     * 直接补单
     *
     * @param context             上下文
     * @param resupplyPurchaseInfo 需要补单的信息
     */
    public void resupplySingle(final PurchaseActionContext context, final ResupplyPurchaseInfo resupplyPurchaseInfo) {
        final Activity activity = context.activityRef.get();
        ResupplyManager resupplyManager = ResupplyManager.getInstance();
        resupplyManager.purchaseResupply(activity, resupplyPurchaseInfo, new ResupplyCallback<JSONObject>() {
            @Override
            public void onResupplySuccess(JSONObject jsonObject) {
                Bundle bundle = new Bundle();
                // A null reply counts as success with an empty bundle. A result other than 1 goes
                // to onResupplyFailure with the server's msg.
                if (jsonObject != null) {
                    int result = jsonObject.optInt("result");
                    String msg = jsonObject.optString("msg");
                    if (result == 1) {
                        context.callback.onSuccess(bundle);
                    } else {
                        onResupplyFailure(msg);
                    }
                } else {
                    context.callback.onSuccess(bundle);
                }
            }

            @Override
            public void onResupplyFailure(String message) {
                // Every failure path, including cancel and contact-service, ends here. It reports
                // to analytics and then calls onFailure with code 10001.
                String errorMessage = message;
                // A null or empty message falls back to the localized r1_network_error string.
                if (StringUtils.isEmpty(errorMessage)) {
                    errorMessage = ResourceUtils.getString(activity.getApplicationContext(), "r1_network_error");
                }
                // 上报补单失败
                reportAnalytics(activity.getApplicationContext(), errorMessage, context.platformInfo.getPlatform(), resupplyPurchaseInfo.getPurchaseRequestEntity());
                context.callback.onFailure(10001, errorMessage);
            }

            @Override
            public void onContactService() {
                // The customer-service hook runs first, and then the flow still ends as a failure.
                if (NewResupplyAction.this.contactListener != null) {
                    NewResupplyAction.this.contactListener.contactCS(activity);
                }
                onResupplyFailure(null);
            }

            @Override
            public void onResupplyCancel() {
                // A cancel by the user is reported as a failure with the default message.
                onResupplyFailure(null);
            }
        });
    }

    /**
     * Supplied by the caller to open customer service for the current activity.
     */
    public interface ContactListener {
        /**
         * 客服
         *
         * @param activity 当前activity
         */
        void contactCS(Activity activity);
    }

    /**
     * A new analytics handler is made per call. The purchase request entity is sent as its params.
     */
    private void reportAnalytics(Context context, String message, PlatformInfo.Platform sdkPlatform, Map<String, String> params) {
        PurchaseAnalyzeHandler purchaseAnalyzeHandler = new PurchaseAnalyzeHandlerImpl();
        purchaseAnalyzeHandler.analyze(context, 20060, 20060, message, sdkPlatform, params);
    }
}
