/*
 * Runs the positive choice of a dialog on the video screen: code 0 opens the extended version's
 * download page in a browser, and any other code finishes the activity.
 */
package app.ui2;

import android.support.v4.media.session.a_2;

import app.dialog.ResponseCallback;
import app.ui.UiUtils;
import net.obvalia.wearable.VideoActivity;

public final class VideoDialogActionHandler implements ResponseCallback {
  public final int action;
  public final VideoActivity activity;

  public VideoDialogActionHandler(VideoActivity activity, int action) {
    this.action = action;
    this.activity = activity;
  }

  @Override
  public void onDialogAction() {
    // Each code is fixed when the dialog is built.
    switch (action) {
      case 0:
        // visit download page
        a_2.logDebug("VideoActivity", "extended");
        UiUtils.openWebLink(activity, "https://vendor.example/downloads");
        return;
      default:
        activity.finish(); // dismiss activity
    }
  }
}
