/*
 * Schedules local notifications and cancels them from static entry points, using the Activity
 * stored by init as the context. Scheduling and cancelling both run on one single-thread executor,
 * so they execute in the order they were submitted. Each scheduled notification takes the next
 * value of a shared counter as its id, which NotificationPublisher uses as the PendingIntent
 * request code. cancelAllNotifications walks those ids back down to 1 and resets the counter. init
 * must run before the other calls, since they read mActivity.
 */
package com.quaneno.notifications;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NotificationHandler {

    /**
     * One worker thread keeps schedule and cancel requests in submission order.
     */
    private static ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private static Activity mActivity;
    /**
     * Last id handed out; ids start at 1 after each reset to 0 by cancelAllNotifications.
     */
    private static int mIdNotification = 0;

    public static void init(Activity activity)
    {
        mActivity = activity;
        createNotificationChannel(mActivity);
    }

    public static void onResume(Activity activity)
    {
        // Close the status bar (only on Android 11 and earlier)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            Intent closeDialog = new Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS");
            activity.sendBroadcast(closeDialog);
        }
    }

    static void createNotificationChannel(Context context)
    {
        NotificationPublisherHelper.createNotificationChannel(context);
    }

    public static void scheduleNotification(final String title, byte[] messageRaw, final long delaySeconds) {
        // Decodes the bytes with the platform default charset.
        final String messageString = new String(messageRaw);
        // Incremented on the calling thread, so the id is fixed before the task runs; e.g. the
        // third call after a reset gets id 3.
        final int idNotification = ++mIdNotification;

        mExecutor.execute(new Runnable() {
            public void run() {
                // Converts seconds to milliseconds for the alarm, e.g. 90 s becomes 90000 ms.
                NotificationPublisher.scheduleNotification(mActivity, idNotification, title, messageString, delaySeconds * 1000);
            }
        });
    }

    public static void cancelAllNotifications() {
        // Takes the context and the last id on the caller's thread, then resets the counter so the
        // next scheduled notification starts again at id 1.
        final Context mainContext = mActivity;
        final int lastIdNotification = mIdNotification;
        mIdNotification = 0;

        mExecutor.execute(new Runnable() {
            public void run() {
                AlarmManager alarmManager = (AlarmManager) mainContext.getSystemService(Context.ALARM_SERVICE);
                Intent notificationIntent = new Intent(mainContext, NotificationPublisher.class);

                // Probes request codes from the last id down to 1; e.g. after three schedules,
                // codes 3, 2 and 1 are tried. With no id handed out since the last reset, codes 20
                // down to 1 are probed instead.
                int tryCount = lastIdNotification;
                if (tryCount == 0)
                    tryCount = 20;

                while (tryCount != 0) {
                    int pendingIntentFlags = 0;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                        pendingIntentFlags = pendingIntentFlags | PendingIntent.FLAG_MUTABLE;
                    // FLAG_NO_CREATE returns null rather than creating a new PendingIntent, so
                    // only alarms that exist are cancelled; matching ignores extras, so this bare
                    // Intent matches the scheduled ones by component and request code.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(mainContext, tryCount, notificationIntent, pendingIntentFlags | PendingIntent.FLAG_NO_CREATE);
                    if (pendingIntent != null) {
                        alarmManager.cancel(pendingIntent);
                    }
                    --tryCount;
                }

                NotificationManager notificationManager = (NotificationManager) mainContext.getSystemService(Context.NOTIFICATION_SERVICE);
                // Also removes notifications already shown, which cancelling alarms leaves in
                // place.
                notificationManager.cancelAll();
            }
        });
    }
}
