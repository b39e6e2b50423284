/*
 * Turns raw numbers and a stored hex string into display and protocol text: a bitrate with a
 * scaled unit, a numeric code taken from the stored value, and a user-agent line describing the
 * app and device. The stored value is held in the inherited value field and is read as a String.
 * getCode depends on isValid, so the length and prefix rules in isValid decide whether any code
 * other than "invalid" can come out.
 */
package app.channel;

import android.app.UiModeManager;
import android.content.Context;
import android.os.Build;

import model.ValueBase;

import net.alfacastx.wearos.R;
import net.dortevo.xctool.ToolApplication;

public final class BitrateFormatter extends ValueBase {
   public static final int DEFAULT_CODE = 0;

   public BitrateFormatter() {
      this.value = "";
   }

   public BitrateFormatter(String value) {
      this.value = value;
   }

   /**
    * Picks the largest unit whose threshold the rate strictly exceeds, so exactly 1000 stays in
    * plain bits. For example, 1500000 is divided by 1e6 and gives "1.50" followed by the Mbit_sec
    * string. String.format uses the default locale, so the decimal separator may be a comma.
    */
   public static String formatBitrate(Context context, long bitsPerSecond) {
      String amount = Long.toString(bitsPerSecond);
      String unit = context.getString(R.string.bit_sec);
      StringBuilder builder;
      // Below or at 1000 the plain integer and the bit_sec unit set above are kept unchanged, for
      // example "999" with bit_sec.
      if ((double)bitsPerSecond > 1.0E9D) {
         amount = String.format("%.2f", (double)bitsPerSecond / 1.0E9D);
         unit = context.getString(R.string.Gbit_sec);
      } else if ((double)bitsPerSecond > 1000000.0D) {
         amount = String.format("%.2f", (double)bitsPerSecond / 1000000.0D);
         unit = context.getString(R.string.Mbit_sec);
      } else if ((double)bitsPerSecond > 1000.0D) {
         amount = String.format("%.2f", (double)bitsPerSecond / 1000.0D);
         unit = context.getString(R.string.kbit_sec);
      }

      builder = new StringBuilder();
      builder.append(amount);
      builder.append(" ");
      builder.append(unit);
      return builder.toString();
   }

   public String getCode() {
      // 0 for an "e2" prefix, 1 for an "e3" prefix, -1 otherwise
      int prefixType;
      // indexOf(...) == 0 is a starts-with test, so the prefix must sit at the very start of the
      // value.
      if (((String)this.value).indexOf("e2") == 0) {
         prefixType = 0;
      } else if (((String)this.value).indexOf("e3") == 0) {
         prefixType = 1;
      } else {
         prefixType = -1;
      }

      int code;
      // Without a valid value the type stays 0, which maps to "invalid" below.
      if (this.isValid()) {
         try {
            // Chars 2 and 3 are parsed as hex, so "0a" or "0A" both give 10. A non-hex pair is
            // caught, logged, and treated as 0.
            code = Integer.parseInt(((String)this.value).substring(2, 4), 16);
         } catch (Exception e) {
            android.support.v4.media.session.a_2.logError("p0", "failed on parseInt " + e.getMessage());
            code = 0;
         }
      } else {
         code = 0;
      }

      // map the hex type byte and the prefix to a numeric code
      if (code != 1) {
         if (code != 2) {
            if (code != 5) {
               if (code != 10) {
                  code = 0;
               } else if (prefixType != 0) {
                  if (prefixType == 1) {
                     code = 3848;
                  } else {
                     code = 0;
                  }
               } else {
                  code = 3846;
               }
            } else if (prefixType != 0) {
               if (prefixType == 1) {
                  code = 3845;
               } else {
                  code = 0;
               }
            } else {
               code = 3844;
            }
         } else if (prefixType != 0) {
            if (prefixType == 1) {
               code = 3843;
            } else {
               code = 0;
            }
         } else {
            code = 3842;
         }
      } else if (prefixType != 0) {
         if (prefixType == 1) {
            code = 3647;
         } else {
            code = 0;
         }
      } else {
         code = 3646;
      }

      String result;
      // Every pairing that fell through to 0 above lands here and returns the text "invalid".
      if (code != 3646 && code != 3647 && code != 3842 && code != 3843 && code != 3844 && code != 3845 && code != 3846 && code != 3848) {
         result = "invalid";
         return result;
      } else {
         result = Integer.toString(code);
         return result;
      }
   }

   /**
    * Builds a string of the form "package/3.1 (WearOS release; universal; SDK level; type; brand;
    * model)".
    */
   public String getUserAgent(Context context) {
      String packageName = context.getPackageName();
      StringBuilder builder = new StringBuilder();
      builder.append(packageName);
      builder.append("/");
      builder.append("3.1");
      builder.append(" (");
      builder.append("WearOS ");
      builder.append(Build.VERSION.RELEASE);
      builder.append("; ");
      builder.append("universal");
      builder.append("; ");
      builder.append("SDK ");
      builder.append(Build.VERSION.SDK_INT);
      builder.append("; ");
      int defaultType = ToolApplication.DEFAULT_TYPE;
      String deviceType = "unknown";
      // "uimode" is the UI mode service. If it is absent, the type part stays "unknown".
      UiModeManager uiModeManager = (UiModeManager)context.getSystemService("uimode");
      if (uiModeManager != null) {
         int modeType = uiModeManager.getCurrentModeType();
         // Cases 0 to 7 follow the platform's UI_MODE_TYPE constants, and any other value is
         // written as "unknown_" followed by that value.
         switch(modeType) {
         case 0:
            deviceType = "undefined";
            break;
         case 1:
            // Masking with 15 keeps the screen size class. A value of 3 or more, meaning large or
            // xlarge, is reported as a tablet.
            if ((context.getResources().getConfiguration().screenLayout & 15) >= 3) {
               deviceType = "tablet";
            } else {
               deviceType = "mobile";
            }
            break;
         case 2:
            deviceType = "desk";
            break;
         case 3:
            deviceType = "car";
            break;
         case 4:
            deviceType = "tv";
            break;
         case 5:
            deviceType = "appliance";
            break;
         case 6:
            deviceType = "watch";
            break;
         case 7:
            deviceType = "vrheadset";
            break;
         default:
            deviceType = "unknown_" + modeType;
         }
      }

      builder.append(deviceType);
      builder.append("; ");
      builder.append(Build.BRAND);
      builder.append("; ");
      builder.append(Build.MODEL);
      builder.append(")");
      return builder.toString();
   }

   public boolean isValid() {
      String text = (String)this.value;
      // Accepts only 24-character values that start with e2 or e3 and whose type byte at chars 2
      // and 3 is not "00".
      return text.length() == 24 && (text.indexOf("e2") == 0 || text.indexOf("e3") == 0) && text.indexOf("00") != 2;
   }
}
