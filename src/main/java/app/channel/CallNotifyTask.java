/*
 * Turns a connection event into a notification argument map plus side effects, with the branch
 * chosen by kind: 0, 1, or any other value. Each branch fills a SparseArray keyed by small
 * integers, puts the notification type under key 32, and hands the map to UiUtils.addAppNameInfo.
 * The branches share state on the ObvaliaApplication reached through owner.owner: lastActionTime,
 * unbindReason and connectorState. The last branch reads unbindReason and connectorState and then
 * resets them. Kind 0 also reads and rewrites the priority counter in the stored SessionConfig
 * before binding the channel.
 */
package app.channel;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.media.session.a_2;
import android.util.SparseArray;

import app.check.AppUtils;
import app.ui.UiUtils;

import net.obvalia.ObvaliaApplication;
import net.alfacastx.wearos.R;
import net.dortevo.xctool.ConnectionInfo;
import net.dortevo.xctool.DeviceInfo;
import net.dortevo.xctool.ErrorMessage;
import net.dortevo.xctool.XCCenterAction;
import net.dortevo.xctool.XCXID;

public final class CallNotifyTask implements Runnable
{
    /**
     * Selects the branch in run: 0, 1, or any other value for the default branch.
     */
    public final int kind;
    /**
     * Its owner field must hold the ObvaliaApplication, because every branch casts it and would
     * throw ClassCastException otherwise.
     */
    public final NotifyReceiver owner;
    /**
     * Supplies sourceId as the channel, and direction to choose between incoming and outgoing
     * handling.
     */
    public final ConnectionInfo call;
    /**
     * Only passed to AppUtils.buildDisplayName for the value under key 0.
     */
    public final DeviceInfo session;

    // event notifier
    public CallNotifyTask(NotifyReceiver owner, ConnectionInfo call, DeviceInfo session, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.call = call;
        this.session = session;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                final SparseArray<Object> arg = new SparseArray<>();
                final ConnectionInfo info = this.call;
                Handler handler = ObvaliaApplication.mainHandler;
                XCXID channel = info.sourceId;
                a_2.logDebug("ObvaliaApplication", "channel " + channel.getString());
                // Settings are reloaded on each event; config.name feeds BitrateFormatter, and
                // while it is not valid, priority acts as a persisted event counter.
                SessionConfig config = SettingsStore.getInstance().loadSettings(((ObvaliaApplication) this.owner.owner).getApplicationContext());
                BitrateFormatter bits = new BitrateFormatter(config.name);
                if (!bits.isValid()) {
                    int priority = config.priority;
                    // Negative stored counts are clamped to 0, so the limit check below always
                    // starts from a non-negative value.
                    if (priority < 0) {
                        priority = 0;
                    }
                    // At 50 or more, the connection is refused. A type-22 notification carrying
                    // the joined message is pushed, the channel is unbound and synced, and capture
                    // is stopped unless the connector is in broadcast mode. Example: a stored 49
                    // passes and is saved as 50, so the next such event lands here.
                    if (priority >= 50) {
                        arg.put(32, 22);
                        arg.put(10, ((ObvaliaApplication) this.owner.owner).getString(R.string.This_is_trial_application_version) + ". " + ((ObvaliaApplication) this.owner.owner).getString(R.string.The_trial_period_was_finished) + ". " + ((ObvaliaApplication) this.owner.owner).getString(R.string.To_continue_usage_please_purchase_and_activate_the_license_key) + ".");
                        a_2.logDebug("ObvaliaApplication", "push notification");
                        UiUtils.addAppNameInfo(((ObvaliaApplication) this.owner.owner).getApplicationContext(), arg);
                        a_2.logDebug("ObvaliaApplication", "unbind");
                        XCCenterAction.getInstance().connectorChannelUnbind(channel);
                        XCCenterAction.getInstance().connectorSync();
                        if (!XCCenterAction.getInstance().connectorIsBroadcast()) {
                            a_2.logDebug("ObvaliaApplication", "stop capture on non broadcast");
                            ObvaliaApplication.stopCaptureService(((ObvaliaApplication) this.owner.owner).getApplicationContext());
                        }
                        return;
                    }
                    // The incremented count is saved before continuing, and lastActionTime is
                    // moved 300000 ms (five minutes) past the current uptime.
                    priority += 1;
                    config.priority = priority;
                    SettingsStore.getInstance().saveSettings(((ObvaliaApplication) this.owner.owner).getApplicationContext(), config);
                    ((ObvaliaApplication) this.owner.owner).lastActionTime = SystemClock.uptimeMillis() + 5 * 60 * 1000L;
                }
                // May be null; the check below treats that the same as a locked screen.
                KeyguardManager km = (KeyguardManager) ((ObvaliaApplication) this.owner.owner).getSystemService(Context.KEYGUARD_SERVICE);
                boolean isBroadcast = XCCenterAction.getInstance().connectorIsBroadcast();
                // Binding to destId happens only in broadcast mode; otherwise the channel is left
                // as is.
                if (isBroadcast) {
                    a_2.logDebug("ObvaliaApplication", "bind on broadcast");
                    XCCenterAction.getInstance().connectorChannelBind(channel, info.destId);
                }
                // Only incoming connections get a notification here; outgoing ones return with no
                // push.
                if (info.direction.isIncoming()) {
                    a_2.logDebug("ObvaliaApplication", "build notification");
                    arg.put(32, 0);
                    // Mode 0 means the device is locked or has no keyguard manager. Mode 1 means
                    // unlocked with isRunning false, and mode 2 means unlocked with isRunning
                    // true.
                    int mode = 0;
                    a_2.logDebug("ObvaliaApplication", "check manager mode");
                    if (!(km == null || km.inKeyguardRestrictedInputMode())) {
                        a_2.logDebug("ObvaliaApplication", "state device unlocked");
                        if (((ObvaliaApplication) this.owner.owner).isRunning) {
                            a_2.logDebug("ObvaliaApplication", "activity available");
                            mode = 2;
                        } else {
                            mode = 1;
                        }
                    }
                    String name = UiUtils.channelName(((ObvaliaApplication) this.owner.owner).getApplicationContext(), channel);
                    arg.put(6, name);
                    arg.put(4, mode);
                    arg.put(0, AppUtils.buildDisplayName(this.session));
                    // Key 3 carries the broadcast flag as a boxed Boolean.
                    arg.put(3, isBroadcast);
                    a_2.logDebug("ObvaliaApplication", "push notification");
                    UiUtils.addAppNameInfo(((ObvaliaApplication) this.owner.owner).getApplicationContext(), arg);
                }
                return;
            }
            case 1: {
                // Only outgoing connections are handled. They push type 2 with the channel and
                // display name, then clear lastActionTime to 0.
                if (this.call.direction.isOutgoing()) {
                    final SparseArray<Object> arg = new SparseArray<>();
                    arg.put(32, 2);
                    final ConnectionInfo info = this.call;
                    String name = UiUtils.channelName(((ObvaliaApplication) this.owner.owner).getApplicationContext(), info.sourceId);
                    arg.put(6, name);
                    arg.put(0, AppUtils.buildDisplayName(this.session));
                    UiUtils.addAppNameInfo(((ObvaliaApplication) this.owner.owner).getApplicationContext(), arg);
                    ((ObvaliaApplication) this.owner.owner).lastActionTime = 0;
                }
                return;
            }
            default: {
                Handler handler = ObvaliaApplication.mainHandler;
                a_2.logDebug("ObvaliaApplication", "direction " + call.direction.getString() +
                        " reason '" + ((ObvaliaApplication) this.owner.owner).unbindReason + "'" + " channel " + call.sourceId.getString());
                // An outgoing connection with no pending unbind reason and an all-zero connector
                // state (major 0, minor 0, empty details) returns quietly. In that case there is
                // no push, no capture stop and no state reset.
                if (this.call.direction.isOutgoing()) {
                    if (((ObvaliaApplication) this.owner.owner).unbindReason.isEmpty()) {
                        ErrorMessage state = ((ObvaliaApplication) this.owner.owner).connectorState;
                        if (state.major == 0 &&
                            state.minor == 0 &&
                            state.details.isEmpty()) {
                            a_2.logDebug("ObvaliaApplication", "no processing");
                            return;
                        }
                    }
                }
                SparseArray<Object> arg = new SparseArray<>();
                // A pending unbind reason wins over channel info. It is sent under key 10 with
                // type 22 and then cleared, so it is shown only once.
                if (!((ObvaliaApplication) this.owner.owner).unbindReason.isEmpty()) { // apply reason to outgoing and incoming call
                    arg.put(32, 22);
                    arg.put(10, ((ObvaliaApplication) this.owner.owner).unbindReason);
                    ((ObvaliaApplication) this.owner.owner).unbindReason = "";
                } else {
                    // Without a reason, type 1 is sent with the channel name under key 6 and the
                    // display name under key 0.
                    arg.put(32, 1);
                    String name = UiUtils.channelName(((ObvaliaApplication) this.owner.owner).getApplicationContext(), this.call.sourceId);
                    arg.put(6, name);
                    arg.put(0, AppUtils.buildDisplayName(this.session));
                }
                // connector error, then codec error appended
                String details = "";
                Context context = ((ObvaliaApplication) this.owner.owner).getApplicationContext();
                final String space = " ";
                ErrorMessage connectorState = ((ObvaliaApplication) this.owner.owner).connectorState;
                // Major picks the first sentence; any value outside 1 to 5 leaves details empty.
                switch (connectorState.major) {
                    case 1:
                        details = context.getString(R.string.An_application_error_has_occurred) + ".";
                        break;
                    case 2:
                        details = context.getString(R.string.The_application_versions_are_incompatible) + ".";
                        break;
                    case 3:
                        details = context.getString(R.string.These_network_nodes_are_incompatible) + ".";
                        break;
                    case 4:
                        details = context.getString(R.string.Failed_on_start_connection) + ".";
                        break;
                    case 5:
                        details = context.getString(R.string.Failed_on_start_broadcast_mode) + ".";
                        break;
                }
                // Minor appends a codec or update sentence after a space. With major 0, the text
                // therefore begins with a space. Example: major 4 and minor 2 give the
                // start-connection failure sentence followed by the video encoder sentence.
                switch (connectorState.minor) {
                    case 1:
                        details += space + context.getString(R.string.Not_found_compatible_audio_encoder) + ".";
                        break;
                    case 3:
                        details += space + context.getString(R.string.Not_found_compatible_audio_decoder) + ".";
                        break;
                    case 2:
                        details += space + context.getString(R.string.Not_found_compatible_video_encoder) + ".";
                        break;
                    case 4:
                        details += space + context.getString(R.string.Not_found_compatible_video_decoder) + ".";
                        break;
                    case 5:
                        details += space + context.getString(R.string.Please_update_the_application_to_the_latest_version) + ".";
                        break;
                }
                // grab app error
                if (connectorState.major == 0 && connectorState.minor == 0) {
                    details = connectorState.details; // verbal error description (APP)
                }
                // Key 5 is set only for a non-empty text, so an empty details string adds nothing
                // to the map.
                if (!details.isEmpty()) {
                    a_2.logDebug("ObvaliaApplication", "details '" + details + "'");
                    // needs to see in notification
                    arg.put(5, details);
                }
                ((ObvaliaApplication) this.owner.owner).connectorState = new ErrorMessage();
                // The connector state was already replaced with a fresh ErrorMessage, so a later
                // event cannot repeat these details.
                UiUtils.addAppNameInfo(((ObvaliaApplication) this.owner.owner).getApplicationContext(), arg);
                // Capture is stopped only outside broadcast mode, and lastActionTime is then
                // cleared to 0.
                if (!XCCenterAction.getInstance().connectorIsBroadcast()) {
                    a_2.logDebug("ObvaliaApplication", "stop capture on non broadcast");
                    ObvaliaApplication.stopCaptureService(((ObvaliaApplication) this.owner.owner).getApplicationContext());
                }
                ((ObvaliaApplication) this.owner.owner).lastActionTime = 0;
                return;
            }
        }
    }
}
