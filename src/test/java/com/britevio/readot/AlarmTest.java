/*
 * Robolectric tests of the daily greeting alarm. They open the home screen, call the alarm
 * receiver directly or send broadcasts, then inspect the AlarmManager shadow and the posted
 * notification. greetingAlarm is the shared check, and at and daysAhead turn a trigger time into
 * an hour and a distance in calendar days, so the assertions compare hours and days rather than
 * exact instants.
 */
package com.britevio.readot;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

import static com.britevio.readot.Screens.app;
import static com.britevio.readot.Screens.home;
import static com.britevio.readot.Screens.idle;
import static com.britevio.readot.Screens.notificationOne;
import static com.britevio.readot.Screens.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    /**
     * Milliseconds in one day (24 × 60 × 60 × 1000 = 86,400,000), the window a freshly scheduled
     * greeting must fall in.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private static AlarmManager alarms() {
        return (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Returns the next pending alarm, or null. When one exists it also asserts that it is the only
     * scheduled alarm and that its PendingIntent targets AlarmBroadcastReceiver. Because of this,
     * every caller also checks that a reschedule replaced the earlier alarm instead of adding a
     * second one.
     */
    private static ShadowAlarmManager.ScheduledAlarm greetingAlarm() {
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms()).peekNextScheduledAlarm();
        if (alarm != null) {
            assertEquals(1, shadowOf(alarms()).getScheduledAlarms().size());
            assertEquals(AlarmBroadcastReceiver.class.getName(),
                    shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        }
        return alarm;
    }

    private static Calendar at(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar;
    }

    /** Days from today to the given time, by the calendar. */
    private static int daysAhead(long millis) {
        Calendar today = Calendar.getInstance();
        Calendar then = at(millis);
        int days = 0;
        while (today.get(Calendar.YEAR) != then.get(Calendar.YEAR) || today.get(Calendar.DAY_OF_YEAR) != then.get(Calendar.DAY_OF_YEAR)) {
            today.add(Calendar.DATE, 1);
            days++;
        }
        return days;
    }

    @Test
    public void firstHomeOpenSchedulesOneGreetingBetweenTenAndEleven() {
        home();
        ShadowAlarmManager.ScheduledAlarm alarm = greetingAlarm();
        long now = System.currentTimeMillis();
        // Hour 10 plus the bounds below accept whichever 10 o'clock comes first, today's or
        // tomorrow's.
        assertEquals(10, at(alarm.triggerAtTime).get(Calendar.HOUR_OF_DAY));
        assertTrue(alarm.triggerAtTime > now && alarm.triggerAtTime <= now + DAY);
        assertTrue(alarm.allowWhileIdle);
        // After the first opening, the home screen must have stored false under "Rresultx" in the
        // "Risfirstx" preferences; the default of true would fail this.
        assertFalse(prefs("Risfirstx").getBoolean("Rresultx", true));

        // With the first alarm cancelled, a second opening must leave nothing scheduled, so only
        // the first opening schedules the greeting.
        alarms().cancel(alarm.operation);
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertNull(greetingAlarm());
    }

    @Test
    public void alarmPostsTheGreetingAndSchedulesTomorrow() {
        // Calling onReceive directly stands in for the alarm going off. The receiver must post the
        // greeting under id 1 and schedule the next one.
        new AlarmBroadcastReceiver().onReceive(app(), new Intent(app(), AlarmBroadcastReceiver.class));
        Notification greeting = notificationOne();
        assertEquals("Readot", greeting.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Greetings, Have a nice day!", greeting.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(HomeActivity.class.getName(),
                shadowOf(greeting.contentIntent).getSavedIntent().getComponent().getClassName());
        ShadowAlarmManager.ScheduledAlarm alarm = greetingAlarm();
        assertEquals(10, at(alarm.triggerAtTime).get(Calendar.HOUR_OF_DAY));
        // The next greeting is one calendar day ahead, at 10, not later today.
        assertEquals(1, daysAhead(alarm.triggerAtTime));
    }

    @Test
    public void alarmIsTodayUnlessItsTimeHasPassedOrTheNextDayIsAsked() {
        AlarmBroadcastReceiver receiver = new AlarmBroadcastReceiver();
        // scheduleAlarm takes a context, hour, minute and a next-day flag. 23:59 is normally still
        // ahead, so it stays today. 00:00 has already passed, so it moves to tomorrow. A true flag
        // forces tomorrow even for 23:59, keeping the hour and minute.
        receiver.scheduleAlarm(app(), 23, 59, false);
        assertEquals(0, daysAhead(greetingAlarm().triggerAtTime));
        receiver.scheduleAlarm(app(), 0, 0, false);
        assertEquals(1, daysAhead(greetingAlarm().triggerAtTime));
        receiver.scheduleAlarm(app(), 23, 59, true);
        Calendar alarm = at(greetingAlarm().triggerAtTime);
        assertEquals(1, daysAhead(alarm.getTimeInMillis()));
        assertEquals(23, alarm.get(Calendar.HOUR_OF_DAY));
        assertEquals(59, alarm.get(Calendar.MINUTE));
    }

    @Test
    public void bootStartsTheReaderAndSchedulesTheGreetingOtherBroadcastsDoNothing() {
        // An explicit broadcast with another action reaches Receiver but must start no service and
        // schedule no alarm.
        app().sendBroadcast(new Intent("com.britevio.readot.OTHER").setClass(app(), Receiver.class));
        idle();
        assertNull(shadowOf(app()).getNextStartedService());
        assertNull(greetingAlarm());

        // The implicit boot broadcast goes to the receivers registered for it. It must start
        // ClipMonitor and schedule the 10 o'clock greeting.
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals(ClipMonitor.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        ShadowAlarmManager.ScheduledAlarm alarm = greetingAlarm();
        assertEquals(10, at(alarm.triggerAtTime).get(Calendar.HOUR_OF_DAY));
        assertTrue(alarm.triggerAtTime <= System.currentTimeMillis() + DAY);
    }
}
