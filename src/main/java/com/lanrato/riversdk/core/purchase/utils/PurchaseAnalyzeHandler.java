package com.lanrato.riversdk.core.purchase.utils;

import android.content.Context;

import com.lanrato.riversdk.component.core.model.PlatformInfo;

import java.util.Map;

/**
 * Reports a failed purchase-side request. params are the request params that were sent.
 */
public interface PurchaseAnalyzeHandler {

    void analyze(Context context, int statusCode, int reason, String msg, PlatformInfo.Platform platform, Map<String, String> params);
}
