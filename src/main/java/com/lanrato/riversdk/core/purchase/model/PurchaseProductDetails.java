package com.lanrato.riversdk.core.purchase.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * Store details of one product: its local price, as the store returns it.
 */
public class PurchaseProductDetails implements Serializable {

    private long priceAmountMicros;
    private String priceCurrencyCode;
    private String originalJson;

    /**
     * Reads the store's JSON keys price_amount_micros and price_currency_code.
     */
    public static PurchaseProductDetails fromJson(JSONObject json) {
        PurchaseProductDetails details = new PurchaseProductDetails();
        details.priceAmountMicros = json.optLong("price_amount_micros");
        details.priceCurrencyCode = json.optString("price_currency_code");
        details.originalJson = json.toString();
        return details;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    @Override
    public String toString() {
        return "PurchaseProductDetails" + originalJson;
    }
}
