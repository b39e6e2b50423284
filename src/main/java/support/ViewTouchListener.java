package support;

import android.view.MotionEvent;
import android.view.View;

import app.channel.SessionConfig;
import app.channel.SettingsStore;
import net.obvalia.wearable.VideoActivity;

/**
 * The video screen's BCSH slider: when the finger lifts, the slider's value is stored for the
 * current mode (0 brightness, 1 contrast, 2 saturation, 3 hue), sent to the engine and saved.
 * Kind 1 is the only kind built. The touch is not consumed, so the slider still moves.
 */
public final class ViewTouchListener implements View.OnTouchListener {
    public final VideoActivity activity;

    public ViewTouchListener(int kind, VideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return false;
        }
        SessionConfig settings = SettingsStore.loadSettings(activity);
        int value = Math.round(activity.slider.getValue());
        switch (activity.bcshMode) {
            case 0: settings.brightness = value; break;
            case 1: settings.contrast = value; break;
            case 2: settings.saturation = value; break;
            case 3: settings.hue = value; break;
        }
        VideoActivity.applySessionSettings(activity, settings);
        SettingsStore.saveSettings(activity, settings);
        return false;
    }
}
