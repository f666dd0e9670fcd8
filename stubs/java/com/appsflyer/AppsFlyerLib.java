// Stand-in for the AppsFlyer SDK's tracker (its server can't be had): keeps the dev key and the events.
package com.appsflyer;

import android.content.Context;

import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();
    public static String devKey;
    /** Tracked events: name, values (null if none). */
    public static final List<Map.Entry<String, Map<String, Object>>> events = new ArrayList<>();

    public static AppsFlyerLib getInstance() { return instance; }

    public void startTracking(Context context, String key) { devKey = key; }

    public void trackEvent(Context context, String name, Map<String, Object> values) {
        events.add(new SimpleEntry<>(name, values));
    }
}
