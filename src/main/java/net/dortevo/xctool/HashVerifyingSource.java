package net.dortevo.xctool;

import android.support.v4.media.session.a_2;

import java.io.IOException;

import app.check.AppUtils;
import app.util.StatusRunnable;
import app.ui2.DownloadProgressUpdater;
import app.ui2.UpdateActivityHolder;
import net.obvalia.wearable.UpdateActivity;
import net.alfacastx.wearos.R;
import okhttp3.Call;
import okio.Buffer;
import okio.ForwardingSource;
import okio.HashingSource;
import okio.Source;

// Forwarding source that reports the bytes read during the download as progress
// and checks the MessageDigest of the downloaded data when the stream ends
public final class HashVerifyingSource extends ForwardingSource {
    /**
     * Supplies the call, listener, response body and the progress source whose hash is read when
     * the stream ends.
     */
    public final ProgressResponseBody owner;
    public long totalBytesRead = 0;

    public HashVerifyingSource(ProgressResponseBody owner, Source source) {
        super(source);
        this.owner = owner;
    }

    @Override
    public final long read(Buffer sink, long byteCount) throws IOException {
        Call call = owner.call;
        // A cancelled call returns -1 without reading the wrapped source, so no further progress
        // or hash result is posted.
        if (call.isCanceled()) {
            a_2.logDebug("w0", "call cancelled");
            return -1;
        }
        long bytesRead = super.read(sink, 8192);
        HashingSource progressSource = owner.progressSource;
        // When the stream has ended, invoke the listener and check the checksum if needed
        if (bytesRead == -1) {
            // hash() also resets the MessageDigest, so the value is only meaningful on the first
            // end-of-stream read.
            byte[] digestBytes = progressSource.hash().toByteArray();
            // The comparison below ignores case, so the letter case produced here does not affect
            // the match.
            String calculatedDigest = AppUtils.bytesToHex(digestBytes, true);

            UpdateActivityHolder updateHolder = owner.listener;

            if (updateHolder != null) {
                // Offer to install when the hash matches, otherwise report the failure
                UpdateActivity updateActivity = updateHolder.activity;
                String checkHashResult = updateActivity.getString(R.string.Would_you_like_to_install_update_now);
                int appUpdateStatus = UpdateActivity.STATE_IDLE;
                a_2.logDebug(
                    "UpdateActivity",
                    "check hash " + calculatedDigest + " with result hash " + updateActivity.updateResult.sha256
                );
                // If the expected hash is null, equalsIgnoreCase returns false and the failure
                // path is taken.
                boolean isMatch = calculatedDigest.equalsIgnoreCase(updateActivity.updateResult.sha256);
                if (!isMatch) {
                    a_2.logDebug("UpdateActivity", "not match hash");
                    checkHashResult = updateActivity.getString(R.string.Failed_on_update_the_application) + ". " + updateActivity.getString(R.string.Please_try_to_do_update_manually) + ".";
                    // Status 8 marks a mismatch and 4 a match; either one goes to StatusRunnable
                    // with the message chosen here.
                    appUpdateStatus = 8;
                } else {
                    appUpdateStatus = 4;
                }
                // Update the UI on the main thread
                updateActivity.runOnUiThread(new StatusRunnable(updateHolder, appUpdateStatus, checkHashResult, 4));
            }

            String tag = "w0";
            StringBuilder sb = new StringBuilder();
            sb.append("complete totalBytesRead ");
            sb.append(this.totalBytesRead);
            sb.append(" hash ");
            sb.append(calculatedDigest);
            a_2.logDebug(tag, sb.toString());

            return bytesRead;
        }
		// Update the total bytes read and notify the listener
        totalBytesRead += bytesRead;
        UpdateActivityHolder listener = owner.listener;
        if (listener != null) {
            long contentLength = owner.responseBody.contentLength();
            int appUpdateStatus = UpdateActivity.STATE_IDLE;
            a_2.logDebug("UpdateActivity", "bytesRead " + totalBytesRead);
            // A length of 0 would divide by zero and -1 would give a negative percent, so no
            // progress is posted for either.
            if (contentLength != 0L && contentLength != -1L) {
                // Multiplying before dividing keeps integer precision: 3000 of 12000 bytes gives
                // 300000 / 12000 = 25.
                long percentCompleted = (totalBytesRead * 100L) / contentLength;
                a_2.logDebug("UpdateActivity", percentCompleted + "% complete");
                // Update the UI on the main thread
                listener.activity.runOnUiThread(new DownloadProgressUpdater(listener, percentCompleted));
            }
        }
        a_2.logDebug("w0", "totalBytesRead " + this.totalBytesRead);
        return bytesRead;
    }
}
