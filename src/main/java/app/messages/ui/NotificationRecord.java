/*
 * Holds one posted notification ID that AlertNotifier.cancelAll cancels later.
 */
package app.messages.ui;

public final class NotificationRecord
{
    public Integer notificationId;
}
