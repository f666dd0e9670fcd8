// Stand-in for AppLovin's AppLovinSdk (ad service): the one SDK instance and its event service.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {
    private static final AppLovinSdk instance = new AppLovinSdk();
    private final AppLovinEventService eventService = new AppLovinEventService();

    /**
     * Does nothing here, unlike the SDK, which starts itself.
     */
    public static void initializeSdk(Context context) {
    }

    public static AppLovinSdk getInstance(Context context) {
        return instance;
    }

    public AppLovinEventService getEventService() {
        return eventService;
    }
}
