// Stand-in for the servers this project talks to (the maker's web site, the two ad SDKs' ad servers),
// which can't be had here. It listens on loopback only; the start, the examples and the tests start it.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public final class LocalServer {
    /** The port the app's URL strings name (res/values/strings.xml). */
    public static final int PORT = 18923;
    public static final String BASE_URL = "http://localhost:" + PORT;
    private static HttpServer server;

    private LocalServer() {
    }

    /**
     * Starts the server once; later calls return at once. Robolectric loads this class again in each
     * of its sandboxes: a server that another sandbox of this JVM started is stopped, so that the
     * port serves the caller's own handlers and their state.
     */
    public static synchronized void start() throws IOException {
        Object running = System.getProperties().get(LocalServer.class.getName());
        if (running != null && running == server) {
            return;
        }
        if (running instanceof HttpServer) {
            ((HttpServer) running).stop(0);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/site/", SitePages::handle);
        server.createContext("/spot/", SpotServer::handle);
        server.createContext("/maio/", MaioAdServer::handle);
        server.start();
        System.getProperties().put(LocalServer.class.getName(), server);
    }

    public static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void send(HttpExchange exchange, int code, String html) throws IOException {
        send(exchange, code, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }
}
