/*
 * Asks a server whether a newer game build exists and, if so, shows a dialog whose button opens
 * the download URL. checkUpdate sends a signed POST through requestVersionStatus, and a reply with
 * result 1 goes to handleVersionResponse. That method Base64-decodes the token fields and, when an
 * update is needed and a URL is present, hands off to showUpdateWhenReady. showUpdateWhenReady
 * waits on a TaskExecutor thread for a live activity, and showUpdateDialog then builds the dialog
 * on the UI thread. Failures are only logged; the caller gets no result.
 */
package com.lanrato.riversdk.core.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.lanrato.riversdk.common.encrypt.Base64DecoderException;
import com.lanrato.riversdk.common.encrypt.Base64Util;
import com.lanrato.riversdk.common.encrypt.EncryptUtil;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.AppUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.callback.TypedCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.net.NetRequestManager;
import com.lanrato.riversdk.core.view.DialogWrapper;
import com.lanrato.riversdk.data.annotation.RiverLogger;

import org.json.JSONObject;

public class UpdatePlugin {
    public static final String LOG_TAG = "UpdatePlugin";

    @RiverLogger
    public static void checkUpdate(final Context applicationContext, String url, final String title, final String message, final String confirmText) {
        LogHelper.d(LOG_TAG, "update" + " applicationContext=" + applicationContext + " url=" + url + " title=" + title + " message=" + message + " confirmText=" + confirmText);
        // An empty URL is logged and no request is made.
        if (StringUtils.isEmpty(url)) {
            LogHelper.e(LOG_TAG, "update url is empty!");
        } else {
            // onFailure and onError only log, so a rejected or failed check shows nothing.
            requestVersionStatus(applicationContext, url, new RequestCallback<JSONObject>() {
                @Override
                public void onSuccess(int code, JSONObject data) {
                    handleVersionResponse(applicationContext, data, title, message, confirmText);
                }

                @Override
                public void onFailure(int code, String msg) {
                    LogHelper.w(LOG_TAG, "update onFailure statusCode = " + code + " errorMsg = " + msg);
                }

                @Override
                public void onError(int code, String msg) {
                    LogHelper.e(LOG_TAG, "update onError code=" + code + " error=" + msg);
                }
            });
        }
    }

    private static void requestVersionStatus(final Context context, String updateUrl, final RequestCallback<JSONObject> callback) {
        LogHelper.i(LOG_TAG, "getGameVersionUpdateStatus");
        String pkn = context.getPackageName();
        String version = SdkInformation.getInstance().getGameVersion();
        String t = ActivityUtils.getTimeStamp();
        String did = SdkInformation.getInstance().getDeviceId();
        String gameId = SdkInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        String productSecret = SdkInformation.getInstance().getConfigMap().getStringData("SECRETKEY");
        // The signature covers these values in this exact order, including the product secret,
        // which is not sent itself; reordering or changing any part changes sign.
        String signSource = pkn + did + gameId + t + version + productSecret;
        String sign = EncryptUtil.encrypt(signSource);
        Bundle prms = new Bundle();
        prms.putString("timeStamp", t);
        prms.putString("gameId", gameId);
        prms.putString("packageName", pkn);
        prms.putString("packageVersion", version);
        prms.putString("sign", sign);
        RequestEntity requestEntity = new RequestEntity(prms);
        TypedCallback<JSONObject> reqCb = new TypedCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject jo) {
                LogHelper.i(LOG_TAG, "getGameVersionUpdateStatus callbackSuccess result:" + StringUtils.toString(jo));
                // A null reply reaches neither onSuccess nor onFailure.
                if (jo != null) {
                    int result = jo.optInt("result");
                    String msg = jo.optString("msg");
                    // Example: {"result":1,"data":{...}} passes data on with code 1. Any other
                    // result, or a missing one read as 0, calls onFailure with code 0 and the
                    // server msg.
                    if (result == 1) {
                        JSONObject data = jo.optJSONObject("data");
                        // data is null when the reply has no object under "data";
                        // handleVersionResponse then does nothing.
                        callback.onSuccess(1, data);
                    } else {
                        callback.onFailure(0, msg);
                    }
                }

            }

            @Override
            public void callbackError(String msg) {
                LogHelper.e(LOG_TAG, "getGameVersionUpdateStatus callbackError:" + msg);
                // Transport errors are always reported with the fixed code 10001.
                callback.onError(10001, msg);
            }
        };
        NetRequestManager.getInstance().postRequest(context, updateUrl, requestEntity, reqCb);
    }

    private static void handleVersionResponse(Context context, JSONObject response, String title, String message, String confirmText) {
        try {
            if (response != null) {
                // optString yields an empty string for a missing field; any value that does not
                // decode and parse to an integer is caught below and no dialog appears.
                String needUpdateStr = Base64Util.decode(response.optString("token_u"));
                int isNeedUpdate = Integer.parseInt(needUpdateStr);
                if (isNeedUpdate == 1) {
                    String updateVersionStr = Base64Util.decode(response.optString("token_v"));
                    String url = Base64Util.decode(response.optString("token_d"));
                    // Both version codes are only parsed and logged. Whether the dialog shows
                    // depends on token_u being 1 and the URL being non-empty, though a version
                    // that fails to parse still stops it.
                    int currVersionCode = Integer.parseInt(AppUtils.getVersionCode(context));
                    int updateVersionCode = Integer.parseInt(updateVersionStr);
                    LogHelper.i(LOG_TAG, "getGameVersionUpdateStatus url=" + url);
                    LogHelper.i(LOG_TAG, "getGameVersionUpdateStatus currVersionCode=" + currVersionCode);
                    LogHelper.i(LOG_TAG, "getGameVersionUpdateStatus serverVersion=" + updateVersionStr);
                    LogHelper.i(LOG_TAG, "getGameVersionUpdateStatus updateVersionCode=" + updateVersionCode);
                    LogHelper.i(LOG_TAG, "getGameVersionUpdateStatus needUpdate=" + isNeedUpdate);
                    if (StringUtils.isNotEmpty(url)) {
                        showUpdateWhenReady(title, message, confirmText, url);
                    }
                }
            }
        } catch (Base64DecoderException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs on a TaskExecutor thread because the wait below sleeps.
     */
    private static void showUpdateWhenReady(final String title, final String message, final String confirmText, final String downloadUrl) {
        Runnable updateTask = new Runnable() {
            public void run() {
                // Wait up to three times 500 ms for a usable current activity
                int tryCount = 3;
                Activity curAct = RiverSDKApplicationProxy.getCurrentActivity();
                // After the three tries the activity is passed on even if it is not alive, and
                // showUpdateDialog checks it again. An interrupted sleep still uses up a try.
                while (!ActivityUtils.isActivityAlive(curAct) && tryCount > 0) {
                    try {
                        Thread.sleep(500L);
                        curAct = RiverSDKApplicationProxy.getCurrentActivity();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    --tryCount;
                }

                showUpdateDialog(curAct, title, message, confirmText, downloadUrl);
            }
        };
        TaskExecutor.getInstance().execute(updateTask);
    }

    /**
     * Checks again on the UI thread that the activity is alive and the current activity is in the
     * foreground; if not, the dialog is dropped with no retry.
     */
    private static void showUpdateDialog(final Activity activity, final String title, final String message, final String confirmText, final String downloadUrl) {
        TaskExecutor.getInstance().runOnUiThread(new Runnable() {
            public void run() {
                if (ActivityUtils.isActivityAlive(activity)) {
                    if (RiverSDKApplicationProxy.currentActivityInForeground()) {
                        (new DialogWrapper(activity)).setTitle(title).setMessage(message).setPositiveButton(confirmText, new View.OnClickListener() {
                            public void onClick(View view) {
                                // The click is recorded for tracking before the URL is opened.
                                RiverDataMonitor.getInstance().trackViewClick(this, view);
                                openDownloadUrl(activity, downloadUrl);
                            }
                        }).show();
                    }
                }

            }
        });
    }

    /**
     * Hands the URL to whichever app handles ACTION_VIEW for its scheme. When no app handles it,
     * the failure is only logged.
     */
    private static void openDownloadUrl(Activity activity, String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogHelper.e(LOG_TAG, "openDownloadUrl no app handles " + url);
        }
    }
}
