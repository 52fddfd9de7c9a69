package app.ad;

import org.json.JSONObject;

/**
 * The current ad's tracking settings (its config JSON).
 */
public class TrackingSettings {
    private final JSONObject config;
    private final Settings settings = new Settings();

    public static class Settings {
        public String logClickUrl;
        /** How many minutes an uploaded view log is kept. */
        public int maxEntries;
    }

    public TrackingSettings(JSONObject config) {
        this.config = config;
        settings.logClickUrl = config.optString("log_click_url");
        settings.maxEntries = config.optInt("max_entries", 60);
    }

    public boolean getAdDeliverTest() {
        return config.optBoolean("ad_deliver_test");
    }

    public Settings getSettings() {
        return settings;
    }
}
