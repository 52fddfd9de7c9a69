package app.ad;

import android.os.Build;

import device.DeviceInfo;
import jp.maio.sdk.android.HtmlBasedAdActivity;

public class AdUrlBuilder implements UrlBuilder {
    public final HtmlBasedAdActivity config;
    public final DeviceInfo deviceInfo;
    public final ViewLogStore logStore;
    public Thread loadThread;
    public final TrackingSettings trackingSettings;
    public final ZoneInfo zoneInfo;
    public final ApiHost adSession;
    public final AppSettings appSettings;

    public final String appendParams(String str) {
        try {
            QueryParams query = new QueryParams(str);
            query.b("plt", "android");
            query.b("appid", AppConstants.appId);
            query.b("lang", AppConstants.lang);
            query.b("dvbrnd", Build.BRAND);
            query.b("dvnm", Build.DEVICE);
            query.a("dpw", AppConstants.screenWidth);
            query.a("dph", AppConstants.screenHeight);
            query.b("osv", Build.VERSION.RELEASE);
            query.b("dpr", Float.toString(AppConstants.density));
            query.b("gaid", AppConstants.gaid);
            query.b("nws", AppConstants.getNetwork());
            query.b("sdkv", "1.1.16");
            query.a("appv", AppConstants.appVersion);
            query.b("conversion_trace_mode", this.adSession.getSession().getConversionTraceMode());
            return query.toString();
        } catch (Exception ignored) {
            return str;
        }
    }

    public AdUrlBuilder(HtmlBasedAdActivity config, DeviceInfo deviceInfo, ViewLogStore logStore, TrackingSettings trackingSettings, ApiHost adSession, ZoneInfo zoneInfo, AppSettings appSettings) {
        this.config = config;
        this.deviceInfo = deviceInfo;
        this.logStore = logStore;
        this.trackingSettings = trackingSettings;
        this.zoneInfo = zoneInfo;
        this.adSession = adSession;
        this.appSettings = appSettings;
    }
}
