/*
 * Tests AndroidAppLovin's interstitials, rewarded videos and purchase tracking under Robolectric,
 * checking the game's callbacks in NativeGame.calls and the purchases seen by
 * AppLovinEventService. Both lists are cleared before each test; closeAd dismisses the latest
 * dialog and runs queued main-looper work so the dismissed callback arrives.
 */
package com.evvelio.realvegas9;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.applovin.sdk.AppLovinEventService;
import com.evvelio.realvegas9.nativegame.NativeGame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AndroidAppLovinTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final AndroidAppLovin appLovin = new AndroidAppLovin();

    @Before
    public void clear() {
        NativeGame.clear();
        AppLovinEventService.purchases.clear();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void closeAd() {
        ShadowDialog.getLatestDialog().dismiss();
        idle();
    }

    @Test
    public void interstitialRequestedBeforeStartIsShownOnceStarted() {
        // The request made before start is kept and served once start runs, giving
        // interstitialAppeared.
        appLovin.showInterstitial();
        appLovin.start(activity);
        idle();
        closeAd();
        // With the network gone, the next request fails to load instead of showing.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        appLovin.showInterstitial();
        idle();
        assertEquals(List.of("AndroidAppLovin.interstitialAppeared()", "AndroidAppLovin.interstitialDismissed()",
                "AndroidAppLovin.interstitialFailedToLoad()"), NativeGame.calls);
    }

    @Test
    public void rewardedVideoIsRewardedOnlyWhenWatchedToTheEnd() {
        appLovin.start(activity);
        // No video is ready until loadRewardedVideo completes on the looper.
        assertFalse(appLovin.rewardedVideoReady());
        appLovin.loadRewardedVideo();
        idle();
        assertTrue(appLovin.rewardedVideoReady());
        appLovin.showRewardedVideo();
        // Advancing the clock 30 seconds lets the video play through, so its dismissal reports
        // true; the second video is closed at once and reports false.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        closeAd();

        appLovin.loadRewardedVideo();
        idle();
        appLovin.showRewardedVideo();
        closeAd();
        assertEquals(List.of("AndroidAppLovin.rewardedVideoLoaded()", "AndroidAppLovin.rewardedVideoAppeared()",
                "AndroidAppLovin.rewardedVideoDismissed(true)", "AndroidAppLovin.rewardedVideoLoaded()",
                "AndroidAppLovin.rewardedVideoAppeared()", "AndroidAppLovin.rewardedVideoDismissed(false)"),
                NativeGame.calls);
    }

    @Test
    public void tracksPreparedGooglePurchaseOnce() {
        appLovin.start(activity);
        Intent intent = new Intent("purchase");
        // Purchase data is prepared in two static steps, intent first, then amount and currency;
        // trackGooglePurchase sends it and clears it, so the second call sends nulls.
        AndroidAppLovin.prepareToTrackGooglePurchase1(intent);
        AndroidAppLovin.prepareToTrackGooglePurchase2("0.99", "USD");
        appLovin.trackGooglePurchase();
        appLovin.trackGooglePurchase();
        assertEquals("[[" + intent + ", {amount=0.99, currency=USD}], [null, {amount=null, currency=null}]]",
                AppLovinEventService.purchases.toString());
    }
}
