/*
 * Growable list of XCCodecVideo entries kept in an array that starts empty; size reports its
 * length as a long.
 */
package net.dortevo.xctool;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

import annotation.ModelMarker;

@ModelMarker
public class XCCodecVideoParams implements Serializable {
    private XCCodecVideo[] videoCodecs = new XCCodecVideo[0];

    /**
     * Each add builds a list from the array, appends, and replaces the array with one a slot
     * longer, so every add copies all earlier entries.
     */
    public void add(XCCodecVideo video) {
        ArrayList<XCCodecVideo> list = new ArrayList(Arrays.asList(this.videoCodecs));
        list.add(video);
        videoCodecs = new XCCodecVideo[list.size()];
        list.toArray(videoCodecs);
    }

    public long size() {
        return videoCodecs.length;
    }

}
