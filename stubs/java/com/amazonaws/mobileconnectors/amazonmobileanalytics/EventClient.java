// Stand-in for Amazon Mobile Analytics' event client: keeps recorded events, moves them to delivered on submit.
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import java.util.ArrayList;
import java.util.List;

public class EventClient {
    public final List<AnalyticsEvent> recorded = new ArrayList<>();
    public final List<AnalyticsEvent> delivered = new ArrayList<>();

    public AnalyticsEvent createEvent(String eventType) { return new AnalyticsEvent(eventType); }

    public void recordEvent(AnalyticsEvent event) { recorded.add(event); }

    /**
     * Sends nothing, unlike the real client.
     */
    public void submitEvents() {
        delivered.addAll(recorded);
        recorded.clear();
    }
}
