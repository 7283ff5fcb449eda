/*
 * Acts as the process-wide hub for a watch build and a phone build, with most state in static
 * fields read by static methods. onCreate stores the context fields first, then branches on
 * Helper.isWear: the watch starts its services and first-run setup, and the phone watches ringer
 * settings and starts its services after a delay. Overlay screens are tracked in the activityStack
 * PairList: openActivity and launchActivity show them, closeCurrentActivity and closeActivity take
 * them down, and context menus and context activities are closed before it. Sounds go through
 * soundQueue: queueSound decides whether to start now, playItemSound runs each item on a new
 * looper thread, and TTS or MediaPlayer callbacks call onPlayFinished, which restores volume and
 * starts the next item. Bitmap caches, multipart message reassembly, notification history and a
 * vibration queue are also kept here.
 */
package com.velvenex.swn.smartwearnotification;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.ActivityRecognition;
import com.velvenex.swn.link.Overlay.LockScreenOverlayService2;
import com.velvenex.swn.link.Overlay.SlideOverlayService;
import com.velvenex.swn.link.Overlay.TouchAreasOverlayService;
import com.velvenex.swn.link.Overlay.WidgetsService;
import com.velvenex.swn.link.Receivers.ActivityRecognizedService;
import com.velvenex.swn.link.Receivers.HourlyTimer;
import com.velvenex.swn.link.Receivers.LowBattery;
import com.velvenex.swn.link.Receivers.ScreenOnOffService;
import com.velvenex.swn.link.Receivers.SendMessageService;
import com.velvenex.swn.link.model.BigMessage;
import com.velvenex.swn.link.model.NotifAction;
import com.velvenex.swn.link.model.NotifItem;
import com.velvenex.swn.link.model.PairList;
import com.velvenex.swn.link.model.VibratePattern;
import com.velvenex.swn.link.model.WidgetIcon;
import com.velvenex.swn.link.store.NotificationItem;
import com.velvenex.swn.link.store.WearMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Serves as the TextToSpeech init listener and as the Google API connection callbacks; onCreate
 * passes this instance to the TextToSpeech constructor and stores it in the static callback
 * fields.
 */
public class MyApp extends Application implements TextToSpeech.OnInitListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Set in onCreate before anything else runs there; every static method uses it, so none of
     * them can be called before onCreate.
     */
    public static Context appContext;
    /**
     * Holds the Application object itself; showNotification uses it as the context for its Intent
     * and builder.
     */
    public static Context appInstance;
    private static String logTag = "MyApp";
    /**
     * Arguments handed to showOverlayActivity when launchActivity opens an "OverlayActivity"
     * entry; openOverlayActivity replaces it with an empty PairList before each open.
     */
    static PairList pendingOverlayArgs;
    static Boolean notifEnabled = false;
    static Boolean featureFlag = false;
    /**
     * hideOverlayActivity chooses its off command from this value and then resets it to "".
     */
    static String overlayName = ""; //(name of the very last opened overlay)
    public static Activity currentActivity;
    /**
     * Created on first use by startHourlyTimer or cancelHourlyTimer.
     */
    static private HourlyTimer hourlyTimer;
    /**
     * Multipart messages, searched by id in findMessagePart; addMessagePart adds outgoing ones and
     * addBigMessagePart adds incoming ones.
     */
    static List<BigMessage> messageParts = new ArrayList<>();
    /**
     * Built in onCreate; its progress listener is installed only after onInit reports success.
     */
    static TextToSpeech tts;
    /**
     * A new player is created for each tone in playAssetSound, and the previous one is stopped and
     * released first.
     */
    static MediaPlayer mediaPlayer;
    static int soundThreadId;
    static Thread soundThread;
    /**
     * Looper of the latest sound thread; playItemSound quits it before it starts a new thread,
     * which lets the old thread leave Looper.loop and end.
     */
    static Looper soundLooper;
    /**
     * The item now playing. queueSound or playNextSound sets it, onPlayFinished clears it to null,
     * and the "playstatus" updates during playback are written to it.
     */
    static NotifAction currentSound;
    static String lastSpokenText = "";
    /**
     * cachedIcons and cachedIconKeys are parallel lists, so a key's index in one is the bitmap's
     * index in the other. getCachedBitmap and getWidgetBitmap share them, so each returns whatever
     * bitmap the other stored first under that name.
     */
    static List<Bitmap> cachedIcons = new ArrayList<>();
    static List<String> cachedIconKeys = new ArrayList<>();
    /**
     * Same parallel-list layout as the icon cache, keyed by Helper.appKey(pkg, cls) and filled by
     * getAppWidgetBitmap.
     */
    static List<Bitmap> cachedAppIcons = new ArrayList<>();
    static List<String> cachedAppIconKeys = new ArrayList<>();

    public static List<String> pendingSoundNames = new ArrayList<>();

    public static List<WidgetIcon> contextMenuItems = new ArrayList<>();
    public static List<WidgetIcon> recentMenuItems = new ArrayList<>();
    /**
     * Names of features the watch has already sent to the phone, so enableFeature sends each name
     * only once.
     */
    public static List<String> enabledFeatures = new ArrayList<>();

    /**
     * FIFO queue: playNextSound always takes index 0. Items flagged no-wait never enter it.
     */
    public static List<NotifAction> soundQueue = new ArrayList<>();
    /**
     * addToHistory puts new entries at index 0, while updateHistoryItem and reAddHistoryItem put
     * the entries they touch at the end.
     */
    public static List<NotificationItem> notifHistory = new ArrayList<>();
    public static List<NotificationItem> notifHistoryOld = new ArrayList<>();

    static Boolean inAmbient = false;
    static Boolean ringing=false;
    public static Boolean isCradled = true;
    static Boolean inCall = false;
    static Boolean startupDone=false;

    /**
     * Set by onScreenOn and onScreenOff; queueSound reads it to decide whether a speakable item
     * should wait.
     */
    public static Boolean screenOn=true;
    public static Boolean touchEnabled=true;

    /**
     * openActivity replaces this value rather than pushing onto it; closeCurrentActivity resets it
     * to an empty list after closing it.
     */
    static PairList activityStack=new PairList(); //activity stack,only one activity can be active at a time
    static PairList previousActivityStack=new PairList();
    /**
     * Set by launchActivity: false first, then true for the widget panel, widget group and
     * touch-area kinds; dispatchPendingWidget reads it.
     */
    static Boolean widgetPanelOpen;
    /**
     * launchActivity sets Helper.defaultActivityType first, then -2 for the media player, -1 for
     * an overlay, or Helper.inputActivityType for the messaging and web page kinds.
     */
    static int lastActivityType;
    static WidgetIcon currentContextItem; //Current context menu or activity item
    static int widgetGroupIndex = 0;
    /**
     * Step 0 means the group was just opened; advanceWidgetGroup moves it to 1 on the first call
     * and advances the group on each later call.
     */
    static int widgetGroupStep = 0;
    static String widgetGroupName = "";

    /**
     * When false, every bitmap getter loads and resizes the bitmap on each call instead of using
     * the lists.
     */
    static Boolean useIconCache = true;

    public static Boolean soundPlaying=false;

    public static String lastMessage = "";
    public static Bitmap lastBitmap = null;

    public static String lastScreenEvent = "";
    public static String lastScreenOffEvent="";
    /**
     * Helper.nowKey() stamp taken when an activity is launched; closeCurrentActivity ignores close
     * requests that come within 1500 ms of it. The start value is "0".
     */
    static String lastActivityKey = "0";
    static PairList backupActivityStack=new PairList();
    static PairList tempActivityStack=new PairList();

    /**
     * closeCurrentActivity checks these in order: the context menu first, then the context
     * activity, and only then the activity stack.
     */
    static Boolean contextMenuOn =false;
    static Boolean contextActivityOn =false;
    /**
     * Set by openContextActivity; when true, closeContextActivity launches activityStack again
     * after hiding the context overlay.
     */
    static Boolean reopenAfterContext =false;


    static String lastVolume="0";
    static Long lastTimeA=0L;
    static Long lastTimeB=0L;
    static Long lastTimeC=0L;
    static Long lastTimeD=0L;

    static int ringerCount=0;

    public static String lastOverlayName="";

    /**
     * Set true when TTS starts an utterance or the player is prepared, and false in
     * onPlayFinished. queueSound also clears it once the "isplayingSoundset" mark is more than 30
     * s old.
     */
    static Boolean soundBusy =false;
    static String lastSpeakText ="";
    static Boolean lastSpeakFlag =false;
    /**
     * True only after setNotifVolume has saved and changed the music volume; onPlayFinished
     * restores the volume only then.
     */
    static Boolean volumeChanged=false;

    static ArrayList<NotifItem> vibrationQueueA=new ArrayList<NotifItem>();
    static ArrayList<NotifItem> vibrationQueueB=new ArrayList<NotifItem>();
    static ArrayList<NotifItem> vibrationQueueC=new ArrayList<NotifItem>();
    static ArrayList<NotifItem> vibrationQueueD=new ArrayList<NotifItem>();
    /**
     * FIFO list of vibration patterns; playNextVibration always starts index 0.
     */
    static ArrayList<VibratePattern> vibrationPatterns=new ArrayList<VibratePattern>();
    static Boolean vibrationBusy=false;
    static int soundTimeout=1000;

    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * onConnected asks this client for activity updates, and onConnectionSuspended reconnects it.
     */
    static GoogleApiClient apiClient;
    static GoogleApiClient.ConnectionCallbacks connectionCallbacks;
    static GoogleApiClient.OnConnectionFailedListener connectionFailedListener;
    /**
     * Id of the last broadcast the receiver acted on; a broadcast that repeats the same id is only
     * logged.
     */
    String intentId="";

    private long lastEventTime=0;
    long firstTimestamp=0;
    long secondTimestamp=0;
    long thirdTimestamp=0;
    long fourthTimestamp=0;

    /**
     * The order matters: the static context fields are set before any Helper call, because Helper
     * and the static methods use appContext.
     */
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        appInstance=this;
        // Clears the "LaunchServicesRunning" flag and starts the "startduration" timer that
        // onPostStart later reads back as elapsed seconds.
        Helper.putBoolean("LaunchServicesRunning",false);
        Helper.startTimer("startduration");
        Helper.onAppStart();

        connectionCallbacks=this;
        connectionFailedListener=this;

        Helper.logWithContext(appContext, logTag, "onCreate", "onCreate");
        Helper.logValueWithContext(appContext, logTag, "H.isWear(context)", Helper.isWear(appContext));
        // Starts SendMessageService only if it isn't already running, on both watch and phone.
        if(!Helper.isServiceRunning(appContext, SendMessageService.class)) {
            startService(new Intent(this, SendMessageService.class));
        }

        // ACTION_BATTERY_CHANGED is a sticky broadcast, so LowBattery receives the current battery
        // state as soon as it is registered, then every later change.
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        this.registerReceiver(new LowBattery(), filter);

        // The engine starts asynchronously; onInit runs once it is ready, and the progress
        // listener is installed there.
        tts = new TextToSpeech(appContext, this);

      // Watch branch: hourly beep alarm, watch preparation and services, speaker support reported
      // as "1" or "0", the screen service, then first-run setup or a notification list request.
      if(Helper.isWear(appContext)) {
          checkHourlyBeep();

          Helper.prepareWatch(appContext);
          Helper.startWatchServices(appContext);

          Helper.logValue(logTag,"firststartdone",Helper.getBoolean("firststartdone", false));
          Helper.sendMessage("isSpeakerSupported",Helper.isSpeakerSupported()?"1":"0");

          Boolean isrunning = Helper.isServiceRunning(appContext, ScreenOnOffService.class);
          Helper.logValue(logTag, "isMyServiceRunning ScreenOnOffService", isrunning);
          if (!isrunning) {
              appContext.startService(new Intent(appContext, ScreenOnOffService.class));
          }

          // runFirstLaunch runs on every start while "firststartdone" is false; otherwise the
          // watch waits 4 s and then asks for the notification list.
          if(!Helper.getBoolean("firststartdone", false)){
              runFirstLaunch();
          }else{
              new Handler().postDelayed(new Runnable() {
                  @Override
                 public  void run() {
                      Helper.sendRequest("RequestNotifList");
                  }}, 4000);
          }
      }else{
          // Phone branch: watch system settings, empty the history, sync ringer and zen state, and
          // after 3 s make sure ScreenOnOffService runs and start the phone services.
          registerSettingsObserver();
          resetHistory();
          initRingerState();

          new Handler().postDelayed(new Runnable() {
              @Override
              public void run() {
                  Boolean isrunning = Helper.isServiceRunning(appContext, ScreenOnOffService.class);
                  Helper.logValue(logTag, "isMyServiceRunning ScreenOnOffService", isrunning);
                  if (!isrunning) {
                      appContext.startService(new Intent(appContext, ScreenOnOffService.class));
                  }
                  Helper.startPhoneServices();
              }
          }, 3000);

      }

        // Registered last, for local broadcasts with the action "MyApp"; the receiver object
        // already exists, because field initializers run before onCreate.
        LocalBroadcastManager.getInstance(appContext).registerReceiver(
                messageReceiver, new IntentFilter("MyApp"));
    }
    /**
     * Reads the "Message" and "id" extras. A broadcast with no id starts nothing. With a new id,
     * "TouchAreasService" starts SlideOverlayService and "SlideViewService" starts
     * LockScreenOverlayService2; any other message only updates intentId.
     */
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override

        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            String message = extras.getString("Message");

            Helper.logWithContext(context, logTag, "SetSwipeAreaFragment mMessageReceiver", message);

            String id = extras.getString("id");
            if (id != null) {
                Helper.logWithContext(context, logTag, "id", id);
                Helper.logWithContext(context, logTag, "intentId", intentId);
                if (!id.equals(intentId)) {
                    intentId = id;

                    if (message.equals("TouchAreasService")) {
                        startService(new Intent(context, SlideOverlayService.class));
                    } else if (message.equals("SlideViewService")) {
                        startService(new Intent(context, LockScreenOverlayService2.class));
                    }
                } else {
                    Helper.logWithContext(context, logTag, "ref", "old intent");
                }
            }
        }
    };
    /**
     * Runs only on a watch. The "firstlaunchstarted" flag is set before the defaults are sent and
     * applied, so every later call, including the ones onCreate makes while "firststartdone" is
     * false, only logs.
     */
    public static void runFirstLaunch() {
             Helper.log(logTag,"FirstRun","FirstRun");

        if(Helper.isWatch()){
            if(!Helper.getBoolean("firstlaunchstarted",false)) {
                Helper.putBoolean("firstlaunchstarted",true);
                Helper.logWithContext(appContext, logTag, "!!!!!!!!!!!!!!!!!!!! FirstRun !!!!!!!!!!!!!!", "!!!!!!!!!!!!!!!!!!!! FirstRun !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                //Set defaults
                Helper.sendStrings( new String[]{"WearInstalled"});
                Helper.applyDefaults(appContext);
            }
        }
    }

    /**
     * Delegates to disableFeatures, so the defaults are the flag values written there.
     */
    public static void applyDefaultFeatures(){
        disableFeatures();
    }
    // The quick stay-on action keeps the screen on for the stored "stayontimeout" seconds.
    public static void applyStayOnTimeout(){
        // A timeout of zero or less just turns keep-awake off. For 15, the screen stays awake and
        // a handler turns it off 15 × 1000 = 15000 ms later.
        int timeout = Helper.getInt("stayontimeout", 0);
        AppUtils.keepScreenAwake(appContext, timeout > 0);
        if (timeout > 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppUtils.keepScreenAwake(appContext, false);
                }
            }, timeout * 1000);
        }
    }
    /**
     * On a watch, marks startup done and resets the widget group index; on both sides it logs the
     * elapsed "startduration" from onCreate divided by 1000.
     */
    public static void onPostStart(){
        Helper.log(logTag, "postStart","start");
        if(Helper.isWatch()) {
            startupDone=true;
            widgetGroupIndex=0;
        }

        Helper.log(logTag, "postStart","end");
        Helper.logValue(logTag,"startduration", Helper.getElapsed(appContext,"startduration")/1000);
    }
    public static Boolean isStartupDone(){
        return  startupDone;
    }

    /**
     * Writes "replytonotifenabled" and "harmonyenabled" as false and "mediaplayerenabled" as true;
     * the media player flag stays on.
     */
    public static void disableFeatures(){
        Helper.log(logTag, "disablefeatures","disablefeatures");
        Helper.putBoolean("replytonotifenabled",false);

        Helper.putBoolean("mediaplayerenabled",true);

        Helper.putBoolean("harmonyenabled",false);

    }
    /**
     * On a watch, the feature name is sent to the phone once, and enabledFeatures blocks repeats.
     * On the phone, the matching "...enabled" flag is set to true, and names other than the three
     * cases are ignored.
     */
    public static void enableFeature(String name){
        Helper.log(logTag,"enablefeature feature",name);
        if(Helper.isWatch()) {
            if (!enabledFeatures.contains(name)) {
                enabledFeatures.add(name);
                Helper.sendMessage("enablefeature", name);
            }
        }else{
            switch(name){
                case "replytonotif":
                    Helper.putBoolean("replytonotifenabled",true);
                    break;

                case "mediaplayer":
                    Helper.putBoolean("mediaplayerenabled",true);
                    break;
                case "harmony":
                    Helper.putBoolean("harmonyenabled",true);
                    break;
            }
        }
    }

    public static void onScreenOn(){

        Helper.log(logTag,"ScreenOn","ScreenOn");

        // Stores the Helper.nowKey() stamp of this screen-on event in lastScreenEvent.
        lastScreenEvent=Helper.nowKey();
        screenOn=true;

        if(Helper.isRinging()) {

        }

    }
    /**
     * During ringing, the phone ringtone stops only if "stopringtonescreenofenabled" (default
     * true) and "CallInProgress" are both set. Otherwise the app's call ring stops if "CallRingOn"
     * and the same setting are set, or else the next queued sound starts. The & operator evaluates
     * both getBoolean calls every time.
     */
    public static void onScreenOff(){

        Helper.log(logTag,"ScreenOff","ScreenOff");

        lastScreenOffEvent="";

        screenOn=false;
         if(Helper.isRinging()) {
             if (Helper.getBoolean("stopringtonescreenofenabled", true) & Helper.getBoolean("CallInProgress",false)){
                Helper.stopPhoneRingtone();
             }
         }else {
             if (Helper.getBoolean("CallRingOn", true) & Helper.getBoolean("stopringtonescreenofenabled", true)){
                stopRingtone();
             }else{
                 // Items that queueSound held back while the screen was on are queued, so this is
                 // where they start.
                 playNextSound();
             }
             // Cleared only on the branch without ringing.
             soundPlaying=false;
         }
    }

    /**
     * Acts only when name equals the group last opened by launchActivity. Opening sets the step to
     * 0, the first call moves it to 1, and every later call goes on to the next group while the
     * step stays at 1.
     */
    public static void advanceWidgetGroup(String name) {

        if(widgetGroupName.equals(name)) {
            switch (widgetGroupStep) {
                case 0:
                    widgetGroupStep++;
                    break;
                case 1:
                    Helper.nextWidgetGroup(appContext);
                    break;
            }
        }
    }

    public static void showOverlayActivity(String overlayName,PairList args){
        Helper.log(logTag,"showOverlayActivity name",overlayName);
        // The parameter hides the static field of the same name, so the class prefix is needed
        // here to store the name for hideOverlayActivity.
        MyApp.overlayName =overlayName;

        // "Flashlight" has its own on command; every other name goes out with the generic command,
        // with the name and args attached.
        switch(overlayName){
            case "Flashlight":
                Helper.sendCommand(appContext,"LockScreenOverlayService", "FlashlightOn");
                break;
            default:
                Helper.sendCommandWithArgs("LockScreenOverlayService", "OverlayActivityOn",overlayName,args);
                break;
        }
    }
    /**
     * Uses the stored overlayName to send the matching off command and then clears the stored
     * names, so a second call sends the generic "OverlayActivityOff".
     */
    public static void hideOverlayActivity(){
        lastOverlayName ="";
        switch(overlayName){
            case "Flashlight":
                Helper.sendCommand(appContext,"LockScreenOverlayService", "FlashlightOff");
                break;
            default:
                Helper.postCommand("LockScreenOverlayService", "OverlayActivityOff");
                break;
        }
        overlayName ="";
    }

    /**
     * Index 0 of the new stack is "OverlayActivity" and index 1 is the overlay name, which
     * launchActivity passes with the freshly emptied pendingOverlayArgs.
     */
    public static void openOverlayActivity(String overlayName){
        pendingOverlayArgs=new PairList();
        openActivity("OverlayActivity",overlayName);
    }

    /**
     * The varargs become a PairList whose index 0 is the kind and whose index 1, when present, is
     * the argument launchActivity reads.
     */
    public static void openActivity(String... args){
        openActivity(new PairList(args));
    }

    /**
     * matches() compares tags only, and these lists carry empty tags, so every open launches;
     * closing goes through closeCurrentActivity. previousActivityStack keeps the old value.
     */
    public static void openActivity(PairList activity){
        Helper.log(logTag, "openActivity", activity.getValueAt(0));
        previousActivityStack=activityStack;
        activityStack=activity;
        if(activityStack.matches(previousActivityStack)){
            launchActivity(activityStack);
        }else{
            closeCurrentActivity();
        }
    }

    /**
     * An empty list is ignored. Otherwise the method stamps lastActivityKey, resets
     * widgetPanelOpen and lastActivityType, and then switches on the kind at index 0, with index 1
     * as its argument. "gridview" and unknown kinds change only those fields.
     */
    private static void launchActivity(PairList activity) {

        if(activity.size()>0) {
            lastActivityKey = Helper.nowKey();
            widgetPanelOpen = false;
            lastActivityType = Helper.defaultActivityType;
            switch (activity.getValueAt(0)) {
                case"widgetpanel":
                    Helper.showWidgetPanel(appContext);
                    widgetPanelOpen = true;
                    break;
                case "widgetgroup":
                    widgetGroupStep = 0;
                    widgetGroupName = activity.getValueAt(1);
                    Helper.showWidgetGroup(appContext, activity.getValueAt(1));
                    widgetPanelOpen = true;
                    break;
                case "mediaplayer":
                    Helper.showMediaPlayer(appContext);
                    lastActivityType = -2;
                    break;
                case "touchareawidgets":
                    Helper.showTouchAreaWidgets(appContext, activity.getValueAt(1));
                    widgetPanelOpen = true;
                    break;
                case "gridview":
                    break;
                case "startMessaging":
                    Helper.broadcastWithData(appContext, "WidgetsService", "Message", "startMessaging", "data", activity.getValueAt(1));
                    lastActivityType = Helper.inputActivityType;
                    break;

                case "startCustomWebPage":
                    Helper.broadcastMessage(appContext, "WidgetsService", "Message", "startCustomWebPage");
                    lastActivityType = Helper.inputActivityType;
                    break;

                case "OverlayActivity":
                    showOverlayActivity(activity.getValueAt(1),pendingOverlayArgs);
                    lastActivityType = -1;
                    break;
            }

            // The check runs one second later against the value of widgetPanelOpen at that moment,
            // so if a non-panel kind was launched in between, no refresh happens.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dispatchPendingWidget();
                }
            }, 1000);
        }
    }
    /**
     * Refreshes the widgets only while a panel-type activity is marked open.
     */
    public static void dispatchPendingWidget(){
        if(widgetPanelOpen) {
            Helper.refreshWidgets();
        }
    }
    /**
     * Calls closeCurrentActivity and then emptyHook2, which has an empty body.
     */
    public static void closeCurrentAndClean(){
        closeCurrentActivity();
        emptyHook2();
    }
    /**
     * A request within 1500 ms of the last launch only logs "toosoon". Otherwise one layer closes
     * per call: the context menu flag, then the context activity, then the stacked activity (both
     * stacks reset), and with nothing left, every overlay. For example, three close calls in a row
     * with a menu, a context activity and a stacked activity open close them in that order.
     */
    public static void closeCurrentActivity(){


        lastOverlayName="";
        long timespan=Helper.millisSince(lastActivityKey);
        if(timespan>1500) {

            Helper.logValue(logTag, "closeCurrentActivity isContextMenuOn", contextMenuOn);
            Helper.logValue(logTag, "closeCurrentActivity isContextActivityOn", contextActivityOn);
            Helper.logValue(logTag, "closeCurrentActivity currentActivity", activityStack);
            if (contextMenuOn) {
                hideContextMenu();
            } else if (contextActivityOn) {
                closeContextActivity();
            } else if (!activityStack.isEmpty()) {
                closeActivity(activityStack);
                activityStack = new PairList();
                previousActivityStack = new PairList();
            } else {
                closeAllOverlays();
            }
        }else{
            Helper.log(logTag,"closeCurrentActivity toosoon","toosoon");
        }
    }

    /**
     * Closes every overlay kind without looking at activityStack and without changing it.
     */
    public static void closeAllOverlays() {
        Helper.log(logTag, "closeall", "closeall");
        SlideOverlayService.hidePager();
        SlideOverlayService.closeAllViews();
        WidgetsService.closeAll();
        TouchAreasOverlayService.hideAllWidgets();
        Helper.closeWindows();
        Helper.broadcastMessage(appContext, "ShowWebPageBigView", "Message", "close");
        Helper.sendCommand(appContext, "WidgetsService", "closekb");
        Helper.sendCommand(appContext, "LockScreenOverlayService", "closeall");
    }

    /**
     * Undoes the view that launchActivity showed for each kind; "mediaplayer" and "gridview" need
     * no action, and "ShowWebPageBigView" is handled only here. activityStack is not changed, so
     * callers reset it if needed.
     */
    public static void closeActivity(PairList activity){

        if(activity.size()>0) {
            Helper.log(logTag,"closeActivity",activity.getValueAt(0));
            switch (activity.getValueAt(0)) {
                case "widgetpanel":
                    SlideOverlayService.hidePager();
                    break;
                case "widgetgroup":
                    SlideOverlayService.closeAllViews();
                    WidgetsService.closeWidgetGroups();

                    break;
                case "mediaplayer":
                    break;
                case "touchareawidgets":
                    TouchAreasOverlayService.hideAllWidgets();
                    break;
                case "gridview":
                    break;
                case "ShowWebPageBigView":
                    Helper.broadcastMessage(appContext, "ShowWebPageBigView", "Message", "close");
                    break;
                case "startMessaging":
                    Helper.sendCommand(appContext, "WidgetsService", "closekb");
                    break;
                case "startCustomWebPage":
                    Helper.sendCommand(appContext, "WidgetsService", "closekb");
                    break;
                case "OverlayActivity":
                    MyApp.hideOverlayActivity();
                    break;
            }
        }
    }
    /**
     * Closes the current activity's views but keeps activityStack, so the same stack can still be
     * launched again.
     */
    public static void closeCurrent(){
        closeActivity(activityStack);
    }

    public static void closeActivity(String... args){
        closeActivity(new PairList(args));
    }

    /**
     * Closes the current activity's views, keeps activityStack, records the requesting widget and
     * sets the flag, so the next closeCurrentActivity only hides the menu.
     */
    public static void showContextMenu(WidgetIcon item){
        Helper.log(logTag, "showContextMenu", "showContextMenu");
        closeActivity(activityStack);
        setCurrentMenuItem(item); //widget requesting the menu
        contextMenuOn=true;
    }
    /**
     * Only clears the flag; no view is closed here.
     */
    public static void hideContextMenu(){
        Helper.log(logTag, "hideContextMenu", "hideContextMenu");
        contextMenuOn=false;
    }

    //Pause the current activity, resumed later
    public static void openContextActivity(String name,PairList args,Boolean reopen){
        // The flag is set before the overlay is shown, so any close request goes to
        // closeContextActivity. activityStack is left as it is, ready for relaunch when reopen is
        // true.
        Helper.log(logTag, "openContextActivity name", name);
        contextActivityOn =true;
        showOverlayActivity(name,args);
        reopenAfterContext =reopen;
    }
    public static void openContextActivity(String name,Boolean reopen){
        openContextActivity(name,new PairList(),reopen);
    }
    /**
     * hideOverlayActivity uses the overlay name stored by openContextActivity, so it hides the
     * context overlay; the stacked activity is relaunched only when reopenAfterContext was set.
     */
    public static void closeContextActivity(){
        Helper.log(logTag, "closeContextActivity", "closeContextActivity");
        hideOverlayActivity();
        contextActivityOn =false;
        if(reopenAfterContext){
            reopenActivityAfterContext();
        }
    }

    /**
     * Relaunches the kept stack through launchActivity, which stamps lastActivityKey again, so a
     * close request within 1500 ms after the relaunch is ignored.
     */
    public static void reopenActivityAfterContext(){
        Helper.logValue(logTag,"openActivityafterContex currentActivity", activityStack);

        launchActivity(activityStack);
    }

    /**
     * An item plays only if it is forced or Helper.getMuteReason() is empty; otherwise the mute
     * reason becomes its status. For example, an unforced speech item that arrives while soundBusy
     * was marked 10 s ago is queued with the status "Watch is Playing another Sound", and
     * onPlayFinished starts it later through playNextSound.
     */
    public static void queueSound(NotifAction item){

        Helper.setItemStatus(item, "playstatus", "Received on watch");
        String muteReason=Helper.getMuteReason();
        Helper.log(logTag,"ismute",muteReason);

        if(item.isForced() ||muteReason.equals("")) {

            // A busy mark older than 30 s no longer counts, so a finish callback that never came
            // cannot block the queue.
            if (Helper.getElapsed(appContext, "isplayingSoundset") > 30000) {
                soundBusy = false;
            }

            Boolean blockit=false;
            Boolean playNow = true;
            // Only unforced, speakable items on a watch with the screen on can be held for ambient
            // mode; the & operator still calls isWatch for forced items.
            if(!item.isForced()&Helper.isWatch()&&screenOn&&item.isSpeakable()) {
                if (Helper.waitForAmbient()) {
                    playNow = false;
                }
            }

            Helper.logValue(logTag, "addSoundtoQueue playnow", playNow);
            Helper.logValue(logTag, "addSoundtoQueue isplayingSound", soundBusy);

            // No-wait items are never queued, so they play once and never come back through
            // playNextSound.
            if (!item.isNoWait()) {
                soundQueue.add(item);
            }

            // blockit is always false here, so this starts playback when nothing is busy or the
            // item is a ringtone, and playNow holds.
            if ((!soundBusy || (blockit) || item.isNoWait()) & playNow) {
                if (item.isNoWait()) {
                    //play ringtone immediately
                    cancelSounds();
                    // A no-wait item cuts off whatever is playing and takes its place at once; a
                    // call ring also sets "CallRingOn", which stopRingtone and onScreenOff read.
                    currentSound = item;
                    playItemSound(currentSound);
                    if (item.isCallRing()) {
                        Helper.putBoolean("CallRingOn", true);
                    }
                    Helper.setItemStatus(currentSound, "playstatus", "Start Playing Asap");
                } else {
                    playNextSound();
                }
            }else{
                // When the item is held for ambient mode, that status takes precedence, even if a
                // sound is also busy.
                if(!playNow) {
                    Helper.setItemStatus(item, "playstatus", "Waiting Ambient Mode");
                }else if(soundBusy) {// A sound is already playing
                    Helper.setItemStatus(item, "playstatus", "Watch is Playing another Sound");
                }
            }

        }else{
            Helper.setItemStatus(item, "playstatus", muteReason);
        }
    }

    /**
     * Always clears "CallRingOn", but it stops playback only when the current item is a call ring,
     * so other sounds keep playing.
     */
    public static void stopRingtone(){

        Helper.logValue(logTag,"currentItemSound != null",currentSound != null);
        Helper.putBoolean("CallRingOn",false);

        if(currentSound !=null){
        }
        if(currentSound !=null&&currentSound.isCallRing()){
            cancelSounds();
        }
    }
    /**
     * The player is stopped and released only if it is playing; TTS is stopped in any case. Any
     * exception is logged, and the queue and currentSound are left unchanged.
     */
    public static void cancelSounds(){
        Helper.log(logTag, "cancelSounds", "cancelSounds");
        try {
            if(mediaPlayer!=null && mediaPlayer.isPlaying()){
                mediaPlayer.stop();
                mediaPlayer.release();
            }
            tts.stop();
        } catch (Exception e) {
            Helper.log(logTag, "cancelSounds Exception", e.toString());
        }
    }

    /**
     * Takes the head, starts it, then removes it. An empty queue does nothing, and soundBusy is
     * not checked here, so callers decide when to call.
     */
    public static void playNextSound(){
        Helper.logValue(logTag,"speekIfNeeded itemSoundList.size()", soundQueue.size());
        if(soundQueue.size()>0){
            currentSound = soundQueue.get(0);
            playItemSound(currentSound);
            soundQueue.remove(0);
            Helper.setItemStatus(currentSound, "playstatus", "Start Playing");
        }
    }
    /**
     * A value of -1 means keep the current volume. Other values are tenths of the maximum music
     * volume, cut toward zero: with a maximum of 15 and start 7, 15 × 7 / 10 = 10.5 becomes 10.
     * The old volume is saved first so onPlayFinished can restore it.
     */
    public static void setNotifVolume(int start){

        if (start!=-1) {
            volumeChanged = true;
            Helper.logValue(logTag, "setNotifVolume vol", start);
            Helper.saveOrRestoreVolume(appContext, AudioManager.STREAM_MUSIC, "Save");
            int max= Helper.getMaxVolume();
            int vol=(int)(((float)max*(float)start)/10f);

            Helper.setStreamVolume(AudioManager.STREAM_MUSIC, vol);
        }
    }
    public static void restoreNotifVolume(){
        Helper.saveOrRestoreVolume(appContext,AudioManager.STREAM_MUSIC,"Restore");
    }

    /**
     * Each item gets its own thread, and the previous thread's looper is quit first. The thread
     * sets the item's volume, raises its priority to urgent audio, dispatches on "Speech",
     * "ReadAloud" or "Tone", and then loops. Other types play nothing, so no finish callback
     * follows.
     */
    public static void playItemSound(final NotifAction item){
        Helper.log(logTag,"playItemSound item.getValue()", item.getValue());
        if (soundLooper != null) {
            soundLooper.quit();
        }
        soundThread = new Thread(new Runnable() {
            public void run() {

                // Because this thread has a looper, a MediaPlayer created on it in playAssetSound
                // delivers its completion and prepared callbacks here.
                Looper.prepare();
                soundLooper = Looper.myLooper();

                soundThreadId= android.os.Process.myTid();

                // The volume is set before speech or tone playback starts, so the first sound is
                // already at the item's level.
                setNotifVolume(item.getNotifVolume());//Set before

                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

                Helper.log(logTag,"playItemSound item.getType()", item.getType());
                switch(item.getType()){
                    case "Speech":
                        speakOut(item.getValue(),item.isForced());
                        break;
                    case "ReadAloud":
                        speakText(item.getValue(), item.isForced());
                        break;
                    case "Tone":
                        playAssetSound(item.getValue(), item.isForced());
                        break;
                }
                // Keeps the thread alive to deliver callbacks. The looper is quit when the next
                // sound starts.
                Looper.loop();

            }});

        soundThread.start();




    }

    /**
     * Stores the text and override flag in lastSpeakText and lastSpeakFlag, then speaks through
     * speakText.
     */
    public static void speakOut(String text,Boolean override) {

        Helper.log(logTag,"speakOutInit", "text");
        lastSpeakText =text;
        lastSpeakFlag =override;
        speakText(text, override);
    }
    /**
     * Speaks when the device isn't muted or override is set; | evaluates both sides. Rate and
     * pitch are percentages: a stored rate of 150 gives 150 / 100 = 1.5. QUEUE_ADD appends after
     * any utterance still playing.
     */
    public static void speakText(String text,Boolean override) {
        Helper.log(logTag,"speakOut text", text);

        if(!Helper.isMuted() | override) {
            Helper.log(logTag,"speakOut test", "test");
            float speed = (float) Helper.getSpeechRate() /100;
            tts.setSpeechRate(speed);
            speed = (float) Helper.getSpeechPitch() /100;
            tts.setPitch(speed);
            HashMap<String, String> myHashAlarm = new HashMap();
            // With this older speak overload, the utterance progress listener fires only for
            // requests that carry an utterance id, so onStart and onDone depend on this entry.
            myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "MessageId");

            tts.speak(text, TextToSpeech.QUEUE_ADD, myHashAlarm);
        }
    }
    /**
     * Queues the title now and the text one second later, both with QUEUE_ADD, under the same mute
     * and override check as speakText.
     */
    public static void speakNotifItem(final NotificationItem not,Boolean override){

        if(!Helper.isMuted()  | override) {
            tts.speak(not.getTitle(), TextToSpeech.QUEUE_ADD, null,null);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    MyApp.tts.speak(not.getText(), TextToSpeech.QUEUE_ADD, null,null);
                }},1000);
        }
    }
    /**
     * Called from TTS onDone and onError, from MediaPlayer completion and from playback errors. It
     * clears "CallRingOn", restores the volume only if setNotifVolume changed it, clears the busy
     * flag, sets the finish status on the current item, and then starts the next queued item.
     */
    public static void onPlayFinished(){

        Helper.putBoolean("CallRingOn",false);

        Helper.log(logTag, "playFinished", "playFinished");

        if(volumeChanged) {

            restoreNotifVolume();
        }
        volumeChanged=false;

        soundBusy = false;

        // The status is written before currentSound is cleared, so it goes to the item that just
        // ended.
        Helper.setItemStatus(currentSound, "playstatus", "Finished Playing");
        currentSound =null;

        playNextSound();
    }

    @Override
    public void onInit(int i) {
        Helper.logValue(logTag,"onInit status",i);
        // A status of 0 is TextToSpeech.SUCCESS. onStart marks the busy time that queueSound's 30
        // s check reads, and both onDone and onError go through onPlayFinished, so a failed
        // utterance still advances the queue.
        if (i == 0) {
            tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {
                    Helper.log(logTag,"TTS onStart", "TTS onStart");
                    soundBusy = true;
                    Helper.markTime(appContext,"isplayingSoundset");
                }

                @Override
                public void onDone(String utteranceId) {
                    Helper.log(logTag,"TTS finished", "TTS finished");

                    onPlayFinished();
                }
                @Override
                public void onError(String utteranceId) {
                    onPlayFinished();
                }
            });
        } else {
            Log.e("MainActivity", "Initilization Failed!");
        }
    }
    /**
     * Empty body.
     */
    public static void emptyHook(){

    }

    /**
     * Plays a tone unless the device is muted and override is false. In that case only the "Not
     * played (mute)" status is set.
     */
    public static void playAssetSound(String item,Boolean override) {
        Helper.log(logTag, "PlayAssetSound file", item);
        if(!Helper.isMuted() | override) {

            try {

                // The previous player is stopped if still playing, and released before a new one
                // replaces it.
                if(mediaPlayer!=null){
                        if(mediaPlayer.isPlaying()){
                            mediaPlayer.stop();
                        }
                        mediaPlayer.release();
                }
            } catch (Exception e) {
                Helper.log(logTag, "PlayAssetSound Exception", e.toString());
            }
            try {
               mediaPlayer = new MediaPlayer();

                // Completion runs onPlayFinished first, which may already have moved currentSound
                // on, and then writes its own status.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer mp) {
                        Helper.log(logTag, "PlayAssetSound", "onCompletion");
                        onPlayFinished();

                        Helper.setItemStatus(currentSound, "playstatus", "Playing finished");
                    }
                });
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    public void onPrepared(MediaPlayer mp) {
                        Helper.log(logTag, "PlayAssetSound", "onPrepared");
                        soundBusy = true;
                        Helper.markTime(appContext,"isplayingSoundset");

                        Helper.setItemStatus(currentSound, "playstatus", "Playing Prepared");
                    }
                });

                // The source is picked by the form of the name: paths containing that voice-note
                // folder name become "file:/" URIs, names under "notifsounds/" are bundled assets,
                // and all others are user files under external storage plus the usersoundspath
                // resource.
                if (item.contains("WhatsApp Voice Notes")) {
                    Helper.log(logTag, "PlayAssetSound", "WhatsApp");
                    String file2 = "file:/" + item;
                    Helper.log(logTag, "WhatsApp file2", file2);
                    mediaPlayer.setDataSource(file2);

                }
                else if(item.startsWith("notifsounds/")){
                    // The asset descriptor can be closed once setDataSource has returned, because
                    // the player keeps its own reference to the file.
                    AssetFileDescriptor afd =  appContext.getAssets().openFd(item);
                    mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                            afd.getLength());
                    afd.close();
                }else {
                    String path = Helper.getResString(R.string.usersoundspath);
                    String filePath = Environment.getExternalStorageDirectory() + path + item;

                    Boolean exist = Helper.fileExists(appContext, path + item);
                    Helper.logValue(logTag, "PlayAssetSound exist", exist);
                    Helper.log(logTag, "PlayAssetSound filePath", filePath);
                    // For a missing user file, the watch asks the phone for it and stores its name
                    // under "IncomingSoundtoPlay", and the phone shows a toast. No data source is
                    // set, so prepare below throws in the idle state, and the catch block sets
                    // "Playing error" and advances the queue.
                    if (!exist) {
                        if (Helper.isWatch()) {
                            Helper.sendMessage("RequestSound", item);
                            Helper.putString("IncomingSoundtoPlay",item);
                        } else {
                            Helper.showToast(appContext, R.string.missingaudiofile);
                        }
                        Helper.setItemStatus(currentSound, "playstatus", "Playing error Missing File");
                    } else {
                        mediaPlayer.setDataSource(filePath);
                    }
                }

                // prepare blocks until the source is ready; setLooping(false) makes the completion
                // callback fire once, at the end.
                mediaPlayer.prepare();
                mediaPlayer.setVolume(1.0f, 1.0f);

                mediaPlayer.setLooping(false);

                mediaPlayer.start();
            } catch (Exception e) {

                Helper.log(logTag, "PlayAssetSound2 Exception", e.toString());
                e.printStackTrace();
                Helper.setItemStatus(currentSound, "playstatus", "Playing error");
                onPlayFinished();
            }

        }else{
            Helper.setItemStatus(currentSound, "playstatus", "Not played (mute)");
        }
    }

    public static void setActivity(Activity activity){
        currentActivity=activity;
    }
    public static String getDefaultText(){
        return "";
    }

    public static void setCurrentMenuItem(WidgetIcon item){
        currentContextItem =item;
    }
    public static WidgetIcon getCurrentMenuItem(){
        return currentContextItem;
    }

    /**
     * Stores the outgoing message so setPartIndex can find it later, then sends part 0.
     */
    public static void addMessagePart(BigMessage message){
        messageParts.add(message);
        message.sendPart(0);
    }
    /**
     * Values in sbox: index 0 is the message id, 1 the part index and 2 the part count;
     * non-numeric values throw NumberFormatException from parseInt. For a count of 3: part 0
     * creates and stores the message and asks for 1, part 1 is added and asks for 2, and part 2
     * gives 3 == 3, so the joined content is processed as a WearMessage.
     */
    public static void addBigMessagePart(PairList sbox){
        Helper.log(logTag, "addBigMessagePart sbox", sbox.toJson());
        int partIndex = Integer.parseInt(sbox.getValueAt(1));
        int partCount = Integer.parseInt(sbox.getValueAt(2));
        Helper.logValue(logTag, "addBigMessagePart index", partIndex);
        Helper.logValue(logTag, "addBigMessagePart size", partCount);
        BigMessage message;
        if(partIndex==0){
            message=new BigMessage(sbox);
            messageParts.add(message);
        }else{
            message=findMessagePart(sbox.getValueAt(0));
            message.addPart(sbox);
        }

        // request the next part until all parts have arrived
        partIndex++;
        if(partIndex<partCount){
            Helper.sendStrings(new String[]{"getBigMessagePart", sbox.getValueAt(0),String.valueOf(partIndex)});
        }else{
            String data = message.getContent();
            Helper.log(logTag, "addBigMessagePart message", data);
            Helper.processMessage(appContext, new WearMessage(appContext, data));
        }
    }

    /**
     * Answers the other side's request for a given part of a stored outgoing message.
     */
    public static void setPartIndex(String bigmessageid,int partIndex){
        BigMessage message = findMessagePart(bigmessageid);
        message.sendPart(partIndex);
    }

    /**
     * Linear scan in which a later match overwrites an earlier one, so with repeated ids the last
     * one added wins; the result is null when no id matches.
     */
    public static BigMessage findMessagePart(String id){
        BigMessage item=null;

        for (BigMessage m:messageParts) {
            if (m.getMessageId().equals(id)) {
                item = m;
            }

        }
        return item;
    }

    /**
     * Loads the bitmap at its own size and stores it in the cache shared with getWidgetBitmap,
     * keyed by name only.
     */
    public static Bitmap getCachedBitmap(String name) {
        Bitmap item=null;
        if(useIconCache) {
            int index = cachedIconKeys.indexOf(name);
            if (index == -1) {
                Bitmap bmp = Helper.loadBitmap(appContext, name);
                cachedIcons.add(bmp);
                cachedIconKeys.add(name);
                index = cachedIcons.size() - 1;
            }
            item=cachedIcons.get(index);
        }else{
            item=Helper.loadBitmap(appContext, name);
        }
        return  item;
    }

    public static Bitmap getWidgetBitmap(String name){
        return getWidgetBitmap(name,Helper.defaultIconSize);
    }
    /**
     * On a watch, a request for the default size uses the "widgetssizeval" setting instead, while
     * an explicit size is kept. The cache key is the name only, so once a name is cached, every
     * later call returns that first bitmap whatever size is asked for.
     */
    public static Bitmap getWidgetBitmap(String name,int size){

        Boolean isWatch=Helper.isWatch();
        if(size==Helper.defaultIconSize&isWatch) {
            size = Helper.getInt("widgetssizeval",Helper.defaultIconSize);
        }

        Bitmap item=null;
        if(useIconCache){
            int index =cachedIconKeys.indexOf(name);
            if(index==-1){
                Bitmap bmp= Helper.loadBitmap(appContext, name);
                bmp=Helper.resizeBitmap(appContext,bmp,size,size);

                cachedIcons.add(bmp);
                cachedIconKeys.add(name);
                index=cachedIcons.size()-1;
            }
            item=cachedIcons.get(index);
        }else{
            Bitmap bmp= Helper.loadBitmap(appContext, name);
            bmp=Helper.resizeBitmap(appContext,bmp,size,size);

            item=bmp;
        }
        return item;
    }

    /**
     * Keyed by package and class through Helper.appKey. The size is "appwidgetssizeval" on a watch
     * (default 128) and Helper.defaultIconSize elsewhere.
     */
    public static Bitmap getAppWidgetBitmap(String pkg,String cls){
        int size=Helper.defaultIconSize;

        Boolean isWatch=Helper.isWatch();
        if(isWatch) {
            size = Helper.getInt("appwidgetssizeval",128);
        }

        Bitmap item=null;

        String key=Helper.appKey(pkg,cls);
        if(useIconCache){
            int index =cachedAppIconKeys.indexOf(key);
            if(index==-1){
                Bitmap bmp= Helper.getAppIcon(appContext, pkg,cls);
                bmp=Helper.resizeBitmap(appContext,bmp,size,size);

                cachedAppIcons.add(bmp);
                cachedAppIconKeys.add(key);
                index=cachedAppIcons.size()-1;
            }
            item=cachedAppIcons.get(index);
        }else{
            Bitmap bmp= Helper.getAppIcon(appContext, pkg,cls);
            bmp=Helper.resizeBitmap(appContext,bmp,size,size);

            item=bmp;
        }
        return item;
    }

    /**
     * Parallel lists keyed by the data string alone, so type and pkg are not part of the key, and
     * the first bitmap stored for a data string is returned for every later call.
     */
    static List<Bitmap> cachedNotifIcons = new ArrayList<>();
    static List<String> cachedNotifIconKeys = new ArrayList<>();
    /**
     * Same size rule as getWidgetBitmap, but loading and resizing use the context passed in.
     */
    public static Bitmap getNotifBitmap(Context m,int type, final String data,String pkg,int size){
        Boolean isWatch=Helper.isWatch();
        if(size==Helper.defaultIconSize&isWatch) {
            size = Helper.getInt("widgetssizeval",Helper.defaultIconSize);
        }

        Bitmap item=null;
        if(useIconCache){
            int index =cachedNotifIconKeys.indexOf(data);
            if(index==-1){
                Bitmap bmp= Helper.getNotifIcon(m, type, data, pkg);
                bmp=Helper.resizeBitmap(m,bmp,size,size);
                cachedNotifIcons.add(bmp);
                cachedNotifIconKeys.add(data);
                index=cachedNotifIcons.size()-1;
            }
            item=cachedNotifIcons.get(index);
        }else{
            Bitmap bmp= Helper.getNotifIcon(m, type, data, pkg);
            item=Helper.resizeBitmap(m,bmp,size,size);
        }
        return item;
    }

    /**
     * Empty body.
     */
    public static void emptyHook2(){

    }


    public void onLowMemory() {
        super.onLowMemory();

    }

    public void onTerminate() {
        super.onTerminate();

    }

    @Override
    public void onConnected(Bundle bundle) {
        Helper.logWithContext(appContext, logTag, "onConnected", "onConnected");
        // Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent, so reconnecting
        // replaces the activity-update request instead of adding another. Updates come about every
        // 3000 ms to ActivityRecognizedService.
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, new Intent(this, ActivityRecognizedService.class), PendingIntent.FLAG_UPDATE_CURRENT);
        ActivityRecognition.ActivityRecognitionApi.requestActivityUpdates(apiClient, 3000, pendingIntent);
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Only the error code is logged; nothing retries from here.
        Log.i("myapp", "Connection failed: ConnectionResult.getErrorCode() = " + result.getErrorCode());
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Reconnects the client, and onConnected renews the activity update request.
        apiClient.connect();
    }

    /**
     * Items that don't allow it are ignored. Otherwise every entry that isSameAs reports as equal
     * is removed, walking backward so removals don't shift entries still to be checked, and the
     * item goes at the end, so the newest is always last.
     */
    public static void addToRecentMenu(WidgetIcon item){

        if(item.isRecentAllowed()) {
            for (int i = recentMenuItems.size() - 1; i >= 0; i--) {
                if (recentMenuItems.get(i).isSameAs(item)) {
                    recentMenuItems.remove(i);
                }
            }
            recentMenuItems.add(item);
        }
    }



    public static void emptyHook3() {

    }
    public static void emptyHook4(String origin) {

    }

    /**
     * Replaces the list with a new one, so any code still holding the old list keeps its entries.
     */
    public static void resetHistory() {
        notifHistory = new ArrayList<>();
    }

    public static void addToHistory(NotificationItem not) {
            // Both platform support and the "enablehistoryenabled" setting (default false) are
            // needed before anything is stored.
            if (Helper.historySupported) {
                if(Helper.getBoolean("enablehistoryenabled",false)) {
                    // The newest is stored first. Past 30 entries the list becomes a 29-entry
                    // copy of the old list.
                    notifHistory.add(0, not);
                    if (notifHistory.size() > 30) {
                        notifHistory = new ArrayList<>(notifHistory.subList(0, 29));
                    }
                }
            }
    }

    /**
     * Searches from the end for an entry whose swap id equals "notifref", and only the first hit
     * is removed. "playstatus" updates go to play status or read-aloud status according to the
     * "isReadAloud" flag, and any other update type changes nothing. A found entry is then
     * appended at the end; with no match, nothing changes.
     */
    public static void updateHistoryItem(PairList args) {
        String notifref = args.getValue("notifref");

        NotificationItem itemFound=null;
        for(int i = notifHistory.size()-1; i >=0 ; i--){
            if(itemFound==null) {
                if (notifHistory.get(i).getSwapId().equals(notifref)) {
                    itemFound = notifHistory.get(i);
                    notifHistory.remove(i);
                }
            }
        }
        if (itemFound != null) {
            String updatetype=args.getValue("updatetype");
            switch (updatetype) {
                case "playstatus":
                    if(!args.getFlag("isReadAloud")) {
                        itemFound.updatePlayStatus(args);
                    }else{
                        itemFound.updateReadAloudStatus(args);
                    }
                break;
                default:
                    break;
            }
            notifHistory.add(itemFound);
        }
    }

    /**
     * Replaces the last entry with the same swap id by nItem, placed at the end; if no entry
     * matches, nItem is not added.
     */
    public static void reAddHistoryItem(NotificationItem nItem) {
        NotificationItem itemFound=null;
        for(int i = notifHistory.size()-1; i >=0 ; i--){
            if(itemFound==null){
                if(notifHistory.get(i).getSwapId().equals(nItem.getSwapId())){
                    itemFound=notifHistory.get(i);
                    notifHistory.remove(i);
                }
            }
        }
        if (itemFound != null) {
            notifHistory.add(nItem);
        }
    }

    /**
     * The hourly alarm is scheduled when the stored "AllNotifsList" string contains "hourlybeep"
     * and cancelled otherwise; onCreate calls this on every watch start.
     */
    public static void checkHourlyBeep(){
        String notifs = Helper.getString("AllNotifsList");

        Helper.logValue(logTag,"testHourlyBeep notifs.contains(\"hourlybeep\")",notifs.contains("hourlybeep"));
        if(notifs.contains("hourlybeep")){
            startHourlyTimer();
        }else{
            cancelHourlyTimer();
        }
    }
    /**
     * Schedules a single alarm through the lazily created HourlyTimer.
     */
    public static void startHourlyTimer(){
        Helper.log(logTag,"setHourlyTimer", "setHourlyTimer");

        if(hourlyTimer==null) {
            hourlyTimer = new HourlyTimer();
        }
        hourlyTimer.scheduleOneTimeAlarm(appContext);
    }
    /**
     * Creates the timer if needed, so cancelling works even before anything has been scheduled.
     */
    public static void cancelHourlyTimer(){
        Helper.log(logTag,"CancelHourlyTimer", "CancelHourlyTimer");

        if(hourlyTimer==null) {
            hourlyTimer = new HourlyTimer();
        }
        hourlyTimer.cancelAlarm(appContext);
    }
    /*Used to Call a callback method when there is a change in RINGER_MODE*/
    private void registerSettingsObserver() {
        // Observes every Settings.System URI, descendants included, so any system setting change
        // runs checkRingerState. The Handler is created in onCreate, so onChange runs on the main
        // thread.
        SettingsObserver mSettingsObserver = new SettingsObserver(new Handler());
        ContentResolver contentResolver = getApplicationContext().getContentResolver();
        contentResolver.registerContentObserver(
                Settings.System.CONTENT_URI, true, mSettingsObserver);
    }

    /**
     * Sends the stored ringer mode and zen state to the other side without reading the live
     * values.
     */
    public static void initRingerState(){
        Helper.syncSetting("Int","RingerMode");
        Helper.syncSetting("Int","ZenModeState");
    }
    /**
     * Stores and syncs the ringer mode only when AudioManager's value differs from the stored one,
     * then does the same for the global "zen_mode" setting. If that setting is missing, the
     * exception is caught and logged, and the zen state stays as stored.
     */
    public static void checkRingerState(){
        AudioManager audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        int currentMode = Helper.getInt("RingerMode", 0);
        if (currentMode != audioManager.getRingerMode()) {
            Helper.putInt("RingerMode", audioManager.getRingerMode());

            Helper.syncSetting("Int","RingerMode");
            Helper.syncSetting("Int","ZenModeState");
        }
        try {
            int zenModeStateTemp = Settings.Global.getInt(appContext.getContentResolver(), "zen_mode");
            int ZenModeState = Helper.getInt("ZenModeState", 0);
            if (ZenModeState != zenModeStateTemp) {
                Helper.putInt("ZenModeState", zenModeStateTemp);
                Helper.syncSetting("Int","ZenModeState");
            }
        } catch (Settings.SettingNotFoundException e) {
            //Zen Mode is not supported on this device
            Helper.log(logTag, "logZenModeState", "error");
            e.printStackTrace();
        }
    }

    public static void showNotification(String text){

        Intent drawerIntent = new Intent(appInstance, PhoneActivity.class);
        // The request code comes from the current time cut to int, so each call makes a distinct
        // PendingIntent that opens PhoneActivity.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(appInstance, (int) System.currentTimeMillis(), drawerIntent,0);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(appInstance);
        mBuilder.setSmallIcon(R.drawable.icone);
        mBuilder.setContentTitle("Smart Wear Notification");
        mBuilder.setContentText(text);
        mBuilder.setContentIntent(resultPendingIntent);

        NotificationManager mNotifyMgr = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 0 is used for every call, so each new text replaces the notification
        // already shown.
        mNotifyMgr.notify(0, mBuilder.build());
    }


    /**
     * Starts the pattern at once, outside the vibration queue.
     */
    public static void startVibration(VibratePattern vPattern){
        vPattern.start();
    }
    /**
     * Appends the pattern and calls playNextVibration at once, which starts the head of the queue
     * without checking vibrationBusy.
     */
    public static void queueVibration(VibratePattern vPattern){
        vibrationPatterns.add(vPattern);
        playNextVibration();
    }

    public static void playNextVibration(){
        if (vibrationPatterns.size() != 0) {
            vibrationBusy = true;
            VibratePattern vp = vibrationPatterns.get(0);
            // When exactly one pattern is waiting and a lead vibration is set, a combined pattern
            // of the lead steps, a "-2" step and the queued pattern's steps is played instead. The
            // head is removed in both branches.
            if (vibrationPatterns.size() == 1 && Helper.hasLeadVibration()) {
                VibratePattern vNew = Helper.getLeadVibration();
                Helper.logValue(logTag, "playNextVPattern", vNew.steps.size());
                vNew.addStep("-2");
                vNew.addSteps(vp.steps);
                Helper.logValue(logTag, "playNextVPattern", vNew.steps.size());
                vibrationPatterns.remove(0);
                vNew.start();

            } else {
                vibrationPatterns.remove(0);
                vp.start();
            }
        }

    }
    /**
     * One second later, clears vibrationBusy and starts the next waiting pattern, if any.
     */
    public static void resetVibrationLock(){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                vibrationBusy = false;
                playNextVibration();
            }
        },1000);
    }

    /**
     * Non-static inner observer: any change reported under Settings.System calls the static
     * checkRingerState.
     */
    public class SettingsObserver extends ContentObserver {

        public SettingsObserver(Handler handler) {
            super(handler);
        }

        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            checkRingerState();
        }
    }

}
