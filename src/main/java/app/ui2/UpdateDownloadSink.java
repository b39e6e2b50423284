package app.ui2;

import android.support.v4.media.session.a_2;

import java.io.OutputStream;

/**
 * Copies downloaded bytes straight into the update activity's output stream. close and flush only
 * log.
 */
public final class UpdateDownloadSink implements s3.t_2 {
  public final UpdateFlowHandler owner;

  public UpdateDownloadSink(UpdateFlowHandler owner) {
    this.owner = owner;
  }

  @Override
  public s3.x a() {
    a_2.c0("UpdateActivity", "timeout");
    return s3.x.d;
  }

  @Override
  public void close() {
    a_2.c0("UpdateActivity", "close");
  }

  @Override
  public void flush() {
    a_2.c0("UpdateActivity", "flush");
  }

  @Override
  public void g(long byteCount, s3.d source) {
    try {
      a_2.c0("UpdateActivity", "write byteCount " + byteCount);
      OutputStream output = owner.activity.outputStream;
      // With no open stream nothing is consumed, so the bytes stay buffered in source.
      if (output == null) return;
      // writes everything currently buffered in source
      long remaining = source.b;
      p0.e_2.f(remaining, 0L, remaining);
      s3.q_2 segment = source.a;
      while (remaining > 0) {
        // Each pass copies at most the unread part of the head segment (c - b). With 10000 bytes
        // buffered and 8192 unread in the head, the spans are 8192, then 1808.
        int span = (int) Math.min(remaining, segment.c - segment.b);
        output.write(segment.a, segment.b, span);
        segment.b += span;
        source.b -= span;
        remaining -= span;
        // A drained segment is unlinked from source and passed to s3.r_2.a before moving to the
        // next one.
        if (segment.b == segment.c) {
          s3.q_2 next = segment.a();
          source.a = next;
          s3.r_2.a(segment);
          segment = next;
        }
      }
    } catch (Throwable thrown) {
      // Lets a checked exception from write pass through a method that does not declare it.
      throw sneakyThrow(thrown);
    }
  }

  // rethrows checked exceptions that the sink interface does not declare
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
