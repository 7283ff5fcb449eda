/*
 * Schedules a one-shot exact alarm for the next full hour and, when it fires, plays the
 * "hourlybeep" notification item. scheduleOneTimeAlarm sends the alarm back to this receiver under
 * request code 2, and cancelAlarm uses the same code to remove it. onReceive acts only on an
 * "action" extra of "hourlybeep". Ten minutes after beeping, it calls MyApp.checkHourlyBeep.
 */
package com.velvenex.swn.link.Receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.velvenex.swn.link.model.NotifItem;
import com.velvenex.swn.smartwearnotification.MyApp;
import com.velvenex.swn.smartwearnotification.AppUtils;

public class HourlyTimer extends BroadcastReceiver

{
    private final int ONE_TIME_ACTION_CODE = 1;
    private final int ALARM_REQUEST_CODE = 2;
    String tag = "AlarmManagerBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        AppUtils.log(tag, "onReceive", "onReceive");
        Bundle bundle = intent.getExtras();
        StringBuilder msgStr = new StringBuilder();
        if (bundle!= null){
            String action=bundle.getString("action");
            if(action!=null) {
                AppUtils.log(tag,"action", action);
                // Any other action value, or a bundle with no "action" extra, falls through with
                // nothing done.
                switch (action){
                    case "hourlybeep":
                        AppUtils.logFlag(tag,"H.isSWNEnabled()", AppUtils.isSWNEnabled());
                        // When AppUtils.isSWNEnabled() is false, nothing plays and no follow-up
                        // check is posted.
                        if(AppUtils.isSWNEnabled()) {

                            NotifItem hourlybeep=AppUtils.getNotifItem("hourlybeep");
                            if(AppUtils.isVibrationEnabled()) {
                                hourlybeep.playVPattern(true);
                            }
                            hourlybeep.playSound(true);

                            // The Handler uses the looper of the thread running onReceive; 600000
                            // ms is ten minutes, so when the alarm fired on the hour the check
                            // runs at about hh:10.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    MyApp.checkHourlyBeep();
                                }
                            }, 600000L);
                        }
                        break;
                }


            }
        }
    }

    public void scheduleOneTimeAlarm(Context context) {
        long currentTimemilli=AppUtils.getCurrentTimeMillis();
        long minutes=AppUtils.getCurrentMinutes();
        long sec=AppUtils.getCurrentSeconds();
        AppUtils.logValue(tag,"setOnetimeTimer minutes",minutes);
        AppUtils.logValue(tag,"setOnetimeTimer sec",sec);
        // This is the milliseconds left until the next full hour, added to now. At 14:45:30,
        // minutes 45 and sec 30 give 3600 - (2700 + 30) = 870 s, so the alarm is set 870000 ms
        // ahead, at 15:00:00 give or take the current millisecond. At exactly hh:00:00 the full
        // 3600 s is used, so it targets the following hour and not the present instant.
        long triggerAtMillis=    (
                (
                        3600L*1000L-
                        (  ((minutes*60L)+sec)) *1000L)
                ) + currentTimemilli;
        AppUtils.logValue(tag,"setOnetimeTimer (3600 - (minutes * 60 + sec))",3600L-(minutes*60L+sec));

        AppUtils.log(tag,"test",AppUtils.formatTime(triggerAtMillis, "HH:mm:ss"));

        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent myIntent = new Intent(context, HourlyTimer.class);
        myIntent.putExtra("onetime", Boolean.TRUE); //Tell the BroadcastReceiver this will be an onetime alarm
        myIntent.putExtra("action","hourlybeep");

        // Request code 2 identifies this alarm. Extras don't count in PendingIntent matching, so
        // rescheduling replaces the pending alarm and cancelAlarm's bare intent still matches it.
        // FLAG_UPDATE_CURRENT gives the extras to a PendingIntent cancelAlarm made first.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, ALARM_REQUEST_CODE, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // RTC_WAKEUP fires on wall-clock time and wakes the device. From API 23 the
        // allow-while-idle variant also fires during Doze. API 19 to 22 need setExact because set
        // became inexact there, and below 19 set is still exact.
        if (Build.VERSION.SDK_INT >= 23) {
            manager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= 19) {
            manager.setExact(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
        } else {
            manager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
        }
    }

    public void cancelAlarm(Context context) {
        Intent intent = new Intent(context, HourlyTimer.class);
        // With flag 0, this returns the matching PendingIntent, creating one if none exists, so
        // cancel works whether or not an alarm is pending.
        PendingIntent sender = PendingIntent.getBroadcast(context, ALARM_REQUEST_CODE, intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);
    }
}
