/*
 * Singleton that watches the device's network links in one of two modes chosen by useThread. In
 * thread mode, the default, start sets running and launches a new thread running the shared
 * DeamCommandRunnable. In callback mode, on API 30 and later, it registers NetworkLinkCallback for
 * Wi-Fi, Ethernet and Bluetooth networks on a dedicated handler thread. stop clears running and
 * the thread reference, then on API 30 and later quits the handler thread and unregisters the
 * callback.
 */
package net.dortevo.xctool;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.media.session.a_2;

import app.channel.LicenseCheckCallback;

public final class NetworkScanner {

    public static volatile NetworkScanner instance;
    public volatile Thread scanThread;
    /**
     * One runnable, built with this scanner, is shared by every thread that start creates.
     */
    public final DeamCommandRunnable threadRunnable;
    public final NetworkLinkCallback networkCallback;
    public Handler scanHandler;
    public HandlerThread scanHandlerThread;
    /**
     * Volatile because it is written by start and stop and read from other threads.
     */
    public volatile boolean running;
    /**
     * Guards against registering the callback twice and against unregistering one that is not
     * registered.
     */
    public boolean registered;
    public boolean useThread;
    //////////////////////////////////////////////////////
    public LicenseCheckCallback listener;
    /**
     * Stays 0 until start, and while it is 0 NetworkLinkCallback reports every link.
     */
    public int requiredFlags;
    //////////////////////////////////////////////////////
    public long lastScanTime;

    public NetworkScanner() {

        super();

        this.useThread = true;
        this.lastScanTime = 0;
        this.threadRunnable = new DeamCommandRunnable(2, this);
        this.networkCallback = new NetworkLinkCallback(this);
        this.running = false;
        this.registered = false;
        this.requiredFlags = 0;

    }

    /**
     * Double-checked locking on the volatile instance creates at most one scanner.
     */
    public static NetworkScanner getInstance() {
        if (instance == null) {
            synchronized (NetworkScanner.class) {
                if (instance == null) {
                    instance = new NetworkScanner();
                }
            }
        }
        return instance;
    }

    public final void start(final Context context, final LicenseCheckCallback listener) {
        a_2.logDebug("j0", "start");

        // 1 + 4 + 8 + 64 = 77, exactly the bits NetworkLinkCallback sets for an IPv4 address, so
        // only IPv4 links pass. A loopback IPv4 address only adds 0x20, so it passes too.
        this.requiredFlags = 4 | 8 | 64 | 1;
        this.listener = listener;

        if (this.useThread) {
            this.running = true;
            // Each call starts a new thread; an earlier one ends at its next turn, as it is no
            // longer scanThread.
            this.scanThread = new Thread(this.threadRunnable);
            this.scanThread.start();

        } else {
            // Below API 30 callback mode does nothing at all, and start returns without watching.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (!this.registered) {
                    ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkRequest.Builder netBuilder = new NetworkRequest.Builder();
                    netBuilder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
                    netBuilder.addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET);
                    netBuilder.addTransportType(NetworkCapabilities.TRANSPORT_BLUETOOTH);

                    a_2.logDebug("j0", "create thread");
                    // An existing handler thread and handler are reused; stop nulls both so the
                    // next start builds fresh ones.
                    if (this.scanHandlerThread == null) {
                        this.scanHandlerThread = new HandlerThread("Network Scanning Thread");
                        this.scanHandlerThread.start();
                    }

                    a_2.logDebug("j0", "create handler");
                    if (this.scanHandler == null) {
                        this.scanHandler = new Handler(this.scanHandlerThread.getLooper());
                    }

                    a_2.logDebug("j0", "register callback");
                    NetworkRequest request = netBuilder.build();
                    // Callbacks run on the handler thread's looper, not the main thread.
                    manager.registerNetworkCallback(request, this.networkCallback, scanHandler);
                    this.registered = true;
                }
            }
        }
    }

    public final void stop(Context context) {
        a_2.logDebug("j0", "stop");

        this.running = false;

        // Only the reference is dropped; the thread is neither interrupted nor joined.
        if (this.scanThread != null) {
            a_2.logDebug("j0", "reset scanning thread");
            this.scanThread = null;
        }

        // Cleanup runs only on API 30 and later, the same condition start uses to register.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (this.scanHandlerThread != null) {
                a_2.logDebug("j0", "quit background thread");
                this.scanHandlerThread.quitSafely();
                this.scanHandlerThread = null;
            }

            if (this.scanHandler != null) {
                a_2.logDebug("j0", "remove callbacks and messages");
                this.scanHandler.removeCallbacksAndMessages(null);
                this.scanHandler = null;
            }

            // ConnectivityManager throws IllegalArgumentException when unregistering a callback
            // that is not registered; this flag prevents that.
            if (this.registered) {
                manager.unregisterNetworkCallback(this.networkCallback);
                this.registered = false;
            }
        }
    }
}
