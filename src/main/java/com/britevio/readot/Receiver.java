/*
 * Handles the boot-completed broadcast: it starts the ClipMonitor service and schedules a one-off
 * alarm that fires AlarmBroadcastReceiver at hour 10, at a random minute. scheduleAlarm builds the
 * alarm time on today's date, moves it to tomorrow when that moment has passed, and uses the
 * exact-alarm call available on the running release. Any other action is only logged.
 */
package com.britevio.readot;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class Receiver extends BroadcastReceiver {

    /**
     * True when time, in epoch milliseconds, is earlier than the current moment.
     */
    public static boolean isTimePassed(long time) {
        return (new Date().getTime() > time);
    }

    public void scheduleAlarm(Context ctx, int hour, int minute, boolean addADay) {
        AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        final int alarmID = 150994;
        // A fixed request code with FLAG_UPDATE_CURRENT makes each call reuse the same
        // PendingIntent, so a new time replaces an earlier alarm instead of adding another.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(ctx, alarmID, new Intent(ctx,
                AlarmBroadcastReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);


        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        // For example, at 11:00 a request for 10:25 finds today's time past and schedules 10:25
        // tomorrow; addADay forces tomorrow even when today's time is still ahead.
        if (isTimePassed(calendar.getTimeInMillis()) || addADay)
            calendar.add(Calendar.DATE, 1);

        // Before KitKat, set fires at the exact time; from KitKat setExact is needed for that, and
        // from Marshmallow setExactAndAllowWhileIdle also fires while the device is idle.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), alarmIntent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), alarmIntent);
            }
        } else {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), alarmIntent);
        }

        Log.i("Read Alarm", "Alarm is set for " + calendar.get(Calendar.DATE) + " at " + calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE));

    }

    @Override
    public void onReceive(Context context, Intent intent) {


        String action = intent.getAction();
        if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            ComponentName service = context.startService(new Intent(context, ClipMonitor.class));
            if (null == service) {
                // something really wrong here
                Log.e("TAG", "Can't start service");
            }

            Random rand = new Random();
            // nextInt(60) yields a minute from 0 to 59.
            scheduleAlarm(context, 10, rand.nextInt(60), false);


        }
        else {
            Log.e("TAG", "Recieved unexpected intent " + intent.toString());
        }

    }


}
