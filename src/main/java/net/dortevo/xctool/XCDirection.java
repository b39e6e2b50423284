/*
 * Keeps a direction both as an int and as one of four text values, which the setters keep in step.
 * Value 1 is outgoing, 2 is incoming and 3 is bidirectional, and getBytes, getString and
 * getHexString all return the text form. buildPostfix in XCCenterNotify tests bit 2, so incoming
 * and bidirectional sessions both count there, and updateField builds a direction from received
 * text.
 */
package net.dortevo.xctool;

import java.io.Serializable;

import annotation.ModelMarker;

@ModelMarker
public class XCDirection implements Serializable, XCObject {

    final static public String NONE = "none.value";
    final static public String INCOMING = "direction.incoming.value";
    final static public String OUTGOING = "direction.outgoing.value";
    final static public String BIDIRECTIONAL = "direction.bidirectional.value";
    private String string;
    private int direction;

    public XCDirection() {
        setDirection(0);
    }

    public XCDirection(int direction) {
        setDirection(direction);
    }

    public XCDirection(String direction) {
        setDirection(direction);
    }

    /**
     * Copies both fields as they are, without deriving the text again.
     */
    public XCDirection(XCDirection direction) {
        this.direction = direction.direction;
        this.string = direction.string;
    }

    @Override
    public byte[] getBytes() {
        // Encoded with the platform default charset.
        return string.getBytes();
    }

    public int getDirection() {
        return direction;
    }

    @Override
    public String getHexString() {
        return string;
    }

    @Override
    public String getString() {
        return string;
    }

    /**
     * Masks the low two bits, so 7 also counts as bidirectional. isIncoming and isOutgoing need
     * exact values, so 3 is neither incoming nor outgoing.
     */
    public boolean isBidirectional() {
        return (direction & 3) == 3;
    }

    public boolean isIncoming() {
        return direction == 2;
    }

    public boolean isNone() {
        return direction == 0;
    }

    public boolean isOutgoing() {
        return direction == 1;
    }

    public XCDirection setDirection(int direction) {
        this.direction = direction;
        // The text starts at NONE, so a value that matches no case, such as 4, keeps direction 4
        // but reads as none.value. isNone is still false for it, since that checks for exactly 0.
        string = XCDirection.NONE;
        if (isBidirectional()) {
            string = XCDirection.BIDIRECTIONAL;
        } else if (isIncoming()) {
            string = XCDirection.INCOMING;
        } else if (isOutgoing()) {
            string = XCDirection.OUTGOING;
        }
        return this;
    }

    /**
     * Text that matches none of the four constants changes nothing, and this is still returned.
     */
    public XCDirection setDirection(String direction) {
        if (direction.compareTo(XCDirection.NONE) == 0) {
            setDirection(0);
        } else
        if (direction.compareTo(XCDirection.INCOMING) == 0) {
            setDirection(2);
        } else
        if (direction.compareTo(XCDirection.OUTGOING) == 0) {
            setDirection(1);
        } else
        if (direction.compareTo(XCDirection.BIDIRECTIONAL) == 0) {
            setDirection(3);
        }
        return this;
    }

}
