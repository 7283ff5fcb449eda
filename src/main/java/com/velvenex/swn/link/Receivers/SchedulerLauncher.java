/*
 * When the app is activated, records the device type on the first run, starts ScreenOnOffService
 * if it is not running, and turns off the "doshowpanels" setting when running as the wear app.
 */
package com.velvenex.swn.link.Receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.velvenex.swn.smartwearnotification.AppUtils;

public class SchedulerLauncher extends BroadcastReceiver {
    private String logTag="";



    @Override
    public void onReceive(Context context, Intent intent) {

        AppUtils.logWithContext(context,logTag,"SchedulerLauncher","launcherwear");

        if (AppUtils.isActivated(context)){

            // "-1" means the type was never recorded. It is worked out once, "2" for a watch and
            // "0" for anything else, and is not overwritten afterward.
            if (AppUtils.getStringSetting(context,"devicetype","-1").equals("-1")){

                // The mask keeps only the UI-type bits of uiMode before comparing them with the
                // watch type.
                boolean isWatch = (context.getResources().getConfiguration().uiMode &
                        Configuration.UI_MODE_TYPE_MASK) ==
                        Configuration.UI_MODE_TYPE_WATCH;

                if (isWatch){
                    AppUtils.putStringSetting(context,"devicetype","2");
                }else {
                    AppUtils.putStringSetting(context,"devicetype","0");
                }


            }

            Boolean running;
                // The service is started only when it is not already running, so a repeat
                // broadcast sends no extra start command.
                running = AppUtils.isServiceRunning(context, ScreenOnOffService.class);
                if (!running){
                    Intent i=new Intent(context, ScreenOnOffService.class);
                    context.startService(i);
                }

            if (AppUtils.isWearApp(context)){
                AppUtils.logWithContext(context,logTag,"SchedulerLauncher","WearActivity");

                AppUtils.putBooleanSetting(context,"doshowpanels",false);
            }

        }
    }
}
