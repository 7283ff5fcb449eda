/*
 * Handles package-removed and package-added broadcasts. Each one stores the package name and time
 * in settings and may schedule a refresh of the app-list data. Each branch reads the name and time
 * the other branch stored, so that a removal and an add of the same package close together, as in
 * an update, trigger no refresh. Worked case: removal at 0 s and add at 5 s. The add sees a
 * removal 5 s old, under 35 s, and skips. At 180 s the removal's check finds an add 175 s old,
 * under 200 s, and also skips.
 */
package com.velvenex.swn.link.Receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.velvenex.swn.smartwearnotification.AppUtils;

public class ModApkReceiver extends BroadcastReceiver {
    /**
     * The delayed runnables read this field when they run, not when they are posted.
     */
    String packageName;
    private String logTag="ModApkReceiver";




    @Override
    public void onReceive(final Context context, Intent intent) {

        // Replaces the tag on every broadcast, so all later logs from this instance use the new
        // value.
        logTag="UninstallApkReceiver";
        Uri data = intent.getData();
        Log.d(logTag, "Action: " + intent.getAction());
        Log.d(logTag, "The DATA: " + data);

        // strip the "package:" prefix
        packageName = data.toString().substring(8);
        Log.d(logTag, "pkg: " + packageName);
        AppUtils.logWithContext(context,logTag,"ModApkReceiver pkg",packageName);

        if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)){
            AppUtils.putStringSetting(context,"LastPackageRemoved",packageName);
            AppUtils.putStringSetting(context,"LastPackageRemovedTime",AppUtils.getTimestamp());
            // The refresh waits 180 s. It is skipped if the same package was added again within
            // 200 s (an update), as measured when the callback fires.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The single | evaluates both sides. The refresh runs if a different package
                    // was added last, or if the last add is more than 200 s old when this check
                    // runs.
                    if (!packageName.equals(AppUtils.getStringSetting(context, "LastPackageadedd", "")) |
                        (AppUtils.getElapsedTime(context,"LastPackageadeddTime")>200000)){
                        AppUtils.updateAppListData(context);
                        AppUtils.logWithContext(context,logTag,"PACKAGE_REMOVED updateAppListData",packageName);
                    } else {
                        AppUtils.logWithContext(context,logTag,"PACKAGE_REMOVED  not updateAppListData",packageName);
                    }

                }
            }, 180000);

        } else  if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)){
            AppUtils.putStringSetting(context,"LastPackageadedd",packageName);
            AppUtils.putStringSetting(context,"LastPackageadeddTime",AppUtils.getTimestamp());
            // An add updates the list after 30 s, unless the same package was removed within 35 s
            // (an update).
            if (!packageName.equals(AppUtils.getStringSetting(context,"LastPackageRemoved",""))|
                    (AppUtils.getElapsedTime(context,"LastPackageRemovedTime")>35000)){
                // Handler() binds to the calling thread's Looper; onReceive runs on the main
                // thread, so the refresh runs there after 30 s.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AppUtils.updateAppListData(context);
                        AppUtils.logWithContext(context,logTag,"PACKAGE_ADDED updateAppListData",packageName);
                    }
                }, 30000);
            } else {
                AppUtils.logWithContext(context,logTag,"PACKAGE_ADDED  not updateAppListData",packageName);
            }
        }
        if (AppUtils.isWearApp(context)){
        }

    }
}
