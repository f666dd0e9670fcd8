// Stand-in for Amazon Mobile Analytics' manager (not served; its server can't be had): one per process.
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import android.content.Context;
import android.text.TextUtils;

public class MobileAnalyticsManager {
    public static MobileAnalyticsManager instance;
    public final SessionClient sessionClient = new SessionClient();
    public final EventClient eventClient = new EventClient();

    /**
     * This stub ignores the context, while the real manager uses it to set itself up.
     */
    public static synchronized MobileAnalyticsManager getOrCreateInstance(Context context, String appId, String identityPoolId)
            throws InitializationException {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(identityPoolId)) {
            throw new InitializationException("appId and identity pool needed");
        }
        if (instance == null) instance = new MobileAnalyticsManager();
        return instance;
    }

    public SessionClient getSessionClient() { return sessionClient; }

    public EventClient getEventClient() { return eventClient; }
}
