/*
 * Robolectric tests of the receivers and services the system starts. Each test feeds them the
 * intent the system would send: phone state, battery, package events, boot, screen and activity
 * recognition. setUp resets the captured peer messages and then registers two local receivers. One
 * collects what is handed to the sender service, parsed as WearMessage objects; the other collects
 * local messages to the app list. Helpers send each system intent and drain the main looper, and
 * sent and sounds pick the captured messages by text. Contacts stands in for the device's contacts
 * provider with a single person.
 */
package com.velvenex.swn.link.Receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.velvenex.swn.link.model.NotifAction;
import com.velvenex.swn.link.model.NotifItem;
import com.velvenex.swn.link.store.WearMessage;
import com.velvenex.swn.smartwearnotification.AppUtils;
import com.velvenex.swn.smartwearnotification.MyApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The receivers and services the system starts: each gets the intent the system would send. */
@RunWith(RobolectricTestRunner.class)
public class SystemReceiversTest {

    private Application app;
    // what is handed to SendMessageService for the paired device, and local messages to the app list
    private final List<WearMessage> toPeer = new ArrayList<>();
    private final List<String> toAppList = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        PeerMessages.reset();
        // These receivers are registered after PeerMessages.reset, which replaces the
        // LocalBroadcastManager instance; registered before it, they would sit on the dropped
        // instance.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The "Data" extra holds the whole message, parsed the same way the sender would
                // receive it.
                toPeer.add(new WearMessage(context, intent.getStringExtra("Data")));
            }
        }, new IntentFilter("SendMessageService"));
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                toAppList.add(intent.getStringExtra("Message"));
            }
        }, new IntentFilter("ApplicationsFragment"));
    }

    @After
    public void tearDown() throws Exception {
        PeerMessages.settle();
    }

    @Test
    public void callReceiverShowsAnAcceptedCallerAndClearsTheCallWhenItEnds() {
        // Registers Contacts under the contacts authority, so the phone-number lookup made for a
        // ringing call reaches it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // a message rule alone does not make Ann an accepted caller
        saveRule("contact", "Ann Lee", "notifsounds/bell0.mp3", "");
        // The number resolves to the stored contact, but only a "contact" rule exists, so no call
        // is marked in progress and no sound is sent.
        call(TelephonyManager.EXTRA_STATE_RINGING, "+15550100");
        assertFalse(AppUtils.getBooleanPref(app, "CallInProgress", false));
        assertEquals(0, sounds().size());
        saveRule("call", "Ann Lee", "notifsounds/ring0.mp3", "");

        // Ann's call rule rings on the watch, then her name is spoken
        call(TelephonyManager.EXTRA_STATE_RINGING, "+15550100");
        assertTrue(AppUtils.getBooleanPref(app, "CallInProgress", false));
        // Two NotifAction values, in order: the call rule's ringtone, then the caller's name to be
        // spoken.
        assertEquals(Arrays.asList("notifsounds/ring0.mp3", "Ann Lee"), sounds());
        assertTrue(new NotifAction(sent("NotifAction").get(0)).isCallRing());

        // An idle state with no number ends the call, clears the in-progress flag and sends one
        // "stopRingtone".
        call(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertFalse(AppUtils.getBooleanPref(app, "CallInProgress", true));
        assertEquals(1, sent("stopRingtone").size());
    }

    @Test
    public void lowBatteryAlertsOncePerChargeAndOnlyWhenEnabled() {
        saveRule("app", "batfullphone", "notifsounds/full0.mp3", "");

        // The level climbs to 100 and is reported full twice, yet only one full-charge alert is
        // sent.
        battery(90);
        battery(100);
        battery(100);
        // ACTION_BATTERY_LOW is sent as a plain broadcast, and no rule exists for it, so it adds
        // no sound.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        shadowOf(Looper.getMainLooper()).idle();

        // one alert for the full charge; the low-battery alert has no rule
        assertEquals(Arrays.asList("notifsounds/full0.mp3"), sounds());
        // Battfullok drops to false after the full-charge alert, and falling back to 60 % sets it
        // true again.
        assertFalse(AppUtils.getBooleanPref(app, "Battfullok", true));
        battery(60);
        assertTrue(AppUtils.getBooleanPref(app, "Battfullok", false));
    }

    @Test
    public void modApkReceiverRefreshesTheAppListForANewAppButNotForAnUpdate() throws Exception {
        packageEvent(Intent.ACTION_PACKAGE_ADDED, "com.example.fresh");
        // The app list refresh arrives within 31 s of the install.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(Arrays.asList("appsupdated"), toAppList);

        // an update: removed then added again
        packageEvent(Intent.ACTION_PACKAGE_REMOVED, "com.example.chat");
        packageEvent(Intent.ACTION_PACKAGE_ADDED, "com.example.chat");
        // After a remove and an add of the same package, even 181 s later the list holds only the
        // first "appsupdated".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(181));
        assertEquals(1, toAppList.size());
    }

    @Test
    public void bootStartsTheScreenServiceWhichFollowsTheScreen() throws Exception {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // Boot writes "0" as the device type, a value that differs from the "-1" default the test
        // reads it with.
        assertEquals("0", AppUtils.getStringPref(app, "devicetype", "-1"));
        Intent started;
        // Skips the other services boot started until the intent for ScreenOnOffService comes up.
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(ScreenOnOffService.class.getName()));

        ServiceController<ScreenOnOffService> screen = Robolectric.buildService(ScreenOnOffService.class, started).create().startCommand(0, 1);
        assertTrue(AppUtils.getBooleanPref(app, "ScreenOnOffServiceRunning", false));
        // lastScreenEvent is cleared, so the check after screen-on shows the service wrote it.
        MyApp.lastScreenEvent = "";
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(MyApp.screenOn);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MyApp.screenOn);
        assertNotEquals("", MyApp.lastScreenEvent);
        screen.destroy();
        // Destroying the service clears its running flag.
        assertFalse(AppUtils.getBooleanPref(app, "ScreenOnOffServiceRunning", true));
    }

    @Test
    public void activityRecognitionKeepsAConfidentActivity() throws Exception {
        // MyApp connects the recognition client 3 s after the phone's start
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // With FLAG_NO_CREATE this is null unless a matching PendingIntent already exists, so a
        // non-null value shows the client asked for updates.
        PendingIntent updates = PendingIntent.getService(app, 0, new Intent(app, ActivityRecognizedService.class), PendingIntent.FLAG_NO_CREATE);
        assertNotNull(updates);

        recognized(updates, new DetectedActivity(DetectedActivity.WALKING, 80));
        recognized(updates, new DetectedActivity(DetectedActivity.STILL, 40));
        // The 80 % walking result is kept. The 40 % still result does not replace it and sends no
        // second "UserActivity".
        assertEquals(DetectedActivity.WALKING, AppUtils.getIntPref(app, "CurrentUserActivity", -1));
        assertEquals(Arrays.asList(String.valueOf(DetectedActivity.WALKING)), sent("UserActivity"));
    }

    private void recognized(PendingIntent updates, DetectedActivity activity) throws Exception {
        // The fill-in intent adds the recognition result to the PendingIntent's intent under the
        // "ActivityRecognitionResult" extra.
        updates.send(app, 0, new Intent().putExtra("ActivityRecognitionResult",
                new ActivityRecognitionResult(Arrays.asList(activity))));
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(ActivityRecognizedService.class.getName()));
        // onHandleIntent is called directly on the test thread with the intent the PendingIntent
        // started.
        ActivityRecognizedService service = Robolectric.buildService(ActivityRecognizedService.class, started).create().get();
        service.onHandleIntent(started);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void saveRule(String type, String target, String sound, String pattern) {
        // The rule is built from its serialized type and target, then given a sound and a
        // vibration pattern ref; every call in this file passes an empty pattern.
        NotifItem rule = new NotifItem("::type::" + type + "::type::::target::" + target + "::target::");
        rule.setNotifSound(sound);
        rule.setVpatternRef(pattern);
        AppUtils.saveItem(rule);
    }

    private void call(String state, String number) {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        shadowOf(Looper.getMainLooper()).idle();
    }

    // the sticky battery state, also delivered to the receiver MyApp registers
    private void battery(int level) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100));
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Robolectric registers manifest receivers by action only, so an intent with data goes to
    // the receiver the package manager finds for it, as the system does.
    private void packageEvent(String action, String pkg) throws Exception {
        Intent intent = new Intent(action, Uri.parse("package:" + pkg));
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        // The package manager must resolve ModApkReceiver first; its onReceive is then called with
        // the intent, data included.
        assertEquals(ModApkReceiver.class.getName(), receivers.get(0).activityInfo.name);
        new ModApkReceiver().onReceive(app, intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> sent(String text) {
        List<String> data = new ArrayList<>();
        for (WearMessage message : toPeer) {
            // The message text must match exactly, unlike PeerMessages.intents, which also matches
            // by prefix.
            if (text.equals(message.getMessageText())) {
                data.add(message.getMessageData());
            }
        }
        return data;
    }

    private List<String> sounds() {
        List<String> values = new ArrayList<>();
        for (String data : sent("NotifAction")) {
            values.add(new NotifAction(data).getValue());
        }
        return values;
    }

    // the device's contacts: one person with one number
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The one column is the display name. The test number gets one row with the contact's
            // name, and any other number gets an empty cursor.
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME});
            if ("+15550100".equals(uri.getLastPathSegment())) {
                cursor.addRow(new Object[]{"Ann Lee"});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
