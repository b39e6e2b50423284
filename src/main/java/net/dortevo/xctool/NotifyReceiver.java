/*
 * Keeps the center's session map in step with notification intents. Each intent's NOTIFY code
 * picks a branch: the create and delete codes edit the map, and the peer codes add or remove
 * endpoints and announce a session's first peer or last removal to the UI. Node-state and field
 * codes update state and announce it, while media and other codes go to
 * XCCenterNotify.resendNotifyOf, with the matching session where a branch needs one. UI
 * announcements are local broadcasts on net.local.notify.center. An intent without extras, or one
 * that arrives while the center has no service, is only logged.
 */
package net.dortevo.xctool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.check.AppUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import logging.Log2;

public final class NotifyReceiver extends BroadcastReceiver
{
  public final XCCenterNotify center;

  public NotifyReceiver(XCCenterNotify aCenter) 
  {
    center = aCenter;
  }

  @Override
  public void onReceive(Context context, Intent intent) 
  {
    // Get extra data included in the Intent
    final Bundle extras = intent.getExtras();
    if (extras == null)
    {
      android.support.v4.media.session.a_2.logError(XCCenterNotify.getTag(), "onReceive no extras");
    }
    else if (XCCenterNotify.getService(center) == null)
    {
      android.support.v4.media.session.a_2.logError(XCCenterNotify.getTag(), "onReceive no service");
    }
    else
    {
      // getInt gives 0 when NOTIFY is missing, and 0 has no branch, so such an intent reaches the
      // default branch and is forwarded.
      final int notifyCode = extras.getInt("NOTIFY");
      Log2.logValue("onReceive notify ", notifyCode, XCCenterNotify.getTag());
      switch (notifyCode)
      {
      // peer added to a session
      case 22:
        // The peer's localId names the session it joins, and a peer for a session not in the map
        // is ignored.
        final PeerEndpoint addedUser = (PeerEndpoint)extras.get("USER");
        if (addedUser != null)
        {
          final DeviceInfo session = center.getSession(addedUser.localId);
          final AddressPair addr = new AddressPair(addedUser.remoteId, addedUser.address);
          if (null != session)
          {
            // A false result from addEntry marks a pair already present, which is only logged.
            if (session.addEntry(addr))
            {
              android.support.v4.media.session.a_2.logDebug(XCCenterNotify.getTag(), "session " + addedUser.localId.getHexString() + " peer " + addedUser.remoteId.getHexString() + " added");
              // Only the first peer triggers the create announcement, so later peers of the same
              // session don't repeat it.
              if (session.entryCount() == 1)
              {
                final Intent notification = new Intent("net.local.notify.center");
                android.support.v4.media.session.a_2.logDebug(XCCenterNotify.getTag(), "notify UI create session " + addedUser.localId.getHexString());
                session.name = XCCenterNotify.buildPostfixOf(center, session);
                // enabled gates the field announcements of code 18, so fields of a session that
                // never got a peer reach no UI.
                session.enabled = true;
                notification.putExtra("SESSION", session);
                notification.putExtra("NOTIFY", 26);
                LocalBroadcastManager.getInstance(context).sendBroadcast(notification);
              }
            }
            else
            {
              android.support.v4.media.session.a_2.logDebug(XCCenterNotify.getTag(), "session " + addedUser.localId.getHexString() + " peer " + addedUser.remoteId.getHexString() + " already added");
            }
          }
        }
        break;
      // peer removed from a session
      case 23:
        {
          final PeerEndpoint deletedUser = (PeerEndpoint)extras.get("USER");
          if (deletedUser != null)
          {
            final DeviceInfo session = center.getSession(deletedUser.localId);
            final AddressPair addr = new AddressPair(deletedUser.remoteId, deletedUser.address);
            if (session != null)
            {
              session.removeEntry(addr);
              // When the last peer leaves, the UI is told to destroy the session and it is dropped
              // from the map; a later peer for that id is then ignored until code 16 creates it
              // again.
              if (0 == session.entryCount())
              {
                final Intent notification = new Intent("net.local.notify.center");
                android.support.v4.media.session.a_2.logDebug(XCCenterNotify.getTag(), "notify UI destroy session " + deletedUser.localId.getHexString());
                notification.putExtra("SESSION", session);
                notification.putExtra("NOTIFY", 27);
                LocalBroadcastManager.getInstance(context).sendBroadcast(notification);
                // Map writes lock on the XCCenterNotify class, as in the create and delete
                // branches.
                synchronized (XCCenterNotify.class)
                {
                  XCCenterNotify.getSessionMap(center).remove(session.localId);
                }
              }
            }
          }
        }
        break;
      // session created
      case 16:
        {
          final XCXID sessId = (XCXID)extras.get("SESSIONID");
          final XCXID peerId = (XCXID)extras.get("USERID");
          if (sessId != null && peerId != null)
          {
            synchronized (XCCenterNotify.class)
            {
              // A new session starts with no peers and is named and enabled only when its first
              // peer arrives in code 22.
              final DeviceInfo session = new DeviceInfo();
              session.localId = new XCXID(sessId);
              session.peerId = new XCXID(peerId);
              XCCenterNotify.getSessionMap(center).put(new XCXID(sessId), session);
            }
          }
        }
        break;
      // session deleted
      case 17:
        {
          final XCXID sessId = (XCXID)extras.get("SESSIONID");
          final XCXID peerId = (XCXID)extras.get("USERID");
          if (sessId != null && peerId != null)
          {
            // The lookup outside the lock is only a presence check, and the removal itself runs
            // under the class lock.
            if (center.getSession(sessId) != null)
            {
              synchronized (XCCenterNotify.class)
              {
                XCCenterNotify.getSessionMap(center).remove(sessId);
              }
            }
          }
        }
        break;
      // Code 33 is forwarded without a session, like the default branch.
      case 33:
        XCCenterNotify.resendNotifyOf(center, context, extras, null);
        break;
      // node state changed
      case 32:
        {
          final int nodeState = extras.getInt("STATE");
          // The UI hears a state the first time and whenever it differs from the stored one; for
          // example, states 2, 2, 3 produce two broadcasts.
          if (!XCCenterNotify.isNodeStateNotified(center) || XCCenterNotify.readNodeState(center) != nodeState)
          {
            XCCenterNotify.setNodeState(center, nodeState);
            XCCenterNotify.markNodeStateNotified(center);
            final Intent notification = new Intent("net.local.notify.center");
            notification.putExtra("STATE", XCCenterNotify.readNodeState(center));
            notification.putExtra("NOTIFY", 32);
            LocalBroadcastManager.getInstance(context).sendBroadcast(notification);
          }
        }
        break;
      // session field updated
      case 18:
        {
          final XCXID sessId = (XCXID)extras.get("SESSIONID");
          final XCXID fieldId = (XCXID)extras.get("FIELDID");
          final byte[] buffer = extras.getByteArray("BUFFER");
          // All three extras must be present; the session is updated before the UI hears of it.
          if (sessId != null && fieldId != null && buffer != null)
          {
            android.support.v4.media.session.a_2.logDebug(XCCenterNotify.getTag(), "user session " + sessId.getHexString() + " field " + fieldId.getString());
            final DeviceInfo session = center.getSession(sessId);
            if (session != null)
            {
              XCCenterNotify.updateFieldOf(center, session, fieldId, buffer);
              if (session.enabled)
              {
                final Intent notification = new Intent("net.local.notify.center");
                android.support.v4.media.session.a_2.logDebug(XCCenterNotify.getTag(), "notify UI field session " + sessId.getHexString());
                notification.putExtra("SESSION", session);
                notification.putExtra("FIELDID", new XCXID(fieldId));
                // The UI gets its own copy of the bytes, so later writes to either array don't
                // reach the other.
                notification.putExtra("BUFFER", buffer.clone());
                notification.putExtra("NOTIFY", 28);
                LocalBroadcastManager.getInstance(context).sendBroadcast(notification);
              }
            }
          }
        }
        break;
      // These media codes are forwarded unchanged, without a session.
      case 48:
      case 49:
      case 50:
      case 51:
      case 53:
        XCCenterNotify.resendNotifyOf(center, context, extras, null);
        break;
      // channel info for a session
      case 52:
        {
          final SessionInfo channelInfo = (SessionInfo)extras.get("CHANNEL_INFO");
          if (channelInfo == null)
          {
            // A missing CHANNEL_INFO ends onReceive; no code follows the switch, so this acts like
            // break.
            return;
          }
          // Channel info for a session that is not in the map is dropped, not forwarded.
          final DeviceInfo session = center.getSession(channelInfo.destId);
          if (session != null)
          {
            XCCenterNotify.resendNotifyOf(center, context, extras, session);
          }
        }
        break;
      // media events bound to a session
      case 56:
      case 57:
      case 58:
      case 59:
      case 60:
      case 61:
        {
          // Media events are forwarded only when their destId names a known session, which goes
          // along with the intent.
          final ConnectionInfo mediaInfo = (ConnectionInfo)extras.get("MEDIA_PARAMS");
          if (mediaInfo == null)
          {
            return;
          }
          DeviceInfo session = center.getSession(mediaInfo.destId);
          if (session == null)
          {
            return;
          }
          XCCenterNotify.resendNotifyOf(center, context, extras, session);
        }
        break;
      // channels set up for a session
      case 62:
        {
          final ConnectionInfo mediaInfo = (ConnectionInfo)extras.get("MEDIA_PARAMS");
          if (mediaInfo == null)
          {
            return;
          }
          final DeviceInfo session = center.getSession(mediaInfo.destId);
          if (session == null)
            return;
          // The number derived from sourceId is what initChannels receives.
          final int desktopNum = AppUtils.buildBindingId(mediaInfo.sourceId);
          // A session that already holds channel states rejects a second setup, and the event is
          // not forwarded, so a repeated 62 without a 63 in between is only logged.
          if (!session.channelStates.isEmpty())
          {
            android.support.v4.media.session.a_2.logError(XCCenterNotify.getTag(), "session " + session.localId.getHexString() + " already has channels count " + session.channelStates.size());
            return;
          }
          session.initChannels(desktopNum);
          XCCenterNotify.resendNotifyOf(center, context, extras, session);
        }
        break;
      // channels cleared for a session
      case 63:
        {
          final ConnectionInfo mediaInfo = (ConnectionInfo)extras.get("MEDIA_PARAMS");
          if (mediaInfo == null)
          {
            return;
          }
          DeviceInfo session = center.getSession(mediaInfo.destId);
          if (session == null)
            return;
          final int desktopNum = AppUtils.buildBindingId(mediaInfo.sourceId);
          // Clearing has no such guard and is forwarded even when the session had no channels.
          session.clearChannels(desktopNum);
          XCCenterNotify.resendNotifyOf(center, context, extras, session);
        }
        break;
      // Codes without a branch are forwarded without a session.
      default:
        XCCenterNotify.resendNotifyOf(center, context, extras, null);
        break;
      }
    }
  }
}
