/*
 * Reads 16-bit PCM from an AudioRecord in captureLoop and pushes each filled buffer to
 * XCCenterAction on the app's audio stream. Each buffer is stamped with a presentation time from
 * the recorder's monotonic timestamp, or from System.nanoTime when that query fails. One shared
 * instance comes from getInstance, and AudioRecordListener runs captureLoop on a periodic
 * notification. captureLoop keeps going while running is set and marks itself busy with
 * processing. stop relies on both flags: it clears running, winds down the threads and recorder,
 * waits up to 3 seconds for processing to drop, then releases the recorder and buffer.
 */
package net.dortevo.xctool;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTimestamp;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.media.session.a_2;

import app.check.AppUtils;
import frame.FrameBuffer;
import logging.Log2;

import java.nio.ByteBuffer;
import java.util.Date;

public final class AudioCapture {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully set-up object to
     * other threads.
     */
    public static volatile AudioCapture instance;
    public volatile boolean running;
    public volatile boolean processing;
    public ToolApplication app;
    public HandlerThread workerThread;
    public Handler workerHandler;
    public Thread captureThread;
    public AudioRecord recorder;
    public FrameBuffer buffer;
    public int bufferSize;
    /**
     * Timestamp mode: 0 means the recorder timestamp is not yet tried, 1 means it worked, and 2
     * means it failed and System.nanoTime is used instead.
     */
    public int timestampState;
    public boolean useTimestamps;
    /**
     * -1 means no timestamp is known yet; stop resets it to -1.
     */
    public long lastNanoTime;

    public static AudioCapture getInstance() {
        if (instance == null) {
            synchronized (AudioCapture.class) {
                if (instance == null) {
                    AudioCapture capture = new AudioCapture();
                    capture.timestampState = 0;
                    capture.running = false;
                    capture.processing = false;
                    capture.useTimestamps = false;
                    capture.lastNanoTime = -1L;
                    capture.running = false;
                    instance = capture;
                }
            }
        }
        return instance;
    }

    /**
     * Tries the rates from highest to lowest and returns the first one for which stereo 16-bit
     * recording reports a positive minimum buffer size, or 0 if none does. For example, if 48000
     * is rejected and 44100 gives a positive size, the result is 44100.
     */
    public static int findSupportedSampleRate() {
        int[] rates = {48000, 44100, 32000, 22050, 16000, 11025, 8000};
        for (int rate : rates) {
            int minBuf = AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);
            if (minBuf != AudioRecord.ERROR_BAD_VALUE && minBuf != AudioRecord.ERROR && minBuf > 0) {
                return rate;
            }
        }
        return 0;
    }

    /**
     * The read can block, and it happens before running is checked, so a stop during a read ends
     * the loop without pushing that data. Each error code and a zero-byte read end the loop for
     * good.
     */
    public static void captureLoop(AudioCapture capture, AudioRecord targetRecorder) {
        capture.processing = true;

        while (capture.running) {
            // bufferSize is passed as the byte count to read, not as a position.
            int readCount = targetRecorder.read((ByteBuffer)capture.buffer.data, capture.bufferSize);
            if (!capture.running) {
                a_2.logDebug("e", "finished processing");
                break;
            }
            if (readCount == AudioRecord.ERROR_INVALID_OPERATION) {
                a_2.logError("e", "audio record invalid operation error " + readCount);
                break;
            }
            if (readCount == AudioRecord.ERROR_BAD_VALUE) {
                a_2.logError("e", "audio record bad value error " + readCount);
                break;
            }
            if (readCount == AudioRecord.ERROR_DEAD_OBJECT) {
                a_2.logError("e", "audio record dead object error " + readCount);
                break;
            }
            if (readCount == AudioRecord.ERROR) {
                a_2.logError("e", "audio record error " + readCount);
                break;
            }
            if (readCount == 0) {
                a_2.logVerbose("e", "audio record no data");
                break;
            }
            Log2.logValue("read audio record size ", readCount, "e");
            if (capture.app != null) {
                capture.buffer.pts = -1L;
                // The pts is the time taken after the previous read. So in timestamp mode the
                // first buffer has pts -1 and is not pushed, and later buffers carry the previous
                // iteration's time.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && capture.useTimestamps) {
                    capture.buffer.pts = capture.lastNanoTime;
                }
                // Buffers without a timestamp are pushed only when timestamp mode is off or
                // unsupported; otherwise they are dropped.
                if (capture.buffer.pts != -1L || Build.VERSION.SDK_INT < Build.VERSION_CODES.N || !capture.useTimestamps) {

                    XCMediaPush push = new XCMediaPush();
                    XCAudioInfo audioInfo = new XCAudioInfo();
                    push.pts = capture.buffer.pts;
                    push.dts = -1L;
                    push.duration = -1L;
                    push.rotation = 0;
                    push.type = 0;
                    // While the stream is not started, data is read and discarded rather than
                    // queued.
                    if (!capture.app.isStarted) {
                        a_2.logVerbose("c", "audio stream not started");

                    } else {
                        // push.type 0 selects the audio stream id in ToolApplication.getStreamId.
                        int error = XCCenterAction.getInstance().mediaAudioPushBuffer(capture.app.getStreamId(push.type), (ByteBuffer)capture.buffer.data, readCount, push, audioInfo);
                        if (error != 0) {
                            a_2.logError("c", "failed on mediaAudioPushBuffer");

                        }
                    }
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && capture.useTimestamps) {
                // In state 1 a failed query leaves lastNanoTime at its previous value, so
                // consecutive buffers can share a pts.
                if (capture.timestampState == 0 || capture.timestampState == 1) {
                    AudioTimestamp timestamp = new AudioTimestamp();
                    int retval = targetRecorder.getTimestamp(timestamp, AudioTimestamp.TIMEBASE_MONOTONIC);
                    if (retval == AudioRecord.SUCCESS) {
                        capture.lastNanoTime = timestamp.nanoTime;
                    }
                }
                // The first query decides the mode once: a usable timestamp moves to state 1, and
                // a missing one switches permanently to the System.nanoTime fallback.
                if (capture.timestampState == 0) {
                    if (capture.lastNanoTime == -1L) {
                        a_2.logError("e", "invalid value from getTimestamp");
                        capture.timestampState = 2;
                    } else {
                        capture.timestampState = 1;
                    }
                }
                if (capture.timestampState == 2) {
                    capture.lastNanoTime = System.nanoTime();
                }
            }
        }
        capture.processing = false;
    }

    /**
     * Clearing running first lets captureLoop leave after its current read. The remaining steps
     * each check for null, so calling stop twice, or before capture started, only logs.
     */
    public final void stop() {
        this.running = false;
        a_2.logDebug("e", "stop");

        if (this.captureThread != null) {
            try {
                a_2.logDebug("e", "start join capture thread");

                // Waits at most 2 seconds; the reference is dropped below even if the thread is
                // still alive.
                this.captureThread.join(2000);
            } catch (Exception exception) {
                a_2.logError("e", "done failed on join " + exception.getMessage());

            }
            Thread.State state = this.captureThread.getState();
            a_2.logDebug("e", "stop join capture thread with state " + state);

            if (state != Thread.State.TERMINATED) {
                a_2.logError("e", "failed on join thread");

            }
            this.captureThread = null;
        }

        if (this.recorder != null) {
            try {
                a_2.logDebug("e", "stop audio capture");

                this.recorder.stop();
            } catch (Exception e) {
                a_2.logError("e", "audio capture stop exception " + e.getMessage());

            }
        }

        if (this.workerThread != null) {
            a_2.logDebug("e", "quit background thread");

            this.workerThread.quitSafely();
            this.workerThread = null;
        }

        if (this.workerHandler != null) {
            a_2.logDebug("e", "remove callbacks and messages");

            this.workerHandler.removeCallbacksAndMessages(null);
            this.workerHandler = null;
        }

        // The recorder is released only after processing falls or 3 seconds pass, polling every
        // 100 ms after a first 100 ms sleep, so captureLoop is not reading from a released
        // recorder.
        if (this.recorder != null) {
            final long timeoutMillis = 3000;
            final long timeoutBase = new Date().getTime() + timeoutMillis;
            AppUtils.sleepQuietly(100);
            while (this.processing) {
                a_2.logDebug("e", "try to wait audio capture");

                if (timeoutBase < new Date().getTime()) {
                    a_2.logDebug("e", "exit wait audio capture by timeout");

                    break;
                }
                a_2.logDebug("e", "wait audio capture");

                AppUtils.sleepQuietly(100);
            }
            this.recorder.release();
            this.recorder = null;
        }

        if (this.buffer != null) {
            a_2.logDebug("e", "release capture audio buffer");

            FrameBuffer frameBuffer = this.buffer;
            ByteBuffer data = (ByteBuffer)frameBuffer.data;
            if (data != null) {
                data.clear();
                frameBuffer.data = null;
            }
            this.buffer = null;
        }

        // Resetting makes the next capture start timestamp detection from state 0 again.
        this.timestampState = 0;
        this.lastNanoTime = -1L;
    }
}
