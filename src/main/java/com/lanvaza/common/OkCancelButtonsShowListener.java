/*
 * Runs once the OK/Cancel AlertDialog is shown, when its buttons finally exist. It gives each
 * button whose label is in the arguments a click listener that reports through the owning
 * ConfOkCancelDialog.
 */
package com.lanvaza.common;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Button;

/**
 * Classe de réponse au dialogue, appelé juste après sa géénration
 * Pour attachement dynamique plus souple des actions possibles
 */
class OkCancelButtonsShowListener implements DialogInterface.OnShowListener {

    /**
     * The click listeners read these two fields back through this object.
     */
    final ConfOkCancelDialog dialog;
    final Bundle arguments;

    public OkCancelButtonsShowListener(ConfOkCancelDialog dialog, Bundle arguments) {
        this.dialog = dialog;
        this.arguments = arguments;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // Only labels stored by the constructor get a listener. The cast holds because
        // onCreateDialog builds an AlertDialog.
        if (arguments.containsKey("positive")) {
            Button b = ((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_POSITIVE);
            b.setOnClickListener(new OkCancelPositiveClickListener(this,dialogInterface));
        }
        if (arguments.containsKey("negative")) {
            Button b = ((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_NEGATIVE);
            b.setOnClickListener(new OkCancelNegativeClickListener(this,dialogInterface));
        }
        if (arguments.containsKey("neutral")) {
            Button b = ((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_NEUTRAL);
            b.setOnClickListener(new OkCancelNeutralClickListener(this,dialogInterface));
        }
    }
}
