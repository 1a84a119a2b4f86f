package com.lanrato.riversdk.core.purchase.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * Store details of one product (title and local price), as the store returns them.
 */
public class PurchaseProductDetails implements Serializable {

    private String productId;
    private String type;
    private String title;
    private String description;
    private String price;
    private long priceAmountMicros;
    private String priceCurrencyCode;
    private String originalJson;

    public PurchaseProductDetails() {
    }

    /**
     * Reads the store's JSON keys (productId, type, title, description, price,
     * price_amount_micros, price_currency_code).
     */
    public static PurchaseProductDetails fromJson(JSONObject json) {
        PurchaseProductDetails details = new PurchaseProductDetails();
        details.productId = json.optString("productId");
        details.type = json.optString("type");
        details.title = json.optString("title");
        details.description = json.optString("description");
        details.price = json.optString("price");
        details.priceAmountMicros = json.optLong("price_amount_micros");
        details.priceCurrencyCode = json.optString("price_currency_code");
        details.originalJson = json.toString();
        return details;
    }

    public String getProductId() {
        return productId;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getPrice() {
        return price;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    @Override
    public String toString() {
        return "PurchaseProductDetails{" + originalJson + "}";
    }
}
