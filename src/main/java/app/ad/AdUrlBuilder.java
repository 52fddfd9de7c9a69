/*
 * Bundles what an ad page's bridge calls need: the showing activity, device and zone info,
 * tracking and app settings, the view log store and the host settings. NativeBridgeClient reads
 * these fields to build click, view-log and ad-info payloads. It also uses loadThread to ignore a
 * click while an earlier click load is still running.
 */
package app.ad;

import android.os.Build;

import device.DeviceInfo;
import jp.maio.sdk.android.HtmlBasedAdActivity;

public class AdUrlBuilder implements UrlBuilder {
    public final HtmlBasedAdActivity activity;
    public final DeviceInfo deviceInfo;
    public final ViewLogStore logStore;
    /**
     * Set by the openClickUrl action to the thread loading the click URL; while that thread is
     * alive, further clicks are ignored.
     */
    public Thread loadThread;
    public final TrackingSettings trackingSettings;
    public final ZoneInfo zoneInfo;
    public final ApiHost host;
    public final AppSettings appSettings;

    /**
     * Parses the query string, adds platform, app, device, screen, network and conversion-mode
     * parameters, and returns it re-serialized; any exception returns the input unchanged.
     */
    public final String appendParams(String str) {
        try {
            QueryParams query = new QueryParams(str);
            query.put("plt", "android");
            query.put("appid", AppConstants.appId);
            query.put("lang", AppConstants.lang);
            query.put("dvbrnd", Build.BRAND);
            query.put("dvnm", Build.DEVICE);
            query.put("dpw", AppConstants.screenWidth);
            query.put("dph", AppConstants.screenHeight);
            query.put("osv", Build.VERSION.RELEASE);
            query.put("dpr", Float.toString(AppConstants.density));
            query.put("gaid", AppConstants.gaid);
            query.put("nws", AppConstants.getNetwork());
            query.put("sdkv", "1.1.16");
            query.put("appv", AppConstants.appVersion);
            query.put("conversion_trace_mode", this.host.getSettings().getConversionTraceMode());
            return query.toString();
        } catch (Exception ignored) {
            return str;
        }
    }

    public AdUrlBuilder(HtmlBasedAdActivity activity, DeviceInfo deviceInfo, ViewLogStore logStore, TrackingSettings trackingSettings, ApiHost host, ZoneInfo zoneInfo, AppSettings appSettings) {
        this.activity = activity;
        this.deviceInfo = deviceInfo;
        this.logStore = logStore;
        this.trackingSettings = trackingSettings;
        this.zoneInfo = zoneInfo;
        this.host = host;
        this.appSettings = appSettings;
    }
}
