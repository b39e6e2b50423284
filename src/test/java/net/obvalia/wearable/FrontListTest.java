package net.obvalia.wearable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import app.check.AppUtils;
import net.dortevo.xctool.DeviceInfo;
import net.dortevo.xctool.XCCenterNotify;
import net.obvalia.AppHost;
import net.obvalia.ShaderCanvas;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** FrontActivity's list of streamers and its first-start dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShaderCanvas.class) // the cells are avatars cut round by a BitmapShader
public class FrontListTest {
    private AppHost host;

    @After
    public void tearDown() {
        host.shutdown();
    }

    private FrontActivity start(String... peers) {
        AppHost.peers(peers);
        host = new AppHost();
        FrontActivity front = host.launch().get();
        host.waitFor("discovery", 20000, () -> XCCenterNotify.getInstance().getNodeState() == 3);
        return front;
    }

    @Test
    public void eachDeviceIsARoundCellAndAMultichannelOneCarriesTheBadge() {
        FrontActivity front = start("Office Desktop | online | 3 | ../stubs/native/avatar-amber.png | no",
                "Kitchen Tablet | away | 1 | ../stubs/native/avatar-indigo.png | no",
                "Living Room TV | online | 1 | ../stubs/native/avatar-teal.png | no");
        host.waitFor("three devices", 20000, () -> front.listAdapter.sessions.size() == 3);
        host.waitFor("the channels of the multichannel one", 20000,
                () -> !((DeviceInfo) front.listAdapter.sessions.get(2)).channelStates.isEmpty());
        assertEquals(3, front.listAdapter.getItemCount());
        for (int i = 0; i < 3; i++) {
            View cell = AppHost.cell(front.list, i);
            Bitmap avatar = ((BitmapDrawable) ((ImageView) cell.findViewById(AppHost.id("wear_cell_session_icon"))).getDrawable()).getBitmap();
            assertEquals(0, Color.alpha(avatar.getPixel(44, 44))); // inside the amber square avatar, outside the circle
            assertEquals(255, Color.alpha(avatar.getPixel(avatar.getWidth() / 2, avatar.getHeight() / 2)));
            boolean multichannel = AppUtils.buildDisplayName((DeviceInfo) front.listAdapter.sessions.get(i)).equals("Office Desktop");
            assertEquals(multichannel ? View.VISIBLE : View.GONE, cell.findViewById(AppHost.id("wear_cell_session_multi")).getVisibility());
        }
    }

    @Test
    public void withNoDevicesOneNoStreamersCellOpensTheInstruction() {
        FrontActivity front = start();
        assertEquals(1, front.listAdapter.getItemCount());
        assertTrue(front.listAdapter.sessions.isEmpty());
        host.tap("Ok");
        AppHost.cell(front.list, 0).findViewById(AppHost.id("wear_cell_session_icon")).performClick();
        host.settle();
        assertEquals(InstructionActivity.class, host.top().getClass());
    }

    @Test
    public void theTrialDialogShowsOnTheFirstStartOnly() {
        FrontActivity front = start();
        Dialog trial = ShadowDialog.getLatestDialog();
        assertTrue(trial.isShowing());
        assertNotNull(AppHost.findText(trial.getWindow().getDecorView(), "Information"));
        host.tap("Ok");
        front.findViewById(AppHost.id("front_menu")).performClick();
        host.settle();
        host.tap("Quit");

        host.launch();
        host.waitFor("discovery", 20000, () -> XCCenterNotify.getInstance().getNodeState() == 3);
        assertSame(trial, ShadowDialog.getLatestDialog());
        assertFalse(trial.isShowing());
    }
}
