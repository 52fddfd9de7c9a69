package app.ad;

import android.content.Context;
import android.os.Build;

import org.json.JSONObject;

import java.io.File;

/**
 * The ad server's address and request settings, and the config of the ad being shown (applyConfig).
 * The base URL is a setting: the system property "maio.baseUrl", by default the local server.
 */
public class WebApiHost implements ApiHost {
    private static final String BASE_URL = System.getProperty("maio.baseUrl", "http://localhost:18923/maio/");

    private final Context context;
    private final String appId;
    private JSONObject config = new JSONObject();
    private AppSettings settings = new AppSettings(config);

    public WebApiHost(Context context, String appId) {
        this.context = context.getApplicationContext();
        this.appId = appId;
    }

    @Override
    public String getBaseUrl() {
        return BASE_URL;
    }

    @Override
    public String getAppId() {
        return appId;
    }

    /** The URL the page reports a completed view to. */
    @Override
    public String getViewCompletedTrackingUrl() {
        return config.optString("view_completed_tracking_url");
    }

    @Override
    public int getTimeout() {
        return 10000;
    }

    @Override
    public int getRetryCount() {
        return 1;
    }

    /** The version of the ad's HTML bundle. */
    @Override
    public int getVersion() {
        return config.optInt("version");
    }

    @Override
    public String getUserAgent() {
        return "Android " + Build.VERSION.RELEASE + "; sdkv 1.1.16";
    }

    @Override
    public AppSettings getSettings() {
        return settings;
    }

    @Override
    public String getCreativeId() {
        return config.optString("creative_id");
    }

    @Override
    public String getCampaignId() {
        return config.optString("campaign_id");
    }

    @Override
    public int getForceViewSeconds() {
        return config.optInt("force_view_seconds");
    }

    @Override
    public File getCacheFile(String name) {
        File dir = new File(context.getFilesDir(), "WebApiManager/ads");
        dir.mkdirs();
        return new File(dir, name);
    }

    @Override
    public void applyConfig(JSONObject data) {
        config = data;
        settings = new AppSettings(data);
    }
}
