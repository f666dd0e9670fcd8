/*
 * Drives AppLovin interstitials, rewarded videos and purchase tracking, and passes ad lifecycle
 * events to native code. start initializes the SDK and creates the rewarded video object on the UI
 * thread, then marks the instance started under its monitor. An interstitial request made before
 * that is remembered and replayed at that point. Each interstitial uses a fresh dialog. A rewarded
 * video must be preloaded before it is shown; reward verification is kept in rewardIsValid and
 * passed to native code on dismissal. Purchase tracking takes three steps: two static prepare
 * calls store the intent, revenue and currency, then trackGooglePurchase sends them and clears
 * them.
 */
package com.evvelio.realvegas9;

import android.app.Activity;
import android.content.Intent;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinEventService;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;
import java.util.Map;

public class AndroidAppLovin
{
    static void log(String message)
    {
    }

    /**
     * Set in start; every post to the UI thread and every SDK lookup goes through it.
     */
    private Activity activity;
    /**
     * These static purchase fields are filled by the static prepare methods, which need no
     * instance, and are read and cleared by trackGooglePurchase.
     */
    private static Intent purchaseIntent = null;
    private static String purchaseRevenue = null;
    private static String purchaseCurrency = null;
    /**
     * Created in start's runnable; the rewarded methods dereference it, so that runnable must have
     * run before they are called.
     */
    private AppLovinIncentivizedInterstitial rewardedVideo;
    /**
     * Written in start's runnable and read in showInterstitial, both while holding this instance's
     * monitor.
     */
    private boolean started = false;
    /**
     * Holds a single pending request, so several calls before start made only one interstitial
     * show.
     */
    private boolean shouldShowOnStart = false;
    /**
     * Cleared at each show, set only by userRewardVerified, and reported to native code when the
     * video is hidden.
     */
    private boolean rewardIsValid;

    public void start(Activity _activity)
    {
        log("start");

        activity = _activity;
        activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                // The SDK is initialized before the rewarded video object is created from it.
                AppLovinSdk.initializeSdk(activity);
                rewardedVideo = AppLovinIncentivizedInterstitial.create(activity);
                // Under the same lock as showInterstitial, so a request from another thread is
                // either seen here or sees started.
                synchronized (AndroidAppLovin.this)
                {
                    started = true;
                    log("started");

                    if (shouldShowOnStart)
                    {
                        // Calling the synchronized showInterstitial here while holding the monitor
                        // is allowed because Java monitors are reentrant; with started now true,
                        // the call posts the dialog.
                        showInterstitial();
                    }
                }
            }
        });
    }

    public synchronized void showInterstitial()
    {
        // Until start's runnable has run, the request is only recorded, not shown.
        if (!started)
        {
            shouldShowOnStart = true;
        }
        else
        {
            log("showing interstitial");
            activity.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    // A new dialog for each call, so the listeners below apply to this show only.
                    AppLovinInterstitialAdDialog dialog = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(activity), activity);
                    dialog.setAdLoadListener(new AppLovinAdLoadListener()
                    {
                        @Override
                        public void adReceived(AppLovinAd ad)
                        {
                            log("interstitial loaded");
                        }

                        @Override
                        public void failedToReceiveAd(int errorCode)
                        {
                            String errorString;

                            // The code is turned into text only for the log; any code not listed
                            // reads "unknown error", and native code is told of the failure in
                            // every case.
                            switch (errorCode)
                            {
                                case 204:
                                    errorString = "no fill";
                                    break;

                                case -6:
                                    errorString = "unable to render ad";
                                    break;

                                case -102:
                                    errorString = "fetch ad timeout";
                                    break;

                                case -103:
                                    errorString = "no network";
                                    break;

                                default:
                                    errorString = "unknown error";
                                    break;
                            }

                            log("interstitial failed to load: " + errorString);
                            interstitialFailedToLoad();
                        }
                    });

                    dialog.setAdDisplayListener(new AppLovinAdDisplayListener()
                    {
                        @Override
                        public void adDisplayed(AppLovinAd appLovinAd)
                        {
                            log("interstitial appeared");
                            interstitialAppeared();
                        }

                        @Override
                        public void adHidden(AppLovinAd appLovinAd)
                        {
                            log("interstitial dismissed");
                            interstitialDismissed();
                        }
                    });

                    // The outcome of loading and display arrives through the two listeners set
                    // above.
                    dialog.show();
                }
            });
        }
    }

    private native void interstitialAppeared();

    private native void interstitialDismissed();

    private native void interstitialFailedToLoad();

    public boolean rewardedVideoReady()
    {
        log("rewardedVideoReady");
        // Runs on the caller's thread, not the UI thread, and needs rewardedVideo from start.
        return rewardedVideo.isAdReadyToDisplay();
    }

    public void loadRewardedVideo()
    {
        log("loadRewardedVideo");

        activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                // Only a successful preload reaches native code; a failure is only logged.
                rewardedVideo.preload(new AppLovinAdLoadListener()
                {
                    @Override
                    public void adReceived(AppLovinAd ad)
                    {
                        log("rewarded video loaded");
                        rewardedVideoLoaded();
                    }

                    @Override
                    public void failedToReceiveAd(int errorCode)
                    {
                        String errorString;

                        switch (errorCode)
                        {
                            case 204:
                                errorString = "no fill";
                                break;

                            case -6:
                                errorString = "unable to render ad";
                                break;

                            case -102:
                                errorString = "fetch ad timeout";
                                break;

                            case -103:
                                errorString = "no network";
                                break;

                            default:
                                errorString = "unknown error";
                                break;
                        }

                        log("rewarded video failed to load: " + errorString);
                    }
                });
            }
        });
    }

    public void showRewardedVideo()
    {
        log("showRewardedVideo");
        // Reset before posting, so a reward verified for an earlier video can't carry over into
        // this video's dismissal.
        rewardIsValid = false;

        activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                // Three listeners: the reward listener decides rewardIsValid, the playback
                // listener only logs, and the display listener reports appear and dismiss to
                // native code.
                rewardedVideo.show(activity, new AppLovinAdRewardListener()
                {
                    @Override
                    public void userRewardVerified(AppLovinAd ad, Map response)
                    {
                        log("user reward verified");
                        rewardIsValid = true;
                    }

                    @Override
                    public void userOverQuota(AppLovinAd ad, Map response)
                    {
                        log("user over quota");
                    }

                    @Override
                    public void userRewardRejected(AppLovinAd ad, Map response)
                    {
                        log("user reward rejected");
                    }

                    @Override
                    public void validationRequestFailed(AppLovinAd ad, int responseCode)
                    {
                        log("validation request failed: " + responseCode);
                    }

                    @Override
                    public void userDeclinedToViewAd(AppLovinAd ad)
                    {
                        log("user declined to view ad");
                    }
                }, new AppLovinAdVideoPlaybackListener()
                {
                    @Override
                    public void videoPlaybackBegan(AppLovinAd ad)
                    {
                        log("video playback began");
                    }

                    @Override
                    public void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean fullyWatched)
                    {
                        log("video playback ended");
                        log("was fully watched: " + fullyWatched);
                    }
                }, new AppLovinAdDisplayListener()
                {
                    @Override
                    public void adDisplayed(AppLovinAd ad)
                    {
                        log("ad displayed");
                        rewardedVideoAppeared();
                    }

                    @Override
                    public void adHidden(AppLovinAd ad)
                    {
                        log("ad hidden");
                        // Passes true only if userRewardVerified ran during this show; rejection,
                        // over quota, a failed validation or declining all leave it false.
                        rewardedVideoDismissed(rewardIsValid);
                    }
                });
            }
        });
    }

    private native void rewardedVideoLoaded();

    private native void rewardedVideoAppeared();

    private native void rewardedVideoDismissed(boolean rewardReceived);

    /**
     * Step one of purchase tracking; it stores the purchase intent until trackGooglePurchase runs.
     */
    public static void prepareToTrackGooglePurchase1(Intent intent)
    {
        log("prepareToTrackGooglePurchase1");
        log("intent: " + intent);
        purchaseIntent = intent;
    }

    /**
     * Step two; revenue and currency are stored as strings exactly as given.
     */
    public static void prepareToTrackGooglePurchase2(String revenue, String currency)
    {
        log("prepareToTrackGooglePurchase2");
        log("revenue: " + revenue);
        log("currency: " + currency);
        purchaseRevenue = revenue;
        purchaseCurrency = currency;
    }

    public void trackGooglePurchase()
    {
        log("trackGooglePurchase");
        log("intent: " + purchaseIntent);
        log("revenue: " + purchaseRevenue);
        log("currency: " + purchaseCurrency);

        AppLovinEventService eventService = AppLovinSdk.getInstance(activity).getEventService();
        log("eventService: " + eventService);

        // Values are null for any prepare call that has not run since the last track.
        Map parameters = new HashMap();
        parameters.put("amount", purchaseRevenue);
        parameters.put("currency", purchaseCurrency);
        log("parameters: " + parameters);

        eventService.trackInAppPurchase(purchaseIntent, parameters);
        // Cleared after each track, so the next purchase needs fresh prepare calls.
        purchaseIntent = null;
        purchaseRevenue = null;
        purchaseCurrency = null;
    }
}
