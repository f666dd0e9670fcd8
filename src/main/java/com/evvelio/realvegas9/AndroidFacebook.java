/*
 * Connects native game code to the Facebook SDK for login, player and friend data, gifts sent as
 * game requests, app events and deferred deep links. start must run first: on the UI thread it
 * initializes the SDK and creates the callback manager, trackers, gift dialog and event logger
 * that the other methods use. Data loads as a chain driven by the trackers. A new access token
 * fetches the profile, a changed profile calls loadPlayerInfo, which calls loadPlayingFriends,
 * which calls loadGifts, and each step stores its results in fields before notifying native code,
 * which reads them back through the getters. Login and gift-dialog results arrive only through
 * onActivityResult.
 */
package com.evvelio.realvegas9;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.AppLinkData;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.GameRequestDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AndroidFacebook {
	/**
	 * Empty body: every log call in this class has no effect.
	 */
	static void log(String message) {
	}

	private Activity activity;
	private CallbackManager callbackManager;
	private AccessTokenTracker accessTokenTracker;
	private ProfileTracker profileTracker;
	private GameRequestDialog sendGiftDialog;
	private AppEventsLogger logger;

	/**
	 * Filled in by the Graph request callbacks and read through the getters; each stays null until
	 * its first load completes.
	 */
	private String playerId = null;
	private String playerFirstName = null;
	private String playerEmail = null;
	private List<Map<String, String>> playingFriends = null;
	private List<Map<String, String>> gifts = null;

	/**
	 * Implemented in native code; the callbacks below call them to report each finished step.
	 */
	private native void playerInfoLoaded();
	private native void playingFriendsLoaded();
	private native void sendGiftsFinished(List friendIds);
	private native void giftsLoaded();
	private native void loginSucceeded();
	private native void loginCancelled();
	private native void loginFailed();
	private native void logoutFinished();
	private native void deepLinkReceived(String targetUrl);

	public void start(Activity anActivity) {
		log("start");

		activity = anActivity;

		activity.runOnUiThread(new Runnable() {
			public void run() {
				// callbackManager, logger and both trackers exist only once this Runnable has run,
				// so the methods that use them need start to have been called and this block to
				// have executed.
				FacebookSdk.sdkInitialize(activity.getApplicationContext());
				callbackManager = CallbackManager.Factory.create();

				logger = AppEventsLogger.newLogger(activity);

				accessTokenTracker = new AccessTokenTracker() {
					@Override
					protected void onCurrentAccessTokenChanged(AccessToken oldToken, AccessToken currentToken) {
						log("AccessTokenTracker onCurrentAccessTokenChanged");
						log("currentAccessToken: " + currentToken);

						// A non-null token starts a profile fetch whose result reaches the
						// ProfileTracker below; a null token, as after logout, calls
						// logoutFinished.
						if (currentToken != null) {
							Profile.fetchProfileForCurrentAccessToken();
						} else {
							logoutFinished();
						}
					}
				};

				profileTracker = new ProfileTracker() {
					@Override
					protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
						log("ProfileTracker onCurrentProfileChanged");
						log("currentProfile: " + currentProfile);

						// A null profile is ignored; any other starts the player-info, friends and
						// gifts chain.
						if (currentProfile != null) {
							loadPlayerInfo();
						}
					}
				};

				LoginManager.getInstance().registerCallback(callbackManager,
					new FacebookCallback<LoginResult>() {
						@Override
						public void onSuccess(LoginResult loginResult) {
							log("LoginManager onSuccess");
							log("loginResult: " + loginResult);

							// Success only notifies native code; player data arrives separately
							// through the token and profile trackers.
							loginSucceeded();
						}

						@Override
						public void onCancel() {
							log("LoginManager onCancel");

							loginCancelled();
						}

						@Override
						public void onError(FacebookException exception) {
							log("LoginManager onError");
							log("exception: " + exception);

							loginFailed();
						}
					}
				);

				sendGiftDialog = new GameRequestDialog(activity);
				sendGiftDialog.registerCallback(callbackManager,
					new FacebookCallback<GameRequestDialog.Result>() {
						@Override
						public void onSuccess(GameRequestDialog.Result result) {
							log("sendGiftDialog onSuccess");

							// Recipient ids reach native code only on success; cancel and error
							// are just logged, and native code is not told of them.
							List friendIds = result.getRequestRecipients();
							log("friendIds: " + friendIds);
							sendGiftsFinished(friendIds);
						}

						@Override
						public void onCancel() {
							log("sendGiftDialog onCancel");
						}

						@Override
						public void onError(FacebookException exception) {
							log("sendGiftDialog onError: " + exception);
						}
					}
				);

				// Asks for a deferred app link once per start; native code hears of it only when
				// both the link data and its target URI are non-null.
				AppLinkData.fetchDeferredAppLinkData(activity,
					new AppLinkData.CompletionHandler() {
						@Override
						public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
							log("onDeferredAppLinkDataFetched");
							log("appLinkData: " + appLinkData);

							if (appLinkData != null) {
								Uri targetUrl = appLinkData.getTargetUri();
								log("app link target url: " + targetUrl);
								if (targetUrl != null) {
									deepLinkReceived(targetUrl.toString());
								}
							}
						}
					}
				);

				log("onResume");
				// Marks the app active once at startup, as onResume does on later resumes.
				AppEventsLogger.activateApp(activity);
			}}
		);
	}

	public void loadPlayerInfo() {
		log("loadPlayerInfo");

		// Requests id, first_name and email for the current token; first_name and email are
		// optional in the reply, but a missing id raises JSONException before either is read and
		// leaves all three null.
		GraphRequest request = GraphRequest.newMeRequest(
			AccessToken.getCurrentAccessToken(),
			new GraphRequest.GraphJSONObjectCallback() {
				public void onCompleted(JSONObject object, GraphResponse response) {
					log("player info loaded");
					log("response: " + response.toString());

					// A null object from a failed request raises NullPointerException, which is
					// caught so playerInfoLoaded and the rest of the chain still run; the fields
					// are cleared first so no earlier player's values are reported.
					playerId = null;
					playerFirstName = null;
					playerEmail = null;
					try {
							playerId = object.getString("id");
							log("playerId: " + playerId);

							if (object.has("first_name")) {
								playerFirstName = object.getString("first_name");
								log("playerFirstName: " + playerFirstName);
							}

							if (object.has("email")) {
								playerEmail = object.getString("email");
								log("playerEmail: " + playerEmail);
							}
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (NullPointerException e) {
						e.printStackTrace();
					}

					// Native code is notified and the friends load starts even when parsing
					// failed.
					playerInfoLoaded();

					loadPlayingFriends();
				}
			}
		);
		Bundle parameters = new Bundle();
		parameters.putString("fields", "id,first_name,email");
		request.setParameters(parameters);
		request.executeAsync();
	}

	public void loadPlayingFriends() {
		log("loadPlayingFriends");

		// Each entry of the reply gives an id and a name, with the name defaulting to an empty
		// string.
		GraphRequest request = GraphRequest.newGraphPathRequest(
			AccessToken.getCurrentAccessToken(),
			"me/friends",
			new GraphRequest.Callback() {
				@Override
				public void onCompleted(GraphResponse response) {
					log("playing friends loaded");
					log("response: " + response.toString());

					// A fresh list replaces the old one before parsing, so a failed request gives
					// an empty list, while an entry without an id stops the loop and keeps those
					// already added; for example, ids at positions 0 and 1 but none at 2 give two
					// friends.
					playingFriends = new ArrayList<Map<String, String>>();
					JSONObject json = response.getJSONObject();
					try {
						JSONArray friendsData = json.getJSONArray("data");
						for (int i = 0; i < friendsData.length(); i++) {
							JSONObject friendData = friendsData.getJSONObject(i);

							String friendId = friendData.getString("id");
							String name = "";
							if (friendData.has("name")) {
								name = friendData.getString("name");
							}
							log("friendId: " + friendId);
							log("name: " + name);

							Map<String, String> player = new HashMap<String, String>();
							player.put("id", friendId);
							player.put("name", name);
							playingFriends.add(player);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
					log("playingFriends: " + playingFriends);
					playingFriendsLoaded();

					// Continues the chain, so gifts are reloaded after every friends load.
					loadGifts();
				}
			}
		);
		request.executeAsync();
	}

	public void loadGifts() {
		log("loadGifts");

		GraphRequest request = GraphRequest.newGraphPathRequest(
			AccessToken.getCurrentAccessToken(),
			"me/apprequests",
			new GraphRequest.Callback() {
				@Override
				public void onCompleted(GraphResponse response) {
					log("gifts loaded");
					log("response: " + response.toString());

					gifts = new ArrayList<Map<String, String>>();
					JSONObject json = response.getJSONObject();
					try {
						// Each request needs id, from.id and from.name; the first entry missing
						// any of them ends the loop and keeps the earlier gifts, and a null reply
						// body leaves the list empty.
						JSONArray giftsData = json.getJSONArray("data");
						for (int i = 0; i < giftsData.length(); i++) {
							JSONObject giftData = giftsData.getJSONObject(i);

							String requestId = giftData.getString("id");
							log("requestId: " + requestId);

							JSONObject fromData = giftData.getJSONObject("from");
							String friendId = fromData.getString("id");
							String name = fromData.getString("name");
							log("friendId: " + friendId);
							log("name: " + name);

							Map<String, String> gift = new HashMap<String, String>();
							gift.put("requestId", requestId);
							gift.put("friendId", friendId);
							gift.put("name", name);
							gifts.add(gift);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
					log("gifts: " + gifts);
					giftsLoaded();
				}
			}
		);
		request.executeAsync();
	}

	public void inviteFriends(final String appLinkUrl) {
		log("inviteFriends");
		log("appLinkUrl: " + appLinkUrl);

		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (AppInviteDialog.canShow()) {
					AppInviteContent.Builder builder = new AppInviteContent.Builder();
					builder.setApplinkUrl(appLinkUrl);
					AppInviteDialog.show(activity, builder.build());
				}
			}}
		);
	}

	public void sendGifts(final List friendIds) {
		log("sendGift");
		log("friendIds: " + friendIds);

		activity.runOnUiThread(new Runnable() {
			public void run() {
				GameRequestContent.Builder builder = new GameRequestContent.Builder();
				builder.setTitle("Gift Credits");
				builder.setMessage("Claim your gift credits!");
				builder.setRecipients(friendIds);
				sendGiftDialog.show(builder.build());
			}}
		);
	}

	/**
	 * Needs gifts to have been loaded, because gifts.size() is read at once. It sends one
	 * asynchronous delete per stored requestId and only logs each outcome; the gifts list is left
	 * as it was, so getGifts still returns the deleted requests until loadGifts runs again.
	 */
	public void removeGifts() {
		log("removeGifts");
		log("gifts count: " + gifts.size());

		AccessToken accessToken = AccessToken.getCurrentAccessToken();

		for (int i = 0; i < gifts.size(); i++) {
			String requestId = gifts.get(i).get("requestId");
			log("requestId: " + requestId);

			GraphRequest request = GraphRequest.newDeleteObjectRequest(
				accessToken,
				requestId,
				new GraphRequest.Callback() {
					@Override
					public void onCompleted(GraphResponse response) {
						FacebookRequestError error = response.getError();
						if (error != null) {
							log("gift failed to remove: " + error);
						} else {
							log("gift removed");
						}
					}
				}
			);
			request.executeAsync();
		}
	}

	/**
	 * Must be forwarded from the Activity so login and gift-dialog results reach their callbacks;
	 * callbackManager exists only after start's Runnable has run.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		log("onActivityResult(" + requestCode + "," + resultCode + "," + data);

		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	public void onResume() {
		log("onResume");

		activity.runOnUiThread(new Runnable() {
			public void run() {
				AppEventsLogger.activateApp(activity);
			}}
		);
	}


	public void onPause() {
		log("onPause");

		activity.runOnUiThread(new Runnable() {
			public void run() {
				AppEventsLogger.deactivateApp(activity);
			}}
		);
	}

	public void onDestroy() {
		log("onDestroy");

		accessTokenTracker.stopTracking();
		profileTracker.stopTracking();
	}

	public void login() {
		log("login");
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// Asks for public_profile, email and user_friends; the outcome comes back through
				// onActivityResult to the callback registered in start.
				List<String> permissions = Arrays.asList("public_profile", "email", "user_friends");
				LoginManager.getInstance().logInWithReadPermissions(activity, permissions);
			}}
		);
	}

	public void logout() {
		log("logout");
		// Clearing the current token makes the AccessTokenTracker report null, which calls
		// logoutFinished.
		LoginManager.getInstance().logOut();
	}

	public boolean loggedIn() {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		// An expired token counts as logged out even while it is still the current one.
		return accessToken != null && !accessToken.isExpired();
	}

	public String getPlayerId() {
		return playerId;
	}

	public String getPlayerFirstName() {
		return playerFirstName;
	}

	public String getPlayerEmail() {
		return playerEmail;
	}

	public List getPlayingFriends() {
		return playingFriends;
	}

	public List getGifts() {
		return gifts;
	}

	public void trackEvent(String eventName) {
		log("trackEvent: " + eventName);
		logger.logEvent(eventName);
	}

	/**
	 * Price is a whole number in US dollars; for example, 5 is logged as a purchase of 5 USD.
	 */
	public void trackPurchase(int price) {
		log("trackPurchase: " + price);
		logger.logPurchase(BigDecimal.valueOf(price), Currency.getInstance("USD"));
	}

	public void openLikePage(final String pageUrl) {
		log("openLikePage");
		log("pageUrl: " + pageUrl);

		activity.runOnUiThread(new Runnable() {
			public void run() {
				// The plain URL is the default and is replaced by an address for the Facebook app
				// only when that package is found and enabled; a missing package raises
				// NameNotFoundException, which is logged and keeps the default.
				Uri uri = Uri.parse(pageUrl);
				// Open the page in the Facebook app when it is installed and enabled
				try {
					PackageManager packageManager = activity.getPackageManager();
					packageManager.getPackageInfo("com.facebook.katana", 0);
					boolean enabled = packageManager.getApplicationInfo("com.facebook.katana", 0).enabled;
					if (enabled) {
						uri = Uri.parse("fb://facewebmodal/f?href=" + pageUrl);
					}
				}
				catch (PackageManager.NameNotFoundException e) {
					log("exception: " + e);
				}
				log("uri: " + uri);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				activity.startActivity(intent);
			}}
		);
	}

}
