/*
 * Runs phone and watch in one process and checks what passes between them. The sender service
 * posts messages to PeerMessages, and the test waits for each one with await. The test then
 * switches the qualifiers to "+watch" where the watch should handle them and replays them as
 * intents into DataLayerListenerService through deliver. State in MyApp and PeerMessages is
 * static, so setUp clears it and tearDown calls settle so a sound thread from one test cannot run
 * into the next. Results are read from the shadows of the media player, vibrator and TextToSpeech,
 * and from saved prefs.
 */
package com.velvenex.swn.smartwearnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.os.Environment;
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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataLayerListenerServiceTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Robolectric builds a new Application for each test, but static fields live on in the
        // same JVM, so the queue, current sound and peer messages left by an earlier test are
        // cleared here.
        PeerMessages.reset();
        MyApp.soundQueue.clear();
        MyApp.currentSound = null;
        playSoundsInTheHost();
    }

    /**
     * Static so HourlyBeepTest can use the same player setup. MediaInfo(0, 0) gives zero duration
     * and zero preparation delay, so a started sound reaches PLAYBACK_COMPLETED at once. The
     * transform keys descriptor sources by offset alone, and asset builds its expected value with
     * the same key.
     */
    static void playSoundsInTheHost() {
        // the host has no audio decoder: every sound ends as it starts
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(0, 0));
        // the assets lie in one file: the host's player names each one by its offset there
        DataSource.setFileDescriptorTransform((file, offset) -> "asset at " + offset);
    }

    @After
    public void tearDown() throws Exception {
        PeerMessages.settle();
    }

    @Test
    public void forwardedNotificationIsQueuedOnTheWatchAndLandsInTheHistory() throws Exception {
        // the phone's side: a rule with a sound and a vibration pattern, the watch seen connected
        AppUtils.saveVibratePattern(new VibratePattern("short;2,0,2"));
        NotifItem rule = new NotifItem("app");
        rule.setTarget("com.example.chat");
        rule.setNotifSound("notifsounds/Bell0.mp3");
        rule.setVpatternRef("short");
        AppUtils.saveItem(rule);
        AppUtils.putBooleanPref(app, "isWatchConnected", true);
        AppUtils.putBooleanPref(app, "enablehistoryenabled", true);
        Robolectric.buildService(SendMessageService.class).create();
        // The swap id "7com.example.chat" is what the history loop at 103 looks for.
        NotificationItem notification = new NotificationItem("7com.example.chat", "app", "com.example.chat", "Ann", "See you at 8", "", "", "", 7L);
        AppUtils.dispatchNotification(notification);

        // the watch's side gets the rule's sound and vibration
        PeerMessages.await("NotifAction", 1);
        PeerMessages.await("playVPattern", 1);
        // "+watch" appends the watch UI mode to the current qualifiers, so code that checks the
        // configuration takes its watch branch from here on.
        RuntimeEnvironment.setQualifiers("+watch");
        deliver(PeerMessages.intents("NotifAction"));
        deliver(PeerMessages.intents("playVPattern"));
        // the tone plays on a thread of its own: once the watch is done, its player has played it
        PeerMessages.settle();
        assertEquals("the watch's player got the rule's tone", asset("notifsounds/Bell0.mp3"), shadowOf(MyApp.mediaPlayer).getDataSource());
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, shadowOf(MyApp.mediaPlayer).getState());
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(AppUtils.stepDuration(2), shadowOf(vibrator).getMilliseconds());

        // and reports back to the history the phone keeps, up to the tone's end
        List<Intent> reports = PeerMessages.intents("updateHistoryItem");
        assertFalse(reports.isEmpty());
        deliver(reports);
        NotificationItem entry = null;
        for (NotificationItem item : MyApp.notifHistory) {
            entry = item.getSwapId().equals("7com.example.chat") ? item : entry;
        }
        assertEquals("See you at 8", entry.getMessage());
        // The status itself is the failure message, so a failed check shows what was recorded.
        assertTrue(entry.getPlayStatus(), entry.getPlayStatus().contains("Received on watch"));
        assertTrue(entry.getPlayStatus(), entry.getPlayStatus().contains("Finished Playing"));
    }

    @Test
    public void longNotificationGoesInPartsAndIsPutBackTogetherOnTheWatch() throws Exception {
        // the phone's side: a rule that reads the notification aloud on the watch
        String text = "";
        while (text.length() < 2500) {
            text += "The meeting moved to room 4 at noon, bring the slides and the printed budget. ";
        }
        NotifItem rule = new NotifItem("app");
        rule.setTarget("com.example.mail");
        AppUtils.saveItem(rule);
        AppUtils.putBooleanPref(app, "readaloudenabled", true);
        Robolectric.buildService(SendMessageService.class).create();
        // This fresh list becomes the phone's part store, captured at 126 before the watch's list
        // replaces it.
        MyApp.messageParts = new ArrayList<>();
        AppUtils.dispatchNotification(new NotificationItem("8com.example.mail", "app", "com.example.mail", "Bob", text, "", "", "", 8L));

        // the loopback runs both devices in one process: each one keeps its own parts
        List<BigMessage> phoneParts = MyApp.messageParts;
        List<BigMessage> watchParts = new ArrayList<>();
        PeerMessages.await("BigMessagePart", 1);
        // The first part carries the total part count at position 2 of its PairList.
        int count = Integer.parseInt(new PairList(PeerMessages.messages("BigMessagePart").get(0).getMessageData()).getValueAt(2));
        assertTrue(count > 2);
        for (int part = 0; part < count; part++) {
            // the watch takes a part and asks the phone for the next one
            PeerMessages.await("BigMessagePart", part + 1);
            // Swaps in the watch's list before its delivery, and the phone's list back before the
            // phone answers, so neither side sees the other's parts.
            MyApp.messageParts = watchParts;
            // subList delivers only the newest part, not the ones already handled.
            deliver(PeerMessages.intents("BigMessagePart").subList(part, part + 1));
            if (part + 1 < count) {
                PeerMessages.await("getBigMessagePart", part + 1);
                MyApp.messageParts = phoneParts;
                deliver(PeerMessages.intents("getBigMessagePart").subList(part, part + 1));
            }
        }

        // and reads it aloud, on its sound thread
        PeerMessages.settle();
        assertEquals(count - 1, PeerMessages.intents("getBigMessagePart").size());
        // The spoken text is the contact name between spaces followed by the whole text put back
        // together from all parts.
        assertEquals(" Bob " + text, shadowOf(MyApp.tts).getLastSpokenText());
    }

    @Test
    public void startHandshakeIsAnsweredAndFirstLaunchFollowsIt() throws Exception {
        // The activity exists before the handshake so the handshake can set its tip text, checked
        // at 160.
        FirstLaunch firstLaunch = Robolectric.buildActivity(FirstLaunch.class).setup().get();
        // the sender says "/start" to the paired device as it comes up
        Robolectric.buildService(SendMessageService.class).create();
        PeerMessages.await("/start", 1);

        deliver(PeerMessages.intents("/start"));
        PeerMessages.settle();
        assertEquals(1, PeerMessages.messages("ok").size());
        assertTrue(AppUtils.getBooleanPref(app, "firstwearrundone", false));
        assertEquals(app.getString(R.string.duringinstallsend),
                ((TextView) firstLaunch.findViewById(R.id.texttip)).getText().toString());

        // once set up, the handshake also hands over the phone's unread SMS
        deliver(PeerMessages.intents("/start"));
        PeerMessages.settle();
        // Each "/start" gets its own "ok", so two deliveries give two; SmsList appears only on the
        // second.
        assertEquals(2, PeerMessages.messages("ok").size());
        assertEquals(1, PeerMessages.messages("SmsList").size());
    }

    @Test
    public void watchFirstStartSaysItIsInstalledAndThePhonesFirstLaunchIsDone() throws Exception {
        FirstLaunch firstLaunch = Robolectric.buildActivity(FirstLaunch.class).setup().get();
        // the watch app's first start: its sender service comes up after it
        RuntimeEnvironment.setQualifiers("+watch");
        ((MyApp) app).onCreate();
        Robolectric.buildService(SendMessageService.class).create();
        PeerMessages.await("WearInstalled", 1);
        // Back to the phone's configuration, so WearInstalled is handled as the phone.
        RuntimeEnvironment.setQualifiers("");
        deliver(PeerMessages.intents("WearInstalled"));
        // Runs work posted to the main looper by the handler, after which the activity is
        // finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppUtils.getBooleanPref(app, "firstlaunchdone", false));
        assertTrue(firstLaunch.isFinishing());
    }

    @Test
    public void userSoundTheWatchLacksComesOverAChannelAndPlays() throws Exception {
        // The path both sides use: external storage, then the user sounds folder from resources,
        // then the file name.
        File sound = new File(Environment.getExternalStorageDirectory() + app.getString(R.string.usersoundspath) + "voice.mp3");
        Robolectric.buildService(SendMessageService.class).create();
        NotifAction tone = new NotifAction();
        tone.setTone();
        tone.setValue("voice.mp3");
        AppUtils.sendAction(tone, true);
        PeerMessages.await("NotifAction", 1);

        // the watch, its screen shown, lacks the file and asks the phone for it
        RuntimeEnvironment.setQualifiers("+watch");
        Robolectric.buildActivity(WearActivity.class).setup();
        deliver(PeerMessages.intents("NotifAction"));
        PeerMessages.await("RequestSound", 1);
        // it asks on the tone's thread, then notes the sound it waits for
        PeerMessages.settle();

        // the phone has it (both devices see one storage here) and sends it over a channel
        sound.getParentFile().mkdirs();
        Files.write(sound.toPath(), new byte[]{1, 2, 3});
        deliver(PeerMessages.intents("RequestSound"));
        // The channel message uses the file's full path as its key.
        PeerMessages.await(sound.getPath(), 1);
        deliver(PeerMessages.intents(sound.getPath()));
        shadowOf(Looper.getMainLooper()).idle();
        // A plain file, so the expected data source is its path rather than an asset descriptor
        // key.
        assertEquals(DataSource.toDataSource(sound.getPath()), shadowOf(MyApp.mediaPlayer).getDataSource());
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, shadowOf(MyApp.mediaPlayer).getState());
    }

    @Test
    public void aRingtoneInterruptsTheSoundThatPlays() throws Exception {
        // A busy flag and a marked play time with no player mimic a sound still playing; the
        // noWait tone must still reach a new player.
        MyApp.mediaPlayer = null;
        MyApp.soundBusy = true;
        Helper.markTime(app, "isplayingSoundset");
        NotifAction ring = new NotifAction();
        ring.setTone();
        ring.setNoWait(true);
        ring.setValue("notifsounds/Chime0.mp3");
        MyApp.queueSound(ring);
        PeerMessages.settle();
        assertEquals(asset("notifsounds/Chime0.mp3"), shadowOf(MyApp.mediaPlayer).getDataSource());
    }

    @Test
    public void unparsableMessageIsDropped() {
        // Has no assertion: the test passes as long as delivering a path that cannot be parsed
        // throws nothing.
        deliver(Collections.singletonList(new Intent("com.google.android.gms.wearable.MESSAGE_RECEIVED").putExtra("path", "not a message$0")));
    }

    // The data source the watch's player gets for an asset (see playSoundsInTheHost).
    static DataSource asset(String path) throws Exception {
        // openFd gives the asset's start offset and length inside the packed file;
        // try-with-resources closes the descriptor after its values are read.
        try (AssetFileDescriptor file = RuntimeEnvironment.getApplication().getAssets().openFd(path)) {
            return DataSource.toDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
        }
    }

    private static void deliver(List<Intent> intents) {
        for (Intent intent : intents) {
            // Each intent gets a fresh service instance; startCommand(0, 1) passes flags 0 and
            // start id 1 and runs onStartCommand on the test thread.
            Robolectric.buildService(DataLayerListenerService.class, intent).create().startCommand(0, 1);
        }
    }
}
