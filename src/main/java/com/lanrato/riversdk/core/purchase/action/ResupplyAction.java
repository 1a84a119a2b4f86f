/*
 * Chain step that re-delivers a store purchase through ResupplyPlugin and tells the chain's caller
 * the outcome. A null or empty list fails at once. Several purchases are queued together with
 * addTaskPatch, and the caller is still given a failure. A single purchase goes either through the
 * plugin's dialog or straight to addResupplyTask, depending on showDialog. Both paths share the
 * callback from resultCallback. context.proceed is never called, so this step always ends the
 * chain.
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
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.purchase.utils.PurchaseAnalyzeHandler;
import com.lanrato.riversdk.core.resupply.callback.ResupplyCallback;
import com.lanrato.riversdk.core.resupply.manager.ResupplyPlugin;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 补单用的自定义行为类
 *
 */
public class ResupplyAction extends PurchaseAction<List<StorePurchaseData>> {
    public static final String NAME = "ResupplyAction";
    /**
     * May be null; then onContactService skips the customer-service hook.
     */
    private ContactListener contactListener;
    /**
     * Defaults to true; only the three-argument constructor can turn the dialog off.
     */
    private boolean showDialog = true;

    public ResupplyAction(String name, ContactListener contactListener) {
        super(name);
        this.contactListener = contactListener;
    }

    public ResupplyAction(String name, ContactListener contactListener, boolean showDialog) {
        super(name);
        this.contactListener = contactListener;
        this.showDialog = showDialog;
    }

    /**
     * 补单流程
     *
     * @param chain              内购中间对象
     * @param storePurchaseDatas 内部SDK自定义的实体类列表
     */
    @Override
    public void execute(PurchaseAction.Chain chain, List<StorePurchaseData> storePurchaseDatas) {
        // The chain passed in must be a PurchaseActionContext, or the cast throws
        // ClassCastException.
        PurchaseActionContext context = (PurchaseActionContext) chain;
        if (storePurchaseDatas == null || storePurchaseDatas.size() == 0) {
            LogHelper.w(NAME, "the storePurchaseDatas is empty!");
            notifyFailure(context.activityRef.get().getApplicationContext(), context.callback);
            return;
        }
        LogHelper.w(NAME, "storePurchaseDatas = " + StringUtils.toString(storePurchaseDatas));
        // 多笔时批量加入补单任务
        if (storePurchaseDatas.size() > 1) {
            // The purchases are handed to the plugin, but the caller still gets notifyFailure for
            // this request.
            ResupplyPlugin.getInstance().addTaskPatch(storePurchaseDatas);
            notifyFailure(context.activityRef.get().getApplicationContext(), context.callback);
            return;
        }

        // Exactly one purchase remains at this point.
        StorePurchaseData storePurchaseData = storePurchaseDatas.get(0);
        // Without the dialog, the purchase is sent at once, and the caller is told its result.
        if (showDialog) {
            resupplySingle(context, storePurchaseData);
        } else {
            ResupplyPlugin.getInstance().addResupplyTask(context.activityRef.get(), storePurchaseData, resultCallback(context, storePurchaseData));
        }
    }

    /**
     * 直接补单
     *
     * @param context           上下文
     * @param storePurchaseData 内部SDK自定义的实体类
     */
    public void resupplySingle(final PurchaseActionContext context, final StorePurchaseData storePurchaseData) {
        final Activity activity = context.activityRef.get();
        ResupplyPlugin resupplyPlugin = ResupplyPlugin.getInstance();
        // 补单弹窗插件
        resupplyPlugin.showResupplyDialog(activity, storePurchaseData, context.paramsBuilder, resultCallback(context, storePurchaseData));
    }

    /**
     * Hands the re-delivery's outcome to the chain's caller.
     */
    private ResupplyCallback<JSONObject> resultCallback(final PurchaseActionContext context, final StorePurchaseData storePurchaseData) {
        // The activity is read once, when the callback is built, and later used for the fallback
        // message.
        final Activity activity = context.activityRef.get();
        return new ResupplyCallback<JSONObject>() {
            @Override
            public void onResupplySuccess(JSONObject jsonObject) {
                // Success needs a non-null reply with result 1. On success, the bundle carries
                // productId so the caller knows which product was restored.
                if (jsonObject != null) {
                    int result = jsonObject.optInt("result");
                    String msg = jsonObject.optString("msg");
                    if (result == 1) {
                        Bundle bundle = new Bundle();
                        bundle.putString("productId", storePurchaseData.getProductId());
                        context.callback.onSuccess(bundle);
                    } else {
                        onResupplyFailure(msg);
                    }
                } else {
                    // A null reply is treated as a failure with the default network-error text.
                    onResupplyFailure(null);
                }
            }

            @Override
            public void onResupplyFailure(String message) {
                String errorMessage = message;
                // A null or empty message falls back to the localized r1_network_error string.
                if (StringUtils.isEmpty(errorMessage)) {
                    errorMessage = ResourceUtils.getString(activity.getApplicationContext(), "r1_network_error");
                }
                // Every failure path, including cancel and contact-service, ends here with code
                // 10001.
                context.callback.onFailure(10001, errorMessage);
            }

            @Override
            public void onContactService() {
                if (ResupplyAction.this.contactListener != null) {
                    // The customer-service hook runs first, and then the flow still ends as a
                    // failure.
                    ResupplyAction.this.contactListener.contactCS(activity);
                }
                onResupplyFailure(null);
            }

            @Override
            public void onResupplyCancel() {
                // A cancel by the user is reported as a failure with the default message.
                onResupplyFailure(null);
            }
        };
    }

    private void reportAnalytics(Context context, String message, PlatformInfo.Platform sdkPlatform, Map<String, String> params) {
        // A new analytics handler is made per call; the given params map is passed through
        // unchanged.
        PurchaseAnalyzeHandler purchaseAnalyzeHandler = new PurchaseAnalyzeHandlerImpl();
        purchaseAnalyzeHandler.analyze(context, 20060, 20060, message, sdkPlatform, params);
    }

    /**
     * Supplied by the caller to open customer service; it is called before the failure callback.
     */
    public interface ContactListener {
        /**
         * 联系客服回调函数
         *
         * @param activity 当前的activity
         */
        void contactCS(Activity activity);
    }

}
