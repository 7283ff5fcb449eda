/*
 * Starts the app's overlay services and then its background services in a fixed order, handing
 * back to the system as soon as it asks for one service to start. Each step checks its service
 * twice, through Helper.isServiceRunning and the service's own static flag, and either starts it
 * and finishes, or calls the next step directly when the action is empty. A local broadcast on the
 * "LaunchServicesActivity" channel, carrying a step name and a new id, runs that step later. The
 * stored "LaunchServicesRunning" flag is set in onCreate and cleared at the last step, so
 * overlapping launches are turned away.
 */
package com.velvenex.swn.smartwearnotification;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.velvenex.swn.link.Overlay.LockScreenOverlayService2;
import com.velvenex.swn.link.Overlay.SlideOverlayService;
import com.velvenex.swn.link.Overlay.TouchAreasOverlayService;
import com.velvenex.swn.link.Overlay.WidgetsService;
import com.velvenex.swn.link.Receivers.ScreenOnOffService;
import com.velvenex.swn.link.Receivers.SendMessageService;

/**
 * Activity that brings up the overlay and background services one at a time and finishes itself
 * once a service has been started or nothing is left to do. With an empty action it walks the
 * whole chain touch, slide, lock, grid, widget, services; any other action runs one step and stops.
 */
public class LaunchActivity extends Activity {

    /**
     * Set in onCreate before any step runs; every Helper call and the broadcast registration use
     * it.
     */
    Context baseContext;

    /**
     * Static, so it holds the most recently created instance; it is assigned in onCreate.
     */
    static public Context activeContext;
    /**
     * Id of the last broadcast acted on. It starts equal to the channel name, so a broadcast whose
     * id is that name is dropped as already handled.
     */
    String lastIntentId = "LaunchServicesActivity";
    String className = "LaunchServicesActivity";

    /**
     * Copies the initial value of lastIntentId when the object is built; later changes to
     * lastIntentId do not change the log tag.
     */
    private String tag=lastIntentId;
    /**
     * Empty means run the whole chain. A launch intent whose extras lack "action" leaves this
     * empty.
     */
    String action = "";
    /**
     * Cleared only when the launch action is "checkRunningServices". While false, broadcasts for a
     * step name call checkRunningServices instead of the step, and "services" does nothing.
     */
    Boolean multiStart = true;
    // Handler for received messages
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();

            String msg = extras.getString("Message");
            Helper.log(context, tag,"mMessageReceiver",msg);
            Helper.logBoolean(context, tag,"ismultistart",multiStart);
            String id = extras.getString("id");
            // A broadcast without an id is dropped entirely, whatever its message.
            if (id!=null) {
                // Ignore an intent that was already handled
                if (!id.equals(lastIntentId)) {
                    // The id is recorded before the step runs, so a second delivery of the same
                    // broadcast is ignored even while the step is still in progress.
                    lastIntentId = id;
                    // Each message name maps to the same step method that onCreate uses for that
                    // action name; the receiver always calls the method directly, without the
                    // empty-action chaining rules of onCreate.
                    if (msg.equals("slide")) {
                        if (LaunchActivity.this.multiStart) {
                            LaunchActivity.this.startSlideView();
                        } else {
                            LaunchActivity.this.checkRunningServices();
                        }
                    } else if (msg.equals("lock")) {
                        if (LaunchActivity.this.multiStart) {
                            LaunchActivity.this.startLockScreen();
                        } else {
                            LaunchActivity.this.checkRunningServices();
                        }
                    } else if (msg.equals("touch")) {
                        if (LaunchActivity.this.multiStart) {
                            LaunchActivity.this.startTouch();
                        } else {
                            LaunchActivity.this.checkRunningServices();
                        }
                    } else if (msg.equals("grid")) {
                        if (LaunchActivity.this.multiStart) {
                            LaunchActivity.this.startGridView();
                        } else {
                            LaunchActivity.this.checkRunningServices();
                        }
                    } else if (msg.equals("services")) {
                        // There is no else branch here, so with multiStart false a "services"
                        // message has no effect.
                        if (LaunchActivity.this.multiStart) {
                            LaunchActivity.this.startOtherServices();
                        }
                    } else if (msg.equals("widget")) {
                        if (LaunchActivity.this.multiStart) {
                            LaunchActivity.this.startWidgets();
                        } else {
                            LaunchActivity.this.checkRunningServices();
                        }
                    } else if (msg.equals("checkRunningServices")) {
                        LaunchActivity.this.checkRunningServices();
                    }
                } else {
                    Helper.log(context,tag, "ref", "old intent");
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseContext = getBaseContext();
        activeContext=this;
        Helper.debug(tag,className,"onCreate");
        // Status is sent before the checks below, so it goes out even when the activity finishes
        // at once.
        Helper.sendStatus("WearStarting");
        Helper.debugBoolean(tag, "H.rb(\"firststartdone\",false)", Helper.readBoolean("firststartdone", false));
        // The launch proceeds only when "firststartdone" is stored as true and no recent
        // "LaunchServicesRunning" is recorded; for example, on a first run where "firststartdone"
        // is still false, the activity goes straight to finish.
        Boolean started=true;
        if (!Helper.readBoolean("firststartdone", false)) {
            Helper.debug(tag, "firststartdone false", "firststartdone false");
            started=false;
        }
        // Skip when a launch was already started in the last two minutes
        if (Helper.readRecentBoolean("LaunchServicesRunning", false, 60 * 2 * 1000)) {
            Helper.debug(tag, "LaunchServicesRunning", "LaunchServicesRunning");
            started = false;
        }

        if (started) {
        // Set before any step runs so a second launch sees it. It is cleared only in
        // startOtherServices, so a chain that stops at an earlier step leaves it set.
        Helper.writeBoolean("LaunchServicesRunning",true);

        Helper.log(baseContext, className,"!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!",
                "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        Helper.log(baseContext, className,"!!!!!!!!!!!!!!!!!!!! START !!!!!!!!!!!!!!",
                "!!!!!!!!!!!!!!!!!!!! START !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        Helper.log(baseContext, className,"!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!",
                "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        Helper.saveBoolean(baseContext, "StartingServiceOk", true);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The default covers a missing "action" key or a null value, so action never becomes
            // null here.
            action = extras.getString("action", "");
        }
        Helper.log(baseContext, tag,"action",action);

        // An empty action enters the chain at its first step, the touch areas.
        if (action.equals("")) {
            startTouch();
        } else {
            // After this, the action matches none of the step names below, so no step runs. An
            // unknown action likewise starts nothing and leaves the activity open for broadcasts.
            if (action.equals("checkRunningServices")){
                checkRunningServices();
                this.multiStart=false;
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
        // Registered only on the started path; unregistered by startOtherServices, the chain's last step.
        LocalBroadcastManager.getInstance(baseContext).registerReceiver(messageReceiver, new IntentFilter("LaunchServicesActivity"));
    } else
        {
            // On this path the receiver is never registered.
            finish();
        }
    }

    private void startLockScreen() {
        Helper.log(baseContext,tag, "startLockScreen", "startLockScreen");

        // The system-level check is made first; even when the service is listed as running, its
        // static started flag must also be true before the step counts as done.
        Boolean LockScreenOverlayService2started = Helper.isServiceRunning(baseContext, LockScreenOverlayService2.class);
        Helper.log(baseContext, className,"!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!",
                "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        Helper.log(baseContext, className,"!!!!!!!!!!!!!!!!!!!! startLockScreen !!!!!!!!!!!!!!",
                "!!!!!!!!!!!!!!!!!!!! startLockScreen !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        Helper.log(baseContext, className,"!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!",
                "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");

        if (!LockScreenOverlayService2started) {
            startService(new Intent(this, LockScreenOverlayService2.class));
            finish();
        } else {
            if (!LockScreenOverlayService2.started) {
                startService(new Intent(this, LockScreenOverlayService2.class));
                finish();
            } else {
                // Only the full chain moves on to the grid step; a single named action stops here.
                if (action.equals("")) {
                    startGridView();
                } else
                    finish();
            }
        }
    }

    private void startTouch() {
        Boolean TouchAreasEnabled = Helper.isTouchAreasEnabled(baseContext);
        Helper.logBoolean(baseContext, tag, "startTouch", TouchAreasEnabled);
        Helper.log(baseContext, className,"!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!",
                "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        Helper.log(baseContext, className,"!!!!!!!!!!!!!!!!!!!! startTouch !!!!!!!!!!!!!!",
                "!!!!!!!!!!!!!!!!!!!! startTouch !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        Helper.log(baseContext, className,"!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!",
                "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        // With touch areas disabled, no service is started and the full chain moves straight to
        // the slide step.
        if (!TouchAreasEnabled)
        {
            if (action.equals("")) {
                startSlideView();
            } else {
                finish();
            }

        }
        else {
            Boolean TouchAreasStarted = Helper.isServiceRunning(baseContext, TouchAreasOverlayService.class);
            Helper.logBoolean(baseContext, tag, "TouchAreasService started", TouchAreasStarted);
            if (!TouchAreasStarted) {
                startService(new Intent(this, TouchAreasOverlayService.class));
                finish();
            } else {
                // A running service whose static flag is false is sent another start request
                // instead of being skipped.
                if (!TouchAreasOverlayService.running) {
                    startService(new Intent(this, TouchAreasOverlayService.class));
                    finish();
                } else {
                    if (action.equals("")) {
                        startSlideView();
                    } else
                        finish();
                }
            }
        }
    }
    private void startSlideView() {

        Helper.log(baseContext, className,"!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!",
                "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        Helper.log(baseContext, className,"!!!!!!!!!!!!!!!!!!!! startSlideView !!!!!!!!!!!!!!",
                "!!!!!!!!!!!!!!!!!!!! startSlideView !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        Helper.log(baseContext, className,"!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!",
                "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");

        Helper.log(baseContext, tag, "startSlideView", "startSlideView");
        // Falls back to page set "1", so with nothing saved the key read is "ItemPageSet1".
        String pageSetRef = Helper.readString(baseContext, "lastItemPagesetref", "1");
        String ItemPageJson = Helper.readString(baseContext, "ItemPageSet" + pageSetRef, "");
        // With no stored page set, default pages are created and the slide service is not started
        // in this call; the full chain goes on to the lock screen step instead.
        if (ItemPageJson.equals("")) {
            Helper.createDefaultItemPages(baseContext);
            if (action.equals(""))
                startLockScreen();
            else
                finish();
        } else{
            Boolean SlideOverlayServiceStarted = Helper.isServiceRunning(baseContext, SlideOverlayService.class);
            Helper.logBoolean(baseContext, tag, "startSlide started", SlideOverlayServiceStarted);
            if (!SlideOverlayServiceStarted) {
                startService(new Intent(this, SlideOverlayService.class));
                finish();
            } else {
                // Same double check as the other steps: the system list and the service's static
                // flag must both report it running.
                if (!SlideOverlayService.isRunning) {
                    startService(new Intent(this, SlideOverlayService.class));
                    finish();
                } else {
                    if (action.equals(""))

                        startLockScreen();
                    else
                        finish();
                }
            }
        }
    }

    /**
     * The grid step has no service of its own; it goes on to the widgets step.
     */
    private void startGridView() {
        Helper.log(baseContext, className,"!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!",
                "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        Helper.log(baseContext, className,"!!!!!!!!!!!!!!!!!!!! startGridViewService !!!!!!!!!!!!!!",
                "!!!!!!!!!!!!!!!!!!!! startGridViewService !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        Helper.log(baseContext, className,"!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!",
                "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");

        Helper.log(baseContext, tag, "startGridViewService", "startGridViewService");
        startWidgets();
    }

    private void startWidgets() {
        Helper.log(baseContext, className,"!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!",
                "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        Helper.log(baseContext, className,"!!!!!!!!!!!!!!!!!!!! startWidgetsService !!!!!!!!!!!!!!",
                "!!!!!!!!!!!!!!!!!!!! startWidgetsService !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        Helper.log(baseContext, className,"!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!",
                "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");

        Helper.log(baseContext, tag, "startWidgetsService", "startWidgetsService");
        Boolean WidgetsServiceStarted = Helper.isServiceRunning(baseContext, WidgetsService.class);
        Helper.logBoolean(baseContext, tag, "startWidgetsService started", WidgetsServiceStarted);
        // Starts the service when the system check says it is not running or its static flag was
        // never set. The null test also keeps the unboxing of started on the next branch from
        // meeting null.
        if (!WidgetsServiceStarted |WidgetsService.started==null) {
            startService(new Intent(this, WidgetsService.class));
            finish();
        } else {
            if (!WidgetsService.started) {
                startService(new Intent(this, WidgetsService.class));
                finish();
            } else {
                if (action.equals("")) {
                    startOtherServices();
                } else
                    finish();
            }
        }
    }


    private void startOtherServices() {
        Helper.log(baseContext, className,"!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!",
                "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        Helper.log(baseContext, className,"!!!!!!!!!!!!!!!!!!!! startotherServices !!!!!!!!!!!!!!",
                "!!!!!!!!!!!!!!!!!!!! startotherServices !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        Helper.log(baseContext, className,"!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!",
                "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");


        Intent intent = new Intent(this, SendMessageService.class);
        // These two services are checked only through the system list, with no static flag, and a
        // running one is left alone.
        Boolean started=Helper.isServiceRunning(baseContext, SendMessageService.class);
        if (!started)
        startService(intent);
        intent = new Intent(this, ScreenOnOffService.class);
        started = Helper.isServiceRunning(baseContext, ScreenOnOffService.class);
        if (!started)
        startService(intent);

        // Reached only after every earlier step found its service running, or when a broadcast
        // asks for "services".
        Helper.showToast(baseContext, R.string.swsready);
        Helper.log(baseContext, className,"!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!",
                "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        Helper.log(baseContext, className,"!!!!!!!!!!!!!!!!!!!! OLD READY !!!!!!!!!!!!!!",
                "!!!!!!!!!!!!!!!!!!!! OLD READY !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        Helper.log(baseContext, className,"!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!",
                "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        // Cleared here so the next launch is not turned away.
        Helper.writeBoolean("LaunchServicesRunning",false);

        // Helper.onServicesStarted runs before MyApp.onPostStart.
        Helper.onServicesStarted(baseContext);
        MyApp.onPostStart();
        LocalBroadcastManager.getInstance(baseContext).unregisterReceiver(messageReceiver);

        finish();
    }

    public void checkRunningServices() {
    }

    /**
     * The lifecycle overrides below only log.
     */
    @Override
    public void onResume() {
        super.onResume();
        Helper.log(baseContext, className,"LaunchServicesActivity","onResume");
    }
    @Override
    public void onPause() {
        super.onPause();
        Helper.log(baseContext, className,"LaunchServicesActivity","onPause");
    }
    @Override
    public void onStop() {
        super.onStop();
        Helper.log(baseContext, className,"LaunchServicesActivity","onStop");
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        Helper.log(baseContext, className,"LaunchServicesActivity","onDestroy");
    }
}
