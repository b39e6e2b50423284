package app.util;

import android.os.Bundle;
import android.support.v4.media.session.a_2;

import androidx.emoji2.text.IconDialog;

import app.channel.NotifyReceiver;
import app.check.AppUtils;
import app.dispatch.ActionDispatcher;
import app.front.UpdateCheckCallback;
import app.ui.UiUtils;
import app.ui2.ActivateCallback;
import app.ui2.UpdateFlowHandler;

import net.obvalia.wearable.FrontActivity;
import net.obvalia.wearable.InfoActivity;
import net.obvalia.wearable.UpdateActivity;
import net.obvalia.wearable.VideoActivity;
import net.alfacastx.wearos.R;
import net.dortevo.xctool.ConnectionInfo;
import net.dortevo.xctool.UpdateInfo;
import net.dortevo.xctool.DeviceInfo;

/**
 * Posted UI step, chosen by kind: 4 and 5 a failed activation or validation request
 * (ActivateActivity), 6 the answer of the daily update check (FrontActivity), 7 a removed session
 * and 8 a closed connection (InfoActivity), 9 and 10 a failed update check or download
 * (UpdateActivity), 11 a new video rotation (VideoActivity). holder is the object that posted it.
 */
public final class UiRunnable implements Runnable {
    public final Object holder;
    public final Object arg;
    public final int kind;

    // The last argument is false at every call site.
    public UiRunnable(Object holder, Object arg, int kind, boolean unused) {
        this.holder = holder;
        this.arg = arg;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 4:
            case 5:
                // State 8 tells the user that the activation server could not be reached.
                ((ActivateCallback) this.holder).activity.setState(8);
                break;

            case 6: {
                FrontActivity activity = ((UpdateCheckCallback) this.holder).activity;
                UpdateInfo update = (UpdateInfo) this.arg;
                // Confirming the notice, like finding no newer version, puts the next check a day
                // ahead.
                ActionDispatcher postponeCheck = new ActionDispatcher(6, this);
                if (update.enabled && AppUtils.isVersionAtLeast(update.major, update.minor)) {
                    a_2.logDebug("FrontActivity", "new version " + update.major + "." + update.minor + " is available");
                    IconDialog dialog = UiUtils.createInfoDialog(activity, activity.getString(R.string.Update),
                            activity.getString(R.string.There_is_new_application_version) + ": " + update.major + "." + update.minor + ". "
                                    + activity.getString(R.string.Please_try_to_do_update_manually) + ".");
                    dialog.positiveAction = postponeCheck;
                    dialog.dialog.show();
                } else {
                    postponeCheck.onDialogAction();
                }
                break;
            }

            case 7:
                ((InfoActivity) ((NotifyReceiver) this.holder).owner).removeSession((DeviceInfo) this.arg);
                break;

            case 8:
                ((InfoActivity) ((NotifyReceiver) this.holder).owner).removeClient((ConnectionInfo) this.arg);
                break;

            case 9:
            case 10: {
                UpdateActivity activity = ((UpdateFlowHandler) this.holder).activity;
                activity.callHandle = null;
                // A failed check means no connection; a failed download leaves a manual update.
                if (this.kind == 9) {
                    activity.showDialog(activity.getString(R.string.No_connection) + ". "
                            + activity.getString(R.string.Please_try_to_do_this_action_later) + ".", 8);
                } else {
                    activity.showDialog(activity.getString(R.string.Failed_on_update_the_application) + ". "
                            + activity.getString(R.string.Please_try_to_do_update_manually) + ".", 8);
                }
                break;
            }

            case 11: {
                VideoActivity activity = (VideoActivity) ((NotifyReceiver) this.holder).owner;
                // Rotation codes 2 and 4 swap the video sides in the layout.
                activity.rotationMode = ((Bundle) this.arg).getInt("ROTATION");
                a_2.logDebug("VideoActivity", "rotation " + activity.rotationMode);
                if (activity.videoSize.isValid()) {
                    activity.updateAspectRatioAndZoom(false, false, false);
                }
                break;
            }

            default:
                break;
        }
    }
}
