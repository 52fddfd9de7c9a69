/*
 * Runnable that performs one billing action chosen by kind. Kind 0 launches the purchase flow for
 * a SkuDetails payload on the manager's client and activity and logs the response code; any other
 * kind does nothing.
 */
package app.ads;

import android.util.Log;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;

import java.util.Objects;

public final class BillingRunnable  implements Runnable {
    public final Object payload;
    public final Object target;
    public final int kind;

    public BillingRunnable (Object target,Object payload,int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }


    @Override
    public final void run() {
        switch (kind) {
            case 0:
                    // For kind 0 the target must be a BillingClientManager and the payload a
                    // SkuDetails, or the casts throw; a null target fails at requireNonNull before
                    // any library call.
                    BillingClientManager billingClientManager = (BillingClientManager) target;
                    SkuDetails skuDetails = (SkuDetails) payload;
                    Objects.requireNonNull(billingClientManager);
                    BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
                    // a flow that could not be launched is reported to the client's purchases listener by the library
                    BillingResult launchResult = billingClientManager.billingClient.launchBillingFlow(billingClientManager.activity, flowParams);
                    Log.i("BillingClientManager", new StringBuilder(40).append("launchBillingFlow() ResponseCode : ").append(launchResult.getResponseCode()).toString());
                    return;
        }
    }
}
