/*
 * Hands the bound service to an XCCenterNotify: on connect it casts the binder to NetstreamBinder
 * and passes its service to the center, and on disconnect it sets that service back to null.
 */
package net.dortevo.xctool;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public final class CenterServiceConnection implements ServiceConnection
{
  public final XCCenterNotify center;

  public CenterServiceConnection(XCCenterNotify aCenter)
  {
    center = aCenter;
  }

  @Override
  public void onServiceConnected(ComponentName className, IBinder service)
  {
    android.support.v4.media.session.a_2.logDebug(XCCenterNotify.getTag(), "onServiceConnected");
    // cast the IBinder to reach the bound service instance
    NetstreamBinder binder = (NetstreamBinder)service;
    // Any other IBinder type throws ClassCastException here, so the bound service must return a
    // NetstreamBinder.
    XCCenterNotify.setService(center, binder.service);
  }

  @Override
  public void onServiceDisconnected(ComponentName className)
  {
    android.support.v4.media.session.a_2.logDebug(XCCenterNotify.getTag(), "onServiceDisconnected");
    XCCenterNotify.setService(center, null);
  }
}
