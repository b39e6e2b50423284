/*
 * Records a connection's source and destination ids, direction and tag. The id and direction
 * fields hold new objects built from the given arguments, and the tag string is stored as given.
 */
package net.dortevo.xctool;

import java.io.Serializable;

public final class ConnectionInfo implements Serializable
{
    public final XCXID sourceId;
    public final XCXID destId;
    public final XCDirection direction;
    public final String tag;

    public ConnectionInfo(XCXID sourceId, XCXID destId, XCXID sourceCh, XCXID destCh, XCDirection direction, String tag)
    {
        this.sourceId = new XCXID(sourceId);
        this.destId = new XCXID(destId);
        new XCXID(sourceCh);
        new XCXID(destCh);
        this.direction = new XCDirection(direction);
        this.tag = tag;
    }
}
