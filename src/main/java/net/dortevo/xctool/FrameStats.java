/*
 * Plain mutable holder for one frame-statistics sample: time, byte counts, bitrate, frame rate,
 * resolution.
 */
package net.dortevo.xctool;

import java.io.Serializable;
import java.util.Date;

public final class FrameStats implements Serializable
{
    public Date timestamp;
    public long receivedBytes;
    public long droppedBytes;
    public long bitrate;
    public int fps;
    public XCVideoResolution resolution;
}
