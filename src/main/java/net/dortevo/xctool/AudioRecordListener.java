/*
 * Routes AudioRecord position callbacks to AudioCapture: a marker only logs, while a periodic
 * notification runs captureLoop on the owner with the notifying recorder. The callback stays busy
 * until running clears or a read fails.
 */
package net.dortevo.xctool;

import android.media.AudioRecord;
import android.support.v4.media.session.a_2;

public final class AudioRecordListener implements AudioRecord.OnRecordPositionUpdateListener
{
    public final AudioCapture owner;

    public AudioRecordListener(AudioCapture owner)
    {
        super();
        this.owner = owner;
    }

    @Override public final void onMarkerReached(AudioRecord recorder)
    {
        a_2.logDebug("e", "onMarkerReached");
    }

    @Override public final void onPeriodicNotification(AudioRecord recorder)
    {
        a_2.logDebug("e", "onPeriodicNotification");

        AudioCapture.captureLoop(this.owner, recorder);
    }
}
