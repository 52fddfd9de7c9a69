package app.ads;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import b2.c_2;
import b2.g_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes on only acknowledged purchases with a SKU matching skuFilter. The match is by prefix, or
 * by substring when matchContains is set.
 */
public final class PurchaseQueryHandler implements g_2 {
    public final BillingClientManager billingManager;
    public final boolean matchContains;
    public final String skuFilter;
    public final g_2 callback;

    public PurchaseQueryHandler(BillingClientManager billingManager, boolean matchContains, String skuFilter, g_2 callback) {
        this.billingManager = billingManager;
        this.matchContains = matchContains;
        this.skuFilter = skuFilter;
        this.callback = callback;
    }

    @Override
    public final void a(c_2 responseCode, List purchases) {
        BillingClientManager billingManager = this.billingManager;
        boolean matchContains = this.matchContains;
        String skuFilter = this.skuFilter;
        g_2 callback = this.callback;

        try {
            List<Purchase> list = new ArrayList();
            if (responseCode.a == BillingClient.BillingResponseCode.OK) {


                // Every returned purchase goes through handlePurchase, including those the filter
                // below drops.
                for (Purchase purchase : (List<Purchase>) purchases) {

                    billingManager.handlePurchase(purchase, null);

                }
                // Keep only acknowledged purchases whose SKU matches the filter
                for (Purchase purchase : (List<Purchase>) purchases) {

                    // optBoolean defaults to true, so a purchase without an "acknowledged" key is
                    // kept.
                    boolean acknowledged = purchase.c.optBoolean("acknowledged", true);

                    if (acknowledged) {

                        List<String> skus = purchase.b();

                        for (String sku : skus) {

                            if ((!matchContains && sku.startsWith(skuFilter)) ||
                                    (matchContains && sku.contains(skuFilter))) {

                                list.add(purchase);
                                // Stopping at the first matching SKU adds each purchase at most
                                // once.
                                break;
                            }
                        }
                    }
                }
            }
            // A non-OK response still reaches the callback, with an empty list. If anything above
            // throws, the callback is never called.
            callback.a(responseCode, list);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
