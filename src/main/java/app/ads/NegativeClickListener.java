/*
 * Handles the negative button: it sends an onDialogNegativeClick result with the dialog's
 * arguments, always dismisses, then logs the "negative" event, so listeners get the result before
 * the dialog closes.
 */
package app.ads;

import android.content.DialogInterface;
import android.view.View;

public class NegativeClickListener implements View.OnClickListener {
    public final TimePickerShowListener listener;
    public final DialogInterface dialog;

    public NegativeClickListener(TimePickerShowListener listener, DialogInterface dialog) {
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        this.listener.fragment.dispatchResult(
                "onDialogNegativeClick", this.listener.arguments);

        this.dialog.dismiss();

        this.listener.fragment.logEvent("negative");
    }
}
