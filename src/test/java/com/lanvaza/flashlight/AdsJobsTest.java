/*
 * Tests that start MainActivity the way the app starts and check interstitials, the hide-ads
 * appeal, and the free hide-ads reward with its period. Ad state lives in static MainActivity
 * fields (the interstitialAds slots, adLoading and the pending types), which outlive any one
 * activity, so setUp clears them before each launch. The tests read that state directly, find
 * dialogs by tag through AppStart, and read or write dates and the reward period through the
 * application's AdsHelper. Time rules are exercised by storing past dates with hoursAgo and by
 * moving the main looper's clock forward with idle.
 */
package com.lanvaza.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import javax.crypto.Cipher;

import app.ads.AdsHelper;

/** Interstitials, the hide-ads appeal, the free hide-ads reward and its period, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class AdsJobsTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * The application's AdsHelper; tests store appeal dates and read the reward period through it.
     */
    private AdsHelper helper;

    @Before
    public void setUp() {
        // A new process: no ads loaded or pending.
        Arrays.fill(MainActivity.interstitialAds, null);
        Arrays.fill(MainActivity.adLoading, false);
        MainActivity.pendingAdType = MainActivity.pendingAppealType = 9;
        MainActivity.progressShown = MainActivity.subsQueryInProgress = false;
        controller = AppStart.launch();
        activity = controller.get();
        // The privacy policy is accepted first, so the main screen and its ads come up.
        AppStart.acceptPrivacyPolicy(activity);
        helper = ((MyApp) activity.getApplication()).adManager;
        // One simulated second lets startup loads finish, so slot 6 already holds an interstitial
        // in the tests that read it.
        idle(1);
    }

    @After
    public void tearDown() {
        // Only clicked when on, because toggleLight flips the state instead of setting it.
        if (((CompoundButton) activity.findViewById(R.id.toggleButtonLight)).isChecked()) toggleLight();
        AppStart.close(controller);
    }

    private static void idle(int seconds) {
        // idleFor advances the looper's clock and runs every task due within that span, so work
        // delayed up to that many seconds also runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private void toggleLight() {
        activity.findViewById(R.id.toggleButtonLight).performClick();
        idle(1);
    }

    /**
     * The hide-ads button and the banner must agree: visible button means the container holds
     * exactly one AdView. Any mismatch fails here, so each call checks both signals.
     */
    private boolean adsShown() {
        ViewGroup banner = activity.findViewById(R.id.adView);
        boolean shown = activity.findViewById(R.id.buttonHideAds).getVisibility() == View.VISIBLE;
        assertEquals(shown, banner.getChildCount() == 1 && banner.getChildAt(0) instanceof AdView);
        return shown;
    }

    /**
     * For example, hoursAgo("appeal_hideads", 25) stores a date 25 hours before now, which is
     * outside the 24-hour window.
     */
    private void hoursAgo(String key, int hours) {
        Calendar date = Calendar.getInstance();
        date.add(Calendar.HOUR_OF_DAY, -hours);
        helper.storeDate(key, date);
    }

    @Test
    public void lightToggleShowsInterstitial7OnceLoaded() {
        // Marking the appeal as shown one hour ago keeps it inside its 24-hour window, so the
        // toggle shows the interstitial instead.
        hoursAgo("appeal_hideads", 1);
        // Slot 6 is zero-based and holds the seventh interstitial.
        InterstitialAd loaded = MainActivity.interstitialAds[6];
        assertNotNull(loaded);
        toggleLight();
        // Shown (its slot emptied) and the next one preloaded; no appeal within 24 h.
        assertNull(AppStart.dialog(activity, "AppealHideAds"));
        assertNotNull(MainActivity.interstitialAds[6]);
        // A different object in the slot shows the old ad was used and a new one loaded.
        assertNotSame(loaded, MainActivity.interstitialAds[6]);
        toggleLight();
    }

    @Test
    public void appealDialogAtMostOnceIn24hAndItsButtons() {
        // With no appeal date stored, the first toggle shows the appeal instead, and the loaded
        // interstitial stays in its slot.
        InterstitialAd loaded = MainActivity.interstitialAds[6];
        toggleLight();
        assertNotNull(AppStart.dialog(activity, "AppealHideAds"));
        assertSame(loaded, MainActivity.interstitialAds[6]);
        // Cancel: the interstitial it stood in for is shown; no second appeal.
        AppStart.clickDialogButton(activity, "AppealHideAds", DialogInterface.BUTTON_NEGATIVE);
        idle(1);
        assertNull(AppStart.dialog(activity, "AppealHideAds"));
        assertNotSame(loaded, MainActivity.interstitialAds[6]);
        toggleLight();
        assertNull(AppStart.dialog(activity, "AppealHideAds"));

        // 23 h later still none; after 25 h it comes back. OK: the hide-ads subscriptions sheet.
        hoursAgo("appeal_hideads", 23);
        toggleLight();
        assertNull(AppStart.dialog(activity, "AppealHideAds"));
        hoursAgo("appeal_hideads", 25);
        toggleLight();
        AppStart.clickDialogButton(activity, "AppealHideAds", DialogInterface.BUTTON_POSITIVE);
        // The billing sheet appears only after asynchronous work, so the test polls for it for up
        // to 10 s.
        assertTrue(AppStart.waitFor(() -> AppStart.dialog(activity, "BillingSku") != null, 10000));
        AppStart.dialog(activity, "BillingSku").cancel();
        idle(1);

        // Neutral: the free hide-ads reward.
        hoursAgo("appeal_hideads", 25);
        toggleLight();
        AppStart.clickDialogButton(activity, "AppealHideAds", DialogInterface.BUTTON_NEUTRAL);
        assertNotNull(AppStart.dialog(activity, "FreeHideAdsProgress"));
        idle(1);
        assertNull(AppStart.dialog(activity, "FreeHideAdsProgress"));
        // After one simulated second, the progress dialog is gone, the reward period has begun and
        // the ads are hidden.
        assertTrue(helper.isWithinPeriod());
        assertFalse(adsShown());
    }

    @Test
    public void freeHideAdsHidesAdsAndASecondRewardExtendsTheEnd() {
        assertTrue(adsShown());
        activity.findViewById(R.id.buttonHideAds).performClick();
        assertTrue(AppStart.waitFor(() -> AppStart.dialog(activity, "BillingSku") != null, 10000));
        // The free row of the billing sheet starts the rewarded-ad flow.
        AppStart.dialog(activity, "BillingSku").findViewById(R.id.layoutFree).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A cancelled progress dialog is not brought back on resume; the ad still answers.
        AppStart.dialog(activity, "FreeHideAdsProgress").cancel();
        shadowOf(Looper.getMainLooper()).idle();
        // The pause and resume check that the cancelled progress dialog is not reshown.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(AppStart.dialog(activity, "FreeHideAdsProgress"));
        idle(1);
        assertTrue(helper.isWithinPeriod());
        assertFalse(adsShown());
        Calendar start = helper.getPeriodStart(false);
        Calendar end = helper.getPeriodStart(true);
        // Each reward is worth 120 minutes: the difference between the two dates in milliseconds,
        // divided by 60000.
        assertEquals(120, (end.getTimeInMillis() - start.getTimeInMillis()) / 60000);

        activity.loadRewardedAd();
        idle(1);
        assertEquals(start, helper.getPeriodStart(false));
        // A second reward keeps the start and moves the end 120 minutes further. For example, an
        // end at start + 120 min becomes start + 240 min.
        assertEquals(120, (helper.getPeriodStart(true).getTimeInMillis() - end.getTimeInMillis()) / 60000);
    }

    @Test
    public void periodInThePastShowsAdsAgainAfterThePoll() throws Exception {
        activity.loadRewardedAd();
        // Ten seconds lets the reward load and take effect.
        idle(10);
        assertFalse(adsShown());

        // The stored period, as RewardEarnedListener writes it, but ended an hour ago.
        Calendar start = Calendar.getInstance();
        start.add(Calendar.HOUR_OF_DAY, -3);
        Calendar end = Calendar.getInstance();
        end.add(Calendar.HOUR_OF_DAY, -1);
        // A fixed locale keeps the digits independent of the host's default locale.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.JAPAN);
        String period = format.format(start.getTime()) + "," + format.format(end.getTime());
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        // A key store must be loaded before its entries can be read.
        keyStore.load(null);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keyStore.getCertificate("Default").getPublicKey());
        // The ciphertext is Base64-encoded so it can be stored as a string under "rwperiod".
        helper.storeString("rwperiod", Base64.encodeToString(cipher.doFinal(period.getBytes()), Base64.DEFAULT));
        // Writing the period does not change the screen at once.
        assertFalse(adsShown());
        idle(10);
        // Within ten simulated seconds, the periodic check reads the ended period and shows the
        // ads again.
        assertTrue(adsShown());
    }
}
