/*
 * Stand-in for the native game (C++ over JNI), which can't be had here: Robolectric shadows of the
 * bridges, one per bridge with native methods, each recording the callbacks the bridge sends, in
 * order, with their arguments. Listed under shadows= in robolectric.properties.
 */
package com.evvelio.realvegas9.nativegame;

import com.evvelio.realvegas9.*;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class NativeGame {
    /** One callback into the game: "Bridge.method(arg, ...)". */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    /** The arguments of each recorded call, in the same order as calls. */
    public static final List<List<Object>> arguments = Collections.synchronizedList(new ArrayList<List<Object>>());

    /**
     * Each shadow method calls this in place of the bridge's native method, so no callback reaches
     * the game; the entry is named after the shadowed bridge, not the shadow class, so Utils
     * recording advertisingIdReceived with "x" adds "AndroidUtils.advertisingIdReceived(x)".
     */
    static void record(Object shadow, String method, Object... args) {
        String bridge = shadow.getClass().getAnnotation(Implements.class).value().getSimpleName();
        synchronized (calls) {
            String list = Arrays.toString(args);
            calls.add(bridge + "." + method + "(" + list.substring(1, list.length() - 1) + ")");
            arguments.add(Arrays.asList(args));
        }
    }

    public static void clear() {
        synchronized (calls) {
            calls.clear();
            arguments.clear();
        }
    }

    @Implements(AndroidUtils.class)
    public static class Utils {
        @Implementation protected void connectionStateChanged() { record(this, "connectionStateChanged"); }
        @Implementation protected void advertisingIdReceived(String adId) { record(this, "advertisingIdReceived", adId); }
    }

    @Implements(AndroidAdMob.class)
    public static class AdMob {
        @Implementation protected void interstitialAppeared() { record(this, "interstitialAppeared"); }
        @Implementation protected void interstitialDismissed() { record(this, "interstitialDismissed"); }
        @Implementation protected void interstitialFailedToLoad() { record(this, "interstitialFailedToLoad"); }
    }

    @Implements(AndroidAppLovin.class)
    public static class AppLovin {
        @Implementation protected void interstitialAppeared() { record(this, "interstitialAppeared"); }
        @Implementation protected void interstitialDismissed() { record(this, "interstitialDismissed"); }
        @Implementation protected void interstitialFailedToLoad() { record(this, "interstitialFailedToLoad"); }
        @Implementation protected void rewardedVideoLoaded() { record(this, "rewardedVideoLoaded"); }
        @Implementation protected void rewardedVideoAppeared() { record(this, "rewardedVideoAppeared"); }
        @Implementation protected void rewardedVideoDismissed(boolean rewardReceived) { record(this, "rewardedVideoDismissed", rewardReceived); }
    }

    @Implements(AndroidChartboost.class)
    public static class Chartboost {
        @Implementation protected void interstitialAppeared() { record(this, "interstitialAppeared"); }
        @Implementation protected void interstitialDismissed() { record(this, "interstitialDismissed"); }
        @Implementation protected void interstitialFailedToLoad() { record(this, "interstitialFailedToLoad"); }
    }

    @Implements(AndroidAmazonAnalytics.class)
    public static class AmazonAnalytics {
        @Implementation protected void started() { record(this, "started"); }
    }

    @Implements(AndroidFacebook.class)
    public static class Facebook {
        @Implementation protected void playerInfoLoaded() { record(this, "playerInfoLoaded"); }
        @Implementation protected void playingFriendsLoaded() { record(this, "playingFriendsLoaded"); }
        @Implementation protected void sendGiftsFinished(List friendIds) { record(this, "sendGiftsFinished", friendIds); }
        @Implementation protected void giftsLoaded() { record(this, "giftsLoaded"); }
        @Implementation protected void loginSucceeded() { record(this, "loginSucceeded"); }
        @Implementation protected void loginCancelled() { record(this, "loginCancelled"); }
        @Implementation protected void loginFailed() { record(this, "loginFailed"); }
        @Implementation protected void logoutFinished() { record(this, "logoutFinished"); }
        @Implementation protected void deepLinkReceived(String targetUrl) { record(this, "deepLinkReceived", targetUrl); }
    }

    @Implements(AndroidParse.class)
    public static class Parse {
        @Implementation protected void loadProfileDidFinish(boolean success, boolean profileFound) { record(this, "loadProfileDidFinish", success, profileFound); }
        @Implementation protected void findDeepLinkBonusFinished(boolean success, boolean deepLinkBonusFound) { record(this, "findDeepLinkBonusFinished", success, deepLinkBonusFound); }
        @Implementation protected void loadPlayerIdsDidFinish(List playerIds) { record(this, "loadPlayerIdsDidFinish", playerIds); }
    }

    @Implements(GoogleIAB.class)
    public static class IAB {
        @Implementation protected void purchaseFinished(boolean success, String sku) { record(this, "purchaseFinished", success, sku); }
        @Implementation protected void purchaseFinished2(String sku, String price, String orderId, String purchaseData, String signature) { record(this, "purchaseFinished2", sku, price, orderId, purchaseData, signature); }
    }
}
