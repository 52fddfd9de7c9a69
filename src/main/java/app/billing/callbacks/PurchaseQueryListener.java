/*
 * Processes the answer to a purchases query. It collects matching product ids into a shared list,
 * then hands off to a consume step through PurchaseRefreshCallback, which receives the same list,
 * prefix, app, first id and completion runnable.
 */
package app.billing.callbacks;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.lanvaza.flashlight.MainActivity;
import com.lanvaza.flashlight.MyApp;

import app.ads.BillingClientManager;

import java.util.List;

/**
 * All fields are captured at construction and passed on unchanged to the next step.
 */
public final class PurchaseQueryListener implements PurchasesResponseListener {
    public final MainActivity activity;
    public final String skuPrefix;
    public final List skus;
    public final BillingClientManager billing;
    public final MyApp app;
    public final Runnable onDone;

    public PurchaseQueryListener(MainActivity activity, String skuPrefix, List skus, BillingClientManager billing, MyApp app, Runnable onDone) {
        this.activity = activity;
        this.skuPrefix = skuPrefix;
        this.skus = skus;
        this.billing = billing;
        this.app = app;
        this.onDone = onDone;
    }

    @Override
    public final void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
        final MainActivity main = activity;
        final String prefix = skuPrefix;
        final List skuList = skus;
        final BillingClientManager billingManager = billing;
        final MyApp myApp = app;
        final Runnable run = onDone;

        // Collect the first matching sku of each purchase (response code 0: OK)
        if (billingResult.getResponseCode() == 0) {
            // At most one id per purchase is added: the first one starting with the prefix.
            // Entries already in the shared list are kept.
            for (Object purchase : purchases)
                for (String sku : ((Purchase) purchase).getSkus())
                    if (sku.startsWith(prefix)) {
                        skuList.add(sku);
                        break;
                    }
        }

        // The first entry of the list, which may predate this query, becomes the current sku; an
        // empty list gives "".
        String sku = skuList.isEmpty() ? "" : (String) skuList.get(0);
        // The consume step runs whatever the response code was, so a failed query still continues
        // with the existing list.
        billingManager.consumePurchase("inapp", prefix, false, new PurchaseRefreshCallback(main, prefix, skuList, myApp, sku, run));
    }
}
