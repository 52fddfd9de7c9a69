// Stand-in for the ad/spot SDK's ad server, served by LocalServer under /spot/: the spot environment
// (a spot's settings and its ads, built from the request), the ad pages (defining ShowAdBefore and
// NATVU.sendClick), the impression and click beacons, the data a page requests, and a landing page.
// It keeps the path and query of every request it gets.
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SpotServer {
    public static final String BASE = LocalServer.BASE_URL + "/spot/";
    /** HTTP status of the spot environment answer; a test may set an error. */
    public static volatile int status = 200;
    /** Path and query of every request received, in order. */
    public static final List<String> requests = new CopyOnWriteArrayList<>();

    private static final String PAGE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><script>\n"
            + "var NATVU = { sendClick: function (url) { new Image().src = '" + BASE + "click?ad=%1$s&url=' + encodeURIComponent(url); } };\n"
            + "function ShowAdBefore(params) {\n"
            + "  var p = JSON.parse(params);\n"
            + "  document.body.style.width = p.width + 'px';\n"
            + "  location.href = 'natvu://spot?callback=onSpot';\n"
            + "}\n"
            + "function onSpot(spot) {\n"
            + "  document.getElementById('spot').textContent = spot.result.sid;\n"
            + "  location.href = 'natvu://request?callback=onData&url=' + encodeURIComponent('" + BASE + "data?ad=%1$s');\n"
            + "}\n"
            + "function onData(text) { document.getElementById('data').textContent = text; }\n"
            + "function closeAd() { location.href = 'natvu://close'; }\n"
            + "function keepAd() { }\n"
            + "</script></head><body>\n"
            + "<a href=\"" + BASE + "landing?ad=%1$s\">Ad %1$s</a> <span id=\"spot\"></span> <span id=\"data\"></span>\n"
            + "<a href=\"natvu://alert?message=Close%%20the%%20ad%%3F&amp;ok=closeAd&amp;cancel=keepAd\">x</a>\n"
            + "</body></html>\n";

    private SpotServer() {
    }

    static void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String query = uri.getRawQuery() == null ? "" : uri.getRawQuery();
        String name = uri.getPath().substring("/spot/".length());
        requests.add(uri.getPath() + (query.isEmpty() ? "" : "?" + query));
        if (name.equals("app/apiRich/ad_spot_environment.ashx")) {
            String sid = param(query, "asid");
            if (status != 200 || sid == null) {
                LocalServer.send(exchange, sid == null ? 400 : status, "application/json", new byte[0]);
                return;
            }
            LocalServer.send(exchange, 200, "application/json", environment(sid).getBytes(StandardCharsets.UTF_8));
        } else if (name.startsWith("ad/") && name.endsWith(".html")) {
            String ad = name.substring("ad/".length(), name.length() - ".html".length());
            LocalServer.send(exchange, 200, String.format(PAGE, ad));
        } else if (name.equals("imp") || name.equals("click")) {
            LocalServer.send(exchange, 200, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
        } else if (name.equals("data")) {
            LocalServer.send(exchange, 200, "text/plain", ("data for ad " + param(query, "ad")).getBytes(StandardCharsets.UTF_8));
        } else if (name.equals("landing")) {
            LocalServer.send(exchange, 200, "<html><body><p>Landing page of ad " + param(query, "ad") + "</p></body></html>");
        } else {
            LocalServer.send(exchange, 404, "<html><body>not found</body></html>");
        }
    }

    /** The spot's settings and two ads; its targeting holds on every device. */
    private static String environment(String sid) {
        try {
            JSONArray ads = new JSONArray();
            for (int i = 1; i <= 2; i++) {
                String ad = URLEncoder.encode(sid + "-" + i, StandardCharsets.UTF_8);
                ads.put(new JSONObject().put("url", BASE + "ad/" + ad + ".html")
                        .put("impUrl", BASE + "imp?ad=" + ad).put("ttl", "300"));
            }
            JSONObject detail = new JSONObject().put("ct", 1).put("nm", "all").put("contain", false).put("action", true);
            JSONObject conditions = new JSONObject().put("operator", "AND").put("not", false).put("conditions",
                    new JSONArray().put(new JSONObject().put("operator", "OR").put("not", false)
                            .put("conditionDetails", new JSONArray().put(detail))));
            JSONObject result = new JSONObject().put("refreshTime", 30).put("maxDisplayCount", 0)
                    .put("expireSeconds", 3600).put("conditions", conditions).put("ads", ads);
            return new JSONObject().put("status", "succeed").put("result", result).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String param(String query, String key) {
        for (String pair : query.split("&")) {
            if (pair.startsWith(key + "=")) {
                return URLDecoder.decode(pair.substring(key.length() + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }
}
