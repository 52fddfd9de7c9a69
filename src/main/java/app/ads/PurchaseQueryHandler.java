/*
 * Post-processes a purchases query. On an OK reply every purchase is first passed to the manager's
 * handlePurchase, then only acknowledged purchases with an SKU matching the filter are forwarded
 * to the wrapped listener. A non-OK reply forwards an empty list with the same result.
 */
package app.ads;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;

import java.util.ArrayList;
import java.util.List;

public final class PurchaseQueryHandler implements PurchasesResponseListener {
    public final BillingClientManager billingManager;
    /**
     * False matches SKUs that start with skuFilter; true matches SKUs that contain it.
     */
    public final boolean matchContains;
    public final String skuFilter;
    public final PurchasesResponseListener callback;

    public PurchaseQueryHandler(BillingClientManager billingManager, boolean matchContains, String skuFilter, PurchasesResponseListener callback) {
        this.billingManager = billingManager;
        this.matchContains = matchContains;
        this.skuFilter = skuFilter;
        this.callback = callback;
    }

    @Override
    public final void onQueryPurchasesResponse(BillingResult responseCode, List<Purchase> purchases) {
        BillingClientManager billingManager = this.billingManager;
        boolean matchContains = this.matchContains;
        String skuFilter = this.skuFilter;
        PurchasesResponseListener callback = this.callback;

        try {
            List<Purchase> list = new ArrayList();
            if (responseCode.getResponseCode() == BillingClient.BillingResponseCode.OK) {


                for (Purchase purchase : (List<Purchase>) purchases) {

                    // Called with a null callback for each purchase, whether or not it passes the
                    // filter below.
                    billingManager.handlePurchase(purchase, null);

                }
                // Keep only acknowledged purchases whose SKU matches the filter
                for (Purchase purchase : (List<Purchase>) purchases) {

                    boolean acknowledged = purchase.isAcknowledged();

                    if (acknowledged) {

                        List<String> skus = purchase.getSkus();

                        for (String sku : skus) {

                            // Example with filter "pro": "pro_monthly" matches in both modes,
                            // "app_pro" only when matchContains is true. The break adds a purchase
                            // once even if several of its SKUs match.
                            if ((!matchContains && sku.startsWith(skuFilter)) ||
                                    (matchContains && sku.contains(skuFilter))) {

                                list.add(purchase);
                                break;
                            }
                        }
                    }
                }
            }
            callback.onQueryPurchasesResponse(responseCode, list);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
