/*
 * Mutable video settings whose constructor starts both resolutions as new XCVideoResolution
 * objects and position and frame rate at zero.
 */
package net.dortevo.xctool;

public final class VideoConfig
{
    public long position;
    public XCVideoResolution sourceResolution;
    public XCVideoResolution targetResolution;
    public int frameRate;

    public VideoConfig()
    {
        super();

        this.position = 0;
        this.sourceResolution = new XCVideoResolution();
        this.targetResolution = new XCVideoResolution();
        this.frameRate = 0;
    }
}
