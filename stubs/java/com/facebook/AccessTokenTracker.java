// Stands in for Facebook's AccessTokenTracker: tracks from construction until stopTracking.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class AccessTokenTracker {
    public static final List<AccessTokenTracker> tracking = new ArrayList<>();

    public AccessTokenTracker() { tracking.add(this); }

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldToken, AccessToken currentToken);

    public void stopTracking() { tracking.remove(this); }
}
