/*
 * Feeds ConnectivityManager link events into SessionState.interfaces and XCCenterAction. On a
 * link-properties change it builds an XCNetwork per link address, with address, mask and broadcast
 * address filled only for IPv4. Entries whose flags pass the owner's requiredFlags are sent with
 * nodeSendLinkAdd and stored. On loss, the first stored entry for that network is sent with
 * nodeSendLinkDel and removed. NetworkScanner registers this callback only in its non-thread mode
 * on API 30 and later.
 */
package net.dortevo.xctool;

import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.support.v4.media.session.a_2;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.Iterator;

import logging.Log2;

public final class NetworkLinkCallback extends ConnectivityManager.NetworkCallback
{
    public final NetworkScanner owner;

    public NetworkLinkCallback(NetworkScanner owner)
    {
        super();
        this.owner = owner;
    }

    /**
     * Reports each link address whose flag set holds every bit of owner.requiredFlags. IPv4 sets 0x1,
     * 0x4, 0x8 and 0x40, and loopback adds 0x20.
     */
    @Override public final void onLinkPropertiesChanged(Network network, LinkProperties linkProperties)
    {
        a_2.logDebug("j0", "onLinkPropertiesChanged");

        for (LinkAddress link : linkProperties.getLinkAddresses()) {
            InetAddress inetAddress = link.getAddress();
            XCAddress ip = new XCAddress();
            XCAddress subnet = new XCAddress();
            XCAddress broadcast = new XCAddress();

            int flags = 0;
            if (inetAddress.isLoopbackAddress()) {
                flags |= 0x20;
            }

            if (inetAddress instanceof Inet4Address) {
                // Example: prefix 24 gives -1 << 8 = 0xFFFFFF00, printed as 255.255.255.0. A
                // prefix of 0 shifts by 32, which Java reduces to a shift of 0, so the mask prints
                // as 255.255.255.255.
                int maskBits = -1 << (32 - link.getPrefixLength());
                byte net0 = (byte)((maskBits & 0xff000000) >> 24);
                byte net1 = (byte)((maskBits & 0x00ff0000) >> 16);
                byte net2 = (byte)((maskBits & 0x0000ff00) >> 8);
                byte net3 = (byte)(maskBits & 0x000000ff);
                // The & 0xff turns each signed byte back into 0 to 255; without it 255 would print
                // as -1.
                final String maskStr = (net0 & 0xff) + "." + (net1 & 0xff) + "." + (net2 & 0xff) + "." + (net3 & 0xff);
                final String addrStr = inetAddress.getHostAddress();
                flags |= 0x1;
                flags |= 0x4;
                flags |= 0x8;
                flags |= 0x40;

                ip = new XCAddress(Log2.concat(addrStr, ":0"));
                subnet = new XCAddress(Log2.concat(maskStr, ":0"));
                long ipValue = ip.getIP();
                long subnetValue = subnet.getIP();
                // The mask keeps the low 32 bits, so the inverted subnet sets only the host bits.
                long broadcastValue = (ipValue | (~subnetValue)) & 0xffffffffL;
                broadcast = new XCAddress(broadcastValue, 0);
            }

            // A requiredFlags of 0 lets every link through, IPv6 included. Links with no IPv4 flags
            // fail a nonzero code.
            if ((flags & this.owner.requiredFlags) == this.owner.requiredFlags) {
                // onLost finds this entry by comparing getID with the same network handle passed
                // here. The interface name fills both name arguments.
                XCNetwork face = new XCNetwork(network.getNetworkHandle(), new MacAddress(), ip, subnet, broadcast, flags, linkProperties.getInterfaceName(), linkProperties.getInterfaceName());

                XCCenterAction.getInstance().nodeSendLinkAdd(face);
                SessionState.getInstance().interfaces.add(face);
            }
        }

        super.onLinkPropertiesChanged(network, linkProperties);
    }

    /**
     * Removes only the first stored network whose id is the lost network's handle.
     */
    @Override public final void onLost(final Network network)
    {
        a_2.logDebug("j0", "onLost");

        SessionState appConfig = SessionState.getInstance();
        Iterator iterator = appConfig.interfaces.iterator();

        // The loop stops right after the removal, so the iterator is never advanced after the
        // collection was changed through remove, which would risk ConcurrentModificationException.
        boolean canContinue = true;
        while (canContinue && iterator.hasNext()) {
            XCNetwork xcNetwork = (XCNetwork)(iterator.next());
            if (xcNetwork.getID() == network.getNetworkHandle()) {
                XCCenterAction.getInstance().nodeSendLinkDel(xcNetwork);
                SessionState.getInstance().interfaces.remove(xcNetwork);
                canContinue = false;
            }
        }

        super.onLost(network);
    }
}
