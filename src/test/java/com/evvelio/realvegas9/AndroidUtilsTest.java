/*
 * Tests the AndroidUtils bridge on a Robolectric Activity: the clock-based timestamp, the
 * connectivity check and its broadcast listener, and the advertising id request. Each test first
 * clears NativeGame's recorded calls and starts the bridge. Results that reach the game are read
 * back from NativeGame.calls, and the expected advertising id comes from
 * ShadowAdvertisingIdClient.
 */
package com.evvelio.realvegas9;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;

import com.evvelio.realvegas9.nativegame.NativeGame;
import com.evvelio.realvegas9.playservices.ShadowAdvertisingIdClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AndroidUtilsTest {
    Activity activity;
    /**
     * JUnit creates a new test instance for each test, so every test gets its own bridge.
     */
    AndroidUtils utils = new AndroidUtils();

    @Before
    public void startUtils() {
        NativeGame.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        utils.start(activity);
    }

    @Test
    public void timestampIsInWholeSeconds() {
        // The bridge reads Robolectric's clock, set here to a known time.
        SystemClock.setCurrentTimeMillis(1500123456789L);
        // 1500123456789 ms becomes 1500123456 s; the 789 ms are dropped, not rounded up.
        assertEquals(1500123456.0, utils.getTimestamp(), 0);
    }

    @Test
    public void connectedFollowsTheActiveNetworkAndListenerReportsChanges() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Robolectric's default active network counts as connected.
        assertTrue(utils.connected());
        // Both a disconnected network and no active network at all count as not connected.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertFalse(utils.connected());
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(utils.connected());

        utils.startConnectionListener();
        // Runs anything that starting the listener posted to the main looper before the broadcast
        // is sent.
        shadowOf(Looper.getMainLooper()).idle();
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // The listener started after the network changes above, so only the one broadcast sent
        // here is reported, once.
        assertEquals(Arrays.asList("AndroidUtils.connectionStateChanged()"), NativeGame.calls);
    }

    @Test
    public void advertisingIdReachesTheGame() throws InterruptedException {
        utils.requestAdvertisingId();
        // The callback arrives without any idling of the main looper, so plain sleeping is enough
        // here; waits up to 100 × 50 ms, about 5 s.
        for (int i = 0; i < 100 && NativeGame.calls.isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals(Arrays.asList("AndroidUtils.advertisingIdReceived(" + ShadowAdvertisingIdClient.DEVICE_ID + ")"),
                NativeGame.calls);
    }
}
