/*
 * Serializable description of an audio stream format: sample rate, channel count, bit depth per
 * sample, and two coded fields named order and format. The defaults describe 48000 Hz stereo at 16
 * bits. The other constructors set all five fields, either from their arguments or from another
 * instance.
 */
package net.dortevo.xctool;

import annotation.ModelMarker;

import java.io.Serializable;

@ModelMarker
public class XCAudioDimension implements Serializable {
    public int sampleRate = 48000;
    public int channels = 2;
    public int bits = 16;
    public int order = 0x4C45;
    public int format = 0x0053;

    public XCAudioDimension() {
    }

    /******************************************************************************
     * Accessors
     ******************************************************************************/

    public boolean isValid() {
        // Valid only when every field is nonzero; negative values still pass.
        return (sampleRate != 0 && channels != 0 && bits != 0 && order != 0 && format != 0);
    }

    /******************************************************************************
     * Constructors
     ******************************************************************************/

    public XCAudioDimension(int sampleRate, int channels, int bits, int order, int format) {
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.bits = bits;
        this.order = order;
        this.format = format;
    }

    public XCAudioDimension(XCAudioDimension dim) {
        this.sampleRate = dim.sampleRate;
        this.channels = dim.channels;
        this.bits = dim.bits;
        this.order = dim.order;
        this.format = dim.format;
    }
}
