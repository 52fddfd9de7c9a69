/*
 * Robolectric tests for three dialog fragments, each shown through the fragment manager of a bare
 * FragmentActivity created fresh in setUp. Each dialog is expected to post its button presses,
 * cancels and creation as fragment results under a key of the form "ClassName:tag". The listener
 * appends each result's "event" string to events, so the assertions check the whole ordered
 * sequence. Every action is followed by idling the main looper, because fragment transactions and
 * result delivery are posted rather than run at once. checkButtons runs one button scenario for
 * both confirm dialogs, and the progress test also covers dismissal by tag and rebuilding after
 * recreation.
 */
package com.lanvaza.common;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.lanvaza.flashlight.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The platform Application is configured instead of the app's own, so these dialogs are tested
 * without the app's application class being created.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DialogsTest {
    private FragmentActivity activity;
    private FragmentManager manager;
    /**
     * JUnit builds a new instance for each test, so this list starts empty in every test and
     * collects events from every dialog shown under the registered key.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        // setup() drives the activity to the resumed state, so fragment transactions can commit
        // and dialogs can show.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        manager = activity.getSupportFragmentManager();
    }

    private AlertDialog show(DialogFragment fragment, String key) {
        // Registering again for the same key replaces the earlier listener, so showing a second
        // dialog under one key still records each event once.
        manager.setFragmentResultListener(key, activity, (k, result) -> events.add(result.getString("event")));
        // show commits asynchronously; without the idle that follows, onCreateDialog has not run
        // and getDialog would still be null.
        fragment.show(manager, "dialog");
        shadowOf(getMainLooper()).idle();
        return (AlertDialog) fragment.getDialog();
    }

    private void click(AlertDialog dialog, int which) {
        // performClick runs the dialog's own listener for that button; the idle then lets any
        // posted result reach the listener before the caller asserts.
        dialog.getButton(which).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** first: positive stays open, no negative label, neutral closes; second: negative stays open, then a cancel. */
    private AlertDialog checkButtons(DialogFragment first, DialogFragment second, String key) {
        AlertDialog dialog = show(first, key);
        // The first dialog gets a null negative label, so its negative button must be hidden
        // rather than shown empty.
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertTrue(dialog.isShowing());
        click(dialog, AlertDialog.BUTTON_NEUTRAL);
        assertFalse(dialog.isShowing());
        // Closing removes the fragment as well, which frees the "dialog" tag for the second show.
        assertNull(manager.findFragmentByTag("dialog"));

        AlertDialog other = show(second, key);
        click(other, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(other.isShowing());
        // Cancelling goes through the dialog's cancel path, not a button, and is expected to post
        // onDialogCancel.
        other.cancel();
        shadowOf(getMainLooper()).idle();
        assertFalse(other.isShowing());
        // Both dialogs share the key, so the one listener records all four events in the order the
        // actions happened.
        assertEquals(Arrays.asList("onDialogPositiveClick", "onDialogNeutralClick",
                "onDialogNegativeClick", "onDialogCancel"), events);
        // The first dialog is returned even though it is closed, so callers can still inspect its
        // views.
        return dialog;
    }

    @Test
    public void okCancelButtonsPostUnderTagAndCloseByFlag() {
        // The boolean after each label decides whether that button closes the dialog: false after
        // "Yes" keeps it open, true after "Later" closes it, and false after "No" keeps the second
        // one open.
        AlertDialog dialog = checkButtons(
                new ConfOkCancelDialog("quit", "Title", "Message", "Yes", false, null, true, "Later", true),
                new ConfOkCancelDialog("quit", null, null, null, false, "No", false, null, false),
                "ConfOkCancelDialog:quit");
        assertEquals("Message", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void webViewShowsUrlAndButtonsPostUnderTag() {
        // The shadow WebView loads nothing; it only records the last URL passed to it.
        String url = "http://localhost:18923/site/privacy_en.html";
        AlertDialog dialog = checkButtons(
                new ConfWebViewDialog("cgu", url, "Agree", false, null, true, "Close", true),
                new ConfWebViewDialog("cgu", url, null, false, "Decline", false, null, false),
                "ConfWebViewDialog:cgu");
        // The custom area's first child is the dialog's layout, and the WebView is that layout's
        // first child.
        ViewGroup layout = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
        WebView web = (WebView) layout.getChildAt(0);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // The WebView must be pinned to the parent's start and bottom inside its ConstraintLayout.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) web.getLayoutParams();
        assertEquals(ConstraintLayout.LayoutParams.PARENT_ID, params.startToStart);
        assertEquals(ConstraintLayout.LayoutParams.PARENT_ID, params.bottomToBottom);
    }

    @Test
    public void progressShowsMessagePostsAndDismissesByTag() {
        String key = "CustProgressDialog:load";
        // The layout and the text view id are passed in, and the dialog is expected to put the
        // message into that view.
        AlertDialog dialog = show(new CustProgressDialog("load", R.layout.dialog_progress, R.id.textViewMessage, "Loading"), key);
        assertEquals("Loading", ((TextView) dialog.findViewById(R.id.textViewMessage)).getText().toString());
        // A tag that matches no fragment leaves the dialog showing.
        CustProgressDialog.dismissByTag(manager, "other");
        assertTrue(dialog.isShowing());
        // With the matching tag the dialog closes, and the idle lets the fragment removal
        // complete.
        CustProgressDialog.dismissByTag(manager, "dialog");
        shadowOf(getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertNull(manager.findFragmentByTag("dialog"));

        dialog = show(new CustProgressDialog("load", R.layout.dialog_progress, R.id.textViewMessage, "Loading"), key);
        dialog.cancel();
        shadowOf(getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // onCreateDialog is posted each time a dialog is built, so two shows give two of them
        // before the cancel.
        assertEquals(Arrays.asList("onCreateDialog", "onCreateDialog", "onDialogCancel"), events);

        // Recreated, as after a rotation, the dialog is built again with its message.
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        // This activity has no listener registered, so events is not affected by anything below.
        new CustProgressDialog("load", R.layout.dialog_progress, R.id.textViewMessage, "Loading")
                .show(controller.get().getSupportFragmentManager(), "dialog");
        shadowOf(getMainLooper()).idle();
        controller.recreate();
        // After recreation the fragment manager holds a new fragment instance under the same tag,
        // so the message must survive through the fragment's saved state, not through the
        // constructor call above.
        DialogFragment restored = (DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("dialog");
        assertEquals("Loading", ((TextView) restored.getDialog().findViewById(R.id.textViewMessage)).getText().toString());
    }
}
