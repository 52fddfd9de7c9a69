package app.ad;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The ad server's settings for the current ad (its config JSON, see ApiHost.applyConfig).
 */
public class AppSettings {
    private final JSONObject config;

    public AppSettings(JSONObject config) {
        this.config = config;
    }

    public String getConversionTraceMode() {
        return config.optString("conversion_trace_mode");
    }

    public String getCtCtidQueryName() {
        return config.optString("ct_ctid_query_name");
    }

    public String getCtAmidQueryName() {
        return config.optString("ct_amid_query_name");
    }

    public String getCtAdidQueryName() {
        return config.optString("ct_adid_query_name");
    }

    public String getCtCbQueryName() {
        return config.optString("ct_cb_query_name");
    }

    public String getCtHzidQueryName() {
        return config.optString("ct_hzid_query_name");
    }

    public String getShzi() {
        return config.optString("shzi");
    }

    /** The campaign id, as the view log's (ApiHost.getCampaignId). */
    public String getCampaignIdQuery() {
        return config.optString("campaign_id");
    }

    public String getAdMediaId() {
        return config.optString("ad_media_id");
    }

    public String getEc() {
        return config.optString("ec");
    }

    /** Where a click leads after its tracking request; "" to open the click URL itself. */
    public String getStoreUrl() {
        return config.optString("store_url");
    }

    /** The hosts the page may ask about; one starting with "." matches as a suffix. */
    public String[] getAllowedHosts() {
        JSONArray hosts = config.optJSONArray("allowed_hosts");
        String[] allowed = new String[hosts == null ? 0 : hosts.length()];
        for (int i = 0; i < allowed.length; i++) {
            allowed[i] = hosts.optString(i);
        }
        return allowed;
    }
}
