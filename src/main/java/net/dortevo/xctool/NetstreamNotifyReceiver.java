/*
 * Handles broadcasts for XCNetstreamService by reading the int extra NOTIFY. It acts only on code
 * 32, a node state report carrying an int STATE. When STATE differs from the service's stored
 * state and is 3, it may drop and re-request the multicast lock. It then stores STATE in every
 * case.
 */
package net.dortevo.xctool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
import android.support.v4.media.session.a_2;

import logging.Log2;

public final class NetstreamNotifyReceiver extends BroadcastReceiver
{
    public final XCNetstreamService service;

    public NetstreamNotifyReceiver(XCNetstreamService service)
    {
        super();

        this.service = service;
    }

    @Override public final void onReceive(Context context, Intent intent)
    {
        final String TAG = XCNetstreamService.getTag();
        final BaseBundle eventData = intent.getExtras();

        if (eventData == null) {
            a_2.logError(TAG, "no extras");
            return;
        }

        // Bundle.getInt returns 0 when NOTIFY is absent, and 0 matches no case, so such intents do
        // nothing beyond logging.
        final int notify = eventData.getInt("NOTIFY");
        Log2.logValue("notify ", notify, TAG);

        switch (notify) {
            case 32: { // NODE STATE
                // A missing STATE reads as 0 and is still stored below.
                final int nodeState = eventData.getInt("STATE");
                // The lock is renewed only when the state changes to 3 and networkMode bit 0x4 is set.
                if (XCNetstreamService.getState(this.service) != nodeState) {
                    switch (nodeState) {
                        case 3: {
                            if ((SessionState.getInstance().networkMode & 0x4) != 0) {
                                a_2.logDebug(TAG, "renew multicast lock");
                                XCNetstreamService.dropMulticastLock(this.service);
                                XCNetstreamService.requestMulticastLock(this.service);
                            }
                            break;
                        }
                    }
                }
                // Runs for every node state report, changed or not, after any lock renewal.
                XCNetstreamService.setState(this.service, nodeState);
                break;
            }
        }
    }
}
