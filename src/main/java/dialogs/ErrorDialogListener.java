package dialogs;

import android.app.Activity;

import app.dialog.ResponseCallback;

/**
 * The button of an error dialog: closes the screen that showed it. Kind 12 is the only kind built.
 */
public final class ErrorDialogListener implements ResponseCallback {
    public final Activity activity;

    public ErrorDialogListener(int kind, Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onDialogAction() {
        activity.finish();
    }
}
