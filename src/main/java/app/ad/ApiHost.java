/*
 * Read-only accessors for request settings, tracking identifiers, version and cache files, plus
 * one write method, applyConfig, that takes a JSON object.
 */
package app.ad;

import java.io.File;

import org.json.JSONObject;

public interface ApiHost {
    // read
    String getBaseUrl();

    String getAppId();

    String getViewCompletedTrackingUrl();

    int getTimeout();

    int getRetryCount();

    int getVersion();

    String getUserAgent();

    AppSettings getSettings();

    String getCreativeId();

    String getCampaignId();

    int getForceViewSeconds();

    File getCacheFile(String name);
    // write

    void applyConfig(JSONObject data);

}
