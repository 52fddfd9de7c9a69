package events;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentResultListener;

import com.lanvaza.flashlight.MainActivity;

/**
 * Result listener of the "Billing" progress dialog (key "CustProgressDialog:Billing"). Cancelling
 * the dialog ends the billing wait, so the flag ChoiceDialogListener set is cleared.
 */
public final class EventLogger implements FragmentResultListener {
    public final MainActivity activity;

    public EventLogger(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {
        // "onCreateDialog" needs nothing here.
        if ("onDialogCancel".equals(result.getString("event", "")))
            MainActivity.billingInProgress = false;
    }
}
