package com.lanrato.riversdk.core.resupply.model;

import java.util.HashMap;
import java.util.Map;

/**
 * One delivery request kept for a later resupply (old file-based flow): the url, the signed
 * payload and the request params. Serialised with Gson into its own file.
 */
@Deprecated
public class ResupplyPurchaseInfo {

    private String url;
    private String encSign;
    private Map<String, String> purchaseRequestEntity;
    private int retryTime;
    private String fileName;

    public ResupplyPurchaseInfo(String url, String encSign, Map<String, String> params) {
        this.url = url;
        this.encSign = encSign;
        this.purchaseRequestEntity = params == null ? new HashMap<String, String>() : new HashMap<String, String>(params);
        this.purchaseRequestEntity.put("sign", encSign);
        // The signed payload is unique per purchase, so it names the file.
        this.fileName = "resupply_" + Integer.toHexString(String.valueOf(encSign).hashCode());
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getPurchaseRequestEntity() {
        return purchaseRequestEntity;
    }

    /**
     * Counts one more attempt.
     */
    public void setRetry() {
        retryTime++;
    }

    public int getRetryTime() {
        return retryTime;
    }

    public String getFileName() {
        return fileName;
    }
}
