/*
 * Fetches a spot's configuration JSON in a Callable meant for a worker thread. call() builds the
 * ad_spot_environment URL from the spot's pid, mid and sid and the device data in
 * ConditionType.instance. It passes that URL to EventLogger.get and parses the returned text.
 * Failures surface as AdException: PARAM for a malformed base URL and RESPONSE for text that does
 * not parse as a JSON object.
 */
package ad.spot;

import android.net.Uri;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

import logging.AdLogger;
import support.EventLogger;

/**
 * スポット設定JSON取得実行クラス
 */
public final class AdSpotFetcher implements Callable<JSONObject> {
    /** スポットオブジェクト参照 */
    public final AdSpot spot;

    /**
     * The spot whose ids form the query is the second argument; the first argument is not stored.
     */
    public AdSpotFetcher(AdSpot owner, AdSpot spot) {
        this.spot = spot;
    }

    @Override
    public final JSONObject call() throws AdException {
        // The endpoint is under the ad server's base URL setting. A MalformedURLException here is reported as PARAM.
        URL url;

        try {
            url = new URL(AdConfig.instance.baseUrl + "/app/apiRich/ad_spot_environment.ashx");
        } catch (MalformedURLException e) {
            AdLogger.error("Network request uri format error.", "");
            throw new AdException(ErrorCode.PARAM);
        }

        String response;
        String scheme;
        String host;
        int port;
        String path = "";

        scheme = url.getProtocol();
        host = url.getHost();
        port = url.getPort();
        // The URL is split and rebuilt with Uri.Builder so that appendQueryParameter encodes each
        // parameter value.
        path = url.getPath();

        Uri.Builder builder = new Uri.Builder();
        builder.scheme(scheme);
        // getPort returns -1 when the base URL has no explicit port, so only the host is used; a
        // port such as 8080 is kept as host:8080.
        if (port > 0) {
            builder.encodedAuthority(host + ":" + Integer.toString(port));
        } else {
            builder.encodedAuthority(host);
        }
        builder.path(path);

        builder.appendQueryParameter("pid", this.spot.pid);
        builder.appendQueryParameter("mid", this.spot.mid);
        // The spot id goes out under the name asid.
        builder.appendQueryParameter("asid", this.spot.sid);

        ConditionType env = ConditionType.instance;

        builder.appendQueryParameter("spt", "android");
        builder.appendQueryParameter("appid", env.appId);
        builder.appendQueryParameter("sdkv", env.sdkVersion);
        builder.appendQueryParameter("lang", env.language);
        builder.appendQueryParameter("os", env.os);
        builder.appendQueryParameter("nk", env.networkKind);
        builder.appendQueryParameter("dvbrand", env.deviceBrand);
        builder.appendQueryParameter("dvname", env.deviceName);
        // gaid is omitted entirely when it is null or empty, rather than sent with an empty value.
        if (env.gaid != null && !env.gaid.equals("")) {
            builder.appendQueryParameter("gaid", env.gaid);
        }
        builder.appendQueryParameter("dpr", Float.toString(env.density));
        builder.appendQueryParameter("dpw", Integer.toString(env.widthPx));
        builder.appendQueryParameter("dph", Integer.toString(env.heightPx));

        // test is sent as the text "true" or "false".
        builder.appendQueryParameter("test", Boolean.toString(AdConfig.instance.testMode));

        response = EventLogger.get(builder.toString());

        JSONObject spotJson;
        try {
            // Text that does not parse as a JSON object fails here and is reported as RESPONSE.
            spotJson = new JSONObject(response);
        } catch (JSONException e) {
            AdLogger.error("SdkConnection requestSend response data error", "DATA");
            throw new AdException(ErrorCode.RESPONSE);
        }

        return spotJson;
    }
}
