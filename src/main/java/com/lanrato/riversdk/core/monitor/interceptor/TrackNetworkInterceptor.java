package com.lanrato.riversdk.core.monitor.interceptor;

import android.os.SystemClock;

import com.lanrato.riversdk.common.utils.GsonUtils;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.monitor.utils.TrackEventUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * OkHttp interceptor that times each request it is added to. Once also added with
 * RiverDataMonitor.addTrackNetworkInterceptor, urls containing one of its ignored parts are not
 * reported.
 */
public class TrackNetworkInterceptor implements Interceptor {

    private final List<String> mIgnoredUrlParts = new ArrayList<String>();

    public TrackNetworkInterceptor(String... ignoredUrlParts) {
        if (ignoredUrlParts != null) {
            mIgnoredUrlParts.addAll(Arrays.asList(ignoredUrlParts));
        }
    }

    /**
     * @return true to leave this url's load time out
     */
    public boolean intercept(String url) {
        for (String part : mIgnoredUrlParts) {
            if (part != null && url.contains(part)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reports the request's url, HTTP status and time in ms as a "network" event; a request that
     * fails without an answer goes out as a custom_sdk_failed "network" event instead.
     */
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("url", request.url().toString());
        long start = SystemClock.elapsedRealtime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            TrackEventUtil.clipGetRequestUrl(params);
            RiverDataMonitor.getInstance().trackNetErrorEvent("custom_sdk_failed", "network",
                    GsonUtils.getGson().toJson(params), e.toString());
            throw e;
        }
        params.put("status", String.valueOf(response.code()));
        params.put("time", SystemClock.elapsedRealtime() - start);
        RiverDataMonitor.getInstance().trackNetworkLoadTime(params);
        return response;
    }
}
