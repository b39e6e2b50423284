/*
 * Applies connection state changes on the video screen, posted from a notify receiver whose owner
 * must be the VideoActivity. Mode 0 enables the control buttons and applies stored BCSH settings.
 * Mode 1 disables them and clears the per-session resize flags and video size. Any other mode only
 * calls updateUI(3).
 */
package app.ui2;

import android.support.v4.media.session.a_2;

import app.channel.NotifyReceiver;
import app.channel.SessionConfig;
import app.channel.SettingsStore;
import net.obvalia.wearable.VideoActivity;
import net.dortevo.xctool.XCSize;

/// Applies connection state changes to the owning video activity.
public final class VideoStateRunnable implements Runnable {
  public final int mode;
  public final NotifyReceiver target;
  /**
   * Bit value 2 suppresses updateUI(2) in mode 0, and bit value 1 suppresses updateUI(4) in mode
   * 1.
   */
  public final int flags;

  public VideoStateRunnable(NotifyReceiver target, int flags, int mode) {
    this.mode = mode;
    this.target = target;
    this.flags = flags;
  }

  @Override
  public void run() {
    switch (mode) {
      case 0: {
        // enable UI of services
        VideoActivity activity = (VideoActivity) target.owner;
        activity.zoomButton.setEnabled(true);
        activity.aspectButton.setEnabled(true);
        activity.controlButton.setEnabled(true);
        activity.lockButton.setEnabled(true);
        if ((activity.modeFlags & 1) != 0) {
          a_2.logDebug("VideoActivity", "found BCSH interface");
          SettingsStore.getInstance();
          SessionConfig settings = SettingsStore.loadSettings(activity);
          VideoActivity.applySessionSettings(activity, settings);
          // The half-size then restore cycle runs once per enabled session, 300 ms and 1300 ms
          // after this point.
          if (!activity.initialResizeStarted) {
            activity.initialResizeStarted = true;
            // shrink the surface, then restore its size from the layout
            VideoLayoutRunnable shrink = new VideoLayoutRunnable(activity, 1);
            VideoLayoutRunnable restore = new VideoLayoutRunnable(activity, 2);
            activity.handler.postDelayed(shrink, 300L);
            activity.handler.postDelayed(restore, 1300L);
          }
        }
        // Aspect and zoom are only recomputed when a valid video size is already known.
        if (activity.videoSize.isValid()) {
          activity.updateAspectRatioAndZoom(false, false, false);
        }
        if ((flags & 2) == 0) {
          activity.updateUI(2);
        }
        return;
      }
      case 1: {
        // disable UI of services
        VideoActivity activity = (VideoActivity) target.owner;
        activity.zoomButton.setEnabled(false);
        activity.aspectButton.setEnabled(false);
        activity.controlButton.setEnabled(false);
        activity.lockButton.setEnabled(false);
        activity.bcshResizeStarted = false;
        // Clearing both resize flags lets the next enable or BCSH change run the resize cycle
        // again.
        activity.initialResizeStarted = false;
        activity.videoSize = new XCSize();
        // In state 3, updateUI(4) is skipped as well, whatever the flags.
        if (activity.state != 3 && (flags & 1) == 0) {
          activity.updateUI(4);
        }
        return;
      }
      default: {
        a_2.logDebug("VideoActivity", "notify " + flags);
        VideoActivity activity = (VideoActivity) target.owner;
        activity.updateUI(3);
      }
    }
  }
}
