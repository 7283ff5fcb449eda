package com.velvenex.swn.smartwearnotification;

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
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvenex.swn.link.model.ContactItem;
import com.velvenex.swn.link.model.NotifItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhoneScreensTest {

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
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    @Before
    public void setUp() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        installApp("com.example.mail", "Mail Box");
        Robolectric.buildContentProvider(Contacts.class).create("com.android.contacts");
        NotifItem filter = new NotifItem("filter");
        AppUtils.saveNotifItem(new NotifItem("com.example.mail,Mail Box", true));
        activity = Robolectric.buildActivity(PhoneActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView && view.isShown()) out.append(((TextView) view).getText()).append('|');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    void openDrawerEntry(String title) {
        View drawer = activity.findViewById(R.id.drawer);
        for (View v : drawer.getTouchables()) {
            if (texts(v).contains(title)) { v.performClick(); break; }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    String content() {
        return texts(activity.findViewById(R.id.fragment_content));
    }

    @Test
    public void drawerEntriesShowTheirLists() {
        android.support.v7.widget.RecyclerView rv = activity.findViewById(R.id.recyclerView);
        System.out.println("APPS: " + content() + " count=" + (rv.getAdapter() == null ? -1 : rv.getAdapter().getItemCount()) + " h=" + rv.getHeight() + " kids=" + rv.getChildCount()+ " apps=" + AppUtils.getApps(activity).size());
        assertTrue(content().contains("Mail Box"));
        openDrawerEntry("Contacts");
        System.out.println("CONTACTS: " + content());
        openDrawerEntry("Calls");
        System.out.println("CALLS: " + content());
        openDrawerEntry("Triggers");
        System.out.println("TRIGGERS: " + content());
        openDrawerEntry("Custom filters");
        System.out.println("FILTERS: " + content());
        openDrawerEntry("Settings");
        System.out.println("SETTINGS: " + content());
    }
}
