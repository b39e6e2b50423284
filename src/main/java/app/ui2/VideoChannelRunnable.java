package app.ui2;

import app.channel.NotifyReceiver;
import net.obvalia.wearable.VideoActivity;
import net.dortevo.xctool.DeviceInfo;

/// Passes the channel XID to the owning video activity.
public final class VideoChannelRunnable implements Runnable {
  /**
   * Both action branches behave the same: they pass channel.localId to the owner's updateAvatar.
   */
  public final int action;
  public final NotifyReceiver target;
  public final DeviceInfo channel;

  public VideoChannelRunnable(NotifyReceiver target, DeviceInfo channel, int action) {
    this.action = action;
    this.target = target;
    this.channel = channel;
  }

  @Override
  public void run() {
    switch (action) {
      case 0: {
        // target.owner must be a VideoActivity, or the cast throws ClassCastException.
        VideoActivity activity = (VideoActivity) target.owner;
        activity.updateAvatar(channel.localId);
        return;
      }
      default: {
        VideoActivity activity = (VideoActivity) target.owner;
        activity.updateAvatar(channel.localId);
      }
    }
  }
}
