package net.obvalia.wearable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import java.util.LinkedHashMap;
import java.util.Map;
import net.dortevo.xctool.XCCenterNotify;
import net.dortevo.xctool.XCNetstreamService;
import net.obvalia.AppHost;
import net.obvalia.TextBoundsPaint;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The menu of the front screen, the small screens it opens, and Quit. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TextBoundsPaint.class) // the avatars' initials are measured text
public class MenuTest {
    private AppHost host;

    @Before
    public void start() {
        AppHost.peers("Living Room TV | online | 1 | ../stubs/native/avatar-teal.png | no");
        host = new AppHost();
        host.launch();
        host.waitFor("discovery", 20000, () -> XCCenterNotify.getInstance().getNodeState() == 3);
        host.tap("Ok");
        host.top().findViewById(AppHost.id("front_menu")).performClick();
        host.settle();
    }

    @After
    public void tearDown() {
        host.shutdown();
    }

    @Test
    public void everyMenuEntryOpensItsScreen() {
        Map<String, Class<? extends Activity>> entries = new LinkedHashMap<>();
        entries.put("Switch to 4K Ultra HD", SwitchActivity.class);
        entries.put("Broadcast", LiveActivity.class);
        entries.put("Connection", InfoActivity.class);
        entries.put("Settings", SettingsActivity.class);
        entries.put("Instruction", InstructionActivity.class);
        entries.put("Update", UpdateActivity.class);
        entries.put("About", AboutActivity.class);
        entries.put("License", ActivateActivity.class);
        for (Map.Entry<String, Class<? extends Activity>> entry : entries.entrySet()) {
            host.tap(entry.getKey());
            assertEquals(entry.getKey(), entry.getValue(), host.top().getClass());
            host.top().finish();
            host.settle();
            assertEquals(MenuActivity.class, host.top().getClass());
        }
    }

    @Test
    public void quitStopsTheNetworkServiceAndClosesTheApp() {
        XCNetstreamService service = host.service(XCNetstreamService.class);
        NotificationManager notifications = host.app.getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(notifications).size());
        host.tap("Quit");
        assertNull(host.top());
        assertEquals(0, host.app.state);
        assertTrue(shadowOf(service).isForegroundStopped());
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void switchOffersTheStoreAndNotNowCloses() throws Exception {
        host.installBrowser();
        host.tap("Switch to 4K Ultra HD");
        host.tap("Visit the store");
        Intent link = host.outside.get(0).intent;
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https", link.getData().getScheme());
        assertEquals("/downloads", link.getData().getPath());
        host.tap("Not now");
        assertEquals(MenuActivity.class, host.top().getClass());
    }

    @Test
    public void aboutShowsNameVersionAndLinks() {
        host.tap("About");
        for (String text : new String[] {"Obvalia", "Version: 3.1", "https://vendor.example"}) {
            assertTrue(text, AppHost.findText(host.top().getWindow().getDecorView(), text) != null);
        }
    }

    @Test
    public void instructionFallsBackToEnglishForALanguageWithoutItsOwnText() {
        RuntimeEnvironment.setQualifiers("de-rDE");
        host.tap("Instruction");
        String first = "Connect this watch and your other devices to the same local network, and start the application on each of them.";
        assertTrue(AppHost.findText(host.top().getWindow().getDecorView(), first) != null);
    }
}
