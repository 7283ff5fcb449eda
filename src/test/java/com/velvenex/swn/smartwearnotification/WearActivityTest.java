/*
 * Exercises WearActivity on a watch configuration in two ways. One test clicks its two mute icons
 * and checks the next queued sound, the read-aloud flag and the vibrator. The other sends it local
 * Message strings. PeerMessages is reset before and settled after every test, and send idles the
 * main looper so each message is handled before the assertions that follow it.
 */
package com.velvenex.swn.smartwearnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.os.Vibrator;

import com.velvenex.swn.link.Receivers.PeerMessages;
import com.velvenex.swn.link.model.NotifAction;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPowerManager;


@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "watch")
public class WearActivityTest {

    @Before
    public void freshLocalBroadcasts() throws Exception {
        PeerMessages.reset();
    }

    private void send(String message) {
        // The message goes to WearActivity under the Message key; idling the main looper delivers
        // it before this method returns.
        AppUtils.sendLocal(RuntimeEnvironment.getApplication(), "WearActivity", "Message", message);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() throws Exception {
        PeerMessages.settle();
    }

    @Test
    public void theMutePageSilencesTheNextAlertAndTheReadAloudPageToggles() throws Exception {
        // setup runs the activity through create, start, resume and visible; the idle below drains
        // what those posted.
        ActivityController<WearActivity> controller = Robolectric.buildActivity(WearActivity.class).setup();
        WearActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        // Kept so the toggle checks hold whichever value storage held before the test.
        boolean readAloud = AppUtils.isReadAloudEnabled();
        NotifAction alert = new NotifAction();
        alert.setTone();
        alert.setValue("notifsounds/Bell0.mp3");
        DataLayerListenerServiceTest.playSoundsInTheHost();
        // Cleared so the assertNull below proves this queueSound made no player, rather than one
        // left over from earlier.
        MyApp.mediaPlayer = null;

        // First click mutes: the queued bell makes no player and the app reads as activated. The
        // second click undoes it, and the player then holds the bell asset.
        activity.firstMuteIcon.performClick();
        MyApp.queueSound(alert);
        PeerMessages.settle();
        assertNull(MyApp.mediaPlayer);
        assertTrue(AppUtils.isActivated(activity));
        activity.firstMuteIcon.performClick();
        MyApp.queueSound(alert);
        PeerMessages.settle();
        assertEquals(DataLayerListenerServiceTest.asset("notifsounds/Bell0.mp3"), shadowOf(MyApp.mediaPlayer).getDataSource());
        // The first icon leaves read-aloud alone; only the second icon flips it.
        assertEquals(readAloud, AppUtils.isReadAloudEnabled());
        activity.secondMuteIcon.performClick();
        assertNotEquals(readAloud, AppUtils.isReadAloudEnabled());
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // The shadow vibrator keeps the duration of the last vibrate call, here 100 ms.
        assertEquals(100, shadowOf(vibrator).getMilliseconds());
        controller.destroy();
    }

    @Test
    public void itsMessagesKeepTheScreenOnStartTheServicesAndExit() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadowApp = shadowOf(app);
        WearActivity activity = Robolectric.buildActivity(WearActivity.class).setup().get();
        // Drains the activities the watch start-up launched, so the check after startservices sees
        // only what that message launched.
        while (shadowApp.getNextStartedActivity() != null) {
            // drop what the watch start-up launched
        }

        send("STAYON");
        // The most recently created wake lock must be held after STAYON and released after
        // STAYONOFF.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        send("STAYONOFF");
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        send("startservices");
        assertEquals(LaunchActivity.class.getName(), shadowApp.getNextStartedActivity().getComponent().getClassName());

        send("exit");
        // Each default is the opposite of the expected value, so a key the exit message never
        // wrote fails the check.
        assertTrue(AppUtil.getBoolean(app, "mustexit", false));
        assertFalse(AppUtil.getBoolean(app, "wearactivityshown", true));
        send("exit2");
        assertTrue(activity.isFinishing());
    }
}
