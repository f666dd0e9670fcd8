// Stand-in for Chartboost's purchase tracking (ad service): keeps purchases; one with a value missing is refused.
package com.chartboost.sdk.Tracking;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CBAnalytics {
    public static final List<List<String>> googlePlayPurchases = new ArrayList<>();
    public static final List<List<String>> amazonStorePurchases = new ArrayList<>();

    public static void trackInAppGooglePlayPurchaseEvent(String title, String description, String price,
            String currency, String productID, String purchaseData, String purchaseSignature) {
        add(googlePlayPurchases, title, description, price, currency, productID, purchaseData, purchaseSignature);
    }

    public static void trackInAppAmazonStorePurchaseEvent(String title, String description, String price,
            String currency, String productID, String userID, String purchaseToken) {
        add(amazonStorePurchases, title, description, price, currency, productID, userID, purchaseToken);
    }

    private static void add(List<List<String>> purchases, String... values) {
        if (Arrays.asList(values).contains(null)) {
            throw new IllegalArgumentException("missing value");
        }
        purchases.add(Arrays.asList(values));
    }
}
