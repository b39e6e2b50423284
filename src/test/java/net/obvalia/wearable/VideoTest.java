package net.obvalia.wearable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import app.channel.SessionConfig;
import app.channel.SettingsStore;
import app.check.AppUtils;
import app.messages.ui.BaseItem;
import java.time.Duration;
import net.dortevo.xctool.DeviceInfo;
import net.dortevo.xctool.XCCenterAction;
import net.obvalia.AppHost;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    private AppHost host;

    @After
    public void tearDown() {
        host.shutdown();
    }

    /** Starts the app and taps the named device's cell on the front list, as the user does. */
    static Activity tapDevice(AppHost host, String name) {
        FrontActivity front = host.launch().get();
        host.waitFor(name + " on the list", 20000, () -> position(front, name) >= 0);
        front.list.findViewHolderForAdapterPosition(position(front, name)).itemView
                .findViewById(AppHost.id("wear_cell_session_icon")).performClick();
        host.settle();
        return host.top();
    }

    private static int position(FrontActivity front, String name) {
        for (int i = 0; i < front.listAdapter.sessions.size(); i++) {
            if (name.equals(AppUtils.buildDisplayName((DeviceInfo) front.listAdapter.sessions.get(i)))
                    && front.list.findViewHolderForAdapterPosition(i) != null) {
                return i;
            }
        }
        return -1;
    }

    private VideoActivity streaming(String peer) {
        AppHost.peers(peer);
        host = new AppHost();
        VideoActivity video = (VideoActivity) tapDevice(host, peer.split("\\|")[0].trim());
        host.waitFor("the stream", 10000, () -> video.state == 2);
        return video;
    }

    private static String row(VideoActivity video, int type) {
        for (Object item : video.adapter.items) {
            if (((BaseItem) item).type == type) {
                return ((BaseItem) item).subtitle.toString();
            }
        }
        return null;
    }

    @Test
    public void tapOnADeviceBindsItsChannelAndShowsTheStreamAndItsInfo() {
        VideoActivity video = streaming("Living Room TV | online | 1 | ../stubs/native/avatar-teal.png | no");
        assertEquals("p2p.bnd.00000000.chnl", video.channelId.getString());
        assertTrue(XCCenterAction.getInstance().connectorChannelIsBinded(video.channelId));
        assertNotNull(video.avatarView.getDrawable());
        assertEquals(View.GONE, video.connectionProgress.getVisibility());
        assertEquals(View.GONE, video.avatarView.getVisibility());
        assertEquals(View.VISIBLE, video.surfaceView.getVisibility());

        video.rootLayout.performClick();
        assertEquals(View.VISIBLE, video.menuBar.getVisibility());
        video.infoButton.performClick();
        assertEquals(View.VISIBLE, video.infoList.getVisibility());
        host.waitFor("the channel info", 10000, () -> !row(video, 2).equals(video.getString(video.getResources()
                .getIdentifier("N_A", "string", video.getPackageName()))));
        assertEquals("Living Room TV", row(video, 1));
        assertTrue(row(video, 2), row(video, 2).startsWith("454x454"));
        assertTrue(row(video, 5), row(video, 5).matches("0:00:0\\d"));
    }

    @Test
    public void brightnessFromButtonsAndSliderReachesTheEngineAndTheSettings() {
        VideoActivity video = streaming("Living Room TV | online | 1 | ../stubs/native/avatar-teal.png | no");
        video.rootLayout.performClick();
        video.controlButton.performClick();
        assertEquals(View.VISIBLE, video.bcshBar.getVisibility());
        video.brightnessButton.performClick();
        assertEquals(View.VISIBLE, video.sliderBar.getVisibility());
        assertEquals(50f, video.slider.getValue(), 0f);

        video.bcshIncButton.performClick();
        video.bcshIncButton.performClick();
        assertEquals(52, XCCenterAction.getInstance().mediaGetBrightness().value);
        assertEquals(52, SettingsStore.loadSettings(video).brightness.intValue());

        // the slider: a drag to its left end
        slide(video, 0f);
        assertEquals(0, XCCenterAction.getInstance().mediaGetBrightness().value);
        assertEquals(0, SettingsStore.loadSettings(video).brightness.intValue());

        // read back the next time the value is picked
        video.slider.setValue(30f);
        video.onBackPressed();
        assertEquals(View.VISIBLE, video.bcshBar.getVisibility());
        video.brightnessButton.performClick();
        assertEquals(0f, video.slider.getValue(), 0f);

        video.onBackPressed();
        video.resetButton.performClick();
        assertEquals(50, XCCenterAction.getInstance().mediaGetBrightness().value);
        SessionConfig settings = SettingsStore.loadSettings(video);
        assertEquals(50, settings.brightness.intValue());
        assertEquals(0, settings.hue.intValue());
    }

    private static void slide(VideoActivity video, float fraction) {
        View slider = video.slider;
        float y = slider.getHeight() / 2f;
        float x = slider.getPaddingLeft() + fraction * (slider.getWidth() - slider.getPaddingLeft() - slider.getPaddingRight());
        long time = SystemClock.uptimeMillis();
        slider.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, slider.getWidth() / 2f, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, x, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void aspectAndZoomCycleThroughTheirLabels() {
        VideoActivity video = streaming("Living Room TV | online | 1 | ../stubs/native/avatar-teal.png | no");
        video.rootLayout.performClick();
        String[] aspects = {"Stretch", "16:9", "16:10", "21:9", "1:1", "2:1", "4:3", "5:4", "3:2", "Default"};
        for (String label : aspects) {
            video.aspectButton.performClick();
            assertEquals(label, video.messageText.getText().toString());
            assertEquals(View.VISIBLE, video.messageBar.getVisibility());
        }
        // this edition zooms out only: 25 %, 50 %, 75 %, back to no scale
        String[] zooms = {"25%", "50%", "75%", video.getString(video.getResources()
                .getIdentifier("No_scale", "string", video.getPackageName()))};
        for (String label : zooms) {
            video.zoomButton.performClick();
            assertEquals(label, video.messageText.getText().toString());
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(View.GONE, video.messageBar.getVisibility());
    }

    @Test
    public void lockedScreenTapsShowOnlyTheUnlockButton() {
        VideoActivity video = streaming("Living Room TV | online | 1 | ../stubs/native/avatar-teal.png | no");
        video.rootLayout.performClick();
        assertTrue(video.lockButton.isEnabled());
        video.lockButton.performClick();
        assertEquals(View.GONE, video.menuBar.getVisibility());
        video.rootLayout.performClick();
        assertEquals(View.VISIBLE, video.unlockButton.getVisibility());
        assertEquals(View.GONE, video.menuBar.getVisibility());
        video.rootLayout.performClick();
        assertEquals(View.GONE, video.unlockButton.getVisibility());
        video.rootLayout.performClick();
        video.unlockButton.performClick();
        assertFalse(video.locked);
        assertEquals(View.GONE, video.unlockButton.getVisibility());
        assertEquals(View.VISIBLE, video.menuBar.getVisibility());
    }

    @Test
    public void afterLeavingAndReturningTheChannelIsBoundAgain() {
        VideoActivity video = streaming("Living Room TV | online | 1 | ../stubs/native/avatar-teal.png | no");
        host.leaveAndReturn();
        host.waitFor("the channel bound again", 10000, () -> XCCenterAction.getInstance().connectorChannelIsBinded(video.channelId));
        assertSame(video, host.top());
        assertEquals(2, video.state);
    }

    @Test
    public void backUnbindsTheChannelAndTheScreenClosesWhenTheEngineReportsIt() {
        VideoActivity video = streaming("Living Room TV | online | 1 | ../stubs/native/avatar-teal.png | no");
        video.rootLayout.performClick();
        video.onBackPressed();
        assertEquals(View.GONE, video.menuBar.getVisibility());
        assertSame(video, host.top());
        video.onBackPressed();
        host.waitFor("the screen to close", 10000, () -> host.top() instanceof FrontActivity);
        assertFalse(XCCenterAction.getInstance().connectorChannelIsBinded(video.channelId));
        assertNull(video.notifyReceiver);
        // unbinding (60) brought the avatar and the spinner back
        assertEquals(3, video.state);
        assertEquals(View.VISIBLE, video.avatarView.getVisibility());
        assertEquals(View.VISIBLE, video.connectionProgress.getVisibility());
    }
}
