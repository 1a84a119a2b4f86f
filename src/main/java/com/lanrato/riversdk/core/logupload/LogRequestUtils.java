/*
 * Provides blocking helpers for the chunked log upload. They open or renew an upload, read how
 * many parts the server already holds, and compute part counts for 5 MiB parts. Every request
 * posts a freshly built set of common fields to the SDK init URL plus an endpoint name. A failed
 * request yields null, and each parser turns null into a failure value instead of throwing.
 */
package com.lanrato.riversdk.core.logupload;

import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.constant.ApiPaths;
import com.lanrato.riversdk.core.upload.result.InitRequestResult;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.net.NetRequestManager;

import java.io.IOException;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers for the chunked log upload. postRequestSync returns the Response directly, so each call waits
 * for it on the calling thread.
 */
public class LogRequestUtils {

    private static final String TAG = "LogRequestUtils";

    /**
     * 5 * 1024 * 1024 = 5,242,880 bytes. Used both for part counts and for resume offsets, and
     * LogUploadHandler uses it as its chunk size.
     */
    public static final int MAX_PART_SIZE = 5 * 1024 * 1024;

    /**
     * An empty uploadId opens a new upload; LogUploadHandler passes an existing id to get a new
     * token for it. Always returns a result object, never null.
     */
    public static InitRequestResult createUpload(String uploadId) {
        Bundle params = buildCommonParams();
        params.putString("uploadId", uploadId);
        RequestEntity requestEntity = new RequestEntity(params);
        JSONObject jsonObject = postRequest(ApiPaths.getSdkInitUrl() + "createUpload", requestEntity);
        return parseCreateUpload(jsonObject);
    }

    private static InitRequestResult parseCreateUpload(JSONObject result) {
        LogHelper.i(TAG, " handleCreateUploadInfoSucc result = " + StringUtils.toString(result));

        // These defaults remain when the response is null, so a network failure reads as code -1
        // with "network error!!".
        InitRequestResult initRequestResult = new InitRequestResult();
        initRequestResult.setMsg("network error!!");
        initRequestResult.setCode(-1);
        if (null != result) {
            int code = result.optInt("code");
            initRequestResult.setCode(code);
            initRequestResult.setMsg(result.optString("msg"));
            initRequestResult.setResult(result.optInt("result"));

            if (code == 1) { // sdk成功返回
                JSONObject dataObj = result.optJSONObject("data");
                int isAllowed = dataObj.optInt("isAllowed");
                initRequestResult.setAllowed(isAllowed);
                // Token and uploadId are filled only when the server allows the upload. Otherwise
                // the server message is replaced by "permission denied!!".
                if (isAllowed == 1) {
                    String token = dataObj.optString("token");
                    initRequestResult.setToken(token);
                    String uploadId = dataObj.optString("uploadId");
                    initRequestResult.setUploadId(uploadId);
                } else {
                    initRequestResult.setMsg("permission denied!!");
                }
            }
        }
        return initRequestResult;
    }

    /**
     * 获取已经上传的分片
     *
     * @return >= 0 请求结果正常
     * -1 失败
     */
    public static int getUploadProgress(String uploadId) {
        Bundle params = buildCommonParams();
        params.putString("uploadId", uploadId);
        RequestEntity requestEntity = new RequestEntity(params);
        // The "resumeUpload" endpoint reports which parts the server already holds for this
        // uploadId.
        JSONObject jsonObject = postRequest(ApiPaths.getSdkInitUrl() + "resumeUpload", requestEntity);
        return parseUploadProgress(jsonObject);
    }

    /**
     * Returns the last finished part number, 0 when none are listed, and -1 on a missing response
     * or a code other than 1. parts lists the part numbers, e.g. "1,2,3", and the number after the
     * last separator is read, so "1,...,12" gives 12. A non-digit ending throws NumberFormatException.
     */
    private static int parseUploadProgress(JSONObject result) {
        LogHelper.i(TAG, " handleGetUploadProgressSucc result = " + StringUtils.toString(result));

        if (null != result) {
            int code = result.optInt("code");
            if (code == 1) { // sdk成功返回
                JSONObject dataObj = result.optJSONObject("data");
                // 已完成的分块
                String parts = dataObj.optString("parts");
                if (!TextUtils.isEmpty(parts)) {
                    // 获取最后一个分块
                    String lastStr = parts.replaceAll("^.*\\D", "");
                    return Integer.parseInt(lastStr);
                } else {
                    return 0;
                }
            }
        }
        return -1;
    }

    /**
     * 得到每个文件使用的分片数量
     *
     * @param sizeInBytes 文件大小
     * @return 分片数量
     */
    public static int getPartCount(long sizeInBytes) {
        // Rounds up: 12,000,000 bytes gives 2 full parts plus a remainder, so 3 parts, while
        // exactly 10,485,760 gives 2. Sizes up to one part, including 0, give 1.
        if (sizeInBytes <= MAX_PART_SIZE) {
            return 1;
        }
        return (int) (sizeInBytes % MAX_PART_SIZE == 0 ? sizeInBytes / MAX_PART_SIZE : sizeInBytes / MAX_PART_SIZE + 1);
    }

    /**
     * Builds a new Bundle each call, so the timeStamp is fresh for every request. deviceId comes
     * from the session id and falls back to the device id only when the session id is empty and an
     * application is available. "gameId" carries the PRODUCTID value.
     */
    public static Bundle buildCommonParams() {
        String timeStamp = ActivityUtils.getTimeStamp();
        String gameCode = SdkInformation.getInstance().getConfigMap().getStringData("GAMECODE");
        String ptCode = SdkInformation.getInstance().getConfigMap().getStringData("PTCODE");
        String productId = SdkInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        String deviceId = SdkInformation.getInstance().getSessionId();

        if (StringUtils.isEmpty(deviceId) && null != RiverSDKApplicationProxy.getApplication()) {
            deviceId = ActivityUtils.getDeviceId(RiverSDKApplicationProxy.getApplication());
        }

        Bundle params = new Bundle();
        params.putString("timeStamp", timeStamp);
        params.putString("gameCode", gameCode);
        params.putString("gameId", productId);
        params.putString("ptCode", ptCode);
        params.putString("deviceId", deviceId);
        return params;
    }

    /**
     * Blocks the calling thread. A non-successful status, a missing body, an IOException or
     * unparsable JSON all return null.
     */
    private static JSONObject postRequest(String url, Map<String, String> params) {
        try {
            Response response = NetRequestManager.getInstance().postRequestSync(url, params);
            if (response.isSuccessful() && response.body() != null) {
                String json = response.body().string();
                return new JSONObject(json);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
