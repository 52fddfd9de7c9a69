package app.ad;

import org.json.JSONObject;

/**
 * The zone an ad is shown in, as its config JSON describes it.
 */
public class ZoneInfo {
    private final JSONObject config;

    public ZoneInfo(JSONObject config) {
        this.config = config;
    }

    public String getZoneId() {
        return config.optString("zone_id");
    }

    public String getLogZoneId() {
        return config.optString("log_zone_id");
    }

    public boolean isDefaultMute() {
        return config.optBoolean("default_mute");
    }

    public boolean isAllowedSkip() {
        return config.optBoolean("allowed_skip");
    }

    public int getSkippableAfterSec() {
        return config.optInt("skippable_after_sec");
    }
}
