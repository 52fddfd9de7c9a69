package support;

import ad.spot.AdException;
import ad.spot.ErrorCode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * The ad SDK's HTTP helper and icon-ad parameters (ad/spot): a
 * blocking GET to the ad server, and the icon parameters a caller hands to AdSpot.show, which the
 * page gets as "iconParams". A caller sets none of them here, so they are an empty object.
 */
public class EventLogger {
    private static final int TIMEOUT_MS = 10000;

    public JSONObject toJson() {
        return new JSONObject();
    }

    /**
     * GETs url and returns the body. An I/O failure or an answer other than 200 throws: AUTHORITY
     * for 401/403, RESPONSE otherwise.
     */
    public static String get(String url) throws AdException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new AdException(code == HttpURLConnection.HTTP_UNAUTHORIZED || code == HttpURLConnection.HTTP_FORBIDDEN ? ErrorCode.AUTHORITY : ErrorCode.RESPONSE);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
            }
            return new String(body.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new AdException(ErrorCode.RESPONSE);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
