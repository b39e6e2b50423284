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

    public DeamCommandRunnable(int taskType, Object target) {
        this.taskType = taskType;
        this.target = target;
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

            for (Map<String, Object> command : commands) {
                // TYPE must be an Integer. Any other type throws ClassCastException here, which is
                // not caught and ends the command loop.
                Integer type = (Integer)command.get("TYPE");
                if (type == null) {
                    a_2.logError(XCDeam.getTag(), "no type");
                    // A command without TYPE ends this batch, and the commands after it are
                    // dropped along with it when the list is cleared below.
                    break;
                }
                a_2.logDebug(XCDeam.getTag(), "processing command " + type.toString());
                switch (type) {
                    // publish the codec capabilities, then bring the node to the foreground
                    case XCDeam.STATE_FOREGROUND: {
                        int coreCount = deam.getCPUType();
                        XCCodecAudioParams audioParams = new XCCodecAudioParams();
                        XCCodecVideoParams videoParams = new XCCodecVideoParams();

                        // clone() is shallow, so these arrays share their VideoCapability objects
                        // with the deam's arrays. The resolution limits set in the two loops below
                        // therefore also show up in the logs and entries built from these copies.
                        AudioCapability[] audioEncoders = XCDeam.getAudioEncoders(deam).clone();
                        AudioCapability[] audioDecoders = XCDeam.getAudioDecoders(deam).clone();
                        VideoCapability[] videoEncoders = XCDeam.getVideoEncoders(deam).clone();
                        VideoCapability[] videoDecoders = XCDeam.getVideoDecoders(deam).clone();

                        for (VideoCapability codec : XCDeam.getVideoEncoders(deam)) {
                            // With codecProfile 1, the limit falls back to the default resolution; with
                            // runtime 2 as well it is clipped to 256 per side at 30/1, so 1920x1080
                            // becomes 256x256. With codecProfile 2 and runtime 2, only software codecs
                            // change: each side is halved and capped at 1024, so 1920x1080 becomes
                            // 960x540 and 3840x2160 becomes 1024x1024.
                            if (SessionState.getInstance().codecProfile == 1) {
                                codec.maxResolution = new XCVideoResolution(codec.minResolution);
                                if (SessionState.getInstance().runtime == 2)
                                    codec.maxResolution =
                                            new XCVideoResolution(Math.min(codec.minResolution.size.width, 256),
                                                                  Math.min(codec.minResolution.size.height, 256),
                                                                  30, 1);
                            } else if (SessionState.getInstance().codecProfile == 2) {
                                if (!codec.hardware && SessionState.getInstance().runtime == 2)
                                    codec.maxResolution =
                                            new XCVideoResolution(Math.min(codec.maxResolution.size.width / 2, 1024),
                                                                  Math.min(codec.maxResolution.size.height / 2, 1024),
                                                                  30, 1);
                            }
                            // Caps the frame rate at 30/1 when the core count is not positive;
                            // 60/1 becomes 30/1 and 24/1 stays as it is.
                            if (coreCount <= 0) {
                                XCFraction fps = XCFraction.getMinimum(new XCFraction(30, 1), codec.maxResolution.rate);
                                codec.maxResolution = new XCVideoResolution(codec.maxResolution.size, fps);
                            }
                        }

                        for (VideoCapability codec : XCDeam.getVideoDecoders(deam)) {
                            if (SessionState.getInstance().codecProfile == 1) {
                                codec.maxResolution = new XCVideoResolution(codec.minResolution);
                                if (SessionState.getInstance().runtime == 2)
                                    codec.maxResolution =
                                            new XCVideoResolution(Math.min(codec.minResolution.size.width, 256),
                                                                  Math.min(codec.minResolution.size.height, 256),
                                                                  30, 1);
                            } else if (SessionState.getInstance().codecProfile == 2) {
                                if (!codec.hardware && SessionState.getInstance().runtime == 2)
                                    codec.maxResolution =
                                            new XCVideoResolution(Math.min(codec.maxResolution.size.width / 2, 1024),
                                                                  Math.min(codec.maxResolution.size.height / 2, 1024),
                                                                  30, 1);
                            }
                            if (coreCount <= 0) {
                                XCFraction fps = XCFraction.getMinimum(new XCFraction(30, 1), codec.maxResolution.rate);
                                codec.maxResolution = new XCVideoResolution(codec.maxResolution.size, fps);
                            }
                            // Only decoders get this cap of 2048 per side when fewer than two
                            // cores are reported. The size is changed in place rather than
                            // replaced.
                            if (coreCount < 2) {
                                codec.maxResolution.size.width = Math.min(codec.maxResolution.size.width, 2048);
                                codec.maxResolution.size.height = Math.min(codec.maxResolution.size.height, 2048);
                            }
                        }

                        a_2.logDebug(XCDeam.getTag(), "~~~~~~~~~~~~~~~~~~~~~~~~~~~ codec config");

                        for (VideoCapability codec : videoEncoders) {
                            a_2.logDebug(XCDeam.getTag(), "initDeam hw " + codec.hardware + " mime '" + codec.mime + "' name '" + codec.name + "'");
                            a_2.logDebug(XCDeam.getTag(), "initDeam encoder min resolution " + codec.minResolution.toString() + " max resolution " + codec.maxResolution.toString());
                            for (StringIntPair sip : codec.profiles)
                                a_2.logDebug(XCDeam.getTag(), "initDeam encoder support profile ".concat(sip.name));
                            for (LabelHolder lh : codec.levels)
                                a_2.logDebug(XCDeam.getTag(), "initDeam encoder support level ".concat(lh.text));
                        }

                        for (VideoCapability codec : videoDecoders) {
                            a_2.logDebug(XCDeam.getTag(), "initDeam hw " + codec.hardware + " mime '" + codec.mime + "' name '" + codec.name + "'");
                            a_2.logDebug(XCDeam.getTag(), "initDeam decoder min resolution " + codec.minResolution.toString() + " max resolution " + codec.maxResolution.toString());
                            for (StringIntPair sip : codec.profiles)
                                a_2.logDebug(XCDeam.getTag(), "initDeam decoder support profile ".concat(sip.name));
                            for (LabelHolder lh : codec.levels)
                                a_2.logDebug(XCDeam.getTag(), "initDeam decoder support level ".concat(lh.text));
                        }

                        for (AudioCapability codec : audioEncoders)
                            a_2.logDebug(XCDeam.getTag(), "initDeam hw " + codec.hardware + " mime '" + codec.mime + "' name '" + codec.name + "'");

                        for (AudioCapability codec : audioDecoders)
                            a_2.logDebug(XCDeam.getTag(), "initDeam hw " + codec.hardware + " mime '" + codec.mime + "' name '" + codec.name + "'");

                        a_2.logDebug(XCDeam.getTag(), "~~~~~~~~~~~~~~~~~~~~~~~~~~~ codec config");

                        // Encoder ids run on across both loops: AVC entries first, then HEVC. Two
                        // AVC encoders and one HEVC encoder get 0, 1 and 2.
                        int nextId = 0;
                        for (VideoCapability codec : videoEncoders) {
                            // Only AVC and HEVC entries are published; other MIME types are only
                            // logged above. A null mime throws here.
                            if (codec.mime.compareTo("video/avc") != 0)
                                continue;
                            // Index 0 adds bit 2, index 1 adds 1, index 2 adds 4 and index 3 adds
                            // 16, and an empty result falls back to 4. For example, indices 0 and
                            // 3 give 18, and because bit 16 is set the second argument is 3 rather
                            // than 1.
                            long profile = 0;

                            if (codec.hasProfile(0))
                                profile |= 2L;

                            if (codec.hasProfile(1))
                                profile |= 1L;

                            if (codec.hasProfile(2))
                                profile |= 4L;

                            if (codec.hasProfile(3))
                                profile |= 16L;

                            if (profile == 0)
                                profile = 4;

                            long levels = profile & 16L;
                            XCCodecVideoExtension extension = new XCCodecVideoExtension(profile, levels != 0 ? 3L : 1L, codec.minResolution, codec.maxResolution);

                            // Encoder entries use 1 as the first argument and put codecId before
                            // the fixed number. Decoder entries use 2 and swap those two
                            // positions. Hardware codecs are marked 2 and software codecs 1.
                            videoParams.add(new XCCodecVideo(1,
                                    codec.hardware ? 2 : 1,
                                    1, codec.pixelFormat, 875967048,
                                    nextId++, codec.name, "Android Media Codec",
                                    17L, 0L, extension,
                                    new XCCodecVideoExtension(),
                                    new XCSize(codec.alignment)
                            ));
                        }

                        for (VideoCapability codec : videoEncoders) {
                            if (codec.mime.compareTo("video/hevc") != 0)
                                continue;

                            long profiles = 3L;
                            // HEVC entries take a fixed 3 and 0 instead of the profile bits built
                            // for AVC.
                            XCCodecVideoExtension extension = new XCCodecVideoExtension(profiles, 0L, codec.minResolution, codec.maxResolution);

                            videoParams.add(new XCCodecVideo(1,
                                    codec.hardware ? 2 : 1,
                                    1, codec.pixelFormat, 892744264,
                                    nextId++, codec.name, "Android Media Codec",
                                    17L, 0L, extension,
                                    new XCCodecVideoExtension(),
                                    new XCSize(codec.alignment)
                            ));
                        }

                        // decoders are numbered on their own
                        nextId = 0;
                        for (VideoCapability codec : videoDecoders) {
                            if (codec.mime.compareTo("video/avc") != 0)
                                continue;
                            long profile = 0;

                            if (codec.hasProfile(0))
                                profile |= 2L;

                            if (codec.hasProfile(1))
                                profile |= 1L;

                            if (codec.hasProfile(2))
                                profile |= 4L;

                            if (codec.hasProfile(3))
                                profile |= 16L;

                            if (profile == 0)
                                profile = 4;

                            long levels = profile & 16L;
                            XCCodecVideoExtension extension = new XCCodecVideoExtension(profile, levels != 0 ? 3L : 1L, codec.minResolution, codec.maxResolution);

                            videoParams.add(new XCCodecVideo(2,
                                    codec.hardware ? 2 : 1,
                                    1, 875967048, codec.pixelFormat,
                                    nextId++, codec.name, "Android Media Codec",
                                    17L, 0L, extension,
                                    new XCCodecVideoExtension(),
                                    new XCSize(codec.alignment)
                            ));
                        }

                        for (VideoCapability codec : videoDecoders) {
                            if (codec.mime.compareTo("video/hevc") != 0)
                                continue;
                            long profiles = 3L;
                            XCCodecVideoExtension extension = new XCCodecVideoExtension(profiles, 0L, codec.minResolution, codec.maxResolution);

                            videoParams.add(new XCCodecVideo(2,
                                    codec.hardware ? 2 : 1,
                                    1, 892744264, codec.pixelFormat,
                                    nextId++, codec.name, "Android Media Codec",
                                    17L, 0L, extension,
                                    new XCCodecVideoExtension(),
                                    new XCSize(codec.alignment)
                            ));
                        }

                        XCDeam.codecVideoAdd(deam, videoParams);

                        a_2.logDebug(XCDeam.getTag(), "foreground begin configure");
                        // The four field writes sit between begin and end. A failed write is only
                        // logged: configuration still ends and foreground still goes ahead.
                        XCDeam.configureBegin(deam);

                        if (XCDeam.configureField(deam, new XCXID().setFromString("node.userid.field"), new XCXID(SessionState.getInstance().userId).getBytes()) != 0)
                            a_2.logError(XCDeam.getTag(), "foreground failed on nativeDeamConfigureField KEY_PROFILE_USERID");

                        if (XCDeam.configureField(deam, new XCXID().setFromString("node.binder.direction.field"), new XCDirection(SessionState.getInstance().binderDirection).getBytes()) != 0)
                            a_2.logError(XCDeam.getTag(), "foreground failed on nativeDeamConfigureField KEY_PROFILE_BINDER");

                        if (XCDeam.configureField(deam, new XCXID().setFromString("node.status.field"), "status.online.value".getBytes()) != 0)
                            a_2.logError(XCDeam.getTag(), "foreground failed on nativeDeamConfigureField KEY_PROFILE_STATUS");

                        if (XCDeam.configureField(deam, new XCXID().setFromString("node.avatar.field"), SessionState.getInstance().avatar.bytes.clone()) != 0)
                            a_2.logError(XCDeam.getTag(), "foreground failed on nativeDeamConfigureField KEY_PROFILE_AVATAR");

                        a_2.logDebug(XCDeam.getTag(), "foreground end configure");
                        XCDeam.configureEnd(deam);

                        a_2.logDebug(XCDeam.getTag(), "foreground user " + SessionState.getInstance().userId.getString() + " session " + SessionState.getInstance().nodeSessionId.getHexString());

                        a_2.logDebug(XCDeam.getTag(), "notify will foreground");
                        // 256 is sent before the foreground attempt, and 257 only after fire
                        // succeeds. So a listener can see 256 with no 257 after it.
                        XCDeam.notifyState(deam, 256);

                        XCForegroundParams fp = new XCForegroundParams();

                        // One entry for each interface present at this moment. The scanner thread
                        // adds to and removes from the same list.
                        fp.interfaces = new XCNetwork[SessionState.getInstance().interfaces.size()];
                        for (int i = 0; i < SessionState.getInstance().interfaces.size(); ++i)
                            fp.interfaces[i] = new XCNetwork(SessionState.getInstance().interfaces.get(i));

                        fp.sessionid = new XCXID(SessionState.getInstance().nodeSessionId);
                        fp.nodeid = new XCXID(SessionState.getInstance().userId);
                        fp.systemid = new XCXID(SessionState.getInstance().systemId);
                        fp.runtime = SessionState.getInstance().runtime;
                        // "constant" selects policy 1; "adaptive" and any other value select 0. A
                        // null value throws NullPointerException in a string switch.
                        switch (SessionState.getInstance().bitratePolicy.mode) {
                            case "constant":
                                fp.bitratePolicy = 1;
                                break;
                            case "adaptive":
                            default:
                                fp.bitratePolicy = 0;
                                break;

                        }
                        fp.bitrateMethod = SessionState.getInstance().bitrateMethod;
                        fp.networkMode = SessionState.getInstance().networkMode;
                        fp.features = SessionState.getInstance().features;
                        fp.codecProfile = SessionState.getInstance().codecProfile;
                        fp.streamerAudioMedium = SessionState.getInstance().streamerAudioMedium;
                        fp.streamerVideoMedium = SessionState.getInstance().streamerVideoMedium;
                        fp.viewerAudioMedium = SessionState.getInstance().viewerAudioMedium;
                        fp.viewerVideoMedium = SessionState.getInstance().viewerVideoMedium;
                        fp.streamerAudioEncoder = 0;
                        fp.streamerVideoEncoder = 0;
                        fp.viewerAudioDecoder = 0;
                        fp.viewerVideoDecoder = SessionState.getInstance().viewerVideoDecoder;
                        fp.mainPort = 0;
                        fp.discoveryPort = SessionState.getInstance().discoveryPort;
                        fp.interfaceNumber = SessionState.getInstance().interfaceNumber;
                        fp.streamerDirection = new XCDirection(SessionState.getInstance().streamerDirection);
                        fp.viewerDirection = new XCDirection(SessionState.getInstance().viewerDirection);
                        fp.binderDirection = new XCDirection(SessionState.getInstance().binderDirection);
                        fp.audioStreamerUUID = new XCXID(SessionState.getInstance().audioStreamerId);
                        fp.videoStreamerUUID = new XCXID(SessionState.getInstance().videoStreamerId);

                        fp.enableAudioViewer = SessionState.getInstance().enableAudioViewer;
                        fp.enableVideoViewer = SessionState.getInstance().enableVideoViewer;

                        // The first cast method fills p2p and the second fills p2m. A missing one
                        // gets a default XCCastMethod and a log line, so an empty list logs twice.
                        int casts = SessionState.getInstance().castMethods.size();
                        if (casts > 0)
                            fp.p2p = new XCCastMethod(SessionState.getInstance().castMethods.get(0));
                        else {
                            fp.p2p = new XCCastMethod();
                            a_2.logError(XCDeam.getTag(), "invalid cast methods count " + casts);
                        }

                        if (casts > 1)
                            fp.p2m = new XCCastMethod(SessionState.getInstance().castMethods.get(1));
                        else {
                            fp.p2m = new XCCastMethod();
                            a_2.logError(XCDeam.getTag(), "invalid cast methods count " + casts);
                        }
                        // delayPreview.value must parse as a decimal int. Otherwise
                        // NumberFormatException escapes and ends the command loop.
                        fp.delayPreview =  Integer.parseInt(SessionState.getInstance().delayPreview.value);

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

                    case XCDeam.STATE_BACKGROUND: {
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
                AudioCapture capture = (AudioCapture) target;
                AudioCapture.captureLoop(capture, capture.recorder);
            }
            break;

            default: {
                NetworkScanner scanner = (NetworkScanner) target;
                // Runs until running is cleared, useThread turns false or a later start or stop
                // replaces this thread.
                while (scanner.running && scanner.scanThread == Thread.currentThread()) {
                    if (!scanner.useThread)
                        break;

                    // lastScanTime holds the earliest uptime of the next scan, so scans come at
                    // least 3 s apart while the loop polls every 250 ms. Uptime stops during deep
                    // sleep, which stretches the gap.
                    if (scanner.lastScanTime >= SystemClock.uptimeMillis()) {
                        AppUtils.sleepQuietly(250L);
                        continue;
                    }

                    try {
                        Enumeration<NetworkInterface> enumeration = NetworkInterface.getNetworkInterfaces();
                        ArrayList<XCNetwork> scanned = new ArrayList<>();

                        long count = 0;
                        while (enumeration.hasMoreElements()) {
                            NetworkInterface iface = enumeration.nextElement();
                            String name = iface.getName();
                            String displayName = iface.getDisplayName();
                            XCAddress iPv4Address = new XCAddress();
                            XCAddress maskV4Address = new XCAddress();
                            XCAddress brctAddress = new XCAddress();
                            MacAddress macAddress = new MacAddress();
                            byte[] mac = iface.getHardwareAddress();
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
                            if (iface.isLoopback())
                                flags |= 0x20;
                            if (iface.isPointToPoint())
                                flags |= 0x80;
                            if (iface.isUp())
                                flags |= 0x1;
                            if (iface.isVirtual())
                                flags |= 0x100;
                            // Flags build up over all addresses of one interface, and one entry
                            // may be added per address. A non-IPv4 address still adds an entry if
                            // the flags match, carrying the last IPv4 values seen or the empty
                            // defaults, so one interface can give several entries.
                            for (InterfaceAddress interfaceAddress : iface.getInterfaceAddresses()) {
                                InetAddress inetAddress = interfaceAddress.getAddress();
                                if (inetAddress instanceof Inet4Address) {
                                    InetAddress broadcastAddress = interfaceAddress.getBroadcast();
                                    String ip = inetAddress.getHostAddress();
                                    String brct = "";
                                    flags |= 0xc;
                                    if (broadcastAddress != null) {
                                        flags |= 0x40;
                                        brct = broadcastAddress.getHostAddress();
                                    }
                                    // netmask from the prefix length, written as a dotted quad
                                    int maskBits = 0xFFFFFFFF << (32 - interfaceAddress.getNetworkPrefixLength());
                                    // Prefix 24 shifts by 8, giving 0xFFFFFF00, which becomes
                                    // 255.255.255.0.
                                    byte[] mask = new byte[]{
                                            (byte)((maskBits & 0xff000000) >> 24),
                                            (byte)((maskBits & 0x00ff0000) >> 16),
                                            (byte)((maskBits & 0x0000ff00) >>  8),
                                            (byte) (maskBits & 0x000000ff)
                                    };
                                    String msk = (mask[0] & 0xff) + "." + (mask[1] & 0xff) + "." + (mask[2] & 0xff) + "." + (mask[3] & 0xff);
                                    // Port 0 is appended to each address. With no broadcast, brct
                                    // stays empty and only ":0" is passed.
                                    iPv4Address = new XCAddress(ip + ":0");
                                    maskV4Address = new XCAddress(msk + ":0");
                                    brctAddress = new XCAddress(brct + ":0");
                                }
                                // An entry is kept only if it has every bit of requiredFlags; a
                                // requiredFlags of 0 keeps all entries.
                                if ((flags & scanner.requiredFlags) == scanner.requiredFlags)
                                    scanned.add(new XCNetwork(XCNetwork.INVALID_ID, macAddress, iPv4Address, maskV4Address, brctAddress, flags, name, displayName));
                            }

                            ++count;
                        }

                        ArrayList<XCNetwork> additions = new ArrayList<>();
                        ArrayList<XCNetwork> removals = new ArrayList<>();

                        // Equality decides the diff. Interfaces missing from the scan are removed,
                        // new scan entries are added, and unchanged entries send nothing.
                        for (XCNetwork n : SessionState.getInstance().interfaces) {
                            boolean found = false;
                            for (XCNetwork n2 : scanned) {
                                if (n2.equals(n)) {
                                    found = true;
                                    break;
                                }
                            }
                            if (!found)
                                removals.add(n);
                        }

                        for (XCNetwork n : scanned) {
                            boolean found = false;
                            for (XCNetwork n2 : SessionState.getInstance().interfaces) {
                                if (n.equals(n2)) {
                                    found = true;
                                    break;
                                }
                            }
                            if (!found)
                                additions.add(n);
                        }

                        // Removals are sent and applied before additions, so an entry that changed
                        // goes out as a del followed by an add.
                        for (XCNetwork n : removals) {
                            a_2.logDebug("j0", "remove iface " + n.toString());
                            XCCenterAction.getInstance().nodeSendLinkDel(n);
                            SessionState.getInstance().interfaces.remove(n);
                        }
                        for (XCNetwork n : additions) {
                            a_2.logDebug("j0", "add iface " + n.toString());
                            XCCenterAction.getInstance().nodeSendLinkAdd(n);
                            SessionState.getInstance().interfaces.add(n);
                        }
                    }
                    catch (Exception e) {
                        a_2.logError("j0", "scan exception " + e.getMessage());
                        // Any scan failure withdraws every interface, each with a del message, and
                        // clears useThread. That ends the loop and leads to the restart below.
                        for (XCNetwork n : SessionState.getInstance().interfaces) {
                            XCCenterAction.getInstance().nodeSendLinkDel(n);
                        }
                        SessionState.getInstance().interfaces.removeAll(SessionState.getInstance().interfaces);
                        scanner.useThread = false;
                    }
                    scanner.lastScanTime = SystemClock.uptimeMillis() + 3000L;
                }
                // A restart happens only when the loop ended through useThread, not through
                // running, and only when a listener is set.
                if (!scanner.useThread) {
                    if (scanner.listener != null) {
                        Handler handler = ObvaliaApplication.mainHandler;
                        a_2.logDebug("ObvaliaApplication", "need restart scanning");
                        NetworkScanner.getInstance().stop(scanner.listener.app.getApplicationContext());
                        NetworkScanner.getInstance().start(scanner.listener.app.getApplicationContext(), scanner.listener.app.connectionSlotA);
                    }
                }
            }
            break;
        }
    }

}
