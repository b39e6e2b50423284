package androidx.emoji2.text;

import app.channel.NotifyReceiver;
import app.messages.ui.PlainItem;

import net.obvalia.wearable.InfoActivity;
import net.obvalia.wearable.VideoActivity;
import net.alfacastx.wearos.R;
import net.dortevo.xctool.DeviceInfo;
import net.dortevo.xctool.SessionInfo;
import net.dortevo.xctool.XCSize;
import net.dortevo.xctool.XCVideoResolution;

/**
 * Posted channel info, chosen by kind: 1 for InfoActivity, 2 for VideoActivity, whose video size,
 * resolution, connected time and source rows follow it.
 */
public final class ChannelInfoRunnable implements Runnable {
    public final NotifyReceiver receiver;
    public final SessionInfo info;
    public final DeviceInfo session;
    public final int kind;

    public ChannelInfoRunnable(NotifyReceiver receiver, SessionInfo info, DeviceInfo session, int kind) {
        this.receiver = receiver;
        this.info = info;
        this.session = session;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 1:
                ((InfoActivity) this.receiver.owner).showChannelInfo(this.info, this.session);
                break;

            default: {
                VideoActivity activity = (VideoActivity) this.receiver.owner;
                // The received video is the source side's target resolution.
                XCVideoResolution video = this.info.sourceConfig.targetResolution;
                XCVideoResolution source = this.info.sourceConfig.sourceResolution;
                if (video.isValid() && !video.size.equals(activity.videoSize)) {
                    activity.videoSize = new XCSize(video.size);
                    activity.updateAspectRatioAndZoom(false, false, false);
                }
                String time = app.util.LocalizedTexts.connectedTime(this.info.createdAt);
                activity.adapter.refreshItem(activity.adapter.replaceItem(new PlainItem(activity.getString(R.string.Resolution), 2,
                        video.isValid() ? video.toString() : activity.getString(R.string.N_A))));
                activity.adapter.refreshItem(activity.adapter.replaceItem(new PlainItem(activity.getString(R.string.Connected_time), 5, time)));
                activity.adapter.refreshItem(activity.adapter.replaceItem(new PlainItem(activity.getString(R.string.Source), 6,
                        source.isValid() ? source.toString() : activity.getString(R.string.N_A))));
                break;
            }
        }
    }
}
