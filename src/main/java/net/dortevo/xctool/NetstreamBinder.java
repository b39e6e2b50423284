/*
 * Binder carrying an XCNetstreamService, which ServiceConnectionHandler hands to
 * XCCenterAction.setService on connect.
 */
package net.dortevo.xctool;

import android.os.Binder;

public final class NetstreamBinder extends Binder
{
    public final XCNetstreamService service;

    public NetstreamBinder(XCNetstreamService service)
    {
        super();

        this.service = service;
    }
}
