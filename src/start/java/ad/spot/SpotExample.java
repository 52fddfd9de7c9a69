/*
 * Runs a spot SDK walkthrough as a Robolectric test under JUnit. It starts a local HTTP server,
 * points AdConfig at it, and registers and shows a spot before any ad has loaded. It then polls
 * the main looper until the ad is on screen, and prints the requests the server received and each
 * slot's state. Finally it drives the page's WebView client with two natvu URLs, one to fetch spot
 * data and one to close the ad.
 */
package ad.spot;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Point;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.function.BooleanSupplier;

import server.LocalServer;
import server.SpotServer;

/**
 * README example for the ad SDK fragment (ad/spot): a caller sets AdConfig up with the base URL of the
 * local ad-server stand-in, registers a spot and shows it in a container before it is loaded (the SDK
 * holds the show until an ad is in), printing each event its listener receives; then the shown page
 * asks for the spot's data and closes the ad, as its script would.
 */
public final class SpotExample {

    private SpotExample() {
    }

    /**
     * Runs the test class from a plain main; each failure prints its trace, and the exit code is 0
     * only when every test passed.
     */
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Example.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @Config(sdk = 35, application = Application.class)
    public static class Example {
        @Test
        public void run() throws Exception {
            LocalServer.start();
            // setup takes the activity through create, start and resume, so the container gets a
            // window.
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            FrameLayout container = new FrameLayout(activity);
            activity.setContentView(container);

            AdConfig config = AdConfig.init(activity, true);
            // Every spot request goes to the local server under /spot, which is why the wait below
            // matches the prefix /spot/imp.
            config.baseUrl = LocalServer.BASE_URL + "/spot";
            System.out.println("1. AdConfig set up: ad server " + config.baseUrl + ", test mode " + config.testMode);

            // One listener serves as both the spot's startCallback, which the posted SDK tasks
            // notify, and the show's callback.
            AdEventListener listener = new AdEventListener() {
                @Override
                public void onLoadFinished() {
                    System.out.println("   event: onLoadFinished (an ad of the spot is loaded)");
                }

                @Override
                public void onLoadFailed() {
                    System.out.println("   event: onLoadFailed");
                }

                @Override
                public void onRefresh() {
                    System.out.println("   event: onRefresh");
                }

                @Override
                public void onError(ErrorCode errorCode) {
                    System.out.println("   event: onError " + errorCode);
                }

                @Override
                public void onLoaded(List<?> items) {
                    System.out.println("   event: onLoaded " + items.size());
                }

                @Override
                public void onClose() {
                    System.out.println("   event: onClose (paused)");
                }

                @Override
                public void onComplete() {
                    System.out.println("   event: onComplete");
                }
            };
            WebAdSpot spot = new WebAdSpot();
            spot.pid = "P1";
            spot.mid = "M2";
            spot.sid = "S3";
            // The posted tasks skip a null startCallback, so setting it before registering is what
            // lets load events reach the listener.
            spot.startCallback = listener;
            config.registerSpot(spot);
            // The show is called while nothing is loaded: the spot keeps the request and runs it
            // once a slot becomes displayable.
            spot.show(activity, listener, new Point(320, 100), false, container, null, null, false, false, false,
                    false, 1f);
            System.out.println("2. Spot S3 registered and shown at once: state " + spot.state
                    + ", the show is held until an ad is in");

            // Waits for a view in the container, no slot still loading, and an impression request
            // the server recorded.
            waitFor(() -> container.getChildCount() > 0
                    && spot.adItems.stream().noneMatch(slot -> slot.state == AdState.LODING)
                    && SpotServer.requests.stream().anyMatch(request -> request.startsWith("/spot/imp")));
            System.out.println("3. Spot " + spot.state + " with " + spot.adCount + " ads; requests the stand-in got:");
            for (String request : SpotServer.requests) {
                System.out.println("   GET " + request);
            }
            AdSlot shown = null;
            for (AdSlot slot : spot.adItems) {
                System.out.println("   slot " + slot.params.get("url") + ": " + slot.state);
                if (slot.state == AdState.DISPLAING) {
                    shown = slot;
                }
            }
            AdWebView page = shown.webView;
            System.out.println("4. Shown in the container; its page got " + shadowOf(page).getLastLoadedUrl());
            System.out.println("   and its impression was sent: " + shown.params.get("impUrl"));

            // Calls the client as the page's navigation would; getLastLoadedUrl then shows what
            // the client loaded in reply.
            shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "natvu://spot?callback=onSpot");
            System.out.println("5. The page asked natvu://spot?callback=onSpot and got "
                    + shadowOf(page).getLastLoadedUrl());
            System.out.println("6. The page closes the ad (natvu://close):");
            shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "natvu://close");
            // Runs whatever the close posted to the main thread before the container is inspected.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("   slot " + shown.state + "; the ad's holder in the container has "
                    + ((ViewGroup) container.getChildAt(0)).getChildCount() + " views left");
        }

        /**
         * Polls up to 200 times with a 50 ms sleep, about 10 s in all, idling the main looper each
         * round so handler posts run, then checks once more.
         */
        private static void waitFor(BooleanSupplier condition) throws InterruptedException {
            for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            if (!condition.getAsBoolean()) {
                throw new AssertionError("timed out");
            }
        }
    }
}
