/*
 * Tests AndroidFacebook against Facebook SDK classes whose static fields the test sets and reads:
 * login and logout, player, friend and gift loading, gift sending and removal, app invites,
 * deferred app links, event logging and the like page. setUp clears every such field, seeds the
 * Graph responses for the player, friends and app requests, then starts the bridge. Game callbacks
 * are checked through NativeGame.calls after idle runs the main looper.
 */
package com.evvelio.realvegas9;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import com.evvelio.realvegas9.nativegame.NativeGame;
import com.facebook.*;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.share.widget.AppInviteDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class AndroidFacebookTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final AndroidFacebook facebook = new AndroidFacebook();

    @Before
    public void setUp() throws Exception {
        NativeGame.clear();
        AccessToken.current = null;
        Profile.current = null;
        AppInviteDialog.shown = null;
        AccessTokenTracker.tracking.clear();
        ProfileTracker.tracking.clear();
        AppLinkData.deferred = null;
        AppEventsLogger.logged.clear();
        GraphRequest.me = new JSONObject("{id: '1', first_name: 'Ann', name: 'Ann Lee', email: 'ann@x.org'}");
        GraphRequest.friends = new JSONArray("[{id: '2', name: 'Bob'}, {id: '3'}]");
        // The first request goes from a friend to the player (id 1), the second from the player to
        // someone else; only the first counts as a gift.
        GraphRequest.appRequests = new ArrayList<>(List.of(
            new JSONObject("{id: 'r1', from: {id: '2', name: 'Bob'}, to: {id: '1'}}"),
            new JSONObject("{id: 'r2', from: {id: '1', name: 'Ann Lee'}, to: {id: '3'}}")));
        facebook.start(activity);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void login(int resultCode, Intent data) {
        facebook.login();
        // login starts an activity for result; its request code, with the given result and data,
        // is fed straight back to onActivityResult as the login screen's answer.
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        facebook.onActivityResult(started.requestCode, resultCode, data);
        idle();
    }

    private void login() {
        login(Activity.RESULT_OK, new Intent().putExtra("access_token", "token1"));
    }

    @Test
    public void loginLoadsPlayerFriendsAndGifts() {
        login();
        assertEquals("token1", AccessToken.getCurrentAccessToken().token);
        assertEquals("Ann Lee", Profile.current.name);
        assertEquals(List.of("AndroidFacebook.loginSucceeded()", "AndroidFacebook.playerInfoLoaded()",
            "AndroidFacebook.playingFriendsLoaded()", "AndroidFacebook.giftsLoaded()"), NativeGame.calls);
        assertEquals(List.of("1", "Ann", "ann@x.org"),
            List.of(facebook.getPlayerId(), facebook.getPlayerFirstName(), facebook.getPlayerEmail()));
        // A friend without a name comes back with an empty name rather than a missing key.
        assertEquals(List.of(Map.of("id", "2", "name", "Bob"), Map.of("id", "3", "name", "")), facebook.getPlayingFriends());
        assertEquals(List.of(Map.of("requestId", "r1", "friendId", "2", "name", "Bob")), facebook.getGifts());
    }

    @Test
    public void cancelledOrFailedLoginIsReported() {
        login(Activity.RESULT_CANCELED, null);
        // An OK result carrying an error extra counts as a failed login.
        login(Activity.RESULT_OK, new Intent().putExtra("error", "denied"));
        assertEquals(List.of("AndroidFacebook.loginCancelled()", "AndroidFacebook.loginFailed()"), NativeGame.calls);
        assertFalse(facebook.loggedIn());
    }

    @Test
    public void loggedInFollowsTokenUntilLogoutOrExpiry() {
        login();
        assertTrue(facebook.loggedIn());
        NativeGame.clear();
        facebook.logout();
        idle();
        assertFalse(facebook.loggedIn());
        assertEquals(List.of("AndroidFacebook.logoutFinished()"), NativeGame.calls);

        // A token expiring at the epoch is already past, so loggedIn is false even though a token
        // is set.
        AccessToken.setCurrentAccessToken(new AccessToken("old", new Date(0)));
        assertFalse(facebook.loggedIn());
    }

    @Test
    public void onDestroyStopsTrackers() {
        facebook.onDestroy();
        // onDestroy must stop both trackers that start registered.
        assertTrue(AccessTokenTracker.tracking.isEmpty() && ProfileTracker.tracking.isEmpty());
    }

    @Test
    public void sendAndRemoveGifts() throws Exception {
        login();
        NativeGame.clear();
        facebook.sendGifts(List.of("2", "3"));
        idle();
        assertEquals(List.of("AndroidFacebook.sendGiftsFinished([2, 3])"), NativeGame.calls);
        // One request is added per friend after the two seeded ones, so index 3 is the one to
        // friend 3.
        assertEquals("3", GraphRequest.appRequests.get(3).getJSONObject("to").getString("id"));

        facebook.removeGifts();
        idle();
        // removeGifts deletes the one received gift, r1, leaving r2 first and three requests in
        // all.
        assertEquals(3, GraphRequest.appRequests.size());
        assertEquals("r2", GraphRequest.appRequests.get(0).getString("id"));
    }

    @Test
    public void inviteFriendsShowsAppInvite() {
        facebook.inviteFriends("https://app.link/x");
        assertEquals("https://app.link/x", AppInviteDialog.shown.applinkUrl);
    }

    @Test
    public void deferredAppLinkReachesGameOnce() {
        AppLinkData.deferred = new AppLinkData(Uri.parse("game://bonus/5"));
        new AndroidFacebook().start(activity);
        idle();
        // The second start must not deliver the link again.
        new AndroidFacebook().start(activity);
        idle();
        assertEquals(List.of("AndroidFacebook.deepLinkReceived(game://bonus/5)"), NativeGame.calls);
    }

    @Test
    public void eventsPurchasesAndActivationReachLogger() {
        facebook.trackEvent("level_up");
        facebook.trackPurchase(5);
        facebook.onPause();
        facebook.onResume();
        // start already logged activateApp, so it leads the list; trackPurchase(5) is logged as 5
        // in USD.
        assertEquals(List.of("activateApp", "event level_up", "purchase 5 USD", "deactivateApp", "activateApp"),
            AppEventsLogger.logged);
    }

    @Test
    public void likePageOpensFacebookAppWhenEnabledElseBrowser() {
        String page = "https://www.facebook.com/game";
        // With no Facebook app installed the page opens as a plain web link.
        facebook.openLikePage(page);
        assertEquals(Uri.parse(page), shadowOf(activity).getNextStartedActivity().getData());

        PackageInfo katana = new PackageInfo();
        katana.packageName = "com.facebook.katana";
        katana.applicationInfo = new ApplicationInfo();
        // An installed but disabled Facebook app is treated as absent.
        katana.applicationInfo.enabled = false;
        shadowOf(activity.getPackageManager()).installPackage(katana);
        facebook.openLikePage(page);
        assertEquals(Uri.parse(page), shadowOf(activity).getNextStartedActivity().getData());

        katana.applicationInfo.enabled = true;
        shadowOf(activity.getPackageManager()).installPackage(katana);
        facebook.openLikePage(page);
        // Only an enabled app gets the page wrapped in the app's own facewebmodal URI.
        assertEquals(Uri.parse("fb://facewebmodal/f?href=" + page), shadowOf(activity).getNextStartedActivity().getData());
    }
}
