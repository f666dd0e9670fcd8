/*
 * Wraps Amazon Mobile Analytics sessions and custom or purchase events for a native caller. start
 * creates the shared manager on the UI thread and calls started whether or not initialization
 * succeeded. Events are built in steps: createEvent or a purchase builder fills the single pending
 * event, addEventAttribute and addEventMetric add to it, and recordEvent records it, clears it and
 * can submit the batch. Each method checks the manager for null and only logs when initialization
 * has not happened or has failed. onPause and onResume pause and resume the session, and the first
 * resume is skipped.
 */
package com.evvelio.realvegas9;

import android.app.Activity;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.EventClient;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.InitializationException;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.MobileAnalyticsManager;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.monetization.AmazonMonetizationEventBuilder;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.monetization.GooglePlayMonetizationEventBuilder;

public class AndroidAmazonAnalytics
{
    /**
     * Static, so every instance shares it; it stays null until start's runnable succeeds.
     */
    private static MobileAnalyticsManager analytics = null;
    /**
     * The one event being built; each create method overwrites it and recordEvent clears it.
     */
    private AnalyticsEvent event = null;
    /**
     * The first onResume is ignored, since start already resumes the session when initialization
     * succeeds.
     */
    private boolean shouldSkipOnResume = true;

    void log(String message)
    {
    }

    public void start(final Activity activity, final String appId, final String identityPoolId)
    {
        log("start");
        log("appId: " + appId);
        log("identityPoolId: " + identityPoolId);

        activity.runOnUiThread(new Runnable() {
            public void run()
            {
                try
                {
                    // The application context is passed, so the manager is not tied to this
                    // activity's lifetime.
                    analytics = MobileAnalyticsManager.getOrCreateInstance(activity.getApplicationContext(), appId, identityPoolId);
                    log("analytics: " + analytics);
                    analytics.getSessionClient().resumeSession();
                }
                catch (InitializationException exception)
                {
                    log("failed to initialize amazon analytics: " + exception);
                }

                // This runs even after an InitializationException, so native code carries on with
                // analytics null and later calls only log.
                started();
            }
        });
    }

    public native void started();

    protected void onPause()
    {
        log("onPause");

        if (analytics == null)
        {
            log("analytics is null");
        }
        else
        {
            analytics.getSessionClient().pauseSession();
            // Queued events are submitted on each pause, along with pausing the session.
            analytics.getEventClient().submitEvents();
        }
    }

    protected void onResume()
    {
        log("onResume");

        if (shouldSkipOnResume)
        {
            shouldSkipOnResume = false;
            log("skipping");
        }
        else if (analytics == null)
        {
            log("analytics is null");
        }
        else
        {
            analytics.getSessionClient().resumeSession();
        }
    }

    public void createEvent(String eventType)
    {
        if (analytics == null)
        {
            log("analytics is null");
        }
        else
        {
            EventClient eventClient = analytics.getEventClient();
            // Replaces any event created but not yet recorded, so that earlier event is dropped.
            event = eventClient.createEvent(eventType);
        }
    }

    public void addEventAttribute(String key, String value)
    {
        if (analytics == null)
        {
            log("analytics is null");
        }
        else if (event == null)
        {
            log("event is null");
        }
        else
        {
            event.addAttribute(key, value);
        }
    }

    public void addEventMetric(String key, double value)
    {
        if (analytics == null)
        {
            log("analytics is null");
        }
        else if (event == null)
        {
            log("event is null");
        }
        else
        {
            event.addMetric(key, value);
        }
    }

    public void recordEvent(boolean submit)
    {
        if (analytics == null)
        {
            log("analytics is null");
        }
        else if (event == null)
        {
            log("event is null");
        }
        else
        {
            log("recording event " + event.getEventType() + ", metrics: " + event.getAllMetrics() + ", attributes: " + event.getAllAttributes());
            EventClient eventClient = analytics.getEventClient();
            eventClient.recordEvent(event);
            // After this, attribute, metric or record calls without a new create only log "event
            // is null".
            event = null;

            // With submit false the event stays queued in the event client until a later submit,
            // such as the one in onPause.
            if (submit)
            {
                eventClient.submitEvents();
            }
        }
    }

    public void createGooglePurchaseEvent(String productId, String formattedPrice, String transactionId)
    {
        log("createGooglePurchaseEvent");
        log("productId: " + productId);
        log("formattedPrice: " + formattedPrice);
        log("transactionId: " + transactionId);

        if (analytics == null)
        {
            log("analytics is null");
        }
        else
        {
            GooglePlayMonetizationEventBuilder builder = GooglePlayMonetizationEventBuilder.create(analytics.getEventClient());
            builder.withProductId(productId);
            builder.withFormattedItemPrice(formattedPrice);
            builder.withTransactionId(transactionId);
            // Quantity is fixed at one item for each purchase event.
            builder.withQuantity(1.0);
            event = builder.build();
            log("event: " + event);
        }
    }

    public void createAmazonPurchaseEvent(String productId, String formattedPrice)
    {
        log("createAmazonPurchaseEvent");
        log("productId: " + productId);
        log("formattedPrice: " + formattedPrice);

        if (analytics == null)
        {
            log("analytics is null");
        }
        else
        {
            AmazonMonetizationEventBuilder builder = AmazonMonetizationEventBuilder.create(analytics.getEventClient());
            builder.withProductId(productId);
            builder.withFormattedItemPrice(formattedPrice);
            builder.withQuantity(1.0);
            // Built like the Google event but without a transaction id; it becomes the pending
            // event that recordEvent takes.
            event = builder.build();
            log("event: " + event);
        }
    }
}
