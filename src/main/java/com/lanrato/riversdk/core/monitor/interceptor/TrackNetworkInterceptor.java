package com.lanrato.riversdk.core.monitor.interceptor;

import android.os.SystemClock;

import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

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
 * OkHttp interceptor that times each request and reports it as a "network" event. Once added with
 * RiverDataMonitor.addTrackNetworkInterceptor, urls containing one of its ignored parts are not
 * reported.
 */
public class TrackNetworkInterceptor implements Interceptor {
    public static final String TAG = "TrackNetworkInterceptor";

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

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("url", request.url().toString());
        long start = SystemClock.elapsedRealtime();
        try {
            Response response = chain.proceed(request);
            params.put("status", String.valueOf(response.code()));
            return response;
        } catch (IOException e) {
            params.put("status", "0");
            params.put("msg", e.toString());
            throw e;
        } finally {
            params.put("time", SystemClock.elapsedRealtime() - start);
            RiverDataMonitor.getInstance().trackNetWorkLoadTime(params);
        }
    }
}
