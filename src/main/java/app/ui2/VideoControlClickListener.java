/*
 * Click handler for the video screen's controls, with the action code choosing the control:
 * upgrade offer, tap on the video area, info list, BCSH panel, done, lock and unlock. Each branch
 * works directly on the activity's bars, buttons and locked flag, so the visible state of menuBar,
 * sliderBar, bcshBar, infoList and unlockButton is shared with the other listeners.
 */
package app.ui2;

import android.support.v4.media.session.a_2;
import android.view.View;

import net.obvalia.wearable.VideoActivity;
import net.alfacastx.wearos.R;
import net.dortevo.xctool.XCCenterAction;

public final class VideoControlClickListener implements View.OnClickListener {
  public final int action;
  public final VideoActivity activity;

  public VideoControlClickListener(VideoActivity activity, int action) {
    this.action = action;
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    switch (action) {
      case 0: {
        // show dialog offering the extended app version
        String msg = activity.getString(R.string.Would_you_like_to_decrease_latency_and_get_4K_Ultra_HD_quality) + '\n' + activity.getString(R.string.We_are_always_grateful_for_your_upgrade_to_extended_app_version) + " ❤";
        String title = activity.getString(R.string.Information);
        String okMsg = activity.getString(R.string.Visit_the_store);
        String noMsg = activity.getString(R.string.Not_now);
        androidx.emoji2.text.IconDialog dlg = new androidx.emoji2.text.IconDialog(activity, "icon_alfax", title, msg, okMsg, noMsg);
        // Only the positive button gets an action here; it runs VideoDialogActionHandler with code
        // 0, which opens the download page.
        dlg.positiveAction = new VideoDialogActionHandler(activity, 0);
        dlg.dialog.show();
        return;
      }
      case 1:
        // show/hide bars
        a_2.logDebug("VideoActivity", "show bars");
        // While locked, a tap only toggles the unlock button. Otherwise an open slider bar is
        // closed first, then an open BCSH bar, and only when neither is shown does the tap toggle
        // the menu bar; for example, a tap with the slider open closes it and calls hideMenuBar.
        if (activity.locked) {
          a_2.logDebug("VideoActivity", "locked");
          if (activity.unlockButton.getVisibility() == View.VISIBLE) {
            a_2.logDebug("VideoActivity", "hide unlock button");
            activity.unlockButton.setVisibility(View.GONE);
          } else {
            a_2.logDebug("VideoActivity", "show unlock button");
            activity.unlockButton.setVisibility(View.VISIBLE);
          }
        } else if (activity.sliderBar.getVisibility() != View.GONE) {
          activity.sliderBar.setVisibility(View.GONE);
          activity.hideMenuBar();
        } else if (activity.bcshBar.getVisibility() != View.GONE) {
          activity.bcshBar.setVisibility(View.GONE);
          activity.hideMenuBar();
        } else if (activity.menuBar.getVisibility() == View.GONE) {
          if (activity.locked) {
            activity.unlockButton.setVisibility(View.VISIBLE);
          } else {
            activity.menuBar.setVisibility(View.VISIBLE);
          }
        } else {
          activity.hideMenuBar();
        }
        return;
      case 2:
        a_2.logDebug("VideoActivity", "press show info");
        // The info list only opens when hidden; a second press while it shows does nothing.
        if (activity.infoList.getVisibility() == View.GONE) {
          activity.infoList.setVisibility(View.VISIBLE);
          activity.infoList.requestFocus();
          activity.hideMenuBar();
        }
        return;
      case 3:
        a_2.logDebug("VideoActivity", "press show bcsh");
        // Bit 0 of modeFlags gates the BCSH panel. Without it, only the unavailable notice is
        // shown.
        if ((activity.modeFlags & 1) != 0) {
          activity.hideMenuBar();
          activity.menuBar.setVisibility(View.GONE);
          activity.bcshBar.setVisibility(View.VISIBLE);
        } else {
          activity.showIncompatibleDialog();
        }
        return;
      case 4:
        a_2.logDebug("VideoActivity", "press done");
        // Ends the session by unbinding the channel, the same call the back callback makes once no
        // overlay is open.
        XCCenterAction.getInstance().connectorChannelUnbind(activity.channelId);
        return;
      case 5:
        // lock screen
        a_2.logDebug("VideoActivity", "press lock");
        // Locking hides the info list and menu bar and leaves only the unlock button to tap.
        activity.locked = true;
        activity.unlockButton.setVisibility(View.VISIBLE);
        activity.infoList.setVisibility(View.GONE);
        activity.hideMenuBar();
        return;
      default:
        // unlock screen
        a_2.logDebug("VideoActivity", "press unlock");
        activity.locked = false;
        activity.unlockButton.setVisibility(View.GONE);
        if (activity.locked) {
          activity.unlockButton.setVisibility(View.VISIBLE);
        } else {
          activity.menuBar.setVisibility(View.VISIBLE);
        }
    }
  }
}
