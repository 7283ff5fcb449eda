/*
 * Starts the app's overlay and background services one step at a time. onCreate runs only when
 * "firststartdone" is true and no recent "LaunchServicesRunning" flag is set. It then runs the
 * step named by the "action" extra. Each step either starts its service and finishes the activity,
 * or, when the service already runs and action is empty, calls the next step: touch, slide, lock,
 * then grid. Later steps are triggered by local broadcasts to messageReceiver. startOtherServices
 * clears the running flag, unregisters the receiver and ends the sequence.
 */
package com.velvenex.swn.smartwearnotification;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.velvenex.swn.link.Overlay.LockScreenOverlayService;
import com.velvenex.swn.link.Overlay.SlideViewService;
import com.velvenex.swn.link.Overlay.TouchAreasService;
import com.velvenex.swn.link.Overlay.WidgetsService;
import com.velvenex.swn.link.Receivers.ScreenOnOffService;
import com.velvenex.swn.link.Receivers.SendMessageService;

public class LaunchServicesActivity extends  Activity {
Context appContext;
    /**
     * Set in onCreate to the most recently created instance; nothing here clears it.
     */
    public static Context instance;
/**
 * Id of the last broadcast handled. A message is skipped if its id equals this value, including
 * the initial "LaunchServicesActivity".
 */
String lastId = "LaunchServicesActivity";
    String className = "LaunchServicesActivity";
    private String logTag = "LaunchServicesActivity";

    String action = "";
    /**
     * Becomes false only when the launch action is "checkRunningServices". After that, broadcasts
     * call the empty checkRunningServices instead of starting services, and "services" does
     * nothing.
     */
    Boolean multiStart = true;

    // Receives local broadcasts with the action "LaunchServicesActivity".
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        // Expects extras "Message", naming a step, and "id". A repeated id is logged as an old
        // intent and ignored, so each message drives at most one step.
        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle b=intent.getExtras();
            String msg = b.getString("Message");
            AppUtil.logInfo(context,logTag,"mMessageReceiver", msg);
            AppUtil.logInfoBool(context,logTag,"ismultistart",multiStart);
            String id = b.getString("id");
            if (id!=null) {
                if (!id.equals(lastId)) {
                    lastId = id;
                    if (msg.equals("slide")) {
                        if (multiStart) {
                            startSlideView();
                        } else {
                            checkRunningServices();
                        }

                    } else if (msg.equals("lock")) {
                        if (multiStart){
                            startLockScreen();
                        } else {
                            checkRunningServices();
                        }

                    } else if (msg.equals("touch")) {
                        if (multiStart){
                            startTouch();
                        } else {
                            checkRunningServices();
                        }

                    } else if (msg.equals("grid")) {
                        if (multiStart) {
                            startGridView();
                        } else {
                            checkRunningServices();
                        }

                    } else if (msg.equals("services")) {
                        if (multiStart) {
                            startOtherServices();
                        }

                    } else if (msg.equals("widget")) {
                        if (multiStart) {
                            startWidgets();
                        } else {
                            checkRunningServices();
                        }
                    }
                    else if (msg.equals("checkRunningServices")) {
                        checkRunningServices();
                    }
                } else {
                    AppUtil.logInfo(context,logTag,"ref","old intent");
                }

            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Base context used for logging, preference reads and service-running checks throughout.
        appContext = getBaseContext();
        instance = this;
        AppUtil.logDebug(logTag,"LaunchServicesActivity","onCreate");
        AppUtil.setWearState("WearStarting");
        Boolean dostart = true;
        AppUtil.logBool(logTag,"H.rb(\"firststartdone\",false)",AppUtil.readBool("firststartdone",false));
        if (!AppUtil.readBool("firststartdone",false)) {
            AppUtil.logDebug(logTag,"firststartdone false","firststartdone false");
            dostart= false;
        }
        // Blocks a second launch while one is in progress. The timeout passed is 1000*60*2 =
        // 120000 ms.
        if (AppUtil.readBoolWithTimeout("LaunchServicesRunning",false, 1000L * 60 * 2)) {
            AppUtil.logDebug(logTag,"LaunchServicesRunning","LaunchServicesRunning");
            dostart= false;
        }
        if (dostart) {
            // Cleared again only in startOtherServices, at the end of the sequence.
            AppUtil.writeBool("LaunchServicesRunning", true);
            AppUtil.logInfo(appContext,className,"!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!","!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
            AppUtil.logInfo(appContext,className,"!!!!!!!!!!!!!!!!!!!! START !!!!!!!!!!!!!!","!!!!!!!!!!!!!!!!!!!! START !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
            AppUtil.logInfo(appContext,className,"!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!","!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
            AppUtil.saveBool(appContext,"StartingServiceOk",true);
            Bundle b=getIntent().getExtras();
            if (b!=null) {
                action=b.getString("action", "");
            }

            AppUtil.logInfo(appContext,logTag,"action",action);
            // An empty action starts the full sequence from startTouch. Each step continues to the
            // next only while action stays empty.
            if (action.equals("")) {
                startTouch();
            } else {
                // No start method matches this action, so the activity stays open with the
                // receiver registered and multiStart false.
                if (action.equals("checkRunningServices")) {
                    checkRunningServices();
                    multiStart = false;
                }
                if (action.equals("touch")) {
                    startTouch();
                } else if (action.equals("slide")) {
                    startSlideView();
                } else if (action.equals("lock")) {
                    startLockScreen();
                } else if (action.equals("grid")) {
                    startGridView();
                } else if (action.equals("widget")) {
                    startWidgets();
                }
            }

            // Registered only on the start path; unregistered by startOtherServices, the chain's last step.
            LocalBroadcastManager.getInstance(appContext).registerReceiver(messageReceiver, new IntentFilter("LaunchServicesActivity"));
        } else {
            // Leaves without registering the receiver when first-start setup is not done or
            // another launch holds the flag.
            finish();
        }

    }

    /**
     * Requires two signals before moving on: the system's running-service check and the service's
     * own static isRunning flag. If either shows it stopped, the service is started and the
     * activity finishes.
     */
    @SuppressLint("NewApi") private void startLockScreen() {
        AppUtil.logInfo(appContext,logTag,"startLockScreen","startLockScreen");

        Boolean started= AppUtil.isServiceRunning(appContext, LockScreenOverlayService.class);
        AppUtil.logInfo(appContext,className,"!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!","!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        AppUtil.logInfo(appContext,className,"!!!!!!!!!!!!!!!!!!!! startLockScreen !!!!!!!!!!!!!!","!!!!!!!!!!!!!!!!!!!! startLockScreen !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        AppUtil.logInfo(appContext,className,"!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!","!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");

        if (!started) {
            // Start service
            startService(new Intent(this, LockScreenOverlayService.class));
            finish();
        } else {
            if (!LockScreenOverlayService.isRunning) {
                startService(new Intent(this, LockScreenOverlayService.class));
                finish();
            } else {
                // With an empty action the sequence moves to the grid step; otherwise this single
                // step is done.
                if (action.equals("")) {
                    startGridView();
                } else {
                    finish();
                }

            }

        }
    }

    /**
     * If touch areas are disabled, the step is skipped and the sequence goes straight to the slide
     * view or finishes.
     */
    @SuppressLint("NewApi") private void startTouch() {
        AppUtil.logInfoBool(appContext,logTag,"startTouch",AppUtil.isTouchEnabled(appContext));
        AppUtil.logInfo(appContext,className,"!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!","!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        AppUtil.logInfo(appContext,className,"!!!!!!!!!!!!!!!!!!!! startTouch !!!!!!!!!!!!!!","!!!!!!!!!!!!!!!!!!!! startTouch !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        AppUtil.logInfo(appContext,className,"!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!","!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");

        if (AppUtil.isTouchEnabled(appContext)) {
            Boolean started= AppUtil.isServiceRunning(appContext, TouchAreasService.class);
            AppUtil.logInfoBool(appContext,logTag,"TouchAreasService started",started);
            if (!started) {
                // Start service
                startService(new Intent(this, TouchAreasService.class));
                finish();
            } else {
                // The static serviceRunning flag can be false while the system still lists the
                // service. In that case the service is started again.
                if (!TouchAreasService.serviceRunning) {
                    startService(new Intent(this, TouchAreasService.class));
                    finish();
                } else {
                    if (action.equals("")) {
                        startSlideView();
                    } else {
                        finish();
                    }

                }

            }
        } else {
            if (action.equals("")) {
                startSlideView();
            } else {
                finish();
            }

        }
    }


    /**
     * Needs a saved page set before starting SlideViewService. Without one it creates the default
     * set and goes on to the lock screen step without starting the service.
     */
    @SuppressLint("NewApi") private void startSlideView() {
        AppUtil.logInfo(appContext,className,"!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!","!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        AppUtil.logInfo(appContext,className,"!!!!!!!!!!!!!!!!!!!! startSlideView !!!!!!!!!!!!!!","!!!!!!!!!!!!!!!!!!!! startSlideView !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        AppUtil.logInfo(appContext,className,"!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!","!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");

        AppUtil.logInfo(appContext,logTag,"startSlideView","startSlideView");
        // Example: with no stored reference the default "1" is used, so the key read is
        // "ItemPageSet1".
        String lastref = AppUtil.readString(appContext, "lastItemPagesetref", "1");
        if (AppUtil.readString(appContext, "ItemPageSet" + lastref,"").equals("")) {
            AppUtil.initDefaultPageSet(appContext);
            if (action.equals("")) {
                startLockScreen();
            } else {
                finish();
            }

        } else {

            Boolean started = AppUtil.isServiceRunning(appContext, SlideViewService.class);
            AppUtil.logInfoBool(appContext, logTag, "startSlide started", started);
            if (!started) {
                // Start service
                startService(new Intent(this, SlideViewService.class));
                finish();
            } else {
                if (!SlideViewService.isRunning) {
                    startService(new Intent(this, SlideViewService.class));
                    finish();
                } else {
                    if (action.equals("")) {
                        startLockScreen();
                    } else {
                        finish();
                    }

                }

            }
        }
    }

    /**
     * Only logs. Unlike the other steps it neither finishes the activity nor calls a next step, so
     * the empty-action chain from onCreate stops here.
     */
    private void startGridView() {
        AppUtil.logInfo(appContext,className,"!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!","!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        AppUtil.logInfo(appContext,className,"!!!!!!!!!!!!!!!!!!!! startGridViewService !!!!!!!!!!!!!!","!!!!!!!!!!!!!!!!!!!! startGridViewService !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        AppUtil.logInfo(appContext,className,"!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!","!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        AppUtil.logInfo(appContext,logTag,"startGridViewService","startGridViewService");
    }

    /**
     * Reached from the "widget" broadcast. If the service runs and action is empty, it continues
     * to startOtherServices.
     */
    private void startWidgets() {
        AppUtil.logInfo(appContext,className,"!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!","!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        AppUtil.logInfo(appContext,className,"!!!!!!!!!!!!!!!!!!!! startWidgetsService !!!!!!!!!!!!!!","!!!!!!!!!!!!!!!!!!!! startWidgetsService !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        AppUtil.logInfo(appContext,className,"!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!","!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        AppUtil.logInfo(appContext,logTag,"startWidgetsService","startWidgetsService");
        Boolean started = AppUtil.isServiceRunning(appContext,WidgetsService.class);
        AppUtil.logInfoBool(appContext,logTag,"startWidgetsService started",started);
        // The null test guards the unboxing of WidgetsService.started below. The non-short-circuit
        // | evaluates both sides, but neither side throws.
        if (!started | WidgetsService.started == null) {
            // Start service
            startService(new Intent(this, WidgetsService.class));
            finish();
        } else {
            if (!WidgetsService.started) {
                startService(new Intent(this, WidgetsService.class));
                finish();
            } else {
                if (action.equals("")) {
                    startOtherServices();
                } else {
                    finish();
                }

            }

        }
    }



    /**
     * Final step. It starts the message and screen on/off services if they are not running and
     * reports readiness with a toast, then releases the launch flag and receiver and finishes.
     */
    private void startOtherServices() {
        AppUtil.logInfo(appContext,className,"!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!","!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        AppUtil.logInfo(appContext,className,"!!!!!!!!!!!!!!!!!!!! startotherServices !!!!!!!!!!!!!!","!!!!!!!!!!!!!!!!!!!! startotherServices !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        AppUtil.logInfo(appContext,className,"!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!","!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        Boolean started = AppUtil.isServiceRunning(appContext,SendMessageService.class);
        if (!started) {
            // Start service
            startService(new Intent(this, SendMessageService.class));
        }
        started = AppUtil.isServiceRunning(appContext,ScreenOnOffService.class);
        if (!started) {
            // Start service
            startService(new Intent(this, ScreenOnOffService.class));
        }

        AppUtil.showToast(appContext,R.string.swsready);
        AppUtil.logInfo(appContext,className,"!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!","!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        AppUtil.logInfo(appContext,className,"!!!!!!!!!!!!!!!!!!!! OLD READY !!!!!!!!!!!!!!","!!!!!!!!!!!!!!!!!!!! OLD READY !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        AppUtil.logInfo(appContext,className,"!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!","!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        // Clearing the flag lets the next onCreate pass the LaunchServicesRunning check at once,
        // without waiting out the two-minute timeout.
        AppUtil.writeBool("LaunchServicesRunning", false);
        AppUtil.onServicesStarted(appContext);
        MyApp.onPostStart();
        // The receiver was registered with LocalBroadcastManager, not tied to the activity
        // lifecycle, so it stayed registered after earlier finish() calls until this point.
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(messageReceiver);
        finish();
    }

    public void checkRunningServices() {
        // Currently does nothing.
    }

    /**
     * The lifecycle overrides below only log the transition after calling super.
     */
    @Override
    public void onResume() {
        super.onResume();
        AppUtil.logInfo(appContext,logTag,className,"onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        AppUtil.logInfo(appContext,logTag,className,"onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        AppUtil.logInfo(appContext,logTag,className,"onStop");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppUtil.logInfo(appContext,logTag,className,"onDestroy");
    }

}
