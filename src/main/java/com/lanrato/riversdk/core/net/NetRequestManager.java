/*
 * Lazily built singleton that wraps one OkHttpPlusClient. It offers async GET/POST that parse the
 * body into a JSONObject, sync GET/POST that return the raw Response, multipart upload, download
 * to a folder, and cancel by tag. Each tagged request uses its URL as the tag, so
 * cancelRequest(url) cancels it. The same URL also keys the optional loading dialog. showLoading
 * and hideLoading only post messages to a handler on the main looper. That handler creates or
 * dismisses SDKProgressDialog entries in dialogMap, using the Activity last stored in activityRef.
 */
package com.lanrato.riversdk.core.net;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.TypedCallback;
import com.lanrato.riversdk.core.constant.ApiPaths;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.monitor.interceptor.TrackNetworkInterceptor;
import com.lanrato.riversdk.core.view.SDKProgressDialog;
import com.lanrato.riversdk.net.okhttp.plus.OkHttpPlusClient;
import com.lanrato.riversdk.net.okhttp.plus.callback.RequestCallback;
import com.lanrato.riversdk.net.okhttp.plus.model.HttpConfig;
import com.lanrato.riversdk.net.okhttp.plus.model.Progress;
import com.lanrato.riversdk.net.okhttp.plus.parser.StringParser;
import com.lanrato.riversdk.net.okhttp.plus.transfer.DownloadCallback;
import com.lanrato.riversdk.net.okhttp.plus.transfer.UploadCallback;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.WeakHashMap;

import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * httpclient 网络请求工具
 */
public class NetRequestManager {
    public static final String TAG = "DoRequestUtil";
    /**
     * Message codes understood by RequestHandler; the message obj holds the request URL.
     */
    public static final int MSG_SHOW_DIALOG = 10000;
    public static final int MSG_DISMISS_DIALOG = 10001;
    /**
     * One dialog slot per URL, so two concurrent requests to the same URL share a slot and a
     * second show dismisses the first dialog. Being a WeakHashMap, an entry can vanish once its
     * URL string is no longer strongly held anywhere.
     */
    private static WeakHashMap<String, SDKProgressDialog> dialogMap = new WeakHashMap<>();
    private static volatile NetRequestManager instance = null;
    /**
     * volatile so the double-checked lazy init in getHttpClient publishes a fully built client to
     * other threads.
     */
    private volatile OkHttpPlusClient httpClient;
    /**
     * Shared by all requests: each showLoading from an Activity overwrites it, so showDialog uses
     * the most recent Activity, held weakly so it can still be collected.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Bound to the main looper, so dialog work runs on the UI thread whatever thread starts or
     * completes a request.
     */
    private RequestHandler handler = new RequestHandler(Looper.getMainLooper());

    private NetRequestManager() {

    }

    public static NetRequestManager getInstance() {
        // Double-checked locking: the outer check skips the lock once created, and the inner one
        // stops two threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (NetRequestManager.class) {
                if (instance == null) {
                    instance = new NetRequestManager();
                }
            }
        }
        return instance;
    }

    private OkHttpPlusClient getHttpClient() {
        if (null == httpClient) {
            // Locks the same class monitor as getInstance. The tracking interceptor is built with
            // ApiPaths.SDK_LOG and registered with RiverDataMonitor once, when the client is first
            // built.
            synchronized (NetRequestManager.class) {
                if (httpClient == null) {
                    HttpConfig config = new HttpConfig();
                    config.setDebug(true);
                    TrackNetworkInterceptor trackInterceptor = new TrackNetworkInterceptor(ApiPaths.SDK_LOG);
                    config.addInterceptor(trackInterceptor);
                    RiverDataMonitor.getInstance().addTrackNetworkInterceptor(trackInterceptor);
                    httpClient = new OkHttpPlusClient(config);
                }
            }
        }
        return httpClient;
    }

    public OkHttpClient getOkHttpClient() {
        // Forces the shared client to be built if no request has been made yet.
        return getHttpClient().getOkHttpClient();
    }

    /**
     * get 异步请求
     */
    public void getRequest(final Context context, final String url, final Map<String,
            String> params, final TypedCallback<JSONObject> callback) {
        // Convenience overload that never shows a loading dialog.
        getRequest(context, url, params, false, callback);
    }

    /**
     * get 异步请求
     */
    public void getRequest(final Context context, final String url, final Map<String,
            String> params, final boolean isShowLoading, final TypedCallback<JSONObject> callback) {
        LogHelper.i(TAG, context, url, params, isShowLoading, callback);
        // An empty URL returns without calling the callback at all, so callers must not wait on it
        // in that case.
        if (StringUtils.isEmpty(url)) {
            LogHelper.i(TAG, "doGetRequest the url is empty");
            return;
        }
        if (isShowLoading) {
            showLoading(context, url);
        }
        // The loading dialog is hidden before the callback runs. An empty body or a null callback
        // ends with no callback. A body that is not a JSON object turns into callbackError with
        // the parse message.
        RequestCallback okRequest = new RequestCallback<String>(new StringParser()) {

            @Override
            public void onSuccess(int statusCode, String data) {
                if (isShowLoading) {
                    hideLoading(context, url);
                }
                LogHelper.i(TAG, "doGetRequest[url=" + url + "] onSuccess code="
                        + statusCode + " result=" + StringUtils.abbreviate(data));
                if (StringUtils.isNotEmpty(data) && callback != null) {
                    JSONObject jsonObj;
                    try {
                        jsonObj = new JSONObject(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogHelper.e(TAG, "doGetRequest[url=" + url + "] onSuccess parse error="
                                + e.toString());
                        callback.callbackError(e.getMessage());
                        return;
                    }
                    callback.callbackSuccess(jsonObj);
                }
            }

            @Override
            public void onFailure(Throwable e) {
                if (isShowLoading) {
                    hideLoading(context, url);
                }
                LogHelper.w(TAG, "doGetRequest[url=" + url + "] onFailure:" + e.toString());

                handleFailure(context, e, callback);

            }
        };
        // Tagging with the URL is what lets cancelRequest(url) reach this call; the dialog key is
        // the same string.
        getHttpClient().get().url(url).tag(url).params(params).enqueue(okRequest);
    }

    /**
     * get 同步请求
     */
    public Response getRequestSync(String url, Map<String, String> params) throws IOException {
        LogHelper.i(TAG, url, params);
        if (StringUtils.isEmpty(url)) {
            LogHelper.i(TAG, "doGetRequestSync the url is empty");
            return null;
        }
        // Blocks the calling thread. The caller gets the OkHttp Response and must close it.
        // Returns null for an empty URL instead of throwing.
        return getHttpClient().get().url(url).tag(url).params(params).execute();
    }

    /**
     * post 同步请求
     */
    public Response postRequestSync(String url, Map<String, String> params) throws IOException {
        LogHelper.i(TAG, url, params);
        if (StringUtils.isEmpty(url)) {
            LogHelper.i(TAG, "doPostRequestSync the url is empty");
            return null;
        }
        return getHttpClient().post().url(url).tag(url).params(params).execute();
    }

    /**
     * post 异步请求
     */
    public void postRequest(final Context context, final String url, final Map<String,
            String> params, final TypedCallback<JSONObject> callback) {
        // Convenience overload that never shows a loading dialog.
        postRequest(context, url, params, false, callback);
    }

    /**
     * post 异步请求
     */
    public void postRequest(final Context context, final String url, final Map<String,
            String> params, final boolean isShowLoading, final TypedCallback<JSONObject> callback) {
        LogHelper.i(TAG, context, url, params, isShowLoading, callback);
        // As with GET, an empty URL returns silently without calling the callback.
        if (StringUtils.isEmpty(url)) {
            LogHelper.i(TAG, "doPostRequest the url is empty");
            return;
        }
        if (isShowLoading) {
            showLoading(context, url);
        }
        
        // Same success handling as getRequest: hide the dialog, skip empty bodies or a null
        // callback, and report parse failures through callbackError.
        RequestCallback okPost = new RequestCallback<String>(new StringParser()) {

            @Override
            public void onSuccess(int statusCode, String data) {
                if (isShowLoading) {
                    hideLoading(context, url);
                }
                LogHelper.i(TAG, "doPostRequest[url=" + url + "] onSuccess code="
                        + statusCode + " result=" + StringUtils.abbreviate(data));
                if (StringUtils.isNotEmpty(data) && callback != null) {
                    JSONObject jsonObj;
                    try {
                        jsonObj = new JSONObject(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogHelper.e(TAG, "doPostRequest onSuccess parse error=" + e.toString());
                        callback.callbackError(e.getMessage());
                        return;
                    }
                    callback.callbackSuccess(jsonObj);

                }
            }

            @Override
            public void onFailure(Throwable e) {
                if (isShowLoading) {
                    hideLoading(context, url);
                }
                LogHelper.w(TAG, "doPostRequest[url=" + url + "] onFailure:" + e.toString());

                handleFailure(context, e, callback);
            }
        };
        getHttpClient().post().url(url).tag(url).params(params).enqueue(okPost);
    }

    /**
     * 提交文件，可以自定义参数
     *
     * @param context       context
     * @param url           url
     * @param fileParamName 文件参数名称
     * @param filePath      文件路径
     * @param params        参数
     * @param isShowLoading 显示转圈
     * @param callback      callback
     */
    public void uploadFile(final Context context, final String url, final String fileParamName,
                           final String filePath, Map<String, String> params,
                           final boolean isShowLoading, final TypedCallback<JSONObject> callback) {
        LogHelper.i(TAG, context, url, fileParamName, filePath, params, isShowLoading, callback);

        // A missing file is reported straight away, before any dialog is shown or request is
        // queued.
        final File file = new File(filePath);
        if (!file.exists()) {
            callback.callbackError("file does not exist!");
            return;
        }
        if (isShowLoading) {
            showLoading(context, url);
        }

        // Pairs the multipart form field name with the file to send.
        Pair<String, File> fileParam = new Pair<>(fileParamName, file);
        UploadCallback okPost = new UploadCallback<String>(new StringParser()) {

            @Override
            public void onSuccess(int statusCode, String data) {
                if (isShowLoading) {
                    hideLoading(context, url);
                }
                LogHelper.i(TAG, "uploadFile[url=" + url + "] onSuccess code=" + statusCode
                        + " result=" + StringUtils.abbreviate(data));
                if (StringUtils.isNotEmpty(data) && callback != null) {
                    JSONObject jsonObj;
                    try {
                        jsonObj = new JSONObject(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogHelper.e(TAG, "uploadFile[url=" + url + "] onSuccess parse error="
                                + e.toString());
                        callback.callbackError(e.getMessage());
                        return;
                    }

                    callback.callbackSuccess(jsonObj);

                }
            }

            @Override
            public void onFailure(Throwable e) {
                e.printStackTrace();
                if (isShowLoading) {
                    hideLoading(context, url);
                }
                LogHelper.w(TAG, "uploadFile[url=" + url + "] onFailure:" + e.toString());
                if (callback != null) {
                    callback.callbackError(e.getMessage());
                }
            }

            @Override
            public void onUIProgress(Progress progress) {
                // The dialog can be dismissed once all bytes are sent, before the server replies.
                // The later hide in onSuccess or onFailure is then a no-op, because dismissDialog
                // finds no entry.
                if (progress != null && progress.getCurrentBytes() == progress.getTotalBytes()) {
                    if (isShowLoading) {
                        hideLoading(context, url);
                    }
                }
                // Whole-number percentage, e.g. 512 of 2048 bytes gives 25. A total of 0 means the
                // length is unknown, and the check avoids dividing by zero.
                if (progress != null && progress.getTotalBytes() != 0) {
                    long percent = progress.getCurrentBytes() * 100 / progress.getTotalBytes();
                    LogHelper.w(TAG, "uploadFile[url=" + url + "] onUIProgress progress:" + percent + "%");
                }
            }
        };
        getHttpClient().upload().url(url).tag(url).file(fileParam).params(params).enqueue(okPost);
    }

    /**
     * 下载文件
     *
     * @param context    context
     * @param saveDir    保存地址
     * @param callback   callback
     */
    public void downloadFile(final Context context, final String url,
                             final String destFileName, final String saveDir,
                             final boolean isShowLoading, final TypedCallback<File> callback) {
        LogHelper.i(TAG, context, url, destFileName, saveDir, isShowLoading, callback);
        // Creates the target folder and any missing parents; the mkdirs result is not checked.
        File saveFile = new File(saveDir);
        if (!saveFile.exists()) {
            saveFile.mkdirs();
        }
        if (isShowLoading) {
            showLoading(context, url);
        }
        getHttpClient().download(url, new DownloadCallback(saveDir, destFileName) {
            @Override
            public void onSuccess(File file) {
                if (isShowLoading) {
                    hideLoading(context, url);
                }
                LogHelper.i(TAG, "downloadFile[url=" + url + "] onSuccess");
                if (callback != null) {
                    callback.callbackSuccess(file);
                }
            }

            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                if (isShowLoading) {
                    hideLoading(context, url);
                }
                LogHelper.w(TAG, "downloadFile[url=" + url + "] onFailure:" + e.toString());
                if (callback != null) {
                    callback.callbackError(e.getMessage());
                }
            }

            @Override
            public void onUIProgress(Progress progress) {
                // Same early dismissal as uploads once current bytes reach the total.
                if (progress != null && progress.getCurrentBytes() == progress.getTotalBytes()) {
                    if (isShowLoading) {
                        hideLoading(context, url);
                    }
                }
                if (progress != null && progress.getTotalBytes() != 0) {
                    // Whole-number percentage, e.g. 1536 of 2048 bytes logs 75.
                    long percent = progress.getCurrentBytes() * 100 / progress.getTotalBytes();
                    LogHelper.w(TAG, "downloadFile[url=" + url + "] onUIProgress progress:" + percent + "%");
                }
            }
        });
    }

    /**
     * 处理网络异常回调
     */
    private void handleFailure(Context context, Throwable e, TypedCallback<JSONObject> callback) {
        // Errors reach the callback as messages only. A SocketTimeoutException becomes the
        // localized "r1_sdk_request_timeout" string when a context is given. Any other error
        // passes getMessage(), which may be null.
        e.printStackTrace();

        if (callback != null) {
            String errorMsg = e.getMessage();
            if (context != null) {
                if (e instanceof SocketTimeoutException) {
                    errorMsg = ResourceUtils.getString(context, "r1_sdk_request_timeout");
                }
            }
            callback.callbackError(errorMsg);
        }
    }

    private void showLoading(Context context, String url) {
        // Non-Activity contexts show no dialog. The matching hideLoading still posts a dismiss,
        // which finds nothing and does nothing.
        if (context instanceof Activity) {
            activityRef = new WeakReference<>((Activity) context);
            // Liveness is checked here and again in showDialog, since the Activity can be finished
            // between posting and handling the message.
            if (ActivityUtils.isActivityAlive(activityRef.get())
                    && handler != null && StringUtils.isNotEmpty(url)) {
                Message msg = Message.obtain();
                msg.obj = url;
                msg.what = MSG_SHOW_DIALOG;
                handler.sendMessage(msg);
            }
        }
    }

    private void hideLoading(Context context, String url) {
        // Posts even if no dialog was shown; dismissDialog ignores URLs with no entry.
        if (handler != null && StringUtils.isNotEmpty(url)) {
            Message msg = Message.obtain();
            msg.obj = url;
            msg.what = MSG_DISMISS_DIALOG;
            handler.sendMessage(msg);
        }
    }

    private void showDialog(String url) {
        // Runs on the main thread; skips the dialog if the stored Activity is gone or collected.
        if (activityRef == null || !ActivityUtils.isActivityAlive(activityRef.get())) {
            return;
        }

        // 先移除旧弹框
        if (dialogMap.containsKey(url)) {
            SDKProgressDialog oldDialog = dialogMap.remove(url);
            ActivityUtils.dismissDialog(oldDialog);
        }

        SDKProgressDialog newDialog = new SDKProgressDialog(activityRef.get());
        newDialog.showDialog();
        // Stored under the URL so the matching hideLoading can find and dismiss this exact dialog.
        dialogMap.put(url, newDialog);
    }

    private void dismissDialog(String url) {
        if (StringUtils.isNotEmpty(url) && dialogMap.containsKey(url)) {
            SDKProgressDialog dialog = dialogMap.remove(url);
            ActivityUtils.dismissDialog(dialog);
        }
    }

    /**
     * Pass the request URL, since every request above uses its URL as the tag.
     */
    public void cancelRequest(String tag) {
        if (StringUtils.isEmpty(tag)) {
            return;
        }
        getHttpClient().cancel(tag);
    }

    /**
     * Inner, not static, so it can call the owning manager's showDialog and dismissDialog and use
     * its dialogMap.
     */
    private class RequestHandler extends Handler {
        public RequestHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A null obj becomes "", which matches no dialog entry.
            String url = msg.obj == null ? "" : msg.obj.toString();
            switch (msg.what) {
                case MSG_SHOW_DIALOG:
                    showDialog(url);
                    break;
                case MSG_DISMISS_DIALOG:
                    dismissDialog(url);
                    break;
                default:
                    break;
            }
        }
    }
}
