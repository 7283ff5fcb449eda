package com.velvenex.swn.smartwearnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.TextView;

import com.velvenex.swn.link.Receivers.PeerMessages;
import com.velvenex.swn.link.Receivers.SendMessageService;
import com.velvenex.swn.link.model.BigMessage;
import com.velvenex.swn.link.model.NotifAction;
import com.velvenex.swn.link.model.NotifItem;
import com.velvenex.swn.link.model.PairList;
import com.velvenex.swn.link.model.VibratePattern;
import com.velvenex.swn.link.store.NotificationItem;
import com.velvenex.swn.link.store.WearMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataLayerListenerServiceTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        PeerMessages.reset();
        MyApp.soundQueue.clear();
        MyApp.currentSound = null;
    }

    @Test
    public void forwardedNotificationIsQueuedOnTheWatchAndLandsInTheHistory() throws Exception {
        // the phone's side: a rule with a sound and a vibration pattern, the watch seen connected
        AppUtils.saveVibratePattern(new VibratePattern("short;2,0,2"));
        NotifItem rule = new NotifItem("app");
        rule.setTarget("com.example.chat");
        rule.setNotifSound("notifsounds/bell0.mp3");
        rule.setVpatternRef("short");
        AppUtils.saveItem(rule);
        AppUtils.putBooleanPref(app, "isWatchConnected", true);
        AppUtils.putBooleanPref(app, "enablehistoryenabled", true);
        Robolectric.buildService(SendMessageService.class).create();
        NotificationItem notification = new NotificationItem("7com.example.chat", "app", "com.example.chat", "Ann", "See you at 8", "", "", "", 7L);
        AppUtils.dispatchNotification(notification);

        // the watch's side gets the rule's sound and vibration
        PeerMessages.await("NotifAction", 1);
        PeerMessages.await("playVPattern", 1);
        RuntimeEnvironment.setQualifiers("+watch");
        deliver(PeerMessages.intents("NotifAction"));
        deliver(PeerMessages.intents("playVPattern"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("notifsounds/bell0.mp3", MyApp.currentSound.getValue());
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(AppUtils.stepDuration(2), shadowOf(vibrator).getMilliseconds());

        // and reports back to the history the phone keeps
        PeerMessages.await("updateHistoryItem", 1);
        List<Intent> reports = PeerMessages.intents("updateHistoryItem");
        assertFalse(reports.isEmpty());
        deliver(reports);
        NotificationItem entry = null;
        for (NotificationItem item : MyApp.notifHistory) {
            entry = item.getSwapId().equals("7com.example.chat") ? item : entry;
        }
        assertEquals("See you at 8", entry.getMessage());
        assertTrue(entry.getPlayStatus(), entry.getPlayStatus().contains("Received on watch"));
    }

    @Test
    public void bigMessageArrivesInPartsAndIsPutBackTogether() throws Exception {
        NotifAction speech = new NotifAction();
        speech.setSpeech();
        speech.setValue("The meeting moved to room 4 at noon, bring the slides and the printed budget");
        BigMessage big = new BigMessage(new WearMessage(app, "NotifAction", speech.serialize()).serialize(), 300);
        Robolectric.buildService(SendMessageService.class).create();

        big.sendPart(0);
        int part = 0;
        boolean more = true;
        while (more) {
            PeerMessages.await("BigMessagePart", part + 1);
            deliver(PeerMessages.intents("BigMessagePart").subList(part, part + 1));
            PeerMessages.await("getBigMessagePart", part + 1);
            List<WearMessage> requests = PeerMessages.messages("getBigMessagePart");
            more = requests.size() > part;
            if (more) {
                // the watch asks for the next part; the phone's BigMessage answers with it
                PairList request = new PairList(requests.get(part).getMessageData());
                assertEquals(big.getMessageId(), request.getValueAt(1));
                part = Integer.parseInt(request.getValueAt(2));
                big.sendPart(part);
            }
        }

        assertTrue(part > 1);
        assertEquals(speech.getValue(), MyApp.currentSound.getValue());
    }

    @Test
    public void startHandshakeIsAnsweredAndFirstLaunchFollowsIt() throws Exception {
        FirstLaunch firstLaunch = Robolectric.buildActivity(FirstLaunch.class).setup().get();
        // the sender says "/start" to the paired device as it comes up
        Robolectric.buildService(SendMessageService.class).create();
        PeerMessages.await("/start", 1);

        deliver(PeerMessages.intents("/start"));
        shadowOf(Looper.getMainLooper()).idle();
        PeerMessages.await("ok", 1);
        assertEquals(1, PeerMessages.messages("ok").size());
        assertTrue(AppUtils.getBooleanPref(app, "firstwearrundone", false));
        assertEquals(app.getString(R.string.duringinstallsend),
                ((TextView) firstLaunch.findViewById(R.id.texttip)).getText().toString());

        // once set up, the handshake also hands over the phone's unread SMS
        deliver(PeerMessages.intents("/start"));
        PeerMessages.await("SmsList", 1);
        assertEquals(2, PeerMessages.messages("ok").size());
        assertEquals(1, PeerMessages.messages("SmsList").size());
    }

    private static void deliver(List<Intent> intents) {
        for (Intent intent : intents) {
            Robolectric.buildService(DataLayerListenerService.class, intent).create().startCommand(0, 1);
        }
    }
}
