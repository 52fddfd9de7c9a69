/*
 * Handles results from the main screen's dialogs. A positive click queries subscriptions, a
 * neutral click loads a rewarded ad, and any other event shows the pending interstitial if one is
 * set. Every result then clears the shared pending appeal type back to 9.
 */
package app.billing.callbacks;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentResultListener;

import com.lanvaza.flashlight.MainActivity;

public final class MainResultListener implements FragmentResultListener {
    public final MainActivity activity;

    public MainResultListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {
        final MainActivity main = activity;

        String event = result.getString("event", "");
        switch (event) {
            case "onDialogPositiveClick":
                main.querySubscriptions();
                break;
            case "onDialogNeutralClick":
                main.loadRewardedAd();
                break;
            // An empty or unrecognised event, such as a cancel, falls here.
            default:
                // Show InterstitialAd (9: none pending)
                if (MainActivity.pendingAppealType != 9)
                    main.showInterstitial(MainActivity.pendingAppealType);
                break;
        }

        // Reset the pending appeal type.
        MainActivity.pendingAppealType = 9;
    }
}
