/*
 * Drains frames from an ImageReader into a ScreenCapturer. While the capturer is running, it
 * raises capturing for the whole drain, which ScreenCapturer.stop polls before closing the reader.
 * It makes up to getMaxImages acquisitions, pushing each non-null image and closing it. A failure
 * logs, reports to the capturer's service if one is set, and ends the drain.
 */
package net.dortevo.xctool;

import android.media.Image;
import android.media.ImageReader;

public final class ImageAvailableHandler implements ImageReader.OnImageAvailableListener
{
  public final ScreenCapturer capturer;

  public ImageAvailableHandler(ScreenCapturer capturer)
  {
    this.capturer = capturer;
  }

  @Override
  public void onImageAvailable(ImageReader imageReader)
  {
    // Frames arriving after stop clears running are left in the reader untouched.
    if (capturer.running == false)
    {
      return;
    }
    capturer.capturing = true;
    final int maxImages = imageReader.getMaxImages();
    for (int i = 0; i < maxImages; i++)
    {
      try
      {
        // acquireLatestImage drops older queued images, so one pass may push fewer than maxImages
        // frames; a null result just moves on to the next attempt.
        Image image = imageReader.acquireLatestImage();
        if (image != null)
        {
          try
          {
            capturer.pushImage(image);
          }
          finally
          {
            // The image is closed as soon as pushImage returns or throws, which frees its reader
            // slot.
            image.close();
          }
        }
      }
      catch (IllegalStateException e)
      {
        android.support.v4.media.session.a_2.logError("o0", "illegal state " + e.getLocalizedMessage() + " image number " + i + " count " + maxImages);
        android.support.v4.media.session.a_2.logError("o0", "failed on captureImage");
        if (capturer.service != null)
        {
          capturer.service.reportError("Failed on captureImage", 1);
        }
        // The remaining attempts are skipped after an error, but capturing is still cleared below.
        break;
      }
      catch (Exception e)
      {
        android.support.v4.media.session.a_2.logError("o0", "frame error " + e.getLocalizedMessage() + " image number " + i + " count " + maxImages);
        android.support.v4.media.session.a_2.logError("o0", "failed on captureImage");
        if (capturer.service != null)
        {
          capturer.service.reportError("Failed on captureImage", 1);
        }
        break;
      }
    }
    capturer.capturing = false;
  }
}
