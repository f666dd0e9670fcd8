/*
 * Stand-in for the Play Store's in-app billing v3 service (package com.android.vending): keeps products and
 * purchases; a purchase is unpaid until the test calls pay(); it can't sign with the game's licence key.
 */
package com.evvelio.realvegas9.playstore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation.ActivityResult;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class PlayStore extends IInAppBillingService.Stub {
    /** Product details JSON by sku. */
    public final Map<String, String> products = new LinkedHashMap<>();
    /** Owned purchases by sku: {purchase data JSON, signature, token}. */
    public final Map<String, String[]> owned = new LinkedHashMap<>();
    final Set<String> paid = new HashSet<>();
    final Application app;
    int orders;

    PlayStore(Application app) {
        this.app = app;
    }

    /** Makes the billing service bind reach a new store. */
    public static PlayStore bind(Application app) {
        PlayStore store = new PlayStore(app);
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName("com.android.vending", "PlayStore"), store);
        return store;
    }

    public void addProduct(String sku, String price, String currencyCode, String title, String description) throws Exception {
        // The details lack fields the Play Store also sends, such as price_amount_micros.
        products.put(sku, new JSONObject().put("productId", sku).put("type", "inapp").put("price", price)
                .put("price_currency_code", currencyCode).put("title", title).put("description", description).toString());
    }

    /** The buyer pays on sku's purchase screen. */
    public void pay(String sku) {
        paid.add(sku);
    }

    /** The purchase screen a buy intent started closes: cancelled, or if paid the sku is owned. */
    public ActivityResult checkout(Intent buy) throws Exception {
        String sku = buy.getStringExtra("sku");
        if (!paid.remove(sku)) return new ActivityResult(Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
        String[] p = own(sku);
        return new ActivityResult(Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", p[0]).putExtra("INAPP_DATA_SIGNATURE", p[1]));
    }

    /** Records a purchase. Lacking the game's key, its signature is a digest of the data padded to RSA-2048 length. */
    public synchronized String[] own(String sku) throws Exception {
        String token = "token." + sku + "." + ++orders;
        // Unlike the Play Store's, this data carries no packageName and no developerPayload, so
        // the payload given to getBuyIntent is dropped.
        String data = new JSONObject().put("orderId", "GPA.1234-5678-" + orders).put("productId", sku)
                .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0).put("purchaseToken", token).toString();
        byte[] signed = Arrays.copyOf(MessageDigest.getInstance("SHA-512").digest(data.getBytes("UTF-8")), 256);
        String[] p = {data, Base64.encodeToString(signed, Base64.NO_WRAP), token};
        owned.put(sku, p);
        return p;
    }

    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // Subscriptions ("subs") get 3, billing unavailable, here, where the Play Store would
        // accept that type as well.
        return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
    }

    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skus.getStringArrayList("ITEM_ID_LIST")) {
            if (products.containsKey(sku)) details.add(products.get(sku));
        }
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", 0);
        b.putStringArrayList("DETAILS_LIST", details);
        return b;
    }

    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", !products.containsKey(sku) ? 4 : owned.containsKey(sku) ? 7 : 0);
        Intent buy = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku);
        if (b.getInt("RESPONSE_CODE") == 0) {
            b.putParcelable("BUY_INTENT", PendingIntent.getActivity(app, 0, buy, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        }
        return b;
    }

    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        // Type and continuationToken are ignored and all purchases come in one page, without the
        // INAPP_PURCHASE_ITEM_LIST of skus that the Play Store also returns.
        ArrayList<String> data = new ArrayList<>(), signatures = new ArrayList<>();
        for (String[] p : owned.values()) {
            data.add(p[0]);
            signatures.add(p[1]);
        }
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", 0);
        b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return b;
    }

    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (String sku : owned.keySet()) {
            if (owned.get(sku)[2].equals(purchaseToken)) {
                owned.remove(sku);
                return 0;
            }
        }
        return 8;
    }
}
