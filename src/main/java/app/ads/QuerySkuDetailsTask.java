package app.ads;

import android.text.TextUtils;

import billing.BillingResult;
import billing.BillingResults;
import billing.QuerySkuDetailsCallable;
import billing.SkuDetailsResponseListener;
import billing.SkuParams;
import billing.TimeoutFallback;

import com.google.android.gms.internal.play_billing.zzb;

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
        if (skuType == null) {
            throw new IllegalArgumentException("SKU type must be set");
        } else if (!billingClientManager.billingClient.b()) {
            BillingResult result = BillingResults.SERVICE_DISCONNECTED;
            listener.a(result, null);
        } else if (TextUtils.isEmpty(skuType)) {
            zzb.zzn("BillingClient", "Please fix the input params. SKU type can't be empty.");
            BillingResult result2 = BillingResults.DEVELOPER_ERROR;
            listener.a(result2, null);
        } else {
            ArrayList skuParamsList = new ArrayList();
            int size = skuList.size();
            for (int i = 0; i < size; i++) {
                String sku = (String) skuList.get(i);
                if (!TextUtils.isEmpty(sku)) {
                    skuParamsList.add(new SkuParams(sku));
                } else {
                    throw new IllegalArgumentException("SKU must be set.");
                }
            }
            com.android.billingclient.api.b_2 billingClient = (com.android.billingclient.api.b_2) billingClientManager.billingClient;
            if (billingClient.h(new QuerySkuDetailsCallable(billingClient, skuType, skuParamsList, listener), 30000L, new TimeoutFallback(listener, 1), billingClient.d()) == null) {
                BillingResult failure = billingClient.f();
                listener.a(failure, null);
            }
        }
    }

    public QuerySkuDetailsTask(BillingClientManager billingClientManager, List list, String skuType, SkuDetailsResponseListener listener) {
        this.manager = billingClientManager;
        this.skus = list;
        this.skuType = skuType;
        this.listener = listener;
    }
}
