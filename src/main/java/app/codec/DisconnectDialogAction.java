package app.codec;

import android.support.v4.media.session.a_2;

import app.dialog.ResponseCallback;

import net.obvalia.wearable.InfoActivity;
import net.dortevo.xctool.XCCenterAction;

/**
 * Positive answer of InfoActivity's disconnect dialog (kind 13): unbinds the selected client's
 * channel, or every channel when no client is selected.
 */
public final class DisconnectDialogAction implements ResponseCallback {
    public final int kind;
    public final Object target;

    public DisconnectDialogAction(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onDialogAction() {
        InfoActivity activity = (InfoActivity) this.target;
        a_2.logDebug("InfoActivity", "disconnect");
        // An empty id unbinds every channel.
        XCCenterAction.getInstance().connectorChannelUnbind(activity.selectedClient);
    }
}
