package app.ad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.Supplier;

import jp.maio.sdk.android.HtmlBasedAdActivity;
import server.LocalServer;
import server.MaioAdServer;

/**
 * README example for the HTML ad SDK fragment (app/ad): a caller starts the ad manager, whose refresh
 * task loads zone1's ad from the local ad-server stand-in (config fetched, bundle downloaded), shows it (the ad activity unzips the bundle and
 * loads its index page into its WebView), drives one page call (sendViewLog) and waits for the view log
 * to reach the server.
 */
public final class HtmlAdExample {

    private HtmlAdExample() {
    }

    /**
     * JUnitCore runs Example under the RobolectricTestRunner named on it, which supplies the
     * Android classes the test needs.
     */
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Example.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Exit status is 0 only when the test passed, after every failure's trace has been
        // printed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @Config(sdk = 35, application = Application.class)
    public static class Example {
        @Test
        public void run() throws Exception {
            LocalServer.start();
            Application app = RuntimeEnvironment.getApplication();
            // A static field, written before the manager is created; HtmlAdJobsTest sets the same
            // value.
            AdManager.viewLogInterval = 1;
            AdManager manager = AdManager.init(app, new WebApiHost(app, "example-app"), "zone1");
            manager.start(60000);
            // waitFor treats null as "not yet", so false is mapped to null and the wait ends once
            // canShow is true.
            waitFor(() -> manager.canShow("zone1") ? true : null);
            AdInfo ad = manager.ads.get("zone1");
            System.out.println("1. zone1's ad loaded from " + manager.host.getBaseUrl() + "ad/zone1: bundle "
                    + ad.zipPath + " (" + new File(ad.zipPath).length() + " bytes); can show: " + manager.canShow("zone1"));

            manager.show(app, "zone1");
            // show only starts an intent, and Robolectric does not launch it, so the activity is
            // built from the next started intent and taken through setup.
            HtmlBasedAdActivity activity = Robolectric.buildActivity(HtmlBasedAdActivity.class,
                    shadowOf(app).getNextStartedActivity()).setup().get();
            WebView page = activity.webView;
            // The page load is polled until a URL is recorded; it is a file URI, which is why
            // Paths.get(URI.create(index)) can size the file.
            String index = waitFor(() -> shadowOf(page).getLastLoadedUrl());
            System.out.println("2. Bundle unzipped; the ad activity's WebView loaded " + index + " ("
                    + Files.size(Paths.get(URI.create(index))) + " bytes of HTML)");

            String call = "native://sendViewLog/" + Uri.encode("{\"queryString\":\"view_completed=true&view_time=15.0\"}");
            // Calling shouldOverrideUrlLoading directly hands the URL to the ad's WebViewClient,
            // just as a navigation from the page would.
            shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, call);
            System.out.println("3. The page called " + call);
            System.out.println("   stored view logs: " + ViewLogStore.instance.logs.size() + " in " + ViewLogStore.logPath);

            // The empty list maps to null, so polling goes on until the server has recorded a
            // body.
            String body = waitFor(() -> MaioAdServer.viewLogs.isEmpty() ? null : MaioAdServer.viewLogs.get(0));
            System.out.println("4. View log uploaded to " + manager.host.getBaseUrl() + "viewlog (answered 200, sent="
                    + waitFor(() -> ViewLogStore.instance.logs.get(0).sent ? true : null) + "):");
            System.out.println("   " + body);
        }

        /**
         * Polls up to 200 times, 50 ms apart, idling the main looper first each time, and returns
         * the first non-null value; after 200 misses it throws, which fails the test.
         */
        private static <T> T waitFor(Supplier<T> value) throws InterruptedException {
            for (int i = 0; i < 200; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                T result = value.get();
                if (result != null) {
                    return result;
                }
                Thread.sleep(50);
            }
            throw new AssertionError("timed out");
        }
    }
}
