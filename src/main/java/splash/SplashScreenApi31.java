package splash;

import android.app.Activity;

/**
 * The splash screen from API 31 on, where the platform itself draws the starting window.
 */
public class SplashScreenApi31 extends SplashScreenImpl {
    public SplashScreenApi31(Activity activity) {
        super(activity);
    }
}
