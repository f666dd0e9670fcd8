/*
 * Checks that AndroidAppsFlyer passes its dev key to AppsFlyerLib and maps the game's event names
 * onto the SDK's standard events before tracking them.
 */
package com.evvelio.realvegas9;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.appsflyer.AppsFlyerLib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AndroidAppsFlyerTest {
    @Test
    public void tracksMappedEventsAndPurchases() {
        AppsFlyerLib.events.clear();
        AndroidAppsFlyer appsFlyer = new AndroidAppsFlyer();
        appsFlyer.start(Robolectric.buildActivity(Activity.class).setup().get(), "dev-key");
        appsFlyer.trackEvent("facebook login");
        // A name with a level number becomes af_level_achieved with af_level 5, while an unknown
        // name such as big win passes through with no values.
        appsFlyer.trackEvent("reach level 5");
        appsFlyer.trackEvent("big win");
        appsFlyer.trackPurchase(10);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("dev-key", AppsFlyerLib.devKey);
        assertEquals("[af_login=null, af_level_achieved={af_level=5}, big win=null]", AppsFlyerLib.events.subList(0, 3).toString());
        // A purchase of 10 is sent as af_price 10 with af_revenue 7.0, that is 0.7 of the price.
        assertEquals(Map.entry("af_purchase", Map.of("af_revenue", 7.0, "af_price", 10)), AppsFlyerLib.events.get(3));
    }
}
