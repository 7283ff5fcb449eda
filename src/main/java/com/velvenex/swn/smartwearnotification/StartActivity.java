/*
 * Entry screen that routes the phone app at launch. If the "AppInstalled" flag is unset, it shows
 * the first-launch layout and runs the step stored in "PhoneInitStep". Step 1 does the one-time
 * setup, sets the flag and calls checkInstallState again, which then takes the installed path.
 * That path opens PhoneActivity, prepares the app and finishes this screen. The check runs in
 * onCreate and on later resumes, and a local receiver on "StartActivity" drops messages whose id
 * it has already seen.
 */
package com.velvenex.swn.smartwearnotification;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.TextView;

public class StartActivity extends Activity {

    String lastIntentId = "";
    private String tag = "StartActivity";
    public static Context appContext;
    public static Context activityContext;
    TextView tipText;
    TextView tipText2;
    /**
     * Set after onCreate's own check so the first onResume that follows does not repeat it.
     */
    private boolean skipResumeCheck = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getBaseContext();
        activityContext = this;
        checkInstallState();
        skipResumeCheck = true;
        LocalBroadcastManager.getInstance(appContext).registerReceiver(messageReceiver, new IntentFilter("StartActivity"));
    }

    private void checkInstallState() {
        AppUtils.logEvent(tag,"Start","Start");
        // The flag chooses between setup and normal start. bindViews must follow setContentView
        // because it looks up views in the first-launch layout.
        if( !AppUtils.getFlag("AppInstalled",Boolean.valueOf(false))) {
            setContentView(R.layout.firstlaunch);
            bindViews();
            runInstallStep();
        } else {
            startPhoneApp();
        }
    }
    private void startPhoneApp() {
        AppUtils.logEvent(tag,"StartPhone","StartPhone");
        // PhoneActivity is opened before finish removes this screen, so going back from
        // PhoneActivity does not return here.
        AppUtils.openActivity(appContext,PhoneActivity.class);
        initPhoneApp();
        AppUtils.prepareApp(appContext);
        AppUtils.resetSetup();
        finish();
    }
    private void initPhoneApp() {
        AppUtils.logEvent(appContext, tag, "InitPhoneApp", "InitPhoneApp");
        if( !AppUtils.isFirstInitDone(appContext,"isfirstinitdone",Boolean.valueOf(false))) {
        }
    }
    private void runInstallStep() {
        // The step defaults to 1 when never stored. Values other than 1 to 3 match no case and
        // leave the first-launch layout on screen.
        int step = AppUtils.getIntPref("PhoneInitStep",1);
        AppUtils.logEvent(tag, "InstallPhone initstep", step);
        switch (step) {
            case 1:
                performFirstInstall();
                break;
            case 2:
                openFirstLaunch();
                break;
            case 3:
                loopInstallStep();
                break;
        }

    }
    /**
     * Both flags are set before checkInstallState is called again, so that call takes the
     * installed branch and finishes instead of re-entering setup.
     */
    private void performFirstInstall() {
        String packageNameString = appContext.getPackageName();
        AppUtils.saveString(appContext, "PACKAGE_NAME", packageNameString);
        AppUtils.clearStoredData(appContext);
        checkVersionUpdate();
        AppUtils.initWatchSync(appContext);
        scheduleWearStartCheck();
        AppUtils.resetSetup();
        AppUtils.setFlag("firstwearrundone", Boolean.valueOf(true));
        AppUtils.setFlag("AppInstalled", Boolean.valueOf(true));
        checkInstallState();
    }
    // Keeps asking the watch to start every 5 seconds until its first run is recorded
    private void scheduleWearStartCheck() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if( !AppUtils.getBooleanPref(appContext, "firstwearrundone", Boolean.valueOf(false))) {
                    AppUtils.logEvent(appContext, tag, "trytostartwear", "trytostartwear");
                    AppUtils.startWearApp(appContext, "StartWear");
                    scheduleWearStartCheck();
                }
            }
        }, 5000);
    }
    private void openFirstLaunch() {
        AppUtils.logEvent(tag, "InitPhone2", "InitPhone2");
        AppUtils.openActivity(appContext, FirstLaunch.class);
    }
    /**
     * Forces the installed flag and re-checks, the same hand-off step 1 ends with but without the
     * setup work.
     */
    private void loopInstallStep() {
        AppUtils.setFlag("AppInstalled", Boolean.valueOf(true));
        checkInstallState();
    }

    private void checkVersionUpdate() {
        // On a fresh install "lastver" defaults to "init" while "Version" reads "", so they differ
        // and the branch runs. At its end "lastver" is copied from "Version", so the two match
        // until "Version" changes.
        String lastVersion = AppUtils.getString(appContext,"lastver","init");
        AppUtils.logEvent(appContext,tag,"lastver",lastVersion);
        Boolean isNewVersion = (!AppUtils.getString(appContext,"Version","")
                .equals(lastVersion));
        if( isNewVersion ) {
            AppUtils.clearVersionState(appContext);
            AppUtils.clearStoredData(appContext);
            String ver="";
            try {
                // If the package lookup fails, the error is logged and "Version" keeps its earlier
                // value, which is still copied into "lastver" below.
                ver = activityContext.getPackageManager().getPackageInfo(activityContext.getPackageName(), 0).versionName;
                String vcode = String.valueOf(activityContext.getPackageManager()
                        .getPackageInfo(activityContext.getPackageName(), 0).versionCode);
                AppUtils.logEvent(appContext, tag, "Version", ver);
                AppUtils.logEvent(appContext, tag, "versionCode", vcode);
                AppUtils.saveString(appContext,"Version",ver);
                AppUtils.saveString(appContext, "VersionCode", vcode);
            } catch (PackageManager.NameNotFoundException e) {
                Log.v("err", e.getMessage());
            }
            // The device's SDK level is stored along with the app version.
            int ver2 = Build.VERSION.SDK_INT;

            AppUtils.saveInt(appContext, "buildversion", ver2);
            AppUtils.saveInt(appContext,"builversion", ver2);
            AppUtils.saveString(appContext,"lastver", AppUtils.getString(appContext,"Version", ""));

        }
    }
    private void bindViews() {
        tipText = (TextView) findViewById(R.id.texttip);
        tipText2 = (TextView) findViewById(R.id.texttip2);
        tipText2.setText(R.string.duringinstall);
    }
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast must carry extras; messages without an "id" are ignored. A new id is
            // recorded in lastIntentId and a repeated one is only logged.
            Bundle extras = intent.getExtras();
            String text = extras.getString("Message");
            AppUtils.logEvent(context,tag,"mMessageReceiver",text);
            String intId = extras.getString("id");
            if( intId != null) {
                if( !intId.equals(lastIntentId)) {
                    if( text.equals("WearInstalled")) {

                    }
                    lastIntentId = intId;
                } else {
                    AppUtils.logEvent(context, tag, "TestActivity ref", "old intent");
                }
            }
        }
    };
    @Override
    protected void onStart() {
        super.onStart();
    }
    @Override
    public void onResume() {
        super.onResume();

        AppUtils.logEvent(appContext, tag, "StartActivity", "onResume");
        // The step is read here only for logging.
        int step = AppUtils.getIntPref("PhoneInitStep",1);
        AppUtils.logEvent(tag, "InstallPhone initstep", step);
        // Runs the install check on each return to this screen; the first resume after onCreate
        // is skipped because onCreate has already run it.
        if (skipResumeCheck) {
            skipResumeCheck = false;
        } else {
            checkInstallState();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        AppUtils.logEvent(appContext, tag, "StartActivity", "onPause");

    }
    @Override
    public void onStop() {
        super.onStop();
        AppUtils.logEvent(appContext, tag, "StartActivity", "onStop");

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(messageReceiver);
    }

}
