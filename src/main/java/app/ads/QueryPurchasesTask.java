package app.ads;

import billing.BillingResult;
import billing.BillingResults;
import billing.PostedTask;
import billing.PurchasesResponseListener;
import billing.QueryPurchasesCallable;

public final class QueryPurchasesTask implements Runnable {
    public final BillingClientManager manager;
    public final String skuType;
    public final PurchasesResponseListener listener;

    @Override
    public final void run() {
        BillingClientManager billingClientManager = this.manager;
        String skuType = this.skuType;
        PurchasesResponseListener listener = this.listener;
        com.android.billingclient.api.b_2 billingClient = (com.android.billingclient.api.b_2) billingClientManager.billingClient;
        BillingResult result;
        if (!billingClient.b()) {
            result = BillingResults.SERVICE_DISCONNECTED;
        } else {
            if (billingClient.h(new QueryPurchasesCallable(billingClient, skuType, listener), 30000L, new PostedTask(listener, 0), billingClient.d()) != null) {
                return;
            }
            result = billingClient.f();
        }
        listener.a(result, null);
    }

    public QueryPurchasesTask(BillingClientManager billingClientManager, String skuType, PurchasesResponseListener listener) {
        this.manager = billingClientManager;
        this.skuType = skuType;
        this.listener = listener;
    }
}
