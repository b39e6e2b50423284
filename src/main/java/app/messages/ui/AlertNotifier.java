/*
 * Posts message notifications and keeps their IDs so they can be cancelled together later. A
 * single shared notifier, built lazily by getInstance and dropped by release, holds the channel
 * ID, the activity class for the launch intent and a list of NotificationRecord entries.
 * showNotification needs activityClass set first. It creates its channel on the first call on
 * Android O and later, records the new ID, then posts. cancelAll cancels each recorded non-zero ID
 * and empties the list, while createNotificationChannel is a separate static helper for silent,
 * low-importance channels.
 */
package app.messages.ui;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.util.SparseArray;

import java.util.ArrayList;

import net.alfacastx.wearos.R;

import app.util.LocalizedTexts;

import logging.Log2;

public final class AlertNotifier
{
    /**
     * Volatile so that a thread reading it outside the lock in getInstance sees a fully built
     * notifier, which the double-checked pattern depends on.
     */
    public static volatile AlertNotifier instance;

    public String tag;
    public String group;
    /**
     * Empty until showNotification creates a channel on Android O or later. Once set it is reused,
     * so only the first call that finds it empty makes a channel.
     */
    public String channelId;
    public Class activityClass;     // launches on notification pressing
    /**
     * Holds NotificationRecord objects: showNotification appends one per notification and
     * cancelAll empties it.
     */
    public ArrayList notifications;

    /**
     * Checks without the lock first so an already built instance skips locking, then checks again
     * inside it so racing threads can't both create a notifier. Every field is filled before the
     * object is published to instance.
     */
    public static AlertNotifier getInstance()
    {
        if (instance == null)
        {
            synchronized (AlertNotifier.class)
            {
                if (instance == null)
                {
                    AlertNotifier notifier = new AlertNotifier();
                    notifier.tag = "";
                    notifier.group = "";
                    notifier.channelId = "";
                    notifier.activityClass = null;
                    notifier.notifications = new ArrayList();
                    instance = notifier;
                }
            }
        }
        return instance;
    }

    /**
     * Only clears the reference. The next getInstance builds a fresh notifier with an empty record
     * list and channel ID, and notifications already posted stay on screen.
     */
    public static void release()
    {
        android.support.v4.media.session.a_2.logDebug("m", "release");

        synchronized (AlertNotifier.class)
        {
            instance = null;
        }
    }

    /**
     * Needs Android O or later, where NotificationChannel exists. ID and name are both category
     * and name joined by a space, so "Chat" and "Alerts" give "Chat Alerts". help becomes the
     * description, and the returned ID is what a builder on that channel needs.
     */
    static public String createNotificationChannel(NotificationManager manager, String category, String help, String name)
    {
        final String groupName = category + " " + name;
        String channelId = groupName;
        String channelName = groupName;
        NotificationChannel channel = NotifyUtils.createChannel(channelId, channelName);

        NotifyUtils.disableSound(channel);
        channel.setDescription(help);

        NotifyUtils.setPublicOnLockscreen(channel);

        manager.createNotificationChannel(channel);

        return channelId;
    }

    public void cancelAll(ContextWrapper context)
    {
        ArrayList notifyState = notifications;
        NotificationManager notifyMan =
                (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without a manager the records are kept, so a later call can still cancel them.
        if(notifyMan == null)
            return;

        for (int i = 0; i < notifyState.size(); ++i)
        {
            NotificationRecord record = (NotificationRecord)(notifyState.get(i));
            // Records whose ID is 0 are skipped.
            if (record.notificationId != 0)
            {
                notifyMan.cancel(record.notificationId);
            }
        }

        // The list is cleared after the loop, so a second cancelAll in a row cancels nothing.
        notifyState.clear();
    }

    /**
     * The title comes from key 100 of rec and an optional summary from key 5. The body is
     * LocalizedTexts.buildNotificationText for rec, with the summary appended directly after it
     * and no separator, so body "Hi" and summary "Bob" show "HiBob".
     */
    public void showNotification(Context context, SparseArray rec, String category)
    {
        NotificationManager notifyMan = (NotificationManager)(context.getSystemService(Context.NOTIFICATION_SERVICE));

        Intent launchIntent = new Intent(context, activityClass);

        // application's icon:
        final int image = R.drawable.logo_main;

        Integer last_seen = (Integer)rec.get(32);

        String summary = (String)rec.get(5);
        String title = (String)rec.get(100);

        // These early returns happen before a record is added, so cancelAll only sees IDs that
        // reached the posting step.
        if(notifyMan == null)
        {
            android.support.v4.media.session.a_2.logError("m", "no manager");
            return;
        }

        // On Android N and later, notifications switched off for the app end the call here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            if (!notifyMan.areNotificationsEnabled())
            {
                android.support.v4.media.session.a_2.logDebug("m", "notifications are disabled");
                return;
            }
        }

        // notification identifier taken from the current time:
        int notificationId = (int)System.currentTimeMillis();

        // remember the identifier so that cancelAll can remove the notification
        ArrayList notifyState = notifications;

        NotificationRecord record = new NotificationRecord();
        // The int cast keeps only the low 32 bits of the millisecond clock, so the ID can be
        // negative or zero. A zero ID is later skipped by cancelAll.
        record.notificationId = notificationId;
        notifyState.add(record);

        CharSequence styledBody = LocalizedTexts.buildNotificationText(context, rec, false);
        if (summary != null && !summary.isEmpty())
        {
            SpannableStringBuilder styledBuilder = new SpannableStringBuilder();
            styledBuilder.append(styledBody);
            styledBuilder.append(new SpannableString(summary));
            styledBody = styledBuilder;
        }

        // prepare options for the notification:
        Notification.Builder builder = new Notification.Builder(context);
        // On O and later the builder is replaced by one bound to channelId. The first call creates
        // a high-importance channel named from category and stores its ID, so later calls reuse it
        // whatever category they pass.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            if(channelId.isEmpty())
            {
                String channelName = Log2.concat(category, " user notifications");
                NotificationChannel channel =
                        new NotificationChannel(channelName, channelName,
                                NotificationManager.IMPORTANCE_HIGH);
                channel.setDescription("Connections");
                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                notifyMan.createNotificationChannel(channel);
                channelId = channelName;
            }
            builder = new Notification.Builder(context, channelId);
        }

        // CLEAR_TOP reuses a running instance of the activity and finishes the activities above it
        // instead of stacking a new one.
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // CANCEL_CURRENT drops any earlier pending intent with request code 0, so only the newest
        // launch intent stays valid. Android S and later need an explicit mutability flag.
        int flag = PendingIntent.FLAG_CANCEL_CURRENT;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            flag |= PendingIntent.FLAG_MUTABLE;

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, launchIntent, flag);
        builder.setCategory(Notification.CATEGORY_MESSAGE);
        builder.setContentIntent(pendingIntent);
        builder.setSmallIcon(image);
        builder.setContentText(styledBody);

        builder.setContentTitle(title);

        // Tapping removes the notification, and only-alert-once keeps reposts with the same ID
        // quiet. DEFAULT_ALL applies the system sound, vibration and light defaults.
        builder.setAutoCancel(true);
        builder.setOnlyAlertOnce(true);
        builder.setShowWhen(true);
        builder.setDefaults(Notification.DEFAULT_ALL);
        // BigTextStyle lets the whole body show when the notification is expanded, not just the
        // single collapsed line.
        if(styledBody != null)
            builder.setStyle(new Notification.BigTextStyle().bigText(styledBody));

        // show notification:
        notifyMan.notify(notificationId, builder.build());
    }
}
