package app.state;

import android.support.v4.media.session.a_2;

import app.channel.NotifyReceiver;

import net.obvalia.wearable.FrontActivity;
import net.obvalia.wearable.VideoActivity;

/**
 * Posted state change, chosen by kind: 3 shows a new node state on FrontActivity, 4 reacts to a
 * connection event (59, 61 unbound, 62, 63 closed) of VideoActivity's session.
 */
public final class StateTask implements Runnable {
    public final int state;
    public final int kind;
    public final NotifyReceiver receiver;

    public StateTask(int state, int kind, NotifyReceiver receiver) {
        this.state = state;
        this.kind = kind;
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 3:
                ((FrontActivity) this.receiver.owner).showState(this.state);
                break;

            default: {
                VideoActivity activity = (VideoActivity) this.receiver.owner;
                a_2.logDebug("VideoActivity", "connection notify " + this.state);
                // An unbound or closed connection ends the screen.
                if (this.state == 61 || this.state == 63) {
                    activity.finish();
                }
                break;
            }
        }
    }
}
