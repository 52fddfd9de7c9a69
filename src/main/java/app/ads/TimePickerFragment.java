/*
 * Shows a time picker whose setup lives in the fragment arguments, so it survives re-creation, and
 * reports each outcome through the parent fragment manager. Set, cancel, negative and neutral
 * actions all go through dispatchResult under their own event name, and each also logs an
 * analytics event via logEvent. TimePickerShowListener swaps in the negative and neutral button
 * handlers once the dialog is shown.
 */
package app.ads;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Objects;

public class TimePickerFragment extends DialogFragment
        implements TimePickerDialog.OnTimeSetListener {
    public static final int DEFAULT_FLAG = 0;

    /**
     * Used when the framework re-creates the fragment; the saved arguments are restored then.
     */
    public TimePickerFragment() {
        super();
    }

    public TimePickerFragment(String tag, int hourOfDay, int minute, boolean is24HourView,
                              String neutralButton, boolean neutralClose) {
        super();

        Bundle arguments = new Bundle();
        arguments.putString("tag", tag);
        arguments.putInt("hourOfDay", hourOfDay);
        arguments.putInt("minute", minute);
        arguments.putBoolean("is24HourView", is24HourView);
        // An empty neutralButton leaves the "neutral" key absent, so no neutral handler is
        // attached later; a null one throws here.
        if (!neutralButton.isEmpty())
            arguments.putString("neutral", neutralButton);
        arguments.putBoolean("neutral_close", neutralClose);

        setArguments(arguments);
    }

    /**
     * Posts the event with every argument under two keys, a shared one and one with the tag
     * appended, such as CustTimePickerDialog:alarm. A missing tag gives CustTimePickerDialog: and
     * a detached fragment's failure is only printed.
     */
    public final void dispatchResult(String event, Bundle arguments) {
        try {
            Bundle result = new Bundle();
            result.putString("event", event);
            result.putAll(arguments);

            getParentFragmentManager().setFragmentResult(
                    "CustTimePickerDialog", result);

            final String tag = arguments.getString("tag", "");

            getParentFragmentManager().setFragmentResult(
                    "CustTimePickerDialog:" + tag, result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        Bundle arguments = getArguments();

        if (arguments != null)
            dispatchResult("onDialogCancel", arguments);

        logEvent("cancel");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        Bundle arguments = getArguments();

        // Without an activity or arguments, or when building fails, a plain empty Dialog is
        // returned, and requireNonNull throws when there is no activity.
        if (activity != null && arguments != null) {
            try {
                int hourOfDay = arguments.getInt("hourOfDay");
                int minute = arguments.getInt("minute");
                boolean is24HourView = arguments.getBoolean("is24HourView");

                TimePickerDialog dialog = new TimePickerDialog(
                        activity, this, hourOfDay, minute, is24HourView);

                // The neutral button gets no listener here; its click handling is attached when
                // the dialog is shown.
                dialog.setButton(DialogInterface.BUTTON_NEUTRAL,
                        arguments.getString("neutral"), (DialogInterface.OnClickListener) null);

                dialog.setOnShowListener(new TimePickerShowListener(this, arguments));

                return dialog;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The fallback path logs a bare event without suffix, except when restoring saved state.
        if (savedInstanceState == null)
            logEvent(null);

        return new Dialog(Objects.requireNonNull(activity));
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        Bundle arguments = getArguments();

        if (arguments != null) {
            // The chosen time is written back into the arguments, so the result carries it and a
            // re-created dialog opens at it.
            arguments.putInt("hourOfDay", hourOfDay);
            arguments.putInt("minute", minute);

            dispatchResult("onTimeSet", arguments);
        }

        logEvent("timeset");
    }

    public final void logEvent(String suffix) {
        try {
            FragmentActivity activity = getActivity();

            if (activity != null) {
                FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(activity);
                Bundle params = new Bundle();

                Bundle arguments = getArguments();
                // Event name is "aln_tpdlg_<tag>" plus "_<suffix>" when given. For example, tag
                // "alarm" with "cancel" gives "aln_tpdlg_alarm_cancel".
                String event = "aln_tpdlg" + String.format("_%s", arguments != null ? arguments.getString("tag") : "");

                if (suffix != null && !suffix.isEmpty())
                    event += String.format("_%s", suffix);

                // A name longer than 40 characters is cut to its first 39.
                if (event.length() > 40)
                    event = event.substring(0, 39);

                analytics.logEvent(event, params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
