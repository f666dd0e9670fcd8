/*
 * Sends screen views, events and purchases to Google Analytics through one tracker that start
 * creates, so start must be called before any other method.
 */
package com.evvelio.realvegas9;

import android.app.Activity;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

public class AndroidGoogleAnalytics
{
    void log(String message) {
    }

    private Tracker tracker;

    public void start(Activity activity, String propertyId)
    {
        log("start");
        log("propertyId: " + propertyId);
        // Advertising-id collection is turned on, and a Loader screen view is sent right away.
        tracker = GoogleAnalytics.getInstance(activity).newTracker(propertyId);
        tracker.enableAdvertisingIdCollection(true);
        trackScreenView("Loader");
    }

    public void trackScreenView(String screenName)
    {
        log("trackScreenView");
        log("screenName: " + screenName);
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void trackEvent(String category, String action, String label, int value)
    {
        log("trackEvent");
        log("category: " + category);
        log("action: " + action);
        log("label: " + label);
        log("value: " + value);
        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder(category, action);
        // A null label is left unset and a value of 0 is never set, so an event with value 0 goes
        // out with no value at all.
        if (label != null) {
            eventBuilder.setLabel(label);
        }
        if (value != 0) {
            eventBuilder.setValue(value);
        }
        tracker.send(eventBuilder.build());
    }

    public void trackPurchase(String productId, int price, String transactionId) {
        log("trackPurchase");
        log("productId: " + productId);
        log("price: " + price);
        log("transactionId: " + transactionId);
        Product product = new Product();
        product.setId(productId);
        product.setPrice(price);
        ProductAction productAction = new ProductAction(ProductAction.ACTION_PURCHASE);
        productAction.setTransactionId(transactionId);
        // Revenue is 0.7 of the price while the product keeps the full price; for example, price
        // 100 gives product price 100 and revenue 70.0.
        productAction.setTransactionRevenue(price * 0.7);

        // The purchase is sent as an event in category shop with action purchase, carrying both
        // the product and the purchase action.
        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
        eventBuilder.setCategory("shop");
        eventBuilder.setAction("purchase");
        eventBuilder.addProduct(product);
        eventBuilder.setProductAction(productAction);
        tracker.send(eventBuilder.build());
    }
}
