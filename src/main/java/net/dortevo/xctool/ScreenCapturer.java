/*
 * Turns MediaProjection frames into buffer pushes to the native media layer, through a lazily
 * built singleton. ImageAvailableHandler feeds pushImage. The first frame after a start reads the
 * plane strides and, if a service is set, sets up virtual audio and video devices, a resolution
 * preset and the broadcast or channel binding. It then creates a FrameBuffer, which later frames
 * reuse. Each frame points that buffer at its plane data and, while the service is started, pushes
 * it with per-frame video info. stop tears down the thread, projection, display and reader, waits
 * for a drain in progress, and resets state so the next frame runs setup again.
 */
package net.dortevo.xctool;

import android.content.Context;
import android.hardware.display.VirtualDisplay;
import android.media.AudioDeviceInfo;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.WindowManager;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import app.check.AppUtils;
import frame.FrameBuffer;
import logging.Log2;

public final class ScreenCapturer 
{
  // Singleton implementation
  // =============================================================================================

  public volatile static ScreenCapturer instance;

  /**
   * Double-checked locking on the volatile field builds one capturer, which starts stopped with
   * 800x600 capture and frame sizes.
   */
  public static ScreenCapturer getInstance()
  {
    if (instance == null) {
      synchronized(ScreenCapturer.class)
      {
        if (instance == null) {
          final ScreenCapturer capturer = new ScreenCapturer();
          
          capturer.frameCount = 0;
          capturer.lastFpsTime = 0;
          capturer.running = false;
          capturer.capturing = false;
          
          final int capWidth = 800;
          final int capHeight = 600;
          capturer.captureSize = new XCSize(capWidth, capHeight);
          capturer.frameSize = new XCSize(capturer.captureSize);
          instance = capturer;
        }
      }
    }
    return instance;
  }

  /**
   * Drops both sizes and the singleton reference, so the next getInstance builds a fresh 800x600
   * capturer.
   */
  public static void release()
  {
    android.support.v4.media.session.a_2.logDebug("o0", "release");
    
    ScreenCapturer.getInstance().frameSize = null;
    ScreenCapturer.getInstance().captureSize = null;
    
    synchronized(ScreenCapturer.class)
    {
      instance = null;
    }
  }

  // Data fields
  // =============================================================================================
  public ToolApplication service;

  /**
   * The projection and its callback are released by stop, which unregisters the callback first.
   */
  public MediaProjection projection;
  public ProjectionStopCallback projectionCallback;
  public VirtualDisplay virtualDisplay;

  public XCSize captureSize;
  public XCSize frameSize;

  /**
   * Strides of plane 0, read once when frameBuffer is null; later frames reuse them without
   * reading them again.
   */
  public int rowStride;
  public int pixelStride;

  public ImageReader imageReader;
  public HandlerThread thread;
  public Handler handler;

  public FrameBuffer frameBuffer;
  public int reserved;
  /**
   * Byte count sent with each push, equal to width times height times pixelStride of the first
   * frame.
   */
  public int bufferSize;
  public int densityDpi;

  /**
   * Frames counted since lastFpsTime; they are logged and reset once more than a second has
   * passed.
   */
  public long frameCount; // FPS
  public long lastFpsTime;
  /**
   * running gates the image listener; capturing is true while a drain is in progress, and stop
   * polls it.
   */
  public volatile boolean running;
  public volatile boolean capturing;

  public final void pushImage(Image mediaImage)
  {
    Image.Plane[] planes = mediaImage.getPlanes();
    // Only plane 0 is used; its remaining byte count, divided by rowStride, gives the frame
    // height.
    ByteBuffer buffer = planes[0].getBuffer();
    int imageBytes = buffer.remaining();

    // A null frameBuffer marks the first frame since construction or stop, so device setup runs
    // once per capture run.
    if (frameBuffer == null)
    {
      rowStride = planes[0].getRowStride();
      pixelStride = planes[0].getPixelStride();

      // inform service on capture size
      if (service != null)
      {
        final XCAudioDimension media;
        // Explicit audio parameters apply only when an audio streamer id is set and streamerAudioMedium bit 4 is on.
        // Otherwise the default dimension is used.
        if (!SessionState.getInstance().audioStreamerId.isEmpty() && (SessionState.getInstance().streamerAudioMedium & 4) != 0)
        {
          media = new XCAudioDimension(AudioCapture.findSupportedSampleRate(), 2, 16, 19525, 83);
        }
        else
        {
          media = new XCAudioDimension();
        }
        // Loopback applies only when audioStreamerId equals the loopback id; any other non-empty
        // id uses the default audio id.
        final boolean loopback = SessionState.getInstance().audioStreamerId.equals(VirtualDeviceIds.streamerLoopAudio);
        final XCXID audioId = 
          !loopback?VirtualDeviceIds.streamerDefAudio:VirtualDeviceIds.streamerLoopAudio;
        final String audioName =
            ToolApplication.isTelevision(service) ?
                (loopback?"TV Loopback Audio":"TV Default Audio") :
                ToolApplication.isWatch(service) ?
                    (loopback?"Wearable Loopback Audio":"Wearable Default Audio") :
                    (loopback?"Built-in Loopback Audio":"Built-in Default Audio");
        // set when the audio source is reset for lack of input devices
        boolean requested = false;
        // Without an audio streamer id, no audio device is created or reset.
        if (!SessionState.getInstance().audioStreamerId.isEmpty())
        {
          // With no source-type audio device, the source device is reset instead, and requested
          // stays true, so no virtual audio device is created here.
          if (!loopback)
          {
            final ArrayList<AudioDeviceInfo> devinfo = AppUtils.listAudioDevices(service);
            int inputCount = 0;
            for (int i = 0; i < devinfo.size(); i++)
            {
              final AudioDeviceInfo adi = devinfo.get(i);
              if (adi.isSource())
              {
                inputCount += 1;
              }
            }
            if (inputCount == 0)
            {
              requested = true;
              android.support.v4.media.session.a_2.logDebug("c", "configureAudioStreamer reset audio device");
              XCCenterAction.getInstance().mediaResetSourceDevice(0);
            }
          }
          if (!requested)
          {
            // Bit 1 marks useAudioPts; bit 4 marks loopback.
            int mediaFlags = 0;
            if (SessionState.getInstance().useAudioPts)
            {
              mediaFlags = mediaFlags | 1;
            }
            if (loopback)
            {
              mediaFlags = mediaFlags | 4;
            }
            android.support.v4.media.session.a_2.logDebug("c", "configureAudioStreamer create virtual audio device loopback "+loopback);
            // The flags word carries 1 for audio PTS and 4 for loopback; for example, PTS on with
            // loopback gives 5.
            XCCenterAction.getInstance().mediaCreateVirtualAudioDevice(
              media, 0, 1835233388,
              mediaFlags, 0, audioId, audioName
            );
            XCCenterAction.getInstance().mediaSetSourceDevice(0, audioId);
          }
        }
        if (!requested)
        {
          service.audioStreamId = new XCXID();
          service.videoStreamId = new XCXID();
        }
        
        final boolean scOk = service.isRunning;
        
        WindowManager windowManager = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);

        // Width comes from the stride, so row padding counts as pixels; for example, rowStride
        // 3328 and pixelStride 4 give width 832, and 2,662,400 bytes give height 800 and a
        // 2,662,400-byte frame.
        final int fbWidth = rowStride / pixelStride;
        final int fbHeight = imageBytes / rowStride;
        final int frameSize = fbWidth * fbHeight * pixelStride;
        // The refresh rate is truncated and then clamped to 30..120; for example, 59.94 gives 59,
        // 24 gives 30 and 144 gives 120.
        float refreshRate = (int)windowManager.getDefaultDisplay().getRefreshRate();
        if (((int)refreshRate) < 30)
        {
          refreshRate = 30;
        }
        if (((int)refreshRate) > 120)
        {
          refreshRate = 120;
        }
        // The source uses the stride-derived frame and the destination uses the configured capture
        // size, both at the clamped rate.
        final XCVideoResolution rateZero = new XCVideoResolution();
        final XCVideoResolution rateSrc = new XCVideoResolution(fbWidth, fbHeight, (int)refreshRate, 1);
        final XCVideoResolution rateDst = new XCVideoResolution(captureSize.width, captureSize.height, (int)refreshRate, 1);

        Log2.logBuilder(new StringBuilder("configureVideoStreamer row stride ").append(rowStride)
            .append(" pixel stride ").append(pixelStride)
            .append(" src frameSize ").append(frameSize)
            .append(" capture width ").append(captureSize.width)
            .append(" capture height "), captureSize.height, "c");

        final XCXID videoId = VirtualDeviceIds.streamerDisplay;
        final String videoName =
            ToolApplication.isTelevision(service) ?
                "TV Display" :
                ToolApplication.isWatch(service) ?
                    "Wearable Display" :
                    "Built-in Display";
        android.support.v4.media.session.a_2.logDebug("c", "configureVideoStreamer create native virtual display");
        XCCenterAction.getInstance().mediaCreateVirtualVideoDevice(
          rateZero, rateSrc, rateDst, frameSize,
          SessionState.getInstance().destinationFourCC,
          0, 0, videoId, videoName
        );
        XCCenterAction.getInstance().mediaSetSourceDevice(1, videoId);
        
        // configure maximum resolution
        long reso = 6;
        if (scOk)
        {
          String preset = SessionState.getInstance().resolution.value;
          if (preset.compareTo("automatic") == 0)
          {
            reso = 0;
          }
          else if (preset.compareTo("maximum") == 0)
          {
            reso = 1;
          }
          else if (preset.compareTo("super") == 0)
          {
            reso = 2;
          }
          else if (preset.compareTo("high") == 0)
          {
            reso = 3;
          }
          else if (preset.compareTo("medium") == 0)
          {
            reso = 4;
          }
          else if (preset.compareTo("classic") == 0)
          {
            reso = 5;
          }
          else if (preset.compareTo("low") == 0)
          {
            reso = 6;
          }
          else
          {
            reso = 6;
          }
        }
        long vrc = XCCenterAction.getInstance().mediaGetVideoResolutionCount(videoId);
        if (vrc > 0)
        {
          // The index is applied only when the device reports more resolutions than it; for
          // example, with 4 resolutions and index 6 the device keeps its own choice.
          if (reso < vrc)
          {
            XCVideoResolution res = XCCenterAction.getInstance().mediaGetVideoResolution(videoId, reso);
            XCCenterAction.getInstance().mediaSelectVideoResolution(videoId, res);
          }
        }
        
        service.audioStreamId = new XCXID();
        service.videoStreamId = new XCXID();
        
        if (SessionState.getInstance().connectorRequest.isBroadcastMode())
        {
          android.support.v4.media.session.a_2.logDebug("c", "onScreenStarted start broadcast mode");
          XCCenterAction.getInstance().connectorStartBroadcast();
        }

        // If broadcast is not active after the optional start above, the configured channel and
        // session are bound instead.
        if (!XCCenterAction.getInstance().connectorIsBroadcast())
        {
          XCXID chanId = XCCenterAction.getInstance().connectorGetConfiguredChannelID(new XCXID());
          XCXID sessId = XCCenterAction.getInstance().connectorGetConfiguredSessionID(new XCXID());
          android.support.v4.media.session.a_2.logDebug("c", "onScreenStarted bind on non broadcast");
          XCCenterAction.getInstance().connectorChannelBind(chanId, sessId);
        }
      }

      // This sets the XCSize field even when no service is set; the byte-count local of the same
      // name is out of scope here.
      frameSize.width = rowStride / pixelStride;
      frameSize.height = imageBytes / rowStride;
      bufferSize = frameSize.width * frameSize.height * pixelStride;

      final XCSize iFrameSize = frameSize;
      final XCSize iCaptureSize = captureSize;
      final FrameBuffer api = new FrameBuffer(1);
      api.pts = -1;
      final HashMap<String, Object> localProperties = new HashMap<String, Object>();
      localProperties.put("FIELD_ID_FRAMEBUFFER_SIZE", iFrameSize);
      localProperties.put("FIELD_ID_CAPTURE_SIZE", iCaptureSize);
      frameBuffer = api;
    }
    // Each frame rebinds the buffer to the current plane, which stays valid only until the handler
    // closes the image after this call returns.
    frameBuffer.data = buffer;
    buffer.order(ByteOrder.nativeOrder());
    // Rewinding to position 0 makes the push start from the first byte of the plane.
    buffer.rewind();

    final FrameBuffer api = frameBuffer;

    api.pts = -1;

    if (service != null)
    {
      final XCMediaPush mediaPush = new XCMediaPush();
      mediaPush.pts = api.pts;
      mediaPush.dts = -1;
      mediaPush.duration = -1;
      mediaPush.rotation = 0;
      mediaPush.type = 1;

      final XCVideoInfo info = new XCVideoInfo();
      info.srcSize.width = frameSize.width;
      info.srcSize.height = frameSize.height;
      info.dstSize.width = frameSize.width;
      info.dstSize.height = frameSize.height;
      info.pixelStride = pixelStride;
      info.rowStride = rowStride;
      info.srcFCC = SessionState.getInstance().sourceFourCC;
      info.dstFCC = SessionState.getInstance().destinationFourCC;

      // Frames that arrive before the service is started are counted but not pushed.
      if (service.isStarted)
      {
        final int error = XCCenterAction.getInstance().mediaVideoPushBuffer(service.getStreamId(mediaPush.type), (ByteBuffer) api.data, bufferSize, mediaPush, info);
        if (error != 0)
        {
          android.support.v4.media.session.a_2.logError("c", "failed on mediaVideoPushBuffer");
        }
      }   
      else
      {
        android.support.v4.media.session.a_2.logVerbose("c", "video stream not started");
      }
    }

    frameCount += 1;
    // The first frame sets lastFpsTime; from then on, the logged count covers a little more than
    // 1000 ms.
    if (lastFpsTime == 0)
    {
      lastFpsTime = (new Date()).getTime();
    }
    final long timeNow = (new Date()).getTime();
    if (lastFpsTime + 1000 < timeNow)
    {
      android.support.v4.media.session.a_2.logDebug("o0", "FPS " + frameCount);
      frameCount = 0;
      lastFpsTime = (new Date()).getTime();
    }
  }

  public final void stop()
  {
    android.support.v4.media.session.a_2.logDebug("o0", "stop");
    // Clearing running first makes the listener ignore new frames while teardown goes on.
    running = false;
    if (thread != null)
    {
      android.support.v4.media.session.a_2.logDebug("o0", "quit background thread");
      thread.quitSafely();
      thread = null;
    }
    if (handler != null)
    {
      android.support.v4.media.session.a_2.logDebug("o0", "remove callbacks and messages");
      handler.removeCallbacksAndMessages(null);
      handler = null;
    }
    if (projection != null)
    {
      android.support.v4.media.session.a_2.logDebug("o0", "destroy projection");
      // Unregistering before projection.stop keeps the stop here from calling back into this
      // method through ProjectionStopCallback.
      if (projectionCallback != null)
      {
        projection.unregisterCallback(projectionCallback);
        projectionCallback = null;
      }
      projection.stop();
      projection = null;
    }
    if (virtualDisplay != null)
    {
      android.support.v4.media.session.a_2.logDebug("o0", "destroy android virtual display");
      virtualDisplay.release();
      virtualDisplay = null;
    }
    if (imageReader != null)
    {
      // Waits up to about 3 s, in 100 ms steps, for a drain to finish; on timeout the reader is
      // closed anyway.
      final long deadline = (new Date()).getTime() + 3000;
      AppUtils.sleepQuietly(100);
      while (capturing)
      {
        android.support.v4.media.session.a_2.logDebug("o0", "try to wait image reader");
        if (deadline < (new Date()).getTime())
        {
          android.support.v4.media.session.a_2.logDebug("o0", "exit wait image reader by timeout");
          break;
        }
        else
        {
          android.support.v4.media.session.a_2.logDebug("o0", "wait image reader");
          AppUtils.sleepQuietly(100);
          continue;
        }
      }
      android.support.v4.media.session.a_2.logDebug("o0", "close image reader with capture in progress flag " + capturing);
      imageReader.close();
      imageReader = null;
    }
    if (frameBuffer != null)
    {
      android.support.v4.media.session.a_2.logDebug("o0", "release video buffer");
      final FrameBuffer vBuffer = frameBuffer;
      ByteBuffer frame = (ByteBuffer) vBuffer.data;
      if (frame != null)
      {
        frame.clear();
        vBuffer.data = null;
      }
      // A null frameBuffer makes the next pushImage run the first-frame setup again.
      frameBuffer = null;
    }
    // Once the counters reset and service is dropped, frames neither set up devices nor get pushed
    // until a service is set again.
    frameCount = 0;
    lastFpsTime = 0;

    // release persistent objects
    service = null;
    projectionCallback = null;
  }
}
