package app.channel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import net.dortevo.xctool.LatencyOption;
import net.dortevo.xctool.ModeHolder;
import net.dortevo.xctool.ResolutionLevel;
import net.dortevo.xctool.SessionState;
import net.dortevo.xctool.XCXID;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The settings that SettingsStore writes (an XML in the preferences and the key file) and reads back. */
@RunWith(RobolectricTestRunner.class)
public class SettingsStoreTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void everySettingSavedIsReadBack() {
        SessionConfig saved = new SessionConfig();
        saved.name = "AB12-CD34 & <key>";
        saved.priority = 7;
        saved.deviceId = new XCXID().setFromString("watch.device");
        saved.key = new byte[] {1, 2, 3, (byte) 0xFF};
        saved.protocol = new XCXID().setFromString("audio.device.mic");
        saved.connectionType = new ResolutionLevel("high");
        saved.options = new ModeHolder("constant");
        saved.maxBitrate = new LatencyOption("1500");
        saved.retryCount = 2;
        saved.timeout = 61;
        saved.pollInterval = 62;
        saved.maxPackets = 63;
        saved.errorCode = -64;
        SettingsStore.getInstance().saveSettings(context, saved);
        SettingsStore.loadFailed = false;

        SessionConfig read = SettingsStore.getInstance().loadSettings(context);

        assertFalse(SettingsStore.loadFailed);
        assertEquals(saved.name, read.name);
        assertEquals(saved.priority, read.priority);
        assertEquals(saved.deviceId, read.deviceId);
        assertArrayEquals(saved.key, read.key);
        assertEquals(saved.protocol, read.protocol);
        assertEquals("high", read.connectionType.value);
        assertEquals("constant", read.options.mode);
        assertEquals("1500", read.maxBitrate.value);
        assertEquals(saved.retryCount, read.retryCount);
        assertEquals(saved.timeout, read.timeout);
        assertEquals(saved.pollInterval, read.pollInterval);
        assertEquals(saved.maxPackets, read.maxPackets);
        assertEquals(saved.errorCode, read.errorCode);
        // what was read is what the session runs with
        assertEquals(saved.deviceId, SessionState.getInstance().userId);
        assertEquals("1500", SessionState.getInstance().delayPreview.value);
    }

    @Test
    public void aStoreThatFailsToLoadGivesTheDefaults() {
        SessionConfig saved = new SessionConfig();
        saved.name = "AB12-CD34";
        saved.timeout = 99;
        SettingsStore.getInstance().saveSettings(context, saved);
        String xml = context.getSharedPreferences("app.preferences", Context.MODE_PRIVATE).getString("obvalia.main.xml", "");
        // the stored document ends in the middle of a tag
        context.getSharedPreferences("app.preferences", Context.MODE_PRIVATE).edit()
                .putString("obvalia.main.xml", xml.substring(0, xml.indexOf("<viewer>") + 20)).commit();
        SettingsStore.loadFailed = false;

        SessionConfig read = SettingsStore.getInstance().loadSettings(context);

        assertTrue(SettingsStore.loadFailed);
        SessionConfig defaults = new SessionConfig();
        assertEquals("", read.name);
        assertEquals(defaults.timeout, read.timeout);
        assertEquals(defaults.protocol, read.protocol);
        assertEquals(defaults.maxBitrate.value, read.maxBitrate.value);
        assertEquals(defaults.connectionType.value, read.connectionType.value);
        assertEquals(0, read.key.length);
    }
}
