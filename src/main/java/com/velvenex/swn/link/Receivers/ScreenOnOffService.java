/*
 * Long-running started service whose onCreate registers two runtime receivers: ShowClockAtStartup
 * for screen on and off, and LowBattery for battery changes. The preference flags
 * "ScreenOnOffServiceRunning" and "ScreenOnOffServiceOn" are set true on creation and false in
 * onDestroy, so other code can read whether the service is alive.
 */
package com.velvenex.swn.link.Receivers;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.velvenex.swn.smartwearnotification.AppUtils;

public class ScreenOnOffService extends Service {
    // Debugging
    private String tag = "ScreenOnOffService";
    private android.content.Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        AppUtils.putPreference(appContext, "ScreenOnOffServiceRunning", true);
        Integer.parseInt(AppUtils.getPreference(appContext, "devicetype", "-1"));
        AppUtils.logWithContext(appContext, tag, "ScreenOnOffService", "ServiceStarted launcherwear");
        ShowClockAtStartup mReceiver = new ShowClockAtStartup();
        //screen on / screen off events
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(mReceiver, filter);

        //register Low battery receiver in ScreenOnOffService
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        LowBattery lowBatteryReceiver = new LowBattery();
        registerReceiver(lowBatteryReceiver, ifilter);


        AppUtils.putPreference(appContext, "ScreenOnOffServiceOn", true);
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppUtils.logWithContext(appContext, tag, "ScreenOnOffService", "ServiceStarted");
        // START_STICKY asks the system to recreate the service after it is killed, calling
        // onStartCommand again with a null intent.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        AppUtils.putPreference(appContext, "ScreenOnOffServiceRunning", false);
        AppUtils.putPreference(appContext, "ScreenOnOffServiceOn", false);
    }




}
