package splash;

import android.app.Activity;

/**
 * The launcher's splash screen. The manifest starts the activity in a splash theme whose window
 * background shows the logo; install(), called before super.onCreate, switches the activity to the
 * application's theme before its views are made.
 */
public class SplashScreenImpl {
    private final Activity activity;

    public SplashScreenImpl(Activity activity) {
        this.activity = activity;
    }

    public void install() {
        activity.setTheme(activity.getApplicationInfo().theme);
    }
}
