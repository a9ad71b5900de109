/*
 * Turns a notification request into an alarm and, when the alarm fires, into a shown notification.
 * scheduleNotification packs the id, title and message into extras of a broadcast Intent aimed at
 * this receiver and sets a wakeup alarm on the elapsed-realtime clock. onReceive reads the extras
 * back and hands them to NotificationPublisherHelper, creating the channel first at most once per
 * process.
 */
package com.quaneno.notifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

public class NotificationPublisher extends BroadcastReceiver
{
    /**
     * Extra keys shared by scheduleNotification and onReceive; both sides must use the same
     * strings.
     */
    public static String NOTIFICATION_ID = "notification-id";
    public static String NOTIFICATION_TITLE = "notification-title";
    public static String NOTIFICATION_MESSAGE_STRING = "notification-message-string";
    /**
     * Static, so it starts false again in each new process, such as one started only to deliver
     * the alarm.
     */
    private static boolean channelCreated = false;

    public static void scheduleNotification (Context context, int idNotification, String title, String messageString, long delay)
    {
        try {
            Intent notificationIntent = new Intent(context, NotificationPublisher.class);
            notificationIntent.putExtra(NOTIFICATION_ID, idNotification);
            notificationIntent.putExtra(NOTIFICATION_TITLE, title);
            notificationIntent.putExtra(NOTIFICATION_MESSAGE_STRING, messageString);
            int pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                pendingIntentFlags = pendingIntentFlags | PendingIntent.FLAG_MUTABLE;
            // The id doubles as the request code, giving each id its own PendingIntent;
            // FLAG_UPDATE_CURRENT replaces the extras when an id is reused after a reset.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, idNotification, notificationIntent, pendingIntentFlags);
            // delay is in milliseconds on the boot clock, which keeps counting during deep sleep
            // and ignores wall-clock changes.
            long futureInMillis = SystemClock.elapsedRealtime() + delay;
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // set() lets the system defer delivery on newer Android versions, so the notification
            // can appear later than the delay.
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, pendingIntent);
        } catch (Exception e) {
        }
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        try {
            // Falls back to id 0 when the extra is missing.
            int id = intent.getIntExtra(NOTIFICATION_ID, 0);
            String title = intent.getStringExtra(NOTIFICATION_TITLE);
            String messageString = intent.getStringExtra(NOTIFICATION_MESSAGE_STRING);

            if (!channelCreated) {
                channelCreated = true;
                NotificationPublisherHelper.createNotificationChannel(context);
            }

            NotificationPublisherHelper.displayNotification(context, id, title, messageString);
        } catch (Exception e) {
        }
    }
}
