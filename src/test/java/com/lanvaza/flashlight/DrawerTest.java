/*
 * Tests that start the app and tap each navigation drawer item the way a user would: open the
 * drawer with the menu button, then click the item's row. Robolectric draws nothing, so settle
 * calls the drawer's computeScroll to run its slide, and row finds an item's clickable view by its
 * title. Results are checked through started activity intents, the fragment in the container,
 * toasts and stored preferences. For ad items, assertInterstitial checks the pending ad type and
 * the ad unit in the matching slot. Static state in MainActivity and SitePages is reset around
 * each test, because it outlives the activity.
 */
package com.lanvaza.flashlight;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.billingclient.api.BillingResult;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import app.ads.AdsHelper;
import app.billing.callbacks.PurchaseRefreshCallback;
import prefs.PrefsHelper;
import server.SitePages;

/** Each drawer item from the app's start, and the help and info screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private MyApp app;
    private AdsHelper helper;
    /**
     * Saved when the test instance is created, so tearDown can restore the static value that the
     * notice test sets to null.
     */
    private final String noticePublished = SitePages.noticePublished;

    @Before
    public void setUp() {
        Arrays.fill(MainActivity.interstitialAds, null);
        Arrays.fill(MainActivity.adLoading, false);
        MainActivity.pendingAdType = 9;
        controller = AppStart.launch();
        activity = controller.get();
        AppStart.acceptPrivacyPolicy(activity);
        app = (MyApp) activity.getApplication();
        helper = app.adManager;
        while (shadowOf(activity).getNextStartedActivity() != null) ;
    }

    @After
    public void tearDown() {
        SitePages.noticePublished = noticePublished;
        if (light().isChecked()) light().performClick();
        AppStart.close(controller);
        // The static SKU list and query flag would otherwise carry one test's refresh results into
        // the next.
        MainActivity.skuDetailsList.clear();
        MainActivity.subsQueryInProgress = false;
    }

    private CompoundButton light() {
        return activity.findViewById(R.id.toggleButtonLight);
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets the drawer's slide run (Robolectric doesn't draw, so nothing calls computeScroll). */
    private void settle() {
        // 60 steps of 16 ms give about one simulated second, one step per frame.
        for (int i = 0; i < 60; i++) {
            activity.drawerLayout.computeScroll();
            idle(16);
        }
    }

    /** The drawer's row showing the item, or null when the item is hidden. */
    private View row(int id) {
        // findViewsWithText matches text case-insensitively and by substring, so only views whose
        // whole text equals the title are kept.
        MenuItem item = activity.navigationView.getMenu().findItem(id);
        ArrayList<View> found = new ArrayList<>();
        activity.navigationView.findViewsWithText(found, item.getTitle(), View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (!((TextView) view).getText().toString().equals(item.getTitle().toString())) continue;
            // The walk goes up from the text to the first ancestor with a click listener, which is
            // the row, and stops at the navigation view.
            for (View v = view; v != activity.navigationView; v = (View) v.getParent())
                if (v.hasOnClickListeners()) return v;
        }
        return null;
    }

    /** Opens the drawer with the menu button and taps the item, as a user would. */
    private void tap(int id) {
        activity.findViewById(R.id.buttonMenu).performClick();
        settle();
        assertTrue(activity.drawerLayout.isDrawerOpen(GravityCompat.END));
        row(id).performClick();
        settle();
        // isDrawerVisible is false only once the drawer is fully closed, not while it is still
        // sliding.
        assertFalse(activity.drawerLayout.isDrawerVisible(GravityCompat.END));
    }

    private Intent started() {
        // Each call takes the next intent from the queue, so a second call only sees later
        // launches; setUp drains the intents started during launch.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Waits for the URL check (a background thread) to answer and the page to open. */
    private Intent opened() {
        // A one-element array lets the lambda store the intent it found while waitFor polls.
        Intent[] intent = {null};
        assertTrue(AppStart.waitFor(() -> (intent[0] = started()) != null, 5000));
        return intent[0];
    }

    /** The first of the localized URLs, the one the site answers. */
    private String page(int format) {
        return helper.buildLocalizedUrls(activity.getString(format))[0];
    }

    /** The interstitial that the item names is loaded and shown on the user's return. */
    private void assertInterstitial(int id, int unit) {
        // After one second, the pending type must equal the item's id, and slot id - 1 must hold
        // the ad for the given unit; for example, id 1 uses slot 0.
        idle(1000);
        assertEquals(id, MainActivity.pendingAdType);
        assertEquals(activity.getString(unit), MainActivity.interstitialAds[id - 1].adUnitId);
    }

    private Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private void refreshFinds(String... skus) {
        // The SKUs are copied into a modifiable list. The current SKU is the first one, or "" when
        // none is given. Response code 0 is the billing library's OK, and the purchase list is
        // empty.
        String prefix = activity.getString(R.string.sku_hide_ads);
        new PurchaseRefreshCallback(activity, prefix, new ArrayList<>(Arrays.asList(skus)), app,
                skus.length > 0 ? skus[0] : "", null).onQueryPurchasesResponse(
                BillingResult.newBuilder().setResponseCode(0).build(), Collections.emptyList());
        idle(100);
    }

    @Test
    public void helpOpensOverTheMainScreenAndBackLeavesItAsItWas() {
        // The light is turned on first, so the test can check that help and back leave it on.
        light().performClick();
        idle(1000);
        MainFragment main = AppStart.mainFragment(activity);
        View mainView = main.getView();
        tap(R.id.nav_menu_help);
        HelpFragment help = (HelpFragment) top();
        assertTrue(help.isResumed());
        View view = help.getView();
        assertTrue(((ViewGroup) view.findViewById(R.id.adView)).getChildAt(0) instanceof AdView);

        // a touch on the text fades the back button in: faint for 2 s, full 2 s later
        View back = view.findViewById(R.id.buttonBack);
        assertNull(back.getAnimation());
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at (5, 5) on the scroll view is enough to start the fade.
        view.findViewById(R.id.scrollView).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        Animation fade = back.getAnimation();
        Transformation t = new Transformation();
        fade.getTransformation(now, t);
        assertEquals(0.1f, t.getAlpha(), 0.01f);
        fade.getTransformation(now + 4000, t);
        assertEquals(1f, t.getAlpha(), 0.01f);

        // The billing sheet is dismissed before going back, so back acts on the help screen.
        view.findViewById(R.id.buttonHideAds).performClick();
        idle(100);
        FragmentManager fm = activity.getSupportFragmentManager();
        ((DialogFragment) fm.findFragmentByTag("BillingSku")).dismiss();
        idle(100);

        back.performClick();
        idle(100);
        assertSame(main, top());
        assertTrue(main.isResumed());
        // The same view object means the main fragment's view was kept, not rebuilt.
        assertSame(mainView, main.getView());
        assertTrue(light().isChecked());
        // The torch of camera "0" must still be on after returning.
        assertTrue(shadowOf(activity.getSystemService(CameraManager.class)).getTorchMode("0"));
        assertEquals(0, fm.getBackStackEntryCount());
    }

    @Test
    public void infoShowsVersionAndStatusAndItsButtonsOpenTheirPages() {
        MainFragment main = AppStart.mainFragment(activity);
        View mainView = main.getView();
        tap(R.id.nav_menu_info);
        InfoFragment info = (InfoFragment) top();
        View view = info.getView();
        TextView version = view.findViewById(R.id.textViewVersion);
        TextView status = view.findViewById(R.id.textViewHideAds);
        assertEquals("1.9.0", version.getText().toString());
        // The status stays empty until a purchase refresh reports.
        assertEquals("", status.getText().toString());

        // the refresh finds a subscription: the screen follows while it shows
        app.adsReady = true;
        String subs = activity.getString(R.string.sku_hide_ads_subs);
        refreshFinds(subs);
        String paid = activity.getString(R.string.info_hide_ads_paid);
        // The status is updated on the open screen, and the hide-ads button and the banner go
        // away.
        assertEquals(activity.getString(R.string.info_hide_ads, paid), status.getText().toString());
        assertEquals(View.GONE, view.findViewById(R.id.buttonHideAds).getVisibility());
        assertEquals(0, ((ViewGroup) view.findViewById(R.id.adView)).getChildCount());
        // a long press on the icon adds the detail
        view.findViewById(R.id.imageViewIcon).performLongClick();
        // A long press adds the version code in parentheses and the SKU after a colon.
        assertEquals("1.9.0 (1090000)", version.getText().toString());
        assertEquals(activity.getString(R.string.info_hide_ads, paid + ":" + subs), status.getText().toString());

        view.findViewById(R.id.buttonOssLicenses).performClick();
        Intent intent = started();
        assertEquals(OssLicensesMenuActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(activity.getString(R.string.info_oss_licenses), intent.getStringExtra("title"));

        view.findViewById(R.id.buttonGooglePlay).performClick();
        intent = started();
        // The store link must target the Play Store app's package, not just any handler of the
        // URL.
        assertEquals("https://play.google.com/store/apps/details?id=com.lanvaza.flashlight", intent.getDataString());
        assertEquals("com.android.vending", intent.getPackage());

        view.findViewById(R.id.imageViewLogo).performClick();
        assertEquals(page(R.string.appli_ne_url), opened().getDataString());

        // System back must return to the same main fragment and view, with no toast.
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle(100);
        assertSame(main, top());
        assertSame(mainView, main.getView());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void feedbackWritesAMailToTheSupportAddress() {
        tap(R.id.nav_menu_feedback);
        Intent intent = started();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("message/rfc822", intent.getType());
        assertArrayEquals(new String[]{activity.getString(R.string.feedback_mail_address)},
                intent.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(activity.getString(R.string.feedback_subject), intent.getStringExtra(Intent.EXTRA_SUBJECT));
        // The mail body must begin with the package and version lines.
        assertTrue(intent.getStringExtra(Intent.EXTRA_TEXT).startsWith("App : com.lanvaza.flashlight\nVersion : 1.9.0(1090000)\n"));
        assertInterstitial(1, R.string.interstitial_ad_unit_id_feedback);
    }

    @Test
    public void writeReviewAsksForTheReviewThenOpensTheStoreOnceItsAdIsLoaded() {
        // no Play Store on this host: the review request fails and nothing opens
        tap(R.id.nav_menu_write_review);
        idle(1000);
        assertNull(started());
        // Slot 1 stays empty, so no write-review interstitial was loaded on the first tap.
        assertNull(MainActivity.interstitialAds[1]);

        // With interstitial 2 loaded first, the second tap opens the store page.
        activity.loadInterstitial(2, true, false);
        idle(1000);
        tap(R.id.nav_menu_write_review);
        Intent intent = started();
        assertEquals("https://play.google.com/store/apps/details?id=com.lanvaza.flashlight", intent.getDataString());
        assertInterstitial(2, R.string.interstitial_ad_unit_id_write_review);
    }

    @Test
    public void releaseNotesOpenTheSitesPage() {
        tap(R.id.nav_menu_release_notes);
        assertEquals(page(R.string.release_notes_url), opened().getDataString());
        assertInterstitial(4, R.string.interstitial_ad_unit_id_release_notes);
    }

    @Test
    public void noticeOpensTheArticleOrSaysThereIsNone() {
        tap(R.id.nav_menu_notice);
        assertEquals(page(R.string.notice_url), opened().getDataString());
        SharedPreferences prefs = PrefsHelper.getPreferences(activity);
        // The notice's published marker is stored under "notice_modified" when the page opens.
        assertEquals(SitePages.noticePublished, prefs.getString("notice_modified", null));
        assertInterstitial(5, R.string.interstitial_ad_unit_id_notice);

        // With no published notice and no stored marker, the tap gives a toast, opens nothing and
        // stores nothing.
        SitePages.noticePublished = null;
        prefs.edit().remove("notice_modified").commit();
        tap(R.id.nav_menu_notice);
        assertTrue(AppStart.waitFor(() -> activity.getString(R.string.notice_nothing)
                .equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertNull(started());
        assertNull(prefs.getString("notice_modified", null));
    }

    @Test
    public void privacyPolicyOpensThePageOrInTheEeaAsksForConsent() {
        tap(R.id.nav_menu_privacy_policy);
        assertEquals(page(R.string.privacy_policy_url), opened().getDataString());
        assertInterstitial(6, R.string.interstitial_ad_unit_id_privacy_policy);

        ConsentInformation consent = ConsentInformation.getInstance(activity);
        consent.setRequestLocationInEeaOrUnknown(true);
        // Clearing slot 5 lets the final assertInterstitial prove the second tap loaded the ad
        // again.
        MainActivity.interstitialAds[5] = null;
        tap(R.id.nav_menu_privacy_policy);
        assertTrue(AppStart.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 5000));
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        // The first item stores PERSONALIZED and the preference value 1, and no page is opened.
        shadowOf(form).clickOnItem(0);
        idle(100);
        assertFalse(form.isShowing());
        assertEquals(ConsentStatus.PERSONALIZED, consent.getConsentStatus());
        assertEquals(1, PrefsHelper.getPreferences(activity).getInt("privacypolicy", 0));
        assertNull(started());
        assertInterstitial(6, R.string.interstitial_ad_unit_id_privacy_policy);
        // Unlike the start screen, a consent choice made from the drawer must not end the
        // activity.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void hideAdsItemsFollowTheRefreshAndOpenTheirOffers() {
        // without the billing service the refresh never ends: neither item shows
        assertNull(row(R.id.nav_menu_hide_ads));
        assertNull(row(R.id.nav_menu_hide_ads_subs));

        // A refresh that finds no SKU shows only the one-off hide-ads item, which opens the
        // billing sheet.
        refreshFinds();
        assertNull(row(R.id.nav_menu_hide_ads_subs));
        tap(R.id.nav_menu_hide_ads);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("BillingSku"));
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("BillingSku")).dismiss();
        idle(100);

        String subs = activity.getString(R.string.sku_hide_ads_subs_3m);
        // Once a subscription is found, the one-off item is hidden and the subscriptions item
        // opens the store's management page for that SKU.
        refreshFinds(subs);
        assertNull(row(R.id.nav_menu_hide_ads));
        tap(R.id.nav_menu_hide_ads_subs);
        Intent intent = started();
        assertEquals("https://play.google.com/store/account/subscriptions?sku=" + subs
                + "&package=com.lanvaza.flashlight", intent.getDataString());
        assertEquals("com.android.vending", intent.getPackage());
    }
}
