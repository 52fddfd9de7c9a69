/*
 * Performs a blocking GET whose connect and read timeouts and user agent come from the builder's
 * host, and yields only the status code.
 */
package app.ad;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

/**
 * GETs a URL for the ad page and gives its HTTP status, or -1 when it can't be reached.
 */
public class UrlStatusCallable implements Callable<Integer> {
    public final AdUrlBuilder builder;
    public final String url;

    public UrlStatusCallable(AdUrlBuilder builder, String url) {
        this.builder = builder;
        this.url = url;
    }

    @Override
    public Integer call() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(builder.host.getTimeout());
            connection.setReadTimeout(builder.host.getTimeout());
            connection.setRequestProperty("User-Agent", builder.host.getUserAgent());
            // getResponseCode sends the request and reads the status line; the body is never read.
            return connection.getResponseCode();
        } catch (IOException e) {
            // Any I/O failure, including a timeout or a malformed URL, becomes -1 rather than an
            // exception, so the click tasks still go on to their next step.
            return -1;
        } finally {
            // connection is null only when opening failed.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
