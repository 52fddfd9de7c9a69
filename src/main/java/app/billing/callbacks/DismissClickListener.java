/*
 * Closes the hide-ads bottom sheet on click, forwards an onDialogClose result with the sheet's
 * arguments when it has any, and logs a close event either way.
 */
package app.billing.callbacks;

import android.os.Bundle;
import android.view.View;

public final class DismissClickListener implements View.OnClickListener {
    public final HideAdsBottomSheetDialog sheet;

    public DismissClickListener(HideAdsBottomSheetDialog hideAdsBottomSheetDialog) {
        this.sheet = hideAdsBottomSheetDialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        HideAdsBottomSheetDialog hideAdsBottomSheetDialog = this.sheet;
        hideAdsBottomSheetDialog.dismiss();
        Bundle arguments = hideAdsBottomSheetDialog.getArguments();
        if (arguments != null) {
            hideAdsBottomSheetDialog.sendResult("onDialogClose", arguments);
        }
        hideAdsBottomSheetDialog.logEvent("close");
    }
}
