package net.obvalia.wearable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import app.channel.SettingsStore;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import net.obvalia.AppHost;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import standin.LicenseServer;

/** The licence screen, from the menu, against the licence stand-in that refuses every key. */
@RunWith(RobolectricTestRunner.class)
public class ActivateTest {
    private AppHost host;
    private LicenseServer server;

    @Before
    public void serve() throws IOException {
        server = new LicenseServer();
        System.setProperty("activation.server", server.address());
        System.setProperty("validation.server", server.address());
    }

    @After
    public void tearDown() {
        host.shutdown();
        server.stop();
    }

    /** From the app's start: Ok on the trial notice, the menu button, then the menu's item. */
    static Activity openFromMenu(AppHost host, String item) {
        FrontActivity front = host.launch().get();
        host.tap("Ok");
        front.findViewById(AppHost.id("front_menu")).performClick();
        host.settle();
        host.tap(item);
        return host.top();
    }

    /** Opens the licence screen, types the key on the key screen that its key row opens, and confirms it. */
    private ActivateActivity typeKey(String key) {
        host = new AppHost();
        ActivateActivity screen = (ActivateActivity) openFromMenu(host, "License");
        host.tap("Please provide right license key");
        Activity input = host.top();
        EditText field = input.findViewById(AppHost.id("wear_cell_edit_subject"));
        assertEquals("xxxx-xxxx-xxxx-xxxx-xxxx", field.getHint().toString());
        field.setText(key);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        host.tap("Ok");
        return screen;
    }

    private static void activate(AppHost host, ActivateActivity screen) {
        host.tap("Activate");
        host.tap("Yes");
        host.waitFor("the activation answer", 10000, () -> screen.state != 2);
    }

    @Test
    public void aKeyOfTheWrongFormIsRefusedWithoutARequest() {
        ActivateActivity screen = typeKey("1234-5678-9abc-def0-1234");
        assertNotNull(AppHost.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                "The application license key is not valid."));
        host.tap("Activate");
        assertNotNull(AppHost.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                "The application license key is not valid."));
        assertEquals(0, screen.state);
        assertNull(screen.pending_call);
        assertEquals(0, server.requests.get());
    }

    @Test
    public void aWellFormedKeyRefusedByTheServerEndsNotValidAndIsNotStored() {
        ActivateActivity screen = typeKey("e201-0000-0000-0000-0000");
        activate(host, screen);
        assertEquals(7, screen.state);
        assertNotNull(AppHost.findText(screen.getWindow().getDecorView(),
                "The application license key is not valid.\nTo continue usage please purchase and activate the license key."));
        assertEquals(1, server.requests.get());
        host.tap("Ok");
        assertEquals("", SettingsStore.loadSettings(host.app).name);
    }

    @Test
    public void withNoServerTheScreenShowsTheConnectionError() throws IOException {
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("activation.server", "http://127.0.0.1:" + closed.getLocalPort());
        }
        ActivateActivity screen = typeKey("e201-0000-0000-0000-0000");
        activate(host, screen);
        assertEquals(8, screen.state);
        assertNotNull(AppHost.findText(screen.getWindow().getDecorView(),
                "Failed to establish connection with the activation server.\nPlease try to do this action later."));
    }
}
