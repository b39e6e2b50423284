package net.dortevo.xctool;

public final class LatencyInfo
{
    /**
     * Starts at zero until a caller sets the measured latency.
     */
    public long latency = 0;

    public LatencyInfo()
    {
        new XCAudioDimension();
        new XCAudioDimension();
    }
}
