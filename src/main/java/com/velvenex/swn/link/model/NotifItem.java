/*
 * Represents one notification rule (an app, contact, call, trigger or filter), decides whether an
 * incoming notification matches it, and sends the rule's vibration, sound, speech and read-aloud
 * actions to the watch or phone. A rule is built either from a string of "::key::value::key::"
 * sections, which serialize writes and the string constructor reads back, or from an app, contact
 * or target. Per-rule settings (app name, sound, speech text, volume, read flags) live in the
 * prefs PairList; the vibration pattern is held by vpatternRef. onNotificationReceived is the main
 * path: it checks the enabled flag and cooldown, saves the trigger time, vibrates, plays or reads
 * aloud, and writes the outcome to history. The edit dialogs change a setting and then send an
 * update with updateKey or notifKey, so those keys must be set before a dialog is shown.
 */
package com.velvenex.swn.link.model;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.kongnannan.circularavatar.CircularImageView;

import com.bumptech.glide.Glide;
import com.velvenex.swn.link.dialog.DefCallNotificationDialog;
import com.velvenex.swn.link.dialog.EditNotifConfDialog;
import com.velvenex.swn.link.dialog.SelectNotifRingDialog;
import com.velvenex.swn.link.dialog.SelectNotifRingDialog2;
import com.velvenex.swn.link.dialog.SpeechToTextDialog;
import com.velvenex.swn.link.store.NotificationItem;
import com.velvenex.swn.smartwearnotification.AppUtils;
import com.velvenex.swn.smartwearnotification.MyApp;
import com.velvenex.swn.smartwearnotification.PhoneActivity;
import com.velvenex.swn.smartwearnotification.R;

import java.util.ArrayList;

/**
 * Fields other than prefs and itemFilterSet are plain strings that serialize writes under fixed
 * keys and the string constructor reads back under the same keys.
 */
public class NotifItem {

    //------------
    // Attributs -
    //------------

    private String 	      logTag = "ItemNotif";        // Tag d'identification dans les logs.

    /**
     * Set to true only in onNotificationReceived when playback on the watch is turned off; nothing
     * in this class resets it.
     */
    Boolean               muted = false;

    String                tag;
    String                ref;             // Unique reference code
    String                type;            // app, contact, call, trigger, filter
    String                target;          // The App Pakage Name or the Contact Name
    /**
     * serialize writes "0" when this is null.
     */
    String                help;
    String                icone;
    /**
     * serialize writes "0" when this is null, like help.
     */
    String                hasOption;
    String                updateKey;       // Key sent with the update request after the options dialog
    String                notifKey;        // Key sent with the update request after editing sound, speech or pattern
    /**
     * Present for filter rules, which are built with this item as owner, or when the serialized
     * string carries an itemFilterSet section; otherwise null, so the filter methods need a filter
     * rule.
     */
    FilterSet             itemFilterSet;
    /**
     * Holds appname, texttospeech, notifsound, notifvolume and the read flags, serialized as JSON
     * in the sbox section; the contact/call constructor and serialized strings without sbox leave
     * it null, hence the lazy creation in the setters.
     */
    PairList              prefs;
    /**
     * An empty string means no vibration pattern; hasVPattern tests exactly this.
     */
    public String         vpatternRef = "";
    /**
     * The latest notification passed to onNotificationReceived; playSound and readAloud attach its
     * swap id and record status on it.
     */
    NotificationItem      notification;
    int                   retryCount = 0;

    //--------------
    // Constructor -
    //--------------

    public NotifItem(String fromserialized) {

        // A string with "::" separators is a serialized rule; any other string is treated as a
        // bare type word.
        if (fromserialized.contains("::"))
        {
            // Each key must match the one serialize writes, including the lowercase "vpatternref"
            // and "hasoption".
            this.ref        = AppUtils.extractValue(fromserialized, "ref");
            this.tag        = AppUtils.extractValue(fromserialized, "tag");
            this.target     = AppUtils.extractValue(fromserialized, "target");
            this.type       = AppUtils.extractValue(fromserialized, "type");
            this.help       = AppUtils.extractValue(fromserialized, "help");
            this.vpatternRef       = AppUtils.extractValue(fromserialized, "vpatternref");
            this.icone      = AppUtils.extractValue(fromserialized, "icone");
            this.hasOption  = AppUtils.extractValue(fromserialized, "hasoption");
            // When the itemFilterSet section is empty the field stays null, so a serialized
            // non-filter rule has no FilterSet.
            String fSet = AppUtils.extractValue(fromserialized, "itemFilterSet");
            if (!fSet.equals(""))
                this.itemFilterSet = new FilterSet(fSet);
            // Without an sbox section prefs stays null until a setter or guarded getter creates
            // it.
            String sbox = AppUtils.extractValue(fromserialized, "sbox");
            if (AppUtils.isNotEmpty(sbox))
                this.prefs =  new PairList(sbox);
        }
        else
        {
            // Only "app" gets a ref and type here; any other bare word leaves both null, and
            // serialize later fills in a new ref and an empty type.
            if (fromserialized.equals("app"))
            {
                this.ref         = AppUtils.generateRef();
                this.type        = fromserialized;
            }
            // prefs is created on this path whatever the word was.
            this.prefs = new PairList();
        }
    }

    /**
     * prefs must exist before setAppName, because the app name is stored in prefs so that it is
     * saved in the sbox section.
     */
    public NotifItem(AppItem app) {
        this.ref         = AppUtils.generateRef();
        this.type        = "app";
        this.prefs = new PairList();
        this.setTarget(app.getPackageName());
        this.setAppName(app.getAppName());
    }

    /**
     * A trigger target is either "DefCall" or "package,name"; for example
     * "com.example.app,Example" gives target "com.example.app" and app name "Example". Any other
     * value needs a comma, or split(",")[1] throws ArrayIndexOutOfBoundsException.
     */
    public NotifItem(String target, Boolean isTrigger) {
        this.ref         = AppUtils.generateRef();
        this.prefs = new PairList();
        if (isTrigger) {
            this.type = "trigger";
            // "DefCall" keeps the literal as target and sets no app name.
            if (target.equals("DefCall"))
                this.setTarget(target);
            else {
                String packageName = target.split(",")[0];
                String appName = target.split(",")[1];
                this.setTarget(packageName);
                this.setAppName(appName);
            }
        }
        else {
            // A non-trigger rule becomes a filter rule that owns a new FilterSet.
            this.type = "filter";
            this.itemFilterSet = new FilterSet(this);
        }
    }

    /**
     * Presets updateKey so that updateFilter and the options dialog can send updates for the new
     * filter rule.
     */
    public NotifItem(Boolean filter, String key) {
        this.ref          = AppUtils.generateRef();
        this.prefs        = new PairList();
        this.updateKey    = key;
        this.type         = "filter";
        this.itemFilterSet = new FilterSet(this);
    }

    /**
     * Contact and call rules use the contact name as target; prefs is not created here, so only
     * the accessors that guard or create prefs work on it at first.
     */
    public NotifItem(ContactItem contactItem, Boolean isCall) {
        this.ref         = AppUtils.generateRef();
        if (isCall)
            this.type = "call";
        else
            this.type = "contact";
        this.setTarget(contactItem.getName());
    }


    //--------
    // Setup -
    //--------

    public String getVpatternRef() {
        return vpatternRef;
    }

    public void setUpdateKey(String key) {
        this.updateKey = key;
    }

    public void setNotifKey(String key) {
        this.notifKey= key;
    }

    public void setAppName(String appname) {
        // Requires prefs to be non-null.
        this.prefs.put("appname", appname);
    }

    public String getAppName() {
        return this.prefs.getValue("appname");
    }

    //------------------------
    // Gestion de l'affichage -
    //------------------------

    public RelativeLayout  createView(Context context)
    {
        // Inflating with a null root means the layout's root parameters are not applied until the
        // caller adds the view to a parent.
        RelativeLayout item_view = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.notif_view, null, false);
        ImageView icone2 = (ImageView) item_view.findViewById(R.id.icone2);
        // There are two icon slots: icone2 shows a single bitmap, and the circular icone takes a
        // list of bitmaps. Each branch shows one slot and hides the other, except for a contact
        // whose photo lookup returns null.
        CircularImageView icone = (CircularImageView) item_view.findViewById(R.id.icone);

        if (isAppType())
        {
            String path = AppUtils.getAppIconPath(context, target, target);
            String uri = "file://" + Environment.getExternalStorageDirectory() + path;
            Glide.with(context).load(uri).into(icone2);
            icone2.setVisibility(View.VISIBLE);
            icone.setVisibility(View.INVISIBLE);
        }
        else if (isContactType() | isCallType())
        {
            ArrayList<Bitmap> bmlist = new ArrayList<>();
            // When the contact has a photo but the bitmap comes back null, both slots end up
            // invisible and no icon is shown.
            if (AppUtils.hasContactPhoto(context, target)) {
                Bitmap bm = AppUtils.getContactPhoto(context, target);
                if (bm != null) {
                    bmlist.add(bm);
                    icone.setImageBitmaps(bmlist);
                    icone.setVisibility(View.VISIBLE);
                }
                else
                    icone.setVisibility(View.INVISIBLE);
                icone2.setVisibility(View.INVISIBLE);
            }
            else {
                icone.setVisibility(View.INVISIBLE);
                icone2.setVisibility(View.VISIBLE);
                // A contact without a photo gets the generic avatar bitmap.
                icone2.setImageBitmap(AppUtils.getBitmap("avatar"));
            }
        }
        else if (isFilterType()) {
            // Shows every icon of the rule's FilterSet in the circular view; itemFilterSet must be
            // non-null.
            ArrayList<Bitmap> bmlist = getItemFilterSet().getIcons(context);
            icone.setImageBitmaps(bmlist);
            icone.setVisibility(View.VISIBLE);
            icone2.setVisibility(View.INVISIBLE);
        }
        else if (isTriggerType()) {
            // The bitmap is looked up by the target name, for example "DefCall".
            icone2.setImageBitmap(getTargetBitmap());
            icone2.setVisibility(View.VISIBLE);
            icone.setVisibility(View.INVISIBLE);
        }
        else {
            // Any other type, including a null type, falls back to the text bitmap.
            icone2.setVisibility(View.VISIBLE);
            icone2.setImageBitmap(AppUtils.getBitmap("text"));
            icone.setVisibility(View.INVISIBLE);
        }
        return  item_view ;

    }

    ///////////
    // Sound //
    ///////////

    public void setTextToSpeech(String text) {
        // Speech and sound exclude each other. setTextToSpeech("Hi") calls setNotifSound(""),
        // which stores "" and stops there because its clearing branch only runs for non-empty
        // input, so the mutual calls always end after one step.
        if (prefs == null)
            prefs = new PairList();
        prefs.put("texttospeech", text);
        if (!text.equals(""))
            this.setNotifSound("");
    }

    public String getTextToSpeech()
    {
        return (prefs != null) ? prefs.getValue("texttospeech") : "";
    }

    public Boolean hasSpeech() {
        // The global text-to-speech switch overrides any per-rule text.
        if (!AppUtils.isTextToSpeechEnabled())
            return false;
        return !getTextToSpeech().equals("");
    }

    public String getSpokenText() {
        // Speech text wins over the sound name; with neither set the result is "".
        return hasSpeech() ? getTextToSpeech() : (hasSound() ? getSoundName() : "");
    }

    public void setNotifSound(String sound) {
        if (prefs == null)
            prefs = new PairList();
        prefs.put("notifsound", sound);
        // Clears speech in the same way setTextToSpeech clears sound.
        if (!sound.equals(""))
            this.setTextToSpeech("");
    }

    public void setVpatternRef(String vpatternRef) {
        this.vpatternRef = vpatternRef;
    }

    public String getNotifSound()
    {
        return (prefs != null) ? prefs.getValue("notifsound") : "";
    }

    public void setVolume(int volume) {
        if (prefs == null)
            prefs = new PairList();
        // Stored as an int; getVolume returns 10 when nothing is stored or prefs is null.
        prefs.putInt("notifvolume", volume);
    }

    public int getVolume() {
        return (prefs != null) ? prefs.getIntOr("notifvolume", 10) : 10;
    }

    public Boolean hasSound()
    {
        return !getNotifSound().equals("");
    }

    /**
     * Built-in sounds are stored with the "notifsounds/" prefix, and any other non-empty value is
     * a user file; checkSoundAvailable relies on this split.
     */
    public Boolean hasCustomSound() {
        return !getNotifSound().equals("") &&
               !getNotifSound().startsWith("notifsounds/");
    }

    public String getSoundName() {

        String name = "";
        String fname = getNotifSound();
        // A built-in sound loses its folder and the "0.mp3" text, so "notifsounds/chime0.mp3"
        // becomes "chime"; a user sound only loses ".mp3", so "mysound.mp3" becomes "mysound".
        // replace removes every occurrence, not just a suffix.
        if (getNotifSound().startsWith("notifsounds/"))
        {
            int last_slash_idx = fname.lastIndexOf("/");
            if (last_slash_idx > -1)
                fname = fname.substring(last_slash_idx+1);
            AppUtils.logText(logTag, "filename", fname);
            Resources res = MyApp.appContext.getResources();
            String [] audio_files_names = res.getStringArray(R.array.sounds);
            name = fname.replace("0.mp3","");
        }
        else {
            name = fname.replace(".mp3","");
        }
        return name;
    }


    ///////////////
    // Read Text //
    ///////////////

    public void setEnabled(Boolean enabled) {
        if (prefs == null)
            prefs = new PairList();
        // Flags go into prefs; when a flag is unset, isEnabled returns true.
        prefs.putFlag("isenabled", enabled);
    }

    public Boolean isEnabled() {
        // The flag getters create prefs when it is missing, so they also work on contact and call
        // rules.
        if (prefs == null)
            prefs = new PairList();
        return prefs.getFlagOr("isenabled", true);
    }

    public void setReadNotif(Boolean b) {
        if (prefs == null)
            prefs = new PairList();
        prefs.putFlag("readnotif", b);
    }

    public Boolean isReadNotif() {
        if (prefs == null)
            prefs = new PairList();
        // Reading aloud is on by default, and so are the title and text flags below.
        return prefs.getFlagOr("readnotif", true);
    }

    public void setReadNotifTitle(Boolean b) {
        if (prefs == null)
            prefs = new PairList();
        prefs.putFlag("readnotifTitle", b);
    }

    public Boolean isReadNotifTitle() {
        if (prefs == null)
            prefs = new PairList();
        return prefs.getFlagOr("readnotifTitle", true);
    }

    public void setReadNotifText(Boolean b) {
        if (prefs == null)
            prefs = new PairList();
        prefs.putFlag("readnotifText", b);
    }

    public Boolean isReadNotifText() {
        if (prefs == null)
            prefs = new PairList();
        return prefs.getFlagOr("readnotifText", true);
    }

    public void setReadNotifApp(Boolean b) {
        if (prefs == null)
            prefs = new PairList();
        prefs.putFlag("readnotifApp", b);
    }

    public Boolean isReadNotifApp() {
        if (prefs == null)
            prefs = new PairList();
        // Unlike the other read flags, the app label is off by default.
        return prefs.getFlagOr("readnotifApp", false);
    }

    /////////////////
    // Notif Event //
    /////////////////

    public void saveTriggerTime() {
        // The key includes ref, so each rule keeps its own cooldown clock.
        AppUtils.saveTime("saveLastTriggerdTime" + ref);

    }

    public Boolean isCooldownOk() {
        AppUtils.logValue(logTag, "isCooldownok H.getDelai(MyApp.context,\"saveLastTriggerdTime\" + ref)", AppUtils.getDelay(MyApp.appContext, "saveLastTriggerdTime" + ref).longValue());
        // Strictly greater: a rule triggered exactly minTriggerDelay ago is still refused.
        return AppUtils.getDelay(MyApp.appContext, "saveLastTriggerdTime" + ref) > AppUtils.minTriggerDelay;
    }

    public void vibrate() {

        AppUtils.logText(logTag, "Vibrate  vpatternref", vpatternRef);
        AppUtils.logValue(logTag, "Vibrate  H.isvenabled()", AppUtils.isVibrationEnabled());
        // Vibration needs both a pattern on this rule and the global vibration switch.
        if (hasVPattern() & AppUtils.isVibrationEnabled()) {

            // postDelayed takes milliseconds, so the configured delay is used as milliseconds;
            // without a configured delay the pattern plays at once.
            final int delay = (AppUtils.hasVibrationDelay()) ? AppUtils.getVibrationDelay() : 0;
            // A separate thread with its own Looper lets the delay pass without blocking the
            // caller's thread.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {

                    // prepare must run before any Handler is created here, because new Handler()
                    // binds to the current thread's Looper.
                    Looper.prepare();

                    // Play pattern on watch after the delay
                    Handler vibration_handler = new Handler();
                    // After the delay the pattern is sent to the watch and this thread's looper
                    // quits, which ends Looper.loop below and lets the thread finish.
                    vibration_handler.postDelayed(new Runnable() {
                        public void run() {
                            playVPattern(true);
                            Looper.myLooper().quit();
                        }
                    }, delay);

                    Handler handler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                        }

                        @Override
                        public void dispatchMessage(Message msg) {
                            handleMessage(msg);
                        }
                    };
                    // dispatchMessage is called directly, so this message is handled synchronously
                    // on this thread and not through the queue.
                    handler.dispatchMessage(handler.obtainMessage());
                    // loop() keeps the thread alive so the delayed post can run; the delayed
                    // post quits this looper once the pattern plays, so the thread then ends.
                    Looper.loop();
                }
            });
            // start returns at once; the pattern plays later on the new thread.
            thread.start();

        }
    }

    public void onNotificationReceived(NotificationItem notif) {
        // Stored before any check, so playSound and readAloud can report on it.
        this.notification = notif;
        AppUtils.logText(logTag, "NotifReceived", "NotifReceived");
        AppUtils.logValue(logTag, "NotifReceived  isCooldownok()", isCooldownOk());
        AppUtils.logValue(logTag, "NotifReceived  isEnabled()", isEnabled());
        // saveTriggerTime runs before playback, so a second notification for this rule within
        // minTriggerDelay is refused as "Too Soon".
        if (isEnabled() && isCooldownOk()) {
            saveTriggerTime();
            // Vibration runs before the mute check, so a globally muted app still vibrates.
            vibrate();
            if (!AppUtils.isMuted()) {
                // The watch pref defaults to true and the phone pref to false, so with nothing set
                // the sound plays on the watch only.
                if (AppUtils.getPrefFlag("onwatchtooenabled", true))
                    playSound(true);
                else {
                    notification.setNotSentReason("Play on Watch Disabled");
                    MyApp.addToHistory(notification);
                    muted = true;
                }
                if (AppUtils.getPrefFlag("onphonetooenabled", false))
                    playSound(false);
                // Reading aloud needs both the global read-aloud switch and this rule's readnotif
                // flag.
                if (AppUtils.isReadAloudEnabled() & isReadNotif()) {
                    if (AppUtils.getPrefFlag("onwatchtooenabled", true))
                        readAloud(true);
                    else {
                        notification.setReadAloudStatus("Play on Watch Disabled");
                        MyApp.reAddHistoryItem(notification);
                    }
                    if (AppUtils.getPrefFlag("onphonetooenabled", false))
                        readAloud(false);
                }
                else {
                    // The reason names whichever switch is off, checking the global one first.
                    if (!AppUtils.isReadAloudEnabled())
                        notification.setReadAloudStatus("SWN Read Aloud Disabled");
                    else if (!isReadNotif())
                        notification.setReadAloudStatus("Rule Read Aloud Disabled");
                    MyApp.reAddHistoryItem(notification);
                }
            }
            else {
                // When globally muted, no sound, speech or read-aloud is sent, and the
                // notification is recorded as not sent.
                notification.setSentToWear(false);
                notification.setNotSentReason("SWN is Mute");
                MyApp.addToHistory(notification);
            }
        }
        else {
            // Disabled takes precedence over cooldown when the reason is chosen.
            notification.setSentToWear(false);
            if (!isEnabled())
                notification.setNotSentReason("Rule Disabled");
            else if (!isCooldownOk())
                notification.setNotSentReason("Too Soon");
            MyApp.addToHistory(notification);
        }
    }


    /////////
    // API //
    /////////

    public void playVPattern(Boolean toWatch) {
        AppUtils.logValue(logTag, "playVPattern onwatch", toWatch);
        // Nothing happens when the rule has no pattern or the ref matches no stored pattern.
        VibratePattern item = getVPattern();
        AppUtils.logValue(logTag, "playVPattern item != null", item != null);
        if (item != null)
            item.playOnWatch(toWatch);
    }

    public void setVPatternPlaying(Boolean onwatch) {

        // Does the same lookup as playVPattern but calls playDirect on the pattern.
        VibratePattern item = getVPattern();
        if (item != null) {
            item.playDirect(onwatch);
        }
    }

    /**
     * Sends forced actions (forced true) with no notification ref and no history entry; speech is
     * chosen before sound, and nothing is sent when neither is set.
     */
    public void sendPlayRequest(Boolean onWatch) {

        if (hasSpeech()) {
            NotifAction na = new NotifAction();
            na.setSpeech();
            na.setValue(getTextToSpeech());
            na.setForced(true);
            na.setNotifVolume(getVolume());
            AppUtils.sendAction(na, onWatch);
        }
        else if (hasSound()) {
            NotifAction na = new NotifAction();
            na.setTone();
            na.setValue(getNotifSound());
            na.setForced(true);
            na.setNotifVolume(getVolume());
            AppUtils.sendAction(na, onWatch);
        }
    }

    /**
     * Skips the cooldown check, always sends the sound to the watch, and sends textToRead as a
     * separate non-waiting speech action; empty text or a cleared readnotif flag skips that
     * speech.
     */
    public void playNotifSound(String textToRead) {

        if (isEnabled()) {
            vibrate();
            if (!AppUtils.isMuted()) {
                playSound(true);
                if (!textToRead.equals("") && isReadNotif()) {
                    NotifAction na = new NotifAction();
                    na.setCallRing(true);
                    na.setSpeech();
                    na.setValue(textToRead);
                    na.setForced(false);
                    na.setNoWait(true);
                    na.setNotifVolume(getVolume());
                    AppUtils.sendAction(na, true);
                }
            }
        }
    }

    /**
     * Speech is chosen before sound. Call rules set noWait and callRing so the action is not
     * queued as an ordinary notification sound. The swap id and item sound are attached only when
     * sending to the watch for a stored notification.
     */
    public void playSound(Boolean onWatch) {

        AppUtils.logText(logTag, "playSound", "playSound");

        if (hasSpeech()) {
            NotifAction na = new NotifAction();
            na.setSpeech();
            na.setValue(getTextToSpeech());
            if (isCallType ()) {
                na.setNoWait(true);
                na.setCallRing(true);
            }
            na.setForced(false);
            na.setNotifVolume(getVolume());
            if (notification != null & onWatch) {
                na.setNotifRef(notification.getSwapId());
                notification.setItemSound(na);
            }
            AppUtils.sendAction(na, onWatch);
        }
        else if ( hasSound()) {
            NotifAction na = new NotifAction();
            na.setTone();
            na.setValue(getNotifSound());
            if (isCallType ()) {
                na.setNoWait(true);
                na.setCallRing(true);
            }
            na.setForced(false);
            na.setNotifVolume(getVolume());
            if (notification != null & onWatch) {
                na.setNotifRef(notification.getSwapId());
                notification.setItemSound(na);
            }
            AppUtils.sendAction(na, onWatch);
        }
        // The status and history update run whenever a notification is stored, whichever branch
        // ran, including when neither sent anything.
        if (notification != null) {
            notification.appendPlayStatus("Sent to Wear");
            notification.setSentToWear(true);
            MyApp.addToHistory(notification);
        }
    }

    /**
     * A trigger reads its app name. Other rules join the app label, title and message, each
     * enabled part after the first preceded by a space, so with defaults, title "Hi" and message
     * "Ok" give " Hi Ok". notification must be non-null, because its swap id and status are used.
     */
    public void readAloud(Boolean onWatch) {

        String text = "";
        if (isTriggerType())
        {
            text = getAppName();
        }
        else {
            if (isReadNotifApp())
                text += AppUtils.getAppLabel(notification.getAppPackage());
            if (isReadNotifTitle())
                text += " " + notification.getTitle();
            if (isReadNotifText())
                text += " " + notification.getMessage();
        }
        AppUtils.logText(logTag, "readNotif text", text);

        NotifAction na = new NotifAction();
        na.setReadAloud();
        na.setValue(text);
        // Call rules set noWait here but, unlike playSound, not callRing.
        if (isCallType ())
            na.setNoWait(true);
        na.setForced(false);
        na.setNotifVolume(getVolume());
        na.setNotifRef(notification.getSwapId());
        AppUtils.sendAction(na, onWatch);

        notification.setReadAloudStatus("Sent to Watch");
        MyApp.reAddHistoryItem(notification);

    }

    //---------------
    // Informations -
    //---------------


    public String getType() {
        return type;
    }

    public Boolean hasAudio() {
        // Speech only counts when global text-to-speech is on, because hasSpeech checks that
        // switch.
        return (hasSpeech() | hasSound());
    }

    public Boolean hasVPattern() {
        // vpatternRef must be non-null; it starts as "" and the string constructor sets it from
        // the serialized value.
        return !vpatternRef.equals("");
    }



    ////////////////////////
    // Options Management //
    ////////////////////////

    public void showOptionsDialog() {

        // Call rules get the call dialog and every other rule gets the general config dialog; both
        // send updateKey on confirm, and both need PhoneActivity.pactivity to be a live Activity.
        if (isCallType()) {
            DefCallNotificationDialog.newInstance(new DefCallNotificationDialog.ConfirmCallback() {
                @Override
                public void onConfirm() {
                    AppUtils.sendUpdate(updateKey, "updateall");
                }
            }, this).show(((Activity) PhoneActivity.pactivity).getFragmentManager(), "");
        }
        else {
            EditNotifConfDialog.newInstance(new EditNotifConfDialog.EditNotifConfListener() {
                @Override
                public void onConfirmed() {
                    AppUtils.sendUpdate(updateKey, "updateall");
                }
            }, this).show(((Activity) PhoneActivity.pactivity).getFragmentManager(), "");
        }
    }



    public void editTextToSpeech()
    {

        String currentTextToSpeech = getTextToSpeech();
        AppUtils.logText(logTag, "getNewTextToSpeech text", currentTextToSpeech);
        // When no speech text is set yet, the dialog is prefilled with the app name or contact
        // name; filter rules and unknown types keep an empty prefill.
        if (currentTextToSpeech.equals(""))
            switch (type) {
            case "app":
                currentTextToSpeech = getAppName(); break;
            case "contact":
                currentTextToSpeech = target; break;
            case "call":
                currentTextToSpeech = target; break;
            case "trigger":
                currentTextToSpeech = getAppName(); break;
        }
        SpeechToTextDialog.newInstance(new SpeechToTextDialog.OnTextEnteredListener() {
            @Override
            public void onTextEntered(String s) {
                AppUtils.logText(logTag, "TextToSpeechDialog name", s);
                // A non-empty entry clears the rule's sound before the update is sent with
                // notifKey.
                setTextToSpeech(s);
                AppUtils.sendUpdate(notifKey, "updateall");
            }
        }, currentTextToSpeech, "", 1).show(((Activity) PhoneActivity.pactivity).getFragmentManager(), "");
    }

    public void editNotifSound(){

        // Show Select Notif Sound Dialog
        SelectNotifRingDialog.newInstance(new SelectNotifRingDialog.SoundSelectedListener() {
            @Override
            public void onSoundSelected(String filename) {
                // A non-empty file name clears the speech text, keeping the two mutually
                // exclusive.
                setNotifSound(filename);
                AppUtils.sendUpdate(notifKey, "updateall");
            }
        }).show(((Activity) PhoneActivity.pactivity).getFragmentManager(), "");
    }

    public VibratePattern getVPattern() {
        // Returns null when there is no ref or AppUtils finds no pattern with that ref.
        return hasVPattern() ? AppUtils.findVPattern(vpatternRef) : null;
    }

    public void editVPattern(){

        // Show Select Vibration Pattern Dialog
        VibratePattern item = getVPattern();
        // The current pattern name is passed to the dialog as the current choice, or "" when there
        // is none.
        String pattern = "";
        if (item != null)
            pattern = item.getName();
        SelectNotifRingDialog2.newInstance(new SelectNotifRingDialog2.RingSelectListener() {
            @Override
            public void onRingSelected(String name) {
                // The stored ref is the pattern's name, so lookups by ref are lookups by name.
                VibratePattern newVPattern = new VibratePattern(name);
                setVpatternRef(newVPattern.getName());
                AppUtils.sendUpdate(notifKey, "updateall");
            }
        }, pattern, notifKey).show(((Activity) PhoneActivity.pactivity).getFragmentManager(), "");
    }


    public void updateFilter() {
        // itemFilterSet must be non-null, so this only works on filter rules; the rule is saved
        // before the update is sent.
        AppUtils.logValue(logTag, "itemFilterSet.getSize()", itemFilterSet.getFilterCount());
        saveItem();
        AppUtils.sendUpdate(updateKey, "updateall");
    }

    //----------
    // Storage -
    //----------

    public void saveItem() {
        AppUtils.saveItem(this);
    }

    public void checkSoundAvailable() {
        // Only user sounds are checked. When the file is missing from the user sounds folder on
        // external storage, the watch is asked for it by file name.
        if (hasCustomSound()) {
            String soundspath = AppUtils.getString(R.string.usersoundspath);
            String filePath = Environment.getExternalStorageDirectory() + soundspath;
            AppUtils.logText(logTag, "checkifNotifSoundAvailable filePath", filePath);
            AppUtils.logText(logTag, "checkifNotifSoundAvailable getNotifSound()", getNotifSound());
            if (!AppUtils.fileExists(MyApp.appContext, filePath, getNotifSound()))
                AppUtils.sendToWear("RequestNotifSound", getNotifSound());
        }
    }

    public void setUpdateKeyAndRefresh(String key) {
        // The key must be set before the dialog opens, because the dialog callbacks send
        // updateKey.
        updateKey = key;
        showOptionsDialog();
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    // True when the item has no sound, no speech, no read aloud and no vibration pattern
    public Boolean isSilent() {
        // A new rule is not silent, because isReadNotif defaults to true; it becomes silent only
        // with no audio, read-aloud off and no pattern.
        return (hasAudio() | isReadNotif() | hasVPattern()) ? false : true;
    }



    /**
     * Each field is wrapped as "::key::value::key::", so tag "x" gives "::tag::x::tag::". Null
     * fields are replaced in the object itself before writing.
     */
    public String serialize() {

        // Defensive coding
        if (ref == null)
            ref = AppUtils.generateRef();
        if (tag == null)
            tag = "";
        if (target == null)
            target = "";
        if (type == null)
            type = "";
        if (icone == null)
            icone = "";
        if (help == null)
            help = "0";
        if (hasOption == null)
            hasOption = "0";

        String instr = "";
        instr += "::"+"tag"+"::"     + tag           +"::"+"tag"+"::";
        instr += "::"+"ref"+"::"     + ref           +"::"+"ref"+"::";
        instr += "::"+"type"+"::"    + type          +"::"+"type"+"::";
        instr += "::"+"target"+"::"  + target        +"::"+"target"+"::";
        instr += "::"+"icone"+"::"   + icone         +"::"+"icone"+"::";
        instr += "::"+"help"+"::"    + help          +"::"+"help"+"::";
        instr += "::"+"hasoption"+"::"    + hasOption          +"::"+"hasoption"+"::";
        instr += "::"+"vpatternref"+"::" + vpatternRef +"::"+"vpatternref"+"::";
        // prefs and itemFilterSet are written only when present, mirroring the conditions under
        // which the string constructor restores them.
        if (prefs != null)
            instr += "::sbox::" + prefs.toJson() + "::sbox::" ;
        if (itemFilterSet != null)
            instr += "::itemFilterSet::" + itemFilterSet.serialize() + "::itemFilterSet::";

        return instr;
    }

    ///////////////
    // Filtering //
    ///////////////

    public Boolean matchesItem(NotifItem item) {
        // Both items must have the same type. App, contact, call and trigger rules compare
        // targets, which must be non-null; filter rules compare their FilterSet refs, which
        // requires both sets to be non-null.
        Boolean result = false;
        if (type != null && item != null && item.getType() != null && type.equals(item.getType()))
            switch (type) {
                case "app":
                    if (target.equals(item.getTarget()))
                        result = true;
                    break;
                case "contact":
                    if (target.equals(item.getTarget()))
                        result = true;
                    break;
                case "call":
                    if (target.equals(item.getTarget()))
                        result = true;
                    break;
                case "trigger":
                    if (target.equals(item.getTarget()))
                        result = true;
                    break;
                case "filter":
                    if (this.getItemFilterSet().ref.equals(item.getItemFilterSet().ref))
                        result = true;
                    break;
            }
        return result;
    }

    public boolean isAppType() {
        // A null type gives false here and in the other type checks.
        return (type != null ? type.equals("app") : false);
    }

    public boolean isContactType() {
        return (type != null ? type.equals("contact") : false);
    }
    public boolean isCallType() {
        return (type != null ? type.equals("call") : false);
    }

    public boolean isTriggerType() {
        return (type != null ? type.equals("trigger") : false);
    }

    public boolean isFilterType() {
        return (type != null ? type.equals("filter") : false);
    }

    public ArrayList<FilterItem> getFilterEntries() {
        return itemFilterSet.getFilters();
    }

    public FilterSet getItemFilterSet() {
        return itemFilterSet;
    }

    public boolean matchesFilterSet(NotificationItem item) {
        // Always false for non-filter types.
        return (isFilterType() ? (itemFilterSet.matches(item)) : false);
    }

    public Boolean containsTarget(String textFilter)
    {
        Boolean result = false;

        // Checks whether the filter text contains the target, not the reverse, ignoring case:
        // target "Bob" with text "call from BOB" gives true.
        if (textFilter.toUpperCase().contains(target.toUpperCase()))
            result = true;
        return result;
    }

    public Boolean    matches(NotificationItem item)
    {
        Boolean result = false;

        // A disabled rule never matches. Contact and call rules match when the target appears,
        // ignoring case, in the contact or the title. Trigger rules never match, and any other
        // type matches everything. type must be non-null here.
        if (isEnabled())
            if (type.equals("contact") | type.equals("call"))
                result = (item.getContact().toUpperCase().contains(target.toUpperCase()) | item.getTitle().toUpperCase().contains(target.toUpperCase()));
            else if (type.equals("app"))
                result = matchesApp(item);
            else if (isFilterType())
                result = matchesFilterSet(item);
            else if (isTriggerType())
                result = false;
            else if (tag.equals("notificationslastvisit"))
                result = true;
            else
                result = true;

        return result;
    }

    public Boolean matchesApp(NotificationItem item) {
        Boolean result = false;
        // Requires an exact package name match, case-sensitive.
        result = item.getAppPackage().equals(target);
        return result;
    }


    ///////////////////
    // Drawable Ref. //
    ///////////////////

    public Bitmap getTargetBitmap() {
        AppUtils.logText(logTag, "getNotifBitmap target", target);
        // The target string is used directly as the bitmap name.
        return (AppUtils.getBitmap(target));
    }

}
