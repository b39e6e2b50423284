/*
 * Stops the ScreenCapturer when its media projection ends, tearing down the capture resources with
 * it.
 */
package net.dortevo.xctool;

import android.media.projection.MediaProjection;

public final class ProjectionStopCallback extends MediaProjection.Callback
{
  public final ScreenCapturer capturer;

  public ProjectionStopCallback(ScreenCapturer capturer)
  {
    this.capturer = capturer;
  }

  @Override
  public void onStop()
  {
    super.onStop();
    capturer.stop();
  }
}
