package androidx.emoji2.text;

import app.ui2.ActivateCallback;

/**
 * Posted by ActivateCallback once an activation (kind 3) or validation (kind 4) reply is parsed:
 * the screen shows the resulting state.
 */
public final class ActivationStateRunnable implements Runnable {
    public final int state;
    public final int kind;
    public final ActivateCallback target;

    public ActivationStateRunnable(int state, int kind, ActivateCallback target) {
        this.state = state;
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        target.activity.setState(state);
    }
}
