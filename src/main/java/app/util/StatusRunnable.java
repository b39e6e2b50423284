package app.util;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;

import app.channel.NotifyReceiver;
import app.ui.UiUtils;
import app.ui2.UpdateActivityHolder;
import app.ui2.UpdateFlowHandler;

import net.obvalia.ObvaliaApplication;
import net.obvalia.wearable.UpdateActivity;
import net.alfacastx.wearos.R;

/**
 * Posted status, chosen by kind: 2 a capture error (code 128 to 130) reported to the user, 3 the
 * answer of the update check and 4 the result of the downloaded file's hash check, both shown in
 * UpdateActivity with the given state and text.
 */
public final class StatusRunnable implements Runnable {
    public final Object holder;
    public final int state;
    public final Object arg;
    public final int kind;

    public StatusRunnable(Object holder, int state, Object arg, int kind) {
        this.holder = holder;
        this.state = state;
        this.arg = arg;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 2: {
                Context context = ((ObvaliaApplication) ((NotifyReceiver) this.holder).owner).getApplicationContext();
                SparseArray<Object> info = new SparseArray<>();
                info.put(32, 22);
                info.put(10, context.getString(R.string.An_application_error_has_occurred) + ". ");
                // The details text comes from ToolApplication.reportError.
                String details = ((Bundle) this.arg).getString("DETAILS");
                if (details != null) {
                    info.put(5, details + ".");
                }
                UiUtils.addAppNameInfo(context, info);
                break;
            }

            case 3: {
                UpdateActivity activity = ((UpdateFlowHandler) this.holder).activity;
                activity.callHandle = null;
                activity.showDialog((String) this.arg, this.state);
                break;
            }

            default: {
                UpdateActivity activity = ((UpdateActivityHolder) this.holder).activity;
                activity.callHandle = null;
                activity.showDialog((String) this.arg, this.state);
                break;
            }
        }
    }
}
