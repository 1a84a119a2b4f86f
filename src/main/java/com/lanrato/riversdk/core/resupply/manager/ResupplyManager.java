/*
 * Singleton that runs resupply through blocking dialogs backed by a QueueManager. restorePending
 * turns purchase infos saved by PurchaseFileUtils into quick-mode tasks at the tail.
 * purchaseResupply clears the queue, puts one normal-mode task at the head, saves its info in the
 * background and asks the user to confirm. On confirm every queued task is popped and executed on
 * the UI thread. Purchase results go to the single stored callback, and failures open a
 * contact-service dialog. The callback field is shared, so each purchaseResupply call replaces the
 * receiver for every later result and dialog.
 */
package com.lanrato.riversdk.core.resupply.manager;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.callback.ConfirmCallback;
import com.lanrato.riversdk.core.resupply.callback.ResupplyCallback;
import com.lanrato.riversdk.core.resupply.callback.ResupplyResultCallback;
import com.lanrato.riversdk.core.resupply.model.ResupplyPurchaseInfo;
import com.lanrato.riversdk.core.resupply.model.ResupplyTask;
import com.lanrato.riversdk.core.resupply.util.PurchaseFileUtils;
import com.lanrato.riversdk.core.resupply.view.ResupplyDialog;

import java.util.List;

import org.json.JSONObject;

@Deprecated
public class ResupplyManager {
    public static final String TAG = "ResupplyManager";

    /**
     * volatile is needed for the double-checked locking in getInstance, so another thread never
     * sees a partly built instance.
     */
    private static volatile ResupplyManager instance;

    /**
     * Set only by purchaseResupply and read by every later dialog and result handler; when it is
     * null, success, cancel and dialog choices finish the activity instead.
     */
    private ResupplyCallback<JSONObject> callback;

    private QueueManager queue;

    private ResupplyManager(){
        queue = new QueueManager();
    }


    public static ResupplyManager getInstance() {
        if (instance == null) {
            synchronized (ResupplyManager.class) {
                if (instance == null) {
                    instance = new ResupplyManager();
                }
            }
        }
        return instance;
    }

    /**
     * 恢复发货代码
     */
    public void restorePending(Context context) {
        // Runs on the caller's thread; restoreAsync moves it to the executor. A null or empty list
        // adds nothing, and each info is appended at the tail as a quick-mode task.
        List<ResupplyPurchaseInfo> list = PurchaseFileUtils.loadAll(context);
        if (list != null && list.size() > 0) {
            for (ResupplyPurchaseInfo info : list) {
                ResupplyTask task = new ResupplyTask(ResupplyTask.MODE_QUICK, info);
                queue.add(task);
            }
        }
    }

    /**
     * 开启一个异步线程恢复发货代码
     */
    public void restoreAsync(final Context context) {
        // The application context is captured so the background job holds no reference to a
        // short-lived activity.
        final Context appContext = context.getApplicationContext();
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ResupplyManager.this.restorePending(appContext);
            }
        });
    }


    private void enqueueInfo(Context context, ResupplyPurchaseInfo info) {
        // Inserting at 0 puts this task ahead of any restored tasks. The file save is started
        // afterwards and runs asynchronously, so the task can execute before the write finishes.
        if (info != null && queue != null) {
            ResupplyTask task = new ResupplyTask(ResupplyTask.MODE_NORMAL, info);
            queue.insert(task, 0);
            saveInfo(context.getApplicationContext(), info);
        }
    }

    /**
     * 保存发货信息
     */
    public void saveInfo(final Context context, final ResupplyPurchaseInfo info) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // getApplicationContext is called again so a caller that passes an activity does
                // not keep it alive in the background job.
                PurchaseFileUtils.save(context.getApplicationContext(), info);
            }
        });
    }


    /**
     * 进入游戏立刻发货界面
     */
    public void resupplyInGame(final Activity activity) {
        // A dead activity means nothing is posted; the queue stays as it is for a later call.
        if (ActivityUtils.isActivityAlive(activity)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        showInGameDialog(activity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    }

    private void showInGameDialog(final Activity activity) {
        // The size is checked on the UI thread when the runnable runs, so the queue contents at
        // that moment decide whether any dialog appears.
        if (queue == null || queue.size() <= 0) {
            return;
        }

        if (!ActivityUtils.isActivityAlive(activity)) {
            return;
        }

        LogHelper.e(TAG, "show dialog");
        // The dialog cannot be dismissed and onCancel does nothing, so the confirm button is the
        // only way forward.
        new ResupplyDialog(activity).setCanceled(false)
                .setContent(ResourceUtils.getString(activity, "r1_sdk_ingame_resupply_tips"))
                .setClickListener(ResourceUtils.getStringId(activity, "r1_sdk_confirm"), -1,
                new ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        processInGameQueue(activity);
                    }

                    @Override
                    public void onCancel() {

                    }
                }).show();
    }

    private void processInGameQueue(Activity activity) {
        if (queue != null) {
            // Drains the queue synchronously on the UI thread. Each task also receives the queue,
            // so the size is read again on every pass. This path reports no results.
            while (queue.size() > 0) {
                LogHelper.i(TAG, "doReInGameResupply queue size = " + queue.size());
                ResupplyTask task = queue.pop();
                task.execute(activity, queue);
            }
        }
    }

    public void purchaseResupply(final Activity activity, final ResupplyPurchaseInfo info, final ResupplyCallback<JSONObject> callback) {
        // The callback is replaced before the activity check, so it changes even when the activity
        // is dead and no dialog is shown.
        this.callback = callback;
        if (ActivityUtils.isActivityAlive(activity)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        showPurchaseDialog(activity, info);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // An exception while building the dialog is reported as a failure carrying
                        // the exception's message.
                        if (ResupplyManager.this.callback != null) {
                            ResupplyManager.this.callback.onResupplyFailure(e.getMessage());
                        }
                    }
                }
            });
        }
    }

    private void showPurchaseDialog(final Activity activity, ResupplyPurchaseInfo info) {
        // Clearing first drops any restored quick-mode tasks, so this dialog resupplies only the
        // given purchase.
        queue.clear();
        enqueueInfo(activity, info);

        if (ActivityUtils.isActivityAlive(activity)) {
            new ResupplyDialog(activity).setCanceled(false)
                    .setContent(ResourceUtils.getStringId(activity, "r1_sdk_purchase_resupply_tips"))
                    .setClickListener(ResourceUtils.getStringId(activity, "r1_sdk_confirm"), -1,
                    new ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            processPurchaseQueue(activity);
                        }

                        @Override
                        public void onCancel() {
                            if (callback != null) {
                                callback.onResupplyCancel();
                            }
                        }
                    }).show();
        }
    }

    private void processPurchaseQueue(final Activity activity) {
        if (queue != null) {
            while (queue.size() > 0) {
                LogHelper.i(TAG, "doPurchaseResupply queue size = " + queue.size());
                ResupplyTask task = queue.pop();
                // Each popped task gets its own result handler. Success and cancel go to the
                // stored callback, or finish the activity when there is none. Failure opens the
                // contact-service dialog through onResupplyError.
                task.execute(activity, queue, new ResupplyResultCallback<JSONObject>() {

                    @Override
                    public void onResupplySuccess(JSONObject result) {
                        if (callback != null) {
                            callback.onResupplySuccess(result);
                        } else if (activity != null) {
                            activity.finish();
                        }
                    }

                    @Override
                    public void onResupplyFailure(String msg) {
                        onResupplyError(activity, msg);
                    }

                    @Override
                    public void onResupplyCancel() {
                        if (callback != null) {
                            callback.onResupplyCancel();
                        } else if (activity != null) {
                            activity.finish();
                        }
                    }
                });
            }
        }
    }

    public void onResupplyError(final Activity activity, final String errorMsg) {
        // Nothing happens for a dead activity. Otherwise the dialog is posted through
        // TaskExecutor.runOnUiThread, so this method does not have to be called on the UI thread.
        if (ActivityUtils.isActivityAlive(activity)) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        showContactServiceDialog(activity, errorMsg);
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (callback != null) {
                            // If the dialog cannot be shown, the original error message is
                            // reported, not the exception's.
                            callback.onResupplyFailure(errorMsg);
                        }
                    }

                }
            };
            TaskExecutor.getInstance().runOnUiThread(runnable);
        }
    }

    private void showContactServiceDialog(final Activity activity, final String errorMsg) {
        if (ActivityUtils.isActivityAlive(activity)) {
            // The contact button maps to onContactService and the retry-later button to
            // onResupplyFailure with the original message. Both finish the activity when no
            // callback is set.
            new ResupplyDialog(activity).setCanceled(false)
                    .setContent(ResourceUtils.getStringId(activity, "r1_sdk_contact_service_tips"))
                    .setClickListener(ResourceUtils.getStringId(activity, "r1_sdk_contact_service"),
                    ResourceUtils.getStringId(activity, "r1_sdk_retry_later"), new ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            if (callback != null) {
                                callback.onContactService();
                            } else if (activity != null) {
                                activity.finish();
                            }
                        }

                        @Override
                        public void onCancel() {
                            if (callback != null) {
                                callback.onResupplyFailure(errorMsg);
                            } else if (activity != null) {
                                activity.finish();
                            }
                        }
                    }).show();
        }
    }
}
