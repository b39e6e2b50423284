/*
 * Stand-in for the licence server (activation and validation), which can't be reached from here.
 * It serves over HTTP on 127.0.0.1, through the JDK's HTTP server, and refuses every key: each
 * request, activation or validation alike, is answered 400 with {"code":"invalid_key", ...} as
 * JSON. It never answers anything that activates or validates a key.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

public final class LicenseServer {
    private final HttpServer server;
    /** How many requests it has answered. */
    public final AtomicInteger requests = new AtomicInteger();

    public LicenseServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    /** The address to give the app, e.g. "http://127.0.0.1:40123". */
    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        requests.incrementAndGet();
        String json = "{\"code\":\"invalid_key\",\"message\":\"Invalid license key.\",\"data\":{\"status\":400}}";
        UpdateServer.send(exchange, 400, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }
}
