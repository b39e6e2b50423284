package net.dortevo.xctool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
import android.support.v4.media.session.a_2;

import logging.LogHelper;

/**
 * Tracks node state changes sent through NOTIFY extras; other NOTIFY values are ignored.
 */
public final class NetstreamNotifyReceiver extends BroadcastReceiver
{
    public final XCNetstreamService service;

    public NetstreamNotifyReceiver(XCNetstreamService val)
    {
        super();

        this.service = val;
    }

    @Override public final void onReceive(Context context, Intent intent)
    {
        final String TAG = XCNetstreamService.getTag();
        final BaseBundle eventData = intent.getExtras();

        if (eventData == null) {
            a_2.logError(TAG, "no extras");
            return;
        }

        // A missing key reads as 0, which matches no handled case.
        final int notify = eventData.getInt("NOTIFY");
        LogHelper.logValue("notify ", notify, TAG);

        switch (notify) {
            case 32: { // NODE STATE
                final int netSt = eventData.getInt("STATE");
                // The lock is renewed only when the state changes to 3 and stage bit 0x4 is set.
                if (XCNetstreamService.getState(this.service) != netSt) {
                    switch (netSt) {
                        case 3: {
                            if ((SessionState.getInstance().stage & 0x4) != 0) {
                                a_2.logDebug(TAG, "renew multicast lock");
                                XCNetstreamService.dropMulticastLock(this.service);
                                XCNetstreamService.requestMulticastLock(this.service);
                            }
                            break;
                        }
                    }
                }
                // Stored on every state event, changed or not.
                XCNetstreamService.setState(this.service, netSt);
                break;
            }
        }
    }
}
