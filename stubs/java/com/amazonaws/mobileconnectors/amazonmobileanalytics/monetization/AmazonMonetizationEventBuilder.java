// Stand-in for Amazon Mobile Analytics' Amazon Appstore purchase event builder.
package com.amazonaws.mobileconnectors.amazonmobileanalytics.monetization;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.EventClient;

public class AmazonMonetizationEventBuilder {
    private final EventClient client;
    private final String store;
    private String productId, price;
    private Double quantity;

    AmazonMonetizationEventBuilder(EventClient client, String store) {
        this.client = client;
        this.store = store;
    }

    public static AmazonMonetizationEventBuilder create(EventClient client) {
        return new AmazonMonetizationEventBuilder(client, "Amazon");
    }

    /**
     * These setters return nothing in this stub, unlike the library's builder, whose with...
     * methods return the builder so that calls can be chained.
     */
    public void withProductId(String id) { productId = id; }

    public void withFormattedItemPrice(String formatted) { price = formatted; }

    public void withQuantity(Double count) { quantity = count; }

    public AnalyticsEvent build() {
        AnalyticsEvent event = client.createEvent("_monetization.purchase");
        event.addAttribute("_store", store);
        event.addAttribute("_product_id", productId);
        event.addAttribute("_item_price_formatted", price);
        event.addMetric("_quantity", quantity);
        return event;
    }
}
