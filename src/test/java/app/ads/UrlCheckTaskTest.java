/*
 * Runs AdsHelper.checkUrlsInBackground against a local server that is started before each test.
 * The check helper turns relative paths into URLs on that server, then waits up to 5 s for the
 * callback to deliver one (url, code, value) triple, which it returns. The test covers four cases:
 * picking the first URL that answers 200, reading a header by name, no URL answering, and a URL
 * that never answers.
 */
package app.ads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.lanvaza.flashlight.AppStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import server.LocalServer;
import server.SitePages;

/** AdsHelper.checkUrlsInBackground → UrlCheckTask against the site stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UrlCheckTaskTest {
    /**
     * The callback adds entries from a background thread while the test thread polls. Each check
     * removes the entry it takes, so the list is empty again before the next call.
     */
    private final List<String[]> results = new ArrayList<>();

    @Before
    public void startSite() throws Exception {
        LocalServer.start();
    }

    private String[] check(String headerName, String... paths) {
        String[] urls = new String[paths.length];
        // Only paths starting with "/" are prefixed with BASE_URL, so a full URL such as the
        // silent socket's is passed through unchanged.
        for (int i = 0; i < paths.length; i++) urls[i] = paths[i].startsWith("/") ? LocalServer.BASE_URL + paths[i] : paths[i];
        new AdsHelper(RuntimeEnvironment.getApplication(), false).checkUrlsInBackground(urls, headerName,
                (url, code, value) -> results.add(new String[] {url, Integer.toString(code), value}), 1000);
        // waitFor polls the condition for up to 5000 ms, and the assertion fails if no callback
        // arrives in that time.
        assertTrue(AppStart.waitFor(() -> !results.isEmpty(), 5000));
        return results.remove(0);
    }

    @Test
    public void firstUrlAnswering200GivesTheHeaderOrTheMetaTag() throws Exception {
        // The notice page serves this timestamp, so it is the expected value for the meta tag.
        // missing.html does not answer 200, so notice-en.html wins and notice.html is never
        // reached.
        SitePages.noticePublished = "2026-03-04T05:06:07+00:00";
        assertArrayEquals(new String[] {LocalServer.BASE_URL + "/site/notice-en.html", "200", SitePages.noticePublished},
                check("article:published_time", "/site/missing.html", "/site/notice-en.html", "/site/notice.html"));
        // Here the value comes from the Content-Type response header.
        assertArrayEquals(new String[] {LocalServer.BASE_URL + "/site/privacy.html", "200", "text/html; charset=utf-8"},
                check("Content-Type", "/site/privacy.html"));
        // No URL answers 200: no URL and the last code.
        assertArrayEquals(new String[] {null, "404", ""}, check(null, "/site/missing.html", "/site/gone.html"));
        // A URL that doesn't answer within the timeout is passed over for the next.
        try (ServerSocket silent = new ServerSocket(0)) {
            // The socket is bound but the test never accepts or answers on it, so the request to
            // it gets no reply and the check moves on to privacy.html. With a null header name the
            // value is "".
            assertArrayEquals(new String[] {LocalServer.BASE_URL + "/site/privacy.html", "200", ""},
                    check(null, "http://localhost:" + silent.getLocalPort() + "/", "/site/privacy.html"));
        }
    }
}
