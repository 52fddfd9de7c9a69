package com.lanvaza.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.google.android.play.core.review.testing.FakeReviewManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.Calendar;

import app.ads.AdsHelper;
import prefs.PrefsHelper;
import server.SitePages;

/** The update, review and notice prompts as MainActivity's PromptScheduler runs them. */
@RunWith(RobolectricTestRunner.class)
public class PromptSchedulerTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private MainActivity.PromptScheduler scheduler;
    private AdsHelper helper;
    private SharedPreferences prefs;
    private ShadowApplication shadowApp;

    @Before
    public void launch() {
        prefs = PrefsHelper.getPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putInt("privacypolicy", -1).commit();
        controller = AppStart.launch();
        activity = controller.get();
        scheduler = activity.promptScheduler;
        helper = ((MyApp) activity.getApplication()).adManager;
        shadowApp = shadowOf(RuntimeEnvironment.getApplication());
        while (shadowApp.getNextStartedActivity() != null) ;
    }

    @After
    public void close() {
        AppStart.close(controller);
    }

    /** Enters a step the way the cycle does: advance() from the step before it. */
    private void enterStep(int step) {
        scheduler.step = step - 1;
        scheduler.advance();
    }

    private void idleFor(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static Calendar ago(int field, int amount) {
        Calendar c = Calendar.getInstance();
        c.add(field, -amount);
        return c;
    }

    private AppUpdateInfo availableUpdate(int versionCode) {
        FakeAppUpdateManager store = new FakeAppUpdateManager(activity);
        store.setUpdateAvailable(versionCode);
        return store.getAppUpdateInfo().getResult();
    }

    /** The update check as step 1 sees it: the store reports an update with this version code. */
    private void offerUpdate(int versionCode) {
        enterStep(1);
        assertTrue(scheduler.inProgress);
        new UpdateCheckListener(scheduler, helper).onSuccess(availableUpdate(versionCode));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void noPlayStoreWatchdogMovesTheUpdateStepOn() {
        // MainFragment's onResume started step 1; with no Play Store its task fails.
        assertEquals(1, (int) scheduler.step);
        idleFor(119);
        assertEquals(1, (int) scheduler.step);
        idleFor(2);
        assertTrue(scheduler.step > 1);
    }

    @Test
    public void updateDialogForANewVersionCodeAndItsButtons() {
        offerUpdate(1100000);
        AlertDialog dialog = (AlertDialog) AppStart.dialog(activity, "UpdateCheck");
        assertNotNull(dialog);
        assertTrue(shadowOf(dialog).getMessage().toString().contains("1.10.0"));

        // Release notes: opens the localized page and runs the update check again.
        AppStart.clickDialogButton(activity, "UpdateCheck", DialogInterface.BUTTON_NEUTRAL);
        assertTrue(AppStart.waitFor(() -> shadowApp.peekNextStartedActivity() != null, 5000));
        assertTrue(shadowApp.getNextStartedActivity().getDataString().endsWith("/site/release-en.html"));
        assertEquals(1, (int) scheduler.step);
        assertTrue(scheduler.inProgress);
        assertEquals("", prefs.getString("update_code", ""));

        // Cancel button: remembers the code and moves on a minute later, store not opened.
        new UpdateCheckListener(scheduler, helper).onSuccess(availableUpdate(1100000));
        shadowOf(Looper.getMainLooper()).idle();
        AppStart.clickDialogButton(activity, "UpdateCheck", DialogInterface.BUTTON_NEGATIVE);
        assertEquals("1100000", prefs.getString("update_code", ""));
        assertNull(shadowApp.getNextStartedActivity());
        idleFor(61);
        assertTrue(scheduler.step > 1);

        // The answered code is not offered again.
        offerUpdate(1100000);
        assertNull(AppStart.dialog(activity, "UpdateCheck"));
        assertTrue(scheduler.step > 1);

        // Update button: a newer code opens the app's store page.
        offerUpdate(1110000);
        AppStart.clickDialogButton(activity, "UpdateCheck", DialogInterface.BUTTON_POSITIVE);
        assertEquals("1110000", prefs.getString("update_code", ""));
        Intent store = shadowApp.getNextStartedActivity();
        assertEquals("com.android.vending", store.getPackage());
        assertTrue(store.getDataString().endsWith("id=" + activity.getPackageName()));
        assertFalse(helper.getStoredString("update_check", "").isEmpty());
    }

    @Test
    public void reviewStepOnlyWhenDue() {
        // start_date was stored at the start: not due, straight on to the notice step.
        enterStep(2);
        assertEquals(3, (int) scheduler.step);

        helper.storeDate("start_date", ago(Calendar.DATE, 6));
        enterStep(2);
        assertEquals(2, (int) scheduler.step);
        assertTrue(scheduler.inProgress);
        // With no Play Store the request fails and the cycle moves on.
        assertTrue(AppStart.waitFor(() -> scheduler.step == 3, 5000));

        // A review flow that completes stores review_date; after that the step is never due.
        FakeReviewManager reviews = new FakeReviewManager(activity);
        scheduler.inProgress = true;
        new ReviewRequestListener(scheduler, reviews, helper).onComplete(reviews.requestReviewFlow());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs.getString("review_date", "").isEmpty());
        enterStep(2);
        assertEquals(3, (int) scheduler.step);
    }

    @Test
    public void noticeDialogForANewArticleOnly() {
        SitePages.noticePublished = "2026-02-03T04:05:06+00:00";
        enterStep(3);
        assertTrue(AppStart.waitFor(() -> AppStart.dialog(activity, "Notice") != null, 5000));
        AppStart.clickDialogButton(activity, "Notice", DialogInterface.BUTTON_POSITIVE);
        assertEquals(SitePages.noticePublished, prefs.getString("notice_modified", ""));
        idleFor(61);
        assertEquals(0, (int) scheduler.step);

        // The stored article is not shown again; the step ends at once.
        prefs.edit().remove("loop_time").commit();
        enterStep(3);
        assertTrue(AppStart.waitFor(() -> scheduler.step == 0, 5000));
        assertNull(AppStart.dialog(activity, "Notice"));
    }

    @Test
    public void oneHourGuardDefersTheCycle() {
        enterStep(4);
        assertEquals(0, (int) scheduler.step);
        assertFalse(prefs.getString("loop_time", "").isEmpty());
        // A resume within the hour leaves the cycle where it is.
        scheduler.advance();
        assertEquals(0, (int) scheduler.step);
        idleFor(1800);
        assertEquals(0, (int) scheduler.step);
        // An hour on, the posted retry starts the next cycle.
        helper.storeDate("loop_time", ago(Calendar.MINUTE, 61));
        idleFor(1800);
        assertTrue(scheduler.step > 0);
    }
}
