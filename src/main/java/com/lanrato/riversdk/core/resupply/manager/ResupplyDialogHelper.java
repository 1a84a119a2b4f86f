package com.lanrato.riversdk.core.resupply.manager;

import android.app.Activity;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.ConfirmCallback;
import com.lanrato.riversdk.core.resupply.callback.ResupplyDialogListener;
import com.lanrato.riversdk.core.view.ConfirmDialog;

/**
 * The three resupply prompts of ResupplyPlugin, each a two-button ConfirmDialog that the player
 * must answer. They are shown on the UI thread; a dead activity or a failure to show reaches
 * onError.
 */
public class ResupplyDialogHelper {

    private static final String TAG = "ResupplyDialogHelper";

    private ResupplyDialogHelper() {
    }

    /**
     * Queued resupplies exist when the player enters a server: deliver them now?
     */
    public static void showEnterServerDialog(Activity activity, ResupplyDialogListener listener) {
        show(activity, "r1_sdk_ingame_resupply_tips", "r1_sdk_confirm", "r1_sdk_retry_later", listener);
    }

    /**
     * An unfinished purchase of the product was found during a purchase: deliver it?
     */
    public static void showResupplyDialog(Activity activity, ResupplyDialogListener listener) {
        show(activity, "r1_sdk_purchase_resupply_tips", "r1_sdk_confirm", "r1_sdk_cancel", listener);
    }

    /**
     * The resupply failed: contact customer service (confirm) or try later (cancel)?
     */
    public static void showRemindDialog(Activity activity, ResupplyDialogListener listener) {
        show(activity, "r1_sdk_contact_service_tips", "r1_sdk_contact_service", "r1_sdk_retry_later", listener);
    }

    private static void show(final Activity activity, final String messageKey, final String confirmKey,
                             final String cancelKey, final ResupplyDialogListener listener) {
        if (!ActivityUtils.isActivityAlive(activity)) {
            notifyError(listener, new IllegalStateException("the activity is not alive"));
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ConfirmDialog dialog = new ConfirmDialog(activity,
                            ResourceUtils.getString(activity, "r1_sdk_resupply_title"),
                            ResourceUtils.getString(activity, messageKey),
                            ResourceUtils.getString(activity, confirmKey),
                            ResourceUtils.getString(activity, cancelKey),
                            new ConfirmCallback() {
                                @Override
                                public void onConfirm() {
                                    if (listener != null) {
                                        listener.onConfirm();
                                    }
                                }

                                @Override
                                public void onCancel() {
                                    if (listener != null) {
                                        listener.onCancel();
                                    }
                                }
                            });
                    dialog.setCancelable(false);
                    dialog.show();
                } catch (Exception e) {
                    LogHelper.e(TAG, "show " + messageKey + " error:" + e);
                    notifyError(listener, e);
                }
            }
        });
    }

    private static void notifyError(ResupplyDialogListener listener, Exception e) {
        if (listener != null) {
            listener.onError(e);
        }
    }
}
