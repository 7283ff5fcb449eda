/*
 * Each test makes the phone side save something, then deletes that key from the shared
 * preferences. carryToWatch then relays data-layer messages between the two sides until the key is
 * written again, this time by the watch. The test finally compares the stored value with the
 * phone's copy and checks what the watch told its overlays. Every overlay broadcast lands in told
 * as "action:Message", so a test can look for one exact notification.
 */
package com.velvenex.swn.smartwearnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.velvenex.swn.link.Receivers.PeerMessages;
import com.velvenex.swn.link.Receivers.SendMessageService;
import com.velvenex.swn.link.model.BigMessage;
import com.velvenex.swn.link.model.ItemPanel;
import com.velvenex.swn.link.model.ItemTouchArea;
import com.velvenex.swn.link.model.NotifItem;
import com.velvenex.swn.link.model.PanelSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * What the phone's editors save reaches the watch through the data layer's loopback and is
 * stored where the watch's overlays read it. Both devices run in this process, so the phone's
 * copy is dropped before the watch takes the message.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    private Application app;
    /**
     * Filled by the overlays receiver in arrival order. A test clears it when only broadcasts from
     * the watch side should count.
     */
    private final List<String> told = new ArrayList<String>();
    /**
     * One receiver is registered under both overlay actions, so a single list records both.
     */
    private final BroadcastReceiver overlays = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            told.add(intent.getAction() + ":" + intent.getStringExtra("Message"));
        }
    };

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Reset here and settled in tearDown, so every test is bracketed by the same two
        // PeerMessages calls.
        PeerMessages.reset();
        AppUtils.putBooleanPref(app, "isWatchConnected", true);
        // Only created, never sent a start command.
        Robolectric.buildService(SendMessageService.class).create();
        LocalBroadcastManager.getInstance(app).registerReceiver(overlays, new IntentFilter("SlideViewService"));
        LocalBroadcastManager.getInstance(app).registerReceiver(overlays, new IntentFilter("TouchAreasService"));
    }

    @After
    public void tearDown() throws Exception {
        PeerMessages.settle();
    }

    @Test
    public void panelSetMadeByTheEditorAfterTheFirstSyncIsStoredOnTheWatch() throws Exception {
        // the phone's first install syncs with the watch; the editor then makes the default set
        Robolectric.buildActivity(StartActivity.class).setup();
        Robolectric.buildActivity(PhoneActivity.class).setup();
        // Sent after PhoneActivity is set up, so its receiver is in place. The idle delivers the
        // broadcast and lets the editor save ItemPageSet1.
        AppUtils.sendLocal(app, "PhoneActivity", "Message", "refreshfragment");
        shadowOf(Looper.getMainLooper()).idle();
        String onPhone = AppUtils.getStringPref(app, "ItemPageSet1", "");
        assertFalse(onPhone.equals(""));

        // Without this removal the key is already non-empty, and carryToWatch would return at once
        // without relaying anything.
        AppUtils.getPrefs(app).edit().remove("ItemPageSet1").commit();
        carryToWatch("ItemPageSet1");
        assertEquals(onPhone, AppUtils.getStringPref(app, "ItemPageSet1", ""));
        // The set the watch rebuilt must hold exactly three panels.
        assertEquals(3, AppUtils.loadPanelSet(app, "1").getItemPanels().size());
        assertTrue(told.contains("SlideViewService:newItemPageSet"));
    }

    @Test
    public void touchAreasSavedOnThePhoneAreStoredOnTheWatch() throws Exception {
        AppUtils.saveTouchAreas(app, Collections.singletonList(new ItemTouchArea(app, "1:0")), "0");
        String onPhone = AppUtils.getStringPref(app, "TouchAreas", "");
        // Drops the broadcasts from the phone-side save, so the check below sees only what the
        // watch's handling sent.
        told.clear();

        AppUtils.getPrefs(app).edit().remove("TouchAreas").commit();
        carryToWatch("TouchAreas");
        assertEquals(onPhone, AppUtils.getStringPref(app, "TouchAreas", ""));
        assertEquals(1, AppUtils.loadTouchAreas(app).size());
        assertTrue(told.contains("TouchAreasService:updatefromphone"));
    }

    @Test
    public void groupSavedOnThePhoneIsStoredOnTheWatchAndItsOverlayTold() throws Exception {
        // Marks the first sync as done, the same state WatchEditorsTest starts from.
        AppUtils.putBooleanPref(app, "sendInitDatatoWeardone", true);
        // The group ref "-1;5" also appears in the key suffix and in the widgetgroup list the
        // watch must end up with.
        PanelSet group = new PanelSet(app, "-1;5", "::ref::-1;5::ref::", true);
        group.setSinglePanel(new ItemPanel(true, "-1;5"));
        group.saveIfNeeded(app);
        String onPhone = AppUtils.getStringPref(app, "ItemPageSet-1;5", "");

        AppUtils.getPrefs(app).edit().remove("ItemPageSet-1;5").commit();
        carryToWatch("ItemPageSet-1;5");
        assertEquals(onPhone, AppUtils.getStringPref(app, "ItemPageSet-1;5", ""));
        assertEquals(Collections.singletonList("-1;5"), AppUtils.loadStringList(app, "widgetgroup"));
        assertTrue(told.contains("SlideViewService:updateWidgetGroup"));
    }

    @Test
    public void rulesTheWatchAsksForAtItsStartReachItAndItsLowBatteryRulePlays() throws Exception {
        // The rule targets lowbatwatch; its sound is checked at the end of the test.
        NotifItem rule = new NotifItem("::type::app::type::::target::lowbatwatch::target::");
        rule.setNotifSound("notifsounds/Chime0.mp3");
        AppUtils.saveItem(rule);
        String onPhone = AppUtils.getStringPref(app, "AllNotifsList", "");

        // a start of the watch app after its first asks for the rules four seconds in
        RuntimeEnvironment.setQualifiers("+watch");
        AppUtils.putBooleanPref(app, "firststartdone", true);
        ((MyApp) app).onCreate();
        // Exactly the four seconds are advanced, so the delayed request is due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        PeerMessages.await("RequestNotifList", 1);
        // The watch's captured request is handed to a listener service, whose answer carryToWatch
        // then relays.
        Robolectric.buildService(DataLayerListenerService.class, PeerMessages.intents("RequestNotifList").get(0)).create().startCommand(0, 1);
        AppUtils.getPrefs(app).edit().remove("AllNotifsList").commit();
        carryToWatch("AllNotifsList");
        assertEquals(onPhone, AppUtils.getStringPref(app, "AllNotifsList", ""));

        // The queue is emptied so the only sound the battery broadcast can set up is the rule's
        // Chime0.
        MyApp.soundQueue.clear();
        DataLayerListenerServiceTest.playSoundsInTheHost();
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        // Settled before reading the player, so the broadcast's work has finished.
        PeerMessages.settle();
        assertEquals(DataLayerListenerServiceTest.asset("notifsounds/Chime0.mp3"), shadowOf(MyApp.mediaPlayer).getDataSource());
    }

    // Hands every message the two devices send each other to the other one's listener until the
    // watch has stored this key. A long message goes in parts, each kept by the device that has it.
    private void carryToWatch(String key) throws Exception {
        // The phone keeps the global list MyApp already holds, while the watch gets an empty one.
        // MyApp.messageParts is switched to the right list before each message is handled.
        List<BigMessage> phoneParts = MyApp.messageParts;
        List<BigMessage> watchParts = new ArrayList<BigMessage>();
        // The limit is wall-clock time, not looper time, because the loop also sleeps in real
        // time.
        long deadline = System.currentTimeMillis() + 10000;
        while (AppUtils.getStringPref(app, key, "").equals("")) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("in 10 s the watch did not store " + key);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Intent next;
            while ((next = shadowOf(app).getNextStartedService()) != null) {
                // Started services without a path extra are taken off the queue but not handled.
                if (next.getStringExtra("path") != null) {
                    // A request for a part is answered from the phone's parts. Every other
                    // message, including the parts themselves, is handled against the watch's
                    // list.
                    MyApp.messageParts = next.getStringExtra("path").contains("::getBigMessagePart::") ? phoneParts : watchParts;
                    Robolectric.buildService(DataLayerListenerService.class, next).create().startCommand(0, 1);
                }
            }
            // Gives real time to work outside the main looper before the key is polled again.
            Thread.sleep(10);
        }
        // Restores the phone's list so that later code and tests see MyApp as it was.
        MyApp.messageParts = phoneParts;
        shadowOf(Looper.getMainLooper()).idle();
    }
}
