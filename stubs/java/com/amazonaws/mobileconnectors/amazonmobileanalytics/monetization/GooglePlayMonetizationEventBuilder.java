// Stand-in for Amazon Mobile Analytics' Google Play purchase event builder.
package com.amazonaws.mobileconnectors.amazonmobileanalytics.monetization;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.EventClient;

public class GooglePlayMonetizationEventBuilder extends AmazonMonetizationEventBuilder {
    private String transactionId;

    private GooglePlayMonetizationEventBuilder(EventClient client) { super(client, "Google Play"); }

    public static GooglePlayMonetizationEventBuilder create(EventClient client) {
        return new GooglePlayMonetizationEventBuilder(client);
    }

    /**
     * Returns nothing here, unlike the library's chainable setter.
     */
    public void withTransactionId(String id) { transactionId = id; }

    @Override
    public AnalyticsEvent build() {
        AnalyticsEvent event = super.build();
        event.addAttribute("_transaction_id", transactionId);
        return event;
    }
}
