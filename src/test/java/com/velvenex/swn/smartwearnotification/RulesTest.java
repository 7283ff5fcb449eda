/*
 * Drives the phone app's screens and dialogs through PhoneUi to set notification rules for apps,
 * contacts and calls, then reads the stored rules back through AppUtils and ComFunc. setUp
 * installs an app labelled "Mail Box", enables speaker support and read-aloud, and saves a single
 * vibration pattern, and every test starts from that state. Most tests open a rule dialog, click
 * through its sound and pattern sub-dialogs, confirm with ok, and then check both the stored
 * NotifItem and the text the screen shows. One test also checks that a stored call rule is what
 * rings on the watch when a call comes in.
 */
package com.velvenex.swn.smartwearnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.velvenex.swn.link.Receivers.PeerMessages;
import com.velvenex.swn.link.dialog.DefCallNotificationDialog;
import com.velvenex.swn.link.dialog.EditNotifConfDialog;
import com.velvenex.swn.link.dialog.VibPatternDialog;
import com.velvenex.swn.link.model.NotifAction;
import com.velvenex.swn.link.model.NotifItem;
import com.velvenex.swn.link.model.VibratePattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

/** Notification rules of apps, contacts and calls, set through the dialogs their screens open. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * A new PhoneUi is built in setUp for every test.
     */
    PhoneUi ui;

    @Before
    public void setUp() {
        PhoneUi.installApp("com.example.mail", "Mail Box");
        AppUtils.putBoolean("isSpeakerSupported", true);
        AppUtils.putBoolean("isSpeakerSupportedSet", true);
        AppUtils.putBoolean("readaloudenabled", true);
        // "Knock" is the pattern name the rules later reference, and "1,-1,3" are its steps, which
        // the edit test extends to "1,-1,3,4".
        AppUtils.saveVibratePattern(new VibratePattern("Knock;1,-1,3"));
        ui = new PhoneUi();
    }

    /**
     * Clicks every row whose app name equals the label, then idles so the dialog shows. If no row
     * matches, nothing is clicked and the final assertion fails.
     */
    void openAppRule(String label) {
        ApplicationsFragment apps = (ApplicationsFragment) ui.screen();
        for (int i = 0; i < apps.appList.size(); i++) {
            if (apps.appList.get(i).getAppName().equals(label)) apps.onItemClick(i);
        }
        PhoneUi.idle();
        assertTrue(ui.dialog() instanceof EditNotifConfDialog);
    }

    @After
    public void tearDown() throws Exception {
        // Pending messages are settled so that they do not spill into the next test.
        PeerMessages.settle();
    }

    @Test
    public void appRuleSetThroughItsDialogsIsStoredAndReadBack() {
        openAppRule("Mail Box");
        ui.click(R.id.currentsound);
        ui.click(R.id.ringtone);
        ui.clickRow("Chime");
        ui.click(R.id.currentvpattern);
        // Row 0 is "Knock", the only pattern saved in setUp.
        ui.clickRowAt(0);
        ui.click(R.id.ok);

        NotifItem rule = AppUtils.getNotifItem("com.example.mail");
        assertEquals("notifsounds/Chime0.mp3", rule.getNotifSound());
        assertEquals("Knock", rule.getVpatternRef());
        // The applications screen now lists the chosen sound next to the app.
        assertTrue(ui.content().contains("Chime|"));

        openAppRule("Mail Box");
        ui.click(R.id.currentsound);
        ui.click(R.id.texttospeech);
        // The text-to-speech field starts out filled with the app's label.
        assertEquals("Mail Box", ((EditText) ui.dialogView(R.id.message)).getText().toString());
        ((EditText) ui.dialogView(R.id.message)).setText("New mail");
        // This first ok closes only the text dialog. The rule dialog stays open and now shows "New
        // mail", and the second ok saves the rule.
        ui.click(R.id.ok);
        assertTrue(PhoneUi.texts(ui.dialog().getDialog().getWindow().getDecorView()).contains("New mail|"));
        ui.click(R.id.ok);

        rule = AppUtils.getNotifItem("com.example.mail");
        assertEquals("New mail", rule.getTextToSpeech());
        // Choosing text to speech empties the stored sound while keeping the vibration pattern.
        assertEquals("", rule.getNotifSound());
        assertEquals("Knock", rule.getVpatternRef());
    }

    @Test
    public void contactAndCallRulesAreKeptApartAndTheCallRuleRings() {
        // The provider is registered under the contacts authority, so the Contacts and Calls
        // screens list "Anna Berg" and "Bob Stone".
        Robolectric.buildContentProvider(PhoneScreensTest.Contacts.class).create("com.android.contacts");
        ui.openDrawerEntry("Calls");
        ((AppClickListener) ui.screen()).onItemClick(0);
        PhoneUi.idle();
        assertTrue(ui.dialog() instanceof DefCallNotificationDialog);
        ui.click(R.id.currentsound);
        ui.click(R.id.ringtone);
        ui.clickRow("Chime");
        ui.click(R.id.ok);

        ui.openDrawerEntry("Contacts");
        ((NotificationClickListener) ui.screen()).onItemClick(0);
        PhoneUi.idle();
        ui.click(R.id.currentsound);
        ui.click(R.id.ringtone);
        ui.clickRow("Bell");
        ui.click(R.id.ok);

        // The same contact ends up with two separate rules: Bell for messages and Chime for calls.
        assertEquals("notifsounds/Bell0.mp3", AppUtils.getContactNotifItem("Anna Berg").getNotifSound());
        assertEquals("notifsounds/Chime0.mp3", ComFunc.getCallNotifItem("Anna Berg").getNotifSound());
        assertTrue(ui.content().contains("Anna Berg|Bell|"));
        // "Active" lists only the contacts with a rule
        ((NotificationClickListener) ui.screen()).statusFilter = "sendingnotif";
        ((NotificationClickListener) ui.screen()).onQueryTextChange("");
        PhoneUi.idle();
        assertTrue(ui.content().contains("Anna Berg|Bell|"));
        assertFalse(ui.content().contains("Bob Stone|"));
        ui.openDrawerEntry("Calls");
        assertTrue(ui.content().contains("Anna Berg|Chime|"));

        // Anna calls: her call rule rings on the watch, though her message rule was saved later
        List<String> toWatch = PhoneUi.sentToWatch();
        ui.activity.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "+15550100"));
        PhoneUi.idle();
        NotifAction ring = new NotifAction(toWatch.get(0));
        assertEquals("notifsounds/Chime0.mp3", ring.getValue());
        assertTrue(ring.isCallRing());
    }

    @Test
    public void defaultCallRuleIsStoredWithItsSwitch() {
        ui.openDrawerEntry("Calls");
        // The default call rule is edited through its own button on the Calls screen, not through
        // a list row.
        ui.screen().getView().findViewById(R.id.editdefcall).performClick();
        PhoneUi.idle();
        ui.click(R.id.enabled);
        ui.click(R.id.currentsound);
        ui.click(R.id.ringtone);
        ui.clickRow("Bell");
        // A single volume-down click gives the stored volume of 9 checked below.
        ui.click(R.id.volumedown);
        ui.click(R.id.ok);

        assertTrue(AppUtils.isDefCallEnabled());
        NotifItem defCall = ComFunc.getNotifItem("DefCall");
        assertEquals("notifsounds/Bell0.mp3", defCall.getNotifSound());
        assertEquals(9, defCall.getVolume());
    }

    @Test
    public void vibrationPatternEditedAddedAndRefusedWhileInUse() {
        openAppRule("Mail Box");
        ui.click(R.id.currentvpattern);
        ui.dialogList().getChildAt(0).findViewById(R.id.edit).performClick();
        PhoneUi.idle();
        ui.click(R.id.ultralong);
        ui.click(R.id.ok);
        // Adding the ultralong step appends 4 to Knock's steps, giving "1,-1,3,4".
        assertEquals("1,-1,3,4", AppUtils.findVPattern("Knock").joinSteps());

        ui.click(R.id.add);
        ui.click(R.id.short2);
        ui.click(R.id.short2);
        ui.click(R.id.ok);
        // The new two-step pattern is added after Knock, so row 0 is still Knock.
        assertEquals(2, AppUtils.getVibratePatterns().size());
        ui.clickRowAt(0);
        ui.click(R.id.ok);
        assertEquals("Knock", AppUtils.getNotifItem("com.example.mail").getVpatternRef());

        openAppRule("Mail Box");
        ui.click(R.id.currentvpattern);
        ui.dialogList().getChildAt(0).findViewById(R.id.edit).performClick();
        PhoneUi.idle();
        ui.click(R.id.delete);
        ui.click(R.id.ok);
        // Knock is in use by the Mail Box rule, so the delete is refused: the pattern dialog stays
        // open and the pattern is unchanged.
        assertTrue(ui.dialog() instanceof VibPatternDialog);
        assertEquals("1,-1,3,4", AppUtils.findVPattern("Knock").joinSteps());
    }

    @Test
    public void pickedSoundFileJoinsTheListAndAMissingOneIsNotListed() throws Exception {
        openAppRule("Mail Box");
        ui.click(R.id.currentsound);
        ui.click(R.id.ringtone);
        // Before a file is picked, the sound list has 2 rows.
        assertEquals(2, ui.dialogList().getChildCount());
        ui.click(R.id.add);
        Intent pick = shadowOf(ui.activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        File picked = File.createTempFile("Doorbell", ".mp3");
        // The picker's result returns a file Uri to the temporary file, as a document picker
        // would.
        shadowOf(ui.activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        PhoneUi.idle();
        ui.clickRow("Doorbell");
        ui.click(R.id.ok);

        NotifItem rule = AppUtils.getNotifItem("com.example.mail");
        assertTrue(rule.hasCustomSound());
        // The sound name is the picked file's name with ".mp3" removed.
        assertEquals(picked.getName().replace(".mp3", ""), rule.getSoundName());
        // Deleting the file under sws/sounds on external storage takes it off the list, which is
        // checked below to have 2 rows again.
        new File(Environment.getExternalStorageDirectory() + "/sws/sounds/" + picked.getName()).delete();
        openAppRule("Mail Box");
        ui.click(R.id.currentsound);
        ui.click(R.id.ringtone);
        assertEquals(2, ui.dialogList().getChildCount());
    }

    @Test
    public void longPressResetsTheRule() {
        openAppRule("Mail Box");
        ui.click(R.id.volumeup);
        ui.click(R.id.ok);
        // A volume change alone is enough for a rule to be stored.
        assertTrue(AppUtils.getNotifItem("com.example.mail") != null);

        ApplicationsFragment apps = (ApplicationsFragment) ui.screen();
        // Index 0 is assumed to be the "Mail Box" row. The long press opens a confirmation, and
        // clicking bouton2 removes the rule.
        apps.onItemLongClick(0);
        PhoneUi.idle();
        ui.click(R.id.bouton2);
        assertNull(AppUtils.getNotifItem("com.example.mail"));
    }
}
