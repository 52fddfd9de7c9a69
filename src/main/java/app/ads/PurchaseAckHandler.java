package app.ads;

import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.lanvaza.common.CustProgressDialog;
import com.lanvaza.flashlight.MainActivity;

import app.billing.callbacks.PurchaseResponseHandler;

import b2.c_2;

/**
 * Ends the billing wait whatever the response code. It clears the in-progress flag, closes the
 * "Billing" dialog and refreshes the views.
 */
public final class PurchaseAckHandler {

    public final BillingClientManager.BillingCallback listener;

    public final void onAcknowledgeResponse(c_2 responseCode) {

        final BillingClientManager.BillingCallback listener = this.listener;

        Log.i("BillingClientManager", "onAcknowledgePurchaseResponse() ResponseCode : " + responseCode.a);

        if (listener != null) {
            // The listener must be a PurchaseResponseHandler; any other BillingCallback fails this
            // cast.
            PurchaseResponseHandler handler = (PurchaseResponseHandler) listener;
            MainActivity.billingInProgress = false;
            CustProgressDialog.dismissDialog(handler.activity.getSupportFragmentManager(), "Billing");
            handler.activity.refreshViews(false, false);
        }

    }

    public PurchaseAckHandler(BillingClientManager.BillingCallback listener, Purchase purchase) {
        this.listener = listener;
    }
}
