/*
 * Value type for an IPv4 endpoint: the address is held as an unsigned 32-bit number in a long and
 * the port as an int, and 0 in both means empty. An instance can be built from raw numbers, copied
 * from another instance, or parsed from dotted text of the form a.b.c.d:port. toString writes the
 * same form back, so well-formed text survives a parse and print. Equality and hashing both use
 * only these two fields.
 */
package net.dortevo.xctool;

import annotation.ModelMarker;

import java.io.Serializable;

@ModelMarker
public class XCAddress implements Serializable {
    public long ip = 0;
    public int port = 0;

    public XCAddress() {
    }

    /******************************************************************************
     * Overridable methods
     ******************************************************************************/

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        if (getClass() != o.getClass()) return false;
        // compareTo is zero only when both ip and port match, so that is the whole equality test.
        return (compareTo((XCAddress) o) == 0) ? true : false;
    }

    @Override
    public int hashCode() {
        // Combines the same two fields that equals compares, so equal addresses hash alike.
        return 31 * Long.hashCode(ip) + port;
    }

    /******************************************************************************
     * Compare methods
     ******************************************************************************/

    public int compareTo(XCAddress other) {
        // Returns only 0 or -1, so it separates equal from unequal but gives no ordering; equals
        // relies on the 0 case.
        return (ip == other.ip && port == other.port) ? 0 : -1;
    }

    /******************************************************************************
     * Accessors
     ******************************************************************************/

    public boolean isEmptyIP() {
        return ip == 0;
    }

    public boolean isEmptyPort() {
        return port == 0;
    }

    public boolean isEmpty() {
        return (isEmptyIP() && isEmptyPort());
    }

    public boolean isUserSpacePort() {
        // The range 1024 to 65535 is inclusive, so 0 and every port below 1024 fail.
        return (port >= 1024 && port <= 65535);
    }

    public long getIP() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    /******************************************************************************
     * Address methods
     ******************************************************************************/

    @Override
    public String toString() {
        return toStringIP() + ":" + toStringPort();
    }

    public String toStringIP() {
        // Each octet is masked and shifted down, so 3232235786 gives 192, 168, 1 and 10. The top
        // mask is a long literal, so its bit 31 is not sign-extended.
        return ((ip & 0xff000000L) >> 24) + "." +
                ((ip & 0x00ff0000) >> 16) + "." +
                ((ip & 0x0000ff00) >> 8) + "." +
                (ip & 0x000000ff);
    }

    public String toStringPort() {
        return String.valueOf(port);
    }

    /******************************************************************************
     * Constructors
     ******************************************************************************/

    public XCAddress(long ip, int port) {
        this();
        this.ip = ip;
        this.port = port;
    }

    public XCAddress(XCAddress copy) {
        this();
        this.ip = copy.ip;
        this.port = copy.port;
    }

    public XCAddress(String address) {
        this();
        try {
            int begin = 0;
            int end = address.indexOf(".");
            if (end == -1) {
                ip = 0;
                port = 0;
                return;
            } else {
                ip += (long) Integer.parseInt(address.substring(begin, end)) << 24;
                begin = end + 1;
                // The consumed octet is cut off, so each later search starts at index 0 of the
                // remainder.
                address = address.substring(begin);
                end = address.indexOf(".");
                if (end == -1) {
                    ip = 0;
                    port = 0;
                    return;
                } else {
                    ip |= (long) Integer.parseInt(address.substring(0, end)) << 16;
                    begin = end + 1;
                    address = address.substring(begin);
                    end = address.indexOf(".");
                    if (end == -1) {
                        ip = 0;
                        port = 0;
                        return;
                    } else {
                        ip |= (long) Integer.parseInt(address.substring(0, end)) << 8;
                        begin = end + 1;
                        address = address.substring(begin);
                        // The fourth octet ends at the colon, not a dot, so text without a port is
                        // rejected.
                        end = address.indexOf(":");
                        if (end == -1) {
                            ip = 0;
                            port = 0;
                            return;
                        } else {
                            ip |= (long) Integer.parseInt(address.substring(0, end));
                            begin = end + 1;
                            port += Integer.parseInt(address.substring(begin));
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Resets both fields, which discards any octets already ORed in before the failure.
            ip = 0;
            port = 0;
        }
    }
}
