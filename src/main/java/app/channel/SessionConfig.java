package app.channel;

import android.os.Build;

import net.dortevo.xctool.XCXID;
import net.dortevo.xctool.ModeHolder;
import net.dortevo.xctool.LatencyOption;
import net.dortevo.xctool.ResolutionLevel;
import net.dortevo.xctool.VirtualDeviceIds;

/**
 * Holds the default settings for a session. All fields are public and mutable. The name and key
 * start empty, not null.
 */
public final class SessionConfig {
   public String name = "";
   public Integer priority = 0;
   public XCXID deviceId = new XCXID();
   public byte[] key = new byte[0];
   public XCXID protocol;
   public ModeHolder options;
   public ResolutionLevel connectionType;
   public LatencyOption maxBitrate;
   public Integer retryCount;
   public Integer timeout;
   public Integer pollInterval;
   public Integer maxPackets;
   public Integer errorCode;

   public SessionConfig() {
      // SDK 29 and above defaults to streamerLoopAudio, and older releases default to
      // streamerDefAudio. This is decided once, when the instance is built.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
         this.protocol = VirtualDeviceIds.streamerLoopAudio;
      } else {
         this.protocol = VirtualDeviceIds.streamerDefAudio;
      }

      this.options = new ModeHolder();
      this.connectionType = new ResolutionLevel("automatic");
      this.maxBitrate = new LatencyOption("500");
      this.retryCount = 0;
      this.timeout = 50;
      this.pollInterval = 50;
      this.maxPackets = 50;
      this.errorCode = 0;
   }
}
