/*
 * Turns the results of a time-picker dialog into changes to the main screen's timer. A negative
 * click or a cancel refreshes the timer state. A chosen time is formatted and passed to
 * applyTimerSetting. Other events are ignored.
 */
package app.billing.callbacks;

import android.os.Bundle;

import androidx.fragment.app.FragmentResultListener;

import com.lanvaza.flashlight.MainFragment;

public class SettingsResultListener implements FragmentResultListener {
    public final MainFragment fragment;

    public SettingsResultListener(MainFragment mainFragment) {
        this.fragment = mainFragment;
    }

    @Override // androidx.fragment.app.FragmentResultListener
    public void onFragmentResult(String requestKey, Bundle bundle) {
        // A missing event defaults to an empty string, which reaches the default case.
        String event = bundle.getString("event", "");
        switch (event) {
            case "onDialogNegativeClick":
            // Both ways of leaving the dialog without a time share the same refresh.
            case "onDialogCancel":
                try {
                    MainFragment mainFragment = this.fragment;
                    mainFragment.refreshTimerState();
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case "onTimeSet":
                try {
                    int hourOfDay = bundle.getInt("hourOfDay", 0);
                    int minute = bundle.getInt("minute", 0);
                    // A time of 0 hours and 0 minutes is dropped, so picking 00:00 changes
                    // nothing. Any other time, such as 0 hours and 5 minutes, goes on to be
                    // applied.
                    if (hourOfDay > 0 || minute > 0) {
                        MainFragment mainFragment = this.fragment;
                        try {
                            // Seconds are fixed at 0. For example, hourOfDay 1 and minute 30 are
                            // formatted with 0 seconds before they are applied through the
                            // hide-ads gate.
                            mainFragment.applyTimerSetting(mainFragment.formatTime(hourOfDay, minute, 0, false));
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                    return;
                } catch (Exception e) {
                    // Errors from reading the bundle are printed and the result is dropped, so a
                    // bad result never reaches the timer.
                    e.printStackTrace();
                    return;
                }
            default:
                return;
        }
    }
}
