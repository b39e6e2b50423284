package net.obvalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import net.dortevo.xctool.FrameStats;
import app.channel.SettingsStore;
import net.dortevo.xctool.ScreenCapturer;
import net.dortevo.xctool.XCCaptureService;
import net.dortevo.xctool.XCCenterAction;
import net.dortevo.xctool.XCXID;
import net.obvalia.wearable.FrontActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FrameImage.class)
public class IncomingCallTest {
    private AppHost host;

    @After
    public void tearDown() {
        host.shutdown();
    }

    /** Starts the app with a device that calls it, until the app asks for the microphone. */
    private FrontActivity call() {
        AppHost.peers("Living Room TV | online | 1 | ../stubs/native/avatar-teal.png | yes");
        host = new AppHost();
        FrontActivity front = host.launch().get();
        host.waitFor("the audio permission question", 20000, () -> shadowOf(front).getLastRequestedPermission() != null);
        assertEquals(1001, shadowOf(front).getLastRequestedPermission().requestCode);
        return front;
    }

    private boolean notified(String text) {
        for (Notification notification : shadowOf(host.app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            if (String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)).contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void acceptedCallRunsTheCaptureService() {
        FrontActivity front = call();
        assertTrue(notified("Living Room TV"));
        assertEquals(1, (int) SettingsStore.getInstance().loadSettings(host.app).priority);

        assertTrue(host.answerPermission(front, true));
        assertEquals(1, host.outside.size());
        host.answerOutside(Activity.RESULT_OK, new Intent());

        XCCaptureService service = host.service(XCCaptureService.class);
        assertSame(service, host.app.captureService);
        assertEquals("Screen capturing in progress...",
                shadowOf(service).getLastForegroundNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(ScreenCapturer.getInstance().virtualDisplay);
        assertTrue(ScreenCapturer.getInstance().running);

        // the engine counts the pushed frames and tells the app their total (MediaTotalInfo 53)
        java.util.List<FrameStats> totals = new java.util.concurrent.CopyOnWriteArrayList<>();
        LocalBroadcastManager.getInstance(host.app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getIntExtra("NOTIFY", 0) == 53) {
                    totals.add((FrameStats) intent.getSerializableExtra("TOTAL_INFO"));
                }
            }
        }, new IntentFilter("net.local.notify.center"));
        host.waitFor("the engine's totals of pushed buffers", 20000, () -> totals.size() >= 2);
        assertTrue(host.app.isStarted);
        assertTrue(totals.get(0).fps > 0); // video frames a second
        assertTrue(totals.get(1).timestamp.getTime() > totals.get(0).timestamp.getTime()); // bytes sent so far
    }

    @Test
    public void refusedAudioIsNotAskedAgainAndRefusedCaptureEndsTheCall() {
        FrontActivity front = call();
        assertTrue(host.answerPermission(front, false));
        assertFalse(host.answerPermission(front, false));
        assertEquals(1, host.outside.size());

        host.answerOutside(Activity.RESULT_CANCELED, null);
        host.waitFor("the call's end", 10000, () -> !XCCenterAction.getInstance().connectorChannelIsIncoming(new XCXID()));
        assertNull(host.app.captureService);
        host.waitFor("the closing notice", 10000, () -> notified("Disconnect"));
    }
}
