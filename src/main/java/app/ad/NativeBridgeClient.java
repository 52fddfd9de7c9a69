package app.ad;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import jp.maio.sdk.android.HtmlBasedAdActivity;

import org.json.JSONException;
import org.json.JSONObject;

import encoding.UrlEncoder;
import logging.EventLogger;

public class NativeBridgeClient extends WebViewClient {
    public final BridgeHolder bridgeHolder;

    public NativeBridgeClient(BridgeHolder bridgeHolder) {
        this.bridgeHolder = bridgeHolder;
    }

    /**
     * Matches case-insensitively. A rule with a leading dot matches only by suffix, so ".ads.test"
     * accepts "cdn.ads.test" but not "ads.test". A plain rule accepts the host itself or any
     * subdomain, so "ads.test" accepts "ads.test" and "cdn.ads.test" but not "badads.test". A null
     * host, or a null or empty rule, never matches.
     */
    private static boolean matchesHost(String host, String allowedHost) {
        if (host == null || allowedHost == null || allowedHost.isEmpty()) {
            return false;
        }
        String h = host.toLowerCase(Locale.ROOT);
        String a = allowedHost.toLowerCase(Locale.ROOT);
        if (a.startsWith(".")) {
            return h.endsWith(a);
        }
        return h.equals(a) || h.endsWith("." + a);
    }

    @Override
    public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        // Load errors lead only to an EventLogger call; nothing else reacts to them.
        EventLogger.log(null);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
        EventLogger.log(null);
        // A file: request returns null, so the WebView loads it itself. Every other scheme gets an
        // empty response with no MIME type, encoding or body, so remote resources never reach the
        // page.
        if (webResourceRequest.getUrl().getScheme().equals("file")) {
            return null;
        }
        return new WebResourceResponse(null, null, null);
    }

    // Handles native:// calls from the ad page; the host names the action and the
    // last path segment carries its JSON parameters.
    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        EventLogger.log(null);
        if (!url.startsWith("native://")) {
            return false;
        }
        BridgeTarget bridgeTarget = bridgeHolder.target;
        // With no target on the bridge holder this throws before any parsing happens.
        Objects.requireNonNull(bridgeTarget);
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        JSONObject params;
        try {
            String lastPathSegment = uri.getLastPathSegment();
            if (TextUtils.isEmpty(lastPathSegment)) {
                params = null;
            } else {
                params = new JSONObject(lastPathSegment);
            }
            if (params == null) {
                return true;
            }
        } catch (Exception e) {
            return true;
        }
        // The callback id is optional; without it, native_callback receives the literal null as
        // its first argument.
        String callbackId = null;
        try {
            callbackId = params.getString("__callbackId");
        } catch (JSONException ignored) {
        }
        Objects.requireNonNull(host);
        // Orientation defaults to 2; only a requested 1 or 3 passes through, so a request of 5
        // becomes 2. A missing orientation key drops the request.
        int orientation = 2;
        String script;
        switch (host) {
            case "requestOrientation":
                try {
                    int requested = params.getInt("orientation");
                    if (requested != 1) {
                        if (requested == 3) {
                            orientation = 3;
                        }
                    } else {
                        orientation = 1;
                    }
                } catch (JSONException e) {
                    return true;
                }
                ((AdUrlBuilder) bridgeTarget.builder).activity.requestOrientation(orientation);
                return true;
            case "openClickUrl": {
                String clickUrl;
                try {
                    clickUrl = params.getString("url");
                } catch (JSONException e) {
                    return true;
                }
                AdUrlBuilder adUrlBuilder = (AdUrlBuilder) bridgeTarget.builder;
                Thread thread = adUrlBuilder.loadThread;
                // A click is ignored while the previous click's load thread is still alive, so
                // rapid taps do not start parallel loads.
                if (thread != null && thread.isAlive()) {
                    return true;
                }
                try {
                    // Rebuilds the URL as the part before the first '?' plus the query with device
                    // parameters appended; a malformed URL leaves clickUrl unchanged.
                    String[] split = clickUrl.split("\\?");
                    clickUrl = split[0] + "?" + adUrlBuilder.appendParams(new URL(clickUrl).getQuery());
                } catch (MalformedURLException ignored) {
                }
                // ad_deliver_test and vt are added after the query. cd then carries the encoded
                // query of the whole tracked URL, so the cd value covers those two parameters as
                // well.
                String trackedUrl = String.format("%s&ad_deliver_test=%s&vt=%s", clickUrl, adUrlBuilder.trackingSettings.getAdDeliverTest(), adUrlBuilder.deviceInfo.getVt());
                String requestUrl = String.format("%s&cd=%s", trackedUrl, UrlEncoder.encode(Uri.parse(trackedUrl).getEncodedQuery()));
                // With a non-empty store URL the load runs on a ClickUrlTask thread kept in
                // loadThread; otherwise the activity opens the URL directly.
                if (adUrlBuilder.appSettings.getStoreUrl() != null && !adUrlBuilder.appSettings.getStoreUrl().equals("")) {
                    try {
                        adUrlBuilder.loadThread = new Thread(new ClickUrlTask(adUrlBuilder, requestUrl));
                        adUrlBuilder.loadThread.start();
                        return true;
                    } catch (Exception e) {
                        return true;
                    }
                }
                adUrlBuilder.activity.openUrl(requestUrl);
                return true;
            }
            case "loadAdInfo": {
                AdUrlBuilder adUrlBuilder = (AdUrlBuilder) bridgeTarget.builder;
                Objects.requireNonNull(adUrlBuilder);
                String adInfo = null;
                try {
                    // Builds the JSON the page runs on: device platform, feature flags,
                    // conversion-trace query names, base log ids, the click-log setting, the
                    // completion tracking URL, and the skip, mute and forced-view timing from the
                    // zone and host.
                    JSONObject info = new JSONObject();
                    JSONObject device = new JSONObject();
                    device.put("plt", "android");
                    device.put("sdkv", "1.1.16");
                    info.put("device", device);
                    JSONObject featureFlags = new JSONObject();
                    featureFlags.put("clickTrackingAndOpenWithStoreId", true);
                    info.put("featureFlags", featureFlags);
                    JSONObject conversionItems = new JSONObject();
                    conversionItems.put("conversion_trace_mode", adUrlBuilder.host.getSettings().getConversionTraceMode());
                    conversionItems.put("ct_ctid_query_name", adUrlBuilder.host.getSettings().getCtCtidQueryName());
                    conversionItems.put("ct_amid_query_name", adUrlBuilder.host.getSettings().getCtAmidQueryName());
                    conversionItems.put("ct_adid_query_name", adUrlBuilder.host.getSettings().getCtAdidQueryName());
                    conversionItems.put("ct_cb_query_name", adUrlBuilder.host.getSettings().getCtCbQueryName());
                    conversionItems.put("ct_hzid_query_name", adUrlBuilder.host.getSettings().getCtHzidQueryName());
                    conversionItems.put("shzi", adUrlBuilder.host.getSettings().getShzi());
                    info.put("conversionItems", conversionItems);
                    JSONObject baseLogItems = new JSONObject();
                    baseLogItems.put("zone_id", adUrlBuilder.zoneInfo.getZoneId());
                    baseLogItems.put("campaign_id", adUrlBuilder.host.getSettings().getCampaignIdQuery());
                    baseLogItems.put("creative_id", adUrlBuilder.host.getCreativeId());
                    baseLogItems.put("ad_media_id", adUrlBuilder.host.getSettings().getAdMediaId());
                    info.put("baseLogItems", baseLogItems);
                    JSONObject settings = new JSONObject();
                    settings.put("log_click_url", adUrlBuilder.trackingSettings.getSettings().logClickUrl);
                    info.put("settings", settings);
                    info.put("view_completed_tracking_url", adUrlBuilder.host.getViewCompletedTrackingUrl());
                    info.put("ec", adUrlBuilder.host.getSettings().getEc());
                    info.put("isDefaultMute", adUrlBuilder.zoneInfo.isDefaultMute());
                    info.put("allowed_skip", adUrlBuilder.zoneInfo.isAllowedSkip());
                    info.put("skippable_after_sec", adUrlBuilder.zoneInfo.getSkippableAfterSec());
                    info.put("force_view_seconds", adUrlBuilder.host.getForceViewSeconds());
                    adInfo = info.toString();
                } catch (JSONException ignored) {
                }
                // A JSONException leaves adInfo null, and the page gets no callback.
                if (adInfo == null) {
                    return true;
                }
                // The object is inlined as a JavaScript literal and is evaluated after the switch.
                script = String.format("javascript:native_callback(%s,%s);", callbackId, adInfo);
                break;
            }
            case "sendViewLog": {
                String queryString;
                try {
                    queryString = params.getString("queryString");
                } catch (JSONException e) {
                    return true;
                }
                // A view log needs both view_completed and view_time in the query; the
                // NoSuchElementException caught below drops the call when either lookup fails.
                QueryParams query = new QueryParams(queryString);
                boolean incomplete;
                float viewTime;
                try {
                    // Anything but the text true for view_completed counts as incomplete. For
                    // example, view_completed=true&view_time=12.5 gives incomplete false and 12.5
                    // seconds, which is reported as 12.
                    incomplete = !Boolean.parseBoolean(query.get("view_completed"));
                    viewTime = Float.parseFloat(query.get("view_time"));
                } catch (NoSuchElementException e) {
                    return true;
                }
                AdUrlBuilder adUrlBuilder = (AdUrlBuilder) bridgeTarget.builder;
                Objects.requireNonNull(adUrlBuilder);
                // The page's query gets the device parameters, then vt and ad_deliver_test; the
                // body then adds cd as the encoding of that same string.
                if (queryString != null) {
                    queryString = String.format("%s&vt=%s&ad_deliver_test=%s", adUrlBuilder.appendParams(queryString), adUrlBuilder.deviceInfo.getVt(), adUrlBuilder.trackingSettings.getAdDeliverTest());
                }
                String body = String.format("%s&cd=%s", queryString, UrlEncoder.encode(queryString));
                ViewLogEntry viewLogEntry = new ViewLogEntry(adUrlBuilder.zoneInfo.getLogZoneId(), String.valueOf(adUrlBuilder.host.getCampaignId()), String.valueOf(adUrlBuilder.host.getCreativeId()), String.valueOf(viewTime), incomplete, adUrlBuilder.deviceInfo.getVt(), body, Boolean.FALSE, Calendar.getInstance().getTime());
                // addEntry returns false for an entry whose token is already stored, so a repeated
                // view is neither saved nor reported. The maxEntries setting is passed as
                // addEntry's retention window in minutes.
                if (adUrlBuilder.logStore.addEntry(viewLogEntry, adUrlBuilder.trackingSettings.getSettings().maxEntries)) {
                    ErrorReporter.reportView((int) viewTime, incomplete, 1, adUrlBuilder.zoneInfo.getLogZoneId());
                }
                return true;
            }
            case "openStoreWithId": {
                String storeId;
                try {
                    storeId = params.getString("id");
                } catch (JSONException e) {
                    return true;
                }
                Activity activity = ((AdUrlBuilder) bridgeTarget.builder).activity;
                Objects.requireNonNull(activity);
                String storeUrl = String.format("market://details?id=%s", storeId);
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl)));
                return true;
            }
            case "sendRequest": {
                String requestUrl;
                try {
                    requestUrl = params.getString("url");
                } catch (JSONException e) {
                    return true;
                }
                AdUrlBuilder adUrlBuilder = (AdUrlBuilder) bridgeTarget.builder;
                Objects.requireNonNull(adUrlBuilder);
                // Only hosts that match an allowed rule get a request. A URL with no host never
                // matches and is answered with -1 at once.
                String requestHost = Uri.parse(requestUrl).getHost();
                String[] allowedHosts = adUrlBuilder.appSettings.getAllowedHosts();
                int length = allowedHosts.length;
                int i = 0;
                boolean allowed;
                while (true) {
                    if (i >= length) {
                        allowed = false;
                        break;
                    }
                    if (matchesHost(requestHost, allowedHosts[i])) {
                        allowed = true;
                        break;
                    }
                    i++;
                }
                int status;
                if (allowed) {
                    Future<Integer> future = ThreadPools.executor.submit(new UrlStatusCallable(adUrlBuilder, requestUrl));
                    String id = callbackId;
                    // The status is awaited on the pool and handed to the page on the UI thread,
                    // so a slow host never blocks the UI.
                    ThreadPools.executor.execute(() -> {
                        int code;
                        try {
                            code = future.get();
                        } catch (InterruptedException | ExecutionException e) {
                            // An interrupted or failed status request reaches the page as -1, the
                            // same code a disallowed host gets.
                            code = -1;
                        }
                        String answer = String.format("javascript:native_callback(%s,%s);", id, code);
                        // evaluateJavascript is posted to the WebView so it runs on the view's
                        // thread, not on the pool thread that waited.
                        webView.post(() -> webView.evaluateJavascript(answer, null));
                    });
                    return true;
                } else {
                    status = -1;
                }
                // Reached only for disallowed hosts; the allowed path has already returned.
                script = String.format("javascript:native_callback(%s,%s);", callbackId, String.valueOf(status));
                break;
            }
            case "closeAd": {
                boolean showEndCard;
                try {
                    // A missing showEndCard key drops the call instead of closing the ad.
                    showEndCard = params.getBoolean("showEndCard");
                } catch (JSONException e) {
                    return true;
                }
                AdUrlBuilder adUrlBuilder = (AdUrlBuilder) bridgeTarget.builder;
                // The end card replaces the web view and the close button is hidden; the activity
                // stays open.
                if (showEndCard) {
                    HtmlBasedAdActivity htmlBasedAdActivity = adUrlBuilder.activity;
                    htmlBasedAdActivity.root.removeView(htmlBasedAdActivity.webView);
                    htmlBasedAdActivity.closeButton.setVisibility(View.INVISIBLE);
                    htmlBasedAdActivity.endCard.setVisibility(View.VISIBLE);
                    htmlBasedAdActivity.endCard.start(0, false, 0, 0);
                    return true;
                }
                adUrlBuilder.activity.closeAd();
                return true;
            }
            case "sendRequestForClickUrl": {
                String clickUrl;
                try {
                    clickUrl = params.getString("url");
                } catch (JSONException e) {
                    return true;
                }
                // Builds the URL the same way as openClickUrl, but always sends it through a new
                // ClickRequestTask thread. It neither checks nor records loadThread, so each
                // repeated call starts its own request.
                AdUrlBuilder adUrlBuilder = (AdUrlBuilder) bridgeTarget.builder;
                Objects.requireNonNull(adUrlBuilder);
                try {
                    String[] split = clickUrl.split("\\?");
                    clickUrl = split[0] + "?" + adUrlBuilder.appendParams(new URL(clickUrl).getQuery());
                } catch (MalformedURLException ignored) {
                }
                String trackedUrl = String.format("%s&ad_deliver_test=%s&vt=%s", clickUrl, adUrlBuilder.trackingSettings.getAdDeliverTest(), adUrlBuilder.deviceInfo.getVt());
                String requestUrl = String.format("%s&cd=%s", trackedUrl, UrlEncoder.encode(Uri.parse(trackedUrl).getEncodedQuery()));
                try {
                    new Thread(new ClickRequestTask(adUrlBuilder, requestUrl)).start();
                    return true;
                } catch (Exception e) {
                    return true;
                }
            }
            default:
                // Unknown actions are consumed with no effect.
                return true;
        }
        // Only loadAdInfo and disallowed sendRequest calls get here; evaluation runs on the thread
        // that called this method.
        webView.evaluateJavascript(script, null);
        return true;
    }
}
