package app.check;

import android.app.Notification;
import android.app.Service;
import android.content.pm.ServiceInfo;
import android.media.AudioAttributes;
import android.media.AudioPlaybackCaptureConfiguration;
import android.media.projection.MediaProjection;

/**
 * Calls of API 29 and later that the two services make only behind an SDK check: the typed
 * foreground start and the playback-capture configuration (usages that can be captured).
 */
public final class XCCompat {

    private XCCompat() {
    }

    /** The network node service: notification 1000, type from the manifest. */
    public static void startForeground(Service service, Notification notification) {
        service.startForeground(1000, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MANIFEST);
    }

    /** The capture service: notification 1001 with the given type. */
    public static void startForegroundCompat(Service service, Notification notification, int type) {
        service.startForeground(1001, notification, type);
    }

    public static AudioPlaybackCaptureConfiguration.Builder newPlaybackCaptureBuilder(MediaProjection projection) {
        return new AudioPlaybackCaptureConfiguration.Builder(projection);
    }

    public static AudioPlaybackCaptureConfiguration.Builder applyPrimaryFilter(AudioPlaybackCaptureConfiguration.Builder builder) {
        return builder.addMatchingUsage(AudioAttributes.USAGE_MEDIA);
    }

    public static AudioPlaybackCaptureConfiguration.Builder applySecondaryFilter(AudioPlaybackCaptureConfiguration.Builder builder) {
        return builder.addMatchingUsage(AudioAttributes.USAGE_GAME);
    }

    public static AudioPlaybackCaptureConfiguration.Builder applyTertiaryFilter(AudioPlaybackCaptureConfiguration.Builder builder) {
        return builder.addMatchingUsage(AudioAttributes.USAGE_UNKNOWN);
    }
}
