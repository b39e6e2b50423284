/*
 * Pairs an id with an address, storing new XCXID and XCAddress objects built from the given ones.
 */
package net.dortevo.xctool;

import java.io.Serializable;

public final class AddressPair implements Serializable
{
    public final XCXID id;
    public final XCAddress address;

    public AddressPair(XCXID id, XCAddress address)
    {
        super();

        this.id = new XCXID(id);
        this.address = new XCAddress(address);
    }
}
