/*
 * Plays a configured sound, plus a vibration pattern when vibration is enabled, for battery events
 * while the app is enabled. ACTION_BATTERY_LOW triggers a low-battery alert.
 * ACTION_BATTERY_CHANGED triggers a one-time "full" alert when the level reaches 100. A watch uses
 * the keys "lowbatwatch" and "batfullwatch", a phone uses "lowbatphone" and "batfullphone", and
 * each alert is active only if its key appears in the AllNotifsList preference. The Battfullok
 * preference arms the full alert whenever the level is below 100 and disarms it after the alert
 * fires.
 */
package com.velvenex.swn.link.Receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.velvenex.swn.link.model.NotifItem;
import com.velvenex.swn.smartwearnotification.AppUtils;

public class LowBattery extends BroadcastReceiver {
    /**
     * The tag is empty, so this receiver's log lines carry no tag.
     */
    String logTag="";


    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        AppUtils.log(logTag,"LowBattery intentAction",action);

        // Membership below is a substring test on this stored string, not a parsed list.
        String notifList=AppUtils.getStringPref("AllNotifsList");
        if (AppUtils.isEnabled()) {
            if (AppUtils.isWatch()){

                //watch specific batt level notif
                switch (action) {
                    case Intent.ACTION_BATTERY_LOW:

                            if (notifList.contains("lowbatwatch")) {
                                NotifItem notif = AppUtils.getNotifItem("lowbatwatch");
                                if (AppUtils.isVibrationEnabled())
                                    notif.playVPattern(true);
                                notif.playSound(true);
                            }
                        break;
                    case Intent.ACTION_BATTERY_CHANGED:
                        if (notifList.contains("batfullwatch")){
                            // The status is only logged; the decision below depends on the level
                            // alone.
                            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                            AppUtils.logInt(logTag, "ACTION_BATTERY_CHANGED status", status);

                            int level = AppUtils.getBatteryLevel(context);

                            // Any level under 100 re-arms the full alert for the next time the
                            // battery reaches 100.
                            if (level < 100 ){
                                AppUtils.putBooleanPref("Battfullok", true);
                            }

                            // Worked example: level 99 arms the flag; level 100 plays the alert
                            // and clears the flag; further events at 100 stay silent until the
                            // level drops below 100 again. The single & evaluates both operands.
                            if (level==100 & AppUtils.getBooleanPref("Battfullok",false)){

                                    NotifItem notif = AppUtils.getNotifItem("batfullwatch");
                                    if (AppUtils.isVibrationEnabled())
                                        notif.playVPattern(true);
                                    notif.playSound(true);
                                    AppUtils.putBooleanPref("Battfullok", false);

                                }
                        }

                        // This re-arm runs even when the full alert is not in AllNotifsList, so
                        // the flag still tracks the level if the alert is enabled later.
                        int level = AppUtils.getBatteryLevel(context);
                        if (level < 100 ){
                            AppUtils.putBooleanPref("Battfullok", true);
                        }
                        AppUtils.logInt(logTag,"level",level);

                        break;
                }

            } else {
                //phone specific & shared notif
                switch (action) {
                    case Intent.ACTION_BATTERY_LOW:

                            if (notifList.contains("lowbatphone")) {

                                NotifItem notif = AppUtils.getNotifItem("lowbatphone");
                                if (AppUtils.isVibrationEnabled())
                                    notif.playVPattern(true);
                                notif.playSound(true);

                            }
                        break;

                    case Intent.ACTION_BATTERY_CHANGED:

                        // Mirrors the watch branch with the phone keys. Both branches share
                        // Battfullok, and only one branch runs on a given device.
                        if (notifList.contains("batfullphone")){
                            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                            AppUtils.logInt(logTag, "ACTION_BATTERY_CHANGED status", status);

                            int level = AppUtils.getBatteryLevel(context);

                            if (level < 100 ){
                                AppUtils.putBooleanPref("Battfullok", true);
                            }

                            if (level==100 & AppUtils.getBooleanPref("Battfullok",false)){

                                    NotifItem notif = AppUtils.getNotifItem("batfullphone");
                                    if (AppUtils.isVibrationEnabled())
                                        notif.playVPattern(true);
                                    notif.playSound(true);
                                    AppUtils.putBooleanPref("Battfullok", false);
                            }

                        }
                        // Re-arms outside the AllNotifsList check, just as the watch branch does.
                        if (AppUtils.getBatteryLevel(context)<100){
                            AppUtils.putBooleanPref("Battfullok",true);
                        }

                        break;


                }
            }
        }
    }
}
