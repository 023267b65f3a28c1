package com.britevio.readot;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.Calendar;
import java.util.Date;
import java.util.Random;

/**
 * Posts a daily greeting notification and arms the next alarm each time it fires, so one delivery
 * keeps the cycle going.
 */
public class AlarmBroadcastReceiver extends BroadcastReceiver {

    public static boolean isPast(long ms) {
        return (new Date().getTime() > ms);
    }

    public void scheduleAlarm(Context context, int hour, int minute, boolean onNextDay) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmBroadcastReceiver.class);
        // The fixed request code with FLAG_UPDATE_CURRENT yields the same PendingIntent on every
        // call, so a new schedule replaces the pending alarm instead of adding a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 150994, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        // At 14:00, a request for 10:30 lands on today's 10:30, which has passed, so it moves to
        // tomorrow's 10:30.
        if (isPast(calendar.getTimeInMillis()) || onNextDay) {
            //If the set time is past the current time then set it to next day
            calendar.add(Calendar.DATE, 1);
        }
        // From KitKat, set() may be delayed, so setExact is used. From M,
        // setExactAndAllowWhileIdle lets the alarm fire during Doze.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
            }
        } else {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }
        Log.i("Read Alarm", "Alarm is set for " + calendar.get(Calendar.DAY_OF_MONTH) + " at " + calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent notificationIntent = new Intent(context, HomeActivity.class);
        // A request code taken from the current time gives each notification its own
        // PendingIntent.
        PendingIntent contentIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.logo_outline_small)
                .setContentTitle("Readot")
                .setContentText("Greetings, Have a nice day!");
        builder.setContentIntent(contentIntent);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // ID 1 is also used for clip notifications, so a greeting and a clip notification replace
        // each other.
        notificationManager.notify(1, builder.build());
        // Next greeting is at 10:00 plus a random minute from 0 to 59. onNextDay forces tomorrow
        // even if that time is still ahead today.
        scheduleAlarm(context, 10, new Random().nextInt(60), true);
    }
}
