/*
 * Handles screen on and off broadcasts. Every broadcast first refreshes the screen state and
 * checks the ringer through MyApp. Then screen on goes to MyApp.onScreenOn and screen off goes to
 * MyApp.onScreenOff.
 */
package com.velvenex.swn.link.Receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velvenex.swn.smartwearnotification.MyApp;
import com.velvenex.swn.smartwearnotification.AppUtils;

public class ShowClockAtStartup extends BroadcastReceiver {
    private String tag = "ShowClockAtStartup";

    @Override
    public void onReceive(Context context, Intent intent) {

        AppUtils.refreshScreenState();
        MyApp.checkRingerState();

        AppUtils.log(tag, "ShowClockAtStartup", "ShowClockAtStartup");
        // The intent's action must be non-null; any other action gets only the two refresh calls
        // above.
        if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            AppUtils.log(tag, "ShowClockAtStartup", "ACTION_SCREEN_ON");
            MyApp.onScreenOn();
        }else if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF)){
            AppUtils.log(tag, "ShowClockAtStartup", "ACTION_SCREEN_OFF");
            MyApp.onScreenOff();
        }
        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
        }
    }
}
