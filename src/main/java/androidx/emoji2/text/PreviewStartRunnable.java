package androidx.emoji2.text;

import android.support.v4.media.session.a_2;

import app.channel.NotifyReceiver;

import net.obvalia.wearable.VideoActivity;

/**
 * Posted to VideoActivity when the preview starts (kind 12): lays the surface out for the video
 * size already known.
 */
public final class PreviewStartRunnable implements Runnable {
    public final int kind;
    public final NotifyReceiver receiver;

    public PreviewStartRunnable(int kind, NotifyReceiver receiver) {
        this.kind = kind;
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        VideoActivity activity = (VideoActivity) this.receiver.owner;
        a_2.logDebug("VideoActivity", "preview start");
        if (activity.videoSize.isValid()) {
            activity.updateAspectRatioAndZoom(false, false, false);
        }
    }
}
