/*
 * Composes a human-readable stream title of the form "Multichannel streamer / quality quality /
 * count channel(s)" from a stream name, using localized strings from the context.
 */
package app.channel;

import android.content.Context;

import cache.ConnectorRequest;

import net.alfacastx.wearos.R;

public final class StreamTitleBuilder {
   public static String buildStreamTitle(Context context, String streamName) {
      String quality;
      // ".sd" is tested first, so a name containing both ".sd" and ".hd" is labeled SD. A name
      // with neither gets the localized Unknown text.
      if (streamName.contains(".sd")) {
         quality = "SD";
      } else if (streamName.contains(".hd")) {
         quality = "HD";
      } else {
         quality = context.getString(R.string.Unknown);
      }

      StringBuilder builder = new StringBuilder();
      builder.append(context.getString(R.string.Multichannel_streamer));
      builder.append(" / ");
      builder.append(quality);
      builder.append(" ");
      builder.append(context.getString(R.string.quality));
      builder.append(" / ");
      // Appends whatever ConnectorRequest.channelCount returns for this name.
      builder.append(ConnectorRequest.channelCount(streamName));
      builder.append(" ");
      builder.append(context.getString(R.string.channel_s));
      return builder.toString();
   }
}
