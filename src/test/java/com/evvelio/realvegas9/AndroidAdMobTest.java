/*
 * Drives AndroidAdMob's interstitials under Robolectric and checks the callbacks the game
 * receives, as recorded in NativeGame.calls. Each test starts from a cleared call list and a
 * started bridge, and runs queued main-looper work with idle before asserting.
 */
package com.evvelio.realvegas9;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.evvelio.realvegas9.nativegame.NativeGame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AndroidAdMobTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final AndroidAdMob adMob = new AndroidAdMob();

    @Before
    public void startAdMob() {
        NativeGame.clear();
        adMob.start(activity);
    }

    /**
     * Runs every task queued on the main looper so posted callbacks are recorded before the
     * assertions.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsInterstitialOnceLoaded() {
        adMob.showInterstitial("unit");
        // A second request while the first ad loads replaces it: one ad is shown.
        adMob.showInterstitial("unit");
        idle();
        assertEquals(List.of("AndroidAdMob.interstitialAppeared()"), NativeGame.calls);

        // Closing the ad's dialog must yield interstitialDismissed before the next ad can appear.
        ShadowDialog.getLatestDialog().dismiss();
        idle();
        // The shown ad is spent: the next request loads a new one.
        adMob.showInterstitial("unit");
        idle();
        assertEquals(List.of("AndroidAdMob.interstitialAppeared()", "AndroidAdMob.interstitialDismissed()",
                "AndroidAdMob.interstitialAppeared()"), NativeGame.calls);
    }

    @Test
    public void offlineInterstitialFailsToLoad() {
        // With no active network the load fails, and the game hears interstitialFailedToLoad
        // instead of an appearance.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        adMob.showInterstitial("unit");
        idle();
        assertEquals(List.of("AndroidAdMob.interstitialFailedToLoad()"), NativeGame.calls);
    }
}
