/*
 * Runs one re-delivery request for a saved purchase on a background executor and repeats it until
 * the server accepts it or the third attempt fails. `execute` stores the activity, queue manager
 * and callback, then `scheduleRetry` submits a shared Runnable. That Runnable marks the task
 * pending, counts the attempt, updates the purchase info and posts it through `doRequest`. The
 * network callback leads to `onSuccess`, which deletes the saved file and reports success. It
 * otherwise leads to `onFailure`, which re-queues and reschedules, or after the third attempt
 * saves the purchase to a file and reports failure. `reset` nulls the shared state, so the getters
 * return their defaults afterwards.
 */
package com.lanrato.riversdk.core.resupply.model;

import android.app.Activity;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.callback.TypedCallback;
import com.lanrato.riversdk.core.net.NetRequestManager;
import com.lanrato.riversdk.core.resupply.callback.ResupplyResultCallback;
import com.lanrato.riversdk.core.resupply.manager.QueueManager;
import com.lanrato.riversdk.core.resupply.util.PurchaseFileUtils;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * 废弃
 */
@Deprecated
public class ResupplyTask {

    public static final String TAG = "ResupplyTask";
    public static final int MODE_QUICK = 1;
    public static final int MODE_NORMAL = 2;
    public static final int MODE_FINAL = 3;

    private int type;
    private Activity activity;
    private ResupplyResultCallback<JSONObject> callback;
    private ResupplyPurchaseInfo info;
    private AtomicInteger retryCount;
    private AtomicBoolean pending;
    private AtomicBoolean succeeded;
    private Runnable retryRunnable;
    private QueueManager queueManager = null;

    public ResupplyTask(int type, ResupplyPurchaseInfo purchase) {
        this.retryCount = new AtomicInteger();
        this.pending = new AtomicBoolean();
        this.succeeded = new AtomicBoolean();
        this.retryCount.set(0);
        this.pending.set(false);
        this.succeeded.set(false);
        this.type = MODE_NORMAL;
        this.retryRunnable = null;
        this.type = type;
        this.info = purchase;
    }

    /***
     * 具体执行请求
     *
     * @param activity Activity
     * @param manager QueueManager
     */
    public void execute(Activity activity, QueueManager manager) {
        this.execute(activity, manager, null);
    }

    /***
     * 具体执行请求
     *
     * @param activity Activity
     * @param manager QueueManager
     * @param call ResupplyResultCallback
     */
    public void execute(final Activity activity, final QueueManager manager, ResupplyResultCallback<JSONObject> call) {
        // A dead activity or a null manager ends the call silently: no attempt is counted and no
        // callback is ever invoked.
        if (!ActivityUtils.isActivityAlive(activity) || manager == null) {
            return;
        }
        LogHelper.i(TAG, "execute task isSuccess = " + this.isSucceeded() + " times = " + this.getRetryCount());

        this.activity = activity;
        this.callback = call;

        this.queueManager = manager;

        // The activity, callback and manager must be stored first, because the background run and
        // its network callback read these fields.
        scheduleRetry();
    }

    /**
     * 执行类流程处理
     */
    private void scheduleRetry() {
        // The Runnable is built once and reused for every retry of this task; `reset` clears it,
        // so a later `execute` builds a fresh one.
        if (retryRunnable == null) {
            retryRunnable = new Runnable() {
                @Override
                public void run() {
                    // The null checks matter because `reset` nulls these fields; a run that starts
                    // after `reset` skips counting and then returns early in `doRequest`, since
                    // `info` is also null.
                    if (pending != null) {
                        pending.set(true);
                    }
                    if (retryCount != null) {
                        retryCount.getAndIncrement();
                    }
                    if (info != null) {
                        info.setRetry();
                    }
                    doRequest();
                }
            };
        }
        TaskExecutor.getInstance().execute(retryRunnable);
    }

    /**
     * 处理请求
     */
    private void doRequest() {
        // Returning here calls neither callback branch, so `pending` stays true and no retry or
        // failure is reported.
        if (info == null || !StringUtils.isNotEmpty(info.getUrl()) || info.getPurchaseRequestEntity() == null) {
            return;
        }
        // Only `MODE_NORMAL` tasks pass true as the fourth argument of `postRequest`; quick and
        // final tasks pass false.
        boolean isNormal = getType() == MODE_NORMAL;
        TypedCallback<JSONObject> callback = new TypedCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                // Only an accepted re-delivery (result 1) succeeds; a refusal fails like an error.
                if (result.optInt("result") != 1) {
                    callbackError(result.optString("msg"));
                    return;
                }
                if (succeeded != null) {
                    succeeded.set(true);
                }
                if (pending != null) {
                    pending.set(false);
                }
                LogHelper.d(TAG, "doRequest callbackSuccess result = " + StringUtils.toString(result));
                onSuccess(result);
            }

            @Override
            public void callbackError(String strError) {
                if (succeeded != null) {
                    succeeded.set(false);
                }
                if (pending != null) {
                    pending.set(false);
                }
                LogHelper.d(TAG, "doRequest callbackError error = " + strError);
                onFailure(strError);
            }
        };
        // The "retry" parameter is rewritten on every attempt from `getRetryTime`, which the
        // Runnable updated through `setRetry` just before this call.
        info.getPurchaseRequestEntity().put("retry", String.valueOf(info.getRetryTime()));
        NetRequestManager.getInstance().postRequest(activity, info.getUrl(), info.getPurchaseRequestEntity(), isNormal, callback);
    }

    /**
     * In quick mode, when the queue still holds entries, this runs `execute` again with no
     * callback; in every other case it clears the task.
     */
    private void retryOrFinish() {
        if (getType() == MODE_QUICK && queueManager != null && queueManager.size() > 0) {
            execute(activity, queueManager);
        } else {
            reset();
        }
    }

    private void onSuccess(JSONObject jsonObject) {
        // The file deletion must come before `reset`, because `reset` nulls `info` and `getInfo()`
        // would then return null.
        PurchaseFileUtils.delete(activity.getApplicationContext(), getInfo().getFileName());

        reset();
        // `queueManager` survives `reset`, so removing the task after the reset still works.
        queueManager.remove(this);
        if (callback != null) {
            callback.onResupplySuccess(jsonObject);
        }
    }

    private void onFailure(String result) {
        // The count is incremented before each request, so the first and second failures re-queue
        // and retry. On the third failure the count equals 3, and the purchase is saved and
        // reported as failed.
        if (getRetryCount() == 3) {
            // 三次未补单成功 保存文件等待下次补单
            PurchaseFileUtils.save(activity.getApplicationContext(), getInfo());

            reset();
            queueManager.remove(this);
            if (callback != null) {
                callback.onResupplyFailure(result);
            }
        } else {
            // 重试次数未满
            queueManager.add(this);
            //重新请求
            scheduleRetry();
        }
    }

    /**
     * 获取补单任务
     * @return Runnable
     */
    public Runnable getRetryRunnable() {
        return retryRunnable;
    }

    /**
     * 获取补单次数
     * @return int
     */
    public int getRetryCount() {
        // Returns 0 after `reset`, because `reset` nulls the counter.
        if (this.retryCount == null) {
            return 0;
        } else {
            return this.retryCount.get();
        }
    }

    /**
     * 是否正在补单
     * @return boolean
     */
    public boolean isPending() {
        if (this.pending == null) {
            return false;
        } else {
            return this.pending.get();
        }
    }

    /**
     * 是否补单成功
     * @return boolean
     */
    public boolean isSucceeded() {
        if (this.succeeded == null) {
            return false;
        } else {
            return this.succeeded.get();
        }
    }

    /**
     * 获取补单类型
     * @return int
     */
    public int getType() {
        return this.type;
    }

    /**
     * 获取补单信息
     * @return ResupplyPurchaseInfo
     */
    public ResupplyPurchaseInfo getInfo() {
        return this.info;
    }


    /**
     * Only the per-attempt state is cleared; `type`, `activity`, `callback` and `queueManager`
     * keep their values.
     */
    public void reset() {
        this.retryRunnable = null;
        this.info = null;
        this.retryCount = null;
        this.succeeded = null;
        this.pending = null;
    }
}
