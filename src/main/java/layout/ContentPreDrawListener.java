package layout;

import android.os.SystemClock;
import android.view.ViewTreeObserver;

import net.obvalia.wearable.FrontActivity;

/**
 * Holds FrontActivity's first draw, and so its splash screen, until the engine has reported a node
 * state or the deadline has passed. Kind 2 is the only kind built.
 */
public final class ContentPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    public final FrontActivity activity;

    public ContentPreDrawListener(FrontActivity activity, int kind) {
        this.activity = activity;
    }

    @Override
    public boolean onPreDraw() {
        if (activity.pollCount == 0 && SystemClock.uptimeMillis() < activity.deadline) {
            return false;
        }
        activity.findViewById(android.R.id.content).getViewTreeObserver().removeOnPreDrawListener(this);
        return true;
    }
}
