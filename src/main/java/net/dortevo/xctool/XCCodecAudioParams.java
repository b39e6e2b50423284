/*
 * Growable list of XCCodecAudio entries stored in a plain array that starts empty; size reports
 * its length as a long.
 */
package net.dortevo.xctool;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

import annotation.ModelMarker;

@ModelMarker
public class XCCodecAudioParams implements Serializable {
    private XCCodecAudio[] audioCodecs = new XCCodecAudio[0];

    /**
     * Builds a list from the array, appends, and writes a new array one slot longer, so each add
     * copies all earlier entries. The codec reference is stored as given.
     */
    public void add(XCCodecAudio audio) {
        ArrayList<XCCodecAudio> list = new ArrayList(Arrays.asList(this.audioCodecs));
        list.add(audio);
        audioCodecs = new XCCodecAudio[list.size()];
        list.toArray(audioCodecs);
    }

    public long size() {
        return audioCodecs.length;
    }

}
