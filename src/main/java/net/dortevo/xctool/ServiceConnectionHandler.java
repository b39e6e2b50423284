/*
 * Serves two service bindings with one ServiceConnection type, chosen by kind. Kind 0 expects a
 * CaptureBinder and sets the target ToolApplication's captureService. Any other kind expects a
 * NetstreamBinder and passes its service to XCCenterAction.setService on the target. Disconnection
 * sets the same reference back to null.
 */
package net.dortevo.xctool;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.v4.media.session.a_2;

public final class ServiceConnectionHandler implements ServiceConnection
{
    public final int kind;
    public final Object target;

    public ServiceConnectionHandler(int kind, Object target)
    {
        this.kind = kind;
        this.target = target;
    }

    @Override public final void onServiceConnected(ComponentName name, IBinder service)
    {
        switch (this.kind) {
            case 0: {
                int defaultType = ToolApplication.DEFAULT_TYPE;
                a_2.logDebug("c", "onServiceConnected");

                // The casts assume the binder and target match kind; a mismatch throws
                // ClassCastException.
                CaptureBinder binder = (CaptureBinder)service;
                ((ToolApplication)this.target).captureService = binder.service;
                break;
            }
            default: {
                a_2.logDebug(XCCenterAction.getTag(), "onServiceConnected");
                NetstreamBinder binder = (NetstreamBinder)service;
                XCCenterAction.setService((XCCenterAction)this.target, binder.service);
                break;
            }
        }
    }

    @Override public final void onServiceDisconnected(ComponentName name)
    {
        switch (this.kind) {
            case 0: {
                ((ToolApplication)this.target).captureService = null;
                break;
            }
            default: {
                XCCenterAction.setService((XCCenterAction)this.target, null);
                break;
            }
        }
    }
}
