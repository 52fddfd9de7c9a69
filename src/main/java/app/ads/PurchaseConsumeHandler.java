/*
 * Reacts to a purchase consumption by clearing MainActivity's billing-in-progress flag, closing
 * the "Billing" dialog and refreshing the purchase state through the listener's activity. The
 * response code and the purchase token are only logged or ignored, so every outcome takes the same
 * path.
 */
package app.ads;

import android.util.Log;

import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.lanvaza.common.CustProgressDialog;
import com.lanvaza.flashlight.MainActivity;

import app.billing.callbacks.PurchaseResponseHandler;

public final class PurchaseConsumeHandler implements ConsumeResponseListener {

    public final BillingClientManager.BillingCallback listener;

    public final void onConsumeResponse(BillingResult billingResult, String purchaseToken) {

        Log.i("BillingClientManager", "onConsumeResponse() ResponseCode : " + billingResult.getResponseCode());

        // Without a listener nothing beyond logging happens; a listener must be a
        // PurchaseResponseHandler.
        if (listener != null) {
            PurchaseResponseHandler handler = (PurchaseResponseHandler) listener;
            MainActivity.billingInProgress = false;
            CustProgressDialog.dismissByTag(handler.activity.getSupportFragmentManager(), "Billing");
            handler.activity.refreshPurchaseState(false, false);
        }

    }

    public PurchaseConsumeHandler(BillingClientManager.BillingCallback listener, Purchase purchase) {
        this.listener = listener;
    }
}
