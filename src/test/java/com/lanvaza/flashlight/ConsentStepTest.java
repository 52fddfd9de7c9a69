/*
 * Tests for the first start inside the EEA. Each test prepares the host and forces the EEA
 * location through ConsentInformation, then launches MainActivity. start() waits for one of three
 * outcomes: an alert dialog showing, the main fragment present, or the activity finishing. The
 * tests then check the consent status and the "privacypolicy" preference. Choosing the form's
 * second item stores NON_PERSONALIZED with the value 2. Closing the form without a choice stores 0
 * and ends the activity.
 */
package com.lanvaza.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The start screen's consent step inside the EEA: the consent form (outside it, StartScreenTest's policy dialog). */
@RunWith(RobolectricTestRunner.class)
public class ConsentStepTest {
    /**
     * The default shared preferences, read and written directly to check and reset the stored
     * choice.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    private static ActivityController<MainActivity> start() {
        // The launcher intent makes the activity start as it does from the home screen.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity activity = controller.get();
        // The result of the wait is not used; each caller asserts which outcome it expects.
        AppStart.waitFor(() -> (ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()) || AppStart.mainFragment(activity) != null || activity.isFinishing(), 10000);
        return controller;
    }

    @Test
    public void insideTheEeaTheFormAsksOnceAndTheChoiceIsKept() {
        AppStart.prepareHost();
        ConsentInformation.getInstance(RuntimeEnvironment.getApplication()).setRequestLocationInEeaOrUnknown(true);
        ActivityController<MainActivity> controller = start();
        MainActivity activity = controller.get();
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        assertNull(AppStart.dialog(activity, "PrivacyPolicy"));
        // The form lists two choices, and clickOnItem(1) picks the second.
        assertEquals(2, shadowOf(form).getItems().length);
        shadowOf(form).clickOnItem(1);
        assertTrue(AppStart.waitFor(() -> AppStart.mainFragment(activity) != null, 10000));
        assertEquals(ConsentStatus.NON_PERSONALIZED, ConsentInformation.getInstance(activity).getConsentStatus());
        assertEquals(2, prefs.getInt("privacypolicy", 0));
        AppStart.close(controller);

        // The next start finds the choice made: no form, no policy dialog.
        prefs.edit().putInt("privacypolicy", 0).commit();
        controller = start();
        assertNotNull(AppStart.mainFragment(controller.get()));
        // The latest alert dialog is still the old form, so no new dialog was shown on this start.
        assertSame(form, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(2, prefs.getInt("privacypolicy", 0));
        AppStart.close(controller);
    }

    @Test
    public void insideTheEeaClosingTheFormWithoutAChoiceEndsTheApp() {
        AppStart.prepareHost();
        ConsentInformation.getInstance(RuntimeEnvironment.getApplication()).setRequestLocationInEeaOrUnknown(true);
        ActivityController<MainActivity> controller = start();
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().isFinishing());
        // The default of -1 makes the assertion fail if the key is absent, so the test proves 0
        // was actually written.
        assertEquals(0, prefs.getInt("privacypolicy", -1));
        AppStart.close(controller);
    }
}
