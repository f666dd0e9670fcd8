/*
 * Filled by IabHelper.queryInventory and read by the caller: details come from product queries,
 * purchases from the owned-purchases pages.
 */
package com.evvelio.realvegas9.IabHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Product details and owned (verified) purchases, by sku; purchases keep their insertion order. */
public class Inventory {
    final Map<String, SkuDetails> details = new HashMap<>();
    final Map<String, PurchaseInfo> purchases = new LinkedHashMap<>();

    public List<String> getAllOwnedSkus() {
        return new ArrayList<>(purchases.keySet());
    }

    public boolean hasPurchaseInfo(String sku) {
        return purchases.containsKey(sku);
    }

    public void addPurchaseInfo(PurchaseInfo purchase) {
        // A second purchase for the same sku replaces the first but keeps the first one's place in
        // the order.
        purchases.put(purchase.getSku(), purchase);
    }

    public void erasePurchaseInfo(String sku) {
        purchases.remove(sku);
    }

    public PurchaseInfo getFirstPurchaseInfo() {
        // Returns null when nothing is owned, otherwise the earliest added purchase still held.
        return purchases.isEmpty() ? null : purchases.values().iterator().next();
    }

    public SkuDetails getSkuDetails(String sku) {
        return details.get(sku);
    }
}
