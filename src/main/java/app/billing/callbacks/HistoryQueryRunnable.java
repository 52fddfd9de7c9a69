/*
 * Decides whether to refresh ad-hiding state from the store's purchase history. When it does, it
 * starts the "subs" history query through the billing manager, and PurchaseHistoryCallback chains
 * the "inapp" query after it. If no query was started and skipCheck is false, the app's hide-ads
 * setting is recomputed from isAdHidden.
 */
package app.billing.callbacks;

import android.util.Log;

import com.lanvaza.flashlight.MainActivity;
import com.lanvaza.flashlight.MyApp;

import app.ads.BillingClientManager;
import app.ads.QueryPurchasesTask;

public final class HistoryQueryRunnable implements Runnable {
    public final MainActivity activity;
    public final MyApp app;
    public final boolean skipCheck;
    public final boolean forceQuery;
    public final BillingClientManager billingManager;

    @Override
    public final void run() {
        MainActivity mainActivity = this.activity;
        MyApp myApp = this.app;
        boolean skip = this.skipCheck;
        boolean force = this.forceQuery;
        BillingClientManager billingClientManager = this.billingManager;
        boolean started;
        // The query is skipped only when adsReady is true, force is false, and either ads are
        // hidden or skip is set; e.g. adsReady true, force false, skip true gives no query.
        if ((myApp.isAdHidden(false) || skip) && !force && myApp.adsReady) {
            started = false;
        } else {
            // Until the history chain sets adsReady, ads are hidden and setHideAdsMenuVisible gets
            // false for both flags.
            if (!myApp.adsReady) {
                myApp.setHideAds(true);
                mainActivity.setHideAdsMenuVisible(false, false);
            }
            PurchaseHistoryCallback callback = new PurchaseHistoryCallback(mainActivity, billingClientManager, myApp);
            Log.i("BillingClientManager", "queryPurchaseHistoryAsync()");
            // started holds runWhenConnected's return value, so a refused request also counts as
            // not started below.
            started = billingClientManager.runWhenConnected(new QueryPurchasesTask(billingClientManager, "subs", callback), null);
        }
        if (!started && !skip) {
            myApp.setHideAds(myApp.isAdHidden(false));
        }
    }

    public HistoryQueryRunnable(MainActivity mainActivity, MyApp myApp, boolean skip, boolean force, BillingClientManager billingClientManager) {
        this.activity = mainActivity;
        this.app = myApp;
        this.skipCheck = skip;
        this.forceQuery = force;
        this.billingManager = billingClientManager;
    }
}
