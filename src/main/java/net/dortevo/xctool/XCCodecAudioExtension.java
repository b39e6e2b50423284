/*
 * Holds one set of audio codec limits: profiles and options as longs, plus a minimum and maximum
 * XCAudioDimension. Constructors build new XCAudioDimension objects from the ones given, and
 * getters return new ones built from the held values, so the stored dimensions are never handed
 * out. XCCodecAudio keeps two of these and picks between them per value.
 */
package net.dortevo.xctool;

import java.io.Serializable;

import annotation.ModelMarker;

@ModelMarker
public class XCCodecAudioExtension implements Serializable {
    /**
     * A value of 0 here makes XCCodecAudio read the other record instead.
     */
    private long profiles = 0L;
    private long options = 0L;
    private XCAudioDimension minimum = new XCAudioDimension();
    private XCAudioDimension maximum = new XCAudioDimension();

    public XCCodecAudioExtension() {

    }

    public XCCodecAudioExtension(long profiles, long options, XCAudioDimension minimum, XCAudioDimension maximum) {
        this.profiles = profiles;
        this.options = options;
        this.minimum = new XCAudioDimension(minimum);
        this.maximum = new XCAudioDimension(maximum);
    }

    public XCCodecAudioExtension(XCCodecAudioExtension codec) {
        this.profiles = codec.profiles;
        this.options = codec.options;
        this.minimum = new XCAudioDimension(codec.minimum);
        this.maximum = new XCAudioDimension(codec.maximum);
    }

    public XCAudioDimension getMaximum() {
        return new XCAudioDimension(maximum);
    }

    public XCAudioDimension getMinimum() {
        return new XCAudioDimension(minimum);
    }

    public long getOptions() {
        return options;
    }

    public long getProfiles() {
        return profiles;
    }
}
