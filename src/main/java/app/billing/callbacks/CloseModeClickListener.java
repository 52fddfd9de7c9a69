/*
 * Shares one click handler between two actions on the hide-ads bottom sheet, picked by the type
 * fixed at construction: type 0 closes the sheet and any other value expands it using the clicked
 * view.
 */
package app.billing.callbacks;

import android.os.Bundle;
import android.view.View;

public final class CloseModeClickListener implements View.OnClickListener {
    public final int type;
    public final HideAdsBottomSheetDialog sheet;

    public CloseModeClickListener(HideAdsBottomSheetDialog hideAdsBottomSheetDialog, int type) {
        this.type = type;
        this.sheet = hideAdsBottomSheetDialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                HideAdsBottomSheetDialog hideAdsBottomSheetDialog = this.sheet;
                hideAdsBottomSheetDialog.dismiss();
                // The close result is sent only when the sheet has arguments, but the close event
                // is logged in every case.
                Bundle arguments = hideAdsBottomSheetDialog.getArguments();
                if (arguments != null) {
                    hideAdsBottomSheetDialog.sendResult("onDialogClose", arguments);
                }
                hideAdsBottomSheetDialog.logEvent("close");
                return;
            default:
                HideAdsBottomSheetDialog.expandSheet(this.sheet, view);
                return;
        }
    }
}
