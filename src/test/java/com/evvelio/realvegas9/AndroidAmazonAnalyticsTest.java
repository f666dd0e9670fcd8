/*
 * Tests AndroidAmazonAnalytics: start, session pause and resume, and building and recording custom
 * and purchase events, read back from the manager's session and event clients.
 */
package com.evvelio.realvegas9;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.EventClient;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.MobileAnalyticsManager;
import com.evvelio.realvegas9.nativegame.NativeGame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AndroidAmazonAnalyticsTest {
    private final AndroidAmazonAnalytics analytics = new AndroidAmazonAnalytics();

    @Before
    public void setUp() {
        NativeGame.clear();
        MobileAnalyticsManager.instance = null;
        // The bridge holds its state in a static field, so it is reset by reflection or one test's
        // manager would carry into the next.
        ReflectionHelpers.setStaticField(AndroidAmazonAnalytics.class, "analytics", null);
    }

    private void start(String appId) {
        analytics.start(Robolectric.buildActivity(Activity.class).setup().get(), appId, "pool-1");
        shadowOf(Looper.getMainLooper()).idle();
        // start must report started() to the game even when no manager is made, which the last
        // test relies on.
        assertEquals("[AndroidAmazonAnalytics.started()]", NativeGame.calls.toString());
    }

    private static String text(List<AnalyticsEvent> events) {
        // Renders each event as type, attributes map and metrics map, such as
        // spin{machine=cherry}{bet=5.0}, so whole event lists compare as one string.
        return events.stream().map(e -> e.getEventType() + e.getAllAttributes() + e.getAllMetrics()).toList().toString();
    }

    @Test
    public void startsAndFollowsSessions() {
        start("app-1");
        analytics.createEvent("spin");
        analytics.recordEvent(false);
        analytics.onPause();
        analytics.onResume(); // skipped: start resumed already
        analytics.onPause();
        analytics.onResume();

        // The second onPause is passed on although no resume came between, giving two pauses in a
        // row.
        assertEquals("[resume, pause, pause, resume]", MobileAnalyticsManager.instance.sessionClient.events.toString());
        assertEquals("[spin{}{}]", text(MobileAnalyticsManager.instance.eventClient.delivered));
    }

    @Test
    public void recordsAndSubmitsEventsAndPurchases() {
        start("app-1");
        EventClient events = MobileAnalyticsManager.instance.eventClient;
        // The attribute set before createEvent does not survive into the spin event, which shows
        // only cherry.
        analytics.addEventAttribute("machine", "none yet");
        analytics.createEvent("spin");
        analytics.addEventAttribute("machine", "cherry");
        analytics.addEventMetric("bet", 5);
        analytics.recordEvent(false);
        // A metric set after recording has no effect on the purchase event created next, whose
        // metrics hold only _quantity.
        analytics.addEventMetric("bet", 7);
        analytics.createGooglePurchaseEvent("coins_10", "$0.99", "T-1");
        analytics.recordEvent(false);
        // recordEvent(false) holds events back; recordEvent(true) below submits all of them in
        // order and empties the recorded list.
        assertEquals("[]", text(events.delivered));

        analytics.createAmazonPurchaseEvent("gems_5", "$1.99");
        analytics.recordEvent(true);
        assertEquals("[]", text(events.recorded));
        assertEquals("[spin{machine=cherry}{bet=5.0}, "
                + "_monetization.purchase{_item_price_formatted=$0.99, _product_id=coins_10, _store=Google Play, _transaction_id=T-1}{_quantity=1.0}, "
                + "_monetization.purchase{_item_price_formatted=$1.99, _product_id=gems_5, _store=Amazon}{_quantity=1.0}]",
                text(events.delivered));
    }

    @Test
    public void withoutManagerCallsOnlyLog() {
        // Calls before start, and after a start with an empty app id, must not throw and must
        // leave no manager behind.
        analytics.createGooglePurchaseEvent("coins_10", "$0.99", "T-1");
        analytics.recordEvent(true);
        analytics.onPause();
        start(""); // no app id: no manager, yet the game hears started()
        analytics.createEvent("spin");
        analytics.addEventAttribute("machine", "cherry");
        analytics.onResume();
        analytics.onResume();
        assertNull(MobileAnalyticsManager.instance);
    }
}
