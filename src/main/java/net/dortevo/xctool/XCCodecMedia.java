/*
 * Pairs one audio codec with one video codec. Constructors store new codec objects built from the
 * arguments, while the getters return the held objects themselves, so anything done through a
 * returned codec affects this media object.
 */
package net.dortevo.xctool;

import java.io.Serializable;

import annotation.ModelMarker;

@ModelMarker
public class XCCodecMedia implements Serializable {
    private XCCodecAudio audio = new XCCodecAudio();
    private XCCodecVideo video = new XCCodecVideo();

    public XCCodecMedia() {

    }

    public XCCodecMedia(XCCodecAudio audio, XCCodecVideo video) {
        this.audio = new XCCodecAudio(audio);
        this.video = new XCCodecVideo(video);
    }

    public XCCodecMedia(XCCodecMedia media) {
        this.audio = new XCCodecAudio(media.audio);
        this.video = new XCCodecVideo(media.video);
    }

    public XCCodecAudio getAudioCodec() {
        return audio;
    }

    public XCCodecVideo getVideoCodec() {
        return video;
    }
}
