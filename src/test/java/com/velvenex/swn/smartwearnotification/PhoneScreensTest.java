package com.velvenex.swn.smartwearnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvenex.swn.link.model.FilterItem;
import com.velvenex.swn.link.model.NotifItem;
import com.velvenex.swn.link.store.NotificationItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** PhoneActivity's drawer screens, each listing what the test put in place. */
@RunWith(RobolectricTestRunner.class)
public class PhoneScreensTest {

    /** The contacts provider, with two people. */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"display_name", "photo_uri"});
            cursor.addRow(new Object[]{"Anna Berg", null});
            cursor.addRow(new Object[]{"Bob Stone", null});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    PhoneActivity activity;

    static void installApp(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Texts of the views shown under view, joined by "|". */
    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView && view.isShown()) out.append(((TextView) view).getText()).append('|');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    @Before
    public void setUp() {
        installApp("com.example.mail", "Mail Box");
        installApp("com.example.maps", "City Maps");
        Robolectric.buildContentProvider(Contacts.class).create("com.android.contacts");
        AppUtils.saveNotifItem(new NotifItem("::ref::r1::ref::::type::filter::type::::itemFilterSet::::name::Work::name::::ref::s1::ref::"
                + "::itemFilterList::" + new FilterItem("text", "urgent", "urgent", "1").serialize() + "::itemFilterList::::itemFilterSet::"));
        AppUtils.saveNotifItem(new NotifItem("com.example.mail,Mail Box", true));
        activity = Robolectric.buildActivity(PhoneActivity.class).setup().get();
        idle();
    }

    void openDrawerEntry(String title) {
        ViewGroup drawer = activity.findViewById(R.id.drawer);
        for (int i = 0; i < drawer.getChildCount(); i++) {
            View row = drawer.getChildAt(i);
            if (row instanceof ViewGroup && ((ViewGroup) row).getChildAt(1) instanceof TextView
                    && ((TextView) ((ViewGroup) row).getChildAt(1)).getText().toString().equals(title)) row.performClick();
        }
        idle();
    }

    String content() {
        return texts(activity.findViewById(R.id.fragment_content));
    }

    @Test
    public void eachDrawerEntryListsItsItems() {
        assertTrue(content().contains("Mail Box|"));
        assertTrue(content().contains("City Maps|"));
        String[][] entries = {{"Contacts", "Anna Berg|Bob Stone|"}, {"Calls", "Anna Berg|Bob Stone|"},
                {"Triggers", "Mail Box|"}, {"Custom filters", "Work|"}, {"Settings", "Reset notification access|"},
                {"Applications", "City Maps|"}};
        for (String[] entry : entries) {
            openDrawerEntry(entry[0]);
            assertTrue(entry[0] + ": " + content(), content().contains(entry[1]));
            assertEquals(entry[0], ((Toolbar) activity.findViewById(R.id.my_awesome_toolbar)).getTitle().toString());
        }
    }

    @Test
    public void searchActiveFilterAndRefreshChangeTheAppsList() {
        ApplicationsFragment apps = (ApplicationsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        apps.onQueryTextChange("maps");
        idle();
        assertTrue(content().contains("City Maps|"));
        assertFalse(content().contains("Mail Box|"));

        AppUtils.dispatchNotification(new NotificationItem("1", "notif", "com.example.mail", "Hi", "text", "", 1L, "", ""));
        apps.filterMode = "sendingnotif";
        apps.onQueryTextChange("");
        idle();
        assertTrue(content().contains("Mail Box|"));
        assertFalse(content().contains("City Maps|"));

        apps.filterMode = "";
        installApp("com.example.news", "Daily News");
        AppUtils.refreshApps(activity);
        idle();
        assertTrue(content().contains("Daily News|"));
    }
}
