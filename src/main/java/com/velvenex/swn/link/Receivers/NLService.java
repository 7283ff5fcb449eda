/*
 * Listens to notifications posted anywhere on the device and extracts a title and text with
 * package-specific rules. Each result is dispatched as a NotificationItem unless its title/text
 * pair equals the last one forwarded for that package. Notifications from the in-call UI package
 * take a separate path, which shows the incoming caller and sets the shared CallInProgress flag.
 * An inner receiver takes commands to clear all notifications or to broadcast a list of the active
 * ones. handleNotification fills the instance fields, and postNotification reads the values it has
 * just written.
 */
package com.velvenex.swn.link.Receivers;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.velvenex.swn.link.store.NotificationItem;
import com.velvenex.swn.smartwearnotification.AppUtils;
import com.velvenex.swn.smartwearnotification.R;

@SuppressLint("NewApi")
public class NLService extends NotificationListenerService {

    private static String logTag="NLService";
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private NLServiceReceiver nlservicereciver;
    /**
     * The application context is used for settings, logging and resources for the whole life of
     * the service.
     */
    private Context context;

    /**
     * Per-notification fields live on the instance and are overwritten on every call. contactName
     * is never reset, so its value can carry over to later notifications.
     */
    private String className=getClass().getSimpleName();
    String text;
    String rawText;
    String packageName;
    String extraLines="";
    String titre="";
    String contactName="";

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        nlservicereciver = new NLServiceReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sampledev.swn.link.NOTIFICATION_LISTENER");
        // Android 13 and up requires an export flag for runtime receivers; RECEIVER_NOT_EXPORTED
        // limits the command receiver to this app, and below that the app's signature permission
        // does.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(nlservicereciver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(nlservicereciver, filter, getPackageName() + ".permission.NOTIFICATION_LISTENER", null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException if the receiver is not registered.
        // That case is logged instead of letting it crash onDestroy.
        try{
            unregisterReceiver(nlservicereciver);
        }catch (IllegalArgumentException ex){
            AppUtils.logWithContext(context,logTag,"nlservicereciver","error");
        }
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // The title read here only feeds the log line; handleNotification resets titre before it
        // uses the field.
        CharSequence ch = sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE);
        if (ch != null)
            if (!ch.equals(""))
                titre=ch.toString();

        AppUtils.log(logTag,"onNotificationPosted "+sbn.getPackageName(),titre);
        handleNotification(sbn);
    }


    private void handleNotification(StatusBarNotification sbn) {
        // Clears the previous notification's values so they cannot leak into this one.
        titre="";
        text="";
        extraLines="";
        AppUtils.log(logTag,"IncomingNotification","IncomingNotification0");

        packageName = sbn.getPackageName();
        AppUtils.log(logTag,"IncomingNotification app",packageName);

        AppUtils.log(logTag,"IncomingNotification","IncomingNotification1");

        // AppUtils.onAppNotification is told about every package, including the two that are
        // skipped just below.
        AppUtils.onAppNotification(packageName);

        // Notifications from these two packages are dropped after the call above, so they are
        // never forwarded.
        if (packageName.equals("com.android.vending") | packageName.equals("com.android.providers.downloads"))
            return;


        if (packageName.equals("com.android.incallui")){

            CharSequence ch = sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE);
            if (ch != null) {
                AppUtils.logWithContext(context, logTag, "notificationTitle", ch.toString());

                if (!ch.equals(""))
                    titre = ch.toString();
            }

            // Clears the in-progress flag once the last recorded call is more than 30 s old.
            // Without this step, a flag left over from an earlier call would stop this caller from
            // being shown.
            if (AppUtils.elapsedSince(AppUtils.getStringSetting(context,"LastIncomingCaller","0"))>30000)
                AppUtils.putBooleanSetting(context,"CallInProgress",false);

            AppUtils.logBoolean(logTag,"H.rb(\"CallInProgress\", false)", AppUtils.getBooleanPref("CallInProgress", false));
            // Matches only a title whose second character (index 1) is '+', so a title that starts
            // with '+' does not match. Setting the flag right after showing the caller means later
            // updates of the same call notification are not shown again.
            if (titre!=null && titre.indexOf("+") == 1 && !AppUtils.getBooleanPref("CallInProgress", false)) {

                String contactnames = AppUtils.getContactNames(titre);
                AppUtils.showIncomingCall(contactnames);
                AppUtils.putBooleanPref("CallInProgress", true);
                AppUtils.putIntPref("CurrentPhoneState", 0);
                AppUtils.saveCurrentTime(this.context, "LastIncomingCaller");
            }
        } else {

            AppUtils.log(logTag,"IncomingNotification","IncomingNotification2");

            String notificationInfo = "id: " + sbn.getId() + " ticker: " + sbn.getNotification().tickerText;

            Bundle bundle = sbn.getNotification().extras;


            CharSequence ch = bundle.getCharSequence(Notification.EXTRA_TITLE);
            if (ch != null)
                if (!ch.equals(""))
                    titre = ch.toString();

            context.getString(R.string.settings2path);
            CharSequence ch2 = bundle.getCharSequence(Notification.EXTRA_TITLE_BIG);
            if (ch2 != null)
                notificationInfo += "title:" + ch2.toString();

            CharSequence ch3 = bundle.getCharSequence(Notification.EXTRA_SUMMARY_TEXT);
            if (ch3 != null)
                notificationInfo += "summary:" + ch3.toString();

            CharSequence[] textlines = bundle
                    .getCharSequenceArray(Notification.EXTRA_TEXT_LINES);

            ch = bundle.getCharSequence(Notification.EXTRA_TEXT);
            if (ch != null)
                if (!ch.equals("")) {
                    text = ch.toString();

                    // For this package only the last line of the text is kept: "a\nb\nc" becomes
                    // "c".
                    if (packageName.equals("com.google.android.talk")) {
                        String[] parts = text.split("\n");
                        text = parts[parts.length - 1];
                    }
                }
            AppUtils.log(logTag,"IncomingNotification","IncomingNotification3");

            // Keeps the main text as it was before the text-lines rules below may replace it.
            rawText=text;

            // The lines are joined with "::extra::" and each gets an index prefix: ["hi","yo"]
            // becomes "0:hi::extra::1:yo".
            if (textlines != null){
                for (int i = 0; i < textlines.length; i++) {
                    notificationInfo += "extra" + String.valueOf(i) + ":"
                            + textlines[i].toString();
                    if (i == 0){
                        extraLines=String.valueOf(i) + ":"
                                + textlines[i].toString();
                    } else{
                        extraLines=extraLines + "::extra::"+ String.valueOf(i) + ":"
                                + textlines[i].toString();
                    }
                }
                // When the first line is non-empty, it becomes the text that the package rules
                // below split.
                if (!textlines[0].equals("")){
                    text=textlines[0].toString();
                }

                // Splits at the first ":" into title and text: "Ann: hello" gives titre "Ann" and
                // text " hello", leading space kept.
                if (packageName.equals("com.google.android.apps.plus")) { // ajout titre dans le texte.
                    int ind = text.indexOf(":");
                    if (ind!=-1){
                        titre=text.substring(0,ind);
                        text=text.substring(ind+1);
                    }
                }
                // Splits at the first run of three spaces; the +3 skips the separator itself.
                if (packageName.equals("com.google.android.talk") | packageName.equals("com.android.email")) {
                    int ind = text.indexOf("   ");
                    if (ind!=-1){
                        titre=text.substring(0,ind);
                        text=text.substring(ind+3);
                    }
                }
                // Splits at the first " - ". A package listed in both this rule and the one above
                // gets the second split applied to the text left by the first.
                if (packageName.equals("com.google.android.talk") | packageName.equals("com.cloudmagic.mail")) {
                    int ind = text.indexOf(" - ");
                    if (ind!=-1){
                        titre=text.substring(0,ind);
                        text=text.substring(ind+3);
                    }
                }
                // For this package the text is reset to the first line after the splits, while any
                // title taken from those splits is kept.
                if (packageName.equals("com.google.android.talk")) {
                    AppUtils.logInt(logTag,"textlines.length ",textlines.length);

                    if (textlines.length>0) {
                        AppUtils.log(logTag,"textlines[ ",textlines[textlines.length-1].toString());
                        text=textlines[0].toString();
                    }
                }
                // For this package the last line wins, not the first.
                if (packageName.equals("com.whatsapp")) {
                    AppUtils.logInt(logTag,"textlines.length ",textlines.length);

                    if (textlines.length>0) {
                        AppUtils.log(logTag,"textlines[ ",textlines[textlines.length-1].toString());
                        text=textlines[textlines.length-1].toString();
                    }
                }

            }
            bundle.getCharSequence(Notification.EXTRA_INFO_TEXT);

            if (packageName.equals("com.whatsapp") && text.equals("Image") | text.equals("Picture")) {
                text="whatsappimage";
            }


            // In test mode the large icon is saved under "/testswapp/", with a file name made of
            // the package, the title and a timestamp.
            if (AppUtils.testMode){
                Bitmap notificationLargeIcon = (Bitmap) bundle.getParcelable(Notification.EXTRA_LARGE_ICON);
                AppUtils.logBooleanWithContext(context,logTag, "notificationLargeIcon", notificationLargeIcon!=null);
                if (notificationLargeIcon!=null)
                    AppUtils.saveBitmap(context, "/testswapp/",
                        packageName+" "+titre+AppUtils.getTimestamp(), notificationLargeIcon);
            }

            // skip notifications whose title/text was already forwarded for this app
            if (AppUtils.getStringSetting(context, "lastnotifromapp" + packageName, "").equals(titre+"/"+text)) {
                AppUtils.log(logTag, "already sent", "already sent");
            } else {
                // The pair is stored before posting, so the same title/text arriving again from
                // this package is skipped. A different pair in between resets the check.
                AppUtils.putStringSetting(context, "lastnotifromapp" + packageName, titre+"/"+text);
                AppUtils.putStringSetting(context, "lastnotifromapptime" + packageName, AppUtils.getTimestamp());
                AppUtils.log(logTag,"IncomingNotification","IncomingNotification4");
                postNotification();
                AppUtils.log(logTag,"IncomingNotification","IncomingNotification5");

            }

        }
    }

    private void postNotification() {
        AppUtils.log(logTag, "testNotif", "testNotif1");

        AppUtils.showStatus("Notification from " + packageName);
        // The id is the timestamp followed by the package name. contactName is the field that
        // carries over between notifications.
        NotificationItem notifElem = new NotificationItem(AppUtils.getTimestamp() + packageName, "app", packageName, titre, text, contactName, extraLines, rawText, Long.parseLong(AppUtils.getTimestamp()));

        AppUtils.logWithContext(context, logTag, "Notification " + packageName + " contact " + contactName, "titre " + titre + " texte " + text);
        AppUtils.log(logTag, "testNotif", "testNotif2");
        AppUtils.dispatchNotification(notifElem);

        AppUtils.log(logTag, "testNotif", "testNotif3");
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification arg0) {
        // The title read here is used only in the log line below.
        CharSequence ch = arg0.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE);
        if (ch != null)
            if (!ch.equals(""))
                titre=ch.toString();

        AppUtils.log(logTag,"onNotificationRemoved "+arg0.getPackageName(),titre);


    }




    /**
     * Handles commands sent in the "command" extra of the broadcast registered in onCreate; any
     * other value does nothing.
     */
    class NLServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context c, Intent intent) {
            if ("clearall".equals(intent.getStringExtra("command"))){
                // Asks the system to dismiss every clearable notification this listener can see.
                NLService.this.cancelAllNotifications();
            }
            else if("list".equals(intent.getStringExtra("command"))){
                // The listing is sent as separate broadcasts limited to this app's package: first
                // a separator line, then one numbered entry per active notification starting at 1,
                // then a closing marker.
                Intent i1 = new  Intent("com.sampledev.swapps.link.NOTIFICATION_LISTENER");
                i1.setPackage(getPackageName());
                i1.putExtra("notification_event","=====================");
                sendBroadcast(i1);
                int i=1;
                for (StatusBarNotification sbn : NLService.this.getActiveNotifications()) {
                    Intent i2 = new  Intent("com.sampledev.swapps.link.NOTIFICATION_LISTENER");
                    i2.setPackage(getPackageName());
                    i2.putExtra("notification_event",i +" " + sbn.getPackageName() + "n");
                    sendBroadcast(i2);
                    i++;
                }
                Intent i3 = new  Intent("com.sampledev.swapps.link.NOTIFICATION_LISTENER");
                i3.setPackage(getPackageName());
                i3.putExtra("notification_event","===== Notification List ====");
                sendBroadcast(i3);

            }

        }
    }


}
