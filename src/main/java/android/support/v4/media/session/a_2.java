package android.support.v4.media.session;

import android.util.Log;

/**
 * The project's own static helpers, kept in the package where they stand: the logger first.
 */
public final class a_2 {
    /** Log switch: 0 logs everything. */
    public static int e;

    private a_2() {
    }

    /** Debug. */
    public static void c0(String tag, String msg) {
        if (e == 0) {
            Log.d(tag, msg);
        }
    }

    /** Error. */
    public static void d0(String tag, String msg) {
        Log.e(tag, msg);
    }

    /** Verbose. */
    public static void e0(String tag, String msg) {
        if (e == 0) {
            Log.v(tag, msg);
        }
    }

    /** Warning. */
    public static void f0(String tag, String msg) {
        Log.w(tag, msg);
    }
}
