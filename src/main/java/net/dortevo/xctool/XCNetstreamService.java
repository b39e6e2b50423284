/*
 * Android service that keeps a network stream session running in the foreground. onCreate reads
 * the network mode from SessionState and takes a multicast lock when its 4 bit is set, then a
 * Wi-Fi lock and a partial wake lock. The first onStartCommand needs a Notification extra. It
 * registers a NetstreamNotifyReceiver for local "net.local.notify.deam" broadcasts, initialises
 * the XCDeam singleton with the timeout extra, switches it to foreground and promotes the service
 * to foreground. onDestroy undoes these steps in order: receiver, XCDeam background and release,
 * foreground state, then the locks.
 */
package net.dortevo.xctool;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.media.session.a_2;

import annotation.ModelMarker;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import logging.Log2;
import app.check.XCCompat;

import java.util.Date;
import java.util.Random;

@ModelMarker
public
class XCNetstreamService
	extends Service
{
	static private final int SERVICE_NOTIFICATION_ID = 1000;

	static private final String TAG = XCNetstreamService.class.getSimpleName();

	static public final String NETSTREAM_SERVICE_NOTIFICATION = "NETSTREAM_SERVICE_NOTIFICATION";
	static public final String NETSTREAM_SERVICE_TIMEOUT = "NETSTREAM_SERVICE_TIMEOUT";

	/**
	 * The binder is built once with this service and returned by every onBind call.
	 */
	private final IBinder mBinder = new NetstreamBinder(this);
	/**
	 * Read and written only through the static getState and setState; starts at 0.
	 */
	private int mState;
	private NetstreamNotifyReceiver mDeamListener;
	private WifiManager.WifiLock mWiFiLock;
	private WifiManager.MulticastLock mMulticastLock;
	private PowerManager.WakeLock mWakeLock;
	private int mConfigNetworkMode;

	public static int getState(XCNetstreamService service)
	{
		return service.mState;
	}

	public static void setState(XCNetstreamService service, int state)
	{
		service.mState = state;
	}

	/**
	 * Static entry points so other classes can take or drop the multicast lock without reaching
	 * the private methods.
	 */
	public static void requestMulticastLock(XCNetstreamService service)
	{
		service.acquireMulticastLock();
	}

	public static void dropMulticastLock(XCNetstreamService service)
	{
		service.releaseMulticastLock();
	}

	public static String getTag()
	{
		return TAG;
	}

	public XCNetstreamService()
	{
		mState = 0;
		mDeamListener = null;
		mConfigNetworkMode = 0;
	}

	/**
	 * Both wait methods forward interval and max unchanged to the XCDeam singleton.
	 */
	public void waitAction(long interval, long max)
	{
		XCDeam.getInstance().waitAction(interval, max);
	}

	public void waitNotify(long interval, long max)
	{
		XCDeam.getInstance().waitNotify(interval, max);
	}

	private void acquireMulticastLock()
	{
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// The random number and the current millisecond time are joined as text so each lock tag
		// differs, e.g. 42 and 1000 give "multicast_lock_421000".
		String id = new Random().nextInt(Integer.MAX_VALUE) + String.valueOf(new Date().getTime());
		String lockTag = "multicast_lock_" + id;

		if (wifiManager == null){
			return;
		}

		mMulticastLock = wifiManager.createMulticastLock(lockTag);
		// With reference counting on, the lock stays held until release has been called as many
		// times as acquire on this object.
		mMulticastLock.setReferenceCounted(true);
		mMulticastLock.acquire();

		a_2.logDebug(TAG, "acquire multicast lock " + lockTag);
	}

	@SuppressLint("WakelockTimeout")
	private void acquireWakeLock()
	{
		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		String id = new Random().nextInt(Integer.MAX_VALUE) + String.valueOf(new Date().getTime());
		String lockTag = "wake_lock_" + id;

		if (powerManager == null){
			return;
		}

		// A partial wake lock keeps the CPU running while the screen may turn off; it is held with
		// no timeout until releaseWakeLock.
		mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, lockTag);
		mWakeLock.setReferenceCounted(true);
		mWakeLock.acquire();

		a_2.logDebug(TAG, "acquire wake lock " + lockTag);
	}

	private void acquireWiFiLock()
	{
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		String id = new Random().nextInt(Integer.MAX_VALUE) + String.valueOf(new Date().getTime());
		String lockTag = "wifi_lock_" + id;

		// Android Q and later get the low-latency Wi-Fi mode; older versions use the
		// high-performance mode.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			mWiFiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_LOW_LATENCY, lockTag);
		}
		else {
			mWiFiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, lockTag);
		}
		mWiFiLock.setReferenceCounted(true);
		mWiFiLock.acquire();

		a_2.logDebug(TAG, "acquire wifi lock " + lockTag);
	}

	private void releaseWakeLock()
	{
		a_2.logDebug(TAG, "release wake lock");
		// Clearing the field means a second call finds null and does nothing, rather than
		// releasing the same reference-counted lock twice.
		if (mWakeLock != null){
			a_2.logDebug(TAG, "release wake lock after check");
			mWakeLock.release();
			mWakeLock = null;
		}
	}

	private void releaseWiFiLock()
	{
		a_2.logDebug(TAG, "release wifi lock");
		if (mWiFiLock != null){
			a_2.logDebug(TAG, "release wifi lock after check");
			mWiFiLock.release();
			mWiFiLock = null;
		}
	}

	private void releaseMulticastLock()
	{
		a_2.logDebug(TAG, "release multicast");
		if (mMulticastLock != null){
			a_2.logDebug(TAG, "release multicast after check");
			mMulticastLock.release();
			mMulticastLock = null;
		}
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		a_2.logDebug(TAG, "onBind");
		return mBinder;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();

		a_2.logDebug(TAG, "onCreate");

		// The network mode is cached so that onDestroy tests the same 4 bit and releases the multicast
		// lock only if onCreate took it.
		mConfigNetworkMode = SessionState.getInstance().networkMode;

		if ((mConfigNetworkMode & 4) != 0){
			acquireMulticastLock();
		}
		// The Wi-Fi and wake locks are taken on every creation, whatever the network mode.
		acquireWiFiLock();
		acquireWakeLock();
	}

	@Override
	public void onDestroy()
	{
		a_2.logDebug(TAG, "onDestroy");

		// The receiver is unregistered before XCDeam is switched to background and released, so no
		// broadcast reaches it during teardown.
		if (mDeamListener != null){
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mDeamListener);
			mDeamListener = null;
		}

		a_2.logDebug(TAG, "deam background");
		XCDeam.getInstance().changeState(XCDeam.STATE_BACKGROUND);

		a_2.logDebug(TAG, "deam release");
		XCDeam.release();

		a_2.logDebug(TAG, "stop foreground");
		// true also removes the foreground notification.
		stopForeground(true);

		releaseWakeLock();
		releaseWiFiLock();

		if ((mConfigNetworkMode & 4) != 0){
			releaseMulticastLock();
		}

		super.onDestroy();
		a_2.logDebug(TAG, "done");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		super.onStartCommand(intent, flags, startId);
		a_2.logDebug(TAG, "onStartCommand flags " + flags + " startId " + startId);

		// Only the first start request after creation does the setup; later requests return at
		// once and leave the receiver, XCDeam and foreground state as they are.
		if (startId != 1) {
			a_2.logDebug(TAG, "already started");
			return START_NOT_STICKY;
		}

		// Without the Notification extra the service cannot go foreground, so it returns before
		// registering or starting anything.
		Notification notify = intent.getParcelableExtra(NETSTREAM_SERVICE_NOTIFICATION);
		if (notify == null) {
			a_2.logError(TAG, "not found notify");
			return START_NOT_STICKY;
		}

		// A missing timeout extra yields 0, which is passed as is to XCDeam.init.
		int timeout = intent.getIntExtra(NETSTREAM_SERVICE_TIMEOUT, 0);
		a_2.logVerbose(TAG, "timeout " + timeout);

		if (mDeamListener == null) {
			mDeamListener = new NetstreamNotifyReceiver(this);
		}

		a_2.logDebug(TAG, "register listener");
		LocalBroadcastManager.getInstance(this).registerReceiver(mDeamListener, new IntentFilter("net.local.notify.deam"));

		int rc = XCDeam.getInstance().init(this, timeout);
		Log2.logValue("inited rc ", rc, TAG);
		// A nonzero result is only logged; the service still moves XCDeam to foreground.
		if (rc != 0) {
			a_2.logDebug(TAG, "already inited");
		}

		a_2.logDebug(TAG, "start");
		rc = XCDeam.getInstance().changeState(XCDeam.STATE_FOREGROUND);
		Log2.logValue("started rc ", rc, TAG);

		// On Q and later the foreground start goes through XCCompat.startForeground; older
		// versions call startForeground directly with SERVICE_NOTIFICATION_ID.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			XCCompat.startForeground(this, notify);
		}
		else {
			startForeground(SERVICE_NOTIFICATION_ID, notify);
		}

		a_2.logDebug(TAG, "success");

		// START_NOT_STICKY means the system does not recreate the service by itself if it is
		// killed.
		return START_NOT_STICKY;
	}
}
