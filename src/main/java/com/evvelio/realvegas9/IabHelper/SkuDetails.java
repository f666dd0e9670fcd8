/*
 * Built by IabHelper.queryInventory from each DETAILS_LIST entry and stored in Inventory.details
 * under its sku.
 */
package com.evvelio.realvegas9.IabHelper;

import org.json.JSONException;
import org.json.JSONObject;

/** A product's details from the billing service's DETAILS_LIST JSON. */
public class SkuDetails {
    final String sku;
    final String price;
    final String currencyCode;
    final String title;
    final String description;

    SkuDetails(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        // Only productId is required, as it is the Inventory key; other fields become empty
        // strings when absent, and a JSONException here fails the whole query as an ERROR result.
        sku = o.getString("productId");
        price = o.optString("price");
        currencyCode = o.optString("price_currency_code");
        title = o.optString("title");
        description = o.optString("description");
    }

    public String getSku() { return sku; }
    public String getPrice() { return price; }
    public String getCurrencyCode() { return currencyCode; }
    public String getTitle() { return title; }
    public String getDescription() { return description; }
}
