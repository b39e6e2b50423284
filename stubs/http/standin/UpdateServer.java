/*
 * Stand-in for the update server, which can't be reached from here. It serves over HTTP on
 * 127.0.0.1, through the JDK's HTTP server, an update.json built from the package file it is given
 * (the version given with it, the file's SHA-256, the app's package name, "wearos", "universal",
 * method "link") and, at the address named there, the file itself. Anything else is 404.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class UpdateServer {
    private final HttpServer server;
    private final byte[] file;
    private final String fileName;
    private final String sha256;
    private final String product;
    /** The version that update.json announces, "major.minor". */
    public volatile String version;

    public UpdateServer(File packageFile, String version, String product) throws IOException {
        this.file = Files.readAllBytes(packageFile.toPath());
        this.fileName = packageFile.getName();
        this.sha256 = sha256(file);
        this.version = version;
        this.product = product;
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
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/update.json")) {
            String[] parts = version.split("\\.");
            String json = "{\"version\":\"" + version + "\",\"subject\":[{\"os\":\"wearos\",\"cpu\":\"universal\","
                    + "\"product\":\"" + product + "\",\"method\":\"link\",\"url\":\"" + address() + "/" + fileName + "\","
                    + "\"sha256\":\"" + sha256 + "\",\"type\":\"release\",\"major\":" + parts[0] + ",\"minor\":" + parts[1] + "}]}";
            send(exchange, HttpURLConnection.HTTP_OK, "application/json", json.getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/" + fileName)) {
            send(exchange, HttpURLConnection.HTTP_OK, "application/vnd.android.package-archive", file);
        } else {
            send(exchange, HttpURLConnection.HTTP_NOT_FOUND, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String sha256(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
