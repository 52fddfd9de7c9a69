// Stand-in for the maio SDK's ad activity (the SDK is not served): it shows the zone's ad from
// AdManager.instance in a WebView wired to the page bridge (app.ad.NativeBridgeClient and
// ConsoleLogClient), with the end card behind it, and unzips the ad's HTML bundle into it.
package jp.maio.sdk.android;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;

import org.json.JSONException;
import org.json.JSONObject;

import app.ad.AdCallbacks;
import app.ad.AdInfo;
import app.ad.AdManager;
import app.ad.AdUrlBuilder;
import app.ad.BridgeHolder;
import app.ad.BridgeTarget;
import app.ad.BundleListener;
import app.ad.ConsoleLogClient;
import app.ad.HtmlBundle;
import app.ad.NativeBridgeClient;
import app.ad.TrackingSettings;
import app.ad.UiCallback;
import app.ad.UnzipTask;
import app.ad.ViewLogStore;
import app.ad.ZoneInfo;
import device.DeviceInfo;

public class HtmlBasedAdActivity extends Activity {
    public static final String EXTRA_ZONE_ID = "zone_id";

    /** The zone shown. */
    public Zone zone;
    /** The end card, shown when the page closes the ad with showEndCard. */
    public EndCard endCard;
    /** The close button over the ad page. */
    public View closeButton;
    public ViewGroup root;
    /** The ad page. */
    public WebView webView;

    public static final class Zone {
        private final String zoneId;

        Zone(String zoneId) {
            this.zoneId = zoneId;
        }

        public String getZoneId() {
            return zoneId;
        }
    }

    /** The end card: a close button, hidden until the card is started. */
    public static final class EndCard extends FrameLayout {
        public final Button close;

        EndCard(HtmlBasedAdActivity activity) {
            super(activity);
            close = newCloseButton(activity);
            close.setVisibility(INVISIBLE);
            addView(close);
        }

        /** Starts the card: its close button shows. */
        public void start(int position, boolean muted, int width, int height) {
            close.setVisibility(VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdManager manager = AdManager.instance;
        zone = new Zone(getIntent().getStringExtra(EXTRA_ZONE_ID));
        AdInfo ad = manager.ads.get(manager.zoneAds.get(zone.getZoneId()));
        JSONObject config;
        try {
            config = new JSONObject(ad.config);
        } catch (JSONException e) {
            closeAd();
            return;
        }
        manager.host.applyConfig(config);
        AdUrlBuilder builder = new AdUrlBuilder(this, new DeviceInfo(),
                ViewLogStore.getInstance(manager.host.getBaseUrl() + "viewlog", AdManager.viewLogInterval),
                new TrackingSettings(config), manager.host, new ZoneInfo(config), manager.host.getSettings());
        BridgeHolder holder = new BridgeHolder();
        holder.target = new BridgeTarget(builder);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.setWebViewClient(new NativeBridgeClient(holder));
        webView.setWebChromeClient(new ConsoleLogClient(holder, this));
        endCard = new EndCard(this);
        endCard.setVisibility(View.INVISIBLE);
        closeButton = newCloseButton(this);
        root = new FrameLayout(this);
        root.addView(endCard);
        root.addView(webView);
        root.addView(closeButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        HtmlBundle bundle = new HtmlBundle(this, ad.zipPath, manager.host.getVersion());
        new Thread(new UnzipTask(bundle, new BundleListener(new UiCallback(webView)))).start();
    }

    private static Button newCloseButton(final HtmlBasedAdActivity activity) {
        Button button = new Button(activity);
        button.setText("\u00d7");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.closeAd();
            }
        });
        return button;
    }

    /** Opens the URL (a click) outside the ad. */
    public void openUrl(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** The page's orientation: 1 portrait, 3 landscape, else whichever the device has. */
    public void requestOrientation(int orientation) {
        setRequestedOrientation(orientation == 1 ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                : orientation == 3 ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /** Back closes the ad as the close button does. */
    @Override
    public void onBackPressed() {
        closeAd();
    }

    /** Closes the ad, and tells the manager and the app's listener. */
    public void closeAd() {
        finish();
        AdManager.instance.closedListener.onClosedAd(zone.getZoneId());
        if (AdCallbacks.listener != null) {
            AdCallbacks.listener.onClosedAd(zone.getZoneId());
        }
    }
}
