/*
 * Collects the steps a user takes inside web pages, keeps them in memory grouped by type and
 * stores each one in a database, then reports them as CUSTOM_SDK_UI events. addOperation parses a
 * JSON string and queues the node for a background consumer, which startRecordOperations launches
 * and which writes each node to the database. It also appends a text form of the node to the list
 * for its type. interceptUrl adds foreign hosts to the list of the current type. Reports are sent
 * in three ways: reportThirdPartPayResult sends one type, reportOperations sends every type in
 * memory, and reportExistedOperations sends stored rows. After reporting, each way clears what it
 * sent, and the map is shared by callers and executor tasks.
 */
package com.lanrato.riversdk.core.monitor;

import android.net.Uri;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.GsonUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.common.utils.TimeUtils;
import com.lanrato.riversdk.core.monitor.constants.EventName;
import com.lanrato.riversdk.core.monitor.constants.ReportParams;
import com.lanrato.riversdk.core.monitor.dao.WebOperationsDao;
import com.lanrato.riversdk.core.monitor.model.WebOperationNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * web页面内部操作采集上报
 */
public class WebOperationTrackManager {

    public static final String TAG = "WebOperationTrackManager";

    private static final String TYPE = "type";
    private static final String EVENT = "event";
    private static final String EXTENTPARAM = "extentParam";
    private static final String RESULT = "result";
    private static final String MESSAGE = "message";
    private static final String CODE = "code";


    /**
     * Declared volatile so that the double-checked locking in getInstance publishes a fully
     * constructed instance.
     */
    private static volatile WebOperationTrackManager instance = null;
    /**
     * Maps each operation type to its recorded strings in arrival order, each "operation" or
     * "operation|extentParam", plus any hosts that interceptUrl adds.
     */
    private Map<String, List<String>> mOperationMap = new HashMap<>();

    /**
     * addOperation only enqueues here; the one consumer started by startRecordOperations writes
     * each node to the database.
     */
    private BlockingDeque<WebOperationNode> mOperationQueue = new LinkedBlockingDeque<>();

    /**
     * Becomes true once the consumer task has been submitted, so later calls to
     * startRecordOperations do nothing.
     */
    private AtomicBoolean mIsStartOperate = new AtomicBoolean(false);

    /**
     * interceptUrl passes this to host.contains, so it needs a non-null value before the first URL
     * with a host arrives.
     */
    private String mBaseUrl;
    /**
     * The last non-empty type passed to addOperation. interceptUrl adds hosts to this type's list,
     * and it is set to null after a report.
     */
    private String mCurrentOperationType;

    private WebOperationTrackManager() {
    }

    public static WebOperationTrackManager getInstance() {
        if (instance == null) {
            synchronized (WebOperationTrackManager.class) {
                if (instance == null) {
                    instance = new WebOperationTrackManager();
                }
            }
        }
        return instance;
    }
    
    /**
     * 开始计录oprations
     */

    public void startRecordOperations() {
        if (!mIsStartOperate.get()) {
            LogHelper.i(TAG, "startRecordOprations");
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // take blocks until a node is queued and the loop never ends; an interrupt is
                    // only printed and the loop carries on.
                    while (true) {
                        try {
                            WebOperationNode node = mOperationQueue.take();
                            WebOperationsDao.getInstance().insert(node);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                }
            });
            mIsStartOperate.set(true);
        }

    }


    /**
     * 将当前已有的operations上报
     */
    public void reportExistedOperations() {
        LogHelper.i(TAG, "reportExistedOperations");
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Only rows stored before this moment are read, so nodes added while the task runs
                // are left for a later report.
                long curTimestamp = System.currentTimeMillis();
                List<WebOperationNode> existedOperations = WebOperationsDao.getInstance().queryListBefore(curTimestamp);
                if (existedOperations.size() == 0) {
                    return;
                }
                LogHelper.i(TAG, "existedOperations size=" + existedOperations.size());
                // The stored rows go into a local map, but reportOperations then calls reset,
                // which also clears the in-memory map.
                Map<String, List<String>> map = new HashMap<>();
                for (WebOperationNode node : existedOperations) {
                    addOperation(node, map);
                }

                reportOperations(map);
            }
        });
    }

    /**
     * 增加web操作
     *
     * @param operation 哪个操作
     */

    public void addOperation(String operation) {
        LogHelper.i(TAG, "addOperation");
        try {
            // Expects keys "type", "event" and "extentParam"; optString yields "" for a missing
            // key, so extentParam is never null here.
            JSONObject jsonObject = new JSONObject(operation);
            final String type = jsonObject.optString(TYPE);
            String event = jsonObject.optString(EVENT);
            String extentParam = jsonObject.optString(EXTENTPARAM);
            WebOperationNode node = new WebOperationNode(type, event, extentParam, TimeUtils.getTimestamp());
            // The node is queued and stored even when its type is empty, though the in-memory map
            // skips it.
            mOperationQueue.add(node);
            //start record
            startRecordOperations();

            // An empty type leaves both the current type and the map unchanged.
            if (!TextUtils.isEmpty(type)) {
                mCurrentOperationType = type;
                addOperation(node, mOperationMap);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    private void addOperation(WebOperationNode node, Map<String, List<String>> operationMap) {
        // Nodes without a type are skipped, both here and for the stored rows read by
        // reportExistedOperations.
        if (!TextUtils.isEmpty(node.getType())) {
            List<String> operations = operationMap.get(node.getType());
            if (operations == null) {
                operations = new ArrayList<>();
                operationMap.put(node.getType(), operations);
            }
            // For example, operation "click" with extentParam "card" becomes "click|card", while
            // an empty extentParam gives just "click".
            StringBuilder recordOperation = new StringBuilder(node.getOperation());
            if (!node.getExtentParam().isEmpty()) {
                recordOperation.append("|").append(node.getExtentParam());
            }
            operations.add(recordOperation.toString());
        }
    }


    /**
     * 第三方支付返回(支付类)web flow返回,
     */
    public void reportThirdPartPayResult(String resultParam) {
        LogHelper.i(TAG, "reportThirdPartPayResult");

        try {
            // The JSON object is parsed into a map. If "type" is missing, type is null and isEmpty
            // throws; the catch below absorbs it, so nothing is reported or cleared.
            Map<String, String> resultMap = GsonUtils.getGson().fromJson(resultParam, Map.class);
            final String type = resultMap.get(TYPE);
            if (!type.isEmpty()) {
                // Null when nothing was recorded for this type, in which case the event carries a
                // null operations value.
                List<String> operationsCopy = mOperationMap.get(type);
                //上报一份
                Map<String, Object> params = new HashMap<>();
                params.put(ReportParams.OPERATIONS, operationsCopy);
                // Added after OPERATIONS, so a result key named "operations" replaces the recorded
                // list.
                params.putAll(resultMap);
                RiverDataMonitor.getInstance().trackEvent(EventName.CUSTOM_SDK_UI, type, params);

                //清除已上报
                mOperationMap.remove(type);
                // Cleared even if the current type was a different one from the type just
                // reported.
                mCurrentOperationType = null;

                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Removes the stored rows for this type on the executor, off the caller's
                        // thread.
                        WebOperationsDao.getInstance().deleteBy(type);
                    }
                });
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs inside the report task, after the events are sent: it empties memory and deletes every
     * row stored before now.
     */
    private void reset() {
        mOperationMap.clear();
        mCurrentOperationType = null;
        WebOperationsDao.getInstance().deleteBefore(System.currentTimeMillis());
    }

    public boolean existOperations() {
        return mOperationMap.size() > 0;
    }

    /**
     * 手动上报
     */
    public void reportOperations() {
        // Passes the live map, not a copy; the task iterates it later and reset then empties it.
        reportOperations(mOperationMap);
    }

    private void reportOperations(final Map<String, List<String>> operationMap) {
        LogHelper.i(TAG, "reportOperations");
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                //上报所有
                for (String type : operationMap.keySet()) {
                    Map<String, Object> params = new HashMap<>();
                    // Sends one event per type, with the type as the event's second argument.
                    params.put(ReportParams.OPERATIONS, operationMap.get(type));
                    RiverDataMonitor.getInstance().trackEvent(EventName.CUSTOM_SDK_UI, type, params);
                }

                //清除所有
                reset();
            }
        });
    }

    /**
     * SDK baseUrl
     */
    public void setSDKBaseUrl(String baseUrl) {
        mBaseUrl = baseUrl;
    }

    public void interceptUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            String host = Uri.parse(url).getHost();
            // Hosts whose text contains the base URL count as the SDK's own and are skipped.
            if (host != null && !host.contains(mBaseUrl)) {
                // Nothing is added unless the current type has a list, and each host is added at
                // most once to that list.
                List<String> operations = mOperationMap.get(mCurrentOperationType);
                if (operations != null && !operations.contains(host)) {
                    operations.add(host);
                }
            }

        }

    }

}
