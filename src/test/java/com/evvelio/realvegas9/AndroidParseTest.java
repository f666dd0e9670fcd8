/*
 * Integration tests for the AndroidParse bridge against a running Parse Server whose URL comes
 * from the parse.server property. Before each test NativeGame's recorded callbacks are cleared,
 * network permissions are granted and an Activity is built; start() then creates the bridge. After
 * each test, the Parse SDK's static state is reset through its private destroy method, so the next
 * start can initialize it again. Results are awaited by polling: await idles the main looper until
 * a condition holds, awaitCall takes the first callback the bridge sent to the game, and
 * awaitOnServer repeats a query until the server returns a match.
 */
package com.evvelio.realvegas9;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;

import com.evvelio.realvegas9.nativegame.NativeGame;
import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/** Runs against a real Parse Server: stubs/parse-server/start.sh, URL in -Dparse.server. */
@RunWith(RobolectricTestRunner.class)
public class AndroidParseTest {
    /**
     * Defaults to a local server on port 1337.
     */
    static final String SERVER = System.getProperty("parse.server", "http://127.0.0.1:1337/parse");
    /**
     * A fresh random id for each test keeps its profiles, purchases and bonuses apart from other
     * runs on the shared server, since every query below filters on it.
     */
    final String fbId = UUID.randomUUID().toString();
    Activity activity;
    AndroidParse parse;

    @Before
    public void setUp() {
        NativeGame.clear();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        // Parse.destroy is not public, so reflection calls it. Without this reset the next start
        // would meet an SDK already set up by the previous one.
        Method destroy = Parse.class.getDeclaredMethod("destroy");
        destroy.setAccessible(true);
        destroy.invoke(null);
    }

    void start(String server) {
        parse = new AndroidParse();
        parse.start(activity, "realvegas9", server);
    }

    static void await(BooleanSupplier done) throws Exception {
        // Gives up after 500 polls of at least 20 ms each, about 10 s. Each pass idles the main
        // looper so callbacks the bridge posted there can run.
        for (int i = 0; !done.getAsBoolean(); i++) {
            if (i == 500) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    static String awaitCall() throws Exception {
        // Returns only the first call, then clears all recorded calls, so a later awaitCall waits
        // for a new one.
        await(() -> !NativeGame.calls.isEmpty());
        String call = NativeGame.calls.get(0);
        NativeGame.clear();
        return call;
    }

    static HashMap<String, String> params(String... kv) {
        HashMap<String, String> map = new HashMap<>();
        // Reads the arguments as key, value pairs. An odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < kv.length; i += 2) map.put(kv[i], kv[i + 1]);
        return map;
    }

    /**
     * Saves synchronously from the test thread, so the object exists on the server, with its
     * objectId, before the bridge queries for it.
     */
    static ParseObject profile(String fbId, int xp, long cash) throws ParseException {
        ParseObject p = new ParseObject("Profile");
        p.put("facebookId", fbId);
        p.put("xp", xp);
        p.put("cash", cash);
        p.save();
        return p;
    }

    static ParseObject awaitOnServer(ParseQuery<ParseObject> query) throws Exception {
        // One-element array so the lambda can hand the result back.
        ParseObject[] found = new ParseObject[1];
        await(() -> {
            try {
                found[0] = query.getFirst();
            } catch (ParseException e) {
                // Only "not found" is tolerated while waiting; any other Parse error fails the
                // test through this assertion.
                assertEquals(ParseException.OBJECT_NOT_FOUND, e.getCode());
            }
            return found[0] != null;
        });
        return found[0];
    }

    String storedId() {
        // The bridge keeps the saved profile's objectId in the activity's private preferences
        // (mode 0) under profileId.
        return activity.getPreferences(0).getString("profileId", null);
    }

    @Test
    public void newProfileIsSavedWithTypedValuesAndItsIdReusedOnNextStart() throws Exception {
        start(SERVER);
        // Values arrive as strings with a type name. The assertions below show int, uint64 (stored
        // as a long), double, boolean and string being converted, while the unknown type float
        // leaves its key out of the object.
        parse.setProfileValue(fbId, "facebookId", "string");
        parse.setProfileValue("12", "xp", "int");
        parse.setProfileValue("9000000000", "cash", "uint64");
        parse.setProfileValue("0.75", "winRate", "double");
        parse.setProfileValue("true", "vip", "boolean");
        parse.setProfileValue("3", "ignored", "float");
        parse.saveProfile();
        // saveProfile returns before the save completes; the id appearing in preferences marks
        // completion.
        await(() -> storedId() != null);
        String id = storedId();

        ParseObject saved = ParseQuery.getQuery("Profile").get(id);
        assertEquals(fbId, saved.getString("facebookId"));
        assertEquals(12, saved.getInt("xp"));
        assertEquals(9000000000L, saved.getLong("cash"));
        assertEquals(0.75, saved.getDouble("winRate"), 0);
        assertTrue(saved.getBoolean("vip"));
        assertFalse(saved.has("ignored"));

        // Resets and starts again on the same activity. The second save must update the profile
        // whose id was stored rather than create another, hence the count of one.
        tearDown();
        start(SERVER);
        parse.setProfileValue("13", "xp", "int");
        parse.saveProfile();
        awaitOnServer(ParseQuery.getQuery("Profile").whereEqualTo("objectId", id).whereEqualTo("xp", 13));
        assertEquals(1, ParseQuery.getQuery("Profile").whereEqualTo("facebookId", fbId).count());
        assertEquals(id, storedId());
    }

    @Test
    public void loadProfileGivesTheMostAdvancedProfileOfAFacebookId() throws Exception {
        start(SERVER);
        // Three profiles share one facebookId: xp 20 with cash 5, xp 20 with cash 7, and xp 19
        // with cash 100. The second is expected, so xp ranks first and cash only breaks the tie,
        // and cash 100 loses on lower xp.
        profile(fbId, 20, 5);
        ParseObject best = profile(fbId, 20, 7);
        best.put("winRate", 0.5);
        best.put("vip", true);
        best.save();
        profile(fbId, 19, 100);

        parse.loadProfile(params("facebookId", fbId));
        // Judging by the cases in this file, the flags read as success and found; the unknown id
        // below gives (true, false).
        assertEquals("AndroidParse.loadProfileDidFinish(true, true)", awaitCall());
        assertTrue(parse.receivedProfileHasKey("vip"));
        assertFalse(parse.receivedProfileHasKey("name"));
        assertEquals(20, parse.receivedProfileInt("xp"));
        // receivedProfileLong gives the number as a string.
        assertEquals("7", parse.receivedProfileLong("cash"));
        assertEquals(0.5, parse.receivedProfileDouble("winRate"), 0);
        assertTrue(parse.receivedProfileBoolean("vip"));
        assertEquals(fbId, parse.receivedProfileString("facebookId"));

        parse.loadProfile(params("facebookId", UUID.randomUUID().toString()));
        assertEquals("AndroidParse.loadProfileDidFinish(true, false)", awaitCall());
    }

    @Test
    public void keepCurrentDropsTheReceivedProfileAndKeepReceivedReplacesTheCurrentOne() throws Exception {
        start(SERVER);
        parse.setProfileValue("1", "xp", "int");
        parse.saveProfile();
        await(() -> storedId() != null);
        String currentId = storedId();
        String receivedId = profile(fbId, 50, 0).getObjectId();

        parse.loadProfile(params("facebookId", fbId));
        awaitCall();
        // Dropping the received profile makes later reads from it throw NullPointerException, and
        // the stored id stays the current profile's.
        parse.keepCurrentProfile();
        try {
            parse.receivedProfileInt("xp");
            fail("received profile kept");
        } catch (NullPointerException expected) {
        }
        assertEquals(currentId, storedId());

        parse.loadProfile(params("facebookId", fbId));
        awaitCall();
        // Keeping the received profile switches the stored id to it and deletes the current
        // profile from the server, which the await below waits for. Later saves then update the
        // received profile.
        parse.keepReceivedProfile();
        assertEquals(receivedId, storedId());
        await(() -> {
            try {
                return ParseQuery.getQuery("Profile").whereEqualTo("objectId", currentId).count() == 0;
            } catch (ParseException e) {
                throw new AssertionError(e);
            }
        });
        parse.setProfileValue("51", "xp", "int");
        parse.saveProfile();
        awaitOnServer(ParseQuery.getQuery("Profile").whereEqualTo("objectId", receivedId).whereEqualTo("xp", 51));
    }

    @Test
    public void purchaseIsSavedOnlyOnceCreated() throws Exception {
        start(SERVER);
        // Called before createPurchase, when no purchase object exists yet; this save must not
        // throw.
        parse.savePurchase();
        parse.createPurchase();
        parse.setPurchaseValue(fbId, "orderId", "string");
        parse.setPurchaseValue("4.99", "price", "double");
        parse.setPurchaseValue("2", "quantity", "int");
        parse.savePurchase();

        ParseObject purchase = awaitOnServer(ParseQuery.getQuery("Purchase").whereEqualTo("orderId", fbId));
        assertEquals(4.99, purchase.getDouble("price"), 0);
        assertEquals(2, purchase.getInt("quantity"));
    }

    @Test
    public void savedDeepLinkBonusIsFoundByUuidAndHash() throws Exception {
        start(SERVER);
        parse.createDeepLinkBonus();
        parse.setDeepLinkBonusValue(fbId, "uuid", "string");
        parse.setDeepLinkBonusValue("h1", "hash", "string");
        parse.setDeepLinkBonusValue("500", "bonus", "int");
        parse.saveDeepLinkBonus();
        awaitOnServer(ParseQuery.getQuery("DeepLinkBonus").whereEqualTo("uuid", fbId));

        // Both uuid and hash must match: the same uuid with hash h2 gives found as false.
        parse.findDeepLinkBonus(params("uuid", fbId, "hash", "h1"));
        assertEquals("AndroidParse.findDeepLinkBonusFinished(true, true)", awaitCall());
        parse.findDeepLinkBonus(params("uuid", fbId, "hash", "h2"));
        assertEquals("AndroidParse.findDeepLinkBonusFinished(true, false)", awaitCall());
    }

    @Test
    public void loadPlayerIdsGivesOtherPlayersProfileIds() throws Exception {
        start(SERVER);
        String own = profile(fbId, 1, 0).getObjectId();
        // Three other profiles exist besides the player's own, so a request for 2 ids can be
        // filled without it.
        for (int i = 0; i < 3; i++) profile(UUID.randomUUID().toString(), 1, 0);

        parse.loadPlayerIds(params("facebookId", fbId, "size", "2"));
        await(() -> !NativeGame.arguments.isEmpty());
        // The id list is the first argument of the first recorded callback.
        List ids = (List) NativeGame.arguments.get(0).get(0);
        assertEquals(2, ids.size());
        assertFalse(ids.contains(own));
    }

    @Test
    public void unreachableServerGivesFailures() throws Exception {
        // Cuts the Parse SDK's initial retry delay to 1 ms through reflection, so requests to a
        // port with no server fail quickly instead of waiting out long retries.
        Method retryDelay = Class.forName("com.parse.ParseRequest").getMethod("setDefaultInitialRetryDelay", long.class);
        retryDelay.setAccessible(true);
        retryDelay.invoke(null, 1L);
        start("http://127.0.0.1:1/parse");

        parse.loadProfile(params("facebookId", fbId));
        assertEquals("AndroidParse.loadProfileDidFinish(false, false)", awaitCall());
        parse.findDeepLinkBonus(params("uuid", fbId, "hash", "h1"));
        assertEquals("AndroidParse.findDeepLinkBonusFinished(false, false)", awaitCall());
        parse.loadPlayerIds(params("size", "2"));
        // A failed id load is reported with a null list.
        assertEquals("AndroidParse.loadPlayerIdsDidFinish(null)", awaitCall());
    }
}
