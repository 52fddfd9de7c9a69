/*
 * Turns a purchases query result into ad-hiding state. Each purchase adds its first SKU that
 * starts with the prefix to the supplied list. A non-empty list enables hiding ads and records the
 * joined SKUs and the day on the app. The hide-ads menu is then updated, and the optional
 * follow-up runnable runs last.
 */
package app.billing.callbacks;

import android.text.TextUtils;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.lanvaza.flashlight.MainActivity;
import com.lanvaza.flashlight.MyApp;

import java.util.Iterator;
import java.util.List;

public final class PurchaseRefreshCallback implements PurchasesResponseListener {
    public final MainActivity activity;
    public final String skuPrefix;
    /**
     * Supplied by the caller and only appended to, so entries already in it count as matches as
     * well.
     */
    public final List skuBuffer;
    public final MyApp app;
    public final String nowDay;
    public final Runnable onFinished;

    @Override
    public final void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
        MainActivity mainActivity = this.activity;
        String prefix = this.skuPrefix;
        List list = this.skuBuffer;
        MyApp app = this.app;
        String day = this.nowDay;
        Runnable runnable = this.onFinished;
        // On any non-zero code no purchases are read, and the outcome depends only on what
        // skuBuffer already holds.
        if (billingResult.getResponseCode() == 0) {
            Iterator it = purchases.iterator();
            while (it.hasNext()) {
                // Keep at most one matching SKU per purchase
                for (String next : ((Purchase) it.next()).getSkus()) {
                    if (next.startsWith(prefix)) {
                        list.add(next);
                        break;
                    }
                }
            }
        }
        // XOR with true negates, so isEnable is true when at least one matching SKU is in the
        // list.
        boolean isEnable = list.isEmpty() ^ true;
        app.setHideAds(isEnable);
        if (isEnable) {
            // E.g. matches "hide_1" and "hide_2" are stored as "hide_1,hide_2".
            app.noticeModified = TextUtils.join(",", list);
            app.noticeDate = day;
        }
        // The first flag is the opposite of isEnable, and the second is true for any non-empty
        // day.
        mainActivity.setHideAdsMenuVisible(!isEnable, !day.isEmpty());
        if (runnable != null) {
            runnable.run();
        }
    }

    public PurchaseRefreshCallback(MainActivity mainActivity, String prefix, List list, MyApp app, String day, Runnable runnable) {
        this.activity = mainActivity;
        this.skuPrefix = prefix;
        this.skuBuffer = list;
        this.app = app;
        this.nowDay = day;
        this.onFinished = runnable;
    }
}
