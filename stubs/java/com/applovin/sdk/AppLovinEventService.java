// Stand-in for AppLovin's event service (ad service): keeps each tracked purchase as [intent, parameters].
package com.applovin.sdk;

import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class AppLovinEventService {
    public static final List<List<Object>> purchases = new ArrayList<>();

    public void trackInAppPurchase(Intent purchaseIntent, Map parameters) {
        purchases.add(Arrays.asList(purchaseIntent, parameters));
    }
}
