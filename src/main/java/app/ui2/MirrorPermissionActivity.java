/*
 * Base activity that keeps a notification receiver registered while it is in the foreground, and
 * handles the results of two system requests: audio permission (code 1001) and screen capture
 * consent (code 1000). The audio result records a granted or refused state in the shared
 * SessionState, then asks the application to accept the incoming connection. The capture result
 * takes one of three paths: it tears the connector down, gives up when nothing is pending, or
 * starts and binds the capture service with a notification, the consent intent and its result
 * code. Subclasses inherit this handling; the class itself declares no abstract members.
 */
package app.ui2;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.SparseArray;

import net.obvalia.ObvaliaApplication;
import net.obvalia.wearable.FrontActivity;
import net.alfacastx.wearos.R;
import net.dortevo.xctool.DeviceInfo;
import net.dortevo.xctool.ServiceConnectionHandler;
import net.dortevo.xctool.SessionState;
import net.dortevo.xctool.ToolApplication;
import net.dortevo.xctool.XCCaptureService;
import net.dortevo.xctool.XCCenterAction;
import net.dortevo.xctool.XCCenterNotify;
import net.dortevo.xctool.XCXID;

import app.channel.NotifyReceiver;
import app.check.AppUtils;
import app.messages.ui.AlertNotifier;
import app.messages.ui.NotifyUtils;
import app.ui.UiUtils;

public abstract class MirrorPermissionActivity extends Activity {
    public static final int defaultState = 0;

    /**
     * Non-null only between onResume and onPause; onPause treats null as meaning that nothing is
     * registered.
     */
    public NotifyReceiver receiver = null;

    @Override
    public void onResume() {
        super.onResume();
        android.support.v4.media.session.a_2.logDebug("g", "onResume");
        // A fresh receiver is built on every resume and registered with the in-process local
        // broadcast manager only, so system-wide broadcasts with the same action never reach it.
        this.receiver = new NotifyReceiver(this, 4);
        androidx.localbroadcastmanager.content.LocalBroadcastManager
                .getInstance(this)
                .registerReceiver(this.receiver,
                        new IntentFilter("net.local.notify.center"));
        // The receiver is already registered when the flag is reset and the state request is sent.
        XCCenterNotify.getInstance().resetNodeStateNotified();
        XCCenterAction.getInstance().nodeSendRequestState();
    }

    @Override
    public void onPause() {
        super.onPause();
        android.support.v4.media.session.a_2.logDebug("g", "onPause");
        // The null check makes a repeated onPause, or one without a matching resume, do nothing
        // rather than unregister a receiver that is not registered.
        if (this.receiver != null) {
            androidx.localbroadcastmanager.content.LocalBroadcastManager
                    .getInstance(this)
                    .unregisterReceiver(this.receiver);
            this.receiver = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1001 is handled; any other code does nothing beyond the superclass
        // call.
        switch (requestCode) {
            case 1001: {
                // An empty grantResults array, which Android delivers when the request is
                // interrupted, counts as a refusal; only the first entry is checked, so [GRANTED,
                // DENIED] still yields RESULT_OK.
                final int resultCode = (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) ? RESULT_OK : RESULT_CANCELED;
                android.support.v4.media.session.a_2.logDebug("g", "onRequestPermissionsResult call audioMirrorPermissionResult " + resultCode);
                android.support.v4.media.session.a_2.logDebug("ObvaliaApplication", "audioMirrorPermissionResult resultCode " + resultCode);
                if (resultCode == RESULT_CANCELED) {
                    android.support.v4.media.session.a_2.logDebug("ObvaliaApplication",
                            "audioMirrorPermissionResult audio permissions cancelled");
                    // 3 is written on refusal and 2 on grant; no other value is set here.
                    SessionState.getInstance().audioPermissionState = 3;
                } else {
                    android.support.v4.media.session.a_2.logDebug("ObvaliaApplication",
                            "audioMirrorPermissionResult audio permissions granted");
                    SessionState.getInstance().audioPermissionState = 2;
                }
                // acceptIncomingConnection runs whichever way the user answered, after the state
                // field has been updated.
                android.support.v4.media.session.a_2.logDebug("g", "onRequestPermissionsResult call acceptIncomingConnection");
                ((ObvaliaApplication) getApplicationContext()).acceptIncomingConnection(this);
            }
            break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1000 is handled.
        switch (requestCode) {
            case 1000: {
                android.support.v4.media.session.a_2.logDebug("g", "onActivityResult call screenMirrorPermissionResult");
                ObvaliaApplication application = (ObvaliaApplication) getApplicationContext();
                android.support.v4.media.session.a_2.logDebug("ObvaliaApplication",
                        "screenMirrorPermissionResult resultCode " + resultCode);
                // Cleared before any branch, so the flag is false after every result, including a
                // refusal and the early returns.
                application.captureRequested = false;
                if (resultCode == RESULT_CANCELED) {
                    // Capture was refused: tear down the pending connection
                    android.support.v4.media.session.a_2.logDebug("ObvaliaApplication",
                            "screenMirrorPermissionResult stop capture service");
                    ObvaliaApplication.stopCaptureService(application);
                    android.support.v4.media.session.a_2.logDebug("ObvaliaApplication", "screenMirrorPermissionResult unbind");
                    XCCenterAction.getInstance().connectorChannelUnbind(new XCXID());
                    android.support.v4.media.session.a_2.logDebug("ObvaliaApplication", "screenMirrorPermissionResult sync");
                    XCCenterAction.getInstance().connectorSync();
                    android.support.v4.media.session.a_2.logDebug("ObvaliaApplication",
                            "screenMirrorPermissionResult stop broadcast");
                    XCCenterAction.getInstance().connectorStopBroadcast();
                    // Returning here skips the service start, the notification and the session
                    // notice below.
                    return;
                }
                // Capture goes ahead only if a connector request is set or a channel is in
                // progress; with neither, the consent is dropped and the service is not started.
                if (!SessionState.getInstance().connectorRequest.isSet()
                        && !XCCenterAction.getInstance().connectorChannelIsInProgress(new XCXID())) {
                    android.support.v4.media.session.a_2.logDebug("ObvaliaApplication",
                            "screenMirrorPermissionResult timeout connection");
                    return;
                }
                android.support.v4.media.session.a_2.logDebug("ObvaliaApplication",
                        "screenMirrorPermissionResult try to start capture");
                android.support.v4.media.session.a_2.logDebug("ObvaliaApplication", "startCaptureService");
                // The service intent receives three extras below: the notification, the consent
                // Intent and its result code.
                Intent serviceIntent = new Intent(application, XCCaptureService.class);
                AlertNotifier helper = AlertNotifier.getInstance();
                String appName = application.getString(R.string.app_name_lower);
                String text = application.getString(R.string.Screen_capturing_in_progress) + "...";
                // getSystemService may return null; the notification extra is then put as null and
                // the service is still started.
                NotificationManager manager = (NotificationManager) application.getSystemService(NOTIFICATION_SERVICE);
                Intent frontIntent = new Intent(application, FrontActivity.class);
                Notification notification;
                if (manager == null) {
                    android.support.v4.media.session.a_2.logError("m", "no manager");
                    notification = null;
                } else {
                    // This plain builder is used only below API 26 (O); from O onward it is
                    // replaced by one tied to a notification channel, which O requires.
                    Notification.Builder builder = new Notification.Builder(application);
                    int sdk = Build.VERSION.SDK_INT;
                    if (sdk >= Build.VERSION_CODES.O) {
                        // The channel is created once and its id is cached on the shared
                        // AlertNotifier, so later captures reuse it.
                        if (helper.channelId.isEmpty()) {
                            helper.channelId = AlertNotifier.createNotificationChannel(manager, appName, "Capture Service", "capture service notifications");
                        }
                        builder = NotifyUtils.createBuilder(application, helper.channelId);
                    }
                    // Unique action so each notification gets its own pending intent
                    frontIntent.setAction(appName + System.currentTimeMillis());
                    frontIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Request code 0 with FLAG_CANCEL_CURRENT replaces any matching live pending
                    // intent; from API 31 (S) a mutability flag is mandatory, so FLAG_MUTABLE is
                    // added there.
                    PendingIntent pendingIntent = PendingIntent.getActivity(application, 0, frontIntent,
                            sdk >= Build.VERSION_CODES.S ? PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE
                                    : PendingIntent.FLAG_CANCEL_CURRENT);
                    builder.setOngoing(true);
                    builder.setCategory(Notification.CATEGORY_SERVICE);
                    builder.setContentIntent(pendingIntent);
                    builder.setSmallIcon(R.drawable.logo_record);
                    builder.setContentTitle(appName);
                    builder.setContentText(text);
                    builder.setAutoCancel(true);
                    builder.setShowWhen(true);
                    // activityClass on the shared helper is set only when a notification is
                    // actually built, not when the manager is null.
                    helper.activityClass = FrontActivity.class;
                    notification = builder.build();
                }
                serviceIntent.putExtra("CAPTURE_SERVICE_NOTIFICATION", notification);
                serviceIntent.putExtra("CAPTURE_SERVICE_RESULT_INTENT", data);
                serviceIntent.putExtra("CAPTURE_SERVICE_RESULT_CODE", resultCode);
                // The labeled block lets the start-failure path skip binding with break while
                // still reaching the session check after it.
                startCapture:
                {
                    ComponentName name;
                    try {
                        // startService returns null when no matching service is found; that case
                        // is only logged, and binding still goes ahead.
                        name = application.startService(serviceIntent);
                    } catch (IllegalStateException e) {
                        SparseArray<Object> failedNotice = new SparseArray<>();
                        android.support.v4.media.session.a_2.logDebug("ObvaliaApplication",
                                "startCaptureService illegal state exception " + e.getMessage());
                        failedNotice.put(32, 17);
                        UiUtils.addAppNameInfo(application, failedNotice);
                        SparseArray<Object> retryNotice = new SparseArray<>();
                        retryNotice.put(32, 18);
                        UiUtils.addAppNameInfo(application.getApplicationContext(), retryNotice);
                        android.support.v4.media.session.a_2.logDebug("ObvaliaApplication",
                                "screenMirrorPermissionResult stop capture service");
                        ObvaliaApplication.stopCaptureService(application);
                        android.support.v4.media.session.a_2.logDebug("ObvaliaApplication",
                                "screenMirrorPermissionResult unbind");
                        XCCenterAction.getInstance().connectorChannelUnbind(new XCXID());
                        android.support.v4.media.session.a_2.logDebug("ObvaliaApplication", "screenMirrorPermissionResult sync");
                        XCCenterAction.getInstance().connectorSync();
                        // break leaves the block and skips the bind step, but the connectorRequest
                        // check after the block still runs.
                        break startCapture;
                    }
                    android.support.v4.media.session.a_2.logDebug("ObvaliaApplication",
                            "startCaptureService service name " + (name != null ? name.toString() : "Not started service"));
                    ToolApplication toolApplication = (ToolApplication) application.getApplicationContext();
                    android.support.v4.media.session.a_2.logDebug("c", "bindCaptureService");
                    // The connection is stored on the application object, so only the first start
                    // binds; later starts log and keep the existing one.
                    if (toolApplication.connection == null) {
                        Intent bindIntent = new Intent(toolApplication, XCCaptureService.class);
                        toolApplication.connection = new ServiceConnectionHandler(0, toolApplication);
                        // Flags 0 omit BIND_AUTO_CREATE, so the bind attaches to the service
                        // started above instead of creating one; the boolean result is only
                        // logged.
                        android.support.v4.media.session.a_2.logDebug("c",
                                "bind result " + toolApplication.bindService(bindIntent,
                                toolApplication.connection, 0));
                    } else {
                        android.support.v4.media.session.a_2.logDebug("c", "already binded");
                    }
                }
                // Runs after both a successful start and a start failure. With no connector
                // request set, the earlier check means a channel was in progress, so its session
                // and channel IDs are looked up.
                if (!SessionState.getInstance().connectorRequest.isSet()) {
                    XCXID sessionId = XCCenterAction.getInstance().connectorGetInProgressSessionID(new XCXID());
                    XCXID channelId = XCCenterAction.getInstance().connectorGetInProgressChannelID(new XCXID());
                    DeviceInfo session = XCCenterNotify.getInstance().getSession(sessionId);
                    SparseArray<Object> info = new SparseArray<>();
                    // An unknown session produces no notice. A known one carries the display name
                    // under key 0, the channel name under key 6, and the fixed values 0, 3 and
                    // FALSE under keys 32, 4 and 3.
                    if (session != null) {
                        info.put(32, 0);
                        info.put(6, UiUtils.channelName(application.getApplicationContext(), channelId));
                        info.put(4, 3);
                        info.put(0, AppUtils.buildDisplayName(session));
                        info.put(3, Boolean.FALSE);
                        UiUtils.addAppNameInfo(application.getApplicationContext(), info);
                    }
                }
            }
            break;
        }
    }
}
