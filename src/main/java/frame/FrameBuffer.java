package frame;

/**
 * One capture buffer handed to the engine: the direct ByteBuffer that holds the samples or pixels
 * and the presentation time stamp in ns (-1 when unknown).
 */
public final class FrameBuffer {
    public final int kind;
    public Object data;
    public long pts;

    public FrameBuffer(int kind) {
        this.kind = kind;
    }
}
