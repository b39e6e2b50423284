/*
 * Click handler for the video toolbar and BCSH panel, with the action code choosing zoom, BCSH
 * parameter pick, value step, BCSH reset or aspect. The BCSH branches load the stored session
 * settings, change them and save them back. bcshMode, set when a parameter is picked, tells the
 * step branch which field the decrement and increment buttons change. Zoom and aspect cycle
 * counters on the activity and then call updateAspectRatioAndZoom.
 */
package app.ui2;

import android.support.v4.media.session.a_2;
import android.view.View;

import app.channel.SessionConfig;
import app.channel.SettingsStore;
import net.obvalia.wearable.VideoActivity;
import net.dortevo.xctool.XCCenterAction;
import net.dortevo.xctool.XCValue;

public final class VideoToolbarClickListener implements View.OnClickListener {
  public final int action;
  public final VideoActivity activity;

  public VideoToolbarClickListener(VideoActivity activity, int action) {
    this.action = action;
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    switch (action) {
      case 0: {
        // Change app zoom
        a_2.logDebug("VideoActivity", "press zoom");
        // Zoom and aspect need either the extended version or bit 2 (value 4) of modeFlags.
        if (activity.isExtendedVersion() || (activity.modeFlags & 4) != 0) {
          // Without the extended version, any result from 1 to 10 except 8 jumps to 11, so
          // starting at 0 the cycle is 0, 11, 12, 13, 0; the extended version steps through every
          // value from 0 to 13.
          activity.scaleMode++;
          if (!activity.isExtendedVersion()) {
            switch (activity.scaleMode) {
              case 1:
              case 2:
              case 3:
              case 4:
              case 5:
              case 6:
              case 7:
              case 9:
              case 10:
                activity.scaleMode = 11;
                break;
              default:
            }
          }
          // Reaching 14 wraps to 0, so 13 plus one press gives 0.
          if (activity.scaleMode >= 14) {
            activity.scaleMode = 0;
          }
          a_2.logDebug("VideoActivity", "user change zoom to " + activity.scaleMode);
          activity.updateAspectRatioAndZoom(false, true, true);
        } else {
          activity.showIncompatibleDialog();
        }
        return;
      }
      case 1: {
        // select BCSH parameter
        SettingsStore.getInstance();
        SessionConfig settings = SettingsStore.loadSettings(activity);

        a_2.logDebug("VideoActivity", "press bcsh");
        // Each button reads the stored field of its own name. The first three range 0–100 and hue
        // ranges −50 to 50, all with step 1.
        if (v == activity.brightnessButton) {
          activity.bcshMode = 0;
          activity.slider.setValue(settings.brightness.intValue());
          activity.slider.setValueFrom(0.0f);
          activity.slider.setValueTo(100.0f);
          activity.slider.setStepSize(1.0f);
        } else if (v == activity.contrastButton) {
          activity.bcshMode = 1;
          activity.slider.setValue(settings.contrast.intValue());
          activity.slider.setValueFrom(0.0f);
          activity.slider.setValueTo(100.0f);
          activity.slider.setStepSize(1.0f);
        } else if (v == activity.saturationButton) {
          activity.bcshMode = 2;
          activity.slider.setValue(settings.saturation.intValue());
          activity.slider.setValueFrom(0.0f);
          activity.slider.setValueTo(100.0f);
          activity.slider.setStepSize(1.0f);
        } else if (v == activity.hueButton) {
          activity.bcshMode = 3;
          activity.slider.setValue(settings.hue.intValue());
          activity.slider.setValueFrom(-50.0f);
          activity.slider.setValueTo(50.0f);
          activity.slider.setStepSize(1.0f);
        }
        // Only the slider bar stays visible, so the next tap on the video area closes it first.
        activity.sliderBar.setVisibility(View.VISIBLE);
        activity.bcshBar.setVisibility(View.GONE);
        return;
      }
      case 2: {
        // Value change action
        SettingsStore.getInstance();
        SessionConfig settings = SettingsStore.loadSettings(activity);

        a_2.logDebug("VideoActivity", "press value bcsh");
        // Each field is clamped: decrement stops at the lower bound and increment at the upper, so
        // brightness at 100 stays 100 when increased and hue at -50 stays -50 when decreased. A
        // view that is neither step button changes nothing, but the current value is still resent
        // and saved.
        if (activity.bcshMode == 0) {
          if (v == activity.bcshDecButton) {
            if (settings.brightness.intValue() > 0) {
              settings.brightness = settings.brightness.intValue() - 1;
            }
          } else if (v == activity.bcshIncButton) {
            if (settings.brightness.intValue() < 100) {
              settings.brightness = settings.brightness.intValue() + 1;
            }
          }
          // The new value goes to the media session with the bounds 0 and 100, then the slider is
          // moved to it so both show the same number.
          XCCenterAction.getInstance().mediaSetBrightness(new XCValue(1L, 0L, 100L, settings.brightness.intValue()));
          activity.slider.setValue(settings.brightness.intValue());
        } else if (activity.bcshMode == 1) {
          if (v == activity.bcshDecButton) {
            if (settings.contrast.intValue() > 0) {
              settings.contrast = settings.contrast.intValue() - 1;
            }
          } else if (v == activity.bcshIncButton) {
            if (settings.contrast.intValue() < 100) {
              settings.contrast = settings.contrast.intValue() + 1;
            }
          }
          XCCenterAction.getInstance().mediaSetContrast(new XCValue(1L, 0L, 100L, settings.contrast.intValue()));
          activity.slider.setValue(settings.contrast.intValue());
        } else if (activity.bcshMode == 2) {
          if (v == activity.bcshDecButton) {
            if (settings.saturation.intValue() > 0) {
              settings.saturation = settings.saturation.intValue() - 1;
            }
          } else if (v == activity.bcshIncButton) {
            if (settings.saturation.intValue() < 100) {
              settings.saturation = settings.saturation.intValue() + 1;
            }
          }
          XCCenterAction.getInstance().mediaSetSaturation(new XCValue(1L, 0L, 100L, settings.saturation.intValue()));
          activity.slider.setValue(settings.saturation.intValue());
        } else if (activity.bcshMode == 3) {
          if (v == activity.bcshDecButton) {
            if (settings.hue.intValue() > -50) {
              settings.hue = settings.hue.intValue() - 1;
            }
          } else if (v == activity.bcshIncButton) {
            if (settings.hue.intValue() < 50) {
              settings.hue = settings.hue.intValue() + 1;
            }
          }
          // Hue is sent with its own bounds of -50 and 50.
          XCCenterAction.getInstance().mediaSetHue(new XCValue(1L, -50L, 50L, settings.hue.intValue()));
          activity.slider.setValue(settings.hue.intValue());
        }
        // The half-size then restore cycle runs only on the first step after the flag was cleared,
        // 300 ms and 1300 ms later; the disable branch of VideoStateRunnable clears the flag.
        if (!activity.bcshResizeStarted) {
          activity.bcshResizeStarted = true;
          // shrink the surface, then restore its size from the layout
          VideoLayoutRunnable shrink = new VideoLayoutRunnable(activity, 1);
          VideoLayoutRunnable restore = new VideoLayoutRunnable(activity, 2);
          activity.handler.postDelayed(shrink, 300L);
          activity.handler.postDelayed(restore, 1300);
        }
        SettingsStore.getInstance();
        // Saving after every step means the next press loads the value just set instead of the
        // older stored one.
        SettingsStore.saveSettings(activity, settings);
        return;
      }
      case 3: {
        // Reset bcsh action
        SettingsStore.getInstance();
        SessionConfig settings = SettingsStore.loadSettings(activity);

        a_2.logDebug("VideoActivity", "reset BCSH");
        // Reset puts brightness, contrast and saturation back to 50 and hue to 0, applies them to
        // the activity and then stores them.
        settings.brightness = new Integer(50);
        settings.contrast = new Integer(50);
        settings.saturation = new Integer(50);
        settings.hue = new Integer(0);
        VideoActivity.applySessionSettings(activity, settings);

        SettingsStore.getInstance();
        SettingsStore.saveSettings(activity, settings);
        return;
      }
      default: {
        // Change app aspect
        a_2.logDebug("VideoActivity", "press aspect");
        // Aspect uses the same gate as zoom and cycles 0 to 9 on every edition, so 9 plus one
        // press wraps to 0.
        if (activity.isExtendedVersion() || (activity.modeFlags & 4) != 0) {
          activity.aspectMode++;
          if (activity.aspectMode >= 10) {
            activity.aspectMode = 0;
          }
          a_2.logDebug("VideoActivity", "user change aspect to " + activity.aspectMode);
          activity.updateAspectRatioAndZoom(true, false, true);
        } else {
          activity.showIncompatibleDialog();
        }
      }
    }
  }
}
