/*
 * Handles the neutral button: it always sends an onDialogNeutralClick result, dismisses only when
 * the neutral_close argument is true, and logs the "neutral" event; otherwise the dialog stays
 * open.
 */
package app.ads;

import android.content.DialogInterface;
import android.view.View;

public class NeutralClickListener implements View.OnClickListener {
    public final TimePickerShowListener listener;
    public final DialogInterface dialog;

    public NeutralClickListener(TimePickerShowListener listener, DialogInterface dialog) {
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        this.listener.fragment.dispatchResult("onDialogNeutralClick", this.listener.arguments);

        if (this.listener.arguments.getBoolean("neutral_close"))
            this.dialog.dismiss();

        this.listener.fragment.logEvent("neutral");
    }
}
