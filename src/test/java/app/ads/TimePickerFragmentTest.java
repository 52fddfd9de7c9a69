/*
 * Shows a TimePickerFragment on a bare FragmentActivity and checks that each button press and a
 * cancel are posted as fragment results under "CustTimePickerDialog:alarm". Four dialogs are shown
 * one after another in a single test, and all of their results collect in one shared list in
 * posting order. The test also checks that the neutral button closes the dialog only when the
 * closing flag is true, and that an empty neutral label hides that button.
 */
package app.ads;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TimePickerFragmentTest {
    /**
     * The activity is built through setup(), so its fragment manager is resumed and can show
     * dialogs straight away.
     */
    private final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    /**
     * Results pile up across all four showings in the one test, so the final assertion checks
     * their order over the whole sequence.
     */
    private final List<Bundle> results = new ArrayList<>();

    private TimePickerDialog show(String neutral, boolean neutralClose) {
        FragmentManager manager = activity.getSupportFragmentManager();
        // Registering again for the same key replaces the earlier listener, so each showing still
        // leads to exactly one collector.
        manager.setFragmentResultListener("CustTimePickerDialog:alarm", activity, (k, result) -> results.add(result));
        TimePickerFragment fragment = new TimePickerFragment("alarm", 7, 30, true, neutral, neutralClose);
        fragment.show(manager, "picker");
        // Idling the main looper commits the show transaction, so getDialog() returns the created
        // dialog rather than null.
        shadowOf(getMainLooper()).idle();
        return (TimePickerDialog) fragment.getDialog();
    }

    private void click(TimePickerDialog dialog, int which) {
        // Idling after the click delivers the fragment result that the click posted to the
        // listener.
        dialog.getButton(which).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void buttonsAndCancelPostUnderTagAndCloseByFlag() {
        TimePickerDialog dialog = show("Reset", false);
        click(dialog, AlertDialog.BUTTON_NEUTRAL);
        // With the closing flag false, the neutral button posts its event but leaves the dialog
        // open.
        assertTrue(dialog.isShowing());
        // Setting the picker to 9:45 before the positive click makes the onTimeSet result carry
        // those values.
        dialog.updateTime(9, 45);
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());

        dialog = show("", true);
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
        click(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());

        dialog = show("Reset", true);
        click(dialog, AlertDialog.BUTTON_NEUTRAL);
        assertFalse(dialog.isShowing());

        dialog = show("", false);
        // Cancelling rather than clicking a button is what produces the onDialogCancel event.
        dialog.cancel();
        shadowOf(getMainLooper()).idle();
        assertFalse(dialog.isShowing());

        List<String> events = new ArrayList<>();
        for (Bundle result : results) events.add(result.getString("event"));
        // The expected order follows the showings: neutral and positive from the first, negative
        // from the second, neutral from the third, and cancel from the fourth.
        assertEquals(Arrays.asList("onDialogNeutralClick", "onTimeSet", "onDialogNegativeClick",
                "onDialogNeutralClick", "onDialogCancel"), events);
        // Index 1 is the onTimeSet result from the first dialog.
        assertEquals(9, results.get(1).getInt("hourOfDay"));
        assertEquals(45, results.get(1).getInt("minute"));
    }
}
