/*
 * Drives a launched MainActivity under Robolectric and checks the main screen's behaviour through
 * its MainFragment. The behaviours covered are the torch and screen-light toggles, SOS blinking,
 * the countdown timer with its background notification, the timer picker's ad gate, double-back
 * exit, and the time, brightness and recent-timer helpers. Each test first calls open(), which
 * stores settings before launch so the screen starts from them, and close() shuts the controller
 * down afterwards. Timed behaviour only moves on as idleFor advances the main looper's clock, or
 * while AppStart.waitFor polls a condition.
 */
package com.lanvaza.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.view.View;

import androidx.preference.PreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The main screen's jobs, from the launched app, then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Set by open(); tests that close or destroy the activity themselves set it to null, so
     * close() does not end it a second time.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private MainFragment fragment;
    private CameraManager camera;

    /** Launches as a returning user (policy agreed) with the given stored settings (key, value ...). */
    private void open(String... settings) {
        // Written before AppStart.launch() so the screen reads them at start; privacypolicy -1 is
        // the value that agreeing to the policy stores, so the launch reaches the main screen.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putInt("privacypolicy", -1);
        // Settings come as key, value pairs, all stored as strings; an odd count reads past the
        // array's end and throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < settings.length; i += 2) editor.putString(settings[i], settings[i + 1]);
        // commit() writes synchronously, so the values are in place before the activity starts.
        editor.commit();
        controller = AppStart.launch();
        activity = controller.get();
        fragment = AppStart.mainFragment(activity);
        assertNotNull(fragment);
        camera = activity.getSystemService(CameraManager.class);
    }

    /**
     * Runs every main-looper task due within the next ms milliseconds and moves the looper's clock
     * on, so delayed posts and timers fire without real waiting.
     */
    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @After
    public void close() {
        if (controller != null) AppStart.close(controller);
    }

    @Test
    public void torchFollowsTheToggleAndMirrorsOutsideChanges() throws Exception {
        open();
        assertTrue(fragment.lightToggle.isEnabled());
        fragment.lightToggle.performClick();
        // Camera id "0" is the torch that the toggle switches.
        assertTrue(shadowOf(camera).getTorchMode("0"));
        fragment.lightToggle.performClick();
        assertFalse(shadowOf(camera).getTorchMode("0"));
        camera.setTorchMode("0", true); // another app switches the torch on
        // The toggle follows the camera's torch callback without a click, so a change made by
        // another app shows on screen.
        assertTrue(fragment.lightToggle.isChecked());
        camera.setTorchMode("0", false);
        assertFalse(fragment.lightToggle.isChecked());
    }

    @Test
    public void screenLightTakesItsBrightnessFromTheBar() {
        // The stored "40" sets the bar to 40, which becomes window brightness 0.4 (progress /
        // 100), as is 70 to 0.7 below.
        open("screen_brightness", "40");
        assertEquals(40, fragment.brightnessBar.getProgress());
        fragment.screenToggle.performClick();
        assertEquals(0.4f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lightMask).getVisibility());
        fragment.brightnessBar.setProgress(70);
        assertEquals(0.7f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        fragment.screenToggle.performClick();
        // -1 is the window's value for following the system brightness, restored when the screen
        // light goes off.
        assertEquals(-1f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.lightMask).getVisibility());
    }

    @Test
    public void sosBlinksTheLightsInThePattern() {
        open();
        List<Boolean> torch = new ArrayList<>();
        // Records each torch state change in the order it arrives, to compare with the pattern.
        camera.registerTorchCallback(new CameraManager.TorchCallback() {
            @Override
            public void onTorchModeChanged(String cameraId, boolean enabled) {
                torch.add(enabled);
            }
        }, null);
        fragment.sosToggle.performClick();
        assertTrue(fragment.lightToggle.isChecked() && fragment.screenToggle.isChecked());
        // Waits up to 10 s for eight recorded changes, enough to compare the start of the pattern.
        AppStart.waitFor(() -> torch.size() >= 8, 10000);
        fragment.sosToggle.performClick();
        // The torch goes on, then changes at each change of the pattern (300 ms steps).
        List<Boolean> expected = new ArrayList<>(Arrays.asList(true));
        // Equal consecutive steps cause no torch change, so only changes are kept: a pattern
        // starting true, true, false, true gives true, false, true.
        for (boolean step : MainFragment.flashPattern)
            if (step != expected.get(expected.size() - 1)) expected.add(step);
        assertEquals(expected.subList(0, 8), torch.subList(0, 8));
        assertTrue(fragment.lightToggle.isChecked()); // the toggles stay on while the lights blink
        // Stopping SOS clears the shared static timer.
        assertEquals(null, MainFragment.flashTimer);
        fragment.sosToggle.performClick(); // SOS on again, then the app is closed
        AppStart.close(controller);
        controller = null;
        // Ending the activity while SOS runs also clears the timer, so no blinking outlives the
        // screen.
        assertEquals(null, MainFragment.flashTimer);
    }

    @Test
    public void timerCountsDownAndAtZeroTurnsOffAndNotifiesInTheBackground() {
        // " 0:01" is hours and minutes, so one minute; timer_sw true shows the timer row.
        open("timer_setting", " 0:01", "timer_sw", "true");
        assertEquals(View.VISIBLE, fragment.timerLayout.getVisibility());
        assertEquals(null, AppStart.dialog(activity, "Timer")); // a set time opens no picker
        fragment.resetButton.performClick();
        fragment.lightToggle.performClick();
        // One minute less 10 s shows as " 0:00:50", now with seconds.
        idleFor(10000);
        assertEquals(" 0:00:50", fragment.timerNowText.getText().toString());
        fragment.screenToggle.performClick(); // a second light refreshes the running timer
        controller.pause().stop(); // the user leaves the app; the torch keeps the timer running
        idleFor(5000);
        NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        // Notification id 1 carries the same remaining time as the screen.
        assertEquals(fragment.timerNowText.getText().toString(),
                shadowOf(notifications).getNotification(1).extras.getString(Notification.EXTRA_TEXT));
        // After 15 s, 45 s remain, so 50 s more takes the timer to zero, which turns the torch and
        // its toggle off.
        idleFor(50000);
        assertFalse(shadowOf(camera).getTorchMode("0"));
        assertFalse(fragment.lightToggle.isChecked());
        Notification complete = shadowOf(notifications).getNotification(1);
        assertEquals(activity.getString(R.string.timer_complete), complete.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Complete", complete.getChannelId());
        // No alarm stays scheduled once the timer has finished.
        assertTrue(shadowOf(activity.getSystemService(AlarmManager.class)).getScheduledAlarms().isEmpty());
        controller.destroy();
        // The activity is already destroyed, so close() must skip it.
        controller = null;
    }

    @Test
    public void timerPicksWhileAdsShowGoThroughTheGate() {
        open("timer_setting", " 0:05", "timer_setting1", " 0:10");
        fragment.timerSetText.performClick(); // the time picker
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog picker = (TimePickerDialog) AppStart.dialog(activity, "Timer");
        // Picks 0:20, a time different from both stored ones, so the check can tell which time is
        // applied.
        picker.updateTime(0, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Picking while ads show opens the ConfHideAds dialog instead of applying the time.
        assertNotNull(AppStart.dialog(activity, "ConfHideAds"));
        assertEquals(" 0:05", fragment.timerSetText.getText().toString());
        fragment.timerSpinner.setSelection(1); // a recent timer
        idleFor(100);
        assertEquals(" 0:05", fragment.timerSetText.getText().toString());
        // The neutral answer watches a rewarded ad; its free period lets the picked time through.
        AppStart.clickDialogButton(activity, "ConfHideAds", DialogInterface.BUTTON_NEUTRAL);
        // The time finally applied is the spinner's " 0:10", not the picker's 0:20.
        AppStart.waitFor(() -> fragment.timerSetText.getText().toString().equals(" 0:10"), 10000);
        assertEquals(" 0:10", fragment.timerSetText.getText().toString());
        // During the free period the hide-ads button is gone.
        assertEquals(View.GONE, fragment.hideAdsButton.getVisibility());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        open();
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.press_again_exit), ShadowToast.getTextOfLatestToast());
        // 2.1 s is past the two-second window, so the next back counts as a first press again and
        // only shows the toast.
        idleFor(2100);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void timeTextsAreFormattedAndParsed() {
        open();
        // 3723400 ms is 1 h 2 min 3.4 s; the fraction of a second is dropped, and without seconds
        // only " 1:02" is shown.
        assertEquals(" 1:02:03", fragment.formatMillis(3723400, true));
        assertEquals(" 1:02", fragment.formatMillis(3723400, false));
        assertEquals(" 0:00:00", fragment.formatMillis(100L * 3600000, true)); // hours wrap at 100
        // 1 h 30 min is 5,400,000 ms.
        assertEquals(5400000, fragment.toMillis(fragment.formatTime(1, 30, 0, false)));
        assertEquals(3723000, fragment.toMillis(" 1:02:03"));
        // Text that cannot be parsed, and null, both give 0.
        assertEquals(0, fragment.toMillis("soon"));
        assertEquals(0, fragment.toMillis(null));
    }

    @Test
    public void savedTimerSettingsKeepTheLatestFirstWithoutRepeats() {
        open("timer_setting", " 0:05", "timer_setting1", " 0:10", "timer_setting2", " 0:15");
        // Saving a stored value moves it to the front rather than adding it twice.
        fragment.saveTimerSetting(" 0:10");
        assertEquals(Arrays.asList(" 0:10", " 0:05", " 0:15"), fragment.loadTimerSettings());
        // i % 10 gives " 1:01" to " 1:09", then " 1:00", ten new values that push out all three
        // earlier ones, leaving " 1:00" first and " 1:01" last.
        for (int i = 1; i <= 10; i++) fragment.saveTimerSetting(" 1:0" + (i % 10));
        List<String> settings = fragment.loadTimerSettings();
        assertEquals(10, settings.size()); // the oldest fell off
        assertEquals(" 1:00", settings.get(0));
        assertEquals(" 1:01", settings.get(9));
    }

    @Test
    public void brightnessIsClampedToTheWindowRange() {
        open();
        // Progress 0 gives 0.01 instead of 0, and 150 is held down to 1.0.
        fragment.applyBrightness(true, 0);
        assertEquals(0.01f, activity.getWindow().getAttributes().screenBrightness, 0.0001f);
        fragment.applyBrightness(true, 150);
        assertEquals(1f, activity.getWindow().getAttributes().screenBrightness, 0.0001f);
    }
}
