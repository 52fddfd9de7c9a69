/*
 * Robolectric tests of the web ad spot against SpotServer under LocalServer. AdConfig loads a
 * WebAdSpot's settings and its two slots, WebAdSpot.show places them into a container, and
 * SpotTimerTask retries failed loads and reloads expired or stale slots. Connectivity broadcasts
 * pause and resume the spot, and AdConditionGroup evaluates nested condition JSON. Each test
 * begins with tearDown's cleanup, so it gets a fresh AdConfig singleton with no timer left over
 * from an earlier test. The events list records listener callbacks in arrival order, and every
 * wait polls with the main looper idled between checks.
 */
package ad.spot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import logging.AdLogger;
import server.LocalServer;
import server.SpotServer;
import support.EventLogger;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class SpotJobsTest {
    /**
     * A synchronized list, because the test reads it while the listener adds to it.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private Activity activity;
    private AdConfig config;
    private WebAdSpot spot;

    @Before
    public void setUp() throws IOException {
        LocalServer.start();
        // tearDown also runs here, so a singleton or timer left by any earlier test in the same
        // process is cleared before init.
        tearDown();
        // requests is static and shared, so it is cleared here to keep indexes such as
        // requests.get(0) pointing at this test's calls.
        SpotServer.requests.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Created with true; loadFillsTheSpotAndItsSlots shows that the load request then ends
        // with &test=true.
        config = AdConfig.init(activity, true);
        // Points requests at LocalServer's /spot path, which is why recorded paths start with
        // /spot.
        config.baseUrl = LocalServer.BASE_URL + "/spot";
        spot = new WebAdSpot();
        spot.pid = "P1";
        // The space shows percent-encoding: the load request carries mid=M%202.
        spot.mid = "M 2";
        spot.sid = "S3";
        // Each callback appends one word to events; onClose is logged as "pause", the word the
        // network-loss test looks for.
        spot.startCallback = new AdEventListener() {
            @Override
            public void onLoadFinished() {
                events.add("loaded");
            }

            @Override
            public void onRefresh() {
                events.add("refresh");
            }

            @Override
            public void onError(ErrorCode errorCode) {
                events.add("error " + errorCode);
            }

            @Override
            public void onClose() {
                events.add("pause");
            }

            @Override
            public void onComplete() {
                events.add("complete");
            }
        };
    }

    @After
    public void tearDown() {
        // The timer is cancelled before the singleton is dropped, so no SpotTimerTask from this
        // config keeps running into the next test.
        if (AdConfig.instance != null && AdConfig.instance.timer != null) {
            AdConfig.instance.timer.cancel();
        }
        AdConfig.instance = null;
        // Static, so it is reset to 200 after failedLoadPutsTheSpotInErrorAndLoadsAgainAfter60s
        // sets it to 500.
        SpotServer.status = 200;
    }

    @Test
    public void loadFillsTheSpotAndItsSlots() {
        // Registering starts the load; waitForAds holds until the spot is START with two ready
        // slots.
        config.registerSpot(spot);
        waitForAds();
        String request = SpotServer.requests.get(0);
        // The first recorded request is the spot-environment call, with pid, the encoded mid and
        // asid as query parameters.
        assertTrue(request, request.startsWith("/spot/app/apiRich/ad_spot_environment.ashx?pid=P1&mid=M%202&asid=S3&spt=android&appid="));
        assertTrue(request, request.endsWith("&test=true"));
        assertEquals(2, spot.adCount);
        assertEquals(30, spot.refreshInterval);
        assertTrue(spot.expireDate.after(new Date()));
        for (AdSlot slot : spot.adItems) {
            // Each slot's own url param was fetched from the server; substring strips BASE_URL so
            // the path can be matched against the recorded ones.
            assertTrue(SpotServer.requests.contains(slot.params.get("url").substring(LocalServer.BASE_URL.length())));
            assertTrue(slot.getExpiresAt().after(new Date()));
            // Slot HTML arrives through loadDataWithBaseURL and defines ShowAdBefore, the function
            // the show script calls later.
            assertTrue(shadowOf(slot.webView).getLastLoadDataWithBaseURL().data.contains("function ShowAdBefore("));
        }
        // One loaded event for each of the two slots.
        assertEquals(List.of("loaded", "loaded"), events);
    }

    @Test
    public void showHeldBeforeTheLoadRunsOnceWithShowAdBeforeAndAnImpression() throws Exception {
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        config.registerSpot(spot);
        // Show is called before the load has finished, so the spot has to hold it and show a slot
        // once one is ready; the 320x100 size and the 2f scale reappear in the ShowAdBefore JSON.
        spot.show(activity, null, new Point(320, 100), false, container, new EventLogger(), null, false, true, false, false, 2f);
        AdSlot shown = showAndWait(container);
        assertEquals(1, container.getChildCount());
        assertEquals(1, spot.displayCount);
        // The shown slot receives its frame as a javascript: URL calling ShowAdBefore with a JSON
        // string; the scale 2f is written as 2.
        String script = shadowOf(shown.webView).getLastLoadedUrl();
        assertTrue(script, script.startsWith("javascript:ShowAdBefore('{\"x\":0,\"y\":0,\"width\":320,\"height\":100,"));
        assertTrue(script, script.endsWith("\"fullScreen\":true,\"landscape\":false,\"transparent\":false,\"scale\":2,\"iconParams\":{}}');"));
        // The impression counts once the slot's impUrl has reached the server.
        waitFor(() -> SpotServer.requests.contains(shown.params.get("impUrl").substring(LocalServer.BASE_URL.length())));
        assertEquals(1, spot.impressionCount);
        shadowOf(shown.webView).getWebViewClient().shouldOverrideUrlLoading(shown.webView, "natvu://spot?callback=onSpot");
        assertEquals("javascript:onSpot(" + spot.toResponseJson(new EventLogger(), null, false) + ");",
                shadowOf(shown.webView).getLastLoadedUrl());
    }

    @Test
    public void failedLoadPutsTheSpotInErrorAndLoadsAgainAfter60s() {
        // A 500 reply makes the load fail with ErrorCode RESPONSE, and in test mode a toast shows
        // the error.
        SpotServer.status = 500;
        config.registerSpot(spot);
        waitFor(() -> spot.state == PlayState.ERROR);
        waitFor(() -> events.contains("error RESPONSE"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("AdSdk Test Mode Message \n[error] RESPONSE"));
        SpotServer.status = 200;
        // Run at once, even with status 200 restored, the task leaves the spot in ERROR, because a
        // retry waits until 60 s after errorTime.
        new SpotTimerTask(config).run();
        assertEquals(PlayState.ERROR, spot.state);
        // new Date() is the wall clock, which Robolectric doesn't move: the error is moved 61 s back instead.
        spot.errorTime = new Date(spot.errorTime.getTime() - 61000);
        new SpotTimerTask(config).run();
        waitForAds();
        // Two environment requests: the failed one and the retry.
        assertEquals(2, SpotServer.requests.stream().filter(r -> r.contains("ad_spot_environment")).count());
    }

    @Test
    public void timerReloadsExpiredAndStaleSlots() {
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        config.registerSpot(spot);
        spot.show(activity, null, new Point(320, 100), false, container, null, null, false, false, false, false, 1f);
        AdSlot shown = showAndWait(container);
        // The spot has exactly two slots, at indexes 0 and 1, so XOR with 1 picks the slot that is
        // not shown.
        AdSlot other = spot.adItems.get(spot.adItems.indexOf(shown) ^ 1);
        AdWebView shownView = shown.webView;
        // new Date() is the wall clock, which Robolectric doesn't move: the times are moved back instead.
        shown.stateChangedAt = new Date(System.currentTimeMillis() - 61000);
        // The other slot expired 1 ms ago.
        other.expiresAt = new Date(System.currentTimeMillis() - 1);
        new SpotTimerTask(config).run();
        // One timer run sets both slots to LODING: the shown one because its state last changed
        // over 60 s ago, the other because it has expired.
        assertEquals(AdState.LODING, shown.state);
        assertEquals(AdState.LODING, other.state);
        waitForAds();
        // Four /spot/ad/ requests: two from the first load plus one reload for each slot.
        assertEquals(4, SpotServer.requests.stream().filter(r -> r.startsWith("/spot/ad/")).count());
        // The reloaded slot gets a new AdWebView, while the old one is still attached to its
        // parent.
        assertNotSame(shownView, shown.webView);
        assertNotNull(shownView.getParent());
        assertTrue(spot.isShowable());
    }

    @Test
    @SuppressWarnings("deprecation")
    public void networkLossReleasesTheSpotsAndItsReturnResumesThem() {
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        config.registerSpot(spot);
        spot.show(activity, null, new Point(320, 100), false, container, null, null, false, false, false, false, 1f);
        showAndWait(container);
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network followed by a CONNECTIVITY_ACTION broadcast is seen by the spot as
        // a loss; idle lets the receiver run.
        shadowOf(manager).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PlayState.PAUSE, spot.state);
        assertTrue(spot.adItems.isEmpty());
        // The ViewGroup that show put in the container is emptied.
        assertEquals(0, ((ViewGroup) container.getChildAt(0)).getChildCount());
        assertNull(config.session);
        assertTrue(events.contains("pause"));

        // A connected Wi-Fi network and a second broadcast make the spot load again, open a new
        // session and fire onRefresh.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitForAds();
        assertNotNull(config.session);
        assertTrue(events.contains("refresh"));
    }

    @Test
    public void conditionsEvaluatePerLogicConditionRules() throws Exception {
        // An item is true when contain and action differ.
        assertEquals(Boolean.TRUE, evaluate("AND", false, "[" + items("OR", false, true, false) + "]"));
        // Contain and action agree here, so the single item is false and the AND is false.
        assertEquals(Boolean.FALSE, evaluate("AND", false, "[" + items("OR", false, true, true) + "]"));
        // AND over a true item (true,false) and a false item (true,true).
        assertEquals(Boolean.FALSE, evaluate("AND", false, "[" + items("AND", false, true, false, true, true) + "]"));
        // XOR over the same two items: exactly one is true.
        assertEquals(Boolean.TRUE, evaluate("AND", false, "[" + items("XOR", false, true, false, true, true) + "]"));
        // The inner group is true, because (false,true) differ; the outer "not" turns the result
        // false.
        assertEquals(Boolean.FALSE, evaluate("AND", true, "[" + items("OR", false, false, true) + "]"));
        // First group: OR of one true item, flipped by its "not" to false. Second: a nested AND
        // holding one true detail group. OR of false and true gives true.
        assertEquals(Boolean.TRUE, evaluate("OR", false, "[" + items("OR", true, false, true) + ","
                + "{\"operator\":\"AND\",\"not\":false,\"conditions\":[" + items("OR", false, true, false) + "]}]"));
        // An empty group is false, whatever its "not".
        assertEquals(Boolean.FALSE, evaluate("AND", true, "[]"));
        // A detail group with no "not" key and an empty conditionDetails list is refused with an
        // AdException carrying RESPONSE.
        AdException error = assertThrows(AdException.class, () -> evaluate("AND", false, "[{\"operator\":\"OR\",\"conditionDetails\":[]}]"));
        assertEquals(ErrorCode.RESPONSE, error.errorCode);
    }

    @Test
    public void responseJsonHoldsTheSpotForThePage() throws Exception {
        // With testMode false, "test" reads "false", and refreshInterval 30 is written as
        // refreshTime.
        config.testMode = false;
        spot.mid = "M2";
        spot.refreshInterval = 30;
        assertEquals("{\"status\":\"succeed\",\"result\":{\"pid\":\"P1\",\"mid\":\"M2\",\"sid\":\"S3\",\"test\":\"false\",\"refreshTime\":30}}",
                spot.toResponseJson(null, null, false));
        // With a logger pair and true, iconParams and nativeAdParams (requestAdCount 1) are added,
        // and refreshTime becomes 0 rather than 30.
        assertEquals("{\"status\":\"succeed\",\"result\":{\"pid\":\"P1\",\"mid\":\"M2\",\"sid\":\"S3\",\"test\":\"false\","
                        + "\"iconParams\":{},\"nativeAdParams\":{\"requestAdCount\":1},\"refreshTime\":0}}",
                spot.toResponseJson(new EventLogger(), new AdLogger(), true));
    }

    private static Boolean evaluate(String operator, boolean not, String conditions) throws Exception {
        // Wraps the conditions in an outer group with the given operator and "not", then parses it
        // with a null second argument.
        return AdConditionGroup.parseGroup(new JSONObject("{\"operator\":\"" + operator + "\",\"not\":" + not
                + ",\"conditions\":" + conditions + "}"), null).evaluate();
    }

    /** A detail group; each pair of flags is one item's contain and action. */
    private static String items(String operator, boolean not, boolean... flags) {
        StringBuilder details = new StringBuilder();
        // Steps by two, one item per pair, so flags must come in pairs; the fixed ct and nm values
        // are the same for every item.
        for (int i = 0; i < flags.length; i += 2) {
            details.append(i == 0 ? "" : ",").append("{\"ct\":1,\"nm\":\"n\",\"contain\":").append(flags[i])
                    .append(",\"action\":").append(flags[i + 1]).append("}");
        }
        return "{\"operator\":\"" + operator + "\",\"not\":" + not + ",\"conditionDetails\":[" + details + "]}";
    }

    /**
     * Waits for show to add a view to the container, then for both slots to be ready, and returns
     * the slot in DISPLAING; get() throws if no slot is displaying.
     */
    private AdSlot showAndWait(FrameLayout container) {
        waitFor(() -> container.getChildCount() > 0);
        waitForAds();
        return spot.adItems.stream().filter(slot -> slot.state == AdState.DISPLAING).findFirst().get();
    }

    private void waitForAds() {
        // Ready means the spot is START with two slots, each DISPLAYABLE or DISPLAING.
        waitFor(() -> spot.state == PlayState.START && spot.adItems.size() == 2
                && spot.adItems.stream().allMatch(slot -> slot.state == AdState.DISPLAYABLE || slot.state == AdState.DISPLAING));
    }

    /**
     * Checks before each round, for up to 200 rounds of idle then 20 ms of sleep, and fails with
     * "timed out" if the condition still does not hold.
     */
    private static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
