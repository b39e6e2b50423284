/*
 * Process-wide singleton holding one streaming session's settings: pipe and process numbers for
 * audio and video providers and consumers, streamer and system ids, directions, media kinds,
 * feature lists and quality options. getInstance creates it lazily with double-checked locking on
 * the volatile instance field, and reset drops it so the next getInstance builds a fresh object
 * with constructor defaults. The fields themselves are public and read and written without any
 * lock. Code that kept a reference from before a reset goes on using the old object and sees none
 * of the later changes.
 */
package net.dortevo.xctool;

import cache.ConnectorRequest;
import android.util.Pair;
import java.util.ArrayList;
import java.util.Date;

public final class SessionState {
    /**
     * Volatile so the unlocked read in getInstance sees a fully built object or null, never a
     * partly constructed one.
     */
    public static volatile SessionState instance;
    public int audioProviderProcessSecondary;
    public int videoProviderProcessSecondary;
    /**
     * Pairs of integers; starts empty, as does videoFeatures.
     */
    public final ArrayList<Pair<Integer, Integer>> audioFeatures;
    public XCDirection streamerDirection;
    public XCDirection viewerDirection;

    public int videoProviderPipe;
    public int audioConsumerPipe;
    public int audioConsumerProcess;
    public int videoProviderProcess;
    public int videoConsumerPipe;
    public XCXID audioStreamerId;
    public int audioProviderProcess;
    public int audioConsumerProcessSecondary;
    public XCXID videoStreamerId;
    public int videoConsumerProcessSecondary;
    public int audioPermissionState;
    public int videoPermissionState;
    public boolean enableAudioViewer;
    public boolean enableVideoViewer;
    public boolean useAudioPts;
    /**
     * Network interfaces; starts empty.
     */
    public final ArrayList<XCNetwork> interfaces;
    public int sourceFourCC;
    public int destinationFourCC;
    public int streamerAudioMedium;
    public int streamerVideoMedium;
    public int viewerAudioMedium;
    public int viewerVideoMedium;
    public int features;
    public int networkMode;
    public int bitrateMethod;


    public final ArrayList<Pair<Integer, Integer>> videoFeatures;
    public XCDirection binderDirection;
    public XCXID systemId;
    public int videoConsumerProcess;
    public XCXID nodeSessionId;
    public XCXID userId;

    public int audioProviderPipe;
    /**
     * Always -1 once constructed, while discoveryPort starts at 0.
     */
    public final int interfaceNumber;
    public int discoveryPort;
    public ConnectorRequest connectorRequest;
    public ByteArrayObject avatar;
    public ResolutionLevel resolution;
    public LatencyOption delayPreview;
    public ModeHolder bitratePolicy;
    public int cursor;
    public int codecProfile;
    public int runtime;
    public int viewerVideoDecoder;
    public final ArrayList<XCCastMethod> castMethods;

    public SessionState() {
        audioProviderPipe = 0;
        this.videoProviderPipe = 0;
        this.audioConsumerPipe = 0;
        this.videoConsumerPipe = 0;
        this.audioProviderProcess = 0;
        this.videoProviderProcess = 0;
        this.audioConsumerProcess = 0;
        this.videoConsumerProcess = 0;
        this.audioProviderProcessSecondary = 0;
        this.videoProviderProcessSecondary = 0;
        this.audioConsumerProcessSecondary = 0;
        this.videoConsumerProcessSecondary = 0;
        this.interfaceNumber = -1;
        this.discoveryPort = 0;
        this.audioPermissionState = 0;
        this.videoPermissionState = 0;
        this.audioFeatures = new ArrayList<>();
        this.videoFeatures = new ArrayList<>();
        this.streamerDirection = new XCDirection();
        this.viewerDirection = new XCDirection();
        this.binderDirection = new XCDirection();
        this.videoStreamerId = new XCXID();
        this.audioStreamerId = new XCXID();
        this.enableAudioViewer = false;
        this.enableVideoViewer = false;
        this.useAudioPts = false;
        this.connectorRequest = new ConnectorRequest(4, false);
        this.systemId = new XCXID();
        this.nodeSessionId = new XCXID();
        this.userId = new XCXID();
        this.interfaces = new ArrayList<>();

        avatar = new ByteArrayObject();
        // FourCC "NONE"
        this.sourceFourCC = 1162760014;
        // destinationFourCC starts equal to sourceFourCC.
        this.destinationFourCC = 1162760014;
        this.streamerAudioMedium = 0;
        this.streamerVideoMedium = 0;
        // The no-argument ResolutionLevel gives "low".
        this.resolution = new ResolutionLevel();
        this.viewerAudioMedium = 0;
        this.viewerVideoMedium = 0;
        this.features = 0;
        this.networkMode = 0;
        this.delayPreview = new LatencyOption();
        this.bitratePolicy = new ModeHolder();
        this.cursor = 0;
        this.codecProfile = 0;
        this.runtime = 0;
        this.viewerVideoDecoder = 0;
        this.castMethods = new ArrayList<>();
        new Date().setTime(0L);
    }

    /**
     * Clears the singleton under the same lock getInstance uses for creation, so a reset and a
     * creation cannot interleave.
     */
    public static void reset() {
        synchronized (SessionState.class) {
            SessionState.instance = null;
        }
    }

    public static SessionState getInstance() {
        // The volatile field is read once into a local so the fast path returns the same object it
        // tested.
        SessionState state = SessionState.instance;
        if (state == null) {
            synchronized (SessionState.class) {
                // Checked again under the lock: if two threads both saw null outside, the first
                // creates the object and the second finds it set and reuses it.
                if (SessionState.instance == null) {
                    SessionState.instance = new SessionState();
                }
                // Reread inside the lock so the caller gets whatever object the lock holder
                // settled on.
                state = SessionState.instance;
            }
        }
        return state;
    }
}
