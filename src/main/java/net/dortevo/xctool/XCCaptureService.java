/*
 * Runs as a foreground service that starts local screen and audio capture for a streaming session
 * and tears it down again when destroyed. On the first start request it reads a notification, a
 * projection result code and a projection intent from the start intent, computes foreground
 * service types from SessionState, and enters the foreground. It then sets up the ScreenCapturer
 * singleton with a virtual display that mirrors the screen into an ImageReader. If that step
 * succeeded or was not needed, it sets up the AudioCapture singleton with an AudioRecord that
 * records either the default source or, for the loopback device, playback through the same
 * projection. onDestroy stops and releases those singletons using the configuration saved in
 * onCreate.
 */
package net.dortevo.xctool;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.media.AudioFormat;
import android.media.AudioPlaybackCaptureConfiguration;
import android.media.AudioRecord;
import android.media.ImageReader;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Process;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;

import android.support.v4.media.session.a_2;
import frame.FrameBuffer;
import logging.Log2;
import annotation.ModelMarker;
import app.check.AppUtils;
import app.check.XCCompat;

@ModelMarker
public class XCCaptureService extends Service {

	private final static String TAG = XCCaptureService.class.getSimpleName();
	/**
	 * Extra keys for the start intent: the notification is required, while the projection intent
	 * and result code are used only when ScreenCapturer holds no projection yet.
	 */
	public static final String CAPTURE_SERVICE_NOTIFICATION = "CAPTURE_SERVICE_NOTIFICATION";
	public static final String CAPTURE_SERVICE_RESULT_INTENT = "CAPTURE_SERVICE_RESULT_INTENT";
	public static final String CAPTURE_SERVICE_RESULT_CODE = "CAPTURE_SERVICE_RESULT_CODE";
	/**
	 * Notification id passed to startForeground only below API 29; the API 29 path hands the
	 * notification to XCCompat.startForegroundCompat without this id.
	 */
	private static final int SERVICE_NOTIFICATION_ID = 1001;
	/**
	 * Created once per service instance, constructed with this service, and returned from every
	 * onBind.
	 */
	private final IBinder mBinder;

	/**
	 * Flags start false and media 0, so if onDestroy ran before onCreate no medium bit would be
	 * set and nothing would be stopped or released.
	 */
	public XCCaptureService() {
		super();
		mBinder = new CaptureBinder(this);
		mConfigAudioStreamer = false;
		mConfigVideoStreamer = false;
		mConfigStreamerAudioMedium = 0;
		mConfigStreamerVideoMedium = 0;
	}

	/**
	 * True when SessionState had a nonempty audio or video streamer id at onCreate; onDestroy
	 * releases a singleton only when its flag and its medium bit are both set.
	 */
	private boolean mConfigAudioStreamer;
	private boolean mConfigVideoStreamer;
	/**
	 * Medium bit masks copied from SessionState at onCreate; bit 4 decides whether onDestroy stops
	 * the capturer and destroys its virtual devices.
	 */
	private int mConfigStreamerAudioMedium;
	private int mConfigStreamerVideoMedium;

	@Override
	public IBinder onBind(Intent intent) {
		a_2.logDebug(TAG, "onBind");
		return mBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Configuration is read once here, so onDestroy tears down what was configured at creation
		// even if SessionState changes later.
		mConfigAudioStreamer = !SessionState.getInstance().audioStreamerId.isEmpty();
		mConfigVideoStreamer = !SessionState.getInstance().videoStreamerId.isEmpty();
		mConfigStreamerAudioMedium = SessionState.getInstance().streamerAudioMedium;
		mConfigStreamerVideoMedium = SessionState.getInstance().streamerVideoMedium;
		a_2.logDebug(TAG, "onCreate");
	}

	@Override
	public void onDestroy() {
		a_2.logDebug(TAG, "onDestroy");
		//make sure the capture is stopped
		a_2.logDebug(TAG, "stop capture");
		// Uses the values saved in onCreate rather than current SessionState.
		int audioCaptureType = mConfigStreamerAudioMedium;
		int videoCaptureType = mConfigStreamerVideoMedium;
		a_2.logDebug("h", "stop");
		// bit 4 marks a locally captured medium
		if ((audioCaptureType & 4) != 0) {
			// The capturer is stopped before its virtual devices are destroyed, and both the
			// default and the loopback audio devices are destroyed whichever one the streamer
			// used.
			AudioCapture.getInstance().stop();
			a_2.logDebug("h", "destroy default virtual audio");
			XCCenterAction.getInstance().mediaDestroyVirtualAudioDevice(0, VirtualDeviceIds.streamerDefAudio);
			a_2.logDebug("h", "destroy loopback virtual audio");
			XCCenterAction.getInstance().mediaDestroyVirtualAudioDevice(0, VirtualDeviceIds.streamerLoopAudio);
		}
		if ((videoCaptureType & 4) != 0) {
			ScreenCapturer.getInstance().stop();
			a_2.logDebug("h", "destroy virtual display");
			XCCenterAction.getInstance().mediaDestroyVirtualVideoDevice(0, VirtualDeviceIds.streamerDisplay);
		}
		a_2.logDebug("h", "stop success");

		a_2.logDebug(TAG, "release capture");
		// Second pass: a medium bit alone is enough to stop capture above, but the singleton is
		// released only if a streamer id was also set at onCreate.
		boolean audioStreamer = mConfigAudioStreamer;
		boolean videoStreamer = mConfigVideoStreamer;
		audioCaptureType = mConfigStreamerAudioMedium;
		videoCaptureType = mConfigStreamerVideoMedium;
		a_2.logDebug("h", "release");
		if (audioStreamer && (audioCaptureType & 4) != 0) {
			a_2.logDebug("h", "release audio capture");
			a_2.logDebug("e", "release");
			// The static field is cleared while holding the AudioCapture class monitor, so this
			// write is ordered with any other code that synchronizes on that class.
			synchronized (AudioCapture.class) {
				AudioCapture.instance = null;
			}
		}
		if (videoStreamer && (videoCaptureType & 4) != 0) {
			a_2.logDebug("h", "release screen capture");
			ScreenCapturer.release();
		}
		a_2.logDebug("h", "release success");

		a_2.logDebug(TAG, "stop foreground");
		// Passing true also removes the notification; this runs after capture is stopped and
		// before super.onDestroy.
		stopForeground(true);
		super.onDestroy();
		a_2.logDebug(TAG, "done");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		a_2.logDebug(TAG, "onStartCommand flags " + flags + " startId " + startId);
		// Only the first start request of this instance (startId 1) starts capture; later requests
		// return without touching the running capture. Every return path gives START_NOT_STICKY,
		// so the system does not restart the service after killing it.
		if (startId != 1) {
			a_2.logDebug(TAG, "already started");
			return START_NOT_STICKY;
		}

		Notification notification = intent.getParcelableExtra(CAPTURE_SERVICE_NOTIFICATION);
		Intent projectionIntent = intent.getParcelableExtra(CAPTURE_SERVICE_RESULT_INTENT);
		// Defaults to 0 when absent; it is read only if a new projection must be created below.
		int projectionCode = intent.getIntExtra(CAPTURE_SERVICE_RESULT_CODE, 0);
		if (notification == null) {
			a_2.logError(TAG, "not found notify");
			return START_NOT_STICKY;
		}

		// Microphone type needs API 30 and projection type API 29, each only with permission state
		// 2, a nonempty streamer id and a direction that is not none. Example: video permitted on
		// API 29 with an empty audio id sets only MEDIA_PROJECTION.
		int serviceType = 0;
		a_2.logDebug(TAG, "build service type value audio permissions state " + SessionState.getInstance().audioPermissionState + " video permissions state " + SessionState.getInstance().videoPermissionState + " audio streamer " + SessionState.getInstance().audioStreamerId.getString() + " video streamer " + SessionState.getInstance().videoStreamerId.getString() + " streamer direction " + SessionState.getInstance().streamerDirection.getString());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && SessionState.getInstance().audioPermissionState == 2 && !SessionState.getInstance().audioStreamerId.isEmpty() && !SessionState.getInstance().streamerDirection.isNone()) {
			a_2.logDebug(TAG, "set microphone type");
			serviceType |= ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && SessionState.getInstance().videoPermissionState == 2 && !SessionState.getInstance().videoStreamerId.isEmpty() && !SessionState.getInstance().streamerDirection.isNone()) {
			a_2.logDebug(TAG, "set projection type");
			serviceType |= ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION;
		}

		ToolApplication app = (ToolApplication) getApplicationContext();

		// When no type bit was set, the same conditions are evaluated again; a true result reports
		// "Invalid service type" and returns before the service enters the foreground.
		if (serviceType == 0) {
			boolean typeChecked = false;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && SessionState.getInstance().videoPermissionState == 2 && !SessionState.getInstance().videoStreamerId.isEmpty() && !SessionState.getInstance().streamerDirection.isNone()) {
				typeChecked = true;
			}
			if (!typeChecked && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && SessionState.getInstance().audioPermissionState == 2 && !SessionState.getInstance().audioStreamerId.isEmpty() && !SessionState.getInstance().streamerDirection.isNone()) {
				typeChecked = true;
			}
			if (typeChecked) {
				app.reportError("Invalid service type", 0);
				a_2.logError(TAG, "invalid service type");
				return START_NOT_STICKY;
			}
		}

		Log2.logValue("start foreground with type ", serviceType, TAG);
		// Foreground service types exist from API 29, so older releases use the plain call with
		// the fixed id.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			XCCompat.startForegroundCompat(this, notification, serviceType);
		} else {
			startForeground(SERVICE_NOTIFICATION_ID, notification);
		}

		a_2.logDebug(TAG, "start capture");
		a_2.logDebug("h", "start capture");

		// projection stays null unless screen capture fully started; failed skips the audio step
		// and makes the whole start report failure.
		MediaProjection projection = null;
		boolean failed = false;
		// Screen capture runs only when a video streamer id is set and its medium has bit 4;
		// otherwise projection stays null.
		if (!SessionState.getInstance().videoStreamerId.isEmpty() && (SessionState.getInstance().streamerVideoMedium & 4) != 0) {
			ScreenCapturer screenCapturer = ScreenCapturer.getInstance();
			a_2.logDebug("o0", "start");
			WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
			if (windowManager == null) {
				a_2.logError("o0", "start no window manager");
				screenCapturer.stop();
			} else {
				Display display = windowManager.getDefaultDisplay();
				XCSize displaySize = AppUtils.getDisplaySize(display);
				DisplayMetrics metrics = new DisplayMetrics();
				display.getMetrics(metrics);
				// The default display's density, size and refresh rate feed the capture setup; the
				// size after rotate2landscape becomes both captureSize and frameSize.
				screenCapturer.densityDpi = metrics.densityDpi;
				int width = displaySize.width;
				int height = displaySize.height;
				int refreshRate = (int) display.getRefreshRate();
				XCVideoResolution resolution = new XCVideoResolution(width, height, refreshRate, 1);
				resolution.rotate2landscape();
				XCSize captureSize = screenCapturer.captureSize = new XCSize(resolution.size);
				screenCapturer.frameSize = new XCSize(captureSize);
				// Callback, thread and handler are created only when absent, so a ScreenCapturer
				// that kept them from an earlier start reuses them.
				if (screenCapturer.projectionCallback == null) {
					screenCapturer.projectionCallback = new ProjectionStopCallback(screenCapturer);
				}
				if (screenCapturer.thread == null) {
					screenCapturer.thread = new HandlerThread("Screen Capture Thread", Process.THREAD_PRIORITY_DISPLAY);
					screenCapturer.thread.start();
				}
				if (screenCapturer.handler == null) {
					screenCapturer.handler = new Handler(screenCapturer.thread.getLooper());
				}
				screenCapturer.service = app;
				boolean projectionReady = true;
				// An existing projection is reused; otherwise one is requested from the activity
				// result, and a missing intent or manager stops the capturer and skips the rest.
				if (screenCapturer.projection == null) {
					if (projectionIntent == null) {
						a_2.logError("o0", "start no intent and no projection");
						screenCapturer.stop();
						projectionReady = false;
					} else {
						MediaProjectionManager projectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
						if (projectionManager == null) {
							a_2.logError("o0", "no manager");
							screenCapturer.stop();
							projectionReady = false;
						} else {
							screenCapturer.projection = projectionManager.getMediaProjection(projectionCode, projectionIntent);
						}
					}
				}
				if (projectionReady) {
					MediaProjection mediaProjection = screenCapturer.projection;
					if (mediaProjection == null) {
						a_2.logError("o0", "start failed on getMediaProjection");
						screenCapturer.stop();
					} else {
						ProjectionStopCallback callback = screenCapturer.projectionCallback;
						if (callback != null) {
							// With a null handler the stop callback is delivered on the looper of
							// the calling thread, which here is the main thread of onStartCommand.
							mediaProjection.registerCallback(callback, null);
						}
						try {
							if (screenCapturer.imageReader == null) {
								XCSize readerSize = screenCapturer.captureSize;
								// RGBA_8888 with at most 2 images held at once, sized to match the
								// virtual display created below.
								screenCapturer.imageReader = ImageReader.newInstance(readerSize.width, readerSize.height, PixelFormat.RGBA_8888, 2);
							}
							if (screenCapturer.virtualDisplay == null) {
								// The listener runs on the capture thread handler, so frame
								// callbacks stay off the main thread; AUTO_MIRROR lets the virtual
								// display mirror the default display.
								screenCapturer.imageReader.setOnImageAvailableListener(new ImageAvailableHandler(screenCapturer), screenCapturer.handler);
								a_2.logDebug("o0", "create android virtual display");
								MediaProjection displayProjection = screenCapturer.projection;
								XCSize displayCaptureSize = screenCapturer.captureSize;
								screenCapturer.virtualDisplay = displayProjection.createVirtualDisplay("ScreenCapture", displayCaptureSize.width, displayCaptureSize.height, screenCapturer.densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, screenCapturer.imageReader.getSurface(), null, null);
							}
						} catch (Exception e) {
							// An exception is only logged here; the null virtualDisplay check
							// below turns it into a stop.
							a_2.logError("o0", "failed on init virtual display " + e.getLocalizedMessage());
						}
						if (screenCapturer.virtualDisplay != null) {
							screenCapturer.running = true;
							// projection is assigned only on this path, so it serves both as the
							// screen success flag and as the source for playback capture.
							projection = screenCapturer.projection;
						} else {
							a_2.logError("o0", "start failed on initVirtualDisplay");
							screenCapturer.stop();
						}
					}
				}
			}
			if (projection == null) {
				a_2.logError("h", "failed on start screen capture");
				failed = true;
			}
		}
		if (!failed) {
			if (!SessionState.getInstance().audioStreamerId.isEmpty() && (SessionState.getInstance().streamerAudioMedium & 4) != 0) {
				// The loopback device id selects playback capture through the projection; any
				// other id records from the default audio source.
				boolean useSystemAudio = SessionState.getInstance().audioStreamerId.equals(VirtualDeviceIds.streamerLoopAudio);
				AudioCapture audioCapture = AudioCapture.getInstance();
				boolean useAudioPts = SessionState.getInstance().useAudioPts;
				a_2.logDebug("e", "try to start systemAudio" + useSystemAudio + " useAudioPTS " + useAudioPts);
				boolean audioStarted = false;
				int sdkVersion;
				// Playback capture needs API 29 and a projection, so loopback audio fails whenever
				// video capture was not started.
				if (useSystemAudio && (sdkVersion = Build.VERSION.SDK_INT) < 29) {
					a_2.logError("e", "system audio capture is not supported on SDK " + sdkVersion);
					audioCapture.stop();
				} else if (useSystemAudio && projection == null) {
					a_2.logError("e", "system audio capture without media projection");
					audioCapture.stop();
				} else {
					int sampleRate = AudioCapture.findSupportedSampleRate();
					if (sampleRate == 0) {
						a_2.logError("e", "invalid sample rate");
						audioCapture.stop();
					} else {
						int minBufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);
						// -2 and -1 are AudioRecord's ERROR_BAD_VALUE and ERROR; only positive
						// sizes go on.
						if (minBufferSize != -2 && minBufferSize != -1 && minBufferSize > 0) {
							// one second of 16 bit stereo audio
							int oneSecondSize = sampleRate * 32 / 8;
							int periodSize = oneSecondSize / 10;
							int bufferSize;
							// round a tenth of a second up to a multiple of the minimum buffer size
							for (bufferSize = 0; bufferSize < periodSize; bufferSize += minBufferSize) {
							}
							// Example: at 48000 Hz oneSecondSize is 192000 and periodSize 19200; a
							// minimum of 3840 gives 19200, while 7000 gives 21000.
							audioCapture.bufferSize = bufferSize;
							a_2.logDebug("e", "sample rate " + sampleRate + " channels 2 bits 16");
							a_2.logDebug("e", "min buffer size " + minBufferSize + " one second buffer size " + oneSecondSize);
							audioCapture.running = true;
							audioCapture.app = app;
							a_2.logDebug("e", "create capture buffer with size " + audioCapture.bufferSize);
							int captureBufferSize = audioCapture.bufferSize;
							// One direct buffer of bufferSize bytes in native byte order is shared
							// through audioCapture.buffer; its pts starts at -1.
							FrameBuffer frameBuffer = new FrameBuffer(1);
							frameBuffer.pts = -1L;
							new HashMap<>();
							ByteBuffer buffer = ByteBuffer.allocateDirect(captureBufferSize);
							frameBuffer.data = buffer;
							buffer.order(ByteOrder.nativeOrder());
							audioCapture.buffer = frameBuffer;
							audioCapture.useTimestamps = useAudioPts;
							a_2.logDebug("e", "create format");
							AudioFormat format = new AudioFormat.Builder().setSampleRate(sampleRate).setChannelMask(AudioFormat.CHANNEL_IN_STEREO).setEncoding(AudioFormat.ENCODING_PCM_16BIT).build();
							boolean recording = false;
							try {
								if (Build.VERSION.SDK_INT >= 29) {
									if (useSystemAudio) {
										a_2.logDebug("e", "create projection recorder");
										AudioPlaybackCaptureConfiguration configuration = XCCompat.applyTertiaryFilter(XCCompat.applySecondaryFilter(XCCompat.applyPrimaryFilter(XCCompat.newPlaybackCaptureBuilder(projection)))).build();
										// The recorder's own buffer holds a full second, about ten
										// times bufferSize, so several periods can queue before
										// data is lost.
										audioCapture.recorder = new AudioRecord.Builder().setAudioFormat(format).setBufferSizeInBytes(oneSecondSize).setAudioPlaybackCaptureConfig(configuration).build();
									} else {
										audioCapture.recorder = new AudioRecord.Builder().setAudioFormat(format).setBufferSizeInBytes(oneSecondSize).setAudioSource(MediaRecorder.AudioSource.DEFAULT).build();
									}
								} else {
									a_2.logDebug("e", "create recorder");
									audioCapture.recorder = new AudioRecord.Builder().setAudioFormat(format).setBufferSizeInBytes(oneSecondSize).setAudioSource(MediaRecorder.AudioSource.DEFAULT).build();
								}
								// A builder can return a recorder that failed to initialize, so
								// the state is checked before any listener is set or recording
								// starts.
								if (audioCapture.recorder.getState() != AudioRecord.STATE_INITIALIZED) {
									a_2.logError("e", "invalid audio record state");
									audioCapture.stop();
								} else {
									boolean recorderReady = true;
									// Default-source capture is driven by position notifications
									// on a worker thread; playback capture instead gets its own
									// thread started after recording begins.
									if (!useSystemAudio) {
										a_2.logDebug("e", "create handler thread");
										if (audioCapture.workerThread == null) {
											audioCapture.workerThread = new HandlerThread("Audio Capture Handler Thread", Process.THREAD_PRIORITY_URGENT_AUDIO);
											audioCapture.workerThread.start();
										}
										a_2.logDebug("e", "create handler");
										if (audioCapture.workerHandler == null) {
											audioCapture.workerHandler = new Handler(audioCapture.workerThread.getLooper());
										}
										audioCapture.recorder.setRecordPositionUpdateListener(new AudioRecordListener(audioCapture), audioCapture.workerHandler);
										// The period counts frames of 4 bytes (16 bit stereo); a
										// nonzero result means it was rejected.
										if (audioCapture.recorder.setPositionNotificationPeriod(audioCapture.bufferSize / 4) != 0) {
											a_2.logError("e", "failed on setPositionNotificationPeriod");
											audioCapture.stop();
											recorderReady = false;
										}
									}
									if (recorderReady) {
										a_2.logDebug("e", "start recording");
										// Recording starts only after the listener and period are
										// set, so no period is missed.
										audioCapture.recorder.startRecording();
										recording = true;
									}
								}
							} catch (Exception e) {
								a_2.logError("e", "audio record exception " + e.getMessage());
								audioCapture.stop();
							}
							// Only a started recorder counts as success; every earlier failure has
							// already stopped AudioCapture.
							if (recording) {
								if (useSystemAudio) {
									DeamCommandRunnable captureTask = new DeamCommandRunnable(1, audioCapture);
									Thread thread = audioCapture.captureThread = new Thread(captureTask, "Audio Capture Thread");
									try {
										// A failure to set the priority is logged but does not
										// stop the thread from starting.
										thread.setPriority(Thread.NORM_PRIORITY);
									} catch (Exception e) {
										a_2.logError("e", "audio set priority exception " + e.getMessage());
									}
									audioCapture.captureThread.start();
								}
								audioStarted = true;
							}
						} else {
							a_2.logError("e", "invalid min buffer size value " + minBufferSize);
							audioCapture.stop();
						}
					}
				}
				if (audioStarted) {
					a_2.logDebug("h", "start capture success");
				} else {
					a_2.logError("h", "failed on start audio capture");
					failed = true;
				}
			} else {
				// Without an audio streamer or without bit 4, the audio step is skipped and the
				// start counts as successful.
				a_2.logDebug("h", "start capture success");
			}
		}

		// A failed start returns without stopSelf or stopForeground, so the service stays in the
		// foreground with its capturers stopped until onDestroy.
		if (failed) {
			a_2.logError(TAG, "failed on start capture");
			return START_NOT_STICKY;
		}

		a_2.logDebug(TAG, "success");
		return START_NOT_STICKY;
	}
}
