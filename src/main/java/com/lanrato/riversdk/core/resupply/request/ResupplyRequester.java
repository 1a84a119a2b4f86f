/*
 * Sends one blocking re-delivery request for a stored `ResupplyConfig` and turns the HTTP reply
 * into a `ResupplyResult`. `request` asks the given service to build the parameter map and adds
 * any extra parameters collected through `addParam`. It then asks the service for the URL that
 * matches the request's platform and hands both to `sendRequest`. The result code is 1 on an
 * accepted reply, 10001 for refusals, HTTP, I/O or JSON errors, and 20060 when input is missing.
 * The retry flag and the callback are only stored here, for callers to read.
 */
package com.lanrato.riversdk.core.resupply.request;

import android.text.TextUtils;

import com.lanrato.riversdk.core.net.NetRequestManager;
import com.lanrato.riversdk.core.purchase.ResupplyService;
import com.lanrato.riversdk.core.resupply.callback.ResupplyResultCallback;
import com.lanrato.riversdk.core.resupply.model.ResupplyConfig;
import com.lanrato.riversdk.core.resupply.model.ResupplyResult;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ResupplyRequester implements ResupplyRequest {

    private ResupplyConfig info; // 重发的参数信息
    private Map<String, String> params; // 增加附加参数
    private ResupplyResultCallback<JSONObject> callback; // 回调函数
    private boolean retryEnabled = true; // 是否可以重试
    /**
     * Counts calls to `request` that got as far as sending, whatever their outcome.
     */
    private int retryCount = 0; // 当前请求次数（默认为0）

    public ResupplyRequester(ResupplyConfig info) {
        this.info = info;

        params = new HashMap<>();
    }

    /**
     * 获取补单信息
     *
     * @return ResupplyConfig
     */
    public ResupplyConfig getInfo() {
        return info;
    }

    /**
     * 添加requester的参数
     *
     * @param key   String
     * @param value String
     */
    public void addParam(String key, String value) {
        params.put(key, value);
    }

    /**
     * 获取请求次数
     */
    public int getRetryCount() {
        return retryCount;
    }

    /**
     * 设置回调
     *
     * @param callback ResupplyResultCallback<JSONObject>
     */
    public void setCallback(ResupplyResultCallback<JSONObject> callback) {
        this.callback = callback;
    }

    /**
     * 关闭重试
     */
    public void disableRetry() {
        retryEnabled = false;
    }

    /**
     * 获取是否可以重试
     * @return boolean
     */
    public boolean canRetry() {
        return retryEnabled;
    }

    public ResupplyResultCallback<JSONObject> getCallback() {
        return callback;
    }

    /**
     * 重发请求
     *
     * @return ResupplyResult
     */
    @Override
    public ResupplyResult request(ResupplyService resupplyService) {
        if (resupplyService == null) {
            // A null service returns 20060 before the counter is touched.
            return new ResupplyResult(20060, "UNKNOWN ERROR");
        }
        if (info != null && info.getRequestEntity() != null) {
            // The counter rises before sending, so attempts that fail are counted too.
            retryCount++;

            /*重新组装请求参数*/
            Map<String, String> paramMap = resupplyService.buildParams(info.getUrl(), info.getRequestEntity());

            if (params != null && params.size() > 0) {
                // Extra parameters are copied after the built ones, so an extra key replaces a
                // built key with the same name.
                paramMap.putAll(params);
            }

            String reqUrl = resupplyService.getResupplyUrl(info.getRequestEntity().getPlatform());

            return sendRequest(reqUrl, paramMap);
        } else {
            return new ResupplyResult(20060, "Empty parameters");
        }
    }

    /**
     * 发送补单请求
     *
     * @param url    String
     * @param params Map<String, String>
     * @return ResupplyResult
     */
    private ResupplyResult sendRequest(String url, Map<String, String> params) {
        if (!TextUtils.isEmpty(url) && params != null) {
            try {
                // The call returns a `Response`, so this thread waits until the reply or an
                // `IOException` arrives.
                Response response = NetRequestManager.getInstance().postRequestSync(url, params);
                if (response.isSuccessful() && response.body() != null) {
                    String result = response.body().string();
                    // A success response whose body is not a JSON object ends in the JSONException
                    // branch with code 10001; a reply whose result is not 1 is a refusal.
                    JSONObject json = new JSONObject(result);
                    // A body of {"result":1} gives (1, "SUCCESS"). A body of
                    // {"result":0,"msg":"x"} gives (10001, "x"). A missing "result" reads as 0
                    // through `optInt` and also counts as a refusal. The parsed JSON is attached
                    // in both cases.
                    ResupplyResult resupplyResult = json.optInt("result") == 1 ? new ResupplyResult(1, "SUCCESS") : new ResupplyResult(10001, json.optString("msg"));
                    resupplyResult.setData(json);
                    return resupplyResult;
                } else {
                    // A non-success HTTP status, or a missing body, is reported as 10001 together
                    // with the status message.
                    String error = response.body() + ":" + response.message();
                    return new ResupplyResult(10001, error);
                }
            } catch (IOException e) {
                e.printStackTrace();
                return new ResupplyResult(10001, e.toString());
            } catch (JSONException e) {
                e.printStackTrace();
                return new ResupplyResult(10001, e.toString());
            }
        }
        // An empty URL or a null map gives 20060 without sending anything.
        return new ResupplyResult(20060, "Empty parameters");
    }
}
