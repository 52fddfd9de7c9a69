/*
 * The second step of the history refresh started by HistoryQueryRunnable. When the subscription
 * history answers, it runs the same query for "inapp" purchases. When that answers, it sets
 * adsReady on the app and calls queryHideAdsThen on the activity. Neither response's result code
 * nor records are read, so even failed queries end with adsReady set.
 */
package app.billing.callbacks;

import android.util.Log;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.lanvaza.flashlight.MainActivity;
import com.lanvaza.flashlight.MyApp;

import java.util.List;

import app.ads.BillingClientManager;
import app.ads.QueryPurchasesTask;

public class PurchaseHistoryCallback implements PurchaseHistoryResponseListener {
    public final MainActivity activity;
    public final BillingClientManager billingManager;
    public final MyApp app;

    @Override
    public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> records) {
        BillingClientManager manager = this.billingManager;
        // After the subscription history, query the one-time purchase history
        PurchaseHistoryResponseListener listener = new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> records) {
                PurchaseHistoryCallback owner = PurchaseHistoryCallback.this;
                // Set before queryHideAdsThen runs; from then on, HistoryQueryRunnable no longer
                // forces ads hidden and may skip the query.
                owner.app.adsReady = true;
                owner.activity.queryHideAdsThen(null);
            }
        };
        Log.i("BillingClientManager", "queryPurchaseHistoryAsync()");
        // The boolean from runWhenConnected is ignored here, unlike in HistoryQueryRunnable.
        manager.runWhenConnected(new QueryPurchasesTask(manager, "inapp", listener), null);
    }

    public PurchaseHistoryCallback(MainActivity mainActivity, BillingClientManager manager, MyApp app) {
        this.activity = mainActivity;
        this.billingManager = manager;
        this.app = app;
    }
}
