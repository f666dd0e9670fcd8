/*
 * Runs one scripted session across all the bridges so their callbacks can be read from the output
 * rather than asserted. The setup has to exist before the bridges start: permissions, a PlayStore
 * bound with one product, GA in dry run and a Facebook user profile. After each bridge starts and
 * makes a call or two, the test answers the activities they launched. It then passes lifecycle
 * calls on and idles the main looper so work from other threads lands before NativeGame.calls is
 * printed.
 */
package com.evvelio.realvegas9;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation.ActivityResult;
import android.content.Intent;
import android.os.Looper;

import com.evvelio.realvegas9.nativegame.NativeGame;
import com.evvelio.realvegas9.playstore.PlayStore;
import com.facebook.GraphRequest;
import com.google.android.gms.analytics.GoogleAnalytics;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * The example (bash test.sh -Dtest=Example): does the native game's part. Starts every bridge in
 * one Activity, calls a few of their methods, forwards activity results, onPause and onResume as
 * the game's activity would, and prints each callback the bridges sent to the game.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The billing permission is granted by its string name alongside the network permissions.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, "com.android.vending.BILLING");
        // PlayStore binds as the billing service for the application, so GoogleIAB's setup finds
        // it with the coins product listed.
        PlayStore store = PlayStore.bind(activity.getApplication());
        store.addProduct("coins", "$0.99", "USD", "Coins", "A bag of coins");
        GoogleAnalytics.getInstance(activity).setDryRun(true);
        // Sets the JSON that GraphRequest gives for the current user: id 1, first name Ann, name
        // Ann Lee.
        GraphRequest.me = new JSONObject("{id: '1', first_name: 'Ann', name: 'Ann Lee'}");

        AndroidAudio audio = new AndroidAudio();
        audio.start(activity);
        audio.playSound(audio.loadSound("chip.wav"), 1, false);
        AndroidUtils utils = new AndroidUtils();
        utils.start(activity);
        utils.requestAdvertisingId();
        AndroidAppsFlyer appsFlyer = new AndroidAppsFlyer();
        appsFlyer.start(activity, "dev-key");
        appsFlyer.trackEvent("facebook login");
        AndroidGoogleAnalytics analytics = new AndroidGoogleAnalytics();
        analytics.start(activity, "UA-00000000-1");
        AndroidAmazonAnalytics amazon = new AndroidAmazonAnalytics();
        amazon.start(activity, "app-id", "identity-pool-id");
        AndroidAdMob adMob = new AndroidAdMob();
        adMob.start(activity);
        adMob.showInterstitial("interstitial-unit");
        AndroidAppLovin appLovin = new AndroidAppLovin();
        appLovin.start(activity);
        appLovin.loadRewardedVideo();
        AndroidChartboost chartboost = new AndroidChartboost();
        chartboost.start(activity, "app-id", "app-signature");
        chartboost.showInterstitial();
        AndroidParse parse = new AndroidParse();
        // Uses the same parse.server property and default as AndroidParseTest.
        parse.start(activity, "realvegas9", System.getProperty("parse.server", "http://127.0.0.1:1337/parse"));
        parse.setProfileValue("1", "facebookId", "string");
        parse.saveProfile();
        HashMap<String, String> params = new HashMap<>();
        params.put("size", "5");
        parse.loadPlayerIds(params);
        AndroidFacebook facebook = new AndroidFacebook();
        facebook.start(activity);
        facebook.login();
        GoogleIAB iab = new GoogleIAB();
        iab.start(activity, GoogleIABTest.LICENCE_KEY, new ArrayList<>(Arrays.asList("coins")));
        // Three seconds of idling let the billing setup and other startup work finish before
        // purchaseProductId is called.
        idle();
        iab.purchaseProductId("coins");

        // The game's activity forwards each result: Facebook's login succeeds, the purchase is cancelled.
        for (IntentForResult started; (started = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            facebook.onActivityResult(started.requestCode, Activity.RESULT_OK, new Intent().putExtra("access_token", "token"));
        }
        // The billing intent was started on the application, so it is read from the application's
        // shadow; its request code comes from the activity's last IntentSender request.
        ActivityResult purchase = store.checkout(shadowOf(activity.getApplication()).getNextStartedActivity());
        iab.onActivityResult(shadowOf(activity).getLastIntentSenderRequest().requestCode,
                purchase.getResultCode(), purchase.getResultData());
        idle();
        // Closes the most recent dialog the bridges showed before the lifecycle calls.
        ShadowDialog.getLatestDialog().dismiss();
        // Only the Amazon, Chartboost and Facebook bridges take lifecycle calls here; all three
        // are paused, then all are resumed, as the activity's onPause and onResume would reach
        // them.
        amazon.onPause();
        chartboost.onPause();
        facebook.onPause();
        amazon.onResume();
        chartboost.onResume();
        facebook.onResume();
        idle();
        // Prints the callbacks in the order they were recorded in NativeGame.
        for (String call : NativeGame.calls) {
            System.out.println(call);
        }
    }

    /** Runs the main looper for three seconds, for the work that other threads post to it. */
    static void idle() throws InterruptedException {
        // Idling before each sleep runs whatever arrived on the main looper during the previous
        // sleep.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
