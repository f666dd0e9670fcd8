// Stands in for Facebook's Profile: the current user's, fetched from the Graph's "me".
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class Profile {
    public static Profile current;
    public final String id;
    public final String name;

    /**
     * Only id and name are kept here. Facebook's Profile also holds first, middle and last names
     * and a link.
     */
    Profile(String id, String name) { this.id = id; this.name = name; }

    public static void fetchProfileForCurrentAccessToken() {
        GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), (me, response) -> {
            if (me == null) return;
            Profile old = current, profile = new Profile(me.optString("id"), me.optString("name"));
            current = profile;
            for (ProfileTracker tracker : new ArrayList<>(ProfileTracker.tracking)) {
                new Handler(Looper.getMainLooper()).post(() -> tracker.onCurrentProfileChanged(old, profile));
            }
        }).executeAsync();
    }
}
