/*
 * Test helper that builds PhoneActivity and imitates user taps. Static methods fake installed
 * apps, run the main looper, capture messages meant for the watch and build activities the app
 * started. Instance methods work on one activity: drawer entries, the toolbar menu and the last
 * dialog, including its RecyclerView rows, which are laid out before they are read. Most actions
 * end with idle so posted work has run before the next check.
 */
package com.velvenex.swn.smartwearnotification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velvenex.swn.link.store.WearMessage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** PhoneActivity as the phone start opens it, and the taps a user makes on its screens and dialogs. */
class PhoneUi {

    final PhoneActivity activity;

    PhoneUi() {
        // setup runs the activity through create, start and resume; idle then runs posted tasks so
        // the first screen is in place.
        activity = Robolectric.buildActivity(PhoneActivity.class).setup().get();
        idle();
    }

    /**
     * Registers a package with that label and a "<pkg>.Main" activity filtered for MAIN and
     * LAUNCHER, so queries for launcher activities return it.
     */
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

    /**
     * Runs the main-looper tasks that are due now without advancing the clock, unlike
     * PanelSetEditorTest.showFor.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The data of each message the app hands on for the watch from now on. */
    static List<String> sentToWatch() {
        // Each entry is the decoded message data, not the raw Data extra. The receiver stays
        // registered, so the list keeps filling for the rest of the test.
        final List<String> data = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                data.add(new WearMessage(context, intent.getStringExtra("Data")).getMessageData());
            }
        }, new IntentFilter("SendMessageService"));
        return data;
    }

    /** The activity the app started last, which must be of this class, created and shown. */
    static <T extends Activity> T start(Class<T> activity) {
        // Takes the next queued start off the queue; if nothing was started the intent is null and
        // getComponent throws.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        // Building with the captured intent passes its extras to the new activity.
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /** The user lets go of the panel-set editor's alpha slider at this value. */
    static void setAlpha(PanelSetFragment editor, int percent) {
        SeekBar alpha = (SeekBar) editor.getView().findViewById(R.id.alphavalue);
        // Sets the value and calls the stop-tracking callback directly, as releasing the slider
        // there would.
        alpha.setProgress(percent);
        editor.onStopTrackingTouch(alpha);
        idle();
    }

    /** Texts of the views shown under view, joined by "|". */
    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        // Only shown text views count, with each text followed by "|" in depth-first order; a row
        // showing a name above a sound yields "name|sound|".
        if (view instanceof TextView && view.isShown()) out.append(((TextView) view).getText()).append('|');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    void openDrawerEntry(String title) {
        ViewGroup drawer = activity.findViewById(R.id.drawer);
        for (int i = 0; i < drawer.getChildCount(); i++) {
            View row = drawer.getChildAt(i);
            // A row matches when its second child is a text view with that title; every matching
            // row is clicked.
            if (row instanceof ViewGroup && ((ViewGroup) row).getChildAt(1) instanceof TextView
                    && ((TextView) ((ViewGroup) row).getChildAt(1)).getText().toString().equals(title)) row.performClick();
        }
        idle();
    }

    android.support.v4.app.Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
    }

    /** The main dialog, which the toolbar's menu item opens. */
    void openMainDialog() {
        // Opens the first item of the toolbar menu.
        Menu menu = ((Toolbar) activity.findViewById(R.id.my_awesome_toolbar)).getMenu();
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        idle();
    }

    String content() {
        return texts(activity.findViewById(R.id.fragment_content));
    }

    /** The dialog shown last. */
    DialogFragment dialog() {
        // The last framework fragment is cast, which throws ClassCastException if it is not a
        // dialog.
        List<Fragment> shown = activity.getFragmentManager().getFragments();
        return (DialogFragment) shown.get(shown.size() - 1);
    }

    View dialogView(int id) {
        return dialog().getDialog().findViewById(id);
    }

    void click(int id) {
        dialogView(id).performClick();
        idle();
    }

    /** The rows of the list in the dialog shown last, laid out. */
    RecyclerView dialogList() {
        RecyclerView list = (RecyclerView) dialogView(R.id.recyclerView);
        // Measured and laid out at 1000 by 4000 so the RecyclerView creates its row views; without
        // layout getChildCount is 0.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        return list;
    }

    /** Taps the first row of the dialog's list whose texts contain text. */
    void clickRow(String text) {
        RecyclerView list = dialogList();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                clickRowAt(i);
                return;
            }
        }
        // The error quotes all row texts so a failed search shows what was listed.
        throw new AssertionError("no row " + text + " in " + texts(list));
    }

    void clickRowAt(int index) {
        dialogList().getChildAt(index).performClick();
        idle();
    }
}
