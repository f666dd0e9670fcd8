// Stand-in for Chartboost (ad service): records start and lifecycle; interstitials load only online, show as a Dialog.
package com.chartboost.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.chartboost.sdk.Model.CBError;

import java.util.ArrayList;
import java.util.List;

public class Chartboost {
    /** Start and lifecycle calls, in order. */
    public static final List<String> calls = new ArrayList<>();
    private static Activity activity;
    private static ChartboostDelegate delegate;

    public static void startWithAppId(Activity anActivity, String appId, String appSignature) {
        activity = anActivity;
        calls.add("startWithAppId(" + appId + ", " + appSignature + ")");
    }

    /** Sessions are not counted here, so every session may show interstitials. */
    public static void setShouldRequestInterstitialsInFirstSession(boolean shouldRequest) {
    }

    public static void setDelegate(ChartboostDelegate aDelegate) {
        delegate = aDelegate;
    }

    /**
     * Only recorded here; dialogs keep using the activity given to startWithAppId.
     */
    public static void onCreate(Activity anActivity) {
        calls.add("onCreate");
    }

    public static void onStart(Activity anActivity) {
        calls.add("onStart");
    }

    public static void onResume(Activity anActivity) {
        calls.add("onResume");
    }

    public static void onPause(Activity anActivity) {
        calls.add("onPause");
    }

    public static void onStop(Activity anActivity) {
        calls.add("onStop");
    }

    /** Loads, then shows; the delegate hears on the main thread. */
    public static void showInterstitial(String location) {
        new Handler(Looper.getMainLooper()).post(() -> {
            NetworkInfo network = activity.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
            if (network == null || !network.isConnected()) {
                delegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.INTERNET_UNAVAILABLE);
                return;
            }
            delegate.didCacheInterstitial(location);
            Dialog dialog = new Dialog(activity);
            dialog.setOnDismissListener(d -> delegate.didDismissInterstitial(location));
            dialog.show();
            delegate.didDisplayInterstitial(location);
        });
    }
}
