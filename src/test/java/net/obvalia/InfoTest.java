package net.obvalia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import net.dortevo.xctool.XCCenterAction;
import net.dortevo.xctool.XCXID;
import net.obvalia.wearable.FrontActivity;
import net.obvalia.wearable.InfoActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InfoTest {
    private AppHost host;

    @After
    public void tearDown() {
        host.shutdown();
    }

    @Test
    public void disconnectAllEndsTheIncomingCall() {
        AppHost.peers("Living Room TV | online | 1 | ../stubs/native/avatar-teal.png | yes");
        host = new AppHost();
        FrontActivity front = host.launch().get();
        host.waitFor("the call", 20000, () -> XCCenterAction.getInstance().connectorChannelIsIncoming(new XCXID()));
        front.findViewById(AppHost.id("front_menu")).performClick();
        host.settle();
        host.tap("Connection");
        assertTrue(host.top() instanceof InfoActivity);

        host.tap("Disconnect all");
        host.tap("Yes");
        host.waitFor("the call's end", 10000, () -> !XCCenterAction.getInstance().connectorChannelIsIncoming(new XCXID()));
    }
}
