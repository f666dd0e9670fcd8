/*
 * Wraps the Play Store's in-app billing service: startSetup binds to it and checks billing
 * support, then queryInventoryAsync, launchPurchaseFlow with handleActivityResult, and
 * consumeAsync use the bound service until dispose unbinds it. Each async call runs its work on a
 * new thread and posts the result to the main looper, and any exception becomes an ERROR result.
 * Purchases from both the owned-purchases query and the purchase flow pass verify before they
 * become PurchaseInfo objects. The purchase flow spans two calls that share requestCode and
 * purchaseListener, so a second launch replaces the first's listener.
 */
package com.evvelio.realvegas9.IabHelper;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Google Play in-app billing v3 through the Play Store's billing service. Every purchase must
 * verify against the licence key (base64 X.509 RSA public key, SHA1withRSA) or it is refused.
 * Async work runs on a background thread; its listeners are called on the main thread.
 */
public class IabHelper {
    public interface SetupListener { void onSetupFinished(IabResult result); }
    public interface QueryInventoryListener { void onQueryInventoryFinished(IabResult result, Inventory inventory); }
    public interface PurchaseListener { void onPurchaseFinished(IabResult result, PurchaseInfo purchase); }
    public interface ConsumeListener { void onConsumeFinished(PurchaseInfo purchase, IabResult result); }

    /**
     * OK and BILLING_UNAVAILABLE use the service's numbering; the negative codes mark failures
     * raised in this class rather than by the service.
     */
    static final int OK = 0, BILLING_UNAVAILABLE = 3, ERROR = -1001, VERIFICATION_FAILED = -1003, USER_CANCELLED = -1005;
    static final String TAG = "IabHelper", INAPP = "inapp";

    final Context context;
    final String licenceKey;
    final String pkg;
    /**
     * Every listener except the purchase listener is reached through this handler.
     */
    final Handler main = new Handler(Looper.getMainLooper());
    ServiceConnection connection;
    /**
     * volatile because the binder callbacks write it on the main thread while threads started by
     * async read it.
     */
    volatile IInAppBillingService service;
    /**
     * Set only once a buy intent is launched; handleActivityResult matches incoming results
     * against these two.
     */
    int requestCode;
    PurchaseListener purchaseListener;

    public IabHelper(Context context, String licenceKey) {
        // Keeps the application context rather than the caller's, since the binding is held until
        // dispose.
        this.context = context.getApplicationContext();
        this.licenceKey = licenceKey;
        pkg = context.getPackageName();
    }

    /**
     * Builds every result, logging any non-OK one as a warning.
     */
    static IabResult result(int response, String message) {
        IabResult result = new IabResult(response, message);
        if (result.isFailure()) Log.w(TAG, result.toString());
        return result;
    }

    interface Work { IabResult run() throws Exception; }
    interface Done { void finished(IabResult result); }

    /**
     * Runs work on a fresh thread and posts its result, or an ERROR result naming what failed and
     * the exception, to the main thread for done; the copy into res gives the lambda an
     * effectively final variable.
     */
    void async(String what, Work work, Done done) {
        new Thread(() -> {
            IabResult r;
            try {
                r = work.run();
            } catch (Exception e) {
                r = result(ERROR, what + " failed: " + e);
            }
            IabResult res = r;
            main.post(() -> done.finished(res));
        }).start();
    }

    public void startSetup(SetupListener listener) {
        connection = new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = IInAppBillingService.Stub.asInterface(binder);
                // onServiceConnected runs on the main thread, so the blocking binder call is moved
                // to a worker thread.
                async("Setup", () -> {
                    // Asks for billing API version 3 for in-app products; any non-zero code is
                    // passed on as the setup result.
                    int code = service.isBillingSupported(3, pkg, INAPP);
                    return result(code, code == OK ? "Setup successful" : "Billing v3 not supported");
                }, listener::onSetupFinished);
            }

            public void onServiceDisconnected(ComponentName name) {
                // Later calls on service then throw, which async and launchPurchaseFlow turn into
                // ERROR results.
                service = null;
            }
        };
        // The explicit package limits the bind to the Play Store app.
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // When binding is refused no connection callback will come, so the listener gets
        // BILLING_UNAVAILABLE posted here and dispose has nothing to unbind.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            connection = null;
            IabResult r = result(BILLING_UNAVAILABLE, "Billing service unavailable on device");
            main.post(() -> listener.onSetupFinished(r));
        }
    }

    public void dispose() {
        if (connection != null) context.unbindService(connection);
        connection = null;
        service = null;
        purchaseListener = null;
    }

    public void queryInventoryAsync(List<String> skus, QueryInventoryListener listener) {
        Inventory inventory = new Inventory();
        // The Inventory is filled on the worker thread and handed to the listener even on failure,
        // when it may be partly filled.
        async("Inventory query", () -> queryInventory(inventory, skus), r -> listener.onQueryInventoryFinished(r, inventory));
    }

    IabResult queryInventory(Inventory inventory, List<String> moreSkus) throws Exception {
        String token = null;
        // Owned purchases come in pages; the loop asks again with each continuation token until
        // none is returned.
        do {
            Bundle owned = service.getPurchases(3, pkg, INAPP, token);
            int code = owned.getInt("RESPONSE_CODE");
            if (code != OK) return result(code, "Owned purchases query failed");
            List<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            List<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            for (int i = 0; i < data.size(); i++) {
                // Data and signatures are paired by index; a purchase that fails verify is logged
                // and left out without failing the query.
                if (verify(data.get(i), signatures.get(i))) inventory.addPurchaseInfo(new PurchaseInfo(data.get(i), signatures.get(i)));
                else Log.w(TAG, "Purchase left out, signature check failed: " + data.get(i));
            }
            token = owned.getString("INAPP_CONTINUATION_TOKEN");
        } while (token != null);

        // Details are fetched for owned skus first, then the caller's; the LinkedHashSet drops
        // duplicates and keeps that order, so owned [a, b] and extra [b, c] give [a, b, c].
        LinkedHashSet<String> set = new LinkedHashSet<>(inventory.purchases.keySet());
        set.addAll(moreSkus);
        List<String> skus = new ArrayList<>(set);
        // Example: 45 skus give batches 0 to 19, 20 to 39 and 40 to 44; a failed batch ends the
        // query, keeping details from earlier batches.
        for (int i = 0; i < skus.size(); i += 20) { // the service takes up to 20 ids a call
            Bundle query = new Bundle();
            // subList is a view, so it is copied into the ArrayList that putStringArrayList needs.
            query.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(skus.subList(i, Math.min(i + 20, skus.size()))));
            Bundle details = service.getSkuDetails(3, pkg, INAPP, query);
            int code = details.getInt("RESPONSE_CODE");
            if (code != OK) return result(code, "Product details query failed");
            for (String json : details.getStringArrayList("DETAILS_LIST")) {
                SkuDetails d = new SkuDetails(json);
                // Keyed by the sku inside the returned JSON, so a sku the service does not report
                // gets no entry.
                inventory.details.put(d.getSku(), d);
            }
        }
        return result(OK, "Inventory query successful");
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseListener listener, String extraData) {
        IabResult failure;
        try {
            // Runs on the caller's thread; any exception here, including one from an unbound
            // service, becomes an ERROR result.
            Bundle buy = service.getBuyIntent(3, pkg, sku, INAPP, extraData);
            int code = buy.getInt("RESPONSE_CODE");
            if (code == OK) {
                // Stored only once a buy intent exists, so handleActivityResult can route the
                // result back.
                this.requestCode = requestCode;
                purchaseListener = listener;
                PendingIntent intent = buy.getParcelable("BUY_INTENT");
                activity.startIntentSenderForResult(intent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                return;
            }
            failure = result(code, "Unable to buy " + sku);
        } catch (Exception e) {
            failure = result(ERROR, "Purchase flow failed to start: " + e);
        }
        // On failure the listener hears at once on this thread, and any listener left from an
        // earlier launch is cleared.
        purchaseListener = null;
        listener.onPurchaseFinished(failure, null);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning false lets the caller handle results meant for something else; a matching code
        // with no pending listener is ignored too.
        if (requestCode != this.requestCode || purchaseListener == null) return false;
        PurchaseListener listener = purchaseListener;
        // Cleared before the call so a result delivered twice reaches the listener at most once.
        purchaseListener = null;
        int code = data == null ? ERROR : data.getIntExtra("RESPONSE_CODE", OK);
        PurchaseInfo purchase = null;
        IabResult r;
        if (resultCode != Activity.RESULT_OK || code != OK) {
            // Example: RESULT_CANCELED with code OK gives USER_CANCELLED, RESULT_OK with code 7
            // keeps 7, and no data gives ERROR.
            r = result(code != OK ? code : USER_CANCELLED, "Purchase not completed, result code " + resultCode);
        } else {
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA"), signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            try {
                if (verify(purchaseData, signature)) {
                    purchase = new PurchaseInfo(purchaseData, signature);
                    r = result(OK, "Purchase successful");
                } else {
                    r = result(VERIFICATION_FAILED, "Purchase signature check failed");
                }
            } catch (Exception e) {
                // Reached when the verified JSON lacks productId or purchaseToken.
                r = result(ERROR, "Bad purchase data: " + e);
            }
        }
        listener.onPurchaseFinished(r, purchase);
        return true;
    }

    public void consumeAsync(PurchaseInfo purchase, ConsumeListener listener) {
        async("Consume", () -> {
            int code = service.consumePurchase(3, pkg, purchase.token);
            return result(code, (code == OK ? "Consumed " : "Consume refused for ") + purchase.getSku());
        }, r -> listener.onConsumeFinished(purchase, r));
    }

    boolean verify(String data, String signature) {
        try {
            Signature s = Signature.getInstance("SHA1withRSA");
            // The key is decoded and parsed on every call; any exception while decoding or
            // checking is logged and reported as false, so the purchase is refused.
            s.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(licenceKey, Base64.DEFAULT))));
            s.update(data.getBytes("UTF-8"));
            return s.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.w(TAG, "Signature check error: " + e);
            return false;
        }
    }
}
