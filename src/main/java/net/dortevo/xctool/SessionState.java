package net.dortevo.xctool;

import cache.ConnectorRequest;
import android.util.Pair;
import java.util.ArrayList;
import java.util.Date;

/**
 * Process-wide state reached through getInstance. Only creation and reset lock; the public fields
 * are read and written without synchronization.
 */
public final class SessionState {
    public static volatile SessionState instance;
    public int bitrate;
    public int bufferLevel;
    public final ArrayList<Pair<Integer, Integer>> channelSlots;
    public XCDirection inDirection;
    public XCDirection outDirection;

    public int dropCount;
    public int errorCount;
    public int jitterCount;
    public int lostCount;
    public int retryCount;
    public XCXID sessionId;
    public int packetCount;
    public int sequence;
    public XCXID streamId;
    public int timeoutCount;
    public int startOffset;
    public int endOffset;
    public boolean connected;
    public boolean paused;
    public boolean started;
    public final ArrayList<XCNetwork> listeners;
    public int versionA;
    public int versionB;
    public int mode;
    public int quality;
    public int priority;
    public int level;
    public int phase;
    public int stage;
    public int bitrateMethod;


    public final ArrayList<Pair<Integer, Integer>> pendingItems;
    public XCDirection localDirection;
    public XCXID ownerId;
    public int delayCount;
    public XCXID deviceId;
    public XCXID targetId;

    public int frameCount;
    /**
     * Always -1 once constructed, while index starts at 0.
     */
    public final int invalidIndex;
    public int index;
    public ConnectorRequest lruCache;
    public ByteArrayObject profile;
    public ResolutionLevel resolution;
    public LatencyOption settings;
    public ModeHolder options;
    public int cursor;
    public int offset;
    public int limit;
    public int mark;
    public final ArrayList<XCCastMethod> events;

    public SessionState() {
        frameCount = 0;
        this.dropCount = 0;
        this.errorCount = 0;
        this.retryCount = 0;
        this.packetCount = 0;
        this.lostCount = 0;
        this.jitterCount = 0;
        this.delayCount = 0;
        this.bitrate = 0;
        this.bufferLevel = 0;
        this.sequence = 0;
        this.timeoutCount = 0;
        this.invalidIndex = -1;
        this.index = 0;
        this.startOffset = 0;
        this.endOffset = 0;
        this.channelSlots = new ArrayList<>();
        this.pendingItems = new ArrayList<>();
        this.inDirection = new XCDirection();
        this.outDirection = new XCDirection();
        this.localDirection = new XCDirection();
        this.streamId = new XCXID();
        this.sessionId = new XCXID();
        this.connected = false;
        this.paused = false;
        this.started = false;
        this.lruCache = new ConnectorRequest(4, false);
        this.ownerId = new XCXID();
        this.deviceId = new XCXID();
        this.targetId = new XCXID();
        this.listeners = new ArrayList<>();

        profile = new ByteArrayObject();
        // FourCC "NONE"
        this.versionA = 1162760014;
        // versionB starts equal to versionA.
        this.versionB = 1162760014;
        this.mode = 0;
        this.quality = 0;
        this.resolution = new ResolutionLevel();
        this.priority = 0;
        this.level = 0;
        this.phase = 0;
        this.stage = 0;
        this.settings = new LatencyOption();
        this.options = new ModeHolder();
        this.cursor = 0;
        this.offset = 0;
        this.limit = 0;
        this.mark = 0;
        this.events = new ArrayList<>();
        new Date().setTime(0L);
    }

    /**
     * The next getInstance builds a fresh object with all defaults. Code still holding the old
     * reference keeps using the old object.
     */
    public static void reset() {
        synchronized (SessionState.class) {
            SessionState.instance = null;
        }
    }

    /**
     * Double-checked locking. instance must stay volatile so no thread sees a partly built object,
     * and racing callers all receive the same one.
     */
    public static SessionState getInstance() {
        SessionState state = SessionState.instance;
        if (state == null) {
            synchronized (SessionState.class) {
                if (SessionState.instance == null) {
                    SessionState.instance = new SessionState();
                }
                state = SessionState.instance;
            }
        }
        return state;
    }
}
