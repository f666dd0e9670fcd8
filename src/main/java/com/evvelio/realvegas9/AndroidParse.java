/*
 * Bridges a native game layer to a Parse backend. The native side calls these methods to read and
 * write Profile, Purchase and DeepLinkBonus objects, and the results of asynchronous queries come
 * back through the private native methods at the end. start must run first: it initialises Parse
 * and picks the current profile, either by the id saved in the activity's private preferences or
 * as a new unsaved object. loadProfile fetches a candidate into receivedProfile, which the
 * receivedProfile getters read until keepCurrentProfile or keepReceivedProfile decides which
 * profile stays current. Values arrive as strings with a type tag and are converted before being
 * put on the pending object.
 */
package com.evvelio.realvegas9;

import android.app.Activity;
import android.content.SharedPreferences;

import com.parse.CountCallback;
import com.parse.DeleteCallback;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.Parse;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AndroidParse {
	/**
	 * Set by start; saveCurrentProfileId reads preferences through it, so it needs start to have
	 * run.
	 */
	private Activity activity;
	/**
	 * True while the current profile is a new object whose server id has not yet been written to
	 * preferences; saveProfile and keepReceivedProfile clear it.
	 */
	private boolean shouldSaveProfileId;
	private ParseObject currentProfile;
	/**
	 * Profile fetched by loadProfile, held only until the caller chooses keepCurrentProfile or
	 * keepReceivedProfile.
	 */
	private ParseObject receivedProfile;
	/**
	 * Object being filled by setPurchaseValue; null until createPurchase, which replaces any
	 * earlier one.
	 */
	private ParseObject currentPurchase;
	private ParseObject currentDeepLinkBonus;
	
	/**
	 * Discards its argument, so every log call in this class has no effect even though the strings
	 * are still built.
	 */
	void log(String str) {
	}
	
	public void start(Activity a, String appId, String parseServer) {
		log("start");
		log("appId: " + appId);
		log("serverUrl: " + parseServer);

		activity = a;

		currentProfile = null;
		receivedProfile = null;
		currentPurchase = null;
		currentDeepLinkBonus = null;
		shouldSaveProfileId = false;

		Parse.Configuration.Builder builder = new Parse.Configuration.Builder(activity);
		builder.applicationId(appId);
		builder.server(parseServer);
		Parse.initialize(builder.build());

		// getPreferences is scoped to this activity, so the saved id is found again only when
		// start gets the same activity class.
		String profileId = activity.getPreferences(Activity.MODE_PRIVATE).getString("profileId", null);
		log("profileId: " + profileId);
		if (profileId != null) {
			// A reference holding only the id; its stored fields are not fetched here, and saving
			// writes the keys put on it.
			currentProfile = ParseObject.createWithoutData("Profile", profileId);
		} else {
			// Unsaved object with no id yet; the flag tells saveProfile to use saveInBackground,
			// whose callback stores the id once the server assigns it.
			currentProfile = new ParseObject("Profile");
			shouldSaveProfileId = true;
		}

		log("currentProfile: " + currentProfile);
	}

	/**
	 * Writes currentProfile's object id under the key start reads, and apply commits it
	 * asynchronously. Both callers run it only once the profile has an id.
	 */
	void saveCurrentProfileId() {
		log("saving current profile id");

		SharedPreferences.Editor editor = activity.getPreferences(Activity.MODE_PRIVATE).edit();
		String profileId = currentProfile.getObjectId();

		log("profileId: " + profileId);
		editor.putString("profileId", profileId);
		editor.apply();
	}

	public void loadProfile(HashMap<String, String> params) {
		log("loadProfile");
		
		String facebookId = params.get("facebookId");
		log("facebookId: " + facebookId);

		// Several profiles can share a facebookId, so the sort picks the one with most xp, then
		// most cash. For example, (xp 50, cash 10) beats (xp 50, cash 5), and both lose to (xp 60,
		// cash 0).
		ParseQuery query = ParseQuery.getQuery("Profile");
		query.whereEqualTo("facebookId", facebookId);
		query.addDescendingOrder("xp");
		query.addDescendingOrder("cash");
		query.getFirstInBackground(new GetCallback<ParseObject>() {
			// Three outcomes reach the native side as (success, found). A profile gives (true,
			// true). OBJECT_NOT_FOUND, which getFirst reports for an empty result, gives (true,
			// false). Any other error gives (false, false).
			public void done(ParseObject object, ParseException e) {
				if (object != null) {
					log("loadProfile did finish");
					log("objectId: " + object.getObjectId());
					
					receivedProfile = object;
					loadProfileDidFinish(true, true);
				} else if (e != null && e.getCode() == ParseException.OBJECT_NOT_FOUND) {
					log("loadProfile did finish: profile not found");
					loadProfileDidFinish(true, false);
				} else {
					log("loadProfile failed: " + e);
					loadProfileDidFinish(false, false);
				}
			}
		});
	}

	/**
	 * These getters read receivedProfile, so they are valid only after loadProfile reported a
	 * found profile and before either keep method clears it.
	 */
	public boolean receivedProfileHasKey(String key) {
		log("receivedProfileHasKey: " + key);
		return receivedProfile.has(key);
	}
	
	public int receivedProfileInt(String key) {
		log("receivedProfileInt: " + key);
		return receivedProfile.getInt(key);
	}
	
	/**
	 * The long goes back as a decimal string, so values beyond int and double precision, such as
	 * 9007199254740993, reach the native side exactly.
	 */
	public String receivedProfileLong(String key) {
		log("receivedProfileLong");
		log("key: " + key);

		String value = String.valueOf(receivedProfile.getLong(key));
		if (value.equals("null")) value = "0";

		log("value: " + value);
		return value;
	}
	
	public double receivedProfileDouble(String key) {
		log("receivedProfileDouble: " + key);
		return receivedProfile.getDouble(key);
	}
	
	public boolean receivedProfileBoolean(String key) {
		log("receivedProfileBoolean: " + key);
		return receivedProfile.getBoolean(key);
	}
	
	public String receivedProfileString(String key) {
		log("receivedProfileString: " + key);
		return receivedProfile.getString(key);
	}
	
	/**
	 * Keeps currentProfile and drops the candidate; nothing is deleted on the server.
	 */
	public void keepCurrentProfile() {
		log("keepCurrentProfile");

		receivedProfile = null;
	}
	
	/**
	 * Needs receivedProfile set. The old current profile is deleted on the server in the
	 * background, and the swap happens at once without waiting; a failed delete is only logged.
	 */
	public void keepReceivedProfile() {
		log("keepReceivedProfile");

		log("deleting current profile: " + currentProfile.getObjectId());
		currentProfile.deleteInBackground(new DeleteCallback() {
			public void done(ParseException e) {
				if (e == null) {
					log("current profile deleted");
				} else {
					log("current profile delete failed: " + e);
				}
			}
		});

		currentProfile = receivedProfile;
		receivedProfile = null;

		log("new current profile: " + currentProfile.getObjectId());

		// Persisting the new id makes the next start reopen the received profile instead of the
		// deleted one; the received profile has its id, so later saves use saveEventually.
		shouldSaveProfileId = false;
		saveCurrentProfileId();
	}

	/**
	 * Converts value by the type tag and puts it on currentProfile without saving. For example,
	 * ("42", "xp", "int") stores Integer 42. uint64 is parsed as a signed long, so text above
	 * Long.MAX_VALUE throws NumberFormatException, as does any unparsable number. boolean gives
	 * true only for "true" in any case. An unknown tag leaves the profile unchanged.
	 */
	public void setProfileValue(String value, String key, String type) {
		log("setProfileValue");
		log("value: " + value);
		log("key: " + key);
		log("type: " + type);
		
		if (type.equals("int")) {
			currentProfile.put(key, Integer.parseInt(value));
		} else if (type.equals("uint64")) {
			currentProfile.put(key, Long.parseLong(value));
		} else if (type.equals("double")) {
			currentProfile.put(key, Double.parseDouble(value));
		} else if (type.equals("boolean")) {
			currentProfile.put(key, Boolean.parseBoolean(value));
		} else if (type.equals("string")) {
			currentProfile.put(key, value);
		} else {
			log("ERROR: type not handled");
		}
	}
	
	public void saveProfile() {
		log("saveProfile");
		
		if (currentProfile == null) {
			log("ERROR: currentProfile is null");
			return;
		}
		
		// A new profile needs saveInBackground so its callback can store the assigned id; once the
		// id is known, saveEventually queues the save and retries it while offline.
		if (shouldSaveProfileId) {
			currentProfile.saveInBackground(new SaveCallback() {
				public void done(ParseException e) {
					if (e == null) {
						log("saveProfile succeeded");

						// Rechecked because several saves can be in flight before the first
						// callback arrives; only the first success writes the id.
						if (shouldSaveProfileId) {
							shouldSaveProfileId = false;
							saveCurrentProfileId();
						}
					} else {
						log("saveProfile failed: " + e);
					}
				}
			});
		} else {
			currentProfile.saveEventually();
		}
	}
	
	public void createPurchase() {
		log("createPurchase");
		
		// Replaces any earlier purchase object; setPurchaseValue fills it and savePurchase queues
		// it.
		currentPurchase = new ParseObject("Purchase");

		log("currentPurchase: " + currentPurchase);
	}

	/**
	 * Same conversion rules as setProfileValue; currentPurchase is null unless createPurchase ran
	 * first.
	 */
	public void setPurchaseValue(String value, String key, String type) {
		log("setPurchaseValue");
		log("value: " + value);
		log("key: " + key);
		log("type: " + type);
		
		if (type.equals("int")) {
			currentPurchase.put(key, Integer.parseInt(value));
		} else if (type.equals("uint64")) {
			currentPurchase.put(key, Long.parseLong(value));
		} else if (type.equals("double")) {
			currentPurchase.put(key, Double.parseDouble(value));
		} else if (type.equals("boolean")) {
			currentPurchase.put(key, Boolean.parseBoolean(value));
		} else if (type.equals("string")) {
			currentPurchase.put(key, value);
		} else {
			log("ERROR: type not handled");
		}
	}

	public void savePurchase() {
		log("savePurchase");

		if (currentPurchase == null) {
			log("ERROR: currentPurchase is null");
			return;
		}

		// The object is queued but not cleared, so calling again without createPurchase saves the
		// same object again.
		currentPurchase.saveEventually();
	}

	public void createDeepLinkBonus() {
		log("createDeepLinkBonus");
		
		currentDeepLinkBonus = new ParseObject("DeepLinkBonus");

		log("currentDeepLinkBonus: " + currentDeepLinkBonus);
	}

	/**
	 * Same conversion rules as setProfileValue, applied to the object made by createDeepLinkBonus.
	 */
	public void setDeepLinkBonusValue(String value, String key, String type) {
		log("setDeepLinkBonusValue");
		log("value: " + value);
		log("key: " + key);
		log("type: " + type);
		
		if (type.equals("int")) {
			currentDeepLinkBonus.put(key, Integer.parseInt(value));
		} else if (type.equals("uint64")) {
			currentDeepLinkBonus.put(key, Long.parseLong(value));
		} else if (type.equals("double")) {
			currentDeepLinkBonus.put(key, Double.parseDouble(value));
		} else if (type.equals("boolean")) {
			currentDeepLinkBonus.put(key, Boolean.parseBoolean(value));
		} else if (type.equals("string")) {
			currentDeepLinkBonus.put(key, value);
		} else {
			log("ERROR: type not handled");
		}
	}

	public void saveDeepLinkBonus() {
		log("saveDeepLinkBonus");

		if (currentDeepLinkBonus == null) {
			log("ERROR: currentDeepLinkBonus is null");
			return;
		}

		currentDeepLinkBonus.saveEventually();
	}

	public void findDeepLinkBonus(HashMap<String, String> params) {
		log("findDeepLinkBonus");
		
		String uuid = params.get("uuid");
		String hash = params.get("hash");

		// Only existence matters, so the query counts rows matching both uuid and hash instead of
		// fetching them.
		ParseQuery query = ParseQuery.getQuery("DeepLinkBonus");
		log("uuid: " + uuid);
		log("hash: " + hash);
		query.whereEqualTo("uuid", uuid);
		query.whereEqualTo("hash", hash);
		query.countInBackground(new CountCallback() {
			// Mapped to (success, found): any positive count gives (true, true); zero with no
			// error, or an OBJECT_NOT_FOUND error, gives (true, false); any other error gives
			// (false, false).
			public void done(int count, ParseException e) {
				if (count > 0) {
					log("deep link bonus found");
					findDeepLinkBonusFinished(true, true);
				} else if (e != null) {
					if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
						log("deep link bonus not found");
						findDeepLinkBonusFinished(true, false);
					} else {
						log("deep link bonus failed to load: " + e);
						findDeepLinkBonusFinished(false, false);
					}
				} else {
					log("deep link bonus not found");
					findDeepLinkBonusFinished(true, false);
				}	
			}
		});
	}

	public void loadPlayerIds(HashMap<String, String> params) {
		log("loadPlayerIds");

		Map<String, Object> functionParams = new HashMap<>();
		functionParams.put("facebookId", params.get("facebookId"));
		// size must be present and numeric, since Integer.parseInt throws NumberFormatException
		// for null or non-numeric text before the call is made.
		functionParams.put("size",       Integer.parseInt(params.get("size")));

		// drop parameters without a value
		for (Iterator<Map.Entry<String, Object> > it = functionParams.entrySet().iterator(); it.hasNext(); ) {
			Map.Entry<String, Object> kv = it.next();
			if (kv.getValue() == null) it.remove();
		}

		log("functionParams: " + functionParams.toString());

		// The list returned by the cloud function goes to the native side unchanged, or null on
		// any error.
		ParseCloud.callFunctionInBackground("loadPlayerIds", functionParams, new FunctionCallback<List>() {
			public void done(List playerIds, ParseException e) {
				if (e == null) {
					log("loadPlayerIds succeeded");
					log("playerIds: " + playerIds);

					loadPlayerIdsDidFinish(playerIds);
				} else {
					log("loadPlayerIds failed: " + e);

					loadPlayerIdsDidFinish(null);
				}
			}
		});
	}

	/**
	 * Implemented in native code; each one signals the end of one of the asynchronous calls above.
	 */
	private native void loadProfileDidFinish    (boolean success, boolean profileFound);
	private native void findDeepLinkBonusFinished(boolean success, boolean deepLinkBonusFound);
	private native void loadPlayerIdsDidFinish  (List playerIds);
}
