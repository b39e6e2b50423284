/*
 * Routes broadcasts that carry an integer NOTIFY extra to one of several owner objects, picked
 * once by the kind given at construction. Each branch reads the intent's extras, switches on the
 * NOTIFY code and ignores codes it doesn't list. Most handled codes post a runnable to the main or
 * UI thread. Each runnable carries this receiver, the needed extras and a small selector number
 * that tells shared runnable types apart. Some codes instead change the owner's fields directly
 * inside onReceive, such as start flags, error state, request timing, poll counts and stream
 * interface masks.
 */
package app.channel;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.media.session.a_2;
import android.view.Display;
import android.view.WindowManager;

import androidx.emoji2.text.ChannelInfoRunnable;
import androidx.emoji2.text.PreviewStartRunnable;

import logging.Log2;
import app.util.StatusRunnable;

import app.check.AppUtils;

import app.payload.PayloadTask;
import app.state.StateTask;
import app.update.ConnectionUpdate;
import app.util.UiRunnable;

import app.ui2.DataReloadTask;
import app.ui2.ItemListUpdater;
import app.ui2.ListRefreshTask;
import app.ui2.LiveStateTask;
import app.ui2.MirrorPermissionActivity;
import app.ui2.VideoChannelRunnable;
import app.ui2.VideoStateRunnable;

import net.obvalia.ObvaliaApplication;
import net.obvalia.wearable.FrontActivity;
import net.obvalia.wearable.InfoActivity;
import net.obvalia.wearable.LiveActivity;
import net.obvalia.wearable.VideoActivity;
import net.alfacastx.wearos.R;
import net.dortevo.xctool.ConnectionInfo;
import net.dortevo.xctool.DeviceInfo;
import net.dortevo.xctool.FrameStats;
import net.dortevo.xctool.HttpClientHolder;
import net.dortevo.xctool.NetworkScanner;
import net.dortevo.xctool.SessionInfo;
import net.dortevo.xctool.ToolApplication;
import net.dortevo.xctool.ErrorMessage;
import net.dortevo.xctool.VirtualDeviceIds;
import net.dortevo.xctool.XCAudioDimension;
import net.dortevo.xctool.XCCenterAction;
import net.dortevo.xctool.XCSize;
import net.dortevo.xctool.XCVideoResolution;
import net.dortevo.xctool.XCXID;

/**
 * Dispatches notify broadcasts for one owner, chosen by kind: 0 for ObvaliaApplication, 1 for
 * FrontActivity, 2 for InfoActivity, 3 for LiveActivity, 4 for MirrorPermissionActivity, and any
 * other value for VideoActivity. The owner must match its kind, or the cast at the top of that
 * branch throws ClassCastException on the first broadcast.
 */
public final class NotifyReceiver extends BroadcastReceiver {
    /**
     * Read on every broadcast to choose the branch. Because it is final, a receiver serves exactly
     * one kind of owner for its whole life.
     */
    public final int kind;
    /**
     * Kept as the common ContextWrapper type. Each branch casts it to the concrete owner it
     * expects, and the receiver holds this reference for as long as it exists.
     */
    public final ContextWrapper owner;

    /**
     * Neither argument is checked. A kind of 5, -1 or any other value outside 0 to 4 falls through
     * to the video branch, so the owner must then be a VideoActivity.
     */
    public NotifyReceiver(ContextWrapper owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Every branch returns early when the intent has no extras, before it reads NOTIFY, so an
        // extras-less broadcast dispatches nothing.
        switch (kind) {
            case 0: {
                // The cast runs before the extras check, so a mismatched owner throws even on a
                // broadcast that carries no extras.
                ObvaliaApplication application = (ObvaliaApplication) owner;

                Bundle extras = intent.getExtras();
                if (extras == null) {
                    a_2.logError("ObvaliaApplication", "no extras");
                    return;
                }
                // Bundle.getInt gives 0 when NOTIFY is absent or isn't an int. No case here is 0,
                // so such a broadcast falls to the default and does nothing.
                int state = extras.getInt("NOTIFY");
                Log2.logValue("notify ", state, "ObvaliaApplication");

                switch (state) {
                    // The default label is listed first but only catches codes with no matching
                    // case, since Java matches cases by value, not by order.
                    default:
                        break;

                    case 128:
                    case 129:
                    case 130:
                        // Codes 128, 129 and 130 share one runnable, and the code itself is passed
                        // in so the runnable can tell them apart. The whole Bundle is handed over,
                        // so the runnable reads the extras later on the main thread.
                        ObvaliaApplication.runOnMainThread(application, new StatusRunnable(this, state, extras, 2));
                        break;

                    case 64:
                        // Codes 64 and 65 build the same task type and differ only in the
                        // selector, 0 for 64 and 1 for 65.
                        ObvaliaApplication.runOnMainThread(application, new ChannelNotifyTask(this, 0));
                        break;

                    case 65:
                        ObvaliaApplication.runOnMainThread(application, new ChannelNotifyTask(this, 1));
                        break;

                    case 48:

                        // A missing FLOW extra also reads as 0, so it counts as flow 0 here and
                        // still sets isStarted. The VideoActivity branch acts only on flow 1,
                        // so the two never react to the same stream event.
                        if (extras.getInt("FLOW") == 0) {
                            application.isStarted = true;
                        }
                        break;

                    case 49:

                        // Mirrors code 48: only flow 0, which includes a missing FLOW extra,
                        // clears isStarted. Other flow values leave it unchanged.
                        if (extras.getInt("FLOW") == 0) {
                            application.isStarted = false;
                        }
                        break;

                    case 512:

                        a_2.logDebug("ObvaliaApplication", "will background");

                        // Tears down five virtual devices. The streamer display and both streamer
                        // audio devices use first argument 0, and the viewer display and viewer
                        // audio use 1. The last two are the ones the 257 branch below creates
                        // again.
                        XCCenterAction.getInstance().mediaDestroyVirtualVideoDevice(0, VirtualDeviceIds.streamerDisplay);
                        XCCenterAction.getInstance().mediaDestroyVirtualAudioDevice(0, VirtualDeviceIds.streamerDefAudio);
                        XCCenterAction.getInstance().mediaDestroyVirtualAudioDevice(0, VirtualDeviceIds.streamerLoopAudio);

                        XCCenterAction.getInstance().mediaDestroyVirtualVideoDevice(1, VirtualDeviceIds.viewerDisplay);
                        XCCenterAction.getInstance().mediaDestroyVirtualAudioDevice(1, VirtualDeviceIds.viewerAudio);
                        break;

                    case 257:

                        // getSystemService can return null. That case is handled below by keeping
                        // the default size and refresh rate.
                        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
                        a_2.logDebug("ObvaliaApplication", "did foreground");

                        // The network scanner is started only on API level 30
                        // (Build.VERSION_CODES.R) or higher. On older releases this branch skips
                        // it.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            a_2.logDebug("ObvaliaApplication", "start scanner");
                            NetworkScanner.getInstance().start(application.getApplicationContext(), application.connectionSlotA);
                        }

                        Display display;
                        // These fallbacks, a 512 by 512 display at 60, are used only when no
                        // WindowManager is available.
                        XCSize displaySize = new XCSize(512, 512);
                        int refreshRate = 60;
                        int fps = 60;

                        if (windowManager != null) {
                            display = windowManager.getDefaultDisplay();
                            displaySize = AppUtils.getDisplaySize(display);
                            // Display.getRefreshRate returns a float, and the int cast truncates
                            // it, so 59.94 becomes 59.
                            refreshRate = (int)display.getRefreshRate();
                        }
                        else {
                            a_2.logError("ObvaliaApplication", "no window manager use default values");
                        }

                        // Clamps the rate into the range 30 to 120: a reading of 24 becomes 30,
                        // 144 becomes 120, and 90 stays 90.
                        if (refreshRate < 30) {
                            refreshRate = 30;
                        }
                        if (refreshRate > 120) {
                            refreshRate = 120;
                        }

                        // The frame rate handed to the video device is always the clamped refresh
                        // rate, whether that came from the display or from the fallback.
                        fps = refreshRate;
                        // FourCC "NONE"
                        int codecTag = 1162760014;

                        XCVideoResolution sourceResolution = new XCVideoResolution();
                        // The destination is built from the measured display size and the clamped
                        // rate, then passed through rotate2landscape. The origin resolution on the
                        // next line is constructed from this result.
                        XCVideoResolution destResolution = new XCVideoResolution(displaySize.width, displaySize.height, fps, 1).rotate2landscape();
                        XCVideoResolution originResolution = new XCVideoResolution(destResolution);
                        XCAudioDimension audioDimension = new XCAudioDimension(48000, 2, 16, 19525, 83);

                        // The label is chosen by testing for television first and watch second. A
                        // device for which both checks return true gets the TV label.
                        XCCenterAction.getInstance().mediaCreateVirtualVideoDevice(sourceResolution, destResolution, originResolution, 0, codecTag, 0, 1, VirtualDeviceIds.viewerDisplay,
                                ToolApplication.isTelevision(application.getApplicationContext()) ? "TV Display" : ToolApplication.isWatch(application.getApplicationContext()) ? "Wearable Display" : "Built-in Display");
                        // Each viewer device is created before it is set as the entry device: the
                        // display with first argument 1, and the audio below with 0.
                        XCCenterAction.getInstance().mediaSetEntryDevice(1, VirtualDeviceIds.viewerDisplay);

                        XCCenterAction.getInstance().mediaCreateVirtualAudioDevice(audioDimension, 0, codecTag, 0, 1, VirtualDeviceIds.viewerAudio,
                                ToolApplication.isTelevision(application.getApplicationContext()) ? "TV Default Audio" : ToolApplication.isWatch(application.getApplicationContext()) ? "Wearable Default Audio" : "Built-in Default Audio");
                        XCCenterAction.getInstance().mediaSetEntryDevice(0, VirtualDeviceIds.viewerAudio);
                        break;

                    case 96:

                        // A non-null ERROR extra is cast to ErrorMessage, so a value of any other
                        // type throws ClassCastException here.
                        Object messageObject = extras.get("ERROR");
                        if (messageObject != null) {

                            // Replaced only when the ERROR extra is present, so the previous
                            // connectorState stays in place after an empty error notify. An extra
                            // of any type other than ErrorMessage throws here.
                            application.connectorState = (ErrorMessage) messageObject;

                            a_2.logDebug("ObvaliaApplication", "error message major " + application.connectorState.major + " minor " + application.connectorState.minor + " details '" + application.connectorState.details + "'");
                        }
                        else {
                            a_2.logError("ObvaliaApplication", "invalid error message");
                        }
                        break;

                    // On each timer tick the saved settings are reloaded from SettingsStore. A
                    // valid formatter leads to a throttled validation request. An invalid one
                    // leads to an unbind once a pending deadline has passed.
                    case 1:

                        a_2.logVerbose("ObvaliaApplication", "timer");

                        SessionConfig settings = SettingsStore.getInstance().loadSettings(application.getApplicationContext());
                        BitrateFormatter formatter = new BitrateFormatter(settings.name);
                        if (formatter.isValid()) {
                            // Throttles requests: one is issued only after the stored deadline
                            // lies in the past by the uptimeMillis clock, which stops during deep
                            // sleep. With a deadline of 10000 and a current uptime of 10500, a
                            // request goes out and the deadline moves to 10500 plus the value
                            // added on the next lines.
                            if (application.lastNotifyTime < SystemClock.uptimeMillis()) {

                                if (application.sessionInfo != null) {

                                    a_2.logDebug("ObvaliaApplication", "cancel previous call");

                                    // Any outstanding request is cancelled and cleared before the
                                    // new one is built. This keeps sessionInfo pointing at no more
                                    // than one request.
                                    HttpClientHolder.getInstance().cancel(application.sessionInfo);
                                    application.sessionInfo = null;
                                }

                                application.lastNotifyTime = SystemClock.uptimeMillis() + a_2.z(2);
                                // The new request uses the application context and
                                // connectionSlotB. Its handle is stored so the next qualifying
                                // tick can cancel it.
                                application.sessionInfo = AppUtils.buildValidateRequest(application.getApplicationContext(), new BitrateFormatter(), application.connectionSlotB, new BitrateFormatter(settings.name));
                            }
                        }
                        else {

                            // A lastActionTime of 0 means no deadline is set. A nonzero value
                            // triggers the unbind only once it lies before the current uptime.
                            if (application.lastActionTime != 0 && application.lastActionTime < SystemClock.uptimeMillis()) {

                                a_2.logDebug("ObvaliaApplication", "send unbind");
                                // The unbind reason joins two localized strings, each followed by
                                // a period, with a space between them.
                                String reason = application.getString(R.string.This_is_trial_application_version) + ". " + application.getString(R.string.The_session_time_was_finished) + ".";
                                ObvaliaApplication.sendUnbind(application, reason);

                                // Reset to 0 so the unbind is sent only once, until something sets
                                // a new deadline.
                                application.lastActionTime = 0;
                            }
                        }
                        break;

                    case 56:

                        {
                            // Codes 56, 59 and 61 need both SESSION and MEDIA_PARAMS. They post
                            // the same task type with selectors 0, 1 and 2. Either extra being
                            // missing drops the notify, and a value of the wrong type throws on
                            // the cast.
                            DeviceInfo session = (DeviceInfo) extras.get("SESSION");
                            if (session != null) {
                                ConnectionInfo paramsInfo = (ConnectionInfo) extras.get("MEDIA_PARAMS");
                                if (paramsInfo != null) {
                                    ObvaliaApplication.runOnMainThread(application, new CallNotifyTask(this, paramsInfo, session, 0));
                                }
                            }
                        }
                        break;

                    case 59:

                        {
                            DeviceInfo session = (DeviceInfo) extras.get("SESSION");
                            if (session != null) {
                                ConnectionInfo paramsInfo = (ConnectionInfo) extras.get("MEDIA_PARAMS");
                                if (paramsInfo != null) {
                                    ObvaliaApplication.runOnMainThread(application, new CallNotifyTask(this, paramsInfo, session, 1));
                                }
                            }
                        }
                        break;

                    case 61:

                        {
                            DeviceInfo session = (DeviceInfo) extras.get("SESSION");
                            if (session != null) {
                                ConnectionInfo paramsInfo = (ConnectionInfo) extras.get("MEDIA_PARAMS");
                                if (paramsInfo != null) {
                                    ObvaliaApplication.runOnMainThread(application, new CallNotifyTask(this, paramsInfo, session, 2));
                                }
                            }
                        }
                        break;
                }
                break;
            }

            case 1: {
                FrontActivity activity = (FrontActivity) owner;

                Bundle extras = intent.getExtras();
                if (extras == null) {
                    a_2.logError("FrontActivity", "no extras");
                    return;
                }

                int state = extras.getInt("NOTIFY");

                switch (state) {
                    // Codes 62 and 63 are complementary. 62 reloads with selector 0 only when the
                    // session has channel states, and 63 reloads with selector 1 only when it has
                    // none.
                    case 62:

                        {
                            DeviceInfo session = (DeviceInfo) extras.get("SESSION");

                            if (session != null) {

                                if (session.channelStates.isEmpty() == false) {
                                    activity.runOnUiThread(new DataReloadTask(this, 0));
                                }
                            }
                        }
                        break;

                    case 63:

                        {
                            DeviceInfo session = (DeviceInfo) extras.get("SESSION");
                            if (session != null) {

                                if (session.channelStates.isEmpty()) {
                                    activity.runOnUiThread(new DataReloadTask(this, 1));
                                }
                            }
                        }
                        break;

                    case 28:

                        {
                            XCXID fieldId = (XCXID) extras.get("FIELDID");
                            if (fieldId != null) {
                                // Only the status, user id and avatar fields trigger a refresh.
                                // isStatus is true for status or user id and false for avatar, so
                                // avatar changes refresh with false.
                                if (fieldId.compareToString("node.status.field") == 0 || fieldId.compareToString("node.userid.field") == 0 || fieldId.compareToString("node.avatar.field") == 0) {
                                    boolean isStatus;

                                    isStatus = fieldId.compareToString("node.status.field") == 0 || fieldId.compareToString("node.userid.field") == 0;

                                    activity.runOnUiThread(new ListRefreshTask(this, isStatus));
                                }
                            }
                        }
                        break;

                    case 26:

                        {
                            DeviceInfo session = (DeviceInfo) extras.get("SESSION");
                            if (session != null) {

                                activity.runOnUiThread(new ItemListUpdater(this, session, 0));
                            }
                        }
                        break;

                    case 27:

                        {
                            DeviceInfo session = (DeviceInfo) extras.get("SESSION");
                            if (session != null) {

                                activity.runOnUiThread(new ItemListUpdater(this, session, 1));
                            }
                        }
                        break;

                    case 32:

                        {
                            int tag = extras.getInt("STATE");
                            // pollCount is incremented here on the broadcast thread, once for
                            // every code 32 notify, before the task is posted to the UI thread.
                            activity.pollCount++;
                            a_2.logDebug("FrontActivity", "notifies " + activity.pollCount + " state " + tag);
                            // StateTask takes the state value first and the selector second,
                            // unlike most runnables here. The video branch builds it with selector
                            // 4.
                            activity.runOnUiThread(new StateTask(tag, 3, this));
                        }
                        break;
                }
                break;
            }

            case 2: {
                // The owner is cast to InfoActivity but kept as a plain Activity, since only
                // runOnUiThread is called on it.
                Activity activity = (InfoActivity) owner;

                Bundle extras = intent.getExtras();
                if (extras == null) {
                    a_2.logError("InfoActivity", "no extras");
                    return;
                }

                int state = extras.getInt("NOTIFY");

                switch (state) {
                    case 27:

                        {
                            DeviceInfo session = (DeviceInfo) extras.get("SESSION");
                            if (session != null) {
                                // Code 27 here posts a UiRunnable with selector 7, while the same
                                // code in the FrontActivity branch posts an ItemListUpdater.
                                activity.runOnUiThread(new UiRunnable(this, session, 7, false));
                            }
                        }
                        break;

                    case 57:

                        {
                            DeviceInfo parameters = (DeviceInfo) extras.get("SESSION");
                            if (parameters != null) {
                                ConnectionInfo paramsInfo = (ConnectionInfo) extras.get("MEDIA_PARAMS");
                                if (paramsInfo != null) {
                                    // Both SESSION and MEDIA_PARAMS must be present for code 57.
                                    // They are passed together as connection info and device info.
                                    activity.runOnUiThread(new ConnectionUpdate(this, paramsInfo, parameters));
                                }
                            }
                        }
                        break;

                    case 61:

                        {
                            // Unlike code 61 in the application branch, this branch needs only
                            // MEDIA_PARAMS, and SESSION is not read.
                            ConnectionInfo paramsInfo = (ConnectionInfo) extras.get("MEDIA_PARAMS");
                            if (paramsInfo != null) {
                                activity.runOnUiThread(new UiRunnable(this, paramsInfo, 8, false));
                            }
                        }
                        break;

                    case 53:

                        {
                            FrameStats statsInfo = (FrameStats) extras.get("TOTAL_INFO");
                            if (statsInfo != null) {
                                // The frame statistics object from TOTAL_INFO is passed on with
                                // selector 2. The video branch uses selector 3 for connection
                                // parameters.
                                activity.runOnUiThread(new PayloadTask(this, statsInfo, 2));
                            }
                        }
                        break;

                    case 52:

                        {
                            DeviceInfo session = (DeviceInfo) extras.get("SESSION");
                            if (session != null) {
                                SessionInfo info = (SessionInfo) extras.get("CHANNEL_INFO");
                                if (info != null) {
                                    // Only channels whose direction reports incoming are
                                    // forwarded, with selector 1. The video branch forwards
                                    // matching channels with selector 2.
                                    if (info.direction.isIncoming()) {
                                        activity.runOnUiThread(new ChannelInfoRunnable(this, info, session, 1));
                                    }
                                }
                            }
                        }
                        break;
                }
                break;
            }

            case 3: {
                // notifier for LIVE
                Activity liveActivity = (LiveActivity) owner;

                Bundle extras = intent.getExtras();
                if (extras == null) {
                    a_2.logError("LiveActivity", "no extras");
                    return;
                }

                int state = extras.getInt("NOTIFY");
                Log2.logValue("notify ", state, "LiveActivity");

                switch (state) {
                    case 64:

                        a_2.logDebug("LiveActivity", "broadcast start");
                        // LiveStateTask selectors map codes this way: 64 gives 1, 65 gives 2, and
                        // 257 gives 0.
                        liveActivity.runOnUiThread(new LiveStateTask(this, 1));
                        break;

                    case 65:

                        a_2.logDebug("LiveActivity", "broadcast stop");
                        liveActivity.runOnUiThread(new LiveStateTask(this, 2));
                        break;

                    case 257:

                        a_2.logDebug("LiveActivity", "did foreground");
                        liveActivity.runOnUiThread(new LiveStateTask(this, 0));
                        break;
                }
                break;
            }

            case 4: {

                // This branch does not cast the owner up front. The MirrorPermissionActivity cast
                // happens only when a code 56 notify with both extras arrives, so other broadcasts
                // never touch the owner's type.
                Bundle extras = intent.getExtras();
                if (extras == null) {
                    a_2.logError("g", "no extras");
                    return;
                }

                int state = extras.getInt("NOTIFY");

                switch (state) {
                    case 56:

                        {
                            DeviceInfo session = (DeviceInfo) extras.get("SESSION");
                            if (session != null) {
                                ConnectionInfo params = (ConnectionInfo) extras.get("MEDIA_PARAMS");
                                // MEDIA_PARAMS is read only to check that it is present. Neither
                                // it nor SESSION is passed to the posted runnable.
                                if (params != null) {

                                    ((MirrorPermissionActivity) owner).runOnUiThread(
                                        new androidx.fragment.app.UiStepRunnable(18, this)
                                    );
                                }
                            }
                        }
                        break;
                }
                break;
            }

            default: {

                // The cast runs before the extras check, so a non-VideoActivity owner throws on
                // any broadcast to this branch.
                VideoActivity activity = (VideoActivity) owner;

                Bundle extras = intent.getExtras();
                if (extras == null) {
                    a_2.logError("VideoActivity", "no extras");
                    return;
                }

                int state = extras.getInt("NOTIFY");

                switch (state) {
                    default:
                        break;

                    case 1:

                        SessionConfig settings = SettingsStore.getInstance().loadSettings(activity);
                        BitrateFormatter formatter = new BitrateFormatter(settings.name);
                        // The opposite of the application branch: here an invalid formatter is
                        // what triggers the posted step, and a valid one does nothing.
                        if (formatter.isValid() == false) {
                            activity.runOnUiThread(new androidx.fragment.app.UiStepRunnable(21, this));
                        }
                        break;

                    case 52:

                        {
                            DeviceInfo session = (DeviceInfo) extras.get("SESSION");
                            if (session != null) {

                                    SessionInfo channel = (SessionInfo) extras.get("CHANNEL_INFO");
                                    if (channel != null) {

                                        // A channel update is forwarded only when the session's
                                        // local id equals this activity's sessionId and the
                                        // channel's source id equals its channelId, both compared
                                        // with compareTo equal to 0.
                                        if (session.localId.compareTo(activity.sessionId) == 0 && channel.sourceId.compareTo(activity.channelId) == 0) {

                                            activity.runOnUiThread(new ChannelInfoRunnable(this, channel, session, 2));
                                        }
                                    }
                            }
                        }
                        break;

                    case 28:

                        {
                            DeviceInfo session = (DeviceInfo) extras.get("SESSION");
                            if (session != null) {

                                // Field changes for sessions other than the one this activity
                                // shows are ignored.
                                if (session.localId.compareTo(activity.sessionId) == 0) {

                                    XCXID field = (XCXID) extras.get("FIELDID");
                                    if (field != null) {

                                        // The user id is tested first, so a field matching both
                                        // checks takes selector 0. The avatar check builds a fresh
                                        // XCXID from the string and compares it with equals.
                                        if (field.compareToString("node.userid.field") == 0) {

                                            activity.runOnUiThread(new VideoChannelRunnable(this, session, 0));
                                        }
                                        else if (field.equals(new XCXID().setFromString("node.avatar.field"))) {

                                            activity.runOnUiThread(new VideoChannelRunnable(this, session, 1));
                                        }
                                    }
                                }
                            }
                        }
                        break;

                    case 48:

                        {
                            // A missing FLOW extra reads as 0 and is skipped here like any value
                            // other than 1.
                            if (extras.getInt("FLOW") != 1) {
                                break;
                            }

                            XCXID streamId = (XCXID) extras.get("STREAMID");

                            // A stream is classified by trying size class 0, then class 1, and -1
                            // means neither matched. A null STREAMID keeps -1, so nothing below
                            // runs except the skipped log.
                            int streamIndex = -1;
                            if (streamId != null) {
                                streamIndex = AppUtils.getStreamSizeClass(0, streamId);
                                if (streamIndex == -1) {
                                    streamIndex = AppUtils.getStreamSizeClass(1, streamId);
                                }
                            }
                            if (streamId != null) {
                                a_2.logDebug("VideoActivity", "stream start " + streamId.getString());
                            }

                            if (streamIndex == 0) {

                                // getInt yields 0 when AUDIO_INTERFACES is absent, so a start
                                // notify without it resets audioInterfaces to 0.
                                activity.audioInterfaces = extras.getInt("AUDIO_INTERFACES");
                                Log2.logBuilder(new StringBuilder("stream start audio interfaces "), activity.audioInterfaces, "VideoActivity");
                            }
                            else if (streamIndex == 1) {

                                // For a class 1 stream, FLAGS goes to the runnable and
                                // VIDEO_INTERFACES replaces modeFlags. Either one missing reads as
                                // 0.
                                int flags = extras.getInt("FLAGS");

                                activity.modeFlags = extras.getInt("VIDEO_INTERFACES");
                                a_2.logDebug("VideoActivity", "stream start video interfaces " + activity.modeFlags);

                                // Selector 0 marks a stream start. The matching end branch below
                                // uses 1.
                                activity.runOnUiThread(new VideoStateRunnable(this, flags, 0));
                            }
                        }
                        break;

                    case 49:

                        {
                            // Same flow filter and stream classification as code 48. Only the log
                            // text and the runnable's selector differ.
                            if (extras.getInt("FLOW") != 1) {
                                break;
                            }

                            XCXID streamId = (XCXID) extras.get("STREAMID");

                            int streamIndex = -1;
                            if (streamId != null) {
                                streamIndex = AppUtils.getStreamSizeClass(0, streamId);
                                if (streamIndex == -1) {
                                    streamIndex = AppUtils.getStreamSizeClass(1, streamId);
                                }
                            }
                            if (streamId != null) {
                                a_2.logDebug("VideoActivity", "stream end " + streamId.getString());
                            }

                            if (streamIndex == 0) {

                                activity.audioInterfaces = extras.getInt("AUDIO_INTERFACES");
                                Log2.logBuilder(new StringBuilder("stream end audio interfaces "), activity.audioInterfaces, "VideoActivity");
                            }
                            else if (streamIndex == 1) {

                                int flags = extras.getInt("FLAGS");

                                activity.modeFlags = extras.getInt("VIDEO_INTERFACES");
                                a_2.logDebug("VideoActivity", "stream end video interfaces " + activity.modeFlags);

                                // Selector 1 marks a stream end. FLAGS is passed just as on start.
                                activity.runOnUiThread(new VideoStateRunnable(this, flags, 1));
                            }
                        }
                        break;

                    case 54:

                        {
                            // Code 54 has no FLOW filter. Any stream is classified, and only class
                            // 1 streams act.
                            XCXID streamId = (XCXID) extras.get("STREAMID");

                            int streamIndex = -1;
                            if (streamId != null) {
                                streamIndex = AppUtils.getStreamSizeClass(0, streamId);
                                if (streamIndex == -1) {
                                    streamIndex = AppUtils.getStreamSizeClass(1, streamId);
                                }
                            }

                            if (streamIndex == 1) {

                                // The whole Bundle is handed to the runnable with selector 11, so
                                // it reads whatever extras it needs later on the UI thread.
                                activity.runOnUiThread(new UiRunnable(this, extras, 11, false));
                            }
                        }
                        break;

                    case 50:

                        // Code 50 reads no extras. It only posts a preview start step with value
                        // 12.
                        activity.runOnUiThread(new PreviewStartRunnable(12, this));
                        break;

                    case 59:
                    case 61:
                    case 62:
                    case 63:

                        {
                            // Codes 59, 61, 62 and 63 share one path. The code is passed to
                            // StateTask so it can tell them apart, and only notifies whose destId
                            // equals this activity's sessionId are forwarded.
                            ConnectionInfo parameters = (ConnectionInfo) extras.get("MEDIA_PARAMS");
                            if (parameters != null) {

                                if (parameters.destId.equals(activity.sessionId)) {

                                    activity.runOnUiThread(new StateTask(state, 4, this));
                                }
                            }
                        }
                        break;

                    case 60:

                        {
                            ConnectionInfo parameters = (ConnectionInfo) extras.get("MEDIA_PARAMS");
                            if (parameters != null) {

                                if (parameters.destId.equals(activity.sessionId)) {

                                    // Code 60 uses the same destId filter but posts a
                                    // VideoStateRunnable with selector 2. The code 60 itself takes
                                    // the flags position.
                                    activity.runOnUiThread(new VideoStateRunnable(this, state, 2));
                                }
                            }
                        }
                        break;

                    case 58:

                        {

                            ConnectionInfo parameters = (ConnectionInfo) extras.get("MEDIA_PARAMS");
                            if (parameters != null) {
                                // Code 58 has no id filter. Any connection parameters present are
                                // forwarded with selector 3.
                                activity.runOnUiThread(new PayloadTask(this, parameters, 3));
                            }
                        }
                        break;
                }
                break;
            }
        }
    }
}
