/*
 * Tests GoogleIAB's billing flow against PlayStore bound in place of the billing service.
 * startWithStore lists two products, marks gems as already owned and waits for setup to fill
 * iab.inventory. buy starts a purchase, can pay for it, and lets the store answer the launched
 * intent; the test then feeds that result to onActivityResult. Store signatures never verify
 * against LICENCE_KEY, so the last test calls purchaseListener directly to reach the
 * verified-purchase path. Outcomes are read from NativeGame and from static fields of the AppLovin
 * and Chartboost bridges.
 */
package com.evvelio.realvegas9;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getStaticField;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation.ActivityResult;
import android.content.Intent;
import android.os.Looper;

import com.evvelio.realvegas9.IabHelper.IabResult;
import com.evvelio.realvegas9.IabHelper.PurchaseInfo;
import com.evvelio.realvegas9.nativegame.NativeGame;
import com.evvelio.realvegas9.playstore.PlayStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class GoogleIABTest {
    // X.509 RSA public key around a random modulus: nobody holds its private half, so no store signature verifies.
    static final String LICENCE_KEY = "MIIBIjANBgkqhkiG9w0UQLLSFQELCV4AMKZSSdBJANAXtNyMAaKCCAjeq5ejYu/7G51I+Yudwkom9vw+xsrgv2/nc+kVD9GctTMMeHtz0E1Sf9pq6QM++J5Bi09HSYyf2cbCkIyRuwSienUeMKlGUhqz9AQQzNoVcV4e9OhxDyfJiMdUvmyPQS7P8B+izx/i8VA6n07Hi0xiGVx3eowduTjHFpbt2liLh+tJygCbZaGhrKYFA5CIQBN4V1Yip3DDXgbjr36Esd5kiWbXI1cihUUXWNQ/T3jsNHrkU3cPfz0W4gwrZsQFMJrLG2i2qmGePXKzF1OIH1WpdU3c6fQsDjL/DMVCFQ8xby3kCFnhQpBGFa9lASWVXCWTdtP5PitjKgRFNZJQ";
    /**
     * What the game receives for any failed or unverified purchase.
     */
    static final List<String> FAILED = List.of("GoogleIAB.purchaseFinished(false, null)");

    Application app = RuntimeEnvironment.getApplication();
    Activity activity;
    GoogleIAB iab = new GoogleIAB();

    @Before
    public void setUp() {
        NativeGame.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    static void until(BooleanSupplier done) throws InterruptedException {
        // Polls every 5 ms for up to 10 s, idling the main looper before each check so the check
        // sees work posted there; on timeout the assertion fails.
        for (long end = System.currentTimeMillis() + 10000; ; Thread.sleep(5)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    void start() {
        iab.start(activity, LICENCE_KEY, new ArrayList<>(List.of("coins", "gems")));
    }

    PlayStore startWithStore() throws Exception {
        PlayStore store = PlayStore.bind(app);
        store.addProduct("coins", "$0.99", "USD", "Coins", "A pile of coins");
        store.addProduct("gems", "$1.99", "USD", "Gems", "A bag of gems");
        store.own("gems");
        start();
        // Setup is asynchronous; a non-null inventory shows the service bound and the inventory
        // query finished.
        until(() -> iab.inventory != null);
        return store;
    }

    ActivityResult buy(PlayStore store, String sku, boolean pay) throws Exception {
        iab.purchaseProductId(sku);
        if (pay) store.pay(sku);
        // The purchase intent is started on the application, so it is taken from the application's
        // shadow; checkout returns the result the store gives for it.
        return store.checkout(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void setupFailsWhenTheBindIsRefused() {
        // With the bind refused, setup fails: the failure is logged under IabHelper and inventory
        // stays null.
        shadowOf(app).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
        start();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag("IabHelper").get(0).msg.contains("Billing service unavailable"));
        assertNull(iab.inventory);

        // With setup failed, a purchase request reports failure, and stop does not throw even
        // though nothing was bound.
        iab.purchaseProductId("coins");
        iab.stop();
        assertEquals(FAILED, NativeGame.calls);
    }

    @Test
    public void setupQueriesTheInventoryLeavingOutUnverifiedPurchasesAndStopUnbinds() throws Exception {
        PlayStore store = startWithStore();
        assertEquals("$0.99", iab.inventory.getSkuDetails("coins").getPrice());
        assertEquals("Gems", iab.inventory.getSkuDetails("gems").getTitle());
        // Gems is owned in the store, but its signature does not verify, so the inventory lists no
        // owned SKU and nothing reaches the game.
        assertEquals(List.of(), iab.inventory.getAllOwnedSkus());
        // Unverified purchases are left unconsumed in the store.
        assertTrue(store.owned.containsKey("gems"));
        assertEquals(List.of(), NativeGame.calls);

        iab.stop();
        // stop unbinds the single connection that setup made.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void purchaseFlowFailsWhenUnpaidOrUnverified() throws Exception {
        PlayStore store = startWithStore();
        ActivityResult unpaid = buy(store, "coins", false);
        // The first purchase flow uses request code 10001.
        assertEquals(10001, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        iab.onActivityResult(10001, unpaid.getResultCode(), unpaid.getResultData());
        assertEquals(FAILED, NativeGame.calls);

        NativeGame.clear();
        ActivityResult paid = buy(store, "coins", true);
        // A result with another request code is ignored. The second flow again uses 10001, and its
        // paid purchase still fails verification, so it is neither consumed nor added to the
        // inventory.
        iab.onActivityResult(10002, paid.getResultCode(), paid.getResultData());
        assertEquals(List.of(), NativeGame.calls);
        iab.onActivityResult(10001, paid.getResultCode(), paid.getResultData());
        assertEquals(FAILED, NativeGame.calls);
        assertTrue(store.owned.containsKey("coins"));
        assertEquals(List.of(), iab.inventory.getAllOwnedSkus());
    }

    @Test
    public void verifiedPurchasesAreConsumedOneByOneReportedAndTracked() throws Exception {
        PlayStore store = startWithStore();
        Intent result = buy(store, "coins", true).getResultData();
        iab.onActivityResult(10001, Activity.RESULT_OK, result);
        // The paid purchase's data and signature, taken from the store's result intent.
        String data = result.getStringExtra("INAPP_PURCHASE_DATA"), signature = result.getStringExtra("INAPP_DATA_SIGNATURE");
        PurchaseInfo coins = new PurchaseInfo(data, signature), gems = new PurchaseInfo(store.owned.get("gems")[0], store.owned.get("gems")[1]);

        // Past the signature check, as verified purchases would be: gems owned in the inventory, coins just bought.
        NativeGame.clear();
        // Adding gems to the inventory and calling the listener directly bypass the signature
        // check that would otherwise reject both purchases.
        iab.inventory.addPurchaseInfo(gems);
        iab.purchaseListener.onPurchaseFinished(new IabResult(0, "Purchase successful"), coins);
        // Each purchase gives two calls, owned gems first and then coins: purchaseFinished, then a
        // call whose arguments are sku, price, order id, data and signature.
        until(() -> NativeGame.calls.size() == 4);
        assertEquals("GoogleIAB.purchaseFinished(true, gems)", NativeGame.calls.get(0));
        assertEquals(List.of("gems", "$1.99", gems.getOrderId(), gems.getPurchaseData(), gems.getSignature()), NativeGame.arguments.get(1));
        assertEquals("GoogleIAB.purchaseFinished(true, coins)", NativeGame.calls.get(2));
        assertEquals(List.of("coins", "$0.99", coins.getOrderId(), data, signature), NativeGame.arguments.get(3));
        // Both purchases were consumed in the store.
        assertTrue(store.owned.isEmpty());
        // The coins purchase also reaches the AppLovin and Chartboost bridges through their static
        // fields: the result intent, price and currency, plus a map of product details with data
        // and signature.
        assertSame(result, getStaticField(AndroidAppLovin.class, "purchaseIntent"));
        assertEquals("$0.99", getStaticField(AndroidAppLovin.class, "purchaseRevenue"));
        assertEquals("USD", getStaticField(AndroidAppLovin.class, "purchaseCurrency"));
        assertEquals(Map.of("title", "Coins", "description", "A pile of coins", "price", "$0.99", "currencyCode", "USD",
                "sku", "coins", "data", data, "signature", signature), getStaticField(AndroidChartboost.class, "purchaseParams"));

        NativeGame.clear();
        // Reporting the same coins purchase a second time, after it was consumed, gives the
        // failure call.
        iab.purchaseListener.onPurchaseFinished(new IabResult(0, "Purchase successful"), coins);
        until(() -> NativeGame.calls.size() == 1);
        assertEquals(FAILED, NativeGame.calls);
    }
}
