/*
 * Fetches the web cache resource list by posting the gameId, read from the PRODUCTID config value,
 * to the WEB_RESOURCE_LIST path. The JSON answer is mapped onto the RequestCallback. A result of 1
 * with a data object gives onSuccess(1, parsed CacheEntryData). Any other result, or a missing
 * data object, gives onFailure with that result and msg. A parse exception or a network error
 * gives onError with code 0.
 */
package com.lanrato.riversdk.core.webveiew.manager;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.GsonUtils;
import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.callback.TypedCallback;
import com.lanrato.riversdk.core.constant.ApiPaths;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.net.NetRequestManager;
import com.lanrato.riversdk.core.webveiew.model.CacheEntryData;

import org.json.JSONObject;

/**
 * The interceptor WebViewCacheInterceptor.Builder builds: the resource list comes from the
 * backend's web resource path, answer {"result":1,"data":{"version","htmls","lists"}}.
 */
public class DefaultWebViewCacheInterceptor extends WebViewCacheInterceptor {

    public DefaultWebViewCacheInterceptor(Builder builder) {
        super(builder);
    }

    @Override
    public void getStaticResourceList(final RequestCallback<CacheEntryData> callback) {
        RequestEntity requestEntity = new RequestEntity();
        requestEntity.put("gameId", SdkInformation.getInstance().getConfigMap().getStringData("PRODUCTID"));
        String url = ApiPaths.url(ApiPaths.WEB_RESOURCE_LIST);
        NetRequestManager.getInstance().postRequest(mContext, url, requestEntity, false, new TypedCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                JSONObject data = result.optJSONObject("data");
                // {"result":0,"msg":"bad"} gives onFailure(0, "bad"); {"result":1} without data
                // gives onFailure(1, "") because optString returns "" for a missing key.
                if (result.optInt("result") != 1 || data == null) {
                    callback.onFailure(result.optInt("result"), result.optString("msg"));
                    return;
                }
                try {
                    // Gson re-parses data's JSON text into CacheEntryData; any exception it throws
                    // is reported as onError rather than left to escape the callback.
                    callback.onSuccess(1, GsonUtils.getGson().fromJson(data.toString(), CacheEntryData.class));
                } catch (Exception e) {
                    LogHelper.w(TAG, "getStaticResourceList parse error " + e);
                    callback.onError(0, e.getMessage());
                }
            }

            @Override
            public void callbackError(String msg) {
                callback.onError(0, msg);
            }
        });
    }
}
