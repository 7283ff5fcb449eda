/*
 * Tests of PhoneActivity's drawer screens. setUp installs two launcher apps, registers a
 * two-person contacts provider, saves a text filter rule and an app rule, and only then builds
 * PhoneActivity, so each screen lists that data. Every check reads the visible texts of
 * fragment_content through PhoneUi.content, where each text ends with "|", so a check for "Name|"
 * matches a whole visible label.
 */
package com.velvenex.swn.smartwearnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.Toolbar;

import com.velvenex.swn.link.Receivers.PeerMessages;
import com.velvenex.swn.link.model.AppItem;
import com.velvenex.swn.link.model.FilterItem;
import com.velvenex.swn.link.model.NotifItem;
import com.velvenex.swn.link.store.NotificationItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** PhoneActivity's drawer screens, each listing what the test put in place. */
@RunWith(RobolectricTestRunner.class)
public class PhoneScreensTest {

    /** The contacts provider, with two people. */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Every query returns "display_name" and "photo_uri" columns with null photos, whatever
         * its projection or selection; only the uri path decides whether the second row is added.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"display_name", "photo_uri"});
            cursor.addRow(new Object[]{"Anna Berg", null});
            // a number looked up is Anna's
            if (!uri.getPath().startsWith("/phone_lookup")) cursor.addRow(new Object[]{"Bob Stone", null});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    PhoneUi ui;

    @Before
    public void setUp() {
        // Two apps and no notifications yet, so the search and filter test can tell each mode
        // apart.
        PhoneUi.installApp("com.example.mail", "Mail Box");
        PhoneUi.installApp("com.example.maps", "City Maps");
        // Registered under the contacts authority, so the Contacts and Calls screens each list
        // both people.
        Robolectric.buildContentProvider(Contacts.class).create("com.android.contacts");
        // A filter rule named "Work" holding one serialized text filter; it is expected under
        // "Custom filters".
        AppUtils.saveNotifItem(new NotifItem("::ref::r1::ref::::type::filter::type::::itemFilterSet::::name::Work::name::::ref::s1::ref::"
                + "::itemFilterList::" + new FilterItem("text", "urgent", "urgent", "1").serialize() + "::itemFilterList::::itemFilterSet::"));
        // A rule for the mail app only, so Triggers lists it and not the maps app.
        AppUtils.saveNotifItem(new NotifItem("com.example.mail,Mail Box", true));
        ui = new PhoneUi();
    }

    @After
    public void tearDown() throws Exception {
        PeerMessages.settle();
    }

    @Test
    public void eachDrawerEntryListsItsItems() {
        // PhoneActivity opens on the applications screen, which the cast to ApplicationsFragment
        // below relies on.
        assertTrue(ui.content().contains("Mail Box|"));
        assertTrue(ui.content().contains("City Maps|"));
        // each row loads its app's icon from the file the list was built with
        for (AppItem app : ((ApplicationsFragment) ui.screen()).appList) {
            // Icon path is external storage plus getIconPath; decodeFile gives null for a missing
            // or unreadable file, and the app name names the failing row.
            assertNotNull(app.getAppName(), BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + app.getIconPath(ui.activity)));
        }
        // Pairs of drawer title and expected text; Applications comes last, after the other
        // screens have been visited.
        String[][] entries = {{"Contacts", "Anna Berg|Bob Stone|"}, {"Calls", "Anna Berg|Bob Stone|"},
                {"Triggers", "Mail Box|"}, {"Custom filters", "Work|"}, {"Settings", "Reset notification access|"},
                {"Applications", "City Maps|"}};
        for (String[] entry : entries) {
            ui.openDrawerEntry(entry[0]);
            assertTrue(entry[0] + ": " + ui.content(), ui.content().contains(entry[1]));
            // Opening an entry also sets the toolbar title to that entry's name.
            assertEquals(entry[0], ((Toolbar) ui.activity.findViewById(R.id.my_awesome_toolbar)).getTitle().toString());
        }
    }

    @Test
    public void aMessageThePhoneScreenSendsReachesTheWatch() throws Exception {
        // The test waits on PeerMessages.await for one message under "dark".
        ui.activity.sendMessage("dark");
        PeerMessages.await("dark", 1);
    }

    @Test
    public void searchActiveFilterAndRefreshChangeTheAppsList() {
        ApplicationsFragment apps = (ApplicationsFragment) ui.screen();
        // The query "maps" narrows the list to the maps app only.
        apps.onQueryTextChange("maps");
        PhoneUi.idle();
        assertTrue(ui.content().contains("City Maps|"));
        assertFalse(ui.content().contains("Mail Box|"));

        // After a notification from the mail app, the "sendingnotif" mode with an empty query
        // lists only that app.
        AppUtils.dispatchNotification(new NotificationItem("1", "notif", "com.example.mail", "Hi", "text", "", 1L, "", ""));
        apps.filterMode = "sendingnotif";
        apps.onQueryTextChange("");
        PhoneUi.idle();
        assertTrue(ui.content().contains("Mail Box|"));
        assertFalse(ui.content().contains("City Maps|"));

        // The filter mode is cleared first, so the refreshed list shows the newly installed app.
        apps.filterMode = "";
        PhoneUi.installApp("com.example.news", "Daily News");
        AppUtils.refreshApps(ui.activity);
        PhoneUi.idle();
        assertTrue(ui.content().contains("Daily News|"));
    }
}
