// Stand-in for AppLovin's interstitial dialog (ad service): loads only while online, shows a plain Dialog.
package com.applovin.adview;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;

public class AppLovinInterstitialAdDialog {
    private final Context context;
    private AppLovinAdLoadListener loadListener;
    private AppLovinAdDisplayListener displayListener;

    AppLovinInterstitialAdDialog(Context context) {
        this.context = context;
    }

    public void setAdLoadListener(AppLovinAdLoadListener listener) {
        loadListener = listener;
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        displayListener = listener;
    }

    /**
     * Each call loads a new ad here and then shows it as an empty plain Dialog. The load listener
     * is called with no null check.
     */
    public void show() {
        load(context, new AppLovinAdLoadListener() {
            public void adReceived(AppLovinAd ad) {
                loadListener.adReceived(ad);
                display(context, ad, displayListener, null);
            }

            public void failedToReceiveAd(int errorCode) {
                loadListener.failedToReceiveAd(errorCode);
            }
        });
    }

    /** Answers later on the main thread; -103 is "no network". */
    static void load(Context context, AppLovinAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            NetworkInfo network = context.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
            if (network != null && network.isConnected()) {
                listener.adReceived(new AppLovinAd() {});
            } else {
                listener.failedToReceiveAd(-103);
            }
        });
    }

    /** When the user closes the ad, closing (if given) runs before adHidden. */
    static void display(Context context, AppLovinAd ad, AppLovinAdDisplayListener listener, Runnable closing) {
        Dialog dialog = new Dialog(context);
        dialog.setOnDismissListener(d -> {
            if (closing != null) {
                closing.run();
            }
            listener.adHidden(ad);
        });
        dialog.show();
        listener.adDisplayed(ad);
    }
}
