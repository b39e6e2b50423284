/*
 * Base Application holding app-wide capture state: foreground and started flags, the capture
 * service set by ServiceConnectionHandler, and lazily built audio and video stream ids.
 * getStreamId creates each id on first use through XCCenterAction. reportError maps an error
 * reason to a NOTIFY code sent through XCCenterNotify. onCreate registers whatever
 * lifecycleCallbacks holds at that moment, so a subclass has to assign it before super.onCreate()
 * runs.
 */
package net.dortevo.xctool;

import android.app.Application;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.v4.media.session.a_2;

public abstract class ToolApplication extends Application {

    public final static int DEFAULT_TYPE = 0;
    public boolean isRunning;
    public boolean isTelevision;
    public boolean isStarted;
    public int state;
    public ServiceConnectionHandler connection;
    public AppLifecycleTracker lifecycleCallbacks;
    public XCCaptureService captureService;
    public XCXID audioStreamId;
    public XCXID videoStreamId;

    /**
     * Returns false when no UiModeManager is available.
     */
    public static boolean isTelevision(Context context) {
        UiModeManager manager = (UiModeManager)(context.getSystemService(Context.UI_MODE_SERVICE));
        return manager != null && manager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    @SuppressWarnings("unused") public static boolean isWatch(Context context) {
        UiModeManager manager = (UiModeManager)(context.getSystemService(Context.UI_MODE_SERVICE));
        return manager != null && manager.getCurrentModeType() == Configuration.UI_MODE_TYPE_WATCH;
    }

    /**
     * Type 0 is the audio id and type 1 the video id. Both fields must be non-null before the
     * first call, since isEmpty is called on them. An id is built with first argument 1 for a
     * broadcast connector and 0 otherwise, then reused until it is empty again. Any other type
     * gets a new XCXID that is not stored.
     */
    public final XCXID getStreamId(final int type) {
        if (type == 0) {
            if (this.audioStreamId.isEmpty()) {
                if (XCCenterAction.getInstance().connectorIsBroadcast()) {
                    this.audioStreamId = XCCenterAction.getInstance().buildStreamID(1, type, 0);
                } else {
                    this.audioStreamId = XCCenterAction.getInstance().buildStreamID(0, type, 0);
                }
            }
            return this.audioStreamId;
        } else if (type == 1) {
            if (this.videoStreamId.isEmpty()) {
                if (XCCenterAction.getInstance().connectorIsBroadcast()) {
                    this.videoStreamId = XCCenterAction.getInstance().buildStreamID(1, type, 0);
                } else {
                    this.videoStreamId = XCCenterAction.getInstance().buildStreamID(0, type, 0);
                }
            }
            return this.videoStreamId;
        }
        return new XCXID();
    }

    public final void reportError(final String message, final int reason) {
        Intent intent = new Intent();

        a_2.logDebug("c", "onError reason " + reason + " message " + message);

        // Example: reason 1 sends NOTIFY 0x82, while any reason other than 0 or 1, negatives
        // included, sends 0x80.
        switch (reason) {
            case 0: {
                intent.putExtra("NOTIFY", 0x81);
                break;
            }
            case 1: {
                intent.putExtra("NOTIFY", 0x82);
                break;
            }
            default: {
                intent.putExtra("NOTIFY", 0x80);
                break;
            }
        }

        intent.putExtra("DETAILS", message);


        XCCenterNotify.getInstance().pushNotification(this, intent, false);
    }

    @Override public void onCreate() {
        super.onCreate();
        ToolApplication.this.registerActivityLifecycleCallbacks(ToolApplication.this.lifecycleCallbacks);
    }
}
