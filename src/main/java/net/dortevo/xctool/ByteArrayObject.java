/*
 * Wraps a byte array as an XCObject. getBytes returns the held array itself, both string getters
 * return fixed placeholder text, and the no-argument constructor holds an empty array.
 */
package net.dortevo.xctool;

import java.io.Serializable;

public class ByteArrayObject implements Serializable, XCObject
{
    public final byte[] bytes;

    public ByteArrayObject()
    {
        super();

        this.bytes = new byte[0];
    }

    public ByteArrayObject(byte[] val)
    {
        this.bytes = val;
    }

    @Override public String getString()
    {
        return "dummy.string";
    }

    @Override public String getHexString()
    {
        return "dummy.hex.string";
    }

    @Override public final byte[] getBytes()
    {
        return this.bytes;
    }
}
