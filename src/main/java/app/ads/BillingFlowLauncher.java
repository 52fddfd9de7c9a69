/*
 * Handles the SKU details reply for a purchase request. On an OK reply it picks the first matching
 * entry, records the callback as the manager's purchaseListener and hands a BillingRunnable to
 * runWhenConnected together with flowCallback. Any other outcome reports back to the callback with
 * a null purchase list.
 */
package app.ads;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import app.billing.callbacks.PurchaseResponseHandler;

import java.util.List;

/**
 * Starts a purchase flow for the first SKU details entry whose getSku() value is contained in skuId.
 */
public final class BillingFlowLauncher implements SkuDetailsResponseListener {
    public final BillingClientManager billingManager;
    public final String skuId;
    public final BillingClientManager.BillingCallback callback;
    public final BillingClientManager.ConnectionListener flowCallback;

    public BillingFlowLauncher(BillingClientManager billingManager, String skuId, BillingClientManager.BillingCallback callback, BillingClientManager.ConnectionListener flowCallback) {
        this.billingManager = billingManager;
        this.skuId = skuId;
        this.callback = callback;
        this.flowCallback = flowCallback;
    }

    @Override
    public final void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {


            for (SkuDetails skuDetails : skuDetailsList) {

                // Containment runs this way round: the returned SKU must appear inside skuId, so
                // skuId "premium_full" matches an entry "premium".
                if (skuId.contains(skuDetails.getSku())) {

                    Log.i("BillingClientManager", "launchBillingFlow()");
                    billingManager.purchaseListener = callback;

                    billingManager.runWhenConnected(new BillingRunnable(billingManager, skuDetails, 0), flowCallback);
                    return;
                }
            }
        }
        // Reached on a non-OK code, a null list or no match; the callback must be a
        // PurchaseResponseHandler for this cast to succeed.
        if (callback != null) {
            ((PurchaseResponseHandler) callback).onPurchaseResult(billingResult, null);
        }
    }
}
