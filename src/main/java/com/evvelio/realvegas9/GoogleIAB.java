/*
 * Drives Google Play in-app billing through IabHelper and reports outcomes to the native side.
 * start sets up billing and queries the inventory for the given product ids. Each owned purchase
 * found there, and each newly completed purchase, is consumed one at a time through
 * processNextOwnedPurchase and consumeListener, and each success chains to the next. The hosting
 * activity must forward onActivityResult so that purchases launched by purchaseProductId complete.
 */
package com.evvelio.realvegas9;

import android.app.Activity;
import android.content.Intent;

import com.evvelio.realvegas9.IabHelper.IabHelper;
import com.evvelio.realvegas9.IabHelper.IabResult;
import com.evvelio.realvegas9.IabHelper.Inventory;
import com.evvelio.realvegas9.IabHelper.PurchaseInfo;
import com.evvelio.realvegas9.IabHelper.SkuDetails;

import java.util.ArrayList;

public class GoogleIAB {
    Activity activity;
    String licenseKey;
    ArrayList<String> productIds;

    IabHelper iabHelper;
    /**
     * Set only by a successful inventory query and null until then; it serves as the queue of
     * purchases still to consume.
     */
    Inventory inventory;
    
    void log(String str) {
    }
    
    public void start(Activity a, String lk, ArrayList<String> pIds) {
        log("starting");
        
        activity = a;
        licenseKey = lk;
        productIds = pIds;

        inventory = null;

        iabHelper = new IabHelper(activity, licenseKey);
        iabHelper.startSetup(new IabHelper.SetupListener() {
            public void onSetupFinished(IabResult result) {
                log("setup finished");
                
                if (result.isFailure()) {
                    log("problem setting up in-app billing: " + result);
                    return;
                }
                
                if (iabHelper == null) {
                    log("iabHelper is null");
                    return;
                }
                
                log("setup successful");
                // A successful setup queries the inventory at once, so purchases already owned are
                // consumed before any new one.
                iabHelper.queryInventoryAsync(productIds, queryInventoryListener);
            }
        });        
    }
    
    public void stop() {
        log("stopping");
        
        if (iabHelper == null) {
            log("iabHelper is null");
            return;
        }
        
        iabHelper.dispose();
    }
    
    public void purchaseProductId(String productId) {
        log("purchasing product id: " + productId);
        
        // The result comes back through onActivityResult, which must be forwarded here, and ends
        // in purchaseListener.
        iabHelper.launchPurchaseFlow(activity, productId, 10001, purchaseListener, "");
    }
    
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        log("onActivityResult");
        log("request code: " + requestCode);
        log("result code: " + resultCode);
        log("intent: " + data);
        
        if (iabHelper == null) {
            log("iabHelper is null");
            return;
        }
        
        // Called for every activity result, before IabHelper handles it and so before the purchase
        // callbacks that lead to prepareToTrackGooglePurchase2.
        AndroidAppLovin.prepareToTrackGooglePurchase1(data);
        iabHelper.handleActivityResult(requestCode, resultCode, data);
    }

    IabHelper.QueryInventoryListener queryInventoryListener = new IabHelper.QueryInventoryListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
            log("query inventory finished");
            
            if (iabHelper == null) {
                log("iabHelper is null");
                return;
            }
                        
            if (result.isFailure()) {
                log("failed to query inventory: " + result);
                return;
            }

            log("query inventory was successful");
            inventory = inv;
            processNextOwnedPurchase();
        }
    };

    IabHelper.PurchaseListener purchaseListener = new IabHelper.PurchaseListener() {
        // Failures report purchaseFinished(false, null) at once. On success, the purchase joins
        // the inventory and the consume chain runs.
        public void onPurchaseFinished(IabResult result, PurchaseInfo purchaseInfo) {
            log("purchase finished");
            log("result: " + result);
            
            if (iabHelper == null) {
                log("iabHelper is null");
                purchaseFinished(false, null);
                return;
            }
            
            if (result.isFailure()) {
                purchaseFinished(false, null);
                return;
            }
            
            // Without an inventory the purchase cannot be queued, so a fresh query is made and its
            // listener starts consuming.
            if (inventory == null) {
                log("inventory is null");
                iabHelper.queryInventoryAsync(productIds, queryInventoryListener);
                return;
            }
            
            log("inventory.getAllOwnedSkus() 1: " + inventory.getAllOwnedSkus().toString());
            
            // A sku already queued, for example by the inventory query, is not added a second
            // time.
            if (!inventory.hasPurchaseInfo(purchaseInfo.getSku())) {
                inventory.addPurchaseInfo(purchaseInfo);
            }
            
            log("inventory.getAllOwnedSkus() 2: " + inventory.getAllOwnedSkus().toString());
            processNextOwnedPurchase();
        }
    };
    
    IabHelper.ConsumeListener consumeListener = new IabHelper.ConsumeListener() {
        // A failed consumption reports failure and stops the chain. The purchase stays in
        // inventory, so a later processNextOwnedPurchase call tries it again.
        public void onConsumeFinished(PurchaseInfo purchaseInfo, IabResult result) {
            log("consumption finished. purchaseInfo: " + purchaseInfo + ", result: " + result);
            
            if (iabHelper == null) {
                log("iabHelper is null");
                purchaseFinished(false, null);
                return;
            }
            
            if (result.isFailure()) {
                log("error while consuming: " + result);
                purchaseFinished(false, null);
                return;
            }
            
            log("consumption successful. provisioning");
            // Success is sent before the tracking calls and before purchaseFinished2, which
            // carries the price, order id, purchase data and signature.
            purchaseFinished(true, purchaseInfo.getSku());
            
            SkuDetails skuDetails = inventory.getSkuDetails(purchaseInfo.getSku());
            
            log("skuDetails: " + skuDetails);

            AndroidChartboost.prepareToTrackGooglePurchase(
                skuDetails.getTitle(),
                skuDetails.getDescription(),
                skuDetails.getPrice(),
                skuDetails.getCurrencyCode(),
                skuDetails.getSku(),
                purchaseInfo.getPurchaseData(),
                purchaseInfo.getSignature()
            );
            
            AndroidAppLovin.prepareToTrackGooglePurchase2(skuDetails.getPrice(), skuDetails.getCurrencyCode());
            
            purchaseFinished2(
                purchaseInfo.getSku(),
                 skuDetails.getPrice(),
                 purchaseInfo.getOrderId(),
                 purchaseInfo.getPurchaseData(),
                 purchaseInfo.getSignature()
            );
            
            // Removing the consumed sku before the next call lets processNextOwnedPurchase move
            // on; when none remain, the chain ends.
            inventory.erasePurchaseInfo(purchaseInfo.getSku());
            processNextOwnedPurchase();
        }
    };
    
    /**
     * Starts one consumption at a time, and consumeListener calls back here after each success, so
     * purchases are consumed in sequence. Every caller runs it only once inventory is set.
     */
    void processNextOwnedPurchase() {
        log("processing next owned purchase");
        PurchaseInfo purchaseInfo = inventory.getFirstPurchaseInfo();
        
        if (purchaseInfo == null) {
            log("all owned purchases processed");
            return;
        }
        
        log("consuming item: " + purchaseInfo.getSku());
        iabHelper.consumeAsync(purchaseInfo, consumeListener);
    }
    
    /**
     * Implemented in native code: purchaseFinished gives the outcome and purchaseFinished2 the
     * details of a consumed purchase.
     */
    private native void purchaseFinished (boolean success, String sku);
    private native void purchaseFinished2(String sku, String price, String orderId, String purchaseData, String signature);
}
