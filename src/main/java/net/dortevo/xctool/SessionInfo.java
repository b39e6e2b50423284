/*
 * Mutable record of one session: ids, direction, per-side latency and video settings, creation
 * time.
 */
package net.dortevo.xctool;

import java.io.Serializable;
import java.util.Date;

public final class SessionInfo implements Serializable
{
    public XCXID sourceId;
    public XCXID destId;
    public XCDirection direction;
    public LatencyInfo sourceLatency;
    public LatencyInfo destinationLatency;
    public VideoConfig sourceConfig;
    public VideoConfig destConfig;
    public Date createdAt;
}
