/*
 * Okio sink that copies downloaded update bytes into the update activity's output stream. Closing
 * and flushing only log, so the stream's lifetime is left to its owner.
 */
package app.ui2;

import android.support.v4.media.session.a_2;

import java.io.OutputStream;

import okio.Buffer;
import okio.Sink;
import okio.Timeout;

public final class UpdateDownloadSink implements Sink {
  public final UpdateFlowHandler owner;

  public UpdateDownloadSink(UpdateFlowHandler owner) {
    this.owner = owner;
  }

  @Override
  public Timeout timeout() {
    a_2.logDebug("UpdateActivity", "timeout");
    // No deadline is applied to writes.
    return Timeout.NONE;
  }

  @Override
  public void close() {
    a_2.logDebug("UpdateActivity", "close");
  }

  @Override
  public void flush() {
    a_2.logDebug("UpdateActivity", "flush");
  }

  @Override
  public void write(Buffer source, long byteCount) {
    try {
      a_2.logDebug("UpdateActivity", "write byteCount " + byteCount);
      OutputStream output = owner.activity.outputStream;
      // With no stream open, the call returns without taking any bytes out of source.
      if (output == null) return;
      // moves byteCount bytes from source into the stream
      source.writeTo(output, byteCount);
    } catch (Throwable thrown) {
      // Any failure, checked IOException included, leaves through the unchecked rethrow; the throw
      // keyword here only satisfies the compiler.
      throw sneakyThrow(thrown);
    }
  }

  // rethrows checked exceptions that the sink interface does not declare
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
