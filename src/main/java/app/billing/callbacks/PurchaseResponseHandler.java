/*
 * Each response code picks either a ready text or a code name. A name replaces the text with the
 * billing_response_code format, filled with the numeric code and that name. Durations use Toast's
 * constants, 0 for short and 1 for long, so only a cancel gets a short toast. The toast is skipped
 * when the final text is empty.
 */
package app.billing.callbacks;

import android.widget.Toast;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.lanvaza.common.CustProgressDialog;
import com.lanvaza.flashlight.MainActivity;
import com.lanvaza.flashlight.R;

import app.ads.BillingClientManager;

/**
 * Turns a purchase flow result into a toast, after dismissing the "Billing" progress dialog and
 * clearing billingInProgress.
 */
public class PurchaseResponseHandler implements BillingClientManager.BillingCallback {
    public final MainActivity activity;

    public void onPurchaseResult(BillingResult billingResult, Purchase purchase) {
        String string;
        // str holds a code name; if it stays null, string is already the final text.
        String str = null;
        int duration;
        // Reset before the code is examined, so the flag and the "Billing" dialog from
        // ChoiceDialogListener are cleared on every outcome.
        MainActivity.billingInProgress = false;
        CustProgressDialog.dismissByTag(this.activity.getSupportFragmentManager(), "Billing");
        int i = billingResult.getResponseCode();
        // E.g. code 7 sets str to ITEM_ALREADY_OWNED, so the format below receives 7 and that name
        // and a long toast is shown.
        switch (i) {
            case -3:
                str = "SERVICE_TIMEOUT";
                duration = 1;
                string = null;
                break;
            case -2:
                str = "FEATURE_NOT_SUPPORTED";
                duration = 1;
                string = null;
                break;
            case -1:
                str = "SERVICE_DISCONNECTED";
                duration = 1;
                string = null;
                break;
            // The only case that shows a plain localized text without the numeric code.
            case 1:
                string = this.activity.getString(R.string.billing_canceled);
                duration = 0;
                break;
            case 2:
                str = "SERVICE_UNAVAILABLE";
                duration = 1;
                string = null;
                break;
            case 3:
                str = "BILLING_UNAVAILABLE";
                duration = 1;
                string = null;
                break;
            case 4:
                str = "ITEM_UNAVAILABLE";
                duration = 1;
                string = null;
                break;
            case 5:
                str = "DEVELOPER_ERROR";
                duration = 1;
                string = null;
                break;
            case 6:
                // A null purchase leaves string null, which the check below turns into the ERROR
                // name.
                if (purchase != null) {
                    // a pending purchase is reported as pending, anything else as acknowledged
                    int state;
                    if (purchase.getPurchaseState() != Purchase.PurchaseState.PENDING) {
                        state = 1;
                    } else {
                        state = 2;
                    }
                    if (state != 0) {
                        if (state == 1) {
                            string = this.activity.getString(R.string.billing_acknowledged);
                        } else if (state != 2) {
                            string = null;
                        } else {
                            string = this.activity.getString(R.string.billing_pending);
                        }
                    } else {
                        string = "UNSPECIFIED_STATE";
                    }
                } else {
                    string = null;
                }
                if (string == null || string.isEmpty()) {
                    str = "ERROR";
                }
                duration = 1;
                break;
            case 7:
                str = "ITEM_ALREADY_OWNED";
                duration = 1;
                string = null;
                break;
            case 8:
                str = "ITEM_NOT_OWNED";
                duration = 1;
                string = null;
                break;
            // An unlisted code gets an empty name, so the formatted text still carries the number.
            default:
                str = "";
                duration = 1;
                string = null;
                break;
        }
        // A set name always overwrites string, including in case 6 when no text was found.
        if (str != null) {
            string = String.format(this.activity.getString(R.string.billing_response_code), Integer.valueOf(i), str);
        }
        if (!string.isEmpty()) {
            Toast.makeText(this.activity, string, duration).show();
        }
    }

    public PurchaseResponseHandler(MainActivity mainActivity) {
        this.activity = mainActivity;
    }
}
