/*
 * Pushes a channel notification through UiUtils.addAppNameInfo, with the type under key 32 chosen
 * by kind. Kind 0 sends type 7 with a title under key 7, built from the current connector request
 * in SessionState. Any other kind sends type 8 with no extra data.
 */
package app.channel;

import android.util.SparseArray;

import app.ui.UiUtils;

import net.obvalia.ObvaliaApplication;
import net.dortevo.xctool.SessionState;

public final class ChannelNotifyTask implements Runnable
{
    public final int kind;
    public final NotifyReceiver owner;

    // event notifier
    public ChannelNotifyTask(NotifyReceiver owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                final SparseArray<Object> arg = new SparseArray<>();
                arg.put(32, 7);
                final String title =
                    StreamTitleBuilder.buildStreamTitle
                        (((ObvaliaApplication) this.owner.owner).getApplicationContext(), (String) SessionState.getInstance().connectorRequest.value);
                arg.put(7, title);
                UiUtils.addAppNameInfo(((ObvaliaApplication) this.owner.owner).getApplicationContext(), arg);
                break;
            }

            default: {
                final SparseArray<Object> arg = new SparseArray<>();
                arg.put(32, 8);
                UiUtils.addAppNameInfo(((ObvaliaApplication) this.owner.owner).getApplicationContext(), arg);
                break;
            }
        }
    }
}
