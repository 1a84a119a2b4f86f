/*
 * Singleton that queues resupply requests for store purchases and sends them to the game server
 * one at a time. init opens ResupplyDao storage, keeps the request builder and reloads stored
 * purchases in the background. addTask and addTaskPatch store purchases and queue them at the
 * tail, while addResupplyTask puts a callback-carrying task at the head. processNextTask and
 * deliverTask call each other, so one call drains the deque: successes clear stored records,
 * limited failures go back to the tail, and results are posted to the UI thread. A purchase with
 * no developer payload is matched to a stored order by product id and timestamp to recover one.
 */
package com.lanrato.riversdk.core.resupply.manager;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.purchase.PurchaseRequestBuilder;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.resupply.callback.ResupplyCallback;
import com.lanrato.riversdk.core.resupply.callback.ResupplyResultCallback;
import com.lanrato.riversdk.core.resupply.callback.ResupplyDialogListener;
import com.lanrato.riversdk.core.resupply.db.ResupplyDao;
import com.lanrato.riversdk.core.resupply.model.ResupplyConfig;
import com.lanrato.riversdk.core.resupply.model.ResupplyResult;
import com.lanrato.riversdk.core.resupply.request.ResupplyPendingTask;
import com.lanrato.riversdk.core.resupply.request.ResupplyRequester;
import com.lanrato.riversdk.core.resupply.util.ResupplyOrderDao;
import com.lanrato.riversdk.data.annotation.RiverLogger;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;

import org.json.JSONObject;

/**
 * 用于处理游戏补发功能
 */
public class ResupplyPlugin {
    /**
     * A failed task goes back into the deque only while getRetryCount() is 0 or 1, and only if
     * canRetry() is true.
     */
    private static final int MAX_RETRY = 2;
    private ResupplyDao storage;                    //游戏补发本地化存储
    /**
     * The head holds user-confirmed tasks from addResupplyTask; the tail holds restored or new
     * purchases and retries. The deque is unbounded, so offers do not fail for lack of space.
     */
    private final LinkedBlockingDeque<ResupplyRequester> taskQueue = new LinkedBlockingDeque<ResupplyRequester>();
    /**
     * Set by init and replaced by showResupplyDialog when that is given a non-null builder; while
     * it is null, deliverTask sends nothing.
     */
    private PurchaseRequestBuilder serverAction;     //请求服务器构造器

    private static final String TAG = "ResupplyPlugin";
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile ResupplyPlugin instance;

    private ResupplyPlugin() {
    }

    public static ResupplyPlugin getInstance() {
        if (instance == null) {
            synchronized (ResupplyPlugin.class) {
                if (instance == null) {
                    instance = new ResupplyPlugin();
                }
            }
        }
        return instance;
    }

    /**
     * 游戏补发插件初始化
     *
     * @param context       上下文
     * @param serverAction  游戏服务器请求构造器
     */
    @RiverLogger
    public void init(Context context, PurchaseRequestBuilder serverAction) {
        // storage must exist before any DAO call, so init has to run first. The restore runs on
        // the executor, so the deque may fill after init returns.
        LogHelper.d(TAG, "init" + " context=" + context + " serverAction=" + serverAction);
        //创建本地化存储对象
        storage = new ResupplyDao(context);
        //初始化补发请求构造对象
        this.serverAction = serverAction;
        TaskExecutor.getInstance().execute(
                new Runnable() {
                    @Override
                    public void run() {
                        restorePendingTasks();
                    }
                }
        );
    }

    //把本地缓存的补发请求任务添加回补发任务队列中
    private void restorePendingTasks() {
        // Restored tasks are queued without insertDB because they already come from storage.
        // Nothing is delivered here; they wait for handleEnterServer or the next addTask.
        if (storage == null) return;
        List<StorePurchaseData> storePurchaseDataList = storage.getAllStorePurchaseData();
        if (storePurchaseDataList == null || storePurchaseDataList.size() == 0) return;
        for (StorePurchaseData storePurchaseData : storePurchaseDataList) {
            enqueueDeliverTask(storePurchaseData, false);
        }
    }

    /**
     * With a payload, the order is looked up by that payload. Without one, a repair is tried, and
     * isFixPayload stays true only if the repair actually set a payload. For example, with an
     * empty payload and a stored order holding one, the payload is copied and, when insertDB is
     * false, the stored row is updated. If no order is found, the task is still queued with a null
     * order. A whitespace-only payload counts as empty here but not as blank in
     * fixMissingDeveloperPayload, so it also yields a null order.
     */
    @RiverLogger
    private void enqueueDeliverTask(StorePurchaseData storePurchaseData, boolean insertDB) {
        LogHelper.d(TAG, "addDeliverTask" + " storePurchaseData=" + storePurchaseData + " insertDB=" + (insertDB ? 1 : 0));
        if (storePurchaseData == null) return;
        OrderInfo orderInfo;
        boolean isFixPayload = false;
        if (!TextUtils.isEmpty(storePurchaseData.getDeveloperPayload())) {  //订单数据中已绑定developerPayload
            orderInfo = ResupplyOrderDao.queryOrderInfo(storage, storePurchaseData.getDeveloperPayload());
        } else {
            isFixPayload = true;
            orderInfo = fixMissingDeveloperPayload(storePurchaseData);
        }
        isFixPayload = isFixPayload && !TextUtils.isEmpty(storePurchaseData.getDeveloperPayload());
        //需要插入数据库时进行本地存储
        if (insertDB)
            ResupplyOrderDao.saveStorePurchaseData(storage, storePurchaseData);
            //本地修复了developerPayload时仅更新订单数据
        else if (isFixPayload)
            ResupplyOrderDao.updateStorePurchaseData(storage, storePurchaseData);
        taskQueue.offer(new ResupplyRequester(new ResupplyConfig(orderInfo, storePurchaseData)));
    }

    //将补发任务添加入补发队列并执行补发操作
    @RiverLogger
    public void addTask(final StorePurchaseData storePurchaseData) {
        LogHelper.d(TAG, "addTask" + " storePurchaseData=" + storePurchaseData);
        //接收到补发任务，准备补发
        if (storePurchaseData == null) return;
        // Storing, queuing and starting delivery all run on the executor. The delivery drains the
        // whole deque, not just this task.
        Runnable addTaskRunnable = new Runnable() {
            @Override
            public void run() {
                enqueueDeliverTask(storePurchaseData, true);
                processNextTask();
            }
        };
        TaskExecutor.getInstance().execute(addTaskRunnable);
    }

    /**
     * Every purchase is stored and queued before a single processNextTask call, which then
     * delivers them in deque order.
     */
    @RiverLogger
    public void addTaskPatch(final List<StorePurchaseData> storePurchaseDataList) {
        LogHelper.d(TAG, "addTaskPatch" + " storePurchaseDataList=" + storePurchaseDataList);
        //接收到补发任务，准备补发
        if (storePurchaseDataList == null || storePurchaseDataList.size() == 0) return;
        Runnable addTaskPatchRunnable = new Runnable() {
            @Override
            public void run() {
                for (StorePurchaseData storePurchaseData : storePurchaseDataList) {
                    enqueueDeliverTask(storePurchaseData, true);
                }
                processNextTask();
            }
        };
        TaskExecutor.getInstance().execute(addTaskPatchRunnable);
    }

    //向本地化数据库添加订单数据
    @RiverLogger
    public void saveOrderInfo(OrderInfo orderInfo) {
        // Writes on the caller's thread, unlike addTask, which defers to the executor.
        LogHelper.d(TAG, "saveOrderInfo" + " orderInfo=" + orderInfo);
        ResupplyOrderDao.saveOrderInfo(storage, orderInfo);
    }

    @RiverLogger
    @WorkerThread
    public void updateOrderInfo(OrderInfo orderInfo) {
        ResupplyOrderDao.updateOrderInfo(storage, orderInfo);
    }

    //从本地化数据库移除订单数据
    @RiverLogger
    public void removeOrderInfo(String developerPayload) {
        LogHelper.d(TAG, "removeOrderInfo" + " orderId=" + developerPayload);
        ResupplyOrderDao.removeOrderInfo(storage, developerPayload);
    }

    @RiverLogger
    public boolean setDeveloperPayload(StorePurchaseData storePurchaseData) {
        LogHelper.d(TAG, "setDeveloperPayload" + " storePurchaseData=" + storePurchaseData);
        if (storePurchaseData == null || StringUtils.isNotBlank(storePurchaseData.getDeveloperPayload()))
            return false;
        OrderInfo orderInfo = fixMissingDeveloperPayload(storePurchaseData);
        return orderInfo != null;
    }

    //修复那些没有developerPayload的订单
    @RiverLogger
    private OrderInfo fixMissingDeveloperPayload(StorePurchaseData storePurchaseData) {
        LogHelper.d(TAG, "fixMissingDeveloperPayload" + " storePurchaseData=" + storePurchaseData);
        // Returns null when the payload is not blank, so callers on that path get no order;
        // storePurchaseData must be non-null. The payload is copied only if the matched order has
        // a non-empty one, but the matched order is returned either way.
        if (!StringUtils.isBlank(storePurchaseData.getDeveloperPayload()))
            return null;    //developerPayload合法
        //不然developerPayload不合法，尝试从本地化数据库修复developerPayload
        String productId = storePurchaseData.getProductId();
        OrderInfo orderInfo = ResupplyOrderDao.findOrderInfo(storage, productId, storePurchaseData.getTimestamp());
        if (orderInfo != null && !TextUtils.isEmpty(orderInfo.getDeveloperPayload())) {
            storePurchaseData.setDeveloperPayload(orderInfo.getDeveloperPayload());
        }
        return orderInfo;
    }

    @RiverLogger
    public void handleEnterServer(final Activity activity){
        LogHelper.d(TAG, "handleEnterServer" + " activity=" + activity);
        // With no queued tasks, no dialog is shown. Cancel leaves every task queued for a later
        // call.
        if (isQueueEmpty()) {
            return;
        }

        ResupplyDialogHelper.showEnterServerDialog(activity, new ResupplyDialogListener() {
            @Override
            public void onConfirm() {
                deliverNext();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
            }
        });
    }

    private boolean isQueueEmpty(){
        if (taskQueue.isEmpty()){
            return true;
        }

        return false;
    }

    /**
     * Moves the drain onto the executor, because confirm is handled on the dialog's thread.
     */
    private void deliverNext() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                processNextTask();
            }
        });
    }

    //执行游戏补发请求任务
    @WorkerThread
    @RiverLogger
    private void processNextTask() {
        LogHelper.d();
        // pollFirst does not block; an empty deque returns null, which ends the chain of
        // deliverTask calls.
        final ResupplyRequester task = taskQueue.pollFirst();
        if (task == null) return;
        deliverTask(task);
    }

    //补发请求
    @RiverLogger
    private void deliverTask(final ResupplyRequester task) {
        LogHelper.d(TAG, "reDeliver" + " task=" + task);
        // Without a builder the polled task is not put back, and draining stops until another call
        // starts it.
        if (serverAction == null) return;
        final ResupplyResult result = task.request(serverAction);
        if (result.isSuccess()) {           //补发成功
            markResupplySuccess(task.getInfo());
        } else {        //补发失败
            // A retry goes to the tail, so every task ahead of it runs first. For example, with
            // [A, B], if A fails at retry count 0 the deque becomes [B, A].
            if (task.canRetry() && task.getRetryCount() < MAX_RETRY) {   //队列缓存,有机会重新来过
                taskQueue.offerLast(task);
            }
        }
        // Only tasks built by addResupplyTask get a callback here. result is final, so the
        // UI-thread runnable reports exactly this attempt's outcome.
        if (task.getCallback() != null) {
            final ResupplyResultCallback<JSONObject> callback = task.getCallback();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if (result.isSuccess()) {
                        callback.onResupplySuccess(result.getData());
                    } else {
                        callback.onResupplyFailure(result.getMessage());
                    }
                }
            };
            TaskExecutor.getInstance().runOnUiThread(runnable);
        }
        // Each task adds a stack frame, and draining continues on this worker thread until
        // pollFirst returns null.
        processNextTask();
    }

    //补发成功后清除本地记录
    @RiverLogger
    private void markResupplySuccess(ResupplyConfig resupplyInfo) {
        LogHelper.d(TAG, "resupplySuccess" + " resupplyInfo=" + resupplyInfo);
        // Both the stored purchase and its resupply record are removed by the developer payload,
        // so a later init does not restore the delivered purchase.
        if (resupplyInfo == null || resupplyInfo.getStorePurchaseData() == null) return;
        String developerPayload = resupplyInfo.getStorePurchaseData().getDeveloperPayload();
        ResupplyOrderDao.removeStorePurchaseData(storage, developerPayload);
        ResupplyOrderDao.removeResupplyRecord(storage, developerPayload);
    }

    /**
     * @param activity 当前活动Activity
     * @param storePurchaseData 订单信息
     * @param serverAction 向游戏服务器发起请求
     * @param contactServiceCallback 补发失败时联系客服操作
     */
    @RiverLogger
    public void showResupplyDialog(
            final Activity activity,
            final StorePurchaseData storePurchaseData,
            PurchaseRequestBuilder serverAction,
            final ResupplyCallback<JSONObject> contactServiceCallback) {
        LogHelper.d(TAG, "showResupplyDialog" + " activity=" + activity + " storePurchaseData=" + storePurchaseData + " serverAction=" + serverAction + " contactServiceAction=" + contactServiceCallback);
        // A null builder keeps the one given to init.
        if (serverAction != null) this.serverAction = serverAction;
        // With no purchase data, the caller gets a cancel at once and no dialog is shown.
        if (storePurchaseData == null) {
            if (contactServiceCallback != null) contactServiceCallback.onResupplyCancel();
            return;
        }
        ResupplyDialogHelper.showResupplyDialog(activity, new ResupplyDialogListener() {
            @Override
            public void onConfirm() {
                addResupplyTask(activity, storePurchaseData, contactServiceCallback);
            }

            @Override
            public void onCancel() {
                if (contactServiceCallback != null) contactServiceCallback.onResupplyCancel();
            }

            @Override
            public void onError(Exception e) {
                if (contactServiceCallback != null) {
                    contactServiceCallback.onResupplyFailure(e.getMessage());
                }
            }
        });
    }

    //把补发任务添加补发队列中并等待补发
    @RiverLogger
    public void addResupplyTask(
            final Activity activity,
            final StorePurchaseData storePurchaseData,
            final ResupplyCallback<JSONObject> contactServiceCallback
    ) {
        LogHelper.d(TAG, "addResupplyTask" + " activity=" + activity + " storePurchaseData=" + storePurchaseData + " contactServiceAction=" + contactServiceCallback);
        // A weak reference keeps the queued task from holding the activity; the failure dialog
        // appears only if the activity is still reachable.
        final WeakReference<Activity> activityRef = new WeakReference<Activity>(activity);
        Runnable addTaskRunnable = new Runnable() {
            @Override
            public void run() {
                OrderInfo orderInfo;
                // Resolves the order the same way as enqueueDeliverTask, but always saves the
                // purchase. offerFirst then runs this task before restored ones.
                if (TextUtils.isEmpty(storePurchaseData.getDeveloperPayload())) {
                    orderInfo = fixMissingDeveloperPayload(storePurchaseData);
                } else {
                    orderInfo = ResupplyOrderDao.queryOrderInfo(storage, storePurchaseData.getDeveloperPayload());
                }
                ResupplyOrderDao.saveStorePurchaseData(storage, storePurchaseData);
                ResupplyRequester task = new ResupplyPendingTask(new ResupplyConfig(orderInfo, storePurchaseData));
                task.setCallback(new CallbackWrapper(activityRef, contactServiceCallback));  //请求完成后回调App层的Callback
                taskQueue.offerFirst(task);
                processNextTask();
            }
        };
        TaskExecutor.getInstance().execute(addTaskRunnable);
    }

    //弹窗提示补发服务失败
    @RiverLogger
    private void showRemindDialog(final Activity activity, final String originalError, final ResupplyCallback<JSONObject> contactServiceCallback) {
        LogHelper.d(TAG, "showRemindDialog" + " activity=" + activity + " originalError=" + originalError + " contactServiceAction=" + contactServiceCallback);
        // Confirm maps to onContactService and cancel to onResupplyCancel. If the dialog itself
        // fails, the original error, not the dialog exception, is reported.
        ResupplyDialogHelper.showRemindDialog(activity, new ResupplyDialogListener() {
            @Override
            public void onConfirm() {
                if (contactServiceCallback != null) {
                    contactServiceCallback.onContactService();
                }
            }

            @Override
            public void onCancel() {
                if (contactServiceCallback != null) {
                    contactServiceCallback.onResupplyCancel();
                }
            }

            @Override
            public void onError(Exception e) {
                if (contactServiceCallback != null) {
                    contactServiceCallback.onResupplyFailure(originalError);
                }
            }
        });
    }

    //补发队列中请求回调
    private class CallbackWrapper implements ResupplyResultCallback<JSONObject> {
        /**
         * Adapts the app's callback for queued tasks. Success and cancel pass straight through,
         * while failure becomes the remind dialog.
         */
        private ResupplyCallback<JSONObject> callback;
        private WeakReference<Activity> activityRef;

        public CallbackWrapper(WeakReference<Activity> activityRef, ResupplyCallback<JSONObject> callback) {
            this.callback = callback;
            this.activityRef = activityRef;
        }

        @Override
        public void onResupplySuccess(JSONObject result) {
            if (callback != null) {
                callback.onResupplySuccess(result);
            }
        }

        @Override
        public void onResupplyFailure(String msg) {
            // Once the activity has been collected no dialog can be shown, so the failure is
            // reported as a cancel.
            if (activityRef.get() != null) {
                showRemindDialog(activityRef.get(), msg, callback);
            } else {
                onResupplyCancel();
            }
        }

        @Override
        public void onResupplyCancel() {
            if (callback != null) {
                callback.onResupplyCancel();
            }
        }
    }

}
