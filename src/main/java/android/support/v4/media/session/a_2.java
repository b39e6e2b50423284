package android.support.v4.media.session;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;
import android.util.Range;

import net.dortevo.xctool.AudioCapability;
import net.dortevo.xctool.KeyValuePair;
import net.dortevo.xctool.LabelHolder;
import net.dortevo.xctool.StringIntPair;
import net.dortevo.xctool.TreeNode;
import net.dortevo.xctool.VideoCapability;
import net.dortevo.xctool.XCSize;
import net.dortevo.xctool.XCVideoResolution;

import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The project's own static helpers, kept in the package where they stand: the logger first, then
 * the licence check delays, the settings XML writer and the platform codec probes.
 */
public final class a_2 {
    /** Log switch: 0 logs everything. */
    public static int logLevel;

    private a_2() {
    }

    /** Debug. */
    public static void logDebug(String tag, String msg) {
        if (logLevel == 0) {
            Log.d(tag, msg);
        }
    }

    /** Error. */
    public static void logError(String tag, String msg) {
        Log.e(tag, msg);
    }

    /** Verbose. */
    public static void logVerbose(String tag, String msg) {
        if (logLevel == 0) {
            Log.v(tag, msg);
        }
    }

    /** Warning. */
    public static void logWarning(String tag, String msg) {
        Log.w(tag, msg);
    }

    /** Licence check delays in ms: 0 after a valid check, 1..3 the retry back-off (2 also spaces the requests). */
    private static final long[] DELAYS = {3600000L, 60000L, 120000L, 300000L};

    public static long z(int level) {
        return DELAYS[level];
    }

    /**
     * Writes the child nodes of root as elements: an entry with an empty key is the element's own
     * "value" attribute, any other entry a child element with a "value" attribute. The root tag
     * itself is not written. Returns 0.
     */
    public static int writeChildNodes(XmlSerializer serializer, TreeNode root) throws IOException {
        for (KeyValuePair entry : root.entries) {
            if (entry.value instanceof TreeNode) {
                TreeNode node = (TreeNode) entry.value;
                serializer.startTag(null, node.name);
                for (KeyValuePair attribute : node.entries) {
                    if (attribute.key.text.isEmpty()) {
                        serializer.attribute(null, "value", attribute.value.toString());
                    }
                }
                writeChildNodes(serializer, node);
                serializer.endTag(null, node.name);
            } else if (!entry.key.text.isEmpty()) {
                serializer.startTag(null, entry.key.text);
                serializer.attribute(null, "value", entry.value.toString());
                serializer.endTag(null, entry.key.text);
            }
        }
        return 0;
    }

    /** AVC profiles by the index VideoCapability.hasProfile is asked for. */
    private static final int[] AVC_PROFILES = {
        MediaCodecInfo.CodecProfileLevel.AVCProfileConstrainedBaseline,
        MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline,
        MediaCodecInfo.CodecProfileLevel.AVCProfileMain,
        MediaCodecInfo.CodecProfileLevel.AVCProfileHigh
    };
    private static final String[] AVC_PROFILE_NAMES = {"ConstrainedBaseline", "Baseline", "Main", "High"};

    /** The first platform codec for mime of that direction and kind (hardware or software), or null. */
    private static MediaCodecInfo findCodec(String mime, boolean encoder, boolean hardware) {
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos()) {
            boolean isHardware = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? info.isHardwareAccelerated()
                : !info.getName().startsWith("OMX.google.") && !info.getName().startsWith("c2.android.");
            if (info.isEncoder() != encoder || isHardware != hardware) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if (type.equalsIgnoreCase(mime)) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * Video codec probe: min and max size at the highest frame rate, size alignment, raw pixel
     * format as FourCC (NONE when none is known), AVC profiles and the levels. Null when no codec.
     */
    public static VideoCapability probeVideoCodec(String mime, boolean encoder, boolean hardware) {
        MediaCodecInfo info = findCodec(mime, encoder, hardware);
        if (info == null) {
            return null;
        }
        MediaCodecInfo.CodecCapabilities caps = info.getCapabilitiesForType(mime);
        MediaCodecInfo.VideoCapabilities video = caps.getVideoCapabilities();
        VideoCapability c = new VideoCapability();
        c.hardware = hardware;
        c.mime = mime;
        c.name = info.getName();
        for (int format : caps.colorFormats) {
            if (format == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
                c.pixelFormat = 0x30323449; // I420
            } else if (format == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
                c.pixelFormat = 0x3231564E; // NV12
            } else if (format == MediaCodecInfo.CodecCapabilities.COLOR_Format32bitABGR8888) {
                c.pixelFormat = 0x41424752; // RGBA
            } else {
                continue;
            }
            break;
        }
        Range<Integer> widths = video.getSupportedWidths();
        Range<Integer> heights = video.getSupportedHeights();
        int rate = video.getSupportedFrameRates().getUpper();
        c.minResolution = new XCVideoResolution(widths.getLower(), heights.getLower(), rate, 1);
        c.maxResolution = new XCVideoResolution(widths.getUpper(), heights.getUpper(), rate, 1);
        c.alignment = new XCSize(video.getWidthAlignment(), video.getHeightAlignment());
        c.profiles = new ArrayList<>();
        c.levels = new ArrayList<>();
        for (MediaCodecInfo.CodecProfileLevel pl : caps.profileLevels) {
            for (int i = 0; i < AVC_PROFILES.length; i++) {
                if (MediaFormat.MIMETYPE_VIDEO_AVC.equals(mime) && pl.profile == AVC_PROFILES[i]) {
                    c.profiles.add(new StringIntPair(AVC_PROFILE_NAMES[i], i));
                }
            }
            c.levels.add(new LabelHolder(Integer.toString(pl.level)));
        }
        return c;
    }

    /** Audio codec probe: hardware flag, mime and codec name. Null when no codec. */
    public static AudioCapability probeAudioCodec(String mime, boolean encoder, boolean hardware) {
        MediaCodecInfo info = findCodec(mime, encoder, hardware);
        if (info == null) {
            return null;
        }
        AudioCapability s = new AudioCapability();
        s.hardware = hardware;
        s.mime = mime;
        s.name = info.getName();
        return s;
    }
}
