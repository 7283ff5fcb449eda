/*
 * Checks the hourly beep on the watch, with the whole class under the "watch" qualifier. A saved
 * rule targets hourlybeep with a sound and a vibration pattern. checkHourlyBeep must then schedule
 * an alarm at the next full hour. Firing it plays the sound and vibration and schedules the next
 * alarm, and with no rules the check removes the alarm.
 */
package com.velvenex.swn.smartwearnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.os.Vibrator;

import com.velvenex.swn.link.Receivers.PeerMessages;
import com.velvenex.swn.link.model.NotifItem;
import com.velvenex.swn.link.model.VibratePattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.Calendar;

/** MyApp's hourly beep on the watch: HourlyTimer's alarm at each full hour. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "watch")
public class HourlyBeepTest {

    @After
    public void tearDown() throws Exception {
        PeerMessages.settle();
    }

    @Test
    public void alarmAtTheFullHourPlaysTheRulesSoundAndVibrationAndStopsWhenTheBeepIsOff() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppUtils.saveVibratePattern(new VibratePattern("beep;1"));
        NotifItem rule = new NotifItem("::type::app::type::::target::hourlybeep::target::");
        rule.setNotifSound("notifsounds/Bell0.mp3");
        rule.setVpatternRef("beep");
        AppUtils.saveItem(rule);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Uses the same player setup as DataLayerListenerServiceTest, so asset at 478 matches the
        // data source the player got.
        DataLayerListenerServiceTest.playSoundsInTheHost();

        MyApp.checkHourlyBeep();
        // getNextScheduledAlarm removes the alarm it returns, so the check at 483 only passes if a
        // new one was set.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(0, at.get(Calendar.MINUTE));
        // At most 3,600,000 ms ahead: the very next full hour, not a later one.
        assertTrue(alarm.getTriggerAtMs() - System.currentTimeMillis() <= 3600000);

        // Sends the alarm's PendingIntent directly instead of advancing the clock to it.
        alarm.operation.send();
        PeerMessages.settle();
        assertEquals(DataLayerListenerServiceTest.asset("notifsounds/Bell0.mp3"), shadowOf(MyApp.mediaPlayer).getDataSource());
        assertEquals(AppUtils.stepDuration(1), shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        // ten minutes later the next hour's alarm is set
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertNotNull(alarms.peekNextScheduledAlarm());

        // with the beep turned off, the check cancels it
        AppUtils.putStringPref(app, "AllNotifsList", "");
        MyApp.checkHourlyBeep();
        assertNull(alarms.peekNextScheduledAlarm());
    }
}
