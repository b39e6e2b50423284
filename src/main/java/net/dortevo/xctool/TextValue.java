/*
 * Holds one mutable string; getString and getHexString both return it unchanged, and getBytes
 * encodes it with the platform default charset.
 */
package net.dortevo.xctool;

import java.io.Serializable;

public final class TextValue implements Serializable, XCObject {
    public String value;

    public final byte[] getBytes() {
        return this.value.getBytes();
    }

    public final String getHexString() {
        return this.value;
    }

    public final String getString() {
        return this.value;
    }
}
