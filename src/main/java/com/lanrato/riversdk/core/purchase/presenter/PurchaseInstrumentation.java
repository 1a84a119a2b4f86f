/*
 * Turns SDK purchase requests into tasks. Each public flow configures a fresh PurchaseAction with
 * platform, listener and any sub-actions, adds the config-driven extra parameter, then submits a
 * named PurchaseTask to PurchaseTaskPool; the task's run calls the matching method on that action.
 * Only the regular purchase schedules a timeout and attaches PurchaseActionListener, which records
 * the order and store purchase across its callbacks and keeps ResupplyPlugin's saved orders in
 * step. Cancel, activity results and destroy act only on actions remembered by purchase, so
 * product queries and pre-registration flows are not reached by them.
 */
package com.lanrato.riversdk.core.purchase.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.purchase.PurchaseAction;
import com.lanrato.riversdk.core.purchase.PurchaseRequestBuilder;
import com.lanrato.riversdk.core.purchase.action.BaseAction;
import com.lanrato.riversdk.core.purchase.action.PreRegisterEndAction;
import com.lanrato.riversdk.core.purchase.action.ResupplyAction;
import com.lanrato.riversdk.core.purchase.callback.PurchaseListener;
import com.lanrato.riversdk.core.purchase.listener.BasePurchaseActionListener;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.purchase.task.PurchaseManager;
import com.lanrato.riversdk.core.purchase.task.PurchaseTask;
import com.lanrato.riversdk.core.purchase.task.PurchaseTaskPool;
import com.lanrato.riversdk.core.resupply.manager.ResupplyPlugin;
import com.lanrato.riversdk.data.annotation.RiverLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONObject;

/**
 * Process-wide entry point that wraps each purchase request in a PurchaseTask on PurchaseTaskPool.
 * Every flow builds a new PurchaseAction on each call. The regular purchase also keeps its action
 * in a field, so cancel and onActivityResult reach the latest regular purchase, and under its
 * screen, so destroy releases only that screen's own purchase.
 */
@RiverLogger
public class PurchaseInstrumentation {

	private static final String TAG = "PInstrumentation";

	/**
	 * Replaced by each purchase call and cleared by destroy when its screen is the one released;
	 * cancel and onActivityResult read it.
	 */
	private PurchaseAction purchaseAction;
	/**
	 * Weak keys: an entry disappears once its screen is no longer referenced elsewhere, so screens
	 * that never reach destroy are not held here. A second purchase from the same screen replaces
	 * the first entry.
	 */
	private final Map<Context, PurchaseAction> screenActions = new WeakHashMap<Context, PurchaseAction>();
	private static volatile PurchaseInstrumentation instance;
	private PurchaseInstrumentation() {
	}

	/**
	 * Double-checked locking: the volatile field lets the unlocked first check see a fully built
	 * instance, and the lock makes concurrent first callers share one object.
	 */
	public static PurchaseInstrumentation getInstance() {
		if (null == instance) {
			synchronized (PurchaseInstrumentation.class) {
				if (null == instance) {
					instance = new PurchaseInstrumentation();
				}
			}
		}
		return instance;
	}

	//===============================================================普通购买====================================================================================
	public void purchase(final Activity activity, final PlatformInfo.Platform platform, final PurchaseInfo purchaseInfo,
						 PurchaseRequestBuilder serverAction, ResupplyAction.ContactListener contactServiceAction, PurchaseListener<Bundle> purchaseListener) {
		LogHelper.d("PurchaseInstrumentation", "purchase" + " activity=" + activity + " platform=" + platform + " purchaseInfo=" + purchaseInfo
				+ " serverAction=" + serverAction + " contactServiceAction=" + contactServiceAction + " purchaseListener=" + purchaseListener);
		// Each purchase gets its own action, kept as the latest and under its screen.
		final PurchaseAction action = new PurchaseAction();
		this.purchaseAction = action;
		screenActions.put(activity, action);

		// The listener gets the application context, so it keeps no reference to the screen.
		// ResupplyAction, carrying the caller's contact handler, is the only sub-action.
		action
				.setPlatform(platform)
				.setPurchaseInfo(purchaseInfo)
				.setListener(purchaseListener)
				.setActionListener(new PurchaseActionListener(activity.getApplicationContext()))
				.setServerAction(serverAction)
                .addActions(new BaseAction[]{new ResupplyAction("ResupplyAction", contactServiceAction)});

		// 添加需要额外处理的参数
		addExtParams(action);

		PurchaseTask task = new PurchaseTask("purchase", action) {
			@Override
			public void run() {
				action.purchase(activity);
			}
		};
		PurchaseTaskPool.getInstance().submit(task);
		// The timeout is keyed by "purchase", the same name given to the task above; no other flow
		// schedules one.
		PurchaseTaskPool.getInstance().scheduleTimeout("purchase");
	}

	//===============================================================获取商品信息====================================================================================
	/**
	 * 查询指定的商品信息
	 */
	public void queryProductIdDetails(Context context, PlatformInfo.Platform platform, int purchaseType,
			List<String> productIds, final PurchaseListener<JSONObject> listener) {
		LogHelper.d("PurchaseInstrumentation", "queryProductIdDetails"
				+ " context=" + context
				+ " platform=" + platform
				+ " type=" + purchaseType
				+ " productIds=" + productIds
				+ " listener=" + listener);
		
		// Only platform and listener are set: no purchase info, server builder, sub-actions or
		// timeout. The action is not remembered, so cancel cannot reach it.
		final PurchaseAction action = new PurchaseAction();
		
		action.setPlatform(platform)
		      .setListener(listener);

		// 添加需要额外处理的参数
		addExtParams(action);
		PurchaseTask task = new PurchaseTask("queryProductIdDetails", action) {
			@Override
			public void run() {
				action.queryProductIdDetails(context, purchaseType, productIds);
			}
		};
		PurchaseTaskPool.getInstance().submit(task);

	}

	//===============================================================预注册领取奖励====================================================================================
	/**
	 * 预注册领取奖励
	 */
	public void getPreRegisterReward(final Activity activity, PlatformInfo.Platform platform,
			final PurchaseInfo purchaseInfo,
			PurchaseRequestBuilder serverAction, final StorePurchaseData prePurchaseData,
			ResupplyAction.ContactListener contactServiceAction, final PurchaseListener<Bundle> listener) {
		LogHelper.d("PurchaseInstrumentation", "getPreRegisterReward"
				+ " activity=" + activity
				+ " platform=" + platform
				+ " purchaseInfo=" + purchaseInfo
				+ " serverAction=" + serverAction
				+ " prePurchaseData=" + prePurchaseData
				+ " contactServiceAction=" + contactServiceAction
				+ " listener=" + listener);

		final PurchaseAction action = new PurchaseAction();

		// PreRegisterEndAction is added before ResupplyAction, which here is built with false as
		// its third argument.
		action.setPlatform(platform)
				.setPurchaseInfo(purchaseInfo)
				.setServerAction(serverAction)
				.setListener(listener)
				.addActions(new BaseAction[]{new PreRegisterEndAction("PreRegisterEndAction"),
						new ResupplyAction("ResupplyAction", contactServiceAction, false)});

		// 添加需要额外处理的参数
		addExtParams(action);

		PurchaseTask task = new PurchaseTask("getPreRegisterReward", action) {
			@Override
			public void run() {
				action.getPreRegisterReward(activity, prePurchaseData);
			}
		};
		PurchaseTaskPool.getInstance().submit(task);

	}

	//===============================================================检查预注册====================================================================================
	/**
	 * 检查用户是否来自预注册
	 */
	public void checkUserFromPreRegister(final Context context, PlatformInfo.Platform platform,
			final PurchaseInfo purchaseInfo,
			final PurchaseListener<Bundle> listener) {
		LogHelper.d("PurchaseInstrumentation", "checkUserFromPreRegister"
				+ " context=" + context
				+ " platform=" + platform
				+ " purchaseInfo=" + purchaseInfo
				+ " listener=" + listener);
		// Platform, purchase info and listener only, with no server builder or sub-actions.
		final PurchaseAction action = new PurchaseAction();

		action.setPlatform(platform)
				.setPurchaseInfo(purchaseInfo)
				.setListener(listener);

		// 添加需要额外处理的参数
		addExtParams(action);

		PurchaseTask task = new PurchaseTask("checkUserFromPreRegister", action) {
			@Override
			public void run() {
				action.checkUserFromPreRegister(context);
			}
		};
		PurchaseTaskPool.getInstance().submit(task);
	}




	//===============================================共同方法====================================================================================
	/**
	 * 取消当前购买流程
	 */
	public void cancel() {
		LogHelper.d();
		LogHelper.e(TAG, "cancel");
		// Does nothing before any purchase or after destroy cleared the field.
		if(null != this.purchaseAction){
			this.purchaseAction.setCancelled(true);
		}
	}

	/**
	 * 购买回来
	 */
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

		LogHelper.d("PurchaseInstrumentation", "onActivityResult"
				+ " activity=" + activity
				+ " requestCode=" + requestCode
				+ " resultCode=" + resultCode
				+ " data=" + data);

		// Results go to the latest purchase action, whichever screen reports them.
		if (null != this.purchaseAction) {
			this.purchaseAction.onActivityResult(activity, requestCode, resultCode, data);
		}
	}

	/**
	 * 释放当前购买流程
	 */
	public void destroy(Context context) {
		LogHelper.d("PurchaseInstrumentation", "destory" + " context=" + context);

		// Only this screen's own purchase is released; another screen's keeps running.
		PurchaseAction action = screenActions.remove(context);
		// remove returns null for a screen that never started a purchase or whose weak entry is
		// already gone.
		if (null != action) {
			action.destroy(context) ;
		}
		// Clears the latest pointer only when this screen owned it, so another screen's newer
		// purchase stays reachable by cancel and onActivityResult.
		if (action == this.purchaseAction) {
			this.purchaseAction = null;
		}

	}

	private void addExtParams(PurchaseAction action) {
		LogHelper.d("PurchaseInstrumentation", "addExtParams" + " action=" + action);

		if (null == action) {
			return;
		}

		String pid = SdkInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
		// The literals sit on the left of equals, so a missing config value reads as no match and
		// the flag is not added.
		if ("global".equals(SdkInformation.getInstance().getConfigMap().getStringData("PTCODE")) && "173".equals(pid)) {
			action.putExtParam("useOldStatusCode", true);
		}
	}


	/**
	 * orderInfo and purchaseData are filled by earlier callbacks and read by later ones, so the
	 * later branches act only after getOrderIdEnd and inAppPurchaseEnd have run for this purchase.
	 */
	private static class PurchaseActionListener extends BasePurchaseActionListener {
		private static final String TAG = "CPActionListener";
		private OrderInfo orderInfo;
		private Context context;
		private StorePurchaseData purchaseData;

		public PurchaseActionListener(Context context) {
			this.context = context;
		}

		public void queryPurchaseEnd(int code, List<StorePurchaseData> storePurchaseDatas) {
			LogHelper.i(TAG, "CustomPurchaseActionListener queryPurchaseEnd code:" + code + " storePurchaseDatas:" + StringUtils.toString(storePurchaseDatas));
			// Works on a copy, leaving the caller's list untouched. Entries whose product id
			// equals the pre-register id are dropped: three purchases with one matching leave two
			// for ResupplyPlugin; if all match, nothing is handed over.
			if (storePurchaseDatas != null && storePurchaseDatas.size() > 0) {
				List<StorePurchaseData> execPurchaseData = new ArrayList<>(storePurchaseDatas);
				String preRegisterId = PurchaseManager.getPreRegisterId(context);
				Iterator<StorePurchaseData> iterator = execPurchaseData.iterator();
				while (iterator.hasNext()) {
					if (iterator.next().getProductId().equals(preRegisterId)) {
						iterator.remove();
					}
				}
				if (execPurchaseData.size() > 0) {
					ResupplyPlugin.getInstance().addTaskPatch(execPurchaseData);
				}
			}
		}

		public void getOrderIdEnd(int code, OrderInfo orderInfo) {
			LogHelper.i(TAG, "CustomPurchaseActionListener getOrderIdEnd code:" + code + " orderInfo:" + StringUtils.toString(orderInfo));
			// A null order keeps any earlier one and saves nothing.
			if (orderInfo != null) {
				this.orderInfo = orderInfo;
				ResupplyPlugin.getInstance().saveOrderInfo(orderInfo);
			}
		}

		public void inAppPurchaseEnd(int code, StorePurchaseData storePurchaseData) {
			LogHelper.i(TAG, "CustomPurchaseActionListener inAppPurchaseEnd code:" + code + " storePurchaseData:" + StringUtils.toString(storePurchaseData));
			this.purchaseData = storePurchaseData;
			// Any code other than 1 removes the order saved in getOrderIdEnd by its id; code 1
			// keeps it.
			if (orderInfo != null && code != 1) {
				ResupplyPlugin.getInstance().removeOrderInfo(orderInfo.getOrderId());
			}
		}

		public void deliverStart(List<StorePurchaseData> originalPurchases) {
			LogHelper.i(TAG, "CustomPurchaseActionListener deliverStart originalPurchases:" + StringUtils.toString(originalPurchases));
			// Acts only when this flow's purchase is among those delivered, as judged by
			// StorePurchaseData equality, and its payload is still empty: the known order id is
			// used, otherwise ResupplyPlugin fills it.
			if (purchaseData != null && originalPurchases.contains(purchaseData)) {
				if (StringUtils.isEmpty(purchaseData.getDeveloperPayload())) {
					if (orderInfo != null && StringUtils.isNotEmpty(orderInfo.getOrderId())) {
						purchaseData.setDeveloperPayload(orderInfo.getOrderId());
					} else {
						ResupplyPlugin.getInstance().setDeveloperPayload(purchaseData);
					}
				}
			}
		}

		public void deliverEnd(int code, List<StorePurchaseData> successPurchases, List<StorePurchaseData> failedPurchases) {
			LogHelper.i(TAG, "CustomPurchaseActionListener deliverEnd code:" + code + " successPurchases:" + StringUtils.toString(successPurchases));
			LogHelper.i(TAG, "CustomPurchaseActionListener deliverEnd code:" + code + " failedPurchases:" + StringUtils.toString(failedPurchases));
			// When deliverStart copied the order id into the payload, this removes the same saved
			// order that inAppPurchaseEnd would remove by id.
			if (purchaseData != null && successPurchases.contains(purchaseData)) {
				ResupplyPlugin.getInstance().removeOrderInfo(purchaseData.getDeveloperPayload());
			}
		}
	}
}
