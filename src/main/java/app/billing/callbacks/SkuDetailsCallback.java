/*
 * Fills the shared SKU details list for the purchase choice dialog in two steps. Details from the
 * first response are filtered by the requested ids and appended. The hide-ads one-time product is
 * then queried and its details appended as well. Every path clears subsQueryInProgress, and the
 * dialog is shown on every path except when the activity has no billing manager. A failed first
 * response shows the dialog with whatever the list already held.
 */
package app.billing.callbacks;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.lanvaza.flashlight.MainActivity;
import com.lanvaza.flashlight.R;

import java.util.ArrayList;
import java.util.List;

import app.ads.BillingClientManager;

public class SkuDetailsCallback implements SkuDetailsResponseListener {
    public final MainActivity activity;
    /**
     * Decides both which returned details are kept and their order.
     */
    public final List skuIds;
    public final boolean dialogFlag;

    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || list == null) {
            MainActivity.showSkuDialog(this.activity, this.dialogFlag);
            MainActivity.subsQueryInProgress = false;
            return;
        }
        List<SkuDetails> detailsList = MainActivity.skuDetailsList;
        MainActivity mainActivity = this.activity;
        List<String> wantedSkus = this.skuIds;
        // Keep the details in the order of the requested SKU ids
        ArrayList matched = new ArrayList();
        try {
            // E.g. ids [b, a] and a response holding a, b, c append b then a; c is dropped, as are
            // ids with no details.
            for (String skuId : wantedSkus) {
                for (SkuDetails details : list) {
                    if (skuId.equals(details.getSku())) {
                        matched.add(details);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Appended rather than replacing, so any earlier list contents stay ahead of these.
        detailsList.addAll(matched);
        BillingClientManager manager = mainActivity.billingManager;
        if (manager == null) {
            MainActivity.subsQueryInProgress = false;
            return;
        }
        List inappSkus = new ArrayList();
        // Only the sku_hide_ads product is requested as INAPP, and its details are appended
        // unfiltered after the matched ones, so ChoiceDialogListener reaches it at a later index.
        inappSkus.add(this.activity.getString(R.string.sku_hide_ads));
        manager.querySkuDetailsAsync(inappSkus, BillingClient.SkuType.INAPP, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                // A failed second query still shows the dialog, with only the first step's details
                // added.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                    MainActivity.skuDetailsList.addAll(list);
                }
                SkuDetailsCallback owner = SkuDetailsCallback.this;
                MainActivity.showSkuDialog(owner.activity, owner.dialogFlag);
                MainActivity.subsQueryInProgress = false;
            }
        }, null);
    }

    public SkuDetailsCallback(MainActivity mainActivity, List<String> list, boolean flag) {
        this.activity = mainActivity;
        this.skuIds = list;
        this.dialogFlag = flag;
    }
}
