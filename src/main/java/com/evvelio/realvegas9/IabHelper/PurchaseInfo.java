/*
 * Parses one purchase's JSON at construction and keeps the raw data and signature beside the
 * parsed fields; IabHelper builds it only after verify accepts the data.
 */
package com.evvelio.realvegas9.IabHelper;

import org.json.JSONException;
import org.json.JSONObject;

/** One purchase as the billing service reports it: its JSON data, parsed, and the data's signature. */
public class PurchaseInfo {
    final String orderId;
    final String sku;
    final String token;
    final String purchaseData;
    final String signature;

    public PurchaseInfo(String purchaseData, String signature) throws JSONException {
        JSONObject json = new JSONObject(purchaseData);
        orderId = json.optString("orderId");
        // productId and purchaseToken are required and throw JSONException when absent, while
        // orderId falls back to an empty string.
        sku = json.getString("productId");
        token = json.getString("purchaseToken");
        this.purchaseData = purchaseData;
        this.signature = signature;
    }

    public String getSku() { return sku; }
    public String getOrderId() { return orderId; }
    public String getPurchaseData() { return purchaseData; }
    public String getSignature() { return signature; }
}
