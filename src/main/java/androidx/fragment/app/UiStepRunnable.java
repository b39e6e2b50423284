package androidx.fragment.app;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.media.session.a_2;
import android.view.View;

import app.channel.BitrateFormatter;
import app.channel.NotifyReceiver;
import app.front.UpdateCheckCallback;
import app.ui2.ActivateCallback;
import app.ui2.UpdateFlowHandler;

import net.obvalia.ObvaliaApplication;
import net.obvalia.wearable.FrontActivity;
import net.obvalia.wearable.UpdateActivity;
import net.obvalia.wearable.VideoActivity;
import net.alfacastx.wearos.R;
import net.dortevo.xctool.HttpClientHolder;
import net.dortevo.xctool.NotifyTimerTask;

/**
 * Posted UI step, chosen by kind: 15 and 16 an unreadable activation or validation reply
 * (ActivateActivity), 17 the daily update check (FrontActivity, from its timer), 18 an incoming
 * connection request (any MirrorPermissionActivity screen), 19 and 20 an unreadable update check
 * or download reply (UpdateActivity), 21 the trial notice (VideoActivity).
 */
public final class UiStepRunnable implements Runnable {
    public final int kind;
    public final Object owner;

    public UiStepRunnable(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 15:
            case 16:
                // State 9 tells the user that the request failed.
                ((ActivateCallback) this.owner).activity.setState(9);
                break;

            case 17: {
                FrontActivity activity = (FrontActivity) ((NotifyTimerTask) this.owner).target;
                // One check at a time, and none before updateTimeout.
                if (activity.pendingRequest == null && activity.updateTimeout < SystemClock.uptimeMillis()) {
                    a_2.logDebug("FrontActivity", "check update");
                    activity.pendingRequest = HttpClientHolder.getInstance().enqueue(System.getProperty("update.server", "https://updates.example"), "update.json",
                            new BitrateFormatter().getUserAgent(activity), new UpdateCheckCallback(activity), null);
                }
                break;
            }

            case 18: {
                Activity activity = (Activity) ((NotifyReceiver) this.owner).owner;
                ((ObvaliaApplication) activity.getApplicationContext()).acceptIncomingConnection(activity);
                break;
            }

            case 19:
            case 20: {
                UpdateActivity activity = ((UpdateFlowHandler) this.owner).activity;
                activity.callHandle = null;
                activity.showDialog(activity.getString(R.string.Failed_on_update_the_application) + ". "
                        + activity.getString(R.string.Please_try_to_do_update_manually) + ".", 8);
                break;
            }

            case 21: {
                VideoActivity activity = (VideoActivity) ((NotifyReceiver) this.owner).owner;
                // Shown for a second on every timer tick while no valid licence key is stored.
                activity.messageText.setText(activity.getString(R.string.This_is_trial_application_version));
                activity.messageBar.setVisibility(View.VISIBLE);
                activity.messageBar.removeCallbacks(activity.layoutRunnable);
                activity.messageBar.postDelayed(activity.layoutRunnable, 1000L);
                break;
            }

            default:
                break;
        }
    }
}
