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
        BillingClientManager billingClientManager = this.manager;
        List skus = this.skus;
        String skuType = this.skuType;
        SkuDetailsResponseListener listener = this.listener;
        Objects.requireNonNull(billingClientManager);
        ArrayList skuList = new ArrayList(skus);
        billingClientManager.billingClient.querySkuDetailsAsync(
                SkuDetailsParams.newBuilder().setSkusList(skuList).setType(skuType).build(), listener);
    }

    public QuerySkuDetailsTask(BillingClientManager billingClientManager, List list, String skuType, SkuDetailsResponseListener listener) {
        this.manager = billingClientManager;
        this.skus = list;
        this.skuType = skuType;
        this.listener = listener;
    }
}
