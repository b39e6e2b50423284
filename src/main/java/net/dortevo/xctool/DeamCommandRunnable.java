package net.dortevo.xctool;

import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.media.session.a_2;

import app.check.AppUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Map;

import net.obvalia.ObvaliaApplication;

/**
 * Runs one of three jobs picked by taskType. The target must match the job: an XCDeam for 0, an
 * AudioCapture for 1, and a NetworkScanner for anything else. Otherwise the cast throws
 * ClassCastException.
 */
public final class DeamCommandRunnable implements Runnable {

    public final int taskType;
    public final Object target;

    public DeamCommandRunnable(int tag, Object o) {
        this.taskType = tag;
        this.target = o;
    }

    /**
     * Control loop: waits for queued command maps and runs them in order, 1 to bring the node to
     * the foreground and 0 to send it to the background. Other types are only logged.
     */
    private final void processCommands() {
        XCDeam deam = (XCDeam)this.target;

        ArrayList<Map<String, Object>> commands = new ArrayList<>();
        while (XCDeam.isControlRunning(deam)) {
            // Polls every 250 ms until the deam is initialized, and stays inside the outer loop so
            // a stop request still ends it.
            if (!XCDeam.isInitialized(deam)) {
                AppUtils.sleepQuietly(250L);
                continue;
            }
            XCDeam.getControlLock(deam).lock();
            try {
                // await() releases the lock while waiting and takes it back before returning. The
                // batch is moved out and the queue emptied under the lock, so commands run without
                // it and producers can queue more meanwhile.
                if (XCDeam.getControlCommands(deam).isEmpty())
                    XCDeam.getControlReady(deam).await();
                a_2.logDebug(XCDeam.getTag(), "wakeup for control");
                commands.addAll(XCDeam.getControlCommands(deam));
                XCDeam.getControlCommands(deam).clear();
            }
            catch (InterruptedException e) {
                a_2.logError(XCDeam.getTag(), "processing thread exception " + e.getMessage());
            }
            // This is reached both normally and after an interrupt, because await() takes the lock
            // back before throwing; the thread never reaches it without holding the lock.
            XCDeam.getControlLock(deam).unlock();

            for (Map<String, Object> m : commands) {
                // TYPE must be an Integer. Any other type throws ClassCastException here, which is
                // not caught and ends the command loop.
                Integer t = (Integer)m.get("TYPE");
                if (t == null) {
                    a_2.logError(XCDeam.getTag(), "no type");
                    // A command without TYPE ends this batch, and the commands after it are
                    // dropped along with it when the list is cleared below.
                    break;
                }
                a_2.logDebug(XCDeam.getTag(), "processing command " + t.toString());
                switch (t) {
                    // publish the codec capabilities, then bring the node to the foreground
                    case 1: {
                        int coreCount = deam.getCPUType();
                        XCCodecAudioParams ap = new XCCodecAudioParams();
                        XCCodecVideoParams vp = new XCCodecVideoParams();

                        // clone() is shallow, so these arrays share their VideoCapability objects
                        // with the deam's arrays. The resolution limits set in the two loops below
                        // therefore also show up in the logs and entries built from these copies.
                        DefaultStreamSettings[] audioEncoders = XCDeam.getAudioEncoders(deam).clone();
                        DefaultStreamSettings[] audioDecoders = XCDeam.getAudioDecoders(deam).clone();
                        VideoCapability[] videoEncoders = XCDeam.getVideoEncoders(deam).clone();
                        VideoCapability[] videoDecoders = XCDeam.getVideoDecoders(deam).clone();

                        for (VideoCapability c : XCDeam.getVideoEncoders(deam)) {
                            // With offset 1, the limit falls back to the default resolution; with
                            // limit 2 as well it is clipped to 256 per side at 30/1, so 1920x1080
                            // becomes 256x256. With offset 2 and limit 2, only software codecs
                            // change: each side is halved and capped at 1024, so 1920x1080 becomes
                            // 960x540 and 3840x2160 becomes 1024x1024.
                            if (SessionState.getInstance().offset == 1) {
                                c.maxResolution = new XCVideoResolution(c.defaultResolution);
                                if (SessionState.getInstance().limit == 2)
                                    c.maxResolution =
                                            new XCVideoResolution(Math.min(c.defaultResolution.size.width, 256),
                                                                  Math.min(c.defaultResolution.size.height, 256),
                                                                  30, 1);
                            } else if (SessionState.getInstance().offset == 2) {
                                if (!c.enabled && SessionState.getInstance().limit == 2)
                                    c.maxResolution =
                                            new XCVideoResolution(Math.min(c.maxResolution.size.width / 2, 1024),
                                                                  Math.min(c.maxResolution.size.height / 2, 1024),
                                                                  30, 1);
                            }
                            // Caps the frame rate at 30/1 when the core count is not positive;
                            // 60/1 becomes 30/1 and 24/1 stays as it is.
                            if (coreCount <= 0) {
                                XCFraction fps = XCFraction.getMinimum(new XCFraction(30, 1), c.maxResolution.rate);
                                c.maxResolution = new XCVideoResolution(c.maxResolution.size, fps);
                            }
                        }

                        for (VideoCapability c : XCDeam.getVideoDecoders(deam)) {
                            if (SessionState.getInstance().offset == 1) {
                                c.maxResolution = new XCVideoResolution(c.defaultResolution);
                                if (SessionState.getInstance().limit == 2)
                                    c.maxResolution =
                                            new XCVideoResolution(Math.min(c.defaultResolution.size.width, 256),
                                                                  Math.min(c.defaultResolution.size.height, 256),
                                                                  30, 1);
                            } else if (SessionState.getInstance().offset == 2) {
                                if (!c.enabled && SessionState.getInstance().limit == 2)
                                    c.maxResolution =
                                            new XCVideoResolution(Math.min(c.maxResolution.size.width / 2, 1024),
                                                                  Math.min(c.maxResolution.size.height / 2, 1024),
                                                                  30, 1);
                            }
                            if (coreCount <= 0) {
                                XCFraction fps = XCFraction.getMinimum(new XCFraction(30, 1), c.maxResolution.rate);
                                c.maxResolution = new XCVideoResolution(c.maxResolution.size, fps);
                            }
                            // Only decoders get this cap of 2048 per side when fewer than two
                            // cores are reported. The size is changed in place rather than
                            // replaced.
                            if (coreCount < 2) {
                                c.maxResolution.size.width = Math.min(c.maxResolution.size.width, 2048);
                                c.maxResolution.size.height = Math.min(c.maxResolution.size.height, 2048);
                            }
                        }

                        a_2.logDebug(XCDeam.getTag(), "~~~~~~~~~~~~~~~~~~~~~~~~~~~ codec config");

                        for (VideoCapability ci : videoEncoders) {
                            a_2.logDebug(XCDeam.getTag(), "initDeam hw " + ci.enabled + " mime '" + ci.label + "' name '" + ci.tag + "'");
                            a_2.logDebug(XCDeam.getTag(), "initDeam encoder min resolution " + ci.defaultResolution.toString() + " max resolution " + ci.maxResolution.toString());
                            for (StringIntPair sip : ci.supported)
                                a_2.logDebug(XCDeam.getTag(), "initDeam encoder support profile ".concat(sip.name));
                            for (LabelHolder lh : ci.options)
                                a_2.logDebug(XCDeam.getTag(), "initDeam encoder support level ".concat(lh.text));
                        }

                        for (VideoCapability ci : videoDecoders) {
                            a_2.logDebug(XCDeam.getTag(), "initDeam hw " + ci.enabled + " mime '" + ci.label + "' name '" + ci.tag + "'");
                            a_2.logDebug(XCDeam.getTag(), "initDeam decoder min resolution " + ci.defaultResolution.toString() + " max resolution " + ci.maxResolution.toString());
                            for (StringIntPair sip : ci.supported)
                                a_2.logDebug(XCDeam.getTag(), "initDeam decoder support profile ".concat(sip.name));
                            for (LabelHolder lh : ci.options)
                                a_2.logDebug(XCDeam.getTag(), "initDeam decoder support level ".concat(lh.text));
                        }

                        for (DefaultStreamSettings ci : audioEncoders)
                            a_2.logDebug(XCDeam.getTag(), "initDeam hw " + ci.enabled + " mime '" + ci.label + "' name '" + ci.tag + "'");

                        for (DefaultStreamSettings ci : audioDecoders)
                            a_2.logDebug(XCDeam.getTag(), "initDeam hw " + ci.enabled + " mime '" + ci.label + "' name '" + ci.tag + "'");

                        a_2.logDebug(XCDeam.getTag(), "~~~~~~~~~~~~~~~~~~~~~~~~~~~ codec config");

                        // Encoder ids run on across both loops: AVC entries first, then HEVC. Two
                        // AVC encoders and one HEVC encoder get 0, 1 and 2.
                        int nextId = 0;
                        for (VideoCapability ci : videoEncoders) {
                            // Only AVC and HEVC entries are published; other MIME types are only
                            // logged above. A null mime throws here.
                            if (ci.label.compareTo("video/avc") != 0)
                                continue;
                            // Index 0 adds bit 2, index 1 adds 1, index 2 adds 4 and index 3 adds
                            // 16, and an empty result falls back to 4. For example, indices 0 and
                            // 3 give 18, and because bit 16 is set the second argument is 3 rather
                            // than 1.
                            long profile = 0;

                            if (ci.hasIndex(0))
                                profile |= 2L;

                            if (ci.hasIndex(1))
                                profile |= 1L;

                            if (ci.hasIndex(2))
                                profile |= 4L;

                            if (ci.hasIndex(3))
                                profile |= 16L;

                            if (profile == 0)
                                profile = 4;

                            long levels = profile & 16L;
                            XCCodecVideoExtension f = new XCCodecVideoExtension(profile, levels != 0 ? 3L : 1L, ci.defaultResolution, ci.maxResolution);

                            // Encoder entries use 1 as the first argument and put codecId before
                            // the fixed number. Decoder entries use 2 and swap those two
                            // positions. Hardware codecs are marked 2 and software codecs 1.
                            vp.add(new XCCodecVideo(1,
                                    ci.enabled ? 2 : 1,
                                    1, ci.version, 875967048,
                                    nextId++, ci.tag, "Android Media Codec",
                                    17L, 0L, f,
                                    new XCCodecVideoExtension(),
                                    new XCSize(ci.size)
                            ));
                        }

                        for (VideoCapability ci : videoEncoders) {
                            if (ci.label.compareTo("video/hevc") != 0)
                                continue;

                            long levels = 3L;
                            // HEVC entries take a fixed 3 and 0 instead of the profile bits built
                            // for AVC.
                            XCCodecVideoExtension f = new XCCodecVideoExtension(levels, 0L, ci.defaultResolution, ci.maxResolution);

                            vp.add(new XCCodecVideo(1,
                                    ci.enabled ? 2 : 1,
                                    1, ci.version, 892744264,
                                    nextId++, ci.tag, "Android Media Codec",
                                    17L, 0L, f,
                                    new XCCodecVideoExtension(),
                                    new XCSize(ci.size)
                            ));
                        }

                        // decoders are numbered on their own
                        nextId = 0;
                        for (VideoCapability ci : videoDecoders) {
                            if (ci.label.compareTo("video/avc") != 0)
                                continue;
                            long profile = 0;

                            if (ci.hasIndex(0))
                                profile |= 2L;

                            if (ci.hasIndex(1))
                                profile |= 1L;

                            if (ci.hasIndex(2))
                                profile |= 4L;

                            if (ci.hasIndex(3))
                                profile |= 16L;

                            if (profile == 0)
                                profile = 4;

                            long levels = profile & 16L;
                            XCCodecVideoExtension f = new XCCodecVideoExtension(profile, levels != 0 ? 3L : 1L, ci.defaultResolution, ci.maxResolution);

                            vp.add(new XCCodecVideo(2,
                                    ci.enabled ? 2 : 1,
                                    1, 875967048, ci.version,
                                    nextId++, ci.tag, "Android Media Codec",
                                    17L, 0L, f,
                                    new XCCodecVideoExtension(),
                                    new XCSize(ci.size)
                            ));
                        }

                        for (VideoCapability ci : videoDecoders) {
                            if (ci.label.compareTo("video/hevc") != 0)
                                continue;
                            long levels = 3L;
                            XCCodecVideoExtension f = new XCCodecVideoExtension(levels, 0L, ci.defaultResolution, ci.maxResolution);

                            vp.add(new XCCodecVideo(2,
                                    ci.enabled ? 2 : 1,
                                    1, 892744264, ci.version,
                                    nextId++, ci.tag, "Android Media Codec",
                                    17L, 0L, f,
                                    new XCCodecVideoExtension(),
                                    new XCSize(ci.size)
                            ));
                        }

                        XCDeam.codecVideoAdd(deam, vp);

                        a_2.logDebug(XCDeam.getTag(), "foreground begin configure");
                        // The four field writes sit between begin and end. A failed write is only
                        // logged: configuration still ends and foreground still goes ahead.
                        XCDeam.configureBegin(deam);

                        if (XCDeam.configureField(deam, new XCXID().setFromString("node.userid.field"), new XCXID(SessionState.getInstance().targetId).getBytes()) != 0)
                            a_2.logError(XCDeam.getTag(), "foreground failed on nativeDeamConfigureField KEY_PROFILE_USERID");

                        if (XCDeam.configureField(deam, new XCXID().setFromString("node.binder.direction.field"), new XCDirection(SessionState.getInstance().localDirection).getBytes()) != 0)
                            a_2.logError(XCDeam.getTag(), "foreground failed on nativeDeamConfigureField KEY_PROFILE_BINDER");

                        if (XCDeam.configureField(deam, new XCXID().setFromString("node.status.field"), "status.online.value".getBytes()) != 0)
                            a_2.logError(XCDeam.getTag(), "foreground failed on nativeDeamConfigureField KEY_PROFILE_STATUS");

                        if (XCDeam.configureField(deam, new XCXID().setFromString("node.avatar.field"), SessionState.getInstance().profile.bytes.clone()) != 0)
                            a_2.logError(XCDeam.getTag(), "foreground failed on nativeDeamConfigureField KEY_PROFILE_AVATAR");

                        a_2.logDebug(XCDeam.getTag(), "foreground end configure");
                        XCDeam.configureEnd(deam);

                        a_2.logDebug(XCDeam.getTag(), "foreground user " + SessionState.getInstance().targetId.getString() + " session " + SessionState.getInstance().deviceId.getHexString());

                        a_2.logDebug(XCDeam.getTag(), "notify will foreground");
                        // 256 is sent before the foreground attempt, and 257 only after fire
                        // succeeds. So a listener can see 256 with no 257 after it.
                        XCDeam.notifyState(deam, 256);

                        XCForegroundParams fp = new XCForegroundParams();

                        // One entry for each listener present at this moment. The scanner thread
                        // adds to and removes from the same list.
                        fp.interfaces = new XCNetwork[SessionState.getInstance().listeners.size()];
                        for (int i = 0; i < SessionState.getInstance().listeners.size(); ++i)
                            fp.interfaces[i] = new XCNetwork(SessionState.getInstance().listeners.get(i));

                        fp.sessionid = new XCXID(SessionState.getInstance().deviceId);
                        fp.nodeid = new XCXID(SessionState.getInstance().targetId);
                        fp.systemid = new XCXID(SessionState.getInstance().ownerId);
                        fp.runtime = SessionState.getInstance().limit;
                        // "constant" selects policy 1; "adaptive" and any other value select 0. A
                        // null value throws NullPointerException in a string switch.
                        switch (SessionState.getInstance().options.mode) {
                            case "constant":
                                fp.bitratePolicy = 1;
                                break;
                            case "adaptive":
                            default:
                                fp.bitratePolicy = 0;
                                break;

                        }
                        fp.bitrateMethod = SessionState.getInstance().bitrateMethod;
                        fp.networkMode = SessionState.getInstance().stage;
                        fp.features = SessionState.getInstance().phase;
                        fp.codecProfile = SessionState.getInstance().offset;
                        fp.streamerAudioMedium = SessionState.getInstance().mode;
                        fp.streamerVideoMedium = SessionState.getInstance().quality;
                        fp.viewerAudioMedium = SessionState.getInstance().priority;
                        fp.viewerVideoMedium = SessionState.getInstance().level;
                        fp.streamerAudioEncoder = 0;
                        fp.streamerVideoEncoder = 0;
                        fp.viewerAudioDecoder = 0;
                        fp.viewerVideoDecoder = SessionState.getInstance().mark;
                        fp.mainPort = 0;
                        fp.discoveryPort = SessionState.getInstance().index;
                        fp.interfaceNumber = SessionState.getInstance().invalidIndex;
                        fp.streamerDirection = new XCDirection(SessionState.getInstance().inDirection);
                        fp.viewerDirection = new XCDirection(SessionState.getInstance().outDirection);
                        fp.binderDirection = new XCDirection(SessionState.getInstance().localDirection);
                        fp.audioStreamerUUID = new XCXID(SessionState.getInstance().sessionId);
                        fp.videoStreamerUUID = new XCXID(SessionState.getInstance().streamId);

                        fp.enableAudioViewer = SessionState.getInstance().connected;
                        fp.enableVideoViewer = SessionState.getInstance().paused;

                        // The first cast method fills p2p and the second fills p2m. A missing one
                        // gets a default XCCastMethod and a log line, so an empty list logs twice.
                        int casts = SessionState.getInstance().events.size();
                        if (casts > 0)
                            fp.p2p = new XCCastMethod(SessionState.getInstance().events.get(0));
                        else {
                            fp.p2p = new XCCastMethod();
                            a_2.logError(XCDeam.getTag(), "invalid cast methods count " + casts);
                        }

                        if (casts > 1)
                            fp.p2m = new XCCastMethod(SessionState.getInstance().events.get(1));
                        else {
                            fp.p2m = new XCCastMethod();
                            a_2.logError(XCDeam.getTag(), "invalid cast methods count " + casts);
                        }
                        // settings.value must parse as a decimal int. Otherwise
                        // NumberFormatException escapes and ends the command loop.
                        fp.delayPreview =  Integer.parseInt(SessionState.getInstance().settings.value);

                        if (XCDeam.foreground(deam, fp) == 0L)
                            a_2.logError(XCDeam.getTag(), "foreground failed on nativeDeamForeground");

                        a_2.logDebug(XCDeam.getTag(), "foreground fire");

                        // fire is tried even when foreground returned 0.
                        if (XCDeam.fire(deam) == 0L)
                            a_2.logError(XCDeam.getTag(), "foreground failed on nativeDeamFire");
                        else {
                            a_2.logDebug(XCDeam.getTag(), "notify did foreground");
                            XCDeam.notifyState(deam, 257);
                        }
                    }
                    break;

                    case 0: {
                        a_2.logDebug(XCDeam.getTag(), "notify will background");
                        // 512 is sent first and 513 only when background succeeds. background is
                        // tried even when freeze fails.
                        XCDeam.notifyState(deam, 512);

                        a_2.logDebug(XCDeam.getTag(), "background freeze");
                        if (XCDeam.freeze(deam) == 0L)
                            a_2.logError(XCDeam.getTag(), "foreground failed on nativeDeamFreeze");

                        a_2.logDebug(XCDeam.getTag(), "background");
                        if (XCDeam.background(deam) == 0L)
                            a_2.logError(XCDeam.getTag(), "foreground failed on nativeDeamBackground");
                        else {
                            a_2.logDebug(XCDeam.getTag(), "notify did background");
                            XCDeam.notifyState(deam, 513);
                        }
                    }
                    break;
                }
            }
            // Emptied after each batch so no command runs twice.
            commands.clear();
        }
    }

    @Override
    public final void run() {
        switch (this.taskType) {
            case 0:
                processCommands();
                break;

            case 1: {
                a_2.logDebug("e", "run thread");
                AudioCapture info = (AudioCapture) target;
                AudioCapture.captureLoop(info, info.recorder);
            }
            break;

            default: {
                NetworkScanner instance = (NetworkScanner) target;
                // Runs until running is cleared, useThread turns false or a later start2 or stop
                // replaces this thread.
                while (instance.running && instance.scanThread == Thread.currentThread()) {
                    if (!instance.useThread)
                        break;

                    // lastScanTime holds the earliest uptime of the next scan, so scans come at
                    // least 3 s apart while the loop polls every 250 ms. Uptime stops during deep
                    // sleep, which stretches the gap.
                    if (instance.lastScanTime >= SystemClock.uptimeMillis()) {
                        AppUtils.sleepQuietly(250L);
                        continue;
                    }

                    try {
                        Enumeration<NetworkInterface> enumeration = NetworkInterface.getNetworkInterfaces();
                        ArrayList<XCNetwork> el = new ArrayList<>();

                        long count = 0;
                        while (enumeration.hasMoreElements()) {
                            NetworkInterface nx = enumeration.nextElement();
                            String name = nx.getName();
                            String displayName = nx.getDisplayName();
                            XCAddress iPv4Address = new XCAddress();
                            XCAddress maskV4Address = new XCAddress();
                            XCAddress brctAddress = new XCAddress();
                            MacAddress macAddress = new MacAddress();
                            byte[] mac = nx.getHardwareAddress();
                            if (name == null)
                                name = "xciface" + count;
                            if (displayName == null)
                                displayName = name;
                            // Bit values: 0x1 up, 0x2 hardware address present, 0xc an IPv4
                            // address, 0x20 loopback, 0x40 broadcast, 0x80 point-to-point, 0x100
                            // virtual.
                            int flags = 0;
                            if (mac != null) {
                                flags |= 0x2;
                                macAddress = new MacAddress();
                                // The MAC bytes are kept only at length 6. Other lengths still set
                                // 0x2 but leave the empty MacAddress.
                                if (mac.length == 6)
                                    macAddress.macBytes = mac.clone();
                            }
                            if (nx.isLoopback())
                                flags |= 0x20;
                            if (nx.isPointToPoint())
                                flags |= 0x80;
                            if (nx.isUp())
                                flags |= 0x1;
                            if (nx.isVirtual())
                                flags |= 0x100;
                            // Flags build up over all addresses of one interface, and one entry
                            // may be added per address. A non-IPv4 address still adds an entry if
                            // the flags match, carrying the last IPv4 values seen or the empty
                            // defaults, so one interface can give several entries.
                            for (InterfaceAddress ia : nx.getInterfaceAddresses()) {
                                InetAddress ia4 = ia.getAddress();
                                if (ia4 instanceof Inet4Address) {
                                    InetAddress ia4bb = ia.getBroadcast();
                                    String ip = ia4.getHostAddress();
                                    String brct = "";
                                    flags |= 0xc;
                                    if (ia4bb != null) {
                                        flags |= 0x40;
                                        brct = ia4bb.getHostAddress();
                                    }
                                    // netmask from the prefix length, written as a dotted quad
                                    int aShort = 0xFFFFFFFF << (32 - ia.getNetworkPrefixLength());
                                    // Prefix 24 shifts by 8, giving 0xFFFFFF00, which becomes
                                    // 255.255.255.0.
                                    byte[] mask = new byte[]{
                                            (byte)((aShort & 0xff000000) >> 24),
                                            (byte)((aShort & 0x00ff0000) >> 16),
                                            (byte)((aShort & 0x0000ff00) >>  8),
                                            (byte) (aShort & 0x000000ff)
                                    };
                                    String msk = (mask[0] & 0xff) + "." + (mask[1] & 0xff) + "." + (mask[2] & 0xff) + "." + (mask[3] & 0xff);
                                    // Port 0 is appended to each address. With no broadcast, brct
                                    // stays empty and only ":0" is passed.
                                    iPv4Address = new XCAddress(ip + ":0");
                                    maskV4Address = new XCAddress(msk + ":0");
                                    brctAddress = new XCAddress(brct + ":0");
                                }
                                // An entry is kept only if it has every bit of startCode; a
                                // startCode of 0 keeps all entries.
                                if ((flags & instance.startCode) == instance.startCode)
                                    el.add(new XCNetwork(-1L, macAddress, iPv4Address, maskV4Address, brctAddress, flags, name, displayName));
                            }

                            ++count;
                        }

                        ArrayList<XCNetwork> add = new ArrayList<>();
                        ArrayList<XCNetwork> dels = new ArrayList<>();

                        // Equality decides the diff. Listeners missing from the scan are removed,
                        // new scan entries are added, and unchanged entries send nothing.
                        for (XCNetwork n : SessionState.getInstance().listeners) {
                            boolean bFound = false;
                            for (XCNetwork n2 : el) {
                                if (n2.equals(n)) {
                                    bFound = true;
                                    break;
                                }
                            }
                            if (!bFound)
                                dels.add(n);
                        }

                        for (XCNetwork n : el) {
                            boolean bFound = false;
                            for (XCNetwork n2 : SessionState.getInstance().listeners) {
                                if (n.equals(n2)) {
                                    bFound = true;
                                    break;
                                }
                            }
                            if (!bFound)
                                add.add(n);
                        }

                        // Removals are sent and applied before additions, so an entry that changed
                        // goes out as a del followed by an add.
                        for (XCNetwork n : dels) {
                            a_2.logDebug("j0", "remove iface " + n.toString());
                            XCCenterAction.getInstance().nodeSendLinkDel(n);
                            SessionState.getInstance().listeners.remove(n);
                        }
                        for (XCNetwork n : add) {
                            a_2.logDebug("j0", "add iface " + n.toString());
                            XCCenterAction.getInstance().nodeSendLinkAdd(n);
                            SessionState.getInstance().listeners.add(n);
                        }
                    }
                    catch (Exception e) {
                        a_2.logError("j0", "scan exception " + e.getMessage());
                        // Any scan failure withdraws every listener, each with a del message, and
                        // clears useThread. That ends the loop and leads to the restart below.
                        for (XCNetwork n : SessionState.getInstance().listeners) {
                            XCCenterAction.getInstance().nodeSendLinkDel(n);
                        }
                        SessionState.getInstance().listeners.removeAll(SessionState.getInstance().listeners);
                        instance.useThread = false;
                    }
                    instance.lastScanTime = SystemClock.uptimeMillis() + 3000L;
                }
                // A restart happens only when the loop ended through useThread, not through
                // running, and only when a listener is set.
                if (!instance.useThread) {
                    if (instance.listener != null) {
                        Handler handler = ObvaliaApplication.mainHandler;
                        a_2.logDebug("ObvaliaApplication", "need restart scanning");
                        NetworkScanner.getInstance().stop(instance.listener.app.getApplicationContext());
                        NetworkScanner.getInstance().start2(instance.listener.app.getApplicationContext(), instance.listener.app.connectionSlotA);
                    }
                }
            }
            break;
        }
    }

}
