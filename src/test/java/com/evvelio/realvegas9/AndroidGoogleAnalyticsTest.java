/*
 * Checks that AndroidGoogleAnalytics turns screen views, events and purchases into Google
 * Analytics hits, with the GA library in dry-run mode so hits are only logged and never sent. The
 * test grants network permissions, starts the bridge on a Robolectric Activity and makes four
 * tracking calls. hit() then parses the "GAv4" log lines into field maps, and each assertion picks
 * named fields from one hit by its index.
 */
package com.evvelio.realvegas9;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.google.android.gms.analytics.GoogleAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
public class AndroidGoogleAnalyticsTest {
    /**
     * Rebuilt from scratch on each polling pass, so it holds only the hits parsed in the latest
     * read of the log.
     */
    private final List<Map<String, String>> hits = new ArrayList<>();

    /** Fields of the i-th hit GA's dry run logs (waits up to 10 s for all 5). */
    private String hit(int i, String... fields) throws InterruptedException {
        // Polls up to 100 times at 100 ms, about 10 s, until five hits are logged. Idling the main
        // looper lets work GA posted there run, and the sleep gives its worker thread time.
        for (int wait = 0; wait < 100 && hits.size() < 5; wait++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
            hits.clear();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAv4")) {
                if (!item.msg.contains("Would have sent hit: ")) continue;
                Map<String, String> hit = new HashMap<>();
                // A logged hit lists fields as "key=value, key=value". Splitting with limit 2
                // keeps any '=' inside a value, so "ea=spin" gives key ea and value spin.
                for (String field : item.msg.split("hit: ")[1].split(", ")) hit.put(field.split("=")[0], field.split("=", 2)[1]);
                hits.add(hit);
            }
        }
        // Fields missing from the hit map to null, so hit(3, "el") reads "[null]". If fewer than
        // i+1 hits arrived, get throws IndexOutOfBoundsException and the test fails.
        return Stream.of(fields).map(hits.get(i)::get).toList().toString();
    }

    @Test
    public void sendsScreenViewsEventsAndPurchases() throws InterruptedException {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        GoogleAnalytics.getInstance(application).setDryRun(true);
        AndroidGoogleAnalytics analytics = new AndroidGoogleAnalytics();
        analytics.start(Robolectric.buildActivity(Activity.class).setup().get(), "UA-12345-6");
        analytics.trackScreenView("Lobby");
        analytics.trackEvent("slots", "spin", "bonus", 3);
        analytics.trackEvent("slots", "win", null, 0);
        analytics.trackPurchase("coins_10", 10, "T-1");

        // Hit 0 is a screen view named Loader that the test never asks for, so it comes from
        // start, and the test's own calls begin at index 1.
        assertEquals("[UA-12345-6, screenview, Loader]", hit(0, "tid", "t", "cd"));
        assertEquals("[screenview, Lobby]", hit(1, "t", "cd"));
        assertEquals("[event, slots, spin, bonus, 3]", hit(2, "t", "ec", "ea", "el", "ev"));
        // A null label and a zero value leave el and ev out of the hit entirely.
        assertEquals("[slots, win, null, null]", hit(3, "ec", "ea", "el", "ev"));
        // The purchase is asserted as a shop/purchase event carrying product coins_10 at 10.0 and
        // transaction T-1, with tr expected as 7.0 rather than the price passed in.
        assertEquals("[shop, purchase, purchase, coins_10, 10.0, T-1, 7.0]", hit(4, "ec", "ea", "pa", "pr1id", "pr1pr", "ti", "tr"));
    }
}
