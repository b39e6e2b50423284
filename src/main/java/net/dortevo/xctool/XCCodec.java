/*
 * Serializable, field-for-field description of one media stream codec: stream type, method, room,
 * source and destination formats, sequence, domain, name and two long values. XCCodecAudio and
 * XCCodecVideo extend it and fill this part through the copy constructor or the long constructor.
 * There are no setters, so values are fixed once constructed.
 */
package net.dortevo.xctool;

import java.io.Serializable;

import annotation.ModelMarker;

@ModelMarker
public class XCCodec implements Serializable {
    // four-character code "NONE" in little-endian byte order
    private int source = 1162760014;
    private int destination = 1162760014;
    /**
     * A default codec has type 0, room 0, sequence -1 and an empty domain and name, so isAutomatic
     * reports false for it.
     */
    private int type = 0;
    private int method = 0;
    private int room = 0;
    private int sequence = -1;
    private String domain = "";
    private String name = "";
    private long place1 = 0;
    private long place2 = 0;

    public XCCodec() {

    }

    /**
     * The first argument, stream, is stored as type and read back by getType.
     */
    public XCCodec(int stream, int method, int room, int source, int destination, int sequence,
                   String domain, String name, long place1, long place2) {
        this.type = stream;
        this.method = method;
        this.room = room;
        this.source = source;
        this.destination = destination;
        this.sequence = sequence;
        this.domain = domain;
        this.name = name;
        this.place1 = place1;
        this.place2 = place2;
    }

    /**
     * Copies every field; the Strings are shared references.
     */
    public XCCodec(XCCodec codec) {
        this.type = codec.type;
        this.method = codec.method;
        this.room = codec.room;
        this.source = codec.source;
        this.destination = codec.destination;
        this.sequence = codec.sequence;
        this.domain = codec.domain;
        this.name = codec.name;
        this.place1 = codec.place1;
        this.place2 = codec.place2;
    }

    public int getDestinationFormat() {
        return destination;
    }

    public String getDomain() {
        return domain;
    }

    public int getMethod() {
        return method;
    }

    public String getName() {
        return name;
    }

    public long getPlace1() {
        return place1;
    }

    public long getPlace2() {
        return place2;
    }

    public int getRoom() {
        return room;
    }

    public int getSequence() {
        return sequence;
    }

    public int getSourceFormat() {
        return source;
    }

    public int getType() {
        return type;
    }

    /**
     * True only when type is 1 or 2 and room is 0. Type 2 with room 0 gives true, while type 1
     * with room 5 or type 3 with room 0 gives false.
     */
    public boolean isAutomatic() {
        if ((getType() == 1
            || getType() == 2)
            && getRoom() == 0) {
            return true;
        } else {
            return false;
        }
    }

}
