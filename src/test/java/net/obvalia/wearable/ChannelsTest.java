package net.obvalia.wearable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import net.dortevo.xctool.XCCenterAction;
import net.obvalia.AppHost;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChannelsTest {
    private AppHost host;

    @After
    public void tearDown() {
        host.shutdown();
    }

    @Test
    public void aMultichannelDeviceListsItsChannelsAndARowOpensTheViewerOnIt() {
        AppHost.peers("Office Desktop | online | 3 | ../stubs/native/avatar-amber.png | no");
        host = new AppHost();
        ChannelsActivity channels = (ChannelsActivity) VideoTest.tapDevice(host, "Office Desktop");
        View root = channels.getWindow().getDecorView();
        assertNotNull(AppHost.findText(root, "Channels list"));
        assertNotNull(AppHost.findText(root, "Channel 1"));
        assertNotNull(AppHost.findText(root, "Channel 3"));

        View row = AppHost.findText(root, "Channel 2");
        while (!row.isClickable()) {
            row = (View) row.getParent();
        }
        row.performClick();
        host.settle();
        VideoActivity video = (VideoActivity) host.top();
        assertEquals("p2m.bnd.00000001.chnl", video.channelId.getString());
        host.waitFor("the stream", 10000, () -> video.state == 2);
        assertTrue(XCCenterAction.getInstance().connectorChannelIsBinded(video.channelId));

        // done unbinds, and the engine's answer closes the viewer over the channel list
        video.rootLayout.performClick();
        video.findViewById(AppHost.id("video_done")).performClick();
        host.waitFor("the viewer to close", 10000, () -> host.top() == channels);
        assertFalse(XCCenterAction.getInstance().connectorChannelIsBinded(video.channelId));
    }
}
