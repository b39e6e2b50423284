/*
 * Posted layout step for the video screen, chosen by the action code: 0 hides the message bar, 1
 * fixes the video surface at half the screen size, and any other code lets the surface size follow
 * its layout again.
 */
package app.ui2;

import android.content.res.Configuration;
import android.support.v4.media.session.a_2;
import android.view.View;

import app.check.AppUtils;
import net.obvalia.wearable.VideoActivity;
import net.dortevo.xctool.XCSize;

public final class VideoLayoutRunnable implements Runnable {
  public final int action;
  public final VideoActivity activity;

  public VideoLayoutRunnable(VideoActivity activity, int action) {
    this.action = action;
    this.activity = activity;
  }

  @Override
  public void run() {
    switch (action) {
      case 0: {
        activity.messageBar.setVisibility(View.GONE);
        return;
      }
      case 1: {
        XCSize screen = AppUtils.getScreenSize(activity);
        // The screen size is turned to match the current orientation before it is halved.
        int orientation = activity.getResources().getConfiguration().orientation;
        if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
          screen.rotate2Portrait();
        } else {
          screen.rotate2Landscape();
        }

        // Integer halving rounds down, so a 451 by 451 screen gives a 225 by 225 surface.
        screen.width /= 2;
        screen.height /= 2;
        a_2.logDebug("VideoActivity", "set new size " + screen.width + "x" + screen.height);
        activity.surfaceHolder.setFixedSize(screen.width, screen.height);
        return;
      }
      default: {
        a_2.logDebug("VideoActivity", "reset size");
        activity.surfaceHolder.setSizeFromLayout();
      }
    }
  }
}
