/*
 * Launches the app with no policy answer stored and checks the first-run privacy-policy dialog,
 * shown over the ConsentFlow fragment, and its three answers. Agreeing opens the main screen and
 * stores -1 under privacypolicy, while the ads consent status stays UNKNOWN. The negative button
 * opens the policy page and leaves the dialog up, and cancelling finishes the activity. launch()
 * asserts the fragment and the dialog before each test, and close() ends the activity afterwards.
 */
package com.lanvaza.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import app.billing.callbacks.ConsentFlow;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The start screen outside the EEA (the consent stand-in's default): the privacy-policy dialog and its three answers. */
@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void launch() {
        controller = AppStart.launch();
        activity = controller.get();
        // Until the policy is answered, the container holds the consent fragment rather than
        // MainFragment.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ConsentFlow);
        assertNotNull(AppStart.dialog(activity, "PrivacyPolicy"));
    }

    @After
    public void close() {
        AppStart.close(controller);
    }

    @Test
    public void agreeingOpensTheMainScreenAndIsRemembered() {
        AppStart.acceptPrivacyPolicy(activity);
        assertNotNull(AppStart.mainFragment(activity));
        assertEquals(-1, PreferenceManager.getDefaultSharedPreferences(activity).getInt("privacypolicy", 0));
        // Agreeing to the policy does not by itself set an ads consent status.
        assertEquals(ConsentStatus.UNKNOWN, ConsentInformation.getInstance(activity).getConsentStatus());
    }

    @Test
    public void readingOpensThePolicyPageAndKeepsTheDialog() {
        AppStart.clickDialogButton(activity, "PrivacyPolicy", DialogInterface.BUTTON_NEGATIVE);
        Intent[] opened = new Intent[1];
        // The page opens later, so the test polls for up to 10 s; the one-element array lets the
        // lambda hand back the intent it found.
        AppStart.waitFor(() -> (opened[0] = shadowOf(activity).getNextStartedActivity()) != null, 10000);
        assertEquals(Intent.ACTION_VIEW, opened[0].getAction());
        // The message argument makes a failure show the URL that was actually opened.
        assertTrue(opened[0].getDataString(), opened[0].getDataString().startsWith("http://localhost:18923/site/privacy"));
        assertNotNull(AppStart.dialog(activity, "PrivacyPolicy"));
    }

    @Test
    public void cancellingFinishesTheActivity() {
        // Cancelling, unlike the buttons, is not an answer to the dialog; it ends the activity
        // instead.
        AppStart.dialog(activity, "PrivacyPolicy").cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
