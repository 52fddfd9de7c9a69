package app.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jp.maio.sdk.android.HtmlBasedAdActivity;
import server.LocalServer;
import server.MaioAdServer;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class HtmlAdJobsTest {
    private static final String BASE = MaioAdServer.BASE;
    private Application app;
    private AdManager manager;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws IOException {
        LocalServer.start();
        app = RuntimeEnvironment.getApplication();
        // Static server settings are reset because tests change them: the expiry test sets
        // expiresIn to 0, the store test sets storeUrl.
        MaioAdServer.expiresIn = 3600;
        MaioAdServer.storeUrl = "";
        AdManager.viewLogInterval = 1;
        manager = AdManager.init(app, new WebApiHost(app, "test-app"), "zone1");
        AdCallbacks.listener = new AdListener() {
            @Override
            public void onChangedCanShow(String zoneId, boolean canShow) {
                events.add("canShow " + zoneId + " " + canShow);
            }

            @Override
            public void onFailed(String zoneId) {
                events.add("failed " + zoneId);
            }

            @Override
            public void onClosedAd(String zoneId) {
                events.add("closed " + zoneId);
            }
        };
    }

    @Test
    public void adIsDownloadedAndItsIndexLoadedIntoTheAdActivity() {
        HtmlBasedAdActivity activity = showAd();
        // Bundle version 1 is unzipped under files/WebApiManager/htmls/1/output, and its index
        // page is loaded as a file URL.
        assertEquals("file://" + app.getFilesDir() + "/WebApiManager/htmls/1/output/ad/index.html",
                shadowOf(activity.webView).getLastLoadedUrl());
        // Pressing back finishes the activity and reports closed for zone1.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertTrue(events.toString(), events.contains("closed zone1"));
        // The manager drops the shown ad after the close, and a second showAd checks that a new
        // one loads and shows.
        waitFor(() -> manager.ads.get("zone1") == null);
        showAd();
    }

    @Test
    public void urlParamsAreAppended() {
        // The given plt is replaced by plt=android, x keeps its value, and app id, lang, nws,
        // sdkv, appv and conversion_trace_mode are appended.
        String query = builder(showAd()).appendParams("plt=ios&x=a+b");
        assertTrue(query, query.startsWith("plt=android&x=a+b&appid=test-app&lang="));
        assertTrue(query, query.contains("&nws=mobile&sdkv=1.1.16&appv="));
        assertTrue(query, query.endsWith("&conversion_trace_mode=1"));
    }

    @Test
    public void bundleIndexIsFound() throws Exception {
        String output = "file://" + app.getFilesDir() + "/WebApiManager/htmls/";
        // There is no index.html, so the lone .html entry is used.
        assertEquals(output + "1/output/ad/page.html", unzip(1, "ad/page.html", "ad/logo.png"));
        // b/index.html is chosen over the earlier about.html and the later c/index.html.
        assertEquals(output + "2/output/b/index.html", unzip(2, "a/about.html", "b/index.html", "c/index.html"));
        // With no .html entry at all, unzip throws with this message.
        Exception none = assertThrows(Exception.class, () -> unzip(3, "ad/style.css"));
        assertEquals("unzip failure: index.html not found", none.getMessage());
    }

    @Test
    public void badBundlesAreRefused() {
        // An entry whose name climbs out with ../ is refused with SecurityException, and no file
        // appears outside the output.
        assertThrows(SecurityException.class, () -> unzip(4, "index.html", "../../../evil.html"));
        assertFalse(new File(app.getFilesDir(), "WebApiManager/evil.html").exists());
        // A bundle whose zip file does not exist fails with IOException.
        HtmlBundle missing = new HtmlBundle(app, app.getFilesDir() + "/missing.zip", 5);
        assertThrows(IOException.class, () -> HtmlBundle.unzip(missing));
    }

    @Test
    public void pageCallsDoTheirJobOnTheAdActivity() throws IOException {
        HtmlBasedAdActivity activity = showAd();
        call(activity, "requestOrientation", "{\"orientation\":3}");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

        // __callbackId ties the answer to the page: results come back as
        // javascript:native_callback(id,value) through evaluateJavascript.
        call(activity, "loadAdInfo", "{\"__callbackId\":7}");
        String script = shadowOf(activity.webView).getLastEvaluatedJavascript();
        assertTrue(script, script.startsWith("javascript:native_callback(7,{"));
        assertTrue(script, script.contains("\"baseLogItems\":{\"zone_id\":\"zone1\",\"campaign_id\":\"c1\",\"creative_id\":\"cr1\""));

        // The status arrives later, so the test waits for callback 8 to carry 200.
        call(activity, "sendRequest", "{\"url\":\"" + BASE + "status?s=1\",\"__callbackId\":8}");
        waitFor(() -> "javascript:native_callback(8,200);".equals(shadowOf(activity.webView).getLastEvaluatedJavascript()));
        assertEquals("javascript:native_callback(8,200);", shadowOf(activity.webView).getLastEvaluatedJavascript());
        // Here -1 is already there when the call returns.
        call(activity, "sendRequest", "{\"url\":\"http://example.com/\",\"__callbackId\":9}");
        assertEquals("javascript:native_callback(9,-1);", shadowOf(activity.webView).getLastEvaluatedJavascript());
        // A host that doesn't answer holds up no one; the page hears -1 once the connection ends.
        try (ServerSocket silent = new ServerSocket(0)) {
            call(activity, "sendRequest", "{\"url\":\"http://localhost:" + silent.getLocalPort() + "/\",\"__callbackId\":10}");
            // Just after the call, the last script is still callback 9, so a silent host does not
            // block the call.
            assertEquals("javascript:native_callback(9,-1);", shadowOf(activity.webView).getLastEvaluatedJavascript());
        }
        // Closing the socket at the end of the try ends the connection, and then callback 10 gets
        // -1.
        waitFor(() -> "javascript:native_callback(10,-1);".equals(shadowOf(activity.webView).getLastEvaluatedJavascript()));
        assertEquals("javascript:native_callback(10,-1);", shadowOf(activity.webView).getLastEvaluatedJavascript());

        // openClickUrl starts an intent for the click URL with android params appended and the
        // original query repeated URL-encoded after cd=.
        call(activity, "openClickUrl", "{\"url\":\"" + BASE + "click?ad=1\"}");
        String opened = shadowOf(activity).getNextStartedActivity().getDataString();
        assertTrue(opened, opened.startsWith(BASE + "click?ad=1&plt=android&"));
        assertTrue(opened, opened.contains("&ad_deliver_test=true&vt=" + builder(activity).deviceInfo.getVt() + "&cd=ad%3D1%26plt%3Dandroid"));
        call(activity, "openStoreWithId", "{\"id\":\"com.example.game\"}");
        assertEquals("market://details?id=com.example.game", shadowOf(activity).getNextStartedActivity().getDataString());
        // sendRequestForClickUrl requests the URL itself, with the same appended params.
        call(activity, "sendRequestForClickUrl", "{\"url\":\"" + BASE + "click?ad=2\"}");
        waitFor(() -> MaioAdServer.requests.stream().anyMatch(url -> url.startsWith("/maio/click?ad=2&plt=android&")));

        // With showEndCard true, the WebView is removed and the end card shows while the activity
        // stays open; with false, the activity finishes.
        call(activity, "closeAd", "{\"showEndCard\":true}");
        assertNull(activity.webView.getParent());
        assertEquals(View.INVISIBLE, activity.closeButton.getVisibility());
        assertEquals(View.VISIBLE, activity.endCard.getVisibility());
        assertEquals(View.VISIBLE, activity.endCard.close.getVisibility());
        assertFalse(activity.isFinishing());
        call(activity, "closeAd", "{\"showEndCard\":false}");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void clickWithStoreUrlIsTrackedThenOpensTheStore() throws InterruptedException {
        // Once the server supplies a store URL, the click is first requested on the builder's
        // loadThread and then the store opens.
        MaioAdServer.storeUrl = BASE + "store";
        HtmlBasedAdActivity activity = showAd();
        call(activity, "openClickUrl", "{\"url\":\"" + BASE + "click?ad=3\"}");
        // The join lets the click request finish; idle then runs the posted start of the store
        // intent.
        builder(activity).loadThread.join(10000);
        assertTrue(MaioAdServer.requests.stream().anyMatch(url -> url.startsWith("/maio/click?ad=3&plt=android&")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BASE + "store", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void missingScriptObjectClosesTheAd() {
        HtmlBasedAdActivity activity = showAd();
        // A ReferenceError for another name leaves the ad open; one naming Maio finishes it and
        // reports failed and closed.
        console(activity, "Uncaught ReferenceError: foo is not defined");
        assertFalse(activity.isFinishing());
        console(activity, "Uncaught ReferenceError: Maio is not defined");
        assertTrue(activity.isFinishing());
        assertTrue(events.toString(), events.containsAll(List.of("failed zone1", "closed zone1")));
        // The closed-ad listener drops the shown ad, so the next refresh loads another.
        waitFor(() -> manager.ads.get("zone1") == null);
        assertFalse(manager.showing);
    }

    @Test
    public void viewLogIsStoredOnceAndUploaded() throws Exception {
        HtmlBasedAdActivity activity = showAd();
        String vt = builder(activity).deviceInfo.getVt();
        String viewLog = "{\"queryString\":\"view_completed=true&view_time=15.0\"}";
        // The same view log is sent twice, and the store keeps one entry for this ad's token.
        call(activity, "sendViewLog", viewLog);
        call(activity, "sendViewLog", viewLog);
        List<ViewLogEntry> stored = new ArrayList<>();
        // The store file can hold entries from earlier tests, so only entries whose token matches
        // this ad's vt are counted.
        for (ViewLogEntry entry : readStore()) {
            if (entry.token.equals(vt)) {
                stored.add(entry);
            }
        }
        assertEquals(1, stored.size());
        waitFor(() -> MaioAdServer.viewLogs.stream().anyMatch(body -> body.contains("&vt=" + vt + "&")));
        String body = MaioAdServer.viewLogs.stream().filter(b -> b.contains(vt)).findFirst().get();
        // The upload body starts with the page's query string, followed by plt and the app id.
        assertTrue(body, body.startsWith("view_completed=true&view_time=15.0&plt=android&appid=test-app&"));
        assertTrue(body, body.contains("&ad_deliver_test=true&cd=view_completed%3Dtrue"));
        // The stored entry is marked sent after the upload.
        waitFor(() -> readStore().stream().anyMatch(entry -> entry.token.equals(vt) && entry.sent));
    }

    @Test
    public void refreshTaskReloadsAfterExpiry() throws InterruptedException {
        // With expiresIn 0, the ad loaded by the first run is already expired.
        MaioAdServer.expiresIn = 0;
        int served = MaioAdServer.adRequests.getOrDefault("zone1", 0);
        new AdRefreshTask(manager).run();
        assertEquals(served + 1, (int) MaioAdServer.adRequests.get("zone1"));
        shadowOf(Looper.getMainLooper()).idle();
        // The canShow true event is delivered through the main looper, hence the idle.
        assertEquals(List.of("canShow zone1 true"), events);
        // The wait makes the wall clock pass the zero-length expiry.
        Thread.sleep(5);
        MaioAdServer.expiresIn = 3600;
        // The expired ad is loaded again, bringing the count to served + 2.
        new AdRefreshTask(manager).run();
        assertEquals(served + 2, (int) MaioAdServer.adRequests.get("zone1"));
        // The ad now lasts 3600 s, so this run makes no request.
        new AdRefreshTask(manager).run();
        assertEquals(served + 2, (int) MaioAdServer.adRequests.get("zone1"));
        assertTrue(manager.canShow("zone1"));
    }

    /**
     * Runs the refresh on the calling thread, so show can succeed at once; the activity is built
     * from the started intent and the page load is awaited.
     */
    private HtmlBasedAdActivity showAd() {
        new AdRefreshTask(manager).run();
        assertTrue(manager.show(app, "zone1"));
        HtmlBasedAdActivity activity = Robolectric.buildActivity(HtmlBasedAdActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        waitFor(() -> shadowOf(activity.webView).getLastLoadedUrl() != null);
        return activity;
    }

    private static AdUrlBuilder builder(HtmlBasedAdActivity activity) {
        // Reaches the AdUrlBuilder behind the activity's WebViewClient, so tests can read its
        // deviceInfo and loadThread.
        return (AdUrlBuilder) ((NativeBridgeClient) shadowOf(activity.webView).getWebViewClient()).bridgeHolder.target.builder;
    }

    private static void call(HtmlBasedAdActivity activity, String action, String json) {
        // Asserts that the client consumed the URL.
        assertTrue(shadowOf(activity.webView).getWebViewClient()
                .shouldOverrideUrlLoading(activity.webView, "native://" + action + "/" + Uri.encode(json)));
    }

    private static void console(HtmlBasedAdActivity activity, String message) {
        // Feeds an ERROR console message straight to the WebChromeClient, as the page would.
        shadowOf(activity.webView).getWebChromeClient()
                .onConsoleMessage(new ConsoleMessage(message, "index.html", 1, ConsoleMessage.MessageLevel.ERROR));
    }

    @SuppressWarnings("unchecked")
    private static ArrayList<ViewLogEntry> readStore() {
        // Deserializes the whole list from ViewLogStore.logPath; any failure fails the test.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(ViewLogStore.logPath))) {
            return (ArrayList<ViewLogEntry>) in.readObject();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private String unzip(int version, String... entries) throws Exception {
        File zip = new File(app.getCacheDir(), "bundle" + version + ".zip");
        // Each entry holds the same small HTML snippet; only the names matter to the index lookup.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String entry : entries) {
                out.putNextEntry(new ZipEntry(entry));
                out.write("<p>ad</p>".getBytes());
                out.closeEntry();
            }
        }
        HtmlBundle bundle = new HtmlBundle(app, zip.getPath(), version);
        // The version picks the htmls/<version> output folder; indexUrl is returned.
        HtmlBundle.unzip(bundle);
        return bundle.indexUrl;
    }

    private static void waitFor(BooleanSupplier condition) {
        // Up to 200 rounds of idle then 50 ms of sleep, checked before each round; fails with
        // "timed out".
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
