/*
 * Builds custom filters and app triggers through the phone's screens and dialogs, as a user would,
 * then checks what was stored. Every test starts on the Custom filters screen with two fake apps
 * installed and a contacts provider in place. PhoneUi clicks views, picks rows, reads dialog lists
 * and screen text. Results are checked through AppUtils.getCustomFilters and Utils.getTrigger, and
 * by calling matches with notifications built by notif.
 */
package com.velvenex.swn.smartwearnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.view.View;
import android.widget.EditText;

import com.velvenex.swn.link.Receivers.NLService;
import com.velvenex.swn.link.Receivers.NLServiceTest;
import com.velvenex.swn.link.Receivers.PeerMessages;
import com.velvenex.swn.link.dialog.EditCustomFilterDialog;
import com.velvenex.swn.link.model.NotifAction;
import com.velvenex.swn.link.model.NotifItem;
import com.velvenex.swn.link.store.NotificationItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Custom filters and app triggers, made on their screens. */
@RunWith(RobolectricTestRunner.class)
public class FiltersTest {

    PhoneUi ui;

    @Before
    public void setUp() {
        PhoneUi.installApp("com.example.mail", "Mail Box");
        PhoneUi.installApp("com.example.maps", "City Maps");
        // Registers PhoneScreensTest.Contacts under the contacts authority so the contact picker
        // can offer the "Anna Berg" row.
        Robolectric.buildContentProvider(PhoneScreensTest.Contacts.class).create("com.android.contacts");
        AppUtils.putBoolean("isSpeakerSupportedSet", true);
        ui = new PhoneUi();
        ui.openDrawerEntry("Custom filters");
    }

    /**
     * Passes the contact both as sender and as the sixth argument, so tests vary only package,
     * contact and text.
     */
    static NotificationItem notif(String pkg, String contact, String text) {
        return new NotificationItem("1", "notif", pkg, contact, text, contact, 1L, "", "");
    }

    void enterText(String text) {
        ((EditText) ui.dialogView(R.id.message)).setText(text);
        ui.click(R.id.ok);
    }

    /**
     * The fab opens the name dialog; idling first lets it show before enterText fills it.
     */
    void newFilter(String name) {
        ui.screen().getView().findViewById(R.id.fab).performClick();
        PhoneUi.idle();
        enterText(name);
    }

    @After
    public void tearDown() throws Exception {
        PeerMessages.settle();
    }

    @Test
    public void filterMadeThroughTheDialogsIsStoredAndMatches() {
        newFilter("Work");
        ui.click(R.id.apps);
        ui.clickRow("Mail Box");
        assertTrue(ui.dialog() instanceof EditCustomFilterDialog);
        ui.click(R.id.addfilter);
        ui.click(R.id.contact);
        ui.clickRow("Anna Berg");
        ui.click(R.id.exlude);
        ui.click(R.id.textfilter);
        enterText("spam");
        // Three entries: the app, the contact and the excluded text.
        assertEquals(3, ui.dialogList().getChildCount());
        ui.click(R.id.ok);

        NotifItem filter = AppUtils.getCustomFilters().get(0);
        assertEquals("Work", filter.getItemFilterSet().getName());
        assertTrue(filter.matches(notif("com.example.mail", "Anna Berg", "Lunch at noon")));
        assertFalse(filter.matches(notif("com.example.maps", "Anna Berg", "Lunch at noon")));
        assertFalse(filter.matches(notif("com.example.mail", "Bob Stone", "Lunch at noon")));
        // Fails only on the text entry, so "spam" excludes "Spam offer" whatever the letter case.
        assertFalse(filter.matches(notif("com.example.mail", "Anna Berg", "Spam offer")));
        // Screen text is joined with "|", so "Work|" finds the filter's row.
        assertTrue(ui.content().contains("Work|"));

        ((CustomFiltersFragment) ui.screen()).handleLongClick(0);
        PhoneUi.idle();
        // Row 1 is the contact entry: after deleting it, "Bob Stone" matches at 342 while two
        // entries remain.
        ui.dialogList().getChildAt(1).findViewById(R.id.delete).performClick();
        PhoneUi.idle();
        ui.click(R.id.ok);
        assertEquals(2, AppUtils.getCustomFilters().get(0).getFilterEntries().size());
        assertTrue(AppUtils.getCustomFilters().get(0).matches(notif("com.example.mail", "Bob Stone", "Lunch")));

        ((CustomFiltersFragment) ui.screen()).handleLongClick(0);
        PhoneUi.idle();
        ui.click(R.id.deletefilter);
        assertEquals(0, AppUtils.getCustomFilters().size());
        assertFalse(ui.content().contains("Work|"));
    }

    @Test
    public void aFilterMadeWhileASearchHidesItOpensInItsEditor() {
        ((CustomFiltersFragment) ui.screen()).onQueryTextChange("zzz");
        newFilter("Work");
        ui.click(R.id.apps);
        ui.clickRow("Mail Box");
        assertTrue(ui.dialog() instanceof EditCustomFilterDialog);
    }

    @Test
    public void emptyTextMatchesAllAndARemovedAppStaysListed() {
        newFilter("Maps");
        ui.click(R.id.apps);
        ui.clickRow("City Maps");
        ui.click(R.id.addfilter);
        ui.click(R.id.textfilter);
        // An empty text entry; the match at 369 with empty contact and text shows it passes
        // anything.
        enterText("");
        ui.click(R.id.ok);
        assertTrue(AppUtils.getCustomFilters().get(0).matches(notif("com.example.maps", "", "")));

        // Removes the app's activity and then its package, so the filter names an app no longer
        // installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removeActivity(new ComponentName("com.example.maps", "com.example.maps.Main"));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("com.example.maps");
        // Leaving and reopening the screen rebuilds its list, which must still show "Maps|".
        ui.openDrawerEntry("Applications");
        ui.openDrawerEntry("Custom filters");
        assertTrue(ui.content().contains("Maps|"));
        assertTrue(AppUtils.getCustomFilters().get(0).matches(notif("com.example.maps", "", "Route")));
    }

    @Test
    public void triggerSwitchedOnItsRowPlayedWhenItsAppNotifiesAndReset() {
        ui.openDrawerEntry("Triggers");
        AppNotificationsFragment triggers = (AppNotificationsFragment) ui.screen();
        // Rows are keyed as "package,label".
        int mail = triggers.items.indexOf("com.example.mail,Mail Box");
        triggers.onItemClick(mail);
        PhoneUi.idle();
        ui.click(R.id.currentsound);
        ui.click(R.id.ringtone);
        ui.clickRow("Bell");
        ui.click(R.id.ok);
        NotifItem trigger = Utils.getTrigger("com.example.mail");
        assertEquals("notifsounds/Bell0.mp3", trigger.getNotifSound());
        assertEquals("Mail Box", trigger.getAppName());
        // The trigger is stored apart from per-app items, so no app item exists for the package.
        assertNull(AppUtils.getAppNotifItem("com.example.mail"));

        // the row shows the trigger's sound and its switch works
        mail = triggers.items.indexOf("com.example.mail,Mail Box");
        // Measuring and laying out the list creates its view holders; otherwise the lookup at 399
        // finds none.
        triggers.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        triggers.recyclerView.layout(0, 0, 1000, 4000);
        View row = triggers.recyclerView.findViewHolderForAdapterPosition(mail).itemView;
        assertTrue(PhoneUi.texts(row).contains("Bell|"));
        row.findViewById(R.id.enabled).performClick();
        assertFalse(Utils.getTrigger("com.example.mail").isEnabled());
        row.findViewById(R.id.enabled).performClick();
        assertTrue(Utils.getTrigger("com.example.mail").isEnabled());

        // the enabled trigger plays when its app notifies
        List<String> toWatch = PhoneUi.sentToWatch();
        Robolectric.buildService(NLService.class).create().get().onNotificationPosted(NLServiceTest.posted("com.example.mail", "Ann", "Hello"));
        PhoneUi.idle();
        assertEquals("notifsounds/Bell0.mp3", new NotifAction(toWatch.get(0)).getValue());

        triggers.onItemLongClick(mail);
        PhoneUi.idle();
        // bouton2 on the long-click dialog removes the trigger.
        ui.click(R.id.bouton2);
        assertNull(Utils.getTrigger("com.example.mail"));
    }
}
