/*
 * Keeps one shared instance that binds to XCNetstreamService, listens on the local broadcast
 * action "net.local.notify.deam" through a NotifyReceiver, and sends notifications out on
 * "net.local.notify.center". Session records live in mSessions, keyed by XCXID, and updateField
 * and buildPostfix fill in a session's fields and display postfix from raw bytes. The public
 * static helpers near the end expose the private state and methods. Within this class, mService is
 * set only through setService and cleared only in unbindNetworkService. Call bindNetworkService
 * before relying on pushNotification or waitNotify, which do nothing while mService is null, and
 * pair it with unbindNetworkService on the same context.
 */
package net.dortevo.xctool;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.media.session.a_2;

import annotation.ModelMarker;
import app.check.AppUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.HashMap;

@ModelMarker
public class XCCenterNotify {
    private static final String TAG = "XCCenterNotify";

    /**
     * Last node state stored through setNodeState; getNodeState hides it behind 0 whenever
     * mService is null.
     */
    private int mNodeState = 0;
    /**
     * Set by markNodeStateNotified, cleared by resetNodeStateNotified, and read only through
     * isNodeStateNotified.
     */
    private boolean mNodeStateNotified = false;
    /**
     * Readers in this class take the XCCenterNotify.class lock, but getSessionMap returns this
     * live map, so code writing through it needs that same lock to stay consistent with getSession
     * and getSessions.
     */
    private HashMap<XCXID, DeviceInfo> mSessions = new HashMap<>();
    /**
     * Null until setService is called; pushNotification, waitNotify and getNodeState check it, and
     * unbindNetworkService clears it.
     */
    private XCNetstreamService mService = null;
    private CenterServiceConnection mConnection = null;
    private NotifyReceiver mDeamListener = null;
    /**
     * volatile so that the unlocked first check in getInstance never sees a reference to a partly
     * built instance.
     */
    private volatile static XCCenterNotify mInstance = null;

    private XCCenterNotify() {
        a_2.logDebug(TAG, "create");
    }

    /**
     * Double-checked locking: the outer check skips the lock once an instance exists, and the
     * inner check stops two threads that both saw null from creating two instances.
     */
    public static XCCenterNotify getInstance() {
        if (mInstance == null) {
            synchronized(XCCenterNotify.class) {
                if (mInstance == null) {
                    mInstance = new XCCenterNotify();
                }
            }
        }
        return mInstance;
    }

    /**
     * Clears the sessions and drops the instance, so the next getInstance builds a fresh one. If
     * none existed, getInstance creates one here first, which works because the class lock is
     * reentrant. The binding and receiver are left as they are, so unbindNetworkService is a
     * separate call.
     */
    public static void release() {
        synchronized(XCCenterNotify.class) {
            getInstance().mSessions.clear();
            mInstance = null;
        }
    }

    // Counts other announcing sessions that share this session's display name
    private String buildPostfix(DeviceInfo sinfo) {
        // Takes a snapshot of the sessions under the lock, then scans it without the lock. Each
        // match raises n and restarts the scan, so the name looked for becomes the display name
        // plus " (n)". For example, with display names "Tab" for A and B and "Tab (1)" for C, all
        // with direction bit 2 set, A matches B (n = 1), then C as "Tab (1)" (n = 2). Nothing then
        // matches "Tab (2)", so the result is " (2)". The session itself is skipped by localId,
        // and nothing is counted unless both sides have bit 2 set.
        String pfix = "";
        ArrayList<DeviceInfo> sinfos;
        int i, n;
        synchronized(XCCenterNotify.class) {
            sinfos = new ArrayList<>(mSessions.values());
            i = 0;
            n = 0;
        }
        while (i < sinfos.size()) {
            // pfix is rebuilt from n on every step, so after a restart it holds the postfix for
            // the current count.
            if (n != 0) pfix = " (" + n + ")";
            if ((AppUtils.buildDisplayName(sinfo) + pfix).equals(AppUtils.buildDisplayName(sinfos.get(i)))
                && !sinfo.localId.equals(sinfos.get(i).localId)
                && (sinfo.direction.getDirection() & 2) != 0
                && (sinfos.get(i).direction.getDirection() & 2) != 0) {
                n++;
                pfix = "";
                i = 0;
            } else {
                i++;
            }
        }
        if (n != 0) pfix = " (" + n + ")";
        // With no match, n stays 0 and pfix stays empty, so the session's current name comes back;
        // otherwise only the postfix text is returned.
        if (pfix.isEmpty()) {
            return sinfo.name;
        }
        return pfix;
    }

    /**
     * Dispatches on the field name. Unrecognized names are kept as text in sinfo.properties. Byte
     * arrays are decoded with the platform default charset.
     */
    private void updateField(DeviceInfo sinfo, XCXID field, byte[] bytes) {
        a_2.logVerbose(TAG, "session " + sinfo.localId.getHexString() + " field " + field.getString());
        // Each known field name is tested in turn, and the first match wins. A name that matches
        // none of them goes to the properties map at the end.
        if (field.compareToString("node.userid.field") == 0) {
            XCXID userid = new XCXID(bytes);
            // unchanged is true when the user id did not change. Only a change empties and
            // recomputes the postfix.
            boolean unchanged = userid.equals(sinfo.peerId);
            sinfo.peerId = userid;
            if (!unchanged) { sinfo.name = ""; sinfo.name = this.buildPostfix(sinfo); }
        } else
        if (field.compareToString("node.birthday.field") == 0) {
            // Birthday and gender are built from the text of the bytes, while the avatar keeps the
            // raw bytes in a ByteArrayObject.
            sinfo.birthday = new DateStamp(new String(bytes));
        } else
        if (field.compareToString("node.avatar.field") == 0) {
            sinfo.avatar = new ByteArrayObject(bytes);
        } else
        if (field.compareToString("node.gender.field") == 0) {
            sinfo.gender = new GenderOption(new String(bytes));
        } else
        if (field.compareToString("node.status.field") == 0) {
            // Status values are recognized but not stored
            String status = new String(bytes);
            if (status.compareTo("status.online.value") == 0) {
            } else
            if (status.compareTo("status.away.value") == 0) {
            } else
            if (status.compareTo("status.busy.value") == 0) {
            } else
            if (status.compareTo("status.offline.value") == 0) {
            }
        } else
        if (field.compareToString("node.binder.direction.field") == 0) {
            // The direction decides whether buildPostfix counts this session: only values with bit
            // 2 set, incoming or bidirectional, take part. Unrecognized text leaves the direction
            // at 0.
            sinfo.direction = new XCDirection(new String(bytes));
        } else
        if (field.compareToString("node.sessionid.field") == 0) {
            // Session id values are logged and dropped, and sinfo is left unchanged.
            a_2.logDebug(TAG, "not processing field");
        } else {
            String key = field.getString();
            TextValue value = new TextValue();
            value.value = "";
            value.value = new String(bytes);
            // sinfo.properties is written under the DeviceInfo.class lock, not the
            // XCCenterNotify.class lock.
            synchronized (DeviceInfo.class) {
                sinfo.properties.put(key, value);
            }
        }
    }

    /**
     * Registers the receiver and binds the service, each only when not already done, so repeated
     * calls add no second receiver or binding. It does not wait for the connection, and mService
     * stays null until setService is called.
     */
    public void bindNetworkService(Context context) {
        a_2.logDebug(TAG, "bindNetworkService");
        a_2.logDebug(TAG, "register listener");
        // The receiver is registered once until unbind, before and regardless of the mConnection
        // check.
        if (mDeamListener == null) {
            mDeamListener = new NotifyReceiver(this);
            LocalBroadcastManager.getInstance(context).registerReceiver(mDeamListener, new IntentFilter("net.local.notify.deam"));
        }
        if (mConnection == null) {
            Intent intent = new Intent(context, XCNetstreamService.class);
            mConnection = new CenterServiceConnection(this);
            // Flags 0 means no BIND_AUTO_CREATE, so the binding attaches only if the service is
            // started by other means.
            boolean result = context.bindService(intent, mConnection, 0);
            a_2.logDebug(TAG, "bind result " + result);
        } else {
            a_2.logDebug(TAG, "already binded");
        }
    }

    public int getNodeState() {
        a_2.logDebug(TAG, "getNodeState");
        // Example: after setNodeState(center, 3), this returns 3 while mService is set and 0 after
        // unbindNetworkService.
        return (mService != null) ? mNodeState : 0;
    }

    public DeviceInfo getSession(XCXID key) {
        synchronized(XCCenterNotify.class) {
            // Returns null when no session has this key.
            return mSessions.get(key);
        }
    }

    public ArrayList<DeviceInfo> getSessions() {
        synchronized (XCCenterNotify.class) {
            // A copy of the values, so the caller can iterate without the lock while sessions
            // change; the DeviceInfo objects themselves are shared.
            return new ArrayList<>(mSessions.values());
        }
    }

    /**
     * Repackages the extras of notify under the action "net.local.notify.center", so the incoming
     * intent's action, component and data are not carried over. Nothing is sent when the intent
     * has no extras or no service is set.
     */
    public void pushNotification(Context context, Intent notify, boolean synchronous) {
        Bundle bundle = notify.getExtras();
        if (bundle == null) {
            a_2.logError(TAG, "pushNotification invalid extras");
            return;
        }
        if (mService == null) {
            a_2.logError(TAG, "pushNotification no service");
            return;
        }
        notify = new Intent("net.local.notify.center");
        notify.putExtras(bundle);
        if (synchronous) {
             // sent and delivered at once
             LocalBroadcastManager.getInstance(context).sendBroadcastSync(notify);
        } else {
            LocalBroadcastManager.getInstance(context).sendBroadcast(notify);
        }
    }

    /**
     * Uses the same repackaging as pushNotification, but without the service check and always
     * asynchronously. The session is attached under "SESSION" when one is given.
     */
    private void resendNotify(Context context, Bundle bundle, DeviceInfo sinfo) {
        Intent notify = new Intent("net.local.notify.center");
        notify.putExtras(bundle);
        if (sinfo != null) notify.putExtra("SESSION", sinfo);
        LocalBroadcastManager.getInstance(context).sendBroadcast(notify);
    }

    /**
     * Makes isNodeStateNotified report false until markNodeStateNotified is called again.
     */
    public void resetNodeStateNotified() {
        a_2.logDebug(TAG, "resetNodeStateNotified");
        mNodeStateNotified = false;
    }

    public void unbindNetworkService(Context context) {
        a_2.logDebug(TAG, "unbindNetworkService");
        // Unbinds first, then removes the receiver, then forgets the service. Each step has its
        // own check, so a partly bound state is undone as far as it goes.
        if (mConnection != null) {
            a_2.logDebug(TAG, "unbind service");
            context.unbindService(mConnection);
            mConnection = null;
        } else {
            a_2.logDebug(TAG, "no service connection");
        }
        if (mDeamListener != null) {
            a_2.logDebug(TAG, "unregister listener");
            // Removal uses the context given, as bindNetworkService registers with it, so it runs
            // whether or not the service ever connected.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(mDeamListener);
            mDeamListener = null;
        }
        // Clearing mService makes pushNotification and waitNotify return early and getNodeState
        // report 0 from here on.
        if (mService != null) {
            mService = null;
        } else {
            a_2.logDebug(TAG, "no service");
        }
    }

    public void waitNotify(long interval) {
        // Reads mService once into a local, so an unbind that clears the field between the null
        // check and the call cannot cause a NullPointerException.
        XCNetstreamService service = mService;
        if (service == null) {
            a_2.logError(TAG, "waitNotify no service");
            return;
        }
        // interval is passed on unchanged, with 0 as the second argument.
        service.waitNotify(interval, 0L);
    }

    // Static access to the private state, for NotifyReceiver and CenterServiceConnection.

    public static String getTag() {
        return TAG;
    }

    public static XCNetstreamService getService(XCCenterNotify center) {
        return center.mService;
    }

    public static void setService(XCCenterNotify center, XCNetstreamService service) {
        center.mService = service;
    }

    public static HashMap<XCXID, DeviceInfo> getSessionMap(XCCenterNotify center) {
        return center.mSessions;
    }

    public static String buildPostfixOf(XCCenterNotify center, DeviceInfo sinfo) {
        return center.buildPostfix(sinfo);
    }

    /**
     * Runs the same dispatch as updateField, so unknown fields still go into properties under the
     * DeviceInfo.class lock.
     */
    public static void updateFieldOf(XCCenterNotify center, DeviceInfo sinfo, XCXID field, byte[] bytes) {
        center.updateField(sinfo, field, bytes);
    }

    public static void resendNotifyOf(XCCenterNotify center, Context context, Bundle bundle, DeviceInfo sinfo) {
        center.resendNotify(context, bundle, sinfo);
    }

    public static boolean isNodeStateNotified(XCCenterNotify center) {
        return center.mNodeStateNotified;
    }

    public static void markNodeStateNotified(XCCenterNotify center) {
        center.mNodeStateNotified = true;
    }

    public static int readNodeState(XCCenterNotify center) {
        return center.mNodeState;
    }

    public static void setNodeState(XCCenterNotify center, int state) {
        center.mNodeState = state;
    }

}
