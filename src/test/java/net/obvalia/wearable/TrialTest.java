package net.obvalia.wearable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import app.channel.SessionConfig;
import app.channel.SettingsStore;
import net.obvalia.AppHost;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Without a valid key, the trial limits hold. */
@RunWith(RobolectricTestRunner.class)
public class TrialTest {
    private AppHost host;

    @After
    public void tearDown() {
        host.shutdown();
    }

    private static void tapDevice(FrontActivity front) {
        front.list.findViewHolderForAdapterPosition(0).itemView.findViewById(AppHost.id("wear_cell_session_icon")).performClick();
    }

    @Test
    public void theTrialCounterRefusesThe51stAttempt() {
        AppHost.peers("Kitchen Tablet | away | 1 | ../stubs/native/avatar-indigo.png | no");
        host = new AppHost();
        SessionConfig config = SettingsStore.loadSettings(host.app);
        config.priority = 49;
        SettingsStore.saveSettings(host.app, config);
        FrontActivity front = host.launch().get();
        assertNotNull(AppHost.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Ok"));
        host.waitFor("the device", 20000, () -> front.listAdapter.sessions.size() == 1
                && front.list.findViewHolderForAdapterPosition(0) != null);

        // the 50th: counted, and the viewer is asked for (taken here, so that it does not open)
        tapDevice(front);
        assertEquals(VideoActivity.class.getName(), shadowOf(front).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertEquals(50, (int) SettingsStore.loadSettings(host.app).priority);

        tapDevice(front);
        host.settle();
        assertSame(front, host.top());
        assertNotNull(AppHost.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                "This is trial application version. The trial period was finished. To continue usage please purchase and activate the license key."));
        assertEquals(50, (int) SettingsStore.loadSettings(host.app).priority);
    }
}
