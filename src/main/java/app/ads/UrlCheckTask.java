/*
 * Runs on a worker thread and tries the queued URLs in order until one answers HTTP 200, then
 * posts the outcome to the handler wrapped in a ResultNotifier. When headerName is set, the
 * reported value is that response header or, failing that, the content of the first matching meta
 * property tag in the page.
 */
package app.ads;

import android.os.Handler;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;

public class UrlCheckTask implements Runnable {
    public final LinkedList<String> urls;
    public final int timeout;
    public final String headerName;
    public final AdsHelper.ResultCallback callback;
    public final Handler handler;

    public UrlCheckTask(AdsHelper helper, LinkedList<String> urls, int timeout, String headerName,
                        AdsHelper.ResultCallback callback, Handler handler) {
        this.urls = urls;
        this.timeout = timeout;
        this.headerName = headerName;
        this.callback = callback;
        this.handler = handler;
    }

    @Override
    public void run() {
        // Polling drains the list, so each URL is tried at most once; a null or empty entry ends
        // the scan.
        String url = this.urls.poll();
        // Stays -1 when no URL answered at all.
        int responseCode = -1;
        String result = "";

        while (url != null && !url.isEmpty()) {
            HttpURLConnection connection = null;
            try {
                URL urlObject = new URL(url);
                connection = (HttpURLConnection) urlObject.openConnection();

                // The same timeout, in milliseconds, bounds both connecting and each read.
                connection.setConnectTimeout(this.timeout);
                connection.setReadTimeout(this.timeout);
                connection.connect();
                responseCode = connection.getResponseCode();
                if (this.headerName != null && !this.headerName.isEmpty()) {
                    result = connection.getHeaderField(this.headerName);
                    // Without such a header, look for a matching <meta property> tag in the page
                    if (result == null || result.isEmpty()) {
                        try {
                            // An error status makes getInputStream throw; the inner catch keeps
                            // the header result and moves on.
                            InputStream inputStream = connection.getInputStream();
                            String query = String.format("meta[property=%s]", this.headerName);
                            // A null charset lets Jsoup detect it from the page, and url serves as
                            // the base URI.
                            ArrayList<Element> elements = Jsoup.parse(inputStream, null, url).select(query);

                            if (elements.size() > 0) {
                                Element element = elements.isEmpty() ? null : elements.get(0);
                                result = element.attr("content");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                connection.disconnect();
                // On exhausting the list, url becomes null and the last code is reported. A URL
                // that fails to answer is passed over like one that answers another code.
                if (responseCode == HttpURLConnection.HTTP_OK)
                    break;
            } catch (Exception e) {
                e.printStackTrace();
                if (connection != null) {
                    connection.disconnect();
                }
            }
            url = this.urls.poll();
        }

        try {
            // Without a callback nothing is posted and the outcome is dropped.
            if (this.callback != null) {
                this.handler.post(new ResultNotifier(this, url, responseCode, result));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
