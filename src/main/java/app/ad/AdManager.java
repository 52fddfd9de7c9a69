package app.ad;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import jp.maio.sdk.android.HtmlBasedAdActivity;
import storage.AppStorage;

/**
 * The SDK's ad manager: keeps one ad per zone, loaded from the ad server (host) by the refresh task on
 * its timer, tells the app's listener (AdCallbacks) whether each zone can show its ad, and shows it in
 * the ad activity.
 */
public class AdManager {
    public static AdManager instance;
    /** Seconds between view-log uploads. */
    public static int viewLogInterval = 20;

    public final ApiHost host;
    /** Zone id -> key of the zone's ad in ads. */
    public final Map<String, String> zoneAds = new HashMap<>();
    /** Ad key -> the ad, null until loaded. */
    public final Map<String, AdInfo> ads = new HashMap<>();
    public final Map<String, AdSlot> slots = new HashMap<>();
    public final ClosedAdListener closedListener = new ClosedAdListener(this);
    public boolean clearOnClose = true;
    public boolean showing;
    public boolean useCache = true;
    public Timer timer;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public AdManager(ApiHost host) {
        this.host = host;
    }

    /** Makes the manager for the app's zones (each zone's ad is loaded under the zone id). */
    public static synchronized AdManager init(Context context, ApiHost host, String... zoneIds) {
        if (instance != null && instance.timer != null) {
            instance.timer.cancel();
        }
        AppStorage.init(context);
        AppConstants.init(context, host.getAppId());
        instance = new AdManager(host);
        for (String zoneId : zoneIds) {
            instance.zoneAds.put(zoneId, zoneId);
            instance.ads.put(zoneId, null);
        }
        return instance;
    }

    /** Schedules the refresh task at once and then every periodMs, and the check task between. */
    public void start(long periodMs) {
        timer = new Timer();
        timer.schedule(new AdRefreshTask(this), 0, periodMs);
        timer.schedule(new ManagerCheckTask(this), periodMs / 2, periodMs);
    }

    public static boolean canRun(AdManager manager) {
        return manager != null && manager == instance;
    }

    public boolean canShow(String zoneId) {
        AdInfo ad = ads.get(zoneAds.get(zoneId));
        return !showing && ad != null && Boolean.TRUE.equals(ad.zoneFlags.get(zoneId));
    }

    /** When the first loaded ad expires; Long.MAX_VALUE with none loaded. */
    public long getExpiry() {
        long expiry = Long.MAX_VALUE;
        for (AdInfo ad : ads.values()) {
            if (ad != null) {
                expiry = Math.min(expiry, ad.expiresAt);
            }
        }
        return expiry;
    }

    /** Drops every ad and its copy on disk, so the next refresh loads them anew. */
    public void clearAds() {
        for (Map.Entry<String, AdInfo> ad : ads.entrySet()) {
            host.getCacheFile(ad.getKey() + ".ad").delete();
            ad.setValue(null);
        }
    }

    public void updateSlots() {
        for (Map.Entry<String, AdSlot> slot : slots.entrySet()) {
            slot.getValue().ad = ads.get(slot.getKey());
        }
    }

    /** Tells the app's listener, on the main thread, whether each zone can show its ad. */
    public void refresh() {
        if (AdCallbacks.listener == null) {
            return;
        }
        for (String zoneId : zoneAds.keySet()) {
            handler.post(new CanShowNotifier(AdCallbacks.listener, zoneId, canShow(zoneId)));
        }
    }

    /** Opens the zone's ad in the ad activity; false when it can't be shown. */
    public boolean show(Context context, String zoneId) {
        if (!canShow(zoneId)) {
            return false;
        }
        showing = true;
        context.startActivity(new Intent(context, HtmlBasedAdActivity.class)
                .putExtra(HtmlBasedAdActivity.EXTRA_ZONE_ID, zoneId).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return true;
    }
}
