/*
 * Each test launches MainActivity through AppStart and then drives the billing callbacks directly.
 * It feeds them Purchase and SkuDetails objects built from JSON and checks the results: whether
 * ads are hidden, the app's noticeModified, nav menu items, toasts and dialogs. Static state on
 * MainActivity (skuDetailsList, billingInProgress) outlives each activity, so tearDown resets it
 * before the next test runs.
 */
package app.billing.callbacks;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.lanvaza.flashlight.AppStart;
import com.lanvaza.flashlight.MainActivity;
import com.lanvaza.flashlight.MyApp;
import com.lanvaza.flashlight.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.ads.BillingClientManager;
import app.ads.PurchaseQueryHandler;

/** The hide-ads purchase jobs on the real billing library, with no Play Store on the host. */
@RunWith(RobolectricTestRunner.class)
public class BillingJobsTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private MyApp app;

    @Before
    public void setUp() {
        // AppStart.launch gives a controller that tearDown hands back to AppStart.close.
        controller = AppStart.launch();
        activity = controller.get();
        app = (MyApp) activity.getApplication();
    }

    @After
    public void tearDown() {
        AppStart.close(controller);
        // These statics would otherwise carry loaded rows and an in-progress flag into the next
        // test.
        MainActivity.skuDetailsList.clear();
        MainActivity.billingInProgress = false;
    }

    @Test
    public void refreshWithoutBillingServiceKeepsAdsOnAndRetries() {
        // The count is taken before the clock moves. The host has no billing service, so each
        // setup attempt logs response code 3.
        long failures = setupFailures();
        // Advancing 30 s of main-looper time lets exactly one more setup retry run, as the next
        // assertion expects.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));
        // one more "billing unavailable" setup per 30 s tick
        assertEquals(failures + 1, setupFailures());
        assertFalse(activity.billingManager.billingClient.isReady());
        assertFalse(app.adsReady);
        assertFalse(app.isAdHidden(false));
        // While billing is not ready, neither the hide-ads item nor the subscription item is
        // visible.
        assertMenu(false, false);
    }

    @Test
    public void hideAdsTapOpensSheetWithFreeOptionOnly() {
        AppStart.acceptPrivacyPolicy(activity);
        View button = activity.findViewById(R.id.buttonHideAds);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        shadowOf(getMainLooper()).idle();
        DialogFragment sheet = (DialogFragment) fm().findFragmentByTag("BillingSku");
        assertNotNull(sheet);
        // No SkuDetails are loaded in this test, so the paid layout stays hidden and only the free
        // option shows.
        assertEquals(View.GONE, sheet.getDialog().findViewById(R.id.layoutPaid).getVisibility());
        assertEquals(View.VISIBLE, sheet.getDialog().findViewById(R.id.layoutFree).getVisibility());
        // Opening the sheet leaves no subscription query marked as running.
        assertFalse(MainActivity.subsQueryInProgress);
    }

    @Test
    public void skuDetailsBecomeRowsWithMonthPrice() throws Exception {
        List<String> ids = Arrays.asList(activity.getString(R.string.sku_hide_ads_subs),
                activity.getString(R.string.sku_hide_ads_subs_3m), activity.getString(R.string.sku_hide_ads_subs_12m));
        // answered out of order and with an id nobody asked for
        new SkuDetailsCallback(activity, ids, true).onSkuDetailsResponse(result(0), Arrays.asList(
                sku(ids.get(2), "$9.99", 9_990_000L, "P1Y"), sku("other_item", "$1.00", 1_000_000L, "P1M"),
                sku(ids.get(1), "$2.99", 2_990_000L, "P3M"), sku(ids.get(0), "$0.99", 990_000L, "P1M")));
        List<String> kept = new ArrayList<>();
        for (SkuDetails details : MainActivity.skuDetailsList) kept.add(details.getSku());
        assertEquals(ids, kept);

        MainActivity.showSkuDialog(activity, true);
        shadowOf(getMainLooper()).idle();
        DialogFragment sheet = (DialogFragment) fm().findFragmentByTag("BillingSku");
        ListView list = sheet.getDialog().findViewById(R.id.listViewPaid);
        assertEquals(3, list.getAdapter().getCount());
        // Row 0 is the one-month plan, so it has no per-month price line.
        assertEquals("", monthPrice(list, 0));
        // 2,990,000 / 3 = 996,666 micros: 99.67 cents, rounded up
        assertEquals(activity.getString(R.string.choice_billing_item_subs_description, "$1.00"), monthPrice(list, 1));
        // 9,990,000 / 12 = 832,500 micros: 83.25 cents, rounded up
        assertEquals(activity.getString(R.string.choice_billing_item_subs_description, "$0.84"), monthPrice(list, 2));
        // The row text for the yearly plan is formatted from its price and the year count "1",
        // which comes from P1Y.
        assertEquals(String.format(activity.getString(R.string.choice_billing_item_subs_y), "$9.99", "1"),
                ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.textViewItem)).getText().toString());
    }

    @Test
    public void purchasesFoundByRefreshHideAdsAndShowSubscriptionItem() throws Exception {
        BillingClientManager manager = activity.billingManager;
        String prefix = activity.getString(R.string.sku_hide_ads);
        String subs = activity.getString(R.string.sku_hide_ads_subs);
        List<String> found = new ArrayList<>();
        // only acknowledged purchases with the hide-ads prefix count
        new PurchaseQueryHandler(manager, false, prefix, new PurchaseQueryListener(activity, prefix, found, manager, app, null))
                .onQueryPurchasesResponse(result(0), Arrays.asList(purchase("other_item", 0, true),
                        purchase(subs, 0, true), purchase(activity.getString(R.string.sku_hide_ads_subs_3m), 0, false)));
        assertEquals(Collections.singletonList(subs), found);

        // A one-element array lets the lambda record that the callback ran.
        boolean[] ran = {false};
        // Although the query returns no purchases, the SKU already in found hides ads, sets
        // noticeModified to that SKU, and shows only the subscription menu item.
        new PurchaseRefreshCallback(activity, prefix, found, app, subs, () -> ran[0] = true)
                .onQueryPurchasesResponse(result(0), Collections.emptyList());
        assertTrue(app.isAdHidden(false));
        assertEquals(subs, app.noticeModified);
        assertMenu(false, true);
        assertTrue(ran[0]);

        // a one-time hide-ads purchase hides ads too, with no subscription item
        new PurchaseRefreshCallback(activity, prefix, new ArrayList(), app, "", null)
                .onQueryPurchasesResponse(result(0), Collections.singletonList(purchase(prefix, 0, true)));
        assertTrue(app.isAdHidden(false));
        assertMenu(false, false);

        // a failed query finds nothing: ads come back with the hide-ads item
        new PurchaseRefreshCallback(activity, prefix, new ArrayList(), app, "", null)
                .onQueryPurchasesResponse(result(-1), Collections.singletonList(purchase(prefix, 0, true)));
        assertFalse(app.isAdHidden(false));
        assertNull(app.noticeModified);
        assertMenu(true, false);
    }

    @Test
    public void purchaseResultGivesToastAndState() throws Exception {
        BillingClientManager manager = activity.billingManager;
        // Installing the handler routes onPurchasesUpdated to the toasts checked below.
        manager.purchaseListener = new PurchaseResponseHandler(activity);
        String sku = activity.getString(R.string.sku_hide_ads);

        MainActivity.billingInProgress = true;
        // Code 1 (user canceled) gives a short toast and clears billingInProgress.
        manager.onPurchasesUpdated(result(1), null);
        assertEquals(activity.getString(R.string.billing_canceled), ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
        assertFalse(MainActivity.billingInProgress);

        // Code 7 gives a long toast showing both the number and the library's name for it.
        manager.onPurchasesUpdated(result(7), null);
        assertEquals(String.format(activity.getString(R.string.billing_response_code), 7, "ITEM_ALREADY_OWNED"),
                ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());

        manager.onPurchasesUpdated(result(0), Collections.singletonList(purchase(sku, 0, true)));
        assertEquals(activity.getString(R.string.billing_acknowledged), ShadowToast.getTextOfLatestToast());

        // A purchaseState of 4 in the JSON is what the billing library reports as pending, hence
        // the pending toast.
        manager.onPurchasesUpdated(result(0), Collections.singletonList(purchase(sku, 4, false)));
        assertEquals(activity.getString(R.string.billing_pending), ShadowToast.getTextOfLatestToast());

        // none of these makes the app paid: only the refresh's purchase query does
        assertFalse(app.isAdHidden(false));
    }

    @Test
    public void pickedRowWaitsUntilCancelOrAcknowledge() throws Exception {
        String sku = activity.getString(R.string.sku_hide_ads);
        MainActivity.skuDetailsList.add(sku(sku, "$3.00", 3_000_000L, ""));
        // Picking a row with no billing service opens the "Billing" wait dialog and sets
        // billingInProgress.
        pickRow(0);
        DialogFragment billing = (DialogFragment) fm().findFragmentByTag("Billing");
        assertNotNull(billing);
        assertTrue(MainActivity.billingInProgress);
        // no billing service: the flow never starts, so the wait stays until the user cancels it
        billing.getDialog().cancel();
        shadowOf(getMainLooper()).idle();
        assertFalse(MainActivity.billingInProgress);

        // an unacknowledged purchase is acknowledged; the answer (here "disconnected") ends the wait
        pickRow(0);
        // The handler is set after the pick, so this purchase update reaches it.
        activity.billingManager.purchaseListener = new PurchaseResponseHandler(activity);
        // The toast count is kept to show that the acknowledge path ends without any toast.
        int toasts = ShadowToast.shownToastCount();
        // An unacknowledged purchase triggers an acknowledge call. Its disconnected answer closes
        // the wait dialog and clears the flag, but ads stay shown.
        activity.billingManager.onPurchasesUpdated(result(0), Collections.singletonList(purchase(sku, 0, false)));
        shadowOf(getMainLooper()).idle();
        assertNull(fm().findFragmentByTag("Billing"));
        assertFalse(MainActivity.billingInProgress);
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertFalse(app.isAdHidden(false));
    }

    /**
     * Posts the same result the hide-ads sheet would send for a row tap, under that sheet's key,
     * then idles so MainActivity's listener handles it.
     */
    private void pickRow(int choice) {
        Bundle result = new Bundle();
        result.putString("event", "onDialogChoiceItem");
        result.putInt("choice", choice);
        fm().setFragmentResult("HideAdsBottomSheetDialog", result);
        shadowOf(getMainLooper()).idle();
    }

    private FragmentManager fm() {
        return activity.getSupportFragmentManager();
    }

    private void assertMenu(boolean hideAds, boolean hideAdsSubs) {
        // Menu visibility changes are posted to the main looper, so it is idled before reading the
        // items.
        shadowOf(getMainLooper()).idle();
        Menu menu = activity.navigationView.getMenu();
        assertEquals(hideAds, menu.findItem(R.id.nav_menu_hide_ads).isVisible());
        assertEquals(hideAdsSubs, menu.findItem(R.id.nav_menu_hide_ads_subs).isVisible());
    }

    private static long setupFailures() {
        // Counts only log lines from BillingClientManager reporting setup code 3 (billing
        // unavailable).
        return ShadowLog.getLogsForTag("BillingClientManager").stream()
                .filter(item -> item.msg.equals("onBillingSetupFinished() ResponseCode : 3")).count();
    }

    private static String monthPrice(ListView list, int row) {
        View view = list.getAdapter().getView(row, null, list);
        return ((TextView) view.findViewById(R.id.textViewMonthPrice)).getText().toString();
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage("").build();
    }

    private static Purchase purchase(String sku, int state, boolean acknowledged) throws Exception {
        // The token is derived from the SKU, so each built purchase has a distinct token.
        return new Purchase(new JSONObject().put("productId", sku).put("purchaseState", state)
                .put("acknowledged", acknowledged).put("purchaseToken", "token-" + sku).toString(), "signature");
    }

    private static SkuDetails sku(String sku, String price, long micros, String period) throws Exception {
        // An empty period makes a one-time "inapp" item. Any other period makes a "subs" item that
        // carries subscriptionPeriod.
        JSONObject json = new JSONObject().put("productId", sku).put("type", period.isEmpty() ? "inapp" : "subs")
                .put("price", price).put("price_amount_micros", micros).put("description", "about " + sku);
        if (!period.isEmpty()) json.put("subscriptionPeriod", period);
        return new SkuDetails(json.toString());
    }
}
