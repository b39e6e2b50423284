package net.obvalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import net.dortevo.xctool.ScreenCapturer;
import net.dortevo.xctool.SessionState;
import net.dortevo.xctool.XCCenterAction;
import net.obvalia.wearable.FrontActivity;
import net.obvalia.wearable.LiveActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FrameImage.class)
public class LiveTest {
    private AppHost host;

    @After
    public void tearDown() {
        host.shutdown();
    }

    @Test
    public void multichannelSwitchCapturesForTheBroadcastAndSingleStopsIt() {
        AppHost.peers("Living Room TV | online | 1 | ../stubs/native/avatar-teal.png | no");
        host = new AppHost();
        FrontActivity front = host.launch().get();
        front.findViewById(AppHost.id("front_menu")).performClick();
        host.settle();
        host.tap("Broadcast");
        LiveActivity live = (LiveActivity) host.top();
        assertNotNull(AppHost.findText(live.getWindow().getDecorView(), "Single channel streamer"));

        host.tap("Switch streamer mode");
        host.tap("Multichannel streamer");
        assertTrue(host.answerPermission(live, true));
        assertEquals(1, host.outside.size());
        host.answerOutside(Activity.RESULT_OK, new Intent());
        assertNotNull(host.app.captureService);
        assertTrue(ScreenCapturer.getInstance().running);
        assertTrue(SessionState.getInstance().connectorRequest.isBroadcastMode());
        // the first captured frame starts the engine's broadcast (64), which the screen shows
        host.waitFor("the broadcast on the screen", 20000,
                () -> AppHost.findText(live.getWindow().getDecorView(), "Multichannel streamer / SD quality / 1 channel(s)") != null);
        assertTrue(XCCenterAction.getInstance().connectorIsBroadcast());

        host.tap("Switch streamer mode");
        host.tap("Single channel streamer");
        assertNull(host.app.captureService);
        assertFalse(SessionState.getInstance().connectorRequest.isBroadcastMode());
        assertFalse(XCCenterAction.getInstance().connectorIsBroadcast());
        host.waitFor("the broadcast's end on the screen (65)", 10000,
                () -> AppHost.findText(live.getWindow().getDecorView(), "Single channel streamer") != null);
    }
}
