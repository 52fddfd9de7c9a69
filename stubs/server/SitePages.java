// Stand-in for the maker's web site: plain pages for the app's privacy policy, notice, release notes
// and app-list URLs (res/values/strings.xml), served by LocalServer under /site/.
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

public final class SitePages {
    /** The notice page's published time; a test may change it to publish a new article, or set null for none. */
    public static volatile String noticePublished = "2026-01-01T00:00:00+00:00";

    private SitePages() {
    }

    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring("/site/".length());
        if (name.startsWith("notice") && noticePublished != null) {
            LocalServer.send(exchange, 200, "<html><head><meta property=\"article:published_time\" content=\""
                    + noticePublished + "\"></head><body><p>Notice</p></body></html>");
        } else if (name.startsWith("privacy") || name.startsWith("release") || name.startsWith("apps")) {
            LocalServer.send(exchange, 200, "<html><body><p>" + name + "</p></body></html>");
        } else {
            LocalServer.send(exchange, 404, "<html><body>not found</body></html>");
        }
    }
}
