/*
 * Reacts to a choice dialog's result, delivered through the fragment result API. A valid index
 * into the shared MainActivity.skuDetailsList starts a purchase, and -1 loads a rewarded ad
 * instead. A purchase first swaps in a fresh progress dialog tagged "Billing" and sets
 * billingInProgress. It then queries that one SKU's details again, passing a BillingFlowLauncher
 * built with the manager, the SKU and a PurchaseResponseHandler. That handler's result method
 * dismisses the same tag and clears the same flag.
 */
package app.billing.callbacks;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentResultListener;

import com.android.billingclient.api.SkuDetails;
import com.lanvaza.common.CustProgressDialog;
import com.lanvaza.flashlight.MainActivity;
import com.lanvaza.flashlight.R;

import java.util.Collections;
import java.util.List;

import app.ads.BillingClientManager;
import app.ads.BillingFlowLauncher;

public class ChoiceDialogListener implements FragmentResultListener {
    public final MainActivity activity;

    @Override
    public void onFragmentResult(String requestKey, Bundle bundle) {
        // A missing choice defaults to -2, which is neither -1 nor a valid index, so nothing
        // happens.
        int choice = bundle.getInt("choice", -2);
        // A missing event becomes an empty string, so the equals call below never runs on null.
        String event = bundle.getString("event", "");
        if (event.equals("onDialogChoiceItem")) {
            if (choice != -1) {
                List<SkuDetails> list = MainActivity.skuDetailsList;
                // With three loaded details, choices 0 to 2 start a purchase and 3 or higher is
                // ignored.
                if (choice >= 0 && choice < list.size()) {
                    SkuDetails skuDetails = list.get(choice);
                    MainActivity mainActivity = this.activity;
                    String type = skuDetails.getType();
                    String sku = skuDetails.getSku();
                    try {
                        BillingClientManager manager = mainActivity.billingManager;
                        if (manager != null) {
                            try {
                                FragmentManager supportFragmentManager = mainActivity.getSupportFragmentManager();
                                // Any dialog already shown under this tag is dismissed before the
                                // new one is shown under the same tag.
                                CustProgressDialog.dismissByTag(supportFragmentManager, "Billing");
                                new CustProgressDialog("Billing", R.layout.dialog_progress, R.id.textViewMessage,
                                        mainActivity.getString(R.string.billing_waiting))
                                        .show(supportFragmentManager, "Billing");
                                MainActivity.billingInProgress = true;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            PurchaseResponseHandler handler = new PurchaseResponseHandler(mainActivity);
                            manager.querySkuDetailsAsync(Collections.singletonList(sku), type,
                                    new BillingFlowLauncher(manager, sku, handler, null), null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Choice -1 picks the rewarded-ad option rather than a product.
                this.activity.loadRewardedAd();
            }
        }
    }

    public ChoiceDialogListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }
}
