// Stand-in for the HTML ad SDK's ad server (app/ad), served by LocalServer under /maio/: each zone's ad
// config (JSON) and its HTML bundle (a zip holding index.html), the click, store and status URLs the
// ad page uses, and the view-log upload endpoint, which keeps each body and answers 200.
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class MaioAdServer {
    public static final String BASE = LocalServer.BASE_URL + "/maio/";
    /** Seconds until a served ad expires; a test may change it. */
    public static volatile int expiresIn = 3600;
    /** Where a served ad's click leads after its tracking request ("" opens the click URL); a test may set it. */
    public static volatile String storeUrl = "";
    /** How often each zone's ad config was served. */
    public static final Map<String, Integer> adRequests = new ConcurrentHashMap<>();
    /** The click and status URLs requested, and the view-log bodies posted, in order. */
    public static final List<String> requests = new CopyOnWriteArrayList<>();
    public static final List<String> viewLogs = new CopyOnWriteArrayList<>();

    private static final String PAGE = "<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width\">\n"
            + "<script>\n"
            + "var callbacks = {}, nextId = 1;\n"
            + "function call(action, params, callback) {\n"
            + "  if (callback) { params.__callbackId = nextId; callbacks[nextId++] = callback; }\n"
            + "  location.href = 'native://' + action + '/' + encodeURIComponent(JSON.stringify(params));\n"
            + "}\n"
            + "function native_callback(id, payload) { var cb = callbacks[id]; delete callbacks[id]; if (cb) cb(payload); }\n"
            + "window.onload = function () {\n"
            + "  call('loadAdInfo', {}, function (info) { document.getElementById('zone').textContent = info.baseLogItems.zone_id; });\n"
            + "};\n"
            + "</script></head><body>\n"
            + "<p>Ad for zone <span id=\"zone\"></span></p>\n"
            + "<button onclick=\"call('openClickUrl', {url: '" + BASE + "click?ad=1'})\">Open</button>\n"
            + "<button onclick=\"call('sendViewLog', {queryString: 'view_completed=true&view_time=15.0'})\">Viewed</button>\n"
            + "<button onclick=\"call('closeAd', {showEndCard: true})\">Close</button>\n"
            + "</body></html>\n";

    private MaioAdServer() {
    }

    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/maio/".length());
        if (path.startsWith("ad/")) {
            String zone = path.substring("ad/".length());
            adRequests.merge(zone, 1, Integer::sum);
            String json = "{\"zones\": {\"" + zone + "\": true}, \"zone_id\": \"" + zone + "\", \"log_zone_id\": \"log-" + zone + "\","
                    + " \"default_mute\": true, \"allowed_skip\": true, \"skippable_after_sec\": 5,"
                    + " \"campaign_id\": \"c1\", \"creative_id\": \"cr1\", \"ad_media_id\": \"m1\", \"ec\": \"e1\","
                    + " \"force_view_seconds\": 5, \"version\": 1, \"expires_in\": " + expiresIn + ","
                    + " \"bundle_url\": \"" + BASE + "bundle/" + zone + ".zip\","
                    + " \"view_completed_tracking_url\": \"" + BASE + "status?completed=1\","
                    + " \"conversion_trace_mode\": \"1\", \"ct_ctid_query_name\": \"ctid\", \"ct_amid_query_name\": \"amid\","
                    + " \"ct_adid_query_name\": \"adid\", \"ct_cb_query_name\": \"cb\", \"ct_hzid_query_name\": \"hzid\", \"shzi\": \"s1\","
                    + " \"store_url\": \"" + storeUrl + "\", \"allowed_hosts\": [\"localhost\"],"
                    + " \"ad_deliver_test\": true, \"log_click_url\": \"" + BASE + "click\", \"max_entries\": 60}";
            LocalServer.send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("bundle/")) {
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            try (ZipOutputStream out = new ZipOutputStream(zip)) {
                out.putNextEntry(new ZipEntry("ad/index.html"));
                out.write(PAGE.getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
            LocalServer.send(exchange, 200, "application/zip", zip.toByteArray());
        } else if (path.equals("viewlog") && exchange.getRequestMethod().equals("POST")) {
            try (InputStream in = exchange.getRequestBody()) {
                viewLogs.add(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            LocalServer.send(exchange, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("click") || path.startsWith("status") || path.startsWith("store")) {
            requests.add(exchange.getRequestURI().toString());
            LocalServer.send(exchange, 200, "<html><body>" + path + "</body></html>");
        } else {
            LocalServer.send(exchange, 404, "<html><body>not found</body></html>");
        }
    }
}
