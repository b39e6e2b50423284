package net.dortevo.xctool;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class XCAddressTest {
    @Test
    public void parsesAndPrintsAnAddressWithItsPort() {
        XCAddress address = new XCAddress("192.168.1.20:5000");
        assertEquals(5000, address.getPort());
        assertEquals("192.168.1.20:5000", address.toString());
    }
}
