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
        saved.userName = new XCXID().setFromString("watch.device");
        saved.avatar = new byte[] {1, 2, 3, (byte) 0xFF};
        saved.audioDevice = new XCXID().setFromString("audio.device.mic");
        saved.resolutionProfile = new ResolutionLevel("high");
        saved.bitratePolicy = new ModeHolder("constant");
        saved.playbackDelay = new LatencyOption("1500");
        saved.videoDecoder = 2;
        saved.brightness = 61;
        saved.contrast = 62;
        saved.saturation = 63;
        saved.hue = -64;
        SettingsStore.getInstance().saveSettings(context, saved);
        SettingsStore.loadFailed = false;

        SessionConfig read = SettingsStore.getInstance().loadSettings(context);

        assertFalse(SettingsStore.loadFailed);
        assertEquals(saved.name, read.name);
        assertEquals(saved.priority, read.priority);
        assertEquals(saved.userName, read.userName);
        assertArrayEquals(saved.avatar, read.avatar);
        assertEquals(saved.audioDevice, read.audioDevice);
        assertEquals("high", read.resolutionProfile.value);
        assertEquals("constant", read.bitratePolicy.mode);
        assertEquals("1500", read.playbackDelay.value);
        assertEquals(saved.videoDecoder, read.videoDecoder);
        assertEquals(saved.brightness, read.brightness);
        assertEquals(saved.contrast, read.contrast);
        assertEquals(saved.saturation, read.saturation);
        assertEquals(saved.hue, read.hue);
        // what was read is what the session runs with
        assertEquals(saved.userName, SessionState.getInstance().userId);
        assertEquals("1500", SessionState.getInstance().delayPreview.value);
    }

    @Test
    public void aStoreThatFailsToLoadGivesTheDefaults() {
        SessionConfig saved = new SessionConfig();
        saved.name = "AB12-CD34";
        saved.brightness = 99;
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
        assertEquals(defaults.brightness, read.brightness);
        assertEquals(defaults.audioDevice, read.audioDevice);
        assertEquals(defaults.playbackDelay.value, read.playbackDelay.value);
        assertEquals(defaults.resolutionProfile.value, read.resolutionProfile.value);
        assertEquals(0, read.avatar.length);
    }
}
