/*
 * Runnable that asks the manager's billing client for the purchase history of one SKU type and
 * passes the answer to the stored listener; all inputs are fixed at construction, so the call can
 * be deferred, for example through runWhenConnected.
 */
package app.ads;

import com.android.billingclient.api.PurchaseHistoryResponseListener;

public final class QueryPurchasesTask implements Runnable {
    public final BillingClientManager manager;
    public final String skuType;
    public final PurchaseHistoryResponseListener listener;

    @Override
    public final void run() {
        BillingClientManager billingClientManager = this.manager;
        String skuType = this.skuType;
        PurchaseHistoryResponseListener listener = this.listener;
        billingClientManager.billingClient.queryPurchaseHistoryAsync(skuType, listener);
    }

    public QueryPurchasesTask(BillingClientManager billingClientManager, String skuType, PurchaseHistoryResponseListener listener) {
        this.manager = billingClientManager;
        this.skuType = skuType;
        this.listener = listener;
    }
}
