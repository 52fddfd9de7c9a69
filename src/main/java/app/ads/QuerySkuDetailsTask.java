/*
 * Runnable, created by querySkuDetailsAsync, that requests details for a list of SKUs of one type
 * from the manager's billing client, with results going to the stored listener.
 */
package app.ads;

import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class QuerySkuDetailsTask implements Runnable {
    public final BillingClientManager manager;
    public final List skus;
    public final String skuType;
    public final SkuDetailsResponseListener listener;

    @Override
    public final void run() {
        Objects.requireNonNull(this.manager);
        this.manager.billingClient.querySkuDetailsAsync(
                SkuDetailsParams.newBuilder().setSkusList(new ArrayList(skus)).setType(skuType).build(), listener);
    }

    public QuerySkuDetailsTask(BillingClientManager billingClientManager, List skus, String skuType, SkuDetailsResponseListener listener) {
        this.manager = billingClientManager;
        this.skus = skus;
        this.skuType = skuType;
        this.listener = listener;
    }
}
