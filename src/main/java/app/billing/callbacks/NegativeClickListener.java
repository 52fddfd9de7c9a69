/*
 * Handles the negative button of the hide-ads bottom sheet by calling selectItem with -1 rather
 * than a list position.
 */
package app.billing.callbacks;

import android.view.View;

public final class NegativeClickListener implements View.OnClickListener {
    public final HideAdsBottomSheetDialog sheet;

    public NegativeClickListener(HideAdsBottomSheetDialog hideAdsBottomSheetDialog) {
        this.sheet = hideAdsBottomSheetDialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        HideAdsBottomSheetDialog hideAdsBottomSheetDialog = this.sheet;
        hideAdsBottomSheetDialog.selectItem(-1);
    }
}
