/*
 * A connection listener for a billing query. When the connection fails, it still shows the SKU
 * dialog with the stored flag and clears subsQueryInProgress, the same ending SkuDetailsCallback
 * uses. A successful connection does nothing here.
 */
package app.billing.callbacks;

import com.lanvaza.flashlight.MainActivity;

import com.android.billingclient.api.BillingResult;

import app.ads.BillingClientManager;

public class PurchaseDoneCallback implements BillingClientManager.ConnectionListener {
    public final MainActivity activity;
    public final boolean dialogFlag;

    @Override
    public void onConnectionFailed(BillingResult billingResult) {
        MainActivity.showSkuDialog(this.activity, this.dialogFlag);
        MainActivity.subsQueryInProgress = false;
    }

    @Override
    public void onConnectionEstablished() {
    }

    public PurchaseDoneCallback(MainActivity mainActivity, boolean flag) {
        this.activity = mainActivity;
        this.dialogFlag = flag;
    }
}
