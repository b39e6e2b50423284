/*
 * Runs a screen and audio streaming session from the application object. startNetstreamService
 * registers a local notify receiver and starts the network stream service with an ongoing
 * notification. It then binds the action and notify centers to that service, and
 * stopNetstreamService undoes this in reverse. acceptIncomingConnection reads the shared
 * SessionState to decide whether capture is needed, asks for the record-audio permission when
 * audio is on, then opens the system screen-capture consent screen. stopCaptureService unbinds and
 * stops the capture service and resets the session's request and audio state so the next accept
 * starts from the beginning.
 */
package net.obvalia;

import app.channel.LicenseCheckCallback;
import app.channel.NotifyReceiver;
import app.check.AppUtils;
import app.messages.ui.AlertNotifier;
import app.messages.ui.NotifyUtils;
import app.ui.UiUtils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioDeviceInfo;
import android.media.projection.MediaProjectionConfig;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import cache.ConnectorRequest;

import okhttp3.Call;

import logging.Log2;

import java.util.Iterator;

import net.obvalia.wearable.FrontActivity;
import net.alfacastx.wearos.R;
import net.dortevo.xctool.SessionState;
import net.dortevo.xctool.AppLifecycleTracker;
import net.dortevo.xctool.NetworkScanner;
import net.dortevo.xctool.ScreenCapturer;
import net.dortevo.xctool.ToolApplication;
import net.dortevo.xctool.ErrorMessage;
import net.dortevo.xctool.XCCaptureService;
import net.dortevo.xctool.XCCenterAction;
import net.dortevo.xctool.XCCenterNotify;
import net.dortevo.xctool.XCNetstreamService;
import net.dortevo.xctool.XCXID;

public class ObvaliaApplication
    extends ToolApplication
{
 static final String TAG = "ObvaliaApplication";

 /**
  * The no-argument Handler binds to the Looper of the thread that first loads this class, so that
  * must be the main thread for posted actions to run there.
  */
 public static final Handler mainHandler = new Handler();
 public static void runOnMainThread(final ObvaliaApplication app, final Runnable action)
 {
  // On the main thread the action runs before this method returns; from any other thread it is
  // queued and runs later.
  if (Thread.currentThread() == Looper.getMainLooper().getThread()) action.run(); else mainHandler.post(action);
 }

 public static void sendUnbind(ObvaliaApplication app, String reason)
 {
  android.support.v4.media.session.a_2.logDebug(TAG, "send unbind with reason '" + reason + "'");
  // The reason is stored on the app before the action center is asked to unbind the connector
  // channel.
  app.unbindReason = reason; XCCenterAction.getInstance().connectorChannelUnbind(new XCXID());
 }
 public static void stopCaptureService(Context context)
 {
  android.support.v4.media.session.a_2.logDebug(TAG, "stopCaptureService");
  // The cast assumes the application context is a ToolApplication; any other application class
  // throws ClassCastException here.
  ToolApplication app = (ToolApplication)context.getApplicationContext();

  // unbind capture service

  android.support.v4.media.session.a_2.logDebug("c", "unbindCaptureService");
  if (app.connection != null)
  {
   android.support.v4.media.session.a_2.logDebug("c", "unbind service");
   // The connection is cleared right after unbinding, so a second call takes the "no service
   // connection" branch instead of calling unbindService on a connection that is no longer bound.
   app.unbindService(app.connection); app.connection = null;
  }
  else android.support.v4.media.session.a_2.logDebug("c", "no service connection");
  if (app.captureService != null) app.captureService = null;
  else android.support.v4.media.session.a_2.logDebug("c", "no service");

  // The result is true only if a running capture service was actually stopped.
  boolean result = context.stopService(new Intent(context, XCCaptureService.class));
  // A fresh cache and audioPermissionState 0 make the next acceptIncomingConnection check the audio
  // permission again.
  SessionState.getInstance().connectorRequest = new ConnectorRequest(4, false);
  SessionState.getInstance().audioPermissionState = 0;
  android.support.v4.media.session.a_2.logDebug(TAG, "stopCaptureService result " + result);
 }
 public ObvaliaApplication()
 {
  // state starts at 0; startNetstreamService sets it to 2 and stopNetstreamService to 1.
  state = 0; isTelevision = false; isStarted = false; isRunning = false;
  captureService = null; connection = null;
  audioStreamId = new XCXID(); videoStreamId = new XCXID();
  lifecycleCallbacks = new AppLifecycleTracker(this);
  unbindReason = ""; connectorState = new ErrorMessage();
  captureRequested = false; lastActionTime = 0; lastNotifyTime = 0; sessionInfo = null; retryCount = 0;
  streamReady = false; notifyReceiver = null; connectionSlotA = new LicenseCheckCallback(this);
  connectionSlotB = new LicenseCheckCallback(this);
 }
 public final void acceptIncomingConnection(Activity activity)
 {
  android.support.v4.media.session.a_2.logDebug(TAG, "acceptIncomingConnection start");
  // captureRequested is set further down once the permission step is passed, so repeated calls do
  // not open a second consent screen.
  if (captureRequested)
  {
   android.support.v4.media.session.a_2.logDebug(TAG, "acceptIncomingConnection already requested screen capture"); return;
  }

  boolean broadcast = SessionState.getInstance().connectorRequest.isBroadcastMode();

  // check whether the capture service is already running

  int captureRunning = 0;
  // Every running service is scanned for XCCaptureService by class name; captureRunning becomes 1
  // on the first match.
  Iterator<ActivityManager.RunningServiceInfo> services = ((ActivityManager)getSystemService(Context.ACTIVITY_SERVICE))
   .getRunningServices(Integer.MAX_VALUE).iterator();
  while (services.hasNext())
  {
   ActivityManager.RunningServiceInfo info = services.next();
   if (XCCaptureService.class.getName().equals(info.service.getClassName()))
   {
    captureRunning = 1; break;
   }
  }

  boolean incoming = XCCenterAction.getInstance().connectorChannelIsIncoming(new XCXID());

  android.support.v4.media.session.a_2.logDebug(TAG, "acceptIncomingConnection incomingConnection " + incoming);
  if (captureRunning != 0) android.support.v4.media.session.a_2.logDebug(TAG, "acceptIncomingConnection already with capture service");
  if (broadcast) android.support.v4.media.session.a_2.logDebug(TAG, "acceptIncomingConnection broadcast mode");

  // Capture starts only when no capture service runs and the session is broadcast or the channel
  // is incoming. For example, broadcast false, incoming true and no service enters the block,
  // while a running service skips straight to the exit log.
  if ((captureRunning == 0) && (broadcast || incoming))
  {
   // detect audio device

   java.util.ArrayList<AudioDeviceInfo> devices = AppUtils.listAudioDevices(this);

   int sourceCount = 0;
   // Only input devices (isSource) are counted; with zero sources the whole audio permission step
   // is skipped.
   for (int index = 0; index < devices.size(); index++)
    if (devices.get(index).isSource()) sourceCount++;

   android.support.v4.media.session.a_2.logDebug(TAG, "acceptIncomingConnection audio sources count " + sourceCount);
   // Audio needs both a non-empty audio streamer id and at least one source.
   if (!SessionState.getInstance().audioStreamerId.isEmpty() && (sourceCount != 0))
   {
    android.support.v4.media.session.a_2.logDebug(TAG, "acceptIncomingConnection audio enabled");

    int audioPermission = UiUtils.checkPermissionState(this, Manifest.permission.RECORD_AUDIO);

    Log2.logValue("acceptIncomingConnection audio permission ", audioPermission, TAG);
    // A granted permission raises the state to 2; a denied result leaves the stored state as it
    // is.
    if (audioPermission == PackageManager.PERMISSION_GRANTED) SessionState.getInstance().audioPermissionState = 2;
    android.support.v4.media.session.a_2.logDebug(TAG, "acceptIncomingConnection audio permission state " + SessionState.getInstance().audioPermissionState);

    // Only an audioPermissionState below 1 (0 after stopCaptureService) triggers the request. The method
    // then returns without setting captureRequested, so it must be called again once the
    // permission result arrives.
    if (SessionState.getInstance().audioPermissionState < 1)
    try
    {
     android.support.v4.media.session.a_2.logDebug(TAG, "acceptIncomingConnection request audio permissions");
     // Request code 1001 keeps this permission result apart from the capture result, which uses
     // 1000.
     UiUtils.requestPermissionsFiltered(activity, new String[] { Manifest.permission.RECORD_AUDIO }, 1001); return;
    }
    catch (Exception e)
    {
     // A failed request also returns before captureRequested is set, so a later call tries again.
     android.support.v4.media.session.a_2.logError(TAG, "acceptIncomingConnection failed on request permissions " + e.getLocalizedMessage()); return;
    }
   }

   // Set before the intent is built, so even when no intent results (video off or no projection
   // manager) later calls stop at the guard above.
   captureRequested = true;

   android.support.v4.media.session.a_2.logDebug(TAG, "acceptIncomingConnection get capture intent");

   android.content.Intent intent = null;

   // check video flag

   if (!SessionState.getInstance().videoStreamerId.isEmpty() &&
    ((SessionState.getInstance().streamerVideoMedium & 4) != 0))
   {
    // Video needs a non-empty video streamer id and bit value 4 in streamerVideoMedium: a medium
    // of 5 gives 5 & 4 = 4 and builds an intent, 3 gives 0 and leaves it null. The returned
    // capturer instance is not kept.
    ScreenCapturer.getInstance();
    android.support.v4.media.session.a_2.logDebug("o0", "getIntent test flag false");
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
    {
     // On Android 14 and later the config lets the user choose between the whole screen and a
     // single app.
     MediaProjectionConfig config = MediaProjectionConfig.createConfigForUserChoice();
     MediaProjectionManager manager = (MediaProjectionManager)getSystemService(Context.MEDIA_PROJECTION_SERVICE);
     if (manager == null) android.support.v4.media.session.a_2.logError("o0", "getIntent failed on getSystemService PROJECTION");
     else
     {
      android.support.v4.media.session.a_2.logDebug("o0", "getIntent create screen capture intent with config");
      intent = manager.createScreenCaptureIntent(config);
     }
    }
    else
    {
     MediaProjectionManager manager = (MediaProjectionManager)getSystemService(Context.MEDIA_PROJECTION_SERVICE);
     if (manager == null) android.support.v4.media.session.a_2.logError("o0", "getIntent failed on getSystemService PROJECTION");
     else
     {
      android.support.v4.media.session.a_2.logDebug("o0", "getIntent create screen capture intent");
      intent = manager.createScreenCaptureIntent();
     }
    }
   }

   // start

   if (intent != null)
   {
    android.support.v4.media.session.a_2.logDebug(TAG, "acceptIncomingConnection start activity for result");
    // The consent result comes back to the activity's onActivityResult with request code 1000.
    activity.startActivityForResult(intent, 1000); return;
   }
   else android.support.v4.media.session.a_2.logWarning(TAG, "acceptIncomingConnection no capture intent");
  }

  android.support.v4.media.session.a_2.logDebug(TAG, "acceptIncomingConnection exit");
 }
 public final void startNetstreamService()
 {
  android.support.v4.media.session.a_2.logDebug(TAG, "startNetstreamService");
  Intent intent = new Intent(this, XCNetstreamService.class);

  // start netstream service with notification

  android.support.v4.media.session.a_2.logDebug(TAG, "register receiver");
  // The returned instance is not used here.
  XCCenterNotify.getInstance();
  // A receiver left by an earlier call (a failed start, or no stop in between) is unregistered first.
  if (notifyReceiver != null) androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(notifyReceiver);
  // The receiver listens only for local broadcasts with the action "net.local.notify.center".
  notifyReceiver = new NotifyReceiver(this, 0);
  androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).registerReceiver(notifyReceiver, new IntentFilter("net.local.notify.center"));

  // build notification

  AlertNotifier notifier = AlertNotifier.getInstance();
  String title = getString(R.string.app_name_lower);
  String text = getString(R.string.Tap_to_open);
  NotificationManager manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
  Intent activityIntent = new Intent(this, FrontActivity.class);
  Notification notification;
  // Without a NotificationManager the service still starts, but with a null notification extra.
  if (manager == null)
  {
   android.support.v4.media.session.a_2.logError("m", "no manager"); notification = null;
  }
  else
  {
   // Below Android O this plain builder is used; from O on it is replaced by a builder for the
   // channel, which is created only while channelId is still empty.
   Notification.Builder builder = new Notification.Builder(this);
   int sdk = Build.VERSION.SDK_INT;
   if (sdk >= Build.VERSION_CODES.O)
   {
    if (notifier.channelId.isEmpty())
     notifier.channelId = AlertNotifier.createNotificationChannel(manager, title, "Network Service", "network service notifications");
    builder = NotifyUtils.createBuilder(this, notifier.channelId);
   }
   // A timestamp in the action makes each activity intent unequal under Intent matching, so a new
   // PendingIntent is made each time.
   activityIntent.setAction(title + System.currentTimeMillis());
   activityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
   // From Android S a PendingIntent must state its mutability, so FLAG_MUTABLE is added there;
   // older versions get only FLAG_CANCEL_CURRENT.
   PendingIntent pending = PendingIntent.getActivity(this, 0, activityIntent, (sdk >= Build.VERSION_CODES.S) ? PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_CANCEL_CURRENT);
   builder.setOngoing(true);
   builder.setCategory("service");
   builder.setContentIntent(pending);
   builder.setSmallIcon(R.drawable.logo_main);
   builder.setContentTitle(title);
   builder.setContentText(text);
   builder.setAutoCancel(true);
   builder.setShowWhen(true);
   notifier.activityClass = FrontActivity.class;
   notification = builder.build();
  }

  // The service receives the notification and a timeout of 10 * 1000 = 10000 ms as extras.
  intent.putExtra("NETSTREAM_SERVICE_NOTIFICATION", notification);
  intent.putExtra("NETSTREAM_SERVICE_TIMEOUT", 10 * 1000);
  ComponentName component;

  try
  {
   // startService throws IllegalStateException when the app may not start services, for example
   // from the background on newer Android. The catch records entry 32 with value 17 and returns
   // before any binding or state change.
   component = startService(intent);
  }
  catch (java.lang.IllegalStateException e)
  {
   SparseArray map = new SparseArray<>();

   android.support.v4.media.session.a_2.logDebug(TAG, "illegal state exception " + e.getMessage());
   map.put(32, 17);
   UiUtils.addAppNameInfo(getApplicationContext(), map); return;
  }

  android.support.v4.media.session.a_2.logDebug(TAG, "start name " + ((component != null) ? component.toString() : "Not started service"));

  // Binding happens only after the start call has returned, and state 2 marks the service as
  // started.
  XCCenterAction.getInstance().bindNetworkService(this);
  XCCenterNotify.getInstance().bindNetworkService(this);

  state = 2;
 }
 public final void stopNetstreamService()
 {
  android.support.v4.media.session.a_2.logDebug(TAG, "stopNetstreamService");
  // state drops to 1 before any teardown step runs.
  state = 1;
  if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
  {
   // The scanner is stopped only on Android R and later.
   android.support.v4.media.session.a_2.logDebug(TAG, "stop scanner"); NetworkScanner.getInstance().stop(this);
  }
  // notifyReceiver is set to null whether or not the if ran, because that statement follows the if
  // on the same line.
  if (notifyReceiver != null) androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(notifyReceiver); notifyReceiver = null;

  android.support.v4.media.session.a_2.logDebug(TAG, "unbind center action service");
  // Each center is unbound from the service before its release call, and the service itself is
  // stopped last.
  XCCenterAction.getInstance().unbindNetworkService(this);
  android.support.v4.media.session.a_2.logDebug(TAG, "release center action");
  XCCenterAction.release();

  android.support.v4.media.session.a_2.logDebug(TAG, "unbind center notify service");
  XCCenterNotify.getInstance().unbindNetworkService(this);
  android.support.v4.media.session.a_2.logDebug(TAG, "release center notify");
  XCCenterNotify.release();

  // The result is true only if the network stream service was running.
  boolean result = stopService(new Intent(this, XCNetstreamService.class));
  android.support.v4.media.session.a_2.logDebug(TAG, "stop service result " + result);
 }
 @Override public final void onCreate()
 {
  super.onCreate();

  isRunning = true;

  // The settings folder under the app's files directory is created if missing; a failed mkdirs is
  // only logged and startup goes on.
  android.support.v4.media.session.a_2.logLevel = 0; java.io.File path = new java.io.File(getFilesDir(), "/settings/");
  if (!path.exists() && !path.mkdirs()) android.support.v4.media.session.a_2.logError("h", "failed on createDir createInternalAppSettingsFolder");
 }
 /**
  * unbindReason holds the text last passed to sendUnbind.
  */
 public String unbindReason; public ErrorMessage connectorState;
 /**
  * captureRequested guards acceptIncomingConnection against a second consent request; both times
  * start at 0.
  */
 public boolean captureRequested; public long lastActionTime, lastNotifyTime;
 public Call sessionInfo; public int retryCount;
 public boolean streamReady;

 /**
  * Holds the receiver registered by startNetstreamService; stopNetstreamService unregisters it and
  * sets it back to null.
  */
 public NotifyReceiver notifyReceiver;
 /**
  * Both callbacks are created once in the constructor with this application and never replaced.
  */
 public final LicenseCheckCallback connectionSlotA, connectionSlotB;
}
