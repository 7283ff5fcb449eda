/*
 * Schedules and handles an hourly beep alarm. scheduleOnetimeAlarm sets a one-shot wakeup alarm
 * for the next full hour, which broadcasts back to this receiver with action "hourlybeep". When
 * the feature is enabled, onReceive activates the select-app dialog for that action and calls
 * MyApp.checkHourlyBeep ten minutes later. cancelAlarm removes the pending alarm by rebuilding the
 * matching PendingIntent.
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

import com.velvenex.swn.link.dialog.SelectAppDialog;
import com.velvenex.swn.smartwearnotification.AppUtil;
import com.velvenex.swn.smartwearnotification.MyApp;

public class AlarmManagerBroadcastReceiver extends BroadcastReceiver {
    private final int initialState = 1;
    /**
     * Shared by scheduleOnetimeAlarm and cancelAlarm. The cancel matches the scheduled alarm only
     * while both use this request code.
     */
    private final int requestCode = 2;
    String tag = "AlarmManagerBroadcastReceiver";
    @Override
    public void onReceive(Context context, Intent intent) {

        AppUtil.logDebug(tag, "onReceive", "onReceive");
        Bundle b=intent.getExtras();
        StringBuilder sb = new StringBuilder();

        if (b!=null) {
            Object action=b.getString("action");
            if (action!=null) {
                AppUtil.logDebug(tag,"action",(String)action);
                switch ((String)action) {
                    case "hourlybeep":
                        AppUtil.logBool(tag,"H.isSWNEnabled()",AppUtil.isSwnEnabled());
                        if (AppUtil.isSwnEnabled()) {
                            SelectAppDialog mCustomizeDialog = AppUtil.getSelectAppDialog("hourlybeep");
                            if (AppUtil.isExtraOptionEnabled()) {
                                mCustomizeDialog.setExtraOption(Boolean.valueOf(true));
                            }
                            mCustomizeDialog.setActive(true);
                            // Handler() binds to the calling thread's looper, which is the main
                            // thread in onReceive. The delay is 1000*60*10 = 600000 ms, or ten
                            // minutes.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    MyApp.checkHourlyBeep();
                                }
                            }, 1000 * 60 * 10);
                        }

                        break;

                    case "BatteryObserver":
                        break;
                }


            }
        }
    }
    public void scheduleOnetimeAlarm(Context context) {
        // Worked example: at 14:45:30, minutes=45 and sec=30, so 3600-(2700+30) = 870 s and the
        // trigger moves 870000 ms ahead, to 15:00. At exactly 14:00:00 the offset is a full 3600
        // s, so the alarm fires an hour later rather than at once.
        long time = AppUtil.getCurrentTimeMillis();
        long minutes = AppUtil.getCurrentMinute();
        long sec = AppUtil.getCurrentSecond();

        AppUtil.logLong(tag,"setOnetimeTimer minutes",minutes);
        AppUtil.logLong(tag,"setOnetimeTimer sec",sec);

        // Move the trigger time to the start of the next hour
        time += (3600L - (minutes * 60L + sec)) * 1000L;
        AppUtil.logLong(tag,"setOnetimeTimer (3600 - (minutes * 60 + sec))",(3600L - (minutes * 60L + sec)));
        AppUtil.logDebug(tag,"test",AppUtil.formatTime(Long.valueOf(time),"HH:mm:ss"));
        AlarmManager am= (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmManagerBroadcastReceiver.class);
        intent.putExtra("onetime", Boolean.TRUE);
        intent.putExtra("action","hourlybeep");
        // Scheduling an alarm with an equal PendingIntent replaces the earlier one. Repeated calls
        // therefore keep a single pending alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,this.requestCode,intent,PendingIntent.FLAG_UPDATE_CURRENT);
        // setExactAndAllowWhileIdle (API 23+) can fire during Doze. setExact (API 19+) avoids
        // batching, and below 19 plain set is exact.
        if (Build.VERSION.SDK_INT >= 23) {
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= 19) {
            am.setExact(AlarmManager.RTC_WAKEUP, time, pendingIntent);
        } else {
            am.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
        }


    }
    public void cancelAlarm(Context context) {

        Intent intent = new Intent(context, AlarmManagerBroadcastReceiver.class);
        // PendingIntent matching ignores extras, so this intent still matches the scheduled one.
        // With flags 0 a PendingIntent is created if none exists, and cancelling it then does
        // nothing.
        PendingIntent sender = PendingIntent.getBroadcast(context, this.requestCode, intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);
    }
}
