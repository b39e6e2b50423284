/*
 * Audio codec that adds two XCCodecAudioExtension records, original and evaluate, to the base
 * XCCodec fields. Each getter prefers the evaluate record and falls back to original when
 * evaluate's dimension fails isValid or its options or profiles are 0. Every constructor builds
 * new extension objects from those passed in, so later changes to the caller's extensions do not
 * reach this codec.
 */
package net.dortevo.xctool;

import java.io.Serializable;

import annotation.ModelMarker;

@ModelMarker
public class XCCodecAudio extends XCCodec implements Serializable {
    /**
     * Both default to empty extensions, so a default codec reports 0 for options and profiles.
     */
    private XCCodecAudioExtension original = new XCCodecAudioExtension();
    private XCCodecAudioExtension evaluate = new XCCodecAudioExtension();

    public XCCodecAudio() {

    }

    public XCCodecAudio(int stream, int method, int room, int source, int destination, int sequence, String domain, String name, long place1, long place2, XCCodecAudioExtension codec, XCCodecAudioExtension resource) {
        super(stream, method, room, source, destination, sequence, domain, name, place1, place2);
        this.original = new XCCodecAudioExtension(codec);
        this.evaluate = new XCCodecAudioExtension(resource);
    }

    public XCCodecAudio(XCCodecAudio audio) {
        super(audio);
        this.original = new XCCodecAudioExtension(audio.original);
        this.evaluate = new XCCodecAudioExtension(audio.evaluate);
    }

    public XCCodecAudio(XCCodec codec, XCCodecAudioExtension original, XCCodecAudioExtension evaluate) {
        super(codec);
        this.original = new XCCodecAudioExtension(original);
        this.evaluate = new XCCodecAudioExtension(evaluate);
    }

    /**
     * If evaluate's maximum fails isValid, original's maximum is returned without checking it;
     * getMinimumDimension follows the same rule.
     */
    public XCAudioDimension getMaximumDimension() {
        XCAudioDimension maximum = evaluate.getMaximum();
        if (maximum.isValid()) {
            return maximum;
        } else {
            return original.getMaximum();
        }
    }

    public XCAudioDimension getMinimumDimension() {
        XCAudioDimension minimum = evaluate.getMinimum();
        if (minimum.isValid()) {
            return minimum;
        } else {
            return original.getMinimum();
        }
    }

    /**
     * Example: evaluate options 0 and original options 6 gives 6, while evaluate options 4 gives 4
     * whatever original holds. The two records are never merged.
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
}
