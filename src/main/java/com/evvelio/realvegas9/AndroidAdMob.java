/*
 * Shows full-screen interstitial ads through Google Mobile Ads and reports each ad's lifecycle to
 * native code. start must run first, because it stores the activity that every request runs on.
 * Each showInterstitial call shows the current ad if it has loaded. Otherwise it detaches that
 * ad's listener, builds a new ad, and sets shouldShow so the listener shows the ad as soon as it
 * loads. Listener callbacks pass open, close and load failure to the native methods.
 */
package com.evvelio.realvegas9;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AndroidAdMob {
    void log(String string) {
    }

    /**
     * Set by start; showInterstitial dereferences it, so calling it before start fails.
     */
    private Activity activity;
    /**
     * The most recently created ad; it is replaced whenever a request finds it not yet loaded.
     */
    private InterstitialAd interstitial = null;
    /**
     * Set when a load is requested and cleared on the first load, so a request shows its ad at
     * most once.
     */
    private boolean shouldShow = false;

    public void start(Activity _activity) {
        log("start");
        activity = _activity;
    }

    public void showInterstitial(final String interstitialId) {
        // Posting all ad work to the UI thread also keeps reads and writes of interstitial and
        // shouldShow on one thread.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (interstitial != null) {
                    if (interstitial.isLoaded()) {
                        log("showing interstitial");
                        interstitial.show();
                        return;
                    }

                    // Detaching the stale ad's listener keeps its later load or close callbacks
                    // from showing it or signalling native code alongside the new ad.
                    interstitial.setAdListener(null);
                }

                log("loading interstitial");
                shouldShow = true;
                interstitial = new InterstitialAd(activity);
                interstitial.setAdUnitId(interstitialId);
                interstitial.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        log("interstitial loaded");
                        if (shouldShow) {
                            shouldShow = false;
                            log("showing interstitial");
                            interstitial.show();
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // Stays empty for any code not listed, so the log line then ends in "()".
                        String errorString = "";
                        switch (errorCode) {
                            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                                errorString = "internal error";
                                break;

                            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                                errorString = "invalid request";
                                break;

                            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                                errorString = "network error";
                                break;

                            case AdRequest.ERROR_CODE_NO_FILL:
                                errorString = "no fill";
                                break;
                        }

                        log(String.format("interstitial failed to load (%s)", errorString));
                        // Native code is told of the failure whatever the code was.
                        interstitialFailedToLoad();
                    }

                    @Override
                    public void onAdOpened() {
                        log("interstitial appeared");
                        interstitialAppeared();
                    }

                    @Override
                    public void onAdClosed() {
                        log("interstitial dismissed");
                        interstitialDismissed();
                    }

                    @Override
                    public void onAdLeftApplication() {
                        log("application left");
                    }
                });

                AdRequest adRequest = new AdRequest.Builder().build();
                interstitial.loadAd(adRequest);
            }
        });
    }

    /**
     * These are implemented in native code and are called from the listener callbacks on the UI
     * thread.
     */
    private native void interstitialAppeared();

    private native void interstitialDismissed();

    private native void interstitialFailedToLoad();
}
