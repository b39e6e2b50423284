/*
 * Wraps one process-wide native library behind a lazily built singleton whose methods mostly
 * forward to private JNI calls, wrapping returned identifiers and values in new Java objects. init
 * must come first: it stores the Context, creates the control lock and condition, starts a thread
 * on DeamCommandRunnable, probes platform codecs, feeds a SessionState-based DeamConfig to the
 * native side and may start a repeating NotifyTimerTask. changeState queues command maps for that
 * thread, and the static accessors hand shared fields to helpers given the instance. Private
 * notify methods turn arguments into local broadcast Intents keyed by a NOTIFY integer; release
 * undoes init and drops the singleton.
 */
package net.dortevo.xctool;

import android.content.Context;
import android.content.Intent;
import android.media.MediaFormat;
import android.os.Environment;
import android.support.v4.media.session.a_2;
import android.util.Pair;

import annotation.ModelMarker;
import logging.Log2;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * There is one live instance at a time, reached through getInstance. Helper objects built in this
 * class (DeamCommandRunnable, NotifyTimerTask) receive the instance itself and read its private
 * state through the static accessor methods below rather than through fields.
 */
@ModelMarker
public class XCDeam {

    /**
     * The same value is passed unchanged as the timeout argument of each of the four static sync
     * wrappers: background, fire, foreground and freeze.
     */
    private static final long SYNC_TIMEOUT = -1L;

    /**
     * Every log call in this class uses this tag, and getTag hands it to outside code.
     */
    private static final String	TAG  = XCDeam.class.getSimpleName();
    /**
     * Map key under which changeState stores the requested state in each queued command. Any
     * reader of mControlCommands must look up this same key.
     */
    private static final String TYPE = "TYPE";

    /**
     * changeState accepts any int and queues it unchecked, so these two public values are not
     * enforced by the code here.
     */
    public static final int STATE_BACKGROUND = 0;
    public static final int STATE_FOREGROUND = 1;

    /**
     * Set false at the start of init and true only at the end of initDeam, after nativeDeamInit
     * returned 0 and all config values were pushed. A failed native init therefore leaves it
     * false; release resets it.
     */
    private boolean mInitialized;

    /**
     * Set by init and needed by every notify method to reach LocalBroadcastManager, and by
     * nativeDeamInit. release sets it back to null.
     */
    private Context	mContext;
    
    /**
     * mTimer and mTimerTask exist only when init was given a nonzero timeout; otherwise both stay
     * null and release skips cancelling them.
     */
    private Timer         mTimer;
    private TimerTask     mTimerTask;

    /**
     * The four capability arrays are rebuilt by each init call from codec probes and hold only the
     * probes that returned non-null, so their lengths vary per device and may be 0.
     */
    private VideoCapability[] mVideoEncoders;
    private VideoCapability[] mVideoDecoders;

    private AudioCapability[] mAudioEncoders;
    private AudioCapability[] mAudioDecoders;

    /**
     * Built once per instance with index 0 and this instance. init starts a new Thread on this
     * same Runnable each time it runs.
     */
    private final Runnable    mControlProcessing = new DeamCommandRunnable(0, this);

    /**
     * Created in init and set to null in release, so changeState or any accessor user sees null
     * before init and after release.
     */
    private Lock                                mControlLock;
    private Condition                           mControlReady;
    /**
     * final and created in the constructor, so unlike the lock it survives release until the list
     * is cleared. changeState appends to it only while holding mControlLock.
     */
    private final List<Map<String, Object>>     mControlCommands;
    /**
     * volatile so a write from release becomes visible to the control thread without it holding
     * the lock; release writes false before signalling so the woken thread reads the new value.
     */
    private volatile boolean 					mControlRunning;

    /**
     * Kept so release can join it; set to null once release has waited for it.
     */
    private Thread mControlThread;

    /**
     * volatile so a thread that reads a non-null reference outside the lock in getInstance also
     * sees the fields the constructor wrote.
     */
    private static volatile XCDeam mInstance = null;

    /**
     * Double-checked locking: the first null check avoids taking the class lock once the instance
     * exists, and the second check inside the lock stops two racing threads from each building an
     * instance.
     */
    static public XCDeam getInstance() {
        if (mInstance == null) {
            synchronized (XCDeam.class) {
                if (mInstance == null) {
                    mInstance = new XCDeam();
                }
            }
        }

        return mInstance;
    }

    /**
     * Private so instances come only from getInstance. A failed library load is only logged, so
     * construction still finishes; any later native call then throws UnsatisfiedLinkError from the
     * JVM.
     */
    private XCDeam() {
        a_2.logDebug(TAG, "constructor start");

        // The three catches cover a load refused by a SecurityManager, a library that is missing
        // or cannot be linked, and a null library name.
        try {
            System.loadLibrary("native");
        } catch (SecurityException e) {
            a_2.logDebug(TAG, "loadLibrary SecurityException " + e.getMessage());
        } catch (UnsatisfiedLinkError e) {
            a_2.logDebug(TAG, "loadLibrary UnsatisfiedLinkError " + e.getMessage());
        } catch (NullPointerException e) {
            a_2.logDebug(TAG, "loadLibrary NullPointerException " + e.getMessage());
        }

        // Assigned here because the field is final; it must exist before any changeState call adds
        // to it.
        mControlCommands = new ArrayList<>();
        a_2.logDebug(TAG, "constructor finish");
    }

    /**
     * Static, and every step goes through getInstance, so calling it when no instance exists first
     * constructs one and then tears that down. The order matters: timer first, then the control
     * thread stop flag, the wake-up signal, the join, the native shutdown, and finally dropping
     * the singleton so the next getInstance builds a fresh object.
     */
    static public void release() {
        a_2.logDebug(TAG, "release");

        // The task is cancelled before the Timer itself so it cannot start another run while the
        // Timer is being shut down.
        if (getInstance().mTimerTask != null) {
            a_2.logDebug(TAG, "cancel timer task");
            getInstance().mTimerTask.cancel();
            getInstance().mTimerTask = null;
        }

        // cancel stops the Timer thread after any run in progress; purge then drops the cancelled
        // tasks from its queue before the reference is released.
        if (getInstance().mTimer != null) {
            a_2.logDebug(TAG, "cancel timer");
            getInstance().mTimer.cancel();
            getInstance().mTimer.purge();
            getInstance().mTimer = null;
        }

        // Must precede the signal below: the control thread is woken to find the flag false and
        // leave its loop.
        getInstance().mControlRunning = false;

        // Condition.signal on a ReentrantLock condition requires the lock to be held, so the
        // signal is wrapped in lock and unlock. The null check covers release without a prior
        // init.
        if (getInstance().mControlLock != null) {
            a_2.logDebug(TAG, "set signal");
            getInstance().mControlLock.lock();
            getInstance().mControlReady.signal();
            getInstance().mControlLock.unlock();
        }

        if (getInstance().mControlThread != null) {
            try {
                a_2.logDebug(TAG, "start join control thread");
                // Waits at most 60 * 1000 = 60000 ms; join returns earlier once the thread ends.
                getInstance().mControlThread.join(60 * 1000);
            } catch (Exception e) {
                a_2.logError(TAG, "done failed on join " + e.getMessage());
            }

            // The state tells whether the wait timed out: anything other than TERMINATED means the
            // thread was still alive after 60 s, which is only logged and not acted upon.
            Thread.State state = getInstance().mControlThread.getState();

            a_2.logDebug(TAG, "stop join control thread with state " + state);

            if (state != Thread.State.TERMINATED) {
                a_2.logError(TAG, "failed on join thread");
            }

            getInstance().mControlThread = null;
        }

        a_2.logDebug(TAG, "clean control");

        // Nulled only after the thread has been joined, so the thread had the lock and condition
        // available while it was finishing.
        getInstance().mControlReady = null;
        getInstance().mControlLock = null;

        a_2.logDebug(TAG, "done");

        // Native shutdown comes after the control thread has stopped, so that thread is no longer
        // running while the native side is done.
        getInstance().nativeDeamDone();

        getInstance().mControlCommands.clear();

        getInstance().mContext = null;
        getInstance().mInitialized = false;

        // Taken under the class lock that getInstance also uses, so a concurrent getInstance
        // either sees the old instance or builds a new one after this point.
        synchronized (XCDeam.class) {
            mInstance = null;
        }

        a_2.logDebug(TAG, "success");
    }

    /**
     * The static accessors take the instance explicitly and return the live field values, so
     * callers share the same objects rather than copies.
     */
    public static Context getContext(XCDeam deam) {
        return deam.mContext;
    }

    public static boolean isInitialized(XCDeam deam) {
        return deam.mInitialized;
    }

    /**
     * Reads the volatile flag, so a loop polling it sees release's false write.
     */
    public static boolean isControlRunning(XCDeam deam) {
        return deam.mControlRunning;
    }

    /**
     * Returns the array field itself; changing an element changes what every later caller of this
     * accessor sees until the next init rebuilds it.
     */
    public static AudioCapability[] getAudioEncoders(XCDeam deam) {
        return deam.mAudioEncoders;
    }

    public static AudioCapability[] getAudioDecoders(XCDeam deam) {
        return deam.mAudioDecoders;
    }

    /**
     * Returns null before init and after release; callers must check before locking.
     */
    public static Lock getControlLock(XCDeam deam) {
        return deam.mControlLock;
    }

    public static Condition getControlReady(XCDeam deam) {
        return deam.mControlReady;
    }

    /**
     * Raw List view of the shared command queue. Since changeState adds under mControlLock, a
     * reader on another thread should hold the same lock while reading or removing entries.
     */
    public static List getControlCommands(XCDeam deam) {
        return deam.mControlCommands;
    }

    public static VideoCapability[] getVideoDecoders(XCDeam deam) {
        return deam.mVideoDecoders;
    }

    public static VideoCapability[] getVideoEncoders(XCDeam deam) {
        return deam.mVideoEncoders;
    }

    /**
     * The four static sync wrappers return the native long result unchanged and all pass
     * SYNC_TIMEOUT as the timeout.
     */
    public static long background(XCDeam deam) {
        return deam.nativeDeamBackground(SYNC_TIMEOUT);
    }

    public static void codecVideoAdd(XCDeam deam, XCCodecVideoParams params) {
        deam.nativeDeamCodecVideoAdd(params);
    }

    /**
     * configureBegin, configureField and configureEnd forward separately, so callers order the
     * begin, field writes and end themselves; configureField returns the native int result for
     * each field.
     */
    public static void configureBegin(XCDeam deam) {
        deam.nativeDeamConfigureBegin();
    }

    public static int configureField(XCDeam deam, XCXID fieldId, byte[] buffer) {
        return deam.nativeDeamConfigureField(fieldId, buffer);
    }

    public static void configureEnd(XCDeam deam) {
        deam.nativeDeamConfigureEnd();
    }

    public static long fire(XCDeam deam) {
        return deam.nativeDeamFire(SYNC_TIMEOUT);
    }

    public static long foreground(XCDeam deam, XCForegroundParams params) {
        return deam.nativeDeamForeground(params, SYNC_TIMEOUT);
    }

    public static long freeze(XCDeam deam) {
        return deam.nativeDeamFreeze(SYNC_TIMEOUT);
    }

    /**
     * Sends a broadcast whose NOTIFY code is the given state value itself; see notifyDeamState.
     */
    public static void notifyState(XCDeam deam, int state) {
        deam.notifyDeamState(state);
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * The native result is passed to the XCXID constructor, so the caller receives a new XCXID
     * built from it; buildStreamID does the same.
     */
    public XCXID buildChannelID(int type, int option) {
        return new XCXID(nativeDeamBuildChannelID(type, option));
    }

    public XCXID buildStreamID(int type, int index, int option) {
        return new XCXID(nativeDeamBuildStreamID(type, index, option));
    }

    /**
     * Does not run the state change itself; it hands a command to the control thread. Example:
     * changeState(1) queues a map {TYPE=1}, signals one waiter on mControlReady and returns 0.
     * Before init or after release mControlLock is null, so lock() throws NullPointerException,
     * which is caught and turned into -100.
     */
    public int changeState(int state) {
        a_2.logDebug(TAG, "changeState state " + state);

        HashMap<String, Object> command = new HashMap<>();

        // The int is autoboxed to Integer in the map, so readers get an Integer under the key
        // TYPE.
        command.put(XCDeam.TYPE, state);

        try {
            // Adding and signalling happen under the same lock that guards the queue, so a waiting
            // thread woken by signal finds the new command in the list.
            mControlLock.lock();
            mControlCommands.add(command);
            mControlReady.signal();
            mControlLock.unlock();
        } catch (Exception e) {
            a_2.logError(TAG, "addCommand exception " + e.getMessage());
            return -100;
        }

        return 0;
    }

    /**
     * The key is chosen by provider, and option is the index argument while operation is the
     * value. Example: configureAudioProcessing(true, 5, 1) writes value 5 at index 1 of
     * "frmwrk.aud.prov.proc", the slot initDeam fills from audioProviderProcessSecondary.
     */
    public void configureAudioProcessing(boolean provider, int operation, int option) {
        if (provider) {
            nativeDeamConfigAddNumber32("frmwrk.aud.prov.proc", option, operation);
        } else {
            nativeDeamConfigAddNumber32("frmwrk.aud.cons.proc", option, operation);
        }
    }

    /**
     * Same mapping as configureAudioProcessing on the video keys: option selects the index,
     * operation is the stored value.
     */
    public void configureVideoProcessing(boolean provider, int operation, int option) {
        if (provider) {
            nativeDeamConfigAddNumber32("frmwrk.vid.prov.proc", option, operation);
        } else {
            nativeDeamConfigAddNumber32("frmwrk.vid.cons.proc", option, operation);
        }
    }

    /**
     * Connector calls return the native int or boolean result unchanged; bind takes the channel
     * first and the session second.
     */
    public int connectorChannelBind(XCXID channelID, XCXID sessionID) {
        return nativeDeamConnectorChannelBind(channelID, sessionID);
    }

    public boolean connectorChannelIsBinded(XCXID channelID) {
        return nativeDeamConnectorChannelIsBinded(channelID);
    }

    public boolean connectorChannelIsInProgress(XCXID channelID) {
        return nativeDeamConnectorChannelIsInProgress(channelID);
    }

    public boolean connectorChannelIsIncoming(XCXID channelID) {
        return nativeDeamConnectorChannelIsIncoming(channelID);
    }

    public boolean connectorChannelIsOutgoing(XCXID channelID) {
        return nativeDeamConnectorChannelIsOutgoing(channelID);
    }

    /**
     * Unbind is keyed by the session identifier, not by the channel used in bind.
     */
    public int connectorChannelUnbind(XCXID sessionID) {
        return nativeDeamConnectorChannelUnbind(sessionID);
    }

    /**
     * Each connector getter wraps the native XCXID in a new XCXID, so callers never hold the
     * object returned by JNI.
     */
    public XCXID connectorGetBindedChannelID(XCXID sessionID) {
        return new XCXID(nativeDeamConnectorGetBindedChannelID(sessionID));
    }

    public XCXID connectorGetBindedSessionID(XCXID channelID) {
        return new XCXID(nativeDeamConnectorGetBindedSessionID(channelID));
    }

    public XCXID connectorGetConfiguredChannelID(XCXID sessionID) {
        return new XCXID(nativeDeamConnectorGetConfiguredChannelID(sessionID));
    }

    public XCXID connectorGetConfiguredSessionID(XCXID channelID) {
        return new XCXID(nativeDeamConnectorGetConfiguredSessionID(channelID));
    }

    public XCXID connectorGetInProgressChannelID(XCXID sessionID) {
        return new XCXID(nativeDeamConnectorGetInProgressChannelID(sessionID));
    }

    public XCXID connectorGetInProgressSessionID(XCXID channelID) {
        return new XCXID(nativeDeamConnectorGetInProgressSessionID(channelID));
    }

    public boolean connectorIsBroadcast() {
        return nativeDeamConnectorIsBroadcast();
    }

    public boolean connectorIsInProgress() {
        return nativeDeamConnectorIsInProgress();
    }

    /**
     * Start, stop and sync return the native int result unchanged; no checks are done on the Java
     * side.
     */
    public int connectorStartBroadcast() {
        return nativeDeamConnectorStartBroadcast();
    }

    public int connectorStopBroadcast() {
        return nativeDeamConnectorStopBroadcast();
    }

    public int connectorSync() {
        return nativeDeamConnectorSync();
    }

    /**
     * Logs an empty message before the native call, then returns the native int unchanged.
     */
    public int getCPUType() {
        a_2.logDebug(TAG, "");
        return nativeDeamGetCPUType();
    }

    /**
     * The first, invalid and last UUID getters all wrap the native result in a new XCXID.
     */
    public XCXID getFirstUUID() {
        return new XCXID(nativeDeamGetFirstUUID());
    }

    public XCXID getInvalidUUID() {
        return new XCXID(nativeDeamGetInvalidUUID());
    }

    public XCXID getLastUUID() {
        return new XCXID(nativeDeamGetLastUUID());
    }

    /**
     * Starts the control thread before any native work, so the thread is running even when
     * initDeam later fails and returns -1. The return value comes from initDeam: 0 on success, -1
     * if nativeDeamInit failed.
     */
    public int init(Context context, int timeout) {
        a_2.logDebug(TAG, "init");

        // Stored first, because initDeam hands mContext to nativeDeamInit and the notify methods
        // need it.
        mContext = context;

        // Lock and condition are built before the thread starts so the thread has both from its
        // first run.
        mControlLock = new ReentrantLock();
        mControlReady = mControlLock.newCondition();

        mInitialized = false;

        // Set to true before start so the thread's running check passes on entry.
        mControlRunning = true;

        mControlThread = new Thread(mControlProcessing);
        mControlThread.start();

        // Fields are first given empty or zero defaults and then replaced from SessionState below.
        DeamConfig config = new DeamConfig();

        config.rootPath = "";
        config.cachePath = "";
        config.audioProviderPipe = 0;
        config.videoProviderPipe = 0;
        config.audioConsumerPipe = 0;
        config.videoConsumerPipe = 0;
        config.audioProviderProcess = 0;
        config.videoProviderProcess = 0;
        config.audioConsumerProcess = 0;
        config.videoConsumerProcess = 0;
        config.audioProviderProcessSecondary = 0;
        config.videoProviderProcessSecondary = 0;
        config.audioConsumerProcessSecondary = 0;
        config.videoConsumerProcessSecondary = 0;
        config.audioFeatures = new ArrayList<>();
        config.videoFeatures = new ArrayList<>();

        // Both native paths hang under the package name on external storage. For package name pkg:
        // rootPath becomes <external storage>/pkg/rootfs and cachePath <external
        // storage>/pkg/.cache.
        String localPath = Environment.getExternalStorageDirectory() + "/" + context.getPackageName();

        config.rootPath = localPath + "/rootfs";
        config.cachePath = localPath+ "/.cache";

        // Each pipe and process value, primary and secondary, is copied from the SessionState
        // singleton at this moment; later changes to SessionState do not reach the native side.
        config.audioProviderPipe = SessionState.getInstance().audioProviderPipe;
        config.audioConsumerPipe = SessionState.getInstance().audioConsumerPipe;
        config.videoProviderPipe = SessionState.getInstance().videoProviderPipe;
        config.videoConsumerPipe = SessionState.getInstance().videoConsumerPipe;
        config.audioProviderProcess = SessionState.getInstance().audioProviderProcess;
        config.audioConsumerProcess = SessionState.getInstance().audioConsumerProcess;
        config.videoProviderProcess = SessionState.getInstance().videoProviderProcess;
        config.videoConsumerProcess = SessionState.getInstance().videoConsumerProcess;
        config.audioProviderProcessSecondary = SessionState.getInstance().audioProviderProcessSecondary;
        config.audioConsumerProcessSecondary = SessionState.getInstance().audioConsumerProcessSecondary;
        config.videoProviderProcessSecondary = SessionState.getInstance().videoProviderProcessSecondary;
        config.videoConsumerProcessSecondary = SessionState.getInstance().videoConsumerProcessSecondary;

        // A copy of the SessionState list is iterated, and each Pair is rebuilt, so the config
        // list shares no list object with SessionState.
        ArrayList<Pair<Integer, Integer>> audioFeatures = new ArrayList<>(SessionState.getInstance().audioFeatures);

        for (int i =0; i < audioFeatures.size(); i++) {
            config.audioFeatures.add(new Pair<>(audioFeatures.get(i).first, audioFeatures.get(i).second));
        }

        ArrayList<Pair<Integer, Integer>> videoFeatures = new ArrayList<>(SessionState.getInstance().videoFeatures);

        for (int i =0; i < videoFeatures.size(); i++) {
            config.videoFeatures.add(new Pair<>(videoFeatures.get(i).first, videoFeatures.get(i).second));
        }

        // Probe order fixes array order: AVC, HEVC, VP8, VP9 with the third argument true, then
        // the same four with it false. The second argument is true throughout this list and false
        // for decoders.
        a_2.logDebug(TAG, "init get platform video encoders");

        ArrayList<VideoCapability> videoEncoders = new ArrayList<>();

        VideoCapability h264HardwareEncoder = a_2.probeVideoCodec(MediaFormat.MIMETYPE_VIDEO_AVC, true, true);

        // Null probe results are skipped. Example: if only the two AVC probes return non-null,
        // mVideoEncoders has 2 entries, the first probe's result first.
        if (h264HardwareEncoder != null) {
            videoEncoders.add(h264HardwareEncoder);
        }

        VideoCapability hevcHardwareEncoder = a_2.probeVideoCodec(MediaFormat.MIMETYPE_VIDEO_HEVC, true, true);

        if (hevcHardwareEncoder != null) {
            videoEncoders.add(hevcHardwareEncoder);
        }

        VideoCapability vp8HardwareEncoder = a_2.probeVideoCodec(MediaFormat.MIMETYPE_VIDEO_VP8, true, true);

        if (vp8HardwareEncoder != null) {
            videoEncoders.add(vp8HardwareEncoder);
        }

        VideoCapability vp9HardwareEncoder = a_2.probeVideoCodec(MediaFormat.MIMETYPE_VIDEO_VP9, true, true);

        if (vp9HardwareEncoder != null) {
            videoEncoders.add(vp9HardwareEncoder);
        }

        VideoCapability h264SoftwareEncoder = a_2.probeVideoCodec(MediaFormat.MIMETYPE_VIDEO_AVC, true, false);

        if (h264SoftwareEncoder != null) {
            videoEncoders.add(h264SoftwareEncoder);
        }

        VideoCapability hevcSoftwareEncoder = a_2.probeVideoCodec(MediaFormat.MIMETYPE_VIDEO_HEVC, true, false);

        if (hevcSoftwareEncoder != null) {
            videoEncoders.add(hevcSoftwareEncoder);
        }

        VideoCapability vp8SoftwareEncoder = a_2.probeVideoCodec(MediaFormat.MIMETYPE_VIDEO_VP8, true, false);

        if (vp8SoftwareEncoder != null) {
            videoEncoders.add(vp8SoftwareEncoder);
        }

        VideoCapability vp9SoftwareEncoder = a_2.probeVideoCodec(MediaFormat.MIMETYPE_VIDEO_VP9, true, false);

        if (vp9SoftwareEncoder != null) {
            videoEncoders.add(vp9SoftwareEncoder);
        }

        // toArray fills the given array in place because its size equals the list size.
        this.mVideoEncoders = new VideoCapability[videoEncoders.size()];
        videoEncoders.toArray(this.mVideoEncoders);

        a_2.logDebug(TAG, "init get platform video decoders");

        // Mirrors the encoder block with the second probe argument false, again four probes with
        // the third argument true followed by four with false.
        ArrayList<VideoCapability> videoDecoders = new ArrayList<>();

        VideoCapability h264HardwareDecoder = a_2.probeVideoCodec(MediaFormat.MIMETYPE_VIDEO_AVC, false, true);

        if (h264HardwareDecoder != null) {
            videoDecoders.add(h264HardwareDecoder);
        }

        VideoCapability hevcHardwareDecoder = a_2.probeVideoCodec(MediaFormat.MIMETYPE_VIDEO_HEVC, false, true);

        if (hevcHardwareDecoder != null) {
            videoDecoders.add(hevcHardwareDecoder);
        }

        VideoCapability vp8HardwareDecoder = a_2.probeVideoCodec(MediaFormat.MIMETYPE_VIDEO_VP8, false, true);

        if (vp8HardwareDecoder != null) {
            videoDecoders.add(vp8HardwareDecoder);
        }

        VideoCapability vp9HardwareDecoder = a_2.probeVideoCodec(MediaFormat.MIMETYPE_VIDEO_VP9, false, true);

        if (vp9HardwareDecoder != null) {
            videoDecoders.add(vp9HardwareDecoder);
        }

        VideoCapability h264SoftwareDecoder = a_2.probeVideoCodec(MediaFormat.MIMETYPE_VIDEO_AVC, false, false);

        if (h264SoftwareDecoder != null) {
            videoDecoders.add(h264SoftwareDecoder);
        }

        VideoCapability hevcSoftwareDecoder = a_2.probeVideoCodec(MediaFormat.MIMETYPE_VIDEO_HEVC, false, false);

        if (hevcSoftwareDecoder != null) {
            videoDecoders.add(hevcSoftwareDecoder);
        }

        VideoCapability vp8SoftwareDecoder = a_2.probeVideoCodec(MediaFormat.MIMETYPE_VIDEO_VP8, false, false);

        if (vp8SoftwareDecoder != null) {
            videoDecoders.add(vp8SoftwareDecoder);
        }

        VideoCapability vp9SoftwareDecoder = a_2.probeVideoCodec(MediaFormat.MIMETYPE_VIDEO_VP9, false, false);

        if (vp9SoftwareDecoder != null) {
            videoDecoders.add(vp9SoftwareDecoder);
        }

        this.mVideoDecoders = new VideoCapability[videoDecoders.size()];
        videoDecoders.toArray(this.mVideoDecoders);

        a_2.logDebug(TAG, "init get platform audio encoders");

        // Five audio MIME types, G.711 A-law, G.711 mu-law, Vorbis, AAC and Opus, probed with the
        // third argument true and then false, so this array has between 0 and 10 entries.
        ArrayList<AudioCapability> audioEncoders = new ArrayList<>();

        AudioCapability g711aHardwareEncoder = a_2.probeAudioCodec(MediaFormat.MIMETYPE_AUDIO_G711_ALAW, true, true);

        if (g711aHardwareEncoder != null) {
            audioEncoders.add(g711aHardwareEncoder);
        }

        AudioCapability g711uHardwareEncoder = a_2.probeAudioCodec(MediaFormat.MIMETYPE_AUDIO_G711_MLAW, true, true);

        if (g711uHardwareEncoder != null) {
            audioEncoders.add(g711uHardwareEncoder);
        }

        AudioCapability vorbisHardwareEncoder = a_2.probeAudioCodec(MediaFormat.MIMETYPE_AUDIO_VORBIS, true, true);

        if (vorbisHardwareEncoder != null) {
            audioEncoders.add(vorbisHardwareEncoder);
        }

        AudioCapability aacHardwareEncoder = a_2.probeAudioCodec(MediaFormat.MIMETYPE_AUDIO_AAC, true, true);

        if (aacHardwareEncoder != null) {
            audioEncoders.add(aacHardwareEncoder);
        }

        AudioCapability opusHardwareEncoder = a_2.probeAudioCodec(MediaFormat.MIMETYPE_AUDIO_OPUS, true, true);

        if (opusHardwareEncoder != null) {
            audioEncoders.add(opusHardwareEncoder);
        }

        AudioCapability g711aSoftwareEncoder = a_2.probeAudioCodec(MediaFormat.MIMETYPE_AUDIO_G711_ALAW, true, false);

        if (g711aSoftwareEncoder != null) {
            audioEncoders.add(g711aSoftwareEncoder);
        }

        AudioCapability g711uSoftwareEncoder = a_2.probeAudioCodec(MediaFormat.MIMETYPE_AUDIO_G711_MLAW, true, false);

        if (g711uSoftwareEncoder != null) {
            audioEncoders.add(g711uSoftwareEncoder);
        }

        AudioCapability vorbisSoftwareEncoder = a_2.probeAudioCodec(MediaFormat.MIMETYPE_AUDIO_VORBIS, true, false);

        if (vorbisSoftwareEncoder != null) {
            audioEncoders.add(vorbisSoftwareEncoder);
        }

        AudioCapability aacSoftwareEncoder = a_2.probeAudioCodec(MediaFormat.MIMETYPE_AUDIO_AAC, true, false);

        if (aacSoftwareEncoder != null) {
            audioEncoders.add(aacSoftwareEncoder);
        }

        AudioCapability opusSoftwareEncoder = a_2.probeAudioCodec(MediaFormat.MIMETYPE_AUDIO_OPUS, true, false);

        if (opusSoftwareEncoder != null) {
            audioEncoders.add(opusSoftwareEncoder);
        }

        this.mAudioEncoders = new AudioCapability[audioEncoders.size()];
        audioEncoders.toArray(this.mAudioEncoders);

        a_2.logDebug(TAG, "init get platform audio decoders");

        // Same ten probes as the encoders with the second argument false.
        ArrayList<AudioCapability> audioDecoders = new ArrayList<>();

        AudioCapability g711aHardwareDecoder = a_2.probeAudioCodec(MediaFormat.MIMETYPE_AUDIO_G711_ALAW, false, true);

        if (g711aHardwareDecoder != null) {
            audioDecoders.add(g711aHardwareDecoder);
        }

        AudioCapability g711uHardwareDecoder = a_2.probeAudioCodec(MediaFormat.MIMETYPE_AUDIO_G711_MLAW, false, true);

        if (g711uHardwareDecoder != null) {
            audioDecoders.add(g711uHardwareDecoder);
        }

        AudioCapability vorbisHardwareDecoder = a_2.probeAudioCodec(MediaFormat.MIMETYPE_AUDIO_VORBIS, false, true);

        if (vorbisHardwareDecoder != null) {
            audioDecoders.add(vorbisHardwareDecoder);
        }

        AudioCapability aacHardwareDecoder = a_2.probeAudioCodec(MediaFormat.MIMETYPE_AUDIO_AAC, false, true);

        if (aacHardwareDecoder != null) {
            audioDecoders.add(aacHardwareDecoder);
        }

        AudioCapability opusHardwareDecoder = a_2.probeAudioCodec(MediaFormat.MIMETYPE_AUDIO_OPUS, false, true);

        if (opusHardwareDecoder != null) {
            audioDecoders.add(opusHardwareDecoder);
        }

        AudioCapability g711aSoftwareDecoder = a_2.probeAudioCodec(MediaFormat.MIMETYPE_AUDIO_G711_ALAW, false, false);

        if (g711aSoftwareDecoder != null) {
            audioDecoders.add(g711aSoftwareDecoder);
        }

        AudioCapability g711uSoftwareDecoder = a_2.probeAudioCodec(MediaFormat.MIMETYPE_AUDIO_G711_MLAW, false, false);

        if (g711uSoftwareDecoder != null) {
            audioDecoders.add(g711uSoftwareDecoder);
        }

        AudioCapability vorbisSoftwareDecoder = a_2.probeAudioCodec(MediaFormat.MIMETYPE_AUDIO_VORBIS, false, false);

        if (vorbisSoftwareDecoder != null) {
            audioDecoders.add(vorbisSoftwareDecoder);
        }

        AudioCapability aacSoftwareDecoder = a_2.probeAudioCodec(MediaFormat.MIMETYPE_AUDIO_AAC, false, false);

        if (aacSoftwareDecoder != null) {
            audioDecoders.add(aacSoftwareDecoder);
        }

        AudioCapability opusSoftwareDecoder = a_2.probeAudioCodec(MediaFormat.MIMETYPE_AUDIO_OPUS, false, false);

        if (opusSoftwareDecoder != null) {
            audioDecoders.add(opusSoftwareDecoder);
        }

        // The arrays are filled before initDeam runs, so they hold probe results even when native
        // init fails.
        this.mAudioDecoders = new AudioCapability[audioDecoders.size()];
        audioDecoders.toArray(this.mAudioDecoders);

        return initDeam(config, timeout);
    }

    /**
     * Returns -1 without pushing any config or starting the timer if nativeDeamInit returns
     * nonzero, leaving mInitialized false. Otherwise pushes every config entry, optionally
     * schedules the timer, marks the instance initialized and returns 0. The config-add return
     * values are not checked.
     */
    private int initDeam(DeamConfig config, int timeout) {
        String root = config.rootPath;
        ArrayList<Pair<Integer, Integer>> videoFeatures = config.videoFeatures;
        ArrayList<Pair<Integer, Integer>> audioFeatures = config.audioFeatures;

        a_2.logDebug(TAG, "~~~~~~~~~~~~~~~~~~~~~~~~~~~ init config");
        a_2.logDebug(TAG, "initDeam rootfs   " + root);
        a_2.logDebug(TAG, "initDeam cache    " + config.cachePath);
        a_2.logDebug(TAG, "~~~~~~~~~~~~~~~~~~~~~~~~~~~ init config");

        if (nativeDeamInit(mContext) != 0) {
            a_2.logError(TAG, "initDeam failed on nativeDeamInit");
            return -1;
        }

        // The same key is used twice, with index 0 for the root path and index 1 for the cache
        // path.
        nativeDeamConfigAddString("fs.path", 0, root);
        nativeDeamConfigAddString("fs.path", 1, config.cachePath);

        nativeDeamConfigAddNumber32("frmwrk.aud.prov.pipe",          0, config.audioProviderPipe);
        nativeDeamConfigAddNumber32("frmwrk.vid.prov.pipe",          0, config.videoProviderPipe);
        nativeDeamConfigAddNumber32("frmwrk.aud.cons.pipe",          0, config.audioConsumerPipe);
        nativeDeamConfigAddNumber32("frmwrk.vid.cons.pipe",          0, config.videoConsumerPipe);
        // Process values use index 0 for the primary value and index 1, just below, for the
        // secondary one on the same key; configureAudioProcessing and configureVideoProcessing
        // write into these same keys.
        nativeDeamConfigAddNumber32("frmwrk.aud.prov.proc",          0, config.audioProviderProcess);
        nativeDeamConfigAddNumber32("frmwrk.vid.prov.proc",          0, config.videoProviderProcess);
        nativeDeamConfigAddNumber32("frmwrk.aud.cons.proc",          0, config.audioConsumerProcess);
        nativeDeamConfigAddNumber32("frmwrk.vid.cons.proc",          0, config.videoConsumerProcess);

        nativeDeamConfigAddNumber32("frmwrk.aud.prov.proc",          1, config.audioProviderProcessSecondary);
        nativeDeamConfigAddNumber32("frmwrk.vid.prov.proc",          1, config.videoProviderProcessSecondary);
        nativeDeamConfigAddNumber32("frmwrk.aud.cons.proc",          1, config.audioConsumerProcessSecondary);
        nativeDeamConfigAddNumber32("frmwrk.vid.cons.proc",          1, config.videoConsumerProcessSecondary);

        // Each Pair supplies the index (first) and value (second). Example: Pair(3, 7) becomes
        // value 7 at index 3 of "frmwrk.aud.ftrs". A null first or second throws
        // NullPointerException on unboxing.
        for (int index = 0; index < audioFeatures.size(); ++index) {
            Integer idx = audioFeatures.get(index).first;
            Integer val = audioFeatures.get(index).second;

            nativeDeamConfigAddNumber32("frmwrk.aud.ftrs", idx, val);
        }

        for (int index = 0; index < videoFeatures.size(); ++index) {
            Integer idx = videoFeatures.get(index).first;
            Integer val = videoFeatures.get(index).second;

            nativeDeamConfigAddNumber32("frmwrk.vid.ftrs", idx, val);
        }

        // timeout is both the initial delay and the period in ms: timeout 5000 runs the task after
        // 5000 ms and then every 5000 ms. A negative timeout makes Timer.schedule throw
        // IllegalArgumentException; 0 skips the timer.
        if (timeout != 0) {
            a_2.logDebug(TAG, "initDeam create timer with timeout " + timeout);
            mTimer = new Timer();
            mTimerTask = new NotifyTimerTask(0, this);
            mTimer.schedule(mTimerTask, timeout, timeout);
        }

        // Only reached when native init succeeded and every config call has been issued.
        mInitialized = true;
        a_2.logDebug(TAG, "initDeam native inited");

        return 0;
    }

    /**
     * Passes the buffer straight to native code without logging, unlike most media methods here.
     */
    public int mediaAudioPushBuffer(XCXID streamID, ByteBuffer buffer, long timestamp, XCMediaPush telemetry, XCAudioInfo info) {
        return nativeDeamMediaAudioPushBuffer(streamID, buffer, timestamp, telemetry, info);
    }

    public int mediaConfigurePreview(Object surface, Object configuration) {
        a_2.logDebug(TAG, "configure preview");

        return nativeDeamMediaConfigurePreview(surface, configuration);
    }

    /**
     * streamID.getString() is evaluated for the log before the native call, so a null streamID
     * throws NullPointerException in Java.
     */
    public int mediaCreateVirtualAudioDevice(XCAudioDimension audioDimension, int audioSource, int audioEncoding, int audioInput, int audioOutput, XCXID streamID, String streamName) {
        a_2.logDebug(TAG, "create audio device " + streamID.getString());

        return nativeDeamMediaCreateVirtualAudioDevice(audioDimension, audioSource, audioEncoding, audioInput, audioOutput, streamID, streamName);
    }

    /**
     * Three resolutions (source, destination, maximum) and the encoder settings go to the native
     * side in this order; as above, a null streamID fails in the log call.
     */
    public int mediaCreateVirtualVideoDevice(XCVideoResolution source, XCVideoResolution destination, XCVideoResolution maximum, int deviceType, int bitrate, int profile, int level, XCXID streamID, String streamName) {
        a_2.logDebug(TAG, "create video device " + streamID.getString());

        return nativeDeamMediaCreateVirtualVideoDevice(source, destination, maximum, deviceType, bitrate, profile, level, streamID, streamName);
    }

    /**
     * The destroy methods take an index plus the stream identifier, matching the native parameter
     * order.
     */
    public int mediaDestroyVirtualAudioDevice(int index, XCXID streamID) {
        a_2.logDebug(TAG, "destroy audio device " + streamID.getString());

        return nativeDeamMediaDestroyVirtualAudioDevice(index, streamID);
    }

    public int mediaDestroyVirtualVideoDevice(int index, XCXID streamID) {
        a_2.logDebug(TAG, "destroy video device " + streamID.getString());

        return nativeDeamMediaDestroyVirtualVideoDevice(index, streamID);
    }

    /**
     * Each media getter wraps the native result in a new XCValue or similar object.
     */
    public XCValue mediaGetBrightness() {
        a_2.logDebug(TAG, "get brightness");

        return new XCValue(nativeDeamMediaGetBrightness());
    }

    public XCValue mediaGetContrast() {
        a_2.logDebug(TAG, "get contrast");

        return new XCValue(nativeDeamMediaGetContrast());
    }

    /**
     * Wraps the native codec description in a new XCCodecMedia; type and index select which entry
     * the native side returns.
     */
    public XCCodecMedia mediaGetDecoder(int type, int index) {
        a_2.logDebug(TAG, "get decoder type " + type + " index " + index);

        return new XCCodecMedia(nativeDeamMediaGetDecoder(type, index));
    }

    /**
     * The count getters return the native long unchanged; mediaGetDecoder and mediaGetEncoder take
     * int indexes.
     */
    public long mediaGetDecodersCount(int type) {
        Log2.logValue("type ", type, TAG);
        return nativeDeamMediaGetDecodersCount(type);
    }

    public XCCodecMedia mediaGetEncoder(int type, int index) {
        a_2.logDebug(TAG, "get encoder type " + type + " index " + index);

        return new XCCodecMedia(nativeDeamMediaGetEncoder(type, index));
    }

    public long mediaGetEncodersCount(int type) {
        Log2.logValue("type ", type, TAG);

        return nativeDeamMediaGetEncodersCount(type);
    }

    public XCValue mediaGetHue() {
        a_2.logDebug(TAG, "get hue");

        return new XCValue(nativeDeamMediaGetHue());
    }

    public XCValue mediaGetSaturation() {
        a_2.logDebug(TAG, "get saturation");

        return new XCValue(nativeDeamMediaGetSaturation());
    }

    /**
     * Paired with mediaGetVideoResolutionCount: a caller can read the count and then request each
     * index from 0 up to count - 1.
     */
    public XCVideoResolution mediaGetVideoResolution(XCXID deviceID, long index) {
        a_2.logDebug(TAG, "get resolution " + deviceID.getString() + " index " + index);
        return new XCVideoResolution(nativeDeamMediaGetVideoResolution(deviceID, index));
    }

    public long mediaGetVideoResolutionCount(XCXID deviceID) {
        a_2.logDebug(TAG, "get resolution count " + deviceID.getString());
        return nativeDeamMediaGetVideoResolutionCount(deviceID);
    }

    /**
     * The reset methods take only the device type; the set methods further down also take a device
     * identifier.
     */
    public int mediaResetEntryDevice(int type) {
        a_2.logDebug(TAG, "reset entry device");
        return nativeDeamMediaResetEntryDevice(type);
    }

    public int mediaResetSourceDevice(int type) {
        a_2.logDebug(TAG, "reset source device");
        return nativeDeamMediaResetSourceDevice(type);
    }

    public int mediaSelectDecoder(int type, int option) {
        a_2.logDebug(TAG, "set decoder type " + type + " index " + option);
        return nativeDeamMediaSelectDecoder(type, option);
    }

    public int mediaSelectEncoder(int type, int option) {
        a_2.logDebug(TAG, "set encoder type " + type + " index " + option);
        return nativeDeamMediaSelectEncoder(type, option);
    }

    /**
     * resolution.toString() is evaluated for the log, so a null resolution throws
     * NullPointerException before the native call.
     */
    public int mediaSelectVideoResolution(XCXID deviceID, XCVideoResolution resolution) {
        a_2.logDebug(TAG, "select resolution " + deviceID.getString() + " resolution " + resolution.toString());
        return nativeDeamMediaSelectVideoResolution(deviceID, resolution);
    }

    /**
     * The mediaSend methods return the native long; the mediaSet methods further down return the
     * native int.
     */
    public long mediaSendSetBitratePolicy(int policy) {
        Log2.logValue("set policy ", policy, TAG);
        return nativeDeamMediaSendSetBitratePolicy(policy);
    }

    /**
     * value.value is read for the log, so a null XCValue throws NullPointerException before
     * reaching native code.
     */
    public long mediaSendSetBrightness(XCValue value) {
        a_2.logDebug(TAG, "send brightness " + value.value);
        return nativeDeamMediaSendSetBrightness(value);
    }

    public long mediaSendSetContrast(XCValue value) {
        a_2.logDebug(TAG, "send contrast " + value.value);
        return nativeDeamMediaSendSetContrast(value);
    }

    public long mediaSendSetDelayPreview(int delay) {
        Log2.logValue("set delay preview ", delay, TAG);
        return nativeDeamMediaSendSetDelayPreview(delay);
    }

    public long mediaSendSetForceAspectRatio(boolean stretch) {
        a_2.logDebug(TAG, "set force ratio " + stretch);
        return nativeDeamMediaSendSetForceAspectRatio(stretch);
    }

    public long mediaSendSetHue(XCValue value) {
        a_2.logDebug(TAG, "send hue " + value.value);
        return nativeDeamMediaSendSetHue(value);
    }

    public long mediaSendSetSaturation(XCValue value) {
        a_2.logDebug(TAG, "send saturation " + value.value);
        return nativeDeamMediaSendSetSaturation(value);
    }

    public long mediaSendSetScale(double scaleX, double scaleY) {
        a_2.logDebug(TAG, "set scale x " + scaleX + " y " + scaleY);
        return nativeDeamMediaSendSetScale(scaleX, scaleY);
    }

    /**
     * Maps to nativeDeamMediaSendPreviewStart; the native name puts Preview before Start.
     */
    public long mediaSendStartPreview() {
        a_2.logDebug(TAG, "start preview");
        return nativeDeamMediaSendPreviewStart();
    }

    public long mediaSendStopPreview() {
        a_2.logDebug(TAG, "stop preview");
        return nativeDeamMediaSendPreviewStop();
    }

    /**
     * The mediaSet methods call different native functions from the mediaSend methods with the
     * same XCValue argument and return int instead of long.
     */
    public int mediaSetBrightness(XCValue value) {
        a_2.logDebug(TAG, "set brightness " + value.value);
        return nativeDeamMediaSetBrightness(value);
    }

    public int mediaSetContrast(XCValue value) {
        a_2.logDebug(TAG, "set contrast " + value.value);
        return nativeDeamMediaSetContrast(value);
    }

    public int mediaSetEntryDevice(int type, XCXID deviceID) {
        a_2.logDebug(TAG, "set entry device " + deviceID.getString());
        return nativeDeamMediaSetEntryDevice(type, deviceID);
    }

    public int mediaSetHue(XCValue value) {
        a_2.logDebug(TAG, "set hue " + value.value);
        return nativeDeamMediaSetHue(value);
    }

    public int mediaSetSaturation(XCValue value) {
        a_2.logDebug(TAG, "set saturation " + value.value);
        return nativeDeamMediaSetSaturation(value);
    }

    public int mediaSetSourceDevice(int type, XCXID deviceID) {
        a_2.logDebug(TAG, "set source device " + deviceID.getString());
        return nativeDeamMediaSetSourceDevice(type, deviceID);
    }

    /**
     * Video counterpart of mediaAudioPushBuffer, passing straight through without logging.
     */
    public int mediaVideoPushBuffer(XCXID streamID, ByteBuffer buffer, long timestamp, XCMediaPush telemetry, XCVideoInfo info) {
        return nativeDeamMediaVideoPushBuffer(streamID, buffer, timestamp, telemetry, info);
    }

    /**
     * userID.getHexString() is evaluated for the log, so a null userID throws NullPointerException
     * before the native call.
     */
    public long nodeSendAddBan(XCXID userID) {
        a_2.logDebug(TAG, "add ban " + userID.getHexString());
        return nativeDeamNodeSendAddBan(userID);
    }

    public long nodeSendConnect(XCAddress IP) {
        a_2.logDebug(TAG, "connect");
        return nativeDeamNodeSendConnect(IP);
    }

    public long nodeSendDeleteBan(XCXID userID) {
        a_2.logDebug(TAG, "delete ban " + userID.getHexString());
        return nativeDeamNodeSendDeleteBan(userID);
    }

    public long nodeSendDisconnect(XCAddress IP) {
        a_2.logDebug(TAG, "disconnect");
        return nativeDeamNodeSendDisconnect(IP);
    }

    /**
     * Sends raw bytes under the given field identifier; nodeSendStatus below uses the same native
     * call.
     */
    public long nodeSendField(XCXID fieldID, byte[] data) {
        a_2.logDebug(TAG, "update node field " + fieldID.getString());
        return nativeDeamNodeSendField(fieldID, data);
    }

    public long nodeSendLinkAdd(XCNetwork link) {
        a_2.logDebug(TAG, "link add");
        return nativeDeamNodeSendLinkAdd(link);
    }

    public long nodeSendLinkDel(XCNetwork link) {
        a_2.logDebug(TAG, "link del");
        return nativeDeamNodeSendLinkDel(link);
    }

    public long nodeSendRequestIfaces() {
        a_2.logDebug(TAG, "node request ifaces");
        return nativeDeamNodeSendRequestIfaces();
    }

    public long nodeSendRequestState() {
        a_2.logDebug(TAG, "node request state");
        return nativeDeamNodeSendRequestState();
    }

    public long nodeSendResync() {
        a_2.logDebug(TAG, "node resync");
        return nativeDeamNodeSendResync();
    }

    /**
     * Builds the field identifier from the fixed string "status.online.value" and sends the status
     * text as bytes from String.getBytes(), which uses the platform default charset. A null status
     * throws NullPointerException at getBytes.
     */
    public long nodeSendStatus(String status) {
        XCXID statusID = new XCXID();
        a_2.logDebug(TAG, "set node status " + status);
        statusID.setFromString("status.online.value");
        return nativeDeamNodeSendField(statusID, status.getBytes());
    }

    /**
     * Each sequencer method wraps the native XCXID in a new XCXID; the unique variant also takes a
     * target identifier and a salt.
     */
    public XCXID sequencerGenerateSimpleID(int type) {
        return new XCXID(nativeDeamSequencerGenerateSimpleID(type));
    }

    public XCXID sequencerGenerateUniqueID(XCXID targetID, int salt) {
        return new XCXID(nativeDeamSequencerGenerateUniqueID(targetID, salt));
    }

    /**
     * Both values are passed unchanged to nativeDeamActionWait; waitNotify does the same for
     * nativeDeamNotifyWait.
     */
    public void waitAction(long milliseconds, long microseconds) {
        a_2.logDebug(TAG, "wait " + milliseconds + " nsec " + microseconds);

        nativeDeamActionWait(milliseconds, microseconds);
    }

    public void waitNotify(long milliseconds, long microseconds) {
        a_2.logDebug(TAG, "wait " + milliseconds + " nsec " + microseconds);

        nativeDeamNotifyWait(milliseconds, microseconds);
    }

    // region JNI call

    private native int                  nativeDeamActionWait(long seconds, long nanoseconds);
    /**
     * Every native method below is bound to the library loaded in the constructor; if that load
     * failed, calling any of them throws UnsatisfiedLinkError.
     */
    private native long                 nativeDeamBackground(long timeout);
    private native XCXID                nativeDeamBuildChannelID(int type, int option);
    private native XCXID                nativeDeamBuildStreamID(int type, int index, int option);
    private native int                  nativeDeamCodecAudioAdd(XCCodecAudioParams audio);
    private native int                  nativeDeamCodecVideoAdd(XCCodecVideoParams video);
    private native int		            nativeDeamConfigureBegin();
    private native int                  nativeDeamConfigAddNumber32(String field, int index, int number);
    private native int                  nativeDeamConfigAddNumber64(String field, int index, long number);
    private native int                  nativeDeamConfigAddString(String field, int index, String string);
    private native int		            nativeDeamConfigureEnd();
    private native int                  nativeDeamConfigureField(XCXID fieldID, byte[] value);
    private native int                  nativeDeamConnectorChannelBind(XCXID channelID, XCXID sessionID);
    private native boolean              nativeDeamConnectorChannelIsBinded(XCXID channelID);
    private native boolean              nativeDeamConnectorChannelIsInProgress(XCXID channelID);
    private native boolean              nativeDeamConnectorChannelIsIncoming(XCXID channelID);
    private native boolean              nativeDeamConnectorChannelIsOutgoing(XCXID channelID);
    private native int                  nativeDeamConnectorChannelUnbind(XCXID sessionID);
    private native XCXID                nativeDeamConnectorGetBindedChannelID(XCXID sessionID);
    private native XCXID                nativeDeamConnectorGetBindedSessionID(XCXID channelID);
    private native XCXID                nativeDeamConnectorGetConfiguredChannelID(XCXID sessionID);
    private native XCXID                nativeDeamConnectorGetConfiguredSessionID(XCXID channelID);
    private native XCXID                nativeDeamConnectorGetInProgressChannelID(XCXID sessionID);
    private native XCXID                nativeDeamConnectorGetInProgressSessionID(XCXID channelID);
    private native boolean              nativeDeamConnectorIsBroadcast();
    private native boolean              nativeDeamConnectorIsInProgress();
    private native int                  nativeDeamConnectorStartBroadcast();
    private native int                  nativeDeamConnectorStopBroadcast();
    private native int                  nativeDeamConnectorSync();
    private native void                 nativeDeamDone();
    private native long                 nativeDeamFire(long timeout);
    private native long                 nativeDeamForeground(XCForegroundParams fg, long timeout);
    private native long                 nativeDeamFreeze(long timeout);
    private native int                  nativeDeamGetCPUType();
    private native XCXID                nativeDeamGetFirstUUID();
    private native XCXID                nativeDeamGetInvalidUUID();
    private native XCXID                nativeDeamGetLastUUID();
    private native int		            nativeDeamInit(Context context);
    private native int                  nativeDeamMediaAudioPushBuffer(XCXID streamID, ByteBuffer buffer, long timestamp, XCMediaPush telemetry, XCAudioInfo info);
    private native int                  nativeDeamMediaConfigurePreview(Object surface, Object configuration);
    private native int                  nativeDeamMediaCreateVirtualAudioDevice(XCAudioDimension audioDimension, int audioSource, int audioEncoding, int audioInput, int audioOutput, XCXID streamID, String streamName);
    private native int                  nativeDeamMediaCreateVirtualVideoDevice(XCVideoResolution source, XCVideoResolution destination, XCVideoResolution maximum, int deviceType, int bitrate, int profile, int level, XCXID streamID, String streamName);
    private native int                  nativeDeamMediaDestroyVirtualAudioDevice(int type, XCXID streamID);
    private native int                  nativeDeamMediaDestroyVirtualVideoDevice(int type, XCXID streamID);
    private native XCValue              nativeDeamMediaGetBrightness();
    private native XCValue              nativeDeamMediaGetContrast();
    private native XCCodecMedia         nativeDeamMediaGetDecoder(int type, int option);
    private native long                 nativeDeamMediaGetDecodersCount(int type);
    private native XCCodecMedia         nativeDeamMediaGetEncoder(int type, int option);
    private native long                 nativeDeamMediaGetEncodersCount(int type);
    private native XCValue              nativeDeamMediaGetHue();
    private native XCValue              nativeDeamMediaGetSaturation();
    private native XCVideoResolution    nativeDeamMediaGetVideoResolution(XCXID deviceID, long index);
    private native long                 nativeDeamMediaGetVideoResolutionCount(XCXID deviceID);
    private native int                  nativeDeamMediaResetEntryDevice(int type);
    private native int                  nativeDeamMediaResetSourceDevice(int type);
    private native int                  nativeDeamMediaSelectDecoder(int type, int option);
    private native int                  nativeDeamMediaSelectEncoder(int type, int option);
    private native int                  nativeDeamMediaSelectVideoResolution(XCXID deviceID, XCVideoResolution resolution);
    private native long                 nativeDeamMediaSendPreviewStart();
    private native long                 nativeDeamMediaSendPreviewStop();
    private native long                 nativeDeamMediaSendSetBitratePolicy(int policy);
    private native long                 nativeDeamMediaSendSetBrightness(XCValue value);
    private native long                 nativeDeamMediaSendSetContrast(XCValue value);
    private native long                 nativeDeamMediaSendSetDelayPreview(int timeout);
    private native long                 nativeDeamMediaSendSetForceAspectRatio(boolean stretch);
    private native long                 nativeDeamMediaSendSetHue(XCValue value);
    private native long                 nativeDeamMediaSendSetSaturation(XCValue value);
    private native long                 nativeDeamMediaSendSetScale(double scaleX, double scaleY);
    private native int                  nativeDeamMediaSetBrightness(XCValue value);
    private native int                  nativeDeamMediaSetContrast(XCValue value);
    private native int                  nativeDeamMediaSetEntryDevice(int type, XCXID streamID);
    private native int                  nativeDeamMediaSetHue(XCValue value);
    private native int                  nativeDeamMediaSetSaturation(XCValue value);
    private native int                  nativeDeamMediaSetSourceDevice(int type, XCXID streamID);
    private native int                  nativeDeamMediaVideoPushBuffer(XCXID streamID, ByteBuffer buffer, long timestamp, XCMediaPush telemetry, XCVideoInfo info);
    private native long                 nativeDeamNodeSendAddBan(XCXID userID);
    private native long                 nativeDeamNodeSendConnect(XCAddress IP);
    private native long                 nativeDeamNodeSendDeleteBan(XCXID userID);
    private native long                 nativeDeamNodeSendDisconnect(XCAddress IP);
    private native long                 nativeDeamNodeSendField(XCXID fieldID, byte[] value);
    private native long                 nativeDeamNodeSendLinkAdd(XCNetwork link);
    private native long                 nativeDeamNodeSendLinkDel(XCNetwork link);
    private native long                 nativeDeamNodeSendRequestIfaces();
    private native long                 nativeDeamNodeSendRequestState();
    private native long                 nativeDeamNodeSendResync();
    private native int                  nativeDeamNotifyWait(long timeout, long epsilon);
    private native int                  nativeDeamResourceAddNumber(String field, int index, long number);
    private native int                  nativeDeamResourceAddString(String field, int index, String string);
    private native XCXID             	nativeDeamSequencerGenerateSimpleID(int salt);
    private native XCXID             	nativeDeamSequencerGenerateUniqueID(XCXID baseID, int salt);

    // endregion

    private void nativeDeamNotifyBroadcastStart(XCXID channelID, XCXID syncID) {
        // Each notifier below builds an Intent on the same action, adds its data plus an integer
        // NOTIFY code and sends it through LocalBroadcastManager, which delivers only inside this
        // process. Receivers tell the events apart by the NOTIFY code alone. All need mContext
        // from init.
        a_2.logDebug(TAG, "nativeDeamNotifyBroadcastStart");

        Intent intent = new Intent("net.local.notify.deam");
        intent.putExtra("NOTIFY", 64);
        // Both identifiers are copied into new XCXID objects, so the intent does not hold the
        // objects the caller passed in.
        intent.putExtra("CHANNELID", new XCXID(channelID));
        intent.putExtra("SYNCID", new XCXID(syncID));
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * Same extras as the broadcast-start notifier, with NOTIFY 65 instead of 64.
     */
    private void nativeDeamNotifyBroadcastStop(XCXID channelID, XCXID syncID) {
        a_2.logDebug(TAG, "nativeDeamNotifyBroadcastStop");

        Intent intent = new Intent("net.local.notify.deam");
        intent.putExtra("NOTIFY", 65);
        intent.putExtra("CHANNELID", new XCXID(channelID));
        intent.putExtra("SYNCID", new XCXID(syncID));
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    private void nativeDeamNotifyChronos(boolean running, long time) {
        a_2.logDebug(TAG, "nativeDeamNotifyChronos");

        Intent intent = new Intent("net.local.notify.deam");
        intent.putExtra("NOTIFY", 80);
        intent.putExtra("STATE", running);
        // time becomes a Date, read as milliseconds since the epoch.
        intent.putExtra("TIME", new Date(time));
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }
    
    /**
     * The connector notifiers share one layout: a ConnectionInfo built from the five arguments
     * goes into MEDIA_PARAMS. Details are empty for all of them except the streaming one, and the
     * NOTIFY codes run from 56 to 63.
     */
    private void nativeDeamNotifyConnectorBinded(XCXID source, XCXID destination, XCXID channelID, XCXID sessionID, XCDirection direction) {
        a_2.logDebug(TAG, "nativeDeamNotifyConnectorBinded");

        ConnectionInfo connectionInfo = new ConnectionInfo(source, destination, channelID, sessionID, direction, "");
        Intent intentConnectorBinded = new Intent("net.local.notify.deam");
        intentConnectorBinded.putExtra("NOTIFY", 57);
        intentConnectorBinded.putExtra("MEDIA_PARAMS", connectionInfo);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intentConnectorBinded);
    }

    /**
     * Code 61; the related connector codes are 56 binding, 57 binded, 58 streaming, 59 busy, 60
     * unbinding, 62 present and 63 close.
     */
    private void nativeDeamNotifyConnectorUnbinded(XCXID source, XCXID destination, XCXID channelID, XCXID sessionID, XCDirection direction) {
        a_2.logDebug(TAG, "nativeDeamNotifyConnectorUnbinded");

        ConnectionInfo connectionInfo = new ConnectionInfo(source, destination, channelID, sessionID, direction, "");
        Intent intentConnectorUnbinded = new Intent("net.local.notify.deam");
        intentConnectorUnbinded.putExtra("NOTIFY", 61);
        intentConnectorUnbinded.putExtra("MEDIA_PARAMS", connectionInfo);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intentConnectorUnbinded);
    }

    private void nativeDeamNotifyConnectorBinding(XCXID source, XCXID destination, XCXID channelID, XCXID sessionID, XCDirection direction) {
        a_2.logDebug(TAG, "nativeDeamNotifyConnectorBinding");

        ConnectionInfo connectionInfo = new ConnectionInfo(source, destination, channelID, sessionID, direction, "");
        Intent intentConnectorBinding = new Intent("net.local.notify.deam");
        intentConnectorBinding.putExtra("NOTIFY", 56);
        intentConnectorBinding.putExtra("MEDIA_PARAMS", connectionInfo);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intentConnectorBinding);
    }

    private void nativeDeamNotifyConnectorUnbinding(XCXID source, XCXID destination, XCXID channelID, XCXID sessionID, XCDirection direction) {
        a_2.logDebug(TAG, "nativeDeamNotifyConnectorUnbinding");

        ConnectionInfo connectionInfo = new ConnectionInfo(source, destination, channelID, sessionID, direction, "");
        Intent intentConnectorUnbinding = new Intent("net.local.notify.deam");
        intentConnectorUnbinding.putExtra("NOTIFY", 60);
        intentConnectorUnbinding.putExtra("MEDIA_PARAMS", connectionInfo);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intentConnectorUnbinding);
    }

    private void nativeDeamNotifyConnectorPresent(XCXID source, XCXID destination, XCXID channelID, XCXID sessionID, XCDirection direction) {
        a_2.logDebug(TAG, "nativeDeamNotifyConnectorPresent");

        ConnectionInfo connectionInfo = new ConnectionInfo(source, destination, channelID, sessionID, direction, "");
        Intent intentConnectorPresent = new Intent("net.local.notify.deam");
        intentConnectorPresent.putExtra("NOTIFY", 62);
        intentConnectorPresent.putExtra("MEDIA_PARAMS", connectionInfo);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intentConnectorPresent);
    }

    private void nativeDeamNotifyConnectorClose(XCXID source, XCXID destination, XCXID channelID, XCXID sessionID, XCDirection direction) {
        a_2.logDebug(TAG, "nativeDeamNotifyConnectorClose");

        ConnectionInfo connectionInfo = new ConnectionInfo(source, destination, channelID, sessionID, direction, "");
        Intent intentConnectorClose = new Intent("net.local.notify.deam");
        intentConnectorClose.putExtra("NOTIFY", 63);
        intentConnectorClose.putExtra("MEDIA_PARAMS", connectionInfo);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intentConnectorClose);
    }

    private void nativeDeamNotifyConnectorBusy(XCXID source, XCXID destination, XCXID channelID, XCXID sessionID, XCDirection direction) {
        a_2.logDebug(TAG, "nativeDeamNotifyConnectorBusy");

        ConnectionInfo connectionInfo = new ConnectionInfo(source, destination, channelID, sessionID, direction, "");
        Intent intentConnectorBusy = new Intent("net.local.notify.deam");
        intentConnectorBusy.putExtra("NOTIFY", 59);
        intentConnectorBusy.putExtra("MEDIA_PARAMS", connectionInfo);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intentConnectorBusy);
    }

    /**
     * The only connector notifier that forwards its details text into ConnectionInfo instead of an
     * empty string.
     */
    private void nativeDeamNotifyConnectorStreaming(XCXID source, XCXID destination, XCXID channelID, XCXID sessionID, XCDirection direction, String details) {
        a_2.logDebug(TAG, "nativeDeamNotifyConnectorStreaming");

        ConnectionInfo connectionInfo = new ConnectionInfo(source, destination, channelID, sessionID, direction, details);
        Intent intentConnectorStreaming = new Intent("net.local.notify.deam");
        intentConnectorStreaming.putExtra("NOTIFY", 58);
        intentConnectorStreaming.putExtra("MEDIA_PARAMS", connectionInfo);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intentConnectorStreaming);
    }

    private void nativeDeamNotifyErrorMessage(int major, int minor, String details) {
        a_2.logDebug(TAG, "nativeDeamNotifyErrorMessage major " + major + " minor " + minor + " details " + details);

        // major, minor and details go into the fields of the same names, sent with NOTIFY 96.
        ErrorMessage errorValue = new ErrorMessage(0);
        errorValue.major = major;
        errorValue.minor = minor;
        errorValue.details = details;

        Intent errorMessage = new Intent("net.local.notify.deam");
        errorMessage.putExtra("NOTIFY", 96);
        errorMessage.putExtra("ERROR", errorValue);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(errorMessage);
    }

    /**
     * Fills a SessionInfo and sends it as CHANNEL_INFO with NOTIFY 52. session becomes sourceId
     * and source becomes destId. sourceConfig takes the source position, source FPS and the source
     * and destination resolutions; destConfig takes the destination position, encoder FPS and the
     * capability and encoding resolutions.
     */
    private void nativeDeamNotifyMediaChannelInfo(XCXID session, XCXID source, XCDirection direction, long createdAt, long sourcePosition, long destinationPosition, XCVideoResolution videoSourceResolution, XCVideoResolution videoDestinationResolution, XCVideoResolution videoCapabilityResolution, XCVideoResolution videoEncodingResolution, int videoSourceFPS, int videoEncoderFPS, long sourceMeasuredLatency, long destinationMeasuredLatency, XCAudioDimension audioSourceDimension, XCAudioDimension audioDestinationDimension,XCAudioDimension audioSourceDevice, XCAudioDimension audioDestinationDevice, int videoSourceBitrate, int videoDestinationBitrate) {
        a_2.logDebug(TAG, "nativeDeamNotifyMediaInfo");

        SessionInfo info = new SessionInfo();
        info.sourceId = new XCXID();
        info.destId = new XCXID();
        info.direction = new XCDirection();
        info.createdAt = new Date();
        info.sourceLatency = new LatencyInfo();
        info.destinationLatency = new LatencyInfo();
        info.sourceConfig = new VideoConfig();
        info.destConfig = new VideoConfig();

        info.sourceId = new XCXID(session);
        info.destId = new XCXID(source);
        info.direction = new XCDirection(direction);
        // createdAt is read as milliseconds since the epoch.
        info.createdAt = new Date(createdAt);
        info.sourceLatency.latency = sourceMeasuredLatency;
        new XCAudioDimension(audioSourceDimension);
        new XCAudioDimension(audioDestinationDimension);
        info.destinationLatency.latency = destinationMeasuredLatency;
        new XCAudioDimension(audioSourceDevice);
        new XCAudioDimension(audioDestinationDevice);
        info.sourceConfig.position = sourcePosition;
        info.sourceConfig.frameRate = videoSourceFPS;
        info.sourceConfig.sourceResolution = new XCVideoResolution(videoSourceResolution);
        info.sourceConfig.targetResolution = new XCVideoResolution(videoDestinationResolution);
        info.destConfig.position = destinationPosition;
        info.destConfig.frameRate = videoEncoderFPS;
        info.destConfig.sourceResolution = new XCVideoResolution(videoCapabilityResolution);
        info.destConfig.targetResolution = new XCVideoResolution(videoEncodingResolution);

        Intent intentMediaInfo = new Intent("net.local.notify.deam");
        intentMediaInfo.putExtra("NOTIFY", 52);
        intentMediaInfo.putExtra("CHANNEL_INFO", info);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intentMediaInfo);
    }

    /**
     * Preview start and end carry no extras beyond NOTIFY, 50 for start and 51 for end.
     */
    private void nativeDeamNotifyMediaPreviewEnd() {
        a_2.logDebug(TAG, "nativeDeamNotifyMediaPreviewEnd");

        Intent intentPreview = new Intent("net.local.notify.deam");
        intentPreview.putExtra("NOTIFY", 51);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intentPreview);
    }

    private void nativeDeamNotifyMediaPreviewStart() {
        a_2.logDebug(TAG, "nativeDeamNotifyMediaPreviewStart");

        Intent intentPreview = new Intent("net.local.notify.deam");
        intentPreview.putExtra("NOTIFY", 50);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intentPreview);
    }

    /**
     * streamID goes into the intent as passed, not copied, together with the angle under ROTATION
     * and NOTIFY 54.
     */
    private void nativeDeamNotifyMediaRotation(XCXID streamID, int angle) {
        a_2.logDebug(TAG, "nativeDeamNotifyMediaRotation");

        Intent intentRotation = new Intent("net.local.notify.deam");
        intentRotation.putExtra("NOTIFY", 54);
        intentRotation.putExtra("STREAMID", streamID);
        intentRotation.putExtra("ROTATION", angle);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intentRotation);
    }

    /**
     * Stream end and stream start send the same extras and differ only in NOTIFY, 49 for end and
     * 48 for start; the slice and stream identifiers are copied into new XCXID objects.
     */
    private void nativeDeamNotifyMediaStreamEnd(int audio, int video, XCXID sliceID, XCXID streamID, int direction, int type) {
        a_2.logDebug(TAG, "nativeDeamNotifyMediaStreamEnd");

        Intent intentStreamEnd = new Intent("net.local.notify.deam");
        intentStreamEnd.putExtra("AUDIO_INTERFACES", audio);
        intentStreamEnd.putExtra("VIDEO_INTERFACES", video);
        intentStreamEnd.putExtra("SLOTID", new XCXID(sliceID));
        intentStreamEnd.putExtra("STREAMID", new XCXID(streamID));
        intentStreamEnd.putExtra("FLOW", direction);
        intentStreamEnd.putExtra("FLAGS", type);
        intentStreamEnd.putExtra("NOTIFY", 49);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intentStreamEnd);
    }

    private void nativeDeamNotifyMediaStreamStart(int audio, int video, XCXID sliceID, XCXID streamID, int direction, int type) {
        a_2.logDebug(TAG, "nativeDeamNotifyMediaStreamStart");

        Intent intentStreamStart = new Intent("net.local.notify.deam");
        intentStreamStart.putExtra("AUDIO_INTERFACES", audio);
        intentStreamStart.putExtra("VIDEO_INTERFACES", video);
        intentStreamStart.putExtra("SLOTID", new XCXID(sliceID));
        intentStreamStart.putExtra("STREAMID", new XCXID(streamID));
        intentStreamStart.putExtra("FLOW", direction);
        intentStreamStart.putExtra("FLAGS", type);
        intentStreamStart.putExtra("NOTIFY", 48);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intentStreamStart);
    }

    /**
     * Sends a FrameStats object as TOTAL_INFO with NOTIFY 53, copying the video resolution into a
     * new XCVideoResolution along with the received and dropped byte counts, fps and bitrate.
     */
    private void nativeDeamNotifyMediaTotalInfo(XCAudioDimension audio, XCVideoResolution video, long receivedBytes, long dropBytes, long sentBytes, int fps, long bitrate) {
        a_2.logDebug(TAG, "nativeDeamNotifyMediaTotalInfo");

        FrameStats frameStats = new FrameStats();

        new XCAudioDimension();
        frameStats.resolution = new XCVideoResolution();
        frameStats.receivedBytes = 0L;
        frameStats.droppedBytes = 0L;
        frameStats.fps = 0;
        frameStats.timestamp = new Date();
        frameStats.bitrate = 0L;
        new XCAudioDimension(audio);
        frameStats.resolution = new XCVideoResolution(video);
        frameStats.receivedBytes = receivedBytes;
        frameStats.droppedBytes = dropBytes;
        frameStats.fps = fps;
        frameStats.timestamp = new Date(sentBytes);
        frameStats.bitrate = bitrate;

        Intent mediaTotalInfo = new Intent("net.local.notify.deam");
        mediaTotalInfo.putExtra("NOTIFY", 53);
        mediaTotalInfo.putExtra("TOTAL_INFO", frameStats);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(mediaTotalInfo);
    }

    /**
     * The three interface notifiers send identical extras with copied addresses and differ only in
     * NOTIFY: 34 add, 35 delete, 36 response.
     */
    private void nativeDeamNotifyNodeIfaceAdd(XCAddress address, XCAddress mask, XCAddress broadcast, int flag, String name, String description) {
        a_2.logDebug(TAG, "nativeDeamNotifyNodeIfaceAdd");

        Intent iface = new Intent("net.local.notify.deam");
        iface.putExtra("ADDRESS", new XCAddress(address));
        iface.putExtra("MASK", new XCAddress(mask));
        iface.putExtra("BROADCAST", new XCAddress(broadcast));
        iface.putExtra("FLAGS", flag);
        iface.putExtra("NAME", name);
        iface.putExtra("DESC", description);
        iface.putExtra("NOTIFY", 34);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(iface);
    }

    private void nativeDeamNotifyNodeIfaceDel(XCAddress address, XCAddress mask, XCAddress broadcast, int flag, String name, String description) {
        a_2.logDebug(TAG, "nativeDeamNotifyNodeIfaceDel");

        Intent iface = new Intent("net.local.notify.deam");
        iface.putExtra("ADDRESS", new XCAddress(address));
        iface.putExtra("MASK", new XCAddress(mask));
        iface.putExtra("BROADCAST", new XCAddress(broadcast));
        iface.putExtra("FLAGS", flag);
        iface.putExtra("NAME", name);
        iface.putExtra("DESC", description);
        iface.putExtra("NOTIFY", 35);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(iface);
    }

    private void nativeDeamNotifyNodeIfaceResponse(XCAddress address, XCAddress mask, XCAddress broadcast, int flag, String name, String description) {
        a_2.logDebug(TAG, "nativeDeamNotifyNodeIfaceResponse");

        Intent iface = new Intent("net.local.notify.deam");
        iface.putExtra("ADDRESS", new XCAddress(address));
        iface.putExtra("MASK", new XCAddress(mask));
        iface.putExtra("BROADCAST", new XCAddress(broadcast));
        iface.putExtra("FLAGS", flag);
        iface.putExtra("NAME", name);
        iface.putExtra("DESC", description);
        iface.putExtra("NOTIFY", 36);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(iface);
    }

    /**
     * Carries only a copied address with NOTIFY 33.
     */
    private void nativeDeamNotifyNodeNotConnected(XCAddress address) {
        a_2.logDebug(TAG, "nativeDeamNotifyNodeState");

        Intent nodeState = new Intent("net.local.notify.deam");
        nodeState.putExtra("ADDRESS", new XCAddress(address));
        nodeState.putExtra("NOTIFY", 33);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(nodeState);
    }

    /**
     * Carries the state integer as STATE with NOTIFY 32.
     */
    private void nativeDeamNotifyNodeState(int state) {
        a_2.logDebug(TAG, "nativeDeamNotifyNodeState");

        Intent nodeState = new Intent("net.local.notify.deam");
        nodeState.putExtra("STATE", state);
        nodeState.putExtra("NOTIFY", 32);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(nodeState);
    }

    /**
     * Session create and destroy both send copied session and user identifiers, with NOTIFY 16 for
     * create and 17 for destroy.
     */
    private void nativeDeamNotifySessionCreate(XCXID sessionID, XCXID userID) {
        a_2.logDebug(TAG, "nativeDeamNotifySessionCreate");

        Intent sessionCreate = new Intent("net.local.notify.deam");
        sessionCreate.putExtra("SESSIONID", new XCXID(sessionID));
        sessionCreate.putExtra("USERID", new XCXID(userID));
        sessionCreate.putExtra("NOTIFY", 16);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(sessionCreate);
    }

    private void nativeDeamNotifySessionDestroy(XCXID sessionID, XCXID userID) {
        a_2.logDebug(TAG, "nativeDeamNotifySessionDestroy");

        Intent sessionDestroy = new Intent("net.local.notify.deam");
        sessionDestroy.putExtra("SESSIONID", new XCXID(sessionID));
        sessionDestroy.putExtra("USERID", new XCXID(userID));
        sessionDestroy.putExtra("NOTIFY", 17);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(sessionDestroy);
    }

    /**
     * Code 18 carries the session, the field identifier and the byte buffer.
     */
    private void nativeDeamNotifySessionField(XCXID sessionID, XCXID fieldID, byte[] buffer) {
        a_2.logDebug(TAG, "nativeDeamNotifySessionField");

        Intent sessionField = new Intent("net.local.notify.deam");
        sessionField.putExtra("SESSIONID", new XCXID(sessionID));
        sessionField.putExtra("FIELDID", new XCXID(fieldID));
        // clone() gives the intent its own array, so later writes to buffer do not show in the
        // broadcast. A null buffer throws NullPointerException.
        sessionField.putExtra("BUFFER", buffer.clone());
        sessionField.putExtra("NOTIFY", 18);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(sessionField);
    }

    /**
     * The four arguments are combined into one PeerEndpoint under USER; add uses NOTIFY 22 and
     * delete uses 23.
     */
    private void nativeDeamNotifySessionPeerAdd(XCXID data1, XCXID data2, XCXID data3, XCAddress data4) {
        a_2.logDebug(TAG, "nativeDeamNotifySessionPeerAdd");

        Intent peerAdd = new Intent("net.local.notify.deam");
        peerAdd.putExtra("USER", new PeerEndpoint(data1, data2, data3, data4));
        peerAdd.putExtra("NOTIFY", 22);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(peerAdd);
    }

    private void nativeDeamNotifySessionPeerDelete(XCXID data1, XCXID data2, XCXID data3, XCAddress data4) {
        a_2.logDebug(TAG, "nativeDeamNotifySessionPeerDelete");

        Intent peerDelete = new Intent("net.local.notify.deam");
        peerDelete.putExtra("USER", new PeerEndpoint(data1, data2, data3, data4));
        peerDelete.putExtra("NOTIFY", 23);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(peerDelete);
    }

    /**
     * The state integer itself becomes the NOTIFY code and no other extras are added. Example:
     * notifyState(deam, 32) sends an intent that receivers cannot tell apart by code from a
     * node-state notification, except that it has no STATE extra.
     */
    private void notifyDeamState(int state) {
        a_2.logDebug(TAG, "notifyDeamState " + state);

        Intent intent = new Intent("net.local.notify.deam");
        intent.putExtra("NOTIFY", state);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }
}
