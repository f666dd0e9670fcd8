// Stands in for Facebook's ProfileTracker: tracks from construction until stopTracking.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class ProfileTracker {
    public static final List<ProfileTracker> tracking = new ArrayList<>();

    public ProfileTracker() { tracking.add(this); }

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    public void stopTracking() { tracking.remove(this); }
}
