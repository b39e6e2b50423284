package net.obvalia.wearable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.io.IOException;
import net.obvalia.AppHost;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import standin.UpdateServer;

/** The update screen, from the menu, against the update stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private AppHost host;
    private UpdateServer server;

    @After
    public void tearDown() {
        host.shutdown();
        server.stop();
    }

    private UpdateActivity check() {
        UpdateActivity screen = (UpdateActivity) host.top();
        host.waitFor("the update answer", 10000, () -> screen.state != UpdateActivity.STATE_IDLE);
        return screen;
    }

    @Test
    public void theCheckReportsActualForTheOwnVersionAndNewForAHigherOne() throws IOException {
        host = new AppHost();
        server = new UpdateServer(new File("target", "resources.ap_"), "3.1", host.app.getPackageName());
        System.setProperty("update.server", server.address());
        ActivateTest.openFromMenu(host, "Update");
        UpdateActivity screen = check();
        assertEquals(1, screen.state);
        assertNotNull(AppHost.findText(screen.getWindow().getDecorView(), "Current application version is actual."));

        host.tap("Ok");
        server.version = "3.2";
        host.tap("Update");
        screen = check();
        assertEquals(6, screen.state);
        assertNotNull(AppHost.findText(screen.getWindow().getDecorView(),
                "There is new application version: 3.2. Please try to do update manually."));
    }
}
