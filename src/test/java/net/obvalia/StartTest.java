package net.obvalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import app.check.AppUtils;
import net.dortevo.xctool.DeviceInfo;
import net.dortevo.xctool.SessionState;
import net.dortevo.xctool.XCCenterNotify;
import net.dortevo.xctool.XCNetstreamService;
import net.obvalia.wearable.FrontActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private AppHost host;

    @After
    public void tearDown() {
        host.shutdown();
    }

    @Test
    public void startReachesDiscoveryAndListsTheAnnouncedDevices() {
        AppHost.peers("Living Room TV | online | 1 | ../stubs/native/avatar-teal.png | no",
                "Kitchen Tablet | away | 1 | ../stubs/native/avatar-indigo.png | no");
        host = new AppHost();
        FrontActivity front = host.launch().get();
        host.waitFor("discovery", 20000, () -> XCCenterNotify.getInstance().getNodeState() == 3);
        host.waitFor("two devices", 20000, () -> front.listAdapter.getItemCount() == 2 && front.listAdapter.sessions.size() == 2);
        assertTrue(front.spinning);
        assertTrue((shadowOf(host.service(XCNetstreamService.class)).getLastForegroundNotification().flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertFalse(SessionState.getInstance().interfaces.isEmpty()); // the network interfaces, as reported to the engine
        assertEquals("Kitchen Tablet", AppUtils.buildDisplayName((DeviceInfo) front.listAdapter.sessions.get(0)));
        assertEquals("Living Room TV", AppUtils.buildDisplayName((DeviceInfo) front.listAdapter.sessions.get(1)));
    }
}
