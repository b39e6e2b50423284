/*
 * Holds fixed XCXID identifiers for the virtual streamer and viewer audio and display devices,
 * created once when the class loads. Being abstract, the class cannot be instantiated.
 */
package net.dortevo.xctool;

public abstract class VirtualDeviceIds {
    public static final XCXID streamerLoopAudio
     = new XCXID().setFromString("android.virt.streamer.loop.audio");

    public static final XCXID streamerDefAudio
     = new XCXID().setFromString("android.virt.streamer.def.audio");

    public static final XCXID viewerDisplay
     = new XCXID().setFromString("android.virt.viewer.display");

    public static final XCXID streamerDisplay
     = new XCXID().setFromString("android.virt.streamer.display");

    public static final XCXID viewerAudio
     = new XCXID().setFromString("android.virt.viewer.audio");

}
