/*
 * Serializable holder of a local id, a remote id and an address, each field set to a new object
 * built from the matching constructor argument rather than to the passed reference.
 */
package net.dortevo.xctool;

import java.io.Serializable;

public final class PeerEndpoint implements Serializable {
    public XCAddress address;
    public XCXID localId;
    public XCXID remoteId;

    public PeerEndpoint(final XCXID xcxid, final XCXID xcxid2, final XCXID xcxid3, final XCAddress xcAddress) {
        this.localId = new XCXID();
        this.remoteId = new XCXID();
        new XCXID();
        this.address = new XCAddress();
        this.localId = new XCXID(xcxid);
        this.remoteId = new XCXID(xcxid2);
        new XCXID(xcxid3);
        this.address = new XCAddress(xcAddress);
    }
}
