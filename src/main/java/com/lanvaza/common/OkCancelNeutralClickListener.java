/*
 * Handles a tap on the neutral button of the OK/Cancel dialog: it reports the tap to the parent,
 * closes the dialog only when asked, then logs it.
 */
package com.lanvaza.common;

import android.content.DialogInterface;
import android.view.View;

/**
 * Classe de réponse au clic du bouton Neutral
 */
class OkCancelNeutralClickListener implements View.OnClickListener {

    private final OkCancelButtonsShowListener showListener;
    private final DialogInterface dialogInterface;

    public OkCancelNeutralClickListener(OkCancelButtonsShowListener showListener,DialogInterface dialogInterface) {
        this.showListener = showListener;
        this.dialogInterface = dialogInterface;
    }

    @Override
    public void onClick(View v) {
        // The result goes out before any dismiss. When "neutral_close" is false the dialog stays
        // open, and each further tap sends another result.
        showListener.dialog.sendOkCancelResult("onDialogNeutralClick", showListener.arguments);
        if (showListener.arguments.getBoolean("neutral_close")) {
            dialogInterface.dismiss();
        }
        showListener.dialog.logOkCancelEvent("neutral");
    }
}
