/*
 * Passes a list item click on to the hide-ads bottom sheet as a selection of that item's position.
 * The adapter view, the clicked view and the row id are ignored, so only the index matters.
 */
package app.billing.callbacks;

import android.view.View;
import android.widget.AdapterView;

public final class ItemClickListener implements AdapterView.OnItemClickListener {
    public final HideAdsBottomSheetDialog sheet;

    public ItemClickListener(HideAdsBottomSheetDialog hideAdsBottomSheetDialog) {
        this.sheet = hideAdsBottomSheetDialog;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        HideAdsBottomSheetDialog hideAdsBottomSheetDialog = this.sheet;
        hideAdsBottomSheetDialog.selectItem(position);
    }
}
