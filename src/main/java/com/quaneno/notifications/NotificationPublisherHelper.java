/*
 * Builds and posts notifications on a single channel with the fixed id Default_Channel.
 * createNotificationChannel registers that channel on Android 8.0 (O) and later.
 * displayNotification builds a notification with icons looked up by resource name and a tap action
 * that opens the app's launch activity, then posts it under the caller's id. Posting with an id
 * already in use replaces the earlier notification.
 */
package com.quaneno.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;

class NotificationPublisherHelper {
    /**
     * Must match the channel id given to the builder in displayNotification.
     */
    private static final String CHANNEL_ID = "Default_Channel";

    public static void createNotificationChannel(Context context)
    {
            // Channels don't exist before API 26, so older devices skip registration entirely.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                try
                {
                    String channelName = "Default";
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    NotificationChannel channel = new NotificationChannel(CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT);
                    channel.enableLights(true);
                    channel.setLightColor (Color.GREEN);
                    channel.enableVibration(true);
                    channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                    channel.setImportance(NotificationManager.IMPORTANCE_DEFAULT);
                    // Creating a channel whose id already exists doesn't add a second one, so
                    // calls from both init and onReceive are allowed.
                    notificationManager.createNotificationChannel(channel);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
    }

    public static int getResId(Context context, String resType, String variableName)
    {
        try
        {
            // Finds the id by name and type in the app's own package; getIdentifier gives 0 when
            // no such resource exists, and the listed exceptions also yield 0.
            return context.getResources().getIdentifier(variableName, resType, context.getPackageName());
        }
        catch (IllegalArgumentException|SecurityException e)
        {
            return 0;
        }
    }

    public static void displayNotification(Context context, int idNotification, String title, String messageString)
    {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
        // DEFAULT_ALL asks for default sound, vibration and lights, though on O and later the
        // channel's settings govern these; auto-cancel dismisses the notification when tapped.
        builder.setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true)
                .setContentText(messageString)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(messageString))
                .setShowWhen(false)
                .setSmallIcon(getResId(context, "drawable", "ic_notification_small_default"));

        // A null or empty title leaves the notification without a content title.
        if (title != null && !title.isEmpty())
            builder.setContentTitle(title);

        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), getResId(context, "drawable", "ic_notification_large_default")));

        // Any exception while building the tap action is swallowed, and the notification is posted
        // without one.
        try
        {
            PendingIntent contentIntent;
            Intent resultIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            int pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                pendingIntentFlags = pendingIntentFlags | PendingIntent.FLAG_MUTABLE;
            // Request code 0 is shared by every notification, so all taps go through one
            // PendingIntent for the launch intent, updated on each call.
            contentIntent = PendingIntent.getActivity(context, 0, resultIntent, pendingIntentFlags);
            builder.setContentIntent(contentIntent);
        }
        catch (Exception e)
        {
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Posting under the scheduled id lets a later notification with the same id replace this
        // one.
        notificationManager.notify(idNotification, builder.build());
    }
}
