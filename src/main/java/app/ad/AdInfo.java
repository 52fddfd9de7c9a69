package app.ad;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

/**
 * An ad loaded from the ad server: its config JSON, the zones it may show in, its downloaded HTML
 * bundle, and when it expires.
 */
public class AdInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public final String key;
    public final String config;
    public final String zipPath;
    public final long expiresAt;
    public final HashMap<String, Boolean> zoneFlags = new HashMap<>();

    public AdInfo(String key, JSONObject config, String zipPath, long expiresAt) {
        this.key = key;
        this.config = config.toString();
        this.zipPath = zipPath;
        this.expiresAt = expiresAt;
        JSONObject zones = config.optJSONObject("zones");
        for (Iterator<String> it = zones == null ? null : zones.keys(); it != null && it.hasNext(); ) {
            String zoneId = it.next();
            zoneFlags.put(zoneId, zones.optBoolean(zoneId));
        }
    }
}
