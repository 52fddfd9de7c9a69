/*
 * load takes an ad from its disk copy or from the ad server; it never writes the .ad copy, so
 * persist must be called for a later cached load to find it. fetch does each HTTP GET for load.
 */
package app.ad;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import encoding.UrlEncoder;

/**
 * Loads the manager's ads from the ad server (AdManager.instance.host) and keeps them on disk.
 */
public final class AdUtils {
    private AdUtils() {
    }

    public static long now() {
        return System.currentTimeMillis();
    }

    /**
     * The ad under the key: the copy on disk when useCache and one is there, else its config fetched
     * from the ad server and its HTML bundle downloaded.
     */
    public static AdInfo load(String key, boolean useCache) throws Exception {
        ApiHost host = AdManager.instance.host;
        File cached = host.getCacheFile(key + ".ad");
        // A cached copy is returned as it was saved, with the expiresAt it was stored with.
        if (useCache && cached.exists()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(cached))) {
                return (AdInfo) in.readObject();
            }
        }
        // The base URL is used as given, with "ad/" appended directly and no separator added.
        String url = host.getBaseUrl() + "ad/" + UrlEncoder.encode(key) + "?appid=" + UrlEncoder.encode(host.getAppId());
        // The body is decoded as UTF-8; a body that isn't JSON throws out of load.
        JSONObject config = new JSONObject(new String(fetch(host, url), "UTF-8"));
        File zip = host.getCacheFile(key + ".zip");
        try (FileOutputStream out = new FileOutputStream(zip)) {
            // The bundle overwrites any earlier zip for this key.
            out.write(fetch(host, config.getString("bundle_url")));
        }
        // A missing expires_in reads as 0, so the ad expires at once; 3600 gives now plus 3600000
        // ms.
        return new AdInfo(key, config, zip.getPath(), now() + config.optLong("expires_in") * 1000);
    }

    public static void persist(AdInfo ad) throws IOException {
        File file = AdManager.instance.host.getCacheFile(ad.key + ".ad");
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(ad);
        }
    }

    /** GETs the URL's body, trying again up to the host's retry count; any status but 200 fails. */
    static byte[] fetch(ApiHost host, String url) throws IOException {
        // Up to retry count plus one tries, one right after another with no pause: a count of 2
        // allows 3 tries.
        for (int attempt = 0; ; attempt++) {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                connection.setConnectTimeout(host.getTimeout());
                connection.setReadTimeout(host.getTimeout());
                connection.setRequestProperty("User-Agent", host.getUserAgent());
                // Thrown inside the try, so a non-200 answer is retried like a network error.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + connection.getResponseCode() + ": " + url);
                }
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream()) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        body.write(buffer, 0, n);
                    }
                }
                return body.toByteArray();
            } catch (IOException e) {
                if (attempt >= host.getRetryCount()) {
                    // Once the tries are used up, the last try's exception is thrown to the
                    // caller.
                    throw e;
                }
            } finally {
                // Runs after every try, including the one that returns the body.
                connection.disconnect();
            }
        }
    }
}
