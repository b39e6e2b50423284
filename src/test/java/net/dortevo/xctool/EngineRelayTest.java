package net.dortevo.xctool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.check.AppUtils;
import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;
import net.obvalia.AppHost;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetwork;

/**
 * The engine's events as the app hears them on "net.local.notify.center": relayed by the
 * XCCenterNotify that the app's start binds to its network service, which keeps the session table.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineRelayTest {
    private AppHost host;
    private final List<Bundle> heard = new ArrayList<>();

    @After
    public void tearDown() {
        host.shutdown();
    }

    /** Starts the app's network service as the app does, and listens to what the app is told. */
    private void start() {
        host = new AppHost();
        LocalBroadcastManager.getInstance(host.app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getExtras());
            }
        }, new IntentFilter("net.local.notify.center"));
        host.app.startNetstreamService();
        host.waitFor("discovery", 20000, () -> states().contains(3));
    }

    private List<Bundle> heard(int code) {
        return heard.stream().filter(b -> b.getInt("NOTIFY") == code).collect(Collectors.toList());
    }

    private List<Integer> states() {
        return heard(32).stream().map(b -> b.getInt("STATE")).collect(Collectors.toList());
    }

    private List<DeviceInfo> sessions(int code) {
        return heard(code).stream().map(b -> (DeviceInfo) b.get("SESSION")).collect(Collectors.toList());
    }

    @Test
    public void appHearsDiscoveryAndOneSessionPerPeersLine() throws Exception {
        AppHost.peers("Living Room TV | online | 1 | ../stubs/native/avatar-teal.png | no",
                "Office Desktop | online | 3 | ../stubs/native/avatar-amber.png | no",
                "Kitchen Tablet | away | 1 | ../stubs/native/avatar-indigo.png | no");
        start();
        host.waitFor("three sessions", 20000, () -> heard(26).size() >= 3);
        host.settle();

        assertEquals(3, (int) states().get(states().size() - 1));
        List<DeviceInfo> sessions = sessions(26);
        assertEquals(3, sessions.size());
        assertEquals(new HashSet<>(Arrays.asList("Living Room TV", "Office Desktop", "Kitchen Tablet")),
                sessions.stream().map(AppUtils::buildDisplayName).collect(Collectors.toSet()));
        assertEquals(3, new HashSet<>(sessions.stream().map(s -> s.localId).collect(Collectors.toList())).size());
        DeviceInfo tv = sessions.stream().filter(s -> AppUtils.buildDisplayName(s).equals("Living Room TV")).findFirst().get();
        File peers = new File(System.getenv("DEAM_PEERS")).getParentFile();
        assertArrayEquals(Files.readAllBytes(new File(peers, "../stubs/native/avatar-teal.png").toPath()), tv.avatar.bytes);
        // the multichannel device's channels reach the app with its session
        List<Bundle> present = heard(62);
        assertEquals(1, present.size());
        DeviceInfo desktop = (DeviceInfo) present.get(0).get("SESSION");
        assertEquals("Office Desktop", AppUtils.buildDisplayName(desktop));
        assertEquals(3, desktop.channelStates.size());
    }

    @Test
    public void scannerKeepsOneThreadWhenStartedAgain() {
        AppHost.peers();
        start();
        NetworkScanner scanner = NetworkScanner.getInstance();
        host.waitFor("the scanner", 10000, () -> scanner.scanThread != null);
        // the node's next foreground starts it again; so does a start right after a stop
        Thread first = scanner.scanThread;
        scanner.start(host.app, host.app.connectionSlotA);
        host.waitFor("the first scanning thread's end", 5000, () -> !first.isAlive());
        Thread second = scanner.scanThread;
        scanner.stop(host.app);
        scanner.start(host.app, host.app.connectionSlotA);
        host.waitFor("the second scanning thread's end", 5000, () -> !second.isAlive());
        assertTrue(scanner.scanThread.isAlive());
    }

    @Test
    public void linkCallbackTellsTheSubnetBroadcast() throws Exception {
        AppHost.peers();
        start();
        NetworkScanner scanner = NetworkScanner.getInstance();
        scanner.stop(host.app);
        LinkProperties link = new LinkProperties();
        link.setInterfaceName("wlan0");
        link.addLinkAddress(new LinkAddress(InetAddress.getByName("192.168.1.20"), 24));
        scanner.networkCallback.onLinkPropertiesChanged(ShadowNetwork.newInstance(7), link);

        assertTrue(SessionState.getInstance().interfaces.contains(new XCNetwork(XCNetwork.INVALID_ID, new MacAddress(),
                new XCAddress("192.168.1.20:0"), new XCAddress("255.255.255.0:0"), new XCAddress("192.168.1.255:0"), 0x4D, "wlan0", "wlan0")));
    }

    /** A broadcast as XCDeam's nativeDeamNotify* methods send it. */
    private void deam(int code, Object... extras) {
        Intent intent = new Intent("net.local.notify.deam");
        for (int i = 0; i < extras.length; i += 2) {
            Object value = extras[i + 1];
            if (value instanceof byte[]) {
                intent.putExtra((String) extras[i], (byte[]) value);
            } else if (value instanceof Integer) {
                intent.putExtra((String) extras[i], (int) (Integer) value);
            } else {
                intent.putExtra((String) extras[i], (java.io.Serializable) value);
            }
        }
        intent.putExtra("NOTIFY", code);
        LocalBroadcastManager.getInstance(host.app).sendBroadcast(intent);
        host.settle();
    }

    private static XCXID id(String text) {
        return new XCXID().setFromString(text);
    }

    private static byte[] userid(String name) {
        return Arrays.copyOf(name.getBytes(), XCXID.IDSIZE);
    }

    private void announce(XCXID session, String name) {
        deam(16, "SESSIONID", session, "USERID", id(name));
        deam(18, "SESSIONID", session, "FIELDID", id("node.userid.field"), "BUFFER", userid(name));
        deam(18, "SESSIONID", session, "FIELDID", id("node.binder.direction.field"), "BUFFER", XCDirection.BIDIRECTIONAL.getBytes());
    }

    private static PeerEndpoint peer(XCXID session, String node, int address) {
        return new PeerEndpoint(session, id(node), id(node), new XCAddress(0xC6336400L + address, 5000));
    }

    private static ConnectionInfo connector(String channel, XCXID session) {
        return new ConnectionInfo(id(channel), session, id(channel), session, new XCDirection(1), "");
    }

    @Test
    public void relayKeepsTheSessionTableAndPassesOnlyWhatTheAppCanPlace() {
        AppHost.peers();
        start();
        XCCenterNotify center = XCCenterNotify.getInstance();
        XCXID cam = id("session.cam"), cam2 = id("session.cam2");
        heard.clear();

        // a session's fields before its first peer are kept, not told; the first peer tells it
        announce(cam, "Cam");
        assertTrue(heard.isEmpty());
        deam(22, "USER", peer(cam, "node.1", 1));
        assertEquals(1, heard(26).size());
        DeviceInfo session = sessions(26).get(0);
        assertSame(center.getSession(cam), session);
        assertEquals("Cam", AppUtils.buildDisplayName(session));
        // a second peer, or the same one again, tells nothing new
        deam(22, "USER", peer(cam, "node.2", 2));
        deam(22, "USER", peer(cam, "node.2", 2));
        assertEquals(1, heard(26).size());
        // another device with the same name is told apart
        announce(cam2, "Cam");
        deam(22, "USER", peer(cam2, "node.3", 3));
        assertEquals("Cam (1)", AppUtils.buildDisplayName(sessions(26).get(1)));

        // a field of a told session reaches the app with the session
        deam(18, "SESSIONID", cam, "FIELDID", id("node.status.field"), "BUFFER", "status.away.value".getBytes());
        Bundle field = heard(28).get(0);
        assertSame(session, field.get("SESSION"));
        assertEquals("node.status.field", ((XCXID) field.get("FIELDID")).getString());
        assertArrayEquals("status.away.value".getBytes(), field.getByteArray("BUFFER"));

        // connector events: for a known session with it, for an unknown one not at all
        deam(57, "MEDIA_PARAMS", connector("p2p.bnd.00000000.chnl", cam));
        deam(57, "MEDIA_PARAMS", connector("p2p.bnd.00000000.chnl", id("session.gone")));
        assertEquals(1, heard(57).size());
        assertSame(session, heard(57).get(0).get("SESSION"));
        // a multichannel device's channels are set up once
        deam(62, "MEDIA_PARAMS", connector("p2m.bnd.00000004.chnl", cam));
        deam(62, "MEDIA_PARAMS", connector("p2m.bnd.00000004.chnl", cam));
        assertEquals(1, heard(62).size());
        assertEquals(4, session.channelStates.size());
        // stream events pass without a session
        deam(48, "FLOW", 1, "STREAMID", id("stream.00000001"));
        assertEquals(1, heard(48).get(0).getInt("FLOW"));
        assertNull(heard(48).get(0).get("SESSION"));

        // node state: a repeat is dropped, a change is told
        deam(32, "STATE", 3);
        assertTrue(heard(32).isEmpty());
        deam(32, "STATE", 2);
        assertEquals(Arrays.asList(2), states());

        // the session goes when its last peer goes, and only then
        deam(23, "USER", peer(cam, "node.1", 1));
        assertTrue(heard(27).isEmpty());
        assertNotNull(center.getSession(cam));
        deam(23, "USER", peer(cam, "node.2", 2));
        assertEquals(1, heard(27).size());
        assertSame(session, heard(27).get(0).get("SESSION"));
        assertNull(center.getSession(cam));
        assertFalse(center.getSessions().contains(session));
        assertEquals(1, center.getSessions().size());
    }
}
