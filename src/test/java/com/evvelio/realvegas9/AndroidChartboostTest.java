/*
 * Tests AndroidChartboost's start, interstitials, lifecycle forwarding and purchase tracking,
 * reading what the Chartboost SDK and CBAnalytics recorded and what the game heard in
 * NativeGame.calls. All four lists are cleared before each test.
 */
package com.evvelio.realvegas9;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.Tracking.CBAnalytics;
import com.evvelio.realvegas9.nativegame.NativeGame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AndroidChartboostTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final AndroidChartboost chartboost = new AndroidChartboost();

    @Before
    public void clear() {
        NativeGame.clear();
        Chartboost.calls.clear();
        CBAnalytics.googlePlayPurchases.clear();
        CBAnalytics.amazonStorePurchases.clear();
    }

    @Test
    public void startsShowsInterstitialsAndPassesLifecycle() {
        // This request precedes start and is still shown afterwards, giving the first
        // interstitialAppeared.
        chartboost.showInterstitial();
        chartboost.start(activity, "app", "signature");
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().dismiss();
        chartboost.onStart();
        chartboost.onResume();
        chartboost.onPause();
        chartboost.onStop();
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // Offline, this request fails to load, the third callback the game hears.
        chartboost.showInterstitial();
        shadowOf(Looper.getMainLooper()).idle();
        // start itself is expected to issue startWithAppId, onCreate, onStart and onResume; the
        // four explicit lifecycle calls follow in order.
        assertEquals(List.of("startWithAppId(app, signature)", "onCreate", "onStart", "onResume",
                "onStart", "onResume", "onPause", "onStop"), Chartboost.calls);
        assertEquals(List.of("AndroidChartboost.interstitialAppeared()", "AndroidChartboost.interstitialDismissed()",
                "AndroidChartboost.interstitialFailedToLoad()"), NativeGame.calls);
    }

    @Test
    public void tracksPreparedPurchasesOnce() {
        chartboost.start(activity, "app", "signature");
        AndroidChartboost.prepareToTrackGooglePurchase("Chips", "", "0.99", "USD", "chips", "data", "sig");
        chartboost.trackGooglePurchase();
        AndroidChartboost.prepareToTrackAmazonPurchase("Chips", "", "0.99", "USD", "chips", "user", "receipt");
        chartboost.trackAmazonPurchase();
        // An Amazon purchase tracked as a Google one lacks data and signature: the SDK refuses it, the bridge logs it.
        AndroidChartboost.prepareToTrackAmazonPurchase("Chips", "", "0.99", "USD", "chips", "user", "receipt");
        // The refused Google track still spends the prepared purchase, so the Amazon track after
        // it adds nothing and each list ends with one entry.
        chartboost.trackGooglePurchase();
        chartboost.trackAmazonPurchase();
        // Fields reach the SDK in the order they were prepared.
        assertEquals(List.of(List.of("Chips", "", "0.99", "USD", "chips", "data", "sig")),
                CBAnalytics.googlePlayPurchases);
        assertEquals(List.of(List.of("Chips", "", "0.99", "USD", "chips", "user", "receipt")),
                CBAnalytics.amazonStorePurchases);
    }
}
