// Stands in for Facebook's AccessToken: the current token; trackers hear of changes on the main thread.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Date;

public class AccessToken {
    public static AccessToken current;
    public final String token;
    public final Date expires;

    /**
     * Only the token and expiry are kept here. Facebook's constructor also takes the application
     * id, user id and permissions.
     */
    public AccessToken(String token, Date expires) { this.token = token; this.expires = expires; }
    public static AccessToken getCurrentAccessToken() { return current; }

    public static void setCurrentAccessToken(AccessToken token) {
        AccessToken old = current;
        current = token;
        if (old == token) return;
        for (AccessTokenTracker tracker : new ArrayList<>(AccessTokenTracker.tracking)) {
            new Handler(Looper.getMainLooper()).post(() -> tracker.onCurrentAccessTokenChanged(old, token));
        }
    }

    public boolean isExpired() { return !expires.after(new Date()); }
}
