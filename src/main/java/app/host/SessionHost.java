package app.host;

import android.content.Context;

/**
 * The screen that the front list's session cells start their screens and dialogs from.
 */
public final class SessionHost {
    public final Context context;

    public SessionHost(Context context) {
        this.context = context;
    }
}
