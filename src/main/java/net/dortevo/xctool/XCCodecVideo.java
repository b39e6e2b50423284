/*
 * Video codec that adds two XCCodecVideoExtension records, original and evaluate, plus a stride
 * size, to the base XCCodec fields. Resolution getters use evaluate's value when it passes isValid
 * and original's otherwise. Options and profiles use evaluate's value when it is nonzero and
 * original's otherwise. Constructors copy the extensions and stride into new objects, but
 * getStride returns the held XCSize itself.
 */
package net.dortevo.xctool;

import java.io.Serializable;

import annotation.ModelMarker;

@ModelMarker
public class XCCodecVideo extends XCCodec implements Serializable {
    private XCCodecVideoExtension original = new XCCodecVideoExtension();
    private XCCodecVideoExtension evaluate = new XCCodecVideoExtension();
    /**
     * Stride belongs to neither extension and has no fallback.
     */
    private XCSize stride = new XCSize();

    public XCCodecVideo() {
        super();
    }

    public XCCodecVideo(int stream, int method, int room, int source, int destination, int sequence, String domain, String name, long place1, long place2, XCCodecVideoExtension codec, XCCodecVideoExtension resource, XCSize stride) {
        super(stream, method, room, source, destination, sequence, domain, name, place1, place2);
        this.original = new XCCodecVideoExtension(codec);
        this.evaluate = new XCCodecVideoExtension(resource);
        this.stride = new XCSize(stride);
    }

    public XCCodecVideo(XCCodecVideo video) {
        super(video);
        this.original = new XCCodecVideoExtension(video.original);
        this.evaluate = new XCCodecVideoExtension(video.evaluate);
        this.stride = new XCSize(video.stride);
    }

    public XCCodecVideo(XCCodec codec, XCCodecVideoExtension original, XCCodecVideoExtension evaluate, XCSize stride) {
        super(codec);
        this.original = new XCCodecVideoExtension(original);
        this.evaluate = new XCCodecVideoExtension(evaluate);
        this.stride = new XCSize(stride);
    }

    /**
     * Example: an evaluate maximum that fails isValid yields original's maximum, with no check
     * that the result is valid. The minimum follows the same rule.
     */
    public XCVideoResolution getMaximumResolution() {
        XCVideoResolution maximum = evaluate.getMaximum();
        if (maximum.isValid()) {
            return maximum;
        } else {
            return original.getMaximum();
        }
    }

    public XCVideoResolution getMinimumResolution() {
        XCVideoResolution minimum = evaluate.getMinimum();
        if (minimum.isValid()) {
            return minimum;
        } else {
            return original.getMinimum();
        }
    }

    /**
     * Example: evaluate profiles 0 with original profiles 8 returns 8, while evaluate profiles 2
     * returns 2; options work the same way.
     */
    public long getOptions() {
        long options = evaluate.getOptions();
        if (options != 0L) {
            return options;
        } else {
            return original.getOptions();
        }
    }

    public long getProfiles() {
        long profiles = evaluate.getProfiles();
        if (profiles != 0L) {
            return profiles;
        } else {
            return original.getProfiles();
        }
    }

    public XCSize getStride() {
        return stride;
    }
}
