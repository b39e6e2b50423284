package app.payload;

import app.channel.NotifyReceiver;
import app.messages.ui.PlainItem;

import net.obvalia.wearable.InfoActivity;
import net.obvalia.wearable.VideoActivity;
import net.alfacastx.wearos.R;
import net.dortevo.xctool.ConnectionInfo;
import net.dortevo.xctool.FrameStats;

/**
 * Posted payload, chosen by kind: 2 the total media info for InfoActivity, 3 the streaming
 * details (encryption) of a connection for VideoActivity's info list.
 */
public final class PayloadTask implements Runnable {
    public final NotifyReceiver receiver;
    public final Object payload;
    public final int kind;

    public PayloadTask(NotifyReceiver receiver, Object payload, int kind) {
        this.receiver = receiver;
        this.payload = payload;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 2:
                ((InfoActivity) this.receiver.owner).showTotalInfo((FrameStats) this.payload);
                break;

            default: {
                VideoActivity activity = (VideoActivity) this.receiver.owner;
                String details = ((ConnectionInfo) this.payload).tag;
                if (details == null || details.isEmpty()) {
                    details = activity.getString(R.string.N_A);
                }
                // Row 3 of the info list is the encryption row.
                activity.adapter.refreshItem(activity.adapter.replaceItem(new PlainItem(activity.getString(R.string.Encryption), 3, details)));
                break;
            }
        }
    }
}
