package common;

/**
 * The cast transport of a stream name such as "p2p.bnd.00000000.chnl" or "p2m.sd.1", as the first
 * value of an XCCastMethod: 1 for a point-to-point ("p2p") stream, 0 for point-to-multipoint, the
 * same values as FrontActivity's direct and preferred methods.
 */
public final class TransportTypes {
    private TransportTypes() {
    }

    public static int fromName(String name) {
        return name.startsWith("p2p") ? 1 : 0;
    }
}
