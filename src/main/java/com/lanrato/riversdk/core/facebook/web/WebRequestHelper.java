/*
 * Builds signed requests to the game server and reads its common reply shape, where result 1 means
 * success and msg carries the reason otherwise. buildRequestEntity stamps a request with the
 * corrected timestamp and the account and game identifiers, then signs it with generateSign.
 * requestServerTimestamp sends such a request and passes the server's timestamp to the callback,
 * while parseResult sorts replies into success and failure.
 */
package com.lanrato.riversdk.core.facebook.web;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.EncryptUtil;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.callback.TypedCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.net.NetRequestManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONObject;

public class WebRequestHelper {

    public static final String TAG = "WebRequestUtil";

    /**
     * 请求服务器时间戳
     *
     * @param serverUrl 请求地址
     * @param secretKey 请求的加密
     * @param bundle    请求参数
     * @param callback  返回结果
     */
    public void requestServerTimestamp(Activity activity, final String serverUrl, final String secretKey, final Bundle bundle, final RequestCallback<Long> callback) {
        RequestEntity genericParam = buildRequestEntity(secretKey, bundle);
        NetRequestManager.getInstance().postRequest(activity, serverUrl, genericParam, true, new TypedCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject jsonObject) {
                LogHelper.i(TAG, "requestServerTimestamp callbackSuccess result=" + StringUtils.toString(jsonObject));

                // parseResult already reports rejections through onFailure. A missing timestamp
                // field reads as 0 through optLong.
                boolean isSuccess = parseResult(jsonObject, callback);
                JSONObject data = jsonObject.optJSONObject("data");
                if (isSuccess && null != data) {
                    long timestamp = data.optLong("timestamp");
                    callback.onSuccess(1, timestamp);
                }
            }

            @Override
            public void callbackError(String errorMsg) {
                LogHelper.e(TAG, "requestServerTimestamp callbackError msg=" + errorMsg);
                // Transport failures use code 10001 through onError, which keeps them apart from
                // server rejections, which arrive as code 0 through onFailure.
                callback.onError(10001, errorMsg);
            }
        });
    }

    //生成签名，根据key将参数统一排序
    protected String generateSign(HashMap<String, String> paramsMap, String secretKey) {
        //将参数根据key转换为TreeMap进行排序，保存的为Entry
        Set<Map.Entry<String, String>> entrySet = new TreeMap<>(paramsMap).entrySet();
        StringBuilder sb = new StringBuilder();
        //将参数先排序后拼成参数
        for (Map.Entry<String, String> entry : entrySet) {
            // Pairs are joined as key=value with no separator, and the key is appended last: {b=2,
            // a=1} with key K gives a=1b=2K before encryption. A null value throws
            // NullPointerException at toString.
            sb.append(entry.getKey()).append("=").append(entry.getValue().toString());
        }
        sb.append(secretKey);
        return EncryptUtil.encrypt(sb.toString());
    }

    protected boolean parseResult(JSONObject jsonObject, RequestCallback callback) {
        // A null reply returns false and never reaches the callback.
        if (jsonObject == null) {
            return false;
        } else if (1 == jsonObject.optInt("result")) {
            return true;
        }
        String message = jsonObject.optString("msg");
        LogHelper.w(TAG, "paraseJsonData message=" + message);
        if (callback != null) {
            callback.onFailure(0, message);
        }
        return false;
    }


    /**
     * 构造网络请求参数
     *
     * @param bundle 请求参数
     */
    protected RequestEntity buildRequestEntity(String secretKey, Bundle bundle) {
        RequestEntity entity = new RequestEntity(bundle);
        // Bundle.getLong gives 0 when no difference is stored. For example, a local time of 1000 s
        // with a difference of 5 sends 1005.
        long times = System.currentTimeMillis() / 1000 + bundle.getLong("difference");
        entity.put("timestamp", String.valueOf(times));
        entity.put("loginAccount", UserInformation.getInstance().getUserToken());
        entity.put("gameCode", SdkInformation.getInstance().getConfigMap().getStringData("GAMECODE"));
        entity.put("gameId", SdkInformation.getInstance().getConfigMap().getStringData("PRODUCTID"));
        // Signed last, so the signature covers timestamp, loginAccount, gameCode and gameId, while
        // sign is not part of its own input.
        entity.put("sign", generateSign(entity, secretKey));
        return entity;
    }
}
