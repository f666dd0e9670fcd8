/*
 * Bridges native game code to the Chartboost ad SDK and its purchase analytics. start sets up the
 * SDK on the UI thread and installs a delegate that passes load failures, displays and dismissals
 * to native methods. A showInterstitial that arrives before that setup finishes is remembered and
 * replayed once it does, and the object's lock guards both sides. The lifecycle methods forward
 * Activity events to the SDK on the UI thread and need start to have set the activity first.
 * Purchase tracking takes two steps: a static prepare method stores the fields in one shared map,
 * then the matching track method sends them and clears the map.
 */
package com.evvelio.realvegas9;

import android.app.Activity;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.chartboost.sdk.Tracking.CBAnalytics;

import java.util.HashMap;
import java.util.Map;

public class AndroidChartboost
{
	/**
	 * Has an empty body, so every log call in this class does nothing with its message.
	 */
	static void log(String message) {
	}

	/**
	 * Set by start and used by every lifecycle method, so none of them may run before start.
	 */
	private Activity activity;
	private boolean started = false;
	/**
	 * Records a showInterstitial made before the SDK started; only start's synchronized block
	 * reads it.
	 */
	private boolean shouldShowOnStart = false;
	private boolean shouldSkipOnResume = true;

	/**
	 * Receives SDK callbacks; caching is only logged, while load failure, display and dismissal
	 * are passed on to the native methods declared below.
	 */
	private ChartboostDelegate delegate = new ChartboostDelegate() {
		@Override
		public void didCacheInterstitial(String location) {
			log("interstitial cached");
		}

		@Override
		public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
			log("interstitial failed to load: " + error.name());
			interstitialFailedToLoad();
		}

		@Override
		public void didDisplayInterstitial(String location) {
			log("interstitial appeared");
			interstitialAppeared();
		}

		@Override
		public void didDismissInterstitial(String location) {
			log("interstitial dismissed");
			interstitialDismissed();
		}
	};

	public void start(Activity anActivity, final String appId, final String appSignature) {
		log("starting");
		log("appId: " + appId);
		log("appSignature: " + appSignature);

		activity = anActivity;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// Runs on the UI thread: the SDK gets the app credentials, then the delegate, then
				// is driven through create, start and resume in the order an Activity passes
				// through them.
				Chartboost.startWithAppId(activity, appId, appSignature);
				Chartboost.setShouldRequestInterstitialsInFirstSession(true);
				Chartboost.setDelegate(delegate);

				Chartboost.onCreate(activity);
				log("onStart");
				Chartboost.onStart(activity);
				log("onResume");
				Chartboost.onResume(activity);

				// Set only after the SDK is started, so a showInterstitial from another thread
				// before this point is deferred rather than sent to an unstarted SDK; the lock it
				// shares with showInterstitial keeps such a request from being missed.
				synchronized (AndroidChartboost.this) {
					started = true;
					log("started");

					if (shouldShowOnStart) {
						log("should show interstitial");
						// This is a reentrant call, since this thread already holds the lock, and
						// with started now true it goes straight to the SDK.
						showInterstitial();
					}
				}
			}}
		);
	}

	/**
	 * Callable from any thread; until start's UI-thread block has run it only sets
	 * shouldShowOnStart, so any number of early calls yield at most one deferred show.
	 */
	public synchronized void showInterstitial() {
		if (!started) {
			log("showInterstitial skipping, not started");
			shouldShowOnStart = true;
		} else {
			log("showInterstitial");
			// Show the interstitial
			Chartboost.showInterstitial("Default");
		}
	}

	public void onStart() {
		log("onStart");

		activity.runOnUiThread(new Runnable() {
			public void run() {
				Chartboost.onStart(activity);
			}}
		);
	}


	public void onResume() {
		log("onResume");

		if (shouldSkipOnResume) {
			shouldSkipOnResume = false;
			log("skipping");
		}

		activity.runOnUiThread(new Runnable() {
			public void run() {
				Chartboost.onResume(activity);
			}}
		);
	}


	public void onPause() {
		log("onPause");

		activity.runOnUiThread(new Runnable() {
			public void run() {
				Chartboost.onPause(activity);
			}}
		);
	}

	public void onStop() {
		log("onStop");

		activity.runOnUiThread(new Runnable() {
			public void run() {
				Chartboost.onStop(activity);
			}}
		);
	}

	/**
	 * Implemented in native code; only the delegate above calls them.
	 */
	private native void interstitialFailedToLoad();
	private native void interstitialAppeared();
	private native void interstitialDismissed();


    /**
     * Holds the parameters of the one pending purchase and is shared by all instances, so a second
     * prepare call before tracking replaces the first.
     */
    private static Map<String, String> purchaseParams = null;

    public static void prepareToTrackGooglePurchase(String title, String description,
                                                    String price, String currencyCode, String sku,
                                                    String data, String signature) {
        log("prepareToTrackGooglePurchase");
        log("title: " + title);
        log("description: " + description);
        log("price: " + price);
        log("currencyCode: " + currencyCode);
        log("sku: " + sku);
        log("data: " + data);
        log("signature: " + signature);

        // A new map is built each time, so keys from an earlier Amazon preparation never carry
        // into a Google one.
        purchaseParams = new HashMap<String, String>();
        purchaseParams.put("title", title);
        purchaseParams.put("description", description);
        purchaseParams.put("price", price);
        purchaseParams.put("currencyCode", currencyCode);
        purchaseParams.put("sku", sku);
        purchaseParams.put("data", data);
        purchaseParams.put("signature", signature);
        log("purchaseParams: " + purchaseParams);
    }

    public void trackGooglePurchase() {
        log("trackGooglePurchase");
        log("purchaseParams: " + purchaseParams);
        // If no prepare call came first, purchaseParams is null and get raises
        // NullPointerException, which the RuntimeException catch logs; keys the matching prepare
        // method did not store, such as data after prepareToTrackAmazonPurchase, are passed as
        // null.
        try {
            CBAnalytics.trackInAppGooglePlayPurchaseEvent(
                    purchaseParams.get("title"),
                    purchaseParams.get("description"),
                    purchaseParams.get("price"),
                    purchaseParams.get("currencyCode"),
                    purchaseParams.get("sku"),
                    purchaseParams.get("data"),
                    purchaseParams.get("signature"));
        } catch (RuntimeException e) {
            log("chartboost pia exception: " + e.getMessage());
        }
        // Cleared whether or not the call succeeded, so each preparation is sent at most once.
        purchaseParams = null;
    }

    public static void prepareToTrackAmazonPurchase(String title, String description,
                                                    String price, String currencyCode, String sku,
                                                    String userId, String receiptId) {
        log("prepareToTrackAmazonPurchase");
        log("title: " + title);
        log("description: " + description);
        log("price: " + price);
        log("currencyCode: " + currencyCode);
        log("sku: " + sku);
        log("userId: " + userId);
        log("receiptId: " + receiptId);

        purchaseParams = new HashMap<String, String>();
        purchaseParams.put("title", title);
        purchaseParams.put("description", description);
        purchaseParams.put("price", price);
        purchaseParams.put("currencyCode", currencyCode);
        purchaseParams.put("sku", sku);
        purchaseParams.put("userId", userId);
        purchaseParams.put("receiptId", receiptId);
        log("purchaseParams: " + purchaseParams);
    }

    public void trackAmazonPurchase() {
        log("trackAmazonPurchase");
        log("purchaseParams: " + purchaseParams);
        try {
            // Mirrors trackGooglePurchase, reading userId and receiptId in place of data and
            // signature.
            CBAnalytics.trackInAppAmazonStorePurchaseEvent(
                    purchaseParams.get("title"),
                    purchaseParams.get("description"),
                    purchaseParams.get("price"),
                    purchaseParams.get("currencyCode"),
                    purchaseParams.get("sku"),
                    purchaseParams.get("userId"),
                    purchaseParams.get("receiptId"));
        } catch (RuntimeException e) {
            log("chartboost pia exception: " + e.getMessage());
        }
        purchaseParams = null;
    }
}
