/*
 * Tests of the settings screen and its dialogs, the main dialog's global switches, the history
 * dialog, the setup wizard and the welcome flow. openSettings sets the premium flag before it
 * builds PhoneActivity, because the length of the settings list depends on that flag; tearDown
 * resets the flag. Rows are found by title through the list adapter, and values are read back
 * through AppUtils and Helper.
 */
package com.velvenex.swn.smartwearnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.velvenex.swn.link.Receivers.PeerMessages;
import com.velvenex.swn.link.Receivers.SendMessageService;
import com.velvenex.swn.link.dialog.HistoryDialog;
import com.velvenex.swn.link.dialog.WelcomeDialog;
import com.velvenex.swn.link.store.NotificationItem;
import com.velvenex.swn.link.wizardpager.WizardPager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** The settings screen, its dialogs, the global switches, the history, the wizard and the welcome. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    PhoneUi ui;

    @After
    public void tearDown() throws Exception {
        PeerMessages.settle();
        // Premium is a static flag, so it is reset here or it would carry into the next test.
        AppUtils.premium = false;
    }

    void openSettings(boolean paid) {
        // Set before the activity is built, since the free list has 3 rows and the paid list 12.
        AppUtils.premium = paid;
        ui = new PhoneUi();
        ui.openDrawerEntry("Settings");
    }

    /** The settings row titled title. */
    View row(String title) {
        ListView list = ui.screen().getView().findViewById(R.id.listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh from the adapter with no view to reuse, so it can be found
            // even if the ListView never laid it out.
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.titre)).getText().toString().equals(title)) return row;
        }
        throw new AssertionError("no row " + title);
    }

    void tapIcon(String title) {
        row(title).findViewById(R.id.lineicon).performClick();
        PhoneUi.idle();
    }

    /** Sets the time picker shown last and confirms it. */
    void pickTime(int minutes) {
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // The hour and minute wheels are the first child of the dialog's custom frame; for
        // example, 1385 minutes sets wheel 0 to 23 and wheel 1 to 5.
        ViewGroup wheels = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.custom)).getChildAt(0);
        ((NumberPicker) wheels.getChildAt(0)).setValue(minutes / 60);
        ((NumberPicker) wheels.getChildAt(1)).setValue(minutes % 60);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PhoneUi.idle();
    }

    @Test
    public void freeAndPaidSettingsLists() {
        openSettings(false);
        ListView list = ui.screen().getView().findViewById(R.id.listview);
        assertEquals(3, list.getAdapter().getCount());
        row("Does your watch have a speaker?");

        openSettings(true);
        list = ui.screen().getView().findViewById(R.id.listview);
        assertEquals(12, list.getAdapter().getCount());
        row("Play notifications on the watch");
        row("Mute when disconnected");
    }

    @Test
    public void switchIsStoredReadBackAndHonoured() {
        openSettings(true);
        // Not muted at first; after the switch is turned on, with no connected watch, the mute
        // reason is "Disconnected".
        assertFalse(AppUtils.isMuted());
        row("Mute when disconnected").findViewById(R.id.lineenabled).performClick();
        assertTrue(AppUtils.getBoolean("muteifdisconnectedenabled", false));
        assertEquals("Disconnected", Helper.getMuteReason());

        // Leaving Settings and coming back rebuilds the row, so its switch state must come from
        // the stored pref.
        ui.openDrawerEntry("Applications");
        ui.openDrawerEntry("Settings");
        assertTrue(((android.widget.Switch) row("Mute when disconnected").findViewById(R.id.lineenabled)).isChecked());
        // A connected watch lifts the mute even though the switch stays on.
        AppUtils.putBoolean("isWatchConnected", true);
        assertFalse(AppUtils.isMuted());
    }

    @Test
    public void speakerRowDecidesWhetherTheMainDialogOffersSounds() {
        openSettings(false);
        // The main dialog's sounds section stays hidden until the speaker row is switched on.
        assertEquals(View.GONE, mainDialogSounds());
        row("Does your watch have a speaker?").findViewById(R.id.lineenabled).performClick();
        assertEquals(View.VISIBLE, mainDialogSounds());
    }

    /** The sounds section of the main dialog. */
    int mainDialogSounds() {
        ui.openMainDialog();
        return ui.dialogView(R.id.sounds).getVisibility();
    }

    @Test
    public void doNotDisturbHoursSetThroughTheDialogAreHonoured() {
        openSettings(true);
        tapIcon("Do not disturb hours");
        ui.click(R.id.enabled);
        Calendar now = Calendar.getInstance();
        // The window runs from 23 hours after now to one hour after now, so now falls inside it:
        // at 10:15 (615) it is 555 to 675, that is 9:15 to 11:15.
        int minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        ui.click(R.id.from);
        pickTime((minutes + 1380) % 1440);
        ui.click(R.id.to);
        pickTime((minutes + 60) % 1440);
        assertEquals((minutes + 1380) % 1440, AppUtils.getIntSetting("Donotdisturbfrom", -1));
        // The "to" field shows hours and two-digit minutes.
        assertEquals(String.format("%d:%02d", (minutes + 60) % 1440 / 60, (minutes + 60) % 60), ((TextView) ui.dialogView(R.id.to)).getText().toString());
        ui.click(R.id.ok);
        assertTrue(AppUtils.isDoNotDisturbEnabled());
        assertEquals("Do not disturb hours", Helper.getMuteReason());

        tapIcon("Do not disturb hours");
        // The new window starts one hour after now and ends two hours after now, so now falls
        // outside it and nothing is muted.
        ui.click(R.id.from);
        pickTime((minutes + 60) % 1440);
        ui.click(R.id.to);
        pickTime((minutes + 120) % 1440);
        assertFalse(AppUtils.isMuted());
    }

    @Test
    public void textToSpeechSettingsAreAppliedOnTheWatch() throws Exception {
        PeerMessages.reset();
        // The service is created before the activity so the messages the settings send go through
        // it.
        Robolectric.buildService(SendMessageService.class).create();
        openSettings(true);
        tapIcon("Text to speech settings");
        ui.click(R.id.ok);
        // One tap each on speed and pitch down, read back below as 90.
        ui.click(R.id.speeddown);
        ui.click(R.id.pitchdown);
        ui.click(R.id.waitambient);
        // The example button opens a text entry; its ok returns to the settings dialog showing the
        // text, and the last ok saves.
        ui.click(R.id.example);
        ((EditText) ui.dialogView(R.id.message)).setText("Testing one two");
        ui.click(R.id.ok);
        assertTrue(PhoneUi.texts(ui.dialog().getView()).contains("Testing one two|"));
        ui.click(R.id.ok);

        // the watch keeps its own store: each change is sent to it
        PeerMessages.await("curpref", 3);
        // The local values are removed first, so the values asserted below can only come from
        // replaying the captured messages.
        AppUtils.getPrefs(ui.activity).edit().remove("speechrate").remove("pitchrate").remove("waitforambient").commit();
        for (Intent change : PeerMessages.intents("curpref")) {
            // Each captured intent starts DataLayerListenerService, which writes the settings back
            // as the watch would.
            Robolectric.buildService(DataLayerListenerService.class, change).create().startCommand(0, 1);
        }
        assertEquals(90, Helper.getSpeechRate());
        assertEquals(90, Helper.getSpeechPitch());
        assertTrue(Helper.waitForAmbient());
        assertEquals("Testing one two", AppUtils.getStringSetting("TextToSpeechTestString", ""));
    }

    @Test
    public void globalSwitchesAndVibrationTimingFromTheCloudMenu() {
        ui = new PhoneUi();
        ui.openMainDialog();
        ui.click(R.id.readaloudenabled);
        ui.click(R.id.volumedown);
        assertTrue(AppUtils.isReadAloudEnabled());
        ui.click(R.id.vsettings);
        // Two taps on very-short-up give a step-type-1 duration of 60 ms, and stepDuration gives
        // 95% of it: 57.
        ui.click(R.id.veryshortup);
        ui.click(R.id.veryshortup);
        ui.click(R.id.volumedown);
        ui.click(R.id.vdelayenabled);
        ui.click(R.id.tvdelayenabled);
        ((EditText) ui.dialogView(R.id.message)).setText("300");
        ui.click(R.id.ok);

        assertEquals(60, AppUtils.getDurationMs(1));
        assertEquals(60 * 95 / 100, AppUtils.stepDuration(1));
        assertTrue(AppUtils.hasVibrationDelay());
        assertEquals(300, AppUtils.getVibrationDelay());
        assertEquals(9, AppUtils.getVolume());
    }

    @Test
    public void historyListsTheNotificationsAddedToIt() {
        // History is switched on before the two items are added.
        AppUtils.putBoolean("enablehistoryenabled", true);
        MyApp.addToHistory(new NotificationItem("1", "notif", "com.example.mail", "First mail", "hello", "", 1L, "", ""));
        MyApp.addToHistory(new NotificationItem("2", "notif", "com.example.mail", "Second mail", "hi", "", 2L, "", ""));
        // no row of the first commit opens the history: it is shown as OptionsAdapter shows it
        ui = new PhoneUi();
        HistoryDialog.newInstance(new HistoryDialog.HistoryListener() {
        }).show(ui.activity.getFragmentManager(), "");
        PhoneUi.idle();
        String rows = PhoneUi.texts(ui.dialogList());
        // The newer notification must be listed above the older one.
        assertTrue(rows, rows.indexOf("Second mail") >= 0 && rows.indexOf("Second mail") < rows.indexOf("First mail"));
    }

    @Test
    public void wizardPagesThroughAndFinishes() {
        // no row of the first commit starts the wizard: it is started as OptionsAdapter starts it
        WizardPager wizard = Robolectric.buildActivity(WizardPager.class).setup().get();
        android.support.v4.view.ViewPager pager = wizard.findViewById(R.id.pager);
        Button next = wizard.findViewById(R.id.next_button);
        // The back button is hidden on the first page and shown from page 1.
        assertEquals(View.INVISIBLE, wizard.findViewById(R.id.prev_button).getVisibility());
        next.performClick();
        PhoneUi.idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, wizard.findViewById(R.id.prev_button).getVisibility());
        // Seven more taps go from page 1 through the last page; the wizard then finishes and
        // stores its done flag.
        for (int i = 1; i < 8; i++) next.performClick();
        PhoneUi.idle();
        assertTrue(wizard.isFinishing());
        assertTrue(AppUtils.getBoolean("wizardasbeendone", false));
    }

    @Test
    public void welcomeFollowsTheChangelogAndTheVibrationIntroShowsOnce() {
        ui = new PhoneUi();
        // On first build, PhoneActivity starts the vibration intro; building the intro shows the
        // changelog, and dismissing it leads to the welcome dialog.
        assertEquals(VibrationIntroductionActivity.class.getName(), shadowOf(ui.activity).getNextStartedActivity().getComponent().getClassName());
        Robolectric.buildActivity(VibrationIntroductionActivity.class).setup();
        AlertDialog changelog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(changelog.isShowing());
        changelog.dismiss();
        PhoneUi.idle();
        assertTrue(ui.dialog() instanceof WelcomeDialog);

        // A second build starts no intro and shows no dialog, so both appear only once.
        ui = new PhoneUi();
        // only the lifecycle library's own fragment: no dialog, and no intro started
        assertEquals(1, ui.activity.getFragmentManager().getFragments().size());
        assertEquals(null, shadowOf(ui.activity).getNextStartedActivity());
    }
}
