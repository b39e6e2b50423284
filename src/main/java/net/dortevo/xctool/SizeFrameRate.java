/*
 * Pairs a size with a frame rate that starts at 60.
 */
package net.dortevo.xctool;

public final class SizeFrameRate {
    public int frameRate;
    public final XCSize size;

    public SizeFrameRate(final XCSize size) {
        this.size = size;
        this.frameRate = 60;
    }
}
