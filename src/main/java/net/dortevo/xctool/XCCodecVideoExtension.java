/*
 * Holds one set of video codec limits: profiles and options as longs, plus a minimum and maximum
 * XCVideoResolution. Constructors and getters build new XCVideoResolution objects from the given
 * or held ones, so the stored resolutions are never handed out directly. XCCodecVideo keeps two of
 * these and chooses between them per value.
 */
package net.dortevo.xctool;

import java.io.Serializable;

import annotation.ModelMarker;

@ModelMarker
public class XCCodecVideoExtension implements Serializable {
    /**
     * A value of 0 here makes XCCodecVideo read the other record instead.
     */
    private long profiles = 0L;
    private long options = 0L;
    private XCVideoResolution minimum = new XCVideoResolution();
    private XCVideoResolution maximum = new XCVideoResolution();

    public XCCodecVideoExtension() {

    }

    public XCCodecVideoExtension(long profiles, long options, XCVideoResolution minimum, XCVideoResolution maximum) {
        this.profiles = profiles;
        this.options = options;
        this.minimum = new XCVideoResolution(minimum);
        this.maximum = new XCVideoResolution(maximum);
    }

    public XCCodecVideoExtension(XCCodecVideoExtension codec) {
        this.profiles = codec.profiles;
        this.options = codec.options;
        this.minimum = new XCVideoResolution(codec.minimum);
        this.maximum = new XCVideoResolution(codec.maximum);
    }

    public XCVideoResolution getMaximum() {
        return new XCVideoResolution(maximum);
    }

    public XCVideoResolution getMinimum() {
        return new XCVideoResolution(minimum);
    }

    public long getOptions() {
        return options;
    }

    public long getProfiles() {
        return profiles;
    }
}
