package net.dortevo.xctool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import app.messages.ui.BaseItem;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.Random;
import net.obvalia.AppHost;
import net.obvalia.wearable.UpdateActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The update file is downloaded through HttpClientHolder's client, whose network interceptor wraps
 * the body so that its SHA-256 is checked against the hash of the update answer when it ends.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadHashTest {
    private final byte[] body = new byte[20000];
    private HttpServer server;

    @Before
    public void serve() throws Exception {
        new Random(7).nextBytes(body);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/update.apk", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /** Downloads the file as the update screen's Download does, into a stream of the test's own. */
    private ByteArrayOutputStream download(AppHost host, UpdateActivity activity) {
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        activity.outputStream = file;
        activity.callHandle = HttpClientHolder.getInstance().enqueue("http://127.0.0.1:" + server.getAddress().getPort()
                + "/update.apk", "", "Mozilla/5.0", activity.downloadListener, activity.progressHolder);
        host.waitFor("hash check", 10000, () -> activity.callHandle == null);
        return file;
    }

    private static String message(UpdateActivity activity) {
        return ((BaseItem) activity.menuAdapter.items.get(2)).title.toString();
    }

    @Test
    public void downloadedFileIsCheckedAgainstTheExpectedHash() throws Exception {
        AppHost host = new AppHost();
        UpdateInfo update = new UpdateInfo();
        update.enabled = true;
        update.method = "link";
        update.major = 9;
        update.sha256 = "00".repeat(32);
        UpdateActivity activity = Robolectric.buildActivity(UpdateActivity.class,
                new Intent(host.app, UpdateActivity.class).putExtra("UPDATE_RESULT", update)).setup().get();

        ByteArrayOutputStream file = download(host, activity);
        assertArrayEquals(body, file.toByteArray());
        assertEquals(8, activity.state);
        assertEquals("Failed on update the application. Please try to do update manually.", message(activity));

        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(body)) {
            hex.append(String.format("%02X", b));
        }
        activity.updateResult.sha256 = hex.toString();
        download(host, activity);
        assertEquals(4, activity.state);
        assertEquals("Would you like to install update now", message(activity));
    }
}
