/*
 * Tests local notifications from scheduling to display. NotificationHandler hands its work to a
 * static executor, which sets an elapsed-time alarm whose broadcast carries id, title and message.
 * Sending that broadcast lets NotificationPublisher's receiver post the notification on the main
 * looper. Before each test the id counter is reset, so ids start at 1 whatever earlier tests did.
 */
package com.quaneno.notifications;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.quaneno.spacebreaker.AppTest;
import com.quaneno.spacebreaker.BaseActivity;
import com.quaneno.spacebreaker.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.concurrent.ExecutorService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NotificationsTest extends AppTest {
    private static final String HANDLER = NotificationHandler.class.getName();
    private BaseActivity app;
    private AlarmManager alarms;
    private NotificationManager shown;

    @Before
    public void start() throws Exception {
        app = launch(Intent.CATEGORY_LAUNCHER);
        // With the counter at 0, the first scheduled notification gets id 1.
        setStatic(HANDLER, "mIdNotification", 0);
        alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        shown = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Blocks until an empty task on the handler's executor has run; the tests use this to wait for
     * scheduling or cancelling they handed to it.
     */
    private static void drain() throws Exception {
        ((ExecutorService) getStatic(HANDLER, "mExecutor")).submit(() -> { }).get();
    }

    /**
     * Robolectric's getNextScheduledAlarm also takes the alarm off its list, so later counts see
     * only the alarms not yet fetched.
     */
    private ScheduledAlarm schedule(String title, String message, long delaySeconds) throws Exception {
        NotificationHandler.scheduleNotification(title, message.getBytes("UTF-8"), delaySeconds);
        drain();
        return shadowOf(alarms).getNextScheduledAlarm();
    }

    /**
     * Sending the PendingIntent queues the broadcast; idling the main looper runs the receiver
     * before the notification is looked up by id.
     */
    private Notification deliver(ScheduledAlarm alarm, int id) throws Exception {
        alarm.operation.send();
        idle();
        return shadowOf(shown).getNotification(id);
    }

    @Test
    public void scheduledAlarmShowsNotificationThatOpensTheApp() throws Exception {
        long now = SystemClock.elapsedRealtime();
        ScheduledAlarm alarm = schedule("Bonus", "Come back", 90);
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
        // A 90 second delay puts the trigger 90000 ms after the current elapsed time.
        assertEquals(now + 90000, alarm.triggerAtTime);
        Intent broadcast = shadowOf(alarm.operation).getSavedIntent();
        assertTrue(shadowOf(alarm.operation).isBroadcast());
        // Exactly one receiver in the app must resolve the alarm's broadcast.
        assertEquals(1, app.getPackageManager().queryBroadcastReceivers(broadcast, 0).size());
        assertEquals(1, broadcast.getIntExtra(NotificationPublisher.NOTIFICATION_ID, 0));
        assertEquals("Bonus", broadcast.getStringExtra(NotificationPublisher.NOTIFICATION_TITLE));
        assertEquals("Come back", broadcast.getStringExtra(NotificationPublisher.NOTIFICATION_MESSAGE_STRING));

        Notification n = deliver(alarm, 1);
        assertEquals("Default_Channel", n.getChannelId());
        assertEquals("Bonus", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Come back", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.ic_notification_small_default, n.getSmallIcon().getResId());
        assertNotNull(n.getLargeIcon());
        PendingIntent tap = n.contentIntent;
        assertTrue(shadowOf(tap).isActivity());
        // A tap must open the launched activity's own component.
        assertEquals(app.getComponentName(), shadowOf(tap).getSavedIntent().getComponent());

        // An empty title adds no title extra; this is the second scheduled notification, so its id
        // is 2.
        Notification untitled = deliver(schedule("", "No title", 5), 2);
        assertNull(untitled.extras.getCharSequence(Notification.EXTRA_TITLE));
        assertEquals("No title", untitled.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void cancelAllCancelsAlarmsAndShownNotificationsAndRestartsIds() throws Exception {
        // Scheduled through the publisher with id 20; cancelAll must still remove it.
        NotificationPublisher.scheduleNotification(app, 20, "t", "m", 1000);
        NotificationHandler.cancelAllNotifications();
        drain();
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());

        deliver(schedule("A", "a", 10), 1);
        NotificationHandler.scheduleNotification("B", new byte[] {'b'}, 20);
        drain();
        // A is shown and B still waits, since A's alarm was already fetched.
        assertEquals(1, shadowOf(shown).size());
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        NotificationHandler.cancelAllNotifications();
        drain();
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        assertEquals(0, shadowOf(shown).size());
        // After cancelAll the next alarm uses request code 1 again.
        assertEquals(1, shadowOf(schedule("C", "c", 30).operation).getRequestCode());
    }

    @Test
    public void resumeSendsNoCloseDialogsBroadcast() {
        // Launch must not send a broadcast with the CLOSE_SYSTEM_DIALOGS action.
        for (Intent sent : shadowOf(app.getApplication()).getBroadcastIntents())
            assertFalse(sent.getAction(), "android.intent.action.CLOSE_SYSTEM_DIALOGS".equals(sent.getAction()));
    }
}
