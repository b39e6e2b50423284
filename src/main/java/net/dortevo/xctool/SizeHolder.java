package net.dortevo.xctool;

public final class SizeHolder
{
    /**
     * Starts at zero until a caller counts bytes.
     */
    public long bytes = 0;

    public SizeHolder()
    {
        new XCAudioDimension();
        new XCAudioDimension();
    }
}
