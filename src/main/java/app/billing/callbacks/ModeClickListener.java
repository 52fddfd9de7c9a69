/*
 * Shares one click handler between two actions on the hide-ads bottom sheet: type 0 expands the
 * sheet with the clicked view, and any other value selects -1. This mapping is the reverse of
 * CloseModeClickListener's.
 */
package app.billing.callbacks;

import android.view.View;

public final class ModeClickListener implements View.OnClickListener {
    public final int type;
    public final HideAdsBottomSheetDialog sheet;

    public ModeClickListener(HideAdsBottomSheetDialog hideAdsBottomSheetDialog, int type) {
        this.type = type;
        this.sheet = hideAdsBottomSheetDialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                HideAdsBottomSheetDialog.expandSheet(this.sheet, view);
                return;
            default:
                HideAdsBottomSheetDialog hideAdsBottomSheetDialog = this.sheet;
                // Passes -1, the same call NegativeClickListener makes, instead of a list
                // position.
                hideAdsBottomSheetDialog.selectItem(-1);
                return;
        }
    }
}
