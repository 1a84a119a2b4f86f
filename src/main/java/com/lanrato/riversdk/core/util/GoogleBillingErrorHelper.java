/*
 * Wraps an SDKCallback so failed purchase results show an error dialog with localized text before
 * the result is passed on. Messages shaped like "[code]text" are split, and the code is looked up
 * in errorKeyMap to get a string-resource name. That resource's text, or the original text if the
 * resource is empty, replaces the message part and is written back into the result's "msg". The
 * static suppressTips flag turns off the dialogs for every wrapper but leaves the message
 * rewriting in place.
 */
package com.lanrato.riversdk.core.util;

import android.app.Activity;
import android.text.TextUtils;
import android.util.SparseArray;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.purchase.view.PurchaseErrorTipDialog;

import java.lang.ref.WeakReference;
import java.util.Map;

public class GoogleBillingErrorHelper {
    public static final String GOOGLE_PLAY_PACKAGE = "com.android.vending";
    private static boolean suppressTips = false;
    /**
     * Codes parsed from the bracket map to string-resource names; a code with no entry gets null
     * and the raw message is shown unchanged.
     */
    public static SparseArray<String> errorKeyMap = new SparseArray(16);

    public static void setSuppressTips(boolean suppress) {
        suppressTips = suppress;
    }

    /**
     * Returns null for a null callback, so callers get no wrapper to pass on.
     */
    public static SDKCallback wrapCallback(Activity activity, int requestCode, SDKCallback callback) {
        SDKCallback wrapper = null;
        if (callback == null) {
            return wrapper;
        } else {
            wrapper = new MessageCallbackWrapper(activity, requestCode, callback);
            return wrapper;
        }
    }

    static {
        errorKeyMap.put(-3, "r1_gp_service_disconnect");
        errorKeyMap.put(-2, "r1_gp_purchase_error");
        errorKeyMap.put(-1, "r1_gp_service_disconnect");
        errorKeyMap.put(1, "r1_gp_user_canceled");
        errorKeyMap.put(2, "r1_gp_service_disconnect");
        errorKeyMap.put(3, "r1_gp_service_unavailable");
        errorKeyMap.put(4, "r1_gp_item_unavailable");
        errorKeyMap.put(5, "r1_gp_purchase_error");
        errorKeyMap.put(6, "r1_gp_purchase_error");
        errorKeyMap.put(7, "r1_gp_item_already_owned");
        errorKeyMap.put(8, "r1_gp_item_not_owned");
    }

    public static class MessageCallbackWrapper extends SDKCallback {
        private WeakReference<Activity> activityRef;
        private SDKCallback delegate;
        private int requestCode;

        public MessageCallbackWrapper(Activity activity, int requestCode, SDKCallback delegate) {
            this.activityRef = new WeakReference(activity);
            this.requestCode = requestCode;
            this.delegate = delegate;
        }

        @Override
        public void onResult(int code, Map<String, String> result) {
            String msg = result.get("msg");
            // Code 1 or an empty msg goes straight to the delegate with no dialog; every other
            // path shows at most one dialog and then calls the delegate.
            if (1 == code || TextUtils.isEmpty(msg)) {
                this.delegate.onResult(code, result);
            } else {
                if (msg.contains("[") && msg.contains("]")) {
                    try {
                        // The text between the first "[" and the first "]" must be an integer. A
                        // non-number, or a "]" before the "[", throws and is caught below, which
                        // shows the raw message and leaves msg unchanged.
                        int errorResult = Integer.parseInt(msg.substring(msg.indexOf("[") + 1, msg.indexOf("]")));
                        // Example: "[7]Item already owned" gives code 7 and text "Item already
                        // owned"; code 7 maps to r1_gp_item_already_owned, and msg becomes "[7]"
                        // followed by that resource's text.
                        String text = msg.substring(msg.indexOf("]") + 1);
                        String storeText;
                        // Code 6 with exactly this text gets the lack-of-permission dialog and its
                        // own button instead of the mapped message.
                        if (errorResult == 6 && "data is null".equals(text)) {
                            this.showLackPermissionTip(errorResult, result);
                        } else {
                            String googleErrorTip = GoogleBillingErrorHelper.errorKeyMap.get(errorResult);
                            if (!TextUtils.isEmpty(googleErrorTip)) {
                                storeText = ResourceUtils.getString(this.activityRef.get(), googleErrorTip);
                                if (TextUtils.isEmpty(storeText)) {
                                    storeText = text;
                                }

                                StringBuilder sb = new StringBuilder();
                                sb.append("[").append(errorResult).append("]").append(storeText);
                                storeText = sb.toString();
                                result.put("msg", storeText);
                                this.showErrorTip(storeText);
                            } else {
                                this.showErrorTip(msg);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        this.showErrorTip(msg);
                    }
                } else {
                    this.showErrorTip(msg);
                }

                this.delegate.onResult(code, result);
            }
        }

        /**
         * Rewrites msg to "[code]" plus the r1_gp_store_lack_of_perm text even when tips are
         * suppressed, so the delegate sees the same message either way.
         */
        private void showLackPermissionTip(int errorResult, Map<String, String> result) {
            StringBuilder sb = new StringBuilder();
            sb.append("[").append(errorResult).append("]").append(ResourceUtils.getString(this.activityRef.get(), "r1_gp_store_lack_of_perm"));
            String buttonText = ResourceUtils.getString(this.activityRef.get(), "r1_goto_activate");
            if (!GoogleBillingErrorHelper.suppressTips) {
                (new PurchaseErrorTipDialog(this.activityRef.get(), this.requestCode, PurchaseErrorTipDialog.Type.GOOGLE_LACK_PERM)).setText(sb.toString()).setButtonText(buttonText).show();
            }

            result.put("msg", sb.toString());
        }

        private void showErrorTip(String msg) {
            if (!GoogleBillingErrorHelper.suppressTips) {
                (new PurchaseErrorTipDialog(this.activityRef.get(), this.requestCode)).setText(msg).show();
            }

        }
    }
}
