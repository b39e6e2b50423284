/*
 * Timer task whose kind decides how target is cast: kind 0 expects an XCDeam, other kinds a
 * FrontActivity.
 */
package net.dortevo.xctool;

import android.content.Intent;
import android.support.v4.media.session.a_2;

import java.util.TimerTask;

import net.obvalia.wearable.FrontActivity;

public final class NotifyTimerTask extends TimerTask {
    public final int kind;
    public final Object target;

    public NotifyTimerTask(int kind, Object target) {
        this.kind   = kind;
        this.target = target;
    }
    
    // Kind 0 broadcasts a notify intent, any other kind posts to the front activity
    @Override
    public final void run() {
        // The cast is unchecked, so a target of the wrong type throws ClassCastException on the
        // timer thread, which stops a java.util.Timer.
        switch (this.kind) {
            case 0 : {
                    a_2.logVerbose(XCDeam.getTag(),"fire timer");
                    // Only receivers registered with LocalBroadcastManager for this action in the
                    // same process get it, always with NOTIFY set to 1.
                    Intent intent = new Intent("net.local.notify.deam");
                    intent.putExtra("NOTIFY", 1);
                    androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(XCDeam.getContext((XCDeam)this.target)).sendBroadcast(intent);
                } 
            break;
            default : {
                    ((FrontActivity)this.target).runOnUiThread(new androidx.fragment.app.UiStepRunnable(17, this));
            } 
            break;
        }
    }


}
