package app.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.SparseArray;

import net.alfacastx.wearos.R;
import net.dortevo.xctool.LatencyOption;
import net.dortevo.xctool.ModeHolder;

/**
 * Localized texts: the bitrate policy and playback delay labels, the time a connection has run,
 * and the body of a user notification or toast built from its SparseArray keys.
 */
public final class LocalizedTexts {
    private LocalizedTexts() {
    }

    public static String bitratePolicyLabel(Context context, ModeHolder policy) {
        if (policy.mode.compareTo("adaptive") == 0) {
            return context.getString(R.string.Adaptive_bitrate_by_network_bandwidth);
        }
        if (policy.mode.compareTo("constant") == 0) {
            return context.getString(R.string.Unchanged_constant_bitrate);
        }
        return context.getString(R.string.Unknown);
    }

    /**
     * "0" is the unbuffered mode; any other value is a buffer in milliseconds.
     */
    public static String latencyLabel(Context context, LatencyOption latency) {
        if (latency.value.compareTo("0") == 0) {
            return context.getString(R.string.Minimum_latency_without_buffering);
        }
        return context.getString(R.string.Smooth_playback_with_buffering) + " (" + latency.value + " ms)";
    }

    /**
     * Key 32 is the type: 0 incoming request, 1 closed, 2 outgoing connected (peer name in key 0,
     * channel name in key 6, for type 0 the screen mode in key 4), 7 and 8 broadcast on (title in
     * key 7) and off, 17 and 18 a failed service start, 22 the message in key 10. The caller
     * appends the details in key 5, so a line break is left for them. The text is the same for a
     * toast and a notification.
     */
    public static Spannable buildNotificationText(Context context, SparseArray info, boolean toast) {
        Object type = info.get(32);
        String peer = info.get(0) + " / " + info.get(6);
        String text;
        switch (type == null ? -1 : (Integer) type) {
            case 0:
                text = context.getString(R.string.Connect) + ": " + peer;
                // Locked or in the background, the request waits for the app to be opened.
                if ((Integer) info.get(4, 0) < 2) {
                    text += ". " + context.getString(R.string.Tap_to_open);
                }
                break;
            case 1:
                text = context.getString(R.string.Disconnect) + ": " + peer;
                break;
            case 2:
                text = context.getString(R.string.Connect) + ": " + peer;
                break;
            case 7:
                text = context.getString(R.string.Streamer) + ": " + info.get(7);
                break;
            case 8:
                text = context.getString(R.string.Streamer) + ": " + context.getString(R.string.Off);
                break;
            case 17:
                text = context.getString(R.string.Failed_on_perform_this_action) + ".";
                break;
            case 18:
                text = context.getString(R.string.Please_try_to_do_this_action_later) + ".";
                break;
            case 22:
                text = (String) info.get(10, "");
                break;
            default:
                text = "";
                break;
        }
        if (info.get(5) != null) {
            text += "\n";
        }
        return new SpannableString(text);
    }

    /** The time since the connection was made, as h:mm:ss. */
    public static String connectedTime(java.util.Date since) {
        long seconds = (System.currentTimeMillis() - since.getTime()) / 1000;
        return String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
