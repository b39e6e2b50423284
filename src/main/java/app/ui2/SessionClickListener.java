/*
 * Decides what a tap on a session cell opens, using the adapter's host read at click time and the
 * session captured at bind time. A session with an empty local ID opens InstructionActivity. While
 * a connector is in progress only an information dialog is shown. A session with channel states
 * opens ChannelsActivity. Otherwise a counter in the saved settings may be checked and, if
 * allowed, VideoActivity starts for the session with the channel ID built from (0, 0).
 */
package app.ui2;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import net.obvalia.wearable.ChannelsActivity;
import net.obvalia.wearable.InstructionActivity;
import net.obvalia.wearable.VideoActivity;
import net.alfacastx.wearos.R;
import net.dortevo.xctool.DeviceInfo;
import net.dortevo.xctool.XCCenterAction;
import net.dortevo.xctool.XCXID;

import app.channel.BitrateFormatter;
import app.channel.SessionConfig;
import app.channel.SettingsStore;
import app.check.AppUtils;
import app.host.SessionHost;
import app.ui.UiUtils;

public final class SessionClickListener implements View.OnClickListener {
    /**
     * Only host is read from the adapter, at click time, so a host set or cleared after binding
     * takes effect.
     */
    public final SessionAdapter adapter;
    public final DeviceInfo session;

    public SessionClickListener(SessionAdapter adapter, int position, DeviceInfo session) {
        this.adapter = adapter;
        this.session = session;
    }

    @Override
    public final void onClick(View view) {
        SessionHost host = adapter.host;
        // A null host gives no context to start anything from, so the tap is ignored.
        if (host != null) {
            Context context = host.context;
            DeviceInfo session = this.session;
            XCXID sessionID = session.localId;
            if (sessionID.isEmpty()) {
                Intent intent = new Intent(context, InstructionActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                context.startActivity(intent);
            } else if (XCCenterAction.getInstance().connectorIsInProgress()) {
                if (XCCenterAction.getInstance().connectorIsBroadcast()) {
                    android.support.v4.media.session.a_2.logDebug("FrontActivity", "broadcast mode");
                    UiUtils.createInfoDialog(
                            context,
                            context.getString(R.string.Information),
                            context.getString(R.string.You_can_not_establish_outgoing_connection_in_multichannel_mode) + ".").dialog
                            .show();
                } else {
                    android.support.v4.media.session.a_2.logDebug("FrontActivity", "already connected");
                    UiUtils.createInfoDialog(
                            context,
                            context.getString(R.string.Information),
                            context.getString(R.string.You_already_have_connection) + ".").dialog
                            .show();
                }
            } else {
                if (!session.channelStates.isEmpty()) {
                    // Sessions with channel states go to ChannelsActivity with a copy of the
                    // session ID under SESSIONID.
                    Intent intent = new Intent(context, ChannelsActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.putExtra("SESSIONID", new XCXID(sessionID));
                    context.startActivity(intent);
                } else {
                    SettingsStore.getInstance();
                    SessionConfig config = SettingsStore.loadSettings(context);
                    BitrateFormatter formatter = new BitrateFormatter(config.name);
                    // The counter is consulted only when the formatter built from config.name
                    // reports invalid; a valid one goes straight to the launch.
                    if (!formatter.isValid()) {
                        // Without a valid key only a limited number of connections is allowed
                        int priority = config.priority;
                        // Negative stored values are clamped to 0 first. Each allowed launch adds
                        // one and saves it: 0 becomes 1, and 49 becomes 50 and still launches. The
                        // next tap at 50 shows the dialog and returns.
                        if (priority < 0) {
                            priority = 0;
                        }
                        if (priority < 50) {
                            priority++;
                            config.priority = priority;
                            SettingsStore.getInstance();
                            SettingsStore.saveSettings(context, config);
                        } else {
                            ((Dialog) UiUtils.createInfoDialog(
                                    context,
                                    context.getString(R.string.Information),
                                    context.getString(R.string.This_is_trial_application_version) + ". "
                                            + context.getString(R.string.The_trial_period_was_finished) + ". "
                                            + context.getString(R.string.To_continue_usage_please_purchase_and_activate_the_license_key) + ".").dialog)
                                    .show();
                            return;
                        }
                    }
                    XCXID channelID = AppUtils.buildChannelName(0, 0);
                    // The session ID is copied before it goes into the intent, alongside the
                    // channel ID built from (0, 0).
                    XCXID sessionId = new XCXID(sessionID);
                    Intent intent = new Intent(context, VideoActivity.class);
                    android.support.v4.media.session.a_2.logDebug("FrontActivity", "selected session " + sessionId.getHexString());
                    // FLAG_ACTIVITY_NO_HISTORY keeps the video screen out of the back stack once
                    // the user leaves it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    intent.putExtra("SESSIONID", sessionId);
                    intent.putExtra("CHANNELID", channelID);
                    context.startActivity(intent);
                    android.support.v4.media.session.a_2.logDebug("FrontActivity",
                            "started video activity for session " + sessionId.getHexString());
                }
            }
        }
    }
}
