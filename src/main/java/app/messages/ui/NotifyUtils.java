/*
 * Thin static wrappers over Android notification, canvas, text and autofill calls, each using APIs
 * first added in Android O, so callers check the SDK level first. Channels from createChannel have
 * low importance. AlertNotifier.createNotificationChannel chains createChannel, disableSound and
 * setPublicOnLockscreen before registering the channel with the manager.
 */
package app.messages.ui;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.text.TextPaint;
import android.view.View;

import com.google.android.material.textfield.TextInputLayout;

import net.obvalia.ObvaliaApplication;

public abstract class NotifyUtils
{
    public static Notification.Builder createBuilder(ObvaliaApplication context, String channelId)
    {
        return new Notification.Builder(context, channelId);
    }

    public static NotificationChannel createChannel(String id, String name)
    {
        return new NotificationChannel(id, name, NotificationManager.IMPORTANCE_LOW);
    }

    public static void disableSound(NotificationChannel channel)
    {
        // A null sound and null audio attributes leave the channel silent.
        channel.setSound(null, null);
    }

    public static void clipOutArea(Canvas canvas, RectF area)
    {
        canvas.clipOutRect(area);
    }

    public static void resetFontVariation(TextPaint paint)
    {
        paint.setFontVariationSettings(null);
    }

    public static void setFontVariation(TextPaint paint, String variation)
    {
        paint.setFontVariationSettings(variation);
    }

    public static void setAutofillImportant(TextInputLayout layout)
    {
        layout.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_YES);
    }

    public static void setPublicOnLockscreen(NotificationChannel channel)
    {
        // Public visibility shows the full notification content on a locked screen.
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
    }
}
