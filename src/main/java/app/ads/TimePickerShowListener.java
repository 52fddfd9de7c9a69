/*
 * Runs once the picker is shown, when its buttons exist, and replaces the click handling of the
 * negative button, and of the neutral one when a neutral label was given, with listeners that
 * report to the fragment.
 */
package app.ads;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

public class TimePickerShowListener implements DialogInterface.OnShowListener {
    public final TimePickerFragment fragment;
    public final Bundle arguments;

    public TimePickerShowListener(TimePickerFragment fragment, Bundle arguments) {
        this.fragment = fragment;
        this.arguments = arguments;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        AlertDialog ad = (AlertDialog) dialog;

        ad.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new NegativeClickListener(this, dialog));
        if (this.arguments.containsKey("neutral")) {
            ad.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new NeutralClickListener(this, dialog));
        }
    }
}
