/*
 * Bundles the starting identity, audio device, and playback and picture settings for a session,
 * which other code reads and overwrites field by field.
 */
package app.channel;

import android.os.Build;

import net.dortevo.xctool.XCXID;
import net.dortevo.xctool.ModeHolder;
import net.dortevo.xctool.LatencyOption;
import net.dortevo.xctool.ResolutionLevel;
import net.dortevo.xctool.VirtualDeviceIds;

/**
 * Holds the default settings for a session. All fields are public and mutable. The name and avatar
 * start empty, not null.
 */
public final class SessionConfig {
   public String name = "";
   public Integer priority = 0;
   public XCXID userName = new XCXID();
   public byte[] avatar = new byte[0];
   public XCXID audioDevice;
   public ModeHolder bitratePolicy;
   public ResolutionLevel resolutionProfile;
   public LatencyOption playbackDelay;
   public Integer videoDecoder;
   public Integer brightness;
   public Integer contrast;
   public Integer saturation;
   public Integer hue;

   public SessionConfig() {
      // On Android 10 (Q) and later the audio device starts as streamerLoopAudio. Older releases
      // get streamerDefAudio.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
         this.audioDevice = VirtualDeviceIds.streamerLoopAudio;
      } else {
         this.audioDevice = VirtualDeviceIds.streamerDefAudio;
      }

      this.bitratePolicy = new ModeHolder();
      this.resolutionProfile = new ResolutionLevel("automatic");
      this.playbackDelay = new LatencyOption("500");
      this.videoDecoder = 0;
      // Brightness, contrast and saturation start at the middle value of 50 and hue starts at 0.
      // The playback delay is passed as the string "500".
      this.brightness = 50;
      this.contrast = 50;
      this.saturation = 50;
      this.hue = 0;
   }
}
