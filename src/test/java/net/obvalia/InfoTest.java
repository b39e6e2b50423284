package net.obvalia;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import net.dortevo.xctool.XCCenterAction;
import net.dortevo.xctool.XCXID;
import net.obvalia.wearable.FrontActivity;
import net.obvalia.wearable.InfoActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FrameImage.class)
public class InfoTest {
    private AppHost host;

    @After
    public void tearDown() {
        host.shutdown();
    }

    @Test
    public void showsTheAcceptedCallsStatisticsAndDisconnectAllEndsIt() {
        AppHost.peers("Living Room TV | online | 1 | ../stubs/native/avatar-teal.png | yes");
        host = new AppHost();
        FrontActivity front = host.launch().get();
        host.waitFor("the call", 20000, () -> shadowOf(front).getLastRequestedPermission() != null);
        assertTrue(host.answerPermission(front, true));
        host.answerOutside(Activity.RESULT_OK, new Intent());
        host.waitFor("the bound call", 20000, () -> XCCenterAction.getInstance().connectorChannelIsBinded(new XCXID()));
        host.settle();

        front.findViewById(AppHost.id("front_menu")).performClick();
        host.settle();
        host.tap("Connection");
        assertTrue(host.top() instanceof InfoActivity);
        View info = host.top().getWindow().getDecorView();
        // the client bound before the screen opened is named at once; the engine's total (53) gives the streamed resolution
        assertNotNull(AppHost.findText(info, "Living Room TV"));
        host.waitFor("the resolution", 20000, () -> AppHost.findText(info, "454x454@60 Hz") != null);

        host.tap("Disconnect all");
        host.tap("Yes");
        host.waitFor("the call's end", 10000, () -> !XCCenterAction.getInstance().connectorChannelIsIncoming(new XCXID()));
    }
}
