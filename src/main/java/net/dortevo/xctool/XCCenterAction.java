/*
 * Keeps one shared object per process that binds to XCNetstreamService and then forwards node,
 * connector, media and id requests. Callers get it from getInstance and call bindNetworkService
 * with a Context. mService is filled only through setService, and until it is, each request method
 * logs and returns without doing work, giving a fixed fallback where a value is due. Apart from
 * waitAction, which calls the service itself, requests go to the XCDeam singleton, so mService
 * serves only as a gate saying whether the service is present. unbindNetworkService clears the
 * connection and the service, so later requests fall back again and a new bind is possible.
 */
package net.dortevo.xctool;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.support.v4.media.session.a_2;

import logging.Log2;
import annotation.ModelMarker;

import java.nio.ByteBuffer;

/**
 * The constructor is private, so getInstance is the only way to obtain an instance, and the fields
 * below are shared by every caller in the process.
 */
@ModelMarker
public class XCCenterAction {
	/**
	 * Tag for every log line written by this class, also handed out by getTag.
	 */
	private static final String TAG = "XCCenterAction";

	/**
	 * Marked volatile because getInstance reads it outside the lock; without that, another thread
	 * could see a non-null reference before the constructor's writes are visible.
	 */
	private static volatile XCCenterAction mInstance = null;
	/**
	 * Null until setService gives it a value, and null again after unbindNetworkService; each
	 * request method checks it first and returns its fallback while it is null.
	 */
	private XCNetstreamService mService = null;
	/**
	 * Non-null from bindNetworkService until unbindNetworkService; it stops a second bind with a
	 * new handler, and the same object has to be handed to unbindService.
	 */
	private ServiceConnection mConnection = null;

	/**
	 * Only logs; mService and mConnection start out null, so requests fall back until a service is
	 * set.
	 */
	private XCCenterAction() { a_2.logDebug(TAG, "create"); }
	/**
	 * Static but takes the instance explicitly. It is the only place in this class that gives
	 * mService a non-null value, and passing null makes requests fall back just as after an
	 * unbind.
	 */
	public static void        setService(XCCenterAction self, XCNetstreamService arg_service) { self.mService = arg_service; }
	public static String      getTag() { return TAG; }

	/**
	 * Double-checked locking: the outer check skips the lock once the instance exists, and the
	 * inner check stops two threads that both saw null from creating two objects.
	 */
	public static XCCenterAction getInstance() {
		if (mInstance == null) {
			synchronized (XCCenterAction.class) {
				if (mInstance == null) {
					mInstance = new XCCenterAction();
				}
			}
		}
		return mInstance;
	}
	/**
	 * Drops only the static reference, so the next getInstance builds a fresh object with no
	 * connection or service. It neither unbinds nor clears the old object's fields, so
	 * unbindNetworkService has to run first if the binding should end.
	 */
	public static void release() {
		synchronized (XCCenterNotify.class) {
			mInstance = null;
		}
	}

	/**
	 * Binds at most once per connection: while mConnection is set, it only logs. Flag 0 lacks
	 * Context.BIND_AUTO_CREATE, so Android does not create the service for this binding, and the
	 * bind connects only to an XCNetstreamService that is already running.
	 */
	public void bindNetworkService(Context context) {
		a_2.logDebug(TAG, "bindNetworkService");
		if (mConnection == null) {
			// The field is assigned before bindService runs, so it stays set even when the bind
			// returns false, and later calls take the already-bound branch until
			// unbindNetworkService clears it.
			mConnection = new ServiceConnectionHandler(1, this);
			a_2.logDebug(TAG, "bind result "
					+ context.bindService(new Intent(context, XCNetstreamService.class),
										  mConnection, 0));
		} else {
			a_2.logDebug(TAG, "already binded");
		}
	}
	/**
	 * Unbinds only when a connection exists, then nulls it so bindNetworkService can bind again.
	 * mService is cleared here as well, because Android does not report an unbind the client asks
	 * for through onServiceDisconnected.
	 */
	public void unbindNetworkService(Context context) {
		a_2.logDebug(TAG, "unbindNetworkService");
		if (mConnection != null) {
			a_2.logDebug(TAG, "unbind service");
			// unbindService needs the same ServiceConnection object that was passed to
			// bindService, which is why the field is kept until here.
			context.unbindService(mConnection);
			mConnection = null;
		} else {
			a_2.logDebug(TAG, "no service connection");
		}
		// The branch only picks the log line; mService is null afterwards either way.
		if (mService != null) {
			mService = null;
		} else {
			a_2.logDebug(TAG, "no service");
		}
	}
	/**
	 * Unlike the other requests, this calls the bound service itself rather than XCDeam. The field
	 * is copied to a local first, so the null check and the call use the same reference even if
	 * another thread clears mService in between. ms_sec goes through as the first argument, with
	 * 0L as the second.
	 */
	public void waitAction(long ms_sec) {
		XCNetstreamService service = mService;
		if (service == null) {
			Log2.write(new StringBuilder("action no service "), TAG);
			return;
		}
		service.waitAction(ms_sec, 0L);
	}

	/**
	 * Returns null when no service is bound, so callers must check before using the id. Otherwise
	 * XCDeam builds the id from the node and channel numbers.
	 */
	public XCXID  buildChannelID(int arg_node, int arg_channel) {
		if (mService == null) {
			Log2.write(new StringBuilder("action no service "), TAG);
			return null;
		}
		return XCDeam.getInstance().buildChannelID(arg_node, arg_channel);
	}
	/**
	 * Same as buildChannelID with a stream number added; it also returns null without a service.
	 */
	public XCXID  buildStreamID(int arg_node, int arg_channel, int arg_stream) {
		if (mService == null) {
			Log2.write(new StringBuilder("action no service "), TAG);
			return null;
		}
		return XCDeam.getInstance().buildStreamID(arg_node, arg_channel, arg_stream);
	}
	/**
	 * -100 is the code this class returns from its int requests when no service is bound;
	 * getCPUType is the one int request that returns 0 instead.
	 */
	public int    changeServiceState(int arg_new_state) {
		if (mService == null) {
			Log2.write(new StringBuilder("action no service "), TAG);
			return -100;
		}
		return XCDeam.getInstance().changeState(arg_new_state);
	}
	/**
	 * Void, so without a service the settings are dropped, not queued; they have to be sent again
	 * after binding.
	 */
	public void   configureAudioProcessing(boolean arg_provider, int arg_operation,
										   int arg_option) {
		if (mService == null) {
			Log2.write(new StringBuilder("action no service "), TAG);
			return;
		}
		XCDeam.getInstance().configureAudioProcessing(arg_provider, arg_operation, arg_option);
	}
	/**
	 * Same gate as the audio variant. A call made before binding has no effect later.
	 */
	public void   configureVideoProcessing(boolean arg_provider, int arg_operation,
										   int arg_option) {
		if (mService == null) {
			Log2.write(new StringBuilder("action no service "), TAG);
			return;
		}
		XCDeam.getInstance().configureVideoProcessing(arg_provider,
													  arg_operation, arg_option);
	}
	/**
	 * Takes a channel id and a slot id and returns XCDeam's int result, or -100 without a service.
	 */
	public int    connectorChannelBind(XCXID arg_channel_id, XCXID arg_slot_id) {
		if (mService == null) {
			Log2.write(new StringBuilder("action no service "), TAG);
			return -100;
		}
		return XCDeam.getInstance().connectorChannelBind(arg_channel_id, arg_slot_id);
	}
	/**
	 * The false fallback makes "no service" look the same as "slot not bound", so callers that
	 * need to tell them apart must know the binding state.
	 */
	public boolean connectorChannelIsBinded(XCXID arg_slot_id) {
		if (mService == null) {
			Log2.write(new StringBuilder("action no service "), TAG);
			return false;
		}
		return XCDeam.getInstance().connectorChannelIsBinded(arg_slot_id);
	}
	/**
	 * False without a service, just like a slot with nothing in progress.
	 */
	public boolean connectorChannelIsInProgress(XCXID arg_slot_id) {
		if (mService == null) {
			Log2.write(new StringBuilder("action no service "), TAG);
			return false;
		}
		return XCDeam.getInstance().connectorChannelIsInProgress(arg_slot_id);
	}
	/**
	 * False without a service.
	 */
	public boolean connectorChannelIsIncoming(XCXID arg_slot_id) {
		if (mService == null) {
			Log2.write(new StringBuilder("action no service "), TAG);
			return false;
		}
		return XCDeam.getInstance().connectorChannelIsIncoming(arg_slot_id);
	}
	/**
	 * False without a service, so the incoming and outgoing checks can both be false at once.
	 */
	public boolean connectorChannelIsOutgoing(XCXID arg_slot_id) {
		if (mService == null) {
			Log2.write(new StringBuilder("action no service "), TAG);
			return false;
		}
		return XCDeam.getInstance().connectorChannelIsOutgoing(arg_slot_id);
	}
	/**
	 * Returns -100 without a service, the same code connectorChannelBind uses.
	 */
	public int    connectorChannelUnbind(XCXID arg_slot_id) {
		if (mService == null) {
			Log2.write(new StringBuilder("action no service "), TAG);
			return -100;
		}
		return XCDeam.getInstance().connectorChannelUnbind(arg_slot_id);
	}
	/**
	 * Unlike the null-returning id methods, this getter and the other connectorGet methods return
	 * a new XCXID when no service is bound, so callers can use the result without a null check.
	 */
	public XCXID  connectorGetBindedChannelID(XCXID arg_slot_id) {
		if (mService == null) {
			a_2.logError(TAG, "action no service " + Log2.describe());
			return new XCXID();
		}
		return XCDeam.getInstance().connectorGetBindedChannelID(arg_slot_id);
	}
	/**
	 * Takes a slot id and returns a session id, or a new XCXID without a service.
	 */
	public XCXID  connectorGetBindedSessionID(XCXID arg_slot_id) {
		if (mService == null) {
			a_2.logError(TAG, "action no service " + Log2.describe());
			return new XCXID();
		}
		return XCDeam.getInstance().connectorGetBindedSessionID(arg_slot_id);
	}
	/**
	 * Takes a session id and returns a channel id. The fallback is a new XCXID.
	 */
	public XCXID  connectorGetConfiguredChannelID(XCXID arg_session_id) {
		if (mService == null) {
			a_2.logError(TAG, "action no service " + Log2.describe());
			return new XCXID();
		}
		return XCDeam.getInstance().connectorGetConfiguredChannelID(arg_session_id);
	}
	/**
	 * The reverse direction of connectorGetConfiguredChannelID: it takes a channel id and returns
	 * a session id.
	 */
	public XCXID  connectorGetConfiguredSessionID(XCXID arg_channel_id) {
		if (mService == null) {
			a_2.logError(TAG, "action no service " + Log2.describe());
			return new XCXID();
		}
		return XCDeam.getInstance().connectorGetConfiguredSessionID(arg_channel_id);
	}
	/**
	 * Takes a session id. The fallback is a new XCXID, as for the other connectorGet methods.
	 */
	public XCXID  connectorGetInProgressChannelID(XCXID arg_session_id) {
		if (mService == null) {
			a_2.logError(TAG, "action no service " + Log2.describe());
			return new XCXID();
		}
		return XCDeam.getInstance().connectorGetInProgressChannelID(arg_session_id);
	}
	/**
	 * Takes a channel id. The fallback is a new XCXID.
	 */
	public XCXID  connectorGetInProgressSessionID(XCXID arg_channel_id) {
		if (mService == null) {
			a_2.logError(TAG, "action no service " + Log2.describe());
			return new XCXID();
		}
		return XCDeam.getInstance().connectorGetInProgressSessionID(arg_channel_id);
	}
	/**
	 * False without a service, the same answer as "not broadcasting".
	 */
	public boolean       connectorIsBroadcast() {
		if (mService == null) {
			Log2.write(new StringBuilder("action no service "), TAG);
			return false;
		}
		return XCDeam.getInstance().connectorIsBroadcast();
	}
	/**
	 * False without a service.
	 */
	public boolean       connectorIsInProgress() {
		if (mService == null) {
			Log2.write(new StringBuilder("action no service "), TAG);
			return false;
		}
		return XCDeam.getInstance().connectorIsInProgress();
	}
	/**
	 * Returns -100 without a service, so nothing is started.
	 */
	public int           connectorStartBroadcast() {
		if (mService == null) {
			Log2.write(new StringBuilder("action no service "), TAG);
			return -100;
		}
		return XCDeam.getInstance().connectorStartBroadcast();
	}
	/**
	 * Returns -100 without a service.
	 */
	public int           connectorStopBroadcast() {
		if (mService == null) {
			Log2.write(new StringBuilder("action no service "), TAG);
			return -100;
		}
		return XCDeam.getInstance().connectorStopBroadcast();
	}
	/**
	 * Returns -100 without a service.
	 */
	public int           connectorSync() {
		if (mService == null) {
			Log2.write(new StringBuilder("action no service "), TAG);
			return -100;
		}
		return XCDeam.getInstance().connectorSync();
	}
	/**
	 * Falls back to 0, not -100 like the other int requests, so a caller cannot tell a missing
	 * service from a type value of 0.
	 */
	public int           getCPUType() {
		if (mService == null) {
			Log2.write(new StringBuilder("action no service "), TAG);
			return 0;
		}
		return XCDeam.getInstance().getCPUType();
	}
	/**
	 * Returns null without a service, unlike the connectorGet methods, which return a new XCXID.
	 */
	public XCXID         getFirstUUID() {
		if (mService == null) {
			Log2.write(new StringBuilder("action no service "), TAG);
			return null;
		}
		return XCDeam.getInstance().getFirstUUID();
	}
	/**
	 * Returns null without a service rather than an invalid XCXID, so callers comparing against
	 * this value must check for null first.
	 */
	public XCXID         getInvalidUUID() {
		if (mService == null) {
			Log2.write(new StringBuilder("action no service "), TAG);
			return null;
		}
		return XCDeam.getInstance().getInvalidUUID();
	}
	/**
	 * Returns null without a service.
	 */
	public XCXID         getLastUUID() {
		if (mService == null) {
			Log2.write(new StringBuilder("action no service "), TAG);
			return null;
		}
		return XCDeam.getInstance().getLastUUID();
	}

	/**
	 * arg_size is passed on as given next to the buffer, with no check here against the buffer's
	 * limit. Without a service, the data is dropped and -100 returned.
	 */
	public int    mediaAudioPushBuffer(XCXID arg_source_id, ByteBuffer arg_data, long arg_size,
									   XCMediaPush arg_push,
									   XCAudioInfo arg_info) {
		if (mService == null) {
			Log2.write(new StringBuilder("action no service "), TAG);
			return -100;
		}
		return XCDeam.getInstance().mediaAudioPushBuffer(arg_source_id, arg_data, arg_size, arg_push, arg_info);
	}
	/**
	 * Both arguments are typed as Object and are passed on unchecked; any type rules are left to
	 * XCDeam.
	 */
	public int    mediaConfigurePreview(Object arg_preferences, Object arg_preview) {
		if (mService == null) {
			Log2.write(new StringBuilder("action no service "), TAG);
			return -100;
		}
		return XCDeam.getInstance().mediaConfigurePreview(arg_preferences, arg_preview);
	}
	/**
	 * All seven arguments are forwarded in the same order. Without a service, no device is created
	 * and -100 is returned.
	 */
	public int    mediaCreateVirtualAudioDevice(XCAudioDimension arg_dimension, int arg_exclusive,
                                                int arg_retry_wait, int arg_initial_volume, int arg_bitrate,
                                                XCXID arg_source_id,
                                                String arg_source_name) {
		if (mService == null) {
			Log2.write(new StringBuilder("action no service "), TAG);
			return -100;
		}
		return XCDeam.getInstance().mediaCreateVirtualAudioDevice(arg_dimension,
																  arg_exclusive,
																  arg_retry_wait,
																  arg_initial_volume,
																  arg_bitrate,
																  arg_source_id,
																  arg_source_name);
	}
	/**
	 * Forwards all nine arguments in order: the three resolutions, then preview fps, fps, bitrate
	 * and keyframe, then the source id and name.
	 */
	public int    mediaCreateVirtualVideoDevice(XCVideoResolution arg_camera,
												XCVideoResolution arg_overlay,
												XCVideoResolution arg_preview,
												int arg_preview_fps, int arg_fps,
												int arg_bitrate, int arg_keyframe,
												XCXID arg_source_id,
												String arg_source_name) {
		if (mService == null) {
			Log2.write(new StringBuilder("action no service "), TAG);
			return -100;
		}
		return XCDeam.getInstance().mediaCreateVirtualVideoDevice(arg_camera,
																  arg_overlay,
																  arg_preview,
																  arg_preview_fps,
																  arg_fps,
																  arg_bitrate,
																  arg_keyframe,
																  arg_source_id,
																  arg_source_name);
	}
	/**
	 * Returns -100 without a service.
	 */
	public int    mediaDestroyVirtualAudioDevice(int arg_device, XCXID arg_source_id) {
		if (mService == null) {
			Log2.write(new StringBuilder("action no service "), TAG);
			return -100;
		}
		return XCDeam.getInstance().mediaDestroyVirtualAudioDevice(arg_device, arg_source_id);
	}
	/**
	 * Returns -100 without a service.
	 */
	public int    mediaDestroyVirtualVideoDevice(int arg_device, XCXID arg_source_id) {
		if (mService == null) {
			Log2.write(new StringBuilder("action no service "), TAG);
			return -100;
		}
		return XCDeam.getInstance().mediaDestroyVirtualVideoDevice(arg_device, arg_source_id);
	}
	/**
	 * The colour getters return null without a service, so a caller must check before reading the
	 * XCValue.
	 */
	public XCValue mediaGetBrightness() {
		if (mService == null) {
			Log2.write(new StringBuilder("action no service "), TAG);
			return null;
		}
		return XCDeam.getInstance().mediaGetBrightness();
	}
	/**
	 * Returns null without a service.
	 */
	public XCValue mediaGetContrast() {
		if (mService == null) {
			Log2.write(new StringBuilder("action no service "), TAG);
			return null;
		}
		return XCDeam.getInstance().mediaGetContrast();
	}
	/**
	 * Returns a new XCCodecMedia without a service. With mediaGetDecodersCount returning 0 in that
	 * case, a loop from 0 to the count runs zero times and never reaches this fallback.
	 */
	public XCCodecMedia mediaGetDecoder(int arg_type, int arg_i) {
		if (mService == null) {
			a_2.logError(TAG, "action no service " + Log2.describe());
			return new XCCodecMedia();
		}
		return XCDeam.getInstance().mediaGetDecoder(arg_type, arg_i);
	}
	/**
	 * The count is a long, so callers looping over decoders should narrow it before passing an
	 * index as int to mediaGetDecoder.
	 */
	public long    mediaGetDecodersCount(int arg_type) {
		if (mService == null) {
			Log2.write(new StringBuilder("action no service "), TAG);
			return 0;
		}
		return XCDeam.getInstance().mediaGetDecodersCount(arg_type);
	}
	/**
	 * Same pattern as mediaGetDecoder: a new XCCodecMedia without a service.
	 */
	public XCCodecMedia mediaGetEncoder(int type, int arg_i) {
		if (mService == null) {
			a_2.logError(TAG, "action no service " + Log2.describe());
			return new XCCodecMedia();
		}
		return XCDeam.getInstance().mediaGetEncoder(type, arg_i);
	}
	/**
	 * Returns 0 without a service, so any loop over encoders is skipped.
	 */
	public long    mediaGetEncodersCount(int arg_type) {
		if (mService == null) {
			Log2.write(new StringBuilder("action no service "), TAG);
			return 0;
		}
		return XCDeam.getInstance().mediaGetEncodersCount(arg_type);
	}
	/**
	 * Returns null without a service.
	 */
	public XCValue mediaGetHue() {
		if (mService == null) {
			Log2.write(new StringBuilder("action no service "), TAG);
			return null;
		}
		return XCDeam.getInstance().mediaGetHue();
	}
	/**
	 * Returns null without a service.
	 */
	public XCValue mediaGetSaturation() {
		if (mService == null) {
			Log2.write(new StringBuilder("action no service "), TAG);
			return null;
		}
		return XCDeam.getInstance().mediaGetSaturation();
	}
	/**
	 * Indexed with a long. mediaGetVideoResolutionCount gives the bound, and without a service
	 * that count is 0 and this returns null.
	 */
	public XCVideoResolution mediaGetVideoResolution(XCXID arg_device, long arg_i) {
		if (mService == null) {
			Log2.write(new StringBuilder("action no service "), TAG);
			return null;
		}
		return XCDeam.getInstance().mediaGetVideoResolution(arg_device, arg_i);
	}
	/**
	 * Returns 0 without a service.
	 */
	public long    mediaGetVideoResolutionCount(XCXID arg_device) {
		if (mService == null) {
			Log2.write(new StringBuilder("action no service "), TAG);
			return 0;
		}
		return XCDeam.getInstance().mediaGetVideoResolutionCount(arg_device);
	}
	/**
	 * Returns -100 without a service.
	 */
	public int     mediaResetEntryDevice(int arg_type) {
		if (mService == null) {
			Log2.write(new StringBuilder("action no service "), TAG);
			return -100;
		}
		return XCDeam.getInstance().mediaResetEntryDevice(arg_type);
	}
	/**
	 * Returns -100 without a service.
	 */
	public int     mediaResetSourceDevice(int arg_type) {
		if (mService == null) {
			Log2.write(new StringBuilder("action no service "), TAG);
			return -100;
		}
		return XCDeam.getInstance().mediaResetSourceDevice(arg_type);
	}
	/**
	 * Returns -100 without a service, so no decoder is selected.
	 */
	public int     mediaSelectDecoder(int arg_type, int arg_decoder) {
		if (mService == null) {
			Log2.write(new StringBuilder("action no service "), TAG);
			return -100;
		}
		return XCDeam.getInstance().mediaSelectDecoder(arg_type, arg_decoder);
	}
	/**
	 * Returns -100 without a service.
	 */
	public int     mediaSelectEncoder(int arg_type, int arg_encoder) {
		if (mService == null) {
			Log2.write(new StringBuilder("action no service "), TAG);
			return -100;
		}
		return XCDeam.getInstance().mediaSelectEncoder(arg_type, arg_encoder);
	}
	/**
	 * Returns -100 without a service.
	 */
	public int     mediaSelectVideoResolution(XCXID arg_id, XCVideoResolution arg_resolution) {
		if (mService == null) {
			Log2.write(new StringBuilder("action no service "), TAG);
			return -100;
		}
		return XCDeam.getInstance().mediaSelectVideoResolution(arg_id, arg_resolution);
	}
	/**
	 * Calls XCDeam's mediaSendSetBrightness. Like all the mediaSend methods, it returns a long and
	 * falls back to 0, while the mediaSet methods return an int and fall back to -100.
	 */
	public long    mediaSendBrightness(XCValue arg_value) {
		if (mService == null) {
			Log2.write(new StringBuilder("action no service "), TAG);
			return 0;
		}
		return XCDeam.getInstance().mediaSendSetBrightness(arg_value);
	}
	/**
	 * Forwards to mediaSendSetContrast and returns 0 without a service.
	 */
	public long    mediaSendContrast(XCValue arg_value) {
		if (mService == null) {
			Log2.write(new StringBuilder("action no service "), TAG);
			return 0;
		}
		return XCDeam.getInstance().mediaSendSetContrast(arg_value);
	}
	/**
	 * Forwards to mediaSendSetHue and returns 0 without a service.
	 */
	public long    mediaSendHue(XCValue arg_value) {
		if (mService == null) {
			Log2.write(new StringBuilder("action no service "), TAG);
			return 0;
		}
		return XCDeam.getInstance().mediaSendSetHue(arg_value);
	}
	/**
	 * Forwards to mediaSendSetSaturation and returns 0 without a service.
	 */
	public long    mediaSendSaturation(XCValue arg_value) {
		if (mService == null) {
			Log2.write(new StringBuilder("action no service "), TAG);
			return 0;
		}
		return XCDeam.getInstance().mediaSendSetSaturation(arg_value);
	}
	/**
	 * Returns 0 without a service.
	 */
	public long    mediaSendSetBitratePolicy(int arg_bitrate_policy) {
		if (mService == null) {
			Log2.write(new StringBuilder("action no service "), TAG);
			return 0;
		}
		return XCDeam.getInstance().mediaSendSetBitratePolicy(arg_bitrate_policy);
	}
	/**
	 * Returns 0 without a service.
	 */
	public long    mediaSendSetDelayPreview(int arg_delay_preview) {
		if (mService == null) {
			Log2.write(new StringBuilder("action no service "), TAG);
			return 0;
		}
		return XCDeam.getInstance().mediaSendSetDelayPreview(arg_delay_preview);
	}
	/**
	 * Returns 0 without a service.
	 */
	public long    mediaSendSetForceAspectRatio(boolean arg_force_aspect_ratio) {
		if (mService == null) {
			Log2.write(new StringBuilder("action no service "), TAG);
			return 0;
		}
		return XCDeam.getInstance().mediaSendSetForceAspectRatio(arg_force_aspect_ratio);
	}
	/**
	 * The width and height factors are passed on in that order, unchecked here.
	 */
	public long    mediaSendSetScale(double arg_scale_width, double arg_scale_heihgt) {
		if (mService == null) {
			Log2.write(new StringBuilder("action no service "), TAG);
			return 0;
		}
		return XCDeam.getInstance().mediaSendSetScale(arg_scale_width, arg_scale_heihgt);
	}
	/**
	 * Returns 0 without a service, so no preview is started.
	 */
	public long    mediaSendStartPreview() {
		if (mService == null) {
			Log2.write(new StringBuilder("action no service "), TAG);
			return 0;
		}
		return XCDeam.getInstance().mediaSendStartPreview();
	}
	/**
	 * Returns 0 without a service.
	 */
	public long    mediaSendStopPreview() {
		if (mService == null) {
			Log2.write(new StringBuilder("action no service "), TAG);
			return 0;
		}
		return XCDeam.getInstance().mediaSendStopPreview();
	}
	/**
	 * Returns an int and falls back to -100, unlike mediaSendBrightness, which returns a long and
	 * 0.
	 */
	public int     mediaSetBrightness(XCValue arg_value) {
		if (mService == null) {
			Log2.write(new StringBuilder("action no service "), TAG);
			return -100;
		}
		return XCDeam.getInstance().mediaSetBrightness(arg_value);
	}
	/**
	 * Returns -100 without a service.
	 */
	public int     mediaSetContrast(XCValue arg_value) {
		if (mService == null) {
			Log2.write(new StringBuilder("action no service "), TAG);
			return -100;
		}
		return XCDeam.getInstance().mediaSetContrast(arg_value);
	}
	/**
	 * Takes a type and a device id and returns -100 without a service.
	 */
	public int     mediaSetEntryDevice(int arg_type, XCXID arg_id) {
		if (mService == null) {
			Log2.write(new StringBuilder("action no service "), TAG);
			return -100;
		}
		return XCDeam.getInstance().mediaSetEntryDevice(arg_type, arg_id);
	}
	/**
	 * Returns -100 without a service.
	 */
	public int     mediaSetHue(XCValue arg_value) {
		if (mService == null) {
			Log2.write(new StringBuilder("action no service "), TAG);
			return -100;
		}
		return XCDeam.getInstance().mediaSetHue(arg_value);
	}
	/**
	 * Returns -100 without a service.
	 */
	public int     mediaSetSaturation(XCValue arg_value) {
		if (mService == null) {
			Log2.write(new StringBuilder("action no service "), TAG);
			return -100;
		}
		return XCDeam.getInstance().mediaSetSaturation(arg_value);
	}
	/**
	 * Returns -100 without a service.
	 */
	public int     mediaSetSourceDevice(int arg_type, XCXID arg_device) {
		if (mService == null) {
			Log2.write(new StringBuilder("action no service "), TAG);
			return -100;
		}
		return XCDeam.getInstance().mediaSetSourceDevice(arg_type, arg_device);
	}
	/**
	 * Like the audio push, the length is passed with the buffer as given, and without a service
	 * the frame is dropped and -100 returned.
	 */
	public int     mediaVideoPushBuffer(XCXID arg_source_id, ByteBuffer arg_buffer, long arg_length,
                                        XCMediaPush arg_push_type,
                                        XCVideoInfo arg_info) {
		if (mService == null) {
			Log2.write(new StringBuilder("action no service "), TAG);
			return -100;
		}
		return XCDeam.getInstance().mediaVideoPushBuffer(arg_source_id, arg_buffer, arg_length, arg_push_type, arg_info);
	}
	public long nodeSendAddBan(SerializableBase arg_message) {
		if (mService == null) {
			Log2.write(new StringBuilder("action no service "), TAG);
			return 0;
		}
		// always fails while the service is bound
		throw new NullPointerException();
	}
	/**
	 * The nodeSend methods return a long and fall back to 0 when no service is bound.
	 */
	public long nodeSendConnect(XCAddress arg_address) {
		if (mService == null) {
			Log2.write(new StringBuilder("action no service "), TAG);
			return 0;
		}
		return XCDeam.getInstance().nodeSendConnect(arg_address);
	}
	public long nodeSendDeleteBan(SerializableBase arg_message) {
		if (mService == null) {
			Log2.write(new StringBuilder("action no service "), TAG);
			return 0;
		}
		// always fails while the service is bound
		throw new NullPointerException();
	}
	/**
	 * Returns 0 without a service.
	 */
	public long nodeSendDisconnect(XCAddress arg_address) {
		if (mService == null) {
			Log2.write(new StringBuilder("action no service "), TAG);
			return 0;
		}
		return XCDeam.getInstance().nodeSendDisconnect(arg_address);
	}
	/**
	 * The byte array goes to XCDeam as given. Returns 0 without a service.
	 */
	public long nodeSendField(XCXID arg_destination_id, byte[] arg_message) {
		if (mService == null) {
			Log2.write(new StringBuilder("action no service "), TAG);
			return 0;
		}
		return XCDeam.getInstance().nodeSendField(arg_destination_id, arg_message);
	}
	/**
	 * Returns 0 without a service.
	 */
	public long nodeSendLinkAdd(XCNetwork arg_network) {
		if (mService == null) {
			Log2.write(new StringBuilder("action no service "), TAG);
			return 0;
		}
		return XCDeam.getInstance().nodeSendLinkAdd(arg_network);
	}
	/**
	 * Returns 0 without a service.
	 */
	public long nodeSendLinkDel(XCNetwork arg_network) {
		if (mService == null) {
			Log2.write(new StringBuilder("action no service "), TAG);
			return 0;
		}
		return XCDeam.getInstance().nodeSendLinkDel(arg_network);
	}
	/**
	 * Returns 0 without a service.
	 */
	public long nodeSendRequestIfaces() {
		if (mService == null) {
			Log2.write(new StringBuilder("action no service "), TAG);
			return 0;
		}
		return XCDeam.getInstance().nodeSendRequestIfaces();
	}
	/**
	 * Returns 0 without a service.
	 */
	public long nodeSendRequestState() {
		if (mService == null) {
			Log2.write(new StringBuilder("action no service "), TAG);
			return 0;
		}
		return XCDeam.getInstance().nodeSendRequestState();
	}
	/**
	 * Returns 0 without a service.
	 */
	public long nodeSendResync() {
		if (mService == null) {
			Log2.write(new StringBuilder("action no service "), TAG);
			return 0;
		}
		return XCDeam.getInstance().nodeSendResync();
	}
	public long nodeSendStatus(BaseObject arg_status) {
		if (mService == null) {
			Log2.write(new StringBuilder("action no service "), TAG);
			return 0;
		}
		// always fails while the service is bound
		throw new NullPointerException();
	}
	/**
	 * Returns null without a service, so no id is generated.
	 */
	public XCXID sequencerGenerateSimpleID(int arg_node_index) {
		if (mService == null) {
			Log2.write(new StringBuilder("action no service "), TAG);
			return null;
		}
		return XCDeam.getInstance().sequencerGenerateSimpleID(arg_node_index);
	}
	/**
	 * Takes a source id and a node index, and returns null without a service.
	 */
	public XCXID sequencerGenerateUniqueID(XCXID arg_id_source, int arg_node_index) {
		if (mService == null) {
			Log2.write(new StringBuilder("action no service "), TAG);
			return null;
		}
		return XCDeam.getInstance().sequencerGenerateUniqueID(arg_id_source, arg_node_index);
	}
}
