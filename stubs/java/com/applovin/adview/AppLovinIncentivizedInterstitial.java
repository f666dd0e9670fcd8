// Stand-in for AppLovin's rewarded video (ad service): a 30 s video whose reward is verified once watched to the end.
package com.applovin.adview;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;

import java.util.HashMap;

public class AppLovinIncentivizedInterstitial {
    private final Context context;
    private AppLovinAd ad;

    private AppLovinIncentivizedInterstitial(Context context) {
        this.context = context;
    }

    public static AppLovinIncentivizedInterstitial create(Context context) {
        return new AppLovinIncentivizedInterstitial(context);
    }

    public boolean isAdReadyToDisplay() {
        return ad != null;
    }

    public void preload(AppLovinAdLoadListener listener) {
        AppLovinInterstitialAdDialog.load(context, new AppLovinAdLoadListener() {
            public void adReceived(AppLovinAd received) {
                ad = received;
                listener.adReceived(received);
            }

            public void failedToReceiveAd(int errorCode) {
                listener.failedToReceiveAd(errorCode);
            }
        });
    }

    /** Shows the loaded ad once; without one nothing is shown. */
    public void show(Activity activity, AppLovinAdRewardListener rewardListener,
                     AppLovinAdVideoPlaybackListener playbackListener, AppLovinAdDisplayListener displayListener) {
        AppLovinAd shown = ad;
        if (shown == null) {
            return;
        }
        ad = null;
        Handler handler = new Handler(Looper.getMainLooper());
        Runnable ended = () -> {
            playbackListener.videoPlaybackEnded(shown, 100, true);
            rewardListener.userRewardVerified(shown, new HashMap());
        };
        AppLovinInterstitialAdDialog.display(activity, shown, displayListener, () -> {
            if (handler.hasCallbacks(ended)) {
                handler.removeCallbacks(ended);
                playbackListener.videoPlaybackEnded(shown, 0, false);
            }
        });
        playbackListener.videoPlaybackBegan(shown);
        // Playback always ends after a fixed 30 s unless the dialog is closed first. The reward is
        // then verified with an empty response map, so no other reward callback is ever reached
        // here.
        handler.postDelayed(ended, 30000);
    }
}
